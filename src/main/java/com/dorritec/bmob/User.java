/*
 * Backend record of one device, looked up by wireless MAC: FlashActivity saves it with loginCount
 * 1 on the first launch and raises loginCount on later launches. The static name methods supply
 * field names for the lookup and the increment call.
 */
package com.dorritec.bmob;

import cn.bmob.v3.BmobObject;

public class User extends BmobObject {

    private Integer loginCount;
    private String phoneModel;
    /**
     * Holds the platform API level as a string, as read from Build.VERSION.SDK.
     */
    private String SDKversion;
    private String systemRelease;
    private String wlanMac;

    public String getWlanMac() {
        return wlanMac;
    }

    public void setWlanMac(String wlanMac) {
        this.wlanMac = wlanMac;
    }

    public static String getWlanMacName() {
        return "wlanMac";
    }

    public Integer getLoginCount() {
        return loginCount;
    }

    public void setLoginCount(Integer loginCount) {
        this.loginCount = loginCount;
    }

    public static String getLoginCountName(){
        return "loginCount";
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public static String getPhoneModelName(){
        return "phoneModel";
    }

    public void setSDKversion(String SDKversion) {
        this.SDKversion = SDKversion;
    }

    public String getSDKversion() {
        return SDKversion;
    }

    public void setSystemRelease(String systemRelease) {
        this.systemRelease = systemRelease;
    }

    public String getSystemRelease() {
        return systemRelease;
    }
}
