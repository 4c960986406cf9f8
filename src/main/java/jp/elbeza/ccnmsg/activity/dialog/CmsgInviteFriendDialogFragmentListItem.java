/*
 * Holds one row of the invite list: a kind that says whether the contact is reached by email or by
 * SMS, and the address or phone number itself.
 */
package jp.elbeza.ccnmsg.activity.dialog;

import jp.elbeza.pocketcolony.R;

public class CmsgInviteFriendDialogFragmentListItem {
    @SuppressWarnings("unused")
    private static final String TAG = CmsgInviteFriendDialogFragmentListItem.class.getSimpleName();

    /**
     * Each kind carries the string resource that the list adapter shows as the row label.
     */
    public static enum Kind {
        EMAIL(R.string.l_common_mail),
        SMS(R.string.l_common_sms),
        ;

        private int mLabelResourceId;

        private Kind(int mailLabelResourceId) {
            this.mLabelResourceId = mailLabelResourceId;
        }

        public int getLabelResourceId() {
            return mLabelResourceId;
        }
    }

    public Kind kind;
    /**
     * A phone number for SMS or an email address for EMAIL, as filled in by the contact loader.
     */
    public String value;


    public CmsgInviteFriendDialogFragmentListItem(Kind kind, String value) {
        this.kind = kind;
        this.value = value;
    }
}
