package com.zennelio.decoration.model;

/**
 * The newest app version offered by the server: its number, date, package URL and notes.
 */
public class VersionUpdateModel extends BaseModel {

	private String mNum;
	private String mTime;
	private String mPackage;
	private String mContent;

	public String getmNum() {
		return mNum;
	}

	public void setmNum(String mNum) {
		this.mNum = mNum;
	}

	public void setmTime(String mTime) {
		this.mTime = mTime;
	}

	public String getmPackage() {
		return mPackage;
	}

	public void setmPackage(String mPackage) {
		this.mPackage = mPackage;
	}

	public void setmContent(String mContent) {
		this.mContent = mContent;
	}
}
