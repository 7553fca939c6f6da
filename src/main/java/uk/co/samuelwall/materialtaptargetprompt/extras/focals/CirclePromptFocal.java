package uk.co.samuelwall.materialtaptargetprompt.extras.focals;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import uk.co.samuelwall.materialtaptargetprompt.extras.PromptFocal;
import uk.co.samuelwall.materialtaptargetprompt.extras.PromptOptions;
import uk.co.samuelwall.materialtaptargetprompt.extras.PromptUtils;

/**
 * Focal shape drawn as a circle around the target, with an optional halo.
 */
public class CirclePromptFocal extends PromptFocal {

    /**
     * f is the maximum radius from setRadius(); e and g are the current circle and halo radii derived
     * from it, and h keeps the colour's alpha.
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

    public CirclePromptFocal() {
        c = new Paint();
        c.setAntiAlias(true);
        i_4 = new PointF();
        j = new RectF();
    }

    /**
     * Converts polar to screen coordinates; with y growing downward, 90 degrees points down.
     */
    private float calculateX(float angle, float radius, float centerX) {
        return centerX + radius * (float) Math.cos(Math.toRadians(angle));
    }

    private float calculateY(float angle, float radius, float centerY) {
        return centerY + radius * (float) Math.sin(Math.toRadians(angle));
    }

    @Override
    public PointF calculateAngleEdgePoint(float angle, float offset) {
        // j.width() is the diameter 2f, so f 40 with offset 10 gives a point 90 from the centre.
        float radius = j.width() + offset;
        float x = calculateX(angle, radius, j.centerX());
        float y = calculateY(angle, radius, j.centerY());
        return new PointF(x, y);
    }

    @Override
    public boolean contains(float x, float y) {
        return PromptUtils.isPointInCircle(x, y, i_4, e);
    }

    @Override
    public void draw(Canvas canvas) {
        if (mDrawRipple) {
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
        // The path is only built in update(), so update() must run before drawing.
        canvas.drawPath(getPath(), c);
    }

    @Override
    public RectF getBounds() {
        return j;
    }

    @Override
    public Path getPath() {
        return k;
    }

    @Override
    public void prepare(PromptOptions options, float x, float y) {
        i_4.x = x;
        i_4.y = y;
        // f must be set through setRadius() first, since j is a square of side 2f around the point.
        j.left = x - f;
        j.top = y - f;
        j.right = x + f;
        j.bottom = y + f;
    }

    @Override
    public void prepare(PromptOptions options, View view, int boundsInWindow[]) {
        final int[] screenPos = new int[2];
        view.getLocationInWindow(screenPos);
        // The centre is taken relative to the boundsInWindow origin; odd sizes truncate, so width
        // 45 adds 22.
        prepare(options,
                screenPos[0] - boundsInWindow[0] + (view.getWidth() / 2),
                screenPos[1] - boundsInWindow[1] + (view.getHeight() / 2));
    }

    @Override
    public void setColour(int color) {
        c.setColor(color);
        h = Color.alpha(color);
        c.setAlpha(h);
    }

    /**
     * Updates the paint alpha and rebuilds the circle path for the given
     * scale of the maximum radius.
     */
    @Override
    public void update(PromptOptions options, float scale, float alpha) {
        final int adjustedAlpha = (int) (h * alpha);
        c.setAlpha(adjustedAlpha);
        e = f * scale;
        final Path path = new Path();
        k = path;
        path.addCircle(i_4.x, i_4.y, e, Path.Direction.CW);
    }

    @Override
    public void updateRipple(float scale, float alpha) {
        g = f * scale;
        d = (int) (mBaseRippleAlpha * alpha);
    }

    public CirclePromptFocal setRadius(float maxRadius) {
        this.f = maxRadius;
        return this;
    }
}
