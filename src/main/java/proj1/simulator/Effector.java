package proj1.simulator;

/**
 * A simulated effector.
 */
 
public interface Effector {
	/*
	 * Set an output value.
	 *
	 * @param output value to use as input to the output, positive or negative.
	 */
	public void setOutput(float output);
} // Effector
