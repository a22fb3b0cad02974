/*
 * Robolectric tests drive DetailTrainActivity through downloading, caching and timing a training
 * part, against a local HttpServer that serves files from stubs/demoserver. Before each test,
 * startServer binds a free port and points the static GetGifsRestClient.BASE_URL at it. The fields
 * answer and cutBody choose a full, truncated or error reply, and requests counts every hit. Each
 * test seeds preferences with store, opens the screen, waits with await until it can start or is
 * finishing, then moves the main looper clock on with runFor and checks DAYCOUNT and PARTCOUNT.
 */
package com.quanelor.bruceleeinchpowerpunchtrain;

import static com.quanelor.bruceleeinchpowerpunchtrain.StartTest.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import pl.droidsonroids.gif.GifDrawable;

/** Training a part, against an in-process demo server that serves stubs/demoserver. */
@RunWith(RobolectricTestRunner.class)
public class TrainTest {

    /**
     * Relative to the working directory; a request path such as /stance.gif is resolved inside it.
     */
    private static final File DEMOS = new File("stubs/demoserver");
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Atomic because the server's handler thread increments it while the test thread reads it.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /** What the server answers: 200 with the file, 200 with a cut body, or this HTTP status. */
    private int answer = 200;
    /**
     * When true, the last 10 bytes are dropped, so the file no longer has the length the app
     * expects.
     */
    private boolean cutBody = false;
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back below; backlog 0 takes the system
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] body = Files.readAllBytes(new File(DEMOS, exchange.getRequestURI().getPath()).toPath());
            if (cutBody)
                body = java.util.Arrays.copyOf(body, body.length - 10);
            exchange.getResponseHeaders().set("Content-Type", "image/gif");
            // A length of -1 means no response body, so error statuses are sent with headers only.
            exchange.sendResponseHeaders(answer, answer == 200 ? body.length : -1);
            // Closing the body stream ends the exchange, which is needed even when nothing is
            // written.
            try (OutputStream out = exchange.getResponseBody()) {
                if (answer == 200)
                    out.write(body);
            }
        });
        server.start();
        // BASE_URL is static, so each test sets it to its own server's port, with the trailing
        // slash.
        GetGifsRestClient.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        // A delay of 0 closes the server at once and frees the port for the next test.
        server.stop(0);
    }

    /**
     * commit writes synchronously, so the activity sees these values when it is created.
     */
    private void store(int day, int part, boolean switches) {
        prefs.edit().putInt("DAYCOUNT", day).putInt("PARTCOUNT", part).putString("STR", CounterGenerator.makeStr(day))
                .putBoolean("SOUNDSWITCH", switches).putBoolean("SHOWTIPDLGSWITCH", switches).commit();
    }

    private DetailTrainActivity train(int day, int part) {
        // The tests pass 0 for the day stored as DAYCOUNT 1, so COURSEDAY appears to count from
        // zero, unlike the stored counters.
        Intent intent = new Intent(app, DetailTrainActivity.class).putExtra("COURSEDAY", day).putExtra("PARTNO", part);
        return Robolectric.buildActivity(DetailTrainActivity.class, intent).setup().get();
    }

    /** Runs the main looper until the screen is ready to start or finishing, or 10 s have passed. */
    private static void await(Activity activity) throws InterruptedException {
        // 200 rounds with a 50 ms sleep each bound the wait at about 10 s.
        for (int i = 0; i < 200; i++) {
            // Runs the posted main-thread tasks, including results handed back by the download.
            shadowOf(Looper.getMainLooper()).idle();
            if (activity.isFinishing() || activity.findViewById(R.id.detail_train_control_btn).isEnabled())
                return;
            // A real sleep gives the background download time to progress; idling alone does not
            // advance it.
            Thread.sleep(50);
        }
    }

    /** Runs the main looper's clock on; half a second more allows for the layout passes. */
    private static void runFor(int seconds) {
        // For example, runFor(10) idles the looper for 10,500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000 + 500));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static GifDrawable shownGif(Activity activity) {
        return (GifDrawable) activity.findViewById(R.id.video_train_fragment_gif_iv).getBackground();
    }

    @Test
    public void partFromItsRowDownloadsThenRunsSectionBySectionAndIsRecorded() throws Exception {
        // Day 1, part 1, with sound and the tip dialog both on.
        store(1, 1, true);
        ActivityController<PartActivity> parts = CourseTest.parts(0);
        Intent intent = CourseTest.clickRow(parts.get(), R.id.part_listview, 0);
        // The part list is paused and stopped so that it can be restarted at the end and reload
        // its rows.
        parts.pause().stop();

        DetailTrainActivity train = Robolectric.buildActivity(DetailTrainActivity.class, intent).setup().get();
        // The tip dialog appears because SHOWTIPDLGSWITCH was stored as true.
        assertEquals(app.getString(R.string.tip_dlg_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        await(train);
        // One request for each of the part's two GIFs.
        assertEquals(2, requests.get());
        for (String name : new String[] { "stance.gif", "breath.gif" })
            assertEquals(ConstDemoInfoContent.demoInfoMap.get(name).getmGifSize(),
                    new File(app.getFilesDir(), "demodir/" + name).length());
        assertEquals("100%", text(train, R.id.video_train_fragment_percent_tv));
        assertEquals("第1节", text(train, R.id.video_train_fragment_sectionnum_tv));
        assertEquals("共2节", text(train, R.id.video_train_fragment_sectionsum_tv));
        GifDrawable first = shownGif(train);
        // The width comes from the downloaded file's GIF header; the animation does not run until
        // the control button is pressed.
        assertEquals(80, first.getIntrinsicWidth());
        assertFalse(first.isRunning());

        train.findViewById(R.id.detail_train_control_btn).performClick();
        assertTrue(first.isRunning());
        // After 10 s the second section is showing with a new running GIF, one tone has played,
        // and PARTCOUNT has not yet moved.
        runFor(10);
        assertEquals("第2节", text(train, R.id.video_train_fragment_sectionnum_tv));
        assertTrue(shownGif(train) != first && shownGif(train).isRunning());
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(1, prefs.getInt("PARTCOUNT", 0));
        // Five more seconds, 15 in total, finish the part: the progress bar is full, PARTCOUNT
        // goes from 1 to 2 and the day is unchanged.
        runFor(5);
        ProgressBar progress = train.findViewById(R.id.video_train_fragment_progress);
        assertEquals(progress.getMax(), progress.getProgress());
        assertEquals(0xFF006C00, ((TextView) train.findViewById(R.id.video_train_fragment_sectionnum_tv)).getCurrentTextColor());
        assertEquals(2, prefs.getInt("PARTCOUNT", 0));
        assertEquals(1, prefs.getInt("DAYCOUNT", 0));

        parts.restart().start().resume();
        assertEquals(app.getString(R.string.finish_str), CourseTest.row(parts.get(), R.id.part_listview, 0, "STATUSDESC"));
    }

    /** Trains day 1's last part, its GIFs already cached, from start to end. */
    private DetailTrainActivity trainDayOneLastPartFromTheCache() throws Exception {
        // Placing both GIFs in demodir beforehand makes the screen read them from the cache, so
        // the server gets no requests.
        File dir = new File(app.getFilesDir(), "demodir");
        dir.mkdirs();
        for (String name : new String[] { "punch.gif", "relax.gif" })
            Files.copy(new File(DEMOS, name).toPath(), new File(dir, name).toPath());
        DetailTrainActivity train = train(0, 1);
        await(train);
        train.findViewById(R.id.detail_train_control_btn).performClick();
        // 15 s covers both sections, as in the first test.
        runFor(15);
        return train;
    }

    @Test
    public void lastPartOfTheDayFromTheCacheMovesTheDayOnAndTheNextStartPasses() throws Exception {
        // PARTCOUNT 2 on day 1 makes this part the current one; the switches are off, so no dialog
        // and no tone.
        store(1, 2, false);
        trainDayOneLastPartFromTheCache();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, requests.get());
        // Finishing the day's last part moves DAYCOUNT from 1 to 2 and resets PARTCOUNT to 1.
        assertEquals(2, prefs.getInt("DAYCOUNT", 0));
        assertEquals(1, prefs.getInt("PARTCOUNT", 0));
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());

        // Both permissions are granted so that the welcome screen moves on after its 3 s instead
        // of asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        runFor(3);
        assertEquals(MainActivity.class.getName(), nextScreen(welcome));
    }

    @Test
    public void partTrainedAgainChangesNoCount() throws Exception {
        // Day 2 is already past the part being trained, so neither count changes and the button
        // shows the finish text.
        store(2, 1, false);
        DetailTrainActivity train = trainDayOneLastPartFromTheCache();
        assertEquals(app.getString(R.string.train_finish_str), text(train, R.id.detail_train_control_btn));
        assertEquals(2, prefs.getInt("DAYCOUNT", 0));
        assertEquals(1, prefs.getInt("PARTCOUNT", 0));
    }

    /**
     * Shared by the failure tests: opening day 0, part 0, with nothing cached, must end in
     * finishing with the given toast.
     */
    private void assertEndsWith(int toast) throws InterruptedException {
        store(1, 1, false);
        DetailTrainActivity train = train(0, 0);
        await(train);
        assertTrue(train.isFinishing());
        assertEquals(app.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineEndsWithTheNetworkToast() throws Exception {
        // With no active default network, the screen gives up before sending any request.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        assertEndsWith(R.string.network_cant_use_str);
        assertEquals(0, requests.get());
    }

    @Test
    public void wrongSizeEndsWithTheErrorToast() throws Exception {
        // The short body fails the size check, and the partial file is not left behind in demodir.
        cutBody = true;
        assertEndsWith(R.string.network_error_str);
        assertFalse(new File(app.getFilesDir(), "demodir/stance.gif").exists());
    }

    @Test
    public void httpErrorEndsWithTheErrorToast() throws Exception {
        // A 404 status with no body.
        answer = 404;
        assertEndsWith(R.string.network_error_str);
    }
}
