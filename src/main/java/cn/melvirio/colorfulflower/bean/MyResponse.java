/*
 * All three fields are strings with no defaults, so unset ones stay null.
 */
package cn.melvirio.colorfulflower.bean;

/**
 * 用户提交问卷的回答类
 *
 */
public class MyResponse {
    public String id;
    public String contents;
    public String extend;
}
