/*
 * Shared constants and preference helpers for the daily lottery. They cover the storage paths and
 * file names of the two share images, the show-lottery broadcast action, and a once-per-day record
 * kept in the com.ixtanex.uhome_preferences file. getLotteryOfToday starts a server query only
 * while today is not recorded as complete. setTodayLotteryFlag writes that record.
 */
package com.ixtanex.uhome.lottery;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LotteryCommon {
  
  
    public static final String BROADCAST_SHOW_LOTTERY_OF_SMARTAPP = "com.ixtanex.uhome.show_lottery";
    
    public static final String LOTTERY_PIC_PATH = "/data/data/com.ixtanex.uhome/lottery/";
    public static final String LOTTERY_PIC2_PATH = "/.Uhome/lottery/";

    public static final String LOTTERY_PIC_NAME = "lottery_pic.png";
    public static final String LOTTERY_PIC2_NAME = "lottery_pic2.png";
    /**
     * Stays -1 until setLastUpdateLotteryTime is first called. It is held in memory only, so it
     * resets when the process restarts.
     */
    private static long lastUpdateLotteryOfTodayTime = -1;
    /**
     * Two hours in milliseconds: 2 * 60 * 60 * 1000 = 7,200,000.
     */
    public static final long UPDATE_LOTTERY_TIME = 2 * 60 * 60 * 1000;
    private static final String PREF_LOTTERY_DATE = "lottery_date";
    private static final String PREF_LOTTERY_COMPLETE = "lottery_complete";

    public static void setLastUpdateLotteryTime() {
        lastUpdateLotteryOfTodayTime = System.currentTimeMillis();
    }

    public static long getLastUpdateLotteryTime() {
        return lastUpdateLotteryOfTodayTime;
    }

    /**
     * Returns the started request so the caller can read its fields once the download finishes, or
     * null when today is already done.
     */
    public static CommunicateForServer getLotteryOfToday(Context context) {
        Log.e("LotteryCommon","isCanJoinLotteryOfToday:"+isCanJoinLotteryOfToday(context));
        if (isCanJoinLotteryOfToday(context)) {
            return new CommunicateForServer(context,0);
        }
        return null;
    }

    public static void setLotteryOfToday(Context context) {
        new CommunicateForServer(context,1);
    }

    public static void setTodayLotteryFlag(Context context) {
        SharedPreferences uHomesp = context.getSharedPreferences(
                "com.ixtanex.uhome_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor uHomeEditor = uHomesp.edit();
        uHomeEditor.putString(PREF_LOTTERY_DATE,
                formatDateYMD(new Date(System.currentTimeMillis())));
        uHomeEditor.putBoolean(PREF_LOTTERY_COMPLETE, true);
        uHomeEditor.commit();
    }

    private static String formatDateYMD(Date d) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(d);
    }

    /**
     * Returns true unless the stored date equals today's yyyyMMdd and the complete flag is set.
     * For example, after setTodayLotteryFlag runs, it returns false for the rest of that calendar
     * day. On the next day the stored date no longer matches, so it returns true again.
     */
    private static boolean isCanJoinLotteryOfToday(Context context) {
        SharedPreferences uHomesp = context.getSharedPreferences(
                "com.ixtanex.uhome_preferences", Context.MODE_PRIVATE);
        String lotteryDate = uHomesp.getString(PREF_LOTTERY_DATE, "");
        boolean isHaveJoined = uHomesp.getBoolean(PREF_LOTTERY_COMPLETE, false);
        return  (lotteryDate.length()==0 || !lotteryDate.equals(formatDateYMD(new Date(System.currentTimeMillis()))))
                || !isHaveJoined;
    }
}
