package cn.melvirio.colorfulflower.bean;

import java.util.List;

//APP请求承载类
public class DataTable {
    //数据项集合
    public List<ResultTableData> itemDataList;
}
