/*
 * Id and name pair, held as the items list of a NewsCate.
 */
package cn.melvirio.colorfulflower.bean;

public class CateItem {
    public String id;
    public String name;
}
