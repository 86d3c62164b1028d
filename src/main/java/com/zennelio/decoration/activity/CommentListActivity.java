/*
 * Shows the comments of the current project node as a fully expanded list and lets the user reply
 * to a comment through a popup at the bottom of the screen. loadDataFromService posts projectId
 * and nodeId to the comment-list endpoint and, on a "success" status, hands the parsed
 * ReleaseModel to the adapter. The adapter reports a reply tap to mHandler, which records
 * commentID, opens the popup and keyboard, and computes mBottom, the screen bottom of the tapped
 * group. A global-layout listener then scrolls the list so that point sits just above the popup. A
 * successful reply reloads the list, and so does onRestart.
 */
package com.zennelio.decoration.activity;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbAppUtil;
import com.ab.util.AbViewUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.zennelio.decoration.adapter.CommentExpandListViewAdapter;
import com.zennelio.decoration.fragment.LoadingFragment;
import com.zennelio.decoration.global.DecorationEMApplication;
import com.zennelio.decoration.model.BaseModel;
import com.zennelio.decoration.model.ReleaseModel;
import com.zennelio.decoration.util.JSONParserUtil;
import com.zennelio.decorationcm.R;
import com.kale.activityoptions.util.Position;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 评论Activity
 *
 */
public class CommentListActivity extends AbActivity {

	public static final String TAG = "CommentActivity";
	/**
	 * Last parsed list result, replaced only in onSuccess; mHandler maps a tapped group position
	 * to its comment id through it.
	 */
	private ReleaseModel model; // 获取刷新的数据
	
	/** 工具类*/
	private AbHttpUtil mAbHttpUtil;
	private AbStringHttpResponseListener mAbsAbStringHttpResponseListener;
	private AbStringHttpResponseListener mUploadHttpResponseListener;
	
	/** 布局资源*/
	private ExpandableListView mExpandListView;
	
	/** 评论内容弹窗*/
	PopupWindow popWindow;
	/**
	 * Id of the comment being replied to, set on each reply tap and sent by uploadDataToService.
	 */
	private String commentID;
	/**
	 * Popup height in dp, used both to size the popup and in the scroll calculation, so the two
	 * agree only while both read this value.
	 */
	private int popwindowHeight = 60;
	
	Handler handler = new Handler();

	/** Adapter*/
	private ExpandableListAdapter mAdapter;
	
	/**
	 * 加载进度条Fragment
	 */
	private LoadingFragment dialog;
	
	private int mOffsetHeight = 0; // 获取Adapter中所有child高度的和，用于调整软键盘弹起时的错位
	/**
	 * mTop is the bottom of the visible window area from the latest layout pass; mBottom is the
	 * screen y just below the tapped group's last child, set by mHandler.
	 */
	private int mTop, mBottom;
	/**
	 * Set to true after the first successful reply, which from then on keeps loadDataFromService
	 * from showing its loading dialog.
	 */
	private boolean isFirstLoad = false; // 第一次加载
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.comment_layout);
		
		/******** 监听键盘高度变化，用于调整软键盘弹起时的错位 *******/
		ab_base.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				// The visible area shrinks while the keyboard is up, so its bottom then lies above
				// the screen bottom.
				r = Position.getGlobalVisibleRect(ab_base);
				int screenHeight = ab_base.getRootView().getHeight();
				int heightDifference = screenHeight - (r.bottom - r.top);
				
				mTop = r.bottom;
				/***********计算child在popwindow弹起时的位置********/
				if(mTop > 0 && mTop < screenHeight){
					// Distance that lifts mBottom up to the popup's top edge. Example: mBottom
					// 1500, mTop 1000, popup 60dp = 120px at density 2, so temp = 1500 - (1000 -
					// 120) = 620, scrolled over 620 ms.
					int temp = mBottom - (mTop - AbViewUtil.dip2px(getApplicationContext(), popwindowHeight));
					mExpandListView.smoothScrollBy(temp, temp);
				}
				/******************************************/
			}
		});
		
		
		// 初始化工具类
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		// 初始化加载进度条
		dialog = new LoadingFragment();
		
		//TitleBar
		final AbTitleBar titleBar =  this.getTitleBar();
		titleBar.setTitleBarBackground(R.drawable.top_bar);
		titleBar.setTitleText("评论列表");
		titleBar.setTitleBarGravity(Gravity.CENTER, Gravity.RIGHT);
		titleBar.addLeftView(R.layout.titlebar_left_view_layout);

		titleBar.setleftViewOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommentListActivity.this.finish();
			}
		});
		
		//rightButton
		titleBar.addRightView(R.layout.titlebar_right_view_layout);
		final Button rightButton = (Button) findViewById(R.id.rightButton);
		rightButton.setText("发表评论");
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				/**
				 * 跳转到发表评论界面
				 */
				Intent intent = new Intent();
	 			// Started without expecting a result; a new comment shows up through onRestart
	 			// when this screen comes back to the front.
	 			intent.setClass(CommentListActivity.this, ReleasrCommentActivity.class);
	    		intent.putExtra("change_info_flag", "1");
	    		startActivity(intent);
	    		overridePendingTransition(R.anim.activity_global_open_enter, R.anim.activity_global_open_exit);
			}
		});
		
		// 初始化相关View
		initView();
		
		// 获取数据
		loadDataFromService();
	}

	/**
	 * 初始化相关View
	 */
	@SuppressLint("NewApi")
	private void initView() {
		mExpandListView = (ExpandableListView) findViewById(R.id.comment_listview);
		mExpandListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// mHandler is a field initializer, so it already exists here even though it is declared
		// further down.
		mAdapter = new CommentExpandListViewAdapter(this, mHandler);
		mExpandListView.setAdapter(mAdapter);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(new Handler.Callback() {

		@SuppressLint("NewApi")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// The adapter sends arg1 as the tapped group position and obj as the tapped row view.
			case 100008: // 点击评论回复
				int id = msg.arg1; // 获取被点击的组位置
				commentID = model.getmList().get(id).getId(); // 获取评论对应id号
				View itemView = (View) msg.obj;
				// 弹出评论Popwindow
				showPopup(itemView);
				// 弹出软键盘
				popupInputMethodWindow();
				
				// 计算child总高度
				int temp = 0;
				// 遍历child
				for (int i = 0; i < model.getmList().get(id).getmChildList().size(); i++) {
					View child = mAdapter.getChildView(id, i, false, null, null);
					int childWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
					int childHight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
					child.measure(childWidth, childHight);
					int h = child.getMeasuredHeight();
					// 叠加所有Child高度
					temp += h;
				}
				mOffsetHeight = temp;
				// Row bottom plus all reply heights plus 7dp gives the point the layout listener
				// keeps visible above the popup.
				mBottom = Position.getGlobalVisibleRect(itemView).bottom + mOffsetHeight + AbViewUtil.dip2px(getApplicationContext(), 7.0F);
				break;

			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run too.
			return false;
		}
	});
	
	/**
	 * 从服务器端获取相关数据
	 */
	private void loadDataFromService(){

		// Without a network connection nothing is requested, and the list keeps whatever it showed
		// before.
		if(!AbAppUtil.isNetworkAvailable(this)){
			Toast.makeText(this,"网络异常\n无法加载数据！", Toast.LENGTH_LONG).show();
			return;
		}
		AbRequestParams params = new AbRequestParams();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("projectId", DecorationEMApplication.getInstance().getProjectId());
			jsonObj.put("nodeId", DecorationEMApplication.getInstance().getNodeId());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The server reads a single "param" field holding the JSON text.
		params.put("param", jsonObj.toString());
		
		mAbsAbStringHttpResponseListener = new AbStringHttpResponseListener(){
			@Override
			public void onSuccess(int statusCode, String content) {
				model = JSONParserUtil.getCommentListInfo(content);
			}

			@Override
			public void onStart() {
				super.onStart();
				if(!isFirstLoad)
					dialog.show(CommentListActivity.this.getSupportFragmentManager(), "LoadingFragment");
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				Log.d(TAG, "onFailure");
				switch (statusCode) {
				case 601:
					showToast("连接超时,请稍候再试!");
					break;
				default:
					break;
				}
			}

			@Override
			public void onFinish() {
				dialog.dismiss();
				// Every group is expanded after each load, so replies are always visible. On
				// "error", the message "NullError" gets a "no data" toast and any other error
				// shows the server's data text; both hide the list.
				if(model != null && "success".equals(model.getStatus())){
					mExpandListView.setVisibility(View.VISIBLE);
					((CommentExpandListViewAdapter) mAdapter).setModel(model);
					for (int i = 0; i < mAdapter.getGroupCount(); i++) {
						mExpandListView.expandGroup(i);
					}
					((BaseExpandableListAdapter) mAdapter).notifyDataSetChanged();
				}else if(model != null && "error".equals(model.getStatus())){
					if("NullError".equals(model.getMessage())){
						showToast("暂无数据");
						mExpandListView.setVisibility(View.GONE);
					}
					else{
						showToast(model.getData());
						mExpandListView.setVisibility(View.GONE);
					}
				}
			}
		};
		
		// 启动下载
		mAbHttpUtil.post(getUrl(), params,
				mAbsAbStringHttpResponseListener);
	}
	
	/**
	 * 获取服务器路径
	 * @return
	 */
	private String getUrl(){
		// File.separator is "/" on Android, so this joins host, "AppWebAPI" and the endpoint into
		// a URL path.
		return String.format("http://server.example:80" + File.separator
				+ "AppWebAPI" + File.separator + 
				"ManagerComment/GetCommentsList");
	}
	
	/**
	 * 
	 * <p>弹出评论Popwindow</p>
	 */
	private void showPopup(View anchorView) {
	    // The popup and its EditText are built once and reused, so the submit listener always
	    // reads the same input box.
	    if (popWindow == null) {
	      LayoutInflater inflater = (LayoutInflater)anchorView.getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
	      View popupView = inflater.inflate(R.layout.popwindow_replay, null);
	      popWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, AbViewUtil.dip2px(getApplicationContext(), popwindowHeight), true);
	      final EditText mCommentEdit = (EditText)popupView.findViewById(R.id.pinglun);
	      InputFilter f = new NumberPickerInputFilter();
	      mCommentEdit.setFilters(new InputFilter[]{f});
	      Button mSubmitComment = (Button) popupView.findViewById(R.id.fabiao);
	      mSubmitComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 上传评论至服务器
				uploadDataToService(mCommentEdit.getText().toString());
			}
		});
	    }
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(false);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		// Resizes the popup window when the keyboard opens so the input stays above it.
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// Each call re-applies the settings above and replaces the two listeners, which do
		// nothing; the touch interceptor returns false, so touches are handled normally.
		popWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			public void onDismiss()
			{

			}
		});
		
		popWindow.setTouchInterceptor(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				
				return false;
			}
		});
	  }
	
	/**
	 * 
	 * <p>强制弹出软键盘</p>
	 */
	private void popupInputMethodWindow() {  
        handler.postDelayed(new Runnable() {  
  
            @Override  
            public void run() {  
                InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);  
                // toggleSoftInput shows the keyboard when hidden but hides it if already shown.
                // Posting with zero delay runs it after the current message, once the popup is on
                // screen.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
            }  
  
        }, 0);  
    }
	
	/**
	 * 
	 * <p>上传评论至服务器</p>
	 */
	protected void uploadDataToService(String comment) {
		if(!AbAppUtil.isNetworkAvailable(this)){
			Toast.makeText(this,"网络异常\n无法加载数据！", Toast.LENGTH_LONG).show();
			return;
		}
		AbRequestParams params = new AbRequestParams();
		JSONObject jsonObj = new JSONObject();
		try {
			// commentID comes from the most recent reply tap.
			jsonObj.put("commentId", commentID);
			jsonObj.put("userId", DecorationEMApplication.getInstance().getCurrentUserId());
			jsonObj.put("reply", comment);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		params.put("param", jsonObj.toString());
		
		mUploadHttpResponseListener = new AbStringHttpResponseListener() {

			// Kept per request; if parsing throws, it stays null and onFinish shows nothing.
			BaseModel model;
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					this.model = JSONParserUtil.getUploadDataFeedBackInfo(content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				Log.d(TAG, "onFailure");
				switch (statusCode) {
				case 601:
					Toast.makeText(CommentListActivity.this,"连接超时,请稍候再试!", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}

			@Override
			public void onStart() {
				Log.d(TAG, "onStart");
				dialog.show(CommentListActivity.this.getSupportFragmentManager(), "LoadingFragment");
			}

			@Override
			public void onFinish() {
				Log.d(TAG, "onFinish");
				dialog.dismiss();
				if(model != null && "success".equals(model.getStatus())){
					Toast.makeText(CommentListActivity.this,"发表成功", Toast.LENGTH_SHORT).show();
					// The reload after posting skips its own dialog, since this request's dialog
					// has just been dismissed.
					isFirstLoad = true;
					loadDataFromService();
					popWindow.dismiss();
					((EditText)(popWindow.getContentView().findViewById(R.id.pinglun))).setText(""); // 将评论内容输入框清空
				}else if(model != null){
					Toast.makeText(CommentListActivity.this, model.getData(), Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		mAbHttpUtil.post(getUploadUrl(), params,
				mUploadHttpResponseListener);
		
	}

	/**
	 * 获取上传服务器路径
	 * @return
	 */
	private String getUploadUrl(){
		return String.format("http://server.example:80" + File.separator
				+ "AppWebAPI" + File.separator + 
				"ManagerComment/AddReply");
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_global_close_enter, R.anim.activity_global_close_exit);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Refreshes the list each time the activity returns to the front, for example after
		// posting on the new-comment screen.
		loadDataFromService();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list-loading and reply-upload listeners are detached from their handlers here.
		if(mAbsAbStringHttpResponseListener != null)
			mAbsAbStringHttpResponseListener.setHandler(null);
		if(mUploadHttpResponseListener != null)
			mUploadHttpResponseListener.setHandler(null);
		// Dismissed so the popup window does not outlive the activity.
		if(popWindow != null)
			popWindow.dismiss();
	}
	
	/**
	 * 
	 * <p>字符过滤器</p>
	 */
	private class NumberPickerInputFilter implements InputFilter {
		
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			Log.i(TAG, "source = " + source.toString() + " start = " + start + " end = " + end + " dest = " + dest + " dstart = " + dstart + " dend = " + dend);
			
			
			String strSource = String.valueOf(source.subSequence(start, end));
			//遍历dest，将输入的内容拼接在其中
			String string = String.valueOf(dest.subSequence(0, dstart)) + strSource + dest.subSequence(dend, dest.length());
			// Same all-or-nothing 40-character rule as in the profile editor, applied to reply
			// text.
			if (string.length() > 40) {
				// 当长度大于40时提示限制的长度实现过滤控制
				Toast.makeText(CommentListActivity.this, getResources().getString(R.string.changeinfo_text_maxsize), Toast.LENGTH_SHORT).show();
				strSource = "";
			}
			return strSource;
		}
		
	}
}
