/*
 * Callback that receives the Alarm that fired.
 */
package com.ixtanex.uhome;

interface OnAlarmListener {
    void onAlarm(Alarm alarm);
}
