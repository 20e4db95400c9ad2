/*
 * Describes one child entry of a live lesson: title, lesson id, item id, channel id, stream URLs
 * and type, all strings except the URL list. It is Parcelable: the Parcel constructor reads fields
 * back in the order writeToParcel writes them, and CREATOR links the framework to that
 * constructor.
 */
package cn.alrano.m.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class LiveItemInfo implements Parcelable {
    private String title; // 子项的标题
    private String lesson_id; // 专辑的id
    private String item_id; // 子项目的id
    private String channel_id; // 判断是否能播放
    /**
     * May be null; parceled with writeList and restored with readArrayList using UrlInfo's class
     * loader.
     */
    private List<UrlInfo> url; // 直播的串流地址
    private String lesson_type; //直播的类型

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLesson_id() {
        return lesson_id;
    }

    public void setLesson_id(String lesson_id) {
        this.lesson_id = lesson_id;
    }

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public List<UrlInfo> getUrl() {
        return url;
    }

    public void setUrl(List<UrlInfo> url) {
        this.url = url;
    }

    public String getLesson_type() {
        return lesson_type;
    }

    public void setLesson_type(String lesson_type) {
        this.lesson_type = lesson_type;
    }

    @Override
    public String toString() {
        return "LiveItemInfo{" +
                "title='" + title + '\'' +
                ", lesson_id='" + lesson_id + '\'' +
                ", item_id='" + item_id + '\'' +
                ", channel_id='" + channel_id + '\'' +
                ", url=" + url +
                ", lesson_type='" + lesson_type + '\'' +
                '}';
    }

    /**
     * Unlike the LiveInfo constructor, the parameters here follow the field order.
     */
    public LiveItemInfo(String title, String lesson_id, String item_id, String channel_id, List<UrlInfo> url, String lesson_type) {

        this.title = title;
        this.lesson_id = lesson_id;
        this.item_id = item_id;
        this.channel_id = channel_id;
        this.url = url;
        this.lesson_type = lesson_type;
    }

    public LiveItemInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }


    // 从parcel中按写入的顺序恢复对象
    public LiveItemInfo(Parcel source) {
        // The url list sits between channel_id and lesson_type in both directions; moving it on
        // one side only makes lesson_type read from the wrong bytes.
        title = source.readString();
        lesson_id = source.readString();
        item_id = source.readString();
        channel_id = source.readString();
        url=source.readArrayList(UrlInfo.class.getClassLoader());
        lesson_type = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the parcel layout; flags is not used, and describeContents reports
        // no file descriptors.
        dest.writeString(title);
        dest.writeString(lesson_id);
        dest.writeString(item_id);
        dest.writeString(channel_id);
        dest.writeList(url);
        dest.writeString(lesson_type);
    }

    /**
     * Framework entry point for unparceling: newArray only allocates, and createFromParcel
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<LiveItemInfo> CREATOR = new Parcelable.Creator<LiveItemInfo>() {
        @Override
        public LiveItemInfo[] newArray(int size) {
            return new LiveItemInfo[size];
        }

        @Override
        public LiveItemInfo createFromParcel(Parcel source) {
            return new LiveItemInfo(source);
        }
    };
}
