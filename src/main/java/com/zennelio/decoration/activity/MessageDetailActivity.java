/*
 * Shows one message chosen by the int extra "message_id_key", reading it from MessageDao. If any
 * displayed field is empty, it instead fetches the detail from the server's GetMessageDetail
 * endpoint. A successful fetch fills the four text views, writes the fields back with isRead set
 * to 1, and broadcasts the tab-count update so the main screen's unread badge is recomputed. The
 * loading dialog is shown in the listener's onStart and dismissed in onFinish.
 */
package com.zennelio.decoration.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbAppUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.zennelio.decoration.db.MessageDao;
import com.zennelio.decoration.db.MessageVO;
import com.zennelio.decoration.fragment.LoadingFragment;
import com.zennelio.decoration.util.JSONParserUtil;
import com.zennelio.decorationcm.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class MessageDetailActivity extends AbActivity {
	public static final String TAG ="MessageDetailActivity";
	/**
	 * 异步请求工具类
	 */
	private AbHttpUtil mAbHttpUtil = null;
	private AbStringHttpResponseListener mAbStringHttpResponseListener;
	private TextView mMessageContent;
	private TextView mMessageType;
	private TextView mMessageSender;
	private TextView mMessageTime;
	private MessageDao messageDao;
	private MessageVO messageVO;
	private LoadingFragment dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setAbContentView(R.layout.message_detail_layout);

		mAbHttpUtil = AbHttpUtil.getInstance(this);
		messageDao = new MessageDao(this);
		dialog= LoadingFragment.newInstance();
		
		Bundle data = getIntent().getExtras();
		// The launching intent must carry extras; a missing key reads as 0.
		int id = data.getInt("message_id_key");

		AbTitleBar titleBar = getTitleBar();
		titleBar.setTitleBarBackgroundDrawable(getResources().getDrawable(
				R.drawable.title_bar_bg));
		titleBar.setTitleBarBackground(R.drawable.top_bar);
		titleBar.setTitleText("消息内容");
		titleBar.setTitleBarGravity(Gravity.CENTER, Gravity.RIGHT);
		titleBar.addLeftView(R.layout.titlebar_left_view_layout);

		mMessageContent = (TextView) this.findViewById(R.id.message_content);
		mMessageType = (TextView) this.findViewById(R.id.message_type);
		mMessageSender = (TextView) this.findViewById(R.id.message_sender);
		mMessageTime = (TextView) this.findViewById(R.id.message_detail_time);

		titleBar.setleftViewOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		// Content may be null, but the other three fields are trimmed directly, so they must be
		// non-null here; any empty field triggers a server load instead of local display.
		messageVO = messageDao.queryMessageVO(id);
		if (messageVO.getContent() == null
				|| messageVO.getContent().trim().length() == 0
				|| messageVO.getTypeDesc().trim().length() == 0
				|| messageVO.getPushUser().trim().length() == 0
				|| messageVO.getCreateDatetime().trim().length() == 0) {
			loadDataFromServer();
		}else{
			mMessageContent.setText(messageVO.getContent());
			mMessageType.setText(messageVO.getTypeDesc());
			mMessageSender.setText(messageVO.getPushUser());
			mMessageTime.setText(messageVO.getCreateDatetime());
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Replaces the default exit transition with the app's close animation on every finish,
		// including the title bar's back view.
		overridePendingTransition(R.anim.activity_global_close_enter,
				R.anim.activity_global_close_exit);
	}

	private void loadDataFromServer() {

		// Without a network the views stay empty and only a toast is shown.
		if (!AbAppUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, "网络异常\n无法加载数据！", Toast.LENGTH_LONG).show();
			return;
		}
		mAbStringHttpResponseListener = new AbStringHttpResponseListener() {

			// Starts empty, so a failed request or a JSONException leaves it empty and onFinish
			// shows "加载失败".
			Map<String, String> map = new HashMap<String, String>();

			// 开始执行前
			@Override
			public void onStart() {
				Log.d(TAG, "onStart");
				dialog.show(getSupportFragmentManager(), "LoadingFragment");
			}

			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {

				try {
					map = JSONParserUtil.GetMessageDetail(content);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				Log.d(TAG, "onFailure");
			}

			@Override
			public void onFinish() {

				Log.d(TAG, "onFinish");
				dialog.dismiss();
				// Only a non-empty parsed map is applied, to both the stored record and the
				// screen.
				if (map != null && map.size() > 0) {
					messageVO.setContent(map.get("content"));
					messageVO.setCreateDatetime(map.get("pushtime"));
					messageVO.setTypeDesc(map.get("typedesc"));
					messageVO.setPushUser(map.get("pushuser"));
					// Opening the detail marks the message as read before it is written back.
					messageVO.setIsRead(1);
					messageDao.updateMessage(messageVO);

					mMessageContent.setText(map.get("content"));
					mMessageSender.setText(map.get("pushuser"));
					mMessageTime.setText(map.get("pushtime"));
					mMessageType.setText(map.get("typedesc"));
					
					Intent msgIntent = new Intent(
							"decoration_m_broadcast_update_tab_message_num_action");
					// Tells the main screen to recount unread messages now that this one is read.
					sendBroadcast(msgIntent);										

				} else {
					showToast("加载失败");
				}
			}
		};
		// 获取数据
		AbRequestParams params = new AbRequestParams();
		// The server looks the message up by the stored record's id.
		params.put("msgId", String.valueOf(messageVO.getId()));
		mAbHttpUtil.post(getUrl(), params, mAbStringHttpResponseListener);

	}

	private String getUrl() {
		return String.format("http://api.example:80" + File.separator
				+ "AppWebAPI" + File.separator
				+ "MessageApi/GetMessageDetail");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAbStringHttpResponseListener != null) {
			mAbStringHttpResponseListener.setHandler(null);
		}
	}
}
