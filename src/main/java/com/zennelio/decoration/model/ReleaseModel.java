/*
 * Holds the comment threads of one node as a list of groups, where each group has its own string
 * fields, a list of photo URLs and a list of child replies. Neither list has a setter and each
 * getter returns the field itself, so a parser fills the lists in place through the getters.
 */
package com.zennelio.decoration.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The comment threads of one node: each group is a posted comment with its photos and replies.
 */
public class ReleaseModel extends BaseModel {

	/**
	 * Created empty with the model and never reassigned, so getmList never returns null and
	 * callers can add groups to it straight away.
	 */
	private List<ReleaseGroupModel> mList = new ArrayList<ReleaseGroupModel>();

	public List<ReleaseGroupModel> getmList() {
		return mList;
	}

	public static class ReleaseGroupModel {
		private String id;
		private String mImageUrl;
		private String mReleaseName;
		private String mReleaseDesc;
		private String mReleaseTime;
		/**
		 * Declared and returned as the concrete ArrayList type, unlike mChildList, and also filled
		 * in place through its getter.
		 */
		private ArrayList<String> mImageList = new ArrayList<String>();
		/**
		 * Replies to this group. They are added through getmChildList, since nothing else can set
		 * this list.
		 */
		private List<ReleaseChildModel> mChildList = new ArrayList<ReleaseChildModel>();

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getmImageUrl() {
			return mImageUrl;
		}

		public void setmImageUrl(String mImageUrl) {
			this.mImageUrl = mImageUrl;
		}

		public String getmReleaseName() {
			return mReleaseName;
		}

		public void setmReleaseName(String mReleaseName) {
			this.mReleaseName = mReleaseName;
		}

		public String getmReleaseDesc() {
			return mReleaseDesc;
		}

		public void setmReleaseDesc(String mReleaseDesc) {
			this.mReleaseDesc = mReleaseDesc;
		}

		public String getmReleaseTime() {
			return mReleaseTime;
		}

		public void setmReleaseTime(String mReleaseTime) {
			this.mReleaseTime = mReleaseTime;
		}

		public ArrayList<String> getmImageList() {
			return mImageList;
		}

		public List<ReleaseChildModel> getmChildList() {
			return mChildList;
		}
	}

	/**
	 * One reply under a group. All its values are kept as strings, and id can be set but has no
	 * getter here.
	 */
	public static class ReleaseChildModel {
		private String id;
		private String mName;
		private String mDescption;
		private String img;
		private String time;

		public void setId(String id) {
			this.id = id;
		}

		public String getmName() {
			return mName;
		}

		public void setmName(String mName) {
			this.mName = mName;
		}

		public String getmDescption() {
			return mDescption;
		}

		public void setmDescption(String mDescption) {
			this.mDescption = mDescption;
		}

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}
	}
}
