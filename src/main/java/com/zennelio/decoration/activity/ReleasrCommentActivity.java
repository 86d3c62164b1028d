/*
 * Lets the user write a comment of up to 200 characters and attach camera photos, then posts both
 * for the project and node held in the application object. Each capture goes to a new file under
 * Constant.IMAGE_SD_PATH and is recorded in a local table through TakePhotoInfoDao; the grid and
 * imageUrlList are rebuilt from that table on every resume and after each capture. On submit the
 * table is read again and each file is Base64-encoded and URL-encoded into a JSON array. The back
 * key and the title-bar button both go through exitPhotoEdit, which asks before discarding unsent
 * work.
 */
package com.zennelio.decoration.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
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

import com.ab.activity.AbActivity;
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

public class ReleasrCommentActivity extends AbActivity implements View.OnClickListener ,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	
	private static final String TAG = "ReleasrCommentActivity";
	
	private GridView mGridView;
	private TakePhotoGridAdapter mAdapter;
	
	/**
	 * Bundle key for mPhotoPath, so the path of a capture in progress survives the activity being
	 * recreated while the camera app is in front.
	 */
	private String mPhotoPath_key = "photoPath_key";
	/**
	 * Set in doTakePhoto and read in onActivityResult to find the file the camera wrote.
	 */
	private String mPhotoPath;
	
	private EditText mEditText;
	private Button mSubmit;
	
	private LoadingFragment dialog ;
	
	private AbHttpUtil mAbHttpUtil = null;
	
	private AbStringHttpResponseListener mAbStringHttpResponseListener ;
	
	private List<String> imageUrlList;
	
	/**
	 * "1" makes a successful post just close this screen, "2" opens CommentListActivity first; any
	 * other value leaves the screen open after success.
	 */
	private String fromWhereFlag;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.release_comment_activity_layout);
		fromWhereFlag = getIntent().getStringExtra("change_info_flag");
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		imageUrlList = new ArrayList<String>();
		dialog = new LoadingFragment();
		AbTitleBar abTitleBar = this.getTitleBar();
		abTitleBar.setTitleText("发表评论");
		abTitleBar.setBackgroundColor(getResources().getColor(R.color.titlebar_red));
		abTitleBar.setTitleBarGravity(Gravity.CENTER,
				Gravity.RIGHT);
		//标题
		abTitleBar.addLeftView(R.layout.titlebar_left_view_layout);
		abTitleBar.setleftViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitPhotoEdit();
			}
		});
		if(savedInstanceState != null){
			// Restores the pending capture path before onActivityResult can need it.
			mPhotoPath =savedInstanceState.getString(mPhotoPath_key);
		}
		
		initView();
	}
	
	private void initView(){
		mGridView = (GridView) this.findViewById(R.id.take_photo_gridview);
		mAdapter = new TakePhotoGridAdapter(this);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		mGridView.setNumColumns(3);
		mGridView.setOnItemLongClickListener(this);
		
		mEditText = (EditText) this.findViewById(R.id.comment);
		// Places the cursor after any existing text.
		mEditText.setSelection(mEditText.getText().toString().length(), mEditText.getText().toString().length());
		// The filter caps the whole comment at 200 characters.
		InputFilter inputFilter = new NumberPickerInputFilter();
		mEditText.setFilters(new InputFilter[] { inputFilter });

		
		mSubmit = (Button) this.findViewById(R.id.submit);
		mSubmit.setOnClickListener(this);
	}
	
	private void  doTakePhoto(){
        try {
        	// A random UUID name per capture keeps earlier photos from being overwritten.
        	mPhotoPath = getPhotoPath();
    		File mCurrentPhotoFile = new File(mPhotoPath);
    		if (!mCurrentPhotoFile.exists()) {
    			// The camera app needs the directory to exist before it can write the file.
    			mCurrentPhotoFile.getParentFile().mkdirs();
    		}
    		Uri mImageuri = Uri.fromFile(mCurrentPhotoFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageuri);
            // Request code 1 is what onActivityResult matches; if no camera app is present the
            // exception is swallowed and nothing happens.
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
    	}
	}
	
	private String getPhotoPath(){
		return Constant.IMAGE_SD_PATH + UUID.randomUUID() + ".jpg";
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked; a cancelled capture shows up as the target file not existing,
		// so no row is added.
		switch (requestCode) { 
			case 1:// 拍照返回
			{
				File photoFile = new File(mPhotoPath);
				if(photoFile.exists()){
					Uri uri = Uri.fromFile(photoFile); 
				  try {
					  TakePhotoInfoDao takePhotoDao = new TakePhotoInfoDao(this);
					  // Insert runs inside a write transaction that is marked successful before
					  // the database is closed with commit.
					  takePhotoDao.startWritableDatabase(true);
					  TakePhotoInfoVO takePhotoVo = new TakePhotoInfoVO();
					  takePhotoVo.setIMAGE_PATH(mPhotoPath);
					  // The stored name is the file name without folder or ".jpg", e.g.
					  // "/x/abc.jpg" gives "abc".
					  takePhotoVo.setIMAGE_NAME(mPhotoPath.substring(mPhotoPath.lastIndexOf("/") + 1,
								 mPhotoPath.lastIndexOf(".jpg")));
					  takePhotoDao.insert(takePhotoVo);
					  takePhotoDao.setTransactionSuccessful();
					  takePhotoDao.closeDatabase(true);
					  ImageUtil.getBitMapByUri(this, uri);
				  } catch (FileNotFoundException e) {
					e.printStackTrace();
				  } 
				}
				// Reloads even when no file was written, so the grid always matches the table.
				loadImagData();
			}
		break;
		default:
		break;
		}
	}
		
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Evaluated as (adapter present and position before the last cell) or grid full; either
		// way the pressed cell is a photo, so delete mode is shown. Returning true consumes the
		// long press.
		if(mAdapter != null && position < (mAdapter.getCount() -1)
				|| mAdapter.getDataCount() == mAdapter.getMaxCount()){
			mAdapter.setShowDelete(true);
			mAdapter.notifyDataSetChanged();
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Any tap first leaves delete mode.
		if (mAdapter.isShowDelete()) {
			mAdapter.setShowDelete(false);
			mAdapter.notifyDataSetChanged();
		}
		// Same photo-cell test as the long press: photo cells open the browser at that position,
		// and the last cell of a grid that is not full starts the camera.
		if(mAdapter != null && position < (mAdapter.getCount() -1) 
				|| mAdapter.getDataCount() == mAdapter.getMaxCount()){
			Intent intent = new Intent();
			intent.setClass(this, ImageBrowseActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("image_position_key", position);
			bundle.putSerializable("image_url_list_key", (ArrayList<String>)imageUrlList);
			intent.putExtras(bundle);
			startActivity(intent);
		}else{
			doTakePhoto();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mAbStringHttpResponseListener != null){
			mAbStringHttpResponseListener.setHandler(null);
		}
	}
	
	private void loadImagData(){
		TakePhotoInfoDao takePhotoDao = new TakePhotoInfoDao(this);
		takePhotoDao.startReadableDatabase(false);
		List<TakePhotoInfoVO> takePhotoList = takePhotoDao.queryList();
		takePhotoDao.closeDatabase(false);
		// The adapter's own list is refilled in place rather than replaced.
		mAdapter.getmList().clear();
		mAdapter.getmList().addAll(takePhotoList);
		mAdapter.notifyDataSetChanged();
		// With an empty table imageUrlList keeps its previous entries.
		if(takePhotoList != null && takePhotoList.size() >0){
			imageUrlList.clear();
			for(int i=0;i<takePhotoList.size();i++){
				imageUrlList.add("file://" + takePhotoList.get(i).getIMAGE_PATH());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadImagData();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			exitPhotoEdit();
		}
		return false;
	}
	
	private void exitPhotoEdit(){
		// While delete mode is on, back only leaves delete mode.
		if(mAdapter.getDataCount() > 0 && mAdapter.isShowDelete()){
			mAdapter.setShowDelete(false);
			mAdapter.notifyDataSetChanged();
		}else{
			final ConfirmDialogFragment warnDialog = new ConfirmDialogFragment();
			TakePhotoInfoDao takePhotoDao = new TakePhotoInfoDao(this);
			takePhotoDao.startReadableDatabase(false);
			List<TakePhotoInfoVO> photoCacheList = takePhotoDao.queryList();
			takePhotoDao.closeDatabase(false);
			// Cached photos: confirm, then clear the photo table and close. Text only: confirm,
			// then close. Nothing entered: close at once.
			if(photoCacheList != null && photoCacheList.size() > 0){
				Handler handler = new Handler(){
					@Override
					public void handleMessage(Message msg){
						// Runs when the dialog posts to this handler.
						warnDialog.dismissAllowingStateLoss();
						//清空缓存
						TakePhotoInfoDao takePhotoDao = new TakePhotoInfoDao(ReleasrCommentActivity.this);
						takePhotoDao.clearPhotoData();
						finish();
					}
				};
				warnDialog.setmHandler(handler);
				warnDialog.setMessage("图片尚未提交，确定退出编辑？");
				warnDialog.show(getSupportFragmentManager(), TAG);
			}else if(mEditText.getText().toString().length() > 0){
				Handler handler = new Handler(){
					@Override
					public void handleMessage(Message msg){
						warnDialog.dismissAllowingStateLoss();
						finish();
					}
				};
				warnDialog.setmHandler(handler);
				warnDialog.setMessage("评论内容暂未提交，确定退出编辑？");
				warnDialog.show(getSupportFragmentManager(), TAG);
			}else{
				finish();
			}
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_global_close_enter, R.anim.activity_global_close_exit);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// Whitespace-only text counts as empty, so photos alone cannot be posted.
			if("".equals(mEditText.getText().toString().trim())){
				showToast("说点什么吧");
			}else{
				doSubmit();
			}
			
			break;
		default:
			break;
		}
	}

	private void doSubmit(){
		// Returns before building anything when offline.
		if (!AbAppUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, "网络异常\n" + "无法加载数据！",
					Toast.LENGTH_LONG).show();
			return;
		}
		AbRequestParams params = new AbRequestParams();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("projectId", DecorationEMApplication.getInstance().getProjectId());
			jsonObj.put("nodeId", DecorationEMApplication.getInstance().getNodeId());
			jsonObj.put("userId", DecorationEMApplication.getInstance().getCurrentUserId());
			jsonObj.put("comment", mEditText.getText().toString());
			// Reads the photo table again, so the photos sent are whatever is cached at submit
			// time.
			jsonObj.put("img", getPicParamsArrayList());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The whole JSON object travels as the single form field "param".
		params.put("param", jsonObj.toString());
		mAbStringHttpResponseListener = new AbStringHttpResponseListener(){
			// Set in onSuccess and read in onFinish; it stays null if the request fails or parsing
			// throws, which leads to the "发表失败" toast.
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
			public void onFailure(int statusCode, String content, Throwable error) {
				Log.d(TAG,"onFailure");
				switch (statusCode) {
				case 601: // 连接超时
					Toast.makeText(ReleasrCommentActivity.this, "连接超时,请稍候再试!", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			
			@Override
			public void onStart() {
				Log.d(TAG,"onStart");
				dialog.show(getSupportFragmentManager(), "LoadingFragment");
			}
			@Override
			public void onFinish() {
				Log.d(TAG,"onFinish");
				dialog.dismiss();
				if(model != null && "success".equals(model.getStatus())){
					Toast.makeText(ReleasrCommentActivity.this, "发表成功", Toast.LENGTH_SHORT).show();
					if("1".equals(fromWhereFlag)){
						// finish only schedules closing, so the cache clearing below still runs.
						finish();
						//清空缓存
						TakePhotoInfoDao takePhotoDao = new TakePhotoInfoDao(ReleasrCommentActivity.this);
						takePhotoDao.clearPhotoData();
					}else if("2".equals(fromWhereFlag)){
						Intent intent = new Intent();
						intent.setClass(ReleasrCommentActivity.this, CommentListActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.activity_global_open_enter, R.anim.activity_global_open_exit);
						finish();
						//清空缓存
						TakePhotoInfoDao takePhotoDao = new TakePhotoInfoDao(ReleasrCommentActivity.this);
						takePhotoDao.clearPhotoData();
					}
					
				}else if(model != null ){
					showToast(model.getData());
				}else {
					showToast("发表失败");
				}
			}
			
		};
		mAbHttpUtil.post(getUploadUrl(),params,mAbStringHttpResponseListener);
	}
	
	private String getUploadUrl() {
		// Same format pattern as the list screen, giving
		// ".../AppWebAPI/ManagerComment/AddComment".
		return String.format("https://api.example:443" + File.separator
				+ "AppWebAPI" + File.separator
				+ "ManagerComment/AddComment");
	}
	
	private JSONArray getPicParamsArrayList() {
		TakePhotoInfoDao takePhotoDao = new TakePhotoInfoDao(this);
		takePhotoDao.startReadableDatabase(false);
		List<TakePhotoInfoVO> takeList = takePhotoDao.queryList();
		takePhotoDao.closeDatabase(false);
		JSONArray jsonArray = new JSONArray();
		for(int i=0; i<takeList.size(); i++) {
			JSONObject jsonNote = new JSONObject();
			byte[] fileBytes = null;
			try {
				fileBytes = FileUtil.getInstances().getBytesFromFile(new File(takeList.get(i).getIMAGE_PATH()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (fileBytes == null) { // 缓存图片已不存在或无法读取，跳过
				// A photo whose file is gone or unreadable is left out of the array rather than
				// failing the post.
				continue;
			}
			// Base64 text of the file, then URL-encoded, so characters such as "+", "/" and "="
			// become %-escapes.
			String fileBuffer = URLEncoder.encode(Base64.encode(fileBytes));
	        //for test
	        if(i == 0){
		         String savePath = new File(getCacheDir(), "test.txt").getPath();
		         AbFileUtil.writeByteArrayToSD(savePath, fileBuffer.getBytes(), true);
	        }
			try {
				jsonNote.put("photoname",takeList.get(i).getIMAGE_NAME());
				jsonNote.put("photo",fileBuffer);
				// Each entry carries the extension-less name from the table plus a fixed "jpg"
				// suffix.
				jsonNote.put("suffix","jpg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(jsonNote);
		}
		return jsonArray;
	}
	
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
          super.onSaveInstanceState(outState);
          // Saves the pending capture path for recreation during the camera round trip.
          outState.putString(mPhotoPath_key, mPhotoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
          super.onRestoreInstanceState(savedInstanceState);
          mPhotoPath =savedInstanceState.getString(mPhotoPath_key);
    }
	
	
	private class NumberPickerInputFilter implements InputFilter {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			Log.i(TAG, "source = " + source.toString() + " start = " + start
					+ " end = " + end + " dest = " + dest + " dstart = "
					+ dstart + " dend = " + dend);
			// Builds the text as it would read after the edit: dest up to dstart, the new
			// characters, then dest from dend. Typing "d" at the end of "abc" gives "abcd".
			CharSequence retSource = String
					.valueOf(source.subSequence(start, end));
			String sourceResult = dest.subSequence(0, dstart).toString() + retSource
					+ dest.subSequence(dend, dest.length());
			// Above 200 characters the whole insertion is rejected by returning "", even a paste
			// that would partly fit; deletions only shorten the text and always pass.
			if (sourceResult.length() > 200) {
				Toast.makeText(
						ReleasrCommentActivity.this,
						ReleasrCommentActivity.this.getResources().getString(
								R.string.setting_text_maxsize), Toast.LENGTH_SHORT)
						.show();
				retSource = "";
			}
			return retSource;
		}
	}
}
