/*
 * Shows a list of friends, one row per FriendItem. Each row has a portrait, the nickname with a
 * star-sign icon, and a button that starts a one-to-one talk. Each new row view gets a ViewHolder
 * stored in its tag, so recycled rows skip the view lookups. init() wipes the holder's old content
 * before the row is filled again. The row button does not handle the tap itself: it forwards the
 * tap to the enclosing list's item click, so the host list handles both taps the same way.
 */
package jp.elbeza.pocketcolony.activity.onetoonetalk.list;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.service.friend.FriendM.FriendItem;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.ProfileImgUtil;
import jp.elbeza.pocketcolony.view.PortraitView;

public class PoketomoListAdapter extends ArrayAdapter<FriendItem>{
    private static final String TAG = PoketomoListAdapter.class.getSimpleName();

    private LayoutInflater mLayoutInflater;

    public PoketomoListAdapter(Context context, List<FriendItem> objects) {
        super(context, 0, objects);

        mLayoutInflater = LayoutInflater.from(context);
    }


    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            // The holder is built only when a view is first inflated, and kept in the tag for
            // reuse.
            convertView = mLayoutInflater.inflate(ViewHolder.LAYOUT_RESOURCE_ID, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Clears the old image, text and listener so a recycled row doesn't show the previous
        // friend while the new portrait loads.
        holder.init();

        FriendItem item = getItem(position);

        setProfileImage(holder.profileImageView, item.mid, true);
        setName(holder.nameTextView, item.nickname, item.starsignid);


        // Passes the tap to the parent's item-click handling, using position as both position and
        // id. The cast requires the parent to be an AbsListView.
        holder.startOneToOneTalkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);

                ((AbsListView)parent).performItemClick(v, position, position);
            }
        });

        return convertView;
    }


    private static class ViewHolder {
        public final static int LAYOUT_RESOURCE_ID
                = R.layout.fragment_poketomo_list_item;

        public PortraitView profileImageView;
        public TextView     nameTextView;
        public ImageButton  startOneToOneTalkButton;

        public ViewHolder(View convertView) {
            profileImageView = (PortraitView)convertView.findViewById(R.id.profile_image_view);
            nameTextView = (TextView)convertView.findViewById(R.id.name_text_view);

            startOneToOneTalkButton = (ImageButton)convertView.findViewById(R.id.start_onetoonetalk_button);
        }

        public void init() {
            profileImageView.setImageBitmap(null);
            nameTextView.setText("");

            startOneToOneTalkButton.setOnClickListener(null);
        }
    }

    /**
     * Marks the portrait as a friend's. The image cache then fills the inner ImageView from the
     * URL built from the member id.
     */
    private void setProfileImage(PortraitView portraitView, int friendMemberId, boolean isFriend) {
        // profile img
        String portraitURL = ProfileImgUtil.getUrl(friendMemberId);

        portraitView.setFriend(isFriend);
        ImageView portraitImageView = portraitView.getPortraitImageView();

        ImageCacheManager imageCacheMgr = ImageCacheManager.getInstance(getContext());
        imageCacheMgr.getFromUrl(portraitURL, portraitImageView);
    }

    private void setName(TextView textView, String name, int starId) {
        textView.setText(name);

        Context context = getContext();
        String packageName = context.getPackageName();
        Resources resources = context.getResources();
        // Looks up a drawable by built name; for example, starId 3 gives "ico_const_small_03".
        // getIdentifier returns 0 when no such drawable exists, and 0 leaves the text with no left
        // icon.
        int resourceId = resources.getIdentifier(
                String.format(Locale.getDefault(), "ico_const_small_%1$02d", starId), "drawable", packageName);
        textView.setCompoundDrawablesWithIntrinsicBounds(resourceId, 0, 0, 0);
    }

    /**
     * Hides the view when the comment is null or empty, and otherwise sets the text.
     */
    private void setComment(TextView textView, String comment) {
        if(TextUtils.isEmpty(comment)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(comment);
        }
    }
}
