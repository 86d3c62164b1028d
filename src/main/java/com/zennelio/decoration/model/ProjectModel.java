/*
 * Holds a list of project entries, each with an id, picture, name, address, start date, state and
 * process, all kept as Strings. The outer model only owns the list. Each entry is a plain holder
 * whose getters and setters read and write one field each, with no checks or derived values.
 */
package com.zennelio.decoration.model;

import java.util.ArrayList;
import java.util.List;

public class ProjectModel extends BaseModel {

	/**
	 * Starts empty, so a model that was never filled reports no projects rather than null;
	 * setmList stores the caller's list directly.
	 */
	private List<ProjectDetailModel> mList = new ArrayList<ProjectDetailModel>();

	public List<ProjectDetailModel> getmList() {
		return mList;
	}

	public void setmList(List<ProjectDetailModel> mList) {
		this.mList = mList;
	}

	public static class ProjectDetailModel {
		private String id;
		private String mPicture;
		private String mName;
		private String mAddress;
		private String mStartDate;
		/**
		 * State and process are free Strings; nothing here limits their values.
		 */
		private String mState;

		

		private String mProcess;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getmPicture() {
			return mPicture;
		}

		public void setmPicture(String mPicture) {
			this.mPicture = mPicture;
		}

		public String getmName() {
			return mName;
		}

		public void setmName(String mName) {
			this.mName = mName;
		}

		public String getmAddress() {
			return mAddress;
		}

		public void setmAddress(String mAddress) {
			this.mAddress = mAddress;
		}

		public String getmStartDate() {
			return mStartDate;
		}

		public String getmState() {
			return mState;
		}

		public void setmState(String mState) {
			this.mState = mState;
		}

		public void setmStartDate(String mStartDate) {
			this.mStartDate = mStartDate;
		}

		public String getmProcess() {
			return mProcess;
		}

		public void setmProcess(String mProcess) {
			this.mProcess = mProcess;
		}

	}
}
