/*
 * Sends a web-page link with a description through the WeChat open SDK, either to the timeline or
 * to a chat. The constructor registers the app with the SDK, and setUrl and setDesc fill the
 * fields. shareToWeChat builds the request from whatever values were set last.
 */
package com.dorritec.share;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class ShareWeChat {

    private IWXAPI api;
    private String desc;
    private String url;

    public ShareWeChat(Context context) {
        api = WXAPIFactory.createWXAPI(context, Constants.APP_ID, false);
        api.registerApp(Constants.APP_ID);
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    //isTimeline: true 分享到朋友圈，false 分享给微信好友
    public void shareToWeChat(boolean isTimeline) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.description = desc;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each request its own transaction tag, unless two
        // are sent within the same millisecond.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
