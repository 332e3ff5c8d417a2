// Replaces AppBean of the Pgyer (蒲公英) update SDK (not in any reachable registry). Working replacement:
// the newest published version as the replacement server's app/version.html describes it.
package com.pgyersdk.javabean;

public class AppBean {
	private final String versionName;
	private final String releaseNote;
	private final String downloadURL;

	public AppBean(String versionName, String releaseNote, String downloadURL) {
		this.versionName = versionName;
		this.releaseNote = releaseNote;
		this.downloadURL = downloadURL;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getReleaseNote() {
		return releaseNote;
	}

	public String getDownloadURL() {
		return downloadURL;
	}
}
