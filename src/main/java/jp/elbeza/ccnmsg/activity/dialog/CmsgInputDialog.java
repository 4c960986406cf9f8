/*
 * A text-entry dialog: an AlertDialog with an optional title and message and a single EditText in
 * a padded frame. The positive button hands the typed text to the listener; the negative button
 * only closes. Title, message and label resource ids are written to the saved state and read back
 * in onCreateDialog. The listener comes only from a constructor.
 */
package jp.elbeza.ccnmsg.activity.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import jp.elbeza.pocketcolony.R;

public class CmsgInputDialog extends DialogFragment {
    public interface OnConfirmListener {
        /**
         * Receives the EditText content as a string, which is empty when nothing was typed.
         */
        public void onConfirm(String result);
    }
    /**
     * May be null; the positive click then only closes the dialog.
     */
    private OnConfirmListener listener;
    private String title;
    private String message;
    /**
     * Label string resource ids; a 0 passed to the constructor is replaced with the common confirm
     * or cancel label.
     */
    private int mPositiveButtonLabelResourceId;
    private int mNegativeButtonLabelResourceId;

    /**
     * Bundle keys shared by onSaveInstanceState and onCreateDialog.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_POSITIVE_LABEL = "positiveLabel";
    private static final String KEY_NEGATIVE_LABEL = "negativeLabel";

    /**
     * Used by the framework when the fragment is recreated. The texts and labels come back from
     * the saved state; the listener is not kept and stays null.
     */
    public CmsgInputDialog() {
        this(null, null, 0, 0, null);
    }

    /**
     * Uses the default confirm and cancel labels.
     */
    public CmsgInputDialog(String title, String message, OnConfirmListener listener) {
        this(title, message, 0, 0, listener);
    }

    public CmsgInputDialog(String title, String message, int positiveButtonLabelResourceId, int negativeButtonLabelResourceId, OnConfirmListener listener) {
        this.title = title;
        this.message = message;
        // 0 is treated as "not given", since it is never a valid resource id.
        if (positiveButtonLabelResourceId != 0) {
            this.mPositiveButtonLabelResourceId = positiveButtonLabelResourceId;
        } else {
            this.mPositiveButtonLabelResourceId = R.string.l_common_confirm;
        }
        if (negativeButtonLabelResourceId != 0) {
            this.mNegativeButtonLabelResourceId = negativeButtonLabelResourceId;
        } else {
            this.mNegativeButtonLabelResourceId = R.string.l_common_cancel;
        }
        this.listener = listener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_TITLE, this.title);
        outState.putString(KEY_MESSAGE, this.message);
        outState.putInt(KEY_POSITIVE_LABEL, this.mPositiveButtonLabelResourceId);
        outState.putInt(KEY_NEGATIVE_LABEL, this.mNegativeButtonLabelResourceId);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Non-null only when the fragment is being recreated; the saved values then replace those
        // set by the constructor, and a missing label key keeps the current id.
        if (savedInstanceState != null) {
            this.title = savedInstanceState.getString(KEY_TITLE);
            this.message = savedInstanceState.getString(KEY_MESSAGE);
            this.mPositiveButtonLabelResourceId = savedInstanceState.getInt(KEY_POSITIVE_LABEL, this.mPositiveButtonLabelResourceId);
            this.mNegativeButtonLabelResourceId = savedInstanceState.getInt(KEY_NEGATIVE_LABEL, this.mNegativeButtonLabelResourceId);
        }
        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // A null title or message is left out, so the builder adds no text for it.
        if (this.title != null) {
        builder.setTitle(this.title);
        }
        if (this.message != null) {
            builder.setMessage(this.message);
        }
        // The cv_dp_10 dimension converted to pixels, used as equal padding on all four sides
        // around the input.
        int padding = getResources().getDimensionPixelSize(R.dimen.cv_dp_10);
        FrameLayout frame = new FrameLayout(activity);
        frame.setPadding(padding, padding, padding, padding);
        final EditText input = new EditText(activity);
        frame.addView(input);
        builder.setView(frame);
        builder.setPositiveButton(
                this.mPositiveButtonLabelResourceId,
                new DialogInterface.OnClickListener() {
                    // The text is read at click time, so it reflects whatever was typed last.
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirm(input.getText().toString());
                        }
                    }
                }
        );
        // A null listener means the negative button only dismisses.
        builder.setNegativeButton(mNegativeButtonLabelResourceId, null);
        return builder.create();
    }
}
