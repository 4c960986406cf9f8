/*
 * Binds one-to-one talk messages to list rows. getView reuses each row through ViewHolder, clears
 * it with init, then fills it either as the current user's own comment or as a partner comment
 * with name, profile image and report button. Partner HTML from eu or staff senders is drawn in a
 * WebView whose client sends taps to external apps, the inner-link listener or the web-link
 * listener. Other text goes through TextLinker, so links become clickable. The partner given to
 * the constructor or setPartner supplies the name, image and long-click mid for every partner row.
 */
package jp.elbeza.pocketcolony.activity.onetoonetalk.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;
import java.util.Locale;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AvatarActivity;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.service.common.BadgeM;
import jp.elbeza.pocketcolony.service.common.InnerLinkM;
import jp.elbeza.pocketcolony.service.onetoonetalk.OneToOneTalkM;
import jp.elbeza.pocketcolony.utility.BadgeUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.utility.ProfileImgUtil;
import jp.elbeza.pocketcolony.utility.TextLinker;
import jp.elbeza.pocketcolony.utility.UniversalImageLoaderUtil;

public class MessageListAdapter extends ArrayAdapter<OneToOneTalkM.MessageListResultData.Item> {

    private final static String TAG = MessageListAdapter.class.getSimpleName();

    /**
     * Partner whose nickname, star sign, retired state, image and mid are shown on every partner
     * row; it is replaced by setPartner.
     */
    private OneToOneTalkM.FriendInfo mPartner;
    private OnMessageLongClickListener mOnMessageLongClickListener;
    private OnColonianImageClickListener mOnColonianImageClickListener;
    private OnWebLinkClickListener mOnWebLinkClickListener;
    private OnInnerLinkClickListener mOnInnerLinkClickListener;
    private OnReportButtonClickListener mOnReportButtonClickListener;
    private LayoutInflater mLayoutInflater;
    private DisplayImageOptions mDisplayImageOptions;
    /**
     * Current user's mid, read once at construction; a message whose mid equals it is drawn as the
     * user's own comment.
     */
    private int mMid;
    /**
     * Copied from the partner once in the constructor and not refreshed by setPartner; it decides
     * whether the profile image gets a click listener.
     */
    private boolean isSystemUser; // システムメッセージの場合は true
    /**
     * Scale from a 640-wide layout to the screen. For example, a width of 1080 gives 1.6875, so
     * the 371x83 link image becomes 626x140 after the int casts.
     */
    private double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
    private ImageCacheManager iconImageManager;
    private Activity activity;


    public interface OnWebLinkClickListener {
        void onWebLinkClickL(String url);
    }

    public interface OnInnerLinkClickListener {
        void onInnerLinkClickL(String url);
    }

    public interface OnReportButtonClickListener {
        void onReportButtonClickL(long aSendMid, long aMessageMno);
    }

    public interface OnMessageLongClickListener {
        void onMesageLongClick(int partnerMid, long mno, boolean isOwnMessage, CharSequence message);
    }

    public interface OnColonianImageClickListener {
        void onColonianImageClickL(OneToOneTalkM.FriendInfo partner);
    }

    public MessageListAdapter(Context context, List<OneToOneTalkM.MessageListResultData.Item> messages,
                              OneToOneTalkM.FriendInfo partner,
                              OnMessageLongClickListener onMessageLongClickListener,
                              OnColonianImageClickListener onColonianImageClickListener,
                              OnWebLinkClickListener onWebLinkClickListener,
                              OnInnerLinkClickListener onInnerLinkClickListener,
                              OnReportButtonClickListener onReportButtonClickListener) {

        // Resource id 0 is passed because getView inflates its own layout rather than using the
        // ArrayAdapter default.
        super(context, 0, messages);

        mOnMessageLongClickListener = onMessageLongClickListener;
        mOnColonianImageClickListener = onColonianImageClickListener;
        mOnWebLinkClickListener = onWebLinkClickListener;
        mOnInnerLinkClickListener = onInnerLinkClickListener;
        mOnReportButtonClickListener = onReportButtonClickListener;
        mPartner = partner;
        mLayoutInflater = LayoutInflater.from(context);
        // The constructor needs a non-null partner, since it is dereferenced here.
        this.isSystemUser = partner.isSystemUser();
        // One placeholder drawable serves for an empty URI, a failed load and a load in progress.
        mDisplayImageOptions = UniversalImageLoaderUtil.getDefaultDisplayImageOptionsBuilder()
                .showImageForEmptyUri(R.drawable.ico_na_body_thumb)
                .showImageOnFail(R.drawable.ico_na_body_thumb)
                .showImageOnLoading(R.drawable.ico_na_body_thumb)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        this.mMid = PocketColonyDirector.getInstance().getMyMid();
        this.iconImageManager = ImageCacheManager.getInstance(context);
        // The context must be an Activity, or this cast throws ClassCastException; the link-image
        // click needs it to start AvatarActivity and finish itself.
        this.activity = (Activity) context;
    }

    /**
     * Caches the row's child views and is stored as the row's tag, so a recycled row skips the
     * findViewById calls.
     */
    private static class ViewHolder {
        public static final int LAYOUT_RESOURCE_ID = R.layout.fragment_message_list_item;

        public TextView datetimeTextView;
        public ViewGroup partnerMessageContainer;
        public ImageView partnerProfileImageView;
        public TextView partnerNameTextView;
        public TextView partnerCommentTextView;
        public WebView partnerCommentWebView;
        public FrameLayout partnerCommentLayout;
        public TextView myCommentTextView;
        public ImageView linkFashionEvent;
        public ImageView iconZodiac;
        public Button btnReport;

        public ViewHolder(View convertView) {
            datetimeTextView = (TextView) convertView.findViewById(R.id.datetime_text_view);
            partnerMessageContainer = (ViewGroup) convertView.findViewById(R.id.partner_message_container);
            partnerProfileImageView = (ImageView) convertView.findViewById(R.id.partner_prifile_image_view);
            partnerNameTextView = (TextView) convertView.findViewById(R.id.partner_name_text_view);
            partnerCommentTextView = (TextView) convertView.findViewById(R.id.partner_comment_text_view);
            partnerCommentWebView = (WebView) convertView.findViewById(R.id.partner_comment_web_view);
            partnerCommentLayout = (FrameLayout)convertView.findViewById(R.id.i_lay_partner_comment);
            myCommentTextView = (TextView) convertView.findViewById(R.id.my_comment_text_view);
            linkFashionEvent = (ImageView) convertView.findViewById(R.id.link_fashion_event);
            iconZodiac = (ImageView)convertView.findViewById(R.id.icon_zodiac);
            btnReport = (Button)convertView.findViewById(R.id.i_btn_report);
        }

        /**
         * Clears what a previous message may have left in a recycled row. WebView visibility is
         * set by getView's partner branch, and the link image's state is set later in getView.
         */
        public void init() {
            datetimeTextView.setVisibility(View.GONE);
            datetimeTextView.setText("");
            partnerMessageContainer.setVisibility(View.GONE);
            partnerProfileImageView.setImageBitmap(null);
            partnerNameTextView.setText("");
            partnerCommentTextView.setText("");
            myCommentTextView.setVisibility(View.GONE);
            myCommentTextView.setText("");
            linkFashionEvent.setImageBitmap(null);
            iconZodiac.setImageBitmap(null);
            btnReport.setVisibility(View.GONE);
        }
    }

    /**
     * Triggers a redraw of every row, because the name and image of each partner row are read from
     * mPartner.
     */
    public void setPartner(OneToOneTalkM.FriendInfo partner) {
        mPartner = partner;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A new row is inflated and tagged only when there is no recycled view; otherwise the
        // holder saved in the tag is reused.
        if(convertView == null) {
            convertView = mLayoutInflater.inflate(ViewHolder.LAYOUT_RESOURCE_ID, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        final OneToOneTalkM.MessageListResultData.Item messageDetail = getItem(position);


        // ViewHolderの初期化
        viewHolder.init();

        // A row counts as the user's own when the sender mid matches the mid read at construction.
        boolean itsMe = (mMid == messageDetail.mid);
        final String comment = messageDetail.dt;
        // Stays true except in the HTML branch, and decides whether the comment goes through
        // TextLinker below.
        boolean linkable = true;
        TextView commentTextView;

        if (itsMe) { // 自分の場合
            // 自分のコメント表示
            commentTextView = viewHolder.myCommentTextView;
            viewHolder.myCommentTextView.setVisibility(View.VISIBLE);

            // Own messages get the long-click handler on the comment text only.
            setLongClickListener(commentTextView, messageDetail, itsMe, comment);
        } else { // 対する相手の場合
            // TextView または WebView を使い分ける
            commentTextView = viewHolder.partnerCommentTextView;
            final WebView commentWebView = viewHolder.partnerCommentWebView;
            // The TextView is used when the sender is neither eu nor a staff ID, or when the
            // comment does not begin with "<html". HTML is rendered only if both hold: for
            // example, a staff comment "hello" still goes to the TextView.
            if (!messageDetail.eu && !PocketColonyDirector.isStaffID(messageDetail.mid) ||
                    !comment.startsWith("<html")) {
                commentWebView.setVisibility(View.GONE);
                commentTextView.setVisibility(View.VISIBLE);
                // The handler goes on both the surrounding layout and the text view, so a long
                // press on either one reports the message.
                setLongClickListener(viewHolder.partnerCommentLayout, messageDetail, itsMe, comment);
                setLongClickListener(commentTextView, messageDetail, itsMe, comment);
            } else {
                // スタッフメッセージのみ href させるため Linkify を行わない
                // リンクの URLをタップした場合の処理を行う
                linkable = false;
                // Blanks the recycled WebView before the new client and content are set.
                commentWebView.loadUrl("about:blank");
                commentWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String aUrl) {

                        DebugManager.printLog("---------- url = " + aUrl + " ----------");

                        // Play Store addresses and URLs carrying openInNewBrowser=true are handed
                        // to an ACTION_VIEW intent. Returning true keeps the WebView from loading
                        // them itself.
                        if (aUrl.startsWith("https://play.google.com") || aUrl.contains("openInNewBrowser=true")) { // 他アプリ起動

                            view.stopLoading();
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(aUrl));
                            getContext().startActivity(browserIntent);
                            return true;

                        } else if (aUrl.contains("openInNewBrowser=android")) { // 外部ブラウザ起動

                            DebugManager.printLog("--------- openInNewBrowser=android ----------");
                            String openUrl;

                            // Inner links that also carry openInNewBrowser=android open the
                            // InnerLinkM "url" parameter externally.
                            if (aUrl.startsWith("pokecolo://")) {
                                InnerLinkM innerLink = new InnerLinkM(aUrl);
                                // Without a "url" parameter the link itself is opened.
                                Object linkUrl = innerLink.paramhash.get("url");
                                openUrl = linkUrl != null ? linkUrl.toString() : aUrl;

                            } else {
                                openUrl = aUrl;
                            }

                            view.stopLoading();
                            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
                            getContext().startActivity(myIntent);
                            return true;

                        } else if (aUrl.startsWith("pokecolo://")) {

                            DebugManager.printLog("--------- inner link ----------");
                            mOnInnerLinkClickListener.onInnerLinkClickL(aUrl);
                            return true;

                        } else { // ブラウザ起動

                            // All remaining URLs go to the web-link listener, which is called here
                            // without a null check.
                            mOnWebLinkClickListener.onWebLinkClickL(aUrl);
                            return true;
                        }
                    }

                    @Override
                    public void onPageFinished(WebView aView, String aUrl) {
                        // After each page load the WebView's history and cache are cleared.
                        commentWebView.clearHistory();
                        commentWebView.clearCache(true);
                        super.onPageFinished(aView, aUrl);
                    }
                });
                commentWebView.setBackgroundColor(0); // 背景色を透過
                commentWebView.getSettings().setJavaScriptEnabled(true);
                commentWebView.getSettings().setUseWideViewPort(true);
                commentWebView.getSettings().setLoadWithOverviewMode(true);
                // The comment itself is the page, loaded as UTF-8 HTML with no base URL.
                commentWebView.loadDataWithBaseURL(null, comment, "text/html", "utf-8", null);
                commentWebView.setVisibility(View.VISIBLE);
                commentTextView.setVisibility(View.GONE);

                // An empty message is passed, so a long press on an HTML comment reports no text.
                setLongClickListener(viewHolder.partnerCommentLayout, messageDetail, itsMe, "");
            }

            viewHolder.partnerMessageContainer.setVisibility(View.VISIBLE);
            // The eu flag is passed as systemMessage, which makes setName swap the star-sign icon
            // for the zodiac replacement image.
            setName(viewHolder.partnerNameTextView, messageDetail.eu, viewHolder.iconZodiac);
            setProfileImage(viewHolder.partnerProfileImageView);

            // INVISIBLE keeps the report button's space in the layout. Messages flagged du or eu,
            // and messages from staff IDs, cannot be reported.
            if (messageDetail.du || messageDetail.eu
                    || PocketColonyDirector.isStaffID(messageDetail.mid)) {
                // 運営ユーザからのシステムメッセージである
                viewHolder.btnReport.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.btnReport.setVisibility(View.VISIBLE);
                setReportClickListener(viewHolder.btnReport, messageDetail);
            }
        }

        if (linkable) {
            SparseArray<String> sparseArray = new SparseArray<String>();
            sparseArray.append(0, " (pokecolo://\\S+) ");
            sparseArray.append(1, "(https?\\:([\\w|\\:\\!\\#\\$\\%\\=\\&\\-\\^\\`\\\\|\\@\\~\\[\\{\\]\\}\\;\\+\\*\\,\\.\\?\\/]+))");
            CharSequence linkableText = TextLinker.getLinkableText(comment, sparseArray, new TextLinker.OnLinkClickListener() {
                @Override
                public void onLinkClick(int textId, String url) {
                    // TextView またはスタッフメッセージの場合のみ呼ばれるが、URL押下時の処理（Web リンク）は同じ
                    DebugManager.printLog("--------- onclick textid = " + textId + " url = " + url + " ---------");
                    mOnWebLinkClickListener.onWebLinkClickL(url);
                }
            });

            commentTextView.setText(linkableText);
            // LinkMovementMethod is needed for the clickable spans from TextLinker to react to
            // taps.
            commentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // ct is passed to DateFormat.format as epoch milliseconds, with the pattern taken from the
        // string resource.
        setDatetimeText(viewHolder.datetimeTextView, messageDetail.ct);

        BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
        // && binds tighter than ||, so the link image is greyed out when coordievent is off, or
        // when a badge exists and its mainfrewardFlag is false. This runs for every row, but
        // non-eu rows hide the image further down.
        if(    !PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.coordievent
            || badge != null && !badge.mainfrewardFlag)
        {
            iconImageManager.findFromLocal(PC_ItemFolderPolicy.getImagePathCoordinateQueenStart("btn_visit_page_gray"), viewHolder.linkFashionEvent,false);
            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, viewHolder.linkFashionEvent, (int)(371 * mFactorSW), (int)(83 * mFactorSW));
            viewHolder.linkFashionEvent.setEnabled(false);
            viewHolder.linkFashionEvent.setClickable(false);
        }

        if(messageDetail.eu)
        {
            boolean enable = false;

            // 開閉確認(Y表示)
            if(messageDetail.ln.contains("="))
            {
                String[] strName = messageDetail.ln.split("=");

                if(   strName.length > 1
                   && (   strName[0].contains("LN_CQEVT_1")
                       || strName[0].contains("LN_CQEVT_2")))
                {
                    String[] param = messageDetail.ln.split("&");
                    for(int i = 0; i < param.length; i++)
                    {
                        String[] item = param[i].split("=");
                        if(   item[0].equals("enable")
                           && item[1].equals("Y"))
                        {
                            enable = true;
                            break;
                        }
                    }
                }
            }

            // 非表示の場合はグレーアウト画像にない利用できないようにする
            if (!enable
                || !PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.coordievent
                || badge != null && !badge.mainfrewardFlag)
            {
                iconImageManager.findFromLocal(PC_ItemFolderPolicy.getImagePathCoordinateQueenStart("btn_visit_page_gray"), viewHolder.linkFashionEvent, false);
                LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, viewHolder.linkFashionEvent, (int)(371 * mFactorSW), (int)(83 * mFactorSW));
                viewHolder.linkFashionEvent.setEnabled(false);
                viewHolder.linkFashionEvent.setClickable(false);
            }
            else
            {
                // Only an eu row that passed every check above is left enabled and clickable.
                viewHolder.linkFashionEvent.setEnabled(true);
                viewHolder.linkFashionEvent.setClickable(true);
            }

            // This reads back the state just set above, so it matches the grey-out decision.
            if(viewHolder.linkFashionEvent.isEnabled())
            {
                viewHolder.linkFashionEvent.setVisibility(View.VISIBLE);
                iconImageManager.findFromLocal(PC_ItemFolderPolicy.getImagePathCoordinateQueenStart("btn_visit_page"), viewHolder.linkFashionEvent, false);
                LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, viewHolder.linkFashionEvent, (int)(371 * mFactorSW), (int)(83 * mFactorSW));

                // A final copy of the holder, so the click listener can grey out this row's image.
                final ViewHolder holder = viewHolder;
                viewHolder.linkFashionEvent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View aView) {
                        DebugManager.printLog("Link String = " + messageDetail.ln);

                        if(messageDetail.ln.contains("="))
                        {
                            // The link string is parsed again at click time, because the listener
                            // only captures messageDetail.
                            String[] strName = messageDetail.ln.split("=");

                            if(   strName.length > 1
                               && (   strName[0].contains("LN_CQEVT_1")
                                   || strName[0].contains("LN_CQEVT_2")))
                            {
                                String isValidity;
                                String[] strID = strName[1].split("&");

                                // The click is ignored unless the piece after the first '='
                                // contains at least one '&'. For the example string, "12&x" gives
                                // "12" and "x".
                                if(strID.length < 2)
                                {
                                    return;
                                }

                                // 二重タップ防止のためグレーアウトする
                                iconImageManager.findFromLocal(PC_ItemFolderPolicy.getImagePathCoordinateQueenStart("btn_visit_page_gray"), holder.linkFashionEvent, false);
                                LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, holder.linkFashionEvent, (int)(371 * mFactorSW), (int)(83 * mFactorSW));
                                holder.linkFashionEvent.setEnabled(false);
                                holder.linkFashionEvent.setClickable(false);

                                // The title is the third '='-piece cut at its first '&'. For the
                                // example, "Title&enable" gives "Title". If that piece has no '&',
                                // the whole piece is used.
                                String[] strTitle = strName[2].split("&");
                                String eventTitle = (strTitle.length > 1) ? strTitle[0] : strName[2];
                                // LN_CQEVT_2 links are sent with eventkind "R", and all others
                                // with "U".
                                isValidity = (strName[0].contains("LN_CQEVT_2")) ? "R": "U";

                                // Built by concatenation. For the example it produces
                                // {"data":{"eventid":12,"eventtitle":"Title","eventkind":"R"}}.
                                // eventid is inserted without quotes.
                                String jsonStr  = "{\"data\":";
                                jsonStr += "{\"eventid\":" + strID[0];
                                jsonStr += ",\"eventtitle\":\"" + eventTitle + "";
                                jsonStr += "\",\"eventkind\":\"" + isValidity + "";
                                jsonStr += "\"}}";

                                Intent intent = new Intent(activity, AvatarActivity.class);
                                // CLEAR_TOP with SINGLE_TOP reuses an AvatarActivity already in
                                // the task, and this activity then finishes.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("ba_screen_id", PC_Variables.ScreenId.POKECOLE_RESULT);
                                intent.putExtra("ba_user_info", jsonStr);

                                activity.startActivity(intent);
                                activity.finish();
                            }
                        }
                    }
                });
            }
        }
        else
        {
            // Rows without eu never show the link image.
            viewHolder.linkFashionEvent.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Attaches a long-click handler that reports the partner's mid, the message's mno, whether it
     * is the user's own message, and the given text. It returns false, so the long click is not
     * consumed, and it does nothing if no listener was given.
     */
    private void setLongClickListener(View targetView,
                                      final OneToOneTalkM.MessageListResultData.Item messageDetail,
                                      final boolean itsMe, final CharSequence message) {

        targetView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View aV) {
                if ( mOnMessageLongClickListener == null ) {
                    return false;
                }

                // Uses the current partner's mid, not the message sender's; it is narrowed to int.
                int mid = (int)mPartner.mid;
                long mno = messageDetail.mno;

                mOnMessageLongClickListener.onMesageLongClick(mid, mno, itsMe, message);

                return false;
            }
        });
    }

    /**
     * Attaches the report handler, which sends the message sender's mid and mno, unlike the
     * long-click handler, which sends the partner mid. It is skipped when no listener was given.
     */
    private void setReportClickListener(View targetView,
                                      final OneToOneTalkM.MessageListResultData.Item messageDetail) {

        targetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                if ( mOnReportButtonClickListener == null ) {
                    return;
                }

                long mid = messageDetail.mid;
                long mno = messageDetail.mno;

                mOnReportButtonClickListener.onReportButtonClickL(mid, mno);
            }
        });
    }

    /**
     * Removes only the first item whose mno matches. The loop breaks right after remove, so the
     * count read before the loop is never used on the shortened list. The list is redrawn even
     * when nothing matched.
     */
    public void removeItemByMailid(long dellMno) {
        int size = this.getCount();
        for (int idx = 0; idx < size; idx++) {
            OneToOneTalkM.MessageListResultData.Item item = this.getItem(idx);
            if (item.mno == dellMno) {
                this.remove(item);
                break;
            }
        }

        this.notifyDataSetChanged();
    }

    private void setDatetimeText(TextView messageDatetimeTextView, long createdTime) {
        CharSequence datetimeString
                = DateFormat.format(
                        getContext().getString(R.string.onetoonetalk_talkroom_datetime_format),
                        createdTime);

        messageDatetimeTextView.setVisibility(View.VISIBLE);
        messageDatetimeTextView.setText(datetimeString);
    }

    /**
     * The partner may be the current user, whose image comes from the image cache manager; a
     * retired user, who gets a fixed drawable; or anyone else, whose body image is loaded from
     * ProfileImgUtil's URL with the placeholder options.
     */
    private void setProfileImage(ImageView imageView) {
        if (mPartner == null) {
            return;
        }

        PocketColonyDirector director = PocketColonyDirector.getInstance();
        int myMid = director.getMyMid();
        if(mPartner.mid == myMid)
        {
            // 自分
            iconImageManager.getMyProfileImage("body", imageView);
        }
        else if (mPartner.isRetired()) { // 退会済
            imageView.setImageResource(R.drawable.ico_na_body);

        } else { // 一般
            // プロフィール画像取得
            String url = ProfileImgUtil.getUrl((int)mPartner.mid, "body");
            ImageLoader.getInstance().displayImage(url, imageView, mDisplayImageOptions);
        }

        // The profile-image click is attached only when the partner recorded at construction is
        // not a system user.
        if (!isSystemUser) { // システムメッセージ以外は表示可能
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnColonianImageClickListener.onColonianImageClickL(mPartner);
                }
            });
        }
    }

    /**
     * Sets the partner's name, color and star-sign icon. A retired partner's nickname and color
     * are overridden, and their star sign becomes 0.
     */
    private void setName(TextView nameView, boolean systemMessage, ImageView iconZodiac) {
        if (mPartner == null) {
            return;
        }

        Context context = getContext();
        Resources resources = context.getResources();

        String nickname = mPartner.nickname;
        int textColor = resources.getColor(R.color.onetoonetalk_text_id);
        int starsignid = mPartner.starsignid;

        if (mPartner.isRetired()) { // 退会済みの場合は強制上書き
            nickname = context.getString(R.string.onetoonetalk_retired_user_name);
            textColor = resources.getColor(R.color.onetoonetalk_text_id_retired);
            starsignid = 0;
        }

        nameView.setTextColor(textColor);
        nameView.setText(nickname);

        String packageName = context.getPackageName();

        if (!systemMessage) {
            nameView.setCompoundDrawablesWithIntrinsicBounds(
                    resources.getIdentifier(
                            String.format(Locale.getDefault(), "ico_const_small_%1$02d", starsignid),
                            "drawable", packageName), 0, 0, 0);
            iconZodiac.setVisibility(View.GONE);
        } else {
            // System messages show a separate zodiac replacement image, sized 48x48 on the
            // 640-wide scale, in place of the star-sign icon.
            iconZodiac.setVisibility(View.VISIBLE);
            LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, iconZodiac, (int)(48 * mFactorSW), (int)(48 * mFactorSW));
            iconImageManager.findFromLocal(PC_ItemFolderPolicy.getImagePathCoordinateQueenStart("icon_zodiac_replace"), iconZodiac, false);
        }
    }
}
