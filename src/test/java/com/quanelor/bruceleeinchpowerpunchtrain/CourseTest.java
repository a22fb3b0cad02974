/*
 * Checks the course data and the two list screens against the stored counters. store writes
 * DAYCOUNT, PARTCOUNT and CHECKDAYCOUNT; then LevelActivity or PartActivity is built, and its list
 * rows are read as adapter maps. Clicks go through clickRow, which gives back the intent that was
 * started, or null when the screen refused and showed a toast instead. Robolectric gives each test
 * a fresh application, so the preferences start empty.
 */
package com.quanelor.bruceleeinchpowerpunchtrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CourseTest {

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Writes all three counters in one commit, so the activity built next sees them together.
     */
    private void store(int day, int part, int checkDay) {
        prefs.edit().putInt("DAYCOUNT", day).putInt("PARTCOUNT", part).putInt("CHECKDAYCOUNT", checkDay).commit();
    }

    /**
     * Each row is a Map from column keys such as TRAINNAME, STATUSDESC, PARTNAME and PARTDESC to
     * the value shown.
     */
    static Object row(Activity activity, int listId, int position, String key) {
        ListView list = activity.findViewById(listId);
        return ((Map<?, ?>) list.getAdapter().getItem(position)).get(key);
    }

    static Intent clickRow(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // Passing a null view exercises only the item-click listener; the position also serves as
        // the row id.
        list.performItemClick(null, position, position);
        // Null means the screen started nothing, which the tests pair with a toast.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * PartActivity takes the zero-based day index as COURSEDAY; setup runs create, start and
     * resume.
     */
    static ActivityController<PartActivity> parts(int day) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PartActivity.class).putExtra("COURSEDAY", day);
        return Robolectric.buildActivity(PartActivity.class, intent).setup();
    }

    @Test
    public void courseHas39DaysOfPartsWithKnownDemos() {
        GlobalParams.Course course = GlobalParams.getAllCourses(RuntimeEnvironment.getApplication());
        // There are 39 days; a stored DAYCOUNT of 40 means every day is done, which is why
        // CounterGenerator accepts counts up to 40.
        assertEquals(39, course.getCourseItems().size());
        for (GlobalParams.CourseItem day : course.getCourseItems())
            for (GlobalParams.CoursePart part : day.getCourseParts()) {
                assertEquals(part.getDemoNames().size(), part.getDemoSeconds().size());
                for (String demo : part.getDemoNames())
                    assertTrue(demo, ConstDemoInfoContent.demoInfoMap.containsKey(demo));
            }
    }

    @Test
    public void daysReachedAreListedAndCheckDayLimitsWhichOpen() {
        // DAYCOUNT 3 lists three days: indexes 0 and 1 read finished and index 2 is the current
        // day.
        store(3, 1, 1);
        LevelActivity level = Robolectric.buildActivity(LevelActivity.class).setup().get();
        ListView list = level.findViewById(R.id.level_listview);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(GlobalParams.getAllCourses(level).getCourseItems().get(2).getCourseName(),
                row(level, R.id.level_listview, 2, "TRAINNAME"));
        assertEquals(level.getString(R.string.finish_str), row(level, R.id.level_listview, 1, "STATUSDESC"));
        assertEquals(level.getString(R.string.unfinish_str), row(level, R.id.level_listview, 2, "STATUSDESC"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With CHECKDAYCOUNT 1, the day-3 row is refused with the too-much-training toast while
        // the day-2 row still opens; the intent carries the zero-based row as COURSEDAY.
        assertNull(clickRow(level, R.id.level_listview, 2));
        assertEquals(level.getString(R.string.donot_trainmuch_str), ShadowToast.getTextOfLatestToast());
        Intent intent = clickRow(level, R.id.level_listview, 1);
        assertEquals(PartActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("COURSEDAY", -1));
    }

    @Test
    public void firstDayShowsTheFirstDayDialog() {
        // At DAYCOUNT 1 the level screen opens its introduction dialog, while at DAYCOUNT 3 the
        // test above finds no dialog.
        store(1, 1, 1);
        LevelActivity level = Robolectric.buildActivity(LevelActivity.class).setup().get();
        assertEquals(1, ((ListView) level.findViewById(R.id.level_listview)).getAdapter().getCount());
        assertEquals(level.getString(R.string.level_dlg_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void dayFortyListsTheWholeCourseFinished() {
        // DAYCOUNT 40 is past the last of the 39 rows, so the list stops at 39 rows and the final
        // row, index 38, reads finished.
        store(40, 1, 40);
        LevelActivity level = Robolectric.buildActivity(LevelActivity.class).setup().get();
        assertEquals(39, ((ListView) level.findViewById(R.id.level_listview)).getAdapter().getCount());
        assertEquals(level.getString(R.string.finish_str), row(level, R.id.level_listview, 38, "STATUSDESC"));
    }

    @Test
    public void dayListMovesOnWhenADayIsCompleted() {
        store(2, 1, 2);
        ActivityController<LevelActivity> controller = Robolectric.buildActivity(LevelActivity.class).setup();
        // Stopping and restarting the same instance shows that the list is rebuilt when the screen
        // comes back, not only in onCreate.
        controller.pause().stop();
        store(3, 1, 2);
        controller.restart().start().resume();
        LevelActivity level = controller.get();
        assertEquals(3, ((ListView) level.findViewById(R.id.level_listview)).getAdapter().getCount());
        assertEquals(level.getString(R.string.finish_str), row(level, R.id.level_listview, 1, "STATUSDESC"));
        assertEquals(level.getString(R.string.unfinish_str), row(level, R.id.level_listview, 2, "STATUSDESC"));
    }

    @Test
    public void partsOfTheCurrentDayOpenInOrder() {
        // On the current day (index 1 for DAYCOUNT 2) with PARTCOUNT 1, only part 0 opens; part 1
        // is refused with the out-of-order toast.
        store(2, 1, 2);
        PartActivity part = parts(1).get();
        GlobalParams.CoursePart first = GlobalParams.getAllCourses(part).getCourseItems().get(1).getCourseParts().get(0);
        assertEquals(first.getPartName(), row(part, R.id.part_listview, 0, "PARTNAME"));
        assertEquals(first.getPartDesc(), row(part, R.id.part_listview, 0, "PARTDESC"));
        assertEquals(part.getString(R.string.unfinish_str), row(part, R.id.part_listview, 0, "STATUSDESC"));

        assertNull(clickRow(part, R.id.part_listview, 1));
        assertEquals(part.getString(R.string.donot_inorder_str), ShadowToast.getTextOfLatestToast());
        Intent intent = clickRow(part, R.id.part_listview, 0);
        assertEquals(DetailTrainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("PARTNO", -1));
        assertEquals(1, intent.getIntExtra("COURSEDAY", -1));
    }

    @Test
    public void partsOfAnEarlierDayAreFinishedAndOpen() {
        // Day index 0 comes before the current day, so its parts all read finished and open
        // whatever PARTCOUNT is.
        store(2, 1, 2);
        PartActivity part = parts(0).get();
        assertEquals(part.getString(R.string.finish_str), row(part, R.id.part_listview, 1, "STATUSDESC"));
        assertEquals(1, clickRow(part, R.id.part_listview, 1).getIntExtra("PARTNO", -1));
    }

    @Test
    public void partListMovesOnWhenAPartIsCompleted() {
        store(2, 1, 2);
        ActivityController<PartActivity> controller = parts(1);
        controller.pause().stop();
        store(2, 2, 2);
        controller.restart().start().resume();
        // Runs anything the resumed screen posted to the main looper before the row is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(controller.get().getString(R.string.finish_str),
                row(controller.get(), R.id.part_listview, 0, "STATUSDESC"));
    }
}
