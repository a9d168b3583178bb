/*
 * Shows one comment with a like button: SetComments fills the title with the comment text and
 * selects the button when the comment is liked. Tapping the button sends a like or unlike request
 * chosen by the button's current selection, shows a success or failure toast, and on "success"
 * fetches the comment again so the button matches the server. Tapping the title opens
 * CommentActivity for the page named by FindAcitivity's static ids. SetComments must run before
 * the button is tapped, since the click reads the current comment's id.
 */
package la.yuyu.barrageview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;

import la.yuyu.CommentActivity;
import la.yuyu.FindAcitivity;
import la.yuyu.R;
import la.yuyu.common.CallBack;
import la.yuyu.common.L;
import la.yuyu.common.ProtocolUtil;
import la.yuyu.common.T;
import la.yuyu.model.Comment;
import la.yuyu.model.Comments;

public class BarrageLayout extends LinearLayout implements View.OnClickListener {

    private Context mContext = null;

    private TextView mTextview = null;

    private ImageView mButton = null;

    private Comments mCurComment = null;

    public BarrageLayout(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public BarrageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public BarrageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        L.e("mpeng onLayout "+l+"r"+r );
    }

    public void SetComments(Comments comment){
        mCurComment = comment;
        updateView();
    }

    private void init() {
        // Attaching to this layout lets the findViewById calls below find the button and title
        // among its own children.
        LayoutInflater.from(mContext).inflate(R.layout.text_button,this, true);
        mButton =(ImageView)findViewById(R.id.button);
        mTextview = (TextView)findViewById(R.id.title);
        // Both views share this object's onClick, which tells them apart by id.
        mButton.setOnClickListener(this);
        mTextview.setOnClickListener(this);
    }

    private void updateView(){
        if (mCurComment != null) {
            String text = mCurComment.getComment().getContent();
            // Any value other than 0 counts as liked.
            if(mCurComment.getComment().getCommentLike().getIsCommentLike() == 0){
                mButton.setSelected(false);
            }else{
                mButton.setSelected(true);
            }
            mTextview.setText(text);
        }
        // Redraws even when no comment is set.
        invalidate();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.button){
            if(!mButton.isSelected()){
                CommentLike(mCurComment.getComment().getCid());
            }else {
                CancelCommentLike(mCurComment.getComment().getCid());
            }
        }else if(v.getId() == R.id.title){
            StartCommentActivity();
        }
    }

    private void  CommentLike(final int id){
        ProtocolUtil.fetch_comment_like(id+"", new CallBack() {
            @Override
            public void onFailure(HttpException e, String s) {
            }
            @Override
            public void update(JSONObject response) {
                super.update(response);
                // The refresh runs only on success; a failed request leaves the button as it was.
                if (response.get("msg") .equals("success")) {
                    BarrageLayout.this.getCommentDetail(id);
                    T.show(mContext, "点赞成功");
                } else {
                    T.show(mContext, "点赞失败");
                }
            }
        });
    }

    private void CancelCommentLike(final int id){
        ProtocolUtil.fetch_comment_like_cancel(id + "", new CallBack() {

            @Override
            public void onFailure(HttpException e, String s) {
            }
            @Override
            public void update(JSONObject response) {
                super.update(response);
                if (response.get("msg").equals("success")) {
                    BarrageLayout.this.getCommentDetail(id);
                    T.show(mContext, "取消点赞成功");
                } else {
                    T.show(mContext, "取消点赞失败");
                }
            }
        });
    }

    private void StartCommentActivity() {
        Intent it = new Intent();
        Bundle b = new Bundle();
        // curHpid 0 selects a Paint page keyed by curPid, e.g. curPid 42 sends tag "Paint" and
        // hpid "42"; any other curHpid sends "Hatch" with that id.
        if(FindAcitivity.curHpid == 0){
            b.putString("tag", "Paint");
            b.putString("hpid", FindAcitivity.curPid + "");
        }else{
            b.putString("tag", "Hatch");
            b.putString("hpid", FindAcitivity.curHpid + "");
        }
        it.putExtras(b);
        it.setClass(mContext, CommentActivity.class);
        mContext.startActivity(it);
    }

    /**
     * Reloads result.comment, converts it to Comment through a JSON string round trip, and updates
     * only the button's selection; mCurComment and the title keep their earlier values.
     */
    private void getCommentDetail(int cid){
        ProtocolUtil.fetch_comment_detail(cid+"", new CallBack() {
            @Override
            public void update(JSONObject jsonObject) {
                super.update(jsonObject);
                JSONObject result = jsonObject.getJSONObject("result");
                JSONObject comment = result.getJSONObject("comment");
                String objString = JSON.toJSONString(comment);
                Comment ct=JSON.parseObject(objString,Comment.class);
                if(ct != null){
                    if(ct.getCommentLike().getIsCommentLike() == 0){
                        mButton.setSelected(false);
                    }else{
                        mButton.setSelected(true);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }
}
