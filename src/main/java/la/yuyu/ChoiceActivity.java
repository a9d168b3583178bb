/*
 * Shows a grid of hobbies loaded from the server and lets the user toggle each one before sending
 * the chosen ids back. loadData fills mHobbyList and posts MSG_HOBBY, and the handler then builds
 * HobbyAdapter over that list. Tapping a cell flips the Hobby's choice flag and redraws the grid.
 * uploadData joins the chosen ids into one comma-separated string and sends it. A stat of 1 posts
 * MSG_HOBBY_UPLOAD, which opens YYMainActivity and closes this screen.
 */
package la.yuyu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

import la.yuyu.common.CallBack;
import la.yuyu.common.ImageUtil;
import la.yuyu.common.ProtocolUtil;
import la.yuyu.common.T;
import la.yuyu.model.Hobby;
import la.yuyu.view.BaseActivity;

public class ChoiceActivity extends BaseActivity {
    private ImageView backImg;
    private TextView titleText, choiceText;
    private GridView mGridView;

    /**
     * Stays null until a fetch returns stat 1 with a non-empty result. The adapter and the click
     * handler read it directly, so they must only be set up after that point.
     */
    private List<Hobby> mHobbyList;

    private HobbyAdapter mAdapter;

    private static final int MSG_HOBBY = 1;
    private static final int MSG_HOBBY_UPLOAD = 2;
    /**
     * Both server callbacks only send a message here and do no view work themselves. The grid
     * binding and the screen change therefore run in handleMessage on the handler's thread.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_HOBBY:
                    bundleAdapter();
                    break;
                case MSG_HOBBY_UPLOAD:
                    startActivity(new Intent(ChoiceActivity.this, YYMainActivity.class));
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    public void initView() {
        setContentView(R.layout.choice_act);
        backImg = (ImageView) findViewById(R.id.common_act_back);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleText = (TextView) findViewById(R.id.common_act_title);
        titleText.setText("告诉我们你的口味");
        mGridView = (GridView) findViewById(R.id.choice_item_grid);
        choiceText = (TextView) findViewById(R.id.choice_btn);
        choiceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadData();
            }
        });
        // Called last, so mGridView is already assigned before a reply can reach bundleAdapter.
        loadData();
    }

    public void loadData() {
        ProtocolUtil.fetch_paint_hobby(new CallBack() {
            @Override
            public void update(JSONObject rObject) {
                // Any other stat, an empty or missing result array, or a network failure leaves
                // mHobbyList unchanged and builds no adapter, so the grid stays empty.
                if (rObject.getInteger("stat") == 1) {
                    JSONArray rArray = rObject.getJSONArray("result");
                    if (rArray != null && rArray.size() > 0) {
                        mHobbyList = JSON.parseArray(rArray.toJSONString(), Hobby.class);
                        mHandler.sendEmptyMessage(MSG_HOBBY);
                    }
                }

            }

            @Override
            public void onFailure(HttpException err, String s) {

            }

        });
    }

    /**
     * Each chosen id is appended with a trailing comma, and the last comma is then cut off. For
     * example, if ids 3 and 7 are chosen, "3,7," becomes "3,7". If nothing is chosen, or the list
     * was never loaded, an empty string is sent.
     */
    public void uploadData() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; mHobbyList != null && i < mHobbyList.size(); i++) {
            if (mHobbyList.get(i).isChoice()) {
                sb.append(mHobbyList.get(i).getId()).append(",");
            }
        }
        String str = "";
        if(sb.length()!=0){
            str = sb.toString().substring(0,sb.length()-1);
        }
        // Only stat 1 moves on to the main screen. Any other stat, for example after an empty
        // choice, shows a toast asking the user to pick hobbies and keeps the screen open.
        ProtocolUtil.fetch_paint_hobby_upload( str,new CallBack() {
            @Override
            public void update(JSONObject rObject) {
                if (rObject.getInteger("stat") == 1) {
                    mHandler.sendEmptyMessage(MSG_HOBBY_UPLOAD);
                }else{
                    T.show(ChoiceActivity.this, "请选择喜好！");
                }
            }

            @Override
            public void onFailure(HttpException err, String s) {

            }
        });
    }

    /**
     * Runs on each MSG_HOBBY and replaces both the adapter and the click listener, so a repeated
     * load shows the new list.
     */
    public void bundleAdapter() {
        mAdapter = new HobbyAdapter();
        mGridView.setAdapter(mAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The choice flag lives on the Hobby object itself, so the selection persists
                // across redraws and is what uploadData reads.
                boolean status = mHobbyList.get(i).isChoice();
                if (status) {
                    mHobbyList.get(i).setIsChoice(false);
                } else {
                    mHobbyList.get(i).setIsChoice(true);
                }

                // Redrawing makes getView show or hide preposeImg to match the new flag.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    class HobbyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Relies on mHobbyList being non-null, which holds because the adapter is only created
            // after a successful load.
            return mHobbyList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the Hobby; callers index mHobbyList themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            ViewHolder holder = null;
            // Inflation and the findViewById lookups happen only for new rows. A recycled row gets
            // its ViewHolder back from the view tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(ChoiceActivity.this).inflate(R.layout.hobby_item, null);
                holder = new ViewHolder();
                holder.itemImg = (ImageView) convertView.findViewById(R.id.item_img);
                holder.preposeImg = (ImageView) convertView.findViewById(R.id.preposeImg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ImageUtil.display(ChoiceActivity.this, holder.itemImg, mHobbyList.get(position).getUrl(), 0, 3, 0);
            // Every bind sets the overlay's visibility explicitly, so a recycled row never keeps
            // the previous hobby's marker.
            if (mHobbyList.get(position).isChoice()) {
                holder.preposeImg.setVisibility(View.VISIBLE);
            } else {
                holder.preposeImg.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            public ImageView itemImg;
            public ImageView preposeImg;
        }

    }

}
