/*
 * Holds an id, a name and an avatar value, all as strings.
 */
package cn.melvirio.colorfulflower.bean;

public class TClass {

    public String id;
    public String name;
    public String avater;// 老师头像
}
