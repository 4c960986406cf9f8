/*
 * Lets the user edit one piece of text and returns it to the calling activity. onActivityCreated
 * reads the title, prompt, hint, default text, extra data, character limit and line count from the
 * fragment arguments, using views that onViewCreated has already looked up. A text watcher keeps
 * the length counter current while typing. The modify button rejects an unchanged edit with a
 * toast; otherwise it sets RESULT_OK with the trimmed text and the extra data, hides the keyboard
 * and finishes the activity.
 */
package jp.elbeza.ccnmsg.activity.etc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import jp.elbeza.ccnmsg.activity.CmsgCommonBaseFragment;
import jp.elbeza.ccnmsg.utility.TextUtility;
import jp.elbeza.pocketcolony.R;

public class CmsgFragmentSimpleEditor extends CmsgCommonBaseFragment implements View.OnClickListener {

    /**
     * Read from "ba_count"; at 0 or below, no input cap is applied and the counter text is never
     * set.
     */
    private int text_count_limit = 0;

    /**
     * Returned unchanged in the result intent under "ba_extra_data".
     */
    private String extra_data;
    /**
     * An edit whose trimmed text equals this value's trimmed form counts as no change.
     */
    private String editDefault;

    private TextView mTitleTextView;
    private TextView mEditWhatTextView;
    private EditText mEditorEditText;
    private TextView mAddtionalTextView;
    private TextView mCounterTextView;


    @Override
    protected void handleButtons(View v, int state) {

    }


    @Override
    protected int getLayoutResourceId() {
        return 0;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        mTitleTextView = (TextView) view.findViewById(R.id.i_txt_title);
        mEditWhatTextView = (TextView) view.findViewById(R.id.i_txt_edit_what);
        mEditorEditText = (EditText) view.findViewById(R.id.i_edt_editor);
        mAddtionalTextView = (TextView) view.findViewById(R.id.i_txt_additional_msg);


        view.findViewById(R.id.i_btn_modify).setOnClickListener(this);


        mCounterTextView = (TextView) view.findViewById(R.id.i_txt_text_count);


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.scr_n_etc_simple_editor, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        final Bundle bundle = this.getArguments();

        // Without arguments the views keep their layout text, the limit stays 0 and editDefault
        // stays null, so the button accepts any text.
        if (bundle == null) {
            return;
        }
        String title = bundle.getString("ba_title");
        String edit_msg = bundle.getString("ba_edit_msg");
        String edit_hint = bundle.getString("ba_edit_hint");
        editDefault = bundle.getString("ba_edit_default");
        String edit_more_msg = bundle.getString("ba_edit_more_msg");

        text_count_limit = bundle.getInt("ba_count");
        extra_data = bundle.getString("ba_extra_data");

        int lines = bundle.getInt("ba_lines");


        mTitleTextView.setText(title);
        mEditWhatTextView.setText(edit_msg);
        mEditorEditText.setHint(edit_hint);
        mEditorEditText.setText(editDefault);


        // A value above 1 fixes the box at exactly that many lines; 0 (key missing) or 1 gives a
        // single-line field whose keyboard action is Done.
        if( lines > 1 ) {
            mEditorEditText.setMinLines(lines);
            mEditorEditText.setMaxLines(lines);
        }
        else
        {
            mEditorEditText.setSingleLine();
            mEditorEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        // The watcher is attached after setText(editDefault), so the default text does not fire
        // it; the explicit changeTextCounter call below shows the initial length.
        mEditorEditText.addTextChangedListener(new TextWatcher(){
            public void beforeTextChanged(CharSequence s, int start, int count, int after){
            }
            public void onTextChanged(CharSequence s, int start, int before, int count){
            }
            public void afterTextChanged(Editable s){
                changeTextCounter();
            }
        });


        if (text_count_limit > 0) {
            TextUtility.setInputLengthLimit(mEditorEditText, text_count_limit);
        }

        changeTextCounter();
        mAddtionalTextView.setText(edit_more_msg);
    }


    /**
     * Shows the current length over the limit; for example, 12 characters with a limit of 50 gives
     * "12/50".
     */
    private void changeTextCounter() {
        int currentLen = mEditorEditText.getText().length();
        if (text_count_limit > 0) {
            mCounterTextView.setText("" +  currentLen + "/" + text_count_limit);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.i_btn_modify) {
            String edited = mEditorEditText.getText().toString();

            // If nothing changed, show toast and return.
            if(editDefault != null){
                if(editDefault.trim().equals(edited.trim())) {
                    Toast.makeText(getActivity(), R.string.e_etc_editor_no_change, Toast.LENGTH_LONG).show();
                    return;
                }
            }

            Intent intent = new Intent();
            // The edited text goes back under "ba_edit_msg", the same key that supplied the prompt
            // argument.
            intent.putExtra("ba_edit_msg", edited.trim());
            intent.putExtra("ba_extra_data", extra_data);

            CmsgFragmentSimpleEditor.this.getActivity().setResult(Activity.RESULT_OK, intent);


            // The keyboard is hidden through the fragment view's window token before the activity
            // finishes.
            InputMethodManager imm = (InputMethodManager) CmsgFragmentSimpleEditor.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(CmsgFragmentSimpleEditor.this.getView().getWindowToken(), 0);


            CmsgFragmentSimpleEditor.this.getActivity().finish();
        }
    }

}
