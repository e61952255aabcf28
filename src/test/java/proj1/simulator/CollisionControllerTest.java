/*
 * Tests drive collision handling with a handler that only counts calls: vehicles and a rock placed
 * on bucket edges go through a whole simulation step, a collision tree built by hand feeds the
 * simulation's step, and a controller is called directly to check that a pair is stored once and
 * that reset drops pending contacts.
 */
package proj1.simulator;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

import proj1.simulator.physics.Vector2d;

public class CollisionControllerTest {

	/**
	 * Counts vehicle-vehicle and vehicle-rock calls; boundary hits are ignored so they cannot
	 * affect the counts.
	 */
	private static class CountingHandler implements CollisionHandler {
		int vehicleCollisions = 0;
		int fixedObjectCollisions = 0;

		public void handleCollision(Simulation sim, Vehicle veh1, Vehicle veh2) {
			vehicleCollisions++;
		}

		public void handleCollision(Simulation sim, Vehicle veh, FixedObject obj) {
			fixedObjectCollisions++;
		}

		public void handleBoundaryCollision(Simulation sim, Vehicle veh, Vector2d pos, Vector2d normal) {
		}
	}

	/**
	 * Sets the position after construction, the only thing these tests vary between vehicles.
	 */
	private Vehicle newVehicle(float x, float y) {
		Vehicle veh = new Vehicle(null, 1, Math.PI, new int[0], new float[0], 32, 10, 1);
		veh.getPosition().set(x, y);
		return veh;
	}

	@Test
	public void eachContactIsHandledOnceAStepThoughSeveralBucketsReportIt() {
		// buckets of 100 by 100: both vehicles and the rock lie across four of them
		Simulation sim = new Simulation(1000, 1000);
		CountingHandler handler = new CountingHandler();
		sim.setCollisionHandler(handler);
		Vehicle veh1 = newVehicle(100, 100), veh2 = newVehicle(104, 100);
		sim.addVehicle(veh1);
		sim.addVehicle(veh2);
		sim.addFixedObject(new FixedObject(Color.gray, new Vector2d(100, 106), 10));

		// The two vehicles touch each other and the rock, giving one vehicle contact and two rock
		// contacts, though each of the four buckets meeting at (100, 100) could report them.
		sim.step();
		assertEquals(1, handler.vehicleCollisions);
		assertEquals(2, handler.fixedObjectCollisions);
		// apart, the contacts handled last step are not handled again
		veh1.getPosition().set(500, 500);
		veh2.getPosition().set(700, 700);
		sim.step();
		assertEquals(1, handler.vehicleCollisions);
		assertEquals(2, handler.fixedObjectCollisions);
	}

	@Test
	public void aRockAcrossABucketEdgeIsFoundFromTheNeighbouringBucket() {
		Simulation sim = new Simulation(1000, 1000);
		CountingHandler handler = new CountingHandler();
		sim.setCollisionHandler(handler);
		// buckets of 100: the vehicle's reach of 32 stays in column 0, the rock's centre is in column 1
		CollisionTree tree = new CollisionTree(sim, 100, 100);
		Vehicle veh = newVehicle(60, 50);
		tree.add(Collections.singletonList(veh));
		tree.addFixed(Collections.singletonList(new FixedObject(Color.gray, new Vector2d(101, 50), 40)));
		tree.checkCollisionsAndSensors();
		// The vehicle is never added to the simulation; the contact the tree found reaches the
		// handler only when the step runs.
		sim.step();
		assertEquals(1, handler.fixedObjectCollisions);
	}

	@Test
	public void aPairInEitherOrderIsOneContactAndResetForgetsItUnhandled() {
		Simulation sim = new Simulation(1000, 1000);
		CountingHandler handler = new CountingHandler();
		CollisionController controller = new CollisionController(sim, handler);
		Vehicle veh1 = newVehicle(100, 100), veh2 = newVehicle(104, 100);

		controller.vehicleCollision(veh1, veh2);
		controller.vehicleCollision(veh2, veh1);
		assertEquals(1, controller.getNumCollisions());
		// reset clears the stored pair before doCollisions, so the handler is never called.
		controller.reset();
		controller.doCollisions();
		assertEquals(0, controller.getNumCollisions());
		assertEquals(0, handler.vehicleCollisions);
	}
}
