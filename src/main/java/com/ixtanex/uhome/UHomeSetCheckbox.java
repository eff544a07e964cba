/*
 * Extends CheckBox so a listener can veto each toggle before it happens.
 */
package com.ixtanex.uhome;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * 
 * UHomeSetCheckbox
 * 切换选中状态前可由监听器决定是否允许切换的CheckBox
 *
 */
public class UHomeSetCheckbox extends CheckBox{

    /** 在CheckboBox切换当前显示状态前，通过该接口的方法决定是否允许切换。 */
    public interface OnCheckStateChangingListener {
        /**
         * 当前对象的选中状态即将切换，询问监听器是否允许切换
         * 
         * @param checking
         *                        切换前是否为选中状态
         * @return 是否允许改变
         */
        boolean onChanging(boolean checking);
    }
    public UHomeSetCheckbox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UHomeSetCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UHomeSetCheckbox(Context context) {
        super(context);
    }
    
    OnCheckStateChangingListener mChangingListener;
    
    /**
    * 添加对选中状态即将改变的监听器，若不设置此监听器，则总是允许改变选中状态
    * 
    * @param lisenter
    *                 监听器
    */
    public void setOnCheckStateChangingListener(
            OnCheckStateChangingListener lisenter) {
        mChangingListener = lisenter;

    }
    
    @Override
    public void toggle() {
        // Clicks reach this through toggle. With no listener the state always flips; otherwise it
        // flips only when onChanging, given the state before the change, returns true. Calling
        // setChecked directly is not gated.
        if (mChangingListener == null
                || mChangingListener.onChanging(isChecked())) {
            super.toggle();
        }
    }

}
