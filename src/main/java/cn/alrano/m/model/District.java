/*
 * Holds one district record with the same seven fields as Country, but with value equality. Two
 * Districts are equal when all seven fields match, and hashCode combines the same fields. Equal
 * records can therefore be deduplicated or used as keys in hash-based collections.
 */
package cn.alrano.m.model;

/**
 * 省 地区
 */
public class District {

	private int id;
	private int parent_id;
	private int city_code;
	/**
	 * Empty-string default, so a default-constructed District has a non-null name, and equals and
	 * hashCode compare "" rather than null.
	 */
	private String area_name = "";
	private String area_pinyin;
	private String first_char;
	private int area_type;

	public District() {

	}

	public District(int id, int parent_id, int city_code, String area_name, String area_pinyin, String first_char,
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

	@Override
	public String toString() {
		return "District [id=" + id + ", parent_id=" + parent_id + ", city_code=" + city_code + ", area_name="
				+ area_name + ", area_pinyin=" + area_pinyin + ", first_char=" + first_char + ", area_type="
				+ area_type + "]";
	}

	/**
	 * Built from the same seven fields as equals, so equal Districts hash alike.
	 */
	@Override
	public int hashCode() {
		// Each step multiplies the running result by 31 and adds the next field, with a null
		// String counting as 0; int overflow simply wraps. The fields are mutable, so changing one
		// after the object is placed in a HashSet or used as a HashMap key changes its hash, and
		// the entry can no longer be found.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((area_name == null) ? 0 : area_name.hashCode());
		result = prime * result + ((area_pinyin == null) ? 0 : area_pinyin.hashCode());
		result = prime * result + area_type;
		result = prime * result + city_code;
		result = prime * result + ((first_char == null) ? 0 : first_char.hashCode());
		result = prime * result + id;
		result = prime * result + parent_id;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Compares getClass rather than using instanceof, so an instance of a subclass is never
        // equal to a plain District, even with identical fields.
        if (getClass() != obj.getClass()) {
            return false;
        }
		District other = (District) obj;
        // Strings are compared null-safely: two nulls count as equal, one null makes the objects
        // unequal, and otherwise String.equals decides. ints compare with !=. For example, two
        // Districts that differ only in first_char, "B" against "b", are unequal.
        if (area_name == null) {
            if (other.area_name != null) {
                return false;
            }
        } else if (!area_name.equals(other.area_name)) {
            return false;
        }
        if (area_pinyin == null) {
            if (other.area_pinyin != null) {
                return false;
            }
        } else if (!area_pinyin.equals(other.area_pinyin)) {
            return false;
        }
        if (area_type != other.area_type) {
            return false;
        }
        if (city_code != other.city_code) {
            return false;
        }
        if (first_char == null) {
            if (other.first_char != null) {
                return false;
            }
        } else if (!first_char.equals(other.first_char)) {
            return false;
        }
        if (id != other.id) {
            return false;
        }
        if (parent_id != other.parent_id) {
            return false;
        }
		return true;
	}

}

/*
 * 1：id 表示地区id 2：parent_id 表示地区的上级id 、 3：city_code 城市检索代码 、 4：area_name
 * 表示地区名 、 5：area_pinyin 表示地区名首字母字符串 、 6：first_char 表示地区名的首字母大写 、 7：area_type
 * 表示所属区 1：昌平 2:海淀 3:房山
 */
