// Stand-in for the Tencent Weibo SDK: only the type of a field; nothing calls it.
package com.tencent.t;

public class Weibo {
}
