/*
 * Shows a top bar over a painting with its title, a download marker, a back button and a share
 * button. The owner constructs it with a Weibo API, then sets the id, the hpid and the painting.
 * setPaint posts to a handler that fills in the title and marker on the thread that built the
 * window. Share opens a SharePopWindow for the painting, and back closes both the bar and the
 * screen.
 */
package la.yuyu.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

import java.util.HashMap;

import la.yuyu.R;
import la.yuyu.model.Paintings;

public class AlbumTopPopupWindow extends PopupWindow implements View.OnClickListener{

	private Activity mActivity;
	private Context mContext;
	private TextView nameView;
	private ImageView mReturnBtn;
	private Button mShareBtn;
	private View TopView;
	private View rootView;
	private ImageView mDownLoadView;
	private int Hpid=0;
	private int id;
	private IWeiboShareAPI mWeiboShareAPI = null;
	private Paintings mPainting;
	private static final int MSG_PIC_ISDOWN=0;
	/**
	 * The Handler is bound to the looper of the thread that constructs this window, so the view
	 * updates requested by setPaint run there.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_PIC_ISDOWN:
				if(mPainting.getTitle()!=null){
		        	// Titles over 6 characters are cut to their first 5 plus "...": "ABCDEFG"
		        	// shows as "ABCDE...", while a 6-character title shows whole.
		        	if(mPainting.getTitle().length()>6){
		        		String title = mPainting.getTitle().substring(0, 5)+"...";
			    		nameView.setText(title);
		        	}else{
		        		nameView.setText(mPainting.getTitle());
		        	}
		    	}
		    	// The download marker is visible only when the painting's download flag is 0.
		    	if(mPainting.getIsDownload()==0)
		    	{
		    		mDownLoadView.setVisibility(View.VISIBLE);
		    	}else{
		    		mDownLoadView.setVisibility(View.GONE);
		    	}
				
				break;
			}
		};
	};


	public AlbumTopPopupWindow(Activity context,View view,IWeiboShareAPI weiboShareAPI){
		mActivity=context;
        mContext=mActivity.getBaseContext();
		rootView=view;
        mWeiboShareAPI=weiboShareAPI;
		TopView = mActivity.getLayoutInflater()
				.inflate(R.layout.top_popwindow,null);
		setContentView(TopView);		
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.AnimationFade);
		setFocusable(false);
		setTouchable(true);
		setOutsideTouchable(true);
		update();
		nameView=(TextView) TopView.findViewById(R.id.menu_item_name);
		mReturnBtn=(ImageView) TopView.findViewById(R.id.menu_item_back);
		mShareBtn=(Button) TopView.findViewById(R.id.menu_item_share);
		mDownLoadView=(ImageView) TopView.findViewById(R.id.menu_item_download);
		mShareBtn.setOnClickListener(this);
		mReturnBtn.setOnClickListener(this);
		TopView.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				setFoucs();				
				return false;
			}});
	}
	
	public void setId(int id) {
		this.id = id;
	}
	public void setHpid(int hpid){
		this.Hpid=hpid;
	}
	public void setPaint(Paintings painting) {
    	this.mPainting = painting;
    	mHandler.sendEmptyMessage(MSG_PIC_ISDOWN);
    }
	
	private void setFoucs() {
		this.setFocusable(true);
	}

	public void  showTopPopupWindow(int offsety) {
				if(!isShowing()){
					showAtLocation(rootView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, offsety);
				}
	}
	public void  HideTopWindows(){
		if(isShowing()){
			dismiss();	
		}
	}
	public boolean isShow(){
		return isShowing();
	}

	/**
	 * Unlike HideTopWindows, this also drops any focus the touch listener turned on, and it
	 * dismisses without checking isShowing.
	 */
	public void Dismissing(){
		this.setFocusable(false);
		dismiss();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.menu_item_share:
			HashMap<String ,String>map=new HashMap<String,String>();
			// The source tag comes from the hpid given to setHpid, whereas the type and id below
			// come from the painting's own hpid.
			if(Hpid==0){
				map.put("source", "paintingpic");
			}else{
				map.put("source", "incubationpic");
			}
			// Type "1" marks a plain painting and "2" a hatch painting; both go to SharePopWindow
			// with a matching kind name.
			String typeid=mPainting.getHpid()==0?"1":"2";
			// A plain painting is shared and reported by the id from setId, a hatch painting, which
			// has no pid, by its hpid.
			String shareId=mPainting.getHpid()==0?""+id:""+mPainting.getHpid();
			new SharePopWindow(mActivity, rootView, mPainting.getHpid()==0?"painting":"hatchpainting", shareId, typeid,mWeiboShareAPI).ShowBotomPopupWindow(0);
			break;
		case R.id.menu_item_back:
			// Back dismisses the bar before finishing the host Activity.
			dismiss();
			mActivity.finish();
			break;
		 default:
			 break;
		}
	}
}
