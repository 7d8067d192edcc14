/*
 * Robolectric tests of the game screen: the level chooser, planting trees and the haze's moves,
 * winning, losing, ranking against stored scores, sharing and leaving. open builds GameActivity
 * and gives it window focus, while play also initialises the backend and picks the first level.
 * The board is read back through the view tree as a 9×9 grid of ImageViews, and each cell's
 * drawable resource tells sand, tree or haze apart. arrange reaches the private gameView by
 * reflection to lay out a known board, so a test can reach a win or a loss in a few plants.
 */
package com.dorritec.kinghacker.stophaze;

import static com.dorritec.kinghacker.stophaze.Host.assertEndsApp;
import static com.dorritec.kinghacker.stophaze.Host.idle;
import static com.dorritec.kinghacker.stophaze.Host.popup;
import static com.dorritec.kinghacker.stophaze.Host.tap;
import static com.dorritec.kinghacker.stophaze.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.dorritec.bmob.DefaultConfigure;
import com.dorritec.bmob.GameScore;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /** The haze's start and its six neighbours on the hex grid, as {x, y}. */
    private static final int[][] CENTRE = {{4, 4}, {3, 4}, {5, 4}, {4, 3}, {5, 3}, {4, 5}, {5, 5}};

    private final Application app = RuntimeEnvironment.getApplication();
    private GameActivity activity;

    /** The game as the intro leaves it; its window gains focus and shows the level chooser. */
    private void open() {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        // The chooser appears only once the window has focus;
        // levelChooserSelectsOnFirstTapAndStartsOnSecond checks that there is no popup before
        // this.
        controller.windowFocusChanged(true);
        idle();
        activity = controller.get();
    }

    /** Starts the first level, with the backend as the intro initialises it. */
    private void play() {
        // backendErrorOnTheRankHasNoRank skips this call and gets a failed rank query, which shows
        // the backend must be initialised for ranking to work.
        Bmob.initialize(app, "YOUR_BMOB_APP_ID");
        open();
        tap(popup(), R.id.city_1);
    }

    private ViewGroup board() {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private ImageView cell(int x, int y) {
        // Grid rows start at child 1 of the board, so row y is child y + 1; each cell is a
        // container whose first child is the image.
        return (ImageView) ((ViewGroup) ((ViewGroup) board().getChildAt(y + 1)).getChildAt(x)).getChildAt(0);
    }

    private int image(int x, int y) {
        // The resource the drawable was created from identifies the cell, compared against
        // R.mipmap.sand, tree and haze.
        return shadowOf(cell(x, y).getDrawable()).getCreatedFromResId();
    }

    private List<int[]> cells(int image) {
        List<int[]> found = new ArrayList<>();
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                if (image(x, y) == image) {
                    found.add(new int[]{x, y});
                }
            }
        }
        return found;
    }

    /**
     * Clicks the image's parent container and then runs the looper, so the haze's move and any
     * resulting popup are in place before the test reads the board.
     */
    private void plant(int x, int y) {
        ((View) cell(x, y).getParent()).performClick();
        idle();
    }

    private String trees() {
        return text(board(), R.id.treeNum);
    }

    /** Lays out the board of the running game: each cell but the haze's gets the image asked for. */
    private void arrange(Layout layout) throws Exception {
        Field field = GameActivity.class.getDeclaredField("gameView");
        field.setAccessible(true);
        GameView gameView = (GameView) field.get(activity);
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                // The haze's cell (4,4) is skipped so the haze keeps its place; every other cell
                // is overwritten, which removes the level's own trees.
                if (x != 4 || y != 4) {
                    gameView.setState(new Point(x, y), layout.isTree(x, y) ? GameView.treeImage : GameView.normalImage);
                }
            }
        }
    }

    interface Layout {
        boolean isTree(int x, int y);
    }

    /** Closes five of the haze's ways; planting at (5, 5) closes the last. */
    private void arrangeWin() throws Exception {
        // Trees on CENTRE entries 1 to 5, i.e. (3,4), (5,4), (4,3), (5,3) and (4,5), leave (5,5)
        // as the haze's only free neighbour.
        arrange((x, y) -> Arrays.stream(CENTRE, 1, 6).anyMatch(c -> c[0] == x && c[1] == y));
    }

    private List<GameScore> scores() {
        List<GameScore> scores = new ArrayList<>();
        new BmobQuery<GameScore>().findObjects(app, new FindListener<GameScore>() {
            @Override
            public void onSuccess(List<GameScore> list) {
                scores.addAll(list);
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        // As in the intro tests, idle lets the query's callback fill the list before it is
        // returned.
        idle();
        return scores;
    }

    private void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void levelChooserSelectsOnFirstTapAndStartsOnSecond() {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        idle();
        assertNull(popup());
        controller.windowFocusChanged(true);
        idle();
        activity = controller.get();
        View chooser = popup();
        assertEquals("A城市\n轻度雾霾", text(chooser, R.id.introduce));

        tap(chooser, R.id.city_2);
        assertEquals("B城市\n中度雾霾", text(chooser, R.id.introduce));
        // The first tap on city 2 only selects it: its description shows and it animates, the
        // previously selected city stops animating, and the same popup stays open.
        assertNotNull(chooser.findViewById(R.id.city_2).getAnimation());
        assertNull(chooser.findViewById(R.id.city_1).getAnimation());
        assertSame(chooser, popup());

        tap(chooser, R.id.city_2);
        assertNull(popup());
        assertEquals("中度雾霾", text(board(), R.id.degree));
        // The second tap on the selected city starts level 2 with 15 trees in hand.
        assertEquals("树苗：15", trees());
    }

    @Test
    public void gameRestoredFromSavedStateOffersTheLevelsAgain() {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        // A game rebuilt from saved state offers the chooser again, here without any window-focus
        // event.
        controller.recreate();
        idle();
        activity = controller.get();
        tap(popup(), R.id.city_1);
        assertEquals("轻度雾霾", text(board(), R.id.degree));
    }

    @Test
    public void plantingATreeMovesTheHazeOneStep() {
        play();
        // Level 1 starts with 12 trees on the board, the haze in the centre and 20 trees in hand,
        // as the later counts show.
        assertEquals(12, cells(R.mipmap.tree).size());
        assertEquals(R.mipmap.haze, image(4, 4));

        ((View) cell(8, 8).getParent()).performClick();
        // The click above was not followed by idle, so the haze's new cell is read while its
        // TranslateAnimation is still attached.
        int[] haze = cells(R.mipmap.haze).get(0);
        assertTrue(cell(haze[0], haze[1]).getAnimation() instanceof TranslateAnimation);
        idle();
        // One planting spends one tree, 20 down to 19, and the haze moves from the centre to one
        // of its six neighbours.
        assertEquals("树苗：19", trees());
        assertEquals(R.mipmap.tree, image(8, 8));
        assertEquals(R.mipmap.sand, image(4, 4));
        assertTrue(Arrays.stream(CENTRE, 1, 7).anyMatch(c -> Arrays.equals(c, haze)));

        // Planting on an existing tree or on the haze does nothing: the count stays at 19 and the
        // haze stays put.
        plant(8, 8);
        plant(haze[0], haze[1]);
        assertEquals("树苗：19", trees());
        assertEquals(R.mipmap.haze, image(haze[0], haze[1]));
    }

    @Test
    public void hazeOnTheRingLosesAndRetryDealsANewBoard() throws Exception {
        play();
        // Clears every cell but the haze's, so planting down the far column never blocks it and it
        // walks to the edge.
        arrange((x, y) -> false);
        // Plants (8,0), (8,1) and so on until a popup appears; the haze needs four moves from
        // (4,4) to reach the border, so four trees are used.
        for (int y = 0; popup() == null; y++) {
            plant(8, y);
        }
        int[] haze = cells(R.mipmap.haze).get(0);
        assertTrue(haze[0] == 0 || haze[0] == 8 || haze[1] == 0 || haze[1] == 8);
        assertEquals("真遗憾，没能阻止雾霾入侵城市，城市已经沦陷于雾霾中，如果时间可以倒流，你愿意再为城市而战吗？",
                text(popup(), R.id.taoImage));
        GameScore score = scores().get(0);
        assertFalse(score.getIsWin());
        assertEquals(Integer.valueOf(4), score.getUsedTree());
        // Level 1 is stored as gameLevel 0.
        assertEquals(Integer.valueOf(0), score.getGameLevel());

        tap(popup(), R.id.confirm);
        assertNull(popup());
        // Retry restores the full hand of 20 and a fresh level-1 board with the haze back in the
        // centre.
        assertEquals("树苗：20", trees());
        assertEquals(R.mipmap.haze, image(4, 4));
        assertEquals(12, cells(R.mipmap.tree).size());
    }

    @Test
    public void runningOutOfTreesLosesAndLeaveEndsTheApp() throws Exception {
        play();
        // the haze is walled in around the centre; the first twenty cells of the top rows are free
        arrange((x, y) -> Arrays.stream(CENTRE).noneMatch(c -> c[0] == x && c[1] == y) && y * 9 + x >= 20);
        // The free cells are those with y*9 + x below 20: rows 0 and 1 plus (0,2) and (1,2). i % 9
        // and i / 9 map i = 0..19 back onto exactly those cells. The haze can move only among the
        // CENTRE cells, so the game ends when the 20 trees run out.
        for (int i = 0; i < 20; i++) {
            plant(i % 9, i / 9);
        }
        assertEquals("真遗憾，树苗用完了，没能阻止雾霾入侵城市，城市已经沦陷于雾霾中，如果时间可以倒流，你愿意再为城市而战吗？",
                text(popup(), R.id.taoImage));
        // Cancel on the out-of-trees popup ends the app.
        assertEndsApp(() -> tap(popup(), R.id.cancle));
    }

    @Test
    public void trappedHazeWinsWithItsRankThenALevelMustBePicked() throws Exception {
        play();
        arrangeWin();
        ((View) cell(5, 5).getParent()).performClick();
        // The click was made without idle, so the dialog shown while the result is worked out is
        // still open here and closes once the looper runs.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With no other scores stored, the rank is 1 and one tree was used.
        assertEquals("恭喜你，全国排名第 1\n消耗树苗：1", text(popup(), R.id.rankText));
        // The share button stays hidden because no configure record in this test enables sharing.
        assertEquals(View.GONE, popup().findViewById(R.id.share).getVisibility());
        GameScore score = scores().get(0);
        assertTrue(score.getIsWin());
        assertEquals(Integer.valueOf(1), score.getUsedTree());

        // After a win, confirm opens the level chooser rather than restarting, and picking city 1
        // deals a fresh board.
        tap(popup(), R.id.confirm);
        tap(popup(), R.id.city_1);
        assertNull(popup());
        assertEquals("树苗：20", trees());
        assertEquals(12, cells(R.mipmap.tree).size());
    }

    @Test
    public void rankCountsOnlyWinsAtThisLevelWithNoMoreTreesUsed() throws Exception {
        // Columns are gameLevel, usedTree and isWin. Only the level-0 wins using at most one tree,
        // (0,1) and (0,0), rank ahead, so this one-tree win is 3rd. The two-tree win, the level-1
        // win and the loss are not counted.
        Object[][] rows = {{0, 1, true}, {0, 0, true}, {0, 2, true}, {1, 1, true}, {0, 1, false}};
        for (Object[] row : rows) {
            Bmob.console(app, GameScore.class, "wlanMac", "other", "gameLevel", row[0], "usedTree", row[1], "isWin", row[2]);
        }
        play();
        arrangeWin();
        plant(5, 5);
        assertEquals("恭喜你，全国排名第 3\n消耗树苗：1", text(popup(), R.id.rankText));
    }

    @Test
    public void offlineWinHasNoRankAndSavesNothingAndRestEndsTheApp() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, UniqueID.isNetworkAvailable reports false, and the win is
        // neither uploaded nor ranked.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        play();
        arrangeWin();
        plant(5, 5);
        assertEquals("网络异常，排名不准确", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, popup().findViewById(R.id.rankText).getVisibility());
        assertTrue(scores().isEmpty());
        assertEndsApp(() -> tap(popup(), R.id.cancle));
    }

    @Test
    public void backendErrorOnTheRankHasNoRank() throws Exception {
        // Unlike play, this leaves the backend uninitialised, so the rank query fails with the
        // same toast and hidden rank as when offline.
        open();
        tap(popup(), R.id.city_1);
        arrangeWin();
        plant(5, 5);
        assertEquals("网络异常，排名不准确", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, popup().findViewById(R.id.rankText).getVisibility());
        assertEquals("你好，我是市长，非常感谢你保卫了我们这个城市，还我们清新的空气!", text(popup(), R.id.taoImage));
    }

    @Test
    public void shareAfterAWinSendsTextAndUrlToWeChat() throws Exception {
        Bmob.console(app, DefaultConfigure.class, "isShareEnable", true, "isUrl", true,
                "shareUrl", "http://127.0.0.1/share", "shareButtonText", "去炫耀",
                "shareDesc", "我在<degree>只用<tree>棵树，全国第<rank>名");
        // The game reads its share settings from the preferences the intro fills from the first
        // configure record, so FlashActivity is launched once first.
        Robolectric.buildActivity(FlashActivity.class).setup();
        idle();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registering a package with WeChat's name lets the SDK send its intent, which the test
        // then reads back.
        shadowOf(app.getPackageManager()).installPackage(weChat);
        play();
        arrangeWin();
        plant(5, 5);
        assertEquals("去炫耀", text(popup(), R.id.share));

        tap(popup(), R.id.share);
        tap(popup(), R.id.shareFC);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(intent.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        // The <degree>, <tree> and <rank> placeholders in shareDesc become the level name, the
        // trees used and the rank, and the URL gains rank and tree parameters.
        assertEquals("我在轻度雾霾只用1棵树，全国第1名", req.message.description);
        assertEquals("http://127.0.0.1/share?rank=1&tree=1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }

    @Test
    public void levelButtonOpensAChooserThatTapsOutsideClose() {
        play();
        tap(board(), R.id.degree);
        View chooser = popup();
        // An ACTION_OUTSIDE touch on the chooser's root view closes it, as a tap outside a popup
        // would.
        chooser.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        idle();
        assertNull(popup());

        tap(board(), R.id.degree);
        tap(popup(), R.id.city_3);
        tap(popup(), R.id.city_3);
        // Level 3 gives 22 trees in hand and only 5 on the board, with the haze again in the
        // centre.
        assertEquals("重度雾霾", text(board(), R.id.degree));
        assertEquals("树苗：22", trees());
        assertEquals(5, cells(R.mipmap.tree).size());
        assertEquals(R.mipmap.haze, image(4, 4));
    }

    @Test
    public void backAsksBeforeLeaving() {
        play();
        pressBack();
        assertEquals("雾霾还没有消灭，你真的不管我了吗？", text(popup(), R.id.taoImage));
        // Cancelling keeps the game running, which the plant after it confirms.
        tap(popup(), R.id.cancle);
        assertNull(popup());
        plant(8, 8);
        assertEquals("树苗：19", trees());

        pressBack();
        // Confirming on the second back press ends the app.
        assertEndsApp(() -> tap(popup(), R.id.confirm));
    }
}
