/*
 * Shows a pull-to-refresh list of paintings inside a RelativeLayout. The constructor inflates the
 * layout, takes the inner ListView and requests one page of paintings through
 * ProtocolUtil.fetch_follow. The response is parsed into mDataList and a message is posted to
 * mHandler, which then does the list work. The first successful response creates the list and
 * sends MSG_PAINT_DATA_FRESH, and later ones append to the same list and send
 * MSG_PAINT_DATA_NOTIFY. A stat of 14 logs the user out.
 */
package la.yuyu.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

import la.yuyu.GridAdapter;
import la.yuyu.R;
import la.yuyu.common.CallBack;
import la.yuyu.common.CommonUtil;
import la.yuyu.common.ProtocolUtil;
import la.yuyu.model.Paintings;

public class PaintView extends RelativeLayout {

	private Context mContext;

	private final static int MSG_PAINT_DATA_INIT = 1;
	private final static int MSG_PAINT_DATA_FRESH = 2;
	private final static int MSG_PAINT_DATA_NOTIFY = 3;
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private GridAdapter mAdapter;
	private List<Paintings> mDataList;
	private String jsonStr;
	
	/**
	 * Sent as the page number, converted to a string in loadData.
	 */
	private int pageId = 1;
	/**
	 * Page size, sent as a string next to pageId.
	 */
	private int pagenum = 5;
	
	public PaintView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public void init(){
		
		View view = LayoutInflater.from(mContext).inflate(R.layout.paintview, null);

		mPullListView = (PullToRefreshListView)view.findViewById(R.id.content_paint_pull);
		mListView = mPullListView.getRefreshableView();
		loadData();
		addView(view);
	}
	
	public void loadData(){
		
		// The callback only changes the list when stat is 1 and msg is "success"; onFailure does
		// nothing, so a failed request leaves the view as it was.
		ProtocolUtil.fetch_follow(""+pageId, ""+pagenum, new CallBack() {
			
			@Override
			public void onFailure(HttpException e, String s) {
			}
			
			@Override
			public void update(JSONObject jsonObject) {
				String jsonStrs = jsonObject.toJSONString();
				if(jsonObject.getInteger("stat")==1){
					if(jsonObject.getString("msg").equals("success")){
						JSONObject resultObject = jsonObject.getJSONObject("result");
	                	if(resultObject!=null){
	                		JSONArray paintObject =resultObject.getJSONArray("paintings");	
	                		if(paintObject != null){
	                			jsonStr = paintObject.toJSONString();
	                		}
	                		// A null list marks the first successful response: it is created and
	                		// bound. Later responses are appended to the same object so the
	                		// adapter sees the growth, for example 5 items then 10 after a second
	                		// page.
	                		if(mDataList == null){
	                			 mDataList = JSON.parseArray(jsonStr,Paintings.class);    
	                			 mHandler.sendEmptyMessage(MSG_PAINT_DATA_FRESH);
	                		}else{
			                     mDataList.addAll(JSON.parseArray(jsonStr,Paintings.class)); 
			                     mHandler.sendEmptyMessage(MSG_PAINT_DATA_NOTIFY);
	                		}
	                		
		                }
	                }
					else {
						String msg = jsonObject.getString("msg");
	                	
					}
				}else if(jsonObject.getInteger("stat")==14){
					CommonUtil.Logout(mContext);
				}
				

			}
		});
	}
	
	public void bundleAdapter(){
		
	}
	
	/**
	 * The no-argument Handler is bound to the looper of the thread that builds this view, so the
	 * list and adapter work requested from the callback runs on that thread.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case MSG_PAINT_DATA_INIT:{
				loadData();
			}break;
			case MSG_PAINT_DATA_FRESH:{
				bundleAdapter();
			}break;
			// Also ends the pull-to-refresh indicator after the appended rows are shown.
			case MSG_PAINT_DATA_NOTIFY:{
				mAdapter.notifyDataSetChanged();
				mPullListView.onRefreshComplete();
			}break;
			}
		}
	};
}
