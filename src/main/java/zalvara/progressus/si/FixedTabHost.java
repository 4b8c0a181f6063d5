/*
 * Fragment tab host that differs from its base only in ignoring touch-mode changes, so the base
 * class reaction to them never runs.
 */
package zalvara.progressus.si;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.FragmentTabHost;

public class FixedTabHost extends FragmentTabHost {

    public FixedTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedTabHost(Context context) {
        super(context);
    }

    @Override
    public void onTouchModeChanged(boolean isInTouchMode) {
        // Do nothing
    }
}
