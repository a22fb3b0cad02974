/*
 * Splash screen that maintains the day counters in default SharedPreferences, fades in the logo
 * and then routes to the next screen once permissions are granted. On first run it seeds the
 * default preference values. On later runs it compares the value that CounterGenerator gives for
 * STR with DAYCOUNT; when they differ, onCreate returns before the logo and animation are set up.
 * When the 2-second fade ends, it checks READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE, and either
 * goes on, finishes with a message, or requests the permissions, with onRequestPermissionsResult
 * applying the same routing.
 */
package com.quanelor.bruceleeinchpowerpunchtrain;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.Date;

public class WelcomeActivity extends Activity {

    /**
     * Request code that onRequestPermissionsResult matches to recognise this permission request.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE_WRITE_EXTERNAL_STORAGE = 1;
    private ImageView mLogoIv;
    /**
     * The stored DAYCOUNT, or 1 on first run; a value above 5 sends the user to FullScreenActivity
     * instead of MainActivity.
     */
    private int day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_activity);
        Date nowDate = new Date();
        // A yyyyMMdd string, so string equality with RUNDATE means the same calendar day.
        String date = DateFormat.format("yyyyMMdd", nowDate).toString();
        SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A DAYCOUNT of 0, the default when the key is absent, marks the first launch; commit
        // writes all defaults synchronously before continuing.
        if (mPerferences.getInt("DAYCOUNT", 0) == 0) {
            SharedPreferences.Editor mEditor = mPerferences.edit();
            mEditor.putInt("DAYCOUNT", 1);
            mEditor.putInt("PARTCOUNT", 1);
            mEditor.putString("STR", "EACBkM");
            mEditor.putInt("CHECKDAYCOUNT", 1);
            mEditor.putString("RUNDATE", date);
            mEditor.putBoolean("SOUNDSWITCH", true);
            mEditor.putBoolean("SHOWTIPDLGSWITCH", true);
            mEditor.commit();
            day = 1;
        } else {
            String counterStr = mPerferences.getString("STR", "EACBkM");
            CounterGenerator cg = new CounterGenerator(counterStr);
            int counter = cg.getCounter();
            day = mPerferences.getInt("DAYCOUNT", 1);
            // When the counter derived from STR does not match DAYCOUNT, nothing else in onCreate
            // runs, so no navigation happens.
            if (counter != mPerferences.getInt("DAYCOUNT", 1)) {
                return;
            } else {
                String tempdate = mPerferences.getString("RUNDATE", "");
                // Only the first launch of a new day writes: CHECKDAYCOUNT takes the current
                // DAYCOUNT and RUNDATE becomes today's date.
                if (!tempdate.equals(date)) {
                    SharedPreferences.Editor mEditor = mPerferences.edit();
                    mEditor.putInt("CHECKDAYCOUNT", mPerferences.getInt("DAYCOUNT", 1));
                    mEditor.putString("RUNDATE", date);
                    mEditor.commit();
                }
            }
        }
        mLogoIv = (ImageView) findViewById(R.id.logo);
        initUI();
        //实现透明度的渐变效果
        Animation animation = new AlphaAnimation(0, 1);
        //动画持续时间2秒
        animation.setDuration(2000);
        //设置动画效果监听器
        animation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            //图片动画执行完之后
            public void onAnimationEnd(Animation animation) {
                // Both permissions must be granted to move on; the target depends on day, as in
                // onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(WelcomeActivity.this, Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(WelcomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                                PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    if (day > 5)
                        intent.setClass(WelcomeActivity.this, FullScreenActivity.class);
                    else
                    intent.setClass(WelcomeActivity.this, MainActivity.class);
                    startActivity(intent);
                    WelcomeActivity.this.finish();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(WelcomeActivity.this,
                        Manifest.permission.READ_PHONE_STATE)||
                        ActivityCompat.shouldShowRequestPermissionRationale(WelcomeActivity.this, Manifest.permission.
                        WRITE_EXTERNAL_STORAGE)) {
                    // A rationale is expected after an earlier denial, so the activity explains
                    // why and closes instead of asking again.
                    Toast.makeText(WelcomeActivity.this, "为了能够正常观看训练视频，请开启必要的权限！",
                            Toast.LENGTH_LONG).show();
                    WelcomeActivity.this.finish();
                } else
                    ActivityCompat.requestPermissions(WelcomeActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE_WRITE_EXTERNAL_STORAGE);
            }
        });
        //启动动画
        mLogoIv.startAnimation(animation);
    }

    private void initUI() {
        //获取屏幕的宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        RelativeLayout.LayoutParams params;
        //通过控件获得自己布局的参数
        params = (RelativeLayout.LayoutParams) mLogoIv.getLayoutParams();
        // Sizes the logo relative to a 320x480 baseline where it is 280x86; for example, a
        // 1080x1920 screen gives 945x344.
        params.width = (int) (dm.widthPixels / 320.0 * 280);
        params.height = (int) (dm.heightPixels / 480.0 * 86);
        mLogoIv.setLayoutParams(params);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // The results follow the order of the request: index 0 is READ_PHONE_STATE and index 1 is
        // WRITE_EXTERNAL_STORAGE.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    Intent intent = new Intent();
                    // Uses the same day-based routing as the animation listener.
                    if (day > 5)
                        intent.setClass(this, FullScreenActivity.class);
                    else
                        intent.setClass(this, MainActivity.class);
                    startActivity(intent);
                    WelcomeActivity.this.finish();
                } else {
                    // If either permission is refused, the user is told why and the splash screen
                    // closes.
                    Toast.makeText(this,
                            "为了能够正常观看训练视频，请开启必要的权限！",
                            Toast.LENGTH_LONG).show();
                    WelcomeActivity.this.finish();
                }
                return;
            }
        }
    }
}
