/*
 * Hosts a swipeable slide show. It reads the image ids and button labels from its launch intent,
 * hands them to PhotoSliderAdapter, and binds a circle indicator to the pager so the dots follow
 * the current page.
 */
package com.evvinor.baby.photoslider;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.evvinor.baby.R;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class PhotoSliderActivity extends FragmentActivity {
	public static final String EXTRA_BUTTON = "com.evvinor.baby.photoslider.BUTTON";	
	public static final String EXTRA_BUTTON2 = "com.evvinor.baby.photoslider.BUTTON2";
	public static final String EXTRA_CONTENT = "com.evvinor.baby.photoslider.CONTENT";
	/**
	 * Five guide drawables in page order, in the int[] form that EXTRA_CONTENT carries.
	 */
	public static int[] GETTING_STARTED_CONTENT = {R.drawable.guide1, R.drawable.guide2, 
											R.drawable.guide3, R.drawable.guide4, R.drawable.guide5};
	
	PhotoSliderAdapter mAdapter;
	ViewPager mPager;
	PageIndicator mIndicator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoslider);
		
		Intent intent = getIntent();
		
		// Without EXTRA_CONTENT this is null and the adapter constructor throws; the second label
		// defaults to 0, which hides the sign-up button on every page.
		int[] content = intent.getIntArrayExtra(EXTRA_CONTENT);
		int button = intent.getIntExtra(EXTRA_BUTTON, R.string.word_ok);
		int button2 = intent.getIntExtra(EXTRA_BUTTON2, 0);
		
		mAdapter = new PhotoSliderAdapter(getSupportFragmentManager(), content, button, button2);
		mPager = (ViewPager)findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		
		mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
	}
		
}
