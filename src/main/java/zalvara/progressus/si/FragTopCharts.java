/*
 * Builds a three-tab chart screen in code: a FragmentTabHost whose tabs load FragTopDE, FragTopUSA
 * and FragTopUK through the child fragment manager into the fragMovies container. Only the first
 * tab's label follows the app language; FragTopDE picks its own chart from that same language.
 */
package zalvara.progressus.si;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

public class FragTopCharts extends Fragment  {

    private FragmentTabHost mTabHost;

    @Override
    public View onCreateView(LayoutInflater vi, ViewGroup container, Bundle savedInstanceState) {

        // The host is made in code rather than inflated, and setup has to run before any addTab so
        // the tab fragments have a manager and a container.
        mTabHost = new FragmentTabHost(getActivity());
        mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.fragMovies);
        // Every language other than 4 and 6 keeps the label "Top DE".
        String nat = "DE";
        // Language 4 shows the Austrian chart, language 6 the Swiss one
        switch (((App)getActivity().getApplicationContext()).getLanguageID()) {
            case 4: nat = "AT"; break;
            case 6: nat = "CH"; break;
        }
        mTabHost.addTab(mTabHost.newTabSpec("id1").setIndicator("Top "+nat), FragTopDE.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("id2").setIndicator("USA"), FragTopUSA.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("id3").setIndicator("UK"), FragTopUK.class, null);
        Utils.initTabsAppearance(mTabHost, getActivity());

        return mTabHost;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference lets the destroyed host view be collected; the next onCreateView
        // builds a new one.
        mTabHost = null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
