/*
 * Binds rows of a contacts phone cursor to the shared contact row layout. newView inflates a row
 * and stores a ViewHolder in its tag, and bindView reads that holder back to fill the row. Each
 * row gets the display name, then either a contact photo loaded through Universal Image Loader
 * from a URI built from the photo id, or a placeholder with the name's first letter. The invite
 * button reports the display name and the row's _ID to the listener. The content-observer flag
 * lets the adapter refresh when the cursor's data changes.
 */
package jp.elbeza.ccnmsg.activity.main.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Locale;

import jp.elbeza.pocketcolony.R;

public class ContactFriendListAdapter extends CursorAdapter {
    private static final String TAG = ContactFriendListAdapter.class.getSimpleName();
    /**
     * The photo id is appended to this path to form the content URI passed to the image loader.
     */
    private static final String PHOTO_PATH = "content://com.android.contacts/data/";
    
    private OnInviteButtonClickListener mInviteButtonClickListener;
    private DisplayImageOptions mDisplayImageOptions;
    
    public ContactFriendListAdapter(Context context, Cursor cursor,
            OnInviteButtonClickListener onInviteButtonClickListener) {
        super(context, cursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        mInviteButtonClickListener = onInviteButtonClickListener;
        
        int profileImageSize = context.getResources().getDimensionPixelSize(R.dimen.invite_friend_list_item_profile_image_size);
        // The rounding radius equals the profile image size, and a failed, empty or pending load
        // all show the same placeholder shape.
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
    public void bindView(View view, Context context, Cursor cursor) {
        // The holder comes from the tag set in newView, so every bound view must have been created
        // there.
        final IContactListAdapter.ViewHolder holder = (IContactListAdapter.ViewHolder) view.getTag();
        final String displayName = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
        holder.nameTextView.setText(displayName);
        
        long photoId = cursor.getLong(cursor.getColumnIndex(Phone.PHOTO_ID));
        String profileUri = PHOTO_PATH + photoId;
        
        ImageLoader imageLoader = ImageLoader.getInstance();
        // A photo id of 0 is treated as no photo. Cancelling matters because a recycled view may
        // still have a load pending from an earlier row, which would otherwise replace the
        // placeholder.
        if (photoId == 0) {
            imageLoader.cancelDisplayTask(holder.profileImageView);
            holder.profileImageView.setImageResource(R.drawable.shape_no_image_background);
            
            String profileText = "";
            if (displayName != null) {
                // An empty name stays empty, otherwise its first character is kept, so "alice"
                // shows as "A".
                profileText = TextUtils.isEmpty(displayName) ? displayName : displayName.substring(0, 1);
            }
            
            holder.profileTextView.setText(profileText.toUpperCase(Locale.getDefault()));
        } else {
            imageLoader.displayImage(profileUri, holder.profileImageView, mDisplayImageOptions);
            // The initial is cleared so it is not drawn over a loaded photo.
            holder.profileTextView.setText("");
        }
        
        // The id and name are captured per bind, and a fresh listener replaces the one on a
        // recycled button so the click reports this row.
        final long id = cursor.getLong(cursor.getColumnIndex(Phone._ID));
        holder.inviteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mInviteButtonClickListener != null) {
                    mInviteButtonClickListener.onInviteButtonClick(displayName, id);
                }
            }
            
        });
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating without a parent means layout params from the item's root are not applied.
        View itemView = inflater.inflate(IContactListAdapter.ViewHolder.getLayoutResourceId(), null);
        
        // Creates a holder for the view.
        final IContactListAdapter.ViewHolder holder = new IContactListAdapter.ViewHolder(itemView);
        
        itemView.setTag(holder);
        
        return itemView;
    }
    
    /**
     * Takes the contact's display name and the cursor row's _ID.
     */
    public interface OnInviteButtonClickListener {
        public void onInviteButtonClick(String displayName, long id);
    }
}
