/*
 * The contract the main screen uses with each tab fragment: the title view, the right header
 * button's icon and press, and forwarded broadcasts.
 */
package jp.elbeza.ccnmsg.activity.main;

import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * A tab fragment of the main screen: its title view and right header menu, and the broadcasts the
 * screen hands on to it.
 */
public interface IMainBase {
    /** the view shown as the tab's title */
    View getTitleView(Context context);

    /** drawable id of the right header menu button */
    int getRightMenuIconId();

    /** the right header menu button was pressed; true when handled */
    boolean onRightMenuClicked();

    /**
     * Called with each broadcast the main screen passes on to the tab.
     */
    void onBroadcaseEvent(Intent intent);
}
