/*
 * Signs a user in with the e-mail and password typed on screen. Empty fields are rejected locally
 * with a toast before any request is made. Otherwise ParseUser.logInInBackground runs, and its
 * callback does one of two things. It either keeps the credentials in GlobalValues and
 * SharedPreferencesMgr and replaces this screen with home, or it shows the error message and
 * stays.
 */
package com.evvinor.baby.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.uc.prjcmn.ActivityTask;
import com.uc.prjcmn.SharedPreferencesMgr;
import com.evvinor.baby.GlobalValues;
import com.evvinor.baby.HomeActivity;
import com.evvinor.baby.R;

/**
 * Logs in with e-mail and password through Parse; success saves the user and opens home, failure
 * shows Parse's message and stays.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText m_etEmail;
	private EditText m_etPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ActivityTask.INSTANCE.add(this);
		updateLCD();
	}

	@Override
	protected void onDestroy() {
		ActivityTask.INSTANCE.remove(this);
		super.onDestroy();
	}

	private void updateLCD() {
		m_etEmail = (EditText) findViewById(R.id.et_email);
		m_etPassword = (EditText) findViewById(R.id.et_password);
		findViewById(R.id.tv_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_login) {
			onLogin();
		}
	}

	private void onLogin() {
		// The e-mail is trimmed but the password is used exactly as typed, so spaces in it count.
		// Either one being empty stops here.
		final String email = m_etEmail.getText().toString().trim();
		final String password = m_etPassword.getText().toString();
		if (email.isEmpty() || password.isEmpty()) {
			Toast.makeText(this, R.string.scr_login_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		ParseUser.logInInBackground(email, password, new LogInCallback() {
			@Override
			public void done(ParseUser user, ParseException e) {
				// Success needs both a user and no exception; any other combination is treated as
				// failure.
				if (user != null && e == null) {
					onLoginSuccess(email, password);
				} else {
					// With no exception but no user, the toast text is empty.
					Toast.makeText(LoginActivity.this, e != null ? e.getMessage() : "",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Saves the same e-mail and password that were sent, in memory for this process and in saved
	 * preferences. finish removes login so back from home does not return here.
	 */
	private void onLoginSuccess(String email, String password) {
		GlobalValues.m_stUserName = email;
		GlobalValues.m_stPassword = password;
		new SharedPreferencesMgr(this).saveUserInfo(email, password);
		startActivity(new Intent(this, HomeActivity.class));
		finish();
	}
}
