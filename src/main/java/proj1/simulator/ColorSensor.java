/*
 * A distance sensor whose reading is scaled by how close the nearest object's colour is to a
 * trigger colour. SensorGroup calls setColor and setDistance on each update, and getValue
 * multiplies the distance activation by colour similarity, returning 0 while no colour is set.
 */
package proj1.simulator;

/*
 * A colour-based sensor. This is used to identify vehicles.
 */
public class ColorSensor implements Sensor {
	private Color triggerColor = null;
	private Color color = null;
	private float value; // distance-based activation
	private float range = 32;
	private float bits = 24; // #bits in a color value
	private float sensitivity = 0.0f; // fraction of radius sensor is insensitive

	//
	// constructor
	//

	public ColorSensor(Color color, float range) {
		triggerColor = color;
		this.range = range;
	}

	
	//
	// colour matching
	//

	private int numBits(int bits) {
		int n = 0;

		for (int i = 0; i < 24; i++) {
			if ((bits & 1) != 0)
				n++;
			bits = bits >> 1;
		}

		return n;
	}

	private float similarity(int rgb1, int rgb2) {
		// Counts the low 24 bits on which the colours agree, so equal colours give 24/24 = 1.
		int common = 0x00ffffff & ~(rgb1 ^ rgb2);
		return numBits(common) / bits;
	}

	private float similarity(Color col1, Color col2) {
		// Euclidean RGB distance mapped to [0, 1]: identical colours give 1, black against white
		// gives 0.
		int dr = col1.getRed() - col2.getRed();
		int dg = col1.getGreen() - col2.getGreen();
		int db = col1.getBlue() - col2.getBlue();
		float dSq = dr * dr + dg * dg + db * db;
		// 195075 = 3 * 255^2, the largest possible squared distance
		return (float)(1.0 - dSq / 195075); 
	}

	
	//
	// get value
	//

	public float getValue() {
		if (color == null)
			return 0.0f;
		else
			return similarity(triggerColor, color) * value;
	}
	

	//
	// set activation based on distance
	//
	
	public void setDistance(float distance) {
		if (distance > range)
			value = 0.0f;
		else {
			// Activation falls quadratically: with range 32 and sensitivity 0, distance 16 gives 1
			// - 0.5^2 = 0.75 and distance 0 gives 1.
			distance = Math.min(range, distance);
			distance /= range;
			distance = Math.max(0, distance - sensitivity);
			value = 1 - distance * distance;
		}
	}
	
	
	//
	// set colour
	//
	
	public void setColor(Color color) {
		this.color = color;
	}
	
	
	public float getRange() {
		return range;
	}
	
	public void setSensitivity(float sensitivity) {
		this.sensitivity = sensitivity;
	}

} // ColorSensor
