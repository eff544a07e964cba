/*
 * One-method contract for anything that can start a download.
 */
package com.ixtanex.uhome.barui.http;

public interface Download {
    public void download();
}
