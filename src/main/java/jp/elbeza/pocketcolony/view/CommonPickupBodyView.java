/*
 * Builds one pickup card for a board thread: it inflates a layout, scales every child to the
 * screen width on a 640-unit grid, then fills the views from the MyBbsM.Thread passed in. The
 * constructor runs changeLayoutFit before setView, and both depend on SCR_WIDTH, which must be set
 * first. Taps on the card or on its source line call openPickupSourceView, which picks one of two
 * detail requests from the thread's caid. Each request shows a loading indicator, and its
 * completion, posted to the UI thread, hides it and then either opens CommonListActivity with the
 * detail or shows a deleted-thread dialog. The shared isMuteMode flag, set from outside, turns the
 * tap handlers into no-ops.
 */
package jp.elbeza.pocketcolony.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AbsoluteActivity;
import jp.elbeza.pocketcolony.activity.CommonListActivity;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.common.util.s3.UploadUtil;
import jp.elbeza.pocketcolony.service.social.BbsM;
import jp.elbeza.pocketcolony.service.social.BbsThread;
import jp.elbeza.pocketcolony.service.social.MyBbsM;
import jp.elbeza.pocketcolony.service.social.MyBbsThread;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.ProfileImgUtil;
import jp.elbeza.pocketcolony.utility.RmpManager;
import jp.elbeza.pocketcolony.utility.TimeUtil;
import jp.elbeza.pocketcolony.utility.ViewUtil;

public class CommonPickupBodyView extends FrameLayout {
    private View body = null;
    private Context context;
    private Activity activity;
    private FrameLayout.LayoutParams frameLayoutParams;
    private LinearLayout.LayoutParams linearLayoutParams;
    private FrameLayout frameLayout;
    private LinearLayout linearLayout;
    private ImageView imageView;
    private TextView textView;
    private Button btn;
    private ImageButton imageButton;
    /**
     * Scale factor from the 640-unit design grid to device pixels; for example a 1080-pixel-wide
     * screen gives 1.6875, so a 114-unit image becomes (int) 192.375 = 192 pixels. It stays 0.0
     * until the constructor sets it.
     */
    private double SCR_WIDTH = 0.0;
    /**
     * Kept as fields because the image-load failure callback swaps these two views after setView
     * has returned.
     */
    private FrameLayout iLayPokeshow = null;
    private ImageView iPokeshowNoimage = null;
    private ImageCacheManager cacheManager;
    /**
     * Read by the click handlers at tap time, not when they are installed, so changing it also
     * affects listeners already attached.
     */
    private boolean isMuteMode = false;
    private RmpManager rmpManagaer;
    private long now;
    /**
     * The thread shown by this card; setView reads it once to fill the views, and the click
     * handlers read it again on each tap.
     */
    private MyBbsM.Thread bbs;
    private boolean isYellowBorder;

    public CommonPickupBodyView(Context context, Activity act, ImageCacheManager imageCacheManager, MyBbsM.Thread pickupThread, boolean isYellowBorder) {
        super(context);
        // Computed before changeLayoutFit, because every size and margin there is a multiple of
        // this factor.
        SCR_WIDTH = (double) PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;
        this.context = context;
        this.activity = act;
        this.isYellowBorder = isYellowBorder;
        this.bbs = pickupThread;
        this.cacheManager = imageCacheManager;
        // The throwaway parent lets the inflater apply the root's layout attributes without
        // attaching it; the view is added to this frame just below.
        LinearLayout filler = new LinearLayout(getContext());
        LayoutInflater inflater = LayoutInflater.from(context);
        body = inflater.inflate(R.layout.comm_pickup_body, filler, false);

        // Sizing runs before setView; setView only changes visibility, text and listeners, so
        // these sizes remain in effect.
        changeLayoutFit(body);
        this.addView(body);

        setView(body);
        this.isMuteMode = false;
    }

    public boolean isMuteMode() {
        return isMuteMode;
    }

    /**
     * Takes effect on the next tap, since every handler checks the flag when it runs.
     */
    public void setMuteMode(boolean isMuteMode) {
        this.isMuteMode = isMuteMode;
    }

    /**
     * Binds the thread's data to the inflated views and installs the click handlers. The pickup
     * image loads asynchronously, so its failure callback can change visibility after the
     * synchronous branches below have already run.
     */
    private void setView(final View view) {
        final ImageView iImgBody = (ImageView) view.findViewById(R.id.i_img_body);
        final ImageView iImgFriend = (ImageView) view.findViewById(R.id.i_img_friend);
        TextView iNickname = (TextView) view.findViewById(R.id.i_nickname);
        TextView iMyCode = (TextView) view.findViewById(R.id.i_my_code);
        TextView iTxtTime = (TextView) view.findViewById(R.id.i_txt_time);
        Button iBtnColonian = (Button) view.findViewById(R.id.i_btn_colonian);
        Button bTrash = (Button) view.findViewById(R.id.b_trash);
        this.iLayPokeshow = (FrameLayout) view.findViewById(R.id.i_lay_pokeshow);
        ImageView iPokeshow = (ImageView) view.findViewById(R.id.i_pokeshow);
        iPokeshowNoimage = (ImageView) view.findViewById(R.id.i_lay_pokeshow_noimage);
        ImageView pokeshow_mask = (ImageView) view.findViewById(R.id.i_pokeshow_mask);
        TextView iContent = (TextView) view.findViewById(R.id.i_content);
        TextView iPickupFrom = (TextView) view.findViewById(R.id.i_pickup_souce);

        if (isYellowBorder) {
            pokeshow_mask.setBackgroundResource(R.drawable.bgi_border_pokeshow_yellow);
        }

        // The user's own body image comes through a dedicated cache call; every other author's
        // image is fetched by a URL built from that author's mid.
        if (bbs.mid == PocketColonyDirector.getInstance().getMyMid()) {
            cacheManager.getMyProfileImage("body", iImgBody);
        } else {
            String url = ProfileImgUtil.getUrl(bbs.mid, "body");
            cacheManager.getFromUrl(url, iImgBody);
        }

        if (bbs.friend) {
            iImgFriend.setVisibility(View.VISIBLE);
        } else {
            iImgFriend.setVisibility(View.GONE);
        }

        // A null or empty code hides the field instead of showing blank text.
        if (bbs.invitationcode != null && bbs.invitationcode.length() > 0) {
            iMyCode.setText(bbs.invitationcode);
        } else {
            iMyCode.setVisibility(View.GONE);
        }

        iNickname.setText(bbs.nickname);

        // star sign icon: drawable resource id offset by the star sign id
        Drawable leftImg = context.getResources().getDrawable(bbs.starsignid + 2131166768);
        // Same scale as SCR_WIDTH but with float division; on a 720-pixel screen 720/640*52 =
        // 58.5, which truncates to a 58-pixel square. Bounds must be set because
        // setCompoundDrawables draws the drawable at the bounds it is given.
        int iconsize = (int) (PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f * 52.0);
        leftImg.setBounds(0, 0, iconsize, iconsize);

        iNickname.setCompoundDrawables(leftImg, null, null, null);

        iTxtTime.setText(jp.elbeza.pocketcolony.utility.TimeUtil.getDateStr(now, bbs.ct));

        // Text is shown only when non-empty; otherwise the line is removed from layout with GONE.
        if (bbs.btx != null && bbs.btx.length() > 0) {
            iContent.setVisibility(View.VISIBLE);
            iContent.setText(bbs.btx == null ? "" : bbs.btx);
            ViewUtil.applyContentViewEllipsize(iContent, 3);
        } else {
            iContent.setVisibility(View.GONE);
        }

        // Image names of three characters or fewer count as no image, so "" or "abc" hides both
        // the image frame and the placeholder.
        if (bbs.img == null || bbs.img.length() <= 3) {
            iLayPokeshow.setVisibility(View.GONE);
            iPokeshowNoimage.setVisibility(View.GONE);
        } else {
            iLayPokeshow.setVisibility(View.VISIBLE);
            iPokeshowNoimage.setVisibility(View.GONE);
            String url = UploadUtil.makePokeshotUrl(bbs.img, true);
            DebugManager.printLog("debug05", "pokeshot url: " + url);

            // Loading is asynchronous and only the failure case changes the views; success leaves
            // the frame as made visible above.
            cacheManager.getFromUrl(url, iPokeshow, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View loadingView) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View loadingView,
                                            FailReason failReason) {
                    // Once the activity is finishing, a late failure changes no views.
                    if (activity.isFinishing()) {
                        return;
                    }

                    // Swaps the image frame for the no-image placeholder.
                    iPokeshowNoimage.setVisibility(View.VISIBLE);
                    iLayPokeshow.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View loadingView,
                                              Bitmap loadedImage) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View loadingView) {
                }
            });
        }

        iPokeshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMuteMode) {
                    return;
                }

                // The dialog receives the raw image name from bbs.img, not the URL built for
                // loading.
                Bundle bundle = new Bundle();
                bundle.putString("pokeshow_url", bbs.img);
                bundle.putInt("userdata", 37770);
                activity.showDialog(58827, bundle);
            }
        });

        // Both buttons are hidden on every card, whatever the thread data.
        iBtnColonian.setVisibility(View.GONE);
        bTrash.setVisibility(View.GONE);

        // A source nickname of one character or less counts as no source. In that case a status of
        // -1 or -2 forces the placeholder visible with a fixed background, even when an image was
        // requested above; any other status just hides the source line.
        if (bbs.p_inner == null || bbs.p_inner.nickname == null || bbs.p_inner.nickname.length() <= 1) {
            if ((bbs.p_status == -2 || bbs.p_status == -1)) {
                iPickupFrom.setVisibility(View.GONE);
                iPokeshowNoimage.setVisibility(View.VISIBLE);
                iPokeshowNoimage.setBackgroundResource(R.drawable.bbs2_noimage);
            } else {
                iPickupFrom.setVisibility(View.GONE);
            }
        } else {
            // The label is the source author's nickname followed by a fixed suffix.
            iPickupFrom.setVisibility(View.VISIBLE);
            iPickupFrom.setText(bbs.p_inner.nickname + "の投稿");
        }

        // Giving the placeholder its own listener makes it consume taps, so tapping it does not
        // fall through to the card's handler that opens the thread.
        iPokeshowNoimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugManager.printLog("iPokeshowNo do nothing.");
            }
        });

        // Tapping elsewhere on the card opens the thread this card shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugManager.printLog("debug05", "-- open convertview pickup view");

                if (isMuteMode) {
                    return;
                }

                if (bbs != null) {
                    openPickupSourceView(bbs);
                }
            }
        });

        iPickupFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugManager.printLog("debug05", "-- open inner pickup view");

                if (isMuteMode) {
                    return;
                }

                // The source thread opens only when it exists and its mid is positive.
                if (bbs != null && bbs.p_inner != null && bbs.p_inner.mid > 0) {
                    openPickupSourceView(bbs.p_inner);
                }
            }
        });
    }

    /**
     * Sizes and positions each child in 640-grid units multiplied by SCR_WIDTH. The imageView,
     * textView, btn and imageButton fields are reused as scratch handles, each overwritten by the
     * next lookup.
     */
    private void changeLayoutFit(View bodyView) {
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, bodyView.findViewById(R.id.fr_img_body), (int) (13 * SCR_WIDTH), (int) (18 * SCR_WIDTH), (int) (13 * SCR_WIDTH), (int) (0 * SCR_WIDTH), (int) (534 * SCR_WIDTH), (int) (114 * SCR_WIDTH));

        imageView = (ImageView) bodyView.findViewById(R.id.i_img_body);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, imageView, (int) (114 * SCR_WIDTH), (int) (114 * SCR_WIDTH));

        imageView = (ImageView) bodyView.findViewById(R.id.i_img_friend);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, imageView, (int) (30 * SCR_WIDTH), (int) (34 * SCR_WIDTH));

        imageView = (ImageView) bodyView.findViewById(R.id.i_img_supo);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, imageView, (int) (62 * SCR_WIDTH), (int) (61 * SCR_WIDTH), (int) (55 * SCR_WIDTH), (int) (53 * SCR_WIDTH));


        textView = (TextView) bodyView.findViewById(R.id.i_nickname);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, textView, (int) (134 * SCR_WIDTH), (int) (12 * SCR_WIDTH), (int) (325 * SCR_WIDTH), (int) (52 * SCR_WIDTH));
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so text sizes are raw pixels scaled like
        // everything else; 28 units on a 1080-pixel screen gives 47 pixels.
        textView.setTextSize(0, (int) (28 * SCR_WIDTH));

        textView = (TextView) bodyView.findViewById(R.id.i_my_code);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, textView, (int) (134 * SCR_WIDTH), (int) (74 * SCR_WIDTH), (int) (138 * SCR_WIDTH), (int) (30 * SCR_WIDTH));
        textView.setTextSize(0, (int) (20 * SCR_WIDTH));

        textView = (TextView) bodyView.findViewById(R.id.i_txt_time);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, textView, (int) (290 * SCR_WIDTH), (int) (74 * SCR_WIDTH), -100000, -100000, -100000, (int) (30 * SCR_WIDTH));
        textView.setTextSize(0, (int) (22 * SCR_WIDTH));

        btn = (Button) bodyView.findViewById(R.id.i_btn_colonian);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, btn, -100000, -100000, (int) (13 * SCR_WIDTH), -100000, (int) (70 * SCR_WIDTH), (int) (78 * SCR_WIDTH));

        // In good-sleep mode the colonian button is disabled, though setView also hides it.
        if (PocketColonyDirector.getInstance().getGoodSleepMode()) {
            btn.setEnabled(false);
        }

        btn = (Button) bodyView.findViewById(R.id.b_trash);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, btn, -100000, -100000, (int) (16 * SCR_WIDTH), -100000, (int) (64 * SCR_WIDTH), (int) (64 * SCR_WIDTH));

        linearLayout = (LinearLayout) bodyView.findViewById(R.id.i_lay_content);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, linearLayout, 0, (int) (10 * SCR_WIDTH), 0, -100000);

        textView = (TextView) bodyView.findViewById(R.id.i_content);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, textView, (int) (13 * SCR_WIDTH), 0, (int) (13 * SCR_WIDTH), (int) (0 * SCR_WIDTH));
        textView.setTextSize(0, (int) (26 * SCR_WIDTH));

        // The pickup frame is 554x287 units, 20 units larger each way than the 534x267 image
        // inside it, which sits at a 10-unit offset; the mask is sized to the full frame.
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, bodyView.findViewById(R.id.i_lay_pokeshow), (int) (4 * SCR_WIDTH), (int) (3 * SCR_WIDTH), -100000, -100000, (int) (554 * SCR_WIDTH), (int) (287 * SCR_WIDTH));

        imageView = (ImageView) bodyView.findViewById(R.id.i_pokeshow);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, imageView, (int) (10 * SCR_WIDTH), (int) (10 * SCR_WIDTH), -100000, -100000, (int) (534 * SCR_WIDTH), (int) (267 * SCR_WIDTH));

        imageView = (ImageView) bodyView.findViewById(R.id.i_pokeshow_mask);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, imageView, (int) (554 * SCR_WIDTH), (int) (287 * SCR_WIDTH));

        imageButton = (ImageButton) bodyView.findViewById(R.id.i_btn_clear_pickup);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, imageButton, -100000, (int) (15 * SCR_WIDTH), (int) (15 * SCR_WIDTH), -100000, (int) (76 * SCR_WIDTH), (int) (79 * SCR_WIDTH));

        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, bodyView.findViewById(R.id.i_lay_pokeshow_noimage), (int) (13 * SCR_WIDTH), (int) (13 * SCR_WIDTH), -100000, (int) (10 * SCR_WIDTH), (int) (534 * SCR_WIDTH), (int) (62 * SCR_WIDTH));

        textView = (TextView) bodyView.findViewById(R.id.i_pickup_souce);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, textView, -100000, (int) (13 * SCR_WIDTH), -100000, -100000, (int) (480 * SCR_WIDTH), (int) (68 * SCR_WIDTH));
        textView.setTextSize(0, (int) (26 * SCR_WIDTH));

        imageView = (ImageView) bodyView.findViewById(R.id.i_img_corner);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, imageView, -100000, (int) (0 * SCR_WIDTH), (int) (0 * SCR_WIDTH), -100000, (int) (78 * SCR_WIDTH), (int) (78 * SCR_WIDTH));
    }

    /**
     * Picks the request from caid: a positive category id queries the shared board by catid and
     * tno, while zero or a negative value queries a personal board by omid and tno. A null thread
     * does nothing.
     */
    public void openPickupSourceView(MyBbsM.Thread bbs) {
        if (bbs != null) {
            if (bbs.caid > 0) {
                checkTitleExistAll(bbs.caid, bbs.tno);
            } else {
                checkTitleExistMine(bbs.omid, bbs.tno);
            }
        }
    }

    /**
     * Requests a personal board thread's detail. The request starts before the loading indicator
     * is shown, and the completion handler hides the indicator and, on success, opens the comment
     * list with the returned detail model.
     */
    public void checkTitleExistMine(int omid, int tno) {
        MyBbsThread bbsThread = new MyBbsThread("/rpc/social/mybbs/thread/detail");
        bbsThread.addParam("omid", omid);
        bbsThread.addParam("tno", tno);
        bbsThread.setCompleteListener(new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(final JsonResultModel result) {
                // All view and dialog work in the completion is posted through runOnUiThread, so
                // it runs on the UI thread whichever thread delivers the result.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if ((AbsoluteActivity) (activity) != null) {
                            ((AbsoluteActivity) (activity)).showLoading(false, "");
                        }

                        // On failure the thread is treated as deleted and a notice dialog is
                        // shown, unless the activity is finishing.
                        if (result.success) {
                            MyBbsM.ThreadDetail model = (MyBbsM.ThreadDetail) result.getResultData();

                            Intent intent = new Intent(activity, CommonListActivity.class);
                            // The list id and the extra key MYBBSLIST tell CommonListActivity
                            // which detail type it receives; the shared-board path uses a
                            // different list id and the key BBS.
                            intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.MYZIP_COMMENTS_LIST);
                            intent.putExtra("INTENTTYPE", false);
                            intent.putExtra("MYBBSLIST", model);

                            activity.startActivity(intent);
                        } else {
                            Bundle bundle = NotificationDialog.makeBundle("", activity.getString(R.string.m_board_deleted_thread));
                            bundle.putInt("userdata", 58795);
                            if (!activity.isFinishing()) {
                                activity.showDialog(58764, bundle);
                            }
                        }
                    }
                });

            }
        });

        bbsThread.start();

        if ((AbsoluteActivity) (activity) != null) {
            ((AbsoluteActivity) (activity)).showLoading(true, "");
        }
    }

    /**
     * Same flow as checkTitleExistMine but against the shared board: it sends catid instead of
     * omid and casts the result to BbsM.ThreadDetail.
     */
    public void checkTitleExistAll(int catid, int tno) {
        BbsThread bbsThread = new BbsThread("/rpc/social/bbs/thread/detail");
        bbsThread.addParam("catid", catid);
        bbsThread.addParam("tno", tno);
        bbsThread.setCompleteListener(new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(final JsonResultModel result) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if ((AbsoluteActivity) (activity) != null) {
                            ((AbsoluteActivity) (activity)).showLoading(false, "");
                        }

                        if (result.success) {
                            // Cast to the shared-board detail type, which is passed on under the
                            // key BBS.
                            BbsM.ThreadDetail model = (BbsM.ThreadDetail) result.getResultData();

                            Intent intent = new Intent(activity, CommonListActivity.class);
                            intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.BOARDSUB_COMMENTS_LIST);
                            intent.putExtra("INTENTTYPE", false);
                            intent.putExtra("BBS", model);

                            activity.startActivity(intent);
                        } else {
                            // Here the finishing check also wraps building the bundle, whereas the
                            // personal-board path builds the bundle first and guards only
                            // showDialog.
                            if (!activity.isFinishing()) {
                                Bundle bundle = NotificationDialog.makeBundle("", activity.getString(R.string.m_board_deleted_thread));
                                bundle.putInt("userdata", 58795);
                                activity.showDialog(58764, bundle);
                            }
                        }
                    }
                });
            }
        });

        // The request starts before showLoading(true); the indicator is hidden later, inside the
        // completion callback.
        bbsThread.start();

        if ((AbsoluteActivity) (activity) != null) {
            ((AbsoluteActivity) (activity)).showLoading(true, "");
        }
    }
}
