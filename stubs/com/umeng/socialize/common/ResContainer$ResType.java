// Stand-in for the old Umeng social SDK's resource type (nested ResContainer.ResType), a top-level class under its binary name as CommentServiceImpl imports it.
package com.umeng.socialize.common;

public enum ResContainer$ResType {
	/**
	 * Only STRING; the SDK's ResType also names layouts, ids, drawables and more.
	 */
	STRING("string");

	final String resType;

	ResContainer$ResType(String resType) {
		this.resType = resType;
	}
}
