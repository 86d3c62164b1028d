/*
 * Hosts the four-tab main screen: a FragmentTabHost built from parallel arrays of tags, fragment
 * classes and indicator drawables, with a title bar whose look and right-hand button change per
 * tab. On the message tab, the right button drives an edit, select and delete cycle on
 * MessageFragment, and onCallback relabels the button from the fragment's selection count.
 * MessageReceiver handles two broadcasts. The load action fetches messages newer than the last
 * stored one into MessageDao and then sends the update action, which recomputes the unread badge
 * and refreshes the message fragment if it is showing. While resumed, the push client id is posted
 * to the server and retried every minute until a non-error reply.
 */
package com.zennelio.decoration.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.titlebar.AbTitleBar;
import com.zennelio.decoration.db.MessageDao;
import com.zennelio.decoration.db.MessageVO;
import com.zennelio.decoration.fragment.BasicFragment;
import com.zennelio.decoration.fragment.ConfirmDialogFragment;
import com.zennelio.decoration.fragment.ManagerHomeFragment;
import com.zennelio.decoration.fragment.MessageFragment;
import com.zennelio.decoration.fragment.ProjectFragment;
import com.zennelio.decoration.fragment.UserInfoFragment;
import com.zennelio.decoration.global.DecorationEMApplication;
import com.zennelio.decoration.model.BaseModel;
import com.zennelio.decoration.util.JSONParserUtil;
import com.zennelio.decorationcm.R;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class MainActivity extends AbActivity implements TabHost.OnTabChangeListener, BasicFragment.Callbacks,
		View.OnClickListener {

	/** FragmentTabHost */
	private FragmentTabHost mTabHost;
	/**
	 * Used by the receiver both to find the newest stored record time and to save fetched
	 * messages.
	 */
	private MessageDao messageDao;

	/** Tab标签 */
	private String[] TabTag = { "tabHome", "tabProject", "tabMessage", "tabUserInfo" };

	// 定义数组来存放Fragment界面
	private Class[] IndicatorClass = { ManagerHomeFragment.class, ProjectFragment.class, MessageFragment.class,
			UserInfoFragment.class, };

	/**
	 * Keyed by fragment class name so MessageReceiver can reach the message tab's badge view
	 * through MessageFragment.class.getName(); filled once per tab in onCreate.
	 */
	private Map<String, View> indicatorViews = new HashMap<String, View>();

	private boolean isReceiverRegisted = false;
	/**
	 * Holds rightButton and is visible only on the message tab; the button's label ("编辑", "取消" or
	 * "删除") is also the edit state that onClick reads back.
	 */
	private View mRightView;
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private MessageReceiver messageReceiver;
	private ServiceConnection mSc = null;
	/** 绑定clientId的Handler，暂停时停止重试，onResume时重新绑定 */
	private Handler mBindHandler;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DecorationEMApplication.checkVersionUpdate(this, null);
		messageDao = new MessageDao(MainActivity.this);

		// Starts the push SDK with the application context rather than the activity.
		PushManager.getInstance().initialize(this.getApplicationContext());
		// 设置界面视图
		setAbContentView(R.layout.activity_main);

		AbTitleBar abTitleBar = this.getTitleBar();
		// Background and hidden right view match the home-tab branch of onTabChanged, because no
		// tab-change callback fires for the first tab.
		abTitleBar.setBackgroundResource(R.drawable.title_bar_bg_withtext);
		mRightView = LayoutInflater.from(this).inflate(R.layout.titlebar_right_edit_layout, null);
		abTitleBar.addRightView(mRightView);
		mRightView.setVisibility(View.INVISIBLE);
		Button rightButton = (Button) mRightView.findViewById(R.id.rightButton);
		rightButton.setText("编辑");
		rightButton.setOnClickListener(this);

		// 实例化TabHost对象，得到TabHost
		mTabHost = (FragmentTabHost) findViewById(R.id.tabhost);
		// FragmentTabHost needs setup with its fragment manager and content container before any
		// addTab call.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.tabcontent);
		mTabHost.getTabWidget().setDividerPadding(5);
		mTabHost.getTabWidget().setShowDividers(TabWidget.SHOW_DIVIDER_NONE);
		mTabHost.getTabWidget().setDividerPadding(0);
		// Index i selects the tag, fragment class and indicator drawable of one tab, so TabTag,
		// IndicatorClass and tabItmebg must keep the same length and order; index 2 is the message
		// tab used elsewhere.
		for (int i = 0; i < IndicatorClass.length; i++) {
			View indicator = getIndicatorView(i, mTabHost);
			mTabHost.addTab(
					mTabHost.newTabSpec(TabTag[i]).setIndicator(indicator),
					IndicatorClass[i], null);
			indicatorViews.put(IndicatorClass[i].getName(), indicator);
		}

		// The current tab is set before the listener is attached, so onTabChanged is not called
		// for tab 0.
		mTabHost.setCurrentTab(0);
		mTabHost.setOnTabChangedListener(this);
		messageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("decoration_m_broadcast_update_tab_message_num_action");
		filter.addAction("decoration_m_broadcast_load_new_message_action");
		if (isReceiverRegisted) {
			unregisterReceiver(messageReceiver);
		}
		// One receiver handles both the badge-update and the message-load actions.
		registerReceiver(messageReceiver, filter);
		isReceiverRegisted = true;
		
		// Sent after registration so this activity's own receiver picks it up and loads new
		// messages at startup.
		Intent msgIntent = new Intent("decoration_m_broadcast_load_new_message_action");
		this.sendBroadcast(msgIntent);

	}

	/**
	 * Inflates a new indicator for tab i and gives its text view the matching tabItmebg
	 * background; i must be 0 to 3.
	 */
	private View getIndicatorView(int i, FragmentTabHost tabHost) {
		LayoutInflater mInflater = getLayoutInflater();
		View indicatorView = mInflater.inflate(R.layout.tab_indicator2, null);
		TextView indicatorItmeView = (TextView) indicatorView
				.findViewById(R.id.indicator_itme_view);
		indicatorItmeView.setBackgroundResource(tabItmebg[i]);
		return indicatorView;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts a new bind chain on every resume, since onPause ends the previous one.
		bindClientId();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dropping queued retries and nulling the field makes any handler still running fail its
		// identity check, so a pending HTTP reply cannot schedule another retry.
		if (mBindHandler != null)
			mBindHandler.removeCallbacksAndMessages(null);
		mBindHandler = null;
	}
	
	// 绑定推送clientId，失败时一分钟后重试
	private void bindClientId(){
		// With no client id yet, nothing is sent and no retry is scheduled until the next
		// onResume.
		if (DecorationEMApplication.getInstance().getmClientId() != null
				&& DecorationEMApplication.getInstance().getmClientId().length() > 0) {
			// Each call installs a new handler as mBindHandler; a handler works only while it is
			// still the current one, so a pause or a later resume ends the older retry loop.
			mBindHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// 已被暂停或新的绑定取代时不再重试
					if (this != mBindHandler)
						return;
					AbHttpUtil abHttpUtil = AbHttpUtil.getInstance(MainActivity.this.getApplicationContext());
					AbRequestParams params=new AbRequestParams();
					params.put("userId", DecorationEMApplication.getCurrentUserId());
					params.put("clientId", DecorationEMApplication.getInstance().getmClientId());
					params.put("token", "android");
					abHttpUtil.post(getBindClientIdUrl(),params,new AbStringHttpResponseListener(){
						@Override
						public void onSuccess(int statusCode, String content) {
							BaseModel model=JSONParserUtil.getBaseModel(content);
							if(model==null||"error".equals(model.getStatus())){
								Message message=Message.obtain();
								// 1*60*1000 = 60000 ms. The message goes back to this same
								// handler, so handleMessage posts again after one minute; an
								// unparseable reply (null model) counts as failure like status
								// "error".
								sendMessageDelayed(message, 1*60*1000);
							}
						}

						@Override
						public void onFailure(int statusCode, String content, Throwable error) {
							Message message=Message.obtain();
							// Transport failures retry on the same one-minute schedule.
							sendMessageDelayed(message, 1*60*1000);
						}
						});
				}
			};
			// First attempt runs immediately; later ones come only from the retry paths.
			mBindHandler.sendMessage(Message.obtain());
		}
	}

	private String getBindClientIdUrl() {
		return String.format(
				"http://api.example:80" + File.separator
						+ "AppWebAPI"
						+ File.separator
						+ "AccountApi/BindManagerClientID");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(messageReceiver);
	}

	// 监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the whole task to the background instead of finishing the main screen; false
		// is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			moveTaskToBack(true);
		return false;
	}

	@Override
	public void onCallback(String tag) {
		// Tag format is "<tabTag>;<count>", and only the message tab's tag is acted on. For
		// example, "tabMessage;3" sets "删除" and "tabMessage;0" sets "取消"; a negative count leaves
		// the label, and a non-numeric count throws NumberFormatException.
		if (tag != null) {
			String[] arr = tag.split(";");
			if (TabTag[2].equals(arr[0])) {
				int selectedNum = Integer.parseInt(arr[1]);
				if (selectedNum > 0) {
					((Button) mRightView.findViewById(R.id.rightButton))
							.setText("删除");
				} else if (selectedNum == 0) {
					((Button) mRightView.findViewById(R.id.rightButton))
							.setText("取消");
				}
			}
		}
	}

	// 根据选中的标签切换标题栏
	@Override
	public void onTabChanged(String tabId) {
		// Each branch sets background, title and title alignment for one tab; only the message tab
		// shows the right-hand button.
		if (tabId == TabTag[0]) {
			AbTitleBar abTitleBar = this.getTitleBar();
			abTitleBar.setBackgroundResource(R.drawable.title_bar_bg_withtext);
			abTitleBar.setTitleText("");
			mRightView.setVisibility(View.INVISIBLE);
		} else if (tabId == TabTag[1]) {
			AbTitleBar abTitleBar = this.getTitleBar();
			abTitleBar.setBackgroundResource(R.drawable.title_bar_bg);
			abTitleBar.setTitleText("我的项目");
			abTitleBar.setTitleBarGravity(Gravity.RIGHT, Gravity.CENTER);
			abTitleBar.getTitleTextButton().setGravity(Gravity.CENTER);
			mRightView.setVisibility(View.INVISIBLE);
		} else if (tabId == TabTag[2]) {
			AbTitleBar abTitleBar = this.getTitleBar();
			abTitleBar.setBackgroundResource(R.drawable.title_bar_bg);
			abTitleBar.setTitleText("消息");
			abTitleBar.setTitleBarGravity(Gravity.RIGHT, Gravity.CENTER);
			abTitleBar.getTitleTextButton().setGravity(Gravity.CENTER);
			mRightView.setVisibility(View.VISIBLE);
		} else if (tabId == TabTag[3]) {
			AbTitleBar abTitleBar = this.getTitleBar();
			abTitleBar.setBackgroundResource(R.drawable.title_bar_bg);
			abTitleBar.setTitleText("我");
			abTitleBar.setTitleBarGravity(Gravity.CENTER,
					Gravity.START | Gravity.END);
			abTitleBar.getTitleTextButton().setGravity(Gravity.CENTER);
			mRightView.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Index-aligned with TabTag and IndicatorClass; read by getIndicatorView.
	 */
	private int[] tabItmebg = { R.drawable.tabitem_home_sel,
			R.drawable.tabitem_project_sel, R.drawable.tabitem_message_sel,
			R.drawable.tabitem_user_sel };

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.rightButton:
			// Acts only while the message tab, index 2, is current.
			if (mTabHost.getCurrentTab() == 2) {
				Fragment fragment = 
				getSupportFragmentManager().findFragmentByTag(TabTag[2]);
				if (fragment != null && fragment instanceof MessageFragment) {
					final MessageFragment msgFragment = (MessageFragment) fragment;
					// The label picks the action: "删除" (something selected) asks for confirmation,
					// otherwise the button toggles edit mode.
					if ("删除".equals(((Button) mRightView
							.findViewById(R.id.rightButton)).getText())) {
						// Anonymous subclass that adds an open animation and shrinks the dialog
						// window.
						final ConfirmDialogFragment confirmDialog = new ConfirmDialogFragment(){
							/* (non-Javadoc)
							 * @see android.support.v4.app.DialogFragment#onActivityCreated(android.os.Bundle)
							 */
							@Override
							public void onActivityCreated(Bundle savedInstanceState) {
								super.onActivityCreated(savedInstanceState);
								getDialog().getWindow().getAttributes().windowAnimations =R.style.ConfirmDialogAnimation;
							}
							
							/* (non-Javadoc)
							 * @see android.support.v4.app.DialogFragment#onStart()
							 */
							@Override
							public void onStart() {
								super.onStart();
								int fullWidth = getDialog().getWindow().getAttributes().width;//get default width;
								int fullHeight = getDialog().getWindow().getAttributes().height;//get default height;
								// Keeps the window's current width attribute and sets its height
								// to three quarters of its current height attribute.
								getDialog().getWindow().setLayout(fullWidth, fullHeight* 3/4);
							}
						};
						
						confirmDialog.setMessage("确定是否删除已选择消息？");
						// Handed to the dialog through setmHandler; on any message it closes the
						// dialog, leaves edit mode, restores "编辑" and then bulk-deletes the
						// selected messages.
						Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								confirmDialog.dismiss();
								msgFragment.setEditing(false);
								((Button) mRightView
										.findViewById(R.id.rightButton))
										.setText("编辑");
								msgFragment.bulkDeleteMsg();
							}
							
						};
						confirmDialog.setmHandler(handler);
						confirmDialog.show(getSupportFragmentManager(),"ConfirmDialogFragment");
					} else {
						// With nothing to delete, the button toggles edit mode, showing "取消" while
						// editing and "编辑" otherwise.
						if (msgFragment.isEditing()) {
							msgFragment.setEditing(false);
							((Button) mRightView
									.findViewById(R.id.rightButton))
									.setText("编辑");
						} else {
							msgFragment.setEditing(true);
							((Button) mRightView
									.findViewById(R.id.rightButton))
									.setText("取消");
						}
					}

				}
			}
			break;

		default:
			break;
		}
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, Intent intent) {
			final String action = intent.getAction();
			if ("decoration_m_broadcast_update_tab_message_num_action"
					.equals(action)) {
				// Badge view inside the message tab's indicator, found through indicatorViews.
				TextView tipBg = (TextView) indicatorViews.get(
						MessageFragment.class.getName())
						.findViewById(R.id.notification_tip_num);
				// Count comes fresh from the database on each broadcast, so it reflects saves and
				// read flags made anywhere.
				int num = new MessageDao(getApplicationContext()).getNoReadMessageNum();
				tipBg.setText(String.valueOf(num));
				// Two-digit counts get the wider background. For example, 12 uses
				// publish_box_num_bg4, 5 uses publish_box_num_bg3, and 0 hides the badge.
				if (num > 9) {
					tipBg.setVisibility(View.VISIBLE);
					tipBg.setBackgroundResource(R.drawable.publish_box_num_bg4);
				} else if (num > 0 && num <= 9) {
					tipBg.setVisibility(View.VISIBLE);
					tipBg.setBackgroundResource(R.drawable.publish_box_num_bg3);
				} else {
					tipBg.setVisibility(View.GONE);
				}
				// Reloads the list only if the message tab is on screen.
				if(mTabHost.getCurrentTab()==2){
					Fragment fragment=getSupportFragmentManager().findFragmentByTag(TabTag[2]);
					if(fragment!=null&&fragment instanceof MessageFragment){
						MessageFragment messageFragment=(MessageFragment)fragment;
						messageFragment.refreshNewMessageData();
					}
				}
			} else if("decoration_m_broadcast_load_new_message_action"
					.equals(action)){
				AbHttpUtil abHttpUtil = AbHttpUtil.getInstance(context);
				// The newest stored record time is sent as startTime, so the server returns only
				// later messages.
				String startTime = messageDao.lastRecordDateTime();
				String url = "http://api.example:80"
						+ File.separator + "AppWebAPI"
						+ File.separator
						+ "MessageApi/GetManagerrMessages";
				AbRequestParams params = new AbRequestParams();
				params.put("userId", DecorationEMApplication.getCurrentUserId());
				params.put("startTime", startTime);
				abHttpUtil.post(url, params, new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							List<MessageVO> listData = JSONParserUtil.GetManagerMessages(content);
							if (listData != null && listData.size() > 0) {
								for (MessageVO vo : listData) {
									messageDao.saveMessage(vo);
								}
							}
							// Sent after saving so the badge and open list see the new rows; a
							// JSONException skips this broadcast.
							Intent msgIntent = new Intent(
									"decoration_m_broadcast_update_tab_message_num_action");
							context.sendBroadcast(msgIntent);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						// The badge is still recomputed from stored messages when the fetch fails.
						Intent msgIntent = new Intent(
								"decoration_m_broadcast_update_tab_message_num_action");
						context.sendBroadcast(msgIntent);
					}
				});
				
			}
		}

	}


}
