/*
 * A settings row that lets the user pick or clear a custom photo for the bar camera and shows the
 * current choice. When the row is bound, it reads the bar_ui_camera_photo flag from the shared
 * preferences file and then enables or disables itself. Tapping the row starts a photo picker
 * through the hosting Preferences activity, and tapping the clear icon wipes the saved photo info.
 * Status text goes into the selected_path view.
 */
package com.ixtanex.uhome.preference;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtanex.uhome.R;
import com.ixtanex.uhome.barui.layout.userlayout.camera.CameraUtils;
import com.ixtanex.uhome.barui.layout.userlayout.camera.PhotoInfo;

import java.io.File;

public class SelectBarPhotoPreference extends Preference implements View.OnClickListener {

    /**
     * Given to the bound row view so that onClick can tell row taps apart from clear-icon taps; it
     * must differ from R.id.clear_saved_record.
     */
    private static final int BIND_VIEW_ID = 10;
    private Context mContext;
    private TextView mTvSavedState;
    private ImageView mIgvClearSavedRecord;
    View mBindView;

    public SelectBarPhotoPreference(Context context) {
        this(context, null);
    }

    public SelectBarPhotoPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectBarPhotoPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        mBindView = view;
        mBindView.setId(BIND_VIEW_ID);
        mBindView.setOnClickListener(this);

        mIgvClearSavedRecord = (ImageView) view.findViewById(R.id.clear_saved_record);
        mIgvClearSavedRecord.setOnClickListener(this);

        mTvSavedState = (TextView) view.findViewById(R.id.selected_path);

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PreferencesProvider.PREFERENCES_KEY,
                Context.MODE_PRIVATE);
        // The default of true matches PreferencesProvider.Camera.getCameraPhotoshow.
        if (sharedPreferences.getBoolean("bar_ui_camera_photo", true)) {
            customPhotoEnable();

        } else {
            customPhotoDisable();
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(R.layout.select_bar_photo, parent, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case BIND_VIEW_ID:
                // The context is cast to Preferences, so this row must be hosted by that activity;
                // the pick result comes back to its onActivityResult with request code 400.
                Intent intent = CameraUtils.pickIntent(mContext);
                ((Preferences) mContext).startActivityForResult(intent, 400);
                break;

            case R.id.clear_saved_record:
                CameraUtils.saveSelectedPhotoInfo(mContext, null);
                setMessage(mContext.getString(R.string.bar_camera_no_select_photo));
                break;
        }
    }

    public void customPhotoEnable() {
        setSelfClickable(true);
        PhotoInfo selectedInfo = CameraUtils.getSelectedPhotoInfo(mContext);
        if (selectedInfo == null) {
            setMessage(mContext.getString(R.string.bar_camera_no_select_photo));
        } else {
            File selectedOne = new File(selectedInfo.getPhotoPath());
            // If a saved record's file no longer exists, the row shows the no-selection message,
            // but the record itself is left in place.
            if (selectedOne.exists()) {
                setMessage(selectedOne.getPath());
            } else {
                setMessage(mContext.getString(R.string.bar_camera_no_select_photo));
            }
        }
    }

    public void customPhotoDisable() {
        setSelfClickable(false);
        setMessage(mContext.getString(R.string.bar_camera_custom_closed));
    }

    /**
     * Uses mBindView and mIgvClearSavedRecord, which are only set in onBindView, so this must not
     * run before the row is bound.
     */
    private void setSelfClickable(boolean clickable) {
        setSelectable(clickable);
        if (clickable) {
            mBindView.setBackgroundResource(R.drawable.preference_list_bg_bottom);
            setEnabled(true);
            setSelectable(true);
            mIgvClearSavedRecord.setClickable(true);

        } else {
            mBindView.setBackgroundResource(R.drawable.bg_selection_03_pressed);
            setEnabled(false);
            setSelectable(false);
            mIgvClearSavedRecord.setClickable(false);
        }
    }

    /**
     * The null check lets this be called before binding, but the message is then dropped.
     */
    public void setMessage(String msg) {
        if (mTvSavedState != null) {
            mTvSavedState.setText(msg);
        }
    }
}
