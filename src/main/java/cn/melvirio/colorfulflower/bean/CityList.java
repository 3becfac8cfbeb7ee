/*
 * Serializable middle level of the place tree: a city with its id, name and list of DistrictList
 * children.
 */
package cn.melvirio.colorfulflower.bean;

import java.io.Serializable;
import java.util.List;

public class CityList implements Serializable{
	private static final long serialVersionUID = 1L;
	public String Id;
	public String Name;
	public List<DistrictList> Children;
}
