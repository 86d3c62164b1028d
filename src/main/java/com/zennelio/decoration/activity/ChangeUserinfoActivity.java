/*
 * Lets the user edit one profile field, chosen by the change_info_flag extra, and hands the new
 * value back to the caller as an activity result. onCreate reads the extras and sets the title,
 * initViews shows either a text box limited to 40 characters or a male/female picker, and the Save
 * button puts either the trimmed text or the chosen sex into the result Intent under the same
 * flag. The sex choice lives in isManSelected, which initViews seeds from the sex extra and
 * onClick updates. Both title-bar exits go through finish, which adds the slide-down animation.
 */
package com.zennelio.decoration.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbTitleBar;
import com.zennelio.decorationcm.R;

/**
 * 
 * 个人资料修改录入activity
 *
 */
public class ChangeUserinfoActivity extends AbActivity implements OnClickListener {
	
	public static final String TAG = "ChangeUserinfoActivity";
	private EditText mEditText;
	private LinearLayout mSexLinearLayout;
	private LinearLayout manLinear, womanLinear;
	private ImageView manShook, womanShook;
	
	private String mStr; // 保存前一个Activity传递过来的数据
	/**
	 * Selects the field: "1" nickname, "2" address, "3" signature, "4" sex; any other value leaves
	 * the title unset and shows the text box.
	 */
	private String flag;
	/**
	 * Only "0" preselects male; any other value, null included, preselects female.
	 */
	private String sexFlag; // 性别属性
	private boolean isManSelected = false; // 性别是否为男


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.change_userinfo_layout);
		
		// 获取之前传递过来的数据
		Intent intent = getIntent();
		mStr = intent.getStringExtra("change_info_text");
		flag = intent.getStringExtra("change_info_flag");
		sexFlag = intent.getStringExtra("sex");
		
		// 初始化相关View
		initViews();
		
		//TitleBar
		final AbTitleBar titleBar =  this.getTitleBar();
		titleBar.setTitleBarBackground(R.drawable.top_bar);
		if("1".equals(flag))
			titleBar.setTitleText("昵称");
		else if("2".equals(flag))
			titleBar.setTitleText("我的地址");
		else if("3".equals(flag))
			titleBar.setTitleText("个性签名");
		else if("4".equals(flag))
			titleBar.setTitleText("性别");
		titleBar.setTitleBarGravity(Gravity.CENTER, Gravity.RIGHT);
		titleBar.addLeftView(R.layout.titlebar_left_view_layout);

		titleBar.setleftViewOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeUserinfoActivity.this.finish();
			}
		});
		
		//rightButton
		titleBar.addRightView(R.layout.titlebar_right_view_layout);
		final Button rightButton = (Button) findViewById(R.id.rightButton);
		rightButton.setText("保存");
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 向上一个界面传递数据
				Intent intent = new Intent();
				// For flag "4" the result text is the literal 男 (male) or 女 (female), a display
				// value rather than a code; the flag is echoed back in both branches so the caller
				// can tell which field changed.
				if("4".equals(flag)){
					intent.putExtra("change_info_flag", flag);
					if(isManSelected)
						intent.putExtra("change_info_text", "男");
					else intent.putExtra("change_info_text", "女");
				}else {
					intent.putExtra("change_info_flag", flag);
					// Trimmed before returning, so "  Tom " comes back as "Tom" and a blank entry
					// comes back as an empty string.
					intent.putExtra("change_info_text", mEditText.getText().toString().trim());
				}
				
				// RESULT_OK is set only here; leaving through the back arrow sets no result, so
				// the caller receives RESULT_CANCELED.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
	}
	
	@Override
	public void finish() {
		super.finish();
		// Because Save and back both call finish, every exit slides the screen out to the bottom;
		// the transition has to be set straight after super.finish() to apply to this close.
		overridePendingTransition(R.anim.activity_no_anim, R.anim.activity_slide_out_to_bottom);
	}
	
	/**
	 * 
	 * 描述：初始化相关View
	 */
	private void initViews() {
		// 初始化mEditText
		mEditText = (EditText) findViewById(R.id.change_info_edittext);
		InputFilter f = new NumberPickerInputFilter();
		mEditText.setFilters(new InputFilter[] { f });

		// setText runs through the filter installed above, so a preset value is held to the same
		// 40-character limit.
		if(!"".equals(mStr))
			mEditText.setText(mStr);
		
		// 设置游标位置在文本末尾
		mEditText.setSelection(mEditText.getText().toString().length(), mEditText.getText().toString().length());
		
		// 初始化性别LinearLayout
		mSexLinearLayout = (LinearLayout) findViewById(R.id.change_sex_linearlayout);
		manLinear = (LinearLayout) findViewById(R.id.change_sex_man_layout);
		manShook = (ImageView) findViewById(R.id.change_sex_man_shook);
		womanLinear = (LinearLayout) findViewById(R.id.change_sex_woman_layout);
		womanShook = (ImageView) findViewById(R.id.change_sex_woman_shook);
		
		manLinear.setOnClickListener(this);
		womanLinear.setOnClickListener(this);
		
		// Only one input is visible at a time: flag "4" hides the text box and shows the picker,
		// and every other flag hides the picker.
		if("4".equals(flag)){
			mEditText.setVisibility(View.GONE);
			if("0".equals(sexFlag)){
				manShook.setVisibility(View.VISIBLE);
				womanShook.setVisibility(View.GONE);
				isManSelected = true;
			}else {
				manShook.setVisibility(View.GONE);
				womanShook.setVisibility(View.VISIBLE);
			}
		}else {
			mSexLinearLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Each tap shows one check mark and hides the other, so exactly one sex is always marked.
		switch (v.getId()) {
		case R.id.change_sex_man_layout:
			manShook.setVisibility(View.VISIBLE);
			womanShook.setVisibility(View.GONE);
			// isManSelected starts from the sex passed in, then follows the user's last tap.
			isManSelected = true;
			break;
		case R.id.change_sex_woman_layout:
			manShook.setVisibility(View.GONE);
			womanShook.setVisibility(View.VISIBLE);
			isManSelected = false;
			break;

		default:
			break;
		}
	}
	
	/**
	 * 
	 * <p>字符过滤器</p>
	 */
	private class NumberPickerInputFilter implements InputFilter {

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			Log.i(TAG, "source = " + source.toString() + " start = " + start + " end = " + end + " dest = " + dest + " dstart = " + dstart + " dend = " + dend);
			
			
			// Rebuilds the text as it would look after the edit: the part of dest before dstart,
			// the new characters, then the part after dend.
			String strSource = String.valueOf(source.subSequence(start, end));
			//遍历dest，将输入的内容拼接在其中
			String string = String.valueOf(dest.subSequence(0, dstart)) + strSource + dest.subSequence(dend, dest.length());
			// Rejection is all or nothing: with 38 characters present, pasting 5 gives 43 > 40, so
			// "" is returned and none of the 5 are inserted, not even the 2 that would fit.
			// Deletions only shorten the text, so they always pass.
			if (string.length() > 40) {
				// 当长度大于40时提示限制的长度实现过滤控制
				Toast.makeText(ChangeUserinfoActivity.this, getResources().getString(R.string.changeinfo_text_maxsize), Toast.LENGTH_SHORT).show();
				strSource = "";
			}
			return strSource;
		}
		
	}
}
