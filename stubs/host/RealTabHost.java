// Robolectric host piece: Robolectric's own TabHost shadow finds the TabWidget only through an activity's
// views, so a TabHost inflated inside a fragment has none. These empty shadows replace it and its
// TabSpec shadow and let TabHost run its real code.
package stubhost;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
