/*
 * Holds the reply envelope and a list of site photo entries, each with a path, an address, a note
 * and an upload time.
 */
package com.zennelio.decoration.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The site photos uploaded for one node.
 */
public class RealPhotoModel extends BaseModel {

	/**
	 * Non-null from the start and filled through getmList.
	 */
	private List<RealPhotoDetailModel> mList = new ArrayList<RealPhotoDetailModel>();

	public List<RealPhotoDetailModel> getmList() {
		return mList;
	}

	/**
	 * One uploaded photo. Its id has a setter but no getter.
	 */
	public static class RealPhotoDetailModel {
		private String id;
		private String photo;
		private String address;
		private String note;
		private String uploadtime;

		public void setId(String id) {
			this.id = id;
		}

		public String getPhoto() {
			return photo;
		}

		public void setPhoto(String photo) {
			this.photo = photo;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getNote() {
			return note;
		}

		public void setNote(String note) {
			this.note = note;
		}

		public String getUploadtime() {
			return uploadtime;
		}

		public void setUploadtime(String uploadtime) {
			this.uploadtime = uploadtime;
		}
	}
}
