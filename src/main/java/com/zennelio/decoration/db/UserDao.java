/*
 * DAO for the user table in decorationM.db, treating it as holding a single user. Saving upserts
 * by id, and reading returns the first row.
 */
package com.zennelio.decoration.db;

import android.content.Context;

import com.ab.db.orm.dao.AbDBDaoImpl;

import java.util.List;

public class UserDao extends AbDBDaoImpl<UserVO> {

	public UserDao(Context context) {
		super(new DBSDHelper(context), UserVO.class);
	}

	public long saveUserVO(UserVO vo) {

		this.startWritableDatabase(true);

		long id = 0;
		// 已存在则更新，不存在插入
		if (this.queryOne(vo.getId()) != null) {
			id =this.update(vo);
		} else {
			id =this.insert(vo);
		}
		this.setTransactionSuccessful();
		this.closeDatabase(true);
		return id;
	}

	public boolean updateUserVO(UserVO vo) {
		this.startWritableDatabase(true);
		long id =this.update(vo);
		this.setTransactionSuccessful();
		this.closeDatabase(true);
		return id > 0;
	}

	public UserVO getUserVO() {
		this.startReadableDatabase(false);
		List<UserVO> lst = this.queryList();
		this.closeDatabase(false);
		// Returns the first stored row, or a fresh empty UserVO rather than null when the table is
		// empty.
		return lst != null && lst.size() > 0 ? lst.get(0) : new UserVO();
	}

}
