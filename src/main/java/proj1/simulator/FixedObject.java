package proj1.simulator;

import proj1.simulator.physics.Vector2d;

/*
 * An object that stays where it is put, such as a rock or food. Vehicles
 * collide with it and their sensors see it.
 */
public class FixedObject implements VisibleObject {
	private Color color;
	private Vector2d position;
	private float radius;

	//
	// constructor
	//

	public FixedObject(Color color, Vector2d position, float radius) {
		this.color = color;
		this.position = position;
		this.radius = radius;
	}

	public Vector2d getPosition() {
		return position;
	}

	public float getRadius() {
		return radius;
	}

	public Color getColor() {
		return color;
	}

} // FixedObject
