/*
 * Lets a worker photograph a project node, review the cached shots in a three-column grid, add a
 * note, and upload them to one of two server endpoints. Each camera capture is saved to a file,
 * recorded through TakePhotoInfoDao, and the grid and browse URL list are rebuilt from that table
 * on every resume. The upload reads the same table, Base64-encodes each image into a JSON payload
 * and posts it with AbHttpUtil. A successful upload clears the cached data and closes the screen;
 * leaving without uploading asks for confirmation, then deletes the files and the table rows.
 */
package com.zennelio.decoration.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbAppUtil;
import com.ab.util.AbFileUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.zennelio.decoration.adapter.TakePhotoGridAdapter;
import com.zennelio.decoration.db.TakePhotoInfoDao;
import com.zennelio.decoration.db.TakePhotoInfoVO;
import com.zennelio.decoration.fragment.ConfirmDialogFragment;
import com.zennelio.decoration.fragment.LoadingFragment;
import com.zennelio.decoration.global.Constant;
import com.zennelio.decoration.global.DecorationEMApplication;
import com.zennelio.decoration.model.BaseModel;
import com.zennelio.decoration.util.FileUtil;
import com.zennelio.decoration.util.ImageUtil;
import com.zennelio.decoration.util.JSONParserUtil;
import com.zennelio.decorationcm.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;


public class WorkerNodesDetailEditPhotoActivity extends BasicAbActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	
	/**
	 * Log tag, also used as the fragment tag of the exit confirmation dialog.
	 */
	private static final String TAG = "WorkerNodesDetailEditPhotoActivity";
	private GridView mGridView;
	private TakePhotoGridAdapter mAdapter;
	private Button mCommit;
	private EditText mDescription;
	/**
	 * True while the grid shows delete markers after a long press; the first exit request only
	 * turns this off instead of leaving.
	 */
	private boolean isShowDelete = false;

	/**
	 * Target file of the capture in progress; it is saved in the instance state because
	 * onActivityResult needs it to find the new photo after the activity is recreated.
	 */
	private String mPhotoPath;
	/**
	 * "jump_to_first_page" makes a cancelled capture close the screen; after the user taps the add
	 * tile it becomes "jump_to_second_page", so cancelling only returns to the grid.
	 */
	private String whereToJump;
	/**
	 * "commit_real_photo" selects the AddRealPhotos endpoint on commit; any other value, including
	 * null, selects AddCheckResult.
	 */
	private String mRealPicOrCheck;
	private AbHttpUtil mAbHttpUtil = null;
	private AbStringHttpResponseListener mAbStringHttpResponseListener;
	private AbStringHttpResponseListener mRealStringHttpResponseListener;
	private String mPhotoPath_key = "photoPath_key";
	private LoadingFragment dialog;
	
	private List<String> imageUrlList;
	
	/**
	 * With no saved state the camera is launched at once; after recreation only the pending photo
	 * path is restored, so the camera is not started a second time.
	 */
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_nodes_detail_edit_photo_layout);
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		imageUrlList = new ArrayList<String>();
		dialog = new LoadingFragment();

		whereToJump = getIntent().getStringExtra("where_to_jump");
		mRealPicOrCheck = getIntent().getStringExtra("realpic_or_check");
		
		AbTitleBar abTitleBar = this.getTitleBar();
		abTitleBar.setTitleText(DecorationEMApplication.getInstance().getNodeName());
		abTitleBar.setBackgroundColor(getResources().getColor(R.color.titlebar_red));
		abTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.RIGHT);
		abTitleBar.addLeftView(R.layout.titlebar_left_view_layout);
		
		// 退出
		abTitleBar.setleftViewOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exitPhotoEdit();
			}
		});
		
		// 重新初始化参数
		if (savedInstanceState != null) {
			mPhotoPath = savedInstanceState.getString(mPhotoPath_key);
		}else{
			doTakePhoto();
		}

		initView();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	}

	/**
	 * The description field gets a filter that caps the whole text at 200 characters.
	 */
	private void initView() {
		mGridView = (GridView) findViewById(R.id.take_photo_gridview);
		mAdapter = new TakePhotoGridAdapter(this);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		mGridView.setNumColumns(3);
		mGridView.setOnItemLongClickListener(this);
		
		mCommit = (Button) findViewById(R.id.commit_button);
		mCommit.setOnClickListener(this);
		
		mDescription = (EditText) findViewById(R.id.edit_photo_description);
		mDescription.setSelection(mDescription.getText().toString().length(), mDescription.getText().toString().length());
		InputFilter  inputFilter = new NumberPickerInputFilter(); 
		mDescription.setFilters(new InputFilter[] { inputFilter });
	}
	
	
	
	/**
	 * Computes the text as it would be after the edit, and rejects the insertion when that text
	 * exceeds 200 characters.
	 */
	private class NumberPickerInputFilter implements InputFilter {  
		
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
        	Log.i(TAG, "source = " + source.toString() + " start = " + start + " end = " + end 
        			+ " dest = " + dest + " dstart = " + dstart + " dend = " + dend);
        	CharSequence result =String.valueOf(source.subSequence(start, end));
        	// Resulting text = dest before dstart + inserted text + dest after dend. Example: 199
        	// chars present and 2 typed at the end give 201, so the input is dropped and a toast
        	// shown.
        	String total = String.valueOf(dest.subSequence(0, dstart)) + result + dest.subSequence(dend, dest.length());

        	// 超过200字时拒绝输入
        	if (total.length() > 200) {
        		// Returning an empty string replaces the edited range with nothing; deletions
        		// always shorten the text and so always pass.
        		result = "";
        		Toast.makeText(
                        WorkerNodesDetailEditPhotoActivity.this, WorkerNodesDetailEditPhotoActivity.this.getResources().getString(
                                R.string.setting_text_maxsize), Toast.LENGTH_SHORT).show();
        	}
            return result;  
        }  
    }  

	@Override
	public void onClick(View v) {
		if("commit_real_photo".equals(mRealPicOrCheck)){
			realPicUpLoadDataToServer();
		}else{
			checkUpLoadDataToServer();
		}
	}


	/**
	 * Posts the project, node and user ids plus the JSON photo payload; the loading dialog is
	 * shown from onStart and the outcome is decided in onFinish.
	 */
	private void realPicUpLoadDataToServer() {
		// 判断是否有网
		if (!AbAppUtil.isNetworkAvailable(this)) {
			Toast.makeText(WorkerNodesDetailEditPhotoActivity.this,
					"网络异常\n请稍候", Toast.LENGTH_LONG).show();
			return;
		}

		AbRequestParams params = new AbRequestParams();
		params.put("projectId",DecorationEMApplication.getInstance().getProjectId());
		params.put("nodeId", DecorationEMApplication.getInstance().getNodeId());
		params.put("userId", DecorationEMApplication.getCurrentUserId());
		params.put("param", getRealPicParamsArrayList());

		mRealStringHttpResponseListener = new AbStringHttpResponseListener() {
			// Stays null when parsing fails or the request fails, which sends onFinish to the
			// generic failure toast.
			BaseModel model;
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					model = JSONParserUtil.getUploadDataFeedBackInfo(content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				Log.d(TAG, "onFailure");
				switch (statusCode) {
				// 601 is the status this code treats as a connection timeout; other failure codes
				// only log here and fall through to onFinish.
				case 601: {
					Toast.makeText(WorkerNodesDetailEditPhotoActivity.this,
							"连接超时,请稍后再试!", Toast.LENGTH_LONG).show();
					break;
				}
				default:
					break;
				}
			}

			@Override
			public void onStart() {
				Log.d(TAG, "onStart");
				dialog.setLoadMessage("正在上传\n" + "请稍后");
				dialog.show(getSupportFragmentManager(), "LoadingFragment");
			}

			@Override
			public void onFinish() {
				Log.d(TAG, "onFinish");
				
				dialog.dismiss();
				// Only status "success" clears the cached photos and closes the screen; "error"
				// shows the server's message and keeps the photos so the user can retry.
				if (model != null && "success".equals(model.getStatus())) {
					Toast.makeText(WorkerNodesDetailEditPhotoActivity.this, model.getData(), Toast.LENGTH_LONG).show();
					// 上传成功后删除缓存的照片；失败时保留，以便重新提交
					new TakePhotoInfoDao(WorkerNodesDetailEditPhotoActivity.this).clearPhotoData();
					WorkerNodesDetailEditPhotoActivity.this.finish();
				} else if (model != null && "error".equals(model.getStatus()) ) {
					Toast.makeText(WorkerNodesDetailEditPhotoActivity.this, model.getData(), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(WorkerNodesDetailEditPhotoActivity.this,  "上传失败", Toast.LENGTH_LONG).show();
				}
			}
		};
		mAbHttpUtil.post(getRealPicUrl(), params,
				mRealStringHttpResponseListener);
	}

	/**
	 * Builds {"array":[...]} with one object per cached photo: the current description as note,
	 * the stored name, the image as URL-encoded Base64 text and suffix jpg. Every object carries
	 * the same note.
	 */
	private String getRealPicParamsArrayList() {
		TakePhotoInfoDao takePhotoDao = new TakePhotoInfoDao( WorkerNodesDetailEditPhotoActivity.this);
		takePhotoDao.startReadableDatabase(false);
		List<TakePhotoInfoVO> takeList = takePhotoDao.queryList();
		takePhotoDao.closeDatabase(false);
		
		JSONObject jsonObj = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < takeList.size(); i++) {
			JSONObject jsonNote = new JSONObject();
			byte[] fileBytes = null;
			try {
				// A missing or unreadable file leaves fileBytes null, and that record is skipped
				// rather than failing the whole payload.
				fileBytes = FileUtil.getInstances().getBytesFromFile(new File(takeList.get(i).getIMAGE_PATH()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (fileBytes == null) { // 缓存图片已不存在或无法读取，跳过
				continue;
			}
			String fileBuffer = URLEncoder.encode(Base64.encode(fileBytes));
			// The encoded text of the first record is also written to test.txt in the cache
			// directory; if that record was skipped, no file is written.
			if (i == 0) { // 将第一张图片的编码结果写入文件
				AbFileUtil.writeByteArrayToSD(new File(getCacheDir(), "test.txt").getPath(),
						fileBuffer.getBytes(), true);
			}
			try {
				jsonNote.put("note", mDescription.getText().toString());
				jsonNote.put("photoname",takeList.get(i).getIMAGE_NAME());
				jsonNote.put("photo", fileBuffer);
				jsonNote.put("suffix","jpg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(jsonNote);
		}
		try {
			jsonObj.put("array", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObj.toString();
	}

	/**
	 * Same payload as getRealPicParamsArrayList but without the note field.
	 */
	private String getCheckParamsArrayList() {
		TakePhotoInfoDao takePhotoDao = new TakePhotoInfoDao( WorkerNodesDetailEditPhotoActivity.this);
		takePhotoDao.startReadableDatabase(false);
		List<TakePhotoInfoVO> takeList = takePhotoDao.queryList();
		takePhotoDao.closeDatabase(false);
		JSONObject jsonObj = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < takeList.size(); i++) {
			JSONObject jsonNote = new JSONObject();
			byte[] fileBytes = null;
			try {
				fileBytes = FileUtil.getInstances().getBytesFromFile(new File(takeList.get(i).getIMAGE_PATH()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (fileBytes == null) { // 缓存图片已不存在或无法读取，跳过
				continue;
			}
			String fileBuffer = URLEncoder.encode(Base64.encode(fileBytes));
			if (i == 0) { // 将第一张图片的编码结果写入文件
				AbFileUtil.writeByteArrayToSD(new File(getCacheDir(), "test.txt").getPath(),
						fileBuffer.getBytes(), true);
			}
			try {
				jsonNote.put("photoname", takeList.get(i).getIMAGE_NAME());
				jsonNote.put("photo", fileBuffer);
				jsonNote.put("suffix", "jpg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(jsonNote);
		}
		try {
			jsonObj.put("array", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObj.toString();
	}

	/**
	 * Builds the AddRealPhotos URL; on Android File.separator is "/", so the result is a normal
	 * URL path. String.format gets no arguments and just returns the string.
	 */
	private String getRealPicUrl() {
		return String.format("https://server.example:443" + File.separator + "AppWebAPI"
				+ File.separator + "ManagerNode/AddRealPhotos");
	}

	/**
	 * Posts project and node ids with the payload built by getRealPicParamsArrayList, so this
	 * request also carries the note; no user id is sent here. Response handling matches the
	 * real-photo upload.
	 */
	private void checkUpLoadDataToServer() {
		if (!AbAppUtil.isNetworkAvailable(this)) {
			Toast.makeText(WorkerNodesDetailEditPhotoActivity.this,
					"网络异常\n请稍候", Toast.LENGTH_LONG).show();
			return;
		}

		AbRequestParams params = new AbRequestParams();
		params.put("projectId", DecorationEMApplication.getInstance().getProjectId());
		params.put("nodeId",DecorationEMApplication.getInstance().getNodeId());
		params.put("param",getRealPicParamsArrayList());


		mAbStringHttpResponseListener = new AbStringHttpResponseListener() {
			BaseModel model;
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					model = JSONParserUtil.getUploadDataFeedBackInfo(content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				Log.d(TAG, "onFailure");
				switch (statusCode) {
				case 601: {
					Toast.makeText(WorkerNodesDetailEditPhotoActivity.this,
							"连接超时,请稍后再试!", Toast.LENGTH_LONG).show();
					break;
				}
				default:
					break;
				}
			}

			@Override
			public void onStart() {
				Log.d(TAG, "onStart");
				dialog.setLoadMessage("正在上传\n" + "请稍后");
				dialog.show(getSupportFragmentManager(), "LoadingFragment");
			}

			@Override
			public void onFinish() {
				Log.d(TAG, "onFinish");
				dialog.dismiss();
				if (model != null && "success".equals(model.getStatus())) {
					Toast.makeText(WorkerNodesDetailEditPhotoActivity.this, model.getData(), Toast.LENGTH_LONG).show();
					new TakePhotoInfoDao(WorkerNodesDetailEditPhotoActivity.this).clearPhotoData();
					WorkerNodesDetailEditPhotoActivity.this.finish();
				} else if (model != null && "error".equals(model.getStatus())) {
					Toast.makeText(WorkerNodesDetailEditPhotoActivity.this, model.getData(), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(WorkerNodesDetailEditPhotoActivity.this, "上传失败", Toast.LENGTH_LONG).show();
				}
			}
		};
		mAbHttpUtil.post(getCheckUrl(), params, mAbStringHttpResponseListener);
	}

	private String getCheckUrl() {
		return String.format("https://server.example:443" + File.separator + "AppWebAPI"
				+ File.separator + "ManagerNode/AddCheckResult");
	}

	/**
	 * Creates the parent directory if needed and asks a camera app to write the photo straight to
	 * mPhotoPath under request code 1; when no camera app exists the exception is swallowed and
	 * nothing happens.
	 */
	protected void doTakePhoto() {
		try {
			mPhotoPath = getPhotoPath();
			File mCurrentPhotoFile = new File(mPhotoPath);
			if (!mCurrentPhotoFile.exists()) {
				mCurrentPhotoFile.getParentFile().mkdirs();
			}
			Uri mImageuri = Uri.fromFile(mCurrentPhotoFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageuri);
			startActivityForResult(intent, 1);
		} catch (ActivityNotFoundException e) {
		}
	}

	/* 获取缓存图片的路径 */
	private String getPhotoPath() {
		// Each capture gets a random UUID file name, so photos never overwrite one another.
		return Constant.IMAGE_SD_PATH + UUID.randomUUID() + ".jpg";
	}

	@Override
	protected void onActivityResult(int requestCode , int resultCode , Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture closes the screen only in the first-page mode; the request code is
		// still processed below, and because the file does not exist after a cancel, nothing is
		// recorded.
		if(resultCode == RESULT_CANCELED && whereToJump.equals("jump_to_first_page")){
			finish();
		}
		
		switch(requestCode){
			case 1:
				File photoFile = new File(mPhotoPath);
				Message msg = new Message();
				// The camera writes to the file itself, so file existence is the success check
				// rather than resultCode or the returned Intent.
				if(photoFile.exists()){
					Uri uri = Uri.fromFile(photoFile);
					try {
						
						TakePhotoInfoDao takePhotoDao = new TakePhotoInfoDao( WorkerNodesDetailEditPhotoActivity.this);
						takePhotoDao.startWritableDatabase(true);
						TakePhotoInfoVO takePhotoVo = new TakePhotoInfoVO();
						takePhotoVo.setIMAGE_PATH(mPhotoPath);
						// The stored name is the file name without the .jpg extension, e.g.
						// ".../3f2a-9c.jpg" gives "3f2a-9c", the UUID from getPhotoPath.
						takePhotoVo.setIMAGE_NAME(mPhotoPath.substring(mPhotoPath.lastIndexOf("/")+1, mPhotoPath.lastIndexOf(".jpg")));
						// The insert is committed with setTransactionSuccessful before closing;
						// the grid picks up the new row in onResume, which Android runs after
						// onActivityResult.
						takePhotoDao.insert(takePhotoVo);
						takePhotoDao.setTransactionSuccessful();
						takePhotoDao.closeDatabase(true);
						ImageUtil.getBitMapByUri(this, uri);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
		}
	}
	
	// 将数据Model传至上级页面
		private void onResultHandler(BaseModel model) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("model", model);
			intent.putExtras(bundle);
			this.setResult(2, intent);
		}
		
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with onCreate and onRestoreInstanceState, which read the same key back.
		outState.putString(mPhotoPath_key, mPhotoPath);

	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Every finish of this screen, including after upload and after discarding photos, plays the
	 * close animation pair.
	 */
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_global_close_enter,
				R.anim.activity_global_close_exit);
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// 照片已满9张时没有“+”，最后一格也是照片
		if (mAdapter != null && (position < mAdapter.getCount()-1 || mAdapter.getDataCount() == mAdapter.getMaxCount())) {
			Intent intent = new Intent();
			intent.setClass(this, ImageBrowseActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("image_position_key", position);
			bundle.putSerializable("image_url_list_key", (ArrayList<String>)imageUrlList);
			intent.putExtras(bundle);
			startActivity(intent);
		}else {
			doTakePhoto();
			// Set after the capture starts, so a cancel of this capture keeps the screen open.
			whereToJump = "jump_to_second_page";
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches both upload listeners from their handlers when the activity is destroyed.
		if (mAbStringHttpResponseListener != null) {
			mAbStringHttpResponseListener.setHandler(null);
		}
		
		if (mRealStringHttpResponseListener != null) {
			mRealStringHttpResponseListener.setHandler(null);
		}
	}
	

	/**
	 * Replaces the adapter's list with the current table contents; when the table is empty
	 * imageUrlList is left as it was.
	 */
	private void loadImagData() {
		TakePhotoInfoDao takePhotoDao = new TakePhotoInfoDao( WorkerNodesDetailEditPhotoActivity.this);
		takePhotoDao.startReadableDatabase(false);
		List<TakePhotoInfoVO> takePhotoList = takePhotoDao.queryList();
		takePhotoDao.closeDatabase(false);
		mAdapter.getmList().clear();
		mAdapter.getmList().addAll(takePhotoList);
		mAdapter.notifyDataSetChanged();
		
		if (takePhotoList != null && takePhotoList.size() > 0) {
			imageUrlList.clear();
			for (int i = 0; i < takePhotoList.size(); i++) {
				imageUrlList.add("file://" + takePhotoList.get(i).getIMAGE_PATH());
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		isShowDelete = true;
		mAdapter.setShowDelete(isShowDelete);
		mAdapter.notifyDataSetChanged();
		return true;
	}
	/** 按下退出键
	 *
	 */
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        // The back key is routed to exitPhotoEdit; super.onKeyDown is never called, so no key
        // reaches the default handling through this method.
        if ((keyCode == KeyEvent.KEYCODE_BACK))  
        { 
    		exitPhotoEdit();
        } 
        return false; 
    }
    
    /**
     * 退出编辑
     */

    private void exitPhotoEdit() {
		if (isShowDelete) {
			isShowDelete = false;
			mAdapter.setShowDelete(false);
			mAdapter.notifyDataSetChanged();
			
		}else{
			TakePhotoInfoDao takePhotoDao = new TakePhotoInfoDao( WorkerNodesDetailEditPhotoActivity.this);
			takePhotoDao.startReadableDatabase(false);
			List<TakePhotoInfoVO> photoCacheList = takePhotoDao.queryList();
			takePhotoDao.closeDatabase(false);
			if( photoCacheList != null && photoCacheList.size() > 0 ){
				final ConfirmDialogFragment warnDialog = new ConfirmDialogFragment();
				// Runs when the confirmation dialog sends its handler a message: deletes every
				// cached image file, removes all rows in one committed transaction, then closes
				// the screen.
				Handler handler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						warnDialog.dismissAllowingStateLoss();
						TakePhotoInfoDao takePhotoDao = new TakePhotoInfoDao( WorkerNodesDetailEditPhotoActivity.this);
						takePhotoDao.startWritableDatabase(true);
						List<TakePhotoInfoVO> photoList = takePhotoDao.queryList();
						for (int i = 0; i < photoList.size(); i++) {
							File file = new File(photoList.get(i).getIMAGE_PATH());
							file.delete();
						}
						takePhotoDao.deleteAll();
						takePhotoDao.setTransactionSuccessful();
						takePhotoDao.closeDatabase(true);
						finish();
					}
				};
				warnDialog.setmHandler(handler);
				warnDialog.setMessage("图片尚未提交，确定退出编辑？");
				warnDialog.show(getSupportFragmentManager(), TAG);
			}else{
				finish();
			}
		}
		
	}
    
	/**
	 * Dialog listener that, on the positive button, performs the same file and row cleanup
	 * followed by finish as the confirmation handler above; other buttons do nothing.
	 */
	DialogInterface.OnClickListener exitlistener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				TakePhotoInfoDao takePhotoDao = new TakePhotoInfoDao( WorkerNodesDetailEditPhotoActivity.this);
				takePhotoDao.startWritableDatabase(true);
				List<TakePhotoInfoVO> photoList = takePhotoDao.queryList();
				for (int i = 0; i < photoList.size(); i++) {
					File file = new File(photoList.get(i).getIMAGE_PATH());
					file.delete();
				}
				takePhotoDao.deleteAll();
				takePhotoDao.setTransactionSuccessful();
				takePhotoDao.closeDatabase(true);
				finish();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected int getContentViewId() {
		// Same layout id passed to setAbContentView in onCreate.
		return R.layout.activity_nodes_detail_edit_photo_layout;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the grid every time the screen returns to the foreground, including after the
		// camera app closes.
		loadImagData();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the pending capture path again; onCreate reads the same key, so either entry
		// point leaves mPhotoPath set before onActivityResult runs.
		mPhotoPath = savedInstanceState.getString(mPhotoPath_key);
	}
}
