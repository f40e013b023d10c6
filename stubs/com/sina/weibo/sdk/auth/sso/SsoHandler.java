// Stand-in for the Sina Weibo SDK: only the type of a field; nothing calls it.
package com.sina.weibo.sdk.auth.sso;

public class SsoHandler {
}
