/*
 * Records one play-history entry for a user: the item id, whether it was finished, the stop time,
 * the nested HistoryItemInfo and an expand flag, all through plain getters and setters with no
 * checks.
 */
package cn.alrano.m.model;

public class HistoryInfo{

    private int uid;//	用户ID
    private int item_id;// 播放的item_id
    private boolean is_complete; // 是否听完
    private int stop_time; // 停止时间
    /**
     * Held by reference: getItem returns the same object setItem stored, and it is null until set.
     */
    private HistoryItemInfo item;
    private boolean expand;

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getItem_id() {
        return item_id;
    }

    public void setItem_id(int item_id) {
        this.item_id = item_id;
    }

    public boolean isIs_complete() {
        return is_complete;
    }

    public void setIs_complete(boolean is_complete) {
        this.is_complete = is_complete;
    }

    public int getStop_time() {
        return stop_time;
    }

    public void setStop_time(int stop_time) {
        this.stop_time = stop_time;
    }

    public HistoryItemInfo getItem() {
        return item;
    }

    public void setItem(HistoryItemInfo item) {
        this.item = item;
    }
}
