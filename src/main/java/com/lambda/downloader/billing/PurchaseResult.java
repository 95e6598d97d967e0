/*
 * Pairs a billing response code with a readable message; code 0 means success and any other code
 * failure.
 */
package com.lambda.downloader.billing;

public class PurchaseResult {
    String message;
    int responseCode;

    public PurchaseResult(int i, String str) {
        responseCode = i;
        // Null or blank text gives the description alone; text "x" gives "x (response:
        // <description>)".
        if (str == null || str.trim().length() == 0) {
            message = IabHelper.getResponseDesc(i);
            return;
        }
        message = str + " (response: " + IabHelper.getResponseDesc(i) + ")";
    }

    public String getMessage() {
        return message;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public boolean isSuccess() {
        return responseCode == 0;
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
