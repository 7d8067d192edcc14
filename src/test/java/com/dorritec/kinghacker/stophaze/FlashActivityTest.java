/*
 * Robolectric tests of the start-up flow: the intro pager, recording the device with the backend,
 * copying remote settings into preferences, the update prompt and its download, the egg popup, the
 * web page and moving on to the game. Each test seeds the backend through Bmob.console, launches
 * FlashActivity and calls idle before reading popups, toasts and started intents. Downloads come
 * from a local HttpServer started inside the test and stopped after it. waitFor spins the main
 * looper because the download runs on another thread.
 */
package com.dorritec.kinghacker.stophaze;

import static com.dorritec.kinghacker.stophaze.Host.idle;
import static com.dorritec.kinghacker.stophaze.Host.popup;
import static com.dorritec.kinghacker.stophaze.Host.tap;
import static com.dorritec.kinghacker.stophaze.Host.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.FindListener;

import com.dorritec.bmob.DefaultConfigure;
import com.dorritec.bmob.Eggs;
import com.dorritec.bmob.SystemUpdate;
import com.dorritec.bmob.UniqueID;
import com.dorritec.bmob.User;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FlashActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @After
    public void stopServer() {
        // Only tests that call serve start a server; the others leave the field null.
        if (server != null) {
            server.stop(0);
        }
    }

    private FlashActivity launch() {
        // idle is called before returning, so tests inspect the activity only after its queued
        // start-up work.
        FlashActivity activity = Robolectric.buildActivity(FlashActivity.class).setup().get();
        idle();
        return activity;
    }

    private List<User> users() {
        List<User> users = new ArrayList<>();
        // The query's callback fills the list and idle lets it arrive before the list is returned;
        // an error leaves the list empty.
        new BmobQuery<User>().findObjects(app, new FindListener<User>() {
            @Override
            public void onSuccess(List<User> list) {
                users.addAll(list);
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        idle();
        return users;
    }

    /** Serves the file at /StopHaze.apk on this machine; returns the base URL. */
    private String serve(byte[] apk) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/StopHaze.apk", exchange -> {
            // Every request gets a 200 with the exact body length, so downLoadFile's response-code
            // check passes and the file receives exactly these bytes.
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Lets the main looper run until the download's worker has given a result. */
    private static <T> T waitFor(Supplier<T> result) {
        T value = null;
        // Gives up after ten seconds and returns null, which the caller's assertions then fail on.
        for (long end = System.currentTimeMillis() + 10000; value == null && System.currentTimeMillis() < end; ) {
            // Each pass runs the main-thread messages the worker has posted, including
            // startDownload, which the worker blocks on until it has run.
            shadowOf(Looper.getMainLooper()).idle();
            value = result.get();
        }
        return value;
    }

    private void addUpdate(String version, String url) {
        // Stores one update record; in these tests version 1.0 gives no prompt, while 1.1 and 2.0
        // do.
        Bmob.console(app, SystemUpdate.class, "appName", "StopHaze", "version", version,
                "file", new BmobFile(url), "tips", "新版本来了");
    }

    private void addEgg(String mac, String content, String actionURL) {
        // Stores one egg record with fixed button texts, which eggOpensItsPageAndClosesTheIntro
        // reads back from the popup.
        Bmob.console(app, Eggs.class, "objectMac", mac, "content", content,
                "confirmText", "去看看", "cancleText", "不了", "actionURL", actionURL);
    }

    @Test
    public void startShowsFullScreenIntroOfTwoPages() {
        FlashActivity activity = launch();

        assertFalse(activity.getSupportActionBar().isShowing());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(2, activity.pagerView.getAdapter().getCount());
        activity.pagerView.setCurrentItem(1);
        idle();
        assertEquals("让我们一起来种树，把雾霾围住，阻止雾霾入侵我们的城市，一起来保卫我们的城市吧",
                ((TextView) activity.pagerView.getChildAt(1).findViewById(R.id.item_text)).getText().toString());
        // With no update or egg records seeded, start-up shows no popup at all.
        assertNull(popup());
    }

    @Test
    public void deviceIsRecordedThenCountedOnEachStart() {
        launch();
        List<User> users = users();
        assertEquals(1, users.size());
        User user = users.get(0);
        assertEquals(UniqueID.getInstance(app).getWlanMac(), user.getWlanMac());
        assertEquals(Integer.valueOf(1), user.getLoginCount());
        // endsWith allows whatever text comes before the model in the stored value.
        assertTrue(user.getPhoneModel().endsWith("型号" + Build.MODEL));
        assertEquals(Build.VERSION.SDK, user.getSDKversion());
        assertEquals(Build.VERSION.RELEASE, user.getSystemRelease());

        // A second launch from the same device must update the one record rather than add another,
        // so the count goes from 1 to 2.
        launch();
        users = users();
        assertEquals(1, users.size());
        assertEquals(Integer.valueOf(2), users.get(0).getLoginCount());
    }

    @Test
    public void firstRemoteConfigureGoesToThePreferences() {
        // Two configure records are stored; the preferences must match the first, whose values
        // differ from the second's in every field checked.
        Bmob.console(app, DefaultConfigure.class, "isShareEnable", true, "isUrl", false,
                "shareUrl", "http://127.0.0.1/unused", "shareFile", new BmobFile("http://127.0.0.1/share.html"),
                "shareButtonText", "晒一晒", "shareDesc", "用了<tree>棵树");
        Bmob.console(app, DefaultConfigure.class, "isShareEnable", false, "isUrl", true);
        launch();

        SharedPreferences preferences = app.getSharedPreferences("StopHaze", Context.MODE_PRIVATE);
        assertTrue(preferences.getBoolean("isShare", false));
        // With isUrl false, the stored URL is the shareFile's address, not shareUrl.
        assertEquals("http://127.0.0.1/share.html", preferences.getString("URL", null));
        assertEquals("晒一晒", preferences.getString("shareButtonText", null));
        assertEquals("用了<tree>棵树", preferences.getString("shareDesc", null));
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        byte[] apk = {1, 2, 3, 4};
        // Version 2.0 is newer than the app's, so start-up shows the update popup with the
        // record's tips.
        addUpdate("2.0", serve(apk) + "/StopHaze.apk");
        FlashActivity activity = launch();
        assertEquals("新版本来了", text(popup(), R.id.taoImage));

        tap(popup(), R.id.confirm);
        // The installer intent is started only after the worker finishes, so the test spins the
        // looper until it appears.
        Intent installer = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        File file = new File(installer.getData().getPath());
        assertEquals("StopHaze.apk", file.getName());
        // The file must hold exactly the served bytes, under the URL's last path segment, as
        // downLoadFile names it.
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        idle();
        // The latest dialog must be closed once the download ends, and a successful download
        // raises no toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void sameVersionShowsNoPromptAndGoesOnToTheEggs() {
        // Equal versions skip the prompt, so start-up goes straight on to the egg.
        addUpdate("1.0", "http://127.0.0.1:1/StopHaze.apk");
        addEgg("ALL", "彩蛋", "NULL");
        launch();
        assertEquals("彩蛋", text(popup(), R.id.taoImage));
    }

    @Test
    public void updateCancelGoesOnToTheEggsAndAFailedDownloadIsToasted() {
        // Nothing listens on port 1, so confirming the update later makes the connection fail.
        addUpdate("1.1", "http://127.0.0.1:1/StopHaze.apk");
        addEgg("ALL", "彩蛋", "NULL");
        launch();
        tap(popup(), R.id.cancle);
        assertEquals("彩蛋", text(popup(), R.id.taoImage));

        // The prompt comes back on the next launch; this time it is confirmed, and the failure
        // gives a toast instead of an installer intent.
        FlashActivity activity = launch();
        assertEquals("新版本来了", text(popup(), R.id.taoImage));
        tap(popup(), R.id.confirm);
        waitFor(() -> ShadowToast.getLatestToast());
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void eggOpensItsPageAndClosesTheIntro() {
        addEgg("ALL", "春节快乐", "http://127.0.0.1/egg.html");
        FlashActivity activity = launch();
        assertEquals("春节快乐", text(popup(), R.id.taoImage));
        assertEquals("去看看", text(popup(), R.id.confirm));
        assertEquals("不了", text(popup(), R.id.cancle));

        tap(popup(), R.id.confirm);
        // Confirming the egg starts the web page with the egg's URL and finishes the intro.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SHWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1/egg.html", intent.getStringExtra("webUrl"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webPageShowsTheGivenUrl() {
        Intent intent = new Intent(app, SHWebViewActivity.class).putExtra("webUrl", "http://127.0.0.1/egg.html");
        SHWebViewActivity activity = Robolectric.buildActivity(SHWebViewActivity.class, intent).setup().get();
        // The WebView is the activity's whole content view, so it is the first child of the
        // content frame.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1/egg.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void scrollingPastTheLastPageStartsTheGameOnce() {
        FlashActivity activity = launch();
        // Back is swallowed while the intro shows, so the activity must not finish.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());

        // A drag from the first page only turns to the second page; the game is not started.
        drag(activity);
        assertEquals(1, activity.pagerView.getCurrentItem());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The first drag on the last page starts the game; the null check after the game intent
        // proves the next drag does not start it again.
        drag(activity);
        drag(activity);
        assertEquals(GameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    private void drag(FlashActivity activity) {
        activity.pagerView.beginFakeDrag();
        // Dragging left by 80% of the width is enough to turn to the next page, or to push past
        // the last one.
        activity.pagerView.fakeDragBy(-activity.pagerView.getWidth() * 0.8f);
        activity.pagerView.endFakeDrag();
        // the frames a display draws: the pager settles on the page as it is drawn
        View window = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // Two idle-and-draw rounds, then a final idle, let the scroll state settle to idle, so
        // PagerView's listener sees how the drag ended.
        for (int i = 0; i < 2; i++) {
            idle();
            window.draw(new Canvas(frame));
        }
        idle();
    }
}
