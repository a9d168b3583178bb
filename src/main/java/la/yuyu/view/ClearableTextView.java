/*
 * Wraps an auto-complete search box with a clear button and a cancel button, and turns typing into
 * suggestions fetched from the server. Each non-empty text change calls loadSearchPrompt, whose
 * callback fills the shared prompt list and posts MSG_SEARCH_PROMPT to mHandler. handleMessage
 * then runs bundleAdapter, which binds that list and opens the drop-down. Picking a suggestion or
 * pressing the keyboard action both start SearchActivity with a "content" extra. Focus and text
 * callbacks keep the clear button shown only while the box is focused and holds text.
 */
package la.yuyu.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import la.yuyu.R;
import la.yuyu.SearchActivity;
import la.yuyu.common.CallBack;
import la.yuyu.common.CommonUtil;
import la.yuyu.common.ProtocolUtil;

/**
 * 自定义控件，包含输入框，取消按钮并设置焦点监听事件
 */
public class ClearableTextView extends LinearLayout implements
		View.OnClickListener, TextWatcher, View.OnFocusChangeListener {

	private AutoCompleteTextView mEditText;
	private ImageButton mClearButton;
	private Button mSearchCancel;
	private Context mContext;
	private InputMethodManager imm;
	
	private List<String> prompt;
	
	private static final int MSG_SEARCH_PROMPT = 1;

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the view; bundleAdapter therefore touches the widget there rather than on whatever thread
	 * the network callback uses.
	 */
	private Handler  mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SEARCH_PROMPT:
				// bundle-adapter
				bundleAdapter();
				break;
			}
		}
	};
	
	public AutoCompleteTextView getmEditText() {
		return mEditText;
	}

	public void setmEditText(AutoCompleteTextView mEditText) {
		this.mEditText = mEditText;
	}

	public Button getmSearchCancel() {
		return mSearchCancel;
	}

	public void setmSearchCancel(Button mSearchCancel) {
		this.mSearchCancel = mSearchCancel;
	}

	public ClearableTextView(Context context) {
		super(context);
		mContext = context;
		initViews(context);
	}

	public ClearableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initViews(context);
	}

	public ClearableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initViews(context);
	}

	/**
	 * Inflates without a parent, so the layout params of the inflated root are dropped and
	 * replaced by lp when it is added as this layout's child.
	 */
	private void initViews(Context context) {
		View root = LayoutInflater.from(context).inflate(
				R.layout.layout_clearable_textview, null);
		mEditText = (AutoCompleteTextView) root
				.findViewById(R.id.clearable_edit);
		mClearButton = (ImageButton) root.findViewById(R.id.clearable_btn);

		mSearchCancel = (Button) root.findViewById(R.id.search_cancel);
		imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

		

		// 监听文本框内容变化
		mEditText.addTextChangedListener(this);
		// 添加焦点监听事件
		mEditText.setOnFocusChangeListener(this);
		// 监听点击事件
		mEditText.setOnClickListener(this);
		mClearButton.setOnClickListener(this);
		mSearchCancel.setOnClickListener(this);

		// 更改光标位置
		mEditText.setCursorVisible(false);
		// The cursor stays hidden until the first touch; returning false lets the touch go on to
		// normal text-field handling, so focus and selection still work.
		mEditText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				mEditText.setCursorVisible(true);
				return false;
			}
		});

		mEditText.setThreshold(1);//Will start working from first character
		
		mEditText.setImeOptions(EditorInfo.IME_ACTION_SEND);  
		
		//监听键盘中的搜索按钮，执行搜索操作，跳转至搜索结果界面
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
            @Override  
            public boolean onEditorAction(TextView v, int actionId,  
                    KeyEvent event) {  
                boolean handled = false;  
                // Accepts either the send action set above or a hardware Enter key; the text is
                // sent as-is, so an empty box still opens SearchActivity with empty content.
                if (actionId == EditorInfo.IME_ACTION_SEND  
                        || (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {  
                	MobclickAgent.onEvent(mContext, "searchbutton");
					Intent intent = new Intent(mContext, SearchActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("content", v.getText().toString());
					intent.putExtras(bundle);
					mContext.startActivity(intent);
                    handled = true;
                }  
                return handled;  
            }  
        }); 
	
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		lp.gravity=Gravity.CENTER_VERTICAL;
		 
		addView(root,lp);

		// Keeps the clear button hidden until refreshClearButtonState finds focused, non-empty
		// text.
		displayClearButton(false);
	}
	
	//获取搜索提示内容
	public void loadSearchPrompt(String content) {

		// Outcomes by stat: 1 with msg "success" replaces prompt with a new list; 14 logs the user
		// out and leaves prompt alone; any other value appends the fixed placeholder to the
		// existing list, creating it if null. A network failure does nothing, so the drop-down
		// keeps its previous contents.
		ProtocolUtil.fetch_search_prompt(content, new CallBack() {

			@Override
			public void update(JSONObject jo) {

				if (jo.getInteger("stat") == 1
						&& jo.getString("msg").equals("success")) {
					JSONArray ray = jo.getJSONArray("result");
					if (ray != null) {
						prompt = new ArrayList<String>();
						// An empty result array still yields one entry, the fixed placeholder; a
						// missing array changes nothing and posts no message.
						if(ray.size()>0){
							List<String>promptTemp = JSON.parseArray(ray.toJSONString(), String.class);
							for(int i=0;i<promptTemp.size();i++){
								// Keeps only the characters from index 12 up to two before the
								// end; for a 20-character element that is indices 12 to 17, six
								// characters. An element shorter than 14 characters makes
								// substring throw.
								prompt.add(promptTemp.get(i).substring(12, promptTemp.get(i).length()-2));
							}
							mHandler.sendEmptyMessage(MSG_SEARCH_PROMPT);
						}else{
							prompt.add("\u54bb\u301c\uff5e\u8fd9\u2fa5\u662f\u65f6\u7a7a\u5939\u7f1d\u4e48\uff1f");
							mHandler.sendEmptyMessage(MSG_SEARCH_PROMPT);
						}
							 
					}
				} else if (jo.getInteger("stat") == 14) {

					CommonUtil.Logout(mContext);
				} else {
					if (prompt == null) {
						prompt = new ArrayList<String>();
					}
					prompt.add("\u54bb\u301c\uff5e\u8fd9\u2fa5\u662f\u65f6\u7a7a\u5939\u7f1d\u4e48\uff1f");
					mHandler.sendEmptyMessage(MSG_SEARCH_PROMPT);
				}
			}

			@Override
			public void onFailure(HttpException httpException, String errorMsg) {

			}

		});

	}
	
	//绑定adapter
	public void bundleAdapter() {
		
		// A new adapter is built over the current prompt list each time; clicks take the item that
		// the adapter shows at that position, which typing may have filtered.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.pop_list_item,R.id.pop_item_text, prompt);
		mEditText.setAdapter(adapter);
		// Opens the list as soon as data arrives instead of waiting for the next keystroke.
		mEditText.showDropDown();
		mEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent = new Intent(mContext, SearchActivity.class);
						intent.putExtra("content", adapter.getItem(position));
						
						mContext.startActivity(intent);
				
			}
		});
	
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		 // Places the drop-down from the box's window coordinates. With x = 30 and y = 100, the
		 // horizontal offset is the padding minus 30, pulling the list back toward the window's
		 // left edge, and the vertical offset is 100 - 30 + 40 = 110. mContext must be an
		 // AppCompatActivity or the cast throws.
		 DisplayMetrics metric = new DisplayMetrics();
         ((AppCompatActivity) mContext). getWindowManager().getDefaultDisplay().getMetrics(metric);
         int width = metric.widthPixels; // 屏幕宽度（像素）
         int[] location = new int[2];
         mEditText.getLocationInWindow(location);
         int height =40;
         int x=location[0];
         int y=location[1];

         mEditText.setDropDownHorizontalOffset(-x+getResources().getDimensionPixelOffset(R.dimen.view_padding));
         mEditText.setDropDownWidth(width);//Customize the auto-completetextview width 
         mEditText.setDropDownVerticalOffset(y-x+height);
         
        super.onWindowFocusChanged(hasWindowFocus);
	}
 
	

	@Override
	public void onClick(View v) {
		// Clearing fires the TextWatcher callbacks, which hide the clear button again;
		// onTextChanged then sees an empty string and fetches nothing.
		if (mClearButton == v) {
			mEditText.getText().clear();
			displayClearButton(false);
		}else if(mSearchCancel == v){
			//搜索页面点击取消按钮，恢复默认界面
			 mEditText.getText().clear();
			 mEditText.setCursorVisible(false);
			 mSearchCancel.setVisibility(View.GONE);
			 imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0); //强制隐藏键盘
		}else if(mEditText == v){
			 mSearchCancel.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		refreshClearButtonState();
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		refreshClearButtonState();

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		refreshClearButtonState();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every non-empty change, including each typed character, starts its own request; clearing
		// the box requests nothing.
		String	inputText = s.toString();
		if(!"".equals(inputText)){
			loadSearchPrompt(inputText);
			
		}

	
	}

	private void refreshClearButtonState() {
		String input = mEditText.getText().toString();
		// When the box is focused and holds text, the cursor and the cancel button are made
		// visible along with the clear button.
		if (mEditText.isFocused() & !TextUtils.isEmpty(input)) {
			mEditText.setCursorVisible(true);
			displayClearButton(true);
		} else {
			displayClearButton(false);
		}
	}

	/**
	 * 
	 * @param isDisplay
	 *            清除按钮是否可见
	 */
	public void displayClearButton(boolean isDisplay) {
		
		// Hiding uses INVISIBLE, so the button keeps its layout space and the text box does not
		// shift. The cancel button is only shown here; onClick is where it gets hidden.
		if (isDisplay) {
			if (mClearButton.getVisibility() != View.VISIBLE){
				mClearButton.setVisibility(View.VISIBLE);
			}
			if(mSearchCancel.getVisibility() != View.VISIBLE){
				mSearchCancel.setVisibility(View.VISIBLE);
			}
			  
		} else {
			if (mClearButton.getVisibility() != View.INVISIBLE)
				mClearButton.setVisibility(View.INVISIBLE);
		}
	}
}
