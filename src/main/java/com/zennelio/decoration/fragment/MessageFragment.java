/*
 * Shows the locally stored messages in a pull-to-refresh list and handles reading, selecting and
 * deleting them. Rows come from MessageDao in pages of thirty, with new rows put in front on
 * refresh and older ones added behind on load-more. Tapping a row either toggles its selection in
 * edit mode or marks it read and opens the detail screen. Swipe and bulk deletion both remove rows
 * from the adapter and the database, cancel their notifications, and then ask the server to delete
 * them. A failed server delete is retried every minute until the server confirms it. Each change
 * that can alter the unread count sends the tab-count broadcast.
 */
package com.zennelio.decoration.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbThread;
import com.ab.util.AbAppUtil;
import com.ab.util.AbViewUtil;
import com.zennelio.decoration.activity.MessageDetailActivity;
import com.zennelio.decoration.adapter.MessageAdapter;
import com.zennelio.decoration.db.MessageDao;
import com.zennelio.decoration.db.MessageVO;
import com.zennelio.decoration.global.DecorationEMApplication;
import com.zennelio.decoration.model.BaseModel;
import com.zennelio.decoration.util.DateUtil;
import com.zennelio.decoration.util.JSONParserUtil;
import com.zennelio.decorationcm.R;
import com.example.afinal4listview.SwipeMenu;
import com.example.afinal4listview.SwipeMenuCreator;
import com.example.afinal4listview.SwipeMenuItem;
import com.example.afinal4listview.SwipeMenuListView;
import com.example.afinal4listview.XListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends BasicFragment implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private static final String TAG = "MessageFragment";
	private XListView mListView;
	private MessageAdapter mAdapter;
	private MessageDao messageDao;
	private Context mContext;
	private NotificationManager mNotificationManager;
	/**
	 * Page size for database reads; a first page shorter than this means there is nothing more to
	 * load.
	 */
	private static int pageMaxNum = 30;
	/**
	 * While true, taps toggle selection instead of opening messages, and swiping is turned off.
	 */
	private boolean isEditing = false;
	/** 删除服务器端消息失败时一分钟后重试 */
	private Handler retryHandler = new Handler();
	
	public boolean isEditing() {
		return isEditing;
	}

	/**
	 * Pushes the mode into the adapter so rows redraw, and turns swiping off while editing so the
	 * swipe menu does not compete with multi-select.
	 */
	public void setEditing(boolean isEditing) {
		this.isEditing = isEditing;
		if(mAdapter!=null){
			mAdapter.setEditing(isEditing);
			mAdapter.notifyDataSetChanged();
		}
		if(this.isEditing){
			mListView.setSlide(false);
		}else{
			mListView.setSlide(true);
		}
	}

	// Container Activity must implement this interface
	protected BasicFragment.Callbacks mCallbacks = defaultCallbacks;

	private static BasicFragment.Callbacks defaultCallbacks = new BasicFragment.Callbacks() {

		@Override
		public void onCallback(String name) {

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		messageDao = new MessageDao(getActivity());
		mNotificationManager = (NotificationManager) getActivity()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The host activity must be an AbActivity, or this cast fails.
		mContext = (AbActivity)getActivity();
	}

	/**
	 * Broadcasts on every resume so the tab badge picks up read-state changes made while this
	 * screen was hidden.
	 */
	@Override
	public void onResume() {
		super.onResume();
		//通知更新选项卡未读消息数
		Intent msgIntent = new Intent(
				"decoration_m_broadcast_update_tab_message_num_action");
		getActivity().sendBroadcast(msgIntent);
	}

	/**
	 * Reads the first page from offset 0. An empty result switches to the no-value layout. A short
	 * page, for example 12 rows against the limit of 30, disables load-more because no older rows
	 * remain.
	 */
	private void loadDataFromDB() {
		List<MessageVO> lstData = messageDao.loadMessageDataOfPage(pageMaxNum,
				0);
		if (lstData == null || lstData.size() <= 0) {
			setContentLayByLoadState(LOADING_NOVALUE);
		} else {
			setContentLayByLoadState(LOADING_SUNCCESS);
			mAdapter.getListData().addAll(lstData);
			mAdapter.notifyDataSetChanged();
		}
		if(mAdapter.getCount()<pageMaxNum){
			mListView.setPullLoadEnable(false);
		}
		onLoad();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
		// The clicked position runs one ahead of the adapter index, so position 1 is the first
		// message.
		MessageVO vo = mAdapter.getListData().get(position - 1);
		if (isEditing) {
			if (vo.isSelected()) {
				vo.setSelected(false);
			} else {
				vo.setSelected(true);
			}
			// Reports the new selection count to the host as "tabMessage;" followed by the number,
			// for example "tabMessage;3".
			mCallbacks.onCallback("tabMessage;"+mAdapter.getSelectedNum());
			mAdapter.notifyDataSetChanged();
		} else {
			// Marks the message read and saves it before the detail screen opens, so the unread
			// broadcast below counts it as read.
			vo.setIsRead(1);
			mAdapter.notifyDataSetChanged();
			// 取消通知栏通知
			cancelNotification(vo.getNotificationId());
			messageDao.updateMessage(vo);
			// 打开详情
			Intent intent = new Intent();
			intent.setClass(getActivity(), MessageDetailActivity.class);
			Bundle bundle = new Bundle();
			// The detail screen gets only the database id and loads the message itself.
			bundle.putInt("message_id_key", vo.getId());
			intent.putExtras(bundle);
			startActivity(intent);
			getActivity()
					.overridePendingTransition(R.anim.activity_global_open_enter,
							R.anim.activity_global_open_exit);
			//通知更新选项卡未读消息数
			Intent msgIntent = new Intent(
					"decoration_m_broadcast_update_tab_message_num_action");
			mContext.sendBroadcast(msgIntent);
		}
	}

	@Override
	protected int getContentViewId() {
		return R.layout.fragment_notice_layout;
	}

	@Override
	protected void initView(View rootView) {
		mListView = (XListView) rootView.findViewById(R.id.notice_listview);
		mAdapter = new MessageAdapter(getActivity(),isEditing);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setCloseInterpolator(new AccelerateInterpolator());
		mListView.setOpenInterpolator(new AccelerateInterpolator());
		mListView.setOnItemClickListener(this);
		// 侧滑删除
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						mContext);
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(AbViewUtil.dip2px(mContext, 90));
				// set item title
				deleteItem.setTitle("删除");
				// set item title fontsize
				deleteItem.setTitleSize(18);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		mListView.setMenuCreator(creator);

		// listen for menu item clicks
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
                                           int index) {
				switch (index) {
				// Here the swipe position is used directly as the adapter index, without the
				// offset applied in onItemClick.
				case 0:
					MessageVO mVO = mAdapter.getListData().remove(position);
					cancelNotification(mVO.getNotificationId());
					messageDao.delete(mVO.getId());
					mAdapter.notifyDataSetChanged();
					final List<Integer> ids = new ArrayList<Integer>();
					ids.add(mVO.getId());
					// The local row is gone already; the server delete and its retries go on even
					// if the request fails.
					deleteMessgeFromServer(ids);
					// Deleting the last row switches to the no-value layout.
					if(mAdapter.getCount()<=0){
						setContentLayByLoadState(LOADING_NOVALUE);
					}
					break;
				}
				return false;
			}
		});
		// Runs after the adapter and listener are set, because loadDataFromDB writes into mAdapter
		// and mListView.
		loadDataFromDB();
	}

	/**
	 * 取消通知栏通知
	 */
	private void cancelNotification(int notifcationId) {
		mNotificationManager.cancel(notifcationId);// 取消通知
	}

	/**
	 * 删除服务器端的消息
	 */
	private void deleteMessgeFromServer(final List<Integer> ids) {
		//通知更新选项卡未读消息数
		Intent msgIntent = new Intent(
				"decoration_m_broadcast_update_tab_message_num_action");
		// Broadcasts before the network check, so the badge updates even when offline.
		getActivity().sendBroadcast(msgIntent);
		
		// With no network it returns before any request or retry is set up.
		if (!AbAppUtil.isNetworkAvailable(mContext)) {
			return;
		}
		final JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("userId", DecorationEMApplication.getCurrentUserId());
			JSONArray jsonArray = new JSONArray();
			for (int id : ids) {
				jsonArray.put(id);
			}
			jsonObj.put("msglist", jsonArray);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// 请求参数
		AbRequestParams params = new AbRequestParams();
		params.put("param", jsonObj.toString());
		AbHttpUtil.getInstance(mContext).post(getDeleteMessageUrl(),
				params, new AbStringHttpResponseListener() {
					// Set only in onSuccess; onFinish reads it, so a failed request leaves it null
					// and triggers a retry.
					BaseModel model;

					@Override
					public void onSuccess(int statusCode, String content) {
						model = JSONParserUtil.getBaseModel(content);
					}

					@Override
					public void onFinish() {
						// retry a minute later until the server confirms the deletion
						if (model == null
								|| "error".equals(model.getStatus())) {
							// Retries with the same ids after 1*60*1000 = 60000 ms; each retry
							// also sends the broadcast again. onDestroy clears any pending
							// retries.
							retryHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									deleteMessgeFromServer(ids);
								}
							}, 1*60*1000);
						}
					}

				});
	}

	/**
	 * 删除消息URL
	 */
	private String getDeleteMessageUrl() {
		// File.separator is "/" on Android, so this builds a normal URL path.
		return "http://api.example:80" + File.separator
				+ "AppWebAPI" + File.separator
				+ "MessageApi/DeleteManagerMessage";
	}

	/**
	 * Refresh reads the database right away, so the refresh indicator can be stopped at once.
	 */
	@Override
	public void onRefresh() {
		refreshNewMessageData();
		onLoad();
	}

	/**
	 * get() reads the next page from offset getCount(); with 30 rows shown it asks for rows from
	 * 30 on. update() then appends them, or disables load-more when none come back.
	 */
	@Override
	public void onLoadMore() {
		AbThread abThread = new AbThread();
		AbTaskItem item = new AbTaskItem();
		item.listener = new AbTaskListener() {

			List<MessageVO> lstData = null;

			@Override
			public void get() {
				lstData = messageDao.loadMessageDataOfPage(pageMaxNum,
						mAdapter.getCount());
			}

			@Override
			public void update() {
				if (lstData != null && lstData.size() > 0) {
					mAdapter.getListData().addAll(lstData);
					mAdapter.notifyDataSetChanged();
				}else{
					mListView.setPullLoadEnable(false);
				}
				onLoad();
			}
		};
		abThread.execute(item);
	}

	/**
	 * Stops both indicators, whichever one started the load.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	/**
	 * Index 0 holds the newest message because new rows are always inserted at the front. Its
	 * createDatetime is the threshold, and an empty list falls back to the epoch string so every
	 * stored message counts as new.
	 */
	public void refreshNewMessageData() {
		DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss");
		String newDateIime;
		if (mAdapter.getListData() != null && mAdapter.getListData().size() > 0) {
			newDateIime = mAdapter.getListData().get(0).getCreateDatetime();
		} else {
			newDateIime = "1970-01-01 00:00:00";
		}
		List<MessageVO> lstData = messageDao.loadNewMessageData(newDateIime);
		if (lstData != null && lstData.size() > 0) {
			setContentLayByLoadState(LOADING_SUNCCESS);
			// Inserting at index 0 keeps newest-first order for the next refresh.
			mAdapter.getListData().addAll(0, lstData);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		boolean isCallbacks = activity instanceof BasicFragment.Callbacks;
		// The host activity must implement Callbacks, since this cast fails otherwise.
		mCallbacks = (BasicFragment.Callbacks) activity;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		retryHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = defaultCallbacks;
	}

	/**
	 * Deletes every selected row locally, then sends all their ids in one server request. Rows are
	 * removed after the loop, so the index-based loop never sees the list shrink. With nothing
	 * selected it still calls the server with an empty id list.
	 */
	public void bulkDeleteMsg() {
		List<Integer> ids = new ArrayList<Integer>();
		List<MessageVO> volst = new ArrayList<MessageVO>();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			MessageVO vo = (MessageVO) mAdapter.getItem(i);
			if (vo.isSelected()) {
				volst.add(vo);
				ids.add(vo.getId());
				cancelNotification(vo.getNotificationId());
				messageDao.delete(vo.getId());
			}
		}
		mAdapter.getListData().removeAll(volst);
		mAdapter.notifyDataSetChanged();
		if(mAdapter.getCount()<=0){
			setContentLayByLoadState(LOADING_NOVALUE);
		}
		deleteMessgeFromServer(ids);
	}
}
