/*
 * Runs the launch screen: it registers or counts this device with the backend, caches the sharing
 * settings, shows two intro pages and then opens the game. onCreate initializes the backend first,
 * because every later query needs it, then starts the user and configuration queries, builds the
 * pager and checks for an update. The isPop flag lets only one popup show at a time: an update
 * prompt blocks the message query that follows it, which runs again only when the prompt is
 * declined. Scrolling past the last page, or confirming a message that has a link, finishes this
 * activity.
 */
package com.dorritec.kinghacker.stophaze;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.dorritec.bmob.DefaultConfigure;
import com.dorritec.bmob.DownLoadAndInstall;
import com.dorritec.bmob.Eggs;
import com.dorritec.bmob.SystemUpdate;
import com.dorritec.bmob.UniqueID;
import com.dorritec.bmob.User;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FlashActivity extends AppCompatActivity {

    /**
     * Set once the download listener reports a start; the worker thread installs the file or
     * reports failure only when this is true.
     */
    private boolean isDownload = false;
    PagerView pagerView;
    int pagerSize;
    DownLoadAndInstall downLoadAndInstall;
    ProgressDialog progressDialog;
    /**
     * True while an update prompt or popup message is open; showEgg and showEggWindow do nothing
     * while it is set.
     */
    private boolean isPop = false;
    /**
     * Set by gotoGame so repeated end-of-pager callbacks start the game only once.
     */
    boolean isGo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any of the queries below.
        Bmob.initialize(this, "YOUR_BMOB_APP_ID");
        initData();
        initView();
        checkUpdate();
    }

    private void initData() {
        // Without a network none of this backend work runs, including the configuration cache.
        if (UniqueID.getInstance(this).isNetworkAvailable()) {
            initConfigue();
            final String wlanMac = UniqueID.getInstance(this).getWlanMac();
            BmobQuery<User> query = new BmobQuery<>();
            // Looks the device up by wireless MAC: an existing record has its login count raised,
            // and otherwise a new record with count 1 is saved.
            query.addWhereEqualTo(User.getWlanMacName(), wlanMac);
            query.findObjects(this, new FindListener<User>() {
                @Override
                public void onSuccess(List<User> list) {
                    if (list.size() > 0) {
                        FlashActivity.this.increment(list.get(0));
                    } else {
                        addUser(wlanMac);
                    }
                }

                @Override
                public void onError(int i, String s) {
                }
            });
        }
    }

    private void initConfigue() {
        // The query has no condition, so the first returned configuration record is the one used.
        BmobQuery<DefaultConfigure> query = new BmobQuery<>();
        query.findObjects(this, new FindListener<DefaultConfigure>() {
            @Override
            public void onSuccess(List<DefaultConfigure> list) {
                if (list.size() > 0) {
                    DefaultConfigure configure = list.get(0);
                    SharedPreferences mySharedPreferences = getSharedPreferences("StopHaze", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = mySharedPreferences.edit();
                    editor.putBoolean("isShare", configure.getIsShareEnable());
                    // When isUrl is false, the link comes from the uploaded file's address instead
                    // of shareUrl; both are stored under the URL key.
                    if (configure.getIsUrl()) {
                        editor.putString("URL", configure.getShareUrl());
                    } else {
                        editor.putString("URL", configure.getShareFile().getFileUrl(FlashActivity.this));
                    }
                    editor.putString("shareButtonText", configure.getShareButtonText());
                    editor.putString("shareDesc", configure.getShareDesc());
                    // commit writes synchronously, so the values are on disk when this callback
                    // returns.
                    editor.commit();
                }
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    private void increment(User user) {
        // Asks the backend to add one to loginCount rather than writing a value read earlier;
        // update then sends the change.
        user.increment(User.getLoginCountName());
        user.update(this);
    }

    private void addUser(String mac) {
        User user = new User();
        user.setLoginCount(1);
        user.setWlanMac(mac);
        // The labels and the manufacturer, brand and model are joined into one string.
        user.setPhoneModel("厂商" + Build.MANUFACTURER + "品牌" + Build.BRAND + "型号" +
                Build.MODEL);
        Log.i("Flash", Build.BRAND + Build.MANUFACTURER);
        user.setSDKversion(Build.VERSION.SDK);
        user.setSystemRelease(Build.VERSION.RELEASE);
        user.save(this);
    }

    private void initView() {
        // Hides the action bar and the status bar so that the pages fill the screen.
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        pagerView = new PagerView(this);
        LayoutInflater inflater=(LayoutInflater )this.getSystemService(LAYOUT_INFLATER_SERVICE);
        // Both pages come from the same layout; only the second one gets the intro text.
        View view=inflater.inflate(R.layout.flash_item_layout,null);
        ImageView imageView1=view.findViewById(R.id.item_image);
        imageView1.setBackground(getResources().getDrawable(R.mipmap.item1));
        View view2=inflater.inflate(R.layout.flash_item_layout,null);
        ImageView imageView2=view2.findViewById(R.id.item_image);
        imageView2.setBackground(getResources().getDrawable(R.mipmap.item2));
        TextView textView=view2.findViewById(R.id.item_text);
        textView.setText("让我们一起来种树，把雾霾围住，阻止雾霾入侵我们的城市，一起来保卫我们的城市吧");
        pagerView.addItem(view);
        pagerView.addItem(view2);
        pagerView.commit();
        pagerSize = pagerView.getPagerCount();
        // The first page fades in from fully transparent over two seconds.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(2000);
        view.startAnimation(alphaAnimation);
        setContentView(pagerView);
        pagerView.setOnPagerChangedListener(new PagerView.OnPagerChangedListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void endPageScrolled() {
                // Scrolling beyond the last page opens the game; isGo prevents a second launch.
                if (!isGo)
                    gotoGame();
            }
        });
    }

    private void checkUpdate() {
        BmobQuery<SystemUpdate> query = new BmobQuery<>();
        // Only update records for this app are read, and only the first one is compared.
        query.addWhereEqualTo("appName", "StopHaze");
        query.findObjects(this, new FindListener<SystemUpdate>() {
            @Override
            public void onSuccess(List<SystemUpdate> list) {
                if (list.size() > 0) {
                    String strVersion = DownLoadAndInstall.getVersion(FlashActivity.this);
                    String strRemVersion = list.get(0).getVersion();
                    Log.i("flash", strVersion + " " + strRemVersion);
                    if (strVersion != null && strRemVersion != null) {
                        // Versions compare as decimal numbers. Local 1.0 against remote 1.1 gives
                        // 1.0 < 1.1, so the prompt shows. Local 1.2 against remote 1.10 gives 1.2
                        // > 1.1, so nothing shows.
                        Double version = Double.valueOf(strVersion);
                        Double remoteVersion = Double.valueOf(strRemVersion);
                        if (version < remoteVersion) {
                            showUpdate(list.get(0).getFile().getFileUrl(FlashActivity.this), list.get(0).getTips());
                        }
                    }
                }
                // Runs even after showUpdate, but isPop is then true, so the popup message waits
                // until the prompt is declined.
                showEgg();
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    private void downAPKandInstall(final String url) {
        // startDownload sets isDownload and then shows an indeterminate progress dialog;
        // finishDownload dismisses it, or shows a failure toast if the download never started.
        downLoadAndInstall = new DownLoadAndInstall();
        downLoadAndInstall
                .setDownloadStateListener(new DownLoadAndInstall.DownloadStateListener() {

                    @Override
                    public void startDownload() {
                        isDownload = true;
                        progressDialog = ProgressDialog.show(FlashActivity.this, "请稍后", "正在下载...", true);
                    }

                    @Override
                    public void finishDownload() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        } else if (!isDownload) {
                            Toast.makeText(FlashActivity.this, "下载失败", Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                });
        // The download blocks, so it runs off the main thread; the failure toast is posted back
        // with runOnUiThread because views may only be touched on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = downLoadAndInstall.downLoadFile(url);
                // Only a file whose name ends in .apk, from a download that started, is handed to
                // the installer.
                if (file != null && file.getName().endsWith(".apk") && isDownload) {
                    openFile(file);
                } else if (isDownload) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FlashActivity.this, "下载失败", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    private void openFile(File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 设置新的任务栈
        intent.setAction(Intent.ACTION_VIEW);
        // ACTION_VIEW with the package archive MIME type lets the system installer open the
        // downloaded file.
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

    private void showUpdate(final String url, String tips) {
        // Set before the prompt is shown, so the showEgg call that follows in checkUpdate does
        // nothing.
        isPop = true;
        SHToast shToast = new SHToast(this);
        shToast.setIsOutEnable(true);
        shToast.setTipText(tips);
        shToast.setRankText(null);
        shToast.setConfireText("马上更新");
        shToast.setCancleText("暂不更新");
        shToast.setOnClickListener(new SHToast.OnClickListener() {
            @Override
            public void onClick(short type) {
                // Confirming starts the download and leaves the popup message unshown; declining
                // clears isPop and fetches the message.
                switch (type) {
                    case SHToast.CONFIRM:
                        isPop = false;
                        downAPKandInstall(url);
                        break;
                    case SHToast.CANCLE:
                        isPop = false;
                        showEgg();
                        break;
                }
            }
        });
        shToast.showAtView(this.pagerView);
    }

    void showEgg() {
        if (isPop == false) {
            BmobQuery<Eggs> query1 = new BmobQuery<>();
            // Two queries joined with or: records meant for all devices, marked ALL, and records
            // for this device's MAC.
            query1.addWhereEqualTo(Eggs.getObjectMacName(), "ALL");
            BmobQuery<Eggs> query2 = new BmobQuery<>();
            query2.addWhereEqualTo(Eggs.getObjectMacName(), UniqueID.getInstance(this).getWlanMac());
            List<BmobQuery<Eggs>> queries = new ArrayList<>();
            queries.add(query1);
            queries.add(query2);
            BmobQuery<Eggs> query4 = new BmobQuery<>();
            query4.or(queries);
            query4.findObjects(this, new FindListener<Eggs>() {
                @Override
                public void onSuccess(List<Eggs> list) {
                    if (list.size() > 0) {
                        // The first ALL record is shown and sets isPop, so the remaining calls,
                        // including the one for list.get(0), do nothing. Example: for [device
                        // record, ALL record] the ALL record shows; with no ALL record, the first
                        // record shows.
                        for (Eggs egg : list) {
                            if (egg.getObjectMac().equals("ALL")) {
                                showEggWindow(egg);
                            }
                        }
                        showEggWindow(list.get(0));
                    }
                }

                @Override
                public void onError(int i, String s) {

                }
            });
        }
    }

    private void showEggWindow(final Eggs egg) {
        // isPop is never cleared in this method, so after one popup message, later showEgg and
        // showEggWindow calls do nothing.
        if (isPop == false) {
            isPop = true;
            SHToast shToast = new SHToast(this);
            shToast.setIsOutEnable(true);
            shToast.setTipText(egg.getContent());
            shToast.setRankText(null);
            shToast.setConfireText(egg.getConfirmText());
            shToast.setCancleText(egg.getCancleText());
            shToast.setOnClickListener(new SHToast.OnClickListener() {
                @Override
                public void onClick(short type) {
                    switch (type) {
                        case SHToast.CONFIRM:
                            // The literal NULL marks a message with no link; otherwise the link
                            // opens in SHWebViewActivity under the webUrl key and this activity
                            // finishes.
                            if (!egg.getActionURL().equals("NULL")) {
                                Intent intent = new Intent(FlashActivity.this, SHWebViewActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("webUrl", egg.getActionURL());
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
            shToast.showAtView(this.pagerView);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes every key, back included, so keys cannot be used to leave the
        // launch screen.
        return true;
    }

    void gotoGame() {
        Intent intent = new Intent(this, GameActivity.class);
        // finish removes the launch screen, so pressing back in the game does not return here.
        startActivity(intent);
        isGo = true;
        finish();
    }
}
