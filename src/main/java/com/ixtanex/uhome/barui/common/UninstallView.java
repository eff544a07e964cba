/*
 * Adds a small delete badge to each bar item in a DragListView. The static delIcon map ties each
 * item's group id to its badge, and the static unInstallMode flag records whether uninstall mode
 * is on. The static setters show or hide the badges for all adapter positions or for one. Clicking
 * a badge stops any drag in progress and refuses when four or fewer items remain. Otherwise it
 * asks for confirmation, then deletes the item, saves the new order and drops the badge from the
 * map.
 */
package com.ixtanex.uhome.barui.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ixtanex.uhome.LauncherApplication;
import com.ixtanex.uhome.R;
import com.ixtanex.uhome.barui.layout.DragListAdapter;
import com.ixtanex.uhome.barui.layout.DragListView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UninstallView extends View implements View.OnClickListener {

	/**
	 * The size is taken from the badge bitmap the first time it is needed.
	 */
	private int selfwidth = 0;
	private int selfHeight = 0;
	private int viewGroupId = -1;
	private static final int LEAST_ITEM_COUNT = 4;
	private static boolean unInstallMode = false;

	/**
	 * One map is shared by all instances and keyed by view group id. Confirmed deletions remove
	 * their entry here.
	 */
	public static SparseArray<UninstallView> delIcon = new SparseArray<UninstallView>();

	public UninstallView(Context context) {
		super(context);
	}

	public void setGroupId(int groupId) {
		viewGroupId = groupId;
	}

	public void setSelfLayoutParams() {
		// 为了实现卸载模式，需要动态配置控件表现属性
		setBackgroundDrawable(getContext().getResources().getDrawable(
				R.drawable.ts_bar_item_del));
		Bitmap bmpImage = BitmapFactory.decodeResource(getResources(),
				R.drawable.ts_bar_item_del);
		// The cached size is refreshed only while either dimension is still zero.
		if ((0 == selfwidth) || (0 == selfHeight)) {
			selfwidth = bmpImage.getWidth();
			selfHeight = bmpImage.getHeight();
		}
		// 按图片尺寸设置大小，并靠右显示
		FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) this.getLayoutParams();
		fl.width = selfwidth;
		fl.height = selfHeight;
		fl.gravity = Gravity.RIGHT;
		this.setLayoutParams(fl);
	}

	public static void setUnInstallAppViewVisible(DragListAdapter adapter,
			int value) {
		// Only VISIBLE turns the mode on. INVISIBLE and GONE both turn it off.
		if (value == View.VISIBLE) {
			unInstallMode = true;
		} else {
			unInstallMode = false;
		}
		setDelIconVisibleOrInvisible(adapter, value);
	}

	public static void setUnInstallAppViewVisible(DragListAdapter adapter,
			int position, int value) {
		if ((null != delIcon) && (delIcon.size() > 0)) {
			// The adapter position is mapped to a group id to find its badge. Unlike the other
			// overload, this leaves unInstallMode unchanged.
			int groupId = adapter.getViewGroupId(position);
			delIcon.get(groupId).setVisibility(value);
		}
	}

	private static void setDelIconVisibleOrInvisible(DragListAdapter adapter,
			int value) {
		if ((null == delIcon) || (delIcon.size() <= 0)) {
			return;
		}
		int delSize = adapter.getCount();
		// Every adapter position is visited, so each item in the list must have an entry in
		// delIcon.
		for (int i = 0; i < delSize; i++) {
			int groupId = adapter.getViewGroupId(i);
			delIcon.get(groupId).setVisibility(value);
		}
		return;
	}

	@Override
	public void onClick(View v) {
		// 将此取整个程序全局变量。
		// 全局变量可以通过getContext().getApplicationContext()来获取。
		final DragListView dlv;
		final DragListAdapter listAdapter;

		// 获取DragListView
		dlv = ((LauncherApplication) getContext()
				.getApplicationContext()).getDragListView();

		// The drag is stopped before the toast or dialog appears.
		if (null != dlv) {
			dlv.stopDrag();
			listAdapter = (DragListAdapter) dlv.getAdapter();
		} else {
			listAdapter = null;
		}

		if (listAdapter == null || ((null == delIcon) || (delIcon.size() <= 0))) {
			return;
		}

		// Deletion is refused once LEAST_ITEM_COUNT (4) items or fewer remain.
		if (isDontDelete(listAdapter)) {
			// 显示提示信息，栏目数已是最少，不能删除
			Toast.makeText(getContext(),
					getResources().getString(R.string.don_not_delete_bar),
					Toast.LENGTH_SHORT).show();
		} else {

			new AlertDialog.Builder(getContext())
					.setTitle(R.string.delete_bar)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The position is looked up from viewGroupId when OK is
									// pressed, not when the badge was clicked. It is -1 when the
									// item is no longer in the adapter.
									int position = listAdapter.getPositionOfViewGroupId(viewGroupId);
									if(position == -1){
										return;
									}
									if (position < 0
											|| position > listAdapter.getCount() - 1) {
										return;
									}
									// setDelMark runs on the item's view while it is still
									// reachable through the adapter.
									setViewDelMark((BaseFrameLayout) listAdapter
											.getViewGroup(position));
									// The name is read before deleteItem, because afterwards this
									// position no longer points at the same item.
									String name = ((BaseFrameLayout) listAdapter
											.getViewGroup(position))
											.getBarName();
									listAdapter.deleteItem(position);
									// 保存栏目顺序
									dlv.saveItemOrder();
									// Removing the entry keeps later visibility loops from
									// reaching this badge.
									delIcon.remove(viewGroupId);

									Toast.makeText(getContext(),
											name
													+ getResources().getString(
															R.string.deleted),
											Toast.LENGTH_SHORT).show();
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									/* User clicked Cancel */
								}
							}).show();

		}
	}

	private boolean isDontDelete(DragListAdapter adapter) {
		// With 4 items, getCount() is 4, which is not above the limit of 4, so deletion is
		// refused. With 5 items, it is allowed and leaves 4.
		return null != adapter && adapter.getCount() <= LEAST_ITEM_COUNT;
	}

	private void setViewDelMark(BaseFrameLayout viewGroup) {
		// 方法不存在或调用失败时忽略
		try {
			// getMethod finds public no-argument methods on the runtime class, inherited ones
			// included, so any layout subclass that declares setDelMark is reached.
			Method setDelMark = viewGroup.getClass().getMethod("setDelMark");
			try {
				setDelMark.invoke(viewGroup);
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		} catch (NoSuchMethodException e1) {
		}
	}

	public static boolean getUnInstallMode() {
		return unInstallMode;
	}

	/**
	 * This sets only the flag and leaves badge visibility alone, unlike
	 * setUnInstallAppViewVisible.
	 */
	public static void setUnInstallMode(boolean value) {
		unInstallMode = value;
	}
	
}
