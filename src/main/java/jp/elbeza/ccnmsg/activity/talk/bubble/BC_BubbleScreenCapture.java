/*
 * Shows a centered, white system notice saying that a participant captured the screen.
 * setContentData looks up the sender's nickname through the activity of the bubble given to
 * setBubble, so setBubble must run first. The bubble offers no edit items and ignores clicks.
 */
package jp.elbeza.ccnmsg.activity.talk.bubble;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.elbeza.ccnmsg.activity.talk.CmsgTalkRoomUiSetting;
import jp.elbeza.ccnmsg.service.talk.TalkModels;
import jp.elbeza.pocketcolony.R;

public class BC_BubbleScreenCapture extends TextView implements IBubbleContentView {


    public BC_BubbleScreenCapture(Context context) {
        super(context);

        this.setTextColor(Color.WHITE);
        // Horizontal padding only, so the wrapped background hugs the text vertically.
        int padding = getResources().getDimensionPixelSize(R.dimen.cv_dp_4);
        this.setPadding(padding, 0, padding, 0);
        this.setGravity(Gravity.CENTER);


    }

    @Override
    public BackgroundMode getBackgroundMode() { return BackgroundMode.WRAP; }

    @Override
    public void setContentData(TT_TalkBubble parent, TalkModels.TalkMessageModel store, CmsgTalkRoomUiSetting.BubbleColorTheme colorTheme, boolean isMine) {

        // Uses the field set by setBubble, not the parent argument; the sender is matched by
        // store.sndenc.
        TalkModels.TalkRoomModel.ParticipantDetail mem = bubble.getActivity().getParticipantInfo(store.sndenc);

        // If no participant matches, no text is set and the view keeps whatever text it already
        // had.
        if (mem != null) {
            this.setText(getContext().getString(R.string.l_talk_sys_screen_captured, mem.nickname));
        }
    }

    @Override
    public void displayUnlockedState(FrameLayout accessary) {

    }

    @Override
    public boolean unlockContent(TalkModels.TalkMessageModel data) {
        return false;
    }

    @Override
    public int getType() {
        return 11;
    }

    @Override
    public View getInteractiveView() {
        return null;
    }

    private TT_TalkBubble bubble;

    @Override
    public void setBubble(TT_TalkBubble bubble) {
        this.bubble = bubble;
    }

    @Override
    public CharSequence[] getEditItems() {
        return null;
    }

    @Override
    public void doEditButtonAction(int which) {

    }

    @Override
    public void onClicked(boolean aBoolean, long expire_time) {

    }
}
