/*
 * Backs a drag list of bar items with three lists kept index-aligned: the bar views, their view
 * group ids, and one CustomLayout wrapper per view. getView puts the wrapper for a row into that
 * row's base_view container. update and deleteItem change the view and id lists and then rebuild
 * the wrappers through reset. addItem also attaches a hidden UninstallView to each bar and
 * registers it in UninstallView.delIcon under the item's id.
 */
package com.ixtanex.uhome.barui.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.ixtanex.uhome.R;
import com.ixtanex.uhome.barui.common.BaseFrameLayout;
import com.ixtanex.uhome.barui.common.UninstallView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DragListAdapter extends BaseAdapter {


	
	/**
	 * An index means the same item in listView, listViewGroupId and listCustomLayout.
	 */
	private List<View> listView;
	private List<CustomLayout> listCustomLayout;
	private List<Integer> listViewGroupId;
	private Context context;
	private LayoutInflater mInflater;
	
	class ViewHolder {   
        LinearLayout itmeLayout;   
    } 
	
	public DragListAdapter(Context context) {
		super();
		listCustomLayout = new ArrayList<CustomLayout>();
	    listView = new ArrayList<View>();
	    listViewGroupId = new ArrayList<Integer>();
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		{
		
		    ViewHolder holder = null;
		    if(convertView == null){
		    	convertView = mInflater.inflate(R.layout.ts_drag_list_item, null);
			    holder = new ViewHolder();
			    holder.itmeLayout = (LinearLayout)convertView.findViewById(R.id.base_view);
			    convertView.setTag(holder);
		    } else {
			    holder = (ViewHolder)convertView.getTag();
		    }
		    
		    // A recycled row first drops its previous wrapper, since one wrapper may appear in
		    // only one row.
		    holder.itmeLayout.removeAllViews();
		    holder.itmeLayout.addView((CustomLayout)getItem(position));
		    holder.itmeLayout.setVisibility(View.VISIBLE);
		    
		    
			return convertView;
		}

	}
   
	/**
	 * Moves the item at src to dst, where dst indexes the list after removal: [A,B,C] with
	 * update(0,2) becomes [B,C,A].
	 */
	public void update(int src, int dst) {
		View srcView = listView.get(src);
		Integer id = listViewGroupId.get(src);
		listView.remove(src);
		listView.add(dst, srcView);
		listViewGroupId.remove(src);
		listViewGroupId.add(dst, id);

		reset();
		
		this.notifyDataSetChanged();
	}  
	
	/**
	 * Old wrappers are emptied first so that each view has no parent when it goes into a new
	 * CustomLayout; addView throws IllegalStateException for a child that already has one.
	 */
	private void reset(){
		for(int i = 0, size = listCustomLayout.size(); i < size; ++i){
			listCustomLayout.get(i).removeAllViews();
		}
		
		listCustomLayout.clear();
		
		for(int i = 0, size = listView.size(); i < size; ++i){
			setViewForCustomLayout(listView.get(i));
		}
	}    
	
	private void setViewForCustomLayout(View view){
		CustomLayout customLayout = new CustomLayout(context);
		customLayout.addView(view);
		listCustomLayout.add(customLayout);
	}

	@Override
	public int getCount() {
		return listCustomLayout.size();
	}

	@Override
	public Object getItem(int position) {
		return listCustomLayout.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift after any move or delete.
		return position;
	}

	
	public View getViewGroup(int position){
		return listView.get(position);
	}

	
	// Looks up getViewGroupId() reflectively; returns -1 if it cannot be called.
	private int getViewGroupIdFromView(BaseFrameLayout view){
    	int viewGroupId = -1;
		Method m;
		try {
			// getMethod finds public methods only, inherited ones included.
			m = view.getClass().getMethod("getViewGroupId");
			try {
				viewGroupId = (Integer) (m.invoke(view));
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		} catch (NoSuchMethodException e) {
		}
		return viewGroupId;
    }
	

	
	
	public void addItem(BaseFrameLayout barItem) {
		
		int viewId = getViewGroupIdFromView(barItem);
		listViewGroupId.add(viewId);
		UninstallView uv = new UninstallView(context);
	    barItem.addView(uv); 
		uv.setGroupId(viewId);
		uv.setSelfLayoutParams();
		uv.setOnClickListener(uv);
		UninstallView.delIcon.put(viewId, uv);
		uv.setVisibility(View.INVISIBLE);
		
		listView.add(barItem);
		setViewForCustomLayout(barItem);


		notifyDataSetChanged();
	}

	
	public int getViewGroupId(int position) {
		return listViewGroupId.get(position);
	}
	
	public int getListViewGroupIdSize(){
		int ret = 0;
		if(listViewGroupId != null){
			ret = listViewGroupId.size();
		}
		return ret;
	}
	
	/**
	 * Linear search returning the first matching index, or -1 if the id is absent; each Integer is
	 * unboxed for the == comparison.
	 */
	public int getPositionOfViewGroupId(int viewGroupId){
		
		int ret = -1;
		
		for(int i = 0; i < listViewGroupId.size(); i++){
			if(listViewGroupId.get(i) == viewGroupId){
				ret = i;
				break;
			}
		}
		return ret;
	}
	
	
	
	/**
	 * The item is removed from all three lists, then the wrappers are rebuilt for the remaining
	 * views.
	 */
	public void deleteItem(int position) {
		listViewGroupId.remove(position);
		listView.remove(position);
		listCustomLayout.remove(position);
		reset();
		notifyDataSetChanged();
	}
	
	/**
	 * Empties all three lists and the static delIcon registry shared through UninstallView.
	 */
	public void deletAllItem(){
		listViewGroupId.clear();
		
		for(int i = 0; i < listView.size(); i++){
			View appView = listView.get(i);
			listView.remove(appView);
		}
		listView.clear();
		listCustomLayout.clear();
		UninstallView.delIcon.clear();
		reset();
		notifyDataSetChanged();
	}
	
	
}
