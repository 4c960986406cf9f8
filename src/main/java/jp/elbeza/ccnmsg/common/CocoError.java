package jp.elbeza.ccnmsg.common;

import jp.elbeza.pocketcolony.R;

public class CocoError {
    public static final int NO_ERROR = 0;
    public static final int LOGIN_REQUIRED = 6201;
    public static final int NO_USER_ID = 6202;
    public static final int MAINTENANCE = 6401;
    public static final int FORCE_UPDATE = 6402;
	public static final int INVALID_NAME = 6309;
	public static final int DUPLICATE_MAILADDRESS = 10103;
	public static final int DUPLICATE_NAME = 10105;
	
    /**
     * returns error code number
     *
     * @param errorCode String error code. (i.e. "E_5402")
     * @return integer error code.
     */
    public static int getErrorCode(String errorCode) {
    	// Returns -1 for null, for text without the "E_" prefix, and when the rest is not an int.
    	// For example, "E_5402" gives 5402 and "E_abc" gives -1. parseInt accepts a sign, so
    	// "E_-1" also gives -1.
    	if (errorCode == null)
    		return -1;
    	
        if (!errorCode.startsWith("E_")) {
            return -1;
        }

        try {
            return Integer.parseInt(errorCode.substring(2));
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * returns string resource id of the error code.
     *
     * @param errorCode String error code. (i.e. "E_5402")
     * @return integer string resource id for error code.
     */
    public static int getErrorResourceId(String errorCode) {
        // Any string that cannot be parsed becomes -1 and so gets the undefined message.
        return getErrorResourceId(getErrorCode(errorCode));
    }

    /**
     * returns string resource id of the error code.
     *
     * @param errorCode integer error code.
     * @return integer string resource id for error code.
     */
    public static int getErrorResourceId(int errorCode) {
        // Codes with no case fall to e_E_undefined, including MAINTENANCE, FORCE_UPDATE and -1.
        switch (errorCode) {
            case LOGIN_REQUIRED:
                return R.string.e_E_6201;
            case NO_USER_ID:
                return R.string.e_E_6202;
            case INVALID_NAME:
                return R.string.e_E_6309;
            case DUPLICATE_MAILADDRESS:
            	return R.string.e_E_10103;
            case DUPLICATE_NAME:
            	return R.string.e_E_10105;
            default:
                return R.string.e_E_undefined;
        }
    }
}
