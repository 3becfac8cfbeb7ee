/*
 * One selectable answer option, with a selection flag and an optional extended text field with its
 * prompt.
 */
package cn.melvirio.colorfulflower.bean;

public class Answer {
    public String id;
    public boolean is_extend;
    public String hint;// 扩展字段的提示语
    public String extend;// 扩展字段
    public String title;
    public boolean isSelect;
}
