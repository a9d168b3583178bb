/*
 * Shows the user agreement text fetched from the server, with the app's version name. onCreate
 * sets up the toolbar, finds both text views, starts LoadData, whose callback fills the content
 * view, and then writes the version from getVersion.
 */
package la.yuyu;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;

import la.yuyu.common.CallBack;
import la.yuyu.common.ProtocolUtil;
import la.yuyu.view.BaseActivity;

public class UserProtocolActivity extends BaseActivity{

    private Toolbar mToolbar;
    private ImageButton mImageBtn;
    private TextView mVersionNum;
    private TextView mProtocolContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_protocol);

        initToolbar();

        // Both views are found before LoadData starts, so its callback has mProtocolContent to
        // write into.
        mVersionNum=(TextView)findViewById(R.id.version_num_text);

        mProtocolContent=(TextView)findViewById(R.id.protocol_content);

        LoadData();

        mVersionNum.setText("YUYU版本号："+getVersion());
    }

    private void initToolbar() {
        mToolbar = getmToolbar();
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setBackgroundColor(getResources().getColor(R.color.toolbar_color));
        TextView view = (TextView) mToolbar.findViewById(R.id.title_text);
        ImageButton imageButton = (ImageButton) mToolbar.findViewById(R.id.title_left_imagebutton);
        // The toolbar's left button closes the screen.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void LoadData() {
        ProtocolUtil.fetch_user_protocol(new CallBack() {

            @Override
            public void update(JSONObject object) {
                // Content is shown only when stat is 1 and msg is "success"; other replies and
                // failures leave the view as it was.
                if (object.getInteger("stat") == 1) {
                    if ("success".equals(object.getString("msg"))) {

                        String contentStr = object.getJSONObject("result").getString("content");
                        String title = object.getJSONObject("result").getString("title");

                        mProtocolContent.setText(contentStr);

                    }
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    /**
     * Reads versionName from this package's PackageInfo; if the lookup throws, "1.1" is returned
     * instead.
     */
    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "1.1";
        }
    }
}
