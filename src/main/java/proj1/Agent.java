package proj1;

import proj1.evol.Genotype;
import proj1.evol.Phenotype;
import proj1.nnet.NeuralNet;
import proj1.simulator.Vehicle;

/**
 * A vehicle driven by the neural net that its genotype describes.  Its
 * fitness is its energy, and fitter agents sort first.
 */
public class Agent
    extends Vehicle
    implements Phenotype {

    private AgentGenotype genotype = null;
    private boolean carnivore = false;
    private boolean herbivore = true;
    private float energy = 0;

    /** Steps lived. */
    private int age = 0;

    /**
     * Build an agent around the given genotype.
     */
    public Agent(AgentGenotype genotype, boolean carnivore, boolean herbivore) {
        super(makeNeuralNet(genotype),
              genotype.getNumSensorGroups(), genotype.getSensorAngle(),
              genotype.getSensorColors(), genotype.getSensorSensitivities(),
              genotype.getSensorRange(),
              genotype.getMotorPower(), genotype.getMotorAngle());
        this.genotype = genotype;
        this.carnivore = carnivore;
        this.herbivore = herbivore;
    }

    private static NeuralNet makeNeuralNet(AgentGenotype genotype) {
        NeuralNet nnet = new NeuralNet();
        genotype.getNeuralNetGenotype().initNeuralNet(nnet);
        return nnet;
    }

    public boolean isCarnivore() {
        return carnivore;
    }

    public boolean isHerbivore() {
        return herbivore;
    }

    public float getEnergy() {
        return energy;
    }

    public void changeEnergy(float change) {
        energy += change;
    }

    /**
     * Called once at the end of each simulation step.
     */
    public void update() {
        super.update();
        age++;
    }

    public Genotype getGenotype() {
        return genotype;
    }

    public float getFitness() {
        return energy;
    }

    public int getAge() {
        return age;
    }

    /**
     * A new agent of the same diet and colour around the given genotype.
     */
    public Phenotype make(Genotype genotype) {
        Agent agent = new Agent((AgentGenotype) genotype, carnivore, herbivore);
        agent.setColor(getColor());
        return agent;
    }

    /**
     * Fitter agents come first.
     */
    public int compareTo(Object other) {
        return Float.compare(((Agent) other).getFitness(), getFitness());
    }
}
