/*
 * Shows the hatches that match a search term taken from the "content" extra. They are fetched in
 * pages of twelve and shown either as a single-column pull-to-refresh list or as a grid, chosen by
 * a radio group. Each reply to loadData fills mHatchList, moves the endpage cursor and posts a
 * message to mHandler. The handler binds an adapter on the first page, notifies it on later pages,
 * and adds a "no more" footer once the server reports the end. Both adapters read the same
 * mHatchList, so a mode switch only rebuilds the adapter. In list mode, love, recommend and a
 * returning comment screen call updateHatch, which reloads the item at position and merges its new
 * state into it.
 */
package la.yuyu;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

import la.yuyu.common.CallBack;
import la.yuyu.common.CommonUtil;
import la.yuyu.common.ImageUtil;
import la.yuyu.common.ProtocolUtil;
import la.yuyu.common.T;
import la.yuyu.model.Hatch;
import la.yuyu.model.Paintings;
import la.yuyu.view.BaseActivity;

/**
 * 职责：显示搜索的集字信息，单列表显示形式为listView，多列表为gridView
 */
public class RelateHatchActivity extends BaseActivity{
    /**
     * Request code of comment launches, which onActivityResult matches.
     */
    public static final int START_HATCH = 2;
    /**
     * Search term from the intent; it appears in the title and is sent with every page request.
     */
    private String mContent;
    private Toolbar mToolbar;
    private GridView mGridView;
    private ListView mListView;
    private PullToRefreshGridView mPullGridView;
    private PullToRefreshListView mPullListView;
    private AttentHatchAdapter mHatchAdapter;
    /**
     * Null until the first non-empty page arrives; that null check picks the first-load or append
     * path in loadData and guards bundleHatchAdapter. The list is later cleared and appended in
     * place, never replaced, so the adapters keep holding the same object.
     */
    private List<Hatch> mHatchList;
    private SearchHatchAdapter mSearchAdapter;
    /**
     * Index of the last list item tapped; updateHatch reads it after a love, recommend or comment
     * round trip, so it must still point at that item when the reply comes back.
     */
    private int position;

    private static int TAG_SINGLE = 1;
    private static int TAG_MULTI = 2;
    /**
     * TAG_DEFAULT is static and not final, so the chosen mode is shared by every instance of this
     * activity and carries over to the next one opened while the process lives.
     */
    private static int TAG_DEFAULT = TAG_SINGLE;  //默认使用单列表

    // 集字列表请求参数
    private String endpage = "";
    /**
     * Copied from the server's "end" flag on each page; once true, setEndStatus adds the footer
     * and turns off pull-up loading.
     */
    private boolean hatchEnd = false;
    /**
     * Inflated once in initView and only ever added to or removed from mListView as its footer.
     */
    private View noMoreLayout;
    private RadioGroup mGroup;

    private static final int MSG_RELATE_HATCH_DATA = 0x1;
    private static final int MSG_RELATE_HATCH_ADD = 0x2;
    private static final int MSG_RELATE_HATCH_NOMORE = 0x3;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so the view changes it makes run there.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);

            switch(msg.what){
                // 第一次加载集字数据
                case MSG_RELATE_HATCH_DATA:
                    bundleHatchAdapter();
                    setEndStatus();
                    break;
                // 集字数据被添加
                case MSG_RELATE_HATCH_ADD:
                    // Only the list carries the end footer, so grid mode just stops its refresh
                    // indicator.
                    if(TAG_DEFAULT == TAG_SINGLE){
                        mHatchAdapter.notifyDataSetChanged();
                        mPullListView.onRefreshComplete();
                        setEndStatus();
                    }else{
                        mSearchAdapter.notifyDataSetChanged();
                        mPullGridView.onRefreshComplete();
                    }
                    break;
                // 集字数据加载到头
                case MSG_RELATE_HATCH_NOMORE:
                    if(TAG_DEFAULT == TAG_SINGLE){
                        mPullListView.onRefreshComplete();
                        setEndStatus();
                    }else{
                        mPullGridView.onRefreshComplete();
                    }
                    break;
            }
        }
    };

    /**
     * Does nothing until hatchEnd is true; then pull-up is disabled so no further pages are
     * requested, and only a pull-down refresh removes the footer again.
     */
    public void setEndStatus(){
        if(hatchEnd){
            mListView.addFooterView(noMoreLayout);
            mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: init sets mContent before initView uses it in the title, and loadData's
        // callbacks need the pull views that initView looks up.
        init();
        initView();
        loadData();
    }

    public void init(){
        Intent intent = getIntent();
        // The extras are dereferenced directly, so a launching intent without extras fails here.
        if(intent!=null)
            mContent = intent.getExtras().getString("content");
    }

    // 初始化根控件
    public void initView(){
        setContentView(R.layout.relatehatch_act);

        findViewById(R.id.common_act_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //设置页面显示standTitle
        ((TextView)findViewById(R.id.common_act_title)).setText(getString(R.string.search_begin) + mContent + getString(R.string.search_end) + getString(R.string.relate_hatch));
        //注意可见度的问题，这里要设置可见
        noMoreLayout = LayoutInflater.from(this).inflate(R.layout.nomore, null);
        noMoreLayout.setVisibility(View.VISIBLE);

        //对RadioGroup进行响应
        mGroup = (RadioGroup)findViewById(R.id.relate_hatch_group);
        // The check comes before the listener is attached, so restoring the saved mode does not
        // trigger bundleHatchAdapter.
        mGroup.check(TAG_DEFAULT == TAG_SINGLE ? R.id.relate_hatch_single : R.id.relate_hatch_multi);
        mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Both cases rebind from the same list; with no data yet bundleHatchAdapter
                // returns, and the first page later binds whichever mode is chosen by then.
                switch (checkedId){
                    case R.id.relate_hatch_single:
                        TAG_DEFAULT = TAG_SINGLE;
                        bundleHatchAdapter();
                        break;
                    case R.id.relate_hatch_multi:
                        TAG_DEFAULT = TAG_MULTI;
                        bundleHatchAdapter();
                        break;
                }
            }
        });

        // 单列表显示
        mPullListView = ((PullToRefreshListView)findViewById(R.id.relate_hatch_list));
        mListView = mPullListView.getRefreshableView();
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // An empty cursor restarts from the first page. The list is cleared in place
                // rather than set to null, so the reply takes the "add" path and the current
                // adapter, which holds this same list, is reused; it is told of the clearing.
                endpage = "";
                if (mHatchList != null) {
                    mHatchList.clear();
                    mHatchAdapter.notifyDataSetChanged();
                }
                // setEndStatus may have limited the list to pull-down, so the footer is dropped
                // and both directions are re-enabled before the first page is fetched again.
                mListView.removeFooterView(noMoreLayout);
                mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Requests the page after the current endpage cursor and appends it.
                loadData();
            }
        });

        //网格列表显示
        mPullGridView = (PullToRefreshGridView)findViewById(R.id.relate_hatch_grid);
        mGridView = mPullGridView.getRefreshableView();
        //设置网格列表的进入事件
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid passes the whole list as pretty-printed JSON with the tapped index but,
                // unlike the list path, no "end" flag.
                Intent intent = new Intent();
                intent.setClass(RelateHatchActivity.this, AttentPaintDetailActivity.class);
                Bundle mbundle = new Bundle();
                mbundle.putString("data", JSON.toJSONString(mHatchList, true));
                mbundle.putInt("position", position);
                intent.putExtras(mbundle);
                startActivity(intent);
            }
        });
        mPullGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The reply takes the append path, which only notifies the grid adapter in grid
                // mode.
                loadData();
            }
        });
    }

    // 加载集字数据：每次加载12个
    public void loadData(){
        // Fetches twelve hatches after the endpage cursor. For example, the first call sends an
        // empty cursor, and the reply's endPage value is sent on the next pull-up, until a reply
        // sets end.
        ProtocolUtil.fetch_search_hatch(mContent, endpage, "12", new CallBack() {
            @Override
            public void update(JSONObject msg) {
                // Only stat 1 with msg "success" carries data; stat 14 logs the user out; any
                // other stat ends the refresh and shows the server's message.
                if (msg.getInteger("stat") == 1) {
                    if (msg.getString("msg").equals("success")) {
                        JSONObject resultObject = msg.getJSONObject("result");
                        if (resultObject != null) {
                            // 记录请求的最后位置标识
                            endpage = resultObject.get("endPage").toString();
                            hatchEnd = resultObject.getBoolean("end");
                            JSONArray hatchArray = resultObject.getJSONArray("hatchs");
                            // An empty page before any data sends nothing, leaving both views
                            // unbound; once a list exists, NOMORE just ends the refresh and
                            // applies the end state.
                            if (hatchArray.size() > 0) {
                                String jsonStr = hatchArray.toJSONString();
                                if (mHatchList == null) {
                                    //这里是第一次初始化
                                    mHatchList = JSON.parseArray(jsonStr, Hatch.class);
                                    mHandler.sendEmptyMessage(MSG_RELATE_HATCH_DATA);
                                } else {
                                    mHatchList.addAll(JSON.parseArray(jsonStr, Hatch.class));
                                    mHandler.sendEmptyMessage(MSG_RELATE_HATCH_ADD);
                                }
                            } else if (mHatchList != null) {
                                mHandler.sendEmptyMessage(MSG_RELATE_HATCH_NOMORE);
                            }
                        }
                    }
                } else if(msg.getInteger("stat") == 14){
                    CommonUtil.Logout(RelateHatchActivity.this);
                } else {
                    // The callback cannot tell which view started the refresh, so it stops both.
                    mPullListView.onRefreshComplete();
                    mPullGridView.onRefreshComplete();
                    T.show(RelateHatchActivity.this, msg.getString("msg"));
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                mPullListView.onRefreshComplete();
                mPullGridView.onRefreshComplete();
                ProtocolUtil.toastFail(RelateHatchActivity.this, error);
            }
        });
    }

    // 显示集字信息列表：根据TAG_DEFAULT设置列表或网格
    public void bundleHatchAdapter(){
        // Nothing to show before the first non-empty page, which binds the mode chosen by then.
        if(mHatchList == null){
            return;
        }
        // Each call creates a fresh adapter and click listener for the current mode and toggles
        // visibility, so only one of the two pull views shows.
        if(TAG_DEFAULT == TAG_SINGLE){
            mHatchAdapter  = new AttentHatchAdapter(this, mHatchList);
            mListView.setAdapter(mHatchAdapter);
            mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.toolbar_color)));
            mListView.setDividerHeight(10);
            mHatchAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int postion, String json, String tag) {
                    Intent intent = new Intent();
                    Bundle mbundle = new Bundle();
                    position = postion;
                    if("attent_layout".equals(tag)){
                        intent.setClass(RelateHatchActivity.this, AttentPaintDetailActivity.class);
                        mbundle.putString("data", json);
                        mbundle.putInt("position", postion);
                        mbundle.putBoolean("end", hatchEnd);
                        intent.putExtras(mbundle);
                        startActivity(intent);
                    }else if("attent_comment".equals(tag)){
                        intent.setClass(RelateHatchActivity.this, CommentActivity.class);
                        int hpid = JSON.parseArray(json, Hatch.class).get(postion).getShowHatchPainting().getHpid();
                        mbundle.putString("hpid", "" + hpid);
                        mbundle.putString("tag", "Hatch");
                        intent.putExtras(mbundle);
                        // START_HATCH brings control back to onActivityResult, which refreshes
                        // this item.
                        startActivityForResult(intent, START_HATCH);
                    }else if("attent_love".equals(tag)) {
                        int hid = JSON.parseArray(json, Hatch.class).get(postion).getHid();
                        setHatchLove(hid);
                    }else if("attent_img".equals(tag)) {
                        intent.setClass(RelateHatchActivity.this, OtherUsrActivity.class);
                        int uid = JSON.parseArray(json, Hatch.class).get(postion).getOwner().getUid();
                        mbundle.putString("uid", "" + uid);
                        intent.putExtras(mbundle);
                        startActivity(intent);
                    }else if("attent_hatch".equals(tag)) {
                        //不做处理
                    }else if("attent_praise".equals(tag)) {
                        // This branch reads the id from mHatchList directly instead of parsing
                        // json.
                        int hid = mHatchList.get(postion).getHid();
                        setRecommendHatch(hid);
                    }else if("attent_add".equals(tag)){
                        //不做处理
                    }
                }
            });
            mPullListView.setVisibility(View.VISIBLE);
            mPullGridView.setVisibility(View.GONE);
        }else{
            // The grid adapter reads mHatchList from the activity, so it takes no arguments.
            mSearchAdapter = new SearchHatchAdapter();
            mGridView.setAdapter(mSearchAdapter);

            mPullGridView.setVisibility(View.VISIBLE);
            mPullListView.setVisibility(View.GONE);
        }
    }

    // 喜欢集字
    public void setHatchLove(int hid){
        ProtocolUtil.fetch_hatch_love("" + hid, new CallBack() {
            @Override
            public void update(JSONObject msg) {
                if (msg.getInteger("stat") == 1
                        || msg.getInteger("stat") == 2) {
                    updateHatch();
                } else if(msg.getInteger("stat") == 14){
                    CommonUtil.Logout(RelateHatchActivity.this);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    // 推荐集字
    public void setRecommendHatch(int cid){
        ProtocolUtil.fetch_recommend_hatch("" + cid, new CallBack() {
            @Override
            public void update(JSONObject msg) {
                if (msg.getInteger("stat") == 1
                        || msg.getInteger("stat") == 2) {
                    updateHatch();
                    T.show(RelateHatchActivity.this, "推荐成功！");
                } else if(msg.getInteger("stat") == 14){
                    CommonUtil.Logout(RelateHatchActivity.this);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    // 单个集字更新
    public void updateHatch(){
        int hid = mHatchList.get(position).getHid();
        int hpid = mHatchList.get(position).getShowHatchPainting().getHpid();
        ProtocolUtil.fetch_single_hatch("" + hid, "" + hpid, new CallBack() {
            @Override
            public void update(JSONObject msg) {
                if (msg.getInteger("stat") == 1) {
                    if (msg.getString("msg").equals("success")) {
                        JSONObject result = msg.getJSONObject("result");
                        Hatch pt = JSONObject.toJavaObject(result, Hatch.class);
                        Hatch pt_old = mHatchList.get(position);
                        pt_old.setFavorite(pt.getFavorite());
                        pt_old.setRecommend(pt.getRecommend());
                        pt_old.setShowHatchPainting(pt.getShowHatchPainting());
                        mHatchList.set(position, pt_old);
                        mHatchAdapter.notifyDataSetChanged();
                    }
                } else if(msg.getInteger("stat") == 14){
                    CommonUtil.Logout(RelateHatchActivity.this);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            // Runs for any result code, including a cancelled comment screen, so the item is
            // reloaded whenever the comment activity returns.
            case START_HATCH:
                updateHatch();
                break;
        }
    }

    //gridView显示形式
    class SearchHatchAdapter extends BaseAdapter{
        public SearchHatchAdapter() {
        }

        @Override
        public int getCount() {
            return mHatchList.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled cells keep their holder in the view tag, so the child views are looked up
            // only when a cell is first inflated.
            ViewHolder holder;
            if(view == null){
                view = LayoutInflater.from(RelateHatchActivity.this).inflate(R.layout.relate_hatch_item, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView)view.findViewById(R.id.relate_hatch_img);
                holder.textView = (TextView)view.findViewById(R.id.relate_hatch_text);
                view.setTag(holder);
            }else{
                holder = (ViewHolder)view.getTag();
            }
            // Each hatch must hold at least one painting, since the first one is read with get(0).
            int type = mHatchList.get(i).getHatchPaintings().get(0).getImageViewType();
            ImageUtil.display(RelateHatchActivity.this, holder.imageView, mHatchList.get(i).getHatchPaintings().get(0).getImageUrl(),0, 2, type);
            holder.textView.setText(mHatchList.get(i).getHatchPaintings().size()+"P");
            return view;
        }

        class ViewHolder{
            public ImageView imageView;
            public TextView textView;
        }
    }
}
