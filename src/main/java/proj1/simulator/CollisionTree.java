/*
 * Splits the world into a grid of equal buckets so that collision and sensor tests only compare
 * objects sharing a bucket. Each step Simulation adds every vehicle to all buckets its radius or
 * sensor range reaches, has each bucket hand its vehicle and fixed-object lists to
 * Simulation.checkCollisionsAndSensors, then calls clear. Fixed objects stay in their buckets
 * across steps and leave only through remove, since clear drops vehicles alone.
 */
package proj1.simulator;

import java.util.ArrayList;
import java.util.List;

import proj1.simulator.physics.Vector2d;

/**
 * A simple spatial data structure for efficient collision detection
 * and proximity queries.
 */
public final class CollisionTree {
	// overall size
	private int width;
	private int height;
	
	// size of a bucket
	private int bucketWidth;
	private int bucketHeight;
	
	private Simulation sim;
	
	// buckets
	private Bucket[][] buckets = null;
	private int numBucketsX;
	private int numBucketsY;

	//
	// constructor
	//
	
	public CollisionTree(Simulation sim, int bucketWidth,
			 int bucketHeight) {
		this.sim = sim;
		this.width = sim.getWidth();
		this.height = sim.getHeight();
		this.bucketWidth = bucketWidth;
		this.bucketHeight = bucketHeight;
	
		// Integer division: a width of 805 with buckets of 80 gives 10 columns, and the spare 5
		// pixels fall into the last column through the clamp in getBucketAt; a bucket size of 0
		// throws ArithmeticException.
		numBucketsX = width / bucketWidth;
		numBucketsY = height / bucketHeight;
	
		// allocate buckets
		buckets = new Bucket[numBucketsX][numBucketsY];
		for (int i = 0; i < numBucketsX; i++)
			for (int j = 0; j < numBucketsY; j++)
				buckets[i][j] = new Bucket();
	}


	//
	// bucket access
	//
	private Bucket getBucket(int i, int j) {
		if (i >= 0 && j >= 0 && i < numBucketsX && j < numBucketsY)
			return buckets[i][j];
		else
			return null;
	}
	
	private int clamp(int x, int xmin, int xmax) {
		return (x < xmin ? xmin : (x > xmax ? xmax : x));
	}
	
	/**
	 * Clamping means this never returns null, even for negative or oversized coordinates, so
	 * positions outside the world land in the nearest edge bucket.
	 */
	private Bucket getBucketAt(int x, int y) {
		int i = x / bucketWidth;
		int j = y / bucketHeight;
		i = clamp(i, 0, numBucketsX - 1);
		j = clamp(j, 0, numBucketsY - 1);
		return getBucket(i, j);
	}
	
	
	//
	// add objects
	//
	
	public void add(List vehicles) {
		int numVehicles = vehicles.size();
		
		for (int i = 0; i < numVehicles; i++) {
			Vehicle veh = (Vehicle)vehicles.get(i);
			add(veh);
		}
	}
	
	private void add(Vehicle vehicle) {
		Vector2d pos = vehicle.getPosition();
		float range;
		
		// add vehicle to all buckets within its range
		range = Math.max(vehicle.getRadius(),
				 vehicle.getMaxSensorRange());
		// Worked case with 80 by 60 buckets: a vehicle at (100, 50) with sensor range 32 spans x
		// 68..132 and y 18..82, giving columns 0..1 and rows 0..1, so it joins four buckets and a
		// pair sharing several buckets is tested once in each.
		int left = (int) (pos.x - range);
		int right = (int) (pos.x + range);
		int top = (int) (pos.y - range);
		int bottom = (int) (pos.y + range);
		
		// Negative coordinates divide toward zero or below it, so clamp pulls any negative index
		// back to 0.
		left /= bucketWidth;
		left = clamp(left, 0, numBucketsX - 1);
		right /= bucketWidth;
		right = clamp(right, 0, numBucketsX - 1);
		top /= bucketHeight;
		top = clamp(top, 0, numBucketsY - 1);
		bottom /= bucketHeight;
		bottom = clamp(bottom, 0, numBucketsY - 1);
		
		for (int i = left; i <= right; i++) {
			Bucket[] rowi = buckets[i];
			
			for (int j = top; j <= bottom; j++) {
				rowi[j].add(vehicle);
			}
		}
	} // add()
	
	//
	// add fixed object
	//
	
	public void add(FixedObject obj) {
		// find which corners of bucket(s) object is inside
		Vector2d pos = obj.getPosition();
		float radius = obj.getRadius();
		int left = (int) (pos.x - radius);
		int right = (int) (pos.x + radius);
		int top = (int) (pos.y - radius);
		int bottom = (int) (pos.y + radius);
		// Takes the buckets under the four corners of the object's bounding square; when left and
		// right differ and top and bottom differ all four get it, otherwise one or two distinct
		// buckets are filled, so coverage is at most a 2 by 2 block.
		Bucket b1 = getBucketAt(left, top);
		Bucket b2 = getBucketAt(left, bottom);
		Bucket b3 = getBucketAt(right, top);
		Bucket b4 = getBucketAt(right, bottom);
		
		// at most four buckets
		if (b1 != b2 && b1 != b3) {
			b1.add(obj);
			b2.add(obj);
			b3.add(obj);
			b4.add(obj);
		}
		else if (b1 != b2) {
			b1.add(obj);
			b2.add(obj);
		}
		else if (b1 != b3) {
			b1.add(obj);
			b3.add(obj);
		}
		else
			b1.add(obj);
	} // add()
	
	//
	// remove fixed object
	//
	
	public void remove(FixedObject obj) {
		// find which corners of bucket(s) object is inside
		Vector2d pos = obj.getPosition();
		float radius = obj.getRadius();
		// Finds the same corner buckets as add(FixedObject), so position and radius must be
		// unchanged since adding for the object to leave every bucket it entered.
		int left = (int) (pos.x - radius);
		int right = (int) (pos.x + radius);
		int top = (int) (pos.y - radius);
		int bottom = (int) (pos.y + radius);
		Bucket b1 = getBucketAt(left, top);
		Bucket b2 = getBucketAt(left, bottom);
		Bucket b3 = getBucketAt(right, top);
		Bucket b4 = getBucketAt(right, bottom);
		
		
		// at most four buckets
		if (b1 != b2 && b1 != b3) {
			b1.remove(obj);
			b2.remove(obj);
			b3.remove(obj);
			b4.remove(obj);
		}
		else if (b1 != b2) {
			b1.remove(obj);
			b2.remove(obj);
		}
		else if (b1 != b3) {
			b1.remove(obj);
			b3.remove(obj);
		}
		else
			b1.remove(obj);
	} // remove()
	
	/**
	 * Places each object in every bucket it reaches, as add(FixedObject) does.
	 */
	public void addFixed(List fixedObjects) {
		int numObjects = fixedObjects.size();
		
		for (int i = 0; i < numObjects; i++) {
			FixedObject obj = (FixedObject) fixedObjects.get(i);
			add(obj);
		}
	}
	
	//
	// check collisions and update sensors
	//
	
	public void checkCollisionsAndSensors() {
		// Visits every bucket; one with no vehicles still makes the call, and its fixed objects
		// are then compared with nothing.
		for (int i = 0; i < numBucketsX; i++)
			for (int j = 0; j < numBucketsY; j++) {
				Bucket bij = getBucket(i, j);
				bij.checkCollisionsAndSensors();
			}
	}
	
	/**
	 * Must follow checkCollisionsAndSensors each step, because add(List) appends vehicles without
	 * removing the previous step's entries.
	 */
	public void clear() {
		for (int i = 0; i < numBucketsX; i++)
			for (int j = 0; j < numBucketsY; j++) {
				Bucket bij = getBucket(i, j);
				bij.clear();
			}
	}
	
	//
	// bucket class
	//
	
	private class Bucket {
		private List vehicles = new ArrayList(); // list of vehicles
		private List fixedObjects = new ArrayList(); // list of fixed objects
		
		/**
		 * Clear the vehicles from the bucket.
		 */
		public void clear() {
			vehicles.clear();
		}
		
		/**
		 * Add a vehicle to a bucket.
		 */
		public void add(Vehicle veh) {
			vehicles.add(veh);
		}
		
		/**
		 * Add a fixed object to a bucket.
		 */
		public void add(FixedObject obj) {
			fixedObjects.add(obj);
		}
		
		/**
		 * Remove a fixed object from a bucket.
		 */
		public void remove(FixedObject obj) {
			// ArrayList removes the first matching entry; if the object is not in this bucket
			// nothing changes.
			fixedObjects.remove(obj);
		}
		
		/**
		 * Detect collisions between vehicles and fixed objects.
		 * Also compute sensor outputs.
		 */
		public void checkCollisionsAndSensors() {
			sim.checkCollisionsAndSensors(vehicles, fixedObjects);
		}
	}
	
}// CollisionTree
