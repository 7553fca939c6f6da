/*
 * Stand-in for the tap-target prompt library's background shape (the prompt under i.a.a.a, see
 * i_2): what the prompt asks of the shape drawn behind the text, which the first commit's
 * i.a.a.a.n.g.a (a circle) implements.
 */
package i.a.a.a.n;

import android.graphics.Canvas;
import android.graphics.Rect;

public abstract class b_2 {

    /** Whether (x, y) lies on the shape as it is drawn now. */
    public abstract boolean a(float x, float y);

    public abstract void b(Canvas canvas);

    /** Lays the shape out around the prompt's focal shape and text inside boundsInWindow. */
    public abstract void c(d_2 options, boolean left, Rect boundsInWindow);

    public abstract void d(int color);

    /** Scales the laid-out shape from the target (0) to its full size (1) and fades it. */
    public abstract void e(d_2 options, float scale, float alpha);
}
