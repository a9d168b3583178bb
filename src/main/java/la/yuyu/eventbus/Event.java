/*
 * Carries a painting and its list position between screens; the two static tags name the screens a
 * painting update can come from.
 */
package la.yuyu.eventbus;

import la.yuyu.model.Paintings;

public class Event {
    private Paintings mNewPt;
    private int curPosition;
    public static String MYSELF_TAG="YYMainActivity";//从我的作品传过来的
    public static String OTHERUSER_TAG="OtherUsrActivity";//从他人详情传过来的

    public int getCurPosition() {
        return curPosition;
    }

    public Paintings getmNewPt() {
        return mNewPt;
    }

    public Event(Paintings pt,int position){
        this.mNewPt=pt;
        this.curPosition=position;
    }

}
