/*
 * Maps the tab_user row through the ab ORM annotations: an integer id plus user id, name and
 * password as text.
 */
package com.zennelio.decoration.db;

import com.ab.db.orm.annotation.Column;
import com.ab.db.orm.annotation.Id;
import com.ab.db.orm.annotation.Table;

/**
 * The signed-in user; the table holds a single row.
 */
@Table(name="tab_user")
public class UserVO {

	/**
	 * This field has no setter, so Java code outside this class cannot assign it.
	 */
	@Id
	@Column(name="id",type="INTEGER")
	private int id;
	@Column(name="userId",type="text")
	private String userId;
	@Column(name="userName",type="text")
	private String userName;
	@Column(name="userPwd",type="text")
	private String userPwd;

	public int getId() {
		return id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPwd() {
		return userPwd;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}
}
