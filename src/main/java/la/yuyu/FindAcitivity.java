/*
 * A full-screen pager for browsing paintings. It takes its painting list from the screen that
 * opened it, either as a shared static list or as JSON in the intent, and shows each painting as a
 * zoomable image loaded through Glide. It asks the server for more paintings when the user swipes
 * left on the last one. dispatchTouchEvent sorts raw touches into tap, double tap, long press and
 * upward swipe, using runnables posted on myHandler. These open or close the menus, close the
 * activity, download the image or open the related-paintings screen. Three seconds after a page
 * settles, the comments for that painting are fetched page by page and played in a barrage view,
 * but only when subtitles are on.
 */
package la.yuyu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import la.yuyu.barrageview.BarrageLayout;
import la.yuyu.barrageview.BarrageView;
import la.yuyu.common.CallBack;
import la.yuyu.common.CommonUtil;
import la.yuyu.common.ImageUtil;
import la.yuyu.common.L;
import la.yuyu.common.ProtocolUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import la.yuyu.common.T;
import la.yuyu.eventbus.Event;
import la.yuyu.model.Comments;
import la.yuyu.model.Hatch;
import la.yuyu.model.Paintings;
import la.yuyu.view.AlbumBottomPopupWindow;
import la.yuyu.view.AlbumTopPopupWindow;
import la.yuyu.view.AttentionView;
import la.yuyu.view.BaseActivity;
import la.yuyu.view.CreateAlbumPopupWindow;
import la.yuyu.view.FindView;
import la.yuyu.view.StorePopupWindow;

import org.simple.eventbus.EventBus;

public class FindAcitivity extends BaseActivity {
    private final String TAG = FindAcitivity.class.getSimpleName();
    /**
     * Public and static, returned by getCurPid; set by onPageSelected and by the first
     * instantiateItem call, together with curHpid below.
     */
    public static int curPid = 0;
    public static int curHpid = 0;
    private int padding_top;
    private int padding_bottom = 0;
    private CreateAlbumPopupWindow mMenuwindow;
    /**
     * fristValue, lastValue and scrollpage hold the bookkeeping for one drag. -1 means nothing is
     * recorded yet, and onPageScrollStateChanged sets them back to -1 when the pager goes idle.
     */
    private int fristValue = -1;
    private int lastValue = -1;
    private int scrollState = 0;
    private int scrollpage = -1;
    /**
     * Size of the default display in pixels, set by initViews.
     */
    public static int screenWidth, screenHeight;
    private FindAdapter adapter;
    private ViewPager mGallery;
    private List<Paintings> mDataList; // 传来的作品列表
    /**
     * Hides Activity.RESULT_OK, which is -1. dispatchData passes this value, 1, to setResult, so
     * the caller sees a result code of 1.
     */
    public static final int RESULT_OK = 1;
    /**
     * Index from the intent that the pager opens at. instantiateItem also reads the scale type for
     * every page from the painting at this index.
     */
    private int position; // 默认当前值
    private LinearLayout rootView;
    private AlbumTopPopupWindow mTopPopupWindow;
    private AlbumBottomPopupWindow mBottomPopupWindow;
    private StorePopupWindow mStorePopupWindow;
    private Toolbar mToolbar;
    private boolean isOtherUser = false;
    private String comeFrom;
    private String userId;
    private String curCid;
    /**
     * Paging cursor for the comment requests. LoadComments clears it, and each response overwrites
     * it with the server's endPage.
     */
    private String endPageId = "";
    /**
     * Offset for the DetailActivity source. It starts at the intent's pageid and LoadData moves it
     * in steps of 12.
     */
    private int curPageId;
    private boolean isBarrageViewClick = false;
    private float mLastMotionX;
    private float mLastMotionY;
    private boolean isMoving = false;
    private boolean isUpMoving = false;
    private boolean isclick = false;
    private boolean isZoom = false;
    private boolean isLongClick = false;
    /**
     * Posted on ACTION_DOWN with the long-press timeout and removed again by ACTION_UP, by a move
     * past the slop, or by a second finger.
     */
    private Runnable longClickRunnable;
    private Runnable scrollRightRunnable;
    /**
     * Lowered by one each time longClickRunnable runs; the runnable acts only when the result is
     * zero or below.
     */
    private int mCounnter = 0;
    /**
     * Threshold in raw pixels, on each axis separately, that separates a tap from a move.
     */
    private final int TOUCH_SLOP = 50;
    /**
     * Posted after every recognised tap with the double-tap timeout. When it runs it reads
     * firstClick and secondClick, then clears both.
     */
    private Runnable dubleClickRunnable;
    private boolean firstClick = false;
    private boolean secondClick = false;
    /**
     * Runs all of the delayed runnables on the main thread. It is also handed to StorePopupWindow,
     * so an AttentionView.MSG_START_CREATE message sent through it opens the create-album window.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case AttentionView.MSG_START_CREATE:
                    showCreateWindow();
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * True until the first instantiateItem call, which then sets the current ids, shows the
     * loading dialog and sets curPosition from the intent's position.
     */
    private boolean isFristCome = true;
    private String jsonStr;
    private BarrageView bv;
    private List<Comments> mCommentsList;
    private List<BarrageLayout> mTvList = new ArrayList<BarrageLayout>();
    /**
     * Reset to 0 by LoadComments each time comments are reloaded.
     */
    private int stringIndex = 0;
    /**
     * Page that onPageSelected last reported. An image that finishes loading closes the loading
     * dialog only when its page equals this value.
     */
    private int curPosition;
    private String endpage = "";
    /**
     * The server's end flag: true means there are no more paintings to fetch. It is taken first
     * from the intent, then from each paging response.
     */
    private boolean isEnd = true;
    /**
     * Direction flags. They are set in onPageSelected, or by dispatchData before it moves forward
     * itself, and cleared again once the slots have shifted.
     */
    private boolean left = false;
    private boolean right = false;
    /**
     * Three load slots for the previous, current and next page, in that order. onCreate creates
     * them before the adapter exists. instantiateItem fills them at first, and after that
     * onPageSelected shifts them by one.
     */
    private List<loadStatus> pagedata = new ArrayList<loadStatus>();
    private boolean isDownLoadOk = false;
    /**
     * Counts instantiateItem calls and stops at 10. Only calls 0, 1 and 2 write into the load
     * slots.
     */
    private int count = 0;
    /**
     * Set when a page is selected and cleared on each ACTION_DOWN. While it is set,
     * scrollRightRunnable fetches nothing, so only a later gesture on the last page starts a
     * fetch.
     */
    private boolean isMoveToLast = false;
    /**
     * Request codes checked in onActivityResult. START_HATCH is not matched there.
     */
    private final int START_COLLECT = 1;
    private final int START_COMMENT = 2;
    private final int START_HATCH = 3;
    /**
     * Hatch id from the intent, sent with fetch_single_hatch when a hatch painting is refreshed.
     */
    private int hid = 0;
    private Runnable startBarrageView;

    public static int getCurPid() {
        return curPid;
    }

    /**
     * Reads the internal status_bar_height dimension through reflection. The field holds a
     * resource id, which is then resolved to pixels. Any exception leaves the result at 0.
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_act);
        EventBus.getDefault().register(this);

        // From KitKat on, the height comes from SystemBarTintManager's config; older versions use
        // the reflective lookup above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            padding_top = tintManager.getConfig().getStatusBarHeight();
        } else {
            padding_top = getStatusBarHeight(FindAcitivity.this);
        }
        L.e("kovo  padding top is " + padding_top);
        for (int i = 0; i < 3; i++) {
            pagedata.add(new loadStatus());
        }
        mToolbar = getmToolbar();
        padding_bottom = getPaddingBottom();
        // A long press counts only if, when the timeout ends, the gesture has not already become a
        // tap or an upward swipe.
        longClickRunnable = new Runnable() {
            @Override
            public void run() {
                mCounnter--;
                if (!isUpMoving && !isclick && mCounnter <= 0) {
                    isLongClick();
                }
            }
        };
        // With a double tap, the runnable posted by the first tap runs after both taps and sees
        // secondClick, so the activity finishes. The copy posted by the second tap then finds both
        // flags cleared and does nothing. A single tap only toggles the top and bottom menus.
        dubleClickRunnable = new Runnable() {
            @Override
            public void run() {
                if (secondClick) {
                    isDoubleClick();
                } else if (firstClick) {
                    showShortClickMenu();
                }
                firstClick = false;
                secondClick = false;
                isclick = false;
            }
        };
        // Runs 100 ms after a leftward move on the last page. It fetches more if the server has
        // not reported the end, and otherwise tells the user there is no next image.
        scrollRightRunnable = new Runnable() {
            @Override
            public void run() {
                if (mGallery.getCurrentItem() == mDataList.size() - 1 && !isMoveToLast) {
                    if (!isEnd) {
                        ShowLoading();
                        LoadData();
                    } else {
                        T.show(FindAcitivity.this, "当前图片已经是最后一张了哦");
                    }
                }
            }
        };

        startBarrageView = new Runnable() {
            @Override
            public void run() {
                LoadComments();
            }
        };
        init();
        initViews();
    }

    /**
     * 弹幕开始前需加载评论
     */
    private void LoadComments() {
        if ("1".equals(MainApplication.isSubtitles)) {
            mCommentsList = null;
            endPageId = "";
            stringIndex = 0;
            int curPaintPosition = mGallery.getCurrentItem();
            int hpid = mDataList.get(curPaintPosition).getHpid();
            int pid = mDataList.get(curPaintPosition).getPid();
            if (hpid == 0) {
                loadPaintComments(pid);
            } else {
                loadHatchComments(hpid);
            }
        }
    }

    /**
     * 停止弹幕
     */
    private void StopBarrageView() {
        if ("1".equals(MainApplication.isSubtitles)) {
            if (bv != null) {
                bv.stop();
            }
        }
    }

    /**
     * 为蜂巢加载评论
     *
     * @param hpid
     */
    public void loadHatchComments(final int hpid) {
        ProtocolUtil.fetch_hatch_comment("" + hpid, endPageId, "100",
                new CallBack() {

                    @Override
                    public void update(JSONObject jsonObject) {
                        if (jsonObject.getInteger("stat") == 1) {
                            JSONObject resultObject = jsonObject
                                    .getJSONObject("result");
                            if (resultObject != null) {
                                endPageId = resultObject.getString(
                                        "endPage");
                                JSONArray commentArray = resultObject
                                        .getJSONArray("comments");
                                if (commentArray.size() > 0) {
                                    String jsonStr = commentArray
                                            .toJSONString();
                                    if (mCommentsList == null) {
                                        mCommentsList = JSON
                                                .parseArray(jsonStr,
                                                        Comments.class);
                                        initBarrageView();
                                    } else {
                                        mCommentsList.addAll(JSON
                                                .parseArray(jsonStr,
                                                        Comments.class));
                                    }
                                }

                                // Requests again with the stored cursor while the server reports
                                // endPage as the string "false". Any other value ends the chain.
                                if (endPageId.equals("false")) {
                                    loadHatchComments(hpid);
                                }
                            }

                        }else if (jsonObject.getInteger("stat") == 14) {//需要重新登录
                            CommonUtil.Logout(FindAcitivity.this);
                        }
                    }

                });
    }

    /**
     * 为共享画作加载评论
     *
     * @param pid
     */
    public void loadPaintComments(final int pid) {
        ProtocolUtil.fetch_paint_comment("" + pid, endPageId, "100",
                new CallBack() {

                    @Override
                    public void update(JSONObject jsonObject) {
                        super.update(jsonObject);
                        if (jsonObject.getInteger("stat") == 1) {
                            JSONObject resultObject = jsonObject
                                    .getJSONObject("result");
                            if (resultObject != null) {
                                JSONArray commentArray = resultObject
                                        .getJSONArray("comments");
                                endPageId = resultObject.getString(
                                        "endPage");
                                if (commentArray.size() > 0) {
                                    String jsonStr = commentArray
                                            .toJSONString();
                                    if (mCommentsList == null) {
                                        mCommentsList = JSON
                                                .parseArray(jsonStr,
                                                        Comments.class);
                                        initBarrageView();
                                    } else {
                                        mCommentsList.addAll(JSON
                                                .parseArray(jsonStr,
                                                        Comments.class));
                                    }
                                }

                                if (endPageId.equals("false")) {
                                    loadPaintComments(pid);
                                }
                            }

                        }else if (jsonObject.getInteger("stat") == 14) {//需要重新登录
                            CommonUtil.Logout(FindAcitivity.this);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String message) {
                    }
                });
    }

    /**
     * Handles a page of paintings only when stat is 1 and msg is "success". endpage and isEnd are
     * stored before the paintings are checked, so a response with no paintings can still mark the
     * end.
     */
    private void dispatchData(JSONObject jsonObject) {
        if (jsonObject.getInteger("stat") == 1
                && jsonObject.getString("msg").equals("success")) {
            JSONObject resultObject = jsonObject.getJSONObject("result");
            if (resultObject != null) {
                endpage = resultObject.get("endPage").toString();
                isEnd = resultObject.getBoolean("end");
                // The screen that opened the viewer goes on paging after what was loaded here.
                setResult(RESULT_OK, new Intent().putExtra("endpage", endpage).putExtra("pageid", curPageId));
                JSONArray paintObject = resultObject.getJSONArray("paintings");
                if (paintObject.size() > 0) {
                    String jsonStr = paintObject.toJSONString();
                    // When no list exists yet, the parsed list becomes it. Otherwise the new
                    // paintings are appended and the pager moves one page forward, onto the first
                    // new painting. left is set first so that onPageSelected shifts the load slots
                    // forward.
                    if (mDataList == null) {
                        mDataList = JSON
                                .parseArray(jsonStr, Paintings.class);
                    } else {
                        mDataList.addAll(JSON.parseArray(
                                jsonStr,
                                Paintings.class));
                        adapter.notifyDataSetChanged();
                        left = true;
                        mGallery.setCurrentItem(mGallery.getCurrentItem() + 1);
                    }
                }
            }

        }
    }

    /**
     * Fetches 12 more paintings for whichever screen opened this activity. Most sources page with
     * the endpage cursor from the last response. An unknown comeFrom sends no request. A failed
     * request closes the loading dialog and shows the error, so the next swipe asks again.
     */
    public void LoadData() {
        // comeFrom is never null here, because init stores "" when the extra is missing. That
        // empty value matches no branch.
        if (comeFrom.equals("FindView")) {
            ProtocolUtil.fetch_find(endpage, "12",
                    new CallBack() {

                        @Override
                        public void update(JSONObject jsonObject) {
                            super.update(jsonObject);
                            dispatchData(jsonObject);
                        }

                        @Override
                        public void onFailure(HttpException e, String message) {
                            DomissLoadingDialog();
                            ProtocolUtil.toastFail(FindAcitivity.this, e);
                        }
                    });
        } else if (comeFrom.equals("MineView")) {
            ProtocolUtil.fetch_person_painting(endpage,
                    "12", userId, new CallBack() {

                        @Override
                        public void update(JSONObject jsonObject) {
                            super.update(jsonObject);
                            dispatchData(jsonObject);

                        }

                        @Override
                        public void onFailure(HttpException e, String message) {
                            DomissLoadingDialog();
                            ProtocolUtil.toastFail(FindAcitivity.this, e);
                        }
                    });
        } else if (comeFrom.equals("AttentionView")) {
            ProtocolUtil.fetch_follow(endpage, "12",
                    new CallBack() {

                        @Override
                        public void update(JSONObject jsonObject) {
                            super.update(jsonObject);
                            dispatchData(jsonObject);
                        }

                        @Override
                        public void onFailure(HttpException e, String message) {
                            DomissLoadingDialog();
                            ProtocolUtil.toastFail(FindAcitivity.this, e);
                        }
                    });
        } else if (comeFrom.equals("DetailActivity")) {
            // This source pages by offset, and the offset is advanced before the request (and
            // taken back when it fails). For example, pageid 0 from the intent requests offset 12.
            curPageId += 12;
            ProtocolUtil.fetch_collection_detail("" + curPageId,
                    "12", curCid, new CallBack() {

                        @Override
                        public void update(JSONObject jsonObject) {
                            super.update(jsonObject);
                            dispatchData(jsonObject);
                        }

                        @Override
                        public void onFailure(HttpException e, String message) {
                            curPageId -= 12;
                            DomissLoadingDialog();
                            ProtocolUtil.toastFail(FindAcitivity.this, e);
                        }
                    });
        }
    }

    /**
     * Uses the Display size methods, which report the usable area, not the full physical screen.
     */
    private void initViews() {
        screenWidth = getWindow().getWindowManager().getDefaultDisplay()
                .getWidth();
        screenHeight = getWindow().getWindowManager().getDefaultDisplay()
                .getHeight();
    }

    /**
     * Called on every ACTION_DOWN, so each gesture starts unclassified and may trigger the
     * last-page fetch again.
     */
    private void releaseAllstatus() {
        isLongClick = false;
        isUpMoving = false;
        isclick = false;
        isMoving = false;
        isZoom = false;
        isMoveToLast = false;
    }

    /**
     * 是否为短单击或第一次点击
     */
    private void isClick() {
        if (mStorePopupWindow != null) { // 收藏等按钮存在时
            disMissStoreMenu();
        } else { // 不存在时
            if (firstClick) {// 第二次点击
                secondClick = true;
            } else {// 第一次点击
                firstClick = true;
            }
            myHandler.postDelayed(dubleClickRunnable,
                    ViewConfiguration.getDoubleTapTimeout());
        }
    }

    /**
     * Closes the top and bottom menus first. The download starts only when the current painting's
     * isDownload flag is 1.
     */
    private void showLongClickMenu() {
        if (mTopPopupWindow != null || mBottomPopupWindow != null) {
            dismissTopAndBottomPopWin();
        }
        if (mDataList.get(mGallery.getCurrentItem()).getIsDownload() == 1) {
            downLoadPicture();
        }

    }

    /**
     * The file name is the last path segment of the converted URL plus ".jpg": for example,
     * ".../abc" is saved as "abc.jpg" in CommonUtil.downLoadImage. The two true arguments turn on
     * xUtils' resume and auto-rename options.
     */
    public void downLoadPicture() {
        HttpUtils httpUtils = new HttpUtils();
        int postion = mGallery.getCurrentItem();
        String path = ImageUtil.TraslateStr(
                mDataList.get(postion).getImageUrl(), mDataList.get(postion)
                        .getImageViewType(), 1);
        String name = path.substring(path.lastIndexOf("/") + 1).concat(".jpg");
        httpUtils.download(path, CommonUtil.downLoadImage + File.separator
                + name, true, true, new RequestCallBack<File>() {

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                T.getInstance().showToast(FindAcitivity.this,
                        "下载完成");
            }

            @Override
            public void onFailure(HttpException e, String message) {
                // A failure while the network is up is reported to the user as the file already
                // being downloaded.
                if (!CommonUtil.checkNetWork(FindAcitivity.this)) {
                    T.getInstance().showToast(FindAcitivity.this,
                            "网络连接已断开，请连接网络");

                } else {
                    T.getInstance().showToast(FindAcitivity.this,
                            "当前文件已下载");
                }
            }
        });
    }

    /**
     * Reached through dubleClickRunnable when a second tap arrives within the double-tap timeout.
     */
    private void isDoubleClick() {
        this.finish();
    }

    private void isLongClick() {
        isLongClick = true;
        showLongClickMenu();
    }

    /**
     * Passes the current painting to InterfixPaintActivity as pretty-printed JSON under the "json"
     * extra.
     */
    private void isMoveUp() {
        int position = mGallery.getCurrentItem();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("json",
                JSON.toJSONString(mDataList.get(position), true));
        intent.putExtras(bundle);
        intent.setClass(this, InterfixPaintActivity.class);
        startActivity(intent);
    }

    /**
     * The FindView and DetailActivity sources hand over their static lists by reference, so
     * paintings appended in dispatchData also appear in those lists. The other sources parse a
     * private copy from the "json" extra.
     */
    public void init() {
        rootView = (LinearLayout) findViewById(R.id.find_bigview);
        mGallery = (ViewPager) findViewById(R.id.find_gallery);
        Intent intent = getIntent();
        if (intent != null) {
            // getExtras() is read without a null check, so the activity expects to be started with
            // extras.
            comeFrom = intent.getExtras().getString("comefrom") == null ? ""
                    : intent.getExtras().getString("comefrom");
            if (comeFrom.equals("FindView")) {
                mDataList = FindView.mDataList;
            } else if (comeFrom.equals("DetailActivity")) {
                curCid = intent.getExtras().getString("cid");
                mDataList = DetailActivity.mPaintList;
                curPageId = intent.getExtras().getInt("pageid");
            } else if (comeFrom.equals("MineView")) {
                isOtherUser = intent.getExtras().getBoolean("otheruser");
                userId = intent.getExtras().getString("uid");
                mDataList = new ArrayList<Paintings>();
                jsonStr = intent.getExtras().getString("json");
                mDataList = JSON.parseArray(jsonStr, Paintings.class);
            } else {
                mDataList = new ArrayList<Paintings>();
                jsonStr = intent.getExtras().getString("json");
                mDataList = JSON.parseArray(jsonStr, Paintings.class);
            }
            hid = intent.getExtras().getInt("hid");
            position = intent.getExtras().getInt("position");
            endpage = intent.getExtras().getString("endpage");
            isEnd = intent.getExtras().getBoolean("end");
        }
        // An empty list gets one blank Paintings, so the pager has a page to show.
        if (mDataList != null && mDataList.size() <= 0) {
            mDataList.add(new Paintings());
        }
        adapter = new FindAdapter(this, mDataList);
        mGallery.setAdapter(adapter);
        // The opening page is set before the listener is attached, so it causes no onPageSelected
        // call; isFristCome in instantiateItem covers that first page instead.
        mGallery.setCurrentItem(position);
        mGallery.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                L.i("kovo onPageScrolled :" + position + "positionOffset:"
                        + positionOffset + "positionOffsetPixels:"
                        + positionOffsetPixels);
                // While the user drags, the page where the drag began is recorded at its first
                // non-zero offset, and onPageSelected uses it to tell the direction.
                if (positionOffsetPixels != 0 && scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                    if (fristValue == -1) {
                        fristValue = positionOffsetPixels;
                        scrollpage = position;
                    }
                    if (scrollpage == position) {
                        lastValue = positionOffsetPixels;
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Works out direction from the page where the drag began. For example, dragging
                // forward from page 4 records scrollpage 4, and selecting 5 matches scrollpage +
                // 1, so left is set. Dragging back from 4 reports position 3 while scrolling, so
                // scrollpage is 3, and selecting 3 sets right.
                if (position == scrollpage + 1
                        || position == scrollpage + 2) {
                    right = false;
                    left = true;
                } else if (position == scrollpage
                        || position == scrollpage - 1) {
                    right = true;
                    left = false;
                }
                loadStatus status = new loadStatus();
                L.i("kovo onPageSelected:position " + position + "left "
                        + left + "righ" + right);
                // Forward drops the oldest slot and adds an empty slot for the next page; backward
                // drops the last slot and puts an empty slot for the previous page in front. The
                // middle slot then belongs to the page that was just selected.
                if (left) {
                    pagedata.remove(0);
                    status.setPosition(position + 1);
                    pagedata.add(2, status);
                } else if (right) {
                    pagedata.remove(2);
                    status.setPosition(position - 1);
                    pagedata.add(0, status);
                }
                left = right = false;
                curPosition = position;
                // The loading dialog appears only when the middle slot belongs to this page and
                // its image has not finished loading yet.
                boolean complete = pagedata.get(1).iscomplete();
                int pos = pagedata.get(1).getPosition();
                if (complete == false && pos == position) {
                    ShowLoading();
                }
                curPid = mDataList.get(mGallery.getCurrentItem()).getPid();
                curHpid = mDataList.get(mGallery.getCurrentItem()).getHpid();
                // Open menus are pointed at the newly selected painting, so they don't keep acting
                // on the old one.
                if (mBottomPopupWindow != null
                        && mBottomPopupWindow.isShowing()) {
                    mBottomPopupWindow.refrshView(mDataList.get(position));
                    mTopPopupWindow.setId(mDataList.get(position).getPid());
                    mTopPopupWindow.setHpid(mDataList.get(position).getHpid());
                    mTopPopupWindow.setPaint(mDataList.get(position));
                }
                // Blocks the last-page fetch until the next ACTION_DOWN.
                isMoveToLast = true;
                StopBarrageView();
                // Removing the pending run first means only the latest selection starts the
                // barrage, three seconds after it settles.
                myHandler.removeCallbacks(startBarrageView);
                myHandler.postDelayed(startBarrageView, 3000);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                L.i("onPageScrollStateChanged state == " + state);
                scrollState = state;
                // Once idle, the drag bookkeeping is reset for the next gesture.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    fristValue = lastValue = -1;
                    right = left = false;
                    scrollpage = -1;
                }

            }
        });
    }

    /**
     * Toggles the window. The dismiss listener clears the field, so the next message creates a
     * fresh window.
     */
    public void showCreateWindow() {
        if (mMenuwindow == null) {
            mMenuwindow = new CreateAlbumPopupWindow(this, rootView);
            mMenuwindow.showMenuPopupWindow(0);
            mMenuwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mMenuwindow = null;
                }
            });
        } else {
            mMenuwindow.dismiss();
        }
    }

    /**
     * A new BarrageView is built each time a comment load gets its first page. The previous one is
     * only stopped, through StopBarrageView.
     */
    private void initBarrageView() {
        bv = new BarrageView(this);
        bv.setData(mCommentsList);
        bv.start();
    }

    @Override
    protected void onPause() {
        // Menus and the barrage are closed here, so the 100 ms run posted in onResume finds no
        // menus open and shows them again.
        super.onPause();
        dismissTopAndBottomPopWin();
        disMissStoreMenu();
        StopBarrageView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disMissStoreMenu();
        dismissTopAndBottomPopWin();
        EventBus.getDefault().unregister(this);
        DomissLoadingDialog();
    }

    @Override
    protected void onResume() {
        // Setting firstClick and posting dubleClickRunnable acts like one tap. On every resume,
        // including the first display, the top and bottom menus open after 100 ms, and the barrage
        // is scheduled for three seconds later.
        super.onResume();
        firstClick = true;
        myHandler.postDelayed(dubleClickRunnable, 100);
        myHandler.removeCallbacks(startBarrageView);
        myHandler.postDelayed(startBarrageView, 3000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Both reload the current painting from the server.
            case START_COLLECT:
                updateView();
                break;
            case START_COMMENT:
                updateView();
                break;
            default:
                break;
        }
    }

    public void onEvent(Event et) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches on the barrage go straight to the normal dispatch and skip the gesture sorting
        // below.
        boolean result = true;
        isBarrageViewClick = false;
        if (bv != null
                && bv.isBarrageView(ev)) {
            isBarrageViewClick = true;
            result = super.dispatchTouchEvent(ev);
        } else {
            final float x = ev.getX();
            final float y = ev.getY();
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                // Records where the gesture starts. The long-press timer runs from here.
                case MotionEvent.ACTION_DOWN:
                    mLastMotionX = x;
                    mLastMotionY = y;
                    releaseAllstatus();
                    myHandler.postDelayed(longClickRunnable,
                            ViewConfiguration.getLongPressTimeout());
                    break;
                case MotionEvent.ACTION_UP:
                    // 抬起后执行短单击
                    if (!isBarrageViewClick) {
                        myHandler.removeCallbacks(longClickRunnable);
                        // An up event within 50 px of the down point on both axes counts as a tap,
                        // but only if no long press fired and no move was recognised.
                        if (Math.abs(mLastMotionX - x) < TOUCH_SLOP
                                && Math.abs(mLastMotionY - y) < TOUCH_SLOP) {
                            myHandler.removeCallbacks(longClickRunnable);
                            if (!isLongClick && !isMoving) {
                                isclick = true;
                                isClick();
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 保证长按时不滑动的情况
                    if (!isMoving
                            && !isZoom
                            && (Math.abs(mLastMotionX - x) > TOUCH_SLOP || Math
                            .abs(mLastMotionY - y) > TOUCH_SLOP)) {
                        isMoving = true;
                        if (mLastMotionY - y > TOUCH_SLOP
                                && Math.abs(mLastMotionX - x) < TOUCH_SLOP) {
                            isUpMoving = true;
                            isMoveUp();
                        } else if (mLastMotionX - x > TOUCH_SLOP) {
                            if (mGallery.getCurrentItem() == mDataList.size() - 1) {
                                PreLoadOnLastPage();
                            }
                        }
                        myHandler.removeCallbacks(longClickRunnable);
                    }
                    break;
                // A second finger marks the gesture as a pinch. This cancels the long-press timer
                // and blocks any move classification until it lifts.
                case MotionEvent.ACTION_POINTER_DOWN:
                    isZoom = true;
                    myHandler.removeCallbacks(longClickRunnable);
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    isZoom = false;
                    break;

                default:
                    break;
            }

            // 已被识别为点击、上滑或长按时不再向下分发
            if ((isclick || isUpMoving || isLongClick) && !isZoom) {
                L.d("kovo isclick " + isclick + "isUpMoving " + isUpMoving
                        + "isLongClick " + isLongClick + "isZoom  " + isZoom);
            } else {
                result = super.dispatchTouchEvent(ev);
            }
        }
        return result;
    }

    /**
     * Debounces the fetch: repeated moves leave only one pending run, 100 ms after the last one.
     */
    public void PreLoadOnLastPage() {
        myHandler.removeCallbacks(scrollRightRunnable);
        myHandler.postDelayed(scrollRightRunnable, 100);
    }

    /**
     * Toggles both menus together. The top menu takes its id from the static curPid, and the
     * bottom menu takes the painting at the current item.
     */
    public void showShortClickMenu() {
        if (mTopPopupWindow == null && mBottomPopupWindow == null) {
            int position = mGallery.getCurrentItem();
            Paintings curPainting = mDataList.get(position);
            mTopPopupWindow = new AlbumTopPopupWindow(this, mToolbar,
                    mWeiboShareAPI);
            mTopPopupWindow.setId(curPid);
            mTopPopupWindow.setHpid(mDataList.get(position).getHpid());
            mTopPopupWindow.setPaint(mDataList.get(position));
            mTopPopupWindow.showTopPopupWindow(padding_top);
            mBottomPopupWindow = new AlbumBottomPopupWindow(this, rootView,
                    curPainting);
            mBottomPopupWindow.ShowBotomPopupWindow(padding_bottom);
        } else {
            dismissTopAndBottomPopWin();
        }
    }

    /**
     * A window is dismissed and its reference dropped only when it is showing.
     */
    private void dismissTopAndBottomPopWin() {
        if (mTopPopupWindow != null && mTopPopupWindow.isShowing()) {
            mTopPopupWindow.dismiss();
            mTopPopupWindow = null;
        }
        if (mBottomPopupWindow != null && mBottomPopupWindow.isShowing()) {
            mBottomPopupWindow.dismiss();
            mBottomPopupWindow = null;
        }
    }

    /**
     * Closes the top and bottom menus first. A second call closes the store menu instead of
     * opening another.
     */
    public void showStoreMenu() {
        dismissTopAndBottomPopWin();
        if (mStorePopupWindow == null) {
            mStorePopupWindow = new StorePopupWindow(this, rootView, myHandler);
            mStorePopupWindow.showStorePopupWindow(padding_bottom);
        } else {
            disMissStoreMenu();
        }
    }

    private void disMissStoreMenu() {
        if (mStorePopupWindow != null) {
            if (mStorePopupWindow.isShowing()) {
                mStorePopupWindow.dismiss();

            }
            mStorePopupWindow = null;
        }
    }

    /**
     * The full physical height, read through the reflective getRealMetrics, minus the usable
     * height, which is the height of a navigation bar. For example, 1920 minus 1776 gives a 144 px
     * offset for the bottom menus.
     */
    private int getPaddingBottom() {
        Display display = getWindowManager().getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();
        try {
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dm.heightPixels - display.getHeight();

    }

    public void updateView() {
        // The position is captured when the request is made, so the response updates the painting
        // that was current at that moment, and the bottom bar only while that painting is shown.
        final int curPaintPosition = mGallery.getCurrentItem();
        final int hpid = mDataList.get(curPaintPosition).getHpid();
        final int pid = mDataList.get(curPaintPosition).getPid();
        if (hpid == 0) {
            ProtocolUtil.fetch_single_paint("" + pid,
                    new CallBack() {
                        @Override
                        public void update(JSONObject jsonObject) {

                            if (jsonObject.getInteger("stat") == 1) {
                                if (jsonObject.getString("msg")
                                        .equals("success")) {
                                    JSONObject result = jsonObject
                                            .getJSONObject("result");
                                    // Favorite and recommend are copied only when the response has
                                    // them. The comment count is always copied.
                                    Paintings pt = JSONObject.toJavaObject(
                                            result, Paintings.class);
                                    if (pt != null) {
                                        Paintings old_pt = mDataList
                                                .get(curPaintPosition);
                                        if (pt.getFavorite() != null) {
                                            old_pt.setFavorite(pt
                                                    .getFavorite());
                                        }
                                        if (pt.getRecommend() != null) {
                                            old_pt.setRecommend(pt
                                                    .getRecommend());
                                        }

                                        old_pt.setCommentNum(pt.getCommentNum());
                                        // The tag decides which subscribers receive the refreshed
                                        // painting: those for another user's works or those for
                                        // the user's own; other sources post nothing.
                                        if (isOtherUser) {
                                            EventBus.getDefault().post(
                                                    new Event(old_pt,
                                                            curPaintPosition),
                                                    Event.OTHERUSER_TAG);
                                        } else if (comeFrom.equals("MineView")) {
                                            EventBus.getDefault().post(
                                                    new Event(old_pt,
                                                            curPaintPosition),
                                                    Event.MYSELF_TAG);
                                        }
                                        mDataList.set(curPaintPosition, old_pt);
                                        adapter.notifyDataSetChanged();

                                        if (mBottomPopupWindow != null && mGallery.getCurrentItem() == curPaintPosition) {
                                            mBottomPopupWindow
                                                    .refrshView(old_pt);
                                        }
                                    }
                                }
                            }else if (jsonObject.getInteger("stat") == 14) {//需要重新登录
                                CommonUtil.Logout(FindAcitivity.this);
                            }
                        }
                    });
        } else {
            // The painting is picked out of the hatch's list by the pager's current item at the
            // time of the response, and the hatch is found by the intent's hid.
            ProtocolUtil.fetch_single_hatch(hid + "", hpid
                            + "", new CallBack() {
                        @Override
                        public void update(JSONObject jsonObject) {
                            if (jsonObject.getInteger("stat") == 1) {
                                if (jsonObject.getString("msg")
                                        .equals("success")) {
                                    JSONObject result = jsonObject
                                            .getJSONObject("result");
                                    Hatch hatch = JSONObject.toJavaObject(
                                            result, Hatch.class);
                                    Paintings pt = hatch.getHatchPaintings()
                                            .get(mGallery.getCurrentItem());
                                    mDataList.set(mGallery.getCurrentItem(), pt);
                                    adapter.notifyDataSetChanged();
                                    if (mBottomPopupWindow != null) {
                                        mBottomPopupWindow.refrshView(pt);
                                    }
                                }
                            }else if (jsonObject.getInteger("stat") == 14) {//需要重新登录
                                CommonUtil.Logout(FindAcitivity.this);
                            }
                        }
                    });
        }

    }

    /**
     * Builds one SubsamplingScaleImageView per page and keeps a reference to the page the pager
     * treats as primary.
     */
    public class FindAdapter extends PagerAdapter {
        private List<Paintings> dataList;
        private SubsamplingScaleImageView curView;
        private Context mContext;

        public FindAdapter(Context context, List<Paintings> list) {
            this.mContext = context;
            this.dataList = list;
        }

        public SubsamplingScaleImageView getCurview() {
            return curView;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                                   Object object) {
            super.setPrimaryItem(container, position, object);
            // If the primary page's image has already loaded, no loading dialog is needed for it.
            curView = ((SubsamplingScaleImageView) object);
            if (curView.isImageLoaded()) {
                DomissLoadingDialog();
            }

        }

        /**
         * Shared by all pages. It is reloaded from the opening painting on every instantiateItem
         * call.
         */
        private int ScalType;

        /**
         * Each call creates an empty load slot for its page. Only the first three calls record
         * one: the first in the middle slot, the second in slot 0 and the third in slot 2. After
         * that, slots come from onPageSelected.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            loadStatus status = new loadStatus();
            status.setIscomplete(false);
            status.setPosition(position);
            if (count == 0) {
                pagedata.set(1, status);
            } else if (count == 1) {
                pagedata.set(0, status);
            } else if (count == 2) {
                pagedata.set(2, status);
            }
            final SubsamplingScaleImageView view = new SubsamplingScaleImageView(
                    container.getContext());
            // 缩放类型与首次打开时的作品保持一致
            ScalType = mDataList.get(FindAcitivity.this.position).getImageViewType();
            if (isFristCome) {
                curPid = mDataList.get(FindAcitivity.this.position).getPid();
                curHpid = mDataList.get(mGallery.getCurrentItem()).getHpid();
                ShowLoading();
                isFristCome = false;
                curPosition = FindAcitivity.this.position;
            }
            final int pageIndex = position;
            final String imageUrl = mDataList.get(position)
                    .getImageUrl();
            String url = ImageUtil.TraslateStr(imageUrl, ScalType, 1);
            // When the bitmap is ready it is shown. The loading dialog closes if this page is
            // current, and the slot for this page, if one is among the three, is marked complete.
            SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap,
                                            GlideAnimation<? super Bitmap> glideAnimation) {
                    view.setImage(ImageSource.cachedBitmap(bitmap));
                    if (pageIndex == curPosition) {
                        DomissLoadingDialog();
                    }
                    for (int i = 0; i < pagedata.size(); i++) {
                        loadStatus curSta = pagedata.get(i);
                        if (curSta.getPosition() == pageIndex) {
                            curSta.setIscomplete(true);
                            pagedata.set(i, curSta);
                            break;
                        }
                    }
                }
            };

            // The URL is converted with the opening painting's scale type and loaded as a bitmap
            // into the target above.
            Glide.with(FindAcitivity.this).load(Uri.parse(url)).asBitmap()
                    .into(target);
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The cap keeps the counter small while still leaving calls 0 to 2 as the only ones
            // that write into slots.
            if (count < 10) {
                count++;
            }

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * A load slot: the page index and whether its image has finished loading. Both start at their
     * defaults, 0 and false.
     */
    class loadStatus {
        private int position;
        private boolean iscomplete;

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public boolean iscomplete() {
            return iscomplete;
        }

        public void setIscomplete(boolean iscomplete) {
            this.iscomplete = iscomplete;
        }
    }
}
