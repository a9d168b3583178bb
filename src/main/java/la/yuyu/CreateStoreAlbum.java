/*
 * Collects a name and a public or private setting for a new album, sends them through
 * ProtocolUtil.fetch_collection_create, and closes with the new album's cid on success. The radio
 * group writes 1 or 2 into promit, which stays 0 until a choice is made. The save button will not
 * send while the name is empty or promit is still 0, and any server reply shows its message as a
 * toast.
 */
package la.yuyu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;

import la.yuyu.common.CallBack;
import la.yuyu.common.ProtocolUtil;
import la.yuyu.common.T;

public class CreateStoreAlbum extends Activity {
    private Button closeBtn;
    private Button saveBtn;
    private EditText mNameEt;
    private RadioGroup mPromitGroup;

    /**
     * 0 means no choice yet, 1 public, 2 private; sent to the server as its decimal string.
     */
    private int promit = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_store_album);

        closeBtn = (Button) findViewById(R.id.CreateAlbum_closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CreateStoreAlbum.this.finish();
            }
        });

        saveBtn = (Button) findViewById(R.id.CreateAlbum_saveBtn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The name is checked first, so a form with neither a name nor a choice prompts
                // only for the name.
                if (mNameEt.getText().toString().equals("")) {
                    T
                    .show(CreateStoreAlbum.this, "相册名称不能为空！");
                    return;
                } else if (promit == 0) {
                    T.show(CreateStoreAlbum.this, "请选择相册属性！");
                    return;
                }
                // mNameEt is assigned below this listener, which works because it is read only on
                // click, after onCreate has run.
                CreateNewCollection(mNameEt.getText().toString(), promit);
            }
        });

        mNameEt = (EditText) findViewById(R.id.album_name);
        mPromitGroup = (RadioGroup) findViewById(R.id.album_promit);
        mPromitGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkId) {
                        // Ids other than the two buttons leave promit unchanged.
                        switch (checkId) {
                        case R.id.public_album_button:
                            promit = 1;
                            break;
                        case R.id.private_album_button:
                            promit = 2;
                            break;
                        }
                    }
                });
    }

    private void CreateNewCollection(String title, int promit) {
        ProtocolUtil.fetch_collection_create(title, promit + "",
                new CallBack() {

                    @Override
                    public void update(JSONObject mJsonObject) {
                        String mMsg = mJsonObject.getString("msg");
                        // getInteger yields an Integer that is unboxed here, so a reply without
                        // "stat" throws a NullPointerException.
                        int mStat = mJsonObject.getInteger("stat");
                        // Only stat 1 together with msg "success" closes the screen, returning the
                        // new cid. The server message is shown as a toast in every case.
                        if (mStat == 1 && "success".equals(mMsg)) {
                            // finish only schedules the close, so the toast below still shows
                            // after a successful create.
                            setResult(RESULT_OK, new Intent().putExtra("cid", mJsonObject.getJSONObject("result").getIntValue("cid")));
                            CreateStoreAlbum.this.finish();
                        }
                        T.show(CreateStoreAlbum.this, mMsg);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Network failures show a fixed retry-later toast and leave the form open
                        // so the user can save again.
                        T.show(CreateStoreAlbum.this, "相册创建失败,请稍后再试");

                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_create_store_album, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without any action; other items go to the default
        // handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
