/*
 * Runs mini mail RPCs through two dispatch schemes that share one run method. The public
 * constructor takes a box-style path from the public constants. For those paths, private methods
 * build a fresh HashMap with moduleName and values from the inherited parameters. The static entry
 * points use a private constructor that also sets a listener; they add their arguments with
 * addParam and start the thread, and their exec methods copy the same keys into the inherited
 * command map. run first checks the box-style paths in an if chain, then maps the message paths to
 * an action code in a switch.
 */
package jp.elbeza.pocketcolony.service.minimail;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.service.PocketColonyThread;

public class MiniMailThread extends PocketColonyThread {

    private static final String MODULE_MESSAGE_LIST = "/rpc/minimail/messageList";
    private static final String MODULE_MESSAGE_DETAIL = "/rpc/minimail/messageDetail";
    private static final String MODULE_DELETE_USER_MESSAGE = "/rpc/minimail/deleteUserMessage";
    private static final String MODULE_DELET_MINIMAIL = "/rpc/minimail/deleteMinimail";
    /**
     * Holds the same string as MODULE_MINIMAIL_SEND, so run tells the two schemes apart for this
     * path only by whether a mid parameter is present.
     */
    private static final String MODULE_SEND_MAIL = "/rpc/minimail/sendmail";

    public static final String MODULE_MINIMAIL_SEND_LIST = "/rpc/minimail/sendmaillist";
    public static final String MODULE_MINIMAIL_REV_LIST = "/rpc/minimail/recvmaillist";
    public static final String MODULE_MINIMAIL_SEND_DETAIL = "/rpc/minimail/sendmaildetail";
    public static final String MODULE_MINIMAIL_REV_DETAIL = "/rpc/minimail/recvmaildetail";
    public static final String MODULE_MINIMAIL_SEND = "/rpc/minimail/sendmail";
    public static final String MODULE_MINIMAIL_DEL_SEND_MAIL = "/rpc/minimail/delsendmail";
    public static final String MODULE_MINIMAIL_DEL_REV_MAIL = "/rpc/minimail/delrecvmail";

    /**
     * コンストラクタ
     * @param moduleName
     */
    public MiniMailThread(String moduleName) {
        // Unlike the private constructor, this one sets no listener.
        this.moduleName = moduleName;
    }

    /**
     * Both dispatch blocks run for every thread, except sendmail without mid, which only send()
     * posts. A module name found in neither list sends nothing.
     */
    @Override
    public void run() {
        if (MiniMailThread.MODULE_MINIMAIL_SEND_LIST.equals(this.moduleName)) {
            this.sendList();
        } else if (MiniMailThread.MODULE_MINIMAIL_REV_LIST.equals(this.moduleName)) {
            this.revList();
        } else if (MiniMailThread.MODULE_MINIMAIL_SEND_DETAIL.equals(this.moduleName)) {
           this.sendDetail();
        } else if (MiniMailThread.MODULE_MINIMAIL_REV_DETAIL.equals(this.moduleName)) {
            this.revDetail();
        } else if (MiniMailThread.MODULE_MINIMAIL_SEND.equals(this.moduleName) && this.parameter.get("mid") == null) {
            this.send();
            // Without this return, the same path would also match MODULE_SEND_MAIL in the switch
            // below and post a second time through execSendmail.
            return;
        } else if (MiniMailThread.MODULE_MINIMAIL_DEL_SEND_MAIL.equals(this.moduleName)) {
            this.delSendMail();
        } else if (MiniMailThread.MODULE_MINIMAIL_DEL_REV_MAIL.equals(this.moduleName)) {
            this.delRevMail();
        }

        int actionCode;
        // A switch on a null String throws NullPointerException. The if chain above does not throw
        // on null, but a public-constructor thread given null would still fail here.
        switch (this.moduleName) {
            case MODULE_MESSAGE_LIST :
                actionCode = 0x00;
                break;
            case MODULE_MESSAGE_DETAIL :
                actionCode = 0x01;
                break;
            case MODULE_DELETE_USER_MESSAGE :
                actionCode = 0x02;
                break;
            case MODULE_DELET_MINIMAIL :
                actionCode = 0x03;
                break;
            case MODULE_SEND_MAIL :
                actionCode = 0x04;
                break;
            // Box-style paths land here with -1 after their post in the if chain, so each of them
            // posts only once.
            default:
                actionCode = -1;
                break;
        }

        switch (actionCode) {
            case 0x00:
                execMessageList();
                break;
            case 0x01:
                execMessageDetail();
                break;
            case 0x02:
                execDeleteUserMessage();
                break;
            case 0x03:
                execDeleteMinimail();
                break;
            case 0x04:
                execSendmail();
                break;
        }
    }

    private void sendList() {

        Map<String, Object> paramMap = new HashMap<String, Object>();
        //ModulerName
        paramMap.put("moduleName", this.moduleName);

        // rowcnt, rowno and order come from the inherited parameters, which must be set before
        // start; revList sends the same three keys for the receive box.
        paramMap.put("rowcnt", this.parameter.get("rowcnt"));
        paramMap.put("rowno", this.parameter.get("rowno"));
        paramMap.put("order", this.parameter.get("order"));

        super.postRpcData(super.getUrl(), paramMap, MiniMailM.MailList.class);
    }

    private void revList() {

        Map<String, Object> paramMap = new HashMap<String, Object>();
        //ModulerName
        paramMap.put("moduleName", this.moduleName);

        paramMap.put("rowcnt", this.parameter.get("rowcnt"));
        paramMap.put("rowno", this.parameter.get("rowno"));
        paramMap.put("order", this.parameter.get("order"));

        super.postRpcData(super.getUrl(), paramMap, MiniMailM.MailList.class);
    }

    private void sendDetail() {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("moduleName", this.moduleName);
        // Apart from the module name, only mno is sent; revDetail builds the same map for the
        // receive-box path.
        paramMap.put("mno", this.parameter.get("mno"));

        super.postRpcData(super.getUrl(), paramMap, MiniMailM.MailDetail.class);

    }

    private void revDetail() {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("moduleName", this.moduleName);
        paramMap.put("mno", this.parameter.get("mno"));

        super.postRpcData(super.getUrl(), paramMap, MiniMailM.MailDetail.class);
    }

    private void send() {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("moduleName", this.moduleName);
        // On this path the map carries touserid and content; execSendmail sends mid and content
        // for the same path string.
        paramMap.put("touserid", this.parameter.get("touserid"));
        paramMap.put("content", this.parameter.get("content"));

        // Uses the two-argument postRpcData, so no result class is named for this post.
        super.postRpcData(super.getUrl(), paramMap);
    }

    private void delSendMail() {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("moduleName", this.moduleName);
        paramMap.put("mno", this.parameter.get("mno"));

        // Both delete methods bind the response to Mail itself, not to a wrapper model.
        super.postRpcData(super.getUrl(), paramMap, MiniMailM.Mail.class);
    }

    private void delRevMail() {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("moduleName", this.moduleName);
        paramMap.put("mno", this.parameter.get("mno"));

        super.postRpcData(super.getUrl(), paramMap, MiniMailM.Mail.class);
    }

    private MiniMailThread (String moduleName, PocketColonyListener completeListener){
        this.moduleName = moduleName;
        // Sets the listener through setCompleteListener, while LuckyBagThread assigns the
        // completeListener field directly.
        this.setCompleteListener(completeListener);
    }

    /**
     * Each static entry point stores its arguments with addParam under the keys its exec method
     * later reads, then starts the thread.
     */
    public static void messageList(long ut ,PocketColonyListener completeListener) {
        MiniMailThread mThread = new MiniMailThread(MODULE_MESSAGE_LIST, completeListener);
        mThread.addParam("ut", ut);
        mThread.start();
    }

    /**
     * All four values are read back by execMessageDetail and sent under the same names.
     */
    public static void messageDetail(long rowno, String order, int rowcnt, long mid, PocketColonyListener completeListener){
        MiniMailThread mThread = new MiniMailThread(MODULE_MESSAGE_DETAIL, completeListener);
        mThread.addParam("rowno", rowno);
        mThread.addParam("order", order);
        mThread.addParam("rowcnt", rowcnt);
        mThread.addParam("mid", mid);
        mThread.start();
    }

    public static void deleteUserMessage (long msgno, PocketColonyListener completeListener) {
        MiniMailThread mThread = new MiniMailThread(MODULE_DELETE_USER_MESSAGE, completeListener);
        mThread.addParam("msgno", msgno);
        mThread.start();
    }

    public static void deleteMinimail(long mno, PocketColonyListener completeListener) {
        MiniMailThread mThread = new MiniMailThread(MODULE_DELET_MINIMAIL, completeListener);
        mThread.addParam("mno", mno);
        mThread.start();
    }

    public static void sendMail(long mid, String content, PocketColonyListener completeListener) {
        MiniMailThread mThread = new MiniMailThread(MODULE_SEND_MAIL, completeListener);
        // Storing mid is what moves this thread past the send() branch in run, so it posts through
        // execSendmail.
        mThread.addParam("mid", mid);
        mThread.addParam("content", content);
        mThread.start();
    }

    private void execMessageList() {
        // The exec methods start from getCommandMap, while the box-style methods start from an
        // empty HashMap and add moduleName themselves.
        Map<String, Object> paramMap = super.getCommandMap();

        paramMap.put("ut", this.parameter.get("ut"));

        super.postRpcData(super.getUrl(),paramMap, MiniMailM.MessageListResultData.class);
    }

    private void execMessageDetail() {
        Map<String, Object> paramMap = super.getCommandMap();

        paramMap.put("rowno", this.parameter.get("rowno"));
        paramMap.put("order", this.parameter.get("order"));
        paramMap.put("rowcnt", this.parameter.get("rowcnt"));
        paramMap.put("mid", this.parameter.get("mid"));

        super.postRpcData(super.getUrl(),paramMap, MiniMailM.MessageDetailResultData.class);

    }

    private void execDeleteUserMessage() {
        Map<String, Object> paramMap = super.getCommandMap();

        paramMap.put("msgno", this.parameter.get("msgno"));

        super.postRpcData(super.getUrl(),paramMap, MiniMailM.DeleteUserMessage.class);

    }

    private void execDeleteMinimail() {
        Map<String, Object> paramMap = super.getCommandMap();

        paramMap.put("mno", this.parameter.get("mno"));

        // Binds the response to DeleteUserMessage, the same class that execDeleteUserMessage uses.
        super.postRpcData(super.getUrl(),paramMap, MiniMailM.DeleteUserMessage.class);

    }

    private void execSendmail() {
        Map<String, Object> paramMap = super.getCommandMap();

        paramMap.put("mid", this.parameter.get("mid"));
        paramMap.put("content", this.parameter.get("content"));

        // The post names SendMailResultData, so this scheme gets a typed result, while send()
        // posts with no result class.
        super.postRpcData(super.getUrl(),paramMap, MiniMailM.SendMailResultData.class);

    }

}
