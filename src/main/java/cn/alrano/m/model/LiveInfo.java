/*
 * Describes a live lesson: its id, title, teacher, time, logo, stream URLs, child LiveItemInfo
 * entries, a channel id, a type and an expand flag. It is Parcelable so it can pass between
 * Android components, and writeToParcel and the Parcel constructor must keep one shared field
 * order. Both lists go out with writeList and come back through the class loaders of UrlInfo and
 * LiveItemInfo so their elements can be rebuilt. isExpan is not in the parcel and comes back
 * false.
 */
package cn.alrano.m.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播的实体类
 */
public class LiveInfo implements Parcelable {
    private String lesson_id; // 直播课程的id
    private String title;// 课程标题
    private String teacher; // 老师
    private String live_time; // 直播的时间
    private String logo; // 封面logo
    private List<UrlInfo> url; // 直播的串流地址
    /**
     * Starts as an empty list for the no-arg constructor, but the full constructor and setList can
     * replace it with null, so callers of getList cannot assume it is non-null.
     */
    private List<LiveItemInfo> list = new ArrayList<>(); // 子项目的列表;
    private String channel_id; // 判断是否能播放
    /**
     * Set only through the full constructor or setExpan; it is not written to the parcel.
     */
    private boolean isExpan = false;
    private String lesson_type; //直播的类型

    public String getLesson_id() {
        return lesson_id;
    }

    public void setLesson_id(String lesson_id) {
        this.lesson_id = lesson_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getLive_time() {
        return live_time;
    }

    public void setLive_time(String live_time) {
        this.live_time = live_time;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public List<LiveItemInfo> getList() {

        return list;
    }

    public void setList(List<LiveItemInfo> list) {
        this.list = list;
    }

    public boolean isExpan() {
        return isExpan;
    }

    public void setExpan(boolean isExpan) {
        this.isExpan = isExpan;
    }

    public List<UrlInfo> getUrl() {
        return url;
    }

    public void setUrl(List<UrlInfo> url) {
        this.url = url;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getLesson_type() {
        return lesson_type;
    }

    public void setLesson_type(String lesson_type) {
        this.lesson_type = lesson_type;
    }

    @Override
    public String toString() {
        return "LiveInfo{" +
                "lesson_id='" + lesson_id + '\'' +
                ", title='" + title + '\'' +
                ", teacher='" + teacher + '\'' +
                ", live_time='" + live_time + '\'' +
                ", logo='" + logo + '\'' +
                ", url=" + url +
                ", list=" + list +
                ", channel_id='" + channel_id + '\'' +
                ", isExpan=" + isExpan +
                ", lesson_type='" + lesson_type + '\'' +
                '}';
    }

    public LiveInfo() {}

    /**
     * Parameter order differs from field order: lesson_type comes first and channel_id follows
     * list, so positional calls must match this signature.
     */
    public LiveInfo(String lesson_type,String lesson_id, String title, String teacher, String live_time, String logo, List<UrlInfo> url,
                    List<LiveItemInfo> list ,String channel_id,boolean isExpan) {
        this.lesson_id = lesson_id;
        this.title = title;
        this.teacher = teacher;
        this.live_time = live_time;
        this.logo = logo;
        this.url = url;
        this.list = list;
        this.isExpan = isExpan;
        this.channel_id = channel_id;
        this.lesson_type = lesson_type;
    }

    /**
     * Mirrors writeToParcel step by step; channel_id is read before the lists because it was
     * written before them. readArrayList needs a class loader that can find the element types, or
     * unmarshalling the UrlInfo and LiveItemInfo entries fails.
     */
    public LiveInfo(Parcel in) {
        lesson_id = in.readString();
        title = in.readString();
        teacher = in.readString();
        live_time = in.readString();
        logo = in.readString();
        channel_id = in.readString();
        url = in.readArrayList(UrlInfo.class.getClassLoader());
        list = in.readArrayList(LiveItemInfo.class.getClassLoader());
        lesson_type = in.readString();
    }

    public static final Creator<LiveInfo> CREATOR = new Creator<LiveInfo>() {
        @Override
        public LiveInfo createFromParcel(Parcel in) {
            return new LiveInfo(in);
        }

        @Override
        public LiveInfo[] newArray(int size) {
            return new LiveInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lesson_id);
        dest.writeString(title);
        dest.writeString(teacher);
        dest.writeString(live_time);
        dest.writeString(logo);
        dest.writeString(channel_id);
        // writeList stores each element along with its type so the other side can rebuild it; a
        // null list is written as null and read back as null.
        dest.writeList(url);
        dest.writeList(list);
        dest.writeString(lesson_type);
    }
}
