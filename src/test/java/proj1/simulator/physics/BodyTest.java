package proj1.simulator.physics;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BodyTest {

	@Test
	public void spinAddsMassTimesAngularVelocityAtAPoint() {
		// mass 1, moment of inertia 25: two opposite impulses give angular momentum 2 alone
		Body body = new Body();
		body.applyImpulse(0, 1, 1, 0);
		body.applyImpulse(0, -1, -1, 0);
		Vector2d mom = body.calculatePointMomentum(new Vector2d(1, 0), new Vector2d());
		assertEquals(0, mom.x, 1e-6);
		assertEquals(-2f / 25, mom.y, 1e-6);
	}
}
