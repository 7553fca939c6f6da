/*
 * Stand-in for the tap-target prompt library's focal shape (the prompt under i.a.a.a, see i_2):
 * what the prompt asks of the shape drawn around the target, which the first commit's
 * i.a.a.a.n.h.a (a circle) implements.
 */
package i.a.a.a.n;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

public abstract class c_2 {
    /** Whether the halo around the shape is drawn. */
    protected boolean a;
    /** The halo's full alpha. */
    protected int b;

    /** The point at the given angle, offset beyond the shape. */
    public abstract PointF a(float angle, float offset);

    /** Whether (x, y) lies inside the shape. */
    public abstract boolean b(float x, float y);

    public abstract void c(Canvas canvas);

    /** The shape's bounds. */
    public abstract RectF d();

    /** The shape's outline, built by k(). */
    public abstract Path e();

    /** Centres the shape on (x, y). */
    public abstract void f(d_2 options, float x, float y);

    /** Centres the shape on the view; boundsInWindow is the prompt's origin in the window. */
    public abstract void g(d_2 options, View view, int[] boundsInWindow);

    public abstract void h(int color);

    /** Scales and fades the shape. */
    public abstract void k(d_2 options, float scale, float alpha);

    /** Scales and fades the halo. */
    public abstract void l(float scale, float alpha);
}
