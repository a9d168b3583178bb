/*
 * Shows the detail screen for one hatch picked out of a JSON list passed in the launching intent.
 * The screen has a header with the title, the owner's nick and head image, a blurred background
 * built from the first painting, and a grid of the hatch's paintings. onCreate parses the intent
 * and finds the views; onResume binds them and wires the head image and grid taps. A grid tap
 * opens FindAcitivity with request code 1, and when that code returns, updateHatch refetches the
 * hatch and rebinds the grid.
 */
package la.yuyu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import la.yuyu.common.BlurTask;
import la.yuyu.common.CallBack;
import la.yuyu.common.CommonUtil;
import la.yuyu.common.ImageUtil;
import la.yuyu.common.ProtocolUtil;
import la.yuyu.model.Hatch;
import la.yuyu.model.Paintings;
import la.yuyu.view.BaseActivity;
import la.yuyu.view.SharePopWindow;

public class AttentPaintDetailActivity extends BaseActivity {

    /**
     * Index into the list parsed from the intent. CurItem is the Hatch at that index and mImgList
     * holds its paintings; updateHatch replaces both after a successful refetch.
     */
    private int position;
    private Hatch CurItem;
    private String mJsonStr;
    private List<Paintings> mImgList;

    /**
     * Holds CurItem's hid as a string. It is set only in onCreate and passed to the share window
     * as the hatch id.
     */
    private String Hpid;
    private View rootView;

    private Toolbar mToolbar;

    private ImageView mHeadImage;
    private TextView mOwerName;
    private TextView mPaintName;
    private ImageView mBgImage;

    private RelativeLayout mRelaLayout;
    private GridView mGridView;

    private ImageButton mBackImgBtn;
    private ImageButton mTansmitImgBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attention_paint_detail);

        Intent mIntent = this.getIntent();
        if (mIntent != null) {
            // Expects the extra "data" to be a JSON array of Hatch objects, the same shape
            // AttentHatchAdapter serializes for its listeners, and "position" to be an index into
            // it. The whole array is parsed to keep one element, and an out-of-range position
            // throws.
            mJsonStr = mIntent.getExtras().getString("data");
            position = mIntent.getExtras().getInt("position");
            CurItem = JSON.parseArray(mJsonStr, Hatch.class).get(position);
            mImgList = CurItem.getHatchPaintings();
            Hpid = CurItem.getHid() + "";
        }


        rootView=findViewById(R.id.root_layout);

        mBackImgBtn = (ImageButton) findViewById(R.id.title_back);
        mBackImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTansmitImgBtn = (ImageButton) findViewById(R.id.title_next);
        mTansmitImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<>();
                map.put("sourece", "hatch");
                MobclickAgent.onEvent(AttentPaintDetailActivity.this, "sharebutton", map);
                // The type sent to the share window depends on the first painting's hpid: 0 gives
                // "3", and any other value, say 42, gives "5". An empty painting list throws here.
                String StrPaintType = "5";
                if(mImgList.get(0).getHpid() == 0){
                    StrPaintType="3";
                }
                SharePopWindow share = new SharePopWindow(AttentPaintDetailActivity.this, rootView, "hatch", Hpid, StrPaintType, mWeiboShareAPI);
                share.ShowBotomPopupWindow(0);
            }
        });


        mHeadImage=(ImageView) findViewById(R.id.detail_usr_img);
        mOwerName=(TextView) findViewById(R.id.detail_usr_id);
        mPaintName=(TextView) findViewById(R.id.detail_usr_sign);
        mBgImage=(ImageView) findViewById(R.id.detail_bg);

        mGridView=(GridView) findViewById(R.id.hatch_detail_grid);
        mRelaLayout=(RelativeLayout) findViewById(R.id.detail_layout);

	}

    @Override
    protected void onResume() {
        // Binding happens here rather than in onCreate so that it is redone on every return to the
        // screen, including after FindAcitivity. The header reads CurItem as it stands at that
        // moment.
        super.onResume();

        String titledata;
        String nickdata;
        if(CurItem.getTitle()==null){
            titledata="no title ";
        }
        else{
            titledata=CurItem.getTitle();
        }
        // The owner may be missing, as the list adapters allow.
        if(CurItem.getOwner()==null || CurItem.getOwner().getNick()==null)
            nickdata="no name";
        else{
            nickdata=CurItem.getOwner().getNick();
        }

        mPaintName.setText(titledata);
        mOwerName.setText(nickdata);
        ImageUtil.HeadImagedisplay(this,mHeadImage,CurItem.getOwner()==null ? null : CurItem.getOwner().getHeadImage(),0);
        BlurTask newTask=new BlurTask(this,mBgImage);
        // The background is built from the first painting's URL, so the hatch must have at least
        // one painting.
        newTask.execute(CurItem.getHatchPaintings().get(0).getImageUrl());

        mHeadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CurItem is read when the image is tapped, not when the listener is wired, so
                // after updateHatch replaces it the tap opens the new owner's profile.
                if(CurItem.getOwner()==null)
                    return;
                Intent intent = new Intent(AttentPaintDetailActivity.this,OtherUsrActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("uid",CurItem.getOwner().getUid() + "");
                intent.putExtras(bundle);
                AttentPaintDetailActivity.this.startActivity(intent);
            }
        });
        final GridAdapter adapter=new GridAdapter(this,mImgList);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View v,int arg,
                                    long arg3) {
                Intent intent=new Intent();
                intent.setClass(AttentPaintDetailActivity.this,FindAcitivity.class);
                Bundle bundle=new Bundle();
                bundle.putInt("hid", CurItem.getHid());
                bundle.putString("comefrom","AttentPaintDetailActivity");
                bundle.putString("json",JSON.toJSONString(mImgList,true));
                bundle.putBoolean("end",true);
                bundle.putInt("position",arg);
                intent.putExtras(bundle);
                startActivityForResult(intent,1);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refetches for request code 1 whatever the result code, so backing out of FindAcitivity
        // also triggers a network call.
        if(requestCode==1){
            updateHatch();
        }
    }

    public void updateHatch(){
        // hid and the show painting's hpid are captured before the request, so they describe the
        // item as it was when the refetch began.
        final int hid=CurItem.getHid();
        final int hpid=CurItem.getShowHatchPainting().getHpid();
        ProtocolUtil.fetch_single_hatch(hid+"",hpid+"",new CallBack() {
            @Override
            public void update(JSONObject jsonObject) {
                // Only stat 1 with msg "success" replaces CurItem and mImgList and rebinds the grid,
                // as this answer comes after onResume. Other stats, apart from 14, and network
                // failures change nothing.
                if(jsonObject.getInteger("stat")==1){
                    if(jsonObject.getString("msg").equals("success")) {
                        JSONObject result=jsonObject.getJSONObject("result");
                        CurItem=JSONObject.toJavaObject(result,Hatch.class);
                        mImgList=CurItem.getHatchPaintings();
                        // Only the grid is rebound here. The title, owner text, head image and
                        // background set by onResume are not updated from the new item until the
                        // next onResume.
                        mGridView.setAdapter(new GridAdapter(AttentPaintDetailActivity.this,mImgList));
                    }

                }else if(jsonObject.getInteger("stat")==14){
                    // token no longer valid
                    CommonUtil.Logout(AttentPaintDetailActivity.this);
                }
            }
            @Override
            public void onFailure(HttpException e, String msg) {

            }
        });

    }
}
