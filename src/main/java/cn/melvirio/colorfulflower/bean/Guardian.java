/*
 * Plain string fields for one guardian contact, with no defaults or validation.
 */
package cn.melvirio.colorfulflower.bean;

//监护人
public class Guardian {
    public String name;
    public String phone;
    public String workplace;
    public String relation;
}
