/*
 * Shows one album of paintings: it reads the album id, title and favourite flag from the launching
 * intent, fetches the paintings 12 at a time, and fills a header (creator, blurred cover, title)
 * and a grid. Each network callback parses its response and posts a message to mHandler, which
 * builds the adapter on the first page and only refreshes it afterwards. pageId is the shared
 * paging offset: pull-down resets it, pull-up advances it, and the painting viewer receives and
 * returns it. The list itself is shared with that viewer through the static mPaintList. The
 * toolbar buttons add or remove the favourite, share the album, open the creator's profile or
 * close the screen.
 */
package la.yuyu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.exception.HttpException;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import la.yuyu.common.BlurTask;
import la.yuyu.common.CallBack;
import la.yuyu.common.CommonUtil;
import la.yuyu.common.ImageUtil;
import la.yuyu.common.ProtocolUtil;
import la.yuyu.common.T;
import la.yuyu.model.Creator;
import la.yuyu.model.Favorite;
import la.yuyu.model.Paintings;
import la.yuyu.view.BaseActivity;
import la.yuyu.view.SharePopWindow;

public class DetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message codes handled by mHandler: FRESH follows the first page, NOTIFY follows an appended
     * page, and FAVORITE and FAVORITE_CANCEL sync the collect button after the server confirms.
     */
    private final static int MSG_COLLECTION_DETAIL_INIT = 1;
    private final static int MSG_COLLECTION_DETAIL_FRESH = 2;
    private final static int MSG_COLLECTION_DETAIL_NOTIFY = 3;
    private final static int MSG_COLLECTION_FAVORITE = 4;
    private final static int MSG_COLLECTION_FAVORITE_CANCEL = 5;

    /**
     * Request code for the painting viewer, so onActivityResult can tell its return apart and take
     * back the paging offset.
     */
    private final static int START_FIND = 1;

    /**
     * Album id from the intent extra "cid"; it is sent with every page and favourite request and
     * handed to the viewer and the share window.
     */
    private String cid;
    private String title;
    private Creator mCreator;
    private Favorite favorite;
    /**
     * Static, so the viewer started from here (FindAcitivity) reads and pages on into the same
     * list; initView resets it to null so each new detail screen starts from an empty page set,
     * and onResume sets it back to this screen's own list (mOwnList) when another detail screen
     * opened over this one has replaced it.
     */
    public  static List<Paintings> mPaintList;
    /**
     * This screen's own reference to the list created from its first page; it is the same object
     * as mPaintList at that moment.
     */
    private List<Paintings> mOwnList;
    private Paintings cover;
    private ScrollView mScrollView;
    private PullToRefreshScrollView mPullScrollView;
    private GridView mGridView;

    private ImageView mBgImg;
    private ImageView mUserImg;
    private View mHeader;

    private TextView mUserText;
    private TextView mCreateText;
    private ImageView shareImg;
    private RadioButton mCollectionBtn;

    private GridAdapter mAdapter;

    private  View rootView;
    private Toolbar mToolbar;

    /**
     * Copied from each response's "end" field and passed to the viewer; it stays true until the
     * first response arrives.
     */
    private boolean isEnd=true;
    /**
     * Offset in paintings, always a multiple of 12 here and sent as a string; after two pull-ups
     * it is 24, which requests the third page.
     */
    private int pageId=0;
    /**
     * True only when the intent's int extra "canFavorite" is non-zero; a missing extra counts as
     * 0.
     */
    private boolean canFavorite = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: getData must set canFavorite before initView hides the collect button,
        // and initView must null mPaintList before loadData's first response arrives.
        super.onCreate(savedInstanceState);

        getData();
        initView();
        loadData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        MobclickAgent.onResume(this);
        // On the first resume mOwnList is usually still null, so mPaintList stays null and
        // loadData's first response still takes the create branch.
        mPaintList = mOwnList;
    }


    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    public void initView(){
        // The inflated root is kept because the confirm popup and the share window are anchored on
        // it.
        rootView= LayoutInflater.from(this).inflate(R.layout.collection_item_detail, null);
        setContentView(rootView);

        mPaintList = null;

        mBgImg      = (ImageView)findViewById(R.id.collection_item_bg);
        mUserImg    = (ImageView)findViewById(R.id.collection_item_usr_img);
        mUserImg.setOnClickListener(this);
        mUserText   = (TextView) findViewById(R.id.collection_item_usr_name);
        mCreateText = (TextView) findViewById(R.id.collection_item_album_name);
        mHeader = findViewById(R.id.collection_head);


        shareImg=(ImageView)findViewById(R.id.collection_item_send);
        shareImg.setOnClickListener(this);
        mPullScrollView = (PullToRefreshScrollView)findViewById(R.id.collection_scroll);
        mScrollView = mPullScrollView.getRefreshableView();
        mGridView   = (GridView)findViewById(R.id.collection_grid);
        findViewById(R.id.collection_item_back).setOnClickListener(this);


         mCollectionBtn= (RadioButton)findViewById(R.id.collect_btn);
        mCollectionBtn.setOnClickListener(this);
        // With favouriting not allowed the button is removed from the layout, but its click
        // handling stays wired.
        if(!canFavorite){
            mCollectionBtn.setVisibility(View.GONE);
        }

    }

    /**
     * With no intent, cid and title stay null and canFavorite stays false.
     */
    public void getData(){
        Intent intent = getIntent();
        if(intent!=null){
            cid      = intent.getStringExtra("cid");
            title    = intent.getStringExtra("title");
            canFavorite = intent.getIntExtra("canFavorite",0)!=0;
        }
    }

    /**
     * Asks the server to favourite the album. A stat of 1 or 2 counts as success: a toast is shown
     * and the button update is posted to mHandler. A stat of 14 logs the user out. Any other stat,
     * and any failure, leave the button unchanged.
     */
    public void paintLove(){
        ProtocolUtil.fetch_paint_love(cid, new CallBack() {
            @Override
            public void update(JSONObject result) {
                if (result.getInteger("stat") == 1||result.getInteger("stat") == 2) {
                    T.show(DetailActivity.this,getString(R.string.collect_album_msg));
                    // The state change goes through mHandler, which was created with the activity
                    // and so runs on its thread.
                    mHandler.sendEmptyMessage(MSG_COLLECTION_FAVORITE);
                } else if (result.getInteger("stat") == 14) {
                    CommonUtil.Logout(DetailActivity.this);
                }

            }

            @Override
            public void onFailure(HttpException error, String content) {

            }
        });
    }

    /**
     * Mirror of paintLove for removing the favourite, with the same stat handling and its own
     * toast and message.
     */
    public void paintLoveCancel(){
        ProtocolUtil.fetch_paint_love_cancel(cid, new CallBack() {
            @Override
            public void update(JSONObject result) {
                if (result.getInteger("stat") == 1||result.getInteger("stat") == 2) {
                    T.show(DetailActivity.this,getString(R.string.collect_album_force_msg));
                    mHandler.sendEmptyMessage(MSG_COLLECTION_FAVORITE_CANCEL);
                } else if (result.getInteger("stat") == 14) {
                    CommonUtil.Logout(DetailActivity.this);
                }

            }

            @Override
            public void onFailure(HttpException error, String content) {

            }
        });
    }

    /**
     * Requests the page at offset pageId with size 12. On stat 1 it refreshes creator, cover,
     * favourite state and the end flag, then either creates the painting list or appends to it.
     */
    public void loadData() {

        ProtocolUtil.fetch_collection_detail(pageId+"","12",cid, new CallBack() {

            @Override
            public void update(JSONObject result) {
                if (result.getInteger("stat") == 1) {
                    JSONObject json = result.getJSONObject("result");
                    if (json != null) {
                        // Creator, cover and favourite are overwritten by every page, so the
                        // header data always follows the latest response.
                        JSONObject     creatorJson = json.getJSONObject("creator");
                        JSONArray      paintArray = json.getJSONArray("paintings");
                        JSONObject     coverJson = json.getJSONObject("cover");
                        JSONObject     favoriteJson = json.getJSONObject("favorite");
                        isEnd = json.getBoolean("end");

                        mCreator = JSON.parseObject(creatorJson.toJSONString(), Creator.class);
                        cover = JSON.parseObject(coverJson.toJSONString(), Paintings.class);
                        favorite=JSON.parseObject(favoriteJson.toJSONString(), Favorite.class);
                        String strParints = paintArray.toJSONString();
                        // The list is null only before this screen's first page. Pull-down clears
                        // the list without nulling it, so those results take the append branch and
                        // post NOTIFY. For example, with pageId 12 the second page is appended
                        // after the first twelve.
                        if (mPaintList == null) {
                            // Both fields point to one list, so paintings the viewer appends
                            // through the static field also appear in this screen's grid.
                            mOwnList = mPaintList = JSON.parseArray(strParints, Paintings.class);
                            mHandler.sendEmptyMessage(MSG_COLLECTION_DETAIL_FRESH);
                        } else {
                            mPaintList.addAll(JSON.parseArray(strParints, Paintings.class));
                            mHandler.sendEmptyMessage(MSG_COLLECTION_DETAIL_NOTIFY);
                        }
                    }
                } else if (result.getInteger("stat") == 14) {
                        T.show(DetailActivity.this, "请重新登录！");
                        MainApplication.auth="";
                        getSharedPreferences("system", MODE_PRIVATE).edit().putString("auth", "").commit();
                        Intent it = new Intent();
                        it.setClass(DetailActivity.this, LoginActivity_.class);
                        startActivity(it);
                        DetailActivity.this.finish();
                }
            }

            @Override
            public void onFailure(HttpException error, String content) {
                // A failed page ends the refresh; a failed pull-up steps the offset back so that
                // the next pull-up asks for the same page again.
                if(pageId>=12) pageId=pageId-12;
                if(mAdapter!=null) mAdapter.notifyDataSetChanged();
                mPullScrollView.onRefreshComplete();
            }
        });
    }


     /**
      * Every UI change triggered by a network result passes through here, in the order the
      * messages were posted.
      */
     private Handler mHandler = new Handler() {
               @Override
               public void handleMessage(Message msg) {
                     super.handleMessage(msg);

                     switch(msg.what){
                           case MSG_COLLECTION_DETAIL_INIT: {
                                   loadData();
                               }
                           break;
                           case MSG_COLLECTION_DETAIL_FRESH:{
                                // FRESH is posted before any NOTIFY, and the queue keeps that
                                // order, so the adapter exists by the time NOTIFY arrives.
                                if ( mAdapter == null  ) {
                                    bundleAdapter();
                               }else {
                                    mAdapter.notifyDataSetChanged();
                                   mPullScrollView.onRefreshComplete();
                                }
                           }
                           break;
                           case MSG_COLLECTION_DETAIL_NOTIFY:{
                               mAdapter.notifyDataSetChanged();
                               mPullScrollView.onRefreshComplete();
                           }
                           break;
                     case MSG_COLLECTION_FAVORITE:{
                         // The favourite model is updated locally so the next tap on the button
                         // chooses between adding and cancelling correctly.
                         favorite.setIsFavorite(1);
                         mCollectionBtn.setText(R.string.collect_album_cancel);
                         mCollectionBtn.setChecked(true);
                     }
                     break;
                         case MSG_COLLECTION_FAVORITE_CANCEL:{
                             favorite.setIsFavorite(0);
                             mCollectionBtn.setText(R.string.collect_album);
                             mCollectionBtn.setChecked(false);
                         }
                         break;

                     default:
                       break;
                   }
         }
    };


    /**
     * Runs once, on the first page. It binds the grid to the shared list, wires item taps and both
     * pull directions, then fills the header from cover, creator, title and favourite state.
     */
    public void bundleAdapter(){
        mAdapter = new GridAdapter(this,mPaintList);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            //item的点击事件
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent();
                intent.setClass(DetailActivity.this, FindAcitivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("comefrom","DetailActivity");
                bundle.putString("cid",cid);
                // The viewer receives the whole loaded list as JSON, along with the tapped
                // position, the end flag and the offset, so it can keep paging from there.
                bundle.putString("json", JSON.toJSONString(mPaintList,true));
                bundle.putInt("position", position);
                bundle.putBoolean("end",isEnd);
                bundle.putInt("pageid",pageId);
                intent.putExtras(bundle);
                // Started for a result so onActivityResult can read back the offset the viewer
                // reached.
                startActivityForResult(intent, START_FIND);              }
        });
        mPullScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-down clears the list in place so the adapter, mOwnList and the static field
                // keep sharing one object, then reloads from offset 0.
                pageId=0;
                mPaintList.clear();
                loadData();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-up advances by one page size: 0 becomes 12, so the second page is
                // requested.
                pageId=pageId+12;
                loadData();
            }
        });
        // The header background is a blurred copy of the cover image, loaded from its URL.
        new BlurTask(this,mBgImg).execute(cover.getImageUrl());
        ImageUtil.HeadImagedisplay(this,mUserImg,mCreator.getHeadImage(),0);
        mUserText.setText(mCreator.getNick());
        mCreateText.setText(title);


        // A favourite state of 0 shows the collect label unchecked; any other value shows the
        // cancel label checked.
        if(favorite.getIsFavorite() == 0){
            mCollectionBtn.setText(R.string.collect_album);
            mCollectionBtn.setChecked(false);
        }else{
            mCollectionBtn.setText(R.string.collect_album_cancel);
            mCollectionBtn.setChecked(true);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        if(requestCode==START_FIND){
            // The adapter reads the static list, so the grid is redrawn on return from START_FIND
            // in case that list changed while the other screen was open, and paging goes on after
            // the pages that screen loaded.
            if(data!=null) pageId=data.getIntExtra("pageid",pageId);
            mAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onClick(View v) {
        // Both analytics events in this method are tagged with the source "albumdetail".
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("source","albumdetail");
        switch (v.getId()) {
            case R.id.collect_btn: {
                MobclickAgent.onEvent(this, "favouritebutton",map);
                // A favourite state of 0 adds the album directly; any other state asks for
                // confirmation before removing it. With no favourite data yet the tap does nothing.
                if(favorite==null) break;
                if(favorite !=null && favorite.getIsFavorite() == 0){
                    paintLove();
                }else{
                    // The confirmation popup is sized from dimension resources and shown centred
                    // horizontally, 100 pixels above the root's centre line.
                    float hight=getResources().getDimension(R.dimen.dialog_hight);
                    float width=getResources().getDimension(R.dimen.dialog_width);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    ViewGroup menuView = (ViewGroup) inflater.inflate(R.layout.clean_dialog, null, true);
                    // Passing true makes the popup focusable, so it takes key events while it is
                    // shown.
                    final PopupWindow mPopupWindow = new PopupWindow(menuView, (int)width, (int)hight, true);

                    int[] location = new int[2];
                    rootView.getLocationInWindow(location);
                    mPopupWindow.showAtLocation(rootView, Gravity.CENTER_HORIZONTAL, 0, -100);

                    mPopupWindow.setTouchable(true);
                    mPopupWindow.setOutsideTouchable(true);
                    Button dConfirmBtn=(Button)menuView.findViewById(R.id.dialog_ok);
                    TextView textView=(TextView) menuView.findViewById(R.id.dialog_msg);
                    textView.setText(R.string.collect_album_cancel_msg);
                    dConfirmBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Only the confirm button sends the cancel request; the popup closes
                            // straight away, before the server answers.
                            paintLoveCancel();
                            mPopupWindow.dismiss();
                        }
                    });
                    Button dConcelBtn=(Button)menuView.findViewById(R.id.dialog_no);
                    dConcelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPopupWindow.dismiss();
                        }
                    });
                    // This replaces the collect button's touch listener, so any later touch on it
                    // dismisses the popup; returning false lets the touch still reach the click
                    // handling.
                    v.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            mPopupWindow.dismiss();
                            return false;
                        }
                    });

                }
            }
            break;
            case R.id.collection_item_back: {
                DetailActivity.this.finish();
            }
            break;
            case R.id.collection_item_send:
            {
                MobclickAgent.onEvent(this, "sharebutton",map);
                String shareType;
                // Needs the first page to have loaded. An empty album, or a first painting with a
                // hpid of 0, selects share type "3", anything else "5".
                if(mPaintList==null) break;
                if(mPaintList.isEmpty()||mPaintList.get(0).getHpid()==0){
                    shareType="3";
                }else{
                    shareType="5";
                }
                // The share window gets the content type "paintingcollection", the album id, the
                // chosen share type and the share API inherited from BaseActivity.
                SharePopWindow shareWindow=new SharePopWindow(DetailActivity.this,rootView,"paintingcollection",""+cid,shareType,mWeiboShareAPI);

                shareWindow.ShowBotomPopupWindow(0);
            }
                 break;
            case R.id.collection_item_usr_img:{
                // The intent is built before the null check, but it is started only when creator
                // data exists.
                Intent intent = new Intent();
                Bundle mbundle = new Bundle();
                intent.setClass(DetailActivity.this,OtherUsrActivity.class);
                // mCreator is set only by a successful load, so before that the tap does nothing.
                if(mCreator==null) break;
                // The creator's uid is sent as a string in the extra "uid".
                mbundle.putString("uid",""+mCreator.getUid());
                intent.putExtras(mbundle);
                startActivity(intent);
            }
                break;
            default:
                break;
        }
    }

}
