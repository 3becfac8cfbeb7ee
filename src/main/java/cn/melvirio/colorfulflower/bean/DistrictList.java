/*
 * Serializable leaf of the place tree: a district id and name, held in CityList.Children.
 */
package cn.melvirio.colorfulflower.bean;

import java.io.Serializable;

public class DistrictList implements Serializable{
	private static final long serialVersionUID = 1L;
	public String Id;
	public String Name;
}
