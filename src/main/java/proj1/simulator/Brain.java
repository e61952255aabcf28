package proj1.simulator;

/**
 * An interface to be implemented by logic for driving the simulator.
 */

public interface Brain {
	/**
	 * Called by the simulator to set the inputs to neurons or other logic.
	 *
	 * @param sensors The sensors around a vehicle.
	 */
	public void receiveInputs(Sensor[] sensors);
	
	/**
	 * Called after receiveInputs to compute the vehicle's behaviour.
	 *
	 * @param effectors The vehicle's effectors.
	 */
	public void computeOutputs(Effector[] effectors);
}
