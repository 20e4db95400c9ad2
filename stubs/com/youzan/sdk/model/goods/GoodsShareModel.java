// Stand-in for the Youzan store SDK's share data (GoodsShareModel): a plain data holder of what a store page asks to share.
package com.youzan.sdk.model.goods;

public class GoodsShareModel {

	private final String title;
	private final String desc;
	private final String imgUrl;
	private final String link;

	/** Made by the store bridge (in tests: the caller of YouzanBrowser.fireShareData). */
	public GoodsShareModel(String title, String desc, String imgUrl, String link) {
		this.title = title;
		this.desc = desc;
		this.imgUrl = imgUrl;
		this.link = link;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getLink() {
		return link;
	}
}
