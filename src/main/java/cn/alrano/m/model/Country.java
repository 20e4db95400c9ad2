/*
 * Holds one administrative area record (id, parent id, city code, names and type) and can be
 * filled field by field from a fastjson JSONObject. The comments above the fields describe
 * area_type 1 as province level and 2 as prefecture level, but the class never checks the value.
 * fillthis works on a fresh or partly filled object and overwrites only the keys the JSON
 * contains.
 */
package cn.alrano.m.model;

import com.alibaba.fastjson.JSONObject;

/**
 * 省
 */
public class Country {
	// 1：id 表示省份id
	// 2：parent_id 表示省的上级id 、
	// 3：city_code 城市检索代码 、
	// 4：area_name 表示省名 、
	// 5：area_pinyin 表示省名首字母字符串 、
	// 6：first_char 表示省名的首字母大写 、
	// 7：area_type 表示类型：为1则是省级行政区 为2则是地级行政区“市、地区、州”
	private int id;
	private int parent_id;
	private int city_code;
	/**
	 * Starts as an empty string rather than null, so a default-constructed object has a non-null
	 * name. A constructor argument, the setter or a JSON value can still make it null.
	 */
	private String area_name = "";
	private String area_pinyin;
	private String first_char;
	private int area_type;

	public Country() {

	}

	public Country(int id, int parent_id, int city_code, String area_name, String area_pinyin, String first_char,
			int area_type) {
		super();
		this.id = id;
		this.parent_id = parent_id;
		this.city_code = city_code;
		this.area_name = area_name;
		this.area_pinyin = area_pinyin;
		this.first_char = first_char;
		this.area_type = area_type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParent_id() {
		return parent_id;
	}

	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}

	public int getCity_code() {
		return city_code;
	}

	public void setCity_code(int city_code) {
		this.city_code = city_code;
	}

	public String getArea_name() {
		return area_name;
	}

	public void setArea_name(String area_name) {
		this.area_name = area_name;
	}

	public String getArea_pinyin() {
		return area_pinyin;
	}

	public void setArea_pinyin(String area_pinyin) {
		this.area_pinyin = area_pinyin;
	}

	public String getFirst_char() {
		return first_char;
	}

	public void setFirst_char(String first_char) {
		this.first_char = first_char;
	}

	public int getArea_type() {
		return area_type;
	}

	public void setArea_type(int area_type) {
		this.area_type = area_type;
	}

	/**
	 * A null object changes nothing. Each key is checked with containsKey, so a missing key keeps
	 * the current value. For example, JSON {"id":5} sets id to 5 and leaves area_name as it was. A
	 * key that is present with a JSON null sets an int field to 0 through getIntValue and a String
	 * field to null.
	 */
	public void fillthis(JSONObject job) {
		if (job != null) {
			if (job.containsKey("id"))
				this.id = job.getIntValue("id");
			if (job.containsKey("parent_id"))
				this.parent_id = job.getIntValue("parent_id");
			if (job.containsKey("city_code"))
				this.city_code = job.getIntValue("city_code");
			if (job.containsKey("area_name"))
				this.area_name = job.getString("area_name");
			if (job.containsKey("area_pinyin"))
				this.area_pinyin = job.getString("area_pinyin");
			if (job.containsKey("first_char"))
				this.first_char = job.getString("first_char");
			if (job.containsKey("area_type"))
				this.area_type = job.getIntValue("area_type");
		}
	}

	@Override
	public String toString() {
		return "Country [id=" + id + ", parent_id=" + parent_id + ", city_code=" + city_code + ", area_name="
				+ area_name + ", area_pinyin=" + area_pinyin + ", first_char=" + first_char + ", area_type="
				+ area_type + "]";
	}
}

/*
 * 1：id 表示省份id 2：parent_id 表示省的上级id 、 3：city_code 城市检索代码 、 4：area_name
 * 表示省名 、 5：area_pinyin 表示省名首字母字符串 、 6：first_char 表示省名的首字母大写 、 7：area_type
 * 表示类型：为1则是省级行政区 为2则是地级行政区“市、地区、州”
 */
