/*
 * Takes the friend rows built by BaseFriendsListAdapter and reuses their buttons for a block-list
 * settings screen. The go-friend button opens a confirmation dialog. Its title, message and
 * function type depend on isCompleteBlockList. The plus button opens a remove-block confirmation
 * dialog. The favorite level and minus buttons are hidden, and portrait clicks are cleared. Every
 * dialog goes through activity.showDialog with a NotificationDialog bundle carrying the row's mid.
 * More rows come from SettingBlockListHandler.fetchBlockUserList, starting at the model's rowno.
 */
package jp.elbeza.pocketcolony.activity.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.pocketcolony.activity.list.SettingBlockListHandler;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.service.friend.FriendM;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.view.PortraitView;
import jp.elbeza.pocketcolony.view.RecyclableButton;

/**
 * Block: Adaptar
 *
 */
public class SettingBlockListAdapter extends BaseFriendsListAdapter {
    /**
     * The same object as listUiHandler, narrowed by a cast, so passing another handler type throws
     * ClassCastException in the constructor.
     */
    private SettingBlockListHandler handler;

    /** If you cannot page more, False is set. */
    private boolean canPaging;

    /** True for the complete block list */
    private boolean isCompleteBlockList;

    public SettingBlockListAdapter(Activity activity, FriendM friendsList, ImageCacheManager iconImageManager, AbstractBaseListUIHandler listUiHandler, boolean isCompleteBlockList) {
        super(activity, friendsList, iconImageManager, listUiHandler);

        handler = (SettingBlockListHandler) listUiHandler;
        canPaging = true;
        this.isCompleteBlockList = isCompleteBlockList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //Modify and acquire create view
        View rowView = super.getView(position, convertView, parent);

        final FriendM.FriendItem item = (FriendM.FriendItem) getItem(position);
        // Loader rows (ui_loader) and missing items are returned exactly as the superclass built
        // them.
        if(item == null || item.ui_loader == true) {return rowView;}

        //Easy planet button
        {
            RecyclableButton iBtnGoFriend = (RecyclableButton) rowView.findViewById(R.id.i_btn_go_friend);

            iBtnGoFriend.setVisibility(View.INVISIBLE);

            // The off/on drawable pair differs by list type: change02 for the complete list,
            // change01 otherwise.
            if(isCompleteBlockList){
                iBtnGoFriend.setBackground(0,
                        R.drawable.btn_change02_off,
                        R.drawable.btn_change02_on,
                        0
                );
            } else{
                iBtnGoFriend.setBackground(0,
                        R.drawable.btn_change01_off,
                        R.drawable.btn_change01_on,
                        0
                );
            }

            // Sizes are 640-based units scaled by mFactorSW. At a factor of 1.125, 92 × 54 becomes
            // 103 × 60 and the offset 34, 7 becomes 38, 7.
            LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, iBtnGoFriend, (int)(92 * listHandler.mFactorSW), (int)(54 * listHandler.mFactorSW));
            LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME, iBtnGoFriend, (int)(34 * listHandler.mFactorSW), (int)(7 * listHandler.mFactorSW));

            iBtnGoFriend.setVisibility(View.VISIBLE);
            // The listener captures this row's item. It is replaced on every getView, so a
            // recycled row never acts on a previous row's friend.
            iBtnGoFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
                    String title, usage;
                    int funcType;

                    // The complete list sends function type 32 with the doblock strings, and the
                    // normal list sends 31 with the docompleteblock strings.
                    if(isCompleteBlockList){
                        title = activity.getString(R.string.l_want_to_doblock_user);
                        usage = activity.getString(R.string.f_want_to_move_to_block, item.nickname);
                        funcType = 32;

                    } else{
                        title = activity.getString(R.string.l_want_to_docompleteblock_user);
                        usage = activity.getString(R.string.f_want_to_docompleteblock_user, item.nickname);
                        funcType = 31;
                    }

                    // The bundle carries the title, the message formatted with the nickname, the
                    // value 2, the function type and the friend's mid.
                    Bundle bundle = NotificationDialog.makeBundle(
                            title,
                            usage,
                            2,
                            funcType,
                            item.mid
                    );
                    // Skips the dialog while the activity is finishing, since showing one on a
                    // window being torn down can fail.
                    if( activity.isFinishing() == false) {
                        activity.showDialog(58764, bundle); //notification dialog
                    }
                }
            });
        }

        //Favorite level button
        rowView.findViewById(R.id.i_btn_favlevel_friend).setVisibility(View.GONE);

        //Sub friends line button: Block sub friend line
        {
            Button iBtnMinusFriend = (Button) rowView.findViewById(R.id.i_btn_minus_friend);
            iBtnMinusFriend.setVisibility(View.GONE);

            RecyclableButton iBtnPlusFriend = (RecyclableButton) rowView.findViewById(R.id.i_btn_plus_friend);
            iBtnPlusFriend.setVisibility(View.INVISIBLE);

            PortraitView iImgProFile = (PortraitView) rowView.findViewById(R.id.i_img_profile);
            // Removes any portrait click listener set earlier, so tapping the portrait does
            // nothing on this screen.
            iImgProFile.setOnClickListener(null);

            //Block: bulk sub friend lines
            iBtnPlusFriend.setBackground(0,
                    R.drawable.btn_block_sub_remove_on,
                    R.drawable.btn_block_sub_remove_off,
                    0
            );

            // A square button, 54 units on each side.
            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, iBtnPlusFriend, (int)(54 * listHandler.mFactorSW), (int)(54 * listHandler.mFactorSW));

            iBtnPlusFriend.setVisibility(View.VISIBLE);

            iBtnMinusFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
                    handler.loadToMoveToPlanet(item.mid, item.nickname);
                }
            });

            iBtnPlusFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
                    // Uses the fixed function type 48767 with the remove-block strings.
                    Bundle bundle = NotificationDialog.makeBundle(
                            activity.getString(R.string.l_remove_block),
                            activity.getString(R.string.f_want_to_remove_block, item.nickname),
                            2,
                            48767,
                            item.mid
                    );
                    if( activity.isFinishing() == false) {
                        activity.showDialog(58764, bundle); //notification dialog
                    }
                }
            });
        }
        return rowView;
    }

    /** Get a new page */
    @Override
    protected void loadNextPage() {
        // Returns early when paging is off. Otherwise it asks for the page at friendsList.rowno
        // and hands the result to the inherited listPageLoader.
        if(canPaging == false){return;}
        handler.fetchBlockUserList(friendsList.rowno, listPageLoader, false);
    }

    @Override
    protected ArrayList<FriendM.FriendItem> getFriendsListData(FriendM friendsList){
		return friendsList.friendList;
	}
}
