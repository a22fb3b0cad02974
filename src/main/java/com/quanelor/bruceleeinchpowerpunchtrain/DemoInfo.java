package com.quanelor.bruceleeinchpowerpunchtrain;

/**
 * A demo GIF: its file name, its address on the demo server (relative to GetGifsRestClient's) and
 * its size in bytes.
 */
public class DemoInfo {

	private final String mGifName;
	private final String mGifUrl;
	private final int mGifSize;

	public DemoInfo(String gifName, String gifUrl, int gifSize) {
		mGifName = gifName;
		mGifUrl = gifUrl;
		mGifSize = gifSize;
	}

	public String getmGifName() {
		return mGifName;
	}

	public String getmGifUrl() {
		return mGifUrl;
	}

	public int getmGifSize() {
		return mGifSize;
	}
}
