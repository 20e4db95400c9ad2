/*
 * Holds one story's metadata, filled either from server JSON through fillThis and fillComment or
 * through setters, and passed between components as a Parcelable or Serializable. Several setters
 * and fillThis copy values into fields inherited from FileInfo (fileId, fileName, fileUrl,
 * filePath, fileAlbumId, isCollection, listen_count), so code that sees only a FileInfo reads the
 * same id, name, url and collection flag. writeToParcel and the Parcel constructor must list the
 * same fields in the same order after the FileInfo part. Tags, file and isUpload are not parcelled
 * and come back as null, null and false.
 */
package cn.alrano.m.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.alrano.m.utils.UserUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * 故事
 */

public class StoryInfo extends FileInfo implements Serializable, Parcelable {
    private static final long serialVersionUID = 3089506133528905381L;
    /**
     * -1 marks a story whose id has not been set yet; setId or the id and item_id keys in fillThis
     * replace it.
     */
    private int id = -1;  //故事id
    private String title;  //故事标题
    /**
     * Kept equal to android_album_id by both album setters, so either getter returns the last
     * value set through either one.
     */
    private int album_id;//原来专辑id
    private int item_id;//故事集
    private int audio_duration; //播放时间
    private int file_size;//文件大小
    private int android_album_id;//安卓专辑id
    /**
     * Starts as an empty string rather than null, so it can be shown before any album name
     * arrives.
     */
    private String album = "";//专辑名称
    private String subject_list;
    private List<TagsBean> tags;//标签
    private String icon = "";//缩略图
    private String media;//url
    private String short_title;//简短标题
    private String intro;//内容
    /**
     * Holds whatever was last assigned: fillThis stores an Integer, while the Parcel constructor
     * stores a String.
     */
    private Object link;
    private String image;//第一个缩略图
    private String image_big;//第二个缩略图
    private String publish_time;//发布时间
    private int listen_count;//浏览数量
    private String anchor;//播主
    private String from;//来源
    private String desc;//描述
    private String subject_ids;
    private String listen_desc;
    private int praise_count;//点赞的总数
    private int redirect_type;//重定向类型
    private boolean is_collection = false;
    private boolean is_allow_listen = false; //是否允许收听
    /**
     * Parcelled and read by fillThis, so the expanded state travels with the item.
     */
    public boolean isExpand = false;  //点击的时候是否是展开状态
    public boolean isUpload = false;  //上传文件的时候用到
    public File file;//上传文件的时候用到

    public List<TagsBean> getTags() {
        return tags;
    }

    public void setTags(List<TagsBean> tags) {
        this.tags = tags;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean upload) {
        isUpload = upload;
    }

    public int getId() {
        return id;
    }

    /**
     * Also sets FileInfo.fileId, so both views of the item share one id.
     */
    public void setId(int id) {
        this.id = id;
        super.fileId = id;
    }

    public int getItem_id() {
        return item_id;
    }

    public void setItem_id(int item_id) {
        this.item_id = item_id;
    }

    public int getFile_size() {
        return file_size;
    }

    public void setFile_size(int file_size) {
        this.file_size = file_size;
    }

    public int getAudio_duration() {
        return audio_duration;
    }

    public void setAudio_duration(int audio_duration) {
        this.audio_duration = audio_duration;
    }

    public String getSubject_ids() {
        return subject_ids;
    }

    public void setSubject_ids(String subject_ids) {
        this.subject_ids = subject_ids;
    }

    public String getListen_desc() {
        return listen_desc;
    }

    public void setListen_desc(String listen_desc) {
        this.listen_desc = listen_desc;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Also copies the title into FileInfo.fileName.
     */
    public void setTitle(String title) {
        this.title = title;
        super.fileName = title;
    }

    public int getAlbum_id() {
        return album_id;
    }

    /**
     * Writes both album id fields; e.g. setAlbum_id(7) makes getAlbum_id() and
     * getAndroid_album_id() both return 7. FileInfo.fileAlbumId is left as it was; only the
     * album_id key in fillThis updates it.
     */
    public void setAlbum_id(int album_id) {
        this.album_id = album_id;
        android_album_id = album_id;
    }

    public int getAndroid_album_id() {
        return android_album_id;
    }

    /**
     * Mirror of setAlbum_id: setting the Android id also overwrites album_id.
     */
    public void setAndroid_album_id(int android_album_id) {
        this.android_album_id = android_album_id;
        album_id = android_album_id;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getSubject_list() {
        return subject_list;
    }

    public void setSubject_list(String subject_list) {
        this.subject_list = subject_list;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getShort_title() {
        return short_title;
    }

    public void setShort_title(String short_title) {
        this.short_title = short_title;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public Object getLink() {
        return link;
    }

    public void setLink(Object link) {
        this.link = link;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage_big() {
        return image_big;
    }

    public void setImage_big(String image_big) {
        this.image_big = image_big;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    /**
     * Overrides the FileInfo accessor and returns this class's own copy of the count.
     */
    @Override
    public int getListen_count() {
        return listen_count;
    }

    /**
     * Writes both this class's count and the inherited listen_count, so the FileInfo view stays in
     * step.
     */
    @Override
    public void setListen_count(int listen_count) {
        this.listen_count = listen_count;
        super.listen_count = listen_count;
    }

    public String getAnchor() {
        return anchor;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public boolean isIs_collection() {
        return is_collection;
    }

    /**
     * Also sets FileInfo.isCollection.
     */
    public void setIs_collection(boolean is_collection) {
        this.is_collection = is_collection;
        super.isCollection = is_collection;
    }

    public boolean isIs_allow_listen() {
        return is_allow_listen;
    }

    public void setIs_allow_listen(boolean is_allow_listen) {
        this.is_allow_listen = is_allow_listen;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public String getMedia() {
        return media;
    }

    /**
     * fileUrl always follows media, but filePath is recomputed through UserUtil.getMediaPath only
     * when media is non-empty; a null or "" media leaves the previous filePath in place.
     */
    public void setMedia(String media) {
        this.media = media;
        super.fileUrl = media;

        if (!TextUtils.isEmpty(media)) {
            super.filePath = UserUtil.getMediaPath(media);
        }
    }

    public int getRedirect_type() {
        return redirect_type;
    }

    public void setRedirect_type(int redirect_type) {
        this.redirect_type = redirect_type;
    }

    /**
     * Plain tag entry (id, type id, title) held in the tags list; its toString is what
     * StoryInfo.toString prints for tags.
     */
    public static class TagsBean {
        private int id;
        private int type_id;
        private String title;

        public int getType_id() {
            return type_id;
        }

        public void setType_id(int type_id) {
            this.type_id = type_id;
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

        @Override
        public String toString() {
            return "TagsBean{" +
                    "id=" + id +
                    ", type_id=" + type_id +
                    ", title='" + title + '\'' +
                    '}';
        }
    }

    /**
     * Prints the inherited progress fields percent, currentTime and totalTime ahead of this
     * class's own fields.
     */
    @Override
    public String toString() {
        return "StoryInfo{" +
                "id=" + id +
                ", percent='" + percent + '\'' +
                ", currentTime='" + currentTime + '\'' +
                ", totalTime='" + totalTime + '\'' +

                ", title='" + title + '\'' +
                ", album_id=" + album_id +
                ", item_id=" + item_id +
                ", audio_duration=" + audio_duration +
                ", file_size=" + file_size +
                ", android_album_id=" + android_album_id +
                ", album='" + album + '\'' +
                ", subject_list='" + subject_list + '\'' +
                ", icon='" + icon + '\'' +
                ", media='" + media + '\'' +
                ", short_title='" + short_title + '\'' +
                ", intro='" + intro + '\'' +
                ", link=" + link +
                ", image='" + image + '\'' +
                ", image_big='" + image_big + '\'' +
                ", publish_time='" + publish_time + '\'' +
                ", listen_count=" + listen_count +
                ", anchor='" + anchor + '\'' +
                ", from='" + from + '\'' +
                ", desc='" + desc + '\'' +
                ", subject_ids='" + subject_ids + '\'' +
                ", listen_desc='" + listen_desc + '\'' +
                ", praise_count=" + praise_count +
                ", redirect_type=" + redirect_type +
                ", is_collection=" + is_collection +
                ", is_allow_listen=" + is_allow_listen +
                ", isExpand=" + isExpand +
                ", isUpload=" + isUpload +
                ", file=" + file +
                ", tags=" + tags +
                '}';
    }

    public StoryInfo() {
        super();
    }

    /**
     * The FileInfo part is written first because the Parcel constructor calls super(in) before it
     * reads anything else. Booleans are written as single bytes, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeInt(this.album_id);
        dest.writeInt(this.item_id);
        dest.writeInt(this.file_size);
        dest.writeInt(this.audio_duration);
        dest.writeInt(this.android_album_id);
        dest.writeString(this.album);
        dest.writeString(this.subject_list);
        dest.writeString(this.icon);
        dest.writeString(this.media);
        dest.writeString(this.short_title);
        // same order as read in StoryInfo(Parcel): intro, then link
        dest.writeString(this.intro);
        // link is written in its string form, so an Integer 5 comes back as the String "5", and a
        // null link comes back as the four-character string "null".
        dest.writeString(String.valueOf(this.link));
        dest.writeString(this.image);
        dest.writeString(this.image_big);
        dest.writeString(this.publish_time);
        dest.writeString(this.anchor);
        dest.writeString(this.from);
        dest.writeString(this.desc);
        dest.writeString(this.subject_ids);
        dest.writeString(this.listen_desc);
        dest.writeInt(this.listen_count);
        dest.writeInt(this.praise_count);
        dest.writeByte(is_collection ? (byte) 1 : (byte) 0);
        dest.writeByte(is_allow_listen ? (byte) 1 : (byte) 0);
        dest.writeByte(isExpand ? (byte) 1 : (byte) 0);
        dest.writeInt(this.redirect_type);
        // is_down is the inherited field; it is written last and read last.
        dest.writeInt(is_down);
    }

    @Override
    public int describeContents() {
        // No file descriptors are parcelled, so no content flags are reported.
        return 0;
    }

    /**
     * Reads each value in exactly the order writeToParcel wrote it; reading one out of turn shifts
     * every later value. Fields are assigned directly, not through setters, so the FileInfo copies
     * hold only what super(in) restored.
     */
    public StoryInfo(Parcel in) {
        super(in);
        this.id = in.readInt();
        this.title = in.readString();
        this.album_id = in.readInt();
        this.item_id = in.readInt();
        this.file_size = in.readInt();
        this.audio_duration = in.readInt();
        this.android_album_id = in.readInt();
        this.album = in.readString();
        this.subject_list = in.readString();
        this.icon = in.readString();
        this.media = in.readString();
        this.short_title = in.readString();
        this.intro = in.readString();
        this.link = in.readString();
        this.image = in.readString();
        this.image_big = in.readString();
        this.publish_time = in.readString();
        this.anchor = in.readString();
        this.from = in.readString();
        this.desc = in.readString();
        this.subject_ids = in.readString();
        this.listen_desc = in.readString();
        this.listen_count = in.readInt();
        this.praise_count = in.readInt();
        // Any non-zero byte reads as true, which matches the 1 or 0 written out.
        this.is_collection = in.readByte() != 0;
        this.is_allow_listen = in.readByte() != 0;
        this.isExpand = in.readByte() != 0;
        this.redirect_type = in.readInt();
        this.is_down = in.readInt();
    }

    /**
     * Lets the Parcelable machinery rebuild StoryInfo objects and arrays through the Parcel
     * constructor.
     */
    public static final Creator<StoryInfo> CREATOR = new Creator<StoryInfo>() {
        public StoryInfo createFromParcel(Parcel source) {
            return new StoryInfo(source);
        }

        public StoryInfo[] newArray(int size) {
            return new StoryInfo[size];
        }
    };

    public void fillThis(JSONObject job) {
        // Partial update: only keys present in job change a field, absent keys keep the current
        // value, and a null job does nothing. Fields are assigned directly, so only the FileInfo
        // copies written explicitly below are refreshed. Where several keys feed one field, the
        // later check wins.
        if (job != null) {
            if (job.containsKey("praise_count")) {
                // getIntValue and getBooleanValue give 0 or false when the key is present but
                // holds null.
                praise_count = job.getIntValue("praise_count");
            }
            if (job.containsKey("desc")) {
                desc = job.getString("desc");
            }
            if (job.containsKey("from")) {
                from = job.getString("from");
            }
            if (job.containsKey("anchor")) {
                anchor = job.getString("anchor");
            }
            if (job.containsKey("isExpand")) {
                isExpand = job.getBooleanValue("isExpand");
            }
            if (job.containsKey("is_allow_listen")) {
                is_allow_listen = job.getBooleanValue("is_allow_listen");
            }
            if (job.containsKey("is_collection")) {
                // Mirrors the flag into FileInfo.isCollection, as setIs_collection does; the
                // collection block further down can still replace it.
                is_collection = job.getBooleanValue("is_collection");
                super.isCollection = is_collection;
            }
            if (job.containsKey("listen_count")) {
                listen_count = job.getIntValue("listen_count");
            }
            if (job.containsKey("publish_time")) {
                publish_time = job.getString("publish_time");
            }
            if (job.containsKey("image_big")) {
                image_big = job.getString("image_big");
            }
            if (job.containsKey("image")) {
                image = job.getString("image");
            }
            if (job.containsKey("link")) {
                // Stored as an Integer here, unlike the String that the Parcel constructor
                // restores.
                link = job.getIntValue("link");
            }
            if (job.containsKey("intro")) {
                intro = job.getString("intro");
            }
            // Checked after intro, so a job that carries both keys ends with intro holding the
            // desc text; desc itself was already set above.
            if (job.containsKey("desc")) {
                intro = job.getString("desc");
            }
            if (job.containsKey("short_title")) {
                short_title = job.getString("short_title");
            }
            // Same rule as setMedia: fileUrl is always updated, while filePath changes only for
            // non-empty media.
            if (job.containsKey("media")) {
                media = job.getString("media");
                super.fileUrl = media;

                if (!TextUtils.isEmpty(media)) {
                    super.filePath = UserUtil.getMediaPath(media);
                }
            }
            if (job.containsKey("icon")) {
                icon = job.getString("icon");
            }
            if (job.containsKey("subject_list")) {
                subject_list = job.getString("subject_list");
            }
            if (job.containsKey("album")) {
                album = job.getString("album");
            }
            // album, album_title and album_name are checked in that order, so the last one present
            // wins; e.g. {album:"A", album_name:"B"} leaves album as "B".
            if (job.containsKey("album_title")) {
                album = job.getString("album_title");
            }
            if (job.containsKey("album_name")) {
                album = job.getString("album_name");
            }
            if (job.containsKey("subject_ids")) {
                subject_ids = job.getString("subject_ids");
            }
            // This key is the only one that updates FileInfo.fileAlbumId; the android_album_id
            // field is not touched here.
            if (job.containsKey("album_id")) {
                album_id = job.getIntValue("album_id");
                super.fileAlbumId = album_id;
            }
            // Overwrites the album_id read just above, while neither the android_album_id field
            // nor fileAlbumId changes; e.g. {album_id:3, android_album_id:9} gives album_id 9 and
            // fileAlbumId 3.
            if (job.containsKey("android_album_id")) {
                album_id = job.getIntValue("android_album_id");
            }
            if (job.containsKey("id")) {
                id = job.getIntValue("id");
                super.fileId = id;
            }
            // item_id is read into id, not into the item_id field, and wins over the id key; e.g.
            // {id:1, item_id:2} leaves id and fileId at 2.
            if (job.containsKey("item_id")) {
                id = job.getIntValue("item_id");
                super.fileId = id;
            }
            if (job.containsKey("audio_duration")) {
                audio_duration = job.getIntValue("audio_duration");
            }
            if (job.containsKey("file_size")) {
                file_size = job.getIntValue("file_size");
            }
            if (job.containsKey("redirect_type")) {
                redirect_type = job.getIntValue("redirect_type");
            }
            // The title also feeds FileInfo.fileName, as in setTitle.
            if (job.containsKey("title")) {
                title = job.getString("title");
                super.fileName = title;
            }
            // collection is a nested object read through its string form. Its count replaces any
            // listen_count set above, and self_collection replaces is_collection. A null or empty
            // collection changes neither.
            if (job.containsKey("collection")) {
                final JSONObject cjob = JSON.parseObject(job.getString("collection"));
                if (cjob != null && cjob.containsKey("count")) {
                    listen_count = cjob.getIntValue("count");
                }
                if (cjob != null && cjob.containsKey("self_collection")) {
                    is_collection = cjob.getBooleanValue("self_collection");
                    super.isCollection = is_collection;
                }
            }
            // is_down is declared in FileInfo, so the value is stored there.
            if (job.containsKey("is_down")) {
                is_down = job.getIntValue("is_down");
                super.is_down = is_down;
            }

        }

    }

    /**
     * 用户评论列表
     */
    public void fillComment(JSONObject job) {
        // Fills only title, icon and album for a comment-list entry, with album read from the key
        // album_tile. A null or empty value becomes "", so each key present leaves its field
        // non-null. FileInfo.fileName is not updated here.
        if (job != null) {
            if (job.containsKey("title")) {
                title = TextUtils.isEmpty(job.getString("title")) ? "" : job.getString("title");
            }
            if (job.containsKey("icon")) {
                icon = TextUtils.isEmpty(job.getString("icon")) ? "" : job.getString("icon");
            }
            if (job.containsKey("album_tile")) {
                album = TextUtils.isEmpty(job.getString("album_tile")) ? "" : job.getString("album_tile");
            }

        }
    }

}
