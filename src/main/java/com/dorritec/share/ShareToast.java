/*
 * Shows a centered popup with two image buttons that share through a single ShareWeChat instance.
 * One calls shareToWeChat(false), the other shareToWeChat(true), and either then closes the popup.
 * setDesc and setUrl forward to that same instance, so they take effect for whichever button is
 * tapped next. showAtView creates the PopupWindow on first use and reuses it.
 */
package com.dorritec.share;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dorritec.kinghacker.stophaze.R;

public class ShareToast {
	private PopupWindow popWind;
	
	private Context context;
	private ShareWeChat shareWeChat;
	private View rootView;
	
	
	public ShareToast(Context mContext)
	{
		context = mContext;
		// The constructor creates this instance once, and the click handlers and setters below all
		// share it.
		shareWeChat = new ShareWeChat(mContext);
		
		LayoutInflater lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		rootView = lInflater.inflate(R.layout.layout_share, null);
		
		ImageView shareWC = rootView.findViewById(R.id.shareWC);
		ImageView shareFC = rootView.findViewById(R.id.shareFC);
		shareWC.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				shareWeChat.shareToWeChat(false);
				
				// popWind exists only after showAtView has run, and these handlers dismiss only
				// while it is showing.
				if(popWind.isShowing())
				{
					popWind.dismiss();
				}
			}
		});
		
		shareFC.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public  void onClick(View v)
			{
				shareWeChat.shareToWeChat(true);
				if(popWind.isShowing())
				{
					popWind.dismiss();
				}
			}
		});
	}
	
	public void setDesc(String description)
	{
		shareWeChat.setDesc(description);
	}
	
	public void setUrl(String url)
	{
		shareWeChat.setUrl(url);
	}
	
	
	public void showAtView(View mView)
	{
		// The window is built once, so the later calls reuse the same settings.
		if(popWind==null)
		{
			
			popWind = new PopupWindow(rootView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true);
			// Unlike SHToast, the transparent background here is always set, not gated by a flag.
			popWind.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
			popWind.setOutsideTouchable(false);
			popWind.setFocusable(true);
			popWind.setAnimationStyle(android.R.style.Animation_InputMethod);
		}
		
		popWind.showAtLocation(mView, Gravity.CENTER, 0,0);
		
	}

}
