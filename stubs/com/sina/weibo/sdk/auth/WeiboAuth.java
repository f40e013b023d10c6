// Stand-in for the Sina Weibo SDK: only the type of a field; nothing calls it.
package com.sina.weibo.sdk.auth;

public class WeiboAuth {
}
