/*
 * Adapts a list of Launcher.LauncherAppInfo into list rows that show each app's label and icon.
 * getView inflates R.layout.uhome_launcher_app_list only when no recycled view is passed in, and
 * stores the row's TextView and ImageView in a holder kept as the view's tag, so reused rows skip
 * the findViewById lookups. getItem gives the package name, while getItemId is just the position.
 */
package com.ixtanex.uhome;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class LauncherAppAdapter extends BaseAdapter {
	
	private List<Launcher.LauncherAppInfo> mLauncherAppInfoList = null;
	private LayoutInflater mInflater;
	
	public LauncherAppAdapter()
	{}

	public LauncherAppAdapter(Context context, List<Launcher.LauncherAppInfo> list)
	{
		mLauncherAppInfoList = list;
		mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return mLauncherAppInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the package name String, not the LauncherAppInfo, so callers of getItem must
		// cast to String.
		return mLauncherAppInfoList.get(position).getAppPkgName();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ThemeListItemViewHolder vh;
        if (convertView == null) {
        	convertView = mInflater.inflate( R.layout.uhome_launcher_app_list, null );
            vh = new ThemeListItemViewHolder();
            vh.appName = (TextView) convertView
					.findViewById(R.id.uhome_launcher_app_name);
            vh.appIcon = (ImageView) convertView
					.findViewById(R.id.uhome_launcher_app_icon);
            convertView.setTag(vh);
        } else {
        	// A recycled row already carries its holder from the inflate branch above.
        	vh = (ThemeListItemViewHolder) convertView.getTag();
        }

        Launcher.LauncherAppInfo applistinfo = mLauncherAppInfoList.get(position);
        
        if ( applistinfo != null )
        {
        	String appName = applistinfo.getAppLabel();
        	
        	// When the label or icon is null the view is left untouched, so a recycled row keeps
        	// what it showed for its previous position.
        	if ( appName != null )
        	{
        		vh.appName.setText(appName);	
        	}

            Drawable appIcon = applistinfo.getAppIcon();
        	
        	if ( appIcon != null )
        	{
        		vh.appIcon.setImageDrawable(appIcon);
        	}
        }
		return convertView;
	}	
	
	class ThemeListItemViewHolder {
        TextView appName;
        ImageView appIcon;
        String appPkgName;
	}
}
