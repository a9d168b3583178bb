/*
 * A bottom popup offering follow, report and cancel for one target id; the follow button and its
 * divider are hidden when isAttent is true. The constructor inflates the menu, sets its size,
 * animation, touch settings and a translucent background, and then wires the buttons.
 * ShowBotomPopupWindow toggles it, follow calls CommonUtil.addAttent, and report sends a report
 * request and shows a toast on success.
 */
package la.yuyu.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;

import la.yuyu.R;
import la.yuyu.common.CallBack;
import la.yuyu.common.CommonUtil;
import la.yuyu.common.ProtocolUtil;
import la.yuyu.common.T;

public class MinePopWindow extends PopupWindow implements View.OnClickListener {

	private Button addBtn, reportBtn, cancelBtn;
	private String reportType = "4";

	private Context mContext;
	private View rootView;
	private String id;
	private boolean isAttent;
	private View attentLine;

	public MinePopWindow(Context context, View view, String id, boolean isAttent) {
		super();
		mContext = context;
		rootView = view;
		this.id = id;
		this.isAttent = isAttent;

		View popView = LayoutInflater.from(mContext).inflate(
				R.layout.mine_pop, null);
		setContentView(popView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT); // 设置弹出窗体的宽
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.DownAnimationFade);
		// The focus setting here is replaced below; the later setFocusable(true) is the one in
		// effect.
		setFocusable(false);
		setTouchable(true);
		setOutsideTouchable(true);
		this.update();
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true); // menu菜单获得焦点 如果没有获得焦点menu菜单中的控件事件无法响应
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		setBackgroundDrawable(dw);
		initView(popView);
	}

	/**
	 * Toggles: shows the popup anchored to the bottom centre of rootView, x pixels up, or
	 * dismisses it if it is already showing.
	 */
	public void ShowBotomPopupWindow(int x) {
		if (!this.isShowing())//show弹出
		{//到最底部的一个view中 
			this.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, x);
		} else {
			this.dismiss();
		}
	}

	public void initView(View view) {
		addBtn = (Button) view.findViewById(R.id.mine_pop_attent);
		attentLine = view.findViewById(R.id.mine_pop_attent_line);
		reportBtn = (Button) view.findViewById(R.id.mine_pop_report);
		cancelBtn = (Button) view.findViewById(R.id.mine_pop_cancel);
		if(isAttent){
			addBtn.setVisibility(View.GONE);
			attentLine.setVisibility(View.GONE);
		}
        
		addBtn.setOnClickListener(this);
		reportBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_pop_attent:
			// The popup stays open after following.
			CommonUtil.addAttent(mContext, id + "");
			break;
		case R.id.mine_pop_report:
			report();
			break;
		case R.id.mine_pop_cancel:
			dismiss();
			break;
		}
	}
	
	/**
	 * Sends report type "4" with the target id; stat 1 shows a success toast, stat 14 logs out,
	 * and network failures are silent.
	 */
	private void report(){
		ProtocolUtil.fetch_report(reportType, id, new CallBack(){

			@Override
			public void update(JSONObject jsonObject) {
				if(jsonObject.getInteger("stat") == 1)
				{
					T.show(mContext, mContext.getString(R.string.report_success));				
				}else if(jsonObject.getInteger("stat")==14){
            		CommonUtil.Logout(mContext);
            	}
			}			

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		
		});
	}


}
