/*
 * Holds app-wide state. On start it records the application context, reads the channel id from
 * assets and builds three data directory paths under the files directory. It also loads the auth
 * token from the "system" preferences and registers for MiPush only in the main process. Login
 * fields live in memory and are saved to and loaded from the "_signin" preferences, while a
 * separate preferences file marks whether the first run is over. Many values are static, so every
 * caller in the process shares them.
 */
package la.yuyu;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;

import com.alibaba.fastjson.JSONObject;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.List;

import la.yuyu.common.CommonUtil;

public class MainApplication extends Application {


    public static String mChannleId;//渠道号
    public static final String APP_ID = "YOUR_MIPUSH_APP_ID";//小米
    public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";//小米

    public static final String MY_HOST = "askintrip";
    public static int uid = 0;
    public static final String Tag = "yuyu_log";
    public static String TEMPDIR = "";
    public static String TEMPLATESDIR = "";
    public static String LOCALDATADIR = "";
    public static String auth = "";
    public static String isSubtitles = "1";
    public String loginTime = "";
    public String loginname = "";
    public String loginpwd = "";
    public String loginkey = "";
    public String userGUID = "";

    public String msgkey = "";
    public String gid = "";
    public String gtitle = "";
    public String gimgurl = "";

    public JSONObject jsonObj = null;

    public String orderlistFrom = "";

    public boolean isTestMode = false;


    /**
     * Set in onCreate; getAppContext returns null before that.
     */
    private static Context mcontext;

    @Override
    public void onCreate() {
        super.onCreate();
        mcontext = this;
        mChannleId = CommonUtil.getFromAssets("channel.txt", this);

        String dir = getFilesDir().getAbsolutePath();
        TEMPDIR = dir + File.separator + "tempDir";
        TEMPLATESDIR = dir + File.separator + "templatesDir";
        LOCALDATADIR = dir + File.separator + "localdataDir";

        auth = MainApplication.this.getSharePreference();
        
        // Application.onCreate runs once in every process of the app, so the process check keeps
        // push registration to the main one.
        if (shouldInit()) {
            MiPushClient.registerPush(this, APP_ID, APP_KEY);
        }
    }
    /**
     * 判断当前进程是否为主进程
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = Process.myPid();
        // True only when an entry has this process's pid and the package name as its name, which
        // is the main process's name.
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
    
    
    public String getSharePreference() {
        // auth is an empty string when nothing is stored.
        SharedPreferences pref = getSharedPreferences("system", Context.MODE_PRIVATE);
        return pref.getString("auth","");
    }

    public  void logout() {
        this.loginTime = "";
        this.loginpwd = "";
        this.loginkey = "";
        this.userGUID = "";

        // The cleared fields are written at once, so loadLocalSignin later reads them back empty.
        saveLocalSignin();
    }

    public static Context getAppContext() {
        return mcontext;
    }


    public void saveLocalSignin() {
        SharedPreferences pref = getSharedPreferences("_signin",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("loginTime", loginTime);
        // loginname and loginpwd are stored as empty strings whatever the fields hold.
        editor.putString("loginname", "");
        editor.putString("loginpwd", "");
        editor.putString("loginkey", loginkey);
        editor.putString("userGUID", userGUID);
        editor.apply();
    }

    public void loadLocalSignin() {
        SharedPreferences pref = getSharedPreferences("_signin",
                Context.MODE_PRIVATE);

        loginTime = pref.getString("loginTime", "");
        loginname = pref.getString("loginname", "");
        loginpwd = pref.getString("loginpwd", "");
        loginkey = pref.getString("loginkey", "");
        userGUID = pref.getString("userGUID", "");
    }

    public boolean checkFirstRun() {
        SharedPreferences pref = getSharedPreferences("_yuyu_firstrun",
                Context.MODE_PRIVATE);
        String firstrun = pref.getString("firstrun", "");

        // Only saveFirstRun writes a value here, so any non-empty value marks the first run as
        // done.
        if (firstrun.equals("")) {
            return true;
        } else {
            return false;
        }
    }

    public void saveFirstRun() {
        SharedPreferences pref = getSharedPreferences("_yuyu_firstrun",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("firstrun", "yes");
        editor.apply();
    }

    //检测模板目录下的依赖内容是否都已保存，完整则返回true，不完整返回false
    public boolean checkDependsSaved(String gover, int depends) {
        boolean result;
        String loctemprootpath = TEMPLATESDIR + File.separator + gover;

        File file = new File(loctemprootpath);
        if (file.exists()) {
            int number = file.listFiles().length;
            // The directory must hold at least depends + 1 entries, so depends 3 passes with 4 or
            // more. A missing directory gives false.
            if (depends <= number - 1) {
                result = true;
            } else {
                result = false;
            }

        } else {
            result = false;
        }
        return result;
    }
}
