/*
 * Shows one slide: a full image with a sign-in button and an optional sign-up button, all given as
 * drawable and string resource ids. newInstance puts the three ids in fields. onSaveInstanceState
 * writes them to the bundle and onCreate reads them back, so a fragment recreated through the
 * empty constructor has them again before onCreateView builds the views. Pressing either button
 * starts the next activity and finishes the host.
 */
package com.evvinor.baby.photoslider;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinor.baby.DeviceRoleActivity;
import com.evvinor.baby.HomeActivity;
import com.evvinor.baby.R;

public final class PhotoFragment extends Fragment implements View.OnClickListener{
    /**
     * Bundle keys under which the three resource ids survive recreation.
     */
    private static final String KEY_IMAGE_ID = "img_res_id";
    private static final String KEY_BUTTON_ID = "btn_res_id";
    private static final String KEY_BUTTON2_ID = "btn2_res_id";
    private int m_nImgResId;
    private int m_nButtonResId;
    private int m_nButton2ResId;

    /**
     * Zero marks an id as not set, and for the sign-up label zero hides that button.
     */
    public PhotoFragment() {
    	m_nImgResId = 0;
    	m_nButtonResId = 0;
    	m_nButton2ResId = 0;
    }

    /**
     * The ids go straight into fields rather than fragment arguments, so they survive recreation
     * only through onSaveInstanceState.
     */
    public static PhotoFragment newInstance(int nResId, int nButtonId, int nButton2Id) {
        PhotoFragment fragment = new PhotoFragment();
        fragment.m_nImgResId = nResId;
        fragment.m_nButtonResId = nButtonId;
        fragment.m_nButton2ResId = nButton2Id;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new fragment gets a null bundle and keeps the ids from newInstance; each key is
        // checked, so an absent key leaves its field unchanged.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_IMAGE_ID))
                m_nImgResId = savedInstanceState.getInt(KEY_IMAGE_ID);
            if (savedInstanceState.containsKey(KEY_BUTTON_ID))
                m_nButtonResId = savedInstanceState.getInt(KEY_BUTTON_ID);
            if (savedInstanceState.containsKey(KEY_BUTTON2_ID))
                m_nButton2ResId = savedInstanceState.getInt(KEY_BUTTON2_ID);
        }    	
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_photo, container, false);
        updateLCD(v);
        return v;
    }
    
    /**
     * Binds the stored ids to the inflated layout and routes both button images to onClick; the
     * text views only show the labels.
     */
    private void updateLCD(View v)
    {
    	ImageView imgView = (ImageView)v.findViewById(R.id.iv_image);
    	imgView.setImageResource(m_nImgResId);
    	    	    	
    	ImageView signinView = (ImageView)v.findViewById(R.id.iv_btn_signin);
    	signinView.setOnClickListener(this);
    	ImageView signupView = (ImageView)v.findViewById(R.id.iv_btn_signup);
    	signupView.setOnClickListener(this);
    	
    	TextView signinText = (TextView)v.findViewById(R.id.tv_btn_signin_text);
    	signinText.setText(m_nButtonResId);
    	
    	View signupFrame = v.findViewById(R.id.frm_btn_signup);
    	// Example: newInstance(img, R.string.start_btn, 0) leaves only the sign-in button visible.
    	if (m_nButton2ResId == 0)
    	{
    		signupFrame.setVisibility(View.GONE);
    	}
    	else
    	{
    		signupFrame.setVisibility(View.VISIBLE);
    		TextView signupText = (TextView)v.findViewById(R.id.tv_btn_signup_text);
    		signupText.setText(m_nButton2ResId);
    	}
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_IMAGE_ID, m_nImgResId);
        outState.putInt(KEY_BUTTON_ID, m_nButtonResId);
        outState.putInt(KEY_BUTTON2_ID, m_nButton2ResId);
    }

	/**
	 * The sign-in target depends on its label: start_btn leads to DeviceRoleActivity, and any
	 * other label leads to HomeActivity. The sign-up button leads to DeviceRoleActivity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.iv_btn_signin:
			if (m_nButtonResId == R.string.start_btn)
			   goToDeviceRole();
			else
				goToHomeActivity();
			break;
		case R.id.iv_btn_signup:
			goToDeviceRole();
			break;
		}
	}
	
	private void goToHomeActivity()
	{
		// Finishing right after the start removes the host from the back stack, so Back does not
		// return to the slides.
		Intent intent = new Intent(getActivity(), HomeActivity.class); 
	    getActivity().startActivity(intent);		
	    getActivity().finish();	    		
	}

	private void goToDeviceRole()
	{
		Intent intent = new Intent(getActivity(), DeviceRoleActivity.class); 
	    getActivity().startActivity(intent);		
	    getActivity().finish();	    		
	}
}
