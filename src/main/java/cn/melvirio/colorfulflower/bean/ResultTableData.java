/*
 * One row of the summary table: a programme code and name plus seven data columns, all held as
 * text.
 */
package cn.melvirio.colorfulflower.bean;

/**
 * 数据汇总表的一行：code 0 表头，1 第一行，2 其余
 */
public class ResultTableData {
	public int code;
	public String programcode;
	public String programname;
	public String data1;
	public String data2;
	public String data3;
	public String data4;
	public String data5;
	public String data6;
	public String data7;
}
