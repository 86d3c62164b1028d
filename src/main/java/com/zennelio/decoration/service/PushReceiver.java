/*
 * Handles broadcasts from the push SDK: for a pass-through message it parses the JSON payload,
 * shows a notification when the message is not yet stored locally, and then pulls newer messages
 * from the server into the local database; for a client-ID broadcast it stores the ID on the
 * application object. The notification, database check and server fetch run in that order from
 * onReceive, and the fetch is retried every minute after each failure.
 */
package com.zennelio.decoration.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.zennelio.decoration.activity.BackgroundActivity;
import com.zennelio.decoration.activity.LoginActivity;
import com.zennelio.decoration.db.MessageDao;
import com.zennelio.decoration.db.MessageVO;
import com.zennelio.decoration.global.DecorationEMApplication;
import com.zennelio.decoration.util.DateUtil;
import com.zennelio.decoration.util.JSONParserUtil;
import com.zennelio.decorationcm.R;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

	private NotificationManager mNotificationManager;

	private Notification mNotification;

	@Override
	public void onReceive(Context context, Intent intent) {
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Bundle bundle = intent.getExtras();
		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
		// The action code decides the branch; codes other than the two handled here are ignored.
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取个推透传数据
			String appid = bundle.getString("appid");
			byte[] payload = bundle.getByteArray("payload");
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");
			// 第三方回执调用接口
			boolean result = PushManager.getInstance().sendFeedbackMessage(context,
					taskid, messageid, 90001);
			System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));
			if (payload != null) {
				String data = new String(payload);
				// parserJSON returns null when any required key is missing or the payload is not a
				// JSON object, so malformed pushes are dropped.
				MessageVO newMessage = this.parserJSON(data);
				if (newMessage != null && newMessage.getId()>0) {
					MessageDao mDao = new MessageDao(context);
					MessageVO dbMessage = mDao.queryMessageVO(newMessage.getId());
					// A message already saved with its id and creation time is not shown again, so
					// a repeated push of the same id produces no second notification.
					if (dbMessage == null || dbMessage.getId()<=0 || dbMessage.getCreateDatetime()==null) {
						CreatNewNotification(context, newMessage);
					}
				}
			}
			break;
		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			DecorationEMApplication.getInstance().setmClientId(cid);

			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	private void CreatNewNotification(Context mContext, MessageVO newMessage) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
		RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(),
				R.layout.message_notification_layout);

		remoteViews.setTextViewText(R.id.msg_creattime,
				DateUtil.getDateFormat(new Date(), "yyyy-MM-dd HH:mm"));
		remoteViews.setTextViewText(R.id.msg_context, newMessage.getTitleContent());
		remoteViews.setTextViewText(R.id.msg_title, newMessage.getTypeDesc());

		final Intent appIntent = new Intent(mContext, LoginActivity.class);
		appIntent.putExtra("message_type_key", newMessage.getType());
		appIntent.setAction(Intent.ACTION_MAIN);
		appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		final Intent backIntent = new Intent(mContext, BackgroundActivity.class);
		final Intent[] intents = new Intent[] { appIntent, backIntent };
		// getActivities starts both intents as one stack, with BackgroundActivity on top and
		// LoginActivity, carrying the message type, beneath it.
		PendingIntent contentIntent = PendingIntent.getActivities(mContext, 0, intents,
				PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(contentIntent);
		mNotification = builder.build();

		final Intent cancelOtherIntent = new Intent(
				"decoration_m_broadcast_cancel_other_notification_action");
		mNotification.deleteIntent = PendingIntent.getBroadcast(mContext, 0, cancelOtherIntent, 0);//当用户删除通知或者用户调用cancelAll清除通知的时候，系统会去处理这个Intent

		mNotification.icon = R.drawable.icon;
		mNotification.contentView = remoteViews;

		// Both settings come from the notification_setting preferences and default to off when
		// never saved.
		boolean isVibrate = getSharedPreferences(mContext).getBoolean(
				"notification_vibrate", false);
		boolean isSound = getSharedPreferences(mContext).getBoolean("notification_sound",
				false);

		if (isVibrate) {//震动
			mNotification.defaults |= Notification.DEFAULT_VIBRATE;
			mNotification.vibrate = new long[] { 0, 100, 200, 300 };
		}

		if (isSound) {//声音
			mNotification.defaults |= Notification.DEFAULT_SOUND;
		}

		mNotification.ledARGB = Color.BLUE;
		mNotification.ledOffMS = 0;
		mNotification.ledOnMS = 1;

		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Using the message id as notification id keeps different messages as separate entries
		// while a post with the same id replaces the old one.
		mNotificationManager.notify(newMessage.getId(), mNotification);

		loadMessageDataFromServer(mContext, newMessage);
	}

	/** 
	 * 请求服务器数据
	 */
	private void loadMessageDataFromServer(final Context context, final MessageVO newMessage) {

		final MessageDao messageDao = new MessageDao(context);
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(context);
		AbRequestParams params = new AbRequestParams();
		params.put("userId", DecorationEMApplication.getCurrentUserId());
		// Only messages after the newest locally stored record are requested, as reported by
		// MessageDao.lastRecordDateTime.
		params.put("startTime", messageDao.lastRecordDateTime());
		mAbHttpUtil.post(getUrl(), params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				List<MessageVO> listData;
				try {
					listData = JSONParserUtil.GetManagerMessages(content);
					if (listData != null && listData.size() > 0) {
						for (MessageVO item : listData) {
							// Each saved message gets its own id as notification id, matching the
							// id used when the notification was posted.
							item.setNotificationId(item.getId());
							messageDao.saveMessage(item);
						}
					}
					// Sent after any successfully parsed response, even an empty list; a
					// JSONException skips this broadcast.
					final Intent msgIntent = new Intent("decoration_m_broadcast_update_tab_message_num_action");
					context.sendBroadcast(msgIntent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// 失败时一分钟后重试
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						loadMessageDataFromServer(context, newMessage);
					}
				}, 1*60*1000);
			}

		});
	}

	private SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences("notification_setting", Context.MODE_PRIVATE);
	}

	private String getUrl() {
		return "http://releaseserver.example:80" + File.separator + "AppWebAPI"
				+ File.separator + "MessageApi/GetManagerrMessages";
	}

	/**
	 * All five keys must be present and id must be numeric; e.g. a payload lacking typedesc throws
	 * JSONException and yields null rather than a partly filled message.
	 */
	private MessageVO parserJSON(String strData) {
		MessageVO message = new MessageVO();
		try {
			JSONObject json = new JSONObject(strData);
			message = new MessageVO();
			message.setId(json.getInt("id"));
			message.setTitleContent(json.getString("content"));
			message.setCreateDatetime(json.getString("pushtime"));
			message.setType(json.getString("type"));
			message.setTypeDesc(json.getString("typedesc"));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return message;
	}

}
