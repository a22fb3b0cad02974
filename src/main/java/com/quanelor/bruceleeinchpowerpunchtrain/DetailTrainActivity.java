/*
 * Runs one part's timer on the main thread. The button flips setRunning, which starts or cancels a
 * one-second mTick loop on mHandler. Each tick moves the fragment's progress on and, at a section
 * boundary, swaps the GIF and the section label and may beep. mSecond, mSection and mSectionEnd
 * hold the timer state and are kept across pauses, so a restart carries on where it stopped. When
 * the last section ends, finishPart stops the loop and moves the stored progress on, but only for
 * the part the user is due to train now.
 */
package com.quanelor.bruceleeinchpowerpunchtrain;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The training screen of one part, opened from PartActivity with the zero-based COURSEDAY and
 * PARTNO. VideoTrainContentFragment fetches the part's demo GIFs and calls setFragementOver; then
 * the button starts and pauses the part, which runs a second at a time, a section for each demo
 * GIF. A finished part that is the current one moves PARTCOUNT, or after the day's last part
 * DAYCOUNT and STR, on.
 */
public class DetailTrainActivity extends FragmentActivity {

	private static final long SECOND_MILLIS = 1000;

	private VideoTrainContentFragment mFragment;
	private Button mControlBtn;
	private SharedPreferences mPreferences;
	private ToneGenerator mToneGenerator;
	/**
	 * Bound to the main looper, so mTick runs on the UI thread and may touch the button and
	 * fragment directly.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private int mDay, mPartNo, mPartSum;
	private ArrayList<String> mDemoNames;
	private ArrayList<Integer> mDemoSeconds;
	/**
	 * mSectionEnd is the running total of seconds at which the current section ends: with demo
	 * seconds 10 and 20 it is 10, then 30.
	 */
	private int mSecond = 0, mSection = 0, mSectionEnd;
	private boolean mRunning = false;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			mSecond++;
			mFragment.setProgress(mSecond);
			// Trace for demo seconds 10 and 20: at mSecond 10, mSection becomes 1 and mSectionEnd
			// becomes 30; at 30 the last section has ended, so the part finishes and the tick is
			// not posted again.
			if (mSecond >= mSectionEnd) {
				if (mSection == mDemoNames.size() - 1) {
					finishPart();
					return;
				}
				mSection++;
				mSectionEnd += mDemoSeconds.get(mSection);
				mFragment.changeGif(mDemoNames.get(mSection));
				mFragment.changeSectionTV(String.valueOf(mSection + 1), false);
				// Sound is on unless SettingActivity has stored SOUNDSWITCH as false.
				if (mPreferences.getBoolean("SOUNDSWITCH", true))
					mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
			}
			// Reposting itself keeps the loop going; setRunning(false) ends it by removing this
			// callback.
			mHandler.postDelayed(this, SECOND_MILLIS);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_train_activity);
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		mToneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
		mDay = getIntent().getIntExtra("COURSEDAY", 0);
		mPartNo = getIntent().getIntExtra("PARTNO", 0);
		GlobalParams.CourseItem day = GlobalParams.getAllCourses(this).getCourseItems().get(mDay);
		GlobalParams.CoursePart part = day.getCourseParts().get(mPartNo);
		mPartSum = day.getCourseParts().size();
		mDemoNames = part.getDemoNames();
		mDemoSeconds = part.getDemoSeconds();
		// GlobalParams gives every part at least one demo entry, so get(0) has a first section to
		// time.
		mSectionEnd = mDemoSeconds.get(0);
		// The sum of all sections is the fragment's progress maximum, and it equals the mSecond at
		// which the last section ends.
		int seconds = 0;
		for (int s : mDemoSeconds)
			seconds += s;

		((TextView) findViewById(R.id.detail_train_title_tv)).setText(
				day.getCourseName() + " " + part.getPartName());
		mControlBtn = (Button) findViewById(R.id.detail_train_control_btn);
		mControlBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setRunning(!mRunning);
			}
		});

		mFragment = new VideoTrainContentFragment();
		Bundle args = new Bundle();
		args.putStringArrayList("DEMONAMELIST", mDemoNames);
		args.putInt("PROMAX", seconds);
		args.putString("DEMOURLS", GetGifsRestClient.BASE_URL);
		mFragment.setArguments(args);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.detail_train_container, mFragment).commit();

		// The tip dialog shows unless SHOWTIPDLGSWITCH has been stored as false.
		if (mPreferences.getBoolean("SHOWTIPDLGSWITCH", true)) {
			new AlertDialog.Builder(this).setTitle(R.string.tip_dlg_title)
					.setMessage(R.string.tip_dlg_msg)
					.setPositiveButton(R.string.iknow_btn, null).show();
		}
	}

	/** Called by the fragment once the first demo GIF is shown. */
	public void setFragementOver() {
		mControlBtn.setEnabled(true);
	}

	private void setRunning(boolean running) {
		mRunning = running;
		mFragment.controlGif(running);
		mControlBtn.setText(running ? R.string.train_pause_str : R.string.train_start_str);
		// A restart waits a full second before the next tick, and mSecond carries on from its kept
		// value.
		if (running)
			mHandler.postDelayed(mTick, SECOND_MILLIS);
		else
			mHandler.removeCallbacks(mTick);
	}

	private void finishPart() {
		setRunning(false);
		mControlBtn.setEnabled(false);
		mControlBtn.setText(R.string.train_finish_str);
		mFragment.changeSectionTV(null, true);
		int dayCount = GlobalParams.getDayCount(this);
		int partCount = GlobalParams.getPartCount(this);
		// Only the current part moves the counts on; a part trained again changes nothing.
		if (mDay != dayCount - 1 || mPartNo != partCount - 1)
			return;
		SharedPreferences.Editor editor = mPreferences.edit();
		// Example for a day of three parts at DAYCOUNT 2: PARTCOUNT goes from 1 to 2, then to 3;
		// finishing part 3 sets DAYCOUNT 3, PARTCOUNT 1 and the STR for day 3, so STR keeps
		// matching DAYCOUNT under CounterGenerator's check.
		if (partCount < mPartSum) {
			editor.putInt("PARTCOUNT", partCount + 1);
		} else {
			editor.putInt("DAYCOUNT", dayCount + 1);
			editor.putInt("PARTCOUNT", 1);
			editor.putString("STR", CounterGenerator.makeStr(dayCount + 1));
		}
		editor.commit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the tick loop and the GIF when the screen leaves the foreground; the user restarts
		// them with the button.
		if (mRunning)
			setRunning(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the ToneGenerator's audio resources; each onCreate makes a new one.
		mToneGenerator.release();
	}
}
