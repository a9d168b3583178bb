// Stand-in for the swipe menu of the pull-to-refresh fork (not served by any registry): builds a row's menu.
package com.handmark.pulltorefresh.library.swipe;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
