/*
 * Prayer-bead counter screen: each tap on the circle button increments a count saved in the
 * private "MuslimPrefs" file and shows it on the button. When sound is on, the tap also plays
 * sibha.mp3 from assets. A sound button toggles and saves the sound setting, and a reset button
 * saves a count of zero.
 */
package com.lanvenor.muslimapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvenor.muslimapp.utils.ReusableMethods;

public class SibhaActivity extends Activity implements View.OnClickListener {

	private Button circleBtn, resetBtn, soundBtn;
	private int sibhaCount;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private MediaPlayer player;
	boolean isSound;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sibha);
        
        circleBtn = (Button) findViewById(R.id.sibha_button);
		resetBtn = (Button) findViewById(R.id.reset_button);
		soundBtn = (Button) findViewById(R.id.sound_button);
		ReusableMethods.setTypeFace(this, (TextView)findViewById(R.id.title_text));
		ReusableMethods.setTypeFace(this, circleBtn);
		ReusableMethods.setTypeFace(this, resetBtn);
		prefs = getSharedPreferences("MuslimPrefs", Context.MODE_PRIVATE);
		editor = prefs.edit();
		// Restores the saved count, starting at 0, and the sound setting, which defaults to on.
		sibhaCount = prefs.getInt("sibha_count", 0);
		isSound = prefs.getBoolean("sibha_sound", true);
		
		if (isSound) {
			soundBtn.setBackgroundResource(R.drawable.sound_on);
		} else {
			soundBtn.setBackgroundResource(R.drawable.sound_off);
		}

		circleBtn.setText("" + sibhaCount);
		circleBtn.setOnClickListener(this);
		resetBtn.setOnClickListener(this);
		soundBtn.setOnClickListener(this);

	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onResume() {
		super.onResume();
		
		// Hide the navigation bar in sticky immersive mode.
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	
	@Override
	protected void onStop() {
		// Media player of this activity.
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
			player = null;
		}
		super.onStop();
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sibha_button: {
			sibhaCount++;
			// commit writes synchronously, so the count is saved before the sound starts.
			editor.putInt("sibha_count", sibhaCount).commit();
			circleBtn.setText("" + sibhaCount);

			if (isSound) {
				try {
					
					// Media player of this activity.
					if (player != null) {
						if (player.isPlaying()) {
							player.stop();
						}
						player.release();
						player = null;
					}
					
					AssetFileDescriptor afd = getAssets().openFd("sibha.mp3");
					player = new MediaPlayer();
					player.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
					// The player keeps its own reference once setDataSource returns, so the asset
					// descriptor is closed right away.
					afd.close();
					player.prepare();
					player.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
		case R.id.sound_button: {
			if (isSound) {
				isSound = false;
				soundBtn.setBackgroundResource(R.drawable.sound_off);
			} else {
				isSound = true;
				soundBtn.setBackgroundResource(R.drawable.sound_on);
			}
			editor.putBoolean("sibha_sound", isSound).commit();
			break;
		}
		case R.id.reset_button: {
			sibhaCount = 0;
			editor.putInt("sibha_count", sibhaCount).commit();
			circleBtn.setText("" + sibhaCount);
			break;
		}
		default:
			break;
		}

	}

	
}
