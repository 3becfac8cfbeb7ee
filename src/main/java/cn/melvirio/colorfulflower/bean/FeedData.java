/*
 * Holds one feedback entry, with its score and number kept as strings.
 */
package cn.melvirio.colorfulflower.bean;

public class FeedData {
    public String content;
    public String score;
    public String number;
    public String project;
}
