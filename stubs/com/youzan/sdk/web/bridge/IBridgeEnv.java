// Stand-in for the Youzan store SDK's bridge environment (IBridgeEnv): type only.
package com.youzan.sdk.web.bridge;

public interface IBridgeEnv {
}
