/*
 * Downloads the demo GIFs named in the fragment arguments into the app's files directory under
 * demodir, then shows the first one paused and tells the hosting DetailTrainActivity it is ready.
 * onCreateView reads the arguments and checks connectivity; OperDemosAndFile queues only the files
 * that are absent or have the wrong length; BHRHandlerImpl fetches them one at a time, chaining
 * each request from the previous success. Percent progress is computed across all queued files
 * from totalszie and currentsize. After setReady, the host drives playback through changeGif,
 * controlGif, changeSectionTV and setProgress. Any error toasts a message and finishes the host
 * activity.
 */
package com.quanelor.bruceleeinchpowerpunchtrain;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.apache.http.Header;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class VideoTrainContentFragment extends Fragment {

    private TextView mSectionNumTV, mSectionSumTV;
    private ProgressBar mProBar;
    private TextView mPercentTV;
    private GifImageView mGifIV;
    private GifDrawable mGifDrawable;
    private ProgressBar mProgress;

    /**
     * Holds only the GIFs that still need fetching, in demoNameList order; demoNO is the index of
     * the one currently downloading.
     */
    private ArrayList<DemoInfo> demoInfos;
    private RequestHandle mRequestHandle;
    private ArrayList<String> demoNameList;
    /**
     * Cleared while a response callback is running and set again just before the next request
     * starts; onDestroy cancels the request only while this is true.
     */
    private boolean canCancel = true;
    private int demoNO = 0;
    /**
     * totalszie is the sum of expected sizes of the queued GIFs; currentsize is the bytes of files
     * already completed, so that progress covers all files rather than the current one.
     */
    private int totalszie = 0, currentsize = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_train_fragment, null);
        mSectionNumTV = (TextView) view.findViewById(R.id.video_train_fragment_sectionnum_tv);
        mSectionSumTV = (TextView) view.findViewById(R.id.video_train_fragment_sectionsum_tv);
        mProBar = (ProgressBar) view.findViewById(R.id.video_train_fragment_probar);
        mPercentTV = (TextView) view.findViewById(R.id.video_train_fragment_percent_tv);
        mGifIV = (GifImageView) view.findViewById(R.id.video_train_fragment_gif_iv);
        mProgress = (ProgressBar) view.findViewById(R.id.video_train_fragment_progress);

        // The arguments must carry DEMONAMELIST, PROMAX and DEMOURLS, and the names must be keys
        // of ConstDemoInfoContent.demoInfoMap.
        demoNameList = getArguments().getStringArrayList("DEMONAMELIST");
        mProgress.setMax(getArguments().getInt("PROMAX"));
        getNetWorkGif(getArguments().getString("DEMOURLS"));
        return view;
    }

    public void getNetWorkGif(String url) {
        // With no connected network the download is not attempted and the host activity is closed.
        if (!isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getResources()
                    .getString(R.string.network_cant_use_str), Toast.LENGTH_SHORT).show();
            mProBar.setVisibility(View.INVISIBLE);
            getActivity().finish();
        } else
            OperDemosAndFile();
    }

    //检查网络是否可用
    private boolean isNetworkAvailable(Context context) {
        // Returns true as soon as any network reports CONNECTED; a null manager or a null info
        // array counts as offline.
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void OperDemosAndFile() {
        try {
            int len = demoNameList.size();
            demoInfos = new ArrayList<DemoInfo>();
            for (int i = 0; i < len; i++) {
                // A name missing from demoInfoMap makes get return null, so this chained call
                // throws and the catch below closes the screen.
                String gifUrl = ConstDemoInfoContent.demoInfoMap.get(demoNameList.get(i)).getmGifUrl();
                int gifSize = ConstDemoInfoContent.demoInfoMap.get(demoNameList.get(i)).getmGifSize();
                File file = new File(getActivity().getFilesDir().getAbsolutePath() + "/demodir/" + demoNameList.get(i));
                // A stored file is reused only when its length equals the expected size; for
                // example, if 120000 bytes are expected and 80000 are on disk, it is queued again
                // and 120000 is added to the total.
                if (file.exists()) {
                    if (file.length() != gifSize) {
                        demoInfos.add(new DemoInfo(demoNameList.get(i), gifUrl, gifSize));
                        totalszie = totalszie + gifSize;
                    }
                } else {
                    demoInfos.add(new DemoInfo(demoNameList.get(i), gifUrl, gifSize));
                    totalszie = totalszie + gifSize;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mProBar.setVisibility(View.INVISIBLE);
            Toast.makeText(getActivity(), getResources().
                    getString(R.string.network_error_str), Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }
        // Only the first request starts here, and the rest are chained from onSuccess; if every
        // file is already complete, the view is set up immediately.
        if (demoInfos.size() > 0)
            mRequestHandle = GetGifsRestClient.get(demoInfos.get(demoNO).getmGifUrl(), new BHRHandlerImpl());
        else
            setReady();
    }

    private class BHRHandlerImpl extends BinaryHttpResponseHandler {
        @Override
        public void onProgress(int bytesWritten, int totalSize) {
            super.onProgress(bytesWritten, totalSize);
            // For example, with a total of 300000, a finished first file of 100000 and 50000 bytes
            // of the second received, the label shows 150000 / 300000 = 50%.
            mPercentTV.setText(Math.round((currentsize + bytesWritten) / (float) totalszie * 100) + "%");
            // Once the callback reports the whole file, its size is folded into currentsize so
            // that the next file's percentage starts from there.
            if (bytesWritten == totalSize)
                currentsize = currentsize + totalSize;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable error) {
            canCancel = false;
            mPercentTV.setVisibility(View.INVISIBLE);
            mProBar.setVisibility(View.INVISIBLE);
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.network_error_str), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            canCancel = false;
            // A body whose length differs from the expected size is treated as a network error and
            // is not written, so the length check in OperDemosAndFile stays meaningful.
            if (responseBody.length != demoInfos.get(demoNO).getmGifSize()) {
                mPercentTV.setVisibility(View.INVISIBLE);
                mProBar.setVisibility(View.INVISIBLE);
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.network_error_str), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            } else {
                File file = new File(getActivity()
                        .getFilesDir().getAbsolutePath() + "/demodir");
                // Creates demodir on the first save, because FileOutputStream will not create
                // missing directories.
                if (!file.exists())
                    file.mkdir();
                FileOutputStream fos = null;
                try {
                    // The file is named after the demo, which is the same path OperDemosAndFile
                    // checks, so a complete file is skipped on later visits.
                    fos = new FileOutputStream(getActivity()
                            .getFilesDir().getAbsolutePath() + "/demodir/" + demoInfos.get(demoNO).getmGifName());
                    fos.write(responseBody);
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (Exception closeError) {
                        closeError.printStackTrace();
                    }
                    mPercentTV.setVisibility(View.INVISIBLE);
                    mProBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.network_error_str), Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                    return;
                }
                // Advances to the next queued GIF; after the last one it sets up the view,
                // otherwise it re-enables cancellation and starts the next request.
                demoNO++;
                if (demoNO >= demoInfos.size())
                    setReady();
                else {
                    canCancel = true;
                    mRequestHandle = GetGifsRestClient.get(demoInfos.get(demoNO).getmGifUrl(), new BHRHandlerImpl());
                }

            }
        }
    }

    /**
     * Recycles the previous drawable before decoding the named file from demodir, then starts it
     * and sizes the view as setReady does.
     */
    public void changeGif(String gifname) {
        try {
            if (mGifDrawable != null) {
                mGifDrawable.recycle();
                mGifDrawable = null;
            }
            mGifDrawable = new GifDrawable(getActivity().getFilesDir().getAbsolutePath() + "/demodir/" + gifname);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.get_resource_error_str), Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }
        mGifDrawable.start();
        int gifwidth = mGifDrawable.getIntrinsicWidth();
        int gifheight = mGifDrawable.getIntrinsicHeight();
        final DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        RelativeLayout.LayoutParams params;
        params = (RelativeLayout.LayoutParams) mGifIV.getLayoutParams();
        params.width = dm.widthPixels;
        // The height keeps the GIF's aspect ratio at full screen width; for example, a 400x300 GIF
        // on a 1080-pixel-wide screen gets a height of 1080 * 300 / 400 = 810.
        params.height = (int) ((double) gifheight / gifwidth * params.width);
        mGifIV.setLayoutParams(params);
        mGifIV.setBackgroundDrawable(mGifDrawable);
    }

    /**
     * Does nothing until setReady or changeGif has loaded a drawable.
     */
    public void controlGif(boolean run) {
        if (mGifDrawable != null) {
            if (run)
                mGifDrawable.start();
            else
                mGifDrawable.stop();
        }
    }

    /**
     * When colorChange is true, only the text color is set to the fixed ARGB value; otherwise
     * every "%" in section_str is replaced with str, and a null str leaves the text unchanged.
     */
    public void changeSectionTV(String str, boolean colorChange) {
        if (colorChange)
            mSectionNumTV.setTextColor(0xFF006C00);
        else {
            if (str != null)
                mSectionNumTV.setText(getResources().getString(R.string.section_str).replaceAll("%", str));
        }
    }

    /**
     * Runs only after every GIF is on disk. It shows the first demo stopped on its frame, sets the
     * section to 1 and the total to the list size, and then calls setFragementOver on the host,
     * which must be a DetailTrainActivity.
     */
    private void setReady() {
        mPercentTV.setVisibility(View.INVISIBLE);
        mProBar.setVisibility(View.INVISIBLE);
        try {
            if (mGifDrawable != null) {
                mGifDrawable.recycle();
                mGifDrawable = null;
            }
            mGifDrawable = new GifDrawable(getActivity().getFilesDir().getAbsolutePath() + "/demodir/" + demoNameList.get(0));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getResources().getString(R.string.get_resource_error_str), Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }
        // Left stopped until the host calls controlGif(true).
        mGifDrawable.stop();
        int gifwidth = mGifDrawable.getIntrinsicWidth();
        int gifheight = mGifDrawable.getIntrinsicHeight();
        final DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        RelativeLayout.LayoutParams params;
        params = (RelativeLayout.LayoutParams) mGifIV.getLayoutParams();
        params.width = dm.widthPixels;
        params.height = (int) ((double) gifheight / gifwidth * params.width);
        mGifIV.setLayoutParams(params);
        mGifIV.setBackgroundDrawable(mGifDrawable);
        mSectionNumTV.setText(getResources().getString(R.string.section_str).replaceAll("%", "1"));
        mSectionSumTV.setText(getResources().getString(R.string.gong_str).
                replaceAll("%", String.valueOf(demoNameList.size())));
        ((DetailTrainActivity) getActivity()).setFragementOver();
    }

    /**
     * The value is clamped to the maximum taken from the PROMAX argument.
     */
    public void setProgress(int progress) {
        mProgress.setProgress(progress);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycling releases the drawable's bitmap memory when the fragment is destroyed.
        if (mGifDrawable != null) {
            mGifDrawable.recycle();
            mGifDrawable = null;
        }
        // Cancels a request only if one is pending; while a callback is running, canCancel is
        // false and the handle is left alone.
        if (mRequestHandle != null && canCancel) {
            mRequestHandle.cancel(true);
            mRequestHandle = null;
        }
    }
}
