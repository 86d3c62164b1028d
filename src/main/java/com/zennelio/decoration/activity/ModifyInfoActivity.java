/*
 * Lets the user edit a profile (nickname, address, sex, signature and head image) that arrives as
 * a PersonCenterModel in the launching intent, then posts the result as JSON. onCreate keeps an
 * untouched clone of the model, so cheackInfoChanged can compare the two field by field whenever
 * the user leaves by the title bar's left view or the back key, and asks for confirmation if they
 * differ. Text fields are edited in ChangeUserinfoActivity, whose results come back through
 * onActivityResult keyed by a "change_info_flag" string. The head image goes through the camera or
 * the gallery and then a crop, and the cropped JPEG bytes are kept in the ImageView's tag.
 * updateUserInfo reads the model and that tag, sends the request, and finishes the activity when
 * the server reports success.
 */
package com.zennelio.decoration.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbAppUtil;
import com.ab.util.AbFileUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.zennelio.decoration.fragment.ConfirmDialogFragment;
import com.zennelio.decoration.fragment.LoadingFragment;
import com.zennelio.decoration.fragment.SelectUploadModeDialogFragment;
import com.zennelio.decoration.global.DecorationEMApplication;
import com.zennelio.decoration.model.BaseModel;
import com.zennelio.decoration.model.PersonCenterModel;
import com.zennelio.decoration.util.JSONParserUtil;
import com.zennelio.decorationcm.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

/**
 * Every clickable row and the save button share this activity as their single click listener, so
 * onClick dispatches on the view id.
 */
public class ModifyInfoActivity extends AbActivity implements OnClickListener {
	public static final String TAG = "ModifyInfoActivity";

	
	private LinearLayout headImageLayout;
	private ImageView headImage;
	
	private LinearLayout nameLayout;
	private TextView userName;
	
	private LinearLayout userCodeLayout;
	private TextView userCode;
	
	
	private LinearLayout addressLayout;
	private TextView address;
	
	private LinearLayout sexLayout;
	private TextView sex;
	private ImageView sexImage;
	
	
	private LinearLayout signLayout;
	private TextView sign;
	private Button saveBtn;
	
	/**
	 * mPersonCenterModel is edited in place as results come back, while mClonePersonCenterModel is
	 * the snapshot taken before any edit and is only read by cheackInfoChanged.
	 */
	private PersonCenterModel mPersonCenterModel = null;
	private PersonCenterModel mClonePersonCenterModel = null;
	// 拍照的请求的requestCode
	private static final int TAKE_PHOTO_REQUEST_CODE = 10001;
	// 打开专辑的的requestCode
	private static final int OPEN_ALBUM_REQUEST_CODE = 10002;
	// 裁剪的requestCode
	private static final int ZOOM_PHOTO_REQUEST_CODE = 10003;

	private AbHttpUtil mAbHttpUtil = null;
	/**
	 * Kept as a field rather than a local so onDestroy can reach the listener of the last request
	 * sent.
	 */
	private AbStringHttpResponseListener mAbStringHttpResponseListener;
	private LoadingFragment dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry extras holding a serializable "PersonCenterModel", or
		// this line fails before the layout is set.
		mPersonCenterModel = (PersonCenterModel) getIntent().getExtras().getSerializable("PersonCenterModel");
		// The snapshot is taken before initViews and before any result arrives, so it matches
		// exactly what the screen first shows.
		mClonePersonCenterModel = (PersonCenterModel) mPersonCenterModel.clone();
		setAbContentView(R.layout.edit_profile_layout);
		mAbHttpUtil = AbHttpUtil.getInstance(ModifyInfoActivity.this);
		dialog = LoadingFragment.newInstance();
		AbTitleBar titleBar = getTitleBar();
		titleBar.setTitleBarBackground(R.drawable.top_bar);
		titleBar.setTitleText("修改资料");
		titleBar.setTitleBarGravity(Gravity.CENTER, Gravity.RIGHT);

		titleBar.addLeftView(R.layout.titlebar_left_view_layout);
		// Leaving through the title bar follows the same rule as the back key in onKeyDown:
		// confirm only when the model differs from the snapshot.
		titleBar.setleftViewOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cheackInfoChanged()) {
					final ConfirmDialogFragment warnDialog = new ConfirmDialogFragment();
					// When the confirm dialog delivers a message to this handler, the dialog is
					// closed and the activity finishes, discarding the unsaved edits.
					Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							warnDialog.dismissAllowingStateLoss();
							finish();
						}
					};
					warnDialog.setmHandler(handler);
					warnDialog.setMessage("修改内容暂未提交，确定退出编辑？");
					warnDialog.show(getSupportFragmentManager(), "ModifyInfoActivity");
				} else {
					finish();
				}
			}
		});

		
		
		initViews();
		
	}

	private void initViews() {
		headImageLayout = (LinearLayout) findViewById(R.id.profile_head_image_linearlayout);
		headImage = (ImageView) findViewById(R.id.profile_head_image);
		// FinalBitmap loads the photo asynchronously and shows the default head bitmap both while
		// it loads and if the load fails.
		FinalBitmap finalBitmap = FinalBitmap.create(getBaseContext());
		finalBitmap.configLoadfailImage(DecorationEMApplication.getBitmapByRourceId(R.drawable.bg_defualt_head));
		finalBitmap.configLoadingImage(DecorationEMApplication.getBitmapByRourceId(R.drawable.bg_defualt_head));
		finalBitmap.display(headImage, mPersonCenterModel.getPhoto());
		
		
		nameLayout = (LinearLayout) findViewById(R.id.profile_name_layout);
		userName = (TextView) findViewById(R.id.profile_name);
		userName.setText(mPersonCenterModel.getNickName());
		
		userCodeLayout = (LinearLayout) findViewById(R.id.profile_usercode_linearlayout);
		userCode = (TextView) findViewById(R.id.profile_usercode);
		userCode.setText(mPersonCenterModel.getUserName());
		
		addressLayout = (LinearLayout) findViewById(R.id.profile_address_linearlayout);
		address = (TextView) findViewById(R.id.profile_address);
		address.setText(mPersonCenterModel.getAddress());
		sexLayout = (LinearLayout) findViewById(R.id.profile_sex_linearlayout);
		sex = (TextView) findViewById(R.id.profile_sex);
		sexImage = (ImageView) findViewById(R.id.profile_sex_image);
		// Sex is held as the display string "男"; any other value, including null, gets the female
		// icon.
		if ("男".equals(mPersonCenterModel.getSex())) {
			sexImage.setBackgroundResource(R.drawable.gender_male);
		} else {
			sexImage.setBackgroundResource(R.drawable.gender_female);
		}
		sex.setText(mPersonCenterModel.getSex());
		signLayout = (LinearLayout) findViewById(R.id.profile_sign_linearlayout);
		sign = (TextView) findViewById(R.id.profile_sign);
		sign.setText(mPersonCenterModel.getSign());
		
		saveBtn = (Button) findViewById(R.id.save_info_btn);
		
		// The head row and the head picture do different things: the row opens the upload chooser,
		// the picture opens the image browser. userCodeLayout gets no listener here, so the user
		// code cannot be tapped.
		headImageLayout.setOnClickListener(this);
		headImage.setOnClickListener(this);
		nameLayout.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		signLayout.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One Intent is built per click and filled by whichever branch runs.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.profile_head_image_linearlayout:
			displayUploadHeadImgMode();
			break;
		case R.id.profile_head_image:
			// ImageBrowseActivity receives a one-item list starting at position 0; after a crop,
			// getPhoto returns the local file path instead of the original value.
			ArrayList<String> arrayList = new ArrayList<String>();
			arrayList.add(mPersonCenterModel.getPhoto());
			intent.setClass(this, ImageBrowseActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("image_position_key", 0);
			bundle.putSerializable("image_url_list_key", arrayList);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.profile_name_layout:
			// Each edit row uses its flag value as the request code too (1 nickname, 2 address, 3
			// signature, 4 sex), but onActivityResult dispatches on the flag returned in the data,
			// not on the request code.
			intent.putExtra("change_info_text", userName.getText().toString());
			intent.putExtra("change_info_flag", "1");
			intent.setClass(this, ChangeUserinfoActivity.class);
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.activity_slide_in_from_bottom, R.anim.activity_no_anim);
			break;
		case R.id.profile_address_linearlayout:
			intent.putExtra("change_info_text", address.getText().toString());
			intent.putExtra("change_info_flag", "2");
			intent.setClass(this, ChangeUserinfoActivity.class);
			startActivityForResult(intent, 2);
			overridePendingTransition(R.anim.activity_slide_in_from_bottom, R.anim.activity_no_anim);
			break;
		case R.id.profile_sex_linearlayout:
			// Sex is passed as "0" for "男" and "1" otherwise, the same encoding updateUserInfo
			// sends to the server.
			intent.putExtra("change_info_flag", "4");
			if ("男".equals(mPersonCenterModel.getSex())) {
				intent.putExtra("sex", "0");
			} else {
				intent.putExtra("sex", "1");
			}
			intent.setClass(this, ChangeUserinfoActivity.class);
			startActivityForResult(intent, 4);
			overridePendingTransition(R.anim.activity_slide_in_from_bottom, R.anim.activity_no_anim);
			break;
		case R.id.profile_sign_linearlayout:
			intent.putExtra("change_info_text", sign.getText().toString());
			intent.putExtra("change_info_flag", "3");
			intent.setClass(this, ChangeUserinfoActivity.class);
			startActivityForResult(intent, 3);
			overridePendingTransition(R.anim.activity_slide_in_from_bottom, R.anim.activity_no_anim);
			break;
		case R.id.save_info_btn:
			updateUserInfo();
			break;
		default:
			break;
		}

	}
	
	
	private void displayUploadHeadImgMode() {

		// SelectUploadModeDialogFragment reports the tapped button's view id as msg.what; ids
		// other than the two buttons below are ignored.
		Handler handler = new Handler() {
	       
	        @Override
	        public void handleMessage(Message msg) {
	            int what = msg.what;
	            if (what == R.id.take_photo_btn) {
	                // 拍照
	                // 跳转到系统的拍照页面,并指定接收到照片后的保存路径
	            	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	                // The camera writes its full-size picture to a fixed file on external storage,
	                // and the TAKE_PHOTO_REQUEST_CODE branch of onActivityResult reads that same
	                // path back.
	                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/temp.jpg")));
	                startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);

	            } else if (what == R.id.open_album_btn) {
	                // 从图库中选取
	                Intent intent = new Intent(Intent.ACTION_PICK, null);
	                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
	                startActivityForResult(intent, OPEN_ALBUM_REQUEST_CODE);
	            }
	        }
	    };

	    SelectUploadModeDialogFragment dialogFragment = new SelectUploadModeDialogFragment();
	    dialogFragment.setmHandler(handler);
	    dialogFragment.show(getSupportFragmentManager(), "SelectUploadModeDialogFragment");
	}
	
	 /**
	  * Requests a square 1:1 crop scaled to 200 by 200 pixels and returned inline as the "data"
	  * bitmap extra rather than as a file; the ZOOM_PHOTO_REQUEST_CODE branch depends on that
	  * extra.
	  */
	 public void startPhotoZoom(Uri uri) {

		    Intent intent = new Intent("com.android.camera.action.CROP");
		    intent.setDataAndType(uri, "image/*");
		    intent.putExtra("crop", "true");
		    intent.putExtra("aspectX", 1);// 裁剪框比例
		    intent.putExtra("aspectY", 1);
		    intent.putExtra("outputX", 200);// 输出图片大小
		    intent.putExtra("outputY", 200);
		    intent.putExtra("scale", true);
		    intent.putExtra("scaleUpIfNeeded", true);
		    intent.putExtra("return-data", true);
		    startActivityForResult(intent, ZOOM_PHOTO_REQUEST_CODE);
		}
	 
	 @Override
	 @SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		    super.onActivityResult(requestCode, resultCode, data);
		    // Cancelled or failed results are ignored, leaving both the views and the model
		    // unchanged.
		    if (resultCode == Activity.RESULT_OK) {
		        switch (requestCode) {
		        case TAKE_PHOTO_REQUEST_CODE:
		            // The camera result carries no image itself, so the picture is read from the
		            // path given as EXTRA_OUTPUT when the camera was launched.
		            File temp = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
		            startPhotoZoom(Uri.fromFile(temp));
		            break;
		        case OPEN_ALBUM_REQUEST_CODE:
		            startPhotoZoom(data.getData());
		            break;
		        case ZOOM_PHOTO_REQUEST_CODE:
		            if (data != null) {
		                // The cropped bitmap is compressed to JPEG at quality 60 and the bytes are
		                // stored as the head image's tag; a non-null tag is what makes
		                // updateUserInfo attach an image.
		                Bitmap photo = (Bitmap) data.getExtras().getParcelable("data");
		                // 显示裁剪后的图片
		                headImage.setImageBitmap(photo);
		                ByteArrayOutputStream baos = new ByteArrayOutputStream();
		                photo.compress(Bitmap.CompressFormat.JPEG, 60, baos);
		                byte[] buffer = baos.toByteArray();
		                headImage.setTag(buffer);
		                String filePath = (Environment.getExternalStorageDirectory() + "/temp.jpg");
		                // Changing the photo field in the model also makes cheackInfoChanged
		                // report unsaved edits.
		                mPersonCenterModel.setPhoto(filePath);
		                // The compressed bytes are written over the camera's temporary file, so
		                // that path now holds the cropped version that the model points to.
		                AbFileUtil.writeByteArrayToSD(filePath, buffer, true);
		            }
		            break;
		        default:
		          
		        	// Any other request code is taken to be a ChangeUserinfoActivity result. For
		        	// example, flag "2" with text "Room 5" sets both the address view and the
		        	// model's address, so saving and the change check both see it.
		        	String flag = data.getStringExtra("change_info_flag");
					String changeInfo = data.getStringExtra("change_info_text");
					if ("1".equals(flag)) {
						userName.setText(changeInfo);
						mPersonCenterModel.setNickName(changeInfo);
					} else if ("2".equals(flag)) {
						address.setText(changeInfo);
						mPersonCenterModel.setAddress(changeInfo);
					} else if ("3".equals(flag)) {
						sign.setText(changeInfo);
						mPersonCenterModel.setSign(changeInfo);
					} else if ("4".equals(flag)) {
						// The sex screen returns the text itself; "男" gives the male icon, and
						// anything else is shown as "女", though the model stores the returned
						// value unchanged.
						if ("男".equals(changeInfo)) {
							sex.setText("男");
							sexImage.setBackground(getResources().getDrawable(R.drawable.gender_male));
						} else {
							sex.setText("女");
							sexImage.setBackground(getResources().getDrawable(R.drawable.gender_female));
						}
						mPersonCenterModel.setSex(changeInfo);
					}
		        	break;
		        	
		        }
		        
		    }
		}
	
	
	private void updateUserInfo() {
		// Without a network the request is never built; a toast is shown and the screen stays
		// open.
		if (!AbAppUtil.isNetworkAvailable(ModifyInfoActivity.this)) {
			Toast.makeText(ModifyInfoActivity.this, "网络异常\n无法加载数据！", Toast.LENGTH_LONG).show();
			return;
		}
		AbRequestParams params = new AbRequestParams();
		String strParams = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("userName", mPersonCenterModel.getUserName());
			obj.put("trueName", mPersonCenterModel.getTrueName());
			obj.put("nickName", mPersonCenterModel.getNickName());
			// The server's sex code is "0" for "男" and "1" for anything else.
			if ("男".equals(mPersonCenterModel.getSex())) {
				obj.put("sex", "0");
			} else {
				obj.put("sex", "1");
			}
			obj.put("address", mPersonCenterModel.getAddress());
			obj.put("sign", mPersonCenterModel.getSign());
		
			// The tag is set only after a successful crop. Its bytes are Base64-encoded and then
			// URL-encoded, and get a fresh random UUID as the name on each save; without a crop an
			// empty "img" object is sent.
			if (headImage.getTag() != null) {
				byte[] fileBytes = (byte[]) headImage.getTag();
				String fileBuffer = Base64.encode(fileBytes);
				fileBuffer = URLEncoder.encode(fileBuffer);
				JSONObject imgJson = new JSONObject();
				imgJson.put("photoname", UUID.randomUUID());
				imgJson.put("suffix", "jpg");
				imgJson.put("photo", fileBuffer);
				obj.put("img", imgJson);
			} else {
				obj.put("img", new JSONObject());
			}

			strParams = obj.toString(); // 通过toString();转换成json字符窜
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The request has just two form fields: the current user id and the whole profile as one
		// JSON string under "param".
		params.put("userId", DecorationEMApplication.getCurrentUserId());
		params.put("param", strParams);
		// onSuccess only parses the reply into model; the user-visible outcome is decided in
		// onFinish. On failure model stays null.
		mAbStringHttpResponseListener = new AbStringHttpResponseListener() {
			BaseModel model;
			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				model = JSONParserUtil.getBaseModel(content);
			}

			// 开始执行前
			@Override
			public void onStart() {
				Log.d(TAG, "onStart");
				dialog.show(getSupportFragmentManager(), "LoadingFragment");
			}

			// 失败，调用
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				Log.d(TAG, "onFailure");
				switch (statusCode) {
				// Status 601 gets a timeout toast; other failure codes are only logged, and
				// onFinish then shows the generic failure toast because model is null.
				case 601:
					showToast("连接超时,请稍候再试!");
					break;
				default:
					break;
				}
			}
			
			// 完成后调用，失败，成功，都要调用
			@Override
			public void onFinish() {
				Log.d(TAG, "onFinish");
				dialog.dismiss();
				// "success" shows a toast and closes the screen; "error" shows the server's data
				// text and keeps the screen open. Any other status string shows nothing.
				if (model != null && model.getStatus().equals("success")) {
					showToast("修改资料成功！");
					finish();
				} else if (model != null && "error".equals(model.getStatus())) {
					showToast(model.getData());
				} 
				if (model == null) {
					showToast("修改资料失败！");
				}
			}
		};
		// 发送post
		mAbHttpUtil.post(getUrl(), params,mAbStringHttpResponseListener);
	}
	
	/**
	 * 返回完整的Url
	 */
	private String getUrl() {
		// Joins the base address, "AppWebAPI" and the endpoint path with File.separator.
		return "https://releaseserver.example:443" + File.separator + "AppWebAPI" + File.separator
				+ "ManagerPersonal/ModifiedInformation";
	}
	
	/**
	 * Pairs the two objects' declared fields by index and compares them with equals, returning
	 * true at the first difference. For example, a nickname changed from "A" to "B" returns true.
	 * Two null values count as unchanged, and this relies on both objects having the same declared
	 * field list.
	 */
	private boolean cheackInfoChanged() {
		boolean isChage = false;
		Field[] fields = mPersonCenterModel.getClass().getDeclaredFields();
		Field[] cloneFields = mClonePersonCenterModel.getClass().getDeclaredFields();

		for (int i = 0; i < fields.length; i++) {
			fields[i].setAccessible(true);
			cloneFields[i].setAccessible(true);
			Object value = null;
			Object cloneValue = null;
			try {
				value = fields[i].get(mPersonCenterModel);
				cloneValue = cloneFields[i].get(mClonePersonCenterModel);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			if (value == null ? cloneValue != null : !value.equals(cloneValue)) {
				isChage = true;
				break;
			}
		}

		return isChage;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens the same confirm-or-finish flow as the title bar's left view.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (cheackInfoChanged()) {
				final ConfirmDialogFragment warnDialog = new ConfirmDialogFragment();
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						warnDialog.dismissAllowingStateLoss();
						finish();
					}
				};
				warnDialog.setmHandler(handler);
				warnDialog.setMessage("修改内容暂未提交，确定退出编辑？");
				warnDialog.show(getSupportFragmentManager(), "ModifyInfoActivity");
			} else {
				finish();
			}
		}

		return false;
	}
	
	@Override
	public void finish() {
		// Overriding finish gives every exit path, including a successful save and a confirmed
		// discard, the same close animation.
		super.finish();
		overridePendingTransition(R.anim.activity_global_close_enter, R.anim.activity_global_close_exit);
	}
	
	 @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        // Once the activity is destroyed, the handler of the last request's listener is
	        // cleared.
	        if(mAbStringHttpResponseListener != null) {
	            mAbStringHttpResponseListener.setHandler(null);
	        }
	    }


}
