/*
 * Draws the prompt's background as a filled circle that covers both the focal target and the
 * prompt text. prepare computes the full-size circle once from the focal bounds, the text bounds
 * and the window bounds. update then scales the radius, slides the centre from the target centre
 * toward the final centre and sets the fade, and draw and contains use those scaled values.
 * setColour must run before update so the fade starts from the colour's own alpha.
 */
package uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import uk.co.samuelwall.materialtaptargetprompt.extras.PromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.PromptOptions;
import uk.co.samuelwall.materialtaptargetprompt.extras.PromptText;
import uk.co.samuelwall.materialtaptargetprompt.extras.PromptUtils;

/**
 * Background shape drawn as a circle that grows from the target
 * until it covers the target and its text.
 */
public class CirclePromptBackground extends PromptBackground {


    /**
     * d and c are the full radius and centre set by prepare(); b and a are the scaled radius and
     * centre that update() derives from them, used for drawing and hit testing.
     */
    float b;
    float d;
    /**
     * f keeps the colour's own alpha so update() fades relative to it; alpha 200 faded by 0.5
     * gives 100.
     */
    int f;
    Paint e;
    PointF a;
    PointF c;


    public CirclePromptBackground() {
        // One anti-aliased paint is reused for every draw, and its colour comes from setColour.
        e = new Paint();
        e.setAntiAlias(true);
        a = new PointF();
        c = new PointF();
    }

    @Override
    public boolean contains(float x, float y) {
        // Hit testing uses the current scaled centre and radius, so it follows the circle as it
        // grows.
        return PromptUtils.isPointInCircle(x, y, a, b);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawCircle(a.x, a.y, b, e);
    }

    @Override
    public void prepare(PromptOptions options, boolean clipToBounds, Rect boundsInWindow) {
        final PromptText text = options.getPromptText();
        final RectF targetBounds = options.getPromptFocal().getBounds();
        final float targetCenterX = targetBounds.centerX();
        final float targetCenterY = targetBounds.centerY();
        final float focalPadding = options.getFocalPadding();
        final RectF buttonBounds = text.getBounds();
        final float margin = options.getTextPadding();
        final RectF windowBounds = new RectF(boundsInWindow);
        // This converts 88 density-independent pixels to pixels; at density 2 the window is inset
        // by 176 px on each side.
        float marginInsideScreen = 88 * options.getResourceFinder().getResources()
                .getDisplayMetrics().density;
        windowBounds.inset(marginInsideScreen, marginInsideScreen);
        // When the target centre lies inside the inner band horizontally or vertically, the circle
        // passes through an edge point of the focal and two points at the ends of the text's edge
        // nearest the target. Otherwise the circle is centred on the target.
        if ((targetCenterX > windowBounds.left && targetCenterX < windowBounds.right)
                || (targetCenterY > windowBounds.top && targetCenterY < windowBounds.bottom)) {
            // The angle maps where the target lies across the text to an angle. With text width
            // 200, text left 100 and target x 150, offset is 150, percent is 75 and angle is 67.5,
            // which becomes 112.5 with the text above the target and 247.5 with it below.
            float offset = (buttonBounds.width() / 2f)
                    + (targetCenterX - buttonBounds.left);
            float percent = 100f / buttonBounds.width() * offset;
            float angle = percent / 100f * 90f;
            if (buttonBounds.top < targetBounds.top) {
                angle = 180 - angle;
            } else {
                angle = 180 + angle;
            }
            PointF circlePoint = options.getPromptFocal().calculateAngleEdgePoint(angle, focalPadding);
            float px = circlePoint.x;
            float py = circlePoint.y;
            // q and r lie on the text edge facing the target, widened by the text padding on each
            // side, so they share one y value.
            float qx = buttonBounds.left - margin;
            float qy = buttonBounds.top < targetBounds.top ? buttonBounds.top : buttonBounds.bottom;
            float rx = buttonBounds.right + margin;
            float ry = qy;

            // If the target reaches past r, r moves to the target's right edge plus the focal
            // padding so the circle also covers the target.
            if (targetBounds.right > rx) {
                rx = targetBounds.right + focalPadding;
            }
            // centre of the circle passing through the points p, q and r

            double qSquared = Math.pow(qx, 2) + Math.pow(qy, 2);

            double M = (Math.pow(px, 2) + Math.pow(py, 2) - qSquared)
                    / 2.0;

            double N = (qSquared - Math.pow(rx, 2) - Math.pow(ry, 2))
                    / 2.0;

            float pqx = px - qx;
            float qry = qy - ry;
            float qrx = qx - rx;
            float pqy = py - qy;
            // factor is the reciprocal of the determinant of the p-q and q-r differences. x and y
            // solve, by Cramer's rule, the two perpendicular-bisector equations, whose right-hand
            // sides are M and N.
            final double factor = 1.0 / (pqx * qry - qrx * pqy);
            double x = (qry * M - pqy * N) * factor;
            double y = (N * pqx - M * qrx) * factor;

            c.set((float) x, (float) y);
            // The full radius is the distance from the centre to q, which equals the distance to p
            // and to r.
            d = (float) Math.sqrt(Math.pow(qx - c.x, 2)
                    + Math.pow(qy - c.y, 2));
        } else {
            // dx is the distance to the farther horizontal text edge plus the padding, and dy
            // reaches past the focal and the text height. For example, dx 120 and dy 160 give a
            // radius of 200.
            c.set(targetCenterX, targetCenterY);
            float dx = Math.max(Math.abs(buttonBounds.right - targetCenterX),
                    Math.abs(buttonBounds.left - targetCenterX)) + margin;
            float dy = targetBounds.height() / 2f + focalPadding + buttonBounds.height();
            d = (float) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
        }
        // The drawn centre starts at the final centre until update() moves it.
        a.set(c);
    }

    @Override
    public void setColour(int color) {
        e.setColor(color);
        f = Color.alpha(color);
        e.setAlpha(f);
    }

    @Override
    public void update(PromptOptions options, float scale, float alpha) {
        final RectF targetBounds = options.getPromptFocal().getBounds();
        final float circleCenterX = targetBounds.centerX();
        final float circleCenterY = targetBounds.centerY();
        // At scale 0.5 the radius is half of d and the centre lies halfway between the target
        // centre and c; at scale 1 the centre is exactly c.
        b = d * scale;
        // An alpha from 0 to 1 fades the circle from transparent up to the colour's own alpha.
        e.setAlpha((int) (f * alpha));
        a.set(
                circleCenterX + (c.x - circleCenterX) * scale,
                circleCenterY + (c.y - circleCenterY) * scale
        );
    }
}
