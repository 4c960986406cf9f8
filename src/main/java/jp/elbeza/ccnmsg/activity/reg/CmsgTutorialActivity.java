/*
 * Runs a three-page swipeable tutorial in which page changes move the indicator dots and show the
 * start button only on the last page. On creation it starts a MrConnect thread. If the service
 * terms are not yet agreed, it shows a confirm dialog under request code 37703, and a cancelled
 * result for that code closes the activity. The start button records the tutorial as done and then
 * goes through onHandleFinish, which hides the waiting dialog, asks the service locator to start
 * messaging and finishes. Each page picks its image by index and scales it to the screen width.
 */
package jp.elbeza.ccnmsg.activity.reg;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import jp.elbeza.ccnmsg.activity.CmsgBaseClass;
import jp.elbeza.ccnmsg.activity.dialog.CmsgFirstConfirmDialogFragment;
import jp.elbeza.ccnmsg.activity.dialog.WaitingDialog;
import jp.elbeza.ccnmsg.base.CmsgServiceLocator;
import jp.elbeza.ccnmsg.base.CmsgVariables;
import jp.elbeza.ccnmsg.common.MrConnect;
import jp.elbeza.ccnmsg.service.event.EventThread;
import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.utility.LayoutUtil;

public class CmsgTutorialActivity extends CmsgBaseClass.CocoBaseFragmentActivity
        implements
        View.OnClickListener,
        ViewPager.OnPageChangeListener,
        EventThread.EventInfoThreadHander.OnHandleFinishListener {

    private static final String TAG = CmsgTutorialActivity.class.getSimpleName();

    private ViewGroup mPagerIndicatorContainer;
    private Button mStartButton;
    private TutorialAdapter mTutorialAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_n_oth_tutorial);
        MrConnect.createNewMrConnectThread(this);
        mPagerIndicatorContainer = (ViewGroup) findViewById(R.id.i_lay_page);
        // The first dot is marked here because ViewPager does not call onPageSelected for the
        // initial page 0. The container needs at least as many children as there are pages, or
        // getChildAt returns null later.
        mPagerIndicatorContainer.getChildAt(0).setSelected(true);
        mStartButton = (Button) findViewById(R.id.i_btn_start);
        mStartButton.setOnClickListener(this);
        // The button stays hidden until the last page is selected.
        mStartButton.setVisibility(View.GONE);
        mTutorialAdapter = new TutorialAdapter(getSupportFragmentManager());
        ViewPager viewPager = (ViewPager) findViewById(R.id.i_image_pager);
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(mTutorialAdapter);

        if(!CmsgVariables.CMSG_IS_SERVICE_AGREED) {
            // This request code must match the case in onActivityResult.
            CmsgFirstConfirmDialogFragment.showMe(getSupportFragmentManager(), this, 37703);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.i_btn_start:
                CmsgServiceLocator.getInstance().saveTutorialDone();
                // The start button and the event thread's OnHandleFinishListener callback share
                // one exit path.
                onHandleFinish();
                break;
        }
    }

    @Override
    public void onHandleFinish() {
        WaitingDialog.hideMe(getSupportFragmentManager());
        CmsgServiceLocator.getInstance().startCmsgFromToturial(this);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        DebugManager.printLog("------ TalkList onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode + " -------");
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case 37703:
                // Only a cancel closes the tutorial; any other result leaves it running.
                if (resultCode == RESULT_CANCELED) {
                    finish();
                    return;
                }
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        int size = mTutorialAdapter.getCount();
        // For example, with size 3 and position 2, only dot 2 is selected.
        for (int i = 0; i < size; i++) {
            mPagerIndicatorContainer.getChildAt(i).setSelected(i == position);
        }

        // The start button appears only on the last page, index size - 1.
        if(position == size - 1) {
            mStartButton.setVisibility(View.VISIBLE);
        } else {
            mStartButton.setVisibility(View.GONE);
        }
    }

    private static class TutorialAdapter extends FragmentStatePagerAdapter {
        private static final int PAGE_NUM = 3;
        public static final String TAG = TutorialAdapter.class.getSimpleName();
        /**
         * All pages are built once in the constructor, and getItem returns these same instances
         * rather than new ones.
         */
        List<PageFragment> mPages = new ArrayList<>();

        public TutorialAdapter(FragmentManager fm) {
            super(fm);
            for (int i = 0; i < PAGE_NUM; i ++) {
                mPages.add(PageFragment.newInstance(i));
            }
        }

        @Override
        public Fragment getItem(int position) {
            // position ranges from 0 to PAGE_NUM - 1, so it always indexes the list.
            return mPages.get(position);
        }

        @Override
        public int getCount() {
            return mPages.size();
        }
    }

    public static class PageFragment extends Fragment  {
        private static final String ARG_PARAM_ITEM_ID = "arg_param_item_id";
        private static final String TAG = PageFragment.class.getSimpleName();
        private ImageView mImageView;
        private int mItemId;
        private TextView mMainTextView;
        private TextView mSubTextView;
        /**
         * The index is kept in the arguments bundle so that it survives when the system recreates
         * the fragment.
         */
        public static PageFragment newInstance(int itemId) {
            Bundle bundle = new Bundle();
            bundle.putInt(ARG_PARAM_ITEM_ID, itemId);
            PageFragment fragment = new PageFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle args = getArguments();
            if (args != null) {
                // A missing argument falls back to 0, the first image.
                mItemId = args.getInt(ARG_PARAM_ITEM_ID, 0);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflating with a null parent means the layout root's XML layout params are not
            // applied.
            View view = inflater.inflate(R.layout.itm_n_tutorial_page, null);
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            mImageView = (ImageView) view.findViewById(R.id.i_img_image);
            mMainTextView = (TextView) view.findViewById(R.id.i_txt_main_text);
            mSubTextView = (TextView) view.findViewById(R.id.i_txt_sub_text);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            Context activity = getActivity();
            Resources res = activity.getResources();
            // Scale the page image from its 640px-wide design size to the screen width
            double ratio = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;

            // The drawable name is 1-based: mItemId 0 gives "img_n_tutorial_1". getIdentifier
            // returns 0 when no drawable of that name exists.
            int res_id = res.getIdentifier("img_n_tutorial_" + (mItemId + 1), "drawable", activity.getPackageName());
            mImageView.setBackgroundResource(res_id);
            // For example, a 1080px-wide screen gives ratio 1.6875, so the image becomes 1080 wide
            // and (int)(1136 * 1.6875) = 1917 high. The 640:1136 aspect is kept.
            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, mImageView, (int)(640 * ratio), (int)(1136 * ratio));
        }
    }
}
