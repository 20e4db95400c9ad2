// Stand-in for the QQ Open SDK's callback interface (IUiListener).
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
