/*
 * Flattens category groups into one menu list in which each group header is followed by its
 * categories, and maps a flat position back to a header or category map. data[0][0] holds the
 * header maps and data[1] one list of category maps per header. The lists are kept in static
 * fields so MainActivity can look up categories by position through the static helpers without an
 * adapter instance.
 */
package com.selmeria.skysports;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.TreeMap;

public class MenuListAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<ArrayList<ArrayList<TreeMap<String, String>>>> data;
	private static LayoutInflater inflater;
	private static ArrayList<TreeMap<String, String>> parent;
	private static ArrayList<ArrayList<TreeMap<String, String>>> child;
	
	public MenuListAdapter(Activity a, ArrayList<ArrayList<ArrayList<TreeMap<String, String>>>> d) {
		activity = a;
		data=d;
		// Child list i belongs to header i; getCount and the position helpers read one child list
		// per header.
		parent = data.get(0).get(0); // Only ever one parent/first layer
		child = data.get(1); // Child could have many layers
		inflater = activity.getLayoutInflater();
	}

	/**
	 * One row per header plus every child row; groups of 3 and 2 give 2+5 = 7 rows.
	 */
	public int getCount() {
		int totalCount = 0;
		
		totalCount += getParentCount();
		
		for(int i = 0; i < getParentCount(); i++) {
			totalCount += getChildNthCount(i);
		}
		
	    return totalCount; 
	}

	public Object getItem(int position) {
	    return null;
	}

	public long getItemId(int position) {
	    return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
	    View vi;
	    
	    if(isParent(position)) {
	    	vi = inflater.inflate(R.layout.menu_row_header, null);
		    TextView tv = (TextView)vi.findViewById(R.id.title); 
		    tv.setText(getParentItem(position).get("group"));
	    } else {
	    	vi = inflater.inflate(R.layout.menu_row_item, null);
	    	// The current category is stored as a flat position, so it compares directly with
	    	// position.
	    	if(CategoryManager.getCurrentCategory() == position) {
	    		vi.setBackgroundResource(R.drawable.menu_item_selected);
	    	}
	    	TextView tv = (TextView)vi.findViewById(R.id.title);
	    	tv.setText(getChildItem(position).get("title"));
	    }
		return vi;
	}
	
	@Override
	public boolean isEnabled(int position) {
		boolean isItem = true;
		if(isParent(position)) {
			// Header rows are not clickable, so the menu listener only ever receives category
			// positions.
			isItem = false;
		}
		
		return isItem;
	}
	
	public int getParentCount() {
		return parent.size();
	}
	
	public static int getChildNthCount(int nth) {
		return child.get(nth).size();
	}
	
	public static boolean isParent(int position) {
		int offset = 0;
		int childCountBefore = 0;
		// Skips whole sections while position lies past the current one; section k starts with its
		// header at offset+childCountBefore. With sections of 3 and 2, position 4 skips section 0
		// and is section 1's header.
		while (position > offset + childCountBefore + getChildNthCount(offset)) {
			childCountBefore += getChildNthCount(offset);
			offset++;
		}
		if (position == offset + childCountBefore) {
			return true;
		} else {
			return false;
		}
	}
	
	public static TreeMap<String, String> getChildItem(int position) {
		int offset = 0;
		int childCountBefore = 0;
		while (position > offset + childCountBefore + getChildNthCount(offset)) {
			childCountBefore += getChildNthCount(offset);
			offset++;
		}
		int section = offset;
		// Subtracts earlier children, earlier headers and this section's own header; position 5
		// above gives 5-3-1-1 = 0, the first child of section 1.
		int index = position - childCountBefore - section - 1;

		return child.get(section).get(index);
	}
	
	public TreeMap<String, String> getParentItem(int position) {
		int offset = 0;
		int childCountBefore = 0;
		while (position > offset + childCountBefore + getChildNthCount(offset)) {
			childCountBefore += getChildNthCount(offset);
			offset++;
		}
		// Returns the header of the section that contains position.
		return parent.get(offset);
	}

}
