/*
 * Groups the stories of one day under a time label; the list is stored and returned as the same
 * reference, so changes made through getDay_data() show up in this group.
 */
package cn.alrano.m.model;

import java.util.List;

/**
 * 今天的数据统计
 */

public class TodayGroupInfo {
    private String time;
    private List<StoryInfo> day_data;  //当天的故事

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<StoryInfo> getDay_data() {
        return day_data;
    }

    public void setDay_data(List<StoryInfo> day_data) {
        this.day_data = day_data;
    }

    public TodayGroupInfo(String time, List<StoryInfo> day_data) {
        this.time = time;
        this.day_data = day_data;
    }

    public TodayGroupInfo() {
    }

    @Override
    public String toString() {
        return "ToadyGroupInfo [time=" + time + ", day_data=" + day_data + "]";
    }
}
