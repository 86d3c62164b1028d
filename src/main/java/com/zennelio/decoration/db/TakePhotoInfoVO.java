/*
 * A row of tab_take_photo_info describing one captured image. It holds an integer id key and three
 * text columns for the file path, upload time and image name, exposed through plain getters and
 * setters.
 */
package com.zennelio.decoration.db;

import com.ab.db.orm.annotation.Column;
import com.ab.db.orm.annotation.Id;
import com.ab.db.orm.annotation.Table;

import java.io.Serializable;

@Table(name="tab_take_photo_info")
public class TakePhotoInfoVO implements Serializable {

	/**
	 * A fixed serial version, so Java serialization does not derive one from the class's shape.
	 */
	private static final long serialVersionUID = 1L;
	@Id
	@Column(name="id",type="INTEGER")
	private int id;
	/**
	 * This is the path that TakePhotoInfoDao.clearPhotoData deletes from disk before dropping the
	 * rows.
	 */
	@Column(name="IMAGE_PATH",type="text")
	private String IMAGE_PATH;
	@Column(name="UPLOAD_TIME",type="text")
	private String UPLOAD_TIME;
	@Column(name="IMAGE_NAME",type="text")
	private String IMAGE_NAME;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIMAGE_PATH() {
		return IMAGE_PATH;
	}

	public void setIMAGE_PATH(String IMAGE_PATH) {
		this.IMAGE_PATH = IMAGE_PATH;
	}

	public String getUPLOAD_TIME() {
		return UPLOAD_TIME;
	}

	public void setUPLOAD_TIME(String UPLOAD_TIME) {
		this.UPLOAD_TIME = UPLOAD_TIME;
	}

	public String getIMAGE_NAME() {
		return IMAGE_NAME;
	}

	public void setIMAGE_NAME(String IMAGE_NAME) {
		this.IMAGE_NAME = IMAGE_NAME;
	}
}
