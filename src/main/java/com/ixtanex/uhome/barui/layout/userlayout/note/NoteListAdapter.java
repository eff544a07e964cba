/*
 * Backs the note list. Each note is a four-string row (row id, content, time, color), and its
 * inflated view and view holder sit at the same index in two parallel lists. Rows arrive through
 * the broadcast receiver's callbacks and are shown newest first. A small right drag on a row shows
 * its delete icon and hides the one shown before. A small left drag hides the icon and scrolls the
 * full-screen view, and a quick tap opens the note in the edit layout. Deleting removes the
 * database row and triggers a full reload.
 */
package com.ixtanex.uhome.barui.layout.userlayout.note;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanex.uhome.LauncherApplication;
import com.ixtanex.uhome.R;
import com.ixtanex.uhome.barui.common.NoteDatabase;
import com.ixtanex.uhome.barui.common.Utils;

import java.util.ArrayList;
import java.util.List;

public class NoteListAdapter extends BaseAdapter implements NoteAdapterBroadcastReciver.Callbacks{

	private List<String[]> contentList = new ArrayList<String[]>();
	private List<ViewItem> itemList = new ArrayList<ViewItem>();
	private List<View> itemView = new ArrayList<View>();
	private LayoutInflater mInflater = null;
	private EditText editText = null;						//编辑框
	private ImageView editModeRightIcon = null; 			//x|编辑模式右上角的图标
	private LinearLayout listModeLayout = null; 			//列表布局
	private LinearLayout editModeLayout = null;				//编辑布局
	private NoteFullScreenView mNoteFullScreenView = null; 
	/**
	 * Index of the row whose delete icon is showing, or -1 when none is.
	 */
	public int lastItemId = -1;
	private Context context;
	
	/**
	 * Registers itself with the launcher as its note adapter, so the launcher must already exist
	 * when this runs.
	 */
	public NoteListAdapter(Context context, NoteFullScreenView  noteFullScreenView) {
		this.context = context;
		mNoteFullScreenView = noteFullScreenView;
		mInflater = LayoutInflater.from(context);
		((LauncherApplication)context.getApplicationContext()).getLauncher().setNoteAdapter(this);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//最新的日记要显示在最前面
		position = getCount()-position-1;
		// Reverses the index: with 3 notes, position 0 returns the view at index 2, the last one
		// added. Row views are built ahead in addItem, so convertView is not used.
		return (View) getItem(position);
	}

	public void hideDeleteIcon(){
		if (lastItemId != -1) {
			ViewItem vi = this.getViewItem(lastItemId);
			vi.delItem.setVisibility(View.GONE);
			lastItemId = -1;
		}
		
	}
	
	/**
	 * @param listViewLayout the listViewLayout to set
	 */
	public void setListViewLayout(LinearLayout listViewLayout) {
		listModeLayout = listViewLayout;
	}

	/**
	 * @param editViewLayout the editViewLayout to set
	 */
	public void setEditViewLayout(LinearLayout editViewLayout) {
		editModeLayout = editViewLayout;
	}
	/**
	 * @param editText the editText to set
	 */
	public void setEditText(EditText editText) {
		this.editText = editText;
	}


	/**
	 * @param rightIcon the rightIcon to set
	 */
	public void setRightIcon(ImageView rightIcon) {
		editModeRightIcon = rightIcon;
	}

	/**
	 * Expects the edit text, right icon and both layouts to have been set through the setters
	 * first. Copies the chosen row's id, content, color and time into the static UpdateNote fields
	 * with isUpdate set. It also stores the time as the last shown one, then swaps the list layout
	 * for the edit layout.
	 */
	public void itemClick(int id){
		//其他编辑完成再点击时要去清一下
		NoteFullScreenView.mdontChangeIcon = true;
		editModeRightIcon.setImageResource(R.drawable.ts_note_add);
		NoteFullScreenView.mCurrentIcon = NoteFullScreenView.ICON_ADD;
		
		//将点中的信息显示到编辑界面
		String content = contentList.get(id)[1];
		editText.setText(content);
		
		NoteFullScreenView.UpdateNote.isUpdate = true;
		NoteFullScreenView.UpdateNote.id = Integer.valueOf(contentList.get(id)[0]);
		NoteFullScreenView.UpdateNote.content = contentList.get(id)[1];
		NoteFullScreenView.UpdateNote.color = contentList.get(id)[3];
		NoteFullScreenView.UpdateNote.time =  contentList.get(id)[2];
		NoteFullScreenView.lastNoteDateAndTime = contentList.get(id)[2]; //为防止设置时间不改变就切换模式
		mNoteFullScreenView.showDateAndTime(contentList.get(id)[2]);
		
		//现在是编辑界面而且处于可编辑模式
		editModeLayout.setVisibility(View.VISIBLE);
		listModeLayout.setVisibility(View.GONE);
		mNoteFullScreenView.mIsListMode = false;
		
	}
	
	/* (non-Javadoc)
	 * @see com.ixtanex.uhome.barui.layout.userlayout.note.NoteAdapterBroadcastReciver.Callbacks#addItem(java.lang.String[])
	 */
	@Override
	public void addItem(String[] content) {
		// Copies the row because the receiver reuses one array for every row. The new row's index,
		// the list size minus one, becomes its touch id, which both the delete button and the tap
		// use to find the row.
		String[] tmp = new String[4];
		for (int i = 0; i < tmp.length; i++) {
			tmp[i] = content[i];
		}
		contentList.add(tmp);
		View view = null;
		view = mInflater.inflate(R.layout.ts_note_item, null);

		final ViewItem vi = new ViewItem();
		vi.delItem = (ImageView)view.findViewById(R.id.del_item);
		vi.delItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteItme(vi.touchLisenter.getId());		
				lastItemId = -1;
			}
		});
		vi.contentTextView = (TextView)view.findViewById(R.id.note_content);
		vi.timeTextView = (TextView)view.findViewById(R.id.note_time);
		vi.touchLisenter = new ItemOnTouch();
		
		vi.contentTextView.setText(contentList.get(contentList.size() - 1)[1]);
		vi.timeTextView.setText(contentList.get(contentList.size() - 1)[2]);
		vi.touchLisenter.setId(contentList.size() - 1);
		view.setOnTouchListener(vi.touchLisenter);
		itemList.add(vi);
		itemView.add(view);
		notifyDataSetChanged();
	}

	/**
	 * Removes by index from all three lists so they stay aligned. Later rows keep their old ids
	 * here. The broadcast makes the receiver clear and rebuild every row from the database, which
	 * numbers them again.
	 */
	private void deleteItme(int id) {
		int rowId = Integer.valueOf(contentList.get(id)[0]);
		//删除数据库的对应数据
		NoteDatabase ndb = ((LauncherApplication) context.getApplicationContext()).getNoteDatabase(); 
		ndb.open();
		ndb.delete(rowId);
		ndb.close();
		
		//删除该条数据
		contentList.remove(id);
		itemList.remove(id);
		itemView.remove(id);
		//通知adapter更新
		Utils.sendBroadcast(context, "com.ixtanex.uhome.barui.write_note_over");
		notifyDataSetChanged();
	}
	
	private ViewItem getViewItem(int id) {
		return itemList.get(id);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return contentList.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return itemView.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holder for a row's child views and for the touch listener that carries the row index.
	 */
	class ViewItem{
		ImageView delItem;
		TextView contentTextView;
		TextView timeTextView;
		ItemOnTouch touchLisenter;
	}

	class ItemOnTouch implements View.OnTouchListener{

		private int id;
		private int downX = 0;
		private int downY = 0;
		private int moveX = 0;
		private long downTime = 0;
		private long upTime = 0;
		private boolean isRightScroll = false;
		private boolean isLeftScroll = false;
		
		
		public void setId(int id) {
			this.id = id;
		}

		/**
		 * @return the id
		 */
		public int getId() {
			return id;
		}

		@Override
		public boolean onTouch(View v, MotionEvent e) {
			// While the full-screen view is scrolled away from zero in portrait, touches go to it
			// instead of the row.
			NoteFullScreenView nfs = ((LauncherApplication) context.getApplicationContext()).getLauncher().getNoteFullScreenView();
			if (nfs != null && nfs.getScrollX() != 0 && !Utils.isDeviceLandscape(context)) {
				return nfs.onTouchEvent(e);
			}
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = (int) e.getX();
				downY = (int) e.getY();
				downTime = System.currentTimeMillis();
				break;
			case MotionEvent.ACTION_MOVE:
				moveX = (int) e.getX();
				// Only horizontal distance counts here, since both y values are passed as 0.
				isRightScroll = Utils.isSmallRightScroll(downX, 0, moveX, 0);
				isLeftScroll = Utils.isSmallLeftScroll(downX, 0, moveX, 0);
				if (isRightScroll) {
					if (lastItemId != -1 && id != lastItemId) {
						ViewItem vi = getViewItem(lastItemId);
						vi.delItem.setVisibility(View.GONE);
					}
					ViewItem vi = getViewItem(id);
					vi.delItem.setVisibility(View.VISIBLE);
					lastItemId = id;
				} else if (isLeftScroll) {
					if (lastItemId != -1) {
						ViewItem vi = getViewItem(lastItemId);
						vi.delItem.setVisibility(View.GONE);
						lastItemId = -1;
					}
					mNoteFullScreenView.fullScreenAutoLeftScroll(false);
				}
				break;
			case MotionEvent.ACTION_UP:
				int endX = (int) e.getX();
				int endY = (int) e.getY();
				upTime = System.currentTimeMillis();
				// A tap must last at most 200 ms with no movement. Down at 100 ms and up at 280 ms
				// in place opens the note; holding for 250 ms does not.
				if (upTime - downTime <= 200 && Utils.isNotMove(downX, downY, endX, endY)) {
					// 单击事件
					hideDeleteIcon();
					itemClick(id);
					return true;
				}
				break;
			}
			// Every touch is consumed, so the row view itself never handles it.
			return true;
		}
		
	}
	
	@Override
	public void clearItem() {
		contentList.clear();
		itemList.clear();
		itemView.clear();
	}
}
