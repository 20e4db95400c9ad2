/*
 * Carries one category entry (album id, image, intro, listen flag, item id, redirect type and
 * title) and can cross Android component boundaries as a Parcelable. writeToParcel flattens the
 * seven fields in a fixed order. The Parcel constructor, reached through CREATOR, reads them back
 * in that same order. The two lists must change together, or values land in the wrong fields.
 */
package cn.alrano.m.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分类信息
 *
 */
public class ClassifyInfo implements Parcelable{

	private int album_id;// 专辑id
	private String image;
	private String intro;
	private boolean is_allow_listen;
	private String item_id;
	private String redirect_type;
	private String title;

	public int getAlbum_id() {
		return album_id;
	}
	public void setAlbum_id(int album_id) {
		this.album_id = album_id;
	}

	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}

	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}

	public boolean isIs_allow_listen() {
		return is_allow_listen;
	}
	public void setIs_allow_listen(boolean is_allow_listen) {
		this.is_allow_listen = is_allow_listen;
	}

	public String getItem_id() {
		return item_id;
	}
	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	public String getRedirect_type() {
		return redirect_type;
	}
	public void setRedirect_type(String redirect_type) {
		this.redirect_type = redirect_type;
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public ClassifyInfo(int album_id, String image, String intro, boolean is_allow_listen, String item_id,
			String redirect_type, String title) {
		super();
		this.album_id = album_id;
		this.image = image;
		this.intro = intro;
		this.is_allow_listen = is_allow_listen;
		this.item_id = item_id;
		this.redirect_type = redirect_type;
		this.title = title;
	}

	/**
	 * Empty instance: album_id is 0, the flag is false and every String is null.
	 */
	public ClassifyInfo(){
		super();
	}

	
	@Override
	public String toString() {
		return "ClassifyInfo{" +
				"album_id=" + album_id +
				", image='" + image + '\'' +
				", intro='" + intro + '\'' +
				", is_allow_listen=" + is_allow_listen +
				", item_id='" + item_id + '\'' +
				", redirect_type='" + redirect_type + '\'' +
				", title='" + title + '\'' +
				'}';
	}


	@Override
	public int describeContents() {
		// Returns 0 because none of the fields is a file descriptor.
		return 0;
	}

	protected ClassifyInfo(Parcel in) {
		album_id = in.readInt();
		image = in.readString();
		intro = in.readString();
		// The flag travels as a single byte, 1 or 0, and any nonzero byte reads back as true.
		is_allow_listen = in.readByte() != 0;
		item_id = in.readString();
		redirect_type = in.readString();
		title = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(album_id);
		dest.writeString(image);
		dest.writeString(intro);
		dest.writeByte((byte) (is_allow_listen ? 1 : 0));
		dest.writeString(item_id);
		dest.writeString(redirect_type);
		dest.writeString(title);
	}

	/**
	 * Android reads this static field by name to rebuild objects from a Parcel. newArray only
	 * allocates an array of nulls of the requested size.
	 */
	public static final Parcelable.Creator<ClassifyInfo> CREATOR = new Creator<ClassifyInfo>() {
		@Override
		public ClassifyInfo createFromParcel(Parcel source) {
			return new ClassifyInfo(source);
		}

		@Override
		public ClassifyInfo[] newArray(int size) {
			return new ClassifyInfo[size];
		}
	};
}
