// Stand-in for the Youzan store SDK's "store page wants to share" bridge event (ShareDataEvent).
package com.youzan.sdk.web.event;

import com.youzan.sdk.model.goods.GoodsShareModel;
import com.youzan.sdk.web.bridge.IBridgeEnv;

public abstract class ShareDataEvent {

	public abstract void call(IBridgeEnv env, GoodsShareModel data);
}
