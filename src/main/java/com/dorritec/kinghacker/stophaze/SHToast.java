/*
 * Builds a popup from an inflated layout with a rank line, a tip text and three SHButtons
 * (confirm, cancle, share). Callers set texts with the setters, may register an OnClickListener,
 * then call showAtView, which creates the PopupWindow on first use and centers it over the given
 * view. When a button's end-animation callback fires, the listener, if one is set, gets CONFIRM,
 * CANCLE or SHARE, and the popup is dismissed.
 */
package com.dorritec.kinghacker.stophaze;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SHToast {
	private PopupWindow popWind;
	private View view;
	
	private Context context;
	private TextView rankText;
	private TextView textView;
	private SHButton confirm;
	private SHButton cancle;
	private SHButton shareButton;
	private OnClickListener onClickListener;
	/**
	 * Becomes true only in setOnClickListener, so the button callbacks skip the listener until one
	 * is registered.
	 */
	private boolean isListening= false;
	/**
	 * When true, showAtView gives the window a transparent background drawable.
	 */
	private boolean isOutEnable = false;
	
	/**
	 * Codes passed to OnClickListener.onClick to tell which button finished its animation.
	 */
	public final static short CONFIRM = 0;
	public final static short CANCLE = 1;
	public final static short SHARE = 2;
	
	
	public SHToast(Context mContext)
	{
		context = mContext;
		
		
		LayoutInflater lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		view=lInflater.inflate(R.layout.taost_layout, null);  
		
		rankText = view.findViewById(R.id.rankText);
		textView = view.findViewById(R.id.taoImage);
		confirm = view.findViewById(R.id.confirm);
		cancle = view.findViewById(R.id.cancle);
		shareButton = view.findViewById(R.id.share);
		// Null hides the share button, so a new popup shows only confirm and cancle until share
		// text is supplied.
		setShareButtonText(null);
		
		// The handler runs when the SHButton reports its animation ended, not on touch, so the
		// caller is notified and the popup closes only after that animation.
		confirm.setEndAnimalListener(new SHButton.EndAnimalListener(){
			@Override
			public  void endAnimal()
			{
				if (isListening==true)
				{
					onClickListener.onClick(CONFIRM);
				}
				// popWind is created in showAtView, so these callbacks rely on the popup having
				// been shown once.
				if(popWind.isShowing())
				{
					popWind.dismiss();
				}
			}
		});
		cancle.setEndAnimalListener(new SHButton.EndAnimalListener(){
			@Override
			public  void endAnimal()
			{
				if (isListening==true)
				{
					onClickListener.onClick(CANCLE);
				}
				if(popWind.isShowing())
				{
					popWind.dismiss();
				}
			}
		});
		shareButton.setEndAnimalListener(new SHButton.EndAnimalListener(){
			@Override
			public  void endAnimal()
			{
				if (isListening==true)
				{
					onClickListener.onClick(SHARE);
				}
				if(popWind.isShowing())
				{
					popWind.dismiss();
				}
			}
		});
	}
	
	public void setIsOutEnable(boolean isEnable)
	{
		isOutEnable=isEnable;
	}
	public void showAtView(View mView)
	{
		// The window is built once and reused, so these settings apply only on the first call.
		if(popWind==null)
		{
			
			popWind = new PopupWindow(view,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true);
			popWind.setOutsideTouchable(false);
			popWind.setFocusable(true);
			popWind.setAnimationStyle(android.R.style.Animation_InputMethod);
		}
		// Because the window is reused, a background set here stays on later shows even if
		// isOutEnable is later set to false.
		if(isOutEnable)
		popWind.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
		
		// Zero offsets with CENTER place the popup in the middle of the window that holds mView.
		popWind.showAtLocation(mView, Gravity.CENTER, 0,0);
		
	}
	public void setBgImage(int id)
	{
		textView.setBackground(context.getResources().getDrawable(id));
	}
	
	
	public void setTipText(String mString)
	{
		textView.setText(mString);
	}
	
	public void setConfireText(String mString)
	{
		confirm.setText(mString);
	}
	
	public void setCancleText(String mString)
	{
		cancle.setText(mString);
	}	
	public void setRankText(String mString)
	{
		// Null removes the rank line from the layout with GONE, while any other string, even an
		// empty one, makes it visible.
		if(mString==null)
		rankText.setVisibility(View.GONE);
		else
		{
			rankText.setVisibility(View.VISIBLE);
			rankText.setText(mString);
		}
	}
	public void setShareButtonText(String mString)
	{
		if(mString==null)
			shareButton.setVisibility(View.GONE);
		else
		{
			shareButton.setVisibility(View.VISIBLE);
			shareButton.setText(mString);
		}
	}
	
	
	
	public void setOnClickListener(OnClickListener mOnClickListener)
	{
		// A later call replaces the listener, and isListening stays true from then on.
		this.isListening = true;
		this.onClickListener = mOnClickListener;
	}
	
	public interface OnClickListener
	{
		public void onClick(short whichButton);
	}
	
}
