/*
 * Bottom popup that lists the user's collections so a painting can be added to one of them. The
 * constructor sets the window to half the screen height and requests the collections with
 * fetch_collection_minefavorite. The first successful response builds an AlbumAdapter over them.
 * Tapping an album calls CollectPaint with that album's cid and a painting id; isFromAttention
 * decides whether the id comes from setCurPid or from FindAcitivity.getCurPid. The same flag
 * decides whether success is reported to the caller's Handler or to FindAcitivity.updateView. The
 * "create collection" row hides the popup and sends MSG_START_CREATE to that Handler.
 */
package la.yuyu.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

import la.yuyu.FindAcitivity;
import la.yuyu.LoginActivity_;
import la.yuyu.MainApplication;
import la.yuyu.R;
import la.yuyu.common.CallBack;
import la.yuyu.common.ImageUtil;
import la.yuyu.common.ProtocolUtil;
import la.yuyu.common.T;
import la.yuyu.eventbus.Event;
import la.yuyu.model.Collection;

public class StorePopupWindow extends PopupWindow{

	private Context mContext;
	private Activity mActivity;
	private LinearLayout mCreateCollection;
	private RecyclerView myStoreAlbum;
	private View rootView;
	private AlbumAdapter myAdapter;
	private View StoreView;
	private List<Collection> mDataList;
	private String jsonStr;
	//点击收藏的作品id
	private int CurPid = 0;
	
	/**
	 * Set through setIsAttionView before a click. It selects where the painting id comes from and
	 * who is told about a successful collect.
	 */
	private boolean isFromAttention = false;
	
	/**
	 * Supplied by the caller, which receives the create and update messages from this popup.
	 */
	private Handler mHandler;
	
	public StorePopupWindow(Activity activity,View v, Handler handler) {
		super();
		mActivity = activity;
		mContext = activity.getBaseContext();
		rootView = v;
		mHandler = handler;
		//获取屏幕分辨率
		WindowManager wm = activity.getWindowManager();
		Display display = wm.getDefaultDisplay();
		
		StoreView = activity.getLayoutInflater().inflate(R.layout.store_layout, null);
		setContentView(StoreView);

		setWidth(LayoutParams.MATCH_PARENT);
		// Half the display height, so a 1920-pixel screen gives a 960-pixel popup.
		setHeight(display.getHeight()*5/10);
		setAnimationStyle(R.style.DownAnimationRtoF);
		setFocusable(true);
		setOutsideTouchable(true);
		update();

		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
		mCreateCollection = (LinearLayout)StoreView.findViewById(R.id.create_new_collection);
		
		mCreateCollection.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup is hidden before the caller is asked to start creating a collection.
				HideStorePopupwindow();
				Message msg = new Message();
				msg.what = AttentionView.MSG_START_CREATE;
				mHandler.sendMessage(msg);
			}
		});
		
		myStoreAlbum = (RecyclerView)StoreView.findViewById(R.id.store_album);
		myStoreAlbum.setHasFixedSize(true);
		myStoreAlbum.setFocusable(true);
		LinearLayoutManager usrManager = new LinearLayoutManager(mContext);
		usrManager.setOrientation(LinearLayoutManager.VERTICAL);
		myStoreAlbum.setLayoutManager(usrManager);
		// Called after the layout manager is attached, so bundleAdapter can set the adapter on a
		// ready RecyclerView.
		LoadData();
		
		// Returning false lets the touch continue to child views after focusability is set again.
		StoreView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setFoucs();
				return false;
			}
		});
	}
	
	public void setCurPid(int pid){
		CurPid = pid;
	}
	
	public void setIsAttionView(boolean bool){
		isFromAttention = bool;
	}
	private void setFoucs(){
		setFocusable(true);
	}
	private void LoadData() {
		ProtocolUtil.fetch_collection_minefavorite(new CallBack() {
			
			@Override
			public void onFailure(HttpException e, String s) {
			}
			
			@Override
			public void update(JSONObject jsonObject) {
				String jsonStrs = jsonObject.toJSONString();
				if(jsonObject.getInteger("stat")==1){
					if(jsonObject.getString("msg").equals("success")){
						JSONArray resultObject =jsonObject.getJSONArray("result");
	                	if(resultObject!=null){
	                		jsonStr = resultObject.toJSONString();
	                		 // Only the first successful response creates the list and adapter;
	                		 // later calls find the list already set and change nothing.
	                		 if(mDataList == null){
	                			 mDataList = JSON.parseArray(jsonStr,Collection.class);    
	                			 bundleAdapter();
	                		}
	                		
		                }
	                }
					else {
						String msg = jsonObject.getString("msg");
					}
				}
				
			}
		});
		
	}
		
	/**
	 * 收藏作品
	 */
	public void CollectPaint(String cid,int pid){
		// The painting id comes first and the collection id second, both sent as strings.
		ProtocolUtil.fetch_collect_paint(""+pid, ""+cid, new CallBack() {
			
			@Override
			public void onFailure(HttpException e, String s) {
				T.show(mContext, "收藏失败");
			}
			
			@Override
			public void update(JSONObject jsonObject) {
				String msg = jsonObject.getString("msg");
				if(jsonObject.getInteger("stat")==1){
					if("success".equals(jsonObject.getString("msg"))){
						Event e = new Event(null, 2);
						// In the else branch the activity is cast to FindAcitivity, so outside the
						// attention flow this popup must be opened from that activity.
						if(isFromAttention){
							//跳转过来的
							HideStorePopupwindow();
							Message msg1 = new Message();
							msg1.what = AttentionView.MSG_UPDATE_CURPAINT;
							mHandler.sendMessage(msg1);
						}else{
							((FindAcitivity)mActivity).updateView();
						}
						T.show(mContext, "收藏成功,记得没事多来看看哟");
						dismiss();
					}
				}
				else if(jsonObject.getInteger("stat")==14){
					//token失效
					T.show(mContext, "请重新登录！");
					// The token is cleared in memory and in the stored preferences before the login
					// screen is opened.
					MainApplication.auth = "";
					mContext.getSharedPreferences("system", Context.MODE_PRIVATE).edit().putString("auth", "").commit();
					Intent it = new Intent();
					it.setClass(mContext, LoginActivity_.class);
					mActivity.startActivity(it);
				}
				
			}
			});
	}
	
	/**
	 * Wraps the same list object that LoadData filled.
	 */
	private void bundleAdapter(){

		myAdapter = new AlbumAdapter(mContext, mDataList);
		myStoreAlbum.setAdapter(myAdapter);
		myAdapter.notifyDataSetChanged();
		
	}
	
	/**
	 * Unlike the share popup this does not toggle, so a call while the popup is showing does
	 * nothing.
	 */
	public void showStorePopupWindow(int X){
		if(!isShowing()){
			showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, X);			
		}
		
	}
	
	public void HideStorePopupwindow(){
		if(isShowing()){
			dismiss();
		}
	}
	
	
	
	/**
	 * An inner class, so click handlers read the outer CurPid and isFromAttention and call the
	 * outer CollectPaint.
	 */
	public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.RecyclerViewHoder>{
		
		private Context mContext;
		private int CurPosition;
		
		private List<Collection> mDataList;
		
		public AlbumAdapter(Context cn,List<Collection> list){
			mDataList = list;
			mContext = cn;
		}

		@Override
		public int getItemCount() {
			// The list is never null here because the adapter is only built after it has been
			// parsed.
			return mDataList.size();
		}

		@Override
		public RecyclerViewHoder onCreateViewHolder(ViewGroup viewGroup, int i) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.collect_album_item, viewGroup, false);
			RecyclerViewHoder holder = new RecyclerViewHoder(view);
			holder.imageView = (ImageView)view.findViewById(R.id.album_item_img);
			holder.nameText = (TextView)view.findViewById(R.id.item_text);
			holder.numText = (TextView)view.findViewById(R.id.num_text);
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerViewHoder viewHolder, final int i) {
			CurPosition = i;
			// Every Collection is expected to carry a painting whose image type and URL drive the
			// thumbnail; 0 and 3 are passed to ImageUtil unchanged.
			int type = mDataList.get(i).getPainting().getImageViewType();
			ImageUtil.display(mContext, viewHolder.imageView, mDataList.get(i).getPainting().getImageUrl(),0,3,type);
			viewHolder.nameText.setText(mDataList.get(i).getTitle());
			// The count gets a "p" suffix, so 12 paintings show as "12p".
			viewHolder.numText.setText(mDataList.get(i).getPaintingNum()+"p");
			// The listener is replaced on every bind, and it captures the bound position i, so a
			// tap collects into the album that was at that position.
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The painting id is read when the tap happens, not when the row is bound.
					int mPid = 0;
					if(isFromAttention){
						mPid = CurPid;
					}else{
						mPid = FindAcitivity.getCurPid();
					}
					String mCid = mDataList.get(i).getCid();
					
					CollectPaint(mCid, mPid);
				}
			});
		}

		
		/**
		 * Its fields are filled in onCreateViewHolder, not in this constructor.
		 */
		public class RecyclerViewHoder extends RecyclerView.ViewHolder{
			public TextView nameText;
			public ImageView imageView;
			public TextView numText;
			
			public RecyclerViewHoder(View itemView) {
				super(itemView);
			}
		}
		
	}
}
