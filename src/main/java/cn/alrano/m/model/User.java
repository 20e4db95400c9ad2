/*
 * Plain profile holder for a user: token, ids, contact details, baby data and four levels of
 * region data, each held as a Country object. Every field except title and detailInfo has a getter
 * and a setter. Those two can only be set through the full constructor and are read through
 * title() and detailInfo(). No parsing or validation happens here, so each value keeps whatever
 * form the caller passes.
 */
package cn.alrano.m.model;

/**
 * 个人信息
 */

public class User {
    private String token;//[String]: token
    private String uid;// [String]: 用户id
    private String nickname;// [String]: 用户昵称
    private String mobile;// [String]: 手机号码
    private String headimgurl;// [String]: 用户头像地址
    private String regist_time;// [String]: 注册时间
    private String baby_born;//[String]: 宝宝出生日期
    /**
     * Held as an int; no range is enforced here.
     */
    private int baby_sex;// [int]: 宝宝性别
    private Country country_data;//[Object]: 国家数据
    private Country province_data;//[Object]: 省份数据
    private Country city_data;//[Object]: 城市数据
    private Country district_data;//[Object]: 区/县数据
    private String detailInfo;//详细资料
    private String title;//标题
    private String register;

    public String getRegister() {
        return register;
    }

    public void setRegister(String register) {
        this.register = register;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getRegist_time() {
        return regist_time;
    }

    public void setRegist_time(String regist_time) {
        this.regist_time = regist_time;
    }

    public String getBaby_born() {
        return baby_born;
    }

    public void setBaby_born(String baby_born) {
        this.baby_born = baby_born;
    }

    public int getBaby_sex() {
        return baby_sex;
    }

    public void setBaby_sex(int baby_sex) {
        this.baby_sex = baby_sex;
    }

    public Country getCountry_data() {
        return country_data;
    }

    public void setCountry_data(Country country_data) {
        this.country_data = country_data;
    }

    public Country getProvince_data() {
        return province_data;
    }

    public void setProvince_data(Country province_data) {
        this.province_data = province_data;
    }

    public Country getCity_data() {
        return city_data;
    }

    public void setCity_data(Country city_data) {
        this.city_data = city_data;
    }

    public Country getDistrict_data() {
        return district_data;
    }

    /**
     * Read-only accessor; the full constructor is the only place that sets title.
     */
    public String title() {
        return title;
    }

    /**
     * Read-only accessor; like title, detailInfo is set only by the full constructor.
     */
    public String detailInfo() {
        return detailInfo;
    }

    public void setDistrict_data(Country district_data) {
        this.district_data = district_data;
    }

    public User() {
    }

    /**
     * Parameter order differs from field order: register comes second, right after token, and
     * title comes before detailInfo at the end, so callers must follow this signature rather than
     * the field list.
     */
    public User(String token, String register, String uid, String nickname, String mobile, String headimgurl, String regist_time, String baby_born, int baby_sex, Country country_data, Country province_data, Country city_data, Country district_data, String title, String detailInfo) {
        this.token = token;
        this.uid = uid;
        this.nickname = nickname;
        this.mobile = mobile;
        this.headimgurl = headimgurl;
        this.regist_time = regist_time;
        this.baby_born = baby_born;
        this.baby_sex = baby_sex;
        this.country_data = country_data;
        this.province_data = province_data;
        this.city_data = city_data;
        this.district_data = district_data;
        this.detailInfo = detailInfo;
        this.title = title;
        this.register = register;
    }

    @Override
    public String toString() {
        // Lists every field except title and detailInfo.
        return "User [token=" + token + ", uid=" + uid + ", register=" + this.register + ", nickname=" + nickname + ", mobile=" + mobile + ", headimgurl=" + headimgurl + ", regist_time=" + regist_time + ", baby_born=" + baby_born + ", baby_sex=" + baby_sex + ", country_data=" + country_data + ", province_data=" + province_data + ", city_data=" + city_data + ", district_data=" + district_data + "]";
    }


}
