/*
 * Keeps two kinds of data. Progress counters are read from the default SharedPreferences on each
 * call and are 1 until stored. The course tree is parsed once and kept in sCourse for the life of
 * the process. getAllCourses builds Course, then CourseItem for each day, then CoursePart, and
 * each part holds matching lists of GIF names and seconds that DetailTrainActivity reads by index.
 */
package com.quanelor.bruceleeinchpowerpunchtrain;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The stored training progress and the course, which is read once from res/raw/course.txt: a line
 * a day, "day name", then for each part a tab and "part name|description|gif:seconds gif:seconds".
 */
public class GlobalParams {

	private static Course sCourse;

	public static int getDayCount(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("DAYCOUNT", 1);
	}

	public static int getPartCount(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("PARTCOUNT", 1);
	}

	/**
	 * Synchronized so that two first callers cannot parse the file twice; sCourse is set only
	 * after the whole file has parsed, so a failed read leaves it null and the next call tries
	 * again.
	 */
	public static synchronized Course getAllCourses(Context context) {
		if (sCourse == null) {
			Course course = new Course();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getResources().openRawResource(R.raw.course), "UTF-8"))) {
				String line;
				while ((line = reader.readLine()) != null) {
					// Example: the line Day 1, a tab, then Stance|Feet apart|stance.gif:30
					// punch.gif:20 gives a day named Day 1 with one part of two demos that last 30
					// and 20 seconds.
					String[] fields = line.split("\t");
					CourseItem item = new CourseItem(fields[0]);
					for (int i = 1; i < fields.length; i++) {
						// The pipe is escaped because split takes a regular expression; a part
						// with fewer than three fields throws ArrayIndexOutOfBoundsException, and
						// so does a demo without a colon.
						String[] part = fields[i].split("\\|");
						CoursePart coursePart = new CoursePart(part[0], part[1]);
						for (String demo : part[2].split(" ")) {
							String[] nameAndSeconds = demo.split(":");
							coursePart.demoNames.add(nameAndSeconds[0]);
							// A seconds value that is not a number throws NumberFormatException,
							// which passes out unwrapped, unlike IOException.
							coursePart.demoSeconds.add(Integer.parseInt(nameAndSeconds[1]));
						}
						item.parts.add(coursePart);
					}
					course.items.add(item);
				}
			} catch (IOException e) {
				throw new IllegalStateException("course data unreadable", e);
			}
			sCourse = course;
		}
		return sCourse;
	}

	public static class Course {
		private final List<CourseItem> items = new ArrayList<CourseItem>();

		public List<CourseItem> getCourseItems() {
			return items;
		}
	}

	/** One day of the course. */
	public static class CourseItem {
		private final String name;
		private final List<CoursePart> parts = new ArrayList<CoursePart>();

		CourseItem(String name) {
			this.name = name;
		}

		public String getCourseName() {
			return name;
		}

		public List<CoursePart> getCourseParts() {
			return parts;
		}
	}

	/** One part of a day: its demo GIFs in order, each shown for its seconds. */
	public static class CoursePart {
		private final String name, desc;
		/**
		 * The two lists match by index: entry i of each describes the same demo, which CourseTest
		 * checks by comparing their sizes.
		 */
		private final ArrayList<String> demoNames = new ArrayList<String>();
		private final ArrayList<Integer> demoSeconds = new ArrayList<Integer>();

		CoursePart(String name, String desc) {
			this.name = name;
			this.desc = desc;
		}

		public String getPartName() {
			return name;
		}

		public String getPartDesc() {
			return desc;
		}

		public ArrayList<String> getDemoNames() {
			return demoNames;
		}

		public ArrayList<Integer> getDemoSeconds() {
			return demoSeconds;
		}
	}
}
