/*
 * Each test builds a network from a genotype written as decoder text, feeds it sensor readings and
 * checks the values passed to the effectors; the last test instead recombines a genotype with
 * itself and measures its distance from the parent.
 */
package proj1.nnet;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import org.junit.Test;

import proj1.DataDecoder;
import proj1.NeuralNetGenotype;
import proj1.simulator.Effector;
import proj1.simulator.LightSensor;
import proj1.simulator.Sensor;

public class NeuralNetTest {

	/**
	 * Reads the sensors before computing, since the outputs are worked from the received inputs;
	 * each effector lambda stores its value into one slot of the returned array, which is sized
	 * for two outputs.
	 */
	private float[] run(String genotype, Sensor[] sensors) throws Exception {
		NeuralNet nnet = new NeuralNet();
		new NeuralNetGenotype(new DataDecoder(new StringReader(genotype))).initNeuralNet(nnet);
		final float[] outputs = new float[2];
		Effector[] effectors = {
			output -> outputs[0] = output,
			output -> outputs[1] = output };
		nnet.receiveInputs(sensors);
		nnet.computeOutputs(effectors);
		return outputs;
	}

	private Sensor sensorReading(float distance) {
		Sensor sensor = new LightSensor(32);
		sensor.setDistance(distance); // 0 reads 1, 16 reads 0.75
		return sensor;
	}

	@Test
	public void outputsAreTheClampedWeightedSumsOfTheInputs() throws Exception {
		// three inputs, the last with no sensor and a bias of 0.5; weights input-major
		float[] outputs = run("NeuralNetGenotype.numInputs=3\n"
			+ "NeuralNetGenotype.numOutputs=2\n"
			+ "NeuralNetGenotype.numHidden=0\n"
			+ "NeuralNetGenotype.weights={0.5,-1,-0.2,2,0,1.5}\n"
			+ "NeuralNetGenotype.biases={0,0,0.5,0.1,0}\n",
			new Sensor[] { sensorReading(0), sensorReading(16) });
		// With input-major weights, output 0 takes 0.5, -0.2 and 0 from the three inputs plus its
		// bias 0.1, giving 0.1 + 0.5 - 0.15 = 0.45.
		assertEquals(0.1f + 0.5f - 0.2f * 0.75f, outputs[0], 1e-6);
		assertEquals(1f, outputs[1], 0); // -1 + 1.5 + 0.75 clamped
	}

	@Test
	public void hiddenNeuronsAreWorkedOutBeforeTheOutputs() throws Exception {
		float[] outputs = run("NeuralNetGenotype.numInputs=1\n"
			+ "NeuralNetGenotype.numOutputs=2\n"
			+ "NeuralNetGenotype.numHidden=1\n"
			+ "NeuralNetGenotype.weights={0.5,1,-2}\n"
			+ "NeuralNetGenotype.biases={0,0.25,0,0}\n",
			new Sensor[] { sensorReading(0) });
		// The expected values fit a hidden value of 0.25 + 0.5 × 1 = 0.75, which output 0 takes
		// with weight 1 and output 1 with weight -2.
		assertEquals(0.75f, outputs[0], 1e-6);
		assertEquals(-1f, outputs[1], 0); // -1.5 clamped
	}

	@Test
	public void recombiningAGenotypeWithItselfGivesItBackWhole() throws Exception {
		// four inputs, one hidden neuron, four outputs: fewer weights than inputs times outputs
		NeuralNetGenotype parent = new NeuralNetGenotype(new DataDecoder(new StringReader(
			"NeuralNetGenotype.numInputs=4\n"
			+ "NeuralNetGenotype.numOutputs=4\n"
			+ "NeuralNetGenotype.numHidden=1\n"
			+ "NeuralNetGenotype.weights={1,2,3,4,5,6,7,8}\n"
			+ "NeuralNetGenotype.biases={1,1,1,1,1,1,1,1,1}\n")));
		NeuralNetGenotype child = (NeuralNetGenotype) parent.make();
		// Crossing the parent with itself can only copy the parent's own genes, so the child's
		// distance from it must be zero.
		child.recombine(parent, parent);
		assertEquals(0, child.manhattenDistance(parent), 0);
	}
}
