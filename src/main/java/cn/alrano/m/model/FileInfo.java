/*
 * Holds one audio file's record: its id, album, local path and remote URL, download state and byte
 * counts, playback position, and a set of payment-order strings, all reached through public fields
 * or getter/setter pairs. Instances can cross Android component boundaries as a Parcelable, where
 * writeToParcel and the Parcel constructor must handle the same fields in the same order. They can
 * also go through Java serialization, which carries every non-transient field, private ones
 * included. The two paths differ: the payment strings, extData and isExpan travel only by
 * serialization and come back null or false from a parcel.
 */
package cn.alrano.m.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 离线数据信息封装到javabean
 *
 */
public class FileInfo implements Serializable,Parcelable {
    /**
     * Fixed serialization id; changing it makes instances serialized earlier fail to deserialize
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 7276999551119834028L;

    /**
     * Starts at -1 for objects from the no-arg constructor; the Parcel constructor replaces it
     * with the stored value.
     */
    public int fileId = -1;                     //文件ID
    public int listen_count;                    //收听人数
    public String fileName;                     //文件名
    public int fileAlbumId;                     //文件所属专辑ID
    public boolean isCollection;              //是否已收藏
    public String filePath;                     //手机上文件存放路径
    /**
     * Kept as text, separate from the numeric downloadTotal below; nothing in this class converts
     * between the two.
     */
    public String fileSize;                     //文件大小
    public String fileUrl;                      //云端存放的URL地址
    public String downloadTime;                 //文件下载的时间
    public long updateTime;                     //更新的时间

    /**
     * Defaults to 0, the same value as STATUS_NOT_DOWNLOAD, though nothing here ties the field to
     * those constants.
     */
    public int downloadStatues = 0;             //文件下载的状态
    public long downloadPosition;               //文件已下载的大小
    public long downloadTotal;                  //文件总的大小
    public int downloadProgress;                //文件下载的进度

    public int currentTime = 0;                 //当前播放时间
    public int totalTime = 0;                   //总时间
    public int percent = 0;                     //播放进度
    public boolean isExpan = false;

    /**
     * These payment fields, and extData below, are private and are written by neither
     * writeToParcel nor toString, so only Java serialization carries them.
     */
    private String partnerid;                 // 商户号
    private String appid;                     //应用ID
    private String prepayid;                  //预支付交易会话ID
    private String noncestr;                  //随机字符串
    private String timestamp;                 //时间戳
    private String packageValue;              //扩展字段
    private String sign;                      //签名

    private String extData;

    /**
     * These values coincide with the download constants that follow: STATUS_0 equals
     * STATUS_NOT_DOWNLOAD, STATUS_1 equals STATUS_CONNECTING, STATUS_3 equals STATUS_DOWNLOADING
     * and STATUS_4 equals STATUS_PAUSED, so a comparison against either set gives the same result.
     */
    public static final int STATUS_0=0;
    public static final int STATUS_1=1;
    public static final int STATUS_3=3;
    public static final int STATUS_4=4;


    /**------------------下载的相关常量---------------------**/
    //未下载
    public static final int STATUS_NOT_DOWNLOAD = 0;
    //正在连接
    public static final int STATUS_CONNECTING = 1;
    //连接错误
    public static final int STATUS_CONNECT_ERROR = 2;
    //正在下载
    public static final int STATUS_DOWNLOADING = 3;
    //暂停下载
    public static final int STATUS_PAUSED = 4;
    //下载出错
    public static final int STATUS_DOWNLOAD_ERROR = 5;
    // 完成
    public static final int STATUS_COMPLETE = 6;


    /**
     * Continues the numbering after STATUS_COMPLETE.
     */
    public static final int STATUS_INSTALLED = 7;
    public static final int FINISH = 100;

    /**
     * progress and status are separate from downloadProgress and downloadStatues; each field is
     * parceled on its own, so setting one does not change the other.
     */
    private int progress;

    private int status;
    private String downloadPerSize;

    /**
     * Stored as an int rather than a boolean, and parceled as an int.
     */
    public int is_down; // 是否可以被下载

    public int getIs_down() {
        return is_down;
    }

    public void setIs_down(int is_down) {
        this.is_down = is_down;
    }

    public String getDownloadPerSize() {
        return downloadPerSize;
    }

    public void setDownloadPerSize(String downloadPerSize) {
        this.downloadPerSize = downloadPerSize;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getListen_count() {
        return listen_count;
    }

    public void setListen_count(int listen_count) {
        this.listen_count = listen_count;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPartnerId() {
            return partnerid;
    }

    public void setPartnerId(String  partnerId) {
        partnerid = partnerId;
    }
    public void setAppId(String appId) {
        appid = appId;
    }



    public String getPrepayId() {
        return prepayid;
    }

    public void setPrepayId(String prepayId) {
        prepayid = prepayId;
    }

    public String getNonceStr() {
        return noncestr;
    }

    public void setNonceStr(String nonceStr) {
        noncestr = nonceStr;
    }

    public String getTimeStamp() {
        return timestamp;
    }

    public void setTimeStamp(String timeStamp) {
        timestamp = timeStamp;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }


    /**
     * Static accessor for the serialization id; returns the same constant on every call.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }





    public String getAppId() {
        return appid;
    }

    /**
     * Returns null on every call; no field in the class holds this value, and setPackageValue does
     * not feed it.
     */
    public String getWx_package() {
        return null;
    }

    /**
     * Also returns null on every call; there is no order id field.
     */
    public String getOrderid() {
        return null;
    }











    public String getFileName() {
        return fileName;
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    public String getFilePath() {
        return filePath;
    }
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    public int getFileId() {
        return fileId;
    }
    public void setFileId(int fileId) {
        this.fileId = fileId;
    }
    public int getFileAlbumId() {
        return fileAlbumId;
    }
    public void setFileAlbumId(int fileAlbumId) {
        this.fileAlbumId = fileAlbumId;
    }
    public boolean isCollection() {
        return isCollection;
    }
    public void setCollection(boolean isCollection) {
        this.isCollection = isCollection;
    }
    public String getFileUrl() {
        return fileUrl;
    }
    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
    public String getFileSize() {
        return fileSize;
    }
    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }
    public String getDownloadTime() {
        return downloadTime;
    }
    public void setDownloadTime(String downloadTime) {
        this.downloadTime = downloadTime;
    }
    public long getUpdateTime() {
        return updateTime;
    }
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
    public int getDownloadStatues() {
        return downloadStatues;
    }
    public void setDownloadStatues(int downloadStatues) {
        this.downloadStatues = downloadStatues;
    }
    public long getDownloadPosition() {
        return downloadPosition;
    }
    public void setDownloadPosition(long downloadPosition) {
        this.downloadPosition = downloadPosition;
    }
    public long getDownloadTotal() {
        return downloadTotal;
    }
    public void setDownloadTotal(long downloadTotal) {
        this.downloadTotal = downloadTotal;
    }
    public int getDownloadProgress() {
        return downloadProgress;
    }
    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }
    public int getCurrentTime() {
        return currentTime;
    }
    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
    }
    public int getTotalTime() {
        return totalTime;
    }
    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }
    public int getPercent() {
        return percent;
    }
    public void setPercent(int percent) {
        this.percent = percent;
    }
    public boolean isExpan(){
        return isExpan;
    }
    public void setExpan(boolean isExpan) {
        this.isExpan = isExpan;
    }
    /**
     * Lists the public file, download and playback fields only; progress, status, downloadPerSize,
     * is_down, isExpan and the payment strings are left out.
     */
    @Override
    public String toString() {
        return "FileInfo [fileId=" + fileId
                + ", listen_count=" + listen_count + ", fileName="
                + fileName + ", fileAlbumId=" + fileAlbumId + ", isCollection="
                + isCollection + ", filePath=" + filePath + ", fileSize="
                + fileSize + ", fileUrl=" + fileUrl + ", downloadTime="
                + downloadTime + ", updateTime=" + updateTime + ", downloadStatues="
                + downloadStatues + ", downloadPosition=" + downloadPosition
                + ", downloadTotal=" + downloadTotal + ", downloadProgress="
                + downloadProgress + ", currentTime=" + currentTime
                + ", totalTime=" + totalTime + ", percent=" + percent+"]";
    }

    /**
     * Leaves every field at its declared default: fileId -1, numbers zero, flags false, strings
     * null.
     */
    public FileInfo() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so reordering or retyping a field on one side only shifts every later read. The flag
     * comes back from a single byte, where any non-zero value means true.
     */
    public FileInfo(Parcel in) {
        fileId = in.readInt();
        fileAlbumId = in.readInt();
        isCollection = in.readByte() != 0;
        fileName = in.readString();
        filePath = in.readString();
        fileUrl = in.readString();
        fileSize = in.readString();
        updateTime = in.readLong();
        downloadTime = in.readString();
        downloadStatues = in.readInt();
        downloadPosition = in.readLong();
        downloadTotal = in.readLong();
        downloadProgress = in.readInt();
        listen_count=in.readInt();
        currentTime = in.readInt();
        totalTime = in.readInt();
        percent = in.readInt();
        progress=in.readInt();
        status=in.readInt();
        downloadPerSize=in.readString();
        is_down = in.readInt();
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the layout the Parcel constructor relies on; add a new field at the end of
        // both methods together. flags is not used.
        dest.writeInt(fileId);
        dest.writeInt(fileAlbumId);
        // The flag is written as one byte, 1 for true and 0 for false, matching readByte() != 0 on
        // the read side.
        dest.writeByte((byte) (isCollection ? 1 : 0));
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeString(fileUrl);
        dest.writeString(fileSize);
        dest.writeLong(updateTime);
        dest.writeString(downloadTime);
        dest.writeInt(downloadStatues);
        dest.writeLong(downloadPosition);
        dest.writeLong(downloadTotal);
        dest.writeInt(downloadProgress);
        dest.writeInt(listen_count);
        dest.writeInt(currentTime);
        dest.writeInt(totalTime);
        dest.writeInt(percent);
        dest.writeInt(progress);
        dest.writeInt(status);
        dest.writeString(downloadPerSize);
        dest.writeInt(is_down);
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild FileInfo objects and
     * arrays from a parcel; createFromParcel hands off to the Parcel constructor.
     */
    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            return new FileInfo(in);
        }

        @Override
        public FileInfo[] newArray(int size) {
            // Returns an array of nulls of the requested size for the framework to fill.
            return new FileInfo[size];
        }
    };
}
