/*
 * A list adapter shows Person rows for following or fan lists, reusing row views through a
 * ViewHolder kept in the view tag. The tag string chooses the follow button's background. Clicks
 * on the button or the row are not handled here. Each one becomes a Handler message carrying the
 * row position, and the receiving side decides what to do with it.
 */
package la.yuyu;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import la.yuyu.common.ImageUtil;
import la.yuyu.model.Person;

public class PersonAttentAdapter extends BaseAdapter {
  private Context mContext;
  private List<Person> mPersonList;
  private String tag; 
  private Handler mHandler;
  public PersonAttentAdapter(Context context, List<Person> personList, Handler handler, String tag) {
      this.mContext = context;
      this.mPersonList = personList;
      this.mHandler = handler;
      this.tag = tag;
  }

  /**
   * Removes the item from the caller's own list, since setList and the constructor keep the list
   * passed in, not a copy.
   */
  public void removeItem(int position) {
      mPersonList.remove(position);
      this.notifyDataSetChanged();
  }

  public void setList(List<Person> personList) {
      mPersonList = personList;
      this.notifyDataSetChanged();
  }

  public int getCount() {
      return mPersonList.size();
  }

  /**
   * Returns the position, not the Person; callers index the list themselves.
   */
  public Object getItem(int position) {
      return position;
  }

  public long getItemId(int position) {
      return position;
  }

  public View getView(final int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (convertView == null) {
          convertView = LayoutInflater.from(mContext).inflate(
                          R.layout.mine_attent_msg_item, null);
          holder = new ViewHolder();
          holder.usrImg = (ImageView) convertView
                  .findViewById(R.id.attent_usr_img);
          holder.usrname = (TextView) convertView
                  .findViewById(R.id.attent_usr_name);
          holder.usrcomment = (TextView) convertView
                  .findViewById(R.id.attent_usr_comment);

          holder.attentbtn = (Button) convertView
                  .findViewById(R.id.attent_usr_add_attent);
          convertView.setTag(holder);
      } else {
          holder = (ViewHolder) convertView.getTag();
      }
      // "mine_attent" always shows cancel_attent. "mine_fans" shows add_attent when isFollow is 0
      // and fans_together otherwise. Any other tag leaves the background as inflated or as last
      // set on a recycled view.
      if ("mine_attent".equals(tag)) {
          holder.attentbtn.setBackgroundResource(R.drawable.cancel_attent);
      } else if ("mine_fans".equals(tag)) {
          if (mPersonList.get(position).getFollow().getIsFollow() == 0) {
              holder.attentbtn.setBackgroundResource(R.drawable.add_attent);
          } else {
              holder.attentbtn.setBackgroundResource(R.drawable.fans_together);
          }
      }
      ImageUtil.HeadImagedisplay(mContext, holder.usrImg,
              mPersonList.get(position).getImage(), 0);
      holder.usrname.setText(mPersonList.get(position).getNick());
      holder.usrcomment.setText(mPersonList.get(position).getSign());
      holder.attentbtn.setOnClickListener(new BtnClick(position));
      // A new listener is set on each bind so a recycled view reports its current position. A row
      // click posts a message only if the inflated root has the id attent_item_layout; other ids
      // match neither case.
      convertView.setOnClickListener(new BtnClick(position));
      return convertView;
  }

  class BtnClick implements View.OnClickListener {
      private int position;

      public BtnClick(int position) {
          this.position = position;
      }

      @Override
      public void onClick(View v) {
          switch (v.getId()) {
          case R.id.attent_usr_add_attent:
              // The Handler receives PERSON_ATTENT_CANLEL_ATTENT for the button and
              // PERSON_ATTENT_ITEM_LAYOUT for the row, with the position boxed as msg.obj.
              mHandler.sendMessage(mHandler.obtainMessage(AttentActivity.PERSON_ATTENT_CANLEL_ATTENT, position));
              break;
          case R.id.attent_item_layout:
              mHandler.sendMessage(mHandler.obtainMessage(AttentActivity.PERSON_ATTENT_ITEM_LAYOUT, position));
              break;
          }
      }

  }

  class ViewHolder {
      ImageView usrImg;
      TextView usrname;
      TextView usrcomment;
      Button attentbtn;
  }
}
