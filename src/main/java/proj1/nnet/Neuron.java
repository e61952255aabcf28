/*
 * Models one neuron: resetInput starts the sum at the bias, addInput adds signals to it, and
 * updateOutput clamps the sum to [-1, 1], so a sum of 1.7 reads 1.
 */
package proj1.nnet;

public class Neuron {
	private float input = 0;
	private float output = 0;
	
	private float bias = 0;
	
	//
	// constructor
	//
	
	public Neuron(float bias) {
		this.bias = bias;
	}

	//
	// setup neuron
	//
	
	// reset input to the bias
	public void resetInput() {
		input = bias;
	}
	
	// accumulate input
	public void addInput(float input) {
		this.input += input;
	}
	
	// compute output, clamped to [-1, 1]
	public void updateOutput() {
		// could use an alternative function, like the standard sigmoid
		// function
		output = Math.min(1, Math.max(-1, input));
	}
	
	//
	// get output
	//
	
	public float getOutput() {
		return output;
	}

}
