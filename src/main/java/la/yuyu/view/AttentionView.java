/*
 * Shows the user's followed paintings and hatches as two pull-to-refresh lists behind a two-tab
 * radio group, with a no-data layout shared by both tabs. init inflates the layout and starts one
 * load per list. Each load asks the server for one page of up to pagenum items, keyed by the
 * cursor from the previous reply. Load callbacks only change the lists and cursors, then post
 * message codes to mHandler; the handler finishes refreshes, binds adapters, shows footers or the
 * empty layout, and acts on whichever tab is checked when the message is handled. Item taps open
 * other screens, or send love and recommend calls whose success re-fetches the tapped item and
 * patches it in place.
 */
package la.yuyu.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

import la.yuyu.AttentAdapter;
import la.yuyu.AttentHatchAdapter;
import la.yuyu.AttentPaintDetailActivity;
import la.yuyu.CommentActivity;
import la.yuyu.FindAcitivity;
import la.yuyu.OnItemClickListener;
import la.yuyu.OtherUsrActivity;
import la.yuyu.R;
import la.yuyu.Widget.LoadingDialog;
import la.yuyu.Widget.MyGroup;
import la.yuyu.YYMainActivity;
import la.yuyu.common.CallBack;
import la.yuyu.common.CommonUtil;
import la.yuyu.common.ProtocolUtil;
import la.yuyu.common.T;
import la.yuyu.model.Hatch;
import la.yuyu.model.Paintings;

/**
 * 关注界面自定义View
 */
public class AttentionView extends RelativeLayout {

    /**
     * Created on first use by ShowLoaddialog and reused after that; the load callbacks and
     * onDetachedFromWindow close it.
     */
    private LoadingDialog loaddialog;

    /**
     * The whole view is built in the constructor, so mContext must be set before init runs; init
     * later casts it to YYMainActivity for popups and activity results.
     */
    public AttentionView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    /**
     * Request codes passed to startActivityForResult when the comment screen is opened from the
     * paint list or the hatch list.
     */
    private static final int START_PAINT = 1;
    private static final int START_HATCH = 2;
    private Context mContext;
    private View view;
    /**
     * Message codes for mHandler; values 1 to 8 are private, while 11 and 12 are handled here but
     * never sent from this class.
     */
    private static final int MSG_ATTENT_CHILD_INIT = 1;//初始化数据
    private static final int MSG_ATTENT_CHILD_FRESH = 2;//刷新clickAdapter
    private static final int MSG_ATTENT_CHILD_NOTIFY = 3;//Adapter notify
    private static final int MSG_ATTENT_CHILD_RFESHOVER = 4;//更新上刷新
    private static final int MSG_ATTENT_CHILD_NOMORE = 5;//数据完毕
    private static final int MSG_ATTENT_CHILD_NODATA = 6;//没有数据
    private static final int MSG_ATTENT_PAINT_TIMEOUT = 7;//画作刷新超时
    private static final int MSG_ATTENT_HATCH_TIMEOUT = 8;//孵化刷新超时
    /**
     * Public so code outside this class can use the code, and mHandler is handed to both popup
     * windows.
     */
    public static final int MSG_START_CREATE = 11;//创建画集
    static final int MSG_UPDATE_CURPAINT = 12;//更新单个画作

    private View mPaintLine;//选项卡对应显示线
    private View mHatchLine;

    /**
     * Paging is driven by endpage and hatchEndPage, with pagenum sent as the page size; pageId is
     * not read by any shown method.
     */
    private int pageId = 1;//页码
    private int pagenum = 10;//每页数量
    /**
     * Cursor sent to fetch_follow: empty asks for the first page, and each successful reply
     * overwrites it with that reply's endPage, so the next pull-up continues from there.
     */
    private String endpage = "";//最后一页的pageId

    private List<Paintings> mPaintList;//当前画作
    private List<Hatch> mHatchList;//当前孵化
    private PullToRefreshListView mPaintPullListView;//画作部分
    private ListView mListView;//画作listview
    private LinearLayout noDataLayout;
    private AttentAdapter mAdapter;
    private AttentHatchAdapter mHatchAdapter;

    private String message = "";//获取服务器返回的错误信息
    private MyGroup mRadioGroup;

    /**
     * Set when a painting's love button is tapped and not yet favorited; read by showCreateWindow
     * to tell the album popup which painting it is for.
     */
    private int mCurPid = 0;//当前选中的画作Pid
    private CreateAlbumPopupWindow mMenuwindow;
    private StorePopupWindow mStorePopupWindow;

    private View nomoreLayout;//画作列表的页脚
    private View hatchNomoreLayout;//孵化列表的页脚
    /**
     * True only when init found a network and built the list layout; isInit returns it.
     */
    private boolean isLayout = false;
    /**
     * Set by a pull-down and cleared by the next load reply, which then drops the old rows before
     * adding the new first page.
     */
    private boolean isPaintPullFromStart = false;//画作部分下拉刷新
    private boolean isHatchPullFromStart = false;

    private PullToRefreshListView mHatchPullListView;
    private ListView mHatchListView;
    /**
     * Index of the last tapped painting row; updatePaint reads and writes the row at this index.
     */
    private int curPaintPosition;//当前更新的画作的位置信息
    private int curHatchPosition;//当前更新的孵化的位置信息
    /**
     * Holds the last page's items as JSON text so fastjson can parse them into the model list;
     * both loads share it.
     */
    private String jsonStr;
    private String hatchEndPage = "";//孵化最后一页的pageId
    /**
     * The reply's "end" flag, forwarded to the detail screens so they know whether more pages
     * exist.
     */
    private boolean paintEnd = true;
    private boolean hatchEnd = true;//是否为最后一页孵化

    /**
     * Runs on the thread that built the view, so list and adapter changes made from load callbacks
     * go through here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_ATTENT_CHILD_INIT:
                    loadData();
                    break;
                // Sent for the first non-empty page of a list, or when a tab whose list is already
                // loaded is selected: it shows the list, stops the pull spinner, and creates the
                // adapter if it does not exist yet.
                case MSG_ATTENT_CHILD_FRESH:
                    showLayout(true);
                    if (mRadioGroup.getCheckedRadioButtonId() == R.id.paint_tab_btn) {
                        mPaintPullListView.onRefreshComplete();
                        if (mAdapter == null) {
                            bundleAdapter();
                        }
                    } else {
                        mHatchPullListView.onRefreshComplete();
                        if (mHatchAdapter == null) {
                            bundleHatchAdapter();
                        }
                    }
                    break;
                // Sent for a later page appended to an existing list; the adapter is assumed to
                // exist already.
                case MSG_ATTENT_CHILD_NOTIFY:
                    if (mRadioGroup.getCheckedRadioButtonId() == R.id.paint_tab_btn) {
                        mAdapter.notifyDataSetChanged();
                        mPaintPullListView.onRefreshComplete();
                    } else {
                        mHatchAdapter.notifyDataSetChanged();
                        mHatchPullListView.onRefreshComplete();
                    }
                    break;
                case MSG_ATTENT_CHILD_RFESHOVER:
                    if (mRadioGroup.getCheckedRadioButtonId() == R.id.paint_tab_btn) {
                        mPaintPullListView.onRefreshComplete();
                    } else {
                        mHatchPullListView.onRefreshComplete();
                    }
                    break;

                // Forcing PULL_FROM_START turns off pull-up loading while the "no more" footer is
                // shown; the next pull-down sets BOTH again and hides the footer.
                case MSG_ATTENT_CHILD_NOMORE:
                    if (mRadioGroup.getCheckedRadioButtonId() == R.id.paint_tab_btn) {
                        mPaintPullListView.onRefreshComplete();
                        nomoreLayout.setVisibility(View.VISIBLE);
                        mPaintPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        mHatchPullListView.onRefreshComplete();
                        hatchNomoreLayout.setVisibility(View.VISIBLE);
                        mHatchPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    break;
                // Sent only when the first load of a list returns a non-success msg, leaving the
                // list null.
                case MSG_ATTENT_CHILD_NODATA:
                    showLayout(false);
                    break;
                // Both timeouts fire CommonUtil.timeout = 6000 ms after a pull. They are not
                // cancelled when data arrives, so isRefreshing keeps a late timeout from completing
                // a refresh that already ended.
                case MSG_ATTENT_PAINT_TIMEOUT:
                case MSG_ATTENT_HATCH_TIMEOUT:
                    if (mRadioGroup.getCheckedRadioButtonId() == R.id.paint_tab_btn) {
                        if (mPaintPullListView.isRefreshing()) {
                            mPaintPullListView.onRefreshComplete();
                        }
                    } else {
                        if (mHatchPullListView.isRefreshing()) {
                            mHatchPullListView.onRefreshComplete();
                        }
                    }
                    break;

                // These two cases are not sent from this class; the handler is reachable through
                // the popup windows that receive it.
                case MSG_START_CREATE:
                    showCreateWindow();
                    break;

                case MSG_UPDATE_CURPAINT:
                    updatePaint();
                    break;

                default:
                    break;
            }
        }

        ;
    };

    /**
     * Shows the loading dialog at most once at a time: the first call creates it, later calls only
     * re-show a hidden one.
     */
    private void ShowLoaddialog() {
        if (loaddialog == null) {
            loaddialog = new LoadingDialog(mContext);
            loaddialog.show();
        } else {
            if (!loaddialog.isShowing()) {
                loaddialog.show();
            }
        }
    }

    /**
     * Closes a still-open loading dialog when the view leaves its window, since the dialog was
     * created with this view's context.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (loaddialog != null) {
            if (loaddialog.isShowing()) {
                loaddialog.dismiss();
            }
        }
    }

    /**
     * 更新当前画作
     */
    public void updatePaint() {
        // Re-fetches the painting at curPaintPosition and copies only its recommend, comment count
        // and favorite state into the existing object, so any other fields of that row stay
        // untouched.
        Paintings paint = mPaintList.get(curPaintPosition);
        int pid = paint.getPid();
        ProtocolUtil.fetch_single_paint("" + pid, new CallBack() {
            @Override
            public void update(JSONObject jsonObject) {
                // stat 1 with msg "success" is the only case that updates the row; stat 14 logs
                // the user out through CommonUtil.Logout, and other stats or a failed request
                // change nothing.
                if (jsonObject.getInteger("stat") == 1) {
                    if (jsonObject.getString("msg").equals("success")) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        Paintings pt = JSONObject.toJavaObject(result, Paintings.class);
                        Paintings old_pt = mPaintList.get(curPaintPosition);
                        old_pt.setRecommend(pt.getRecommend());
                        old_pt.setCommentNum(pt.getCommentNum());
                        old_pt.setFavorite(pt.getFavorite());
                        mPaintList.set(curPaintPosition, old_pt);
                        mAdapter.notifyDataSetChanged();
                    }

                } else if (jsonObject.getInteger("stat") == 14) {
                    CommonUtil.Logout(mContext);
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * 更新当前孵化
     */
    public void updateHatch() {
        // A hatch row is identified by its hid plus the hpid of its shown painting, and both are
        // sent so the reply carries that same painting.
        int hid = mHatchList.get(curHatchPosition).getHid();
        int hpid = mHatchList.get(curHatchPosition).getShowHatchPainting().getHpid();
        ProtocolUtil.fetch_single_hatch("" + hid, "" + hpid, new CallBack() {
            @Override
            public void update(JSONObject jsonObject) {
                if (jsonObject.getInteger("stat") == 1) {
                    if (jsonObject.getString("msg").equals("success")) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        // Only favorite, recommend and the shown painting are copied onto the
                        // existing Hatch, then the adapter redraws the row.
                        Hatch pt = JSONObject.toJavaObject(result, Hatch.class);
                        Hatch pt_old = mHatchList.get(curHatchPosition);
                        pt_old.setFavorite(pt.getFavorite());
                        pt_old.setRecommend(pt.getRecommend());
                        pt_old.setShowHatchPainting(pt.getShowHatchPainting());
                        mHatchList.set(curHatchPosition, pt_old);
                        mHatchAdapter.notifyDataSetChanged();
                    }

                } else if (jsonObject.getInteger("stat") == 14) {
                    CommonUtil.Logout(mContext);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }


    /**
     * 根据是否有数据切换列表与无数据布局
     */
    public void showLayout(boolean isshow) {
        if (isshow) {
            if (mRadioGroup.getCheckedRadioButtonId() == R.id.paint_tab_btn) {
                mPaintPullListView.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
            } else {
                mHatchPullListView.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
            }
        } else {
            if (mRadioGroup.getCheckedRadioButtonId() == R.id.paint_tab_btn) {
                mPaintPullListView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            } else {
                mHatchPullListView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * 判断是否执行过初始化
     */
    public boolean isInit() {
        return isLayout;
    }

    /**
     * Builds either the two-list layout or, with no network, only the network_invalid layout;
     * nothing here retries later.
     */
    public void init() {

        // Both loads start before the radio group and the hatch views are looked up; their replies
        // reach the views only through mHandler messages or adapter calls.
        if (CommonUtil.checkNetWork(mContext)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.attentionview, null);
            //-----------画作部分----------------------
            mPaintPullListView = (PullToRefreshListView) view.findViewById(
                    R.id.paint_pull_listview);// 在当前Layout中添加ListView
            mListView = mPaintPullListView.getRefreshableView();
            // A cache color hint of 0 makes the list background transparent while it scrolls.
            mListView.setCacheColorHint(0);
            loadData();
            //--------------------孵化部分----------------------------------
            loadHatchData();
            mHatchPullListView = (PullToRefreshListView) view.findViewById(R.id.hatch_pull_listview);
            mHatchListView = mHatchPullListView.getRefreshableView();
            // The paint tab is shown first, so the hatch list starts hidden even though its data
            // is already being loaded.
            mHatchPullListView.setVisibility(View.GONE);
            // Each list gets its own inflated footer, because one view cannot be added to two
            // lists.
            nomoreLayout = LayoutInflater.from(mContext).inflate(R.layout.nomore, null);
            hatchNomoreLayout = LayoutInflater.from(mContext).inflate(R.layout.nomore, null);

            mPaintLine = view.findViewById(R.id.paint_line);
            mHatchLine = view.findViewById(R.id.hatch_line);
            mRadioGroup = (MyGroup) view.findViewById(R.id.attention_radiobtn);
            mRadioGroup.setOnCheckedChangeListener(new MyGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(MyGroup group, int checkedId) {
                    addChildView(checkedId);
                    updateBg(checkedId);
                }
            });

            noDataLayout = (LinearLayout) view.findViewById(R.id.layout_nodata);
            addView(view);
            isLayout = true;
        } else {
            // The no-network layout fills the parent, centered, and isLayout stays false.
            view = LayoutInflater.from(mContext).inflate(R.layout.network_invalid, null);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
            addView(view, params);
            isLayout = false;
        }


    }

    /**
     * 更新背景
     */
    private void updateBg(int resId) {
        switch (resId) {
            case R.id.paint_tab_btn:
                mPaintLine.setVisibility(View.VISIBLE);
                mHatchLine.setVisibility(View.GONE);
                break;
            case R.id.hatch_tab_btn:
                mPaintLine.setVisibility(View.GONE);
                mHatchLine.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 加载页面
     *
     * @param resId
     */
    public void addChildView(int resId) {

        switch (resId) {
            case R.id.paint_tab_btn:
                mHatchPullListView.setVisibility(View.GONE);
                nomoreLayout.setVisibility(View.GONE);
                // With no data yet, the spinner dialog and the empty layout stay up until the
                // load's reply sends FRESH, which calls showLayout(true).
                if (mPaintList == null) {
                    ShowLoaddialog();
                    loadData();
                    noDataLayout.setVisibility(View.VISIBLE);
                    mPaintPullListView.setVisibility(View.GONE);

                } else {
                    mPaintPullListView.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                    mHandler.sendEmptyMessage(MSG_ATTENT_CHILD_FRESH);
                }
                break;

            case R.id.hatch_tab_btn:
                mPaintPullListView.setVisibility(View.GONE);
                hatchNomoreLayout.setVisibility(View.GONE);
                if (mHatchList == null) {
                    ShowLoaddialog();
                    loadHatchData();
                    noDataLayout.setVisibility(View.VISIBLE);
                    mHatchPullListView.setVisibility(View.GONE);
                } else {
                    mHatchPullListView.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                    mHandler.sendEmptyMessage(MSG_ATTENT_CHILD_FRESH);
                }

                break;
        }

    }

    /**
     * Function 加载关注的画作
     *
     * @return void
     */
    public void loadData() {

        ProtocolUtil.fetch_follow(endpage, "" + pagenum, new CallBack() {

            @Override
            public void update(JSONObject jsonObject) {
                // A pull-down sets this flag and clears endpage; clearing the adapter's own list
                // here makes the fresh first page replace the old rows, and the list is told at
                // once, as an empty page or an error sends no NOTIFY.
                if (isPaintPullFromStart) {
                    isPaintPullFromStart = false;
                    mPaintList.clear();
                    mAdapter.notifyDataSetChanged();
                }
                // Every reply closes the loading dialog, whatever its stat.
                if (loaddialog != null) {
                    if (loaddialog.isShowing()) {
                        loaddialog.dismiss();
                    }
                }
                if (jsonObject.getInteger("stat") == 1) {
                    if (jsonObject.getString("msg").equals("success")) {
                        JSONObject resultObject = jsonObject.getJSONObject("result");
                        if (resultObject != null) {
                            // The cursor and end flag are saved before checking whether the page
                            // is empty, so even an empty last page moves the cursor forward.
                            endpage = resultObject.get("endPage").toString();
                            paintEnd = resultObject.getBoolean("end");
                            JSONArray paintObject = resultObject.getJSONArray("paintings");
                            // An empty page while the list is still null sends no message, so the
                            // no-data layout and any open spinner stay as they are until the
                            // timeout message stops the spinner.
                            if (paintObject.size() > 0) {
                                jsonStr = paintObject.toJSONString();
                                if (mPaintList == null) {
                                    mPaintList = JSON.parseArray(jsonStr, Paintings.class);
                                    mHandler.sendEmptyMessage(MSG_ATTENT_CHILD_FRESH);

                                } else {
                                    mPaintList.addAll(JSON.parseArray(jsonStr, Paintings.class));
                                    mHandler.sendEmptyMessage(MSG_ATTENT_CHILD_NOTIFY);
                                }
                            } else if (mPaintList != null) {
                                mHandler.sendEmptyMessage(MSG_ATTENT_CHILD_NOMORE);
                            }
                        }
                    } else {
                        if (mPaintList == null) {
                            message = jsonObject.getString("msg");
                            mHandler.sendEmptyMessage(MSG_ATTENT_CHILD_NODATA);
                        } else {
                            mHandler.sendEmptyMessage(MSG_ATTENT_CHILD_NOMORE);
                        }
                    }
                } else if (jsonObject.getInteger("stat") == 14) {
                    CommonUtil.Logout(mContext);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }

    /**
     * 加载孵化数据
     */
    public void loadHatchData() {
        ProtocolUtil.fetch_hatch(hatchEndPage, "" + pagenum, new CallBack() {
            @Override
            public void update(JSONObject jsonObject) {
                if (isHatchPullFromStart) {
                    isHatchPullFromStart = false;
                    mHatchList.clear();
                    mHatchAdapter.notifyDataSetChanged();
                }
                if (loaddialog != null) {
                    if (loaddialog.isShowing()) {
                        loaddialog.dismiss();
                    }
                }
                if (jsonObject.getInteger("stat") == 1) {
                    if (jsonObject.getString("msg").equals("success")) {
                        JSONObject resultObject = jsonObject.getJSONObject("result");
                        if (resultObject != null) {
                            hatchEndPage = resultObject.get("endPage").toString();
                            hatchEnd = resultObject.getBoolean("end");
                            JSONArray hatchObject = resultObject.getJSONArray("hatchs");
                            // The first non-empty page creates mHatchList, and FRESH binds the
                            // hatch adapter if that tab is checked when the message is handled.
                            if (hatchObject.size() > 0) {
                                jsonStr = hatchObject.toJSONString();
                                if (mHatchList == null) {
                                    mHatchList = JSON.parseArray(jsonStr, Hatch.class);

                                    mHandler.sendEmptyMessage(MSG_ATTENT_CHILD_FRESH);

                                } else {
                                    mHatchList.addAll(JSON.parseArray(jsonStr, Hatch.class));
                                    mHandler.sendEmptyMessage(MSG_ATTENT_CHILD_NOTIFY);
                                }
                            } else if (mHatchList != null) {
                                mHandler.sendEmptyMessage(MSG_ATTENT_CHILD_NOMORE);
                            }
                        }
                    } else {
                        if (mHatchList == null) {
                            message = jsonObject.getString("msg");
                            mHandler.sendEmptyMessage(MSG_ATTENT_CHILD_NODATA);
                        } else {
                            mHandler.sendEmptyMessage(MSG_ATTENT_CHILD_NOMORE);
                        }
                    }
                } else if (jsonObject.getInteger("stat") == 14) {
                    CommonUtil.Logout(mContext);
                }
            }

            // Unlike the other failure handlers, a failed hatch request stops the hatch spinner at
            // once instead of waiting for the timeout message.
            @Override
            public void onFailure(HttpException e, String s) {
                mHatchPullListView.onRefreshComplete();
            }
        });
    }

    /**
     * @return void
     * @Function 创建孵化Adapter
     */
    public void bundleHatchAdapter() {
        // With no hatch data yet it starts another load instead of binding; that load's first
        // non-empty page posts FRESH, which calls back here.
        if (mHatchList == null) {
            loadHatchData();
        } else {
            mHatchAdapter = new AttentHatchAdapter(mContext, mHatchList);
            // addFooterView comes before setAdapter, which older ListView versions require.
            // A view has one parent, so the hatch list has its own footer, apart from the paint
            // list's nomoreLayout.
            mHatchListView.addFooterView(hatchNomoreLayout);
            mHatchListView.setAdapter(mHatchAdapter);
            mHatchListView.setDivider(new ColorDrawable(mContext.getResources().getColor(R.color.toolbar_color)));
            mHatchListView.setDividerHeight(10);
            mHatchAdapter.notifyDataSetChanged();
            // The adapter reports taps as position, a JSON string, and a tag naming the tapped
            // control; the JSON is parsed as an array of Hatch and indexed by position.
            mHatchAdapter.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(int postion, String json, String tag) {

                    Intent intent = new Intent();
                    Bundle mbundle = new Bundle();
                    // Saved before dispatching on the tag so updateHatch later patches the row
                    // that was tapped.
                    curHatchPosition = postion;
                    if ("attent_layout".equals(tag)) {
                        intent.setClass(mContext, AttentPaintDetailActivity.class);
                        mbundle.putString("data", json);
                        mbundle.putInt("position", postion);
                        // The detail screen gets the JSON text, the tapped position and hatchEnd,
                        // so it can page on by itself.
                        mbundle.putBoolean("end", hatchEnd);//是否为最后一页:如果为最后一页，则在数据加载完后显示没有更多了
                        intent.putExtras(mbundle);
                        mContext.startActivity(intent);
                    }
                    // 评论
                    else if ("attent_comment".equals(tag)) {

                        CommonUtil.UmengClick(mContext, 3, false);
                        intent.setClass(mContext, CommentActivity.class);
                        // The comment screen is opened for a result with START_HATCH, so the
                        // activity can tell which list the comment came from.
                        mbundle.putString("hpid", "" + JSON.parseArray(json, Hatch.class).get(postion).getShowHatchPainting().getHpid());
                        mbundle.putString("tag", "Hatch");
                        intent.putExtras(mbundle);
                        ((YYMainActivity) mContext).startActivityForResult(intent,
                                START_HATCH);
                    }
                    // 喜爱
                    else if ("attent_love".equals(tag)) {
                        int hid = JSON.parseArray(json, Hatch.class).get(postion).getHid();
                        CommonUtil.UmengClick(mContext, 2, false);
                        setHatchLove(hid);

                    } else if ("attent_img".equals(tag)) {
                        intent.setClass(mContext, OtherUsrActivity.class);
                        mbundle.putString("uid", "" + JSON.parseArray(json, Hatch.class).get(postion).getOwner().getUid());
                        intent.putExtras(mbundle);
                        mContext.startActivity(intent);
                    } else if ("attent_hatch".equals(tag)) {

                    } else if ("attent_praise".equals(tag)) {
                        // 推荐
                        CommonUtil.UmengClick(mContext, 1, false);

                        // The recommend check reads mHatchList while hid is read from it too;
                        // isRecommend 0 sends the request, any other value only shows a toast.
                        int hid = mHatchList.get(postion).getHid();
                        if (mHatchList.get(postion).getRecommend().getIsRecommend() == 0) {
                            setRecommendHatch(hid);
                        } else {
                            T.show(mContext, "孵化已被推荐");
                        }

                    }

                }
            });
            // Pull-down resets the cursor and sets the flag that clears the list on reply; pull-up
            // keeps the cursor to load the next page. Each also posts a delayed timeout that stops
            // the spinner if no reply ends it.
            mHatchPullListView
                    .setOnRefreshListener(new OnRefreshListener2<ListView>() {
                        @Override
                        public void onPullDownToRefresh(
                                PullToRefreshBase<ListView> refreshView) {
                            // Pull-up is turned back on, since NOMORE may have limited the list to
                            // pull-down only.
                            mHatchPullListView.setMode(PullToRefreshBase.Mode.BOTH);
                            hatchNomoreLayout.setVisibility(View.GONE);
                            isHatchPullFromStart = true;
                            hatchEndPage = "";
                            loadHatchData();
                            mHandler.sendEmptyMessageDelayed(
                                    MSG_ATTENT_HATCH_TIMEOUT, CommonUtil.timeout);
                        }

                        @Override
                        public void onPullUpToRefresh(
                                PullToRefreshBase<ListView> refreshView) {
                            loadHatchData();
                            mHandler.sendEmptyMessageDelayed(
                                    MSG_ATTENT_HATCH_TIMEOUT, CommonUtil.timeout);
                        }
                    });
        }

    }

    /**
     * @return void
     * @Function 显示当前画作的PopupView
     */
    public void showStoreMenu(int pid) {
        // The popup is anchored to mPaintLine and gets mHandler, so it can post messages back to
        // this view.
        if (mStorePopupWindow == null) {
            mStorePopupWindow = new StorePopupWindow(
                    (YYMainActivity) mContext, mPaintLine,
                    mHandler);
            mStorePopupWindow.setCurPid(pid);
            mStorePopupWindow.setIsAttionView(true);
            mStorePopupWindow.showStorePopupWindow(CommonUtil.getPaddingBottom(mContext));
            // The popup closes itself after an album is picked or on "新建画单"; the next tap then
            // shows a new one at once.
            mStorePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mStorePopupWindow = null;
                }
            });

        } else {
            disMissStoreMenu();
        }
    }

    /**
     * Clears the field even if the popup was already hidden, so the next showStoreMenu builds a
     * new one.
     */
    private void disMissStoreMenu() {
        if (mStorePopupWindow != null) {
            if (mStorePopupWindow.isShowing()) {
                mStorePopupWindow.dismiss();
            }
            mStorePopupWindow = null;
        }
    }

    /**
     * @return void
     * @Function 显示画集创建的popupWindow
     */
    public void showCreateWindow() {
        if (mMenuwindow == null) {
            mMenuwindow = new CreateAlbumPopupWindow(
                    (YYMainActivity) mContext, mPaintLine);
            mMenuwindow.setCurPid(mCurPid);
            mMenuwindow.setmHandler(mHandler);
            mMenuwindow.setIsAttionView(true);
            // Unlike the album chooser, this popup is shown with a fixed offset of 0.
            mMenuwindow.showMenuPopupWindow(0);
            mMenuwindow
                    .setOnDismissListener(new PopupWindow.OnDismissListener() {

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
     * @return void
     * @Function 创建画作Adapter
     */
    public void bundleAdapter() {
        // With no paintings yet the FRESH came from the hatch reply: the paintings' own load,
        // started in init, is still on its way and binds the list when it answers.
        if (mPaintList == null) {
            return;
        } else {
            // The adapter is given mPaintList itself, so later clear and addAll calls on that list
            // show up after notifyDataSetChanged without rebinding.
            mAdapter = new AttentAdapter(mContext, mPaintList);
            mListView.addFooterView(nomoreLayout);
            mListView.setAdapter(mAdapter);
            mListView.setDivider(new ColorDrawable(mContext.getResources().getColor(R.color.toolbar_color)));//设置分割线
            mListView.setDividerHeight(10);
            mAdapter.notifyDataSetChanged();
            // Tags are dispatched like the hatch list, with the JSON parsed as an array of
            // Paintings; the "attent_add" tag does nothing.
            mAdapter.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(int postion, String json, String tag) {
                    // Saved first so updatePaint patches the tapped row after a love, recommend or
                    // comment action.
                    curPaintPosition = postion;
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    if ("attent_layout".equals(tag)) {
                        intent.setClass(mContext, FindAcitivity.class);
                        bundle.putString("json", json);
                        bundle.putInt("position", postion);
                        // The detail screen also gets the follow cursor and the "AttentionView"
                        // origin, so it can keep paging the same feed.
                        bundle.putBoolean("end", paintEnd);//是否为最后一页
                        bundle.putString("endpage", endpage);//关注最后一页
                        bundle.putString("comefrom", "AttentionView");
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                    // 头像
                    else if ("attent_img".equals(tag)) {
                        intent.setClass(mContext, OtherUsrActivity.class);
                        bundle.putString("uid", "" + JSON.parseArray(json, Paintings.class).get(postion).getOwner().getUid());
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                    // 存入画件
                    else if ("attent_add".equals(tag)) {
                    }
                    // 评论
                    else if ("attent_comment".equals(tag)) {
                        CommonUtil.UmengClick(mContext, 3, true);
                        intent.setClass(mContext, CommentActivity.class);
                        bundle.putString("hpid", "" + JSON.parseArray(json, Paintings.class).get(postion).getPid());
                        bundle.putString("tag", "Paint");
                        intent.putExtras(bundle);
                        ((YYMainActivity) mContext).startActivityForResult(intent,
                                START_PAINT);
                    }
                    // 喜爱
                    else if ("attent_love".equals(tag)) {
                        // A painting already favorited only shows a toast; otherwise its pid is
                        // kept in mCurPid for a later album creation, and the album chooser is
                        // toggled.
                        Paintings curPainting = JSON.parseArray(json, Paintings.class).get(postion);
                        CommonUtil.UmengClick(mContext, 2, true);
                        // 已收藏
                        if (curPainting.getFavorite().getIsFavorite() == 1) {
                            T.show(mContext, "该画作已经被收藏！");
                        }
                        // 展示相册列表
                        else {
                            mCurPid = curPainting.getPid();

                            showStoreMenu(mCurPid);
                        }
                    } else if ("attent_praise".equals(tag)) {
                        // 推荐
                        CommonUtil.UmengClick(mContext, 1, true);
                        int pid = JSON.parseArray(json, Paintings.class).get(postion).getPid();
                        // 已经被推荐了
                        if (mPaintList.get(postion).getRecommend().getIsRecommend() == 1) {
                            T.show(mContext, "画作已经被推荐！");
                        } else {
                            setRecommendPaint(pid);

                        }

                    }

                }
            });

            mPaintPullListView
                    .setOnRefreshListener(new OnRefreshListener2<ListView>() {
                        @Override
                        public void onPullDownToRefresh(
                                PullToRefreshBase<ListView> refreshView) {
                            // Resets the footer and mode that NOMORE may have set, and clears
                            // endpage so the server returns the first page again.
                            mPaintPullListView.setMode(PullToRefreshBase.Mode.BOTH);
                            nomoreLayout.setVisibility(View.GONE);
                            endpage = "";
                            isPaintPullFromStart = true;
                            loadData();
                            mHandler.sendEmptyMessageDelayed(
                                    MSG_ATTENT_PAINT_TIMEOUT, CommonUtil.timeout);
                        }

                        @Override
                        public void onPullUpToRefresh(
                                PullToRefreshBase<ListView> refreshView) {
                            // Loads the page after endpage; an empty reply turns on the "no more"
                            // footer through NOMORE.
                            loadData();
                            mHandler.sendEmptyMessageDelayed(
                                    MSG_ATTENT_PAINT_TIMEOUT, CommonUtil.timeout);
                        }
                    });
        }

    }

    /**
     * 孵化喜爱
     *
     * @param hid
     */
    public void setHatchLove(int hid) {
        ProtocolUtil.fetch_hatch_love("" + hid, new CallBack() {
            @Override
            public void update(JSONObject jsonObject) {
                if (jsonObject.getInteger("stat") == 1 || jsonObject.getInteger("stat") == 2) {
                    updateHatch();
                } else if (jsonObject.getInteger("stat") == 14) {
                    CommonUtil.Logout(mContext);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * 孵化推荐
     */
    public void setRecommendHatch(int hid) {
        ProtocolUtil.fetch_recommend_hatch("" + hid, new CallBack() {
            @Override
            public void update(JSONObject jsonObject) {
                if (jsonObject.getInteger("stat") == 1 || jsonObject.getInteger("stat") == 2) {
                    updateHatch();
                    T.show(mContext, "推荐成功！");

                } else if (jsonObject.getInteger("stat") == 14) {
                    CommonUtil.Logout(mContext);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * 画作推荐
     */
    public void setRecommendPaint(int pid) {
        ProtocolUtil.fetch_recommend_paint("" + pid, new CallBack() {
            @Override
            public void update(JSONObject jsonObject) {
                if (jsonObject.getInteger("stat") == 1 || jsonObject.getInteger("stat") == 2) {
                    T.show(mContext, "推荐成功！");
                    updatePaint();
                } else if (jsonObject.getInteger("stat") == 14) {
                    CommonUtil.Logout(mContext);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }
}
