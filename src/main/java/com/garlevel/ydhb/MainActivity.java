/*
 * Runs the splash screen: it shows a cached ad image, checks the server for a newer version, loads
 * the categories and ad path, and then counts down before opening MainFragment. Work off the main
 * thread (GetVersion, GetData, the Timer-driven DataTask and the download thread) posts Messages
 * to MyHandler. Its what codes are 1 for the data result, 2 to open the main screen, 3 to show the
 * ad, 4 for a version result and -1 to finish. The usual order is onCreate, then GetVersion, then
 * handler case 4, then the update dialog or GetData, then case 1, then DataTask ticks, then case
 * 2. The fields canJump, timer, time, adImgUrl, appPath and isMust carry state between these
 * steps. canJump is true when an earlier run cached categories; it lets the countdown start at
 * once and suppresses the network error dialog.
 */
package com.garlevel.ydhb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garlevel.domain.Category;
import com.garlevel.domain.Image;
import com.garlevel.server.MainServer;
import com.garlevel.systemdata.SystemDataForApp;
import com.garlevel.tools.HttpTools;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.SharedPreferencesTools;
import com.garlevel.tools.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.caldemex.tiennews.hebei.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MainActivity extends Activity {

    /**
     * Shows the ad image, or the welcome1 drawable while loading, for an empty URI or after a
     * failure.
     */
    ImageView image;
    MyHandler handler;
    /**
     * newsID and type come from the launching intent (defaults -1 and -10) and are passed
     * unchanged to MainFragment in handler case 2.
     */
    int newsID;
    /**
     * Holds the current countdown Timer; every place that schedules a new DataTask after onCreate
     * cancels the previous Timer first.
     */
    Timer timer;
    // image loader used for the ad image
    ImageLoader loader;
    DisplayImageOptions options;
    /**
     * Starts as the path cached in preferences and is replaced by readData with the server's path;
     * DataTask only adds the ad tick when it is non-empty.
     */
    String adImgUrl;

    // whether the app may move on; false while the base data is not initialised
    boolean canJump = false;

    int type;

    AnimateFirstDisplayListener displayListenter = new AnimateFirstDisplayListener();
    /**
     * Counts the one-second ticks of the current DataTask; each DataTask constructor resets it to
     * zero.
     */
    int time = 0;

    // whether the ad image has been shown
    boolean adIsLoad = false;

    /**
     * Latest version name from the server, with its mandatory marker removed; it is written on the
     * GetVersion thread.
     */
    String version;

    /**
     * Download URL of the new apk, built as TESTURL plus the reply's version url; it is set only
     * when a newer version is found and is read by downLoadApk.
     */
    String appPath;

    boolean isFrist = true;

    // whether the update is mandatory
    boolean isMust = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Wi-Fi state and the location client start before any data request; the location
        // callbacks fill SystemDataForApp.CITY, which readData later uses as the regional category
        // title.
        getWifiState();
        getAddress();
        setContentView(R.layout.activity_main);
        handler = new MyHandler();
        Tools.getScreenWidth(this);

        image = (ImageView) findViewById(R.id.imageView1);

        PublicValue.USER = Tools.getUserInfo(this);

        newsID = getIntent().getIntExtra("newsID", -1);
        type = getIntent().getIntExtra("type", -10);

        loader = ImageLoader.getInstance();
        // The same welcome1 drawable covers loading, empty URI and failure, so the splash always
        // shows an image; memory and disc caching let an ad loaded on an earlier run appear again.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.welcome1)
                .showImageForEmptyUri(R.drawable.welcome1)
                .showImageOnFail(R.drawable.welcome1)
                .cacheInMemory(true).cacheOnDisc(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(0)).build();

        // This is the ad path that readData stored on an earlier run.
        adImgUrl = SharedPreferencesTools.getValue(this, "ad_img_path",
                "ad_img_path");
        try
        {
            loader.displayImage(adImgUrl, image, options, displayListenter);
        }
        catch (Exception e)
        {
            // An empty URI makes the loader show the empty-URI placeholder, welcome1.
            loader.displayImage("", image, options, displayListenter);
        }

        // The device id is recomputed and stored again on every launch.
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", getUID());
        // store the device id
        SharedPreferencesTools.setValue(this, map, "uid");
        // categories cached by an earlier run; without them the data is loaded first
        Map<String, ?> cats = SharedPreferencesTools.getValue(this,
                "word_news_category");
        if (cats != null && cats.size() > 0)
        {
            canJump = true;
            // only wait on the splash screen once the data has been initialised
            if (timer == null)
            {
                timer = new Timer();
            }
            // The first tick runs at once and the rest follow every 1000 ms; see DataTask for how
            // the ticks end the splash.
            timer.schedule(new DataTask(), 0, 1000);
        }
        else
        {
            // Without cached categories, the countdown waits until GetData succeeds (handler case
            // 1).
            canJump = false;
        }

        // The version check always comes first; the data fetch is started only from handler case 4
        // or its dialogs.
        new GetVersion().start();


    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the periodic location callbacks that getAddress started.
        loc.stop();
    }

    /**
     * Fetches categories and the ad path off the main thread and reports state 1 only when the
     * reply parses, has ret 1 and readData completes; a null or empty reply, another ret or a
     * JSONException gives state 0.
     */
    class GetData extends Thread
    {
        @Override
        public void run()
        {
            MainServer mserver = new MainServer();
            String resultStr = mserver.getNewsCategoryAndADPath();
            Message msg = new Message();
            Bundle b = new Bundle();
            msg.setData(b);
            msg.what = 1;

            if (resultStr == null || "".equals(resultStr))
            {
                b.putInt("state", 0);
            }
            else
            {
                try
                {
                    JSONObject json = new JSONObject(resultStr);
                    if (json.getInt("ret") == 1)
                    {
                        readData(json);
                        b.putInt("state", 1);
                    }
                    else
                    {
                        b.putInt("state", 0);
                    }
                }
                catch (JSONException e)
                {
                    b.putInt("state", 0);
                }
            }
            handler.sendMessage(msg);
        }
    }

    // shown when the initial data cannot be loaded
    private void netErrorNotice()
    {
        // The dialog cannot be dismissed, so the user must exit or retry; retry restarts the whole
        // chain from the version check, not only GetData.
        new AlertDialog.Builder(this)
                .setTitle("\u7f51\u7edc\u9519\u8bef\u63d0\u793a")
                .setMessage("\u4eb2\uff01\u7f51\u7edc\u4e0d\u7ed9\u529b\u554a")
                .setPositiveButton("\u9000\u51fa", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }
                })
                .setNegativeButton("\u91cd\u8bd5", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        new GetVersion().start();
                    }
                }).setCancelable(false).create().show();
    }

    /**
     * Created in onCreate on the main thread, so it handles every posted result there, which is
     * where dialogs and activity switches happen.
     */
    class MyHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            Bundle b = msg.getData();
            switch (msg.what)
            {
                case -1:
                    // Finishes the splash activity.
                    finish();
                    break;
                case 1:// categories and ad data loaded
                    if (b.getInt("state") == 0)
                    {
                        // With cached categories the failure is ignored, because the countdown
                        // from onCreate is already running on the cached data.
                        if (canJump == false)
                        {
                            netErrorNotice();
                        }
                    }
                    else
                    {
                        try
                        {
                            // data was not cached before, start the splash countdown now
                            if (!canJump)
                            {
                                // Cancels any earlier Timer before scheduling, so two DataTasks
                                // never tick at once.
                                if (timer != null)
                                {
                                    timer.cancel();
                                }
                                timer = new Timer();
                                timer.schedule(new DataTask(), 0, 1000);
                            }
                        }
                        catch (Exception e)
                        {

                        }
                    }
                    break;
                case 2:// open the main screen
                    // Passes the launch extras through; finish removes the splash from the back
                    // stack, so going back does not return to it.
                    Intent intent = new Intent();
                    intent.putExtra("newsID", newsID);
                    intent.putExtra("type", type);
                    intent.setClass(MainActivity.this, MainFragment.class);
                    startActivity(intent);

                    finish();
                    break;
                case 3:
                    // Shows the ad again with adImgUrl, which readData may have replaced since
                    // onCreate.
                    loader.displayImage(adImgUrl, image, options,displayListenter);
                    break;

                // version check result
                case 4:
                    switch (b.getInt("ret"))
                    {
                        case 1:// a newer version is available
                            // A timer runs at this point only when onCreate started it (canJump);
                            // cancelling it keeps the splash on the dialog instead of jumping to
                            // the main screen.
                            if (timer != null && canJump)
                            {
                                timer.cancel();
                            }
                            if (!isMust)
                            {
                                new AlertDialog.Builder(MainActivity.this)
                                        .setTitle("\u53d1\u73b0\u6709\u65b0\u7248\u672c\uff0c\u662f\u5426\u66f4\u65b0\uff1f")
                                        .setCancelable(false)
                                        .setPositiveButton("\u66f4\u65b0", new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog, int which)
                                            {
                                                showUpdataDialog();
                                            }
                                        })
                                        .setNegativeButton("\u7ee7\u7eed", new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog, int which)
                                            {
                                                // Continuing fetches the data and restarts the
                                                // countdown; if no categories were cached, case 1
                                                // cancels and restarts it again after a successful
                                                // fetch.
                                                new GetData().start();
                                                if (timer != null)
                                                {
                                                    timer.cancel();
                                                }
                                                timer = new Timer();
                                                timer.schedule(
                                                        new DataTask(), 0, 1000);
                                            }
                                        }).create().show();
                            }
                            else
                            {
                                // A mandatory update offers only update or exit; there is no way
                                // to continue.
                                new AlertDialog.Builder(MainActivity.this)
                                        .setTitle("\u53d1\u73b0\u6709\u65b0\u7248\u672c\uff0c\u662f\u5426\u66f4\u65b0\uff1f")
                                        .setCancelable(false)
                                        .setPositiveButton("\u66f4\u65b0", new DialogInterface.OnClickListener()
                                        {

                                            public void onClick(
                                                    DialogInterface dialog, int which)
                                            {
                                                showUpdataDialog();
                                            }
                                        })
                                        .setNegativeButton("\u9000\u51fa", new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog, int which)
                                            {
                                                finish();
                                            }
                                        }).create().show();
                            }
                            break;
                        default:
                            // Covers ret 0 (no newer version or a bad reply) and -1 (no reply),
                            // both of which go on to load data.
                            new GetData().start();
                            break;

                    }
                    break;
            }
        }
    }

    /**
     * Example with an ad URL: ticks at 0 s, 1 s and 2 s raise time to 1, 2 and 3; at 3 the ad is
     * shown (case 3) and adIsLoad is set; the tick at 3 s makes time 4 and sends case 2. Without
     * an ad URL, case 2 is sent at time 3, so the splash lasts about two seconds instead of three.
     */
    private class DataTask extends TimerTask
    {
        public DataTask()
        {
            // Resetting the shared counter here makes each newly scheduled task count from zero.
            time = 0;
        }

        @Override
        public void run()
        {
            Message msg = null;
            time++;

            if (time >= 3 && adImgUrl != null && !"".equals(adImgUrl)
                    && !adIsLoad)
            {
                msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);
                // adIsLoad stays true, so a restarted DataTask skips the ad tick and goes straight
                // to case 2 at time 3.
                adIsLoad = true;
            }
            else if (time >= 3)
            {
                msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
                // Cancelling stops further ticks, so case 2 is sent once per task.
                timer.cancel();
            }
        }
    }

    /**
     * Fades an image in over 500 ms the first time each URI is displayed; the static list is
     * shared by all instances for the life of the process, so later displays of the same URI
     * appear without the fade.
     */
    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener
    {

        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage)
        {
            if (loadedImage != null)
            {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay)
                {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    // asks the server for the latest version
    class GetVersion extends Thread
    {
        @Override
        public void run()
        {

            // Posts what 4 with ret -1 for no reply, 1 for a newer version and 0 in every other
            // case, including JSON errors.
            final String result = HttpTools.httpGet(PublicValue.TESTURL
                    + "getVersion.do?" + PublicValue.APPKEY + "&uniquecode=123", 2);

            Message msg = new Message();
            msg.what = 4;
            Bundle b = new Bundle();
            msg.setData(b);
            if (result == null)
            {
                b.putInt("ret", -1);
            }
            else
            {
                try
                {
                    Tools.debugLog(result);
                    JSONObject json = new JSONObject(result);
                    Tools.debugLog(json.toString());
                    if (json.getInt("ret") == 1)
                    {
                        version = json.getJSONObject("version").getString(
                                "version");
                        // a trailing "x" marks a mandatory update
                        if(version.endsWith("x"))
                        {
                            isMust = true;
                            // Example: "3.1x" sets isMust and leaves "3.1" for the comparison;
                            // replace removes every "x", not only the last one.
                            version = version.replace("x","");
                        }
                        String version_old = getVersionName();
                        Log.e("mycode",version +"   "+ Tools.compareVersion(version, version_old)+"  "+version_old);
                        // Versions are compared part by part as numbers: "2.10" is above "2.9",
                        // and a null name from getVersionName makes the comparison throw.
                        if (Tools.compareVersion(version, version_old) > 0)
                        {
                            // This is the only place in the file that sets the global new-version
                            // flag.
                            PublicValue.haveNewsVision = true;
                            b.putInt("ret", 1);
                            appPath = PublicValue.TESTURL
                                    + json.getJSONObject("version")
                                    .getString("url");
                        }
                        else
                        {
                            b.putInt("ret", 0);
                        }
                    }
                    else
                    {
                        b.putInt("ret", 0);
                    }
                }
                catch (JSONException e)
                {
                    b.putInt("ret", 0);

                }
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * Builds a 32-character hex id from a UUID: the most significant bits are the Android ID's
     * hash, and the least significant bits combine the device id hash, shifted into the upper 32
     * bits, with the SIM serial hash. Prefixing with "" turns a null value into the text "null",
     * so a missing id still hashes.
     */
    private String getUID()
    {
        TelephonyManager tm = (TelephonyManager) getBaseContext()
                .getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = ""
                + Settings.Secure.getString(
                getContentResolver(), Settings.Secure.ANDROID_ID);

        UUID deviceUuid = new UUID(androidId.hashCode(),
                ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String deviceId = deviceUuid.toString().replace("-", "");
        return deviceId;
    }

    /**
     * Returns the installed versionName of this package, or null when the lookup fails.
     */
    public String getVersionName()
    {
        PackageManager packageManager = getPackageManager();
        try
        {
            PackageInfo packInfo = packageManager.getPackageInfo(
                    this.getPackageName(), 0);
            return packInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {

        }
        return null;
    }

    // downloads the new apk and starts its installation
    public void downLoadApk()
    {
        // The progress dialog stays up while the download thread runs; on success the thread
        // dismisses it after handing the file to the installer.
        final ProgressDialog pd;
        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("\u6b63\u5728\u4e0b\u8f7d\u66f4\u65b0");
        pd.setCancelable(false);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener()
        {

            @Override
            public void onCancel(DialogInterface dialog)
            {
                // Starts the data fetch if the dialog is cancelled.
                new GetData().start();
            }
        });
        pd.show();
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    File file = getFileFromServer(appPath, pd);
                    // Waits three seconds after the download completes before checking and
                    // installing the file.
                    sleep(3000);
                    // A null file means external storage was not mounted; like a package or
                    // signature mismatch, it goes to the failure path below.
                    if (file == null || !isSignedLikeThisApp(file))
                    {
                        throw new IllegalStateException(
                                "downloaded apk does not match this app's package or signature");
                    }
                    installApk(file);
                    pd.dismiss();
                }
                catch (Exception e)
                {
                    pd.dismiss();
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    // Posted as the version result "newer version" again, so the update dialog
                    // returns and the user can retry, go on or exit instead of waiting forever.
                    msg.what = 4;
                    b.putInt("ret", 1);
                    msg.setData(b);
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }.start();

    }

    // checks that the apk carries this app's package name and signing certificates
    private boolean isSignedLikeThisApp(File file)
    {
        // Returns true only when the archive parses, carries at least one signature, has this
        // app's package name, and its signature array equals the installed one element by element
        // and in the same order.
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null
                || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName))
        {
            return false;
        }
        try
        {
            PackageInfo installed = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return installed.signatures != null
                    && Arrays.equals(installed.signatures, archive.signatures);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    // opens the package installer for the downloaded apk
    protected void installApk(File file)
    {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // Opens the system installer through ACTION_VIEW with a file URI and the apk MIME type.
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        startActivity(intent);

    }

    // downloads the apk to external storage, reporting progress in percent
    public File getFileFromServer(String path, ProgressDialog pd)
            throws Exception
    {
        // Returns null when external storage is not mounted; otherwise it streams the body in 1 KB
        // chunks to updata.apk at the storage root, overwriting any earlier download.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))
        {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            pd.setMax(100);
            InputStream is = conn.getInputStream();
            File file = new File(Environment.getExternalStorageDirectory(),
                    "updata.apk");
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len;
            int total = 0;
            while ((len = bis.read(buffer)) != -1)
            {
                fos.write(buffer, 0, len);
                total += len;
                // Progress is a percentage of Content-Length: 512000 of 1024000 bytes gives
                // 51200000 / 1024000 = 50.
                pd.setProgress((total * 100) / conn.getContentLength());
            }
            fos.close();
            bis.close();
            is.close();
            return file;
        }
        else
        {
            return null;
        }
    }

    protected void showUpdataDialog()
    {
        // Starts the download straight away; no further dialog is shown.
        downLoadApk();

    }

    // stores the ad image path and the news categories

    private void readData(JSONObject json) throws JsonSyntaxException,
            JSONException
    {
        // Runs on the GetData thread; a JSONException thrown partway through leaves the values
        // already written in place, and GetData then reports state 0.
        Gson gson = new Gson();
        // ad image
        PublicValue.ADIMAGE = gson.fromJson(json.getJSONObject("url")
                .toString(), Image.class);
        // The ad URL is the image server path plus the path that Tools.getPicSrcByL derives from
        // picsrc; storing it lets the next launch show the ad before any network call.
        adImgUrl = PublicValue.IMAGESERVERPATH
                + Tools.getPicSrcByL(PublicValue.ADIMAGE.getPicsrc());

        Map<String, String> admap = new HashMap<String, String>();
        admap.put("ad_img_path", adImgUrl);
        SharedPreferencesTools.setValue(this, admap, "ad_img_path");
        // news categories
        JSONArray categorysJson = json.getJSONArray("categorys");
        Map<String, String> map = new HashMap<String, String>();
        // This saved key is what the next onCreate checks to set canJump and start the countdown
        // immediately.
        map.put("word_news_category", categorysJson.toString());
        SharedPreferencesTools.setValue(this, map, "word_news_category");
        // the picture, video and goods categories come in the same reply, each kept under its own name
        for (String key : new String[] { "img_news_category", "vedio_news_category", "goods_category" })
            if (json.has(key)) SharedPreferencesTools.setValue(this, key, json.getJSONArray(key).toString(), key);
        // The list is cleared and rebuilt in reply order; entries that Gson returns as null are
        // still added, so positions match the JSON array.
        PublicValue.CATEGORYS.clear();
        for (int i = 0; i < categorysJson.length(); i++)
        {
            Category c = gson.fromJson(categorysJson.getString(i),
                    Category.class);
            if (c != null)
            {
                // the regional category is titled with the current city
                if (c.getIsRegion().intValue() == 1)
                {
                    // The title is whatever CITY holds when the reply arrives, and that depends on
                    // whether a location callback has already run.
                    c.setTitle(SystemDataForApp.CITY);
                }

            }
            PublicValue.CATEGORYS.add(c);
        }
    }

    // the location client started in onCreate; onDestroy stops it
    LocationClient loc;

    /**
     * Requests a high-accuracy fix with address every 1000 ms, so the listener keeps firing until
     * onDestroy stops the client.
     */
    public void getAddress()
    {
        loc = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        option.setIsNeedAddress(true);

        option.setScanSpan(1000);

        loc.setLocOption(option);

        loc.registerLocationListener(new BDLocationListener()
        {
            @Override
            public void onReceiveLocation(BDLocation bd)
            {
                // The global city keeps the raw value even when it is null or empty; only the
                // saved preference gets the fallback.
                SystemDataForApp.CITY = bd.getCity();
                if (SystemDataForApp.CITY == null
                        || SystemDataForApp.CITY.equals("")
                        || SystemDataForApp.CITY.equals("null"))
                {
                    Map<String, String> config = new HashMap<String, String>();
                    // Stores a fixed default city name when no usable city was returned.
                    config.put("city", "\u77f3\u5bb6\u5e84\u5e02");
                    SharedPreferencesTools.setValue(MainActivity.this, config,
                            "configInfo");
                }
                else
                {
                    Map<String, String> config = new HashMap<String, String>();
                    config.put("city", SystemDataForApp.CITY);
                    SharedPreferencesTools.setValue(MainActivity.this, config,
                            "configInfo");
                }
            }
        });

        loc.start();
    }

    public void getWifiState()
    {
        // Only DISABLING, DISABLED or a missing WifiManager give false; ENABLING, ENABLED, UNKNOWN
        // and any other state count as Wi-Fi open.
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        if (wifiManager != null)
        {
            int wifiState = wifiManager.getWifiState();
            switch (wifiState)
            {
                case WifiManager.WIFI_STATE_DISABLING:
                    SystemDataForApp.WIFIOPEND = false;
                    break;
                case WifiManager.WIFI_STATE_DISABLED:
                    SystemDataForApp.WIFIOPEND = false;
                    break;
                case WifiManager.WIFI_STATE_ENABLING:
                    SystemDataForApp.WIFIOPEND = true;
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    SystemDataForApp.WIFIOPEND = true;
                    break;
                case WifiManager.WIFI_STATE_UNKNOWN:
                    SystemDataForApp.WIFIOPEND = true;
                    break;
                default:
                    SystemDataForApp.WIFIOPEND = true;
                    break;
            }
        }
        else
        {
            SystemDataForApp.WIFIOPEND = false;
        }

    }

}
