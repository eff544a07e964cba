package com.ixtanex.uhome;

/**
 * A drawer page's loading task.
 */
class AppsCustomizeAsyncTask {
}
