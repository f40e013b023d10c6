// Stand-in for the Getui push SDK's tag: a named tag for PushManager.setTag.
package com.igexin.sdk;

public class Tag {
	private String name;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
