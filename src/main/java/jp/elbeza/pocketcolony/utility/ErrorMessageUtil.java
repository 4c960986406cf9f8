/*
 * Builds the error text shown for a server result, letting the result's display type choose
 * between the given text, the server's message, or the given text with the error code appended.
 */
package jp.elbeza.pocketcolony.utility;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.common.ServiceLocator;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;

/**
 * エラーメッセージを作る
 */
public class ErrorMessageUtil {
    /// エラー用メッセージ作成
    public static String makeErrorMessage(final JsonResultModel model, String errorMessage) {
        String errorString = errorMessage;
        if(model != null && model.disptp != null) {
            switch (model.disptp) {
                case "T":
                    errorString = model.message;
                    break;

                case "C":
                    // "T" swaps in the server message. "C" appends the code, so "X" with ecode
                    // 1001 gives "X\n[1001]". Any other type, a null disptp or a null model keeps
                    // the given text.
                    errorString += "\n[" + model.ecode + "]";
                    break;
            }
        }
        return errorString;
    }

    public static String makeErrorMessage(final JsonResultModel model) {
        String errorMessage = ServiceLocator.getInstance().getApplication().getResources().getString(R.string.m_common_server_error);
        return makeErrorMessage(model, errorMessage);
    }
}
