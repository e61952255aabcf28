package proj1.simulator;

import java.util.ArrayList;
import java.util.List;

import proj1.simulator.physics.Body;
import proj1.simulator.physics.Vector2d;

public class Vehicle implements VisibleObject
{
    // The robot's body
    private final Body body = new Body();
    // The robot's radius
    private float radius = 5.0f;

    // The robot's left and right motors
    private Motor leftMotor = null, rightMotor = null;
    // The robot's sensor groups;
    private SensorGroup[] sensorGroups = null;
	// The angle covered by the robot's sensor fan
	private double sensorAngle = Math.PI;
    // The robot's brain
    private Brain brain = null;

    // Array containing the robot's sensors, so that we can give them to the
    // brain. Per group: the light sensor first, then one color sensor per
    // configured color.
    private Sensor[] sensors = null;

    // Array containing the robot's effectors: the left motor at index 0 and
    // the right motor at index 1.
    private Effector[] effectors = null;

    // Objects near the robot, collected through the updateSensors calls.
    private List nearbyObjects = new ArrayList();

    // Robot's color
    private Color color = Color.blue;

    /**
     * Creates a vehicle with the given brain and sensors.
     * Places the motors at the robot's radius.
     * @param brain The brain that drives the vehicle
     * @param numSensorGroups Number of sensor groups in the robot
     * @param sensorAngle The total angle covered by the robot's sensor fan. PI is 180 deg
     * @param sensorColors Array of colors for which sensors will be created
     * @param sensorSensitivities The sensitivities for the respective sensors to be created
     *     Sensors will be placed evenly in relation to one another.
     * @param sensorRange The range of every sensor to be created
     * @param motorPower The power of the motor
     * @param motorAngle The angle at which the motor is attached (in relation to
     *     the vehicle's axis).
     */
    public Vehicle(
        Brain brain,
        int numSensorGroups, double sensorAngle,
        int[] sensorColors, float[] sensorSensitivities, float sensorRange,
        float motorPower, float motorAngle)
    {
        this.brain = brain;

        // Set the weight of the robot and its moment of inertia
        body.setMass(1.0f);
        // Moment of inertia of a uniform disc, m*r*r/2; with mass 1 and radius 5 this gives 12.5.
        // setRadius recomputes it and the motors' offsets.
        body.setMomentOfInertia(radius*radius*body.getMass()*0.5f);

        // Create the robot's motors
        leftMotor = new Motor(motorAngle, radius, motorPower);
        // The right motor mirrors the left one across the vehicle's axis by negating the
        // attachment angle, so motorAngle 0.5 puts the motors at +0.5 and -0.5 radians.
        rightMotor = new Motor(-motorAngle, radius, motorPower);

		// Initialise the sensor groups
		this.sensorAngle = sensorAngle;
		sensorGroups = new SensorGroup[numSensorGroups];
		// Each group covers an equal slice of the fan; with sensorAngle PI and 4 groups each slice
		// is PI/4. numSensorGroups of zero divides by zero here.
		float groupAngle = (float)(sensorAngle / numSensorGroups);

		// Create the robot's sensors and effectors
		int numSensors = numSensorGroups * (sensorColors.length + 1);
		// One light sensor plus one color sensor per color, per group; 3 groups and 2 colors give
		// 9 sensors.
		sensors = new Sensor[numSensors];
		int sensorIndex = 0;
		for (int i = 0; i < numSensorGroups; i++)
		{
			// Start angles are centred on the heading: for PI and 4 groups they come to -3PI/8,
			// -PI/8, PI/8 and 3PI/8, which works out as the centre of each slice.
			float startAngle =
				(float)(i*sensorAngle/numSensorGroups + (groupAngle-sensorAngle) / 2.0);

			// Create a sensor group
			SensorGroup group =
				new SensorGroup(this, startAngle, groupAngle);
			sensorGroups[i] = group;

			// Create the light sensor of this group
			Sensor curSensor = new LightSensor(sensorRange);
			group.add(curSensor);
			// The light sensor comes first in each group's block of the sensors array, and the
			// brain sees the sensors in this order.
			sensors[sensorIndex++] = curSensor;

			// Create all the color sensors for this group
			for (int j = 0; j < sensorColors.length; j++)
			{
				curSensor =
					new ColorSensor(new Color(sensorColors[j]), sensorRange);
				// sensorSensitivities is indexed like sensorColors, so it must be at least as long
				// or this throws.
				curSensor.setSensitivity(sensorSensitivities[j]);
				group.add(curSensor);
				sensors[sensorIndex++] = curSensor;
			}
		}

        // Put all the robot's effectors in an array for easier access
        effectors = new Motor[2];
        // Index 0 is the left motor and index 1 the right, matching getMotor.
        effectors[0] = leftMotor;
        effectors[1] = rightMotor;
    }

    public Color getColor()
    {
        return color;
    }

    public void setColor(Color color)
    {
        this.color = color;
    }

    /**
     * Return this vehicle's radius
     * @return Vehicle's radius
     */
    public float getRadius()
    {
        return radius;
    }

    /**
     * Set the vehicle's radius
     * @param radius The new radius
     */
    public void setRadius(float radius)
    {
        this.radius = radius;
        body.setMomentOfInertia(radius*radius*body.getMass()*0.5f);
        leftMotor.offset = radius;
        rightMotor.offset = radius;
    }

    public float getAngle()
    {
        return body.getAngle();
    }

    public Vector2d getPosition()
    {
        // Delegate to the body in charge of the physics
        return body.getPosition();
    }

    public void setAngle(float angle)
    {
        body.setAngle(angle);
    }

    public Body getBody()
    {
        return body;
    }

    /**
     * Returns the angle covered by the sensor fan. PI is ~180 deg
     * @return The angle covered by the sensor fan
     */
    public double getSensorAngle()
    {
    	return sensorAngle;
    }

	/**
	 * Get the number of sensor groups this robot has
	 * @return The number of sensor groups this robot has
	 */
	public int getNumSensorGroups()
	{
		return sensorGroups.length;
	}

    /**
     * Returns the robot's sensor groups
     * @return The robot's sensor groups
     */
    public SensorGroup[] getSensorGroups()
    {
        return sensorGroups;
    }

    public float getMaxSensorRange()
    {
        float maxRange = 0.0f;
        for (int i = 0; i < sensorGroups.length; i++)
            maxRange = Math.max(maxRange, sensorGroups[i].getMaxRange());
        return maxRange;
    }

    int count = 0;
    public void applyForces()
    {
        // With no brain the motors keep their last output and still push the body every step.
        if (brain != null)
        {
            // Get the robot's sensory inputs
            brain.receiveInputs(sensors);
            // Let the brain compute the effector outputs for the robot
            brain.computeOutputs(effectors);
        }

        // Now that all the effector outputs have been calculated, we can apply
        // the actual forces associated with them.
        leftMotor.apply();
        // Motors apply their forces only after the brain has set every output, so both motors act
        // on the same step's decision.
        rightMotor.apply();
    }

    public void integrate(float dt)
    {
        body.integrate(dt);
    }

    public void update()
    {
        body.update();
    }

    /**
     * Update the robot's sensors with a vehicle detected nearby.
     * @param vehicle The vehicle detected nearby.
     */
    public void updateSensors(Vehicle vehicle)
    {
    	// Remember the observed vehicle once in our nearby objects list.
    	if (!nearbyObjects.contains(vehicle))
    		nearbyObjects.add(vehicle);
    }

    /**
     * Update the robot's sensors with a fixed object detected nearby.
     * @param obj The object that's nearby.
     */
    public void updateSensors(FixedObject obj)
    {
        // A list search keeps each object at most once per step; the cost grows with the number of
        // objects seen.
        if (!nearbyObjects.contains(obj))
        	nearbyObjects.add(obj);
    }

	/**
     * Tells the vehicle to update its sensors from the nearby objects
     * collected so far, then forgets those objects.
     */
    public void updateSensors(int worldWidth, int worldHeight)
    {
    	// Tell all the sensor groups to update their sensors. This will force
    	// an iteration through the nearbyObjects array.
    	for (int i = 0; i < sensorGroups.length; i++)
    		sensorGroups[i].updateSensors(nearbyObjects, worldWidth, worldHeight);
    	// Clear the nearbyObjects array in order to prepare for the next step.
    	nearbyObjects.clear();
    }

    public Motor getMotor(int index)
    {
        switch (index)
        {
            // Indices follow the effectors array: 0 left, 1 right; any other index yields null.
            case 0:
                return leftMotor;
            case 1:
                return rightMotor;
            default:
                return null;
        }
    }

    public class Motor implements Effector
    {
        private float output = 0.0f;
        private float power = 20.0f;
        private float angle = 0.0f;
        private float offset = 0.0f;
        private Vector2d v = new Vector2d();

        public Motor(float angle, float offset, float power)
        {
            this.angle = angle;
            this.offset = offset;
            this.power = power;
        }

        public void setOutput(float output)
        {
            this.output = output;
        }

        public Vector2d getPosition(Vector2d v)
        {
            // The motor sits on the rim at the body's heading plus its attachment angle, offset
            // units from the centre.
            float angle = body.getAngle() + this.angle;
            v.setPolar(angle, offset);
            v.add(body.getPosition());
            return v;
        }

        public void apply()
        {
            // Determine the position of the motor and apply a force accordingly
            getPosition(v);
            // The position is copied out before v is reused for the force vector.
            float x = v.x;
            float y = v.y;
            // The force it makes points along the robot's heading
            float angle = body.getAngle();
            // The force always points along the heading, not the attachment angle, so turning
            // comes only from the torque of off-centre motors with unequal output.
            v.setPolar(angle, output * power);
            body.applyForce(x, y, v.x, v.y);
        }
    }

}
