/*
 * Overlays up to mNumber comment views on the Activity's content and feeds them comments from
 * mDataList one at a time. start() runs init(), which creates a five-thread pool, builds the views
 * once and clears BarrageViewTask's stop flag, then gives each view the next unused index from the
 * shared counter CommentPos. Each assignment becomes a BarrageRunnable posted 50 ms later; it
 * waits until the view has no parent, attaches and positions it, and starts a BarrageViewTask
 * whose onSucess hands that view the next index or, once the list is used up, sets isComplete.
 * setData must come before start(), and the context must be an Activity.
 */
package la.yuyu.barrageview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import la.yuyu.common.L;
import la.yuyu.model.Comments;

public class BarrageView {

    private Context mContext;

    /**
     * Read only while the view list is empty, so setNum must run before the first init() to take
     * effect.
     */
    private int mNumber = 5;//每屏显示的条数

    private List<Comments> mDataList;

    private int screenWidth = 0;
    private int screenHeight = 0;

    private ExecutorService limitedTaskExecutor = null;

    private ViewGroup.LayoutParams layoutParams = null;

    private Random random = new Random();

    private Handler mhandler = new Handler();

    private List<BarrageLayout> mBarrageList =new ArrayList<BarrageLayout>(5);

    /**
     * Index of the next comment to show; shared by all views, so comments go out in list order to
     * whichever view's task reports success first.
     */
    private int CommentPos = 0;

    /**
     * True once every comment index has been handed out, not when the last view has finished
     * showing.
     */
    private boolean isComplete = false;

    public BarrageView(Context mContext) {
        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.mContext = mContext;
        screenWidth = ((Activity) mContext).getWindow().getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = ((Activity) mContext).getWindow().getWindowManager().getDefaultDisplay().getHeight();
    }

    public boolean getComplete() {
        return isComplete;
    }

    public void setData(List<Comments> list) {
       mDataList  = list;
    }

    public void setNum(int n) {
        this.mNumber = n;
    }


    public void init() {
        limitedTaskExecutor = Executors.newFixedThreadPool(5);
        if(mBarrageList.isEmpty()) {
            for (int i = 0; i < mNumber; i++) {
                BarrageLayout tv = new BarrageLayout(mContext);
                tv.setTag("false");
                tv.setVisibility(View.INVISIBLE);
                tv.setClickable(true);
                mBarrageList.add(tv);
            }
        }
        BarrageViewTask.setStopAll(false);
    }

    public void stop() {
        if(limitedTaskExecutor != null) {
            limitedTaskExecutor.shutdownNow();
            limitedTaskExecutor = null;
        }
        BarrageViewTask.setStopAll(true);
    }

    public void start(){
        init();
        for (int i = 0; i < mBarrageList.size(); i++) {
            if(CommentPos >= mDataList.size()){
                isComplete = true;
                break;
            }
            updateBarrageView(i, CommentPos);
            CommentPos += 1;
        }
    }

    public void pause(){

    }

    /**
     * Hit-tests the event against each view's rectangle from getLocation; points exactly on an
     * edge do not count.
     */
    public boolean isBarrageView(MotionEvent event){
        for(int pos = 0;pos < mBarrageList.size();pos++) {
            BarrageLayout  barrage = mBarrageList.get(pos);
            int[] location = getLocation(barrage);
            if (event.getX() > location[0]
                    && event.getX() < (location[0] + location[2])
                    && event.getY() > location[1]
                    && event.getY() < (location[1] + location[3])) {
                return true;
            }
        }
        return false;
    }

    public int[] getLocation(View v){
        int[] loc = new int[4];
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        loc[0] = location[0];
        loc[1] = location[1];
        // Unspecified specs measure the view at its natural size, independent of its current
        // layout, so the result is [x, y, width, height].
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        v.measure(w, h);
        loc[2] = v.getMeasuredWidth();
        loc[3] =v.getMeasuredHeight();
        return  loc;
    }

    private void updateBarrageView(int pos ,int commentPos) {
        BarrageRunnable task = new BarrageRunnable(pos, commentPos);
        // The Handler was created with this object, so runnables run on that thread's looper.
        mhandler.postDelayed(task, 50);
    }

    class BarrageRunnable implements Runnable{

        private int curBarragePos = 0;
        private int curDataPos = 0;
        int time = 5;

        public BarrageRunnable(int position,int curCommentPos){
            curBarragePos = position;
            curDataPos = curCommentPos;
        }

        @Override
        public void run() {
            if(mBarrageList.get(curBarragePos).getParent() == null) {
                mBarrageList.get(curBarragePos).setTag("true");
                ((Activity) mContext).addContentView(mBarrageList.get(curBarragePos), layoutParams);
                mBarrageList.get(curBarragePos).SetComments(mDataList.get(curDataPos));
                mDataList.get(curDataPos).getComment().getContent();
                setLayout(mBarrageList.get(curBarragePos), curBarragePos, curDataPos);
                // After stop() the pool is null, so a runnable that fires then attaches the view
                // but starts no task.
                if (limitedTaskExecutor != null) {
                    // random.nextInt(5) returns 0 to 4: 2, 3 or 4 keep the default 5, while 0 or 1
                    // switch to 2.
                    time = (random.nextInt(5) > 1) ? time : 2;
                    BarrageViewTask task = new BarrageViewTask(mContext, mBarrageList, time, curBarragePos);
                    task.SetCallBack(new BarrageCallback() {
                        @Override
                        public void onSucess(int position) {
                            // Another comment is queued while one is left; otherwise completion
                            // is marked.
                            if(CommentPos < mDataList.size()) {
                                updateBarrageView(position, CommentPos);
                                CommentPos += 1;
                            }else{
                                isComplete = true;
                            }
                        }

                        @Override
                        public void onPause(int position) {

                        }
                        @Override
                        public void onStart(int position) {

                        }
                    });
                    task.executeOnExecutor(limitedTaskExecutor);
                }
            }else{
                // The view still has a parent from its previous comment, so the same assignment is
                // posted again and retried every 50 ms until it is detached.
                updateBarrageView(curBarragePos, curDataPos);
            }
        }
    }

    public int dip2px(float dipValue) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: at density 2.0, 25 dp gives 50.5 and then 50 px.
        return (int) (dipValue * scale + 0.5f);
    }

    public void setLayout(final View view, final int barragepos,final int commentPos){
        final int[] posx = {0};
        final int[] posy = {0};
        final boolean[] isModify ={false};
            float x=0,y=0;
            // Missing or empty coordinates count as 0, and x = y = 0 selects random placement
            // below.
            x =  Float.parseFloat(mDataList.get(commentPos).getComment().getX() != null && !mDataList.get(commentPos).getComment().getX().equals("") ?
                    mDataList.get(commentPos).getComment().getX() : "0");
            y=Float.parseFloat(mDataList.get(commentPos).getComment().getY() != null && !mDataList.get(commentPos).getComment().getY().equals("") ?
                    mDataList.get(commentPos).getComment().getY() : "0");
            final float finalX = x;
            final float finalY = y;
            // The listener stays registered, but isModify makes it act only on the first layout
            // that reports a non-zero width.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout () {
                    int view_width = view.getMeasuredWidth();
                    int view_hight = view.getMeasuredHeight();
                    if(view_width != 0 && !isModify[0]) {
                        isModify[0] = true;
                        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
                        if (finalX == 0 && finalY == 0) {
                            // nextInt needs a positive bound, so a view at least as wide as the
                            // screen minus 50 dp gets 0 and is placed by the check below.
                            posx[0] = dip2px(25) + (random.nextInt(Math.max(1, screenWidth - view_width - dip2px(25) * 2)));
                            // With screenWidth 1080 and 25 dp = 50 px the usable width is 980, so
                            // a 1100 px view gets posx (980 - 1100) / 2 = -60, while a narrower
                            // view that overflows starts at 50.
                            if (posx[0] + view_width > screenWidth - dip2px(25) * 2) {
                                posx[0] = ((screenWidth - dip2px(25) * 2 - view_width) / 2) > 0 ? dip2px(25) : ((screenWidth - dip2px(25) * 2 - view_width) / 2);
                            }
                            posy[0] = checkposy(posy[0], view.getHeight(), barragepos);
                        } else {
                            L.e("mpeng  the screenWidth :" + screenWidth + "显示区域 w" + (screenWidth - dip2px(25) * 2) + "x:" + finalX + " view width " + view_width + "diptopx 25 " + dip2px(25)+"评论内容 :"+mDataList.get(commentPos).getComment().getContent());
                            // x and y are fractions of the area inset 25 dp left and right, 89 dp
                            // top and 79 dp bottom, and the view is centred on that point. With
                            // 1080x1920 at density 2, x = y = 0.5 and a 200x60 view: posx = 490 -
                            // 100 + 50 = 440, posy = 792 + 178 - 30 = 940.
                            posx[0] = (int) ((screenWidth - dip2px(25) * 2) * finalX) - view_width / 2 + dip2px(25);
                            posy[0] = (int) ((screenHeight - dip2px(89) - dip2px(79)) * finalY) + (dip2px(89) - view_hight / 2);
                        }
                        // The right margin takes the rest of the width minus 8 dp; with no gravity
                        // the content FrameLayout places the view by its left and top margins.
                        margin.setMargins(posx[0], posy[0], screenWidth - posx[0] - view_width - dip2px(8), 0);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(margin);
                        view.setLayoutParams(layoutParams);
                    }
                }
            });
    }

    /**
     * Places a view in one of five equal bands between the 89 dp top and 79 dp bottom insets, slot
     * pos using band pos: it adds a random offset and the text height, and clamps overflow to the
     * band end minus the text height. high must be above 0 for nextInt, and a pos above 4 returns
     * posy unchanged. With high 316, top 178 px, pos 1, offset 300 and height 60: 178 + 300 + 316
     * + 60 = 854 exceeds 810, giving 750.
     */
    private  int checkposy(int posy,int textHigh,int pos){
        int high = (screenHeight - dip2px(89) - dip2px(79))/5;
        if(pos == 0){
            posy = dip2px(89) + (random.nextInt(high)+textHigh);
            if(posy > dip2px(89)  + high){
                posy = dip2px(89)  + high -textHigh;
            }
        }else if(pos ==1){
            posy = dip2px(89) + (random.nextInt(high) + high +textHigh);
            if(posy > dip2px(89)  + high*2){
                posy = dip2px(89)  + high*2 -textHigh;
            }
        }else if(pos == 2){
            posy = dip2px(89)  + (random.nextInt(high)+high*2+textHigh);
            if(posy >(dip2px(89)  + high*3)){
                posy = dip2px(89)  + high*3 -textHigh;
            }
        }else if( pos == 3){
            posy = dip2px(89)  + random.nextInt(high)+high*3+textHigh;
            if(posy > (dip2px(89)  + high*4)){
                posy = dip2px(89)  + high*4 -textHigh;
            }
        }else if(pos == 4){
            posy = dip2px(89)  + (random.nextInt(high)+high*4+textHigh);
            if(posy > (dip2px(89)  + high*5)){
                posy = dip2px(89)  + high*5 -textHigh;
            }
        }
        return posy;
    }
}
