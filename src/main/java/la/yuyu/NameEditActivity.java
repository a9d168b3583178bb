/*
 * A single screen edits one user profile field, chosen by the "key" extra: name, signature,
 * password or hobby. onCreate shows the matching layout and fills it from the "text" or "type"
 * extra. onClick routes the save button or a hobby row to the matching save method. Name edits go
 * straight back to the caller as an activity result. Signature, hobby and password changes go to
 * the server through ProtocolUtil first. In every callback, stat 1 means success and stat 14 logs
 * the user out.
 */
package la.yuyu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;

import la.yuyu.common.CallBack;
import la.yuyu.common.CommonUtil;
import la.yuyu.common.ProtocolUtil;
import la.yuyu.common.T;
import la.yuyu.view.BaseActivity;

public class NameEditActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton mKeyBack;
	private EditText mNameEt;
	private Button mSaveBtn;
	/**
	 * Filled from the password fields on each SavePassword call and passed to the password request
	 * in new, old order.
	 */
	private String TheOldPassWDTXT, TheNewPassWDTXT;
	private EditText mOldPasswdEt, mNewPasswdEt, mConfirmNewPasswdET;
	private EditText mSingatureEt;
	
	/**
	 * The mode taken from the "key" extra; onCreate and onClick both call equals on it, so the
	 * extra must be present.
	 */
	private String KeyValue;
	/**
	 * The "text" extra, used only as the starting text of the name or signature field.
	 */
	private String mContentTxt;
	private LinearLayout mNameLayout;
	private LinearLayout mPasswdLayout;
	private LinearLayout mSingatureLayout;
	private LinearLayout mHobbyLayout;
	private TextView mTitleTxt;
	
	private Toolbar mToolbar;
	
	private RelativeLayout mZaiLayout;
	private ImageView mZaiImage;
	private RelativeLayout mFuLayout;
	private ImageView mFuImage;
	private RelativeLayout mDaLayout;
	private ImageView mDaImage;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.name_edit);
		Intent intent = getIntent();
		KeyValue = intent.getStringExtra("key");
		mContentTxt = intent.getStringExtra("text");
		mNameLayout =(LinearLayout)findViewById(R.id.name_layout);
		mNameEt = (EditText) findViewById(R.id.new_name_et);
		// Focus is restored on touch and false is returned, so the EditText still handles the same
		// touch and places the cursor.
		mNameEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
            	mNameEt.setFocusable(true);
            	mNameEt.setFocusableInTouchMode(true);
            	mNameEt.requestFocus();
                return false;
            }

        });
	
		mSingatureLayout = (LinearLayout)findViewById(R.id.singature_layout);
		mSingatureEt = (EditText) findViewById(R.id.new_singature_et);
		mSingatureEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
            	mSingatureEt.setFocusable(true);
            	mSingatureEt.setFocusableInTouchMode(true);
            	mSingatureEt.requestFocus();
                return false;
            }

        });
		
		mPasswdLayout = (LinearLayout)findViewById(R.id.passwd_layout);
		mOldPasswdEt = (EditText)findViewById(R.id.old_passwd_et);
		mNewPasswdEt = (EditText)findViewById(R.id.new_passwd_et);
		mConfirmNewPasswdET = (EditText)findViewById(R.id.new_passwd_confire_et);
		
		mTitleTxt = (TextView)findViewById(R.id.setting_title);
		mKeyBack = (ImageButton) findViewById(R.id.setting_person_backBtn);
		mSaveBtn = (Button) findViewById(R.id.setting_person_save);
		
		mKeyBack.setOnClickListener(this);
		mSaveBtn.setOnClickListener(this);
		
		mHobbyLayout = (LinearLayout)findViewById(R.id.hobby_layout);
		mZaiLayout = (RelativeLayout)findViewById(R.id.zai_layout);
		mZaiLayout.setOnClickListener(this);
		mFuLayout = (RelativeLayout)findViewById(R.id.fu_layout);
		mFuLayout.setOnClickListener(this);
		mDaLayout = (RelativeLayout)findViewById(R.id.da_layout);
		mDaLayout.setOnClickListener(this);
		
		// Check marks for the three hobby rows; a row click shows its own mark and hides the other
		// two.
		mZaiImage = (ImageView)findViewById(R.id.right_image);
		mFuImage = (ImageView)findViewById(R.id.right_image1);
		mDaImage = (ImageView)findViewById(R.id.right_image2);
	
		// Each branch shows one of the four layouts and hides the rest; a key outside these four
		// leaves every layout as inflated and the title unset.
		if(KeyValue.equals("name")){
			mNameLayout.setVisibility(View.VISIBLE);
			mPasswdLayout.setVisibility(View.GONE);
			mSingatureLayout.setVisibility(View.GONE);
			mHobbyLayout.setVisibility(View.GONE);
			mTitleTxt.setText(R.string.name_edit);
			mNameEt.setText(mContentTxt);
            // Starts non-focusable so the field is not focused when the screen opens; the touch
            // listener turns focus back on.
            mNameEt.setFocusable(false);
		}else if(KeyValue.equals("singature")){
			mNameLayout.setVisibility(View.GONE);
			mPasswdLayout.setVisibility(View.GONE);
			mSingatureLayout.setVisibility(View.VISIBLE);
			mHobbyLayout.setVisibility(View.GONE);
			mTitleTxt.setText(R.string.singature_edit);
			mSingatureEt.setText(mContentTxt);
			mSingatureEt.setFocusable(false);
		}else if(KeyValue.equals("passwd")){
			mNameLayout.setVisibility(View.GONE);
			mPasswdLayout.setVisibility(View.VISIBLE);
			mSingatureLayout.setVisibility(View.GONE);
			mHobbyLayout.setVisibility(View.GONE);
			mTitleTxt.setText(R.string.set_new_passwd);
		}else if(KeyValue.equals("hobby")){
			// In hobby mode "1", "2" and "3" show the matching check image; any other value,
			// or none, shows none.
			String type = intent.getStringExtra("type");
			mNameLayout.setVisibility(View.GONE);
			mPasswdLayout.setVisibility(View.GONE);
			mSingatureLayout.setVisibility(View.GONE);
			mHobbyLayout.setVisibility(View.VISIBLE);
			if("1".equals(type))
				mZaiImage.setVisibility(View.VISIBLE);
			else if("2".equals(type))
				mFuImage.setVisibility(View.VISIBLE);
			else if("3".equals(type)) 
				mDaImage.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The save button acts only in name, signature and password mode, because hobby mode saves on
	 * each row click, updating the marks before the server replies.
	 */
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.setting_person_backBtn:
				keyBack();
				break;
			case R.id.setting_person_save:
				if(KeyValue.equals("name")){
					KeySave();
				}else if(KeyValue.equals("singature")){
					KeySave();
				}else if(KeyValue.equals("passwd")){
					SavePassword();
				}
				break;
			case R.id.zai_layout:
            	mZaiImage.setVisibility(View.VISIBLE);
            	mFuImage.setVisibility(View.GONE);
            	mDaImage.setVisibility(View.GONE);
            	saveHobby("1");
            	break;
            case R.id.fu_layout:
            	mZaiImage.setVisibility(View.GONE);
            	mFuImage.setVisibility(View.VISIBLE);
            	mDaImage.setVisibility(View.GONE);
            	saveHobby("2");
            	break;
            case R.id.da_layout:
            	mZaiImage.setVisibility(View.GONE);
            	mFuImage.setVisibility(View.GONE);
            	mDaImage.setVisibility(View.VISIBLE);
            	saveHobby("3");
            	break;
		}
	}
	/**
	 * If any field is empty, the method returns with no message. A matching confirmation sends the
	 * request; a mismatch shows a message and closes the screen.
	 */
	private void SavePassword(){
		TheNewPassWDTXT = mNewPasswdEt.getText().toString();
		TheOldPassWDTXT = mOldPasswdEt.getText().toString();
		String confirmPasswdTxt = mConfirmNewPasswdET.getText().toString();
		if (TheNewPassWDTXT.equals("") || TheOldPassWDTXT.equals("") || confirmPasswdTxt.equals("") ) {
			return;
		} else if (mConfirmNewPasswdET.getText().toString().equals(TheNewPassWDTXT)) {
			ProtocolUtil.fetch_person_modidfypasswd(TheNewPassWDTXT, 
					TheOldPassWDTXT, new CallBack() {
				@Override
				public void update(JSONObject re) {
					// On stat 1 the returned token replaces MainApplication.auth and is written to
					// the "system" preferences under "auth". Other codes besides 14 leave the
					// screen open.
					int resCode = re.getInteger("stat");
					if (resCode == 1) {
						T.show(NameEditActivity.this,re.getString("msg"));
						MainApplication.auth = re.getJSONObject("result").getString("token");
						getSharedPreferences("system", MODE_PRIVATE).edit().putString("auth", MainApplication.auth).commit();
						keyBack();
					} else if (resCode == 14) {
						CommonUtil.Logout(NameEditActivity.this);
					}
				}
				@Override
				public void onFailure(HttpException e, String msg) {}
			});
		} else {
			T.show(NameEditActivity.this,"二次输入的密码不一致，请重试");
			keyBack();
		}
	}
	/**
	 * A name change returns under "user_name" with RESULT_OK and makes no network call; a
	 * signature change waits for the server.
	 */
	private void KeySave(){
		if(KeyValue.equals("name")){
			Intent intent = new Intent();
			intent.putExtra("user_name", mNameEt.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
		}else if(KeyValue.equals("singature")){
			saveSingature();
		}
	}
	private void keyBack() {
		finish();
	}
	/**
	 * The null check guards only getText; an empty signature is still sent under the field "sign".
	 */
	private void saveSingature(){
		if(null == mSingatureEt.getText())
			return;
		ProtocolUtil.fetch_person_modifydata(
				"sign", 
				mSingatureEt.getText().toString(), 
				new CallBack(){
					public void update(JSONObject jsonObject) {
						int resCode = jsonObject.getInteger("stat");
						if(resCode == 1){
							String msg = jsonObject.getString("msg");
							if(msg.equals("success")){
								Intent intent = new Intent();
								// The field is read again when the response arrives, so the result
								// carries the text shown at that moment.
								intent.putExtra("user_sign", mSingatureEt.getText().toString());
								setResult(RESULT_OK, intent);
								finish();
							}
						} else if(resCode == 14){
		                    CommonUtil.Logout(NameEditActivity.this);
		                }
					};
					@Override
					public void onFailure(HttpException e, String s) {
						T.show(NameEditActivity.this,"签名修改失败！");
					}
			});
	}
	/**
	 * type is final so the callback can map it to a label; any value other than "1", "2" or "3"
	 * yields an empty label.
	 */
	private void saveHobby(final String type){
		ProtocolUtil.fetch_person_modifydata(
				"hobby",
				type, 
				new CallBack(){
					public void update(JSONObject jsonObject) {
						int resCode = jsonObject.getInteger("stat");
						if(resCode == 1){
							String msg = jsonObject.getString("msg");
							// Success needs both stat 1 and msg "success"; stat 1 with any other
							// msg neither finishes nor shows anything.
							if(msg.equals("success")){
								Intent intent = new Intent();
								String hobbystr = "";
								if(type.equals("1"))
									hobbystr = "宅向";
								else if(type.equals("2"))
									hobbystr = "腐向";
								else if(type.equals("3"))
									hobbystr = "大众";
									
								intent.putExtra("hobby", hobbystr);
								setResult(RESULT_OK, intent);
								finish();
							}
						} else if(resCode == 14){
		                    CommonUtil.Logout(NameEditActivity.this);
		                }
					};
					@Override
					public void onFailure(HttpException e, String s) {
						T.show(NameEditActivity.this,"喜好修改失败！");
					}
			});
	}

}
