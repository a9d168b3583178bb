/*
 * Adds one painting to one of the user's collections. The painting arrives as JSON in the "json"
 * extra and is shown at 60% of the screen's width and height. A horizontal RecyclerView lists the
 * user's albums, and position 0 is a placeholder "新建" tile. Tapping an album calls CollectPaint
 * with its cid. Tapping the tile opens CreateStoreAlbum, whose returned cid goes to CollectPaint
 * in onActivityResult. Messages on mHandler carrying a name and privacy instead go through
 * CreateNewCollection, which reloads the albums and collects into the new album. A successful
 * collect sets a result and finishes the screen.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import la.yuyu.Widget.MyImageView;
import la.yuyu.common.CallBack;
import la.yuyu.common.CommonUtil;
import la.yuyu.common.ImageUtil;
import la.yuyu.common.L;
import la.yuyu.common.ProtocolUtil;
import la.yuyu.common.T;
import la.yuyu.model.CollectionFavorite;
import la.yuyu.model.Paintings;
import la.yuyu.view.BaseActivity;
import la.yuyu.view.CreateAlbumPopupWindow;

public class CollectPaintActivity extends BaseActivity {
    private ImageButton TitleLeftImageBtn;
    private LinearLayout mImageViewLayout;
    /**
     * The painting parsed from the "json" extra. Its image and its pid (kept in mPid) are used for
     * display and for every collect request.
     */
    private Paintings curItem;
    private RecyclerView mRecyclerView;
    private Toolbar mToolbar;
    private AlbumAdapter myAdapter;
    private CreateAlbumPopupWindow mMenuwindow;
    private String getJson, jsonStr;
    private String cid;
    private String pid;
    private List<CollectionFavorite> mDataList;
    /**
     * Painting id sent by CollectPaint.
     */
    private int mPid;
    /**
     * cid of the first server album after a load, taken from index 1 because index 0 is the
     * placeholder.
     */
    private int mCid;
    private int RESULT_OK = 1;
    private int ImageWidth;
    private int ImageHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collect_paint);
        initToolbar();
        Intent intent = getIntent();
        int w = getWindow().getWindowManager().getDefaultDisplay().getWidth();// 获取屏幕的宽
        int h = getWindow().getWindowManager().getDefaultDisplay().getHeight();// 获取屏幕的高
        // The casts truncate toward zero. For example, a 1080×1920 display gives a 648×1152 image
        // area.
        ImageWidth = (int) (w * 0.6);
        ImageHeight = (int) (h * 0.6);
        if (intent != null) {
            // curItem is dereferenced right after this block, so the screen expects the "json"
            // extra to be present and parseable.
            getJson = intent.getExtras().getString("json");
            curItem = JSON.parseObject(getJson, Paintings.class);
            mPid = curItem.getPid();
        }
        mImageViewLayout = (LinearLayout) findViewById(R.id.imageview_layout);
        MyImageView imageView = new MyImageView(this);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ImageWidth,ImageHeight));
        mImageViewLayout.addView(imageView);
        // Uses the painting's own view type from curItem; the other numeric arguments are passed
        // through unchanged.
        ImageUtil.display(this, imageView, curItem.getImageUrl(),0,1,curItem.getImageViewType());

        mRecyclerView = (RecyclerView) findViewById(R.id.store_album);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setFocusable(false);
        LinearLayoutManager usrManager = new LinearLayoutManager(this);
        usrManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        //设置recyclerview布局方式为线性布局，vertical为垂直布局，horizontal为水平布局
        mRecyclerView.setLayoutManager(usrManager);

        // bundleAdapter runs right away, before any reply arrives, so the list shows just the
        // create tile until LoadData calls it again with the albums.
        LoadData();
        bundleAdapter();

        // Returning false consumes no touch events, so the RecyclerView still scrolls and handles
        // clicks normally.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
    }

    private int padding_top;

    private void initToolbar() {
        mToolbar = getmToolbar();
        mToolbar.setVisibility(View.VISIBLE);
        padding_top = getPaddingTop();
        TitleLeftImageBtn = (ImageButton) findViewById(R.id.title_left_imagebutton);
        TitleLeftImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Fetches the user's collections. Only stat 1 with msg "success" and a non-null result array
     * updates the list. Stat 14 logs the user out through CommonUtil.Logout. Other replies and
     * network failures change nothing.
     */
    private void LoadData() {
        ProtocolUtil.fetch_collection_minefavorite(new CallBack() {
            @Override
            public void update(JSONObject rObject) {
                rObject.toJSONString();
                if (rObject.getInteger("stat") == 1) {
                    String msg = rObject.getString("msg");
                    if (msg.equals("success")) {
                        JSONArray collection = rObject.getJSONArray("result");
                        if (collection != null) {
                            jsonStr = collection.toJSONString();

                            // Either branch ends with a freshly parsed list before bundleAdapter
                            // runs, which is what keeps exactly one placeholder at index 0.
                            if (mDataList == null) {
                                mDataList = JSON.parseArray(jsonStr, CollectionFavorite.class);
                                L.d("jdoe  " + mDataList.size());
                                bundleAdapter();
                            } else {
                                mDataList.clear();
                                mDataList = JSON
                                        .parseArray(jsonStr, CollectionFavorite.class);
                                bundleAdapter();
                            }
                            // Read after bundleAdapter has inserted the placeholder, so index 1 is
                            // the first album from the server, if there is one.
                            if (mDataList.size() > 1) mCid = mDataList.get(1).getCid();
                        }
                    } else {
                        rObject.getString("msg");
                    }
                } else if (rObject.getInteger("stat") == 14) {
                    CommonUtil.Logout(CollectPaintActivity.this);
                }

            }

            @Override
            public void onFailure(HttpException err, String s) {

            }
        });
    }

    /**
     * Inserts a new empty CollectionFavorite at index 0 on every call and builds a new adapter
     * over the same list. Callers must replace mDataList with a freshly parsed list between calls;
     * otherwise each call adds one more placeholder. For example, the first call after onCreate
     * gives a size of 1, and a load of 3 albums then gives 4.
     */
    private void bundleAdapter() {
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }
        CollectionFavorite frist = new CollectionFavorite();
        mDataList.add(0, frist);
        myAdapter = new AlbumAdapter(this, mDataList);
        mRecyclerView.setAdapter(myAdapter);
        myAdapter.notifyDataSetChanged();
    }

    public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.RecyclerViewHoder> {
        private Context mContext;
        private int CurPosition;

        private List<CollectionFavorite> mDataList;

        /**
         * An empty or null list is swapped for a one-item list, so the create tile still appears.
         * The list passed from bundleAdapter already holds the placeholder and is used as is.
         */
        public AlbumAdapter(Context context, List<CollectionFavorite> mDataList) {
            this.mDataList = mDataList;
            if (this.mDataList == null || this.mDataList.size() == 0) {
                this.mDataList = new ArrayList<CollectionFavorite>();
                this.mDataList.add(new CollectionFavorite());
            }
            this.mContext = context;
        }

        @Override
        public RecyclerViewHoder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.collect_gallery_item, parent, false);
            RecyclerViewHoder holder = new RecyclerViewHoder(view);
            holder.imageView = (ImageView) view.findViewById(R.id.item_img);
            holder.textView = (TextView) view.findViewById(R.id.item_name);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerViewHoder viewHolder, final int position) {
            CurPosition = position;
            // Position 0 is always drawn as the create tile, whatever object sits at that index.
            if (position == 0) {
                viewHolder.imageView.setBackgroundResource(R.drawable.add_album);
                viewHolder.textView.setText("新建");
            } else {
                viewHolder.imageView.setBackgroundResource(R.drawable.offical_album_default);
                // An album with no name shows an empty label, because the holder may be reused
                // from another album.
                if (mDataList.get(position) != null && mDataList.get(position).getName() != null) {
                    viewHolder.textView.setText(mDataList.get(position).getName());
                } else {
                    viewHolder.textView.setText("");
                }
            }
            // The listener captures this bind's position, so each rebind installs a fresh listener
            // for the position now shown.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The create tile opens CreateStoreAlbum. Any other tile collects the
                    // painting into that album's cid.
                    if (position != 0) {
                        int mCid = mDataList.get(position).getCid();
                        CollectPaint(mCid, mPid);
                    } else {
                        startActivityForResult(new Intent(CollectPaintActivity.this, CreateStoreAlbum.class), 1);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        public class RecyclerViewHoder extends RecyclerView.ViewHolder {

            public ImageView imageView;
            public TextView textView;

            public RecyclerViewHoder(View itemView) {
                super(itemView);
            }

        }
    }

    //新建相册
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Expects the message data to carry an album name under "name" and a privacy int under
            // "per". A missing "per" reads as 0.
            String album_name = msg.getData().getString("name");
            int per = msg.getData().getInt("per");
            CreateNewCollection(album_name, per);

        }
    };

    /**
     * Sends the privacy value as a decimal string. On stat 1 with "success", it reloads the album
     * list and collects the painting into the cid taken from result.cid. The server's msg is shown
     * as a toast for every reply that reaches update, including failures and stat 14.
     */
    public void CreateNewCollection(String mtitle, int privacy) {
        ProtocolUtil.fetch_collection_create(mtitle, privacy + "", new CallBack() {
            @Override
            public void update(JSONObject rObject) {

                String msg = rObject.getString("msg");
                if (rObject.getInteger("stat") == 1) {
                    if ("success".equals(msg)) {
                        LoadData();
                        CollectPaint(rObject.getJSONObject("result").getIntValue("cid"), mPid);

                    }
                } else if (rObject.getInteger("stat") == 14) {
                    CommonUtil.Logout(CollectPaintActivity.this);
                }
                T.show(CollectPaintActivity.this, msg);


            }

            @Override
            public void onFailure(HttpException err, String s) {
                // Only network failures reach this toast; server-side refusals show the server's
                // msg instead.
                T.show(CollectPaintActivity.this, "相册创建失败,请稍后再试");

            }
        });
    }

    // CreateStoreAlbum returns the new album's cid: the painting goes into it.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode and resultCode are not checked: any returned Intent triggers a collect. No
        // Intent, for example after pressing back, does nothing, and a missing "cid" extra sends
        // 0.
        if (data != null) CollectPaint(data.getIntExtra("cid", 0), mPid);
    }

    /**
     * The request sends mPid and the given cid as strings. Only stat 1 with msg "success" counts
     * as collected. Other stats besides 14 leave the screen open without a message.
     */
    public void CollectPaint(final int cid, final int pid) {
        ProtocolUtil.fetch_collect_paint(mPid+"" , cid + "", new CallBack() {
            @Override
            public void update(JSONObject rObject) {

                String msg = rObject.getString("msg");
                if (rObject.getInteger("stat") == 1) {
                    msg = rObject.getString("msg");
                    if ("success".equals(msg)) {
                        T.show(CollectPaintActivity.this, "收藏成功,记得没事多来看看哟");
                                // RESULT_OK here is this class's int field, whose value is 1, so
                                // the caller receives 1 as the result code.
                                CollectPaintActivity.this.setResult(RESULT_OK);
                        finish();
                    }
                } else if (rObject.getInteger("stat") == 14) {
                    // Stat 14 clears MainApplication.auth and the stored token, opens the login
                    // screen and closes this one.
                    T.show(CollectPaintActivity.this, "请重新登录！");
                    MainApplication.auth = "";
                    getSharedPreferences("system", MODE_PRIVATE).edit().putString("auth", "").commit();
                    Intent it = new Intent();
                    it.setClass(CollectPaintActivity.this, LoginActivity_.class);
                    startActivity(it);
                    finish();
                }
            }

            @Override
            public void onFailure(HttpException err, String s) {
                // Shown only on network failure; the screen stays open so the user can pick
                // another album.
                T.show(CollectPaintActivity.this, "收藏失败");

            }
        });
    }

}
