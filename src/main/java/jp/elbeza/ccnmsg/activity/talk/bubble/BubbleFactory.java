/*
 * Builds or refreshes the view for one chat message. makeTalkBubble reuses a passed TT_TalkBubble
 * and swaps in new content only when its content type differs from the message's mtype. Otherwise
 * it wraps freshly created content in a new bubble, and setMessageData then applies the message
 * and theme. createContent maps each mtype code to a content class, falling back to
 * BC_BubbleUnsupported.
 */
package jp.elbeza.ccnmsg.activity.talk.bubble;

import android.view.View;

import jp.elbeza.ccnmsg.activity.talk.CmsgTalkActivity;
import jp.elbeza.ccnmsg.activity.talk.CmsgTalkRoomUiSetting.BubbleColorTheme;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkMessageModel;
import jp.elbeza.ccnmsg.utility.IconImageCacheManager;

public class BubbleFactory
{
	/** バブル表示用オブジェクト作成
	 * @param activity	生成元のアクティビティ
	 * @param reused	再利用するViewがあったら渡す。中身の差し替えのみ行う
	 * @param data		メッセージデータ
	 * @param theme		色テーマセット
	 * @param icon_mgr	アイコン管理オブジェクト。これを通してアイコンを受け取る
	 * @param isRight	右からメッセージをだすか
	 * @return			作成したBubbleオブジェクト
	 */
	public static TT_TalkBubble makeTalkBubble(final CmsgTalkActivity activity, final View reused,
			final TalkMessageModel data, final BubbleColorTheme theme, final IconImageCacheManager icon_mgr, final boolean isRight)
	{
		// 使い回されるViewがあったらそれを使う。
    	TT_TalkBubble bubble  = null;
    	// A non-null view that is not a TT_TalkBubble is ignored and a new bubble is built;
    	// icon_mgr and isRight are used only on that path and are not passed to a reused bubble.
    	if(reused != null && reused instanceof TT_TalkBubble)
    	{
    		bubble = (TT_TalkBubble)reused;
    		// The getType values shown for the content classes (system 0, text 1, video 9, text
    		// link 14) line up with the mtype codes used in createContent.
    		if(bubble.getContentType() != data.mtype)
    		{
    			// 使い回しViewのタイプがデータと違う場合はコンテンツViewを作り直してbubbleにセットし直す
    			IBubbleContentView vc = BubbleFactory.createContent(activity, data);
    			bubble.setContent(vc);
    		}
    	}
    	else
    	{
    		// Viewがない場合は新規作成
    		bubble = BubbleFactory.createTalkBubble(activity, data, icon_mgr, isRight);
    	}

    	// セットアップ
    	if(bubble != null)
    	{
    		bubble.setMessageData(data, theme);
    	}
    	return bubble;
	}

	/** コンテンツ作成
	 * 各種タイプの表示用オブジェクト作成
	 * @param activity	生成元アクティビティ
	 * @param data		メッセージデータ
	 * @return			作成されたコンテンツView
	 */
	private static IBubbleContentView createContent(final CmsgTalkActivity activity, final TalkMessageModel data)
	{
		IBubbleContentView vc;
		// Any code not listed here falls to BC_BubbleUnsupported.
		switch(data.mtype)
        {
            case 1:
            	vc = new BC_BubbleText(activity);
            	break;
            case 4:
            	vc = new BC_BubblePhoto(activity);
            	break;
            case 11:
            	vc = new BC_BubbleScreenCapture(activity);
            	break;
            case 12:
            	vc = new BC_BubblePokeshot(activity);
            	break;
            case 13:
            	vc = new BC_BubblePhotoLink(activity);
				break;
            case 14:
            	vc = new BC_BubbleTextLink(activity);
            	break;
            case 0:
            	vc = new BC_BubbleSysMsg(activity);
            	break;
            case 10:
            	vc = new BC_BubbleKnock(activity);
            	break;
			case 6:
            	vc = new BC_BubbleContact(activity);
            	break;
            case 9:
                vc = new BC_BubbleVideo(activity);
                break;
            default:
            	vc = new BC_BubbleUnsupported(activity);
            	break;
        }
		return vc;
	}

	/**
	 * Content is created and attached first; the caller then runs setMessageData on the returned
	 * bubble.
	 */
	private static TT_TalkBubble createTalkBubble(final CmsgTalkActivity activity, final TalkMessageModel data, final IconImageCacheManager icon_mgr, final boolean isRight)
	{
		IBubbleContentView vc = BubbleFactory.createContent(activity, data);
		TT_TalkBubble bubble = new TT_TalkBubble(activity, icon_mgr, isRight);
		bubble.setContent(vc);
		return bubble;
	}
}
