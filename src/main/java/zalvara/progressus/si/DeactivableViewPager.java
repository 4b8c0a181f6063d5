/*
 * Blocks all touch handling while the pager is disabled, so pages can't be swiped. Both touch
 * callbacks return false before the ViewPager code runs.
 */
package zalvara.progressus.si;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping stops while it is disabled with setEnabled(false).
 */
public class DeactivableViewPager extends ViewPager {

    public DeactivableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Not intercepting also leaves the touch to the pager's children.
        return isEnabled() && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isEnabled() && super.onTouchEvent(event);
    }
}
