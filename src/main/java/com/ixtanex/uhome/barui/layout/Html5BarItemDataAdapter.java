/*
 * Feeds a store list of bars. Each row shows a bar's name, description, install state from the bar
 * database and an icon, and an extra footer row asks the launcher's add-bar view for more server
 * data. getCount records the footer index that getView later compares against, so getCount must
 * run before getView. Clicking a row that is neither installing nor installed does one of two
 * things: for remote bars it starts a download, and for six built-in names it builds the matching
 * view, marks it installed and appends it to the application's drag list. Every click that passes
 * the storage check ends by hiding the add view.
 */
package com.ixtanex.uhome.barui.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanex.uhome.Launcher;
import com.ixtanex.uhome.LauncherApplication;
import com.ixtanex.uhome.R;
import com.ixtanex.uhome.barui.common.BarListItemDatabase;
import com.ixtanex.uhome.barui.common.BaseFrameLayout;
import com.ixtanex.uhome.barui.common.UninstallView;
import com.ixtanex.uhome.barui.common.Utils;
import com.ixtanex.uhome.barui.layout.userlayout.camera.CameraView;
import com.ixtanex.uhome.barui.layout.userlayout.dialer.DialerView;
import com.ixtanex.uhome.barui.layout.userlayout.flashlight.FlashLightView;
import com.ixtanex.uhome.barui.layout.userlayout.note.NoteView;
import com.ixtanex.uhome.barui.layout.userlayout.recentapp.RecentAppView;
import com.ixtanex.uhome.barui.layout.userlayout.weather.WeatherView;
import com.ixtanex.uhome.barui.store.BarAsyncTaskDownload;
import com.ixtanex.uhome.barui.store.BarOrThemeInfo;
import com.ixtanex.uhome.barui.store.RecyclingImageView;
import com.ixtanex.uhome.barui.store.util.ImageFetcher;
import com.ixtanex.uhome.common.ItemDataAdapter;

public class Html5BarItemDataAdapter extends ItemDataAdapter {

    /**
     * Taken from the application in the constructor. Rows read install flags from it directly, and
     * it is opened and closed only around the update made on a built-in click.
     */
    private BarListItemDatabase mDb = null;
    /**
     * Replaced on each click on a remote bar, so only the most recent download task stays
     * referenced here.
     */
    private BarAsyncTaskDownload barAsyncDownload = null;
    /**
     * Index of the footer row, equal to the list size; it stays -1 until getCount has seen a
     * non-null list.
     */
    int footerPosition = -1;

    /**
     * The tag on each row view. type tells getView whether a recycled view can be rebound as a bar
     * row or as the footer, and isCanClick is read by the click listener when the click happens.
     */
    class ViewHolder {
        static final int ITEM_TYPE_LIST = 1;
        static final int ITEM_TYPE_END = 2;
        TextView title;
        TextView appDesc;
        RecyclingImageView icon;
        TextView installStatus;
        boolean isCanClick;
        int type;
    }

    /**
     * The application context must be a LauncherApplication, or the cast throws. The loading image
     * is shown while remote icons are fetched.
     */
    public Html5BarItemDataAdapter(Context context) {
        super(context);

        mDb = ((LauncherApplication) context.getApplicationContext()).getBarListItemDatabase();
        getImageFetcher().setLoadingImage(R.drawable.ts_add_bar_item_default_icon);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows and leaves footerPosition unchanged.
        int count = 0;
        if (getBarOrThemeInfoList() != null) {
            footerPosition = getBarOrThemeInfoList().size();
            // With 10 bars and more to load, footerPosition is 10 and the count is 11; once the
            // no-more flag is set, the count is 10 and no footer row exists.
            count = footerPosition + (getNoMoreItemFlag() ? 0 : 1);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the bar info; the info is read by index inside getView.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        int type = -1;

        if (convertView != null) {
            // The cast assumes every recycled view was built by this adapter and carries a
            // ViewHolder tag.
            holder = (ViewHolder) convertView.getTag();
            type = holder.type;
        }

        if (position != footerPosition) {// item list
            final BarOrThemeInfo info = getBarOrThemeInfoList().get(position);
            // A fresh row is inflated unless the recycled holder is marked ITEM_TYPE_LIST.
            if (convertView == null || type != ViewHolder.ITEM_TYPE_LIST) {
                convertView = getLayoutInflater().inflate(R.layout.ts_uhome_bar_header_item, null);

                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.text);
                holder.appDesc = (TextView) convertView.findViewById(R.id.desc);
                holder.icon = (RecyclingImageView) convertView.findViewById(R.id.icon);
                holder.installStatus = (TextView) convertView.findViewById(R.id.install_status);
                holder.isCanClick = false;

                convertView.setTag(holder);
            }

            holder.title.setText(info.barName);
            holder.appDesc.setText(info.desc);
            // Reset before recomputing, because a reused holder may still carry the flag of
            // another bar.
            holder.isCanClick = false;

            // 0: installing, 1: installed, otherwise not installed
            int installFlag = mDb.getInstallFlagFromName(info.pkgName);
            // The flag is read per bind, so a row redrawn after a download changes state shows the
            // new status.
            if (installFlag == BarOrThemeInfo.ITEM_INSTALLING) {

                holder.installStatus.setText(R.string.installing);
                holder.installStatus.setTextColor(Color.parseColor("#3b83e0"));
            } else if (installFlag == BarOrThemeInfo.ITEM_INSTALLED) {
                holder.installStatus.setText(R.string.installed);
            } else {
                holder.installStatus.setText("");
                // Only rows that are neither installing nor installed accept a click as an install
                // request.
                holder.isCanClick = true;
            }
            // A final copy lets the listener read isCanClick at click time rather than at bind
            // time.
            final ViewHolder itemHolder = holder;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While Launcher.isStartShowOrHideAddModleView is set, even a clickable row
                    // takes the toast branch instead of installing.
                    if (itemHolder.isCanClick && !Launcher.isStartShowOrHideAddModleView) {
                        boolean isListViewBar = false;

                        // Returning here skips the call that hides the add view at the end.
                        if (!Utils.checkSdCardAndSpace(getContext())) {
                            return;
                        }
                        // These six names are built locally with no download. Any other name goes
                        // to BarAsyncTaskDownload, which receives the status view.
                        if (info.pkgName.equals("camera") || info.pkgName.equals("dialer")
                                || info.pkgName.equals("flashlight")
                                || info.pkgName.equals("note")
                                || info.pkgName.equals("recentapp")
                                || info.pkgName.equals("weather")) {
                            isListViewBar = true;
                        } else {
                            barAsyncDownload = new BarAsyncTaskDownload(
                                    getContext());
                            barAsyncDownload.startDownload(info,
                                    info.pkgName,
                                    itemHolder.installStatus);
                        }

                        BaseFrameLayout itemLayout = null;
                        int viewId = -1;

                        if (isListViewBar) {
                            DragListView dragListView = ((LauncherApplication) getContext()
                                    .getApplicationContext()).getDragListView();
                            DragListAdapter dragListAdapter = (DragListAdapter) dragListView
                                    .getAdapter();
                            // Ids given: weather 1, camera 2, note 3, dialer 4, recentapp 5,
                            // flashlight 6.
                            if ((info.pkgName).equals("camera")) {
                                // The camera view is also handed to the launcher through
                                // setCameraView.
                                itemLayout = new CameraView(getContext());
                                ((LauncherApplication) getContext()
                                        .getApplicationContext()).getLauncher()
                                        .setCameraView((CameraView) itemLayout);
                                viewId = 2;
                            } else if ((info.pkgName).equals("note")) {
                                itemLayout = new NoteView(getContext());
                                viewId = 3;
                            }

                            else if ((info.pkgName).equals("dialer")) {
                                itemLayout = new DialerView(getContext());
                                viewId = 4;
                            } else if ((info.pkgName).equals("weather")) {
                                itemLayout = new WeatherView(getContext());
                                viewId = 1;
                            } else if ((info.pkgName).equals("recentapp")) {
                                itemLayout = new RecentAppView(getContext());
                                viewId = 5;
                            } else if ((info.pkgName).equals("flashlight")) {
                                itemLayout = new FlashLightView(getContext());
                                viewId = 6;
                            }

                            // The database write is bracketed by open and close, and a failure is
                            // only printed. The view is added to the drag list either way.
                            if (itemLayout != null) {
                                try {
                                    if (mDb != null) {
                                        mDb.open();
                                        mDb.update(info.pkgName, BarOrThemeInfo.ITEM_INSTALLED);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    if (mDb != null) {
                                        mDb.close();
                                    }
                                }
                                itemLayout.setViewGroupId(viewId);
                                dragListAdapter.addItem(itemLayout);

                                // The new item sits at index count - 1, so the list scrolls to it.
                                dragListView.setSelection(dragListAdapter.getCount() - 1);
                                // When the list is not locked, the new item shows its uninstall
                                // control and the new order is saved; when it is locked, neither
                                // happens.
                                if (!Utils.getIsLockListView()) {
                                    UninstallView.setUnInstallAppViewVisible(dragListAdapter,
                                            dragListAdapter.getCount() - 1,
                                            View.VISIBLE);
                                    dragListView.saveItemOrder();
                                }
                            }
                        }

                    } else {
                        // For an installing or installed row, this shows the bar name followed by
                        // the status text. A row with empty status, such as one clicked while the
                        // add-view flag is set, shows no toast.
                        String toastText = itemHolder.installStatus.getText().toString();
                        if (toastText != null && toastText.length() != 0) {
                            Toast.makeText(getContext(), (info.barName + " " + toastText),
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                    ((LauncherApplication) getContext().getApplicationContext())
                            .getLauncher().showAddModleView(false);

                }
            });

            // Built-in bars use bundled icons, and all other bars load one by URL through the
            // image fetcher.
            if ((info.pkgName).equals("camera"))
                holder.icon.setImageResource(R.drawable.ts_ic_bar_store_camera);
            else if ((info.pkgName).equals("note"))
                holder.icon.setImageResource(R.drawable.ts_ic_bar_store_note);
            else if ((info.pkgName).equals("dialer"))
                holder.icon.setImageResource(R.drawable.ts_ic_bar_store_calllog);
            else if ((info.pkgName).equals("weather"))
                holder.icon.setImageResource(R.drawable.ts_ic_bar_store_weather);
            else if ((info.pkgName).equals("recentapp"))
                holder.icon.setImageResource(R.drawable.ts_ic_bar_store_recent);
            else if ((info.pkgName).equals("flashlight"))
                holder.icon.setImageResource(R.drawable.ts_ic_bar_store_flashlight);
            else {
                ImageFetcher imgFetcher = getImageFetcher();
                if (imgFetcher != null) {
                    int mDPI = Launcher.getDeviceDpi();
                    // The density decides which URL variant is loaded. Another density takes the
                    // next one up, as Android picks its resources.
                    switch (mDPI) {
                        case DisplayMetrics.DENSITY_LOW:
                        case DisplayMetrics.DENSITY_MEDIUM:
                            imgFetcher.loadImage(info.smallBarIconUrl_mdpi, holder.icon);
                            break;
                        case DisplayMetrics.DENSITY_HIGH:
                            imgFetcher.loadImage(info.smallBarIconUrl_hdpi, holder.icon);
                            break;
                        case DisplayMetrics.DENSITY_XHIGH:
                            imgFetcher.loadImage(info.smallBarIconUrl_xhdpi, holder.icon);
                            break;
                        case DisplayMetrics.DENSITY_XXHIGH:
                            imgFetcher.loadImage(info.smallBarIconUrl_xxhdpi, holder.icon);
                            break;
                        default:
                            // A device at 213 dpi is below 240 and gets the hdpi URL; at 400 dpi
                            // it gets the xxhdpi URL; at 140 dpi it gets the mdpi URL.
                            imgFetcher.loadImage(mDPI < 160 ? info.smallBarIconUrl_mdpi
                                    : mDPI < 240 ? info.smallBarIconUrl_hdpi : mDPI < 320
                                    ? info.smallBarIconUrl_xhdpi : info.smallBarIconUrl_xxhdpi, holder.icon);
                            break;
                    }
                }
            }
        } else { // "load more" view
            // A footer view is inflated only when the recycled view is not already a footer, and
            // only while more items are expected.
            if (convertView == null || type != ViewHolder.ITEM_TYPE_END) {
                if (!getNoMoreItemFlag()) {
                    holder = new ViewHolder();
                    holder.type = ViewHolder.ITEM_TYPE_END;
                    convertView = getLayoutInflater().inflate(R.layout.uhome_view_item_endless, null);

                    convertView.setTag(holder);
                }
            }

            // The footer is hidden when nothing more can be loaded or a load is already running.
            // Otherwise, binding the footer itself requests the next page through
            // getServerData(false), so scrolling to the end triggers loading.
            if (getNoMoreItemFlag() || getAddMoreDoing()) {
                convertView.setVisibility(View.GONE);
            } else {
                convertView.setVisibility(View.VISIBLE);
                ((LauncherApplication) getContext()
                        .getApplicationContext())
                        .getLauncher().getAddBarItemView().getServerData(false);
            }
        }
        // Returns either a bar row or the footer view.
        return convertView;
    }
}
