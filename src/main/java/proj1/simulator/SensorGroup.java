/*
 * Groups sensors that share one direction and field of view on a vehicle. updateSensors finds the
 * nearest thing in view, either a world edge or one of the given objects, and feeds its distance
 * and colour to every member sensor. The group's reach, maxRange, never drops below 32 and grows
 * as sensors are added.
 */
package proj1.simulator;

import java.util.ArrayList;
import java.util.List;

import proj1.simulator.physics.Vector2d;

/*
 * This class represents a group of vehicle sensors. It consists
 * of multiple Sensor elements, and can therefore have multiple
 * sensor types.
 */
public class SensorGroup {
	private List sensors = new ArrayList(); // a collection of sensors
	private float angle; // angle relative to vehicle position
	private float distance; // distance to nearest object in sensor range
	private float fieldOfView;
	private float maxRange = 32;
	private Vehicle vehicle = null;

	//
	// constructor
	//
	
	public SensorGroup(Vehicle vehicle, float angle, float fieldOfView) {
		this.vehicle = vehicle;
		this.angle = angle;
		this.fieldOfView = fieldOfView;
	}

	//
	// access attributes
	//
	
	public float getAngle() {
		return angle;
	}
	
	public float getDistance() {
		return distance;
	}
	
	public float getFieldOfView() {
		return fieldOfView;
	}

	/**
	 * Return the maximum range of any sensor in the group, used
	 * for collision detection purposes.
	 */
	public float getMaxRange() {
		return maxRange;
	}
	
	
	//
	// check if objects are within the sensor's field of view
	//
	
	// normalise to between +/-pi
	private float normalise(float angle) {
		// Java's % keeps the sign, so the first result lies in (-2pi, 2pi); the shifts then bring
		// it into [-pi, pi], e.g. 7 becomes about 0.72 and -4 about 2.28.
		angle %= (float) (2 * Math.PI);
		if (angle > Math.PI)
			angle -= (float) (2 * Math.PI);
		if (angle < -Math.PI)
			angle += (float) (2 * Math.PI);
		return angle;
	} // normalise
	
	private boolean angleWithin(float angle1, float angle2, float range) {
		angle1 = normalise(angle1);
		angle2 = normalise(angle2);
		// Normalising the difference handles wraparound: headings of 3 and -3 differ by about
		// 0.28, not 6.
		float diff = normalise(angle1 - angle2);
		if (Math.abs(diff) <= range)
			return true;
		else
			return false;
	} // angleWithin
	
	private boolean inFieldOfView(Vector2d v) {
		float angle = (float)Math.atan2(v.y, v.x);
		// The group's angle is relative to the vehicle, so the heading is added; with a field of
		// view of pi/2, a target 0.70 rad off the axis is within the half-width 0.785.
		return angleWithin(angle, this.angle + vehicle.getAngle(), fieldOfView * 0.5f);
	}

	
	//
	// check for collisions with borders of simulator
	//

	private float distanceSqBorder(Vector2d pos, Vector2d borderPos) {
		Vector2d diff = new Vector2d();
		diff = diff.subtract(borderPos, pos);
		float distSq = diff.dotProduct();
		
		// Border points out of range or out of view return Float.MAX_VALUE so they never win the
		// minimum.
		if (distSq < maxRange * maxRange && inFieldOfView(diff))
			return distSq;
		else
			return Float.MAX_VALUE;
	} // distanceSqBorder
		
		
		
	//
	// check for collisions with objects (including other vehicles)
	//
	
	public void updateSensors(List nearbyObjects, int width, int height) {
		Vector2d pos = new Vector2d();
		Vector2d diff = new Vector2d();
		Vector2d posBorder = new Vector2d();
		pos = pos.set(vehicle.getPosition());
		
		// find nearest object
		VisibleObject nearest = null;
		float minDistSq = Float.MAX_VALUE;
		
		// Each border point is the foot of the perpendicular from the vehicle, so only the
		// straight distance to each edge counts.
		float distBorderTop = distanceSqBorder(pos, posBorder.set(pos.x, 0));
		float distBorderLeft = distanceSqBorder(pos, posBorder.set(0, pos.y));
		float distBorderBottom = distanceSqBorder(pos, posBorder.set(pos.x, height));
		float distBorderRight = distanceSqBorder(pos, posBorder.set(width, pos.y));
		
		minDistSq = Math.min(Math.min(distBorderTop, distBorderBottom),
									Math.min(distBorderLeft, distBorderRight));
		
		int numObjects = nearbyObjects.size();
		for (int i = 0; i < numObjects; i++) {
			VisibleObject object = (VisibleObject)nearbyObjects.get(i);
		
			// calculate square of distance
			Vector2d posi = object.getPosition();
			diff = diff.subtract(posi, pos);
			float distSq = diff.dotProduct();
			
			// Objects are not range-limited here; each sensor zeroes readings beyond its own
			// range.
			if (distSq < minDistSq && inFieldOfView(diff)) {
				nearest = object;
				minDistSq = distSq;
			}
		}
		
		
		// A border or nothing as nearest sets the colour to null, which makes colour sensors read
		// 0.
		Color color = (nearest != null ? nearest.getColor() : null);
		
		// With nothing in view minDistSq stays Float.MAX_VALUE, so distance is about 1.8e19 and
		// every sensor reads 0.
		distance = (float)Math.sqrt(minDistSq);
		
		// for all sensors, update
		
		int numSensors = sensors.size();
		for (int i = 0; i < numSensors; i++) {
			Sensor sensor = (Sensor)sensors.get(i);
			sensor.setColor(color);
			sensor.setDistance(distance);
		}
	}

	
	//
	// manage member sensors
	//

	public void add(Sensor sensor) {
		sensors.add(sensor);
		maxRange = Math.max(maxRange, sensor.getRange());
	}
	
	public int getNumSensors() { return sensors.size(); }

	public Sensor get(int i) { return (Sensor)sensors.get(i); }
	
} // SensorGroup
