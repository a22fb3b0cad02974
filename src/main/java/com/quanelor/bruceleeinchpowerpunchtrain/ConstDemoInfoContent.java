package com.quanelor.bruceleeinchpowerpunchtrain;

import java.util.HashMap;
import java.util.Map;

/** Every demo GIF that the course names, with the size of the file that the demo server holds. */
public class ConstDemoInfoContent {

	public static final Map<String, DemoInfo> demoInfoMap = new HashMap<String, DemoInfo>();

	static {
		add("stance.gif", 209);
		add("punch.gif", 222);
		add("breath.gif", 215);
		add("relax.gif", 222);
	}

	private static void add(String name, int size) {
		demoInfoMap.put(name, new DemoInfo(name, name, size));
	}
}
