/*
 * Maps a month number to its Chinese month name.
 */
package cn.melvirio.colorfulflower.utils;

public class OrtherUtils {
    /**
     * Accepts 1 to 12, where 1 gives "一月份" and 12 gives "十二月份". Any other value, such as 0 or 13,
     * matches no case and returns the empty string, so callers that need a label should check the
     * range first.
     */
    public static String getChineneMonth(int month) {
        String s = "";
        switch (month) {
            case 1:
                s = "一月份";
                break;
            case 2:
                s = "二月份";
                break;
            case 3:
                s = "三月份";
                break;
            case 4:
                s = "四月份";
                break;
            case 5:
                s = "五月份";
                break;
            case 6:
                s = "六月份";
                break;
            case 7:
                s = "七月份";
                break;
            case 8:
                s = "八月份";
                break;
            case 9:
                s = "九月份";
                break;
            case 10:
                s = "十月份";
                break;
            case 11:
                s = "十一月份";
                break;
            case 12:
                s = "十二月份";
                break;
        }
        return s;
    }
}
