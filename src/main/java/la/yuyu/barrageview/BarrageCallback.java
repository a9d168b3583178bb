/*
 * Three index-carrying events; BarrageView's onSucess queues that view's next comment.
 */
package la.yuyu.barrageview;

public interface BarrageCallback{
      void onSucess(int index);
      void onPause(int index);
      void onStart(int index);
}
