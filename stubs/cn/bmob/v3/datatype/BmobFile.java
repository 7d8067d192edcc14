/*
 * Stand-in for the Bmob SDK's BmobFile (see cn.bmob.v3.Bmob): a file on the backend, by its URL.
 */
package cn.bmob.v3.datatype;

import android.content.Context;

public class BmobFile {

    private final String url;

    public BmobFile(String url) {
        this.url = url;
    }

    public String getFileUrl(Context context) {
        return url;
    }
}
