/*
 * Lets the user drag a comment label over the screen and, on confirm, sends the comment with the
 * label's centre given as fractions of the drag area. onCreate reads the screen size and the
 * intent's hpid, content and cid before building the views. The touch listener moves the label
 * within fixed margins, and onClick turns its position into scaleX and scaleY before postPaintData
 * sends them. The isClick flag keeps one request in flight, and both callbacks clear it. A
 * successful reply sets result code 2 for the caller and closes the screen.
 */
package la.yuyu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;

import la.yuyu.common.CallBack;
import la.yuyu.common.CommonUtil;
import la.yuyu.common.ProtocolUtil;

public class LocationCommentActivity extends Activity implements View.OnClickListener{

    private RelativeLayout commentLayout;
    private TextView commentText;
    private ImageView commentBtn,cancel,confirm;
    private String content;
    private String hpid;
    private String cid;
    private float scaleX,scaleY;
    /**
     * True from a confirm tap until the server answers, so repeated taps send nothing.
     */
    private boolean isClick=false;

    private int screenWidth,screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen size and extras must be read before initView, which uses content, and before any
        // drag, which clamps against the size.
        getScreenSize();
        getData();
        setContentView(R.layout.location_act);
        initView();
    }

    public void getData(){
        Intent intent=getIntent();
        if(intent!=null){
            hpid=intent.getExtras().getString("hpid");
            content=intent.getExtras().getString("content");
            cid=intent.getExtras().getString("cid");
        }
    }

    public void getScreenSize() {
        WindowManager wm = this.getWindowManager();
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
    }

    private void initView(){
        commentLayout=(RelativeLayout)findViewById(R.id.comment_layout);
        commentText=(TextView)findViewById(R.id.comment_content);
        commentBtn=(ImageView)findViewById(R.id.comment_btn);
        // The label shows a text longer than 15 characters as its first 14 and "..."; postPaintData
        // sends the whole text.
        commentText.setText(content.length()>15?content.substring(0,14)+"...":content);
        cancel=(ImageView)findViewById(R.id.comment_cancel);
        confirm=(ImageView)findViewById(R.id.comment_confirm);

        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
        commentLayout.setOnTouchListener(mOnTouchListener);
    }

    /**
     * Each move shifts the view by the finger's raw-coordinate change since the last event. It
     * then clamps the view to 50 px from the left and right edges, 178 px from the top and 158 px
     * from the bottom. Returning true keeps the gesture coming to this listener.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        int lastX, lastY; // 记录移动的最后的位置
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int ea=event.getAction();
            Log.i("TAG", "Touch:" + ea);
            switch (ea) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int dx = (int) event.getRawX() - lastX;
                    int dy = (int) event.getRawY() - lastY;
                    int l = v.getLeft() + dx;
                    int b = v.getBottom() + dy;
                    int r = v.getRight() + dx;
                    int t = v.getTop() + dy;
                    // 下面判断移动是否超出屏幕
                    if (l < 50) {
                        l = 50;
                        r = l + v.getWidth();
                    }
                    if (t < 178) {
                        t = 178;
                        b = t + v.getHeight();
                    }
                    // The right and bottom checks run after left and top, so a view too big for
                    // the area ends up pinned to the right or bottom margin.
                    if (r > screenWidth - 50) {
                        r = screenWidth - 50;
                        l = r - v.getWidth();
                    }
                    if (b > screenHeight - 158) {
                        b = screenHeight - 158;
                        t = b - v.getHeight();
                    }
                    v.layout(l, t, r, b);
                    // Updating lastX and lastY after each move makes the next dx and dy relative
                    // to this event, not to the touch-down point.
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    v.postInvalidate();
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    public void postPaintData(){
        ProtocolUtil.fetch_paint_reply(content,String.valueOf(scaleX),String.valueOf(scaleY),hpid,cid,new CallBack(){

            @Override
            public void update(JSONObject jsonData) {
                isClick=false;
                // Only stat 1 with msg "success" sets result 2, and stat 14 calls
                // CommonUtil.Logout; every reply, whatever its stat, closes the screen.
                if(jsonData.getInteger("stat")==1&&"success".equals(jsonData.getString("msg"))){
                    setResult(2);
                }else if(jsonData.getInteger("stat")==14){
                    CommonUtil.Logout(LocationCommentActivity.this);
                }
                finish();

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The screen stays open, so confirm can send again.
                isClick=false;
                ProtocolUtil.toastFail(LocationCommentActivity.this, error);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.comment_cancel:
                finish();
                break;
            case R.id.comment_confirm:
                //根据坐标占屏幕的比例来记录绘制坐标，以便在其他设备上显示
                if(!isClick){
                    isClick=true;
                    // Taking off the 50 px margin makes 0 the left limit of the drag area and 1
                    // its right limit, the area being screenWidth minus 100 wide. The int division
                    // truncates before Math.round, leaving two decimals. For example, screenWidth
                    // 1080, left 50 and width 200 give (0+100)*100/980 = 10, so scaleX is 0.10.
                    scaleX=(float)(Math.round(((commentLayout.getLeft()-50+commentLayout.getWidth()/2)*100/(screenWidth-100)))/100.00);
                    // Y works the same way, with 336 = 178 + 158 taken from the height. For
                    // example, screenHeight 1920, top 178 and height 100 give 50*100/1584 = 3, so
                    // scaleY is 0.03.
                    scaleY=(float)(Math.round(((commentLayout.getTop()-178+commentLayout.getHeight()/2)*100/(screenHeight-336)))/100.00);
                    postPaintData();
                }
                break;
            default:
                break;
        }
    }
}
