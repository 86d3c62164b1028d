/*
 * Holds the reply envelope plus project details (number, address, phone, start time) and a list of
 * evaluation entries.
 */
package com.zennelio.decoration.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The customer's evaluations of a project.
 */
public class CustomerEvaluationModel extends BaseModel {

	private String number;
	private String address;
	private String phone;
	private String starttime;
	/**
	 * Never null; entries are added through getmList, since no setter exists.
	 */
	private List<CustomerEvaluationChildModel> mList = new ArrayList<CustomerEvaluationChildModel>();

	public List<CustomerEvaluationChildModel> getmList() {
		return mList;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	/**
	 * One evaluation. All five fields have setters only, so code outside this class cannot read
	 * them.
	 */
	public static class CustomerEvaluationChildModel {
		private String id;
		private String attitude;
		private String satisfaction;
		private String comment;
		private String addtime;

		public void setId(String id) {
			this.id = id;
		}

		public void setAttitude(String attitude) {
			this.attitude = attitude;
		}

		public void setSatisfaction(String satisfaction) {
			this.satisfaction = satisfaction;
		}

		public void setComment(String comment) {
			this.comment = comment;
		}

		public void setAddtime(String addtime) {
			this.addtime = addtime;
		}
	}
}
