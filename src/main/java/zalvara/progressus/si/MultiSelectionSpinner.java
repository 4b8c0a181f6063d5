/*
 * A Spinner that opens a multi-choice AlertDialog over _items when tapped, with mSelection holding
 * one checked flag per item. The spinner's adapter holds a single string, the comma-joined names
 * of the selected items, rebuilt after each change. Item 0 acts as an "all" choice: checking it
 * clears every other item, and checking any other item clears it. setItems must run before the
 * spinner is opened or any selection method is called, since they all read _items and mSelection.
 * An optional listener hears opening from performClick and closing when the window regains focus.
 */
package zalvara.progressus.si;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class MultiSelectionSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener {
	AlertDialog.Builder builder;
	ArrayAdapter<String> simple_adapter;
	String[] _items = null;
	boolean[] mSelection = null;
	private boolean mOpenInitiated = false;
	private OnSpinnerEventsListener mListener;

    public MultiSelectionSpinner(Context context) {
    	super(context);
    	// The adapter only ever holds the display text; super.setAdapter is used because this
    	// class's setAdapter throws.
    	simple_adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
    	super.setAdapter(simple_adapter);
    }
	
	public MultiSelectionSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		simple_adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
	    super.setAdapter(simple_adapter);
	}

	/**
	 * E.g. items [All, A, B] with All checked: checking A clears All in both flags and dialog,
	 * leaving "A" as the text; checking All again resets to All only and unchecks rows 1 and 2.
	 */
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		if(mSelection != null && which < mSelection.length) {
			if(which == 0 && isChecked) {
				/* Izberi Vse */ 
				setSelection(0);
				/* Odstrani ostale */
				for(int i = 1; i < _items.length; i++) {
					AlertDialog x = (AlertDialog)dialog;
					x.getListView().setItemChecked(i, false);
				}				
			} else {
				if(which > 0) {
					if(isChecked && mSelection[0]) {
						mSelection[0] = false;
						AlertDialog x = (AlertDialog)dialog;
						x.getListView().setItemChecked(0, false);							
					}
				}
				// Unchecking item 0 also reaches here and just clears its flag.
				mSelection[which] = isChecked;
			}			
			
			// The shown text is rebuilt after every change, and is empty when nothing is checked.
			simple_adapter.clear();
			simple_adapter.add(buildSelectedItemString());
			
		} else {
			throw new IllegalArgumentException("Argument 'which' is out of bounds.");
		}
	}
	
    public void setSpinnerEventsListener(OnSpinnerEventsListener onSpinnerEventsListener) {
        mListener = onSpinnerEventsListener;
    }

    /**
     * This method fakes closing the spinner dialog event 
     * Call it when you dismiss the dialog
     */
    public void performClosedEvent()
    {
        mOpenInitiated = false;
        if(mListener != null)
        {
            mListener.onSpinnerClosed(this);
        }
    }
    
    /**
     * This method returns boolean to indicate that the spinner dialog has been open.
     * 
     * @return boolean
     */
    public boolean hasBeenOpened()
    {
        return mOpenInitiated;
    }

    @Override
    public void onWindowFocusChanged(boolean hasBeenOpened)
    {
        super.onWindowFocusChanged(hasBeenOpened);
        // The parameter is the window-focus flag; focus returning after the dialog was opened is
        // taken as the dialog closing.
        if(hasBeenOpened() && hasBeenOpened)
        {
            this.performClosedEvent();
        }
    }
	    
	@Override
	public boolean performClick() {
		builder = new AlertDialog.Builder(getContext());
		// mSelection gives the dialog its initial checked states.
		builder.setMultiChoiceItems(_items, mSelection, this);			
		builder.show();
		
		mOpenInitiated = true;
		
		if(mListener != null)
        {
            mListener.onSpinnerOpened(this);
        }
        return true;
	}
	
	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		throw new RuntimeException("setAdapter is not supported by MultiSelectSpinner.");	
	}
	
	/**
	 * Resets all flags but shows the first item's name as the initial text; an empty array makes
	 * _items[0] throw ArrayIndexOutOfBoundsException.
	 */
	public void setItems(String[] items) {		
		_items = items;
		mSelection = new boolean[_items.length];
		simple_adapter.clear();
		simple_adapter.add(_items[0]);
		Arrays.fill(mSelection, false);		
	}
	
	public void setItems(List<String> items) {
		_items = items.toArray(new String[items.size()]);
		mSelection = new boolean[_items.length];
		simple_adapter.clear();
		simple_adapter.add(_items[0]);
		Arrays.fill(mSelection, false);		
	}

	/**
	 * Adds to the current flags without clearing them and leaves the shown text unchanged; names
	 * not in _items are ignored.
	 */
	public void setSelection(String[] selection) {
		for(String cell: selection) {
			for(int j = 0; j < _items.length; ++j) {
				if(_items[j].equals(cell)) {
					mSelection[j] = true;
				}
			}
		}
	}

	/**
	 * Clears all flags first, marks every item whose name matches, including duplicates, then
	 * refreshes the text.
	 */
	public void setSelection(List<String> selection)	{
		for(int i = 0; i < mSelection.length; i++) {
			mSelection[i] = false;
		}
		for (String sel : selection) {
			for(int j = 0; j < _items.length; j++) {
				if(_items[j].equals(sel)) {
					mSelection[j] = true;
				}
			}			
		}	
		simple_adapter.clear();
		simple_adapter.add(buildSelectedItemString());		
	}

	/**
	 * Flags are cleared before the range check, so an out-of-range index throws with nothing
	 * selected.
	 */
	public void setSelection(int index) {
		for (int i = 0; i < mSelection.length; i++) {
			mSelection[i] = false;
		}
		if(index >= 0 && index < mSelection.length) {
			mSelection[index] = true;
		}
		else {
			throw new IllegalArgumentException("Index " + index + " is out of bounds.");
		}
		simple_adapter.clear();
		simple_adapter.add(buildSelectedItemString());
	}
	
	/**
	 * Indices before a bad one stay set when the exception is thrown, and the text is not
	 * refreshed.
	 */
	public void setSelection(int[] selectedIndices) {
		for (int i = 0; i < mSelection.length; i++) {
			mSelection[i] = false;
		}
		for(int index:selectedIndices) {
			if(index >= 0 && index < mSelection.length) {
				mSelection[index] = true;
			}
			else {
				throw new IllegalArgumentException("Index " + index + " is out of bounds.");
			}
		}	
		simple_adapter.clear();
		simple_adapter.add(buildSelectedItemString());
	}
	
	public List<String> getSelectedStrings() {
		List<String> selection = new LinkedList<String>();
		for(int i=0; i < _items.length; ++i) {
			if(mSelection[i]) {
				selection.add(_items[i]);
			}
		}
		return selection;
	}

	
	/**
	 * Indices are returned in ascending order.
	 */
	public List<Integer> getSelectedIndicies() {
		List<Integer> selection = new LinkedList<Integer>();
		for(int i = 0; i < _items.length; ++i) {
			if(mSelection[i]) {
				selection.add(i);
			}
		}
		return selection;
	}
	

	/**
	 * E.g. items 1 and 3 checked give "1,3"; none checked gives "".
	 */
	public String getSelectedIndiciesAsString() {
		StringBuilder sb = new StringBuilder();
		boolean foundOne = false;
		
		for(int i=0; i < _items.length; ++i) {
			if(mSelection[i]) {
				if(foundOne) {
				    sb.append(",");
				}
				foundOne = true;
				sb.append(i);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Builds the adapter text, e.g. A and B checked give "A, B".
	 */
	private String buildSelectedItemString() {
	    StringBuilder sb = new StringBuilder();
	    boolean foundOne = false;

	    for(int i=0; i < _items.length; ++i) {
	    	if(mSelection[i]) {
		    	if(foundOne) {
		    		sb.append(", ");
		    	}
		    	foundOne = true;
			sb.append(_items[i]);
	    	}
	    }
	    return sb.toString();
	}
	
	public String getSelectedItemsAsString() {
		StringBuilder sb = new StringBuilder();
		boolean foundOne = false;
		
		for(int i=0; i < _items.length; ++i) {
			if(mSelection[i]) {
				if(foundOne) {
					sb.append(", ");
				}
				foundOne = true;
				sb.append(_items[i]);
			}
		}
		return sb.toString();
	}
	
    /**
     * Callback interface for selected item
     */
    public interface OnSpinnerEventsListener {

        /**
         * Callback triggered when the spinner was opened
         */
        void onSpinnerOpened(Spinner spinner);

        /**
         * Callback triggered when the spinner was closed
         */
        void onSpinnerClosed(Spinner spinner);

    }	
}
