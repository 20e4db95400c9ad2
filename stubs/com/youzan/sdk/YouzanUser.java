// Stand-in for the Youzan store SDK's user (YouzanUser): a plain data holder.
package com.youzan.sdk;

public class YouzanUser {

	private String userId;
	private int gender;
	private String nickName;
	private String telephone;
	private String userName;

	/** TEST-ONLY: whom the app handed to the store. */
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
