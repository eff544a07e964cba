/*
 * Stacks two centered ImageViews in one frame so a dot image can be drawn over a back image.
 */
package com.ixtanex.uhome;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class UAppScreenNumViewFrameLayout extends FrameLayout{

    private ImageView imageViewFront,imageViewBack;
    
    public UAppScreenNumViewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Only this constructor creates the two image views; with the other constructors both getters
     * return null.
     */
    public UAppScreenNumViewFrameLayout(Context context) {
        super(context);
        imageViewFront = new ImageView(context);
        imageViewFront.setScaleType(ImageView.ScaleType.CENTER);
        imageViewBack = new ImageView(context);
        imageViewBack.setScaleType(ImageView.ScaleType.CENTER);
        // The back image is added first so the front image draws over it.
        addView(imageViewBack);
        addView(imageViewFront);
    }

    public UAppScreenNumViewFrameLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImageView getImageViewFront() {
        return imageViewFront;
    }
    
    public ImageView getImageViewBack() {
        return imageViewBack;
    }    
}
