/*
 * Shows two pull-to-refresh lists of people on one screen: those the user follows and the user's
 * fans, switched by a radio group that also recolors the tab underlines. Network callbacks load
 * each list in pages of 20 and post codes to mHandler, which shows, appends to, or ends the
 * checked tab's list. The adapter posts row taps and follow-button taps to the same handler, which
 * opens another user's page, follows a fan at once, or opens a bottom popup to cancel a follow.
 * One adapter field and one position field are shared by both tabs, so the checked tab decides
 * which list an index is read from.
 */
package la.yuyu;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

import la.yuyu.Widget.LoadingDialog;
import la.yuyu.Widget.MyGroup;
import la.yuyu.common.CallBack;
import la.yuyu.common.CommonUtil;
import la.yuyu.common.ProtocolUtil;
import la.yuyu.model.Person;
import la.yuyu.view.BaseActivity;

/**
 * 关注人系统Activity
 */
public class AttentActivity extends BaseActivity {
    /**
     * Message codes handled by mHandler; loaders, request callbacks and the adapter send them, and
     * only handleMessage changes the views in response.
     */
    public static final int PERSON_ATTENT_DATA_REFRESH=1;
    public static final int PERSON_ATTENT_DATA_ADD=2;
    public static final int PERSON_ATTENT_NO_ADD=3;
    public static final int PERSON_ATTENT_NO_MORE=4;
    public static final int PERSON_ATTENT_CANLEL_ATTENT=5;
    public static final int PERSON_ATTENT_ITEM_LAYOUT=6;
    public static final int PERSON_ATTENT_ADD_CHANGE=7;
    public static final int PERSON_ATTENT_CANCEL_CHANGE=8;
    private ImageView backView;
    private TextView mTextView;
    /**
     * Offset of the next follow-list page sent to the server: pull-up adds 20 (0, 20, 40),
     * pull-down resets it to 0, and a failed load steps it back by 20.
     */
    private int pageId=0;
    /**
     * Same paging offset as pageId, kept separately for the fans list.
     */
    private int fanspageId=0;
    private LoadingDialog loaddialog;
    private ListView mFansListView;
    private ListView mListView;
    private View noMoreView;
    private View noMoreFansView;
    /**
     * Shared by both tabs and replaced on every DATA_REFRESH by bundleAdapter or
     * bundleFansAdapter, so it wraps whichever list was bound most recently.
     */
    private PersonAttentAdapter adapter;
    /**
     * Null until the first successful load; null or not decides whether a response builds the list
     * and posts DATA_REFRESH or appends and posts DATA_ADD, and whether switching to the tab
     * starts a load.
     */
    private List<Person> mPersonList;
    private List<Person> mFansList;
    private PullToRefreshListView mPullListView;
    private PullToRefreshListView mFansPullListView;
    /**
     * The server msg of the last response that was not a success, shown by showTextView.
     */
    private String message;
    private MyGroup myGroup;
    private View mAttentLine,mFansLine;
    private int position;

    /**
     * Created along with the activity on the main thread, so handleMessage runs there; the request
     * callbacks and adapter reach the views only through it.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // First page arrived: show the checked tab's list and bind a new adapter over it.
                case PERSON_ATTENT_DATA_REFRESH:
                    if(myGroup.getCheckedRadioButtonId() == R.id.paint_tab_btn){
                        showPullListView();
                        bundleAdapter();
                    }else if(myGroup.getCheckedRadioButtonId() == R.id.hatch_tab_btn){
                        showFansListView();
                        bundleFansAdapter();
                    }
                    break;
                // A later page was appended to the list in place; redraw and end the pull
                // animation of the checked tab.
                case PERSON_ATTENT_DATA_ADD:
                    if(myGroup.getCheckedRadioButtonId() == R.id.paint_tab_btn){
                        adapter.notifyDataSetChanged();
                        mPullListView.onRefreshComplete();
                    }else if(myGroup.getCheckedRadioButtonId() == R.id.hatch_tab_btn){
                        adapter.notifyDataSetChanged();
                        mFansPullListView.onRefreshComplete();
                    }
                    break;
                // The first load brought no data: hide both lists and show the server message
                // instead.
                case PERSON_ATTENT_NO_ADD:
                    showTextView();
                    break;
                // A later page was not a success, read as end of data: add the footer and allow
                // only pull-down until the next refresh removes it.
                case PERSON_ATTENT_NO_MORE:
                    if(myGroup.getCheckedRadioButtonId() == R.id.paint_tab_btn){
                        mPullListView.onRefreshComplete();
                        mListView.addFooterView(noMoreView);
                        mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }else if(myGroup.getCheckedRadioButtonId() == R.id.hatch_tab_btn){
                        mFansPullListView.onRefreshComplete();
                        mFansListView.addFooterView(noMoreFansView);
                        mFansPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    break;
                case PERSON_ATTENT_CANLEL_ATTENT:
                    // The tapped row index is kept in a field. replyCancel and addAttentData read
                    // it, so it must be set before the popup or request starts.
                    position=(Integer)msg.obj;
                    if(myGroup.getCheckedRadioButtonId() == R.id.paint_tab_btn){
                        showPupWindow();
                    }else if(myGroup.getCheckedRadioButtonId() == R.id.hatch_tab_btn){
                        // A fan not yet followed (isFollow 0) is followed at once; a followed fan
                        // gets the cancel popup instead.
                        if(mFansList.get(position).getFollow().getIsFollow() == 0){
                            addAttentData(position);
                        }else{
                            showPupWindow();
                        }
                    }
                    break;
                // Row tap: open OtherUsrActivity with the uid of the row in the checked tab's
                // list, passed as a string.
                case PERSON_ATTENT_ITEM_LAYOUT:
                    position=(Integer)msg.obj;
                    Intent intent=new Intent();
                    intent.setClass(AttentActivity.this,OtherUsrActivity.class);
                    Bundle bundle=new Bundle();
                    if(myGroup.getCheckedRadioButtonId() == R.id.paint_tab_btn){
                        bundle.putString("uid",""+mPersonList.get(position).getUid());
                    }else {
                        bundle.putString("uid",""+mFansList.get(position).getUid());
                    }
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case PERSON_ATTENT_ADD_CHANGE:
                    // The person the follow request was started for, as a later tap moves the
                    // position field.
                    ((Person)msg.obj).getFollow().setIsFollow(1);
                    adapter.setList(mFansList);
                    break;
                // Cancel confirmed: on the following tab the person's row is removed, located with
                // indexOf; on the fans tab the row stays and only its follow flag is cleared.
                case PERSON_ATTENT_CANCEL_CHANGE:
                    if(myGroup.getCheckedRadioButtonId() == R.id.paint_tab_btn){
                        adapter.removeItem(mPersonList.indexOf(msg.obj));
                    }else if(myGroup.getCheckedRadioButtonId() == R.id.hatch_tab_btn){
                        ((Person)msg.obj).getFollow().setIsFollow(0);
                        adapter.setList(mFansList);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows a full-width popup at the bottom with a cancel-follow button, which calls replyCancel
     * for the row saved in position, and a button that only closes it.
     */
    public void showPupWindow(){
        View view= LayoutInflater.from(this).inflate(R.layout.attent_pop,null);
        final PopupWindow popupWindow=new PopupWindow(view,FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        // 设置popwindow可聚焦
        popupWindow.setFocusable(true);
        // 设置popwindow外部可触摸，可点击进行关闭
        popupWindow.setOutsideTouchable(true);
        // 设置popwindow的背景为透明色
        popupWindow.setBackgroundDrawable(new ColorDrawable());// 要为popWindow设置一个背景才有效
        // 设置popupWindow显示的位置
        popupWindow.showAtLocation((View) findViewById(R.id.attent_item_layout),Gravity.BOTTOM,0,0);
        //绑定事件
        Button cancelAttent=(Button)view.findViewById(R.id.cancel_attent);
        cancelAttent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal happens in replyCancel after the request starts, so the popup closes
                // without waiting for the server.
                replyCancel(popupWindow);
            }
        });

        View cancel=view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * The person comes from the checked tab's list, at the index saved when the row was tapped.
     */
    public void replyCancel(PopupWindow popupWindow){
        if(myGroup.getCheckedRadioButtonId() == R.id.paint_tab_btn){
            cancelAttentData(mPersonList.get(position));
        }else if(myGroup.getCheckedRadioButtonId() == R.id.hatch_tab_btn){
            cancelAttentData(mFansList.get(position));
        }
        popupWindow.dismiss();
    }

    /**
     * initView must run first, as the load callback uses the lists, dialog and handler it sets up;
     * only the follow list loads here, the fans list on its first tab visit.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        loadData();
    }

    /**
     * Paints the checked tab's underline white and the other one in the toolbar color.
     */
    private void updateBg(int checkId){
        switch (checkId){
            case R.id.paint_tab_btn:
                mAttentLine.setBackgroundColor(getResources().getColor(android.R.color.white));
                mFansLine.setBackgroundColor(getResources().getColor(R.color.toolbar_color));
                break;
            case R.id.hatch_tab_btn:
                mAttentLine.setBackgroundColor(getResources().getColor(R.color.toolbar_color));
                mFansLine.setBackgroundColor(getResources().getColor(android.R.color.white));
                break;
            default:
                break;
        }
    }

    /**
     * Runs on each tab change: the first visit to a tab starts its load behind the loading dialog
     * and keeps the list hidden until DATA_REFRESH shows it; later visits show the kept list and
     * rebind the adapter at once.
     */
    public void addChildView(int resId){
        switch (resId){
            case R.id.paint_tab_btn:
                mFansPullListView.setVisibility(View.GONE);
                if(mPersonList==null){
                    ShowLoaddialog();
                    loadData();
                    mPullListView.setVisibility(View.GONE);
                }else {
                    mPullListView.setVisibility(View.VISIBLE);
                    mHandler.sendEmptyMessage(PERSON_ATTENT_DATA_REFRESH);
                }
                break;
            case R.id.hatch_tab_btn:
                mPullListView.setVisibility(View.GONE);
                if(mFansList==null){
                    ShowLoaddialog();
                    loadFansData();
                    mFansPullListView.setVisibility(View.GONE);
                }else {
                    mFansPullListView.setVisibility(View.VISIBLE);
                    mHandler.sendEmptyMessage(PERSON_ATTENT_DATA_REFRESH);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Creates and shows the dialog on first use, later only reshows it if hidden; the load
     * callbacks dismiss it on success or failure.
     */
    private void ShowLoaddialog(){
        if(loaddialog==null) {
            loaddialog=new LoadingDialog(this);
            loaddialog.show();
        }else {
            if(!loaddialog.isShowing()){
                loaddialog.show();
            }
        }
    }

    @Override
    protected void onStop() {
        // Hides the loading dialog when the activity leaves the screen, before the platform stop
        // step.
        if (loaddialog != null && loaddialog.isShowing()) {
            loaddialog.dismiss();
        }
        super.onStop();
    }

    public void initView(){
        setContentView(R.layout.attent_act);
        backView=(ImageView)findViewById(R.id.common_act_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView textView=(TextView)findViewById(R.id.common_act_title);
        textView.setText(getString(R.string.mine_friend));
        myGroup=(MyGroup)findViewById(R.id.attention_radiobtn);
        myGroup.setOnCheckedChangeListener(new MyGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MyGroup group, int checkedId) {
                addChildView(checkedId);
                updateBg(checkedId);
            }
        });
        mPullListView=(PullToRefreshListView)findViewById(R.id.content_attent_pull);
        // The inner ListView holds the adapter and the footer; the pull wrapper handles only
        // pulling and mode.
        mListView=mPullListView.getRefreshableView();
        mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.toolbar_color)));
        mListView.setDividerHeight(1);
        mTextView=(TextView)findViewById(R.id.attent_no_attent);
        mFansPullListView=(PullToRefreshListView)findViewById(R.id.content_fans_pull);
        mFansListView=mFansPullListView.getRefreshableView();
        mFansListView.setDivider(new ColorDrawable(getResources().getColor(R.color.toolbar_color)));
        mFansListView.setDividerHeight(1);
        mAttentLine=findViewById(R.id.paint_line);
        mFansLine=findViewById(R.id.hatch_line);
        // Each list has its own footer instance, as a view can have only one parent.
        noMoreView= LayoutInflater.from(this).inflate(R.layout.nomore,null);
        noMoreView.setVisibility(View.VISIBLE);
        noMoreFansView= LayoutInflater.from(this).inflate(R.layout.nomore,null);
        // Pull handling for the follow list; the fans list below repeats it with its own offset,
        // list and footer.
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at offset 0 and empties the list in place, keeping it
                // non-null so the reply is appended and posts DATA_ADD, which ends the pull
                // animation; the footer goes and pull-up is allowed again.
                pageId=0;
                if(mPersonList!=null) {
                    mPersonList.clear();
                    adapter.notifyDataSetChanged();
                }
                mListView.removeFooterView(noMoreView);
                mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks for the next 20 entries, e.g. offset 40 when two pages are shown.
                pageId += 20;
                loadData();
            }
        });
        mFansPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down for fans: reset offset to 0, empty the list, drop the footer and
                // re-enable both pull directions before reloading.
                fanspageId=0;
                mFansList.clear();
                adapter.notifyDataSetChanged();
                mFansListView.removeFooterView(noMoreFansView);
                mFansPullListView.setMode(PullToRefreshBase.Mode.BOTH);
                loadFansData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Next page of fans, 20 entries on from the current offset.
                fanspageId += 20;
                loadFansData();
            }
        });
    }

    /**
     * Requests 20 follow entries from offset pageId and turns result.userInfo into Person objects
     * appended to or starting mPersonList.
     */
    public void loadData(){
        ProtocolUtil.fetch_attent_usrlist("" + pageId, "20", new CallBack() {
            @Override
            public void update(JSONObject re) {
                if(loaddialog !=null && loaddialog.isShowing())
                    loaddialog.dismiss();
                // stat 1 with msg success carries data; stat 1 with any other msg means none on a
                // first load or no more on a later one; stat 14 logs the user out; other stats do
                // nothing.
                if(re.getInteger("stat")==1){
                    if(re.getString("msg").equals("success")){
                        JSONObject resultObject=re.getJSONObject("result");
                        // A reply without result or userInfo returns after closing the dialog,
                        // posting no message.
                        if(resultObject==null)
                            return;
                        JSONArray array=resultObject.getJSONArray("userInfo");
                        if(array==null)
                            return;
                        String dataString=array.toJSONString();
                        // A null list means this is the first page, so the list is created and
                        // bound instead of appended.
                        if(mPersonList == null){
                            mPersonList=JSONArray.parseArray(dataString, Person.class);
                            mHandler.sendEmptyMessage(PERSON_ATTENT_DATA_REFRESH);
                        }else {
                            mPersonList.addAll(JSONArray.parseArray(dataString, Person.class));
                            mHandler.sendEmptyMessage(PERSON_ATTENT_DATA_ADD);
                        }
                    }else {
                        message=re.getString("msg");
                        if(mPersonList == null){
                            mHandler.sendEmptyMessage(PERSON_ATTENT_NO_ADD);
                        }else {
                            mHandler.sendEmptyMessage(PERSON_ATTENT_NO_MORE);
                        }
                    }
                }else if(re.getInteger("stat")==14){
                    CommonUtil.Logout(AttentActivity.this);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if(loaddialog !=null && loaddialog.isShowing())
                    loaddialog.dismiss();
                // The page that failed is asked for again by the next pull-up.
                if(pageId>0)
                    pageId-=20;
                mPullListView.onRefreshComplete();
                ProtocolUtil.toastFail(AttentActivity.this, error);
            }
        });
    }

    /**
     * Same flow as loadData but for the fans list, using fanspageId and its own pull view.
     */
    public void loadFansData(){
        ProtocolUtil.fetch_mine_fans_list("" + fanspageId, "20", new CallBack() {
            @Override
            public void update(JSONObject re) {
                if(loaddialog !=null && loaddialog.isShowing())
                    loaddialog.dismiss();
                if(re.getInteger("stat")==1){
                    if(re.getString("msg").equals("success")){
                        JSONObject resultObject=re.getJSONObject("result");
                        if(resultObject==null)
                            return;
                        JSONArray array=resultObject.getJSONArray("userInfo");
                        if(array==null)
                            return;
                        String dataString=array.toJSONString();
                        if(mFansList == null){
                            mFansList=JSONArray.parseArray(dataString, Person.class);
                            mHandler.sendEmptyMessage(PERSON_ATTENT_DATA_REFRESH);
                        }else {
                            mFansList.addAll(JSONArray.parseArray(dataString, Person.class));
                            mHandler.sendEmptyMessage(PERSON_ATTENT_DATA_ADD);
                        }
                    }else {
                        message=re.getString("msg");
                        if(mFansList == null){
                            mHandler.sendEmptyMessage(PERSON_ATTENT_NO_ADD);
                        }else {
                            mHandler.sendEmptyMessage(PERSON_ATTENT_NO_MORE);
                        }
                    }
                }else if(re.getInteger("stat")==14){
                    CommonUtil.Logout(AttentActivity.this);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if(loaddialog !=null && loaddialog.isShowing())
                    loaddialog.dismiss();
                if(fanspageId>0)
                    fanspageId-=20;
                mFansPullListView.onRefreshComplete();
                ProtocolUtil.toastFail(AttentActivity.this, error);
            }
        });
    }

    /**
     * Asks the server to unfollow the person; only stat 1 with success changes the screen, while
     * other replies and failures leave the row as it was.
     */
    public void cancelAttentData(final Person person){
        ProtocolUtil.fetch_attent_cancel_usrlist(""+person.getUid(), new CallBack() {
            @Override
            public void update(JSONObject re) {
                if(re.getInteger("stat")==1){
                    // The row changes only after the server confirms success. The row changed is
                    // the one of this person.
                    if(re.getString("msg").equals("success")){
                        mHandler.obtainMessage(PERSON_ATTENT_CANCEL_CHANGE, person).sendToTarget();
                    }
                }else if(re.getInteger("stat")==14){
                    CommonUtil.Logout(AttentActivity.this);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    /**
     * Follows the fan at the given index, capturing that Person so the reply updates it even if
     * position has moved; stat 1 with success and stat 2 both mark the fan followed.
     */
    public void addAttentData(int position){
        final Person person=mFansList.get(position);
        ProtocolUtil.fetch_usr_add(""+person.getUid(), new CallBack() {
            @Override
            public void update(JSONObject jsonObject) {
                if(jsonObject.getInteger("stat")==1){
                    if(jsonObject.getString("msg").equals("success")){
                        mHandler.obtainMessage(PERSON_ATTENT_ADD_CHANGE, person).sendToTarget();
                    }
                }else if(jsonObject.getInteger("stat")==14){
                    CommonUtil.Logout(AttentActivity.this);
                }else if(jsonObject.getInteger("stat")==2){
                    mHandler.obtainMessage(PERSON_ATTENT_ADD_CHANGE, person).sendToTarget();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    private void showPullListView(){
        mPullListView.setVisibility(View.VISIBLE);
        mTextView.setVisibility(View.GONE);
        mFansPullListView.setVisibility(View.GONE);
    }

    private void showFansListView(){
        mPullListView.setVisibility(View.GONE);
        mTextView.setVisibility(View.GONE);
        mFansPullListView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both lists and shows the server message, with each 我 replaced by 您 and a string
     * resource appended.
     */
    private void showTextView(){
        mPullListView.setVisibility(View.GONE);
        mFansPullListView.setVisibility(View.GONE);
        mTextView.setVisibility(View.VISIBLE);
        mTextView.setText(message.replace("我","您")+getResources().getString(R.string.biaoqing));
    }

    /**
     * Builds a new adapter over the follow list, tagged mine_attent, and makes it the shared
     * adapter field.
     */
    private void bundleAdapter(){
        adapter=new PersonAttentAdapter(this,mPersonList,mHandler,"mine_attent");
        mListView.setAdapter(adapter);
    }

    /**
     * Builds a new adapter over the fans list, tagged mine_fans, replacing the shared adapter
     * field.
     */
    private void bundleFansAdapter(){
        adapter=new PersonAttentAdapter(this,mFansList,mHandler,"mine_fans");
        mFansListView.setAdapter(adapter);
    }
}
