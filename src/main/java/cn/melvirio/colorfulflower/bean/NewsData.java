/*
 * String fields for one news list entry; the date is kept unparsed.
 */
package cn.melvirio.colorfulflower.bean;

public class NewsData {
    public String id;
    public String title;
    public String description;
    public String date;
    public String img;
}
