/*
 * Vector2d is a mutable two-dimensional float vector. Almost every operation changes the receiver
 * and returns it, so calls can chain. The two-argument forms copy the first operand into the
 * receiver and then combine it with the second. Callers can therefore reuse one scratch vector
 * instead of creating new ones.
 */
package proj1.simulator.physics;

public final class Vector2d
{
    public float x, y;

    public Vector2d()
    {
        this(0.0f, 0.0f);
    }

    public Vector2d(float x, float y)
    {
        set(x, y);
    }

    /**
     * 将向量置零
     */
    public Vector2d zero()
    {
        return set(0.0f, 0.0f);
    }

    public Vector2d set(float x, float y)
    {
        this.x = x; this.y = y;
        return this;
    }

    /**
     * 设置向量
     */
    public Vector2d set(Vector2d v)
    {
        return set(v.x, v.y);
    }

    /**
     * The angle is in radians, as Math.cos and Math.sin expect; angle 0 with length 5 gives (5,
     * 0).
     */
    public Vector2d setPolar(float angle, float length)
    {
        x = length * (float)Math.cos(angle);
        y = length * (float)Math.sin(angle);
        return this;
    }

    public Vector2d add(float s)
    {
        x += s;
        y += s;
        return this;
    }

    public Vector2d add(float x, float y)
    {
        this.x += x;
        this.y += y;
        return this;
    }

    public Vector2d add(Vector2d v)
    {
        return add(v.x, v.y);
    }

    /**
     * The receiver must not be the same object as v: set(u) would overwrite v before it is read,
     * giving u + u.
     */
    public Vector2d add(Vector2d u, Vector2d v)
    {
        return set(u).add(v);
    }

    /**
     * 减法
     */
    public Vector2d subtract(float s)
    {
        x -= s;
        y -= s;
        return this;
    }

    public Vector2d subtract(float x, float y)
    {
        this.x -= x;
        this.y -= y;
        return this;
    }

    public Vector2d subtract(Vector2d v)
    {
        return subtract(v.x, v.y);
    }

    public Vector2d subtract(Vector2d u, Vector2d v)
    {
        return set(u).subtract(v);
    }

    /**
     * 乘法
     */

    public Vector2d multiply(float s)
    {
        x *= s;
        y *= s;
        return this;
    }

    public Vector2d multiply(float s, Vector2d v)
    {
        return set(v).multiply(s);
    }

    /**
     * Multiplies component by component, not a dot product; (2, 3) times (4, 5) gives (8, 15).
     */
    public Vector2d multiply(Vector2d v)
    {
        x *= v.x;
        y *= v.y;
        return this;
    }

    public Vector2d multiply(Vector2d u, Vector2d v)
    {
        return set(u).multiply(v);
    }

    /**
     * 除法
     */

    public Vector2d divide(float s)
    {
        // Dividing by zero follows IEEE float rules, giving infinite or NaN components rather than
        // an exception.
        x /= s;
        y /= s;
        return this;
    }

    public Vector2d divide(Vector2d v, float s)
    {
        return set(v).divide(s);
    }

    public Vector2d divide(Vector2d v)
    {
        x /= v.x;
        y /= v.y;
        return this;
    }

    public Vector2d divide(Vector2d u, Vector2d v)
    {
        return set(u).divide(v);
    }

    /**
     * 点积
     */

    public float dotProduct(Vector2d v)
    {
        return x * v.x + y * v.y;
    }

    public float dotProduct(float x, float y)
    {
        return this.x * x + this.y * y;
    }

    public float distance(Vector2d v)
    {
        float dx = x - v.x;
        float dy = y - v.y;
        return (float)Math.sqrt(dx*dx + dy*dy);
    }

    /**
     * 距离平方
     */

    public float distanceSq(Vector2d v)
    {
        float dx = x - v.x;
        float dy = y - v.y;
        return dx*dx + dy*dy;
    }

    /**
     * 判断 v 是否在给定半径之内
     */

    public boolean inRadius(Vector2d v, float radius)
    {
        // Compares squared lengths to avoid a square root; the boundary counts as inside, so (3,
        // 4) against the origin with radius 5 gives 25 <= 25, true.
        float dx = x - v.x;
        float dy = y - v.y;
        if (dx*dx + dy*dy <= radius*radius)
            return true;
        return false;
    }

    /**
     * A vector dotted with itself gives its squared length, which magnitude takes the root of.
     */
    public float dotProduct()
    {
        return dotProduct(this);
    }

    public float magnitude()
    {
        return (float)Math.sqrt(dotProduct());
    }

    /**
     * 将该向量转换为单位向量。
     * @return 该向量的新值
     */
    public Vector2d normalise()
    {    
        // A zero vector has magnitude 0, so both components become 0/0, which is NaN.
        return divide(magnitude());
    }    
    
    public String toString()
    {
        return "x=" + x + ",y=" + y;
    }
}
