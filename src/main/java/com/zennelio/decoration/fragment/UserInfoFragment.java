/*
 * Shows the signed-in user's profile (name, account, gender icon and avatar) fetched from the
 * server. onCreate takes the host activity and HTTP helper, and initView wires the views and click
 * handlers. onResume calls loadDataFromServer every time the fragment returns, and the two retry
 * callbacks call it too. The request callbacks fill the views, store the parsed model for the edit
 * screen and avatar viewer, and choose a load-state layout from the model's status and message.
 * The exit button asks for confirmation, then clears the login flag, stops push, cancels
 * notifications and opens the login screen.
 */
package com.zennelio.decoration.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbViewUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.zennelio.decoration.activity.ImageBrowseActivity;
import com.zennelio.decoration.activity.LoginActivity;
import com.zennelio.decoration.activity.ModifyInfoActivity;
import com.zennelio.decoration.activity.MoreActivity;
import com.zennelio.decoration.activity.MyEvalutionActivity;
import com.zennelio.decoration.global.DecorationEMApplication;
import com.zennelio.decoration.model.PersonCenterModel;
import com.zennelio.decoration.util.JSONParserUtil;
import com.zennelio.decoration.view.CircleImageView;
import com.zennelio.decorationcm.R;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;

/**
 * 个人中心
 *
 */
public class UserInfoFragment extends BasicFragment implements OnClickListener {
	private static final String TAG = " UserInfoFragment";

	private View mRootView;
	private TextView mTrueName;// 用户名字
	private ImageView mSex;// 用户性别
	private TextView mAccount;// 用户账号
	private CircleImageView mPicture;// 用户头像
	private Button exitBtn;// 退出登陆
	/**
	 * Static, so one value is shared by all instances and can be read through getSex without a
	 * fragment; it stays null until an onSuccess gets past filling the views.
	 */
	private static String sex;
	private LinearLayout myEvalutionLayout;// 我的评价
	private TextView modifyInfoTv;// 修改个人信息
	private LinearLayout moreLayout;// 更多
	/**
	 * Cast once in onCreate, so hosting this fragment in any activity that is not an AbActivity
	 * throws ClassCastException there.
	 */
	private AbActivity mContext;
	private AbTitleBar titleBar;
	private LoadingFragment dialog;
	/**
	 * Last parsed response; the edit screen and avatar viewer read it, and onFinish picks the
	 * layout from it.
	 */
	private PersonCenterModel model;
	private AbHttpUtil mAbHttpUtil = null;
	/**
	 * Kept in a field so onDestroy can clear its handler; each load replaces it with a new
	 * listener.
	 */
	private AbStringHttpResponseListener mAbStringHttpResponseListener;

	public static String getSex() {
		return sex;
	}

	public static void setSex(String sex) {
		UserInfoFragment.sex = sex;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = (AbActivity) getActivity();
		this.mAbHttpUtil = AbHttpUtil.getInstance(mContext);
		// One dialog instance is reused for every load.
		dialog = new LoadingFragment();
	}

	private void initViews(View view) {
		exitBtn = (Button) view.findViewById(R.id.exit_btn);
		myEvalutionLayout = (LinearLayout) view.findViewById(R.id.my_evalutiton_layout);
		modifyInfoTv = (TextView) view.findViewById(R.id.modify_info_tv);
		moreLayout = (LinearLayout) view.findViewById(R.id.more_layout);
		mTrueName = (TextView) view.findViewById(R.id.nameTextView);
		mSex = (ImageView) view.findViewById(R.id.gender_imageView);
		mAccount = (TextView) view.findViewById(R.id.account_number_tv);
		mPicture = (CircleImageView) view.findViewById(R.id.personHeadImageView);
		mPicture.setBorderColor(Color.rgb(255, 255, 255));
		mPicture.setBorderWidth(AbViewUtil.dip2px(mContext, 1));

		// The avatar and exit button go through this fragment's onClick switch; the other three
		// rows use their own listeners.
		mPicture.setOnClickListener(this);
		exitBtn.setOnClickListener(this);
		myEvalutionLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent();
				it.setClass(getActivity(), MyEvalutionActivity.class);
				startActivity(it);
				getActivity().overridePendingTransition(R.anim.activity_global_open_enter,
						R.anim.activity_global_open_exit);

			}
		});
		modifyInfoTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent();
				Bundle bundle = new Bundle();
				// Passes the current model as-is, which is null before any successful parse and
				// after a failure.
				bundle.putSerializable("PersonCenterModel", model);
				it.putExtras(bundle);
				it.setClass(getActivity(), ModifyInfoActivity.class);
				startActivity(it);
				getActivity().overridePendingTransition(R.anim.activity_global_open_enter,
						R.anim.activity_global_open_exit);
			}
		});
		moreLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent();
				it.setClass(getActivity(), MoreActivity.class);
				startActivity(it);
				getActivity().overridePendingTransition(R.anim.activity_global_open_enter,
						R.anim.activity_global_open_exit);
			}
		});
	}

	/** 请求服务器 获取个人资料 */
	private void loadDataFromServer() {
		// Offline, this returns before any callback runs, so the dialog and layout state stay as
		// they were.
		if (!checkNetWork(mContext)) {
			Toast.makeText(mContext, "网络异常\n请稍候", Toast.LENGTH_LONG).show();
			return;
		}
		mAbStringHttpResponseListener = new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// If parsing throws, the error is only printed and model keeps its previous
					// value, which onFinish then uses.
					model = JSONParserUtil.GetBasicInformation(content);
					// Only the exact string "女" picks the female icon; any other value, including
					// null, shows the male icon.
					if ("女".equals(model.getSex())) {
						mSex.setImageDrawable(getResources().getDrawable(R.drawable.gender_female));
					} else {
						mSex.setImageDrawable(getResources().getDrawable(R.drawable.gender_male));
					}

					mTrueName.setText(model.getNickName());
					mAccount.setText(model.getUserName());
					sex = model.getSex();
					FinalBitmap finalBitmap = FinalBitmap.create(getActivity());
					// 网络加载图片动画类型
					finalBitmap.configAnimationType(0);
					// 配置加载动画效果
					finalBitmap.configAnimation(AnimationUtils.loadAnimation(getActivity(),
							R.anim.activity_no_anim));
					// 下载失败设置默认图片(默认不需要设置)
					finalBitmap.configLoadfailImage(DecorationEMApplication.getBitmapByRourceId(R.drawable.person_info_icon));
					// 加载时显示图片(默认显示空白)
					finalBitmap.configLoadingImage(DecorationEMApplication.getBitmapByRourceId(R.drawable.person_info_icon));
					// 显示头像
					finalBitmap.display(mPicture, model.getPhoto());
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(final int statusCode, final String content, final Throwable error) {
				Log.d(TAG, "onFailure");
				// 之前加载的资料不是本次请求的结果
				model = null;
				// Only status 601 sets the failed layout here; other codes leave the layout to
				// onFinish.
				switch (statusCode) {
				case 601:
					setContentLayByLoadState(LOADING_FAILED);
					break;
				default:
					break;
				}
			}

			@Override
			public void onStart() {
				Log.d(TAG, "onStart");
				// The dialog is shown only when isLoadSuccess is false, the same check onFinish
				// uses before dismissing it.
				if (!isLoadSuccess) {
					dialog.show(mContext.getSupportFragmentManager(), "LoadingFragment");
					setContentLayByLoadState(LOADING_GOING);
				}

			}

			@Override
			public void onFinish() {
				Log.d(TAG, "onFinish");
				if (!isLoadSuccess) {
					dialog.dismiss();
				}
				// Branch order matters: "success" wins; "error" with message "NullError" gives the
				// no-value layout without a toast; any other "error" toasts the data field and
				// fails; anything else, including a null model, fails.
				if (null != model && "success".equals(model.getStatus())) {
					setContentLayByLoadState(LOADING_SUNCCESS);
				} else if (null != model && "error".equals(model.getStatus())
						&& "NullError".equals(model.getMessage())) {
					setContentLayByLoadState(LOADING_NOVALUE);
				} else if (null != model && "error".equals(model.getStatus())) {
					mContext.showToast(model.getData());
					setContentLayByLoadState(LOADING_FAILED);
				} else {
					setContentLayByLoadState(LOADING_FAILED);
				}
			}

		};

		final AbRequestParams params = new AbRequestParams();
		// The user id is the only parameter posted.
		params.put("userId", DecorationEMApplication.getCurrentUserId());
		mAbHttpUtil.post(getUrl(), params, mAbStringHttpResponseListener);
	}

	/**
	 * 取得Url
	 * 
	 * @return Url
	 */
	private String getUrl() {
		// String.format gets no arguments, so the text is used as is, with File.separator
		// supplying the slashes.
		return String.format("http://api.example:80" + File.separator + "AppWebAPI" + File.separator
				+ "ManagerPersonal/GetBasicInformation");
	}

	/**
	 * 跳转到登陆界面
	 */
	protected void gotoLogin() {
		((AbActivity) getActivity()).abSharedPreferences.edit().putBoolean("on_login_key", false).commit();
		// Runs after the login flag is committed; finishing this activity afterwards removes it
		// from the back stack behind the login screen.
		PushManager.getInstance().stopService(getActivity());
		NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(
				Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
		Intent intent = new Intent();
		intent.setClass(getActivity(), LoginActivity.class);
		startActivity(intent);
		getActivity().finish();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.fragment_person_center_layout;
	}

	@Override
	protected void initView(View rootView) {
		// The base view setup runs first, then this fragment's own views are looked up and wired.
		super.initView(rootView);
		initViews(rootView);
	}

	@Override
	protected void contentLoadFiledBtnClick() {
		// Retry after a failed load simply repeats the same request.
		loadDataFromServer();
	}

	@Override
	protected void contentNoValueBtnClick() {
		// The no-value state retries with the same request too.
		loadDataFromServer();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refetches on every resume, so returning from any launched screen reloads the profile.
		loadDataFromServer();
	}

	@Override
	public void onPause() {
		super.onPause();
		FinalBitmap.create(getActivity()).configAnimationType(1);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != mAbStringHttpResponseListener) {
			// Skipped when no load ever started, for example when every attempt found the network
			// down.
			mAbStringHttpResponseListener.setHandler(null);
		}
	}

	@Override
	public void onClick(View v) {
		final Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.personHeadImageView:
			// Opens the viewer only for a non-empty photo URL; the list holds that one URL, so the
			// position is 0.
			if (null != model && null != model.getPhoto() && model.getPhoto().length() > 0) {
				ArrayList<String> arrayList = new ArrayList<String>();
				arrayList.add(model.getPhoto());
				intent.setClass(getActivity(), ImageBrowseActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("image_position_key", 0);
				bundle.putSerializable("image_url_list_key", arrayList);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		case R.id.exit_btn:
			final ConfirmDialogFragment warnDialog = new ConfirmDialogFragment();
			// handleMessage ignores the message contents, so any message from the dialog closes it
			// and logs out; dismissAllowingStateLoss avoids an exception if state was already
			// saved.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					warnDialog.dismissAllowingStateLoss();
					gotoLogin();
				}
			};
			warnDialog.setmHandler(handler);
			warnDialog.show(getFragmentManager(), TAG);
			break;
		default:
			break;
		}
	}

}
