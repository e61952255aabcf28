package proj1;

import proj1.simulator.Color;
import proj1.simulator.FixedObject;
import proj1.simulator.physics.Vector2d;

/**
 * A rock.  Doesn't do anything.
 */
public class Rock
    extends FixedObject {

    /** 
     * Construct a rock.  
     */
    public Rock(float tx, float ty) {
        // A rock is a gray fixed object of size 10 at the given point.
        super(Color.gray, new Vector2d(tx, ty), 10);
    }
}
