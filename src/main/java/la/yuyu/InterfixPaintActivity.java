/*
 * Shows a grid of paintings matching one painting, which arrives as the JSON extra "json" and
 * supplies the pid for the request. loadData fetches 15 paintings after the cursor endpage; its
 * callback fills mDataList and posts to mHandler, which binds a GridAdapter on a first page and
 * only notifies it on later ones. Pull-down sets mDataList to null and empties the cursor, so the
 * next reply is treated as a first page, while pull-up continues from the cursor. Tapping a cell
 * opens FindAcitivity with the whole list, the tapped position and the server's end flag.
 */
package la.yuyu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import la.yuyu.common.CallBack;
import la.yuyu.common.CommonUtil;
import la.yuyu.common.L;
import la.yuyu.common.ProtocolUtil;
import la.yuyu.model.Paintings;
import la.yuyu.view.BaseActivity;

public class InterfixPaintActivity extends BaseActivity {
    private GridAdapter mAdapter;
    private List<Paintings> mDataList;
    /**
     * Paging cursor taken from each successful reply's endPage; pull-down resets it so the request
     * starts again from the first page.
     */
    private String endpage = "";
    private final int MSG_REFRESH_VIEW = 1001;
    private final int MSG_NOTIFY_VIEW = 1002;
    private final int MSG_NO_DATA = 1003;
    private GridView mGridView;
    PullToRefreshGridView mPaintInterfixGv;
    private TextView NoDataText;
    private String jsonStr;
    private String pid;
    private Paintings curItem;
    private String getJson;
    /**
     * The server's end flag from the last successful reply, passed on to FindAcitivity; true until
     * a reply arrives.
     */
    private boolean isEnd = true;
    private Toolbar mToolbar;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_VIEW:
                    mPaintInterfixGv.onRefreshComplete();
                    // A new adapter is bound each time because a first page after pull-down comes
                    // with a new mDataList, while the old adapter still points at the previous
                    // list.
                    boundlerAdapter();
                    mAdapter.notifyDataSetChanged();
                    break;
                case MSG_NOTIFY_VIEW:
                    mAdapter.notifyDataSetChanged();
                    mPaintInterfixGv.onRefreshComplete();
                    break;
                case MSG_NO_DATA:
                    // Once the grid is gone it can no longer be pulled, so no further load starts
                    // from this screen.
                    mPaintInterfixGv.setVisibility(View.GONE);
                    NoDataText.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interfix_paint);
        initToolbar();
        Intent intent = getIntent();
        if (intent != null) {
            // pid is the parsed painting's getPid value as a string and is sent with every page
            // request.
            getJson = intent.getExtras().getString("json");
            curItem = JSON.parseObject(getJson, Paintings.class);
            pid = "" + curItem.getPid();
        }
        mPaintInterfixGv = (PullToRefreshGridView) findViewById(R.id.paint_interfix_gv);
        mGridView = mPaintInterfixGv.getRefreshableView();
        NoDataText = (TextView) findViewById(R.id.no_data);
        mPaintInterfixGv.setVisibility(View.VISIBLE);
        // Loading starts after the grid and no-data views are found, since the handler cases use
        // them.
        loadData();
    }

    TextView mTitleTxt;
    private void initToolbar() {
        mToolbar = getmToolbar();
        mToolbar.setVisibility(View.VISIBLE);
        // The right button is hidden, though still wired to close the screen; only the left image
        // button can be pressed.
        Button bt = (Button) findViewById(R.id.title_right_button);
        bt.setVisibility(View.GONE);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_text)).setText("猜你喜欢");
        ImageButton leftBtn = (ImageButton) findViewById(R.id.title_left_imagebutton);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void loadData() {
        // Requests 15 paintings for pid after the current cursor.
        ProtocolUtil.fetch_paint_match(pid, "15", endpage, new CallBack() {
            @Override
            public void update(JSONObject jsonObject) {
                if (jsonObject.getInteger("stat") == 1) {
                    if (jsonObject.getString("msg").equals("success")) {
                        JSONObject resultObject = jsonObject.getJSONObject("result");
                        if (resultObject != null) {
                            // end and endPage are read from every successful result, even when the
                            // paintings array is missing.
                            isEnd = resultObject.getBoolean("end");
                            endpage = resultObject.getString("endPage");
                            JSONArray paintObject = resultObject.getJSONArray("paintings");
                            if (paintObject != null) {
                                // An empty first page hides the grid and shows the no-data text.
                                // Parsing below still runs, so mDataList ends up non-null and empty.
                                if (paintObject.size() <= 0 && mDataList == null) {
                                    mHandler.sendEmptyMessage(MSG_NO_DATA);
                                }
                                jsonStr = paintObject.toJSONString();
                                if (mDataList == null) {
                                    mDataList = JSON.parseArray(jsonStr, Paintings.class);
                                    // Example: an empty first reply posts MSG_NO_DATA and then
                                    // MSG_REFRESH_VIEW, so the hidden grid is still bound to an
                                    // empty adapter with pull listeners.
                                    mHandler.sendEmptyMessage(MSG_REFRESH_VIEW);
                                    L.d("mpeng list size is " + mDataList.size());
                                } else {
                                    // Later pages append to the list the bound adapter holds, so a
                                    // notify is enough.
                                    mDataList.addAll(JSON.parseArray(jsonStr, Paintings.class));
                                    mHandler.sendEmptyMessage(MSG_NOTIFY_VIEW);
                                }
                            }

                        }
                    }
                } else if (jsonObject.getInteger("stat") == 14) {
                    // stat 14 hands off to CommonUtil.Logout. Any other stat, or stat 1 without
                    // "success", posts nothing, so the grid and pull state stay as they are.
                    CommonUtil.Logout(InterfixPaintActivity.this);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A failed load ends the refresh. With no page held (a failed first load or
                // pull-down) an empty grid is bound, so that a pull loads the first page again.
                if (mDataList == null) {
                    mDataList = new ArrayList<Paintings>();
                    mHandler.sendEmptyMessage(MSG_REFRESH_VIEW);
                } else {
                    mHandler.sendEmptyMessage(MSG_NOTIFY_VIEW);
                }
            }
        });
    }

    private void boundlerAdapter() {
        mAdapter = new GridAdapter(this, mDataList);
        mGridView.setAdapter(mAdapter);
        // A click sends the whole current list as JSON, the tapped grid position and isEnd to
        // FindAcitivity.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                intent.setClass(InterfixPaintActivity.this, FindAcitivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("json", JSON.toJSONString(mDataList, true));
                bundle.putInt("position", i);
                bundle.putBoolean("end", isEnd);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        mPaintInterfixGv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Setting the list to null makes the next reply take the first-page path and bind
                // a new adapter; until then the grid keeps showing the old list held by the
                // current adapter.
                mDataList = null;
                endpage = "";
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                loadData();
            }
        });
    }
}
