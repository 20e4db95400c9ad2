// Stand-in for the Youzan store SDK's "store page wants the user" bridge event (UserInfoEvent).
package com.youzan.sdk.web.event;

import com.youzan.sdk.web.bridge.IBridgeEnv;

public abstract class UserInfoEvent {

	public abstract void call(IBridgeEnv env);
}
