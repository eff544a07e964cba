package com.ixtanex.duoyinzi;

/**
 * 获取每个汉字的拼音工具类
 */
public class TsPinyinHelper {
    /**
     * @param ch 汉字unicode编码
     * @return 返回汉字的拼音集合字符串数组
     */
    public static String[] getHanziPinyinArray(char ch){
        return TsHanziToPinyinResource.getInstance().getHanziPinyinArray(ch);
    }

    /**
     * @param ch 汉字
     * @return 汉字拼音首字母字符串
     */
    static String[] getHanziInitialPinyin(char ch){
        return  TsHanziToPinyinResource.getInstance().getHanziPinyinInitialArray(ch);
    }
}
