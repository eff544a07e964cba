package com.ixtanex.uhome;

/**
 * A delayed call to an OnAlarmListener.
 */
class Alarm {
}
