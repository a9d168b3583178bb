/*
 * Static helpers used across the app: a network check, screen size and dp/px conversions, follow
 * and unfollow requests sent through ProtocolUtil with CallBack handlers, forced logout, Umeng
 * click events, device info collection, count formatting, asset reading and a short MD5 fragment.
 * The only state they touch is MainApplication.auth and the "system" SharedPreferences. Logout
 * clears the "auth" key there, and getXmlPrefence reads the "version" key that GetPhoneInfo
 * reports.
 */
package la.yuyu.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import la.yuyu.FindAcitivity;
import la.yuyu.LoginActivity_;
import la.yuyu.MainApplication;
import la.yuyu.R;
import la.yuyu.YYMainActivity;
import la.yuyu.model.PhoneInfo;

public class CommonUtil {

    public static final int num_20 = 20;
    public static final int num_12 = 12;
    public static final int num_6 = 6;
    public static final int num_4 = 4;
    public static final int num_15 = 15;
    public static final int timeout = 6000;

    /**
     * These paths are computed once, when the class loads, from the external storage directory.
     */
    public static final String TAG_MEMORY_CACHE = Environment
            .getExternalStorageDirectory()
            + File.separator
            + "yuyu";
    public static final String downLoadImage = Environment
            .getExternalStorageDirectory()
            + File.separator
            + "YUYU/Image";
    public static final String downLoadAPK = Environment
            .getExternalStorageDirectory()
            + File.separator
            + "YUYU/apk";
    public static final String TAG_ATTENT_IMG = "attent_img";
    public static final String TAG_ATTENT_PRAISE = "attent_praise";
    public static final String TAG_ATTENT_COMMENT = "attent_comment";
    public static final String TAG_ATTENT_LOVE = "attent_love";
    public static final String TAG_ATTENT_HATCH = "attent_hatch";
    public static final String TAG_ATTENT_LAYOUT = "attent_layout";
    public static final String TAG_ATTENT_ADD_CANCEL = "attent_cancel";
    public static final String TAG_ATTENT_ADD = "attent_add";

    /**
     * 检测网络状态是否可用
     */
    public static boolean checkNetWork(Context context) {
        ConnectivityManager mConnManager;
        NetworkInfo info;
        // A null context yields false instead of throwing.
        if (context == null) {
            return false;
        }
        mConnManager = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        info = mConnManager.getActiveNetworkInfo();
        // With no active network the result is false; otherwise it is the network's availability.
        if (info != null) {
            return info.isAvailable();
        } else {
            return false;
        }
    }

    /**
     * 实时显示手机的当前时间
     */
    public static String showTime() {
        // Uses a 24-hour pattern; a new formatter is built on each call.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentTime = new Date();
        return sdf.format(currentTime);
    }

    /**
     * 屏幕的宽度（像素）
     */
    public static int screenWidth(Context context) {
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric.widthPixels;
    }

    // 关注用户
    public static void addAttent(final Context mContext, String usrId) {
        ProtocolUtil.fetch_usr_add(usrId, new CallBack() {
            @Override
            public void update(JSONObject res) {
                int stat = res.getInteger("stat");
                // A toast is shown only when stat is 1 and msg is exactly "success"; any other
                // response is silent.
                if (stat == 1 && res.getString("msg").equals("success")) {
                    T.show(mContext, mContext.getString(R.string.attention_success));
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    // 取消关注用户
    public static void cancelAttent(String usrId) {
        ProtocolUtil.fetch_attent_cancel_usrlist(usrId, new CallBack() {
            @Override
            public void update(JSONObject res) {
                int stat = res.getInteger("stat");
                // The response is parsed, but nothing follows from either outcome.
                if (stat == 1 && res.getString("msg").equals("success")) {

                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    //登陆被踢出
    public static void Logout(Context cn) {
        T.show(cn, "密码已被修改，请重新登录！");
        // Clears auth both in memory and in the "system" preferences, then opens the login screen
        // and finishes cn, which must be an Activity.
        MainApplication.auth = "";
        cn.getSharedPreferences("system", Context.MODE_PRIVATE).edit().putString("auth", "").commit();
        Intent it = new Intent();
        it.setClass(cn, LoginActivity_.class);
        cn.startActivity(it);
        ((Activity) cn).finish();
    }

    /**
     * @param ct
     * @param which 1:推荐 2:喜欢 3:评论
     * @param mode  true=画派 false=孵化
     */
    public static void UmengClick(Context ct, int which, boolean mode) {
        String buttonName = "";
        HashMap<String, String> mMap = new HashMap<>();
        Activity ac = null;
        // A non-Activity context makes the cast throw; the exception is caught, ac stays null, and
        // no "source" key is sent.
        try {
            ac = (Activity) ct;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // "source" is set only for these two activities; from any other screen the event carries
        // only "target".
        if (ac instanceof FindAcitivity) {
            mMap.put("source", "detail");
        } else if (ac instanceof YYMainActivity) {
            mMap.put("source", "moments");
        }
        if (mode) {
            mMap.put("target", "painting");
        } else {
            mMap.put("target", "incubation");
        }
        // A which value outside 1 to 3 leaves buttonName as the empty string, and that is still
        // passed to onEvent.
        switch (which) {
            case 1:
                buttonName = "recommendbutton";
                break;
            case 2:
                buttonName = "favouritebutton";
                break;
            case 3:
                buttonName = "commentbutton";
                break;
        }
        MobclickAgent.onEvent(ct, buttonName, mMap);
    }

    public static PhoneInfo GetPhoneInfo() {
        Context ct = MainApplication.getAppContext();
        WifiManager wifi = (WifiManager) ct.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String mac = info.getMacAddress();
        TelephonyManager mTm = (TelephonyManager) ct.getSystemService(Context.TELEPHONY_SERVICE);
        String mIMEI = mTm.getDeviceId();
        PackageManager manager = ct.getPackageManager();
        String mVersion = "";
        try {
            manager.getPackageInfo(ct.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The version reported is the "version" preference, not the package info fetched above.
        mVersion = getXmlPrefence(ct);
        String pType = Build.MODEL;
        String mPlatform = "android";
        String mSource = MainApplication.mChannleId;
        PhoneInfo pi = new PhoneInfo();
        pi.setMac(mac);
        pi.setPlatform(mPlatform);
        pi.setImei(mIMEI);
        pi.setPtype(pType);
        pi.setVersion(mVersion);
        pi.setSource(mSource);
        return pi;
    }

    public static String getXmlPrefence(Context cxt) {
        SharedPreferences sp = cxt.getSharedPreferences("system", Activity.MODE_PRIVATE);
        // Returns "1.0.0" when the key has never been stored.
        return sp.getString("version", "1.0.0");
    }

    /**
     * 数字转换显示：100 -> 100，1200 -> 1.2k，10000 -> 10k
     */
    public static String traslateString2Num(int number) {
        String result;
        // Below 1000, including negatives, the number is shown unchanged; for example 999 gives
        // "999".
        if (number < 1000) {
            result = "" + number;
        } else {
            if (number < 10000) {
                // One decimal by integer truncation: 1250 / 100 = 12, and 12 / 10f = 1.2, giving
                // "1.2k".
                result = number / 100 / 10f + "k";
            } else {
                // No decimals from 10000 up: 15600 / 1000 = 15, giving "15k".
                result = number / 1000 + "k";
            }
        }
        return result;
    }
    /*
     * 读取资产
     */
    public  static String getFromAssets(String fileName,Context context){
        // Lines are joined with no separators; on any exception the text read so far, possibly
        // nothing, is returned.
        String Result="";
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line="";
            while((line = bufReader.readLine()) != null)
                Result += line;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result;
    }
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest pixel: 11 dp at
        // density 1.5 gives 16.5 + 0.5 = 17.
        return (int) (dpValue * scale + 0.5f);
    }
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // 25 px at density 1.5 gives 16.67 + 0.5 = 17.17, which truncates to 17.
        return (int) (pxValue / scale + 0.5f);
    }



    public static int getPaddingBottom(Context context){
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int realHeight = dm.heightPixels;
        // Real height minus usable height, e.g. 1920 - 1794 = 126 px not available to the app's
        // display area.
        return realHeight - display.getHeight();
    }

    static public String getMD5Str(String str) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(str.getBytes("UTF-8"));
        }catch (NoSuchAlgorithmException e) {
            System.out.println("NoSuchAlgorithmException caught!");
            // If MD5 is unavailable, the whole process exits.
            System.exit(-1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] byteArray = messageDigest.digest();
        StringBuffer md5StrBuff = new StringBuffer();
        for (int i = 0; i < byteArray.length; i++) {
            // Pads single-digit bytes with a leading 0, so each byte adds two characters, 32 in
            // all.
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            else
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
        }
        // Only hex characters 5 to 9, five in all, are returned, upper-cased, rather than the full
        // digest.
        return md5StrBuff.substring(5,10).toUpperCase();
    }
}
