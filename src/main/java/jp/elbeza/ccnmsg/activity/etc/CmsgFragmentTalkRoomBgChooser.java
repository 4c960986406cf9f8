/*
 * Shows the talk-room backgrounds as a grid of thumbnails, lets the user pick one, and downloads
 * the full image on demand. onCreate turns the server's background list into BgThumbModel entries,
 * marking those whose file already exists in the background folder as downloaded.
 * onActivityCreated sizes the grid and decides whether a single room (ba_tid found) or the
 * app-wide default is being edited. Each download runs on its own DownloadThread, which writes the
 * file, updates the model's d_progress and posts redraws to whichever grid cell is tagged with it.
 * Leaving returns or stores current_bg_id, and is held back while any download is unfinished.
 */
package jp.elbeza.ccnmsg.activity.etc;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import jp.elbeza.ccnmsg.activity.CmsgCommonBaseFragment;
import jp.elbeza.ccnmsg.activity.dialog.SimpleConfirmDialog;
import jp.elbeza.ccnmsg.activity.dialog.SimpleNotificationDialog;
import jp.elbeza.ccnmsg.activity.dialog.WaitingDialog;
import jp.elbeza.ccnmsg.activity.talk.CmsgTalkRoomUiSetting;
import jp.elbeza.ccnmsg.base.CmsgServiceLocator;
import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.ccnmsg.common.DebugManager;
import jp.elbeza.ccnmsg.service.talk.TalkListDbManager;
import jp.elbeza.ccnmsg.service.talk.TalkModels;
import jp.elbeza.pocketcolony.R;

public class CmsgFragmentTalkRoomBgChooser extends CmsgCommonBaseFragment {

    /**
     * One entry per server background, in server order; positions here match grid positions.
     */
    private ArrayList<BgThumbModel> bg_list = null;
    /**
     * Background currently marked as chosen; a download thread also copies it into setting.bg_id
     * when it ends.
     */
    private int current_bg_id = 0;
    private TalkModels.TalkRoomModel setting;

    private float thumbSize;
    /**
     * Non-null only while a back press is held for a download; the download thread that ends next
     * dismisses it and finishes the screen.
     */
    private WaitingDialog waiting_dialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ArrayList<CmsgTalkRoomUiSetting.BgListItem> server_bg_list = CmsgTalkRoomUiSetting.getInstance().getBgList(getActivity());

        // Without a server list, bg_list stays empty.
        if(server_bg_list == null) {
            bg_list = new ArrayList<BgThumbModel>();
            return;
        }

        bg_list = new ArrayList<BgThumbModel>();

        for(CmsgTalkRoomUiSetting.BgListItem item : server_bg_list){

            BgThumbModel model = new BgThumbModel();
            model.bg = item;
            File file = new File(CocoDirector.getInstance().getBackgroundFolder(), model.bg.getFullname());
            // Files already on disk count as fully downloaded, so they show no download icon and
            // start no thread.
            if(file.exists()) {
                model.d_progress = 100;
            }

            bg_list.add(model);
        }
    }

	@Override
	protected void handleButtons(View v, int id) {
		switch (id) {
		case R.id.i_btn_close:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

	    /*
         * parameter
	     * ba_tid : talkroom id
	     *
         *
         * */

		super.onActivityCreated(savedInstanceState);
        Bundle params = getArguments();

        String tid = params.getString("ba_tid");

        setting = null;

        final TalkListDbManager talk_list_db = CocoDirector.getInstance().getTalkListDbManager();

        // Without a matching room, setting stays null and the screen edits the default background
        // for all rooms instead.
        if(tid != null) {
            setting = talk_list_db.getTalkData(tid);
        }

        if(setting != null) {
            current_bg_id = setting.bg_id;
        }

        // A room with bg_id 0, or no room at all, falls back to the stored default, which itself
        // defaults to 1.
        if(current_bg_id == 0) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            current_bg_id = pref.getInt("jp.elbeza.ccnmsg.pref.talk_bg_id", 1);
        }


        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        GridView  grid = (GridView)getView().findViewById(R.id.i_lst_bgs);

        thumbSize = getResources().getDimension(R.dimen.cv_talk_bg_thumb_size);

        // Columns are as many whole thumbnails as fit the width; the leftover width divided by the
        // column count becomes the vertical gap, and half of it the top and bottom padding. With a
        // 1080 px width and 300 px thumbnails: 3 columns, 180 px left over, 60 px spacing, 30 px
        // padding.
        int n_columns = (int)(dm.widthPixels / thumbSize);
        grid.setNumColumns(n_columns);

        int g_padding = (int)((dm.widthPixels - (n_columns * thumbSize)) / n_columns);

        grid.setVerticalSpacing(g_padding);
        g_padding = g_padding / 2;
        grid.setPadding(0, g_padding, 0, g_padding);

        final BgThumbAdapter adapter = new BgThumbAdapter(bg_list);
        grid.setAdapter(adapter);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                // In default mode the user is asked whether to apply the choice to all rooms; the
                // first listener also clears every room's stored background and custom
                // backgrounds, while the second only changes the default.
                if(setting == null) {
                    SimpleConfirmDialog dialog = new SimpleConfirmDialog(
                            null,
                            getString(R.string.m_chat_bg_apply_to_all_room),

                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startDownloadAndApply(position, view, adapter);

                                    talk_list_db.clearTalkRoomBg();
                                    CocoDirector.getInstance().removeAllTalkRoomCustomBgs();
                                }
                            },

                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startDownloadAndApply(position, view, adapter);
                                }
                            }
                    );

                    dialog.show(getFragmentManager(), null);

                } else {
                    startDownloadAndApply(position, view, adapter);
                }
            }
        });
	}

	private void startDownloadAndApply(final int position, final View view, final BgThumbAdapter adapter)
    {
        BgThumbModel thumb = bg_list.get(position);

        if(thumb.d_progress == 0) { // not download yet. start download.

            CmsgServiceLocator service_locator = CmsgServiceLocator.getInstance();
            // Only an explicit disconnected report blocks the download, and then the choice is not
            // applied at all.
            if (service_locator != null && (!service_locator.isNetworkConnected())) {

                SimpleNotificationDialog dialog = new SimpleNotificationDialog(
                        null,
                        getString(R.string.m_common_server_error),
                        null
                );

                dialog.show(getFragmentManager(), null);
                return;
            }

            // Setting progress to 1 before the thread starts makes the adapter show the item as
            // downloading at once and makes onBackPressed wait for it.
            thumb.d_progress = 1;
            thumb.thread = new DownloadThread();
            thumb.thread.setOwner(thumb);
            thumb.thread.setDisplayView(view);

            // The view's tag names the thread allowed to redraw it; getView retags a recycled
            // view, which stops the older thread's updates.
            view.setTag(thumb.thread);
            thumb.thread.start();
        }

        // The selection moves even while the file is still downloading.
        current_bg_id = thumb.bg.id;
        adapter.notifyDataSetChanged();
    }

	@Override
	public boolean onBackPressed() {
		DebugManager.logd("back pressend...");

        // The choice is saved before the wait check below, so it is recorded even when leaving is
        // held back.
        if (setting != null) {
            Bundle params = new Bundle();
            params.putInt("ba_bg_id", current_bg_id);
            setFragementResult(Activity.RESULT_OK, params);
        } else {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            pref.edit().putInt("jp.elbeza.ccnmsg.pref.talk_bg_id", current_bg_id).apply();
        }


        // Any model with progress 1–99 shows the waiting dialog and consumes the back press;
        // returning false lets the base class leave normally.
        for(BgThumbModel model : bg_list) {
            if(model.thread == null) continue;

            // Locks on the thread object, the same lock the thread takes when it checks
            // waiting_dialog at the end.
            synchronized (model.thread) {
                if(model.d_progress >0  && model.d_progress < 100 ) { // download in progress.

                    waiting_dialog = WaitingDialog.newInstance(getString(R.string.m_chat_bg_downloading_wait));
                    waiting_dialog.show(getFragmentManager(), null);
                    return true;
                }
            }
        }
		return false;
	}

    @Override
    protected int getLayoutResourceId() {
        return R.layout.scr_n_hid_talk_bg_list;
    }


    private class BgThumbAdapter extends BaseAdapter {
        private  List<BgThumbModel> bgs;

        public BgThumbAdapter(List<BgThumbModel> bgs) {
            this.bgs = bgs;
        }

        @Override
        public int getCount() {
            return bgs.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // New cells get three children in a fixed order (thumbnail, progress overlay, check
            // mark), and the code below reaches them by index 0, 1 and 2.
            if(convertView == null) {

                ImageView bg_thumb;
                TextView  progress;
                ImageView item_mask;



                FrameLayout layout = new FrameLayout(getActivity());

                bg_thumb = new ImageView(getActivity().getBaseContext());
                FrameLayout.LayoutParams param = new FrameLayout.LayoutParams((int)thumbSize, (int)thumbSize);
                param.gravity = Gravity.CENTER;
                layout.addView(bg_thumb, param);


                progress = new TextView(getActivity());
                param = new FrameLayout.LayoutParams((int)thumbSize, (int)thumbSize);
                param.gravity = Gravity.CENTER;
                progress.setText("downloading...");
                progress.setTextColor(Color.BLACK);
                progress.setGravity(Gravity.CENTER);
                progress.setBackgroundResource(R.drawable.bgi_n_download_item_level_x);
                layout.addView(progress, param);


                item_mask = new ImageView(getActivity());
                item_mask.setBackgroundColor(Color.TRANSPARENT);
                item_mask.setImageResource(R.drawable.btn_n_check_x);
                param = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );

                int margin = getResources().getDimensionPixelSize(R.dimen.cv_dp_4);
                param.gravity = Gravity.BOTTOM |Gravity.RIGHT ;
                param.rightMargin = param.bottomMargin = margin;

                layout.addView(item_mask, param);

                convertView = layout;
            }

            BgThumbModel bg = bgs.get(position);

            FrameLayout layout = (FrameLayout)convertView;

            ImageView bg_thumb = (ImageView)layout.getChildAt(0);
            // Thumbnails come from bundled assets, so they display before the full image is
            // downloaded.
            ImageLoader.getInstance().displayImage("assets://cmsg/bg_thumb/" +  bg.bg.getThumbname(), bg_thumb);

            if(bg.d_progress == 0 || bg.d_progress == 100) {
                layout.getChildAt(1).setVisibility(View.GONE);
            } else { // progressing

                View progress = layout.getChildAt(1);
                progress.setVisibility(View.VISIBLE);
                // Drawable levels run from 0 to 10000 and shrink as progress grows: 30% gives
                // 7000, and 100% gives 0.
                int level = 10000 - (100 * bg.d_progress);
                progress.getBackground().setLevel(level);

                // A recycled cell may be showing a downloading item, so the thread is rebound to
                // this view and the view is tagged with it.
                synchronized (bg.thread) {
                    bg.thread.setDisplayView(convertView);
                    convertView.setTag(bg.thread);
                }
            }


            ImageView check_mask = (ImageView)layout.getChildAt(2);

            // Selected items get the check mark even mid-download; unselected ones show the
            // download icon until the file is complete.
            if(current_bg_id == bg.bg.id) {
                check_mask.setImageResource(R.drawable.btn_n_check_on);
                check_mask.setVisibility(View.VISIBLE);
            } else {
                if(bg.d_progress == 100) {
                    check_mask.setVisibility(View.GONE);
                } else {
                    check_mask.setImageResource(R.drawable.ico_n_bg_download);
                    check_mask.setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }
    }

    private class BgThumbModel {
        public CmsgTalkRoomUiSetting.BgListItem bg;
        /**
         * 0 means not on disk, 1–99 downloading and 100 done; the thread resets it to 0 on
         * failure.
         */
        public int d_progress = 0;
        /**
         * Null until a download is started for this entry.
         */
        public DownloadThread thread;
    }


    private class DownloadThread extends Thread {
        private BgThumbModel owner;
        private View  view;
        /**
         * Runs on the UI thread; it hides the overlay once progress reaches 100 and otherwise
         * applies the same level formula as getView.
         */
        private Runnable updater = new Runnable() {

            @Override
            public void run() {

                FrameLayout layout = (FrameLayout)view;
                View progress = layout.getChildAt(1);

                if(owner.d_progress >= 100) {
                    progress.setVisibility(View.GONE);
                } else {
                    int level = 10000 - (100 * owner.d_progress );
                    progress.getBackground().setLevel(level);
                }
            }
        };

        public void setOwner(BgThumbModel owner)
        {
            this.owner = owner;
        }
        public void setDisplayView(View view)
        {
            this.view = view;
        }

        @Override
        public void run() {

            URL url = null;
            int file_length = 0;
            InputStream input = null;

            try {
                url = new URL("https://images.example/common/img/bg/" + owner.bg.getFullname());
                URLConnection conection = url.openConnection();
                conection.connect();

                // The length from the first connection is needed to compute percentages; the data
                // is read from a second connection to the same URL.
                file_length = conection.getContentLength();

                input = url.openConnection().getInputStream();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Without a stream or a positive length (getContentLength returns -1 when the length
            // is unknown), the download stops and the item is marked as not downloaded; a pending
            // back press is completed here.
            if(input == null || file_length <=0 ) {
                synchronized (this) {
                    owner.d_progress = 0;
                    if (waiting_dialog != null) {
                        waiting_dialog.dismiss();
                        waiting_dialog = null;

                        finish();
                    }
                }
                return;
            }

            byte data[] = new byte[1024];
            int can_size, write_size = 0;
            FileOutputStream fos;

            try {
                fos = new FileOutputStream(new File(CocoDirector.getInstance().getBackgroundFolder(), owner.bg.getFullname()));

                // A read of 0 bytes adds nothing, so it is skipped before the progress math.
                while ((can_size = input.read(data)) != -1) {
                    if(can_size ==0)
                        continue;

                    if(can_size > 0)
                        fos.write(data, 0, can_size);

                    write_size += can_size;

                    // Percentage of bytes written: 51200 of 204800 gives 25.
                    owner.d_progress = (100 * write_size) / file_length;
                    Activity activity = getActivity();
                    // Redraws only if this thread still owns the view's tag and the fragment is
                    // attached to an activity.
                    if(view != null && view.getTag() == this && activity != null) {
                        activity.runOnUiThread(updater);
                    }
                }

                fos.close();

            } catch (Exception e) {
                e.printStackTrace();
                // onCreate's exists() check would treat a partial file as complete next time, so
                // the file is deleted and progress reset.
                new File(CocoDirector.getInstance().getBackgroundFolder(), owner.bg.getFullname()).delete();
                owner.d_progress = 0;
            }

            // Holds the same lock as onBackPressed: if a back press is waiting, the screen
            // finishes now, and the room's bg_id takes the current selection, whichever item that
            // is.
            synchronized (this) {

                if (waiting_dialog != null) {
                    waiting_dialog.dismiss();
                    waiting_dialog = null;

                    finish();
                }

                if (setting != null) {
                    setting.bg_id = current_bg_id;
                }
            }
        }
    }
}
