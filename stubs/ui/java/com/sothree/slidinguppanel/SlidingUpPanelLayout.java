// Small replacement for the sliding-up-panel library's SlidingUpPanelLayout, written from this app's calls (the library isn't served).
// Two children: 0 = main content, 1 = the sliding panel. Collapsed, the panel shows only its drag
// view's height at the bottom and the content fills the rest; expanded, the panel covers everything.
package com.sothree.slidinguppanel;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState { EXPANDED, COLLAPSED, DRAGGING }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    private final List<PanelSlideListener> listeners = new ArrayList<>();
    private PanelState state = PanelState.COLLAPSED;
    private View dragView;
    private int collapsedHeight;
    private float offset; // 0 = collapsed .. 1 = expanded
    private float downY, downOffset;
    private boolean onDragView, dragging;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDragView(View view) {
        dragView = view;
        requestLayout();
    }

    public void setShadowHeight(int height) {
        // No shadow is drawn.
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    public PanelState getPanelState() {
        return state;
    }

    public void setPanelState(PanelState newState) {
        // Null or DRAGGING is quietly ignored here, while the library throws
        // IllegalArgumentException for both.
        if (newState == null || newState == state || newState == PanelState.DRAGGING) return;
        // Moves at once, but reports the travel like an easing animation would (each step halves the
        // rest), so listeners that fade views by the offset end at the right alpha.
        float target = newState == PanelState.EXPANDED ? 1f : 0f;
        while (Math.abs(target - offset) > 0.01f) slide(offset + (target - offset) / 2);
        slide(target);
        setState(newState);
    }

    private void slide(float newOffset) {
        offset = Math.max(0f, Math.min(1f, newOffset));
        for (PanelSlideListener l : listeners) l.onPanelSlide(getChildAt(1), offset);
        requestLayout();
    }

    private void setState(PanelState newState) {
        PanelState old = state;
        state = newState;
        for (PanelSlideListener l : listeners) l.onPanelStateChanged(getChildAt(1), old, newState);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        View panel = getChildAt(1);
        panel.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        // The collapsed height comes from the drag view here. The library takes it from its panel
        // height setting instead.
        View handle = dragView != null ? dragView : panel instanceof ViewGroup ? ((ViewGroup) panel).getChildAt(0) : panel;
        // The drag view is hidden while expanded; keep the last height it had.
        if (handle != null && handle.getVisibility() != GONE && handle.getMeasuredHeight() > 0) {
            collapsedHeight = Math.min(handle.getMeasuredHeight(), h);
        }
        getChildAt(0).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h - collapsedHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l, h = b - t, range = h - collapsedHeight;
        getChildAt(0).layout(0, 0, w, range);
        int top = Math.round(range * (1 - offset));
        getChildAt(1).layout(0, top, w, top + h);
    }

    // A vertical drag that starts on the drag view moves the panel and settles to the nearer state.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Rect r = new Rect();
            if (dragView != null && dragView.isShown()) {
                dragView.getDrawingRect(r);
                offsetDescendantRectToMyCoords(dragView, r);
            }
            onDragView = r.contains((int) e.getX(), (int) e.getY());
            downY = e.getY();
            downOffset = offset;
            dragging = false;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && onDragView
                && Math.abs(e.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            dragging = true;
            setState(PanelState.DRAGGING);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!dragging && !onInterceptTouchEvent(e)) return onDragView;
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            slide(downOffset + (downY - e.getY()) / Math.max(1, getHeight() - collapsedHeight));
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            setPanelState(offset >= 0.5f ? PanelState.EXPANDED : PanelState.COLLAPSED);
        }
        return true;
    }
}
