/*
 * Empty class with no fields or methods; it carries no data.
 */
package cn.melvirio.colorfulflower.bean;

public class News {

}
