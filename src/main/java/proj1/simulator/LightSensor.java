/*
 * A distance-only sensor: setDistance turns the nearest distance into an activation that getValue
 * returns, and colour is ignored.
 */
package proj1.simulator;

/*
 * A basic light sensor. It computes a value based on distance to objects. It
 * can't distinguish between objects, but can do so by using several colour
 * sensors.
 */
public class LightSensor implements Sensor {
	private float value; // sensor reading
	private float range = 32; // maximum range
	private float sensitivity = 0.0f; // fraction of radius sensor is insensitive

	//
	// constructor
	//

	public LightSensor(float range) {
		this.range = range;
	}


	//
	// get value
	//

	public float getValue() {
		return value;
	}
	

	//
	// set activation based on distance
	//
	
	public void setDistance(float distance) {
		// Beyond range the reading is 0; within it, 1 minus the squared normalised distance, so
		// half range reads 0.75. setSensitivity stores nothing, so the insensitive fraction stays
		// 0.
		if (distance > range)
			value = 0.0f;
		else {
			distance = Math.min(range, distance);
			distance /= range;
			distance = Math.max(0, distance - sensitivity);
			value = 1 - distance * distance;
		}
	}
	
	
	//
	// set colour. Not used by this sensor.
	//
	
	public void setColor(Color color) {
	}
	
	
	public float getRange() {
		return range;
	}
	
	public void setSensitivity(float sensitivity) {
	}

} // LightSensor
