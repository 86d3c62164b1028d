/*
 * Maps one row of tab_message through the ab ORM annotations, with each annotated field as a
 * column and id as the primary key. The class is a plain bean with getters and setters.
 */
package com.zennelio.decoration.db;

import com.ab.db.orm.annotation.Column;
import com.ab.db.orm.annotation.Id;
import com.ab.db.orm.annotation.Table;

/**
 * A pushed message kept on the device. The column names isRead, user_id and create_datetime are
 * fixed by the SQL in MessageDao; id is the server's message id.
 */
@Table(name="tab_message")
public class MessageVO {

	@Id
	@Column(name="id",type="INTEGER")
	private int id;
	/**
	 * The read state is held as an int in an INTEGER column, not as a boolean. Until it is set, it
	 * is 0.
	 */
	@Column(name="isRead",type="INTEGER")
	private int isRead;
	/**
	 * This column has a setter but no getter here, so code outside the class can write it but not
	 * read it back.
	 */
	@Column(name="user_id",type="text")
	private String userId;
	/**
	 * The date-time is stored as text in whatever format the caller gives.
	 */
	@Column(name="create_datetime",type="text")
	private String createDatetime;
	@Column(name="title_content",type="text")
	private String titleContent;
	@Column(name="content",type="text")
	private String content;
	@Column(name="type",type="text")
	private String type;
	@Column(name="type_desc",type="text")
	private String typeDesc;
	@Column(name="push_user",type="text")
	private String pushUser;
	/**
	 * This is a separate int from id. Like the other int columns, it is 0 until it is set.
	 */
	@Column(name="notification_id",type="INTEGER")
	private int notificationId;
	/**
	 * Has no Column annotation, so it is not stored: marks the row in the list's edit mode.
	 */
	private boolean selected;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCreateDatetime() {
		return createDatetime;
	}

	public void setCreateDatetime(String createDatetime) {
		this.createDatetime = createDatetime;
	}

	public String getTitleContent() {
		return titleContent;
	}

	public void setTitleContent(String titleContent) {
		this.titleContent = titleContent;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeDesc() {
		return typeDesc;
	}

	public void setTypeDesc(String typeDesc) {
		this.typeDesc = typeDesc;
	}

	public String getPushUser() {
		return pushUser;
	}

	public void setPushUser(String pushUser) {
		this.pushUser = pushUser;
	}

	public int getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Only changes memory; nothing here writes the row back.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
