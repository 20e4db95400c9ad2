/*
 * Carries one focus-image entry: its title, image, a redirect type, the single-track item and
 * album ids, a link, and two flags for whether it can be listened to and whether it is charged. It
 * is a plain holder with no parceling or checks. The full constructor assigns every field, while
 * the no-arg constructor leaves the ids and redirect type at 0, the strings null and both flags
 * false.
 */
package cn.alrano.m.model;

public class FocusInfo {
    private String title; // 焦点图的名字
    /**
     * An int code; this class defines no constants for it and does not check which of item_id,
     * album_id or link goes with a given value.
     */
    private int redirect_type; // 跳转的类型
    private String img; // 焦点图的图片
    private int item_id; // 单曲的item_id
    private int album_id; // 专辑的album_id
    private String link;  //(	网址link)
    private boolean is_allow_listen = false; // 是否能听;
    private boolean is_charge = false; // 是否收费;

    public FocusInfo() {
    }

    public FocusInfo(String title, int redirect_type, String img,
                     int item_id, int album_id, String link,
                     boolean is_allow_listen, boolean is_charge) {
        this.title = title;
        this.redirect_type = redirect_type;
        this.img = img;
        this.item_id = item_id;
        this.album_id = album_id;
        this.link = link;
        this.is_allow_listen = is_allow_listen;
        this.is_charge = is_charge;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public int getRedirect_type() {
        return redirect_type;
    }
    public void setRedirect_type(int redirect_type) {
        this.redirect_type = redirect_type;
    }
    public String getImg() {
        return img;
    }
    public void setImg(String img) {
        this.img = img;
    }
    public int getItem_id() {
        return item_id;
    }
    public void setItem_id(int item_id) {
        this.item_id = item_id;
    }
    public int getAlbum_id() {
        return album_id;
    }
    public void setAlbum_id(int album_id) {
        this.album_id = album_id;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isIs_allow_listen() {
        return is_allow_listen;
    }

    public void setIs_allow_listen(boolean is_allow_listen) {
        this.is_allow_listen = is_allow_listen;
    }

    public boolean isIs_charge() {
        return is_charge;
    }

    public void setIs_charge(boolean is_charge) {
        this.is_charge = is_charge;
    }

    /**
     * Prints all eight fields, including link and both flags.
     */
    @Override
    public String toString() {
        return "FocusInfo [title=" + title + ", redirect_type="
                + redirect_type + ", img=" + img + ", item_id=" + item_id
                + ", album_id=" + album_id +  ", link=" + link +
                ", is_allow_listen=" + is_allow_listen + ", is_charge=" + is_charge + "]";
    }
}
