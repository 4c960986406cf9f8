/*
 * Shows the first user from a friend-search result and lets the player send that user a friend
 * request. newInstance stores the result list in the arguments, and onCreate reads it back.
 * onActivityCreated takes the first entry, swaps the activity's title image and sizes the layout
 * through fitLayout. It then shows either an explanatory comment or the add button. A click runs
 * requestFriend, whose callback shows a notification dialog tagged with a request code, and
 * onActivityResult closes the activity only for the success code.
 */
package jp.elbeza.pocketcolony.activity.invite;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Random;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialogFrgment;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.service.findfriends.FindFriendItemM;
import jp.elbeza.pocketcolony.service.friend.FriendThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.ProfileImgUtil;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.view.PortraitView;
import jp.elbeza.pocketcolony.view.RecyclableButton;

public class SearchResultFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = SearchResultFragment.class.getSimpleName();

    /**
     * Bundle key under which newInstance stores the list and onCreate reads it back.
     */
    private static final String ARGS_FIND_FRIEND_M = "args_find_friend_m";
    /**
     * Request codes handed to the notification dialog; only the success code is acted on in
     * onActivityResult.
     */
    private static final int REQUEST_FRIEND_SUCCESS = 200;
    private static final int REQUEST_FRIEND_FAIL = 201;

    private FindFriendItemM mFriend;

    private ImageCacheManager cacheManager;
    /**
     * Design sizes assume a 640-pixel-wide screen and are multiplied by this factor. For example,
     * a 1080-pixel screen gives 1.6875, so the 86-unit profile image becomes (int) 145.125 = 145
     * px.
     */
    private double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640d;

    private TextView txtComment;
    private RecyclableButton addlist;
    private ArrayList<FindFriendItemM> mFindFriendItemMs;

    public static SearchResultFragment newInstance(ArrayList<FindFriendItemM> findFriendItemMs) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARGS_FIND_FRIEND_M, findFriendItemMs);
        SearchResultFragment fragment = new SearchResultFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        if (args != null) {
            // If there are no arguments the list stays null, and onActivityCreated then stops
            // early.
            mFindFriendItemMs = (ArrayList<FindFriendItemM>) args.getSerializable(ARGS_FIND_FRIEND_M);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only this button is registered with the fragment as listener, so every onClick call
        // comes from it.
        addlist = (RecyclableButton) view.findViewById(R.id.i_btn_addlist);
        addlist.setOnClickListener(this);
        txtComment = (TextView) view.findViewById(R.id.i_txt_comment);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no result, mFriend stays null and the title, layout sizes and texts are left as the
        // layout inflated them.
        if (mFindFriendItemMs == null || mFindFriendItemMs.isEmpty()) {
            DebugManager.printLog("結果がありません");
            return;
        }
        // Only the first search hit is displayed; any further entries are ignored.
        mFriend = mFindFriendItemMs.get(0);
        //title
        View v = (ImageView) getActivity().findViewById(R.id.i_common_title);
        ((ImageView) v).setImageDrawable(null);
        ((ImageView) v).setImageBitmap(null);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_tomosearch);
        ((ImageView) v).setImageBitmap(bitmap);
        // Position and size are scaled by mFactorSW; with a factor of 1.6875 the 380 x 60 design
        // size becomes 641 x 101 px.
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, v, -100000, (int) (10d * mFactorSW), (int) (380d * mFactorSW), (int) (60d * mFactorSW));
        fitLayout(getView());
        // Searching for one's own code shows a comment instead of the add button.
        if(mFriend.mid == PocketColonyDirector.getInstance().getMyMid()) {
            txtComment.setVisibility(View.VISIBLE);
            txtComment.setText(R.string.m_found_self);
            addlist.setVisibility(View.GONE);
        } else {
            // An existing friend gets the same treatment with a different message; any other
            // status shows the button.
            if(mFriend.friendstatus.equals("friend")) {
                txtComment.setVisibility(View.VISIBLE);
                txtComment.setText(R.string.m_registered_friend);
                addlist.setVisibility(View.GONE);
            } else {
                addlist.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        requestFriend();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The failure code falls through, so only the dialog closes and the user stays on this
        // screen.
        if (requestCode == REQUEST_FRIEND_SUCCESS) {
            getActivity().finish();
            getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void requestFriend() {
        // Each call picks a fresh message from makeRequestMessage.
        FriendThread.request(mFriend.mid, makeRequestMessage(), 0, new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(final JsonResultModel result) {

                // The result callback is not assumed to run on the UI thread, so the dialog work
                // is posted there.
                SearchResultFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FragmentManager fragmentManager = getFragmentManager();

                        if (result.isSuccess()) {
                            // On success the native side is given a small JSON object before the
                            // confirmation dialog appears.
                            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_FRIENDRECOMMEND_FROM.value(), "{\"from\":2}");
                            // Passing this fragment and REQUEST_FRIEND_SUCCESS lets the dialog's
                            // close lead to onActivityResult finishing the activity.
                            NotificationDialogFrgment.showMe(fragmentManager, SearchResultFragment.this, REQUEST_FRIEND_SUCCESS, R.string.m_friend_request_sent,
                                    1);
                        } else {
                            // The failure dialog text is built from the result, and its code is
                            // ignored by onActivityResult.
                            NotificationDialogFrgment.showMe(fragmentManager, SearchResultFragment.this, REQUEST_FRIEND_FAIL, ErrorMessageUtil.makeErrorMessage(result),
                                    1);
                        }
                    }
                });
            }
        });
    }

    private String makeRequestMessage() {
        // One line of the message file is chosen at random. For example, with three lines
        // nextInt(3) returns 0, 1 or 2.
        ArrayList<String> srcList = ResourcesUtil.getMessageListFromFile("invite_msg.txt");
        String message = "";
        if (srcList.size() > 0) {
            Random random = new Random();
            int rand = random.nextInt(srcList.size());
            // The regex matches a literal backslash followed by n, so text such as "Hi\nthere"
            // becomes "Hithere".
            message = srcList.get(rand).replaceAll("\\\\n", "");
        } else {
            // An empty message list falls back to the bundled default text.
            message = getString(R.string.m_default_follow_message);
        }
        return message;
    }

    private void fitLayout(View v) {
        // Guards against running before onActivityCreated has picked a friend.
        if (mFriend == null) {
            return;
        }

        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.i_lay_result),
                -100000, (int) (50d * mFactorSW),
                -100000, (int) (20d * mFactorSW),
                (int) (576d * mFactorSW), (int) (190d * mFactorSW));

        cacheManager = ImageCacheManager.getInstance(getActivity());
        // The profile image is fetched by a URL derived from the friend's mid, through the shared
        // cache, into the portrait's inner image view.
        cacheManager.getFromUrl(ProfileImgUtil.getUrl(mFriend.mid), ((PortraitView) v.findViewById(R.id.i_img_profile)).getPortraitImageView());
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, v.findViewById(R.id.i_img_profile), (int) (10d * mFactorSW), (int) (5d * mFactorSW), (int) (5d * mFactorSW), (int) (5d * mFactorSW), (int) (86d * mFactorSW), (int) (86d * mFactorSW));

        LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME, v.findViewById(R.id.i_lay_name), (int) (110d * mFactorSW), -100000);
        ((TextView) v.findViewById(R.id.i_txt_name)).setText(mFriend.nickname);
        ((TextView) v.findViewById(R.id.i_txt_name)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(25d * mFactorSW));

        ((TextView) v.findViewById(R.id.i_txt_mycode)).setText(mFriend.mycode);
        ((TextView) v.findViewById(R.id.i_txt_mycode)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(21d * mFactorSW));

        ((TextView) v.findViewById(R.id.i_txt_profile)).setText(mFriend.profile);
        ((TextView) v.findViewById(R.id.i_txt_profile)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(18d * mFactorSW));
        ((TextView) v.findViewById(R.id.i_txt_profile)).setMovementMethod(new ScrollingMovementMethod());

        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, v.findViewById(R.id.i_txt_profile),
                -100000, -100000, (int) (35d * mFactorSW), -100000);
        // Box size at factor 1.6875: 200 x 95 becomes 337 x 160 px.
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, v.findViewById(R.id.i_txt_profile), (int) (200d * mFactorSW), (int) (95d * mFactorSW));

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.i_btn_addlist), (int) (548d * mFactorSW), (int) (94d * mFactorSW));
        
        ((TextView) v.findViewById(R.id.i_txt_comment)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(25d * mFactorSW));
    }
}
