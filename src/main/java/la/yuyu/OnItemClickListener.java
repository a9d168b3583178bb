/*
 * Callback receiving a clicked item's position, its JSON and a tag.
 */
package la.yuyu;

public interface OnItemClickListener {
    void onItemClick(int position, String json, String tag);
}
