/*
 * Shows a dialog whose whole content is a caller-chosen layout, attaching one shared click handler
 * to every button-like view in it. onCreateView reads the arguments, strips the window title and
 * background, inflates the layout and walks the view tree in registerButtons. onActivityCreated
 * then fills in the invite-friend text when that layout is used, and starts the looping video if
 * the layout contains the tutorial VideoView.
 */
package jp.elbeza.ccnmsg.activity.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.DialogFragment;

import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.ccnmsg.service.registration.ProfileData;
import jp.elbeza.ccnmsg.sharelib.ShareUtility;
import jp.elbeza.pocketcolony.R;

/**
 * Shows layout_res_id, wires its buttons to one handler, and loops a video when the layout has
 * i_vid_tutorial. The url and layout are kept in the arguments; the handler is null when the
 * system re-creates the dialog.
 */
public class VideoDialog extends DialogFragment {

	/**
	 * registerButtons reads this at the time it runs, so setButtonListener must be called before
	 * the view is created; a later call does not reach views already registered.
	 */
	private View.OnClickListener buttonHandler;

	private int layout_res_id;

	private String video_url;

	private View myView = null;

	/**
	 * The system re-creates the dialog with this constructor.
	 */
	public VideoDialog() {
	}

	public VideoDialog(String video_url, int layout_res_id) {
		Bundle args = new Bundle();
		args.putString("video_url", video_url);
		args.putInt("layout_res_id", layout_res_id);
		setArguments(args);
	}

	// 項目をクリックされたときの処理
	public void setButtonListener(View.OnClickListener buttonHandler) {
		this.buttonHandler = buttonHandler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		video_url = getArguments().getString("video_url");
		layout_res_id = getArguments().getInt("layout_res_id");

		// With no title bar and a transparent background, only the inflated layout is visible.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		myView = inflater.inflate(layout_res_id, null);

		registerButtons((ViewGroup) myView);

		getDialog().setCanceledOnTouchOutside(false);
		return myView;
	}

	/**
	 * A depth-first walk: buttons, image buttons and radio buttons get the handler and are not
	 * descended into, while any other ViewGroup is searched recursively.
	 */
	protected void registerButtons(ViewGroup vg) {
		int child_count = vg.getChildCount();
		for (int i = 0; i < child_count; i++) {
			View child = vg.getChildAt(i);
			if (child instanceof Button || child instanceof ImageButton || child instanceof RadioButton) {
				child.setOnClickListener(buttonHandler);
			} else if (child instanceof ViewGroup) {
				// FrameLayouts with an id are clickable like buttons
				if (child instanceof FrameLayout && child.getId() != -1) {
					child.setOnClickListener(buttonHandler);
				}
				registerButtons((ViewGroup) child);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 友達招待ダイアログ
		if (layout_res_id == R.layout.pop_n_invite_friend) {

			ProfileData profile = CocoDirector.getInstance().getProfileData();

			TextView mTxtMessage = (TextView) myView.findViewById(R.id.i_txt_pop_message);
			// The invite message takes the profile's searchId as its format argument.
			mTxtMessage.setText(getString(R.string.m_friend_list_pop_invite_friend, profile.searchId));

			if (!ShareUtility.hasLine(getActivity().getBaseContext())) {
				myView.findViewById(R.id.i_btn_line).setVisibility(View.GONE);
			}
		}

		final VideoView videoView = (VideoView) myView.findViewById(R.id.i_vid_tutorial);

		// Layouts without the tutorial VideoView stop here, so the video setup below is skipped.
		if (videoView == null) {
			return;
		}

		videoView.setVideoURI(Uri.parse(video_url));
		videoView.start();
		// Putting the video surface on top keeps it visible over the transparent dialog window.
		videoView.setZOrderOnTop(true);

		videoView.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Looping is set once the player is prepared, so the tutorial video repeats until
				// the dialog closes.
				mp.setLooping(true);
			}
		});
	}

}
