/*
 * Builds a two-tab host in code, returned as the fragment's view, whose tabs load
 * FragLatestVideosTrailers and FragLatestVideosOthers into the R.id.fragMovies container through
 * the child fragment manager.
 */
package zalvara.progressus.si;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

public class FragLatestVideos extends Fragment {
	private FragmentTabHost mTabHost;

	public FragLatestVideos(){}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mTabHost = new FragmentTabHost(getActivity());
        mTabHost.setup(getActivity(), getChildFragmentManager(),R.id.fragMovies);

        mTabHost.addTab(mTabHost.newTabSpec("id1").setIndicator(getString(R.string.tab_latest_trailers)),
        		FragLatestVideosTrailers.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("id2").setIndicator(getString(R.string.tab_latest_other)),
        		FragLatestVideosOthers.class, null);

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
		// Drops the host reference once its view is destroyed; the next onCreateView builds a new
		// host.
		mTabHost = null;
	}
    
	@Override
    public void onStart() {
        super.onStart();
    }
}
