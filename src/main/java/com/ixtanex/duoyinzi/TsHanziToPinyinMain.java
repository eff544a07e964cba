/*
 * Turns contact names into phone-keypad digit strings and pinyin spellings, using the code-point
 * table kept in TsResourceHelper.unicode_pinyin_tab. Each public method that needs the table first
 * loads it through TsHanziToPinyinResource while the shared field is still null, then works char
 * by char. isHanzi decides by table membership, TsPinyinHelper supplies each hanzi's readings, and
 * getGroupOfList expands the per-char choices into every combination. Digit results join the
 * different combinations with "/" and separate the name suffixes with spaces.
 * getFirstCharFromPinyin works on text that is already spelled out and reads no table.
 */
package com.ixtanex.duoyinzi;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TsHanziToPinyinMain {

    private static final String SPLIT_DIGIT = "/";
    private static final int CHAR_MAX_ASCII = 256;

    /**
     * A char counts as hanzi when its code point, as uppercase hex without leading zeros ('A'
     * gives "41"), is a key in the table. A key whose value is invalid still counts, and its
     * reading then comes back as {""}. getInstance() alone does not fill the table, so callers
     * load it before this runs.
     */
    private static boolean isHanzi(char tmpChar){
        String hexStr = Integer.toHexString(tmpChar).toUpperCase();
        if(TsResourceHelper.unicode_pinyin_tab == null){
            TsHanziToPinyinResource.getInstance();
        }
        return TsResourceHelper.unicode_pinyin_tab.containsKey(hexStr);
    }

    /**
     * Stops at the first char that isHanzi accepts; a null or empty str gives false.
     */
    public static boolean isContainHanzi(Context context, String str){
        if(TsResourceHelper.unicode_pinyin_tab == null){
            TsHanziToPinyinResource.getInstance().initPinyinTabToProperties(context);
        }
        if(str != null){
            for(int i = 0;i < str.length();i++){
                char c = str.charAt(i);
                if(isHanzi(c)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 将一个汉字转化成的拼音转化为键盘数字
     */
    private static String charToNumber(String res){
        // Each letter is lowercased before mapping, so "Zhang" and "zhang" both give "94264"; null
        // or empty input gives "".
        if(res == null || res.length() == 0){
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for(int i = 0;i < res.length();i++){
            sb.append(getNumberFromChar(Character.toLowerCase(res.charAt(i))));
        }
        return sb.toString();
    }
    /**
     * 根据拼音中的字母生成对应的数字
     */
    private static String getNumberFromChar(char c) {
        // Keypad groups: a-c gives 2, d-f 3, g-i 4, j-l 5, m-o 6, p-s 7, t-v 8, w-z 9. Digits pass
        // through unchanged, and any other char, such as a space, maps to "" and drops out.
        return c >= 'a' && c <= 'c' ? "2":
                c >= 'd' && c <= 'f' ? "3":
                        c >= 'g' && c <= 'i' ? "4":
                                c >= 'j' && c <= 'l' ? "5":
                                        c >= 'm' && c <= 'o' ? "6":
                                                c >= 'p' && c <= 's' ? "7":
                                                        c >= 't' && c <= 'v' ? "8":
                                                                c >= 'w' && c <= 'z' ? "9":
                                                                        '0' <= c && c <= '9' ? c + "" :
                                                                                "";
    }

    private static String saveHanziToPinyinRet(Set<String> allPinyinList){
        if(allPinyinList == null || allPinyinList.size() == 0){
            return null;
        }
        // The strings are joined with "/" in HashSet iteration order, which is not fixed. Readings
        // that map to the same digits appear only once.
        StringBuilder sb = new StringBuilder();
        String[] tmp = allPinyinList.toArray(new String[allPinyinList.size()]);
        for(int i = 0;i < tmp.length;i++){
            sb.append(tmp[i]);
            if(i != tmp.length - 1){
                sb.append(SPLIT_DIGIT);
            }
        }
        return sb.toString();
    }
    /**
     * 获取名字中的汉字拼音首字母，返回其对应的键盘数字表示
     */
    private static String getFirstCharNumberFromPinYin(List<String[]> pinyin){
        // Each entry of pinyin holds one position's choices: the initials of a hanzi's readings,
        // or one non-hanzi char. Every combination becomes one digit string, so {"z","c"} followed
        // by {"s"} gives "97" and "27", joined as "97/27" or "27/97".
        Set<String> allPinyin = new HashSet<String>();
        List<String[]> ls = getGroupOfList(pinyin);
        StringBuilder sb = new StringBuilder();
        if(ls != null){
            for(int i = 0;i < ls.size();i++){
                String[] tmp = ls.get(i);
                for(int j = 0; j < tmp.length;j++){
                   sb.append(charToNumber(tmp[j]));
                }
                allPinyin.add(sb.toString());
                sb.setLength(0);
            }
        }else{
            return null;
        }
        return saveHanziToPinyinRet(allPinyin);
    }
    /**
     * 获取名字中的汉字全拼，返回其对应的键盘数字表示
     */
    private static String getAllNumberFromPinYin(List<String[]> pinyin){
        // Works like the initials version but on full readings, so a position {"zhang"} adds
        // "94264" to each combination.
        Set<String> allPinyin = new HashSet<String>();
        List<String[]> ls = getGroupOfList(pinyin);
        StringBuilder sb = new StringBuilder();
        if(ls != null){
            for(int i = 0;i < ls.size();i++){
                String[] tmp = ls.get(i);
                for(int j = 0; j < tmp.length;j++){
                    sb.append(charToNumber(tmp[j]));
                }
                allPinyin.add(sb.toString());
                sb.setLength(0);
            }
        }else{
            return null;
        }
        return saveHanziToPinyinRet(allPinyin);
    }
    /**
     * Walks the cartesian product in odometer order, with the first position changing fastest.
     * {a,b},{x},{c,d} gives axc, bxc, axd, bxd. The do-while always adds the starting all-zero
     * group, so the result is never empty, and an empty list gives one empty group.
     */
    private static List<String[]> getGroupOfList(List<String[]> pinyin){
        List<String[]> retList = new ArrayList<>();
        int[] counter = getCounterArray(pinyin);
        do{
            retList.add(getCurrentGroup(counter,pinyin));
        } while (!isAllGroupOver(counter, pinyin));
        return retList;
    }

    private static int[] getCounterArray(List<String[]> pinyin){
        return new int[pinyin.size()];
    }

    private static String[] getCurrentGroup(int[] counter, List<String[]> pinyin){
        String[] ret = new String[counter.length];
        for(int i = 0;i < counter.length;i++){
            ret[i] = pinyin.get(i)[counter[i]];
        }
        return ret;
    }

    /**
     * Advances counter with a carry: the first position below its last index is incremented and
     * the positions before it are reset to 0. When every position was already at its last index,
     * all are reset and true ends the loop. getCurrentGroup reads counter before each call.
     */
    private static boolean isAllGroupOver(int[] counter, List<String[]> pinyin){
        boolean isOver = true;
        for(int i = 0;i < counter.length;i++){
            if(counter[i] < pinyin.get(i).length - 1){
                counter[i]++;
                isOver = false;
                break;
            }
            counter[i] = 0;
        }
        return isOver;
    }

    /**
     * Returns every suffix, longest first: "abc" gives "abc", "bc", "c". An empty name gives an
     * empty list.
     */
    private static List<String> cutFullName(String fullName){
        List<String> ret = new ArrayList<String>();
        for(int i = 0;i < fullName.length();i++){
            ret.add(fullName.substring(i, fullName.length()));
        }
        return ret;
    }

    /**
     * For each suffix, builds the per-char choice arrays, expands them into digit strings and
     * appends a space, giving one group per suffix with a trailing space: "ab" gives "22 2 ". ret
     * is cleared between suffixes so their chars don't mix.
     */
    private static String getAllNumberFromPinYin(String name){
        StringBuilder sb = new StringBuilder();
        List<String[]> ret = new ArrayList<>();
        List<String> subName = cutFullName(name);
        for(int i = 0;i < subName.size();i++){
            for(int j = 0;j < subName.get(i).length();j++){
                char ch = subName.get(i).charAt(j);
                if(isHanzi(ch)){
                   ret.add(TsPinyinHelper.getHanziPinyinArray(ch));
                }else{
                   ret.add(new String[]{String.valueOf(ch)});
                }
            }
            sb.append(getAllNumberFromPinYin(ret));
            ret.clear();
            sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * A hanzi becomes three positions: a space, its readings, and a space. A hanzi with readings
     * {x, y} followed by 'b' therefore gives " x b" and " y b". An empty name gives one empty
     * string.
     */
    private static ArrayList<String> getHanziToPinyinDivideStrList(String name){
        ArrayList<String> ret = new ArrayList<>();
        ArrayList<String[]> wordMultiList = new ArrayList<>();
        int j =0;
        for(j = 0;j < name.length();j++){
            char ch = name.charAt(j);
            if(isHanzi(ch)){
                wordMultiList.add(new String[]{" "});
                wordMultiList.add(TsPinyinHelper.getHanziPinyinArray(ch));
                wordMultiList.add(new String[]{" "});
            }else{
                wordMultiList.add(new String[]{String.valueOf(ch)});
            }
        }
        List<String[]> groupStrList = getGroupOfList(wordMultiList);
        StringBuilder sb = new StringBuilder();
        if(groupStrList != null){
            for(int i = 0;i < groupStrList.size();i++){
                String[] tmp = groupStrList.get(i);
                for(j = 0; j < tmp.length;j++){
                    sb.append(tmp[j]);
                }
                ret.add(sb.toString());
                sb.setLength(0);
            }
        }else{
            return ret;
        }
        return ret;
    }



    /**
     * Runs the same suffix loop as the full-spelling version, but a hanzi adds only the first
     * letter of each reading, so it contributes one digit per combination.
     */
    private static String getInitialNumberFromPinYin(String name){
        StringBuilder sb = new StringBuilder();
        List<String[]> ret = new ArrayList<>();
        List<String> subName = cutFullName(name);
        for(int i = 0;i < subName.size();i++){
            for(int j = 0;j < subName.get(i).length();j++){
                char ch = subName.get(i).charAt(j);
                if(isHanzi(ch)){
                    ret.add(TsPinyinHelper.getHanziInitialPinyin(ch));
                }else{
                    ret.add(new String[]{String.valueOf(ch)});
                }
            }
            sb.append(getFirstCharNumberFromPinYin(ret));
            ret.clear();
            sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * @param name 通讯录联系人名
     * @return 包含联系人名的所有字母全拼数，首字母数的字符串
     */
    public static String nameToDigit(Context context, String name) {
        if(TsResourceHelper.unicode_pinyin_tab == null){
             TsHanziToPinyinResource.getInstance().initPinyinTabToProperties(context);
        }
        // The full-spelling part ends with a space when name is non-empty, which keeps the two
        // parts apart: "ab" gives "22 2 22 2 ".
        return getAllNumberFromPinYin(name) + getInitialNumberFromPinYin(name);
    }


    /**
     * @param name 通讯录联系人名
     * @return 以空格分隔的汉字，英文单字字符串
     */
    public static String divideNameByHanzi(Context context, String name){
        if(TsResourceHelper.unicode_pinyin_tab == null){
            TsHanziToPinyinResource.getInstance().initPinyinTabToProperties(context);
        }
        char tmpChar;
        StringBuffer retSB = new StringBuffer();
        for(int i=0; i < name.length(); i++){
            tmpChar = name.charAt(i);
            // Each hanzi is padded on both sides, so adjacent hanzi end up two spaces apart, while
            // runs of other chars such as "ab" stay joined.
            if(isHanzi(tmpChar)){
                retSB.append(' ');
                retSB.append(tmpChar);
                retSB.append(' ');
            }else {
                retSB.append(tmpChar);
            }
        }
        return retSB.toString();
    }

    /**
     * @param name 通讯录联系人名
     * @return 字符串列表，返回汉字拼音对应的所有组合，每个汉字的拼音前后各带一个空格；非汉字原样保留.
     */
    public static ArrayList<String> nameHanziToPinyin(Context context, String name) {
        if(TsResourceHelper.unicode_pinyin_tab == null){
            TsHanziToPinyinResource.getInstance().initPinyinTabToProperties(context);
        }
        return getHanziToPinyinDivideStrList(name);
    }




    /**
      * 获取全拼的首字母
     */
    public static String getFirstCharFromPinyin(String pinyinStr) {
         if(pinyinStr != null){
            String pinyinLowStr = pinyinStr.toLowerCase();
            StringBuffer sb = new StringBuffer();
            // Splits on single spaces and keeps the first letter or digit of each non-blank part:
            // "Zhang San" gives "zs". A part with neither adds nothing, and null input returns
            // null.
            String[] partStrs = pinyinLowStr.split(" ");
            for ( String partStr :partStrs ){
                if(partStr!=null && !"".equals(partStr.trim())){
                    String firstCharStr = getFirstStr(partStr);
                    if(!"".equals(firstCharStr)){
                        sb.append(firstCharStr);
                    }
                }
            }
            return sb.toString();
        }
        return null;
    }

     /**
      * 获取每个汉字拼音的首字母
      */
     private static String getFirstStr(String partStr) {
         String ret = "";
         for(int i = 0;i < partStr.length();i++){
             char tmp = partStr.charAt(i);
             // Only lowercase letters match, which is why the caller lowercases first. Leading
             // chars such as "-" are skipped, and a part with no match gives "".
             if( 'a' <= tmp && tmp <= 'z'
                     || '0' <= tmp && tmp <= '9'){
                 ret = String.valueOf(tmp);
                 break;
             }
         }
         return ret;
     }

}
