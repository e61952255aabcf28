/*
 * Common contract: SensorGroup pushes colour and distance in, and callers read the resulting
 * activation through getValue.
 */
package proj1.simulator;

/**
 * A simulated sensor.
 */
public interface Sensor {
	/*
	 * Get the sensor reading.
	 */
	public float getValue();
	public void setDistance(float distance);
	public void setColor(Color color);
	public float getRange();
	public void setSensitivity(float sensitivity);
} // Sensor
