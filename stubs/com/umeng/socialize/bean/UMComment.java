// Stand-in for the old Umeng social SDK's comment (UMComment): its text and post time.
package com.umeng.socialize.bean;

public class UMComment {

	public String mText;
	public long mDate;
}
