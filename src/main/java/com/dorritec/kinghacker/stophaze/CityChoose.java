/*
 * Popup that lets the player pick one of three cities, matched to the EASY, MIDDLE and DIFFICULT
 * constants. Tapping a city selects it: its image pulses and the introduction text changes. Once a
 * listener is set, tapping the already selected city again reports that index and closes the
 * popup. The window is built on the first showAtView and reused on later calls.
 */
package com.dorritec.kinghacker.stophaze;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

public class CityChoose {

    public static final int EASY = 0;
    public static final int MIDDLE = 1;
    public static final int DIFFICULT = 2;
    private ImageView[] city = new ImageView[3];

    private PopupWindow popWind;
    private View view;

    private boolean isListening = false;
    private int currentCity = EASY;

    private Context context;

    private AlphaAnimation alphaAnimation;

    private boolean isOutEnable = false;

    private OnClickListener onClickListener;

    private TextView textView;

    public CityChoose(Context context) {
        this.context = context;
        // Fades between full and half opacity, one second each way, until it is cleared; only the
        // selected city runs it.
        alphaAnimation = new AlphaAnimation(1.0f,0.5f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.city_choose_layout, null);
        textView = view.findViewById(R.id.introduce);
        city[0] = view.findViewById(R.id.city_1);
        city[1] = view.findViewById(R.id.city_2);
        city[2] = view.findViewById(R.id.city_3);
        for (int i = 0; i < city.length; i++) {
            // Copied into a final local so that each anonymous listener keeps its own index.
            final int which = i;
            city[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isListening) {
                        // Example: with city 1 selected, a tap on city 2 only selects it, and a
                        // second tap on city 2 calls the listener with 2 and dismisses the popup.
                        // currentCity starts as EASY, so the first tap on city 0 confirms at once.
                        if (currentCity == which) {
                            onClickListener.onClick(which);
                            if (popWind != null && popWind.isShowing())
                                popWind.dismiss();
                        }
                    }
                    setCurrent(which);
                }
            });
        }
    }

    public void setCurrent(int which) {
        if (which < 0 || which > city.length)
            return;
        currentCity = which;
        for (int i = 0; i < city.length; i++) {
            if (i == which)
                city[i].startAnimation(alphaAnimation);
            else
                city[i].clearAnimation();
        }
        switch (which) {
            case EASY:
                textView.setText("A城市\n轻度雾霾");
                break;
            case MIDDLE:
                textView.setText("B城市\n中度雾霾");
                break;
            case DIFFICULT:
                textView.setText("C城市\n重度雾霾");
                break;
        }
    }

    public void setIsOutEnable(boolean isOutEnable) {
        this.isOutEnable = isOutEnable;
    }

    public void showAtView(View rootView) {
        if (popWind == null) {
            popWind = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popWind.setOutsideTouchable(true);
            popWind.setAnimationStyle(android.R.style.Animation_InputMethod);
        }
        // On older platform versions a PopupWindow only closes on an outside touch when it has a
        // background, so a transparent drawable enables that without changing the look.
        if (isOutEnable)
            popWind.setBackgroundDrawable(context.getResources()
                    .getDrawable(android.R.color.transparent));
        popWind.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        // isListening guards the tap handler, so taps made before this call never reach a null
        // listener.
        isListening = true;
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onClick(int which);
    }
}
