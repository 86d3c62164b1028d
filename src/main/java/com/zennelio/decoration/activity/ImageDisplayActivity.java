/*
 * Displays one image full screen from the intent's "URL" extra, with a spinning loader, and closes
 * when the image is tapped. FinalBitmap loads the image asynchronously into the ImageView.
 */
package com.zennelio.decoration.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ab.activity.AbActivity;
import com.ab.view.image.RotateableView;
import com.zennelio.decorationcm.R;

import net.tsz.afinal.FinalBitmap;

/**
 * Module:图片展示
 */
@SuppressLint("NewApi")
public class ImageDisplayActivity extends AbActivity {

	private static final String TAG = "ImageDisplayActivity";
	private FinalBitmap mFinalBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing key yields an empty string, which is still handed to display.
		String url = getIntent().getExtras().getString("URL", "");

		mFinalBitmap = FinalBitmap.create(this);// 初始化FinalBitmap模块

		// The layout is set after FinalBitmap is created but before any findViewById call, which
		// needs it.
		setContentView(R.layout.image_play_view_item);
		ImageView image = (ImageView) findViewById(R.id.mPlayImage);

		RotateableView loading = (RotateableView) findViewById(R.id.loading);
		loading.setBackgroundResource(R.drawable.common_loading6_0);
		loading.startAnmation();
		mFinalBitmap.display(image, url);

		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

}
