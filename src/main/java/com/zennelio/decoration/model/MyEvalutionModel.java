/*
 * Holds a list of detail entries, each describing one project record. An entry has a picture,
 * names, an address, a date, process and node strings, a phone, three int ratings, two reply texts
 * and a flag string. Only the detail class implements Serializable and fixes its serialVersionUID,
 * so single entries can be passed on their own while the outer list holder is not declared
 * serializable. Every member is a plain getter or setter.
 */
package com.zennelio.decoration.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyEvalutionModel extends BaseModel {

	private List<MyEvalutionDetailModel> mList = new ArrayList<MyEvalutionDetailModel>();

	public List<MyEvalutionDetailModel> getmList() {
		return mList;
	}

	public void setmList(List<MyEvalutionDetailModel> mList) {
		this.mList = mList;
	}

	public static class MyEvalutionDetailModel implements Serializable {
		/**
		 * Pinning the version number keeps serialized entries readable after compatible field
		 * changes. Without it, the JVM computes a number from the class shape, and that number
		 * changes with any member edit.
		 */
		private static final long serialVersionUID = 1L;
		private String mPicture;
		private String mName;
		private String mProjectName;
		private String mAddress;
		// 开工日期
		private String mProjectDate;
		private String mProcess;
		private String mProjectId;
		private String mPhone;
		/**
		 * Rates are ints that read as 0 when never set; no range is enforced here.
		 */
		private int serviceAttitudeRate;
		private int workScheduleRate;
		private int BuildSatisfactionRate;
		private String mValue;
		private String mReplay;
		private String id;
		/**
		 * A flag kept as a String, with its values unchecked.
		 */
		private String isEvaluation;
		/**
		 * mNodeId and mNode are separate strings; nothing here ties one to the other, so callers
		 * must set both.
		 */
		private String mNodeId;
		private String mNode;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getmNodeId() {
			return mNodeId;
		}

		public void setmNodeId(String mNodeId) {
			this.mNodeId = mNodeId;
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

		public String getmProjectDate() {
			return mProjectDate;
		}

		/**
		 * The parameter is named mStartDate, but this setter writes mProjectDate.
		 */
		public void setmProjectDate(String mStartDate) {
			this.mProjectDate = mStartDate;
		}

		public String getmProcess() {
			return mProcess;
		}

		public void setmProcess(String mProcess) {
			this.mProcess = mProcess;
		}

		public String getmProjectId() {
			return mProjectId;
		}

		public void setmProjectId(String mProjectId) {
			this.mProjectId = mProjectId;
		}

		public String getmPhone() {
			return mPhone;
		}

		public void setmPhone(String mPhone) {
			this.mPhone = mPhone;
		}

		public int getServiceAttitudeRate() {
			return serviceAttitudeRate;
		}

		public void setServiceAttitudeRate(int serviceAttitudeRate) {
			this.serviceAttitudeRate = serviceAttitudeRate;
		}

		public int getWorkScheduleRate() {
			return workScheduleRate;
		}

		public void setWorkScheduleRate(int workScheduleRate) {
			this.workScheduleRate = workScheduleRate;
		}

		public int getBuildSatisfactionRate() {
			return BuildSatisfactionRate;
		}

		public void setBuildSatisfactionRate(int buildSatisfactionRate) {
			this.BuildSatisfactionRate = buildSatisfactionRate;
		}

		public String getmValue() {
			return mValue;
		}

		public void setmValue(String mValue) {
			this.mValue = mValue;
		}

		public String getmReplay() {
			return mReplay;
		}

		public void setmReplay(String mReplay) {
			this.mReplay = mReplay;
		}

		public String getmProjectName() {
			return mProjectName;
		}

		public void setmProjectName(String mProjectName) {
			this.mProjectName = mProjectName;
		}

		public String getIsEvaluation() {
			return isEvaluation;
		}

		public void setIsEvaluation(String isEvaluation) {
			this.isEvaluation = isEvaluation;
		}

		public String getmNode() {
			return mNode;
		}

		public void setmNode(String mNode) {
			this.mNode = mNode;
		}

	}
}
