package i.a.a.a.n.h;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import i.a.a.a.n.c_2;
import i.a.a.a.n.d_2;
import i.a.a.a.n.f_2;

/**
 * Focal shape drawn as a circle around the target, with an optional halo.
 */
public class a extends c_2 {

    /**
     * f is the maximum radius from o(); e and g are the current circle and halo radii derived from
     * it, and h keeps the colour's alpha.
     */
    int d;
    float e;
    float f;
    float g;
    int h;
    Path k;
    Paint c;
    PointF i_4;
    RectF j;

    public a() {
        c = new Paint();
        c.setAntiAlias(true);
        i_4 = new PointF();
        j = new RectF();
    }

    /**
     * Converts polar to screen coordinates; with y growing downward, 90 degrees points down.
     */
    private float m(float angle, float radius, float centerX) {
        return centerX + radius * (float) Math.cos(Math.toRadians(angle));
    }

    private float n(float angle, float radius, float centerY) {
        return centerY + radius * (float) Math.sin(Math.toRadians(angle));
    }

    @Override
    public PointF a(float angle, float offset) {
        // j.width() is the diameter 2f, so f 40 with offset 10 gives a point 90 from the centre.
        float radius = j.width() + offset;
        float x = m(angle, radius, j.centerX());
        float y = n(angle, radius, j.centerY());
        return new PointF(x, y);
    }

    @Override
    public boolean b(float x, float y) {
        return f_2.f(x, y, i_4, e);
    }

    @Override
    public void c(Canvas canvas) {
        if (a) {
            // halo
            int colorAlpha = c.getAlpha();
            int color = c.getColor();
            if (color == 0) {//no color
                c.setColor(Color.WHITE);
            }
            c.setAlpha(d);
            canvas.drawCircle(i_4.x, i_4.y, g, c);
            c.setColor(color);
            c.setAlpha(colorAlpha);
        }
        // The path is only built in k(), so k() must run before drawing.
        canvas.drawPath(e(), c);
    }

    @Override
    public RectF d() {
        return j;
    }

    @Override
    public Path e() {
        return k;
    }

    @Override
    public void f(d_2 target, float x, float y) {
        i_4.x = x;
        i_4.y = y;
        // f must be set through o() first, since j is a square of side 2f around the point.
        j.left = x - f;
        j.top = y - f;
        j.right = x + f;
        j.bottom = y + f;
    }

    @Override
    public void g(d_2 target, View view, int boundsInWindow[]) {
        final int[] screenPos = new int[2];
        view.getLocationInWindow(screenPos);
        // The centre is taken relative to the boundsInWindow origin; odd sizes truncate, so width
        // 45 adds 22.
        f(target,
                screenPos[0] - boundsInWindow[0] + (view.getWidth() / 2),
                screenPos[1] - boundsInWindow[1] + (view.getHeight() / 2));
    }

    @Override
    public void h(int color) {
        c.setColor(color);
        h = Color.alpha(color);
        c.setAlpha(h);
    }

    /**
     * Updates the paint alpha and rebuilds the circle path for the given
     * scale of the maximum radius.
     */
    @Override
    public void k(d_2 target, float scale, float alpha) {
        final int adjustedAlpha = (int) (h * alpha);
        c.setAlpha(adjustedAlpha);
        e = f * scale;
        final Path path = new Path();
        k = path;
        path.addCircle(i_4.x, i_4.y, e, Path.Direction.CW);
    }

    @Override
    public void l(float scale, float alpha) {
        g = f * scale;
        d = (int) (b * alpha);
    }

    public a o(float maxRadius) {
        this.f = maxRadius;
        return this;
    }
}
