package jp.elbeza.pocketcolony.activity.onetoonetalk.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.ResourceCursorAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Calendar;
import java.util.Locale;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.onetoonetalk.OneToOneTalkActivity;
import jp.elbeza.pocketcolony.activity.onetoonetalk.ProfileDialogOpenerActivity;
import jp.elbeza.pocketcolony.activity.onetoonetalk.database.table.TalkListRow;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil.LayoutType;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.utility.ProfileImgUtil;
import jp.elbeza.pocketcolony.utility.UniversalImageLoaderUtil;
import jp.elbeza.pocketcolony.view.PortraitView;

public class TalkListAdapter extends ResourceCursorAdapter {

    private static final String TAG = TalkListAdapter.class.getSimpleName();

    public static final int FLIP_HORIZONTAL = 2;
    public static final int FLIP_VERTICAL = 1;

    private static final long DAY = 24 * 60 * 60 * 1000;
    private static final long WEEK = 7 * DAY;
    private static final long YEAR = 365 * DAY;

    public enum Mode {
        EDIT, NORMAL,
    }

    public static interface OnDeleteButtonClickListener {
        public void onDeleteButtonClickListener(int msgno);
    }

    private OnDeleteButtonClickListener mOnDeleteButtonClickListener;

    private Mode mMode = Mode.NORMAL;

    private Activity mActivity;

    public TalkListAdapter(Context context, Cursor c, OnDeleteButtonClickListener onDeleteButtonClickListener) {
        super(context, R.layout.fragment_talk_list_item, c, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        mOnDeleteButtonClickListener = onDeleteButtonClickListener;
        mActivity = (Activity) context;
    }

    public void changeMode(Mode mode) {
        mMode = mode;
        notifyDataSetChanged();
    }

    public Mode getCurrentMode() {
        return mMode;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        View convertView = super.newView(context, cursor, parent);

        fitLayout(convertView);

        ViewHolder viewHolder = new ViewHolder(convertView);
        convertView.setTag(viewHolder);

        return convertView;

    }

    @Override
    public void bindView(View view, Context context, final Cursor cursor) {

        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.init();

        // カーソルから行データを取得します。
        final TalkListRow talkListRow = TalkListRow.generateFromCursor(cursor);

        // プロフ画像
        setUserImage(viewHolder.profileImageView, talkListRow.friendinfo.mid, talkListRow.friendinfo.isFriend(), talkListRow.friendinfo.isBlock(), talkListRow.friendinfo.isRetired(), talkListRow.du, talkListRow.eu);

        // ユーザネームと星座アイコン
        setName(viewHolder.nameTextView, talkListRow.friendinfo.nickname, talkListRow.friendinfo.starsignid, talkListRow.friendinfo.isRetired(), talkListRow.eu, viewHolder.iconZodiac);

        // 最新メッセージ
        setComment(viewHolder.commentTextView, talkListRow.lmd, talkListRow.friendinfo.isFriend(), talkListRow.friendinfo.isBlock(), talkListRow.friendinfo.isRetired());

        if (mMode.equals(Mode.NORMAL)) {

            viewHolder.normalModeContainer.setVisibility(View.VISIBLE);

            // 未読数
            setUnreadCount(viewHolder.unReadCountTextView, talkListRow.nmc);

            // 日付
            setDatetime(viewHolder.dateTextView, talkListRow.ut);

        } else {

            viewHolder.deleteButton.setVisibility(View.VISIBLE);

            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (mOnDeleteButtonClickListener != null) {
                        SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
                        mOnDeleteButtonClickListener.onDeleteButtonClickListener((int) talkListRow.msgno);
                    }

                }
            });

        }

    }

    private void setUserImage(PortraitView profileImageView, final long targetMid, boolean isFriend, boolean isBlock, boolean isRetired, boolean du, boolean eu) {
        String imagePath = ProfileImgUtil.getUrl((int) targetMid);
        profileImageView.setFriend(isFriend && !isBlock);
        profileImageView.setTag(imagePath);
        ImageView profileImageView_ = profileImageView.getPortraitImageView();

        DebugManager.printLog(TAG, imagePath);

        // universalImageLoaderを使用
        DisplayImageOptions defaultDisplayImageOptions = UniversalImageLoaderUtil.getDefaultDisplayImageOptionsBuilder().displayer(new ImageCacheManager.Displayer(false)).cacheOnDisc(false).showImageForEmptyUri(R.drawable.friend_64px).showImageOnFail(R.drawable.friend_64px).showImageOnLoading(R.drawable.friend_64px).imageScaleType(ImageScaleType.EXACTLY).build();

        // 退会済みユーザか
        if (isRetired) {
            profileImageView_.setImageResource(R.drawable.friend_64px);
        } else {
            ImageLoader.getInstance().displayImage(imagePath, profileImageView_, defaultDisplayImageOptions);
        }

        if (du || PocketColonyDirector.isStaffID(targetMid) || isRetired) {
            profileImageView.setOnClickListener(null);
        } else {
            profileImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // クエスト2017の機能変更トグル
                    PocketColonyDirector.getInstance();
                    if (PocketColonyDirector.__QUEST_FIX_2017_ENABLED) {
                        // LocalBroadcastManagerのインスタンスを取得します。
                        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mContext);
                        // Intentの生成
                        Intent intent = new Intent(OneToOneTalkActivity.ACTION_OPEN_PROFILE);
                        intent.putExtra("mid",(int)targetMid);
                        int value = intent.getExtras().getInt("mid");
                        int value2 = intent.getIntExtra("mid",0);
                        // Intentの送信
                        lbm.sendBroadcast(intent);
                    } else {
                        Intent intent = ProfileDialogOpenerActivity.newIntent(mContext, (int) targetMid, (int) targetMid, false);
                        mContext.startActivity(intent);
                    }
                }
            });
        }

        if (eu) {
            Bitmap srcBitmap = ((BitmapDrawable) profileImageView.getPortraitImageView().getDrawable()).getBitmap();
            Bitmap bitmap = flipImage(srcBitmap, FLIP_HORIZONTAL);
            profileImageView.getPortraitImageView().setImageBitmap(bitmap);
        }

    }

    /**
     * @param src - 元画像
     * @param type - FLIP_VERTICAL or FLIP_HORIZONTAL
     * @return 反転画像
     */
    public Bitmap flipImage(Bitmap src, int type) {
        Matrix matrix = new Matrix();

        if (type == FLIP_VERTICAL) { // 上下反転

            matrix.preScale(1.0f, -1.0f);

        } else if (type == FLIP_HORIZONTAL) { // 左右反転

            matrix.preScale(-1.0f, 1.0f);

        } else {
            return null; // ERROR
        }

        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }


    private void setName(TextView nameTextView, String nickname, long starsignid, boolean isRetired, boolean eu, ImageView iconZodiac) {

        if (isRetired) {
            nickname = mContext.getString(R.string.onetoonetalk_retired_user_name);
            nameTextView.setTextColor(mContext.getResources().getColor(R.color.onetoonetalk_text_id_retired));
            starsignid = 0;
        } else {
            nameTextView.setTextColor(mContext.getResources().getColor(R.color.onetoonetalk_text_id));
        }

        nameTextView.setText(nickname);

        String packageName = mContext.getPackageName();
        Resources resources = mContext.getResources();

        if (!eu) {
            int resourceId = resources.getIdentifier(String.format(Locale.getDefault(), "ico_const_small_%1$02d", starsignid), "drawable", packageName);
            nameTextView.setCompoundDrawablesWithIntrinsicBounds(resourceId, 0, 0, 0);

            iconZodiac.setVisibility(View.GONE);

        } else {
            iconZodiac.setVisibility(View.VISIBLE);
            ImageCacheManager imageCacheManager = ImageCacheManager.getInstance(mActivity);
            String zodiacImagePath = PC_ItemFolderPolicy.getImagePathCoordinateQueenStart("icon_zodiac_replace");

            imageCacheManager.findFromLocal(zodiacImagePath, iconZodiac, false);
        }

    }

    private void setComment(TextView commentTextView, String lmd, boolean isFriend, boolean isBlock, boolean isRetired) {

        if (isBlock) {
            commentTextView.setText("");
        } else {
            commentTextView.setText(lmd);
        }

    }

    private void setUnreadCount(TextView unReadCountTextView, int nmc) {
        if (0 < nmc) {
            unReadCountTextView.setVisibility(View.VISIBLE);
            unReadCountTextView.setText(String.valueOf(nmc));
        }
    }

    private void setDatetime(TextView dateTextView, long datetime) {

        dateTextView.setVisibility(View.VISIBLE);

        Calendar calData = Calendar.getInstance();
        calData.setTimeInMillis(datetime);
        int dYear = calData.get(Calendar.YEAR);

        Calendar calCur = Calendar.getInstance();
        int cYear = calCur.get(Calendar.YEAR);
        long cMillis = calCur.getTimeInMillis();

        long reduceMillis = cMillis - datetime;

        int dateFormatResId;
        if (dYear != cYear) {
            dateFormatResId = R.string.onetoonetalk_datetime_format_over_a_year;
        } else if (reduceMillis >= WEEK) {
            dateFormatResId = R.string.onetoonetalk_datetime_format_over_a_week;
        } else if (reduceMillis >= DAY) {
            dateFormatResId = R.string.onetoonetalk_datetime_format_in_a_week;
        } else {
            dateFormatResId = R.string.onetoonetalk_datetime_format_today;
        }

        CharSequence formatCharacterSequence = mContext.getString(dateFormatResId);
        CharSequence dateCharacterSequence = DateFormat.format(formatCharacterSequence, datetime);

        dateTextView.setText(dateCharacterSequence);

    }

    private void fitLayout(View view) {

        // ディスプレイメトリクスが無ければ fitLayout 処理を行わない
        if (PC_Variables.getDisplayMetrics(null) == null) {
            return;
        }

        float LAYOUT_BASE640_WIDTH = 640;
        double scale = (PC_Variables.getDisplayMetrics(null).screenWidth / LAYOUT_BASE640_WIDTH);

        LayoutType rt = LayoutType.LINEAR;

        double width, height;

        width = 54;
        height = 54;
        LayoutUtil.setSize(rt, view.findViewById(R.id.delete_button), (int) (scale * width), (int) (scale * height));

        width = 52;
        height = 52;
        rt = LayoutType.RELATIVE;
        LayoutUtil.setSize(rt, view.findViewById(R.id.icon_zodiac), (int) (scale * width), (int) (scale * height));
    }



    private static class ViewHolder {
        public PortraitView profileImageView;
        public ImageView iconZodiac;
        public TextView nameTextView;
        public TextView commentTextView;
        public TextView dateTextView;
        public TextView unReadCountTextView;
        public ViewGroup normalModeContainer;
        public ImageButton deleteButton;

        public ViewHolder(View view) {
            profileImageView = (PortraitView) view.findViewById(R.id.profile_image_view);
            iconZodiac = (ImageView) view.findViewById(R.id.icon_zodiac);
            nameTextView = (TextView) view.findViewById(R.id.name_text_view);
            commentTextView = (TextView) view.findViewById(R.id.comment_text_view);
            dateTextView = (TextView) view.findViewById(R.id.date_text_view);
            unReadCountTextView = (TextView) view.findViewById(R.id.unread_count_text_view);
            normalModeContainer = (ViewGroup) view.findViewById(R.id.normal_mode_container);
            deleteButton = (ImageButton) view.findViewById(R.id.delete_button);
        }

        public void init() {

            profileImageView.setImageBitmap(null);
            iconZodiac.setImageBitmap(null);
            iconZodiac.setVisibility(View.GONE);
            nameTextView.setText("");
            nameTextView.setCompoundDrawables(null, null, null, null);
            commentTextView.setText("");
            dateTextView.setText("");
            unReadCountTextView.setText("");
            unReadCountTextView.setVisibility(View.GONE);
            normalModeContainer.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
    }

}
