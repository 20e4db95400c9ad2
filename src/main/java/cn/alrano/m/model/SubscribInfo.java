/*
 * Records one subscription: the item's last-update text, its id and a click value, exposed both as
 * public fields and through accessors. It is Parcelable; writeToParcel and the Parcel constructor
 * move the three values in the same order, item_last_update, id and click, and that order must
 * stay matched.
 */
package cn.alrano.m.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 订阅情况
 */

public class SubscribInfo implements Parcelable {
    public String item_last_update;  // date
    public int id;
    public int click;     //是否已点击

    public int getClick() {
        return click;
    }

    public void setClick(int click) {
        this.click = click;
    }

    public String getItem_last_update() {
        return item_last_update;
    }

    public void setItem_last_update(String item_last_update) {
        this.item_last_update = item_last_update;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Sets all three values at once; the no-argument constructor below leaves item_last_update
     * null and both ints 0.
     */
    public SubscribInfo(String item_last_update, int id, int click) {
        this.item_last_update = item_last_update;
        this.id = id;
        this.click = click;
    }

    public SubscribInfo() {
    }

    @Override
    public String toString() {
        return "SubscribInfo{" +
                "item_last_update='" + item_last_update + '\'' +
                ", id=" + id +
                ", click=" + click +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match SubscribInfo(Parcel): the string first, then the two ints.
        dest.writeString(this.item_last_update);
        dest.writeInt(this.id);
        dest.writeInt(this.click);
    }

    public SubscribInfo(Parcel in) {
        this.item_last_update = in.readString();
        this.id = in.readInt();
        this.click = in.readInt();
    }

    /**
     * Rebuilds instances and arrays through the Parcel constructor.
     */
    public static final Parcelable.Creator<SubscribInfo> CREATOR = new Parcelable.Creator<SubscribInfo>() {
        public SubscribInfo createFromParcel(Parcel source) {
            return new SubscribInfo(source);
        }

        public SubscribInfo[] newArray(int size) {
            return new SubscribInfo[size];
        }
    };
}
