/*
 * Wraps a single String, dayinfo, with a getter, a setter and two constructors, and validates
 * nothing.
 */
package cn.alrano.m.model;

/**
 * 1天诗词
 *
 */
public class DayInfo {

	private String dayinfo;

	public String getDayinfo() {
		return dayinfo;
	}

	public void setDayinfo(String dayinfo) {
		this.dayinfo = dayinfo;
	}

	public DayInfo(String dayinfo) {
		super();
		this.dayinfo = dayinfo;
	}

	public DayInfo() {
		super();
	}

}
