package proj1.simulator;

import proj1.simulator.physics.Vector2d;

/**
 * Interface implemented by visible objects such as vehicles.
 */
public interface VisibleObject
{
    /**
     * Get the visual radius.
     * @return The object's visual radius
     */
    public float getRadius();

    /**
     * Get the object's position.
     * @return The object's position
     */
    public Vector2d getPosition();

    /**
     * Get the object's color
     * @return The object's color
     */
    public Color getColor();
}
