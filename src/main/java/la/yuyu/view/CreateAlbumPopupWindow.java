/*
 * Shows a bottom popup that asks for an album name and a public or private choice, creates the
 * album on the server and then collects a painting into it. Saving runs CreateNewCollection, whose
 * success callback passes the new cid and a painting id to CollectPaint; only that second call, on
 * success, refreshes the caller and closes the popup. When opened from the attention view,
 * setIsAttionView(true), setCurPid and setmHandler must be called first, since the pid and the
 * update message come from them. Otherwise the pid comes from FindAcitivity and the activity must
 * be a FindAcitivity. The isClick flag blocks repeated saves while a request is pending.
 */
package la.yuyu.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;

import la.yuyu.FindAcitivity;
import la.yuyu.LoginActivity_;
import la.yuyu.MainApplication;
import la.yuyu.R;
import la.yuyu.common.CallBack;
import la.yuyu.common.CommonUtil;
import la.yuyu.common.ProtocolUtil;
import la.yuyu.common.T;

/**
 * 创建相册弹出框
 */
public class CreateAlbumPopupWindow extends PopupWindow{

	private View rootView;
	private View menuView;
	private Context mContext;
	private ImageButton TitleRightBtn,TitleLeftBtn;
	private int CurPid;
	private boolean isFromAttention=false;
	private boolean isClick = false;
	
	private Switch mswitch;
	private TextView mProText;
	private EditText mNameEt;
	
	private  Handler  mHandler;

	private  Activity mActivity;

	

	@SuppressWarnings("deprecation")
	public CreateAlbumPopupWindow(final Activity activity, View v){
		
		this.mActivity = activity;
		// Toasts, resources and preferences use this base context, while activity launches and the
		// input method service go through mActivity.
		this.mContext=this.mActivity.getBaseContext();
		this.rootView=v;
		
		Display display=activity.getWindowManager().getDefaultDisplay();
		LayoutInflater inflater = activity.getLayoutInflater();
		menuView = inflater.inflate(R.layout.create_album_menu,null);
		
		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// Half the screen height in whole pixels, e.g. 1920 * 5 / 10 = 960.
		setHeight(display.getHeight()*5/10);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//输入法弹出时调整窗口大小
	

		setAnimationStyle(R.style.DownAnimationRtoF);

		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
        
		update();

		// Fully transparent background (alpha 0), so only the inflated layout is visible.
		ColorDrawable dw=new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
	
		Toolbar title=(Toolbar)menuView.findViewById(R.id.title_bar);
		title.setBackgroundColor(mContext.getResources().getColor(R.color.popwin_content_color));
		TitleRightBtn =(ImageButton) title.findViewById(R.id.title_right_imagebutton);
		TitleRightBtn.setVisibility(View.VISIBLE);
		TitleRightBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.save_album));
		TitleLeftBtn =(ImageButton) title.findViewById(R.id.title_left_imagebutton);
		TitleLeftBtn.setVisibility(View.VISIBLE);
		TitleLeftBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.cancel_album));
		TitleLeftBtn.setOnClickListener(new View.OnClickListener() {	
             public void onClick(View v) {
					   dismiss();
				}	     
		});
		
		
		TitleRightBtn.setOnClickListener(new View.OnClickListener() {	
			  public void onClick(View v) {
			    // isClick is set before the request and cleared on a create failure or once
			    // CollectPaint gets stat 1; stat 14 replies and collect failures leave it set, so
			    // later taps do nothing.
			    if (!isClick){
				if (getAlbumName().equals("")){
					T.show(mContext,"相册名不能为空");
				}else{
				isClick = true ;
				// Privacy code sent to the server: 1 by default, 2 when the switch is checked,
				// which its label shows as private.
				int p =1;
				if (getSwtichChecked())
					p=2;			
				
				CreateNewCollection(getAlbumName(),p);
				}
			    }	    
			
		}});
		 

		TextView TitleText=(TextView)menuView.findViewById(R.id.title_text);
		TitleText.setVisibility(View.GONE);
		
		mswitch =(Switch)menuView.findViewById(R.id.switch_pro);
		mProText = (TextView)menuView.findViewById(R.id.pro_text);
		mNameEt = (EditText)menuView.findViewById(R.id.new_name_et);

		mswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					mProText.setText("私密");
				}else 
					mProText.setText("公开");
			}
		});
		
		mNameEt.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Touching the name field makes the popup focusable so the field can take keyboard
				// input; touching elsewhere in the menu turns that off. Both listeners return
				// false so the touch still reaches normal handling.
				setFoucs(true);
				mNameEt.setFocusable(true);
				mNameEt.requestFocus();
				return false;
			}});

		
		menuView.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				setFoucs(false);
				
				return false;
			}
		});

		

		setOnDismissListener(new OnDismissListener(){

			@Override
			public void onDismiss() {			
			}});
		
		 
		
	}
		
	public void HidePopupwindow(){
		if(this.isShowing())
		{this.dismiss();}
	}
	
	
	private void setFoucs(boolean b){
		setFocusable(b);
		update();
	}	

	
	/**
	 * 设置键盘消失
	 */
	@Override
	public void dismiss() {
		// The popup closes first, then the input method is toggled with HIDE_NOT_ALWAYS through
		// the activity's service.
		super.dismiss();
		
		InputMethodManager inputMsgMgr=(InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		int inputType=InputMethodManager.HIDE_NOT_ALWAYS;
		
		inputMsgMgr.toggleSoftInput(0,inputType);		
	
		
	}
	
	public void setmHandler(Handler mHandler){
		this.mHandler = mHandler;
	}

	public void setCurPid(int pid){
		this.CurPid = pid;
	}
	
	public void setIsAttionView(boolean bool){
		this.isFromAttention =bool;
	}
	
	
	public boolean getSwtichChecked(){
		return mswitch.isChecked();
	}
	
	public String getAlbumName(){
		// toString never returns null, so the text is always returned; it is not trimmed, so a
		// name of only spaces passes the empty check in the save handler.
		return (mNameEt.getText().toString()!=null)?mNameEt.getText().toString():"";
	}
	
	public void showMenuPopupWindow(int BottomMargin){
		if(!this.isShowing()){
			// Ignored while already showing; otherwise placed at the bottom centre of rootView's
			// window, raised by BottomMargin pixels.
			this.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0, BottomMargin);
			
		}
	}
	
	//创建相册
	public void CreateNewCollection(String name,int pro){
		
	
		// pro travels as the string "1" or "2". Stat 1 with msg "success" goes on to CollectPaint
		// with the returned cid; stat 14 logs out; every other reply, and a network failure,
		// clears isClick and shows the failure toast.
		ProtocolUtil.fetch_collection_create(name, pro+"", new CallBack() {

			@Override
			public void update(JSONObject jo) {
						
					if (jo.getInteger("stat") == 1) {
				
							String str = jo.getString("msg");
							if ("success".equals(str)) {
								JSONObject item = jo.getJSONObject("result");
								String cid = item.getString("cid");
								int mPid;
								// The painting id comes from setCurPid when opened from the
								// attention view, otherwise from FindAcitivity's current value.
								if (isFromAttention)
									mPid=CurPid;
								else
									mPid=FindAcitivity.getCurPid();
								//创建成功后把此画收藏在该相册上
								CollectPaint(cid,mPid+"");
								
							} else {
								isClick = false;
								T.show(mContext, "相册创建失败,请稍后再试");
							}
						
					} else if (jo.getInteger("stat") == 14) {
	
						CommonUtil.Logout(mActivity);
					} else {
						isClick = false;
						T.show(mContext, "相册创建失败,请稍后再试");
					}
					
			}

			@Override
			public void onFailure(HttpException httpException, String errorMsg) {
				isClick = false;
				T.show(mContext, "相册创建失败,请稍后再试");
			}

		});
	}
	
	public void CollectPaint(String cid,String pid){
		
		ProtocolUtil.fetch_collect_paint(pid, cid,new CallBack() {

			@Override
			public void update(JSONObject jo) {
				// Any stat 1 reply clears isClick, but only msg "success" notifies the caller and
				// closes the popup.
				if (jo.getInteger("stat")==1){
					isClick=false;				
					String str = jo.getString("msg");
					if ("success".equals(str)){
						T.show(mContext,"收藏成功,记得没事多来看看哟");	
						
						//如果从关注画界面跳转
						if (isFromAttention) {
							Message msg = new Message();
							// mHandler must have been set through setmHandler, or this send
							// throws.
							msg.what = AttentionView.MSG_UPDATE_CURPAINT;
							mHandler.sendMessage(msg);
						} else {
							FindAcitivity activity=(FindAcitivity) mActivity;	
							activity.updateView();						
						}
					  
						//关闭弹框
						HidePopupwindow();						
					}
					
				}else if(jo.getInteger("stat") == 14) {
					
					// Clears the stored auth token in memory and in the "system" preferences, then
					// opens the login screen and closes the popup.
					T.show(mContext,"请重新登录！");
					MainApplication.auth="";
					mContext.getSharedPreferences("system", Context.MODE_PRIVATE).edit().putString("auth", "").commit();
					Intent it=new Intent();
					it.setClass(mContext,LoginActivity_.class);
					mActivity.startActivity(it);
					HidePopupwindow();	
				}

			}

			@Override
			public void onFailure(HttpException httpException, String errorMsg) {
				// Only a toast: isClick stays set and the popup stays open.
				T.show(mContext, "收藏失败");
			}

		});
	}
}
