/*
 * Read-only record of the backend's sharing settings; it has only getters, so values come only
 * from a fetched record, and FlashActivity copies them into local preferences.
 */
package com.dorritec.bmob;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

public class DefaultConfigure extends BmobObject {

    private Boolean isShareEnable;
    /**
     * isUrl selects whether shareUrl or the uploaded shareFile's address becomes the stored share
     * link.
     */
    private Boolean isUrl;
    private String shareButtonText;
    private String shareUrl;
    private String shareDesc;
    private BmobFile shareFile;

    public BmobFile getShareFile() {
        return shareFile;
    }

    public Boolean getIsShareEnable() {
        return isShareEnable;
    }

    public Boolean getIsUrl() {
        return isUrl;
    }

    public String getShareButtonText() {
        return shareButtonText;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShareDesc() {
        return shareDesc;
    }
}
