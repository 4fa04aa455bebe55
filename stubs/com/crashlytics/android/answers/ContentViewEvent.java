// Stand-in for the Crashlytics Answers content-view event (not served here).
package com.crashlytics.android.answers;

public class ContentViewEvent {
	private String name, type, id;

	public ContentViewEvent putContentName(String name) {
		this.name = name;
		return this;
	}

	public ContentViewEvent putContentType(String type) {
		this.type = type;
		return this;
	}

	public ContentViewEvent putContentId(String id) {
		this.id = id;
		return this;
	}

	@Override
	public String toString() {
		return name + " (" + type + ", " + id + ")";
	}
}
