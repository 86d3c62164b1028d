/*
 * Shows a fixed disclaimer text. It sets up the title bar with a back control, then reads a
 * bundled raw text resource, decodes it as UTF-8 and puts it into one text view. Closing plays a
 * custom exit animation.
 */
package com.zennelio.decoration.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbTitleBar;
import com.zennelio.decorationcm.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

/**
 * 免责声明页面
 * 
 */
public class DisclaimerDutyActivity extends AbActivity {

	/** 日志标记 */
	public static final String TAG = "DisclaimerActivity";

	private TextView disclaimTv;

	private AbTitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.disclaimer_duty_layout);

		// 获得标题栏对象
		titleBar = this.getTitleBar();
		// 设置标题栏背景
		titleBar.setTitleBarBackground(R.drawable.top_bar);
		titleBar.setTitleText("免 责 说 明");
		// 设置标题栏对齐方式
		titleBar.setTitleBarGravity(Gravity.CENTER, Gravity.RIGHT);
		titleBar.addLeftView(R.layout.titlebar_left_view_layout);
		titleBar.setleftViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		disclaimTv = (TextView) findViewById(R.id.disclaimTextView);

		// Must run after disclaimTv is looked up, since the read fills that view directly.
		getDisclaimerDutyText();

	}

	/**
	 * 读取raw 里面的相应的txt文件
	 * 
	 */
	private void getDisclaimerDutyText() {
		InputStream in = getResources().openRawResource(R.raw.disclaimer_duty);
		int length;
		try {
			// The buffer is sized from available() and filled by a single read call, then the
			// bytes are decoded as UTF-8 before being shown.
			length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			String content = EncodingUtils.getString(buffer, "UTF-8");
			disclaimTv.setText(content);
		} catch (IOException e) {
			// On a read error only the stack trace is printed and the text view is left as the
			// layout made it.
			e.printStackTrace();
		} finally {
			try {
				// Closing in finally releases the resource stream whether the read succeeded or
				// threw.
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_global_close_enter,
				R.anim.activity_global_close_exit);
	}

}
