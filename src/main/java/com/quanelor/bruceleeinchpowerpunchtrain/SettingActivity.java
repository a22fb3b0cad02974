/*
 * bindSwitch ties one Switch to one preference key. The view shows the stored value, which
 * defaults to true just as DetailTrainActivity's reads do, and the listener writes each toggle
 * back. The back button only finishes the activity.
 */
package com.quanelor.bruceleeinchpowerpunchtrain;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

/**
 * Switches for the section sound (SOUNDSWITCH) and the training tip dialog (SHOWTIPDLGSWITCH),
 * each change stored at once.
 */
public class SettingActivity extends Activity {

	private SharedPreferences mPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		Button backBtn = (Button) findViewById(R.id.setting_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Sized as in LevelActivity, from a 320 px wide base.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) backBtn.getLayoutParams();
		// Scales a 32 px button from a 320 px wide screen: at 720 px wide this gives 72 px, and
		// the height is set equal so the button stays square.
		params.width = (int) (dm.widthPixels / 320.0 * 32);
		params.height = params.width;
		backBtn.setLayoutParams(params);

		bindSwitch(R.id.setting_sound_switch, "SOUNDSWITCH");
		bindSwitch(R.id.setting_tipdlg_switch, "SHOWTIPDLGSWITCH");
	}

	private void bindSwitch(int id, final String key) {
		Switch switchView = (Switch) findViewById(id);
		// setChecked runs before the listener is attached, so showing the stored value writes
		// nothing.
		switchView.setChecked(mPreferences.getBoolean(key, true));
		switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// commit writes synchronously, so a test or the training screen that reads the key
				// right afterwards sees the new value.
				mPreferences.edit().putBoolean(key, isChecked).commit();
			}
		});
	}
}
