package com.quanelor.bruceleeinchpowerpunchtrain;

/**
 * The check string stored as STR beside DAYCOUNT. A day count n is written as four base-52 digits
 * of BASE + n * STEP and two digits of a checksum of that value; "EACBkM" stands for day 1.
 * getCounter gives the day count that a string stands for, or -1 for any string not made here.
 */
public class CounterGenerator {

	private static final String DIGITS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	private static final int BASE = 554618, STEP = 7919, SALT = 1149;
	/** Day counts run from 1 to 40, where 40 means the whole course is done. */
	private static final int MAX_COUNTER = 40;

	private final String mStr;

	public CounterGenerator(String str) {
		mStr = str;
	}

	public int getCounter() {
		for (int counter = 1; counter <= MAX_COUNTER; counter++) {
			if (makeStr(counter).equals(mStr))
				return counter;
		}
		return -1;
	}

	/** The check string for a day count. */
	public static String makeStr(int counter) {
		int value = BASE + counter * STEP;
		return digits(value, 4) + digits((value * 7 + SALT) % (52 * 52), 2);
	}

	private static String digits(int value, int length) {
		char[] chars = new char[length];
		for (int i = length - 1; i >= 0; i--) {
			chars[i] = DIGITS.charAt(value % 52);
			value /= 52;
		}
		return new String(chars);
	}
}
