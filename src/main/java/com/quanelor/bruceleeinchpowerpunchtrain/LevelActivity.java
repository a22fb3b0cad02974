/*
 * Shows the list of training courses up to the current day, sized to the screen, with a banner ad
 * added to the root RelativeLayout. onCreate reads the day count from GlobalParams into
 * mCurrentDay, builds one row per reachable course in initUI and shows a dialog on the first day.
 * A row click opens PartActivity for that course index. onResume compares the stored day count
 * with mCurrentDay to mark the course just completed and append the next one, so mList, the
 * adapter and mCurrentDay must stay in step.
 */
package com.quanelor.bruceleeinchpowerpunchtrain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.sixth.adwoad.AdwoAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LevelActivity extends Activity {

	private ListView mListView;
	private Button mBackBtn;
	/**
	 * Day count as read from GlobalParams: with a value of N, rows 0 to N-2 are finished and row
	 * N-1 is the course in progress.
	 */
	private int mCurrentDay;
	private LinearLayout mLinearLayout;
	private SimpleAdapter adapter;
	/**
	 * Row data for the SimpleAdapter; each map uses the keys TRAINNAME, STATUSPIC and STATUSDESC
	 * that the adapter binds to the item views, and onResume edits these maps in place.
	 */
	private List<Map<String, Object>> mList;

	private RelativeLayout layout;
	private AdwoAdView adView = null;
	private RelativeLayout.LayoutParams params = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.level_activity);

		layout =(RelativeLayout)findViewById(R.id.level_layout);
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
		mCurrentDay = GlobalParams.getDayCount(this);
		
		mBackBtn = (Button) this.findViewById(R.id.level_back_btn);
		mBackBtn.setOnClickListener(new BackBtnOnClickListenerImpl());
		mLinearLayout = (LinearLayout) this.findViewById(R.id.level_linearlayout);	
		mListView = (ListView) this.findViewById(R.id.level_listview);
		
		// initUI uses the views found above and reads mCurrentDay, so it must run after they are
		// assigned.
		initUI();
		
		if(mCurrentDay==1) { 
			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
			dlgBuilder.setTitle(R.string.level_dlg_title);
			dlgBuilder.setMessage(R.string.level_dlg_msg);
			dlgBuilder.setPositiveButton(getResources()
					.getText(R.string.level_dlg_btn), null);
			dlgBuilder.show();
		}
	}

	/**
	 * Scales the header from a 320 by 480 reference screen, then fills mList; the casts require
	 * the back button and the header layout to sit inside LinearLayouts.
	 */
	private void initUI() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		LinearLayout.LayoutParams params = (LayoutParams) mBackBtn
				.getLayoutParams();
		// Example: on a 720-pixel-wide screen, 720 / 320.0 * 32 = 72, so the button is 72 by 72
		// pixels.
		params.width = (int) (dm.widthPixels / 320.0 * 32);
		params.height = params.width;
		mBackBtn.setLayoutParams(params);

		params = (LayoutParams) mLinearLayout.getLayoutParams();
		params.height = (int) (dm.heightPixels / 480.0 * 42);
		mLinearLayout.setLayoutParams(params);
		
		// on day 40 the list stops at the previous course
		int loopcount;
		// Example: day 40 gives 39 rows, all marked finished because each index is below 39; any
		// other day N gives N rows, the last one unfinished.
		if(mCurrentDay == 40)
			loopcount = mCurrentDay - 1;
		else {
			loopcount = mCurrentDay;
		}
		
		mList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < loopcount; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("TRAINNAME",
					GlobalParams.getAllCourses(this).getCourseItems().get(i)
							.getCourseName());
			// With mCurrentDay 3, rows 0 and 1 are finished and row 2 is not.
			if(i < mCurrentDay-1) {
				map.put("STATUSPIC", R.drawable.level_course_statusfinish);
				map.put("STATUSDESC",
						getResources().getString(R.string.finish_str));
			}
			else {
				map.put("STATUSPIC", R.drawable.level_course_statusnotrain);
				map.put("STATUSDESC",
						getResources().getString(R.string.unfinish_str));
			}
			mList.add(map);
		}

		adapter = new SimpleAdapter(
				this,
				mList,
				R.layout.level_listview_item,
				new String[] { "TRAINNAME", "STATUSPIC", "STATUSDESC" },
				new int[] { R.id.level_listview_item_coursename,
						R.id.level_listview_item_iv,
						R.id.level_listview_item_status });

		mListView.setAdapter(adapter);
		
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Access is limited by the CHECKDAYCOUNT preference, default 1, not by
				// mCurrentDay.
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(LevelActivity.this);
				int tempdaycount = preferences.getInt("CHECKDAYCOUNT", 1);
				// Rejects any position beyond that count: with CHECKDAYCOUNT 3, positions 0 to 3
				// open and position 4 shows the toast.
				if(position-tempdaycount >= 1) {
					Toast.makeText(LevelActivity.this, LevelActivity.this
							.getResources().getString(R.string.donot_trainmuch_str), Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent();
				intent.setClass(LevelActivity.this, PartActivity.class);
				// The 0-based list position becomes the course index that PartActivity reads.
				intent.putExtra("COURSEDAY", position);
				LevelActivity.this.startActivity(intent);
			}
			
		});
	}

	@Override
	protected void onResume() {

		super.onResume();
		
		// Advances at most one day per resume: with mCurrentDay 3 and a stored count of 4, row 2
		// is marked finished, course 3 is appended and mCurrentDay becomes 4.
		if(GlobalParams.getDayCount(this)>mCurrentDay) {
			mList.get(mCurrentDay-1).put("STATUSPIC", R.drawable.level_course_statusfinish);
			mList.get(mCurrentDay-1).put("STATUSDESC", getResources().getString(R.string.finish_str));
			
			// At day 40 no row is appended, matching the 39-row cap in initUI.
			if(GlobalParams.getDayCount(this)!=40) {
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("TRAINNAME", GlobalParams.getAllCourses(this).getCourseItems().get(GlobalParams.getDayCount(this)-1).getCourseName());
				map.put("STATUSPIC", R.drawable.level_course_statusnotrain);
				map.put("STATUSDESC", getResources().getString(R.string.unfinish_str));
				
				mList.add(map);
			}
			// The maps were changed in place, so the adapter must be told to redraw.
			adapter.notifyDataSetChanged();
			mCurrentDay++;
		}
	}

	class BackBtnOnClickListenerImpl implements OnClickListener {

		@Override
		public void onClick(View v) {
			LevelActivity.this.finish();
		}

	}
}
