/*
 * Single-method callback that receives an AppsCustomizeAsyncTask together with the
 * AsyncTaskPageData it works on.
 */
package com.ixtanex.uhome;

interface AsyncTaskCallback {
    void run(AppsCustomizeAsyncTask task, AsyncTaskPageData data);
}
