/*
 * Cancels the notification of each unread message stored by MessageDao, then finishes inside
 * onCreate without showing any layout.
 */
package com.zennelio.decoration.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.ab.activity.AbActivity;
import com.zennelio.decoration.db.MessageDao;
import com.zennelio.decoration.db.MessageVO;

import java.util.List;

/**
 * 取消所有未读消息的notification后立即结束的activity
 */
public class BackgroundActivity extends AbActivity {
	private NotificationManager mNotificationManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 		// 取消notification
 		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		 		// 取消所有未读消息
 		List<MessageVO> lst = new MessageDao(getApplicationContext()).getNoReadMessage();
 		// Each unread message has its own notification id, so the notifications are cancelled one
 		// by one; an empty list cancels nothing.
 		for(MessageVO vo : lst){
 			mNotificationManager.cancel(vo.getNotificationId());
 		} 
		// 直接结束，不显示界面
 		finish();
	}
	 
}
