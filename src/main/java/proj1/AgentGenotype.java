package proj1;

import java.io.IOException;
import java.util.Random;

import proj1.evol.Genotype;
import proj1.simulator.Color;

/**
 * Represents the genes of an Agent.
 */

public class AgentGenotype implements Genotype {

    /**
     * The neural net controller of this Agent.
     */
    private NeuralNetGenotype nnetGenotype = null;

    /**
     * The colors of this Agent's sensors.
     */
    private int[] sensorColors = null;

    /**
     * The sensitivity of this Agent's color sensors.
     */
    private float[] sensorSensitivities = null;

    /**
     * The number of color sensor groups for this Agent.  I.e.
     * color sensors pointing in evenly positioned directions.
     */
    private int numSensorGroups = 2;

    /**
     * The angle of the Agent's color sensors.
     */
    private float sensorAngle = (float) Math.PI;

    /**
     * The number of hidden nodes in this Agent's neural net controller.
     */
    private int numHiddenNodes = 0;

    /**
     * The angle offset, right and left, of the motors.
     */
    private float motorAngle = (float) (Math.PI / 2);
    /**
     * The power of this Agent's motors.
     */
    private float motorPower = 10;

    /**
     * The range of the Agent's color sensors.
     * This field is not evolved - it is just for convenience.
     */
    private float sensorRange = 32;

    /**
     * Random number generator.
     */
    private Random rand = new java.util.Random();

    /**
     * Initial neural net weights are drawn uniformly from these values.
     */
    private static final float initialWeightSet[] = {-1.5f, -1, -.5f, 0, .5f, 1, 1.5f};

    /**
     * Create a new genotype by reading data from the DataDecoder.
     */
    public AgentGenotype (DataDecoder decoder)
    throws IOException {
        decode(decoder);
    }

    /**
     * Construct a randomly initialized genotype.
     */
    public AgentGenotype (int numSensorGroups,
                          float sensorAngle,
                          int numSensorColors,
                          float sensorRange,
                          int numHiddenNodes,
                          float motorPower) {
        // Inputs are one per color per sensor group plus one extra per group and one more overall;
        // with 2 groups and 3 colors that is 1 + 2*(3+1) = 9 inputs. Outputs are fixed at 2.
        nnetGenotype = new NeuralNetGenotype(initialWeightSet,
                                             1 + numSensorGroups * (numSensorColors + 1),
                                             numHiddenNodes,2);
        this.numSensorGroups = numSensorGroups;
        this.sensorAngle = sensorAngle;
        this.numHiddenNodes = numHiddenNodes;
        sensorColors = new int[numSensorColors];

        sensorSensitivities = new float[numSensorColors];
        for (int i = 0; i < numSensorColors; i++) {
            // The top byte is masked off so only the 24 RGB bits are kept, matching the masking
            // done on decode.
            sensorColors[i] = 0x00ffffff & rand.nextInt();
            sensorSensitivities[i] = 0;//initialize with nonspecific response.
        }
        this.sensorRange = sensorRange;
        this.motorPower = motorPower;
    }

    /**
     * Write this Agent genotype to the specified stream.
     */
    public void encode(DataEncoder encoder) throws IOException {
      Color[] colors = new Color[sensorColors.length];
      for (int i = 0; i < colors.length; i++) {
	colors[i] = new Color(sensorColors[i]);
      }
      // Field order here must match decode exactly, since the decoder rejects any name other than
      // the one it expects next.
      encoder.encode("AgentGenotype.sensorColors", colors);
      encoder.encode("AgentGenotype.sensorSensitivities", sensorSensitivities);
      encoder.encode("AgentGenotype.numSensorGroups",
		     new Integer(numSensorGroups));
      encoder.encode("AgentGenotype.sensorAngle", new Float(sensorAngle));
      encoder.encode("AgentGenotype.sensorRange", new Float(sensorRange));
      encoder.encode("AgentGenotype.numHiddenNodes",
		     new Integer(numHiddenNodes));
      encoder.encode("AgentGenotype.motorPower", new Float(motorPower));
      encoder.encode("AgentGenotype.motorAngle", new Float(motorAngle));
      // The neural net is written last, after all agent fields, and decode reads it last.
      nnetGenotype.encode(encoder);
    }

    /**
     * Decode an Agent Genotype from the input stream.
     */
    private void decode(DataDecoder decoder) 
    throws IOException {
        Color[] colors = decoder.decodeColorArray("AgentGenotype.sensorColors");
        sensorColors = new int[colors.length];
        for (int i = 0; i < colors.length; i++) {
            // Masking drops any alpha bits so decoded colors compare equal to generated ones.
            sensorColors[i] = colors[i].getRGB() & 0x00ffffff;
        }
        sensorSensitivities =
	  decoder.decodeFloatArray("AgentGenotype.sensorSensitivities");
        numSensorGroups = decoder.decodeInt("AgentGenotype.numSensorGroups");
        sensorAngle = decoder.decodeFloat("AgentGenotype.sensorAngle");
        sensorRange = decoder.decodeFloat("AgentGenotype.sensorRange");
        numHiddenNodes = decoder.decodeInt("AgentGenotype.numHiddenNodes");
        motorPower = decoder.decodeFloat("AgentGenotype.motorPower");
        motorAngle = decoder.decodeFloat("AgentGenotype.motorAngle");
        // Must come after all agent fields, mirroring the order in encode.
        nnetGenotype = new NeuralNetGenotype(decoder);
    }

    public int[] getSensorColors() {
        // Returns the live array, so callers that change it change this genotype.
        return sensorColors;
    }

    public float[] getSensorSensitivities() {
        return sensorSensitivities;
    }

    public int getNumSensorGroups() {
        return numSensorGroups;
    }

    public float getSensorAngle() {
        return sensorAngle;
    }

    public float getSensorRange() {
        return sensorRange;
    }

    public int getNumHiddenNodes() {
        return numHiddenNodes;
    }

    public NeuralNetGenotype getNeuralNetGenotype() {
        return nnetGenotype;
    }

    public float getMotorPower() {
        return motorPower;
    }
    
    public float getMotorAngle() {
        return motorAngle;
    }

    /**
     * Make another genotype compatible with this one.
     */
    public Genotype make() {
        // The new genotype gets fresh random colors and weights; only the shape and the scalar
        // settings are carried over. Motor angle is not passed and starts at its default.
        return new AgentGenotype(numSensorGroups, sensorAngle,
                                 sensorColors.length, sensorRange,
                                 numHiddenNodes, motorPower);
    }

    /**
     * Copy the other genotype into this one.
     */
    public void copy(Genotype original) {
        AgentGenotype ag = (AgentGenotype) original;
        // The arrays are copied element by element into this genotype's own arrays, so both
        // genotypes must have the same number of sensor colors. Motor power and sensor range are
        // not copied.
        nnetGenotype.copy(ag.nnetGenotype);
        System.arraycopy(ag.sensorColors, 0, sensorColors, 0,
                         sensorColors.length);
        System.arraycopy(ag.sensorSensitivities, 0, sensorSensitivities, 0,
                         sensorSensitivities.length);
        numSensorGroups = ag.numSensorGroups;
        sensorAngle = ag.sensorAngle;
        numHiddenNodes = ag.numHiddenNodes;
        motorAngle = ag.motorAngle;
    }

    /**
     * Mutate a single component of a color, attempting to stay in range.
     */
    private int mutateComponent(int c) {
        // A Gaussian step with standard deviation 2, clamped to 0..255; for example 254 + 3.1
        // gives 255. The cast truncates, so 0.9 becomes 0.
        return (int) Math.min(255.0,
          Math.max(0.0, c + 2 * rand.nextGaussian()));
    }

    /**
     * Mutate sensor colors.
     */
    private void mutateSensorColors() {
        // Throws if there are no sensor colors, because index 0 is then out of range.
        int index = (int) (sensorColors.length * Math.random());
        int rgb = sensorColors[index];
        int r = (rgb >> 16) & 0x000000ff;
        int g = (rgb >> 8 ) & 0x000000ff;
        int b = (rgb ) & 0x000000ff;
        if (Math.random() < 0.3) {
	  r = mutateComponent(r);
        }
        if (Math.random() < 0.3) {
	  g = mutateComponent(g);
        }
        if (Math.random() < 0.3) {
	  b = mutateComponent(b);
        }
        // Each component stays within 0..255, so the packed value never reaches the top byte.
        sensorColors[index] = (r << 16) | (g << 8) | b;
    }

    /**
     * Mutate sensor sensitivities.
     */
    private void mutateSensorSensitivities() {
        int index = (int) (sensorSensitivities.length * Math.random());
        float sensitivity = sensorSensitivities[index];
        // The step has standard deviation 0.05; the result is clamped to the range 0..1.
        sensitivity += 5e-2f * rand.nextGaussian();
        sensorSensitivities[index] =
	  Math.max(0.0f, Math.min(1.0f, sensitivity));
    }

    /**
     * Mutate the sensor angle.
     */
    private void mutateSensorAngle () {
        sensorAngle += (Math.PI / 20) * rand.nextGaussian();
        // Clamped to the range 0..2π, one full turn.
        sensorAngle = (float) Math.max(0.0, Math.min(2 * Math.PI, sensorAngle));
    }

    /**
     * Mutate the motor angle.
     */
    private void mutateMotorAngle () {
        motorAngle += (Math.PI / 20) * rand.nextGaussian();
        // Clamped to the range 0..π.
        motorAngle = (float) Math.max(0.0, Math.min(Math.PI, motorAngle));
    }

    /**
     * Mutate the genotype.
     */
    public void mutate() {
        // Each pass has probability 0.9 of mutating the net. Sensor colors get 0.1*0.9*0.9 =
        // 0.081, sensitivities 0.009, sensor angle and motor angle 0.005 each. After the first
        // pass there is a 0.1 chance of repeating, so on average about 1.11 mutations are made.
        do {
            if (Math.random() < 0.9) {
                nnetGenotype.mutate();
            } else if (Math.random() < 0.9) {
                if (Math.random() < 0.9) {
		  mutateSensorColors();
                } else {
		  mutateSensorSensitivities();
                }
            } else if (Math.random() < 0.5) {
                mutateSensorAngle();
            } else {
                mutateMotorAngle();
            }
        } while (Math.random() < 0.1);
    }

    /**
     * Pick each component from one or the other parents.
     */
    public void recombine(Genotype parent1, Genotype parent2) {
        AgentGenotype ag1 = (AgentGenotype) parent1;
        AgentGenotype ag2 = (AgentGenotype) parent2;
        for (int i = 0; i < sensorColors.length; i++) {
            // One draw picks both the color and the sensitivity of sensor i from the same parent,
            // so the two stay paired.
            double r = Math.random();
            sensorColors[i] = (r < .5) ? ag1.sensorColors[i]
                : ag2.sensorColors[i];
            sensorSensitivities[i] = (r < .5) ? ag1.sensorSensitivities[i]
                : ag2.sensorSensitivities[i];
        }
        nnetGenotype.recombine(ag1.nnetGenotype, ag2.nnetGenotype);
        float x = (float) Math.random();
        // Sensor angle becomes a random blend of the parents' angles, so it stays between them.
        // Motor angle and other scalars are left unchanged.
        sensorAngle = x * ag1.sensorAngle + (1.0f - x) * ag2.sensorAngle;
    }
}
