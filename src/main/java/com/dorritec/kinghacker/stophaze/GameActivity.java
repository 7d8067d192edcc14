/*
 * Hosts the game screen: it builds a full-screen vertical LinearLayout with a fading-in
 * background, then shows a difficulty chooser over it the first time the window gains focus.
 * Picking a mode creates a GameView, which takes over that same layout. The back key opens a
 * confirm dialog instead of leaving the screen.
 */
package com.dorritec.kinghacker.stophaze;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

public class GameActivity extends AppCompatActivity {

    private GameView gameView;
    private LinearLayout rootView;
    /**
     * Set once the chooser has been shown, so later focus changes never open it again.
     */
    private boolean isChoose = false;

    @Override
    protected void onCreate(Bundle saveInstenceState) {
        super.onCreate(saveInstenceState);
        getSupportActionBar().hide();
        initView();
    }

    void initView() {
        rootView = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(layoutParams);
        rootView.setOrientation(LinearLayout.VERTICAL);
        // This background shows only until GameView replaces it with a plain colour.
        rootView.setBackground(getResources().getDrawable(R.mipmap.item1));

        //开始动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(1500);
        rootView.startAnimation(alphaAnimation);
        setContentView(rootView);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // A focus-loss call before the first focus gain builds a chooser but drops it unshown,
        // leaving isChoose false so the next gain still shows one.
        if (!isChoose) {
            CityChoose cityChoose = new CityChoose(this);
            cityChoose.setCurrent(CityChoose.EASY);
            cityChoose.setOnClickListener(
                    new CityChoose.OnClickListener() {
                        @Override
                        public void onClick(int which) {
                            // GameView clears rootView and fills it with the board; its tap
                            // callback is left empty here.
                            gameView = new GameView(GameActivity.this, rootView, which);
                            gameView.setOnClickListener(new GameView.OnClickListener() {
                                @Override
                                public void onClick(Point point) {
                                }
                            });
                        }
                    }
            );
            if (hasFocus) {
                cityChoose.showAtView(rootView);
                isChoose = true;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for every key consumes all key presses, so back never closes the activity
        // directly and only opens the tip.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            showTip();
        }
        return true;
    }

    private void showTip(){
        // Shown over rootView with no rank text.
        SHToast shToast=new SHToast(this);
        shToast.setBgImage(R.mipmap.falure);
        shToast.setRankText(null);
        shToast.setTipText("雾霾还没有消灭，你真的不管我了吗？");
        shToast.setConfireText("我去意已决");
        shToast.setCancleText("继续努力吧");
        shToast.setIsOutEnable(true);
        shToast.setOnClickListener(new SHToast.OnClickListener() {
            @Override
            public void onClick(short type) {
                // Confirm ends the process. Cancel and share do nothing.
                switch (type) {
                    case SHToast.CONFIRM:
                        //确定按钮
                        System.exit(0);
                        break;
                    case SHToast.CANCLE:
                        //取消按钮
                        break;
                    case SHToast.SHARE:break;
                }
            }
        });
        shToast.showAtView(rootView);
    }
}
