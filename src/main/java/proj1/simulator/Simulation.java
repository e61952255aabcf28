/*
 * Owns the world's vehicles and fixed objects and advances them one step at a time. step applies
 * vehicle forces, buckets vehicles in a CollisionTree, tests edges and bucketed pairs, hands
 * detected collisions to a CollisionController to resolve, then updates sensors and integrates
 * motion by dt. It is also the default CollisionHandler, resolving contacts with impulses along
 * the contact normal scaled by 1 plus a restitution factor.
 */
package proj1.simulator;

import java.util.ArrayList;
import java.util.List;

import proj1.simulator.physics.Body;
import proj1.simulator.physics.Vector2d;

/*
 * This class contains the bits of simulation logic that affect the whole
 * simulation. These include
 * - the physical dimensions
 * - managing vehicles and objects
 * - handling boundary collisions
 */
public class Simulation implements CollisionHandler {
	// physics
	private float dt = 0.04f;

	// objects in the simulation
	private List vehicles = new ArrayList(); // list of vehicles
	private List objects = new ArrayList(); // arbitrary list of objects

	// size of the area being simulated
	private int width, height;

	// boundary behaviour
	private boolean edgesSolid = true; // whether vehicles bounce off the edges
	private float boundaryRestitution = 0.9f; // elasticity of edges (if solid)
	private float vehicleRestitution = 0.9f; // elasticity of vehicles
	private Vector2d leftBoundaryNormal = new Vector2d(1, 0);
	private Vector2d topBoundaryNormal = new Vector2d(0, 1);
	private Vector2d rightBoundaryNormal = new Vector2d(-1, 0);
	private Vector2d bottomBoundaryNormal = new Vector2d(0, -1);
	
	// sensor specification
	private float sensorRange = 32;
	/**
	 * Squared here and in addVehicle so per-pair sensor tests avoid a square root; the range only
	 * grows, since removeVehicle leaves it unchanged.
	 */
	private float sensorRangeSq = sensorRange * sensorRange;
	
	// collision detection
	private CollisionTree collisionTree = null;
	private CollisionHandler collisionHandler = this;
	private CollisionController collisionController = null;

	private int timeStep = 0;

	//
	// constructor
	//
	
	/**
	 * Constructor, setting up with default collision handling.
	 */
	public Simulation(int width, int height) {
		this.width = width;
		this.height = height;
		
		// Always a 10 by 10 grid; a width or height below 10 makes the bucket size 0, and the tree
		// constructor divides by it.
		collisionTree = new CollisionTree(this, width / 10, height / 10);
		setCollisionHandler(this);
	}
	
	//
	// setup
	//
	
	/**
	 * Return the width of the simulated world.
	 */
	public int getWidth() { return width; }
	
	/**
	 * Return the height of the simulated world.
	 */
	public int getHeight() { return height; }
	
	/**
	 * Set up the collision handling class.
	 *
	 * @param collisionHandler
	 */
	public void setCollisionHandler(CollisionHandler collisionHandler) {
		this.collisionHandler = collisionHandler;
		// The controller is rebuilt so later collisions reach the new handler.
		collisionController =
			new CollisionController(this, collisionHandler);
	}
	
	
	//
	// manage vehicles
	//
	
	public int getNumVehicles() { return vehicles.size(); }
	
	public Vehicle getVehicle(int i) { return (Vehicle)vehicles.get(i); }
	
	public void addVehicle(Vehicle veh) {
		vehicles.add(veh);
		sensorRange = Math.max(sensorRange, veh.getMaxSensorRange());
		sensorRangeSq = sensorRange * sensorRange;
	}
	
	public void removeVehicle(Vehicle veh) {
		vehicles.remove(veh);
	}
	
	public void removeAllVehicles() {
		vehicles.clear();
	}
	

	//
	// manage objects
	//
	
	public int getNumFixedObjects() { return objects.size(); }
	
	public FixedObject getFixedObject(int i) {
		return (FixedObject)objects.get(i);
	}
	
	public void addFixedObject(FixedObject obj) {
		objects.add(obj);
		// Fixed objects are registered with the tree once, here, and stay there until
		// removeFixedObject.
		collisionTree.add(obj);
	}
	
	public void removeFixedObject(FixedObject obj) {
		objects.remove(obj);
		collisionTree.remove(obj);
	}
	

	//
	// check for collisions with boundaries
	//
	
	private void checkBoundaryCollisions(List vehicles) {
		Vector2d p = new Vector2d();
		int numVehicles = vehicles.size();
		
		for (int i = 0; i < numVehicles; i++) {
			Vehicle veh = (Vehicle)vehicles.get(i);

			// check against each edge

			Vector2d pos = veh.getPosition();
			// The four edge tests are independent ifs, so a vehicle in a corner triggers two
			// handler calls in one step, and a vehicle exactly touching an edge counts.
			float radius = veh.getRadius();
			
			// left edge
			if (pos.x - radius <= 0)
				collisionHandler.handleBoundaryCollision(
							  this, veh,
					p.set(pos.x - radius, pos.y), leftBoundaryNormal);
			
			// top edge
			if (pos.y - radius <= 0)
				collisionHandler.handleBoundaryCollision(
							  this, veh,
					p.set(pos.x, pos.y - radius), topBoundaryNormal);
			
			// right edge
			if (pos.x + radius >= width)
				collisionHandler.handleBoundaryCollision(
							  this, veh,
					p.set(pos.x + radius, pos.y), rightBoundaryNormal);
			
			// bottom edge
			if (pos.y + radius >= height)
				collisionHandler.handleBoundaryCollision(
							  this, veh,
					p.set(pos.x, pos.y + radius), bottomBoundaryNormal);
		}
	}
	
	
	//
	// handle collisions
	//
	
	public void handleBoundaryCollision(Simulation sim, Vehicle veh, Vector2d pos,
				Vector2d normal) {
		Body body = veh.getBody();
		Vector2d mom = new Vector2d();
		
		// calculate momentum taking rotation into account
		mom = body.calculatePointMomentum(pos, mom);
		
		// Momentum is measured at the contact point so spin counts; a zero or positive component
		// along the inward normal means the body is already leaving, so nothing is applied.
		if (mom.dotProduct(normal) >= 0)
			return;

		float r = boundaryRestitution;
		// Worked case at the left edge: momentum (-10, 0), normal (1, 0) and restitution 0.9 give
		// impulse 19, which for a non-spinning body turns -10 into 9.
		float impulse = -normal.dotProduct(mom.multiply(1 + r));
		
		body.applyImpulse(pos.x, pos.y,
					  normal.x * impulse, normal.y * impulse);
	}
	
	public void handleCollision(Simulation sim,
				Vehicle veh1, Vehicle veh2) {
		Vector2d normal = new Vector2d();
		Vector2d mom = new Vector2d();
		Body body1 = veh1.getBody();
		Body body2 = veh2.getBody();
		Vector2d pos1 = body1.getPosition();
		Vector2d pos2 = body2.getPosition();
		Vector2d mom1 = body1.getMomentum();
		Vector2d mom2 = body2.getMomentum();
		normal = normal.subtract(pos1, pos2);
		mom = mom.subtract(mom1, mom2);

		// The normal points from the second vehicle to the first, so a negative dot product with
		// relative momentum means they approach; only the sign matters here, so normalising can
		// wait.
		if (mom.dotProduct(normal) >= 0)
			return;
		normal = normal.normalise();

		float r = vehicleRestitution;
		// Example: momenta (5, 0) and (-5, 0) with the first vehicle on the left give normal (-1,
		// 0) and i = 19; each body gets 9.5 in opposite directions, leaving -4.5 and 4.5.
		float i = -normal.dotProduct(mom.multiply(1 + r));
		// impulse is shared equally between the two vehicles
		Vector2d impulse = normal.multiply(i * 0.5f);
		
		body1.applyImpulse(pos1.x, pos1.y, impulse.x, impulse.y);
		body2.applyImpulse(pos2.x, pos2.y, -impulse.x, -impulse.y);
	}
	
	public void handleCollision(Simulation sim,
				Vehicle veh, FixedObject obj) {
		Vector2d normal = new Vector2d();
		Vector2d mom = new Vector2d();
		Body body1 = veh.getBody();
		Vector2d pos1 = body1.getPosition();
		Vector2d pos2 = obj.getPosition();
		Vector2d mom1 = body1.getMomentum();
		normal = normal.subtract(pos1, pos2);
		mom = mom.set(mom1);

		if (mom.dotProduct(normal) >= 0)
			return;

		normal = normal.normalise();
			 
		// treat like a boundary: the whole impulse goes to the vehicle
		float r = vehicleRestitution;
		// The object has no body, so the full impulse goes to the vehicle, reversing its inward
		// momentum scaled by 0.9 as at an edge.
		float i = -normal.dotProduct(mom.multiply(1 + r));
		Vector2d impulse = normal.multiply(i);
		
		body1.applyImpulse(pos1.x, pos1.y, impulse.x, impulse.y);
	}
	
	

	//
	// check for collisions and update sensors
	//
	
	public void checkCollisionsAndSensors(List vehicles, List fixedObjects) {
		// test vehicles against other vehicles
		int numVehicles = vehicles.size();
		
		// Each pair with i below j is tested once per call; the same pair can come again from
		// another bucket it shares.
		for (int i = 0; i < numVehicles; i++) {
			Vehicle vehi = (Vehicle)vehicles.get(i);
			Vector2d posi = vehi.getPosition();
			float radiusi = vehi.getRadius();

			// test against other vehicles
			for (int j = i + 1; j < numVehicles; j++) {
				Vehicle vehj = (Vehicle)vehicles.get(j);
				Vector2d posj = vehj.getPosition();
				float radiusj = vehj.getRadius();

				float distSq = posi.distanceSq(posj);
				
				// test for collision
				float radius = radiusi + radiusj;
				
				// Touching is strict: centres exactly one radius sum apart do not collide.
				// Contacts go to the controller, and step resolves them later through
				// doCollisions.
				if (distSq < radius * radius)
					collisionController.vehicleCollision(vehi, vehj);
				// test for sensor detection
				if (distSq < sensorRangeSq) {
					// Sensor updates run both ways, since each vehicle may see the other.
					vehi.updateSensors(vehj);
					vehj.updateSensors(vehi);
				}
			} // for j
			
			// test against fixed objects
			
			for (int j = fixedObjects.size() - 1; j >= 0; j--) {
				// Fixed objects only affect the vehicle; they have no sensors to update.
				FixedObject obj = (FixedObject)fixedObjects.get(j);
				Vector2d posj = obj.getPosition();
				float radiusj = obj.getRadius();
	
				float distSq = posi.distanceSq(posj);
				
				// test for collision
				float radius = radiusi + radiusj;
				
				if (distSq < radius * radius)
					collisionController.fixedObjectCollision(vehi, obj);
				
				// test for sensor detection
				if (distSq < sensorRangeSq)
					vehi.updateSensors(obj);
			}
		} // for i
	} // checkCollisionsAndSensors

	
	//
	// single simulation step
	//
	
	private int collCount = 0;
	
	/**
	 * Returns the number of simulator time steps since the simulation
	 * started.
	 */
	public int getTimeStep() { return timeStep; }
	
	public void step() {
		// apply forces

		int numVehicles = vehicles.size();
		
		for (int i = 0; i < numVehicles; i++) {
			Vehicle veh = (Vehicle)vehicles.get(i);
			// Forces are applied before collision checks, and integration happens only after
			// collisions are resolved at the end of the step.
			veh.applyForces();
		}
		
		// add vehicles to collision tree
		collisionTree.add(vehicles);
	
	
		// check for collisions with boundaries, if edge objects are solid
		
		if (edgesSolid)
			checkBoundaryCollisions(vehicles);
		
		
		// check for collisions and update sensor readings

		collCount = 0;
	
		// Clearing right after the check keeps the next step's add(List) from stacking vehicles on
		// old entries; fixed objects stay.
		collisionTree.checkCollisionsAndSensors();
		collisionTree.clear();

		boolean check = false;
		if (check){
			int numCollisions = collisionController.getNumCollisions();
			collisionController.reset();
			checkCollisionsAndSensors(vehicles, objects);
			if (numCollisions !=
						  collisionController.getNumCollisions())
				System.out.println("number collisions not matching ("
							 + numCollisions + " vs. "
							 + collisionController.getNumCollisions()
							 + ")");
		}
		
		// process any collisions that occurred
		
		collisionController.doCollisions();

		
		// integrate and clear force, and update sensors
		
		for (int i = 0; i < numVehicles; i++) {
			Vehicle veh = (Vehicle)vehicles.get(i);
			// Sensor readings use the position from before integrate moves the vehicle.
			veh.updateSensors(width, height);
			veh.integrate(dt);
			veh.update();
		}

		timeStep++;
	}
}
