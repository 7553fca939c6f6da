/*
 * Stand-in for the tap-target prompt library's geometry helper (the prompt under i.a.a.a, see
 * i_2), as the first commit's shapes call it.
 */
package i.a.a.a.n;

import android.graphics.PointF;

public final class f_2 {

    /** Whether (x, y) lies inside the circle of the given centre and radius. */
    public static boolean f(float x, float y, PointF centre, float radius) {
        return Math.hypot(x - centre.x, y - centre.y) <= radius;
    }
}
