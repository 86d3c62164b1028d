/*
 * Holds a list of entries, each with an id, a title text and a body text. The outer model only
 * owns the list, and each entry is a plain holder with one getter and setter per field.
 */
package com.zennelio.decoration.model;

import java.util.ArrayList;
import java.util.List;

public class CommonProblemModel extends BaseModel {

	/**
	 * Initialized empty, so readers see no entries rather than null until setmList replaces it.
	 */
	private List<CommonProblemDetailModel> mList = new ArrayList<CommonProblemDetailModel>();

	public List<CommonProblemDetailModel> getmList() {
		return mList;
	}

	public void setmList(List<CommonProblemDetailModel> mList) {
		this.mList = mList;
	}

	public static class CommonProblemDetailModel {
		private String mTitleInfo;
		private String mInfo;
		private String id;

		public String getmInfo() {
			return mInfo;
		}

		public void setmInfo(String mInfo) {
			this.mInfo = mInfo;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getmTitleInfo() {
			return mTitleInfo;
		}

		public void setmTitleInfo(String mTitleInfo) {
			this.mTitleInfo = mTitleInfo;
		}

	}
}
