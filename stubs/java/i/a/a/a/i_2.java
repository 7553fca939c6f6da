/*
 * Stand-in for the tap-target prompt library (MaterialTapTargetPrompt) that ConfirmDialogs builds
 * as i.a.a.a.i_2.g_2. The prompt is a view laid over the activity's content (android.R.id.content):
 * it draws the background shape (the first commit's i.a.a.a.n.g.a circle) in the given colour,
 * the focal shape (the first commit's i.a.a.a.n.h.a circle) around the target, the target itself
 * and the title and message. A touch inside the focal shape removes the prompt and reports
 * STATE_FOCAL_PRESSED (4); a touch anywhere else removes it and reports STATE_DISMISSED (6).
 */
package i.a.a.a;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import i.a.a.a.n.b_2;
import i.a.a.a.n.c_2;
import i.a.a.a.n.d_2;
import i.a.a.a.n.e_2;

public class i_2 extends View {
    public static final int STATE_FOCAL_PRESSED = 4;
    public static final int STATE_DISMISSED = 6;

    public interface StateListener {
        void onPromptStateChanged(i_2 prompt, int state);
    }

    private final g_2 options;

    i_2(g_2 options) {
        super(options.activity);
        this.options = options;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        prepare();
    }

    /** Lays the shapes and text out around the target's current place. */
    private void prepare() {
        float density = getResources().getDisplayMetrics().density;
        int[] origin = new int[2];
        getLocationInWindow(origin);
        View target = options.target;
        options.focal.o(Math.max(target.getWidth(), target.getHeight()) / 2f + 8 * density);
        options.focal.h(Color.WHITE);
        options.focal.g(options, target, origin);
        options.focal.k(options, 1f, 1f);
        Rect area = new Rect(0, 0, getWidth(), getHeight());
        options.text.layout(options, options.title, options.message, area);
        options.background.d(options.backgroundColour);
        options.background.c(options, options.focal.d().centerX() < area.centerX(), area);
        options.background.e(options, 1f, 1f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        options.background.b(canvas);
        options.focal.c(canvas);
        View target = options.target;
        canvas.save();
        canvas.translate(options.focal.d().centerX() - target.getWidth() / 2f,
                options.focal.d().centerY() - target.getHeight() / 2f);
        target.draw(canvas);
        canvas.restore();
        options.text.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            prepare();
            finish(options.focal.b(event.getX(), event.getY()) ? STATE_FOCAL_PRESSED : STATE_DISMISSED);
        }
        return true;
    }

    private void finish(int state) {
        ((ViewGroup) getParent()).removeView(this);
        if (options.listener != null) options.listener.onPromptStateChanged(this, state);
    }

    /** Builds and shows the prompt; it also serves as the options the shapes read. */
    public static class g_2 implements d_2 {
        private final Activity activity;
        private final i.a.a.a.n.h.a focal = new i.a.a.a.n.h.a();
        private final b_2 background = new i.a.a.a.n.g.a();
        private final e_2 text = new e_2();
        private View target;
        private CharSequence title = "";
        private CharSequence message = "";
        private int backgroundColour;
        private StateListener listener;

        public g_2(Activity activity) {
            this.activity = activity;
        }

        /** The view the prompt points at. */
        public g_2 S(View target) {
            this.target = target;
            return this;
        }

        public g_2 P(CharSequence title) {
            this.title = title;
            return this;
        }

        public g_2 R(CharSequence message) {
            this.message = message;
            return this;
        }

        public g_2 O(int backgroundColour) {
            this.backgroundColour = backgroundColour;
            return this;
        }

        public g_2 Q(StateListener listener) {
            this.listener = listener;
            return this;
        }

        /** Shows the prompt over the activity's content. */
        public i_2 T() {
            i_2 prompt = new i_2(this);
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(prompt, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return prompt;
        }

        @Override
        public c_2 x() {
            return focal;
        }

        @Override
        public e_2 y() {
            return text;
        }

        @Override
        public float l() {
            return 20 * activity.getResources().getDisplayMetrics().density;
        }

        @Override
        public float J() {
            return 40 * activity.getResources().getDisplayMetrics().density;
        }

        @Override
        public ResourceFinder z() {
            return activity::getResources;
        }
    }
}
