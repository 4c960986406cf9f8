/*
 * Lists recommended FriendModel entries in the shared contact row layout. getView recycles rows
 * through the ViewHolder stored in each view's tag. It shows the local nickname, or the nickname
 * when the local one is empty, and loads photourl through Universal Image Loader. When there is no
 * photo URL it shows the name's first letter instead. The button in each row hands that row's
 * FriendModel to the accept listener.
 */
package jp.elbeza.ccnmsg.activity.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;
import java.util.Locale;

import jp.elbeza.ccnmsg.service.friends.FriendModel;
import jp.elbeza.pocketcolony.R;

public class RecommendFriendListAdapter extends ArrayAdapter<FriendModel> implements IContactListAdapter {
    private static final String TAG = RecommendFriendListAdapter.class.getSimpleName();
    
    private OnAcceptButtonClickListener mAcceptButtonClickListener;
    private LayoutInflater mLayoutInflater;
    private DisplayImageOptions mDisplayImageOptions;
    
    public RecommendFriendListAdapter(Context context, List<FriendModel> friendList,
            OnAcceptButtonClickListener onAcceptButtonClickListener) {
        // Passing 0 as the layout is harmless because getView inflates its own layout.
        super(context, 0, friendList);
        mAcceptButtonClickListener = onAcceptButtonClickListener;
        
        mLayoutInflater = LayoutInflater.from(context);
        
        int profileImageSize = context.getResources().getDimensionPixelSize(R.dimen.invite_friend_list_item_profile_image_size);
        // These options match those in ContactFriendListAdapter: a rounded image with one
        // placeholder for pending, empty and failed loads.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(profileImageSize))
                .showStubImage(R.drawable.shape_no_image_background)
                .showImageForEmptyUri(R.drawable.shape_no_image_background)
                .showImageOnFail(R.drawable.shape_no_image_background)
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ViewHolder holder;
        // A new row gets a holder stored in its tag, and a recycled row reuses that holder.
        if (convertView == null) {
            
            convertView = mLayoutInflater.inflate(ViewHolder.getLayoutResourceId(), null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            
            holder = (ViewHolder) convertView.getTag();
        }

        final FriendModel friendModel = getItem(position);
        
        String name = null;
        // TextUtils.isEmpty treats null and "" alike, so either falls back to nickname.
        if (TextUtils.isEmpty(friendModel.local_nickname)) {
            name = friendModel.nickname;
        } else {
            name = friendModel.local_nickname;
        }
        
        holder.nameTextView.setText(name);
        
        String profileImageUri = friendModel.photourl;
        
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The load is requested even for an empty URI. The loader then shows the empty-URI
        // placeholder in place of the recycled row's old image.
        imageLoader.displayImage(profileImageUri, holder.profileImageView, mDisplayImageOptions);
        
        if (TextUtils.isEmpty(profileImageUri)) {
            String profileText = "";
            if (!TextUtils.isEmpty(name)) {
                // Both branches give the first character, so "Bob" shows as "B".
                profileText = name.length() == 1 ? name : name.substring(0, 1);
            }
            
            // Upper-casing uses the device locale, so results depend on the language setting.
            holder.profileTextView.setText(profileText.toUpperCase(Locale.getDefault()));
        } else {
            holder.profileTextView.setText("");
        }
        
        // A fresh listener captures this position's model, so a recycled row reports its current
        // friend.
        holder.inviteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mAcceptButtonClickListener != null) {
                    mAcceptButtonClickListener.onAcceptButtonClick(friendModel);
                }
            }
            
        });
        
        return convertView;
    }
    
    public interface OnAcceptButtonClickListener {
        public void onAcceptButtonClick(FriendModel friendModel);
    }
}
