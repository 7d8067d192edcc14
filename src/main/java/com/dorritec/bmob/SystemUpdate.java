/*
 * Backend record of an available release: its version string, the file to download and a message
 * for the user; appName is stored but has no getter.
 */
package com.dorritec.bmob;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

public class SystemUpdate extends BmobObject {

    private String appName;
    private String version;
    private BmobFile file;
    private String tips;

    public String getVersion() {
        return version;
    }

    public BmobFile getFile() {
        return file;
    }

    public String getTips() {
        return tips;
    }
}
