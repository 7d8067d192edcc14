/*
 * Runs the rounds of a haze-containment game on a hex-offset 9×9 grid inside a given LinearLayout.
 * The constructor reads share settings from the StopHaze preferences, applies the difficulty and
 * builds the board with the haze at the centre and random preset trees. Each accepted tap plants a
 * tree, then hazeMove asks BFSStrategy for the haze's next cell. Reaching the border or running
 * out of trees is a loss; no possible move is a win, ranked by counting matching GameScore
 * records. The state grid stores image resource ids, so those ids double as cell states.
 */
package com.dorritec.kinghacker.stophaze;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.CountListener;

import com.dorritec.bmob.GameScore;
import com.dorritec.bmob.UniqueID;
import com.dorritec.share.ShareToast;

import java.util.ArrayList;
import java.util.List;

public class GameView {

    /**
     * Board side length; with 9 the haze start (4, 4) is the exact centre.
     */
    private final short cellNum = 9;//房子个数
    private Context context;
    private FrameLayout[][] cell;//房子
    /**
     * Indexed [row][column] and holding normalImage, hazeImage or treeImage; BFSStrategy reads
     * this grid to plan the haze's moves.
     */
    private int[][] state;//房子状态
    private Point hazePoint;//烟雾位置
    /**
     * Cleared when a tap is accepted and set again only when the haze moves without ending the
     * game, so taps during a dialog or after a loss are ignored.
     */
    private boolean isYourTurn = true;//是你行动？
    //各状态图片
    static public int normalImage, hazeImage, treeImage;
    /**
     * Trees placed at random at the start of each round; setMode overwrites this value.
     */
    private short existTree = 12;
    private TextView treeNumTextView;
    private SHButton degreeTextView;
    /**
     * Trees the player may plant per round; setMode replaces it for the EASY, MIDDLE and DIFFICULT
     * modes.
     */
    private int treeNum = 30;
    /**
     * Trees still available; treeNum - currentTreeNum is the number used, which is saved and shown
     * on a win.
     */
    private int currentTreeNum;
    /**
     * Direction of the haze's last step; null until its first move, so the initial haze placement
     * does not slide.
     */
    private PointType pointType = null;
    private TranslateAnimation translateAnimation;
    /**
     * Created on first need and reused by every end-of-game dialog, each of which replaces its
     * texts and listener.
     */
    private SHToast shToast = null;
    private View rootView;
    private ProgressDialog progressDialog;
    private OnClickListener onClickListener;
    private int currentMode;
    /**
     * Set by setMode, shown on the degree button and substituted for <degree> in the share text.
     */
    private String degree = "";
    private boolean isShare;
    private String shareUrl;
    private String shareButtonText;
    private String shareDesc;

    //3个参数，上下文，游戏所在layout，难度
    public GameView(Context context, View rootView, int mode) {
        this.context = context;
        currentMode = mode;
        //初始化树和烟雾图片
        normalImage = R.mipmap.sand;
        hazeImage = R.mipmap.haze;
        treeImage = R.mipmap.tree;
        this.rootView = rootView;
        SharedPreferences sharedPreferences = context.getSharedPreferences("StopHaze", Context.MODE_PRIVATE);
        // Sharing stays off unless true was stored under isShare.
        isShare = sharedPreferences.getBoolean("isShare", false);
        shareUrl = sharedPreferences.getString("URL", "");
        shareButtonText = sharedPreferences.getString("shareButtonText", "去炫耀一下");
        String defaultShareDesc = "我只要<tree>棵树就把雾霾消灭了还不小心拿了全国第<rank>名，你呢？";
        shareDesc = sharedPreferences.getString("shareDesc", defaultShareDesc);
        rootView.setBackgroundColor(context.getResources().getColor(R.color.bgColor));
        // setMode must run before treeNum is copied and before initCells, which shows the tree
        // count and plants existTree trees.
        setMode(mode);
        currentTreeNum = treeNum;
        // rootView must be a LinearLayout; initCells empties it and rebuilds all its children.
        initCells((LinearLayout) rootView);
    }

    //初始化房子方阵
    private void initCells(LinearLayout root) {
        root.removeAllViews();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float screenWidth = displayMetrics.widthPixels;
        float screenHeight = displayMetrics.heightPixels;
        state = new int[cellNum][cellNum];
        cell = new FrameLayout[cellNum][cellNum];
        // Dividing the width by cellNum + 1 leaves room for the row offsets; a 1080-pixel-wide
        // screen gives 108-pixel cells.
        int unitLength = ((int) screenWidth) / (cellNum + 1);//每个房子的尺寸
        hazePoint = new Point(4, 4);
        //树数量布局
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.tool_layout, null);
        // The tool bar gets the height left after cellNum + 2 cell heights; at 1080×1920 that is
        // 1920 - 108 × 11 = 732 pixels.
        int itemHeight = (int) (screenHeight - unitLength * (cellNum + 2));
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(unitLength, unitLength);
        view.setLayoutParams(linearLayoutParams);
        //树木数量
        treeNumTextView = view.findViewById(R.id.treeNum);
        setTreeNum(treeNum);
        //难度系数
        degreeTextView = view.findViewById(R.id.degree);
        degreeTextView.setText(degree);
        // When the degree button's animation ends, the difficulty chooser opens; a pick resets the
        // board in the chosen mode.
        degreeTextView.setEndAnimalListener(new SHButton.EndAnimalListener() {
            @Override
            public void endAnimal() {
                showCityChoose(true);
            }
        });

        root.addView(view);
        //填充每个房子的位置
        for (int i = 0; i < cellNum; i++) {
            LinearLayout linearLayout = new LinearLayout(context);
            // Even rows sit half a cell right of odd rows, giving a hex layout. getPointType and
            // the haze animations rely on this offset.
            if ((i & 1) == 0) {
                // With 108-pixel cells even rows start at 81 pixels and odd rows at 27, a
                // half-cell difference of 54.
                linearLayout.setX(unitLength * 3 / 4);
            } else {
                linearLayout.setX(unitLength / 4);
            }
            for (int j = 0; j < cellNum; j++) {
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(cellParams);
                // Each cell is a FrameLayout with the sand background and one ImageView child,
                // into which setState draws the state image.
                cell[i][j] = new FrameLayout(context);
                cell[i][j].setLayoutParams(cellParams);
                //初始化状态
                cell[i][j].setBackground(context.getResources().getDrawable(normalImage));
                cell[i][j].addView(imageView);
                // Points are (column, row) while both arrays are indexed [row][column].
                Point point = new Point(j, i);
                setState(point, normalImage);
                // Listeners are attached once; reSetGame reuses these cells instead of rebuilding
                // them.
                setCellOnClickListener(point);
                linearLayout.addView(cell[i][j]);
            }
            root.addView(linearLayout);
        }
        // Drawn after the loop so it overwrites the centre cell, and before initTree so no preset
        // tree can land on the haze.
        setState(hazePoint, hazeImage);
        //种树
        initTree();
    }

    //房子点击事件
    private void setCellOnClickListener(final Point point) {
        cell[point.y][point.x].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empty cells are accepted, and only on the player's turn; the check also
                // clears the turn flag.
                if (checkClickState(point)) {
                    // The count drops before the check: with one tree left it reaches 0, the tree
                    // is still planted, and hazeMove then reports a loss unless the haze is
                    // trapped.
                    currentTreeNum--;//减少一棵树
                    if (currentTreeNum >= 0) {
                        setTreeNum(currentTreeNum);
                        setState(point, treeImage);
                        onClickListener.onClick(point);
                    }
                    hazeMove();
                }
            }
        });
    }

    //烟雾移动
    private void hazeMove() {
        // True means the haze moved to the new hazePoint and its old cell was already reset to
        // sand.
        if (BFS(false)) {
            setState(hazePoint, hazeImage);
            // Running out of trees is checked before the border, so a final move onto the edge
            // with no trees left shows the out-of-trees loss.
            if (currentTreeNum == 0) {
                //树没了，就是失败了
                onOutOfTree();
            } else if (checkIsOut(hazePoint)) {
                //烟雾出去了，就是失败了
                onFalure();
            } else {
                //暂时没胜负
                isYourTurn = true;
            }
        } else {
            // A haze that cannot move counts as a win; the rank is fetched first and the win
            // dialog is shown from there.
            getRank();
        }
    }

    public interface OnClickListener {
        //点击回调函数
        void onClick(Point point);
    }

    //设置状态
    public void setState(Point point, int type) {
        // Child 0 is the ImageView added to every cell in initCells.
        ImageView imageView = (ImageView) cell[point.y][point.x].getChildAt(0);
        //设置动画
        if (type == treeImage) {
            // New trees grow from their centre over 500 ms.
            ScaleAnimation scaleAnimation = new ScaleAnimation(
                    0.0f, 1.0f, 0.0f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(500);
            imageView.startAnimation(scaleAnimation);
        } else if (type == hazeImage && pointType != null) {
            Log.i("TAG", "" + imageView.getWidth());
            // Each case starts the image one step back along the move and slides it to rest; a
            // left move starts one width to the right, and diagonal steps shift half a width and
            // one height to match the half-cell row offset.
            switch (pointType) {
                case left:
                    translateAnimation = new TranslateAnimation(
                            imageView.getWidth(), 0, 0, 0);
                    break;
                case right:
                    translateAnimation = new TranslateAnimation(
                            -imageView.getWidth(), 0, 0, 0);
                    break;
                case leftUp:
                    translateAnimation = new TranslateAnimation(
                            imageView.getWidth() / 2, 0, imageView.getHeight(), 0);
                    break;
                case rightUp:
                    translateAnimation = new TranslateAnimation(
                            -imageView.getWidth() / 2, 0, imageView.getHeight(), 0);
                    break;
                case leftDown:
                    translateAnimation = new TranslateAnimation(
                            imageView.getWidth() / 2, 0, -imageView.getHeight(), 0);
                    break;
                case rightDown:
                    translateAnimation = new TranslateAnimation(
                            -imageView.getWidth() / 2, 0, -imageView.getHeight(), 0);
                    break;
            }
            translateAnimation.setDuration(300);
            imageView.startAnimation(translateAnimation);
        }
        // Image and state change together, keeping the grid in step with what is drawn.
        imageView.setImageResource(type);
        state[point.y][point.x] = type;
    }

    //检查房子状态
    private boolean checkClickState(Point point) {
        boolean flag = false;
        if (state[point.y][point.x] == normalImage && isYourTurn) {
            isYourTurn = false;
            flag = true;
        }
        return flag;
    }

    //BFS算法
    private boolean BFS(boolean isEasy) {
        boolean flag = false;
        // Built from the current grid each turn, so it sees the tree just planted.
        BFSStrategy bfsStrategy = new BFSStrategy(state);
        Point oldPoint = hazePoint;
        if (isEasy) {
            hazePoint = bfsStrategy.getNextPointEasy(hazePoint);
        } else {
            hazePoint = bfsStrategy.getNextPoint(hazePoint);
        }
        // The old cell is cleared only on a real move; a null or unchanged next point returns
        // false.
        if (hazePoint != null && !oldPoint.equals(hazePoint)) {
            //获得图标的方向
            pointType = getPointType(oldPoint, hazePoint);
            setState(oldPoint, normalImage);
            flag = true;
        }
        return flag;

    }

    //检查烟雾是否出城
    private boolean checkIsOut(Point point) {
        boolean flag = false;
        // Any cell in row or column 0 or cellNum - 1 is on the border; (8, 3) is out while (7, 7)
        // is not.
        if (point.x <= 0 || point.x >= cellNum - 1
                || point.y <= 0 || point.y >= cellNum - 1) {
            flag = true;
        }
        return flag;
    }

    //种树
    private void initTree() {
        int num = 0;
        while (num < existTree) {
            // Coordinates run from 0 to cellNum - 2, so the last row and column never get preset
            // trees; occupied picks are retried until existTree trees are placed.
            int x = (int) (Math.random() * (cellNum - 1));
            int y = (int) (Math.random() * (cellNum - 1));
            Point point = new Point(x, y);
            if (state[point.y][point.x] == normalImage) {
                setState(point, treeImage);
                num++;
            }
        }
    }

    //判断方向
    private PointType getPointType(Point old, Point current) {
        if (current.x < old.x) {
            switch (current.y - old.y) {
                case 1: //<-
                    return PointType.leftDown;
                case 0:
                    return PointType.left;
                case -1:
                    return PointType.leftUp;
            }
        } else if (current.x == old.x) {
            // With no column change the direction depends on row parity: even rows sit further
            // right, so from (3, 2) the cell (3, 3) lies down-left, while from (3, 3) the cell (3,
            // 4) lies down-right.
            switch (current.y - old.y) {
                case 1:
                    return ((old.y & 1) == 0) ? PointType.leftDown : PointType.rightDown;
                case -1:
                    return ((old.y & 1) == 0) ? PointType.leftUp : PointType.rightUp;
            }
        } else {
            switch (current.y - old.y) {
                case 1: //->
                    return PointType.rightDown;
                case 0:
                    return PointType.right;
                case -1:
                    return PointType.rightUp;
            }
        }
        // Steps further than one row or column give null, which setState treats as no slide
        // animation.
        return null;
    }

    //游戏结束——失败（烟雾出城）
    private void onFalure() {
        // The loss is saved before the dialog appears.
        addData(false);
        if (shToast == null) {
            shToast = new SHToast(context);
        }
        shToast.setBgImage(R.mipmap.falure);
        shToast.setRankText(null);
        shToast.setShareButtonText(null);
        shToast.setTipText("真遗憾，没能阻止雾霾入侵城市，城市已经沦陷于雾霾中，如果时间可以倒流，你愿意再为城市而战吗？");
        shToast.setConfireText("我愿意");
        shToast.setCancleText("我要离开");
        shToast.setOnClickListener(new SHToast.OnClickListener() {
            @Override
            public void onClick(short type) {
                if (type == SHToast.CANCLE) {
                    //取消按钮
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                } else {
                    //确定按钮
                    reStartGame(false);
                }
            }
        });
        shToast.showAtView(rootView);

    }

    //游戏结束——失败(树苗用完)
    private void onOutOfTree() {
        // Same flow as the border loss; only the texts differ.
        addData(false);
        if (shToast == null) {
            shToast = new SHToast(context);
        }
        shToast.setBgImage(R.mipmap.falure);
        shToast.setRankText(null);
        shToast.setShareButtonText(null);
        shToast.setTipText("真遗憾，树苗用完了，没能阻止雾霾入侵城市，城市已经沦陷于雾霾中，如果时间可以倒流，你愿意再为城市而战吗？");
        shToast.setConfireText("我愿意");
        shToast.setCancleText("不了，我要离开这");
        shToast.setOnClickListener(new SHToast.OnClickListener() {
            @Override
            public void onClick(short type) {
                if (type == SHToast.CANCLE) {
                    //取消按钮
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                } else {
                    //确定按钮
                    reStartGame(false);
                }
            }
        });
        shToast.showAtView(rootView);
    }

    //游戏结束——胜利 int rank(连接成功的排名)  连接是否成功
    private void onWin(final int rank, boolean isConnect) {
        // Saved only after getRank's count, so this game is not counted in its own rank.
        addData(true);
        if (shToast == null) {
            shToast = new SHToast(context);
        }
        // The share button appears only with sharing enabled and a real rank, so SHARE never
        // sees the offline rank.
        if (isShare && isConnect) {
            shToast.setShareButtonText(shareButtonText);
        } else {
            shToast.setShareButtonText(null);
        }
        shToast.setBgImage(R.mipmap.win);
        String rankText = null;
        // Offline results show no rank text, so the fixed rank passed in that case is never
        // displayed.
        if (isConnect) {
            rankText = "恭喜你，全国排名第 "
                    + rank + "\n消耗树苗：" + (treeNum - currentTreeNum);
        }
        shToast.setRankText(rankText);
        shToast.setTipText("你好，我是市长，非常感谢你保卫了我们这个城市，还我们清新的空气!");
        shToast.setConfireText("继续保卫");
        shToast.setCancleText("我要休息");
        shToast.setOnClickListener(new SHToast.OnClickListener() {
            @Override
            public void onClick(short type) {
                if (type == SHToast.CANCLE) {
                    //取消按钮
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                } else if (type == SHToast.CONFIRM) {
                    //确定按钮
                    reStartGame(true);
                } else if (type == SHToast.SHARE) {
                    // Share text and link both carry this game's rank and trees used.
                    ShareToast shareToast=new ShareToast(context);
                    shareToast.setDesc(getDesc(rank,treeNum - currentTreeNum));
                    shareToast.setUrl(getShareUrl(rank,treeNum - currentTreeNum));
                    shareToast.showAtView(rootView);
                }
            }
        });
        shToast.showAtView(rootView);
    }


    private String getDesc(int rank, int tree) {
        // replaceAll treats the tags as regular expressions; the default text has <tree> and
        // <rank>, and <degree> is filled from the current label.
        String desc = shareDesc.replaceAll("<rank>", "" + rank);
        desc = desc.replaceAll("<tree>", "" + tree);
        return desc.replaceAll("<degree>", degree);
    }

    private String getShareUrl(int rank, int tree) {
        // Rank 5 with 7 trees used appends ?rank=5&tree=7 to the stored URL.
        return shareUrl+"?rank="+rank+"&tree="+tree;
    }
    //添加游戏数据
    private void addData(Boolean isWin) {
        // Nothing is stored offline; a record holds the device WLAN MAC, level, result and trees
        // used.
        if (UniqueID.getInstance(context).isNetworkAvailable()) {
            GameScore gameScore = new GameScore();
            gameScore.setWlanMac(UniqueID.getInstance(context).getWlanMac());
            gameScore.setGameLevel(currentMode);
            gameScore.setIsWin(isWin);
            gameScore.setUsedTree(treeNum - currentTreeNum);
            Log.i("gameView", treeNum + "s" + currentTreeNum);
            gameScore.save(context);
        }
    }

    //从数据库获得排名
    private void getRank() {
        if (!UniqueID.getInstance(context).isNetworkAvailable()) {
            Toast.makeText(context, "网络异常，排名不准确", Toast.LENGTH_SHORT).show();
            onWin(1235, false);
        } else {
            //排名算法，当前关卡耗费树木不多于当前的，且赢了的记录数
            BmobQuery<GameScore> gameScoreBmobQuery1 = new BmobQuery<>();
            gameScoreBmobQuery1.addWhereEqualTo(GameScore.getGameLevelName(), currentMode);
            BmobQuery<GameScore> gameScoreBmobQuery2 = new BmobQuery<>();
            gameScoreBmobQuery2.addWhereLessThanOrEqualTo(GameScore.getUsedTreeName(), (treeNum - currentTreeNum));
            BmobQuery<GameScore> gameScoreBmobQuery3 = new BmobQuery<>();
            gameScoreBmobQuery3.addWhereEqualTo(GameScore.getIsWinName(), true);
            List<BmobQuery<GameScore>> queries = new ArrayList<>();
            queries.add(gameScoreBmobQuery1);
            queries.add(gameScoreBmobQuery2);
            queries.add(gameScoreBmobQuery3);
            BmobQuery<GameScore> gameScoreBmobQuery = new BmobQuery<>();
            // The three conditions are joined with and; four such records give rank 5.
            gameScoreBmobQuery.and(queries);
            // Both callbacks dismiss this dialog before showing the result.
            progressDialog = ProgressDialog.show(context, "请稍等", "正在获取排名...");
            gameScoreBmobQuery.count(context, GameScore.class, new CountListener() {
                @Override
                public void onSuccess(int i) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    onWin(i + 1, true);
                }

                @Override
                public void onFailure(int i, String s) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // A failed query falls back to the same unranked win as having no network.
                    onWin(1235, false);
                    Toast.makeText(context, "网络异常，排名不准确", Toast.LENGTH_SHORT).show();
                }
            });

        }
    }


    //确定按钮 isWin 是否是最终胜利
    private void reStartGame(boolean isWin) {
        //游戏胜利
        if (isWin) {
            // After a win the player picks the next difficulty, and the pick resets the board.
            showCityChoose(false);
        } else {
            // After a loss the same mode is reapplied before the reset.
            setMode(currentMode);
            reSetGame();
        }
    }

    //重置游戏
    private void reSetGame() {
        // Every cell returns to sand, clearing the haze and all trees.
        for (int i = 0; i < cellNum; i++) {
            for (int j = 0; j < cellNum; j++) {
                Point point = new Point(j, i);
                setState(point, normalImage);
            }
        }
        // BFS can leave hazePoint null when no move exists, so it is recreated; otherwise it is
        // moved back to the centre in place.
        if (hazePoint == null) {
            hazePoint = new Point(4, 4);
        } else {
            hazePoint.x = 4;
            hazePoint.y = 4;
        }
        setState(hazePoint, hazeImage);
        initTree();
        // The turn and tree count are restored only after the board is redrawn.
        isYourTurn = true;
        currentTreeNum = treeNum;
        setTreeNum(treeNum);
        degreeTextView.setText(degree);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    //设置难度
    private void setMode(int mode) {
        // An unknown mode leaves the previous values in place.
        switch (mode) {
            case CityChoose.EASY:
                treeNum = 20;
                existTree = 12;
                degree = "轻度雾霾";
                break;
            case CityChoose.MIDDLE:
                treeNum = 15;
                existTree = 8;
                degree = "中度雾霾";
                break;
            case CityChoose.DIFFICULT:
                treeNum = 22;
                existTree = 5;
                degree = "重度雾霾";
                break;
        }

    }

    private void showCityChoose(boolean isOutSide) {
        CityChoose cityChoose = new CityChoose(context);
        cityChoose.setCurrent(currentMode);
        cityChoose.setIsOutEnable(isOutSide);
        cityChoose.setOnClickListener(
                new CityChoose.OnClickListener() {
                    @Override
                    public void onClick(int which) {
                        // The picked mode becomes current so later restarts after a loss reuse it.
                        currentMode = which;
                        setMode(which);
                        reSetGame();
                    }
                }
        );
        cityChoose.showAtView(rootView);
    }

    private void setTreeNum(int treeNum) {
        treeNumTextView.setText(String.format("%s%d", "树苗：", treeNum));
    }

}
