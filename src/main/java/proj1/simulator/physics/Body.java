package proj1.simulator.physics;

public class Body
{
  /**
   * 质量
   */
  private float mass = 1.0f;
  /**
   *物体对转动的抵抗力
   */
  private float momentOfInertia = 25.0f;

  
  public float getMass()
  {
      return mass;
  }
  
   /**
     * Set the object mass 设置质量
     * @param mass
     */
   public void setMass(float mass)
   {
	 this.mass = mass;
   }
  
  
  /**
   * Set the object moment of inertia. 设置物体转动惯量
   */
  
  public void setMomentOfInertia(float momentOfInertia)
  {
	 this.momentOfInertia = momentOfInertia;
  }
  
  /**
   * Get the object moment of inertia 获取物体惯量
   *
   */
  public float getMomentOfInertia()
  {
	 return momentOfInertia;
  } 

  // Members to handle the state 处理状态
  public class State
  {
	public final Vector2d position = new Vector2d();
	public final Vector2d momentum = new Vector2d();
	public float angle = 0.0f;
	public float angularMomentum = 0.0f;
  }

  private State currentState = new State();
  private State nextState = new State();
  private State state = currentState;

  private final Vector2d accumForces = new Vector2d();
  private float accumTorque = 0.0f;

  // Temporary variables
  private final Vector2d v = new Vector2d();
  /**
   * Damping to prevent from accumulation of energy.
   */
  private float linearDamping = 0.1f, angularDamping = 2.0f;

  /**
   * Get the object position.
   * Remark: Position should not be modifiable!...
   */
  public Vector2d getPosition()
  {
	// The returned vector belongs to the live state, so a caller writing to it moves the body.
	return state.position;
  }

  /**
   * Set the object position
   * @param v
   */
  public void setPosition(Vector2d v)
  {
	state.position.set(v);
  }

  public float getAngle()
  {
	return state.angle;
  }

  public void setAngle(float angle)
  {
	state.angle = angle;
  }

  /**
   * Apply a force upon the body.
   * @param x
   * @param y
   * @param fx
   * @param fy
   */
  public void applyForce(float x, float y, float fx, float fy)
  {
	// Accumulate the forces
	accumForces.add(fx, fy);
	// Calculate the torque from this force
	float rx = x - state.position.x;
	float ry = y - state.position.y;
	// 2D cross product r x F with its sign flipped, so positive torque here turns the opposite way
	// to the standard counter-clockwise convention; applyImpulse and calculatePointMomentum use
	// the same sign.
	accumTorque -= -ry*fx + rx*fy;
  }

  public void applyImpulse(float x, float y, float ix, float iy)
  {
	// Apply the impulse
	state.momentum.add(ix, iy);
	// Calculate the angular impulse
	float rx = x - state.position.x;
	float ry = y - state.position.y;
	state.angularMomentum -= (-ry*ix + rx*iy);
  }

  /**
   * Integrate the body forces and torques.
   * @param dt The elapsed time
   */
  public void integrate(float dt)
  {
	// Get the current and next state
	State scurr = currentState, snext = nextState;

	// Damping 阻尼：施加与速度相反的力
	Vector2d fr = v.divide(scurr.momentum, mass).multiply(-1.0f);
	// The damping force acts at the centre, so it adds no torque, only linear drag proportional to
	// velocity.
	applyForce(scurr.position.x, scurr.position.y, fr.x, fr.y);

	// Calculate the position change
	snext.position.add(scurr.position, v.multiply(dt / mass, scurr.momentum));

	// Calculate the momentum change. A linear and angular component.
	snext.momentum.add(scurr.momentum, v.multiply(dt, accumForces));
	// Damping is applied a second time as a fraction dt*linearDamping of the new momentum; with dt
	// 0.1 this removes 1 percent.
	snext.momentum.subtract(v.multiply(dt*linearDamping, snext.momentum)); // Damping

	// Get the object angle
	snext.angle = scurr.angle + dt * scurr.angularMomentum / momentOfInertia;

	// Update the angular momentum
	snext.angularMomentum = scurr.angularMomentum + dt*accumTorque;
	// With angularDamping 2 and dt 0.1 the angular momentum loses 20 percent per step; dt of 0.5
	// or more would zero or reverse it.
	snext.angularMomentum -= dt*angularDamping*snext.angularMomentum; // Damping
	// Swap states
	state = nextState;
  }

  /**
   * Update the state.
   */
  public void update()
  {
	// The states are swapped, so the buffer just read from becomes the next target; forces and
	// torque are reset for the next step. This must run after integrate, or the new state is not
	// kept as the current one.
	nextState = currentState;
	currentState = state;
	accumForces.zero();
	accumTorque = 0.0f;
  }

  /**
   * Get the object momentum.
   * @return The object's momentum
   */
  public float momentum()
  {
	return state.momentum.magnitude();
  }

  /**
   * Get the object's speed.
   * @return The body's speed.
   */
  public float speed()
  {
	return momentum() / mass;
  }

  /**
   * Calculate the velocity.
   * @param v This is where the result will go.
   * @return On return, v will contain this object's velocity.
   */
  public Vector2d calculateVelocity(Vector2d v)
  {
	// Velocity is momentum divided by the mass.
	return v.divide(state.momentum, mass);
  }

   public Vector2d getMomentum()
   {
	   return state.momentum;
   }

  /**
   * Calculate the momentum of an object at the point specified.
   * @param p The point at which we want to find the momentum
   * @param mom A vector to place the momentum. There will also be returned.
   * @return The momentum at the point specified in p.
   */
  public Vector2d calculatePointMomentum(Vector2d p, Vector2d mom)
  {
	// Get the body properties
	Vector2d pos = state.position;
	// Calculate the vector from center to point
	float rx = p.x - pos.x;
	float ry = p.y - pos.y;
	// Get a vector perpendicular to the radius, scaled by angular omega
	// Note that the omega factor results in an added factor of negative one.
	// Mass times omega, where omega is the angular momentum over the moment of inertia.
	float w = mass * state.angularMomentum / momentOfInertia;
	mom.x = state.momentum.x + w * ry;
	mom.y = state.momentum.y + -w * rx;
	return mom;
  }
}
