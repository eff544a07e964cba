/*
 * Carries whether a request succeeded; the flag stays false until set true.
 */
package com.ixtanex.uhome.barui.http;

public class CommonResponse {
    /*请求结果 成功 true*/
    private boolean requstResult = false;

    public void setRequstResult(boolean result) {
        this.requstResult = result;
    }

    public boolean getRequstResult() {
        return requstResult;
    }
}
