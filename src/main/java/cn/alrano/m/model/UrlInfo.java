/*
 * Name and address pair for one stream, made Parcelable so lists of it survive being written into
 * and read back from a Parcel.
 */
package cn.alrano.m.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 直播/回放的一个串流地址（LiveInfo.url、LiveItemInfo.url 的元素）。
 * Parcelable，因为 LiveInfo/LiveItemInfo 用 writeList/readArrayList 传递它
 */
public class UrlInfo implements Parcelable {

	private String name; // 线路/清晰度名称
	private String url; // 串流地址

	public UrlInfo() {
	}

	/**
	 * Reads name then url, the same order writeToParcel writes them; changing one order without
	 * the other would swap the two fields.
	 */
	protected UrlInfo(Parcel in) {
		name = in.readString();
		url = in.readString();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public int describeContents() {
		// 0 because neither field is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(url);
	}

	public static final Creator<UrlInfo> CREATOR = new Creator<UrlInfo>() {
		@Override
		public UrlInfo createFromParcel(Parcel in) {
			return new UrlInfo(in);
		}

		@Override
		public UrlInfo[] newArray(int size) {
			return new UrlInfo[size];
		}
	};

	@Override
	public String toString() {
		return "UrlInfo{name='" + name + "', url='" + url + "'}";
	}
}
