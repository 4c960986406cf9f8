/*
 * Wraps a billing response code together with a readable message. The constructor always folds the
 * code into the message. Success means the code equals IabHelper's OK constant, and every other
 * code, negative ones included, counts as failure.
 */
package jp.elbeza.pocketcolony.service.bill.util;

/**
 * The result of an in-app billing operation: a response code (0 is success, 1..8 are the store's
 * BILLING_RESPONSE_RESULT_* codes, -1000 and below are the helper's and the verification's own
 * codes) and a message.
 */
public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		// A null or blank message is replaced by the code alone, so code 7 gives "response 7";
		// otherwise message "x" with code 7 becomes "x (response: 7)".
		if (message == null || message.trim().length() == 0) {
			mMessage = "response " + response;
		} else {
			mMessage = message + " (response: " + response + ")";
		}
	}

	public int getResponse() { return mResponse; }
	public String getMessage() { return mMessage; }
	public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }
	public boolean isFailure() { return !isSuccess(); }

	@Override
	public String toString() { return "IabResult: " + getMessage(); }
}
