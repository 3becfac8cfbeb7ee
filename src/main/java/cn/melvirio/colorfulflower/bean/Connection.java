/*
 * Serializable contact record whose string fields all start as empty strings, so a freshly built
 * instance has no null fields.
 */
package cn.melvirio.colorfulflower.bean;

import java.io.Serializable;

public class Connection implements Serializable {
    public String name = "";
    public String title = "";

    public String age = "";
    public String job = "";
    public String degree_id = "";
    public String interest = "";
    public String is_drink = "";
    public String health = "";
    public String phone = "";
    public String email = "";
    public String education_degree = "";
}
