/*
 * String-only teacher record; no field has a default value, so unset ones stay null.
 */
package cn.melvirio.colorfulflower.bean;

//老师
public class Teacher {
    public String id;
    public String name;
    public String avater;// 老师头像
    public String schoolname;// 学校名字
}
