/*
 * Background thread that wakes about once per second and posts the updater to its owner bubble,
 * which calls tick on that bubble's UI thread. It stops once the end time has passed. Because
 * bubbles are reused, the updater ticks only if the bubble still shows the same message id. The
 * owner can be supplied later through setOwner; until then nothing is posted.
 */
package jp.elbeza.ccnmsg.activity.talk.bubble;

//メッセージの残り時間をカウントダウンするスレッド
public class CountdownThread extends Thread {

	/**
	 * Absolute end time in milliseconds, compared against System.currentTimeMillis.
	 */
	private long endtime;
	private TT_TalkBubble owner;
	private String mid;

	private Runnable updater = new Runnable() {
        @Override
		public void run() {
        	//吹き出しが再利用されて他のメッセージになっていないかチェック
        	TT_TalkBubble bubble = owner;
        	if (bubble != null && mid.equals(bubble.getMessageId())) {
        		bubble.tick();
        	}
		}
	};

    public CountdownThread(String msgid, long endt) {
       super();
       this.mid = msgid;
       this.endtime = endt;
    }

    public CountdownThread(TT_TalkBubble bubble, String msgid, long endt) {
       super();
       this.mid = msgid;
       this.endtime = endt;
       this.owner = bubble;
    }

    public void setOwner(TT_TalkBubble bubble) {
        this.owner = bubble;
    }

    @Override
	public void run() {
    	while (true) {
        	try {
				// An interrupt only cuts the wait short; the loop keeps running until the end
				// time.
				sleep(1000);
			} catch (InterruptedException e) {
			}
			TT_TalkBubble bubble = owner;
			if (bubble != null) bubble.post(updater);

			long now = System.currentTimeMillis();
			// A post is sent before this check, so one tick comes after the end is reached: with
			// an end 2.5s away, ticks fall near 1s, 2s and 3s.
			if (now >= this.endtime) {
			    break;
            }
    	}
    }
}
