/*
 * Lets the user add a work-schedule entry. On start it fetches the user's project names and
 * preselects the first one. The user then picks a date and a project, types up to 200 characters
 * of content, and the commit button posts the entry to the server. The activity field model holds
 * the project list, which feeds both the project picker and the list dialog. The project id the
 * post sends is read from DecorationEMApplication, which the list load sets to the first project.
 * The list request drives BasicAbActivity's load states, the post shows a loading dialog, and a
 * successful post closes the screen.
 */
package com.zennelio.decoration.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbAppUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.zennelio.decoration.adapter.AddScheduleAdapter;
import com.zennelio.decoration.fragment.AddWorkScheduleDialogFragment;
import com.zennelio.decoration.fragment.AddWorkScheduleDialogFragment.ProjectPickerOnOkClickListener;
import com.zennelio.decoration.fragment.ConfirmDialogFragment;
import com.zennelio.decoration.fragment.DatePickerFragment;
import com.zennelio.decoration.fragment.LoadingFragment;
import com.zennelio.decoration.global.DecorationEMApplication;
import com.zennelio.decoration.model.AddScheduleModel;
import com.zennelio.decoration.util.JSONParserUtil;
import com.zennelio.decorationcm.R;

import java.io.File;

/**
 * Acts as its own listener for the date picker result (onBack), the project picker result
 * (onBackOfProject), clicks on the date label, the project label and the commit button, and item
 * taps in the project list dialog.
 */
public class AddScheduleActivity extends BasicAbActivity implements
		DatePickerFragment.DatePickerOnOkClickListener, OnClickListener,
		OnItemClickListener, ProjectPickerOnOkClickListener {
	/**
	 * Created once in onCreate and shown again on each tap of the date label.
	 */
	private DatePickerFragment dateDialog;
	private AbTitleBar titleBar;
	private Context mContext;
	/**
	 * Shown in onStart of the add-plan post and dismissed in its onFinish.
	 */
	private LoadingFragment dialog;// 封装好的加载对话框
	/**
	 * Kept in a field, unlike the add-plan listener, so onDestroy can clear its handler.
	 */
	private AbStringHttpResponseListener mAbStringHttpResponseListener;

	// 功能按钮
	private TextView selectByTime;// 按时间查询
	private TextView selectByProject; // 按项目查询

	/**
	 * The back button checks this text for unsaved content, and commit sends it as typed.
	 */
	private EditText mInfo;

	private Button mCommit;

	// 日志的标签
	public static final String TAG = "AddScheduleActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate builds the shared frame and inflates the layout from getContentViewId, so
		// the views looked up in initView exist only after this call.
		super.onCreate(savedInstanceState);
		mContext = this.getApplication();
		dialog = LoadingFragment.newInstance();
		dateDialog = DatePickerFragment.newInstance();

		// Must be set before loadDataFromService, which posts through it at the end of this
		// method.
		mAbHttpUtil = AbHttpUtil.getInstance(this);

		titleBar = getTitleBar();
		titleBar.setTitleBarBackground(R.drawable.top_bar);
		titleBar.setTitleText("新增工作安排");
		titleBar.setTitleBarGravity(Gravity.CENTER, Gravity.RIGHT);
		titleBar.addLeftView(R.layout.titlebar_left_view_layout);
		titleBar.setleftViewOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only text that is non-blank after trimming asks for confirmation;
				// whitespace-only input leaves at once.
				if (mInfo.getText().toString().trim().length() > 0) {
					showConfirmDialog();
				} else {
					finish();
				}
			}
		});
		// initView has to run first, because the project-list callbacks write to selectByProject
		// and the back button reads mInfo.
		initView();
		loadDataFromService();
	}

	/**
	 * 显示返回确认提示框
	 */
	private void showConfirmDialog() {
		Bundle bundle = new Bundle();
		bundle.putString("dialog_title", "提示信息");
		bundle.putString("dialog_context", "返回将不保存本次数据，确定返回吗?");
		bundle.putString("dialog_cancle", "取消");
		bundle.putString("dialog_confirm", "确定");
		// The confirm fragment is given this handler, and any message it receives ends the
		// activity, whatever its what field.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				finish();
				overridePendingTransition(R.anim.activity_global_close_enter,
						R.anim.activity_global_close_exit);
			}
		};
		ConfirmDialogFragment confirmDialogFragment = ConfirmDialogFragment
				.newInstance();
		confirmDialogFragment.setMessage("返回将不保存本次数据，确定返回吗?");
		confirmDialogFragment.setmHandler(handler);
		confirmDialogFragment.setArguments(bundle);
		confirmDialogFragment.show(getSupportFragmentManager(),
				"ConfirmDialogFragment");
	}

	private void initView() {
		// The date label starts with the time_key extra from the Intent, which is null when the
		// extra is absent.
		mTime = getIntent().getStringExtra("time_key");
		selectByTime = (TextView) findViewById(R.id.add_schedule_layout_by_time);
		selectByTime.setText(mTime);
		selectByTime.setOnClickListener(this);
		mCommit = (Button) findViewById(R.id.commitBtn);
		mCommit.setOnClickListener(this);
		selectByProject = (TextView) findViewById(R.id.add_schedule_layout_by_project);
		selectByProject.setOnClickListener(this);
		mInfo = (EditText) findViewById(R.id.feedback_content);
		mInfo.setMovementMethod(ScrollingMovementMethod.getInstance());
		// Both ends are the text length, so the cursor sits after any existing text and nothing is
		// selected.
		mInfo.setSelection(mInfo.getText().toString().length(), mInfo.getText()
				.toString().length());
		InputFilter mSettingTextFilter = new NumberPickerInputFilter();
		// setFilters replaces any filters the EditText had, so the 200-character limit is the only
		// one.
		mInfo.setFilters(new InputFilter[] { mSettingTextFilter });
	}

	/**
	 * 限制输入内容不超过200个字符
	 */
	private class NumberPickerInputFilter implements InputFilter {
		/**
		 * Builds the text the edit would produce (dest before dstart, the new characters, then
		 * dest after dend) and rejects the whole insertion if that exceeds 200; it never trims the
		 * insertion to fit. Example: with 198 characters present, pasting 5 gives 203, so an empty
		 * string is returned and the text stays at 198. Deletions pass because source is empty and
		 * the result only shrinks.
		 */
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			Log.i(TAG, "source = " + source.toString() + " start = " + start
					+ " end = " + end + " dest = " + dest + " dstart = "
					+ dstart + " dend = " + dend);
			source = String.valueOf(source.subSequence(start, end));
			String temp = dest.subSequence(0, dstart) + String.valueOf(source)
					+ dest.subSequence(dend, dest.length());
			if (temp.length() > 200) {
				Toast.makeText(
						AddScheduleActivity.this,
						AddScheduleActivity.this.getResources().getString(
								R.string.setting_text_maxsize),
						Toast.LENGTH_SHORT).show();
				source = "";
			}
			return source;
		}
	}

	/**
	 * Posts the user id, the project id held by DecorationEMApplication, mTime and the raw
	 * content; with no network it only shows a toast and sends nothing.
	 */
	private void upDataFromService() {
		if (!AbAppUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, "网络异常\n无法加载数据！", Toast.LENGTH_LONG).show();
		} else {
			AbRequestParams params = new AbRequestParams();
			params.put("userId", DecorationEMApplication.getCurrentUserId());
			params.put("projectId", DecorationEMApplication.getInstance()
					.getProjectId());
			params.put("time", mTime);
			params.put("content", mInfo.getText().toString());
			mAbHttpUtil.post(getUrl(), params,
					new AbStringHttpResponseListener() {
						// The reply's own model, so the project list stays and a failure leaves it null.
						AddScheduleModel model;
						// 获取数据成功会调用这里
						@Override
						public void onSuccess(int statusCode, String content) {
							// onFinish decides the outcome from this parsed model, so a reply
							// whose status is neither success nor error falls to the generic
							// failure toast.
							model =JSONParserUtil.AddPlan(content);
							super.onSuccess(statusCode, content);
						}

						@Override
						public void onStart() {
							super.onStart();
							dialog.show(getSupportFragmentManager(),
									"LoadingFragment");
						}

						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							Log.d("AddScheduleActivity", "onFailure");
							// Only status 601 gets its own toast; other failures say nothing here
							// and leave model null, which onFinish treats as a failure.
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
							// The loading dialog closes on every outcome. On success the server's
							// data text is shown and the screen closes; on error that text is
							// shown and the screen stays open so the user can resend.
							dialog.dismiss();
							if (model != null
									&& "success".equals(model.getStatus())) {
								showToast(model.getData());
								finish();
								overridePendingTransition(
										R.anim.activity_global_close_enter,
										R.anim.activity_global_close_exit);
							} else if (model != null
									&& "error".equals(model.getStatus())) {
								showToast(model.getData());
							} else {
								showToast("添加工作安排失败");
							}
						}
					});
		}
	}

	/**
	 * Fetches the current user's project names into the activity field model. When offline,
	 * checkNetWork has already hidden the content and queued the banner update, so only a toast
	 * follows.
	 */
	private void loadDataFromService() {
		if (checkNetWork(this)) {
			mAbStringHttpResponseListener = new AbStringHttpResponseListener() {
				@Override
				public void onSuccess(int statusCode, String content) {
					// Unlike the add-plan reply, this fills the activity field that the project
					// picker and list dialog read later.
					model = JSONParserUtil.GetProjectNameLists(content);
					super.onSuccess(statusCode, content);
				}

				@Override
				public void onStart() {
					super.onStart();
					// LOADING_GOING hides every panel and the content until onFinish picks the
					// next state.
					setContentLayByLoadState(LOADING_GOING);
				};

				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					Log.d("AddScheduleActivity", "onFailure");
					// 加载失败界面
					setContentLayByLoadState(LOADING_FAILED);
				}

				@Override
				public void onFinish() {
					if (model != null
							&& "success".equals(model.getStatus())) {
						// The first project is preselected: its id goes to mProjectId and to
						// DecorationEMApplication, whose id the add-plan post sends, and it is
						// marked checked for the list dialog. With an empty list, the success
						// layout still shows, but no project is chosen and the application keeps
						// its earlier id.
						setContentLayByLoadState(LOADING_SUNCCESS);
						// 默认选中第一个项目
						if (model.getmList().size()>0) {
							mProjectId = model.getmList().get(0)
									.getProject_id();
							selectByProject.setText(model.getmList().get(0).getProject_name());
							DecorationEMApplication.getInstance().setProjectId(
									model.getmList().get(0).getProject_id());
							model.getmList().get(0).setChecked(true);
						}
					} else if (model != null
							&& "error".equals(model.getStatus())) {
						// A status of error is shown as the no-data panel rather than as a load
						// failure.
						setContentLayByLoadState(LOADING_NOVALUE);
					} else {
						// With no parsed model, a toast and the failed layout, as after a
						// failed request.
						showToast("加载失败");
						setContentLayByLoadState(LOADING_FAILED);
					}
				}

			};
			AbRequestParams params = new AbRequestParams();
			params.put("userId", DecorationEMApplication.getCurrentUserId());

			mAbHttpUtil.post(getProjectUrl(),
					params, mAbStringHttpResponseListener);
		} else {
			Toast.makeText(this, "网络异常\n请稍候", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 获取项目名称列表的地址
	 * 
	 * @return
	 */
	private String getProjectUrl() {
		// On Android File.separator is "/", so this joins the API path segments; the add-plan
		// address below is built the same way.
		return String.format("http://app-server.example:80" + File.separator + "AppWebAPI"
				+ File.separator + "ManagerProject/GetProjectNameLists");
	}
	private String getUrl() {
		return "http://app-server.example:80" + File.separator + "AppWebAPI"
				+ File.separator + "ManagerProject/AddPlan";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_schedule_layout_by_time:
			// 按时间检索
			dateDialog.setShowQuatry(false);
			// With the quarter and half-year choices hidden, only a date comes back through
			// onBack.
			dateDialog.setShowHalfYear(false);
			dateDialog.setTitleContext("选择日期");
			dateDialog.show(getSupportFragmentManager(),
					"AddScheduleActivity", this);
			break;
		case R.id.add_schedule_layout_by_project:
				// The picker is built from model, which stays null until the project-list reply
				// has been parsed; the chosen name comes back through onBackOfProject.
				AddWorkScheduleDialogFragment f = new AddWorkScheduleDialogFragment();
				f=f.newInstance(model);
	            f.show(getSupportFragmentManager(), "AddScheduleActivity", this);
			break;
		// Only an exactly empty content string is stopped; text made only of spaces is sent.
		case R.id.commitBtn:
			// 编辑非空验证
			if (mInfo.getText().toString().equals("")) {
				showToast("请输入工作内容！");
				break;
			} else {
				int ss = selectByTime.getText().toString().length();
				// mTime is re-read from the label so a date picked in the dialog, not just the
				// time_key extra, is sent.
				mTime = selectByTime.getText().toString();
				// 服务
				upDataFromService();
				break;
			}
		default:
			break;
		}
	}

	/**
	 * Shows the projects in model as a list with single-choice checks handled by onItemClick. OK
	 * copies the application's current project name into the project label; Cancel just closes.
	 */
	private void showProjectDialog() {
		final Dialog dialog = new Dialog(this, R.style.CustomDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.project_dilog_view);
		mListView = (ListView) dialog.findViewById(R.id.item_dialog_listview);
		mListView.setOnItemClickListener(this);
		mAdapter = new AddScheduleAdapter(this);
		mListView.setAdapter(mAdapter);
		mAdapter.setModel(model);
		mAdapter.notifyDataSetChanged();
		Button mPositiveButton = (Button) dialog
				.findViewById(R.id.project_dialog_positive);
		Button mNegativeButton = (Button) dialog
				.findViewById(R.id.project_dialog_negative);
		mPositiveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				selectByProject.setText(DecorationEMApplication.getInstance()
						.getmProjectName());
			}
		});
		mNegativeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private ListView mListView;
	private AddScheduleModel model;
	private String mTime;
	private String mProjectId;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Keeps exactly one project checked: every entry is cleared, the tapped position is set,
		// and the adapter is refreshed. This relies on model and mAdapter set by
		// showProjectDialog, whose list is the only one wired to this listener.
		for (int i = 0; i < model.getmList().size(); i++) {
			model.getmList().get(i).setChecked(false);
		}
		model.getmList().get(position).setChecked(true);
		mAdapter.setModel(model);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBack(String selectDate, int quatry, int halfYearId) {
		// Only the date string is used; the quarter and half-year arguments are ignored.
		selectByTime.setText(selectDate);
	}

	@Override
	public void onBackOfProject(String selectProject) {
		// Updates only the label; mProjectId and the application's project id are not touched
		// here.
		selectByProject.setText(selectProject);

	}

	private AddScheduleAdapter mAdapter;

	@Override
	protected int getContentViewId() {
		return R.layout.add_schedule_layout;
	}

	/**
	 * 结束界面时使用关闭动画
	 */
	@Override
	public void finish() {
		// Every finish, including those from the back button and a successful post, plays the
		// close animation.
		super.finish();
		overridePendingTransition(R.anim.activity_global_close_enter,
				R.anim.activity_global_close_exit);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 释放资源
		if (mAbStringHttpResponseListener != null) {
			// Drops the handler from the stored project-list listener as the activity is
			// destroyed.
			mAbStringHttpResponseListener.setHandler(null);
		}
	}

	// AbHttp
	private AbHttpUtil mAbHttpUtil = null;
}
