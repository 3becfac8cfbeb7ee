/*
 * Plain data holder for an ad entry with public fields; its finalize override only calls the
 * superclass version.
 */
package cn.melvirio.colorfulflower.bean;

public class Ad {
    public String id;
    public String img;
    public String type;
    public String title;
    public String time;
    public int sid;
    public String content;
    public int src;
    public String skip_id;
    public String goodsid;

    /**
     * 垃圾回收方法
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
