// Stand-in for the quick_response_code library's result handler: the display contents are the decoded text.
package com.jwetherell.quick_response_code.result;

import android.app.Activity;

import com.google.zxing.Result;

public class ResultHandler {
    private final Result result;

    public ResultHandler(Activity activity, Result result) {
        this.result = result;
    }

    /**
     * Raw text, not the parsed display form.
     */
    public CharSequence getDisplayContents() {
        return result.getText();
    }
}
