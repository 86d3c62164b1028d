/*
 * Lets the signed-in user change their password: the save button checks three input fields
 * locally, and only a fully valid entry triggers a POST carrying the user id and the old and new
 * password. The response listener parses the body into model in onSuccess, and onFinish reads
 * model afterwards. Depending on the result, it updates the locally stored user record and closes,
 * shows the server's message, or shows a generic failure. model, newPwd and the three EditTexts
 * are shared between the click handler and these callbacks.
 */
package com.zennelio.decoration.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbAppUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.zennelio.decoration.db.UserDao;
import com.zennelio.decoration.db.UserVO;
import com.zennelio.decoration.fragment.LoadingFragment;
import com.zennelio.decoration.global.DecorationEMApplication;
import com.zennelio.decoration.model.UserInfoModel;
import com.zennelio.decoration.util.JSONParserUtil;
import com.zennelio.decorationcm.R;

import java.io.File;

import org.json.JSONException;

public class ModifyPasswordActivity extends AbActivity
{
	private Button saveBtn;
	private AbHttpUtil mAbHttpUtil = null;
	private AbStringHttpResponseListener mAbStringHttpResponseListener;
	
	private EditText old_tv;
	private EditText new_tv;
	private EditText confirm_tv;
	
	private String oldPwd;
	private String newPwd;
	private String confirmPwd;
	
	/**
	 * Created once in onCreate, shown in onStart and dismissed in onFinish of each request.
	 */
	private LoadingFragment dialog;
	
	/**
	 * Parsed result of the latest request; it stays null when the request fails or parsing throws,
	 * which onFinish treats as failure.
	 */
	private UserInfoModel model;
	public static final String TAG = "ModifyPasswordActivity";
	
	private UserDao userDao;  //操作数据库
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.edit_password_layout);

		dialog = LoadingFragment.newInstance();
		// 初始化Http工具类
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		
		// 标题栏
		AbTitleBar titleBar = getTitleBar();
		titleBar.setTitleBarBackground(R.drawable.top_bar);
		titleBar.setTitleText("修 改 密 码");
		titleBar.setTitleBarGravity(Gravity.CENTER, Gravity.RIGHT);
		titleBar.addLeftView(R.layout.titlebar_left_view_layout);
		titleBar.setleftViewOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ModifyPasswordActivity.this.finish();
			}
		});
		
		userDao = new UserDao(this);
		old_tv = (EditText)findViewById(R.id.old_paswd);
		new_tv = (EditText)findViewById(R.id.new_paswd);
		confirm_tv = (EditText)findViewById(R.id.confirm_pswd);
		saveBtn = (Button)findViewById(R.id.changepswd_save);
		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each check below runs on its own and can show its own toast; for example old "",
				// new "b", confirm "c" shows both the empty-old-password toast and the mismatch
				// toast, and no request is sent.
				oldPwd=old_tv.getText().toString();
				newPwd=new_tv.getText().toString();
				confirmPwd=confirm_tv.getText().toString();
				if(oldPwd.equals(newPwd)&&!"".equals(oldPwd)&&!"".equals(newPwd)){
					showToast("新旧密码不能相同");
				}
				if(oldPwd.equals("")){
					showToast("原密码不能为空");
				}
				if(!oldPwd.equals("")&&newPwd.equals("")){
					showToast("新密码不能为空");
				}
				if(!oldPwd.equals("")&&!newPwd.equals("")&&confirmPwd.equals("")){
					showToast("确认密码不能为空");
				}
				if(!newPwd.equals(confirmPwd)&&!confirmPwd.equals("")&&!newPwd.equals("")){
					showToast("新密码与确认密码不相同");
				}
				// The request goes out only when all three fields are non-empty, new equals
				// confirm and old differs from new; old "a", new "a", confirm "a" passes the outer
				// test, but the inner one stops it after the same-password toast.
				if(!oldPwd.equals("")&& !newPwd.equals("")&&!confirmPwd.equals("") &&newPwd.equals(confirmPwd)){
					if(!oldPwd.equals(newPwd))
						loadDataFromServer();
				}
			}
		});
	}
	
	private void loadDataFromServer()
	{
		// 获得网络连接信息
		if(! AbAppUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, "网络异常\n无法加载数据！", Toast.LENGTH_LONG).show();
			return;
		}
		// 清除上一次请求的结果
		model = null;
		mAbStringHttpResponseListener = new AbStringHttpResponseListener()
		{ 
			@Override
			public void onSuccess(int statusCode, String content) 
			{
				try {
					model = JSONParserUtil.GetModifiedPwd(content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// 开始执行前
			@Override
			public void onStart() 
			{
				Log.d(TAG, "onStart");
				dialog.show(getSupportFragmentManager(), "LoadingFragment");				
			}

			// 失败，调用
			@Override
			public void onFailure(int statusCode, String content, Throwable error)
			{	
				Log.d(TAG, "onFailure");
				switch(statusCode)
				{
					// 连接超时
					case 601:
						showToast("连接超时,请稍候再试!");
						break;
					default:
						break;
				}
			}
			
			@Override
	        public void onFinish() {
				Log.d(TAG, "onFinish");
				// 移除 LoadingFragment
				dialog.dismiss();
				// The outcome is judged from model alone: status "success" saves newPwd into the
				// stored user record and closes the screen, and status "error" shows the server
				// text from getData.
				if(model!=null && model.getStatus().equals("success")){
					Toast.makeText(getApplication(), "修改密码成功", Toast.LENGTH_LONG).show();	
					//修改数据库的密码
					UserVO userVO = userDao.getUserVO();
					userVO.setUserPwd(newPwd);
					userDao.updateUserVO(userVO);
					ModifyPasswordActivity.this.finish();
				}else if(model != null && "error".equals(model.getStatus())){
					//出现错误时显示错误，错误内容在getData中
					showToast(model.getData());
				}
				// Covers both a failed request and a body that could not be parsed, since
				// onSuccess is the only place model is assigned.
				if(model == null){
					//未能解析返回的数据
					showToast("修改密码失败");
				}
				// Checked separately from the error branch, so a wrong old password both shows the
				// server text and clears all three fields for re-entry.
				if(model !=null && "密码错误".equals(model.getData())){
					old_tv.setText("");
					new_tv.setText("");
					confirm_tv.setText("");
				}
	        }
		};

		// Sends the values captured at click time; newPwd is the same field later written to the
		// local database on success.
		AbRequestParams params = new AbRequestParams();
		params.put("userId", DecorationEMApplication.getCurrentUserId());
		params.put("oldPwd", oldPwd);
		params.put("newPwd", newPwd);
		mAbHttpUtil.post(getUrl(), params, mAbStringHttpResponseListener);
	}

	@Override
	public void finish() {
		// Every close path, including the title bar button and a successful change, goes through
		// here and plays the close animation.
		super.finish();
		overridePendingTransition(R.anim.activity_global_close_enter,
				R.anim.activity_global_close_exit);
	}
	
	private String getUrl() {
		// File.separator is "/" on Android, so the pieces join into one URL; with no format
		// arguments, String.format just returns that string.
		return String.format("https://api.example:443"+
				File.separator+"AppWebAPI"+File.separator+"ManagerPersonal/ModifiedPwd");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the handler of the last listener created; the null check covers a screen closed
		// before any request was sent.
		if(mAbStringHttpResponseListener != null)
			mAbStringHttpResponseListener.setHandler(null);
	}
}
