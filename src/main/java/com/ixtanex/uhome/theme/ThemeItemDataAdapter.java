/*
 * Supplies the theme list's rows from the list held by ItemDataAdapter. Each row is either a theme
 * row or the "load more" footer, and the ViewHolder's type tells them apart when a view is
 * recycled. Installed themes (CAN_APPLY or APPLYED) take their icon from a bundled drawable or
 * from a file under the app's theme folder. Other themes are fetched from info.themeIndex through
 * the ImageFetcher. The installStatus view is shown only on the theme that ThemeUtil reports as
 * current, and tapping a theme row opens ThemeDetailsActivity.
 */
package com.ixtanex.uhome.theme;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixtanex.uhome.Launcher;
import com.ixtanex.uhome.R;
import com.ixtanex.uhome.Utilities;
import com.ixtanex.uhome.barui.store.BarOrThemeInfo;
import com.ixtanex.uhome.barui.store.RecyclingImageView;
import com.ixtanex.uhome.barui.store.util.ImageFetcher;
import com.ixtanex.uhome.common.ItemDataAdapter;

public class ThemeItemDataAdapter extends ItemDataAdapter
{
	/**
	 * A row whose position equals footerPosition is drawn as the "load more" footer. At -1 no real position
	 * matches, so every row is a theme row.
	 */
	int footerPosition = -1;

	public ThemeItemDataAdapter(Context context)
	{
		super(context);
	}

	public int getCount()
	{
		// A null list counts as zero rows, and the footer is not added to the count.
		return (getBarOrThemeInfoList() != null) ? getBarOrThemeInfoList().size() : 0;
	}

	public Object getItem(int position)
	{
		// Returns the position itself, not the BarOrThemeInfo.
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup viewgroup)
	{
		int tmpType = -1;
		// tmpType stays -1 for a fresh view or one without a holder, which forces a new inflate in
		// both branches below.
		if (null != convertView && null != convertView.getTag())
			tmpType = ((ThemeListItemViewHolder)convertView.getTag()).type;

		ThemeListItemViewHolder holder;
		if(position != footerPosition) {
			BarOrThemeInfo info = getBarOrThemeInfoList().get(position);
			if ((null == convertView) ||  tmpType != ThemeListItemViewHolder.ITEM_TYPE_LIST) {
				convertView = getLayoutInflater().inflate(R.layout.uhome_theme_list, null);
				holder = new ThemeListItemViewHolder();
				holder.icon = (RecyclingImageView) convertView.findViewById(R.id.theme_icon);
				holder.installStatus = (ImageView) convertView.findViewById(R.id.theme_install_status);
			} else {
				holder = (ThemeListItemViewHolder)convertView.getTag();
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent themeDetailsIntent = new Intent(getContext(), ThemeDetailsActivity.class);
					// The item is looked up at click time by the captured position, so it is
					// whatever the list holds at that index when the row is tapped.
					themeDetailsIntent.putExtra("theme_detail", getBarOrThemeInfoList().get(position));
					getContext().startActivity(themeDetailsIntent);
				}
			});
			
			if (ThemeListItemDatabase.THEME_STATUS_CAN_APPLY == info.status || ThemeListItemDatabase.THEME_STATUS_APPLYED == info.status) {
				if("theme_default".equals(info.pkgName)) {
					holder.icon.setImageResource(R.drawable.theme_list_default);
				} else {
					// For pkgName "a" the path is
					// /data/data/com.ixtanex.uhome/theme/a/themeIndex/<dpi
					// name>/a_theme_index.png.
					String themeIndexPath = "/data/data/com.ixtanex.uhome/theme/" + info.pkgName + "/themeIndex/" + Utilities.getDpiName(Launcher.getDeviceDpi())+ "/" + info.pkgName + "_theme_index.png";
					Bitmap b = ThemeUtil.getBitmapFromPath(themeIndexPath);
					holder.icon.setImageBitmap(b);
				}
			} else {
				ImageFetcher imgFetcher = this.getImageFetcher();
				// With no fetcher, for example after the activity's finish has detached it, no
				// image is requested for the row.
				if (imgFetcher != null) {
				  	int dpi = Launcher.getDeviceDpi();
				  	// Every density loads the same URL.
				  	switch (dpi) {
						case DisplayMetrics.DENSITY_LOW:
							imgFetcher.loadImage(info.themeIndex, holder.icon);
							break;
						case DisplayMetrics.DENSITY_MEDIUM:
							imgFetcher.loadImage(info.themeIndex, holder.icon);
							break;
						case DisplayMetrics.DENSITY_HIGH:
							imgFetcher.loadImage(info.themeIndex, holder.icon);
							break;
						case DisplayMetrics.DENSITY_XHIGH:
							imgFetcher.loadImage(info.themeIndex, holder.icon);
							break;
						case DisplayMetrics.DENSITY_XXHIGH:
						default:
							imgFetcher.loadImage(info.themeIndex, holder.icon);
							break;
			  		}
				}
			}
			
			// Only the row whose pkgName equals the current theme name shows installStatus;
			// onResume's notifyDataSetChanged runs this check again.
			if (ThemeUtil.getCurrentThemeName(getContext()).equals(info.pkgName)) {
				holder.installStatus.setVisibility(View.VISIBLE);
			} else {
				holder.installStatus.setVisibility(View.GONE);
			}
		} else {
			if ((null == convertView) || tmpType != ThemeListItemViewHolder.ITEM_TYPE_END) {
				holder = new ThemeListItemViewHolder();
				holder.type = ThemeListItemViewHolder.ITEM_TYPE_END;
				convertView = getLayoutInflater().inflate(R.layout.uhome_view_item_endless, null);
			} else
			    holder = (ThemeListItemViewHolder) convertView.getTag();

			// The footer is hidden both when no items remain and while a load is in progress.
			if (getNoMoreItemFlag() || getAddMoreDoing()) {
				convertView.setVisibility(View.GONE);
			} else {
				convertView.setVisibility(View.VISIBLE);
			}
		}
		// The holder is stored as the tag on every path, so the next recycle can read its type.
		convertView.setTag(holder);
		return convertView;
	}

	class ThemeListItemViewHolder
	{
		static final int ITEM_TYPE_LIST = 1;
		static final int ITEM_TYPE_END = 2;
		int type;
		RecyclingImageView icon;
		ImageView installStatus;
	}

}
