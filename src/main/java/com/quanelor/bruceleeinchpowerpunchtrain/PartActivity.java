/*
 * Lists the parts of one course day, marking which are finished, and opens DetailTrainActivity for
 * a chosen part. The day index comes from the COURSEDAY extra on first creation and from the
 * save_dayno state after recreation, which onSaveInstanceState writes. Progress comes from the day
 * and part counts in GlobalParams. mCurrentPart keeps the part count seen last so onResume can
 * mark the part that was just finished.
 */
package com.quanelor.bruceleeinchpowerpunchtrain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

public class PartActivity extends Activity {

	private ListView mListView;
	private Button mBackBtn;
	/**
	 * 0-based index into the course list; when it equals the day count minus 1 this is the day in
	 * progress.
	 */
	private int mDay;
	/**
	 * Same scale as the stored part count: a value of 3 means rows 0 and 1 are finished and row 2
	 * is the next part.
	 */
	private int mCurrentPart;
	private LinearLayout mLinearLayout;
	private SimpleAdapter adapter;
	private List<Map<String, Object>> mList;

	/**
	 * Cleared in onCreate for days more than one behind the current one, so onResume then does
	 * nothing. Example: a day count of 5 makes course index 4 current; mDay 2 turns it off, while
	 * mDay 3 or 4 keeps it on.
	 */
	private boolean mIsResume = true;
	private RelativeLayout layout;
	private AdwoAdView adView = null;
	private RelativeLayout.LayoutParams params = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.part_activity);

		layout =(RelativeLayout)findViewById(R.id.part_layout);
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
		
		if (savedInstanceState == null)
			mDay = getIntent().getIntExtra("COURSEDAY", 0);
		else
			mDay = savedInstanceState.getInt("save_dayno");
		
		// days already finished earlier need no status refresh on resume
		if(mDay<GlobalParams.getDayCount(this)-1) 
			mIsResume = false;
		
		// Read once here. onResume compares it with the stored count to detect a part finished in
		// DetailTrainActivity.
		mCurrentPart = GlobalParams.getPartCount(this);

		mBackBtn = (Button) this.findViewById(R.id.part_back_btn);
		mBackBtn.setOnClickListener(new BackBtnOnClickListenerImpl());
		mLinearLayout = (LinearLayout) this
				.findViewById(R.id.part_linearlayout);
		mListView = (ListView) this.findViewById(R.id.part_listview);

		initUI();
	}

	/**
	 * Sizes the header from the 320 by 480 reference, then builds one row per part of course mDay;
	 * the casts need the back button and header layout inside LinearLayouts.
	 */
	private void initUI() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		LinearLayout.LayoutParams params = (LayoutParams) mBackBtn
				.getLayoutParams();
		params.width = (int) (dm.widthPixels / 320.0 * 32);
		params.height = params.width;
		mBackBtn.setLayoutParams(params);

		params = (LayoutParams) mLinearLayout.getLayoutParams();
		params.height = (int) (dm.heightPixels / 480.0 * 42);
		mLinearLayout.setLayoutParams(params);

		mList = new ArrayList<Map<String, Object>>();
		// The row count is the size of the part list of course mDay, so mDay must be a valid index
		// into getCourseItems.
		for (int i = 0; i < GlobalParams.getAllCourses(this).getCourseItems()
				.get(mDay).getCourseParts().size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("PARTNAME",
					GlobalParams.getAllCourses(this).getCourseItems()
							.get(mDay).getCourseParts().get(i).getPartName());
			// Rows are unfinished only on the day in progress and from the stored part count minus
			// 1 onward; with a part count of 3, rows 2 onward are unfinished, and every other day
			// shows all rows finished.
			if (mDay == GlobalParams.getDayCount(this) - 1
					&& i >= GlobalParams.getPartCount(this) - 1) {
				map.put("STATUSPIC", R.drawable.level_course_statusnotrain);
				map.put("STATUSDESC",
						getResources().getString(R.string.unfinish_str));
			}
			else {
				map.put("STATUSPIC", R.drawable.level_course_statusfinish);
				map.put("STATUSDESC",
						getResources().getString(R.string.finish_str));
			}
			map.put("PARTDESC",
					GlobalParams.getAllCourses(this).getCourseItems()
							.get(mDay).getCourseParts().get(i).getPartDesc());
			mList.add(map);
		}

		adapter = new SimpleAdapter(this, mList, R.layout.part_listview_item,
				new String[] { "PARTNAME", "STATUSPIC", "STATUSDESC","PARTDESC" }, new int[] {
						R.id.part_listview_item_partname,
						R.id.part_listview_item_iv,
						R.id.part_listview_item_status,R.id.part_listview_item_desc });

		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Allows the next unfinished part but none after it: with a part count of 3 on the
				// current day, positions 0 to 2 open and position 3 shows the toast.
				if (mDay == GlobalParams.getDayCount(PartActivity.this) - 1
						&& position > GlobalParams
								.getPartCount(PartActivity.this) - 1) {
					Toast.makeText(
							PartActivity.this,
							PartActivity.this.getResources().getString(
									R.string.donot_inorder_str),
							Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent();
				intent.setClass(PartActivity.this, DetailTrainActivity.class);
				// DetailTrainActivity gets the 0-based part position and the day index.
				intent.putExtra("PARTNO", position);
				intent.putExtra("COURSEDAY", mDay);
				PartActivity.this.startActivity(intent);
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!mIsResume)
			return;
		// The day count moved past this day, so the whole day was completed; the row at
		// mCurrentPart - 1 is marked finished and mCurrentPart is left unchanged.
		if (GlobalParams.getDayCount(this) - 1 > mDay) {
			mList.get(mCurrentPart - 1).put("STATUSPIC",
					R.drawable.level_course_statusfinish);
			mList.get(mCurrentPart - 1)
					.put("STATUSDESC",
							getResources().getString(R.string.finish_str));
			adapter.notifyDataSetChanged();
		} else if (GlobalParams.getPartCount(this) > mCurrentPart) {
			mList.get(mCurrentPart - 1).put("STATUSPIC",
					R.drawable.level_course_statusfinish);
			mList.get(mCurrentPart - 1)
					.put("STATUSDESC",
							getResources().getString(R.string.finish_str));
			adapter.notifyDataSetChanged();
			mCurrentPart++;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate reads this back when savedInstanceState is not null, so the recreated screen
		// shows the same day.
		outState.putInt("save_dayno", mDay);
	}

	class BackBtnOnClickListenerImpl implements OnClickListener {
		@Override
		public void onClick(View v) {
			PartActivity.this.finish();
		}
	}
}
