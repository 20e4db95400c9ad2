/*
 * Holds one album's data, plus the fields of a single audio item in that album, as plain mutable
 * properties with a getter and setter each. It implements Serializable, and every field is a
 * String, int or boolean, so Java object serialization can write the whole object. An instance
 * starts either empty through the no-argument constructor or fully filled through the 27-argument
 * one. Nothing here checks or converts values.
 */
package cn.alrano.m.model;

import java.io.Serializable;

/**
 * 专辑信息
 *
 */
public class AlbumInfo implements Serializable{

	/**
	 * Fixed stream identifier. While it stays the same, objects serialized before a field was
	 * added or removed still deserialize, with new fields getting defaults. Changing it makes
	 * older serialized data fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -5800915166183896967L;
	/**
	 * Numeric album id. album_id below is a separate String field, so setting one never updates
	 * the other.
	 */
	private int id;// 专辑id

	/**
	 * Stored as an int rather than a boolean, so callers compare it with numbers; nothing here
	 * limits its range.
	 */
	private int is_down;
	private String title;// 专辑标题
	private String item_last_update;
	private int category_id;
	private String logo;// 专辑的logo
	private String image;// 专辑的小封面
	private String intro;// 专辑的简介
	private String detail_intro;
	private String detail_url;

	private boolean is_hot;// 是否热推
	private boolean is_charge;// 是否收费
	/**
	 * Whole-number price with no unit defined here. is_charge is stored separately, so a nonzero
	 * price can sit next to is_charge false without anything reconciling them.
	 */
	private int price;// 专辑价格
	private String apple_product_id;
	private String recommend;
	private boolean is_subscribe;
	private int album_listen_total;
	private String author_id;
	// audio
	private String item_id;
	private String album_id;
	private String album_title;

	private String icon;
	/**
	 * Kept as a String, unlike album_listen_total which is an int, so this count is stored as
	 * given and is never summed or compared numerically here.
	 */
	private String listen_count;
	private String media;

	private boolean is_collection;// 是否收藏
	private boolean is_allow_listen;
	private int item_num;

	public int getIs_down() {
		return is_down;
	}

	public void setIs_down(int is_down) {
		this.is_down = is_down;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * These two accessor names keep the lower-case field spelling after get/set, unlike every
	 * other accessor. Callers and anything that maps properties by accessor name must use exactly
	 * this spelling.
	 */
	public String getitem_last_update() {
		return item_last_update;
	}

	public void setitem_last_update(String item_last_update) {
		this.item_last_update = item_last_update;
	}

	public int getCategory_id() {
		return category_id;
	}

	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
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

	public String getDetail_intro() {
		return detail_intro;
	}

	public void setDetail_intro(String detail_intro) {
		this.detail_intro = detail_intro;
	}

	public String getDetail_url() {
		return detail_url;
	}

	public void setDetail_url(String detail_url) {
		this.detail_url = detail_url;
	}

	public boolean isIs_hot() {
		return is_hot;
	}

	public void setIs_hot(boolean is_hot) {
		this.is_hot = is_hot;
	}

	public boolean isIs_charge() {
		return is_charge;
	}

	public void setIs_charge(boolean is_charge) {
		this.is_charge = is_charge;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getApple_product_id() {
		return apple_product_id;
	}

	public void setApple_product_id(String apple_product_id) {
		this.apple_product_id = apple_product_id;
	}

	public String getRecommend() {
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	public boolean isIs_subscribe() {
		return is_subscribe;
	}

	public void setIs_subscribe(boolean is_subscribe) {
		this.is_subscribe = is_subscribe;
	}

	public int getAlbum_listen_total() {
		return album_listen_total;
	}

	public void setAlbum_listen_total(int album_listen_total) {
		this.album_listen_total = album_listen_total;
	}

	
	public String getAuthor_id() {
		return author_id;
	}

	public void setAuthor_id(String author_id) {
		this.author_id = author_id;
	}

	public String getItem_id() {
		return item_id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	public String getAlbum_id() {
		return album_id;
	}

	public void setAlbum_id(String album_id) {
		this.album_id = album_id;
	}

	public String getAlbum_title() {
		return album_title;
	}

	public void setAlbum_title(String album_title) {
		this.album_title = album_title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getListen_count() {
		return listen_count;
	}

	public void setListen_count(String listen_count) {
		this.listen_count = listen_count;
	}

	public String getMedia() {
		return media;
	}

	public void setMedia(String media) {
		this.media = media;
	}

	public boolean isIs_collection() {
		return is_collection;
	}

	public void setIs_collection(boolean is_collection) {
		this.is_collection = is_collection;
	}

	public boolean isIs_allow_listen() {
		return is_allow_listen;
	}

	public void setIs_allow_listen(boolean is_allow_listen) {
		this.is_allow_listen = is_allow_listen;
	}

	public int getItem_num() {
		return item_num;
	}

	public void setItem_num(int item_num) {
		this.item_num = item_num;
	}

	/**
	 * Leaves every String null, every int 0 and every boolean false, for code that fills the
	 * object afterwards through the setters.
	 */
	public AlbumInfo() {
		super();
	}



	/**
	 * Copies the 27 arguments one to one into the fields of the same names. Many neighbouring
	 * parameters share a type (runs of Strings and booleans), so a call with two of them swapped
	 * still compiles and silently stores values in the wrong fields.
	 */
	public AlbumInfo(int id, int is_down, String title, String item_last_update, int category_id, String logo,
			String image, String intro, String detail_intro, String detail_url, boolean is_hot, boolean is_charge,
			int price, String apple_product_id, String recommend, boolean is_subscribe, int album_listen_total,
			String author_id, String item_id, String album_id, String album_title, String icon,
			String listen_count, String media, boolean is_collection, boolean is_allow_listen, int item_num) {
		super();
		this.id = id;
		this.is_down = is_down;
		this.title = title;
		this.item_last_update = item_last_update;
		this.category_id = category_id;
		this.logo = logo;
		this.image = image;
		this.intro = intro;
		this.detail_intro = detail_intro;
		this.detail_url = detail_url;
		this.is_hot = is_hot;
		this.is_charge = is_charge;
		this.price = price;
		this.apple_product_id = apple_product_id;
		this.recommend = recommend;
		this.is_subscribe = is_subscribe;
		this.album_listen_total = album_listen_total;
		this.author_id = author_id;
		this.item_id = item_id;
		this.album_id = album_id;
		this.album_title = album_title;
		this.icon = icon;
		this.listen_count = listen_count;
		this.media = media;
		this.is_collection = is_collection;
		this.is_allow_listen = is_allow_listen;
		this.item_num = item_num;
	}

	/**
	 * Joins the fields in a fixed order for logging, and a null String prints as "null".
	 * item_last_update is not part of the output.
	 */
	@Override
	public String toString() {
		return "AlbumInfo [id=" + id + ", title=" + title + ", is_down=" + is_down + ", category_id=" + category_id
				+ ", logo=" + logo + ", image=" + image + ", intro=" + intro + ", detail_intro=" + detail_intro
				+ ", detail_url=" + detail_url + ", is_hot=" + is_hot + ", is_charge=" + is_charge + ", price=" + price
				+ ", apple_product_id=" + apple_product_id + ", recommend=" + recommend + ", is_subscribe="
				+ is_subscribe + ", album_listen_total=" + album_listen_total + ", author_id=" + author_id
				+ ", item_id=" + item_id + ", album_id=" + album_id + ", album_title=" + album_title + ", icon=" + icon
				+ ", listen_count=" + listen_count + ", media=" + media + ", is_collection=" + is_collection
				+ ", is_allow_listen=" + is_allow_listen + ", item_num=" + item_num + "]";
	}


	
	
}
