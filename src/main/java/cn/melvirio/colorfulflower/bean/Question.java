/*
 * Question with its options and the user's input: a type code, filled-in text, extra text and the
 * chosen option id.
 */
package cn.melvirio.colorfulflower.bean;

import java.util.List;

public class Question {
    public String title;
    public String id;
    public int type;// 类型
    public String answerText;// 问卷中填空所填写的内容
    public String extendC;

    public List<Answer> answers;
    public List<String> titles;
    public String selectid;// 选中的选项ID
}
