package com.ixtanex.uhome;

/**
 * What a drawer page's loading task loads.
 */
class AsyncTaskPageData {
}
