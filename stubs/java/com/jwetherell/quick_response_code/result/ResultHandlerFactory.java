// Stand-in for the quick_response_code library's result handler factory: every result is handled as text.
package com.jwetherell.quick_response_code.result;

import android.app.Activity;

import com.google.zxing.Result;

public class ResultHandlerFactory {
    public static ResultHandler makeResultHandler(Activity activity, Result rawResult) {
        return new ResultHandler(activity, rawResult);
    }
}
