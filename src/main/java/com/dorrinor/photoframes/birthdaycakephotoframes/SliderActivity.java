/*
 * Home screen with an auto-advancing slider of four drawables and buttons that open the album
 * (ViewFilesActivity), the store page and the frame picker (ChooseFramesActivity). onCreate makes
 * sure the app-named folder on external storage exists, keeps it in the static albumDir, and then
 * calls setupSlider. setupSlider starts a Timer that posts page changes to the main thread, and
 * onDestroy cancels that timer.
 */
package com.dorrinor.photoframes.birthdaycakephotoframes;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import ads.cache.ConnectivityChecker;

public class SliderActivity extends Activity {
	
	ViewPager imageSlider;
	SliderAdapter adapter;
	Timer slideTimer;

	/**
	 * Index of the next page to show. The runnable shows it and then increments it. Example: pages
	 * 0 to 3 are shown in turn, and after page 3 the value becomes 4 and is reset to 0.
	 */
	int currentPage = 0;

	public static File albumDir;
	
	public void setupSlider(){
		imageSlider = (ViewPager) findViewById(R.id.imageSlider);
		final int[] imageResIds = new int[] {R.drawable.sc1, R.drawable.sc2, R.drawable.sc3, R.drawable.sc4};

		adapter = new SliderAdapter(SliderActivity.this, imageResIds);
		imageSlider.setAdapter(adapter);
		imageSlider.clearOnPageChangeListeners();
		
		// Created during onCreate on the main thread, so posted runnables run where the ViewPager
		// may be changed.
		final Handler handler = new Handler();
		final Runnable pageRunnable = new Runnable() {
			@Override
			public void run() {
				imageSlider.setCurrentItem(currentPage++, true);
				if(currentPage ==imageResIds.length) currentPage = 0;
			}
		};
		slideTimer = new Timer();
		// Timer fires on a background thread, so the page change is posted to the main thread;
		// first move after 500 ms, then every 2 seconds. The timer is cancelled in onDestroy.
		slideTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(pageRunnable);
			}
		}, 500, 2000);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new ConnectivityChecker(this);
		setContentView(R.layout.activity_slider);


		albumDir = new File(Environment.getExternalStorageDirectory() + "/"
				+ getResources().getString(R.string.app_name));

		// mkdirs is tried only when the folder is missing and mkdir failed, for example because
		// parent directories are also missing.
		if (!albumDir.exists() && !albumDir.mkdir()){
			albumDir.mkdirs();
		}


		findViewById(R.id.llAlbum).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SliderActivity.this, ViewFilesActivity.class);
				// Recreates the folder if it was removed after onCreate, before the album screen
				// opens.
				if (!albumDir.isDirectory()) {
					albumDir.mkdir();
				}

				startActivity(intent);
			}
		});

		findViewById(R.id.llRateUs).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://play.google.com/store/apps/details?id="
								+ getPackageName()));
					startActivity(intent);
				}
				catch (Exception exception){
					exception.printStackTrace();
				}
			}
		});


		findViewById(R.id.llStart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SliderActivity.this, ChooseFramesActivity.class);
				startActivity(intent);
			}
		});


		setupSlider();
	}

	@Override
	protected void onDestroy() {
		slideTimer.cancel();
		super.onDestroy();
	}
}
