/*
 * Draws one recent-call entry as a vertical stack: a frame that overlays a contact photo with a
 * call-type image, then a one-line name-or-number label and a one-line call-time label, all sized
 * from the bar item height. Callers first store the name and number with setCallerName and
 * setCallerNumber, then call setNumberOrName to choose the label text. The time, photo and
 * call-type image are set directly on their views, and getNumber returns the stored number for
 * dialing.
 */
package com.ixtanex.uhome.barui.layout.userlayout.dialer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanex.uhome.LauncherApplication;
import com.ixtanex.uhome.barui.common.Utils;

public class CallLogIconView extends LinearLayout {
    private FrameLayout contactsPhotoLayout = null;
    private ImageView photoImage = null;
    private ImageView photoBackImage = null;
    private TextView callerNameOrNumber = null;
    /**
     * These start as empty strings rather than null, and the setters ignore null, so each field
     * holds the last non-null value passed in.
     */
    private String callerName = "";
    private String callerNumber = "";
    private TextView callTimeView = null;
    /**
     * Bar item height, read once in the constructor; every child size and margin below is a
     * fraction of it.
     */
    private int itemHeight = 0;
    public CallLogIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemHeight = Utils.getItmeHeight(getContext(),LauncherApplication.isScreenLarge());
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        contactsPhotoLayout = new FrameLayout(context);
        addView(contactsPhotoLayout);
        // The child is added before its layout params are read: addView gives it default
        // LinearLayout params, so this cast succeeds. Before addView, getLayoutParams would return
        // null.
        LayoutParams ll = (LayoutParams) contactsPhotoLayout.getLayoutParams();
        ll.width = LayoutParams.WRAP_CONTENT;
        ll.height = LayoutParams.WRAP_CONTENT;
        // Example: an itemHeight of 120 gives a 5 px top margin, a 50 px photo inside a 60 px
        // call-type image, and two 20 px text rows, 105 px in total.
        ll.topMargin = ((itemHeight/2)/3)/4;
        contactsPhotoLayout.setLayoutParams(ll);
        photoImage = new ImageView(getContext());
        contactsPhotoLayout.addView(photoImage);
        FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) photoImage.getLayoutParams();
        fl.width = itemHeight/2-10;
        fl.height = itemHeight/2-10;
        fl.gravity = Gravity.CENTER;
        photoImage.setLayoutParams(fl);
        // Added after the photo, so the FrameLayout draws the call-type image on top of it. Being
        // 10 px larger and centered, it extends 5 px beyond the photo on each side.
        photoBackImage = new ImageView(getContext());
        contactsPhotoLayout.addView(photoBackImage);
        FrameLayout.LayoutParams fl1 = (FrameLayout.LayoutParams) photoBackImage.getLayoutParams();
        fl1.width = itemHeight/2;
        fl1.height = itemHeight/2;
        fl1.gravity = Gravity.CENTER;
        photoBackImage.setLayoutParams(fl1);       
        callerNameOrNumber = new TextView(getContext());
        callerNameOrNumber.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        callerNameOrNumber.setText("");
        callerNameOrNumber.setTextSize(11);
        callerNameOrNumber.setEllipsize(TextUtils.TruncateAt.END);
        callerNameOrNumber.setMaxLines(1);
        callerNameOrNumber.setTextColor(Color.parseColor("#999999"));
        addView(callerNameOrNumber);
        LayoutParams ll1 = (LayoutParams) callerNameOrNumber.getLayoutParams();
        ll1.height = (itemHeight/2)/3;
        callerNameOrNumber.setLayoutParams(ll1);
        callTimeView = new TextView(getContext());
        callTimeView.setGravity(Gravity.TOP| Gravity.CENTER_HORIZONTAL);
        callTimeView.setText("");
        callTimeView.setTextSize(11);
        callTimeView.setEllipsize(TextUtils.TruncateAt.END);
        callTimeView.setMaxLines(1);
        callTimeView.setTextColor(Color.parseColor("#CCCCCC"));
        addView(callTimeView);
        LayoutParams ll2 = (LayoutParams) callTimeView.getLayoutParams();
        ll2.height = (itemHeight/2)/3;
        callTimeView.setLayoutParams(ll2);
    }
    public CallLogIconView(Context context) {
        this(context,null);
    }
    public CallLogIconView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }
    /**
     * set caller name
     * @param name,caller name
     */
    public void setCallerName(String name){
        // A null name is ignored and the previous name is kept, while an empty string clears it.
        if(name != null){
            callerName = name;
        }        
    }
    /**
     * set caller number
     * @param number,caller number
     */
    public void setCallerNumber(String number){
        // Same rule as the name: null is ignored, and an empty string clears the number.
        if(number != null){
            callerNumber = number;
        }        
    }
    /**
     * show the caller name, or the number if there is no name
     */
    public void setNumberOrName(){
        // Only the stored fields are read, so both setters must run first. With neither a name nor
        // a number, it returns without touching the label, which keeps whatever text it already
        // shows.
        if(callerName == null || callerName.length() == 0){
            if(callerNumber == null || callerNumber.length() == 0){
                return;
            }else{
                // A non-empty result from GetCallLog.getErrorNumber is shown in place of the raw
                // number. A null or empty result falls back to the number itself.
                String tmpName = GetCallLog.getErrorNumber(getContext(), callerNumber);
                if(tmpName == null || tmpName.length() == 0){
                    callerNameOrNumber.setText(callerNumber);
                }else{
                    callerNameOrNumber.setText(tmpName);
                }
            }
        }else{
            callerNameOrNumber.setText(callerName);
        }
    }
    /**
     * set call time
     * @param time,text of call time
     */
    public void setCallTime(String time){
        if(callTimeView != null){
            callTimeView.setText(time);
        }
    }
    /**
     * set image of photo
     * @param srcId,id of photo
     */
    public void setImageViewRsc(int srcId){
        photoImage.setImageResource(srcId);
    }
    /**
     * set image of photo
     * @param bitmap,bitmap of photo
     */
    public void setImageViewRsc(Bitmap bitmap){
        photoImage.setImageBitmap(bitmap);
    }
    /**
     * set image of incoming, outgoing or missed call
     * @param srcId,id of incoming, outgoing or missed call
     */
    public void setCallTypeImage(int srcId){
        photoBackImage.setImageResource(srcId);
    }
    public String getNumber(){
        // callerNumber starts as "" and never becomes null, so this returns the last non-null
        // number set, or "" if none was set.
        if(callerNameOrNumber != null){
            if(callerNumber != null){
                return callerNumber;
            }
        }
        return "";
    }
}
