/*
 * Shows one of three paged notification lists in a pull-to-refresh list, picked by the int extra
 * "position" that getPushData reads and switchItem maps to 0, 1 or 2. Each loader asks
 * ProtocolUtil for 20 items after the cursor endPage, parses the reply into mMessageList inside
 * the callback and posts a what-code to mHandler, which makes the view changes. The first
 * non-empty page binds GoverAdapter and the pull listeners in bundleAdapter. Pull-up calls the
 * same loader again with the stored cursor, while pull-down clears the list and cursor first. An
 * empty later page turns pull-up off and adds the no-more footer until the next pull-down.
 */
package la.yuyu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

import la.yuyu.common.CallBack;
import la.yuyu.common.ImageUtil;
import la.yuyu.common.ProtocolUtil;
import la.yuyu.common.T;
import la.yuyu.model.Official;
import la.yuyu.view.BaseActivity;

public class GoverActivity extends BaseActivity {
    private Toolbar mToolbar;

    private ListView mListView;

    private PullToRefreshListView mPullListView;

    private GoverAdapter mAdapter;

    /**
     * Null until the first non-empty page. The loaders use null versus non-null to choose between
     * creating the list with MSG_MESSAGE_ADD and appending with MSG_MESSAGE_REFREASH. Pull-down
     * clears it but keeps the same instance, which the adapter keeps reading.
     */
    private List<Official> mMessageList;

    /**
     * Copied from the "position" extra: 0, 1 and 2 pick the gover, recommend and favorite loaders,
     * and any other value loads nothing, so the list stays empty.
     */
    private int itemId;

    /**
     * Inflated once in initView and added as a list footer on MSG_MESSAGE_NO_MORE; pull-down
     * removes it again.
     */
    private View nomoreLayout;

    private TextView mNoCollect;

    /**
     * Paging cursor sent with each request and replaced by the server's endPage after each
     * successful reply; pull-down resets it so the next request starts from the first page.
     */
    private String endPage = "";

    /**
     * Text for the empty view; only a stat 3 reply on the first load replaces the initial value
     * before showText reads it.
     */
    private String message = "";

    private static final int MSG_MESSAGE_ADD = 1;

    private static final int MSG_MESSAGE_REFREASH = 2;

    private static final int MSG_MESSAGE_NO_DATA = 3;

    private static final int MSG_MESSAGE_NO_MORE = 4;

    private TextView titleview;

    /**
     * Hides the list and shows mNoCollect with message; nothing in this class shows the list again
     * afterwards.
     */
    public void showText() {
        mPullListView.setVisibility(View.GONE);
        mNoCollect.setVisibility(View.VISIBLE);
        mNoCollect.setText(message);
    }

    public void showList() {

    }

    /**
     * Built on the thread that creates the activity, so the list, adapter and footer are changed
     * there, whichever thread the loaders' callbacks post from.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_MESSAGE_ADD:
                    // Only the first non-empty page reaches this case, so the adapter and pull
                    // listeners are set once; before it the list has no refresh listener at all.
                    bundleAdapter();
                    break;
                case MSG_MESSAGE_REFREASH:
                    mAdapter.notifyDataSetChanged();
                    mPullListView.onRefreshComplete();
                    break;
                case MSG_MESSAGE_NO_DATA:
                    showText();
                    break;
                case MSG_MESSAGE_NO_MORE:
                    mPullListView.onRefreshComplete();
                    // PULL_FROM_START turns pull-up off, so no more page requests go out until
                    // pull-down switches the mode back to BOTH.
                    mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    mListView.addFooterView(nomoreLayout);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gover_act);
        // Views are looked up before loading starts, since the handler cases use mPullListView,
        // mListView and nomoreLayout.
        initView();
        getPushData();
    }

    private ImageView backview;
    public void initView(){
        backview = (ImageView) findViewById(R.id.common_act_back);
        backview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleview = (TextView) findViewById(R.id.common_act_title);
        titleview.setText(R.string.yuyu_gover_notify);
        mNoCollect = (TextView) findViewById(R.id.no_collect);
        nomoreLayout = LayoutInflater.from(this).inflate(R.layout.nomore, null);
        nomoreLayout.setVisibility(View.VISIBLE);
        mPullListView = (PullToRefreshListView) findViewById(R.id.gover_listview);
        mListView = mPullListView.getRefreshableView();

    }

    public void getPushData() {
        Intent intent = getIntent();
        // getInt returns 0 when the key is missing, which selects the gover loader.
        itemId = intent.getExtras().getInt("position");
        switchItem();
    }

    /**
     * Called on create, on pull-up and after pull-down's reset; it reuses the current endPage, so
     * the same call fetches either the next page or the first one depending on that cursor.
     */
    public void switchItem() {
        switch (itemId) {
            case 0:
                loadGoverData();
                break;
            case 1:
                loadRecomData();
                break;
            case 2:
                loadFavoriteData();
                break;
            default:
                break;
        }
    }

    /**
     * All three loaders share one flow. On stat 1 with "success", store the new cursor; a first
     * non-empty page creates the list and binds the adapter, and later pages append and refresh.
     * An empty page means no more items if a list exists, otherwise it shows the empty view. On
     * stat 14, clear the auth token, open login and close this screen. stat 3 acts like an empty
     * page but keeps the server's msg for the empty view. Other stats post nothing, so the screen
     * keeps its current state; a network failure ends the pull and says so.
     */
    public void loadGoverData() {
        ProtocolUtil.fetch_gover_message(endPage, "20", new CallBack() {
            @Override
            public void update(JSONObject jsonObject) {
                if (jsonObject.getInteger("stat") == 1 && jsonObject.getString("msg").equals("success")) {
                    JSONObject resultObject = jsonObject.getJSONObject("result");
                    // The cursor is stored before the size check, so an empty page updates it too.
                    endPage = resultObject.getString("endPage");
                    JSONArray officalArray = resultObject.getJSONArray("official");
                    if (officalArray.size() > 0) {
                        String jsonStr = officalArray.toJSONString();
                        if (mMessageList == null) {
                            mMessageList = JSON.parseArray(jsonStr, Official.class);
                            mHandler.sendEmptyMessage(MSG_MESSAGE_ADD);
                        } else {
                            // Appends into the instance the adapter already holds, so notifying
                            // the adapter is enough and no rebind is needed. After a pull-down the
                            // list is empty but non-null, so the first page after it also lands
                            // here: 20 items give a size of 20 and a refresh.
                            mMessageList.addAll(JSON.parseArray(jsonStr, Official.class));
                            mHandler.sendEmptyMessage(MSG_MESSAGE_REFREASH);
                        }
                    } else {
                        if (mMessageList != null) {
                            mHandler.sendEmptyMessage(MSG_MESSAGE_NO_MORE);
                        } else {
                            mHandler.sendEmptyMessage(MSG_MESSAGE_NO_DATA);
                        }
                    }
                } else if (jsonObject.getInteger("stat") == 14) {
                    T.show(GoverActivity.this, "请重新登录！");
                    MainApplication.auth = "";
                    // Clears the token both in MainApplication and in the "system" preferences
                    // before the login screen opens.
                    getSharedPreferences("system", MODE_PRIVATE).edit().putString("auth", "").commit();
                    Intent it = new Intent();
                    it.setClass(GoverActivity.this, LoginActivity_.class);
                    startActivity(it);
                    finish();
                } else if (jsonObject.getInteger("stat") == 3) {
                    if (mMessageList != null) {
                        mHandler.sendEmptyMessage(MSG_MESSAGE_NO_MORE);
                    } else {
                        message = jsonObject.getString("msg");
                        mHandler.sendEmptyMessage(MSG_MESSAGE_NO_DATA);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Runs directly in the callback, not through mHandler, so the pull indicator stops
                // even though no message is posted.
                mPullListView.onRefreshComplete();
                ProtocolUtil.toastFail(GoverActivity.this, e);
            }
        });
    }

    /**
     * Same flow as loadGoverData, using the recommend request and the "recommend" array of the
     * result.
     */
    public void loadRecomData() {
        ProtocolUtil.fetch_recommend_message(endPage, "20", new CallBack() {
            @Override
            public void update(JSONObject jsonObject) {
                if (jsonObject.getInteger("stat") == 1 && jsonObject.getString("msg").equals("success")) {
                    JSONObject resultObject = jsonObject.getJSONObject("result");
                    endPage = resultObject.getString("endPage");
                    JSONArray officalArray = resultObject.getJSONArray("recommend");
                    if (officalArray.size() > 0) {
                        String jsonStr = officalArray.toJSONString();
                        if (mMessageList == null) {
                            mMessageList = JSON.parseArray(jsonStr, Official.class);
                            mHandler.sendEmptyMessage(MSG_MESSAGE_ADD);
                        } else {
                            mMessageList.addAll(JSON.parseArray(jsonStr, Official.class));
                            mHandler.sendEmptyMessage(MSG_MESSAGE_REFREASH);
                        }
                    } else {
                        if (mMessageList != null) {
                            mHandler.sendEmptyMessage(MSG_MESSAGE_NO_MORE);
                        } else {
                            mHandler.sendEmptyMessage(MSG_MESSAGE_NO_DATA);
                        }
                    }
                } else if (jsonObject.getInteger("stat") == 14) {
                    T.show(GoverActivity.this, "请重新登录！");
                    MainApplication.auth = "";
                    getSharedPreferences("system", MODE_PRIVATE).edit().putString("auth", "").commit();
                    Intent it = new Intent();
                    it.setClass(GoverActivity.this, LoginActivity_.class);
                    startActivity(it);
                    finish();
                } else if (jsonObject.getInteger("stat") == 3) {
                    if (mMessageList != null) {
                        mHandler.sendEmptyMessage(MSG_MESSAGE_NO_MORE);
                    } else {
                        message = jsonObject.getString("msg");
                        mHandler.sendEmptyMessage(MSG_MESSAGE_NO_DATA);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                mPullListView.onRefreshComplete();
                ProtocolUtil.toastFail(GoverActivity.this, e);
            }
        });
    }

    /**
     * Same flow as loadGoverData, using the favorite request and the "favorite" array of the
     * result.
     */
    public void loadFavoriteData() {
        ProtocolUtil.fetch_favorite_message(endPage, "20", new CallBack() {
            @Override
            public void update(JSONObject jsonObject) {
                if (jsonObject.getInteger("stat") == 1 && jsonObject.getString("msg").equals("success")) {
                    JSONObject resultObject = jsonObject.getJSONObject("result");
                    endPage = resultObject.getString("endPage");
                    JSONArray officalArray = resultObject.getJSONArray("favorite");
                    if (officalArray.size() > 0) {
                        String jsonStr = officalArray.toJSONString();
                        if (mMessageList == null) {
                            mMessageList = JSON.parseArray(jsonStr, Official.class);
                            mHandler.sendEmptyMessage(MSG_MESSAGE_ADD);
                        } else {
                            mMessageList.addAll(JSON.parseArray(jsonStr, Official.class));
                            mHandler.sendEmptyMessage(MSG_MESSAGE_REFREASH);
                        }
                    } else {
                        if (mMessageList != null) {
                            mHandler.sendEmptyMessage(MSG_MESSAGE_NO_MORE);
                        } else {
                            mHandler.sendEmptyMessage(MSG_MESSAGE_NO_DATA);
                        }
                    }
                } else if (jsonObject.getInteger("stat") == 14) {
                    T.show(GoverActivity.this, "请重新登录！");
                    MainApplication.auth = "";
                    getSharedPreferences("system", MODE_PRIVATE).edit().putString("auth", "").commit();
                    Intent it = new Intent();
                    it.setClass(GoverActivity.this, LoginActivity_.class);
                    startActivity(it);
                    finish();
                } else if (jsonObject.getInteger("stat") == 3) {
                    if (mMessageList != null) {
                        mHandler.sendEmptyMessage(MSG_MESSAGE_NO_MORE);
                    } else {
                        message = jsonObject.getString("msg");
                        mHandler.sendEmptyMessage(MSG_MESSAGE_NO_DATA);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                mPullListView.onRefreshComplete();
                ProtocolUtil.toastFail(GoverActivity.this, e);
            }
        });
    }

    /**
     * Creates a fresh GoverAdapter over mMessageList and sets the pull listeners; reached only
     * from the MSG_MESSAGE_ADD case.
     */
    public void bundleAdapter() {
        mAdapter = new GoverAdapter();
        mListView.setAdapter(mAdapter);
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Re-enables pull-up and removes the footer that a no-more page may have added;
                // removeFooterView leaves the list unchanged when no footer was added.
                mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
                mListView.removeFooterView(nomoreLayout);
                // Clears rather than nulls the list, so the adapter keeps a valid source and the
                // next reply takes the append path. If that reply is empty, the list is non-null,
                // so MSG_MESSAGE_NO_MORE is posted instead of the empty view.
                mMessageList.clear();
                mAdapter.notifyDataSetChanged();
                endPage = "";
                switchItem();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                switchItem();
            }
        });
    }

    class GoverAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads mMessageList directly, so clears and appends show once notifyDataSetChanged
            // runs.
            return mMessageList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the Official; getItemId does the same.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, final ViewGroup viewGroup) {
            ViewHolder holder;
            // Inflates a row only when no recycled view is given and caches its two child views in
            // a ViewHolder tag; recycled rows reuse them.
            if (view == null) {
                view = LayoutInflater.from(GoverActivity.this).inflate(R.layout.gover_item, null);
                holder = new ViewHolder();
                holder.imageview = (ImageView) view.findViewById(R.id.gover_item_img);
                holder.textview = (TextView) view.findViewById(R.id.gover_item_text);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Both image and text are set on every call, so a recycled row never keeps the
            // previous item's content.
            ImageUtil.HeadImagedisplay(GoverActivity.this, holder.imageview, mMessageList.get(i).getIcon(),0);
            holder.textview.setText(mMessageList.get(i).getNews());

            return view;
        }

        class ViewHolder {
            public ImageView imageview;
            public TextView textview;
        }
    }
}
