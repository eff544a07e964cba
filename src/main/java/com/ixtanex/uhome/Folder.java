package com.ixtanex.uhome;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An open folder: the shortcuts in it. A tap beside its panel closes it.
 */
public class Folder extends LinearLayout implements DragSource {
    private FolderInfo mInfo;

    public Folder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    FolderInfo getInfo() {
        return mInfo;
    }

    /** Shows the folder's name and a shortcut view for each item in it. */
    void bind(final Launcher launcher, FolderInfo info) {
        mInfo = info;
        ((TextView) findViewById(R.id.folder_name)).setText(info.title);
        ViewGroup content = (ViewGroup) findViewById(R.id.folder_content);
        for (ShortcutInfo item : info.contents) {
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            lp.width = 0;
            lp.height = LayoutParams.WRAP_CONTENT;
            content.addView(launcher.createShortcut(content, item), lp);
        }
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                launcher.closeFolder();
            }
        });
    }

    @Override
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean success) {
        // Nothing is dragged out of an open folder.
    }
}
