/*
 * Drives a photo grid in which the taken photos fill the cells and a trailing camera cell adds
 * more, up to nine photos. In delete mode, photo cells show a delete mark and shake. Tapping a
 * mark removes that photo from the list and from local storage, then redraws the grid. The list
 * passed to setmList is held by reference and returned as is by getmList.
 */
package com.zennelio.decoration.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zennelio.decoration.db.TakePhotoInfoDao;
import com.zennelio.decoration.db.TakePhotoInfoVO;
import com.zennelio.decorationcm.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 现场报告添加图片显示适配器
 */
public class TakePhotoGridAdapter extends BaseAdapter implements View.OnClickListener{

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private List<TakePhotoInfoVO> mList = new ArrayList<TakePhotoInfoVO>();
	private Animation shakeAnimation;//图片被选中抖动动画
	private WindowManager wm;	
	private boolean isShowDelete;//是否显示选中标记
	private FinalBitmap mFinalBitmap ;
	private int maxCount = 9;
	
	public TakePhotoGridAdapter(Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		mFinalBitmap = FinalBitmap.create(context);
		shakeAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim);
		wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * 获取现场报告可显示图片的最大值
	 */
	public int getMaxCount() {
		return maxCount;
	}

	/**
	 * 是否显示删除选项
	 */
	public boolean isShowDelete() {
		return isShowDelete;
	}

	/**
	 * 设置是否显示删除选项
	 */
	public void setShowDelete(boolean isShowDelete) {
		this.isShowDelete = isShowDelete;
	}

	@Override
	public int getCount() {
		if (mList != null) {
			// For example, 3 photos give 4 cells, the last being the camera cell. At 9 or more
			// photos the count is capped at maxCount and the camera cell is gone.
			if (mList.size() >= 9) {
				return maxCount;
			} else
				return mList.size() + 1;
		} else {// 只有“+”号这一个
			return 1;
		}
	}
	
	/**
	 * 获取当前图片的数据数量
	 */
	public int getDataCount() {
		if (mList != null) {
			return mList.size();
		} else {
			return 0;
		}
	}

	/**
	 * 获取拍摄照片的集合
	 */
	public List<TakePhotoInfoVO> getmList() {
		return mList;
	}

	/**
	 * 设置拍摄照片的集合
	 */
	public void setmList(List<TakePhotoInfoVO> mList) {
		this.mList = mList;
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new view is inflated for every position, so animation and delete-mark state never
		// carry over from another cell.
		View view = mInflater.inflate(R.layout.display_report_grid_item, null);
		ImageView imgView = (ImageView) view.findViewById(R.id.dispaly_report_item_IV);
		LinearLayout deleteView = (LinearLayout) view.findViewById(R.id.delete_mark_view);

		 // With 9 photos the size equals maxCount, so even the last position shows a photo instead
		 // of the camera cell.
		 if (position >= getCount() - 1 && mList.size() != maxCount){// 如果是最后一个(“+”),则设置加图片,删除图片无效
			imgView.setBackgroundResource(R.drawable.sel_btn_camera);
		} else {
			TakePhotoInfoVO takePhotoVo = mList.get(position);
			mFinalBitmap.display(imgView,takePhotoVo.getIMAGE_PATH());
			deleteView.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);//设置是否显示被选中标记
			if (isShowDelete) {
				// Resetting first restarts the shake each time the cell is drawn, and fill-after
				// holds the view at the animation's end state.
				shakeAnimation.reset();
				shakeAnimation.setFillAfter(true);
				view.startAnimation(shakeAnimation);
			}
		}
		deleteView.setOnClickListener(this);
		// onClick reads this position tag to know which photo to remove.
		deleteView.setTag(position);
		return view;
	}
	
	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		TakePhotoInfoDao takePhotoDao = new TakePhotoInfoDao(mContext);
		takePhotoDao.startWritableDatabase(true);
		// remove returns the removed photo, and its id deletes the stored row. The delete sits
		// between opening the writable database and marking success before closing.
		takePhotoDao.delete(mList.remove(position).getId());
		takePhotoDao.setTransactionSuccessful();
		takePhotoDao.closeDatabase(true);
		// Redraw so the cell count and positions reflect the shortened list.
		notifyDataSetChanged();
	}
}
