/*
 * A news category with its id, name and its list of CateItem sub-entries.
 */
package cn.melvirio.colorfulflower.bean;

import java.util.List;

public class NewsCate {
    public String id;
    public String name;
    public List<CateItem> items;
}
