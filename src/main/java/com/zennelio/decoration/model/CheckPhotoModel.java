/*
 * Holds the reply envelope from BaseModel and a list of inspection photos, each with a path, a
 * time, a note and an address.
 */
package com.zennelio.decoration.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The inspection photos of one node.
 */
public class CheckPhotoModel extends BaseModel {

	/**
	 * Starts as an empty list and has no setter, so parsers add entries through getmList.
	 */
	private List<CheckPhotoDetailModel> mList = new ArrayList<CheckPhotoDetailModel>();

	public List<CheckPhotoDetailModel> getmList() {
		return mList;
	}

	/**
	 * A plain bean for one photo entry. Its id has a setter only.
	 */
	public static class CheckPhotoDetailModel {
		private String id;
		private String photo;
		private String addTime;
		private String note;
		private String address;

		public void setId(String id) {
			this.id = id;
		}

		public String getPhoto() {
			return photo;
		}

		public void setPhoto(String photo) {
			this.photo = photo;
		}

		public String getAddTime() {
			return addTime;
		}

		public void setAddTime(String addTime) {
			this.addTime = addTime;
		}

		public String getNote() {
			return note;
		}

		public void setNote(String note) {
			this.note = note;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}
	}
}
