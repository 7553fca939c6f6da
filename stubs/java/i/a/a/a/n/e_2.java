/*
 * Stand-in for the tap-target prompt library's prompt text (the prompt under i.a.a.a, see i_2):
 * the title and message, laid out next to the focal shape, below it when the target is in the
 * upper half of the prompt and above it otherwise.
 */
package i.a.a.a.n;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.StaticLayout;
import android.text.TextPaint;

public class e_2 {
    private final RectF bounds = new RectF();
    private StaticLayout title;
    private StaticLayout message;

    /** The text's bounds, as laid out by layout(). */
    public RectF c() {
        return bounds;
    }

    public void layout(d_2 options, CharSequence titleText, CharSequence messageText, Rect area) {
        float density = options.z().b().getDisplayMetrics().density;
        int width = (int) Math.min(area.width() - 32 * density, 280 * density);
        TextPaint titlePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextSize(20 * density);
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        TextPaint messagePaint = new TextPaint(titlePaint);
        messagePaint.setTextSize(16 * density);
        messagePaint.setTypeface(Typeface.DEFAULT);
        title = StaticLayout.Builder.obtain(titleText, 0, titleText.length(), titlePaint, width).build();
        message = StaticLayout.Builder.obtain(messageText, 0, messageText.length(), messagePaint, width).build();

        RectF focal = options.x().d();
        float height = title.getHeight() + message.getHeight();
        float left = Math.max(area.left + 16 * density,
                Math.min(focal.centerX() - width / 2f, area.right - 16 * density - width));
        float top = focal.centerY() < area.centerY()
                ? focal.bottom + options.l()
                : focal.top - options.l() - height;
        bounds.set(left, top, left + width, top + height);
    }

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        title.draw(canvas);
        canvas.translate(0, title.getHeight());
        message.draw(canvas);
        canvas.restore();
    }
}
