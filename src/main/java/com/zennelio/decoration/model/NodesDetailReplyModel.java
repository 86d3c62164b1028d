/*
 * Holds a project code, an address, a start date, a customer phone, a work-status string and three
 * star values. All are Strings, each with a plain getter and setter.
 */
package com.zennelio.decoration.model;

public class NodesDetailReplyModel extends BaseModel {

	private String mProjectCode;
	private String mAddress;
	private String mStartDate;
	private String mCustomerPhone;
	/**
	 * Stored as a String rather than a boolean, so it holds whatever text the caller sets.
	 */
	private String mWorkStatus;// 是否开工
	/**
	 * Star values are Strings, unlike the int rates in the other models, so callers must parse
	 * them before using them as numbers; nothing here checks their format.
	 */
	private String mServiceAttitudeStar; // 服务态度
	private String mProjectProcessStar; // 进度
	/**
	 * The third star value is also a String and, unlike its two neighbours, carries no inline
	 * note.
	 */
	private String mWorkSatisfactionStar;

	public String getmProjectCode() {
		return mProjectCode;
	}

	public void setmProjectCode(String mProjectCode) {
		this.mProjectCode = mProjectCode;
	}

	public String getmAddress() {
		return mAddress;
	}

	public void setmAddress(String mAddress) {
		this.mAddress = mAddress;
	}

	public String getmCustomerPhone() {
		return mCustomerPhone;
	}

	public void setmCustomerPhone(String mCustomerPhone) {
		this.mCustomerPhone = mCustomerPhone;
	}

	public String getmStartDate() {
		return mStartDate;
	}

	public void setmStartDate(String mStartDate) {
		this.mStartDate = mStartDate;
	}

	public String getmWorkStatus() {
		return mWorkStatus;
	}

	public void setmWorkStatus(String mWorkStatus) {
		this.mWorkStatus = mWorkStatus;
	}

	public String getmServiceAttitudeStar() {
		return mServiceAttitudeStar;
	}

	public void setmServiceAttitudeStar(String mServiceAttitudeStar) {
		this.mServiceAttitudeStar = mServiceAttitudeStar;
	}

	public String getmProjectProcessStar() {
		return mProjectProcessStar;
	}

	public void setmProjectProcessStar(String mProjectProcessStar) {
		this.mProjectProcessStar = mProjectProcessStar;
	}

	public String getmWorkSatisfactionStar() {
		return mWorkSatisfactionStar;
	}

	public void setmWorkSatisfactionStar(String mWorkSatisfactionStar) {
		this.mWorkSatisfactionStar = mWorkSatisfactionStar;
	}

}
