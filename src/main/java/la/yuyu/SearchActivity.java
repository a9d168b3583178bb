/*
 * Shows search results for a query string from the launching intent, split into three sections:
 * matching users, hatches and paintings. onCreate binds the views and then queues a load message.
 * loadData makes one request, parses each result array into a model list and posts one message per
 * section to mHandler. The handler either binds that section's adapter or hides it, and hides all
 * three when nothing matched. The lists and mHatchJson are shared state: the request callback
 * writes them, and the adapters and click handlers read them later, passing the query or
 * serialized results to detail and "more" screens.
 */
package la.yuyu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

import la.yuyu.common.CallBack;
import la.yuyu.common.ImageUtil;
import la.yuyu.common.ProtocolUtil;
import la.yuyu.common.T;
import la.yuyu.model.HatchDetail;
import la.yuyu.model.Owner;
import la.yuyu.model.Paintings;
import la.yuyu.view.BaseActivity;

/**
 * Also acts as the click listener for the three section headers and their "next" buttons, handled
 * in onClick.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes for mHandler. Each section has a MORE code, which binds its adapter, and a
     * NONE code, which hides its layout. One more code starts loading and another marks an
     * entirely empty result.
     */
    private final static int MSG_SEARCH_USR_MORE = 1;
    private final static int MSG_SEARCH_USR_NONE = 2;
    private final static int MSG_SEARCH_HATCH_MORE = 3;
    private final static int MSG_SEARCH_HATCH_NONE = 4;
    private final static int MSG_SEARCH_PAINT_MORE = 5;
    private final static int MSG_SEARCH_PAINT_NONE = 6;
    private final static int MSG_SEARCH_LOAD_DATA = 7;
    private final static int MSG_SEARCH_NO_DATA = 8;

    private Toolbar mToolbar;
    private TextView mTitleView;

    private View mUsrLayout;
    private View mHatchLayout;
    private View mPaintLayout;

    private RecyclerView mRelateUsr;
    private RecyclerView mRelateHatch;
    private GridView mRelatePaint;

    /**
     * These stay null until loadData finds a non-empty array for the section; the bundle methods
     * are reached only through MORE messages sent after the list is set.
     */
    private List<Owner> mUsrList;
    private List<HatchDetail> mHatchList;
    private List<Paintings> mPaintList;

    private String mContent;
    /**
     * Raw JSON text of the searchHatch array, kept so each hatch tile can hand the whole array to
     * the detail screen unchanged.
     */
    private String mHatchJson;

    private ImageView mNoSearchData;
    /**
     * Nothing in this class changes it, so the painting screen always receives end=true.
     */
    private boolean isEnd=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_act);
        init();
        initView();
        // Posting instead of calling loadData directly lets onCreate return first; the request
        // starts when the main looper handles the message.
        mHandler.sendEmptyMessage(MSG_SEARCH_LOAD_DATA);
    }

    public void init() {
        // The query text serves as the title, as the search term sent to the server and as the
        // extra forwarded to the "more" screens.
        mContent = getIntent().getStringExtra("content");
    }

    public void initView() {
        mTitleView = (TextView) findViewById(R.id.common_act_title);
        mTitleView.setText(mContent);
        // The back arrow has its own listener, so it finishes the activity without going through
        // onClick.
        findViewById(R.id.common_act_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Both the header rows and the "next" buttons route to onClick, which treats each pair as
        // one case.
        findViewById(R.id.search_act_usr_next).setOnClickListener(this);
        findViewById(R.id.search_act_hatch_next).setOnClickListener(this);
        findViewById(R.id.search_act_paint_next).setOnClickListener(this);

        mUsrLayout = findViewById(R.id.search_act_usr);
        mHatchLayout = findViewById(R.id.search_act_hatch);
        mPaintLayout = findViewById(R.id.search_act_paint);
        mNoSearchData = (ImageView) findViewById(R.id.nosearch_data);

        mUsrLayout.setOnClickListener(this);
        mHatchLayout.setOnClickListener(this);
        mPaintLayout.setOnClickListener(this);

        mRelateUsr = (RecyclerView) findViewById(R.id.usr_recycle);
        // A fixed size lets RecyclerView skip relayout of the list itself when item content
        // changes.
        mRelateUsr.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Users and hatches scroll as single horizontal rows, while paintings use a GridView
        // instead.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRelateUsr.setLayoutManager(linearLayoutManager);

        mRelateHatch = (RecyclerView) findViewById(R.id.hatch_recycle);
        mRelateHatch.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this);
        linearLayoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRelateHatch.setLayoutManager(linearLayoutManager1);

        mRelatePaint = (GridView) findViewById(R.id.paint_recycle);
    }

    /**
     * Issues one request for mContent and turns the reply into handler messages instead of
     * touching the section views inside the callback.
     */
    public void loadData() {
        ProtocolUtil.fetch_search_result(mContent, new CallBack() {
            @Override
            public void update(JSONObject jsonObject) {
                // Only stat 1 with msg "success" is read as results. Any other stat except 14 is
                // ignored and leaves the layouts as inflated.
                if (jsonObject.getInteger("stat") == 1 && jsonObject.getString("msg").equals("success")) {
                    JSONObject resultObject = jsonObject.getJSONObject("result");
                    // A missing result object sends no message at all, so every section keeps its
                    // inflated state.
                    if (resultObject != null) {
                        JSONArray users = resultObject.getJSONArray("user");
                        if (users.size() > 0) {
                            // Round-tripping the array through its JSON text yields typed Owner
                            // objects. The list is assigned before the MORE message is sent, so
                            // the handler always finds it set.
                            mUsrList = JSON.parseArray(users.toJSONString(), Owner.class);
                            mHandler.sendEmptyMessage(MSG_SEARCH_USR_MORE);
                        } else {
                            mHandler.sendEmptyMessage(MSG_SEARCH_USR_NONE);
                        }
                        JSONArray hatchList = resultObject.getJSONArray("searchHatch");
                        if (hatchList.size() > 0) {
                            mHatchList = JSON.parseArray(hatchList.toJSONString(), HatchDetail.class);
                            // Kept alongside the parsed list: the adapter uses the list for
                            // display and this string for clicks.
                            mHatchJson = hatchList.toJSONString();
                            mHandler.sendEmptyMessage(MSG_SEARCH_HATCH_MORE);
                        } else {
                            mHandler.sendEmptyMessage(MSG_SEARCH_HATCH_NONE);
                        }
                        JSONArray paintings = resultObject.getJSONArray("searchPainting");
                        if (paintings.size() > 0) {
                            mPaintList = JSON.parseArray(paintings.toJSONString(), Paintings.class);
                            mHandler.sendEmptyMessage(MSG_SEARCH_PAINT_MORE);
                        } else {
                            mHandler.sendEmptyMessage(MSG_SEARCH_PAINT_NONE);
                        }
                        // Sent after the three per-section messages. Because the handler runs them
                        // in send order, NO_DATA comes last and shows the empty image. Example:
                        // all three sizes 0 gives USR_NONE, HATCH_NONE, PAINT_NONE, then NO_DATA.
                        if(paintings.size()==0&&hatchList.size()==0&&users.size()==0){
                            mHandler.sendEmptyMessage(MSG_SEARCH_NO_DATA);
                        }
                    }
                }else if(jsonObject.getInteger("stat")==14){
                    T.show(SearchActivity.this,"请重新登录！");
                    MainApplication.auth = "";
                    // commit writes synchronously, so the empty auth is on disk before the login
                    // screen starts.
                    getSharedPreferences("system", MODE_PRIVATE).edit().putString("auth", "").commit();
                    Intent it = new Intent();
                    it.setClass(SearchActivity.this,LoginActivity_.class);
                    startActivity(it);
                    finish();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * Builds the user row from mUsrList; it is only called from the USR_MORE message.
     */
    public void bundleUsrAdapter() {
        UsrAdapter mUsrAdapter = new UsrAdapter(this, mUsrList);
        mRelateUsr.setAdapter(mUsrAdapter);
        mUsrAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int postion, String json, String tag) {
                Intent intent = new Intent(SearchActivity.this, OtherUsrActivity.class);
                Bundle bundle = new Bundle();
                // The json and tag arguments are unused here. The uid is looked up in mUsrList by
                // position and passed as a string, so uid 42 becomes "42".
                bundle.putString("uid", mUsrList.get(postion).getUid() + "");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    public void bundleHatchAdapter() {
        HatchAdapter mHatchAdapter = new HatchAdapter(this, mHatchList);
        mRelateHatch.setAdapter(mHatchAdapter);
        // A tile opens the hatch: the search answers each one as a whole Hatch.
        mHatchAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int postion, String json, String tag) {
                Intent intent = new Intent(SearchActivity.this, AttentPaintDetailActivity.class);
                // Here json is mHatchJson, the whole searchHatch array, so the detail screen gets
                // every hatch plus the index of the tapped one.
                intent.putExtra("data", json);
                intent.putExtra("position", postion);
                startActivity(intent);
            }
        });
    }

    public void bundlePaintAdapter() {
        PaintAdapter mPaintAdapter = new PaintAdapter(this, mPaintList);
        mRelatePaint.setAdapter(mPaintAdapter);
        mRelatePaint.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                intent.setClass(SearchActivity.this, FindAcitivity.class);
                Bundle bundle = new Bundle();
                // The whole list is serialized in pretty format along with the tapped index, so
                // the next screen receives every search painting and starts at position i. The
                // comefrom extra names this screen as the source.
                bundle.putString("json", JSON.toJSONString(mPaintList, true));
                bundle.putInt("position", i);
                bundle.putBoolean("end", isEnd);
                bundle.putString("comefrom", "SearchActivity");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Horizontal row of user avatars and nicknames; it holds the same list object as mUsrList.
     */
    public class UsrAdapter extends RecyclerView.Adapter<UsrAdapter.ViewHolder> {

        private Context mContext;
        private List<Owner> mList;
        private OnItemClickListener itemClickListener;

        public void setOnItemClickListener(OnItemClickListener listener) {
            itemClickListener = listener;
        }

        public UsrAdapter(Context context, List<Owner> list) {
            mContext = context;
            mList = list;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public TextView textView;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.search_usr_img);
                textView = (TextView) itemView.findViewById(R.id.search_usr_name);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflating with attachToRoot false applies the parent's layout params while leaving
            // the attaching to RecyclerView.
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.search_usr_item, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(itemView);
            viewHolder.imageView = (ImageView) itemView.findViewById(R.id.search_usr_img);
            viewHolder.textView = (TextView) itemView.findViewById(R.id.search_usr_name);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
             // With no head image URL, a fixed drawable is set as the background instead of
             // loading an image; a recycled holder drops the load and image of its former user.
             if (mList.get(i).getHeadImage()==null){
                 viewHolder.imageView.setBackgroundResource(R.drawable.add_attent);
                 Glide.clear(viewHolder.imageView);
                 viewHolder.imageView.setImageDrawable(null);
             }else{
            ImageUtil.HeadImagedisplay(mContext, viewHolder.imageView, mList.get(i).getHeadImage(), 0);}
            viewHolder.textView.setText(mList.get(i).getNick());
            if (itemClickListener != null) {
                // Each bind replaces the listener with one built for the current position i, so a
                // recycled row does not open its former user.
                viewHolder.itemView.setOnClickListener(new OnClickListener(i, JSON.toJSONString(mList, true), itemClickListener, "attent_img"));
            }
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

    }

    /**
     * Horizontal row of hatch cover images, each labeled with its painting count.
     */
    public class HatchAdapter extends RecyclerView.Adapter<HatchAdapter.ViewHolder> {

        private OnItemClickListener itemClickListener;

        public void setOnItemClickListener(OnItemClickListener listener) {
            itemClickListener = listener;
        }

        private Context mContext;
        private List<HatchDetail> mList;

        public HatchAdapter(Context context, List<HatchDetail> list) {
            mContext = context;
            mList = list;

        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public TextView textView;

            public ViewHolder(View itemView) {
                super(itemView);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.search_hatch_item, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(itemView);
            // The holder's views are looked up once here, at creation, and reused on every bind.
            viewHolder.imageView = (ImageView) itemView.findViewById(R.id.search_hatch_img);
            viewHolder.textView = (TextView) itemView.findViewById(R.id.search_hatch_num);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            ImageUtil.display(SearchActivity.this, viewHolder.imageView, mList.get(i).getImageUrl(), 0, 3, 0);
            // The count gets a "P" suffix, so 12 shows as "12P".
            viewHolder.textView.setText(mList.get(i).getHatchPaintingNum() + "P");
            if (itemClickListener != null) {
                // Every tile receives the same mHatchJson string, and only the position tells them
                // apart.
                viewHolder.itemView.setOnClickListener(new OnClickListener(i, mHatchJson, itemClickListener, "attent_layout"));
            }
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

    }

    /**
     * Grid of painting images. Clicks are handled by the GridView listener set in
     * bundlePaintAdapter, not here.
     */
    public class PaintAdapter extends BaseAdapter {

        private Context mContext;
        private List<Paintings> mList;

        public class ViewHolder {
            public ImageView imageView;
        }

        public PaintAdapter(Context context, List<Paintings> list) {
            mContext = context;
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than the Paintings object; the click code in this
            // class uses the index directly.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A null view means there is no recycled cell, so one is inflated and its holder
            // stored as the tag. Otherwise the holder is taken back from the tag, which skips
            // findViewById.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.gridview_item, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) view.findViewById(R.id.item_img);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // This runs on every getView, recycled cells included, so each cell shows the image
            // for its current position.
            ImageUtil.display(SearchActivity.this, viewHolder.imageView, mList.get(i).getImageUrl(), 0, 3, 0);
            return view;
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.common_act_back:
                finish();
                break;
            case R.id.search_act_hatch:
            case R.id.search_act_hatch_next:
                intent.setClass(SearchActivity.this, RelateHatchActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putString("content", mContent);
                intent.putExtras(bundle1);
                startActivity(intent);
                break;
            case R.id.search_act_usr:
            case R.id.search_act_usr_next:
                intent.setClass(SearchActivity.this, RelateUsrActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("content", mContent);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.search_act_paint:
            case R.id.search_act_paint_next:
                intent.setClass(SearchActivity.this, RelatePaintActivity.class);
                intent.putExtra("json", JSON.toJSONString(mPaintList, true));
                intent.putExtra("content", mContent);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Created as a field while the activity is constructed, so it uses the main thread's looper
     * and all section updates run there in the order they were sent.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SEARCH_LOAD_DATA:
                    loadData();
                    break;
                case MSG_SEARCH_NO_DATA:
                    // The empty image replaces all three sections.
                    mNoSearchData.setVisibility(View.VISIBLE);
                    mHatchLayout.setVisibility(View.GONE);
                    mPaintLayout.setVisibility(View.GONE);
                    mUsrLayout.setVisibility(View.GONE);
                    break;
                case MSG_SEARCH_USR_MORE:
                    bundleUsrAdapter();
                    break;
                case MSG_SEARCH_USR_NONE:
                    mUsrLayout.setVisibility(View.GONE);
                    break;
                case MSG_SEARCH_HATCH_MORE:
                    bundleHatchAdapter();
                    break;
                case MSG_SEARCH_HATCH_NONE:
                    mHatchLayout.setVisibility(View.GONE);
                    break;
                case MSG_SEARCH_PAINT_MORE:
                    bundlePaintAdapter();
                    break;
                case MSG_SEARCH_PAINT_NONE:
                    mPaintLayout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

}
