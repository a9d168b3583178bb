/*
 * Shows the user's message list. onCreate builds the views, then loadData asks the server for
 * messages and, on success, parses the result into Recommend items. The parsed list reaches the UI
 * through mHandler, whose MSG_LOAD_DATA case builds the adapter and the item clicks. Tapping an
 * item opens GoverActivity with its position, and the comment row opens ReplyCommentActivity. A
 * stat of 14 logs the user out.
 */
package la.yuyu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

import la.yuyu.common.CallBack;
import la.yuyu.common.CommonUtil;
import la.yuyu.common.ProtocolUtil;
import la.yuyu.model.Recommend;
import la.yuyu.view.BaseActivity;

public class MessageActivity extends BaseActivity implements View.OnClickListener{

    private ImageView backbtn,nextbtn;

    private Toolbar mToolbar;
    private RelativeLayout commentlayout;
    private ListView mListView;
    private MessageAdapter adapter;

    private List<Recommend> mRecommendList;
    private static final int MSG_LOAD_DATA=0x01;

    /**
     * Created during construction on the main thread, so bundleAdapter runs there whatever thread
     * delivers the callback.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_LOAD_DATA:
                    bundleAdapter();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before loadData, because bundleAdapter uses mListView, which init looks
        // up.
        init();
        loadData();
    }

    public void init(){
        setContentView(R.layout.message_act);

        backbtn=(ImageView)findViewById(R.id.common_act_back);

        TextView titleView = (TextView)findViewById(R.id.common_act_title);
        titleView.setText(R.string.mine_message);

        commentlayout=(RelativeLayout)findViewById(R.id.comment_layout);

        backbtn.setOnClickListener(this);
        commentlayout.setOnClickListener(this);
        mListView=(ListView)findViewById(R.id.msg_act_listview);
    }
    
    public void loadData(){
        ProtocolUtil.fetch_message(new CallBack() {
            @Override
            public void update(JSONObject jsonObject) {
                // A missing result array, a failed request or any other stat changes nothing on
                // screen.
                if(jsonObject.getInteger("stat") == 1 && jsonObject.getString("msg").equals("success")) {
                    JSONArray array = jsonObject.getJSONArray("result");
                    if(array != null) {
                        String str = array.toJSONString();
                        // Only the first successful reply fills the list and builds the adapter;
                        // later replies are ignored because the list is no longer null.
                        if(mRecommendList == null) {
                            mRecommendList = JSON.parseArray(str, Recommend.class);
                            mHandler.sendEmptyMessage(MSG_LOAD_DATA);
                        }

                    }
                }else if(jsonObject.getInteger("stat") == 14){
                    CommonUtil.Logout(MessageActivity.this);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    public void bundleAdapter(){
        adapter = new MessageAdapter(MessageActivity.this,mRecommendList);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(MessageActivity.this,GoverActivity.class);

                // Only the row position goes to GoverActivity, not the Recommend item itself.
                bundle.putInt("position",position);
                intent.putExtras(bundle);

                MessageActivity.this.startActivity(intent);

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.common_act_back:
                finish();
                break;
            case R.id.comment_layout:
                Intent intent=new Intent(this,ReplyCommentActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
