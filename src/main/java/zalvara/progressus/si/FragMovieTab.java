/*
 * Builds a tab host in code, bound to the child fragment manager and the fragMovies container,
 * with a single "Info" tab that hosts FragMovieInfo. onDestroyView clears mTabHost, so callers
 * must check for null after the view is gone.
 */
package zalvara.progressus.si;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class FragMovieTab  extends Fragment {

	// Tab host container
    public FixedTabHost mTabHost;

    /**
     * Reset to false each time the view is created.
     */
    public boolean hasAddedTabs;

 

    public FragMovieTab() {
        // Empty constructor required for fragment subclasses
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
                             Bundle savedInstanceState) {

        // Instantiate a TabHost. 
        mTabHost = new FixedTabHost(getActivity());

        // Set up the tabs.
        mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.fragMovies);




        // Add tab 1 to TabHost.
        mTabHost.addTab(mTabHost.newTabSpec("idInfo")
                                    .setIndicator("Info"),
                       FragMovieInfo.class,
                        null);


 
        // Styling runs after the tab is added, so it applies to that tab.
        Utils.initTabsAppearance(mTabHost, getActivity());
        hasAddedTabs = false;


        // Return the TabHost.
        return mTabHost;  
         
    }  
     


    @Override
    public void onResume() {
        super.onResume();
    }

    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	// Clearing the reference keeps the destroyed view from being held by this fragment.
    	mTabHost = null;

    	
    }
    

    
}
