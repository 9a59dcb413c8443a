/*
 * Supplies one PhotoFragment per image id, and every page carries the same two button labels.
 */
package com.evvinor.baby.photoslider;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class PhotoSliderAdapter extends FragmentPagerAdapter {
	/**
	 * These are static, so all adapters share them; constructing a newer adapter changes what
	 * getItem on an older one returns.
	 */
	protected static  int[] CONTENT;	
    private static int BUTTON;
    private static int BUTTON2;
        
    private int mCount;

    public PhotoSliderAdapter(FragmentManager fm, int[] content, int button, int button2) {
        super(fm);
        if (content == null)
        	throw new IllegalArgumentException("no content passed");
        
        CONTENT = content;
        mCount = CONTENT.length;
        BUTTON = button;
        BUTTON2 = button2;
    }

    @Override
    public Fragment getItem(int position) {
        // The modulo wraps positions past the end of the array: with five images and setCount(7),
        // position 6 shows CONTENT[1].
        return PhotoFragment.newInstance(CONTENT[position % CONTENT.length], BUTTON, BUTTON2);
    }

    @Override
    public int getCount() {
        return mCount;
    }

    /**
     * Counts outside 1 to 10 are ignored; a valid count tells the pager to redraw.
     */
    public void setCount(int count) {
        if (count > 0 && count <= 10) {
            mCount = count;
            notifyDataSetChanged();
        }
    }
}
