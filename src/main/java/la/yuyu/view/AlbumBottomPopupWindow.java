/*
 * Shows a bottom bar over a painting with author, recommend, favorite and comment actions. The
 * constructor inflates the bar and wires the clicks. For a hatch painting (nonzero hpid) it shows
 * only the comment count and hides the other actions; otherwise refrshView fills in the author,
 * the counts and the selected states. Clicks recommend through a server call, open the store menu
 * of the hosting FindAcitivity, open the author's profile, or open the comment screen for a
 * result. Server replies with stat 1 or 2 count as success, and stat 14 logs the user out.
 */
package la.yuyu.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;

import la.yuyu.CommentActivity;
import la.yuyu.FindAcitivity;
import la.yuyu.OtherUsrActivity;
import la.yuyu.R;
import la.yuyu.common.CallBack;
import la.yuyu.common.CommonUtil;
import la.yuyu.common.ImageUtil;
import la.yuyu.common.ProtocolUtil;
import la.yuyu.common.T;
import la.yuyu.model.Paintings;

public class AlbumBottomPopupWindow extends PopupWindow implements View.OnClickListener{
	
    private Activity mActivity;
    private Context mContext;
    private LinearLayout mDownLoadBtn;
    private LinearLayout mLoveBtn;
    private LinearLayout mCommentBtn;
    private ImageView mLoveImg;
    private ImageView usrImg;
    private TextView  usrNick;
    private TextView  mCommentText;
    private ImageView mRecommendImg;
    private View rootView;
    private final int START_COMMENT=2;
    private TextView mPriseText;
    private TextView  mLoveText;
    /**
     * isPaint is true for a plain painting (hpid 0) and is passed with each click-tracking call.
     */
    private boolean isPaint=false;

    private Paintings curPainting;
    
	public AlbumBottomPopupWindow(Activity context,View view,Paintings painting){
		mActivity=context;
		mContext=mActivity.getBaseContext();
		curPainting=painting;
		isPaint=curPainting.getHpid()==0?true:false;
		rootView=view;
		View BottomView = mActivity.getLayoutInflater()
				.inflate(R.layout.bottom_popwindow,null);
		setContentView(BottomView);		
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(CommonUtil.dip2px(mContext, 75));
		setAnimationStyle(R.style.DownAnimationFade);

		// The window starts without focus; the touch listener at the end turns focus on at the
		// bar's first touch, and returning false there lets that touch still reach the buttons.
		setFocusable(false);
		setTouchable(true);
		setOutsideTouchable(true);
		update();
		
		mDownLoadBtn = (LinearLayout) BottomView.findViewById(R.id.menu_item_download);
		mLoveBtn=(LinearLayout) BottomView.findViewById(R.id.menu_item_love);
		mCommentBtn=(LinearLayout)BottomView.findViewById(R.id.menu_item_comment);
        mCommentText=(TextView) BottomView.findViewById(R.id.menu_item_comment_text);
		
		mPriseText=(TextView) BottomView.findViewById(R.id.menu_item_down_text);
	  	usrImg=(ImageView) BottomView.findViewById(R.id.menu_item_img);
	  	usrNick=(TextView) BottomView.findViewById(R.id.menu_item_text);
		mRecommendImg=(ImageView) BottomView.findViewById(R.id.recommed_image);
		mLoveImg=(ImageView) BottomView.findViewById(R.id.love_image);
		mLoveText=(TextView) BottomView.findViewById(R.id.menu_item_love_text);
		usrImg.setOnClickListener(this);
		mDownLoadBtn.setOnClickListener(this);
		mLoveBtn.setOnClickListener(this);
		mCommentBtn.setOnClickListener(this);


		
		if(curPainting!=null)
		{
			// A hatch painting keeps only the comment button and its count; recommending,
			// favoriting and the author avatar and nick are hidden.
			if(curPainting.getHpid()!=0){
				mCommentText.setText(CommonUtil.traslateString2Num(curPainting.getCommentNum()));
				mDownLoadBtn.setVisibility(View.GONE);
				mLoveBtn.setVisibility(View.GONE);
				usrImg.setVisibility(View.GONE);
				usrNick.setVisibility(View.GONE);
			}else{
				refrshView(curPainting);
				
			}
		}
		
		
		
		
		BottomView.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				setFoucs();				
				return false;
			}});
	}
	
	/**
	 * Can be called again with a new painting to refresh the bar in place. Author, favorite and
	 * recommend views are set only for plain paintings, and a missing favorite or recommend block
	 * leaves its views unchanged. The comment count is set for both kinds.
	 */
	public void refrshView(Paintings painting){
		curPainting=painting;
		if(curPainting!=null){
			isPaint=curPainting.getHpid()==0?true:false;
			if(curPainting.getHpid()==0)
			{
				ImageUtil.HeadImagedisplay(mContext, usrImg, curPainting.getOwner().getHeadImage(),0);
				usrNick.setText(curPainting.getOwner().getNick());
				if(curPainting.getFavorite()!=null){
					mLoveText.setText(CommonUtil.traslateString2Num(curPainting.getFavorite().getNum()));
					// A favorite flag of 0 shows the heart unselected; any other value shows it
					// selected.
					if(curPainting.getFavorite().getIsFavorite()==0)
					{
						mLoveImg.setSelected(false);
					}else{
						mLoveImg.setSelected(true);
					}
				}
		         if(curPainting.getRecommend()!=null){
		        	mPriseText.setText(CommonUtil.traslateString2Num(curPainting.getRecommend().getNum()));
		        	if(curPainting.getRecommend().getIsRecommend()==0){
		        		mRecommendImg.setSelected(false);
					}else{
						mRecommendImg.setSelected(true);
					}
		         }
			}
			mCommentText.setText(CommonUtil.traslateString2Num(curPainting.getCommentNum()));
		}

	}
	

	private void setFoucs() {
		this.setFocusable(true);
	}

	/**
	 * Toggles the bar: if it is hidden, shows it at the bottom of rootView raised by offsety
	 * pixels; otherwise dismisses it.
	 */
	public void  ShowBotomPopupWindow(int offsety) {
				if(!isShowing()){
					showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, offsety);	
				}else{
					dismiss();
				}
	}

	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		Bundle mbundle=new Bundle();
		// The pid is read on every click, so curPainting must be set before any button is pressed.
		int paintingId=curPainting.getPid();
		switch(v.getId()){
		// The download-labelled button recommends the painting, and calls the server only when its
		// recommend flag is 0.
		case R.id.menu_item_download:
			if(curPainting.getRecommend().getIsRecommend()==0)
			{
				setRecommendPaint(paintingId);
			}else{
				T.show(mContext, "该画作已经被推荐！");
			}
			break;
		case R.id.menu_item_love:
			CommonUtil.UmengClick(mContext,2,isPaint);
			// A painting already favorited (flag 1) only shows a notice; otherwise the host, which
			// must be a FindAcitivity, shows the store menu.
			if(curPainting.getFavorite().getIsFavorite()==1)
			{
				T.show(mContext,"该画作已经被收藏！");
			}else{
				((FindAcitivity)mActivity).showStoreMenu();
			}
			
			break;
		case R.id.menu_item_img:
			CommonUtil.UmengClick(mContext,1,isPaint);
			int uid=curPainting.getOwner().getUid();
			intent.setClass(mContext, OtherUsrActivity.class);
			// The profile screen receives the owner's uid as a string under "uid".
			mbundle.putString("uid", ""+uid);
            intent.putExtras(mbundle);
            mActivity.startActivity(intent);
			break;
		case R.id.menu_item_comment:
			CommonUtil.UmengClick(mContext,3,isPaint);
			intent.setClass(mContext,CommentActivity.class);
			// The comment screen receives the pid under the key "hpid", with tag "Painting"; a
			// hatch painting sends its hpid with tag "Hatch".
			mbundle.putString("hpid", ""+(curPainting.getHpid()==0?curPainting.getPid():curPainting.getHpid()));
			mbundle.putString("tag",curPainting.getHpid()==0?"Painting":"Hatch");
			intent.putExtras(mbundle);
			mActivity.startActivityForResult(intent, START_COMMENT); 
			break;
		default:
			break;
		}
	}
	/**
	 * Asks the server to recommend the painting; on success the host FindAcitivity refreshes its
	 * view, and failures are ignored.
	 */
	public void setRecommendPaint(int pid){
		ProtocolUtil.fetch_recommend_paint(""+pid, new CallBack() {
			
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
			
			@Override
			public void update(JSONObject recommendInfo) {
				if(recommendInfo.getInteger("stat")==1||recommendInfo.getInteger("stat")==2)
	  			  {
					((FindAcitivity)mActivity).updateView();
					T.show(mContext,"画作推荐成功！！");
	  			  }else if(recommendInfo.getInteger("stat")==14){
	  				CommonUtil.Logout(mActivity);
	  			  }
				
			}
		});
	}
	/**
	 * Asks the server to mark the painting as a favorite and shows the server's message on
	 * success; it changes no views here.
	 */
	public void setPaintLove(int pid){
		ProtocolUtil.fetch_paint_love(""+pid, new CallBack() {
			
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
			
			@Override
			public void update(JSONObject loveInfo) {
				if(loveInfo.getInteger("stat")==1||loveInfo.getInteger("stat")==2)
	  			  {
	  				T.show(mContext, loveInfo.getString("msg"));
	  			  }else if(loveInfo.getInteger("stat")==14){
	  				CommonUtil.Logout(mActivity);
	  			  }
				
			}
		});
	}
	
}
