/*
 * Feeds a ViewPager from a list of prebuilt views that callers add and remove directly. Each page
 * object is the View itself, which is why isViewFromObject compares by identity. Removals detach
 * the adapter from the pager and attach it again, so the pager rebuilds its pages from the changed
 * list.
 */
package zalvara.progressus.si;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class ListViewAdapter extends PagerAdapter {
    private ArrayList<View> views;

    public ListViewAdapter(){
        views = new ArrayList<View>();
    }

    @Override
    public int getItemPosition(Object object){
        // Views no longer in the list report POSITION_NONE, so the pager drops their pages.
        int index = views.indexOf(object);
        if(index == -1)
            return POSITION_NONE;
        else
            return index;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position){
        View v = views.get(position);
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object){
        container.removeView(views.get(position));
    }

    @Override
    public int getCount(){
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object){
        return view == object;
    }

    public int addView(View v){
        return addView(v, views.size());
    }

    public int addView(View v, int position){
        // Inserting shifts later views up by one, and position must be between 0 and the current
        // size.
        views.add(position, v);
        return position;
    }

    public int removeView(ViewPager pager, View v){
        // A view that is not in the list gives -1, and the removal then throws
        // IndexOutOfBoundsException.
        return removeView(pager, views.indexOf(v));
    }

    public int removeView(ViewPager pager, int position){
        // Clearing the adapter first makes the pager destroy its current pages while the list
        // still holds the views that destroyItem looks up.
        pager.setAdapter(null);
        views.remove(position);
        pager.setAdapter(this);
        return position;
    }

    public int removeAll(ViewPager pager){
        pager.setAdapter(null);
        views.clear();
        pager.setAdapter(this);
        return 0;
    }

    public View getView(int position){
        return views.get(position);
    }
}
