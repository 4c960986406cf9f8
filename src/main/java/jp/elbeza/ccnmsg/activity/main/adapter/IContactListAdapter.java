/*
 * Gives ContactFriendListAdapter and RecommendFriendListAdapter one row layout and a holder that
 * looks up its child views once per inflated row.
 */
package jp.elbeza.ccnmsg.activity.main.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import jp.elbeza.pocketcolony.R;

public interface IContactListAdapter {
    static class ViewHolder {
        public ImageView profileImageView;
        public TextView profileTextView;
        public TextView nameTextView;
        public ImageButton inviteButton;
        
        /**
         * The ids looked up in the constructor must all exist in this layout.
         */
        public static int getLayoutResourceId() {
            return R.layout.fragment_invite_friend_list_item;
        }
        
        public ViewHolder(View view) {
            profileImageView = (ImageView) view.findViewById(R.id.profile_image_view);
            profileTextView = (TextView) view.findViewById(R.id.profile_text_view);
            nameTextView = (TextView) view.findViewById(R.id.name_text_view);
            // The add_button view serves as the invite button in contacts and as the accept button
            // in recommendations.
            inviteButton = (ImageButton) view.findViewById(R.id.add_button); 
        }
    }
}
