package jp.elbeza.pocketcolony.service.bill.util;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.service.bill.BillThread;
import jp.elbeza.pocketcolony.utility.billing.google.BillingUtility;

import org.json.JSONException;

/**
 * verifyPurchase leaves the signature check to the server. generatePublicKey and verify check the
 * signature locally.
 */
public class Security {
    private static final String TAG = "IABUtil/Security";

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
    
    /**
     * Returns -1003 for empty data or signature, -1012 when the server gives no result, and 0
     * otherwise. Any exception in between is rethrown as JSONException.
     */
    public static IabResult verifyPurchase(String signedData, String signature, String sku) throws JSONException {
    	String verifiedData = null;
    	
    	try {
    		// Runs once. Every early exit is a return.
    		do {
	    		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
	    			BillingUtility.makeFile("billing / " + "!!!! (signed data or signature) is null for sku " + sku);
	                return new IabResult(-1003, "Signature verification failed for sku " + sku);
	    		}
	    		
	    		BillingUtility.makeFile("billing / " + ">>>> get signedData from google : " + signedData);
	    		
	    		// the purchase signature is verified on the server
	        	BillThread mThread = new BillThread("/rpc/bill/verifyandroidpurchase");
				mThread.addParam("signature", signature);
				mThread.addParam("signeddata", signedData);
				// Null means the server did not confirm the signature. Any non-null value counts
				// as success, and its content is not checked.
				verifiedData = mThread.verifyPurchase();
					
	        	DebugManager.printLog("---------- verifiedData = " + verifiedData + " ----------");
	        	
				if (verifiedData == null) {
					BillingUtility.makeFile("billing / " + "Purchase signature verification FAILED for sku " + sku);
	                return new IabResult(-1012, "Signature verification failed for sku " + sku);
				}
    		} while (false);
		}
		catch(Exception e) {
			e.printStackTrace();
			// Only the exception text is carried over. The cause is not chained, so the trace
			// printed above is the only record of it.
			throw new JSONException("Critical :" + e.toString());
		}
    	
        return new IabResult(0, "Signature verification success for sku " + sku);
    }

    /**
     * Generates a PublicKey instance from a string containing the
     * Base64-encoded public key.
     *
     * @param encodedPublicKey Base64-encoded public key
     * @throws IllegalArgumentException if encodedPublicKey is invalid
     */
    public static PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // "RSA" is guaranteed to be available.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            // A malformed key surfaces as an unchecked IllegalArgumentException.
            DebugManager.printError(TAG, "Invalid key specification.");
            throw new IllegalArgumentException(e);
        } catch (Base64DecoderException e) {
        	DebugManager.printError(TAG, "Base64OLD decoding failed.");
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Verifies that the signature from the server matches the computed
     * signature on the data.  Returns true if the data is correctly signed.
     *
     * @param publicKey public key associated with the developer account
     * @param signedData signed data from server
     * @param signature server signature
     * @return true if the data and signature match
     */
    public static boolean verify(PublicKey publicKey, String signedData, String signature) {
        try {
        	// Signs the default-charset bytes of signedData. The signature must be Base64.
        	Signature signatureAlgorithm = Signature.getInstance(SIGNATURE_ALGORITHM);
        	signatureAlgorithm.initVerify(publicKey);
        	// A null signedData throws NullPointerException here, which the catches below do not
        	// handle.
        	signatureAlgorithm.update(signedData.getBytes());
            if (!signatureAlgorithm.verify(Base64.decode(signature))) {
            	DebugManager.printError(TAG, "Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
        	DebugManager.printError(TAG, "NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
        	DebugManager.printError(TAG, "Invalid key specification.");
        } catch (SignatureException e) {
        	DebugManager.printError(TAG, "Signature exception.");
        } catch (Base64DecoderException e) {
        	DebugManager.printError(TAG, "Base64OLD decoding failed.");
        }
        // Every caught failure returns false instead of throwing.
        return false;
    }
}
