/*
 * A feed-forward net of Neurons that drives a vehicle: receiveInputs sets the
 * input neurons from the sensors, and computeOutputs works out the hidden
 * neurons, then the outputs, and passes the outputs to the effectors.
 */
package proj1.nnet;

import java.util.ArrayList;
import java.util.List;

import proj1.simulator.Brain;
import proj1.simulator.Effector;
import proj1.simulator.Sensor;

public class NeuralNet implements Brain {
	private List neurons = new ArrayList(); // all neurons
	private List inputs = new ArrayList();
	private List outputs = new ArrayList();
	private List connections = new ArrayList();

	//
	// build the net
	//

	public void add(Neuron neuron) {
		neurons.add(neuron);
	}

	public void addInput(Neuron neuron) {
		inputs.add(neuron);
	}

	public void addOutput(Neuron neuron) {
		outputs.add(neuron);
	}

	// connect from's output to to's input with the given weight
	public void add(Neuron from, float weight, Neuron to) {
		connections.add(new Connection(from, weight, to));
	}

	public Neuron get(int i) {
		return (Neuron)neurons.get(i);
	}

	public Neuron getInput(int i) {
		return (Neuron)inputs.get(i);
	}

	public Neuron getOutput(int i) {
		return (Neuron)outputs.get(i);
	}

	//
	// run the net
	//

	// input i takes sensor i; an input without a sensor carries its bias alone
	public void receiveInputs(Sensor[] sensors) {
		for (int i = 0; i < inputs.size(); i++) {
			Neuron n = getInput(i);
			n.resetInput();
			if (i < sensors.length)
				n.addInput(sensors[i].getValue());
			n.updateOutput();
		}
	}

	public void computeOutputs(Effector[] effectors) {
		List hidden = new ArrayList(neurons);
		hidden.removeAll(inputs);
		hidden.removeAll(outputs);
		update(hidden);
		update(outputs);
		for (int j = 0; j < effectors.length; j++)
			effectors[j].setOutput(getOutput(j).getOutput());
	}

	// sum the weighted signals into each neuron of the layer, then update it
	private void update(List layer) {
		for (int i = 0; i < layer.size(); i++)
			((Neuron)layer.get(i)).resetInput();
		for (int i = 0; i < connections.size(); i++) {
			Connection c = (Connection)connections.get(i);
			if (layer.contains(c.to))
				c.to.addInput(c.weight * c.from.getOutput());
		}
		for (int i = 0; i < layer.size(); i++)
			((Neuron)layer.get(i)).updateOutput();
	}

	private static class Connection {
		private Neuron from;
		private float weight;
		private Neuron to;

		Connection(Neuron from, float weight, Neuron to) {
			this.from = from;
			this.weight = weight;
			this.to = to;
		}
	}

} // NeuralNet
