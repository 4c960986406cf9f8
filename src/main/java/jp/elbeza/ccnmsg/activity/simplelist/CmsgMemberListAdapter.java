/*
 * Binds conversation members to rows with a portrait, nickname, friend and blocked badges, and a
 * section header shown only above the signed-in user's own row. The user key is read from
 * CocoDirector once at construction and compared with each model's userkey. Tapping a portrait
 * forwards the member to the base class's profile listener. Rows failing the search filter keep
 * their position but have their container hidden.
 */
package jp.elbeza.ccnmsg.activity.simplelist;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.ccnmsg.service.friends.FriendDataConstants;
import jp.elbeza.ccnmsg.service.friends.FriendModel;
import jp.elbeza.ccnmsg.utility.IconImageCacheManager;
import jp.elbeza.ccnmsg.view.CmsgCircleImageView;
import jp.elbeza.pocketcolony.R;

public class CmsgMemberListAdapter extends CmsgSearchableAdapter {
	private static final String TAG = CmsgMemberListAdapter.class.getSimpleName();

	private Context context;
	private LayoutInflater mLayoutInflater;
	private List<FriendModel> mList;
	private IconImageCacheManager cacheManager;
    /**
     * Captured once in the constructor; a later change of the signed-in user is not seen by this
     * adapter.
     */
    private String mMyUserKey;
    
	public CmsgMemberListAdapter(Context context, List<FriendModel> list, IconImageCacheManager cacheManager) {
		this.context = context;
		this.cacheManager = cacheManager;
		this.mLayoutInflater = LayoutInflater.from(context);
		this.mList = list;

		int roundPixels = context.getResources().getDimensionPixelSize(R.dimen.friend_list_item_image_size_middle);
        
        this.mMyUserKey = CocoDirector.getInstance().getMyUserkey();
	}

	public int getCount() {
		return (mList == null) ? 0 : mList.size();
	}

	public Object getItem(int index) {
		return (mList == null) ? null : mList.get(index);
	}

	/**
	 * Ids are positions, not user keys.
	 */
	public long getItemId(int index) {
		return index;
	}

	public View getView(int index, View view, ViewGroup parent) {
		ViewHolder holder;

		if (view == null) {
			view = mLayoutInflater.inflate(R.layout.itm_n_talk_member_list, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}

		// Final so the click listener created below can capture this row's model.
		final FriendModel model = mList.get(index);

		boolean isVisible = (model.local_nickname != null) ? isVisible(model.local_nickname) : isVisible(model.nickname);
		if (isVisible) {
			holder.componentContainer.setVisibility(View.VISIBLE);
			
            // TextUtils.equals is null-safe: if both keys are null the rows match and the header
            // is shown.
            if(TextUtils.equals(mMyUserKey, model.userkey)) {
                String photourl = model.photothumburl;
                holder.laySegment.setVisibility(View.VISIBLE);
                // addSegmentView clears the frame first, so rebinding a recycled row never stacks
                // a second header.
                addSegmentView(holder.laySegment);
            } else {
                String photourl = model.photothumburl;
                // Hidden for other members because a recycled view may still show the header from
                // the user's own row.
                holder.laySegment.setVisibility(View.GONE);
            }
            
            // Cleared so the recycled view holds no earlier member's picture when it is handed to
            // the cache manager.
            holder.thumbnailImageView.setImageBitmap(null);
            // A new listener replaces the previous one on each bind; mProfileListener is read at
            // click time, so a listener set later still receives clicks, with 0 and this row's
            // model.
            holder.thumbnailImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    if (mProfileListener != null)
                    {
                        mProfileListener.onClick(0, model);
                    }
                }
            });

            // Each badge is decided by its own relation lookup; a relation that is neither friend
            // nor blocked hides both.
            holder.imgFriend.setVisibility(CocoDirector.getInstance().getRelation(model.userkey) == FriendDataConstants.RELATION_FRIEND ? View.VISIBLE : View.GONE);
            holder.imgBlock.setVisibility(CocoDirector.getInstance().getRelation(model.userkey) == FriendDataConstants.RELATION_BLOCKED ? View.VISIBLE : View.GONE);
			
            int photoSize = context.getResources().getDimensionPixelSize(R.dimen.cv_portrait_size);
            Bitmap previousBitmap = this.cacheManager.getImageBitmapFromUrlInSize(model.photothumburl, holder.thumbnailImageView, photoSize, photoSize, true);
            if ( previousBitmap != null )
            {
            	holder.thumbnailImageView.setImageBitmap(previousBitmap);
            } else
            {
    			// A null bitmap falls back to the no-photo drawable.
    			holder.thumbnailImageView.setImageResource(R.drawable.img_n_no_photo);
            }
			
            // Always shows nickname, though filtering prefers local_nickname. With local_nickname
            // "Bob", nickname "Robert" and search "Bob", the row stays visible and reads "Robert".
            holder.nicknameTextView.setText(model.nickname);
            

		} else {
			holder.componentContainer.setVisibility(View.GONE);
		}

		return view;
	}
	
    /**
     * Places one header at the top of the frame, full width and as tall as its content.
     */
    private void addSegmentView(FrameLayout aSegmentLayout)
    {
        FrameLayout.LayoutParams  params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;
        aSegmentLayout.removeAllViews();
        aSegmentLayout.addView(getSegmentView(), params);
    
    }
    
    /**
     * Inflates a fresh header view on every call and titles it with the friend-member label.
     */
    private View getSegmentView()
    {
        View view = mLayoutInflater.inflate(R.layout.itm_n_view_segment, null);
        TextView txtTitle = (TextView)view.findViewById(R.id.txt_title);
        txtTitle.setText(R.string.l_friend_list_friend_member);
        view.setVisibility(View.VISIBLE);
        return view;
    }
	/**
	 * Child views of one inflated row, looked up once and reused through the row's tag.
	 */
	private class ViewHolder {
		public CmsgCircleImageView thumbnailImageView;
		public View componentContainer;
        public ImageView imgFriend;
        public ImageView imgBlock;
        public FrameLayout laySegment;
        public TextView nicknameTextView;
        public TextView commentTextView;

		public ViewHolder(View view) {
			componentContainer = (View)view.findViewById(R.id.i_lay_data);
			thumbnailImageView = (CmsgCircleImageView)view.findViewById(R.id.i_img_portrait);
            nicknameTextView = (TextView)view.findViewById(R.id.nickname_text_view);
			commentTextView = (TextView)view.findViewById(R.id.comment_text_view);
			imgFriend = (ImageView) view.findViewById(R.id.i_img_cmsg_friend);
			imgBlock = (ImageView) view.findViewById(R.id.i_img_cmsg_block);
            laySegment = (FrameLayout)view.findViewById(R.id.i_lay_segment);
		}
	}

}
