/*
 * Serializable message entry; both its read flag and its time are kept as raw strings, not typed
 * values.
 */
package cn.melvirio.colorfulflower.bean;

import java.io.Serializable;

public class MsgItem implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public String id;
	public String title;
	public String contents;
	public String add_time;
	public String is_read;
}
