package proj1.simulator;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/*
 * Collects the contacts that the collision tree's buckets report during a
 * step and hands each to the collision handler once. A vehicle sits in
 * several buckets, so the same pair may be reported more than once.
 */
public class CollisionController {
	private Simulation sim;
	private CollisionHandler handler;
	private Set contacts = new LinkedHashSet(); // distinct contacts, in report order

	//
	// constructor
	//

	public CollisionController(Simulation sim, CollisionHandler handler) {
		this.sim = sim;
		this.handler = handler;
	}

	//
	// collect contacts
	//

	public void vehicleCollision(Vehicle veh1, Vehicle veh2) {
		contacts.add(new Contact(veh1, veh2));
	}

	public void fixedObjectCollision(Vehicle veh, FixedObject obj) {
		contacts.add(new Contact(veh, obj));
	}

	public int getNumCollisions() {
		return contacts.size();
	}

	//
	// handle contacts
	//

	public void doCollisions() {
		for (Iterator it = contacts.iterator(); it.hasNext();) {
			Contact contact = (Contact)it.next();
			if (contact.other instanceof Vehicle)
				handler.handleCollision(sim, contact.veh, (Vehicle)contact.other);
			else
				handler.handleCollision(sim, contact.veh, (FixedObject)contact.other);
		}
		reset();
	}

	public void reset() {
		contacts.clear();
	}

	//
	// a pair in contact, equal to the same pair in either order
	//

	private static class Contact {
		private Vehicle veh;
		private Object other;

		Contact(Vehicle veh, Object other) {
			this.veh = veh;
			this.other = other;
		}

		public boolean equals(Object obj) {
			Contact c = (Contact)obj;
			return (veh == c.veh && other == c.other)
				|| (veh == c.other && other == c.veh);
		}

		public int hashCode() {
			return System.identityHashCode(veh) ^ System.identityHashCode(other);
		}
	}

} // CollisionController
