// Stand-in for the Tencent QQ SDK: callback of sign-in, profile and share calls.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
