/*
 * Shows a full-screen, swipeable gallery of image URLs passed in the launching intent, opening at
 * a given index. A ViewPager fed by the inner adapter loads each URL through FinalBitmap, and
 * onPageSelected copies the new index into `position`. The dot indicator, the "n/total" counter
 * and the previous/next buttons are then refreshed from that one field. Tapping a page toggles the
 * top and bottom bars with slide animations, and a user drag hides them. onCreate must find the
 * views before setButtonState and initPagerIndicator run, because both read them.
 */
package com.zennelio.decoration.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.util.AbViewUtil;
import com.ab.view.image.RotateableView;
import com.zennelio.decoration.global.DecorationEMApplication;
import com.zennelio.decorationcm.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ImageBrowseActivity extends AbActivity implements View.OnClickListener,View.OnTouchListener{
	private ViewPager mViewPager=null;
	/**
	 * Index of the page on screen. It starts from the intent extra, is updated by onPageSelected,
	 * and is read by the previous/next handlers and by setButtonState.
	 */
	private int position;
	private ArrayList<String> urlList=new ArrayList<String>();
	private LinearLayout mPagerIndicator;
	
	private Button mpreviousButton;
	private Button mNextButton;
	private TextView mshowCurrentPagNum;
	/**
	 * Tracks whether the top and bottom bars are shown; only showTabbar changes it.
	 */
	private boolean isShowBar=true;
	/**
	 * Set after a previous/next click so the resulting scroll does not hide the bars;
	 * onPageSelected clears it.
	 */
	private boolean isClicked=false;
	
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//设置布局内容
		setAbContentView(R.layout.activity_image_browse_layout);
		//不需要标题栏
		getTitleBar().setVisibility(View.GONE);
		
		// Falls back to page 0 when the key is absent.
		position=this.getIntent().getExtras().getInt("image_position_key",0);
		urlList=(ArrayList<String>)this.getIntent().getExtras().getSerializable("image_url_list_key");
		
		
		mViewPager=(ViewPager) this.findViewById(R.id.slidingPlayView);
		// The adapter keeps a reference to this same list, so the pager and the indicator agree on
		// the page count.
		mViewPager.setAdapter(new MyPagerAdapter(getApplicationContext(),urlList));
		
		mPagerIndicator=(LinearLayout) this.findViewById(R.id.pager_indicator);
		mpreviousButton=(Button) this.findViewById(R.id.previous_btn);
		mNextButton=(Button) this.findViewById(R.id.next_btn);
		
		mNextButton.setOnClickListener(this);
		mpreviousButton.setOnClickListener(this);
		
		mshowCurrentPagNum=(TextView) this.findViewById(R.id.show_current_pagnum);
		
		this.findViewById(R.id.rightButton).setOnClickListener(this);
		
		
		// Runs before initPagerIndicator, so the buttons reflect the starting index from the
		// intent.
		setButtonState();
		initPagerIndicator();
	}
	
	private void initPagerIndicator(){
		// With a null or empty list, no dots are built, no page listener is attached and the
		// counter stays unset.
		if(urlList!=null&&urlList.size()>0){
			mPagerIndicator.removeAllViews();
			for(int i=0;i<urlList.size();i++){
				// Builds one gray dot per URL with a 3dp margin on every side; setCurPage later
				// turns the current one white.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT );
				lp.setMargins(AbViewUtil.dip2px(this, 3),AbViewUtil.dip2px(this, 3), AbViewUtil.dip2px(this, 3),AbViewUtil.dip2px(this, 3));
				ImageView iv=new ImageView(this);
				iv.setLayoutParams(lp);
				iv.setBackgroundResource(R.drawable.pager_indicator_glay_icon);
				mPagerIndicator.addView(iv);
			}
			// The page listener is attached only after this call, so onPageSelected does not fire
			// for the starting page; the counter and dot are set by hand below instead.
			mViewPager.setCurrentItem(position);
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int page) {
					position=page;
					setCurPage(page);
					// The counter is 1-based: page index 2 of a 5-item list shows "3/5".
					mshowCurrentPagNum.setText(String.valueOf(position+1)+"/"+urlList.size());
					setButtonState();
					// Clearing the flag once a page lands lets later drags hide the bars again.
					isClicked=false;
				}
				@Override
				public void onPageScrolled(int page, float positionOffset,int positionOffsetPixels) {
					// positionOffset is above zero only while between pages. A user drag hides the
					// bars, but a button-driven scroll or already hidden bars leave them alone.
					if(positionOffset>0f&&!isClicked&&isShowBar){
						showTabbar(false);
					}
				}
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
			mshowCurrentPagNum.setText(String.valueOf(position+1)+"/"+urlList.size());
			// Both bars consume every touch through onTouch, so taps on them do not reach the page
			// below and toggle the bars.
			findViewById(R.id.topbar_view).setOnTouchListener(this);
			findViewById(R.id.bottombar_view).setOnTouchListener(this);
			setCurPage(position);
		}
	}
	
	/**
	 * Marks only the dot at `page` white and the rest gray. An index outside the child range
	 * leaves every dot gray.
	 */
	private void setCurPage(int page){
		for(int i=0;i<mPagerIndicator.getChildCount();i++){
			if(i==page){
				((ImageView)mPagerIndicator.getChildAt(i)).setBackgroundResource(R.drawable.pager_indicator_white_icon);
			}else{
				((ImageView)mPagerIndicator.getChildAt(i)).setBackgroundResource(R.drawable.pager_indicator_glay_icon);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch(id){
			case R.id.previous_btn:
				// setButtonState disables this button on the first page, so the target index does
				// not go below zero through the UI.
				mViewPager.setCurrentItem(position-1);
				isClicked=true;
				break;
			case R.id.next_btn:
				mViewPager.setCurrentItem(position+1);
				isClicked=true;
				break;
			case R.id.rightButton:
				finish();
				break;
			default:
				// Any other clicked view is a pager page (the adapter registers this activity as
				// its click listener), so a tap flips bar visibility.
				showTabbar(isShowBar?false:true);
				break;
		}
	}
	
	/**
	 * Hides or shows both bars over 300 ms. The top bar slides by its own height upward and the
	 * bottom bar by its own height downward, with visibility set to match.
	 */
	private void showTabbar(boolean isShow){
		if(!isShow){
			isShowBar=false;
			// RELATIVE_TO_SELF with -1 moves the view up by its full height.
			TranslateAnimation topGoneAnimation=new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,
					Animation.RELATIVE_TO_SELF,0,
					Animation.RELATIVE_TO_SELF,0,
					Animation.RELATIVE_TO_SELF,-1);
			
			TranslateAnimation bottomGoneAnimation=new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,
					Animation.RELATIVE_TO_SELF,0,
					Animation.RELATIVE_TO_SELF,0,
					Animation.RELATIVE_TO_SELF,1);
			topGoneAnimation.setDuration(300);
			bottomGoneAnimation.setDuration(300);
			findViewById(R.id.topbar_view).startAnimation(topGoneAnimation);
			findViewById(R.id.bottombar_view).startAnimation(bottomGoneAnimation);
			
			findViewById(R.id.topbar_view).setVisibility(View.GONE);
			findViewById(R.id.bottombar_view).setVisibility(View.GONE);
		}else{
			isShowBar=true;
			TranslateAnimation topVisibleAnimation=new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,
					Animation.RELATIVE_TO_SELF,0,
					Animation.RELATIVE_TO_SELF,-1,
					Animation.RELATIVE_TO_SELF,0);
			
			TranslateAnimation bottomVisibleAnimation=new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,
					Animation.RELATIVE_TO_SELF,0,
					Animation.RELATIVE_TO_SELF,1,
					Animation.RELATIVE_TO_SELF,0);
			topVisibleAnimation.setDuration(300);
			bottomVisibleAnimation.setDuration(300);
			findViewById(R.id.topbar_view).startAnimation(topVisibleAnimation);
			findViewById(R.id.bottombar_view).startAnimation(bottomVisibleAnimation);
			
			findViewById(R.id.topbar_view).setVisibility(View.VISIBLE);
			findViewById(R.id.bottombar_view).setVisibility(View.VISIBLE);
		}
	}
	/**设置按钮的状态*/
	private void setButtonState(){
		// With one image both buttons are off. For 5 images at index 4, previous is on and next is
		// off; at index 0 it is the reverse.
		if(urlList.size()==1){
			mpreviousButton.setEnabled(false);
			mNextButton.setEnabled(false);
		}else{
			if(position==0){
				mpreviousButton.setEnabled(false);
				mNextButton.setEnabled(true);
			}else if(position==urlList.size()-1){
				mpreviousButton.setEnabled(true);
				mNextButton.setEnabled(false);
			}else{
				mpreviousButton.setEnabled(true);
				mNextButton.setEnabled(true);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes the event; this listener is attached only to the two bars.
		return true;
	}
	
	
	/**
	 * Creates one page per URL: an inflated item tagged with its index on a black background,
	 * clickable into the activity, with a spinning loader and the image loaded asynchronously.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		private List<String> urlList = new ArrayList<String>();
		private LayoutInflater inflater;
		public MyPagerAdapter(Context context, List<String> urlList) {
			// Shadows the outer list but holds the same instance passed in.
			this.urlList = urlList;
			inflater = LayoutInflater.from(getApplicationContext());
		}
	
		@Override
		public int getCount() {
			// A null list yields zero pages instead of failing.
			return urlList != null?urlList.size():0;
		}
	
		// 载入一张图片
		@Override
		public View instantiateItem(ViewGroup container, int position) {
			View mPlayView = (View)inflater.inflate(R.layout.image_browse_layout_item, null);
	        mPlayView.setTag(position);
	        mPlayView.setBackgroundColor(Color.BLACK);//设置背景色(全局)
	        mPlayView.setOnClickListener(ImageBrowseActivity.this);
	        final RotateableView loading = (RotateableView) mPlayView.findViewById(R.id.loading);
	        loading.setBackgroundResource(R.drawable.common_loading6_0);//指定动画背景
	        loading.startAnmation();
	        ImageView image = (ImageView) mPlayView.findViewById(R.id.imageView);
	        
	        // Each page gets its own FinalBitmap, configured with a failure bitmap and a
	        // placeholder bitmap before display starts.
	        FinalBitmap finalBitmap = FinalBitmap.create(getApplicationContext()); 	//初始化FinalBitmap模块 
	        finalBitmap.configLoadfailImage(DecorationEMApplication.getBitmapByRourceId(R.drawable.defulat_big_bg));
	        finalBitmap.configLoadingImage(DecorationEMApplication.getBitmapByRourceId(R.drawable.image_loading_big));
	        finalBitmap.display(image, urlList.get(position));
	        
	        ((ViewPager)container).addView(mPlayView);
	        // The returned view is also the key object; isViewFromObject compares by identity, and
	        // destroyItem removes that same view.
	        return mPlayView;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
