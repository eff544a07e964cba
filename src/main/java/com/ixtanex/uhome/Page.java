/*
 * Access to and removal of the child views on one page, each addressed by its index within that
 * page.
 */
package com.ixtanex.uhome;

import android.view.View;

interface Page {
    public int indexOfChildOnPage(View v);
    public int getPageChildCount();
    public View getChildOnPageAt(int i);
    public void removeAllViewsOnPage();
    public void removeViewOnPageAt(int i);
}
