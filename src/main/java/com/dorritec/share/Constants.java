/*
 * Holds one app ID constant that other classes can read.
 */
package com.dorritec.share;

public class Constants {
	//这里换成开发者的app_id
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
}
