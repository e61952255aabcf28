package proj1.simulator;

import proj1.simulator.physics.Vector2d;

/*
 * This interface defines which methods are needed to handle collisions.
 */
public interface CollisionHandler {
	/*
	 * Called when two vehicles collide.
	 */
	public void handleCollision(Simulation sim, Vehicle veh1, Vehicle veh2);

	/*
	 * Called when a vehicles collides with a fixed object.
	 */
	public void handleCollision(Simulation sim, Vehicle veh, FixedObject obj);
	
	/*
	 * Called when a vehicle collides with a boundary.
	 */
	public void handleBoundaryCollision(Simulation sim, Vehicle veh, Vector2d pos, Vector2d normal);

} // CollisionHandler
