/*
 * Builds the launcher bar's draggable list of item views inside a frame layout. The constructor
 * creates a DragListView, registers it with the application and fills a DragListAdapter. It fills
 * the adapter either in an item order saved in preferences or in the order the bar item database
 * returns. Built-in items get fixed view group ids from 1 to 6, while the selfie wall, the game
 * and light app items take ids counting up from 7. Light app views are passed the adapter through
 * setBarInfo instead of being added to it here.
 */
package com.ixtanex.uhome.barui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixtanex.uhome.LauncherApplication;
import com.ixtanex.uhome.barui.common.BarListItemDatabase;
import com.ixtanex.uhome.barui.common.BaseFrameLayout;
import com.ixtanex.uhome.barui.common.Utils;
import com.ixtanex.uhome.barui.layout.userlayout.camera.CameraView;
import com.ixtanex.uhome.barui.layout.userlayout.dialer.DialerView;
import com.ixtanex.uhome.barui.layout.userlayout.flashlight.FlashLightView;
import com.ixtanex.uhome.barui.layout.userlayout.game.GameBubble;
import com.ixtanex.uhome.barui.layout.userlayout.lightApps.LightAppView;
import com.ixtanex.uhome.barui.layout.userlayout.note.NoteView;
import com.ixtanex.uhome.barui.layout.userlayout.recentapp.RecentAppView;
import com.ixtanex.uhome.barui.layout.userlayout.selfie_wall.SelfieWall;
import com.ixtanex.uhome.barui.layout.userlayout.weather.WeatherView;
import com.ixtanex.uhome.barui.store.BarOrThemeInfo;
import com.ixtanex.uhome.preference.PreferencesProvider;

import java.util.List;

public class QuickAppsLayout extends FrameLayout {

    private static final String TAG = "Light launcher QuickAppsLayout";
    private DragListView mListView = null;
    private DragListAdapter mDragListAdapter = null;
    private String[] itemOrder = null;

    public QuickAppsLayout(Context context) {
        this(context, null);
    }

    public QuickAppsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickAppsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mListView = new DragListView(context);

        // Pads the list by 8 dp at the top and bottom, converted to pixels so the gap looks the
        // same at any screen density.
        mListView.setPadding(0, Utils.dipValue2PxValue(8.0F), 0, Utils.dipValue2PxValue(8.0F));

        addView(mListView);
        // Reading the params only after addView matters: addView with no params gives the child
        // FrameLayout's default params, so this cast succeeds; before addView the list would have
        // no params at all.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mListView
                .getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.TOP;

        if (LauncherApplication.isScreenLarge()) {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        mListView.setLayoutParams(layoutParams);
        ((LauncherApplication) this.getContext().getApplicationContext()).setDragListView(mListView);
        // The adapter must exist before either addItemToView call, because both add views to it
        // and hand it to light app views.
        mDragListAdapter = new DragListAdapter(this.getContext());
        itemOrder = PreferencesProvider.Interface.BarUiItem.getBarItemOrder(context);
        // A saved order is used only when it has at least two names. For example, null or
        // ["camera"] falls back to the database order.
        if (itemOrder != null && itemOrder.length > 1) {
            Log.d(TAG, "Swaped bar item.");
            addItemToView(itemOrder, getAllInstalledBarItme(context));
        } else {
            Log.d(TAG, "Do not swap bar item.");
            addItemToView(getAllInstalledBarItme(context));
        }
        mListView.setAdapter(mDragListAdapter);
        // The saved order is needed only while the list is built, so the reference is dropped once
        // the adapter is set.
        itemOrder = null;
    }

    /**
     * Returns null when the application has no bar item database; both addItemToView overloads
     * treat a null list as holding no installed items.
     */
    private List<BarOrThemeInfo> getAllInstalledBarItme(Context context) {
        BarListItemDatabase mBarListItemDatabase = ((LauncherApplication) context
                .getApplicationContext()).getBarListItemDatabase();
        if (mBarListItemDatabase != null) {
            return mBarListItemDatabase.getAllIndexFilePath();
        }
        return null;
    }

    /**
     * Walks the saved names in order. The six built-in names always build a view, whether or not
     * they appear in the list. Any other name builds something only if an installed entry with
     * that package name is found. A name that is neither built in nor installed is silently
     * dropped.
     */
    private void addItemToView(String[] aItemOrder, List<BarOrThemeInfo> aInfoList) {
        // view group ids from 7 on are handed out to html based items
        int htmlItemId = 7;
        int size = aItemOrder.length;
        String itemName = null;
        for (int i = 0; i < size; i++) {
            BaseFrameLayout itemLayout = null;
            int viewGroupId = -1;
            // Set to false for names handled by LightAppView, so that this loop does not add them
            // to the adapter itself.
            boolean isChangeId = true;
            itemName = aItemOrder[i];
            if (itemName.equals("camera")) {
                itemLayout = new CameraView(this.getContext());
                ((LauncherApplication) this.getContext()
                        .getApplicationContext())
                        .getLauncher().setCameraView((CameraView) itemLayout);
                viewGroupId = 2;
            } else if (itemName.equals("note")) {
                itemLayout = new NoteView(this.getContext());
                viewGroupId = 3;
            } else if (itemName.equals("dialer")) {
                itemLayout = new DialerView(this.getContext());
                viewGroupId = 4;
            } else if (itemName.equals("weather")) {
                itemLayout = new WeatherView(this.getContext());
                viewGroupId = 1;
            } else if (itemName.equals("recentapp")) {
                itemLayout = new RecentAppView(this.getContext());
                viewGroupId = 5;
            } else if (itemName.equals("flashlight")) {
                itemLayout = new FlashLightView(this.getContext());
                viewGroupId = 6;
            } else if (null != aInfoList && 0 != aInfoList.size()) {
                int length = aInfoList.size();
                for (int j = 0; j < length; j++) {
                    // The selfie wall and the game are built in when their own installed entry has
                    // no index file path (one installed from the store has one). The break makes
                    // sure each name builds at most one view.
                    boolean isBuiltIn = itemName.equals(aInfoList.get(j).pkgName)
                            && (aInfoList.get(j).indexFilePath == null || aInfoList.get(j).indexFilePath.length() == 0);
                    if (itemName.equals("com.ixtanex.picture.zipai") && isBuiltIn) {
                        itemLayout = new SelfieWall(this.getContext());
                        viewGroupId = htmlItemId;
                        htmlItemId++;
                        break;
                    } else if (itemName.equals("com.ixtanex.game.aixiaochu") && isBuiltIn) {
                        itemLayout = new GameBubble(this.getContext());
                        viewGroupId = htmlItemId;
                        htmlItemId++;
                        break;
                    }

                    // There is no break here, so each entry with a matching package name gets its
                    // own LightAppView and takes the next id. A selfie wall or game entry
                    // installed from the store also lands here. For example, a selfie wall entry
                    // with a non-empty index path has isBuiltIn false and becomes a LightAppView
                    // with id 7 when it is the first html item.
                    if (itemName.equals(aInfoList.get(j).pkgName)) {
                        LightAppView lightApp = new LightAppView(this.getContext());
                        lightApp.setBarInfo(aInfoList.get(j), mDragListAdapter, htmlItemId);
                        htmlItemId++;
                        isChangeId = false;
                    }
                }
            }
            // A null itemLayout means the name matched nothing, or it went to a LightAppView.
            if (null != itemLayout && isChangeId) {
                itemLayout.setViewGroupId(viewGroupId);
                mDragListAdapter.addItem(itemLayout);
            }
        }
    }

    /**
     * Builds views in database order, so every entry yields some view. Unlike the ordered
     * overload, the selfie wall and the game are built in whatever their index path is. Unknown
     * names become LightAppView with id -1 and take no id from the counter, so the selfie wall and
     * game ids start at 7 regardless of how many light apps came before them.
     */
    private void addItemToView(List<BarOrThemeInfo> aInfoList) {
        // view group ids from 7 on are handed out to html based items
        int htmlItemId = 7;
        // A null list gives a size of 0, so the loop does not run and the adapter stays empty.
        int size = null == aInfoList ? 0 : aInfoList.size();
        String itemName = null;
        for (int i = 0; i < size; i++) {
            BaseFrameLayout itemLayout = null;
            int viewGroupId = -1;
            // pkgName must be non-null, since equals is called on it directly.
            itemName = aInfoList.get(i).pkgName;
            if (itemName.equals("camera")) {
                itemLayout = new CameraView(this.getContext());
                ((LauncherApplication) this.getContext()
                        .getApplicationContext())
                        .getLauncher().setCameraView((CameraView) itemLayout);
                viewGroupId = 2;
            } else if (itemName.equals("note")) {
                itemLayout = new NoteView(this.getContext());
                viewGroupId = 3;
            } else if (itemName.equals("dialer")) {
                itemLayout = new DialerView(this.getContext());
                viewGroupId = 4;
            } else if (itemName.equals("weather")) {
                itemLayout = new WeatherView(this.getContext());
                viewGroupId = 1;
            } else if (itemName.equals("recentapp")) {
                itemLayout = new RecentAppView(this.getContext());
                viewGroupId = 5;
            } else if (itemName.equals("flashlight")) {
                itemLayout = new FlashLightView(this.getContext());
                viewGroupId = 6;
            } else if (itemName.equals("com.ixtanex.picture.zipai")) {
                itemLayout = new SelfieWall(this.getContext());
                viewGroupId = htmlItemId;
                htmlItemId++;
            } else if (itemName.equals("com.ixtanex.game.aixiaochu")) {
                itemLayout = new GameBubble(this.getContext());
                viewGroupId = htmlItemId;
                htmlItemId++;
            } else {
                LightAppView lightApp = new LightAppView(this.getContext());
                // The -1 id is passed instead of a counter value. Only the ordered overload
                // numbers light apps from the html id counter.
                lightApp.setBarInfo(aInfoList.get(i), mDragListAdapter, -1);
            }
            // Only non-light-app views reach this point with a layout. Each gets its id set before
            // it is added to the adapter.
            if (null != itemLayout) {
                itemLayout.setViewGroupId(viewGroupId);
                mDragListAdapter.addItem(itemLayout);
            }
        }
    }

}
