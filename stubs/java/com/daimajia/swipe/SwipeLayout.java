// Replacement for AndroidSwipeLayout's SwipeLayout (not served by any registry), with the members
// the app calls: the last child is the surface; dragging it sideways away from the edge given to
// addDrag uncovers the bottom view that lies under it (LayDown), and on release it settles open
// past half the bottom view's width, else closed.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode { LayDown }

    public enum DragEdge { Left }

    private View bottomView;
    private final int touchSlop;
    private float downX, downY, downTranslation;
    private boolean dragging;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
    }

    public void addDrag(DragEdge edge, View bottomView) {
        this.bottomView = bottomView;
    }

    private View surface() {
        return getChildAt(getChildCount() - 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (bottomView == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downTranslation = surface().getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (bottomView == null) return super.onTouchEvent(ev);
        float width = bottomView.getWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downTranslation = surface().getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                surface().setTranslationX(Math.max(0, Math.min(width, downTranslation + ev.getX() - downX)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                surface().animate().translationX(surface().getTranslationX() > width / 2 ? width : 0).start();
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
