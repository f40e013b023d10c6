// Stand-in for the WeChat SDK: the message a share sends.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	// what a message carries: a web page or a piece of music
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
