/*
 * Pairs a year label with its list of MonthInfo entries; both are stored as given, and the list is
 * returned as the same reference.
 */
package cn.alrano.m.model;

import java.util.List;

/**
 * 年份数据
 */

public class YearInfo {
	private String year;
	private List<MonthInfo> monthInfos;  //每年的月份

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public List<MonthInfo> getMonthInfos() {
		return monthInfos;
	}

	public void setMonthInfos(List<MonthInfo> monthInfos) {
		this.monthInfos = monthInfos;
	}

	public YearInfo(String year, List<MonthInfo> monthInfos) {
		this.year = year;
		this.monthInfos = monthInfos;
	}

	public YearInfo() {
	}

	@Override
	public String toString() {
		return "YearInfo [year=" + year + ", monthInfos=" + monthInfos + "]";
	}
}
