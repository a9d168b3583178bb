/*
 * Shows the signed-in user's profile (nickname, signature, hobby and head image), fills it from a
 * server fetch at creation, and lets each row open an editor screen whose result comes back
 * through onActivityResult, keyed by request code. A new head image goes from the popup to the
 * gallery or camera, then to the crop activity. A background thread saves the cropped bitmap and
 * uploads it, ChangeImageUrl stores the returned URL on the profile, and myhandler redraws the
 * image. tempFile is shared by the camera listener, the camera result and both clean-up points.
 * Type is shared by initData, the hobby result and the hobby editor launch.
 */
package la.yuyu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import la.yuyu.common.CallBack;
import la.yuyu.common.CommonUtil;
import la.yuyu.common.ImageUtil;
import la.yuyu.common.ProtocolUtil;
import la.yuyu.common.T;
import la.yuyu.view.BaseActivity;
import la.yuyu.view.HeadImagePopWindow;

/**
 * Every profile row goes through the single onClick below; galleryListener and camareListener are
 * separate listeners handed to the head-image popup.
 */
public class PersonDataActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mHeadImageLayout;
    private RelativeLayout mNameBtn;
    private RelativeLayout mSingatureBtn;
    private RelativeLayout mPasswdBtn;
    private ImageView mBackImgBtn;
    private TextView mNameText;
    private TextView mSingText;
    private TextView mHobbyText;
    private ImageView mHeadImageView;

    /**
     * Request codes for startActivityForResult; onActivityResult tells results apart only by
     * these, so the six values 1001 to 1006 must stay distinct.
     */
    private static final int PHOTO_REQUEST_CAREMA = 1001;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 1002;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 1003;// 结果

    private Toolbar mToolbar;
    private RelativeLayout mHobbyBtn;
    private HeadImagePopWindow mMenuWidnow;
    /**
     * The camera photo file: camareListener sets it, the camera result rebuilds it when null, and
     * the upload thread and myhandler delete it.
     */
    private File tempFile;
    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * A Message.what value read by myhandler, not a request code, so it does not clash with the
     * 100x codes.
     */
    private static final int REFRESH_HEADIMAGE = 1;
    private static final int MODIFY_NAME = 1004;
    private static final int MODIFY_SING = 1005;
    private static final int MODIFY_HOBBY = 1006;
    /**
     * The hobby type code as text; initData and the MODIFY_HOBBY result set it, and the hobby
     * editor receives it as the "type" extra; it is null when the server sent no hobby object.
     */
    private String Type;
    /**
     * Static, so it can be read through isHeadImgChange without an instance of this screen; in
     * this file only the upload callback sets it to true, and resetting it is left to callers of
     * the setter.
     */
    private static boolean HeadImgChange = false;
    private static String result;

    public static boolean isHeadImgChange() {
        return HeadImgChange;
    }

    public static void setHeadImgChange(boolean headImgChange) {
        HeadImgChange = headImgChange;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_data);
        // Views are looked up only after setContentView has inflated person_data; before that,
        // findViewById has nothing to search.
        mHeadImageLayout = (RelativeLayout) findViewById(R.id.head_imge_layout);
        mNameBtn = (RelativeLayout) findViewById(R.id.person_name_layout);
        mSingatureBtn = (RelativeLayout) findViewById(R.id.person_singature_layout);
        mPasswdBtn = (RelativeLayout) findViewById(R.id.person_passwd_layout);
        mBackImgBtn = (ImageView) findViewById(R.id.setting_backBtn);
        mNameText = (TextView) findViewById(R.id.person_name_txt);
        mHeadImageView = (ImageView) findViewById(R.id.head_imge);
        mSingText = (TextView) findViewById(R.id.singature_txt);
        mHobbyBtn = (RelativeLayout) findViewById(R.id.person_hobby_layout);
        mHobbyText = (TextView) findViewById(R.id.person_hobby_txt);
        mHeadImageLayout.setOnClickListener(this);
        mNameBtn.setOnClickListener(this);
        mSingatureBtn.setOnClickListener(this);
        mPasswdBtn.setOnClickListener(this);
        mBackImgBtn.setOnClickListener(this);
        mHobbyBtn.setOnClickListener(this);
        // Runs last because its server reply writes into the text and image views found above.
        initData();
    }

    /**
     * Asks a crop activity for a square 250 by 250 JPEG of the given image; "return-data" true
     * makes the crop app hand the bitmap back in the "data" extra, which the PHOTO_REQUEST_CUT
     * branch reads instead of a file.
     */
    private void crop(Uri uri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // 裁剪框的比例，1：1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat", "JPEG");// 图片格式
        intent.putExtra("noFaceDetection", true);// 取消人脸识别
        intent.putExtra("return-data", true);
        // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * 判断sdcard是否被挂载
     */
    private boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        // True only for a writable mount; a read-only card reports MEDIA_MOUNTED_READ_ONLY and
        // yields false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_backBtn:
                finish();
                break;
            case R.id.head_imge_layout:
                // A new popup is built on each tap and given the gallery and camera listeners; the
                // field keeps it so the crop result can dismiss it.
                mMenuWidnow = new HeadImagePopWindow(PersonDataActivity.this, galleryListener, camareListener);
                mMenuWidnow.showAtLocation((View) PersonDataActivity.this.findViewById(R.id.main_layout),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.person_name_layout: {
                Intent intent = new Intent();
                intent.putExtra("key", "name");
                intent.putExtra("text", mNameText.getText().toString());
                intent.setClass(PersonDataActivity.this, NameEditActivity.class);
                // The editor is prefilled with the shown nickname; its answer returns under
                // MODIFY_NAME with a "user_name" extra.
                startActivityForResult(intent, MODIFY_NAME);
                break;
            }
            case R.id.person_singature_layout: {
                Intent intent = new Intent();
                intent.putExtra("key", "singature");
                intent.putExtra("text", mSingText.getText().toString());
                intent.setClass(PersonDataActivity.this, NameEditActivity.class);
                startActivityForResult(intent, MODIFY_SING);
                break;
            }
            case R.id.person_hobby_layout: {
                Intent intent = new Intent();
                intent.putExtra("key", "hobby");
                // Unlike the other rows, the hobby editor gets the type code rather than the shown
                // text, and the code may be null.
                intent.putExtra("type", Type);
                intent.setClass(PersonDataActivity.this, NameEditActivity.class);
                startActivityForResult(intent, MODIFY_HOBBY);
                break;
            }
            case R.id.person_passwd_layout: {
                Intent intent = new Intent();
                intent.putExtra("key", "passwd");
                intent.setClass(PersonDataActivity.this, NameEditActivity.class);
                // Started without a request code, so no result reaches onActivityResult; with no
                // break, control falls into default, which only breaks.
                startActivity(intent);
            }
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cases branch on requestCode. The camera's one checks resultCode, as it gives no data;
        // the others check data for null.
        switch (requestCode) {
            // The camera has written into tempFile, which camareListener set. The crop activity
            // reads that file through its file URI. A cancelled camera leaves no photo to crop.
            case PHOTO_REQUEST_CAREMA:
                if (resultCode != RESULT_OK) {
                    break;
                }
                // 判断SD卡是否可用
                if (hasSdcard()) {
                    // A screen made anew while the camera was open has lost tempFile; the photo
                    // is at the same place.
                    if (tempFile == null) {
                        // Same folder and file name as camareListener uses, so the rebuilt File
                        // points at the photo just taken.
                        tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
                    }
                    // 裁剪图片
                    crop(Uri.fromFile(tempFile));
                } else {
                    T.show(PersonDataActivity.this, "未找到存储卡，无法存储照片！");
                }
                break;
            case PHOTO_REQUEST_GALLERY:
                // A cancelled pick gives null data, so nothing is cropped; resultCode is not
                // consulted here.
                if (data != null) {
                    // 拿到图片的uri
                    Uri uri = data.getData();
                    // 裁剪图片
                    crop(uri);
                }
                break;
            case PHOTO_REQUEST_CUT:
                // Copied into a final local so the anonymous Runnable can capture it.
                final Intent intent = data;
                // A screen made anew while the crop app was open has no popup.
                if (mMenuWidnow != null) {
                    mMenuWidnow.dismiss();
                }
                // Saving the bitmap to a file and starting the upload run on a worker thread, off
                // the thread that drives the views.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (intent != null) {
                            // The cropped bitmap that "return-data" placed in the result.
                            Bitmap bitmap = intent.getParcelableExtra("data");
                            try {
                                // 提交服务器
                                ProtocolUtil.send_user_headimage(saveMyBitmap(bitmap),
                                        new CallBack() {
                                            @Override
                                            public void update(JSONObject jsonObject) {
                                                // Only stat 1 with msg "success" counts as an
                                                // upload; stat 14 logs the user out, and any other
                                                // reply or a failure is ignored.
                                                if (jsonObject.getInteger("stat") == 1) {
                                                    if (jsonObject.getString("msg")
                                                            .equals("success")) {
                                                        // The upload reply carries the stored image's URL;
                                                        // ChangeImageUrl then makes it the profile image by
                                                        // a second request.
                                                        ChangeImageUrl(jsonObject.getJSONObject(
                                                                "result")
                                                                .getString("imageUrl"));
                                                        // The flag is raised when the upload succeeds,
                                                        // before the profile update in ChangeImageUrl has
                                                        // answered.
                                                        setHeadImgChange(true);
                                                    }
                                                } else if (jsonObject.getInteger("stat") == 14) {
                                                    CommonUtil.Logout(PersonDataActivity.this);
                                                }
                                            }

                                            @Override
                                            public void onFailure(HttpException e, String s) {
                                            }
                                        });
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            // The camera photo is deleted whether or not the upload worked; after
                            // a gallery pick, tempFile is either null or a file left from an
                            // earlier camera use.
                            if (tempFile != null)
                                tempFile.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                break;
            case MODIFY_NAME:
                if (data != null) {
                    // The new nickname reaches the screen only after the server accepts it; any
                    // stat other than 1 or 14 shows the server's msg.
                    final String newName = data.getStringExtra("user_name");
                    ProtocolUtil.fetch_person_modifydata("nick", newName, new CallBack() {
                        @Override
                        public void update(JSONObject jsonObject) {
                            if (jsonObject.getInteger("stat") == 1) {
                                if (jsonObject.getString("msg").equals("success")) {
                                    mNameText.setText(newName);
                                }
                            } else if (jsonObject.getInteger("stat") == 14) {
                                CommonUtil.Logout(PersonDataActivity.this);
                            } else {
                                // Concatenating with "" turns a null msg into the text "null"
                                // rather than passing null.
                                T.show(PersonDataActivity.this, "" + jsonObject.getString("msg"));
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            T.showShort(PersonDataActivity.this, "名称修改失败");
                        }
                    });
                }
                break;
            case MODIFY_SING:
                if (data != null) {
                    // The signature is shown straight from the editor's result; no server request
                    // is made here.
                    String usr_sign = data.getStringExtra("user_sign")
                            .toString();
                    mSingText.setText(usr_sign);
                }
                break;
            case MODIFY_HOBBY:
                if (data != null) {
                    String hobby = data.getStringExtra("hobby").toString();
                    // Maps the chosen name to its code, e.g. "腐向" sets Type to "2", which the next
                    // hobby editor launch sends; a name outside the three leaves Type unchanged,
                    // though the text is still shown.
                    if (hobby.equals("宅向")) {
                        Type = "1";
                    } else if (hobby.equals("腐向")) {
                        Type = "2";
                    } else if (hobby.equals("大众")) {
                        Type = "3";
                    }
                    mHobbyText.setText(hobby);
                }
                break;
        }
    }

    private void initData() {
        // Asks for the profile with an empty string argument; on stat 1 and msg "success", the
        // reply fills every row.
        ProtocolUtil.fetch_person("", new CallBack() {
            @Override
            public void update(JSONObject jsonObject) {
                if (jsonObject.getInteger("stat") == 1) {
                    if (jsonObject.getString("msg").equals("success")) {
                        JSONObject resultObject = jsonObject.getJSONObject("result");
                        if (resultObject != null) {
                            String nick = "";
                            // A missing nickname is shown as "no name"; a missing signature or
                            // image URL is passed on as null.
                            if (resultObject.getString("nick") == null) {
                                nick = "no name";
                            } else {
                                nick = resultObject.getString("nick");
                            }
                            String SingatureStr = resultObject.getString("sign");
                            String HeadImageUrl = resultObject.getString("image");
                            // The hobby object supplies both the display name and the type code.
                            // A user who has chosen no hobby yet gets none.
                            JSONObject hobby = resultObject.getJSONObject("hobby");
                            String HobbyTxt = hobby == null ? "" : hobby.getString("name");
                            Type = hobby == null ? null : hobby.getString("type");
                            mNameText.setText(nick);
                            mSingText.setText(SingatureStr);
                            mHobbyText.setText(HobbyTxt);
                            ImageUtil.HeadImagedisplay(PersonDataActivity.this,
                                    mHeadImageView, HeadImageUrl, 0);
                        }
                    }
                } else if (jsonObject.getInteger("stat") == 14) {
                    CommonUtil.Logout(PersonDataActivity.this);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * Records an uploaded image URL as the profile image; stat 1 alone counts as success here, msg
     * is not checked, and the redraw is sent to myhandler instead of touching the view in the
     * callback.
     */
    private void ChangeImageUrl(final String url) {
        ProtocolUtil.fetch_person_modifydata("image", url, new CallBack() {
            @Override
            public void update(JSONObject jsonObject) {
                if (jsonObject.getInteger("stat") == 1) {
                    // The URL travels in the message's Bundle because the message is handled
                    // later, on myhandler's thread.
                    Message msg = new Message();
                    msg.what = REFRESH_HEADIMAGE;
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    msg.setData(bundle);
                    myhandler.sendMessage(msg);
                } else if (jsonObject.getInteger("stat") == 14) {
                    CommonUtil.Logout(PersonDataActivity.this);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * Created by the field initializer on the thread that builds the activity, so handleMessage
     * runs on that thread, where the head ImageView may be changed.
     */
    private Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_HEADIMAGE:
                    ImageUtil.HeadImagedisplay(PersonDataActivity.this,
                            mHeadImageView, msg.getData().getString("url")
                                    .toString(), 0);
                    try {
                        // A second deletion after the upload thread's; File.delete on a file that
                        // is already gone just returns false.
                        tempFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

    };

    // 实现OnClickListener接口重写onClick实现监听
    View.OnClickListener galleryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            T.show(PersonDataActivity.this, "图片选择");
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_GALLERY
            startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
        }
    };
    View.OnClickListener camareListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            T.show(PersonDataActivity.this, "拍照");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With no mounted card, no EXTRA_OUTPUT is set and tempFile keeps its old value; the
            // camera result branch then shows a message instead of cropping.
            if (hasSdcard()) {
                // A fixed name in the storage root, so each new photo overwrites the last one.
                tempFile = new File(Environment.getExternalStorageDirectory(),
                        PHOTO_FILE_NAME);
                // 从文件中创建uri
                Uri uri = Uri.fromFile(tempFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            }
            // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CAREMA
            startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
        }
    };

    /**
     * Writes the bitmap as a PNG to the fixed path test/1.png under external storage, replacing
     * any earlier file, and returns that path for upload; an IOException from createNewFile
     * reaches the caller.
     */
    public String saveMyBitmap(Bitmap mBitmap) throws IOException {
        File sdDir = Environment.getExternalStorageDirectory();// 获取sd卡的目录
        String myJpgPath = sdDir + "/test/" + 1 + ".png";

        // The folder is a local of its own, so tempFile still names the camera photo that the
        // upload thread and myhandler delete.
        File testDir = new File(sdDir + "/test/");
        if (!testDir.exists()) {
            // mkdir makes only the last folder, which is enough because its parent is the storage
            // root.
            testDir.mkdir();
        }

        File f = new File(myJpgPath);
        // Returns false when the file already exists; the output stream opened next replaces its
        // content either way.
        f.createNewFile();
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // PNG is lossless, so the quality value 100 has no effect on the output.
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            // Flushed and closed before the path is returned, so the upload reads the whole image.
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return myJpgPath;
    }
}
