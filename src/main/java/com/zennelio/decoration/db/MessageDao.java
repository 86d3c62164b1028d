/*
 * Reads and writes the tab_message table for one user, whose id is taken from the application when
 * the DAO is created. Each method opens the database, runs its query or change, and closes it
 * again, so callers never open or close it themselves. Writes run inside a transaction that is
 * marked successful before closing. Queries filter on user_id, and listings sort newest first by
 * create_datetime.
 */
package com.zennelio.decoration.db;

import android.content.Context;

import com.ab.db.orm.dao.AbDBDaoImpl;
import com.zennelio.decoration.global.DecorationEMApplication;

import java.util.List;
import java.util.Map;

public class MessageDao extends AbDBDaoImpl<MessageVO> {

	/**
	 * The user id is captured once per DAO instance, so a DAO created before a user change keeps
	 * querying for the earlier user.
	 */
	private String userId = DecorationEMApplication.getCurrentUserId();

	public MessageDao(Context context) {
		super(new DBSDHelper(context), MessageVO.class);
	}

	public int getNoReadMessageNum() {
		
		this.startReadableDatabase(false);
		String sql = "SELECT count(*) as count FROM tab_message WHERE isRead=0 and user_id="
				+ userId;
		List<Map<String, String>> data = this.queryMapList(sql, null);
		this.closeDatabase(false);
		// No rows gives 0. Otherwise the "count" alias comes back as a string and is parsed, so
		// "3" becomes 3.
		return data != null && data.size() > 0 ? Integer.parseInt(data.get(0)
				.get("count")) : 0;

	}
	public List<MessageVO> getNoReadMessage(){
		this.startReadableDatabase(false);
		String sql="SELECT * FROM tab_message WHERE isRead=0 and user_id="
			+ userId;
		List<MessageVO> lstData = this.rawQuery(sql, null,MessageVO.class);
		this.closeDatabase(false);
		return lstData;
	}

	public long saveMessage(MessageVO vo) {
		// The current user id is stamped on the message before the existence check, so the stored
		// row belongs to this user.
		vo.setUserId(userId);
		long id = 0;
		this.startWritableDatabase(true);
		// A row is inserted only when no row already has this id. An existing id leaves that row
		// untouched and the method returns 0.
		if (this.queryOne(vo.getId()) == null) {
			id = this.insert(vo,false);
		}
		// The transaction is marked successful in both branches, so it commits even when nothing
		// was inserted.
		this.setTransactionSuccessful();
		this.closeDatabase(true);
		return id;

	}

	public boolean updateMessage(MessageVO vo) {
		this.startWritableDatabase(true);
		// Replaces any user id already on the message with this DAO's user before updating.
		vo.setUserId(userId);
		long id = this.update(vo);
		this.setTransactionSuccessful();
		this.closeDatabase(true);
		return id > 0;

	}

	public List<MessageVO> loadAllMessageData() {
		String sql = "SELECT * from tab_message where user_id=" + userId
				+ " order by create_datetime desc";
		this.startWritableDatabase(true);

		List<MessageVO> lstData = this.rawQuery(sql, null,
				MessageVO.class);

		this.closeDatabase(true);

		return lstData;
	}

	// 返回最后一条数据的create_datetime
	public String lastRecordDateTime() {
		String sql = "SELECT max(create_datetime) as create_datetime from tab_message where  user_id="
				+ userId;
		this.startWritableDatabase(true);

		List<Map<String, String>> lstData = this.queryMapList(sql,
				null);

		this.closeDatabase(true);
		// max() over no matching rows returns one row holding null. So both an empty list and a
		// null value fall back to this epoch string.
		String maxDatetime = "1970-01-01 00:00:00";
		if (lstData != null && lstData.size() > 0) {
			maxDatetime = lstData.get(0).get("create_datetime");
			if (maxDatetime == null) {
				maxDatetime = "1970-01-01 00:00:00";
			}
		}

		return maxDatetime;
	}

	/**
	 * A static method that builds its own DAO and reads the seq counter SQLite keeps in
	 * sqlite_sequence for tab_message. It returns 0 when that table has no entry for tab_message.
	 * The value is the last id used; this method does not increment it.
	 */
	public static int getNextSqliteSequence(Context context) {
		MessageDao dao = new MessageDao(context);
		String sql = " select seq from sqlite_sequence where name='tab_message' ";
		dao.startReadableDatabase(false);
		List<Map<String, String>> data = dao.queryMapList(sql, null);
		dao.closeDatabase(false);
		return data != null && data.size() > 0 ? Integer.parseInt(data.get(0)
				.get("seq")) : 0;

	}

	public List<MessageVO> loadMessageDataOfPage(int pageSize,
			int currentPage) {
		String sql = "SELECT * from tab_message where user_id="
				+ userId
				+ " order by create_datetime desc LIMIT " + pageSize + " OFFSET " + currentPage;
		this.startWritableDatabase(true);

		List<MessageVO> lstData = this.rawQuery(sql, null,
				MessageVO.class);

		this.closeDatabase(true);

		return lstData;
	}

	public List<MessageVO> loadNewMessageData(String datetime) {
		String sql = "SELECT * from tab_message where user_id=" + userId
				+ " and create_datetime> ?  order by create_datetime desc  ";

		this.startWritableDatabase(true);
		String[] params = { datetime };
		List<MessageVO> lstData = this.rawQuery(sql, params,
				MessageVO.class);

		this.closeDatabase(true);



		return lstData;
	}

	@Override
	public long delete(int id) {
		this.startWritableDatabase(true);
		// The delete runs inside its own transaction and returns the parent's result unchanged.
		long flag = super.delete(id);
		this.setTransactionSuccessful();
		this.closeDatabase(true);
		return flag;
	}

	public MessageVO queryMessageVO(int id) {
		this.startReadableDatabase(false);

		// Returns whatever queryOne gives for this id, read without a transaction.
		MessageVO vo = super.queryOne(id);
		this.closeDatabase(false);
		return vo;
	}


}
