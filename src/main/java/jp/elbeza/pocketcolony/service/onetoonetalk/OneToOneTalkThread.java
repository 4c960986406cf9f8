/*
 * Sends the one-to-one talk requests on a worker thread. Each static entry point creates a thread
 * for one RPC path, stores its arguments with addParam and starts it. run then maps the path to an
 * exec method, which copies the same keys from parameter into the map from getCommandMap and posts
 * it, binding the response to the matching OneToOneTalkM result class. Key names in a static
 * method and in its exec method must match, because the exec method reads back only the keys it
 * names.
 */
package jp.elbeza.pocketcolony.service.onetoonetalk;

import java.util.Map;

import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.common.service.PocketColonyThread;

public class OneToOneTalkThread extends PocketColonyThread {

    private static final String TAG = OneToOneTalkThread.class.getSimpleName();

    /** トークフレンドのリスト */
    private static final String MODULE_TALK_LIST = "/rpc/onetoonetalk/talklist";

    /** トークフレンドのメール履歴を取得 */
    private static final String MODULE_MESSAGE_LIST = "/rpc/onetoonetalk/messagelist";

    /** 特定のトークフレンドを削除 */
    private static final String MODULE_DEL_TALK = "/rpc/onetoonetalk/deltalk";

    /** メール削除 */
    private static final String MODULE_DEL_MESSAGE = "/rpc/onetoonetalk/delmessage";

    /** メールを送信 */
    private static final String MODULE_SEND_MESSAGE = "/rpc/onetoonetalk/sendmessage";

    /**
     * The ut argument is forwarded unchanged under the key "ut" and is read back in execTalkList.
     */
    public static void talkList(long ut, PocketColonyCompleteListener completeListener) {
        OneToOneTalkThread thread = new OneToOneTalkThread(MODULE_TALK_LIST, completeListener);
        thread.addParam("ut", ut);
        thread.start();
    }

    /**
     * rowno and rowcnt select the page of history, and order is expected to be
     * MessageListResultData.ORDER_ASC or ORDER_DESC, which isOrderAsc on the result compares
     * against; islst is sent as the boolean given.
     */
    public static void messageList(long rowno, int rowcnt,
            String order, boolean islst, long msgno, long mid,
            PocketColonyCompleteListener completeListener) {
        OneToOneTalkThread thread = new OneToOneTalkThread(MODULE_MESSAGE_LIST, completeListener);
        thread.addParam("rowno", rowno);
        thread.addParam("rowcnt", rowcnt);
        thread.addParam("order", order);
        thread.addParam("islst", islst);
        thread.addParam("mid", mid);
        thread.addParam("msgno", msgno);
        thread.start();
    }

    /**
     * A talk is deleted by msgno, the message number carried by a talk list item, while
     * deleteMessage uses a history item's mno.
     */
    public static void deleteTalk(long msgno, PocketColonyCompleteListener completeListener) {
        OneToOneTalkThread thread = new OneToOneTalkThread(MODULE_DEL_TALK, completeListener);
        thread.addParam("msgno", msgno);
        thread.start();
    }

    public static void deleteMessage(long mno, PocketColonyCompleteListener completeListener) {
        OneToOneTalkThread thread = new OneToOneTalkThread(MODULE_DEL_MESSAGE, completeListener);
        thread.addParam("mno", mno);
        thread.start();
    }

    public static void sendMessage(int mid, String content, PocketColonyCompleteListener completeListener) {
        OneToOneTalkThread thread = new OneToOneTalkThread(MODULE_SEND_MESSAGE, completeListener);
        thread.addParam("mid", mid);
        thread.addParam("content", content);
        thread.start();
    }

    /** 
     * コンストラクタ。通信するモジュール名と完了リスナーを設定する
     */
    private OneToOneTalkThread(String cmd, PocketColonyCompleteListener completeListener) {
        // The constructor is private, so every thread comes from a static method that adds its
        // parameters before calling start.
        this.moduleName = cmd;
        this.completeListener = completeListener;
    }

    @Override
    public void run() {
        // PocketColonyThread.run is called before dispatch, so its work happens ahead of building
        // the request.
        super.run();
        // The path is first turned into a case number; -1 stays for any path not listed, and the
        // second switch then runs nothing.
        int cmdCase = -1;
        switch(moduleName) {
            case MODULE_TALK_LIST:         cmdCase = 0; break;
            case MODULE_MESSAGE_LIST:           cmdCase = 1; break;
            case MODULE_DEL_TALK:        cmdCase = 2; break;
            case MODULE_DEL_MESSAGE:     cmdCase = 3; break;
            case MODULE_SEND_MESSAGE:        cmdCase = 4; break;
        }

        switch (cmdCase) {
        case 0:
            execTalkList();
            break;
        case 1:
            execMessageList();
            break;
        case 2:
            execDeleteTalk();
            break;
        case 3:
            execDeleteMessage();
            break;
        case 4:
            execSendMail();
            break;
        }
    }

    /** トークフレンドのリスト取得 */
    private void execTalkList() {
        Map<String, Object> param = getCommandMap();
        param.put("ut", parameter.get("ut"));
        // The response is bound into TalkListResultData; each exec method below follows the same
        // pattern with its own result class.
        postRpcData(getUrl(), param, OneToOneTalkM.TalkListResultData.class);
    }

    /** トークフレンドとのメール履歴の取得 */
    private void execMessageList() {
        Map<String, Object> param = getCommandMap();
        param.put("rowno", parameter.get("rowno"));
        param.put("rowcnt", parameter.get("rowcnt"));
        param.put("order", parameter.get("order"));
        param.put("islst", parameter.get("islst"));
        param.put("mid", parameter.get("mid"));
        param.put("msgno", parameter.get("msgno"));

        // All six keys stored by messageList are sent, and the result binds into
        // MessageListResultData.
        postRpcData(getUrl(), param, OneToOneTalkM.MessageListResultData.class);
    }

    /** トークフレンド削除 */
    private void execDeleteTalk() {
        Map<String, Object> param = getCommandMap();
        param.put("msgno", parameter.get("msgno"));
        postRpcData(getUrl(), param, OneToOneTalkM.DeleteTalkResultData.class);
    }

    /** メール削除 */
    private void execDeleteMessage() {
        Map<String, Object> param = getCommandMap();
        param.put("mno", parameter.get("mno"));
        postRpcData(getUrl(), param, OneToOneTalkM.DeleteMessageResultData.class);
    }

    /** メール送信 */
    private void execSendMail() {
        Map<String, Object> param = getCommandMap();
        param.put("mid", parameter.get("mid"));
        param.put("content", parameter.get("content"));
        // content is posted exactly as passed to sendMessage, and the reply binds into
        // SendMessageResultData.
        postRpcData(getUrl(), param, OneToOneTalkM.SendMessageResultData.class);
    }
}
