/*
 * Data holder for a child's identity, gender, school and group, all kept as strings.
 */
package cn.melvirio.colorfulflower.bean;

public class Child {
    public String id;
    public String name;
    public String gender;// 性别
    public String school_name;// 所属学校
    public String pinyin;
    public String group_id;
}
