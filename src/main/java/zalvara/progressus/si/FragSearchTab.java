/*
 * Hosts the search screen as two tabs, one for movies and one for cinemas, built on a FixedTabHost
 * created in code. Each tab holds a child fragment. Switching tabs tells the newly shown fragment
 * to restart its search.
 */
package zalvara.progressus.si;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;

public class FragSearchTab extends Fragment {

	public FixedTabHost mTabHost;
	public boolean hasAddedTabs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		
        mTabHost = new FixedTabHost(getActivity());
        // Tab fragments are held by the child fragment manager in the container R.id.fragMovies
        // and are found later by their tab ids.
        mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.fragMovies);

        mTabHost.addTab(mTabHost.newTabSpec("idSearchM").setIndicator(getString(R.string.tab_search_movies)),
                FragSearchMovies.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("idSearchK").setIndicator(getString(R.string.tab_search_cinemas)),
                FragSearchCinemas.class, null);

        Utils.initTabsAppearance(mTabHost,getActivity());
        
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {  
            	
            	switch (tabId){
            	case "idSearchM":

                    // The lookup can return null when the tab's fragment has not been created yet,
                    // and then nothing is restarted.
                    if (getChildFragmentManager().findFragmentByTag("idSearchM") != null) {
                        ((FragSearchMovies) getChildFragmentManager().findFragmentByTag("idSearchM")).restartSearch();
                    }

            		break;
            	case "idSearchK":

                    if (getChildFragmentManager().findFragmentByTag("idSearchK") != null) {
                        ((FragSearchCinemas) getChildFragmentManager().findFragmentByTag("idSearchK")).restartSearch();
                    }
            		
            		break;


            	}
            }     
        });
        
        // Set to false each time the view is created; no code in this class reads it.
        hasAddedTabs=false;
        return mTabHost;  

  }
	
    @Override
    public void onResume() {
        super.onResume();

    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the reference so the destroyed view is not held past onDestroyView.
		mTabHost=null;
	}

	
}
