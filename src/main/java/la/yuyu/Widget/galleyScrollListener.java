/*
 * Callback interface whose single method receives a selected item index.
 */
package la.yuyu.Widget;

public interface galleyScrollListener {
    void doScroll(int selectedItem);
}
