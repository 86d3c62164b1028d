/*
 * Carries one comment record: an id, two text strings, three integer ratings and a list of picture
 * strings, each read and written through a plain getter and setter with no checks.
 */
package com.zennelio.decoration.model;

import java.util.ArrayList;
import java.util.List;

public class CommentModel extends BaseModel {

	private String id;
	private String msgInfo;
	private String info;
	/**
	 * The three rates are plain ints with no range check; a rate that was never set reads as 0.
	 */
	private int serviceAttitudeRate;
	private int workScheduleRate;
	private int buildSatisfactionRate;
	/**
	 * Starts empty rather than null; setmPicList stores the caller's list by reference, so later
	 * edits to that list show up here.
	 */
	private List<String> mPicList = new ArrayList<String>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMsgInfo() {
		return msgInfo;
	}

	public void setMsgInfo(String msgInfo) {
		this.msgInfo = msgInfo;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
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
		return buildSatisfactionRate;
	}

	public void setBuildSatisfactionRate(int buildSatisfactionRate) {
		this.buildSatisfactionRate = buildSatisfactionRate;
	}

	public List<String> getmPicList() {
		return mPicList;
	}

	public void setmPicList(List<String> mPicList) {
		this.mPicList = mPicList;
	}

}
