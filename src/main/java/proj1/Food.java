/*
 * Food is a fixed green object set at the given point, built with the value 10.
 */
package proj1;

import proj1.simulator.Color;
import proj1.simulator.FixedObject;
import proj1.simulator.physics.Vector2d;

/**
 * A food object.
 */
public class Food
    extends FixedObject {

    /** 
     * Construct food.  
     */
    public Food(float tx, float ty) {
        super(Color.green, new Vector2d(tx, ty), 10);
    }
}
