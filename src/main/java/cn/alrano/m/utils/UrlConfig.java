/*
 * Constant keys and addresses shared by the request helpers. SERVERURL ends in '?', which is why
 * callers append '&' pairs after it. Fields written without final are still public static final,
 * because they are declared in an interface.
 */
package cn.alrano.m.utils;

public interface UrlConfig {

	public static String URL_TO_LOGIN="boyafm://store?_c=login";
	public static String URL_TO_PURCHASE="boyafm://store?_c=purchase";
	
	/**
	 * 传递key
	 */
	public static String _C = "_c";

	public static String _A = "_a";

	public static String CID = "cid";

	public static String TOKEN = "token";

	public static String SIZE = "size";

	public static String P = "p";

	public static String K = "k";

	public static String V = "v";

	public static String CLIENT = "client";


	public static String SERVERURL = "https://api.storyapp.example/?";

	public static String SHARE_URL_SINGLE = "http://m.storyapp.example/?to=url&url=";
	public static String SHARE_URL_ALBUM = "http://m.storyapp.example/?to=channel&alid=";

	public static String NOTICEURL="http://m.storyapp.example/common_ext_index/1.html";	

	/**
	 * Kept as a String so it can be added to request parameters without conversion.
	 */
	public final static String REQUESTDAYS="2";
	
	 public final static int MAX_PAGE_NUM=20;
}
