/*
 * Holds the parameters of a WeChat Pay request as strings (app id, partner id, prepay id, nonce,
 * timestamp, sign) by overriding accessors inherited from FileInfo. getPackageValue ignores the
 * stored value and always returns the fixed text "Sign=WXPay"; the value given to setPackageValue
 * is seen only by toString. extData is kept alongside but is left out of toString.
 */
package cn.alrano.m.model;

import android.os.Parcelable;

import java.io.Serializable;

/**
 * 微信支付信息
 */

public class WxPayInfo extends FileInfo implements Serializable,Parcelable {
	private String appid;// [String]: 应用ID
	private String partnerid;// [String]: 商户号
	private String prepayid;// [String]: 预付款ID
	private String packageValue;// [String]: 扩展字段
	private String noncestr;// [String]: 随机字符串
	private String timestamp ;//[String]: UNIX格式时间戳
	private String sign ;//[String]: 签名

	@Override
	public String getPartnerId() {
		return partnerid;
	}
	@Override
	public void setPartnerId(String partnerId) {
		partnerid = partnerId;
	}
	@Override
	public String getAppId() {
		return appid;
	}
	@Override
	public void setAppId(String appId) {
		appid = appId;
	}
	@Override
	public String getPrepayId() {
		return prepayid;
	}
	@Override
	public void setPrepayId(String prepayId) {
		prepayid = prepayId;
	}
	@Override
	public String getNonceStr() {
		return noncestr;
	}
	@Override
	public void setNonceStr(String nonceStr) {
		noncestr = nonceStr;
	}
	@Override
	public String getTimeStamp() {
		return timestamp;
	}
	@Override
	public void setTimeStamp(String timeStamp) {
		timestamp = timeStamp;
	}
	@Override
	public String getPackageValue() {
		// Returns the same constant whatever setPackageValue stored.
		return "Sign=WXPay";
	}
	@Override
	public void setPackageValue(String packageValue) {
		this.packageValue = packageValue;
	}
	@Override
	public String getSign() {
		return sign;
	}
	@Override
	public void setSign(String sign) {
		this.sign = sign;
	}

	private static final long serialVersionUID = 3089506133528905381L;

	private String extData;

	@Override
	public String getExtData() {
		return extData;
	}

	@Override
	public void setExtData(String extData) {
		this.extData = extData;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	@Override
	public String toString() {
		return "WxPayInfo [appid=" + appid + ", partnerid=" + partnerid
				+ ", prepayid=" + prepayid + ", package=" + packageValue
				+ ", noncestr=" + noncestr + ", timestamp=" + timestamp
				+ ", sign=" + sign  + "]";
	}

}
