/*
 * Handles sign-in: it posts the entered username and password to the login endpoint and parses the
 * JSON reply into UserInfoModel. On a "success" status it stores the credentials and user id via
 * UserDao, sets a login flag in shared preferences, initializes push and opens MainActivity. When
 * that flag is set and a current user id exists, it covers the form with a launcher overlay and,
 * after 500 ms, logs in again with the stored credentials. If that attempt fails, the overlay is
 * hidden to reveal the form. Otherwise it runs the version-update check.
 */
package com.zennelio.decoration.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.task.AbTaskQueue;
import com.ab.util.AbStrUtil;
import com.zennelio.decoration.db.UserDao;
import com.zennelio.decoration.db.UserVO;
import com.zennelio.decoration.fragment.LoadingFragment;
import com.zennelio.decoration.global.DecorationEMApplication;
import com.zennelio.decoration.model.UserInfoModel;
import com.zennelio.decoration.util.JSONParserUtil;
import com.zennelio.decorationcm.R;
import com.igexin.sdk.PushManager;

import java.io.File;

import org.json.JSONException;

public class LoginActivity extends AbActivity implements View.OnClickListener,View.OnTouchListener{
	/** 日志标识*/
	private static final String TAG="LoginActivity";
	
	
	/** UI*/ 
	private Button btnLogin;
	private CheckBox savePwdCheckBox;
	private EditText usernameEditView;
	private EditText passwordEditView;
	private View launcherView;
	private View rightView;
	private LinearLayout mLinearLayout;
	private TextView mVersionUpdateTextView;
	
	/** 登录的用的参数*/
	private String userName;
	private String passWord;
	/**
	 * Read from the "on_login_key" preference, which is written true after a successful manual
	 * login.
	 */
	private boolean isLogin;
	
	private AbHttpUtil mAbHttpUtil = null;
	private LoadingFragment dialog;//加载窗口
	
	private AbTaskQueue mAbTaskQueue;
	

	/**
	 * Written in onSuccess and read in onFinish. It stays null when parsing fails or no success
	 * callback ran.
	 */
	private UserInfoModel userInfoModel;
	private UserDao mUserDao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.login_layout);
		
		
		mAbTaskQueue=AbTaskQueue.getInstance();
		dialog=LoadingFragment.newInstance();
		mUserDao=new UserDao(this);
		
		isLogin=abSharedPreferences.getBoolean("on_login_key", false);
		
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		launcherView=this.findViewById(R.id.launcher_view);
		// The overlay consumes all touches, so the form underneath cannot be used while the
		// automatic login runs.
		launcherView.setOnTouchListener(this);
		if(isLogin&&DecorationEMApplication.getCurrentUserId()!=null){
			launcherView.setVisibility(View.VISIBLE);
			Handler handler = new Handler() {
				@Override  
	            public void handleMessage(Message msg) 
				{  
	                autoLogin();
	            }
			}; 
	        // The handler is created on the UI thread, so autoLogin starts there 500 ms later.
	        handler.sendEmptyMessageDelayed(0, 500);
		}else{
			// The update check runs only on the manual-login path.
			DecorationEMApplication.checkVersionUpdate(this, null);
			launcherView.setVisibility(View.GONE);
		}
		
		usernameEditView=(EditText) this.findViewById(R.id.login_account_edit);
		passwordEditView=(EditText) this.findViewById(R.id.login_password_edit);
		btnLogin=(Button) this.findViewById(R.id.login_btn);
		savePwdCheckBox=(CheckBox) this.findViewById(R.id.save_pwd_checkBox);
		mVersionUpdateTextView=(TextView) this.findViewById(R.id.VersionNumTextView);
		mVersionUpdateTextView.setText(getVersionName());
		
		DecorationEMApplication.getInstance().setmVersionNum(getVersionName());
		
		btnLogin.setOnClickListener(this);
	}




	@Override
	public void onClick(View view) {
		
		int id=view.getId();
		switch(id){
			case R.id.login_btn:
				// checkPassword shows a toast and returns false when either field is empty, so no
				// request is sent.
				if(this.checkPassword()){
					userName=usernameEditView.getText().toString();
					passWord=passwordEditView.getText().toString();
					//清除上一次登录的结果
					userInfoModel=null;
					AbRequestParams params = new AbRequestParams();
					params.put("userName", userName);
					params.put("userPwd", passWord);
					mAbHttpUtil.post(getLoginUrl(), params, new AbStringHttpResponseListener(){
						@Override
						public void onSuccess(int statusCode, String content) {
							try {
								// A JSONException leaves the model null, which leads onFinish to
								// show the generic failure toast.
								userInfoModel=JSONParserUtil.getUserInfo(content);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							Log.d(TAG, "onFailure");
						     switch (statusCode){
						         // Only status 601 gets its own toast; onFinish still follows with
						         // its generic message.
						         case 601:
						             showToast("连接超时,请稍后再试!");
						             break;
							}
						}
						@Override
						public void onStart() {
							Log.d(TAG, "onStart");
							dialog.setLoadMessage("正在登录\n请稍后");
							dialog.show(getSupportFragmentManager(), "LoadingFragment");
						}
						@Override
						public void onFinish() {
							Log.d(TAG, "onFinish");
							//关闭等待框
							dialog.dismiss();
							// onFinish runs after both success and failure. A "success" status
							// saves and proceeds, an "error" status shows the server's message
							// from data, and anything else shows a network message.
							if(userInfoModel!=null&&"success".equals(userInfoModel.getStatus())){
								//保存用户信息
								UserVO vo=mUserDao.getUserVO();
								vo.setUserName(userName);
								vo.setUserPwd(passWord);
								// On success, data carries the user id; on error, the same field
								// carries the message.
								vo.setUserId(userInfoModel.getData());
								mUserDao.saveUserVO(vo);
								//保存是否已经登录信息
								abSharedPreferences.edit().putBoolean("on_login_key", true).commit();
								gotoMain();
							}else if(userInfoModel!=null&&"error".equals(userInfoModel.getStatus())){
								showToast(userInfoModel.getData());
							}else{
								showToast("登录失败请检查网络");
							}
						}
					});
				}
				break;
		}
	}
	
	private void gotoMain(){
		//配置initialize方法：
        PushManager.getInstance().initialize(this.getApplicationContext());
		Intent it=new Intent();
		it.setClass(this, MainActivity.class);
		startActivity(it);
		overridePendingTransition(R.anim.activity_global_open_enter,R.anim.activity_global_open_exit);
		// Finishing removes the login screen from the back stack, so Back from the main screen
		// does not return here.
		finish();
	}
	
	private String getLoginUrl(){
		// Built from File.separator, which is "/" on Android. With no format arguments,
		// String.format returns the text unchanged.
		return String.format("https://server.decoration.example:443" + File.separator + "AppWebAPI" + File.separator
				+ "AccountApi" + File.separator + "ManagerLogin");
	}
	
	private boolean checkPassword(){
		boolean isPataner=false;
		
		String username=usernameEditView.getText().toString();
		String password=passwordEditView.getText().toString();
		
		//判断用户名
		if(AbStrUtil.isEmpty(username)){
			showToast(R.layout.toast_message_layout, "用户名为不能为空\n请输入用户名");
		}else if(AbStrUtil.isEmpty(password)){
			showToast(R.layout.toast_message_layout, "密码为不能为空\n请输入密码");
		}else{
			isPataner=true;
		}
		return isPataner;
	}
	
	private void autoLogin(){
		// Reuses the credentials saved by the last successful login; no field validation is
		// involved.
		UserVO vo=mUserDao.getUserVO();
		AbRequestParams params = new AbRequestParams();
		params.put("userName", vo.getUserName());
		params.put("userPwd", vo.getUserPwd());
		mAbHttpUtil.post(getLoginUrl(), params, new AbStringHttpResponseListener(){
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					userInfoModel=JSONParserUtil.getUserInfo(content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, String content,Throwable error) {
				 
			}
			@Override
			public void onFinish() {
				// Any outcome other than "success" just hides the overlay, with no toast, leaving
				// the user at the form.
				if(userInfoModel!=null&&"success".equals(userInfoModel.getStatus())){
					//保存用户信息
					UserVO vo=mUserDao.getUserVO();
					vo.setUserId(userInfoModel.getData());
					mUserDao.saveUserVO(vo);
					gotoMain();
				}else{
					launcherView.setVisibility(View.GONE);
				}
			}
		});
	}
	
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// Returning true swallows the event; this listener is attached to the launcher overlay.
		return true;
	}
	
	 /** 
     * 获取版本名称 
     * @return 当前应用的版本名称 
     */  
    private String getVersionName()   
    {  
        PackageManager packageManager=null;
        PackageInfo packInfo=null;
        try{
        	packageManager=this.getPackageManager();
        	// Flags of 0 request only the basic package info, which includes versionName.
        	packInfo=packageManager.getPackageInfo(getPackageName(), 0);
        }catch(Exception e){
        	e.printStackTrace();
        }
        return packInfo.versionName;        
    }
    
}
