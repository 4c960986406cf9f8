/*
 * Builds rows for a list of friends from FriendRankingM.DonaUserList, each with a portrait, a
 * nickname, a receive button and a send button, all sized as fractions of the screen width. The
 * buttons do not handle clicks here. Each carries a string tag naming its row position, and the
 * send button's tag also names a send type. The buttons share the activity's
 * onReceiveDonaClickListener and onSendDonaClickListener. setDonaPresentMode and
 * setAlreadyDonaPresent change the item flags that getView reads, so a later redraw swaps which
 * button shows and which image it uses. The adapter reads and changes the caller's list object
 * directly.
 */
package jp.elbeza.pocketcolony.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.sub.ReceiveFriendDonaActivity;
import jp.elbeza.pocketcolony.service.friend.FriendRankingM;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.utility.ProfileImgUtil;
import jp.elbeza.pocketcolony.view.PortraitView;

public class ReceiveDonaFriendAdapter extends BaseAdapter {
    private final Activity context;
    private LayoutInflater inflater;
    private ImageCacheManager iconImageManager;
    private FriendRankingM.DonaUserList receiveDonaList;
    /**
     * Keyed by friend mid. getView treats a key here the same as item.alreadygavedonaflag when
     * choosing the already-returned image.
     */
    private HashMap<Integer, Boolean> alreadyGaveFriendHash;
    private ReceiveFriendDonaActivity activity;
    /**
     * Refreshed at the start of every getView call, and every size in a row is derived from it.
     */
    private int SCR_WIDTH = 0;
    /**
     * A value of 2 selects the image names containing "_2_". Any other value selects the plain
     * names.
     */
    private int sendabledona = 1;

    /**
     * Keeps a reference to receiveDonaList rather than a copy, so remove and clear change the list
     * the caller holds.
     */
    public ReceiveDonaFriendAdapter(Activity context, ImageCacheManager iconImageManager,ReceiveFriendDonaActivity activity, FriendRankingM.DonaUserList receiveDonaList, int sendabledona) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.iconImageManager = iconImageManager;
        this.receiveDonaList = receiveDonaList;
        this.alreadyGaveFriendHash = new HashMap<Integer, Boolean>();
        this.activity = activity;
        this.sendabledona = sendabledona;
    }

    @Override
    public int getCount() {
        // Returns 0 when the list wrapper or its friendList is null, so an empty or unloaded list
        // shows no rows.
        if(receiveDonaList != null && receiveDonaList.friendList != null && receiveDonaList.friendList.size() != 0){
			return receiveDonaList.friendList.size();
		}
		return 0;
    }

    @Override
    public Object getItem(int position) {
        if(receiveDonaList != null && receiveDonaList.friendList != null && receiveDonaList.friendList.size() != 0){
			// A position outside 0..size-1 yields null instead of throwing.
			if(position >= 0 && position < receiveDonaList.friendList.size()){
				return receiveDonaList.friendList.get(position);
			}
		}
		return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift after remove.
        return position;
    }

    /**
     * Does nothing on a null or empty list. The displayed rows change only after
     * notifyDataSetChanged.
     */
    public void remove(int position){
        if(receiveDonaList != null && receiveDonaList.friendList != null && receiveDonaList.friendList.size() != 0){
            receiveDonaList.friendList.remove(position);
        }
    }

    public void clear(){
        receiveDonaList.friendList.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	    SCR_WIDTH = PC_Variables.getDisplayMetrics(context).screenWidth;
        View rowView = convertView;

        // A recycled row is reused. Visibility, tag and listener are set again below on each pass,
        // so no earlier row's state carries over.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.itm_receive_dona_friend, parent, false);
        }

        //make data
        FriendRankingM.FriendItem item = receiveDonaList.friendList.get(position);
        // A null item leaves the row as inflated or recycled, without rebinding it.
        if(item == null){
            return rowView;
        }

        {
            RelativeLayout iLayTop = (RelativeLayout) rowView.findViewById(R.id.i_lay_friend);

            FrameLayout.LayoutParams iLayTopLayoutParams = (FrameLayout.LayoutParams) iLayTop.getLayoutParams();

            //Root
            iLayTopLayoutParams.height = (int) (SCR_WIDTH * 0.166);
            iLayTop.setLayoutParams(iLayTopLayoutParams);

            //Portrait
            {
                PortraitView iImgProFile = (PortraitView) rowView.findViewById(R.id.i_img_profile);
                RelativeLayout.LayoutParams iImgProFileLayoutParams = (RelativeLayout.LayoutParams) iImgProFile.getLayoutParams();
                iImgProFileLayoutParams.setMargins((int) (SCR_WIDTH * 0.02), 0, 0, 0);
                iImgProFile.setLayoutParams(iImgProFileLayoutParams);
                iconImageManager.getFromUrl(ProfileImgUtil.getUrl(item.mid), iImgProFile.getPortraitImageView());
                // The portrait flags are the negations of canwater and cantouch.
                iImgProFile.setDidWater(!item.canwater);
                iImgProFile.setDidTouch(!item.cantouch);
            }

            //nickname
            {
                TextView iTxtFrom = (TextView) rowView.findViewById(R.id.i_txt_from);
                RelativeLayout.LayoutParams iTxtFromLayoutParams = (RelativeLayout.LayoutParams) iTxtFrom.getLayoutParams();
                iTxtFromLayoutParams.setMargins((int) (SCR_WIDTH * 0.01), 0, (int) (SCR_WIDTH * 0.01), 0);
                iTxtFrom.setLayoutParams(iTxtFromLayoutParams);

                iTxtFrom.setText(item.nickname);
                // Text size is in pixels: 720 × 0.039 = 28.08, which truncates to 28 px.
                iTxtFrom.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * 0.039));
            }

            //Receive donate
            {
                {
                    ImageView iBtnReceiveDona = (ImageView) rowView.findViewById(R.id.i_btn_receive_dona);

                    FrameLayout.LayoutParams iBtnReceiveDonaLayoutParams = (FrameLayout.LayoutParams) iBtnReceiveDona.getLayoutParams();
                    // On a 720 px screen the button is 198 × 76 px, and the send button below uses
                    // the same size.
                    iBtnReceiveDonaLayoutParams.width = (int) (SCR_WIDTH * 0.275);
                    iBtnReceiveDonaLayoutParams.height = (int) (SCR_WIDTH * 0.106);
                    iBtnReceiveDona.setLayoutParams(iBtnReceiveDonaLayoutParams);
                    // Once applyReceivedDona is set, the receive button is hidden and the send
                    // button below becomes visible instead. receiveddona == 2 picks the
                    // "btn_ranking_2_uketori" image, and any other value picks the "1" image.
                    if(item.applyReceivedDona == true){
                        iBtnReceiveDona.setVisibility(View.GONE);
                    } else{
                        String localPath;
                        if(item.receiveddona == 2){
                            localPath = "btn_ranking_2_uketori";
                        } else {
                            localPath = "btn_ranking_1_uketori";
                        }
                        localPath = PC_ItemFolderPolicy.getImagePathRanking2(localPath);
                        iconImageManager.findFromLocal(localPath, iBtnReceiveDona, false);

                        iBtnReceiveDona.setVisibility(View.VISIBLE);
                    }
                    // The tag "item-<position>", such as "item-3", is what the shared listener
                    // receives to identify the row.
                    iBtnReceiveDona.setTag("item-" + position);
                    iBtnReceiveDona.setOnClickListener(activity.onReceiveDonaClickListener);
                }
            }

            //Donation send
            {
                ImageView iBtnSendDona = (ImageView) rowView.findViewById(R.id.i_btn_send_dona);

                FrameLayout.LayoutParams iBtnSendDonaLayoutParams = (FrameLayout.LayoutParams) iBtnSendDona.getLayoutParams();
                iBtnSendDonaLayoutParams.width = (int) (SCR_WIDTH * 0.275);
                iBtnSendDonaLayoutParams.height = (int) (SCR_WIDTH * 0.106);
                iBtnSendDona.setLayoutParams(iBtnSendDonaLayoutParams);
				if(item.applyReceivedDona){
					String localPath;
					int senddonatype;
					// There are three states, each with its own senddonatype: already returned
					// gives 1, can still give gives 2, and otherwise 0.
					if(item.alreadygavedonaflag == true || alreadyGaveFriendHash.containsKey(item.mid)){ //Already return
						if(sendabledona == 2){
							localPath = "btn_dona_present_2_return2";
						} else{
							localPath = "btn_dona_present_return2";
						}
						senddonatype = 1;
					} else if(item.cangivedonaflag == true){ //Not yet return
						if(sendabledona == 2){
							localPath = "btn_dona_present_2_return1";
						} else{
							localPath = "btn_dona_present_return1";
						}
						senddonatype = 2;
						iconImageManager.findFromLocal(PC_ItemFolderPolicy.getImagePathRanking2("btn_dona_present_return1"), iBtnSendDona, false);
					} else{ //Cannot return
						if(sendabledona == 2){
							localPath = "btn_dona_present_2_return3";
						} else{
							localPath = "btn_dona_present_return3";
						}
						senddonatype = 0;
					}
					localPath = PC_ItemFolderPolicy.getImagePathRanking2(localPath);
					iconImageManager.findFromLocal(localPath, iBtnSendDona, false);

					// For example, a friend who can still be given one at row 5 gets the tag
					// "senddona-2-5".
					iBtnSendDona.setTag("senddona-" + senddonatype + "-" + position);
					iBtnSendDona.setOnClickListener(activity.onSendDonaClickListener);

					iBtnSendDona.setVisibility(View.VISIBLE);
				} else{
					// Until the receive is applied, the send button is removed from layout
					// entirely.
					iBtnSendDona.setVisibility(View.GONE);
				}
            }
        }

        return rowView;
    }

    /**
     * Only flips the flag. The row changes on the next getView for that position.
     */
    public void setDonaPresentMode(final int position){
        FriendRankingM.FriendItem item = receiveDonaList.friendList.get(position);
        if(item == null){
            return;
        }

        item.applyReceivedDona = true;
    }


    public void setAlreadyDonaPresent(final int position){
        FriendRankingM.FriendItem item = receiveDonaList.friendList.get(position);
        if(item == null){
            return;
        }
        // Sets both the item flag and the mid record, so either one marks the friend as already
        // given.
        item.alreadygavedonaflag = true;
        alreadyGaveFriendHash.put(item.mid, true);
    }
}
