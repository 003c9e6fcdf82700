// Small replacement for the mini-equalizer library's EqualizerView, written from this app's calls (the library isn't served).
// A few bars in the theme's accent colour; animateBars() sets them moving, stopBars() stops them.
package es.claucookie.miniequalizerlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Random;

public class EqualizerView extends View {

    private static final float[] RESTING = {0.4f, 0.7f, 0.5f};
    private final float[] heights = RESTING.clone(); // fractions of the view's height
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private boolean animating;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < heights.length; i++) heights[i] = 0.2f + 0.8f * random.nextFloat();
            invalidate();
            if (animating) postDelayed(this, 150);
        }
    };

    public EqualizerView(Context context) {
        this(context, null);
    }

    /**
     * XML attributes reach only View; the library's own attributes, such as foregroundColor, have
     * no effect in this stub.
     */
    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue value = new TypedValue();
        boolean found = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
        paint.setColor(found ? value.data : Color.GRAY);
    }

    public void animateBars() {
        if (animating) return;
        animating = true;
        post(tick);
    }

    public void stopBars() {
        animating = false;
        removeCallbacks(tick);
        System.arraycopy(RESTING, 0, heights, 0, heights.length);
        invalidate();
    }

    public boolean isAnimating() {
        return animating;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bars of equal width with a gap of one bar between them, standing on the bottom edge.
        float bar = getWidth() / (2f * heights.length - 1), h = getHeight();
        for (int i = 0; i < heights.length; i++) {
            canvas.drawRect(2 * i * bar, h * (1 - heights[i]), 2 * i * bar + bar, h, paint);
        }
    }
}
