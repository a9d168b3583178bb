/*
 * Runs the app's main screen: a swipeable page container kept in step with a bottom tab group, a
 * startup version check that can show an update dialog, a connectivity receiver that initialises
 * pages that are not yet loaded, and a press-back-twice exit. onCreate registers this object with
 * EventBus, builds the pages through initView and initPagerView, registers the network receiver
 * and then requests the version check, and onDestroy undoes both registrations. Network results
 * and the back-key timer reach the UI as mHandler messages, and the shared flags isFirst and
 * isFinish limit how often those messages are sent. Whether MainApplication.auth is empty decides
 * how many pages exist and whether tapping a tab switches pages or opens the login screen.
 */
package la.yuyu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import la.yuyu.common.CallBack;
import la.yuyu.common.ProtocolUtil;
import la.yuyu.common.T;
import la.yuyu.eventbus.Event;
import la.yuyu.model.Version;
import la.yuyu.view.AlbumView;
import la.yuyu.view.AttentionView;
import la.yuyu.view.BaseActivity;
import la.yuyu.view.CustomViewPager;
import la.yuyu.view.FindView;
import la.yuyu.view.MineView;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 应用主窗口
 */
public class YYMainActivity extends BaseActivity {
    /**
     * 实例View变量
     */
    private Toolbar mToolbar;
    /**
     * Page views. When auth is empty only findView is created, so the other three stay null, which
     * is why the network case in mHandler checks each one for null.
     */
    private FindView findView;
    private AlbumView albumView;
    private AttentionView attentionView;
    private MineView mineView;
    /**
     * Anchor view for the update popup, set in initView.
     */
    private View rootView;
    //更新
    private String message;
    /**
     * Filled by checkVersion just before MSG_VERSION_UPDATE is posted; the dialog reads its
     * description and force flag from it.
     */
    private Version mVersion;
    /**
     * Static, so it can be read without an instance; onCreate sets it to the display width in
     * pixels.
     */
    public static int mGridItemWidth;
    /**
     * 实例控件参数
     */
    private RadioGroup mRadioGroup; //主界面底部菜单实例控件
    private CustomViewPager mViewPager; //ViewPager实例控件
    private PopupWindow mPopWindow;
    /**
     * Also marks that the keyboard layout listener is installed: onResume only adds the listener
     * while this is still null.
     */
    public View decorView;
    /**
     * ViewPager实例参数
     */
    private List<View> mViewList;   //主界面内容实例
    /**
     * Rebuilt on each initPagerView call and shares the same list object as mViewList.
     */
    private ViewPagerAdapter mAdapter;  //管理实例的Adapter

    /**
     * Message codes handled by mHandler.
     */
    private static final int MSG_FINISH = 0x0001;
    public static final int MSG_NETWORK_CHANGED = 0x0004;
    public static final int MSG_VERSION_UPDATE = 0x0005;

    /**
     * Request codes that onActivityResult maps to page refresh calls.
     */
    public static final int START_PAINT = 1;
    public static final int START_HATCH = 2;
    public static final int FINDVIEW_START_PAINT = 3;

    /**
     * True means the next back press only shows a warning, and false means it leaves the screen.
     */
    private boolean isFinish = true;
    private NetWorkListener mListener;
    /**
     * When true, the next connectivity broadcast with a usable network schedules a reload. It is
     * cleared when that reload is posted and set again once the reload runs, so broadcasts inside
     * the one-second delay collapse into a single reload.
     */
    public boolean isFirst = true;

    /**
     * Created on the main thread, so every case below runs there, including the dialog built from
     * the network callback's result.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FINISH:
                    // 2秒后修改此变量的赋值，是为了完成：当第一次点击返回键的时候，这个变量为true，此时即触发if语句输出文字；当再次
                    // 点击返回键的时候，这个值生效，便退出程序
                    YYMainActivity.this.isFinish = YYMainActivity.this.isFinish ? false : true;
                    break;
                //网络变化重新加载数据
                case MSG_NETWORK_CHANGED:
                    // Only pages that report they are not initialised get init(), so pages that
                    // loaded earlier keep their content when the network returns.
                    if (findView != null && !findView.isInit()) {
                        findView.init();
                    }
                    if (albumView != null && !albumView.isInit()) {
                        albumView.init();
                    }
                    if (attentionView != null && !attentionView.isInit()) {
                        attentionView.init();
                    }
                    if (mineView != null && !mineView.isInit()) {
                        mineView.init();
                    }
                    // Re-arms NetWorkListener for the next connectivity change.
                    isFirst = true;
                    break;
                //更新版本
                case MSG_VERSION_UPDATE:
                    // Dimension resources come back as pixel floats and are cut to int for the
                    // popup size.
                    int updatePopwin_width = (int) getResources().getDimension(R.dimen.dialog_width);
                    int updatePopwin_height = (int) getResources().getDimension(R.dimen.dialog_hight);

                    LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                    ViewGroup mContentView = (ViewGroup) mLayoutInflater.inflate(R.layout.clean_dialog,
                            null, true);
                    // The fourth argument makes the popup focusable, so it takes focus while it is
                    // shown.
                    final PopupWindow mPopupWindow = new PopupWindow(mContentView,
                            updatePopwin_width, updatePopwin_height, true);
                    int[] location = new int[2];
                    rootView.getLocationInWindow(location);
                    // Shown over rootView, centred horizontally, with a y offset of -100.
                    mPopupWindow.showAtLocation(rootView, Gravity.CENTER_HORIZONTAL, 0, -100);
                    mPopupWindow.setTouchable(true);
                    mPopupWindow.setOutsideTouchable(true);
                    Button dConfirmBtn = (Button) mContentView.findViewById(R.id.dialog_ok);
                    TextView mTextView = (TextView) mContentView.findViewById(R.id.dialog_msg);
                    mTextView.setText(message);
                    TextView mTvView = (TextView) mContentView.findViewById(R.id.dialog_content);
                    mTvView.setText(mVersion.getDescription());
                    dConfirmBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Starts the download for the parsed version, then closes the dialog.
                            downLoadApk(YYMainActivity.this, mVersion);
                            mPopupWindow.dismiss();
                        }
                    });
                    Button dConcelBtn = (Button) mContentView.findViewById(R.id.dialog_no);

                    if (mVersion.getForce() == 1) {
                        dConcelBtn.setTextColor(getResources().getColor(R.color.text_default));

                        dConcelBtn.setEnabled(true);
                    }
                    // Cancel only closes the dialog and never starts a download.
                    dConcelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPopupWindow.dismiss();

                        }
                    });
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置窗口背景透明，减少过度绘制。也可以直接在Theme上面设置。
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.yy_main);
        Display display = getWindowManager().getDefaultDisplay();
        // Width of the default display in pixels, stored in the static field for other code to
        // read.
        mGridItemWidth = display.getWidth();
        //注册EventBus
        EventBus.getDefault().register(this);

        initView();
        // Registered here and unregistered in onDestroy, so each broadcast reaches a live
        // instance.
        register();

        // Called last, so rootView and the pages exist before a reply can post MSG_VERSION_UPDATE.
        checkVersion();
    }

    /**
     * Requests version info from the server. A stat of 3 means an update exists: its "result"
     * object is parsed into mVersion and the dialog is posted to mHandler. A stat of 1 or any
     * other value does nothing, and a failure is ignored.
     */
    public void checkVersion() {
        ProtocolUtil.fetch_version_update(new CallBack() {
            @Override
            public void update(JSONObject resultJson) {
                int stat = resultJson.getInteger("stat");
                message = resultJson.getString("msg");
                switch (stat) {
                    case 1:
                        break;
                    case 3:
                        JSONObject versionJson = resultJson.getJSONObject("result");
                        mVersion = JSON.parseObject(versionJson.toJSONString(),
                                Version.class);
                        // Posted rather than shown directly, so the popup is built on the main
                        // thread.
                        mHandler.sendEmptyMessage(MSG_VERSION_UPDATE);

                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    /**
     * Listens for system connectivity changes through NetWorkListener.
     */
    public void register() {
        mListener = new NetWorkListener();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mListener, mFilter);
    }

    /**
     * 初始化控件和数据
     */
    public void initView() {
        rootView = findViewById(R.id.root_main);
        mRadioGroup = (RadioGroup) findViewById(R.id.tool_bottom);
        mViewPager = (CustomViewPager) findViewById(R.id.content_viewpager);
        initPagerView();
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // While auth is empty, tapping any tab opens the login screen instead of switching
                // pages, since only one page exists in that state.
                if (MainApplication.auth.equals("")) {
                    //锁定状态
                    startActivity(new Intent(YYMainActivity.this, LoginActivity_.class));
                } else {
                    switch (checkedId) {
                        case R.id.find_tab:
                            // Logs an analytics event for the tab and then moves the pager. The
                            // page indexes 0 to 3 match the order pages are added in
                            // initPagerView.
                            MobclickAgent.onEvent(YYMainActivity.this, "tabdiscovery");//发现
                            mViewPager.setCurrentItem(0);
                            break;
                        case R.id.album_tab:
                            MobclickAgent.onEvent(YYMainActivity.this, "tabalbum");//专辑
                            mViewPager.setCurrentItem(1);
                            break;
                        case R.id.attention_tab:
                            MobclickAgent.onEvent(YYMainActivity.this, "tabmoments");
                            mViewPager.setCurrentItem(2);
                            break;
                        case R.id.mine_tab:
                            MobclickAgent.onEvent(YYMainActivity.this, "tabusercenter");
                            mViewPager.setCurrentItem(3);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A static flag set when the profile picture changes. The mine page reloads and the flag
        // is cleared, so the reload happens once for each change.
        if (PersonDataActivity.isHeadImgChange()) {
            mineView.loadData();
            PersonDataActivity.setHeadImgChange(false);
        }
        // The keyboard listener below is added on the first resume only; later resumes keep it.
        if (decorView != null) {
            return;
        }
        decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        boolean isOpen = false;
                        //r will be populated with the coordinates of your view that area still visible.
                        decorView.getWindowVisibleDisplayFrame(r);
                        // A visible height under 0.8 of the decor view's counts as keyboard open.
                        // With a 1920 px decor view, a visible frame of 1100 px gives 0.57 (open),
                        // and one of 1845 px (status bar only) gives 0.96 (closed).
                        int visibleHeight = r.bottom - r.top;
                        int screenHeight = decorView.getHeight();
                        // Worked case: a 1920 px decor view with an 1100 px visible frame gives
                        // 0.57 (open), and one with 1845 px gives 0.96 (closed).
                        if ((double) visibleHeight / screenHeight < 0.8) {
                            isOpen = true;
                        } else {
                            isOpen = false;
                        }
                        // Acts only when the find page has a search box.
                        if (findView != null && findView.getmSearchText() != null) {
                            if (!isOpen) {
                                findView.getmSearchText().getmEditText().setCursorVisible(false);
                                // When the keyboard closes, the search text is cleared and the
                                // cancel control is hidden. When it opens, the cursor and cancel
                                // control are shown.
                                findView.getmSearchText().getmEditText().getText().clear();
                                findView.getmSearchText().getmSearchCancel().setVisibility(View.GONE);

                            } else {
                                findView.getmSearchText().getmEditText().setCursorVisible(true);
                                findView.getmSearchText().getmSearchCancel().setVisibility(View.VISIBLE);

                            }
                        }


                    }


                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Paint and hatch results refresh the attention page, and the find page's paint result
            // refreshes the find page.
            case START_PAINT:
                attentionView.updatePaint();
                break;
            case START_HATCH:
                attentionView.updateHatch();
                break;
            case FINDVIEW_START_PAINT:
                // The "endpage" extra is applied only when data is present, but updatePaint runs
                // in both cases.
                if (data != null) findView.setEndpage(data.getStringExtra("endpage"));
                findView.updatePaint();
                break;
            default:
                break;
        }
    }


    /**
     * Receives EventBus events posted with this tag and passes them to the mine page's list.
     */
    @Subscriber(tag = "YYMainActivity")
    public void onEvent(Event et) {
        mineView.updateDataList(et);
    }

    @Override
    protected void onStop() {
        // While auth is empty the screen closes when it stops, so a later launch builds a new
        // instance instead of resuming the single-page layout.
        if (MainApplication.auth.equals("")) {
            finish();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Undoes the two registrations made in onCreate.
        super.onDestroy();
        //注销EventBus
        EventBus.getDefault().unregister(this);
        //取消广播的注册
        unregisterReceiver(mListener);
    }

    /**
     * 初始化各识图的数据
     */
    public void initPagerView() {
        if (mViewList != null) {    //创建视图数组前先清除，避免事件驱动导致的多重累加
            mViewList.clear();
        } else {
            mViewList = new ArrayList<View>();
        }


        // Page layout depends on auth. When it is empty there is one page and
        // setScanScroll(false); otherwise there are four pages in tab order and
        // setScanScroll(true).
        if (MainApplication.auth.equals("")) {
            mViewPager.setScanScroll(false);
            findView = new FindView(this);
            mViewList.add(findView);
        } else {
            mViewPager.setScanScroll(true);
            findView = new FindView(this);
            albumView = new AlbumView(this);
            attentionView = new AttentionView(this);
            mineView = new MineView(this);
            mViewList.add(findView);
            mViewList.add(albumView);
            mViewList.add(attentionView);
            mViewList.add(mineView);
        }


        // A new adapter is made because the list may have changed size since the last call.
        mAdapter = new ViewPagerAdapter(mViewList);
        mViewPager.setAdapter(mAdapter);
        // A limit of 4 covers the three pages beside the current one, so swiping keeps every page
        // attached.
        mViewPager.setOffscreenPageLimit(4);
        // Keeps the tab bar in step with swipes. Checking a tab calls the tab listener, which sets
        // the same page again; both widgets return early when given their current value, so the
        // loop ends there.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        mRadioGroup.check(R.id.find_tab);
                        break;
                    case 1:
                        mRadioGroup.check(R.id.album_tab);
                        break;
                    case 2:
                        mRadioGroup.check(R.id.attention_tab);
                        break;
                    case 3:
                        mRadioGroup.check(R.id.mine_tab);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
        // During initView this runs before the tab listener is attached, so selecting the first
        // tab here neither opens the login screen nor logs an event.
        mRadioGroup.check(R.id.find_tab);
    }

    /**
     * 监听“返回键”事件，按两次退出程序
     */
    @Override
    public void onBackPressed() {
        // The first press clears the flag and shows a toast; a second press within two seconds
        // falls through to the default back action.
        if (isFinish) {
            isFinish = !isFinish;
            T.show(this, "请再按一次退出");
            /**
             * 2秒后发送消息恢复isFinish；在此之前再次按下返回键即执行默认返回。
             * 当前Activity为主界面，所以就等于退出整个应用程序。
             */
            mHandler.sendEmptyMessageDelayed(MSG_FINISH, 2000);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * ViewPager适配器
     */
    public class ViewPagerAdapter extends PagerAdapter {
        /**
         * The same list object that mViewList points to, so clearing mViewList also empties this
         * adapter's contents.
         */
        private List<View> viewList;

        public ViewPagerAdapter(List<View> viewList) {
            this.viewList = viewList;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the stored page to the pager and returns the view itself as the page key, which
            // isViewFromObject then matches by identity.
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view from the pager without discarding it, so a later
            // instantiateItem can add it back.
            container.removeView(viewList.get(position));
        }
    }

    /**
     * Receiver for connectivity broadcasts, registered in register() and unregistered in
     * onDestroy.
     */
    class NetWorkListener extends BroadcastReceiver {
        private ConnectivityManager connectivityManager;
        private NetworkInfo info;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                connectivityManager = (ConnectivityManager)
                        getSystemService(Context.CONNECTIVITY_SERVICE);
                info = connectivityManager.getActiveNetworkInfo();
                // Acts only when there is an active network that reports it is available and
                // isFirst allows it; the reload message is delayed by 1000 ms.
                if (info != null && info.isAvailable()) {
                    if (isFirst) {
                        mHandler.sendEmptyMessageDelayed(MSG_NETWORK_CHANGED, 1000);
                        isFirst = false;
                    }
                }
            }
        }
    }

}
