/*
 * Backs a ViewPager with one ImageView per URL. Each page is built in instantiateItem: FinalBitmap
 * shows a loading image, then the picture or a failure image. A tap reports the page position to
 * the listener, if one is set. The ImageView itself is the page key, which isViewFromObject
 * compares by identity.
 */
package com.zennelio.decoration.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ab.view.listener.AbOnItemClickListener;
import com.zennelio.decoration.global.DecorationEMApplication;
import com.zennelio.decorationcm.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 图片轮播适配器：每页一张按URL加载的图片，点击某页时回调 AbOnItemClickListener.onClick(position)。
 */
public class ImagePagerAdapter extends PagerAdapter {

	private Context mContext;

	private List<String> mUrlList;

	/**
	 * One loader is shared by all pages, so its loading and failure images are set once in the
	 * constructor.
	 */
	private FinalBitmap mFinalBitmap;

	private AbOnItemClickListener mAbOnItemClickListener;

	public ImagePagerAdapter(Context context, List<String> urlList) {
		this.mContext = context;
		this.mUrlList = urlList;
		mFinalBitmap = FinalBitmap.create(context);
		mFinalBitmap.configLoadfailImage(DecorationEMApplication
				.getBitmapByRourceId(R.drawable.defulat_big_bg));
		mFinalBitmap.configLoadingImage(DecorationEMApplication
				.getBitmapByRourceId(R.drawable.image_loading_big));
	}

	public void setAbOnItemClickListener(AbOnItemClickListener listener) {
		this.mAbOnItemClickListener = listener;
	}

	@Override
	public int getCount() {
		// With a null list the count is 0, so instantiateItem never reads the list.
		return mUrlList != null ? mUrlList.size() : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The position is captured when the page is built. The listener is read only when the tap
		// happens, so a listener set later still gets the call.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAbOnItemClickListener != null) {
					mAbOnItemClickListener.onClick(position);
				}
			}
		});
		mFinalBitmap.display(imageView, mUrlList.get(position));
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The key returned by instantiateItem is the view itself, so it can be removed directly.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
