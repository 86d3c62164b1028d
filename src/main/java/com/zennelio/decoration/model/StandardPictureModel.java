/*
 * Holds a standard text, a duty text and a picture list at the top level. It also holds a list of
 * detail entries, each repeating a standard and duty pair alongside one picture URL string.
 * Nothing keeps the top-level values in step with the entries, or mPicList in step with the
 * entries' URLs; each is set separately.
 */
package com.zennelio.decoration.model;

import java.util.ArrayList;
import java.util.List;

public class StandardPictureModel extends BaseModel {
	private String mStandard;
	private String mDuty;
	private List<String> mPicList = new ArrayList<String>();
	/**
	 * Empty until set; setmList stores the given list by reference.
	 */
	private List<StandardPictureDetailModel> mList = new ArrayList<StandardPictureDetailModel>();

	public List<String> getmPicList() {
		return mPicList;
	}

	public void setmPicList(List<String> mPicList) {
		this.mPicList = mPicList;
	}

	public String getmStandard() {
		return mStandard;
	}

	public void setmStandard(String mStandard) {
		this.mStandard = mStandard;
	}

	public String getmDuty() {
		return mDuty;
	}

	public void setmDuty(String mDuty) {
		this.mDuty = mDuty;
	}

	public List<StandardPictureDetailModel> getmList() {
		return mList;
	}

	public void setmList(List<StandardPictureDetailModel> mList) {
		this.mList = mList;
	}

	/**
	 * Each entry has its own standard and duty fields, independent of the outer fields with the
	 * same names.
	 */
	public static class StandardPictureDetailModel {
		private String mStandard;
		private String mDuty;
		private String mPictureUrl;

		public String getmPictureUrl() {
			return mPictureUrl;
		}

		public void setmPictureUrl(String mPictureUrl) {
			this.mPictureUrl = mPictureUrl;
		}

		public String getmStandard() {
			return mStandard;
		}

		public void setmStandard(String mStandard) {
			this.mStandard = mStandard;
		}

		public String getmDuty() {
			return mDuty;
		}

		public void setmDuty(String mDuty) {
			this.mDuty = mDuty;
		}

	}
}
