/*
 * Holds the single shared instance that loads the code-point-to-pinyin table from an asset into
 * TsResourceHelper.unicode_pinyin_tab and answers per-char reading lookups from it.
 * initPinyinTabToProperties has to run before any lookup, because getHanziPinyinFromTable reads
 * the shared table directly. Table values are parsed as a bracketed, space-separated list of
 * readings. Values that are not bracketed, or that equal "(none0)", count as having no reading.
 */
package com.ixtanex.duoyinzi;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.Properties;

public class TsHanziToPinyinResource {
    /**
     * getInstance returns sInstance, which starts as this object. The instance keeps no fields of
     * its own, so the loaded table lives in TsResourceHelper.
     */
    private static final TsHanziToPinyinResource INSTANCE = new TsHanziToPinyinResource();
    private static TsHanziToPinyinResource sInstance = INSTANCE;
    /***
     * 每一个汉字的unicode对应有1个或多个拼音的映射文件
     */
    private static final String UNICODE_TO_PINYIN_FILE_NAME = "ts_unicode_to_hanyu_pinyin.txt";
    private static final String NONE_STR = "(none0)";
    private static final String START_BRACKET = "(";
    private static final String END_BRACKET = ")";
    private static final String SPLIT = " ";

    TsHanziToPinyinResource(){
    }
    /**
     * Only the first caller loads the table; the others wait for it. The table is assigned once
     * loaded, so no caller sees it half filled. If load throws IOException, the partly filled table
     * stays in place and is not reloaded later, because it is no longer null.
     */
    public synchronized void initPinyinTabToProperties(Context context){
        if(TsResourceHelper.unicode_pinyin_tab == null){
            Properties tab = new Properties();
            BufferedInputStream bs = TsResourceHelper.getTableInputStream(context, UNICODE_TO_PINYIN_FILE_NAME);
            try {
                 tab.load(bs);
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                TsResourceHelper.unicode_pinyin_tab = tab;
                if(bs != null){
                    try {
                        bs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

    }

    /**
     * @param ch 汉字
     * @return 汉字的所有拼音字符串数组
     */
    String[] getHanziPinyinArray(char ch){
        String[] ss;
        String pinyinRet = getHanziPinyinFromTable(ch);
        if(pinyinRet != null){
            //有效汉字拼音
            int indexOfStartBracket = pinyinRet.indexOf(START_BRACKET);
            int indexOfEndBracket = pinyinRet.lastIndexOf(END_BRACKET);
            // Takes the text between the first "(" and the last ")" and splits it on single
            // spaces, so "(ab1 cd2)" yields {"ab1", "cd2"}. A missing or invalid value yields
            // {""}, which later maps to no digits.
            ss = pinyinRet.substring(indexOfStartBracket+START_BRACKET.length(), indexOfEndBracket).split(SPLIT);
        }else{
            //文件读取不到的情况,不处理
            ss = new String[]{""};
        }
        return ss;
    }
    /**
     * @param ch 汉字
     * @return 汉字拼音首字母数组
     */
    String[] getHanziPinyinInitialArray(char ch){
        String pinyinRet = getHanziPinyinFromTable(ch);
        String[] tmp;
        if(pinyinRet != null){
            //有效汉字拼音
            int indexOfStartBracket = pinyinRet.indexOf(START_BRACKET);
            int indexOfEndBracket = pinyinRet.lastIndexOf(END_BRACKET);
            // Each reading is cut to its first char, so "(ab1 cd2)" gives {"a", "c"}.
            tmp = pinyinRet.substring(indexOfStartBracket+START_BRACKET.length(), indexOfEndBracket).split(SPLIT);
            String[] ss = new String[tmp.length];
            if(tmp != null){
                for(int i = 0;i < tmp.length;i++){
                    ss[i] = tmp[i].substring(0, 1);
                }
                return ss;
            }
        }
        //无效拼音时与全拼一致，返回空字符串
        return new String[]{""};
    }

    private boolean isValidPinyin(String pinyin){
        // A value is usable only when it is bracketed at both ends and is not "(none0)". The
        // shortest such value, "()", still gives valid substring bounds and yields {""}.
        return pinyin!=null && !pinyin.equals(NONE_STR) && pinyin.startsWith(START_BRACKET) && pinyin.endsWith(END_BRACKET);
    }
    private String getHanziPinyinFromTable(char ch){
        // Keys are uppercase hex code points without leading zeros, the same form that isHanzi
        // checks.
        String hexStr = Integer.toHexString(ch).toUpperCase();
        String ret = TsResourceHelper.unicode_pinyin_tab.getProperty(hexStr);
        //文件存在无效拼音
        if(!isValidPinyin(ret)){
            ret = null;
        }
        return ret;
    }

    public static final TsHanziToPinyinResource getInstance(){
        return sInstance;
    }

}
