/*
 * Home screen: adds a banner ad, sizes its images and buttons against a 320 by 480 reference and
 * spins the taiji image with a rotate animation. Of its five buttons, start opens LevelActivity,
 * setting opens SettingActivity, declare shows a disclaimer AlertDialog, about shows AboutDialog
 * and share sends a plain-text ACTION_SEND through a chooser. Back must be pressed twice within
 * two seconds to finish, and onDestroy then ends the process.
 */
package com.quanelor.bruceleeinchpowerpunchtrain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.sixth.adwoad.AdwoAdView;

public class MainActivity extends Activity {

	private Button mStartBtn;
	private Button mDeclareBtn;
	private Button mAboutBtn;
	private Button mShareBtn;
	private Button mSettingBtn;
	/**
	 * Time in milliseconds of the last back press that showed the toast; -1 means no press yet.
	 */
	private long mExitBackBtnClickTime = -1;
	
	private ImageView mAppnameIv;
	private ImageView mBruceLeeIv;
	private ImageView mTaijiIv;

	private RelativeLayout layout;
	private AdwoAdView adView = null;
	private RelativeLayout.LayoutParams params = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		layout =(RelativeLayout)findViewById(R.id.main_layout);
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, // width
				RelativeLayout.LayoutParams.WRAP_CONTENT // height
		);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		adView = new AdwoAdView(
				this,   // context
				"YOUR_ADWO_PUBLISHER_ID", // publisher_id
				false,
				20      // time_interval
		);
		adView.setBannerMatchScreenWidth(true);
		layout.addView(adView, params);
		// The LayoutParams casts in initUI require these image views and the start and setting
		// buttons to sit in a RelativeLayout. The declare, about and share buttons must sit in a
		// LinearLayout.
		mAppnameIv = (ImageView) this.findViewById(R.id.main_appname_iv);
		mBruceLeeIv = (ImageView) this.findViewById(R.id.main_brucelee_iv);
		mTaijiIv = (ImageView) this.findViewById(R.id.main_taiji_iv);

		mStartBtn = (Button) this.findViewById(R.id.main_start_btn);
		mStartBtn.setOnClickListener(new StartBtnOnClickListenerImpl());

		mDeclareBtn = (Button) this.findViewById(R.id.main_declare_btn);
		mDeclareBtn.setOnClickListener(new DeclareBtnOnClickListenerImpl());

		mAboutBtn = (Button) this.findViewById(R.id.main_about_btn);
		mAboutBtn.setOnClickListener(new AboutBtnOnClickListenerImpl());

		mShareBtn = (Button) this.findViewById(R.id.main_share_btn);
		mShareBtn.setOnClickListener(new ShareBtnOnClickListenerImpl());

		mSettingBtn = (Button) this.findViewById(R.id.main_setting_btn);
		mSettingBtn.setOnClickListener(new SettingBtnOnClickListenerImpl());

		// Changing the paint returned by getPaint makes the start and setting button text bold
		// without a bold typeface.
		TextPaint tp = mStartBtn.getPaint();
		tp.setFakeBoldText(true);
		tp = mSettingBtn.getPaint();
		tp.setFakeBoldText(true);

		// initUI reads the layout params of every view found above, so it runs after all of them
		// are assigned.
		initUI();
		
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.animrotate);
		mTaijiIv.startAnimation(anim);
	}

	/**
	 * Every size is the screen size divided by the 320 by 480 reference and multiplied by the
	 * design size, truncated to whole pixels.
	 */
	private void initUI() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		LayoutParams params = (LayoutParams) mAppnameIv.getLayoutParams();
		params.width = (int) (dm.widthPixels / 320.0 * 300);
		// Example: a 720 by 1280 screen gives 720 / 320.0 * 300 = 675 wide and 1280 / 480.0 * 160
		// = 426 high, with 426.67 truncated.
		params.height = (int) (dm.heightPixels / 480.0 * 160);
		mAppnameIv.setLayoutParams(params);

		// The top margin still comes from the layout file; only width and height were changed
		// above.
		int topmargine = params.topMargin;
		int height = params.height;

		params = (LayoutParams) mTaijiIv.getLayoutParams();
		params.width = (int) (dm.widthPixels / 320.0 * 75);
		params.height = params.width;
		// The taiji top margin is the app name's top margin plus half its height, minus 10 percent
		// of the taiji's own height. Example at 720 by 1280: the taiji side is 168, from 168.75
		// truncated, so topMargin = top margin + 213 - 16.
		params.topMargin = topmargine + height / 2 - (int) (params.height * 0.1);
		mTaijiIv.setLayoutParams(params);

		params = (LayoutParams) mStartBtn.getLayoutParams();
		params.width = (int) (dm.widthPixels / 320.0 * 100);
		params.height = (int) (dm.heightPixels / 480.0 * 30);
		mStartBtn.setLayoutParams(params);

		// Start and setting share the same 100 by 30 design size, so they render at equal size.
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mSettingBtn
				.getLayoutParams();
		params2.width = (int) (dm.widthPixels / 320.0 * 100);
		params2.height = (int) (dm.heightPixels / 480.0 * 30);
		mSettingBtn.setLayoutParams(params2);

		params2 = (RelativeLayout.LayoutParams) mBruceLeeIv.getLayoutParams();
		params2.width = (int) (dm.widthPixels / 320.0 * 210);
		params2.height = (int) (dm.heightPixels / 480.0 * 270);
		mBruceLeeIv.setLayoutParams(params2);

		// Declare, about and share each get the same 80 by 30 design size.
		LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) mDeclareBtn
				.getLayoutParams();
		params3.width = (int) (dm.widthPixels / 320.0 * 80);
		params3.height = (int) (dm.heightPixels / 480.0 * 30);
		mDeclareBtn.setLayoutParams(params3);

		params3 = (LinearLayout.LayoutParams) mAboutBtn.getLayoutParams();
		params3.width = (int) (dm.widthPixels / 320.0 * 80);
		params3.height = (int) (dm.heightPixels / 480.0 * 30);
		mAboutBtn.setLayoutParams(params3);

		params3 = (LinearLayout.LayoutParams) mShareBtn.getLayoutParams();
		params3.width = (int) (dm.widthPixels / 320.0 * 80);
		params3.height = (int) (dm.heightPixels / 480.0 * 30);
		mShareBtn.setLayoutParams(params3);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// a second back press within 2 seconds closes the app
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mExitBackBtnClickTime == -1
					|| (System.currentTimeMillis() - mExitBackBtnClickTime > 2000)) {
				Toast.makeText(this, this.getText(R.string.prompt_back_str),
						Toast.LENGTH_SHORT).show();
				mExitBackBtnClickTime = System.currentTimeMillis();
			}
			else {
				this.finish();
			}
			// Returning true consumes the back key, so the default handling, which would finish
			// the activity, does not run on the first press.
			return true;
		}
		// Keys other than back keep the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	class StartBtnOnClickListenerImpl implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, LevelActivity.class);
			MainActivity.this.startActivity(intent);
		}
	}

	class DeclareBtnOnClickListenerImpl implements OnClickListener {

		@Override
		public void onClick(View v) {
			Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setMessage(R.string.declare_content);
			builder.setTitle(R.string.declare_str);
			builder.setNeutralButton(R.string.iknow_btn,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The neutral button only dismisses; the dialog changes no state.
							dialog.dismiss();
						}
					});
			AlertDialog dlg = builder.create();
			dlg.show();
		}

	}

	class AboutBtnOnClickListenerImpl implements OnClickListener {

		@Override
		public void onClick(View v) {
			AboutDialog aboutDialog = new AboutDialog(MainActivity.this);
			aboutDialog.show();
		}
	}

	class ShareBtnOnClickListenerImpl implements OnClickListener {

		@Override
		public void onClick(View v) {
			// ACTION_SEND with a text/plain type and subject and text extras can be handled by
			// apps that accept shared text, and the chooser lets the user pick one each time.
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT,
					getString(R.string.share_subject));
			shareIntent.putExtra(Intent.EXTRA_TEXT,
					getString(R.string.share_content));
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 设置可以开启新的
																// task
			startActivity(Intent.createChooser(shareIntent,
					getString(R.string.share_btn_name)));// 转入分享功能
		}
	}
	
	class SettingBtnOnClickListenerImpl implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, SettingActivity.class);
			MainActivity.this.startActivity(intent);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the process after the activity is destroyed, so the next launch starts in a new
		// process. A configuration change, such as a rotation, recreates it instead.
		if (!isChangingConfigurations())
			System.exit(0);
	}
}
