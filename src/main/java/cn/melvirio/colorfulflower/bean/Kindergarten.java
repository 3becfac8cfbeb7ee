/*
 * Plain string fields for one kindergarten's id, name, address and area.
 */
package cn.melvirio.colorfulflower.bean;

//幼儿园
public class Kindergarten {
    public String id;
    public String name;
    public String address;
    public String area;
}
