/*
 * Lets the user send a feedback text to a web API. An input filter caps the text box at 200
 * characters, and the commit button refuses empty text, then posts the user id, a system type and
 * the text. The HTTP listener shows a loading dialog on start and parses the reply into a
 * BaseModel on success. On finish it hides the dialog, toasts the server's message or a failure
 * text, and closes the screen.
 */
package com.zennelio.decoration.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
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
import com.zennelio.decoration.fragment.LoadingFragment;
import com.zennelio.decoration.global.DecorationEMApplication;
import com.zennelio.decoration.model.BaseModel;
import com.zennelio.decoration.util.JSONParserUtil;
import com.zennelio.decorationcm.R;

import java.io.File;

/**
 * 意见反馈界面
 */

public class FeedBackActivity extends AbActivity {

	/** 日志标记 */
	public static final String TAG = "FeedBackActivity";

	private Context mContext;

	private EditText mEditText;
	private Button commitBtn;
	private BaseModel model;
	private LoadingFragment dialog;

	private AbHttpUtil mAbHttpUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.feed_back_layout);

		// The application context, not the activity, is used for the network check and the
		// no-network toast.
		mContext = this.getApplication();

		// One loading dialog is made here and reused: onStart shows it and onFinish dismisses it.
		this.dialog = LoadingFragment.newInstance();
		mAbHttpUtil = AbHttpUtil.getInstance(this);

		AbTitleBar titleBar = this.getTitleBar();
		titleBar.setTitleBarBackground(R.drawable.top_bar);
		titleBar.setTitleText("意 见 反 馈");
		// 设置标题栏对齐方式
		titleBar.setTitleBarGravity(Gravity.CENTER, Gravity.RIGHT);
		titleBar.addLeftView(R.layout.titlebar_left_view_layout);
		titleBar.setleftViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mEditText = (EditText) findViewById(R.id.feedback_content);
		mEditText.setMovementMethod(ScrollingMovementMethod.getInstance());
		// Places the cursor after any text the box already holds.
		mEditText.setSelection(mEditText.getText().toString().length(),
				mEditText.getText().toString().length());
		InputFilter filter = new NumberPickerInputFilter();
		mEditText.setFilters(new InputFilter[] { filter });

		commitBtn = (Button) findViewById(R.id.commitBtn);

		commitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only the exact empty string is refused, so text made only of spaces is still
				// sent.
				if (mEditText.getText().toString().equals("")) {
					showToast("请说点什么");
				} else {
					// The screen closes in onFinish, once the request's callbacks are done.
					loadDataFromService();
				}
			}
		});

	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_global_close_enter,
				R.anim.activity_global_close_exit);
	}

	/**
	 * 加载网络数据
	 */

	private void loadDataFromService() {
		// Without a network only a toast is shown, and the screen stays open with the text.
		if (!AbAppUtil.isNetworkAvailable(this.mContext)) {
			Toast.makeText(mContext, "网络异常\n无法加载数据！", Toast.LENGTH_LONG).show();
			return;
		}
		AbRequestParams params = new AbRequestParams();
		// The body carries the current user id, a fixed systemType of "0" and the raw text.
		params.put("userId", DecorationEMApplication.getCurrentUserId());
		params.put("systemType", "0");
		params.put("content", mEditText.getText().toString());

		mAbHttpUtil.post(getUrl(), params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				// model is assigned only here, and onFinish reads it once the request's callbacks
				// are done.
				model = JSONParserUtil.ManagerFeedBack(content);
				super.onSuccess(statusCode, content);
			}

			@Override
			public void onStart() {
				super.onStart();
				dialog.show(getSupportFragmentManager(), "LoadingFragment");
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				Log.d(TAG, "onFailure");
				// Only status 601 gets its own toast. Other failures are just logged, and onFinish
				// then shows the generic failure text when model is null.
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
				// "success" and "error" both show the server's data text. Any other status, or no
				// parsed model, shows the fixed failure toast.
				if (model != null && "success".equals(model.getStatus())) {
					showToast(model.getData());
				} else if (model != null && "error".equals(model.getStatus())) {
					showToast(model.getData());
				} else {

					showToast("提交失败");
				}
				finish();
			}

		});
	}

	/**
	 * 获取意见反馈提交URL
	 */
	private String getUrl() {
		return "http://api.example:80" + File.separator + "AppWebAPI"
				+ File.separator + "SystemApi/ManagerFeedBack";
	}

	private class NumberPickerInputFilter implements InputFilter {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {

			Log.i(TAG, "source = " + source.toString() + " start = " + start
					+ " end = " + end + " dest = " + dest + " dstart = "
					+ dstart + " dend = " + dend);

			// 将要输入的字符插进去
			String sub = "" + source.subSequence(start, end);

			// Builds the text as it would read after the edit: dest up to dstart, the new piece,
			// then dest from dend. For example, 199 characters plus one typed character gives 200,
			// which is allowed, while a 201st is refused.
			String tempString = String.valueOf(dest.subSequence(0, dstart))
					+ sub + dest.subSequence(dend, dest.length());

			if (tempString.length() > 200) {
				Toast.makeText(FeedBackActivity.this,
						getResources()
								.getString(R.string.setting_text_maxsize),
						Toast.LENGTH_SHORT).show();
				// Returning the empty string drops the whole inserted piece, so a paste that would
				// pass 200 characters is dropped entirely rather than cut to fit.
				return "";
			} else
				return sub;

		}

	}
}
