/*
 * Popup message record read from the backend; objectMac holds either one device's wireless MAC or
 * the literal ALL, and getObjectMacName gives that field's name for query conditions.
 */
package com.dorritec.bmob;

import cn.bmob.v3.BmobObject;

public class Eggs extends BmobObject {

    private String objectMac;
    private String content;
    private String confirmText;
    private String cancleText;
    private String actionURL;

    public String getActionURL() {
        return actionURL;
    }

    public String getCancleText() {
        return cancleText;
    }

    public String getConfirmText() {
        return confirmText;
    }

    public String getContent() {
        return content;
    }

    public String getObjectMac() {
        return objectMac;
    }

    public static String getObjectMacName(){
        return "objectMac";
    }
}
