/*
 * Groups one month label with its list of DayInfo entries; a plain holder whose list is stored and
 * returned by reference, and null until set or passed to the constructor.
 */
package cn.alrano.m.model;

import java.util.List;

public class MonthInfo {
    private String month;
    private List<DayInfo> dayinfos;

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public List<DayInfo> getDayinfos() {
        return dayinfos;
    }

    public void setDayinfos(List<DayInfo> dayinfos) {
        this.dayinfos = dayinfos;
    }

    public MonthInfo(String month, List<DayInfo> dayinfos) {

        this.month = month;
        this.dayinfos = dayinfos;
    }

    public MonthInfo() {
    }

    @Override
    public String toString() {
        return "MonthInfo [month=" + month + ", dayinfos=" + dayinfos + "]";
    }
}
