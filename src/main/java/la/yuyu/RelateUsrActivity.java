/*
 * Shows a paged, pull-to-refresh list of users matching a search text taken from the launching
 * intent, each row with avatar, nickname, painting count, a follow toggle button and a horizontal
 * strip of that user's paintings. loadData asks ProtocolUtil for one page using the endpage
 * cursor, and its callback parses the painters into mPainterList and posts a message to mHandler,
 * which attaches the adapter on the first page and refreshes it on later ones. mPainterList is
 * shared by the callbacks, the handler and both adapters, and stays null until the first non-empty
 * page arrives, so the adapters exist only after that. Follow and unfollow requests flip a row's
 * flag in the handler once the server answers with success.
 */
package la.yuyu;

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
import android.widget.BaseAdapter;
import android.widget.Button;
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
import la.yuyu.common.CommonUtil;
import la.yuyu.common.ImageUtil;
import la.yuyu.common.ProtocolUtil;
import la.yuyu.common.T;
import la.yuyu.model.Painter;
import la.yuyu.model.Paintings;
import la.yuyu.view.BaseActivity;

public class RelateUsrActivity extends BaseActivity {

    private Toolbar mToolbar;
    private ListView mListView;
    private PullToRefreshListView mPullListView;
    /**
     * Stays null until the first page that has painters; loadData uses that null to choose between
     * creating the adapter and appending to the list.
     */
    private List<Painter> mPainterList;
    private View noMoreLayout;
    private String mContent;
    /**
     * Paging cursor copied from the server's "endPage" after every successful response and sent
     * back with the next request; an empty value asks for the first page.
     */
    private String endpage = "";
    /**
     * Taken from the response's "end" flag; once true, setEndStatus shows the footer and stops
     * pull-up loading.
     */
    private boolean isEnd = false;
    private UsrAdapter mAdapter;

    /**
     * Message codes posted to mHandler; for the two item codes, arg1 carries the row position.
     */
    private final static int MSG_RELATE_USR_DATA = 1;
    private final static int MSG_RELATE_USR_ADD = 2;
    private final static int MSG_RELATE_USR_NOMORE = 3;
    private final static int MSG_ITEM_ADD = 4;
    private final static int MSG_ITEM_CANCEL = 5;


    /**
     * The network callbacks post here, and the adapter and list changes for each result are made
     * in handleMessage.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // First non-empty page: the list was just created, so an adapter is built and
                // attached rather than notified.
                case MSG_RELATE_USR_DATA:
                    bundleAdapter();
                    setEndStatus();
                    break;
                case MSG_RELATE_USR_ADD:
                    mAdapter.notifyDataSetChanged();
                    mPullListView.onRefreshComplete();
                    setEndStatus();
                    break;
                case MSG_RELATE_USR_NOMORE:
                    mPullListView.onRefreshComplete();
                    setEndStatus();
                    break;
                // Both codes toggle the flag instead of setting a fixed value: isFollow 0 becomes
                // 1, and any other value becomes 0. The button background in getView then follows
                // after notifyDataSetChanged.
                case MSG_ITEM_ADD:
                case MSG_ITEM_CANCEL:
                    int pos = msg.arg1;
                    int status = mPainterList.get(pos).getBasicData().getIsFollow();
                    if(status == 0){
                        mPainterList.get(pos).getBasicData().setIsFollow(1);
                    }else{
                        mPainterList.get(pos).getBasicData().setIsFollow(0);
                    }
                    mAdapter.notifyDataSetChanged();
                    break;

            }
        }


    };

    /**
     * When the last page has been reached, appends the "no more" footer and limits the list to
     * pull-down, so pull-up can no longer call loadData until a pull-down refresh restores
     * Mode.BOTH.
     */
    public void setEndStatus(){
        if(isEnd){
            mListView.addFooterView(noMoreLayout);
            mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initView();
        loadData();
    }

    /**
     * Reads the search text from the "content" extra; it is both the query sent by loadData and
     * part of the title set in initView.
     */
    public void init(){
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            mContent = bundle.getString("content");
        }
    }

    public void initView(){
        setContentView(R.layout.relateusr_act);
        findViewById(R.id.common_act_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView)findViewById(R.id.common_act_title);
        // Title is built as the search_begin string, the search text, search_end, then relate_usr.
        title.setText(getString(R.string.search_begin) + mContent + getString(R.string.search_end)
                + getString(R.string.relate_usr));


        mPullListView = (PullToRefreshListView)findViewById(R.id.relate_act_pull);
        mListView = mPullListView.getRefreshableView();
        LayoutInflater inflater = LayoutInflater.from(RelateUsrActivity.this);
        // The footer is inflated once and reused, so setEndStatus and the pull-down handler add
        // and remove the same view.
        noMoreLayout = inflater.inflate(R.layout.nomore, null);
        noMoreLayout.setVisibility(View.VISIBLE);

        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // An empty endpage requests the first page again. The list is cleared rather than
                // set to null, so the reload takes the append path and keeps the existing adapter,
                // which is told of the clearing.
                endpage = "";
                if(mPainterList != null) {
                    mPainterList.clear();
                    mAdapter.notifyDataSetChanged();
                }
                mListView.removeFooterView(noMoreLayout);
                mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
                loadData();
            }

            // Pull-up keeps the current endpage, so it fetches the page after the last one
            // received.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
            }
        });
    }

    /**
     * Requests 12 users per page. Only a response with stat 1, msg "success" and a non-null result
     * changes the cursor and the list: non-empty painters are parsed and either start the list
     * (MSG_RELATE_USR_DATA) or are appended (MSG_RELATE_USR_ADD).
     */
    public void loadData(){
        ProtocolUtil.fetch_search_usr(mContent, endpage, "12", new CallBack() {
            @Override
            public void update(JSONObject jsonObject) {
                if(jsonObject.getInteger("stat") == 1){
                    if(jsonObject.getString("msg").equals("success")){
                        JSONObject resultObject = jsonObject.getJSONObject("result");
                        if(resultObject != null){
                            isEnd = resultObject.getBoolean("end");
                            endpage = resultObject.get("endPage").toString();
                            JSONArray items = resultObject.getJSONArray("painters");
                            if(items.size() > 0){
                                String jsonString = resultObject.getJSONArray("painters").toJSONString();
                                if(mPainterList == null){
                                    mPainterList = JSON.parseArray(jsonString,Painter.class);
                                    mHandler.sendEmptyMessage(MSG_RELATE_USR_DATA);
                                }else{
                                    mPainterList.addAll(JSON.parseArray(jsonString, Painter.class));
                                    mHandler.sendEmptyMessage(MSG_RELATE_USR_ADD);
                                }
                            }else{
                                // An empty page posts MSG_RELATE_USR_NOMORE only when a list
                                // already exists; an empty first page posts nothing, so no adapter
                                // is attached.
                                if(mPainterList != null)
                                    mHandler.sendEmptyMessage(MSG_RELATE_USR_NOMORE);
                            }
                        }
                    }
                }else{
                    // stat 14 signs the user out; other non-1 stats end the refresh and show the
                    // server's message.
                    if(jsonObject.getInteger("stat") == 14){
                        CommonUtil.Logout(RelateUsrActivity.this);
                    }else{
                        mPullListView.onRefreshComplete();
                        T.show(RelateUsrActivity.this, jsonObject.getString("msg"));
                    }
                }
            }

            // Transport failure ends the refresh indicator and shows an error toast; cursor and
            // list stay as they were, so the next pull repeats the same request.
            @Override
            public void onFailure(HttpException e, String s) {
                mPullListView.onRefreshComplete();
                ProtocolUtil.toastFail(RelateUsrActivity.this, e);
            }
        });
    }


    /**
     * Builds the row adapter and routes its clicks by tag. Row and avatar clicks open
     * OtherUsrActivity with the painter's uid as a string extra "uid"; the follow button calls
     * addAttent when isFollow is 0 and cancelAttent for any other value.
     */
    public void bundleAdapter(){
        mAdapter = new UsrAdapter();
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int postion, String json, String tag) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                if("attent_layout".equals(tag) || "attent_img".equals(tag)){
                    intent.setClass(RelateUsrActivity.this,OtherUsrActivity.class);
                    bundle.putString("uid",""+mPainterList.get(postion).getBasicData().getUid());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else if("attent_add".equals(tag)){
                    if((mPainterList.get(postion).getBasicData().getIsFollow()) == 0){
                        addAttent(postion);
                    }else{
                        cancelAttent(postion);
                    }
                }
            }
        });
        mListView.setAdapter(mAdapter);
    }

    /**
     * Sends a follow request for the painter at postion. Only stat 1 with msg "success" posts
     * MSG_ITEM_ADD with the position in arg1, and the handler then toggles the flag; on failure
     * nothing changes, so the button keeps its old state.
     */
    public void addAttent(final int postion){
        ProtocolUtil.fetch_usr_add(""+mPainterList.get(postion).getBasicData().getUid(), new CallBack() {
            @Override
            public void update(JSONObject jsonObject) {
                if(jsonObject.getInteger("stat") == 1){
                    if(jsonObject.getString("msg").equals("success")){
                        Message mMessage = new Message();
                        mMessage.what = MSG_ITEM_ADD;
                        mMessage.arg1 = postion;
                        mHandler.sendMessage(mMessage);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * Same flow as addAttent with the unfollow request, posting MSG_ITEM_CANCEL on success.
     */
    public void cancelAttent(final int postion){
        ProtocolUtil.fetch_attent_cancel_usrlist("" + mPainterList.get(postion).getBasicData().getUid(), new CallBack() {
            @Override
            public void update(JSONObject jsonObject) {
                if(jsonObject.getInteger("stat") == 1){
                    if(jsonObject.getString("msg").equals("success")){
                        Message mMessage = new Message();
                        mMessage.what = MSG_ITEM_CANCEL;
                        mMessage.arg1 = postion;
                        mHandler.sendMessage(mMessage);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });


    }

    /**
     * Rows are read straight from mPainterList; getItem and getItemId both return the position, so
     * no Painter object is handed out through the adapter.
     */
    public class UsrAdapter extends BaseAdapter{
        private OnItemClickListener mListener;
        public void setOnItemClickListener(OnItemClickListener listener){
            mListener = listener;
        }
        @Override
        public int getCount() {
            return mPainterList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHoler = null;
            // New rows create a ViewHolder, look up their views once and store it as the tag;
            // recycled rows reuse the stored holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(RelateUsrActivity.this).inflate(
                        R.layout.relate_usr_item, null);
                mHoler = new ViewHolder();
                mHoler.usrImg = (ImageView)convertView.findViewById(R.id.relate_usr_img);
                mHoler.usrName = (TextView)convertView.findViewById(R.id.relate_usr_name);
                mHoler.usrNum = (TextView)convertView.findViewById(R.id.relate_usr_comment);
                mHoler.usrAdd = (Button)convertView.findViewById(R.id.relate_usr_attent);
                mHoler.usrRecycle = (RecyclerView)convertView.findViewById(R.id.relate_usr_recycle);

                // Each row's gallery gets its own horizontal layout manager, set once when the row
                // is inflated.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(RelateUsrActivity.this);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                mHoler.usrRecycle.setLayoutManager(linearLayoutManager);


                convertView.setTag(mHoler);
            } else {
                mHoler = (ViewHolder) convertView.getTag();
            }
            // rebind the gallery on every call, since recycled rows belong to other painters
            RecycleAdapter mRecycleAdapter = new RecycleAdapter(position);
            mHoler.usrRecycle.setAdapter(mRecycleAdapter);

            // The follow button is hidden on the signed-in user's own row, found by comparing with
            // MainApplication.uid.
            if(MainApplication.uid == mPainterList.get(position).getBasicData().getUid()){
                mHoler.usrAdd.setVisibility(View.GONE);
            }else{
                mHoler.usrAdd.setVisibility(View.VISIBLE);
            }
            ImageUtil.HeadImagedisplay(RelateUsrActivity.this, mHoler.usrImg,
                    mPainterList.get(position).getBasicData().getImage(), 0);
            // A null nickname shows as "0".
            mHoler.usrName.setText(mPainterList.get(position).getBasicData().getNick() == null ? "0" :
                    mPainterList.get(position).getBasicData().getNick());
            mHoler.usrNum.setText("" + mPainterList.get(position).getPaintingNum());

            if(mPainterList.get(position).getBasicData().getIsFollow() == 0){
                mHoler.usrAdd.setBackgroundResource(R.drawable.add_attent);
            }else if(mPainterList.get(position).getBasicData().getIsFollow() == 1){
                mHoler.usrAdd.setBackgroundResource(R.drawable.cancel_attent);
            }

            // The gallery is hidden for painters with no paintings and shown again when a recycled
            // row is rebound to one that has some.
            if(mPainterList.get(position).getPaintings().size() == 0){
                mHoler.usrRecycle.setVisibility(View.GONE);
            }else{
                mHoler.usrRecycle.setVisibility(View.VISIBLE);
            }
            // Each listener gets the row position, the whole list serialized as pretty JSON, and a
            // tag; the handler set in bundleAdapter uses the position and tag to pick the action.
            convertView.setOnClickListener(new OnClickListener(position, JSON.toJSONString(mPainterList,true), mListener, "attent_layout"));
            mHoler.usrImg.setOnClickListener(new OnClickListener(position, JSON.toJSONString(mPainterList,true), mListener, "attent_img"));
            mHoler.usrAdd.setOnClickListener(new OnClickListener(position, JSON.toJSONString(mPainterList,true), mListener, "attent_add"));
            return convertView;
        }
        class ViewHolder {
            public ImageView usrImg;
            public TextView usrName;
            public TextView usrNum;
            public Button usrAdd;
            public RecyclerView usrRecycle;
        }

    }

    /**
     * Lists the painting thumbnails of one painter, chosen by the row index kept in position; it
     * reads mPainterList each time rather than holding a copy.
     */
    public class RecycleAdapter extends RecyclerView.Adapter<RecycleAdapter.ViewHolder>{
        private int position;
        public RecycleAdapter(int position){
            this.position = position;
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(RelateUsrActivity.this).
                    inflate(R.layout.gallery_item, viewGroup, false);
            ViewHolder holder = new ViewHolder(view);
            holder.imageView = (ImageView) view.findViewById(R.id.item_img);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            // Guards against binding when the painter has no paintings; getItemCount returns that
            // same size, so i stays within the list.
            if(mPainterList.get(position).getPaintings().size() > 0) {
                // Each painting's view type is passed to ImageUtil.display together with its image
                // URL.
                int type = mPainterList.get(position).getPaintings().get(i).getImageViewType();
                ImageUtil.display(RelateUsrActivity.this, viewHolder.imageView, mPainterList.get(position).getPaintings().get(i).getImageUrl(),
                        0, 2, type);
            }
        }

        @Override
        public int getItemCount() {
            return mPainterList.get(position).getPaintings().size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            public ImageView imageView;
            public ViewHolder(View view){
                super(view);
            }
        }
    }
}
