/*
 * Declares how a zoomable view exposes, replaces and inverts its android.graphics.Matrix
 * transform.
 */
package com.ixtanex.uhome.common;

import android.graphics.Matrix;

/**
 * 具有缩放功能的View需要实现的接口。
 */
public interface IUHomeTransform {
    public Matrix getTransform();
    public void setTransform(Matrix matrix);
    public Matrix getInvertTransform();
}
