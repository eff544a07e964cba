/*
 * Drop target whose look and action are set up anew for each drag. onDragStart picks a mode from
 * the drag source and the dragged item's type and resets the icon, text and background.
 * onDragEnter and onDragExit swap those between normal and hover states. onDrop flies the drag
 * view into the icon, and only when that animation ends does completeDrop act on the item.
 * completeDrop either removes the item and its database rows, removes an empty preview screen, or
 * starts an uninstall, and then either deletes the row or rebinds the item. The drawables must be
 * loaded in onFinishInflate before any drag callback runs.
 */
package com.ixtanex.uhome;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.ixtanex.uhome.smart.SmartAppManager;
import com.ixtanex.uhome.theme.ThemeActivity;

/**
 * Drop target that deletes folders, widgets and theme shortcuts and uninstalls the apps of other
 * shortcuts.
 * The mode is chosen again on every drag start.
 */
public class DeleteDropTarget extends ButtonDropTarget {

    /**
     * The mode is chosen in onDragStart and read in completeDrop to decide between removing the
     * item directly and starting an uninstall.
     */
    private static final int MODE_DELETE = 0;
    private static final int MODE_UNINSTALL = 1;
    /**
     * Sentinel returned by checkWhenRemove when no warning string applies.
     */
    private static final int MSG_NORMAL = -1;
    /**
     * Length in milliseconds of the animation that flies the drag view into the icon.
     */
    private static int DELETE_ANIMATION_DURATION = 250;
    
    private int mMode = MODE_UNINSTALL;
    
    /**
     * Result of completeDrop: true deletes the item's row afterwards, false rebinds the item so it
     * shows again. onDragStart resets it to true.
     */
    private boolean mDropFlag = true;

    private Drawable mUninstallActiveDrawable;

    private Drawable mRemoveActiveDrawable;

    private Drawable mRemoveNormalDrawable;

    private Drawable mRemoveActiveDrawableBg;

    private Drawable mRemoveNormalDrawableBg;

    /**
     * Tracks the normal, active or uninstall icon; its intrinsic size sets the end rectangle of
     * the drop animation.
     */
    private Drawable mCurrentDrawable;

    private ColorStateList mOriginalTextColor;
    /**
     * Replaced in onFinishInflate by the resource color, which also tints the hover paint and the
     * text on drag enter.
     */
    private int mHoverColor = 0xFFFF0000;

    /**
     * Gates the delayed switch to the uninstall icon in onDragEnter and switchToUninstallTarget;
     * onDragStart assigns it on each drag.
     */
    private boolean mUninstall;
    
    /**
     * Reset to true at the start of each completeDrop and set false whenever a warning message is
     * shown instead of a plain result.
     */
    public boolean mDeleteDropNormal = true;
    
    private final Handler mHandler = new Handler();
    /**
     * Posted by onDragEnter with a one-second delay and removed on exit or on a new enter, so it
     * only runs after the drag has stayed over the target.
     */
    private final Runnable mShowUninstaller = new Runnable() {
        public void run() {
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            // Change the drawable image and the text values
            switchToUninstallTarget();
        }
    };
    
    /**
     * Optional container whose background switches between the normal and pressed drawables; when
     * it is null only this view changes.
     */
    private View mParentView = null;
    /**
     * Optional image that shows the trash icon; showDeleteImage does nothing while it is null.
     */
    private ImageView mParentImage = null;

    public DeleteDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeleteDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Get the hover color
        mOriginalTextColor = getTextColors();
        Resources r = getResources();
        mHoverColor = r.getColor(R.color.delete_target_hover_tint);
        // SRC_ATOP keeps the alpha of what the hover paint draws but replaces its color with the
        // hover tint.
        mHoverPaint.setColorFilter(new PorterDuffColorFilter(mHoverColor, PorterDuff.Mode.SRC_ATOP));
        mUninstallActiveDrawable = r.getDrawable(R.drawable.ic_launcher_trashcan_active_holo);

        mRemoveActiveDrawable = r.getDrawable(R.drawable.home_ic_delete_open);
        mRemoveNormalDrawable = r.getDrawable(R.drawable.home_ic_delete);

        mRemoveActiveDrawableBg = r.getDrawable(R.drawable.home_bg_delete_press);
        mRemoveNormalDrawableBg = r.getDrawable(R.drawable.home_bg_delete);

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LauncherApplication.isScreenLarge();
        }
    }

    private boolean isAllAppsItem(DragSource source, Object info) {
        return isAllAppsApplication(source, info) || isAllAppsWidget(source, info);
    }

    private boolean isAllAppsApplication(DragSource source, Object info) {
        return (source instanceof AppsCustomizeView) &&
            (info instanceof ApplicationInfo);
    }

    private boolean isAllAppsWidget(DragSource source, Object info) {
        return (source instanceof AppsCustomizeView) &&
            (info instanceof PendingAddWidgetInfo);
    }

    /**
     * Folders count as well, so shortcuts and widgets dragged out of a folder match the helpers
     * below.
     */
    private boolean isDragSourceWorkspaceOrFolder(DragSource source) {
        return (source instanceof Workspace) || (source instanceof Folder);
    }

    private boolean isWorkspaceOrFolderApplication(DragSource source, Object info) {
        return isDragSourceWorkspaceOrFolder(source) &&
            (info instanceof ShortcutInfo);
    }

    private boolean isWorkspaceWidget(DragSource source, Object info) {
        return isDragSourceWorkspaceOrFolder(source) &&
            (info instanceof LauncherAppWidgetInfo);
    }
    
    /**
     * Unlike the helpers above, only the workspace counts here, not a folder.
     */
    private boolean isWorkspaceFolder(DragSource source, Object info) {
        return (source instanceof Workspace) && (info instanceof FolderInfo);
    }
    
    /**
     * True only for a workspace shortcut that launches this launcher's own ThemeActivity. It is
     * deleted rather than uninstalled. A shortcut without an explicit component, such as a
     * bookmark, is not one.
     */
    private boolean isWorkspaceTheme(DragSource source, Object info) {
        if (!(source instanceof Workspace)) return false;
        
        if (info instanceof ShortcutInfo && ((ShortcutInfo)info).intent.getComponent() != null) {
            String className = ((ShortcutInfo)info).intent.getComponent().getClassName();
            String pkgName = ((ShortcutInfo)info).intent.getComponent().getPackageName();
            // Both the package and the class must match, so another app's activity with the same
            // class name is not treated as a theme.
            if (mContext.getPackageName().equals(pkgName) && ThemeActivity.class.getName().equals(className)) {
                return true;
            }
        }
        return false;        
    }

    @Override
    public boolean acceptDrop(DragObject d) {
        // Every drop is accepted; items that must stay are put back later in completeDrop by
        // rebinding them.
        return true;
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
        boolean isUninstall = false;
        // Checked in this order; anything else, such as a shortcut or an all-apps app or widget,
        // falls to uninstall mode.
        if (isWorkspaceFolder(source, info)) {
            mMode = MODE_DELETE;
        } else if (isWorkspaceWidget(source, info)) {
            mMode = MODE_DELETE;
        } else if (isWorkspaceTheme(source, info)) {
            mMode = MODE_DELETE;
        } else {
            mMode = MODE_UNINSTALL;
        }
        mDropFlag = true;
        // isUninstall若为true，开始拖动时就直接显示卸载图标，若为false，则先填开始为删除图标，后移动到drop图标时显示卸载图标
        showDeleteImage(true, false);
        
        // Clears any warning text left by sendWarningInfo from an earlier drop.
        setText("");
        if (mParentView != null) {
            mParentView.setBackgroundDrawable(mRemoveNormalDrawableBg);
        }

        mCurrentDrawable = mRemoveNormalDrawable;
        mUninstall = isUninstall;
        mActive = true;
        setTextColor(mOriginalTextColor);
        ((ViewGroup) getParent()).setVisibility(View.VISIBLE);

        getText().length();
    }

    /**
     * Hides the parent image, shows the uninstall drawable on this view instead and records it so
     * the drop animation is sized to it.
     */
    private void switchToUninstallTarget() {
        if (mUninstall) {
            mMode = MODE_UNINSTALL;
            showDeleteImage(false, false);
            this.setCompoundDrawablesWithIntrinsicBounds(null, mUninstallActiveDrawable, null, null);
            setText("");
            // Index 1 of getCompoundDrawables is the top drawable, the one set just above.
            mCurrentDrawable = this.getCompoundDrawables()[1];
        }
    }

    @Override
    public void onDragEnd() {
        super.onDragEnd();
        mActive = false;
    }

    @Override
    public void onDragEnter(DragObject d) {
        super.onDragEnter(d);
        if (mUninstall) {
            // Removing the callback before posting keeps repeated enters from queueing more than
            // one delayed switch.
            mHandler.removeCallbacks(mShowUninstaller);
            mHandler.postDelayed(mShowUninstaller, 1000);
        }
        showDeleteImage(true, true);
        mCurrentDrawable = mRemoveActiveDrawable;

        setTextColor(mHoverColor); // 保证高光状态展现
        if (mParentView != null) {
            mParentView.setBackgroundDrawable(mRemoveActiveDrawableBg);
        }
    }

    @Override
    public void onDragExit(DragObject d) {
        super.onDragExit(d);
        mHandler.removeCallbacks(mShowUninstaller); // 防止进入后驻留时间过长导致卸载icon被显示
        // When d.dragComplete is set, the hover look and mCurrentDrawable are left as they are.
        if (!d.dragComplete) {
            showDeleteImage(true, false);
            if (mParentView != null) {
                mParentView.setBackgroundDrawable(mRemoveNormalDrawableBg);
            }
            mCurrentDrawable = mRemoveNormalDrawable;

            setTextColor(mOriginalTextColor);
        }
    }

    private void animateToTrashAndCompleteDrop(final DragObject d) {
        final DragLayer dragLayer = mLauncher.getDragLayer();
        Rect from = new Rect();
        Rect to = new Rect();
        // Both rectangles are taken in drag layer coordinates so the animation can move between
        // them.
        dragLayer.getViewRectRelativeToSelf(d.dragView, from);
        dragLayer.getViewRectRelativeToSelf(this, to);

        int width = mCurrentDrawable.getIntrinsicWidth();
        int height = mCurrentDrawable.getIntrinsicHeight();
        // The end rectangle starts inside this view's padding, is as wide as the current icon and
        // keeps this view's bottom edge.
        to.set(to.left + getPaddingLeft(), to.top + getPaddingTop(),
                to.left + getPaddingLeft() + width, to.bottom);

        // Centres the drag view over the icon: a 96-pixel-wide drag view over a 48-pixel icon
        // gives xOffset -(96 - 48) / 2 = -24.
        int xOffset = - (d.dragView.getMeasuredWidth() - width) / 2;
        int yOffset = - (d.dragView.getMeasuredHeight() - height) / 2;
        to.offset(xOffset, yOffset);

        // Defer onDragEnd until the animation has finished
        mSearchDropTargetBar.deferOnDragEnd();

        // Runs in this order when the animation ends: leave spring-loaded mode, act on the item,
        // then release the deferred drag end.
        Runnable onAnimationEndRunnable = new Runnable() {
            @Override
            public void run() {
                mLauncher.exitSpringLoadedDragMode();
                completeDrop(d);
                mSearchDropTargetBar.onDragEnd();
            }
        };
        dragLayer.animateView(d.dragView, from, to, 0.1f, 0.1f,
                DELETE_ANIMATION_DURATION, new DecelerateInterpolator(2),
                new DecelerateInterpolator(1.5f), onAnimationEndRunnable, false);
    }

    /**
     * Acts on the dropped item after the animation and records the outcome in mDeleteDropNormal
     * and mDropFlag.
     */
    private void completeDrop(DragObject d) {
    	mDeleteDropNormal = true;
    	if (isPreviewItem(d.dragSource)) {
    		UPreviewItem v = (UPreviewItem) d.dragSource;
    		int bindScreen = (Integer) d.dragInfo;
            // d.dragInfo holds the index on the preview page; adding the page times ONE_PAGE_SIZE
            // gives the overall screen index, so index 2 on page 1 becomes 2 + ONE_PAGE_SIZE.
            int truebindScreen = (Integer) d.dragInfo + v.mPage*UPreviewManager.ONE_PAGE_SIZE;
            // Only an empty screen is removed; otherwise a warning is shown and the screen stays.
            // This branch never reaches the rebind or row delete below.
            if (mLauncher.getWorkspace().isEmptyPreview(truebindScreen))
            	mLauncher.getWorkspace().getUPreviewManager().getUPreviewByCardIndex(truebindScreen).onDeleteCard(v, bindScreen);
            else {
            	mDeleteDropNormal = false;
            	sendWarningInfo( mLauncher.getString(R.string.message_cannot_delete_desktop_screen_noempty));
            }
        } else {
        ItemInfo item = (ItemInfo) d.dragInfo;
        switch (mMode) {
            case MODE_DELETE:
                if (isWorkspaceFolder(d.dragSource, d.dragInfo)) {
                    FolderInfo folderInfo = (FolderInfo) item;
                    if (folderInfo != null) {
                        // A folder with more than one item is kept and rebound after a warning;
                        // one with zero or one item is removed together with the rows of its
                        // contents.
                        if (folderInfo.contents != null && folderInfo.contents.size() > 1) {
                            int messageId = (R.string.folder_remove_msg_notnull);
                            mDeleteDropNormal = false;
                            sendWarningInfo(mLauncher.getResources().getString(messageId));
                            mDropFlag = false;                                
                        } else {
                            mLauncher.removeFolder(folderInfo);
                            LauncherModel.deleteFolderContentsFromDatabase(mLauncher, folderInfo);
                        }
                    }
                } else if (isWorkspaceWidget(d.dragSource, item)) {
                    // The widget leaves the workspace and the database at once; its appWidgetId is
                    // freed on a separate thread.
                    mLauncher.removeAppWidget((LauncherAppWidgetInfo) item);
                    LauncherModel.deleteItemFromDatabase(mLauncher, item);

                    // 从mAppWidgetHost中删除指定appWidgetId的数据
                    final LauncherAppWidgetInfo launcherAppWidgetInfo = (LauncherAppWidgetInfo)item;
                    final LauncherAppWidgetHost appWidgetHost = mLauncher.getAppWidgetHost();
                    if (appWidgetHost != null) {
                        new Thread("deleteAppWidgetId") {
                            public void run() {
                                appWidgetHost.deleteAppWidgetId(launcherAppWidgetInfo.appWidgetId);
                            }
                        }.start();
                    }
                } else if (isWorkspaceTheme(d.dragSource, item)) {
                    LauncherModel.deleteItemFromDatabase(mLauncher, item);
                }
                break;
                 
            case MODE_UNINSTALL:
                // An all-apps app or widget is no shortcut and has no row here: it stays where it
                // was.
                if (!(item instanceof ShortcutInfo)) {
                    mDropFlag = false;
                    break;
                }
                ShortcutInfo shortcut = (ShortcutInfo) item;
                // If no activity resolves the intent, the row is deleted and the method returns at
                // once, without a rebind or the steps after the switch.
                ResolveInfo resolveInfo = mLauncher.getPackageManager().resolveActivity(shortcut.intent, 0);
                if (resolveInfo == null) {
                    LauncherModel.deleteItemFromDatabase(mLauncher, shortcut);
                    Log.e("DropTarget", "Delete intent "+shortcut.intent.toString());
                    return;
                }                
                // The warning text is shown, yet the uninstall below still starts, and its boolean
                // result becomes mDropFlag.
                int msgId = checkWhenRemove(shortcut);
                if (msgId != MSG_NORMAL) {
                    mDeleteDropNormal = false;
                    sendWarningInfo(mLauncher.getString(msgId));
                }
                
                // 调用卸载
                if (shortcut.appInfo != null) { // 应用程序，判断mDropFlag
                    mDropFlag = mLauncher.startApplicationUninstallActivity(shortcut);
                } else {
                    mDropFlag = mLauncher.startShortcutUninstallActivity((ShortcutInfo) item);
                }
                break;
            
            default:
                break;  
        }

        if (!mDropFlag) { // 卸载被常规禁止或用户取消，图标重新绑定
            mLauncher.reBindItem(item);
        } else {
            // On success the row is deleted; removing the smart app widget also stops its clicks,
            // recycles its animation bitmaps, updates the version code and deletes its record.
            LauncherModel.deleteItemFromDatabase(mLauncher, item);
            if (isWorkspaceWidget(d.dragSource, item)) {
                // 如果删除的是SmartAppGrid，从数据库中删除相应的记录
                if (((LauncherAppWidgetInfo)item).appWidgetId == Launcher.SMART_APP_WIDGET_ID) {
                    mLauncher.setClickNever(true);
                    mLauncher.recycleSmartAppPreparingAnimationBitmaps();
                    mLauncher.recycleSmartAppRunningAnimationBitmaps();
                    SmartAppManager.getInstance(mLauncher).setSmartVersionCode();
                    SmartAppManager.getInstance(mLauncher).getSmartDBManager().deleteSmartAppInfoBySmartID(Launcher.SMART_APP_WIDGET_ID);
                }
            }
        }      
      }
    }

    @Override
    public void onDrop(DragObject d) {
    	if (isPreviewItem(d.dragSource)) {
    		((UPreviewItem) d.dragSource).hasDroped = true;
    	}
        // The item is handled only when the animation ends, inside animateToTrashAndCompleteDrop.
        animateToTrashAndCompleteDrop(d);
    }

    /**
     * 设置删除控件的父容器
     */
    public void setParentView(View parent) {
        mParentView = parent;
    }

    public void setParentImage(ImageView imageView) {
        mParentImage = imageView;
    }

    /**
     * Visible with hover shows the open icon, visible without hover shows the closed icon, and not
     * visible sets the image to GONE.
     */
    public void showDeleteImage(boolean visible, boolean hoverState) {
        if (mParentImage != null) {
            if (visible) {
                mParentImage.setVisibility(View.VISIBLE);
                if (hoverState) {
                    mParentImage.setImageDrawable(mRemoveActiveDrawable);
                } else {
                    mParentImage.setImageDrawable(mRemoveNormalDrawable);
                }
            } else {
                mParentImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns a warning string id: the launcher's own package gives the uhome message, an app with
     * FLAG_SYSTEM set gives the system app message, and anything else gives MSG_NORMAL. It uses
     * appInfo when present and otherwise resolves the shortcut's intent.
     */
    private int checkWhenRemove(ShortcutInfo shortcut) {
        int messageId = MSG_NORMAL;;
        ApplicationInfo appInfo = shortcut.appInfo;
        if (appInfo != null || shortcut.intent != null) {
            if (appInfo != null) {
                if ("com.ixtanex.uhome".equals(appInfo.componentName.getPackageName())) {
                    messageId = (R.string.uninstall_system_uhome_text);
                } else if ((appInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0) {
                    messageId = R.string.uninstall_system_app_text;
                }
            } else {
                ResolveInfo resolveInfo = mLauncher.getPackageManager().resolveActivity(
                        shortcut.intent, 0);
                if ("com.ixtanex.uhome".equals(resolveInfo.activityInfo.packageName)) {
                    if (resolveInfo != null && resolveInfo.activityInfo != null) {
                        messageId = (R.string.uninstall_system_uhome_text);
                    }
                } else if ((resolveInfo.activityInfo.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0) {
                    if (resolveInfo != null && resolveInfo.activityInfo != null
                            && resolveInfo.activityInfo.applicationInfo != null) {
                        messageId = (R.string.uninstall_system_app_text);
                    }
                }
            }
        }
        return messageId;
    }
    
    /**
     * Replaces the text with the message and removes the compound drawables and parent image so
     * that only the message shows; the next onDragStart clears the text.
     */
    public void sendWarningInfo(String s) {
        setText(s);
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        showDeleteImage(false, false);
    }
    
    /**
     * A preview item is itself the drag source, and its dragInfo is an Integer index rather than
     * an ItemInfo.
     */
    private boolean isPreviewItem(DragSource source) {
        return source instanceof UPreviewItem;
    }
}
