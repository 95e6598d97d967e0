package com.lambda.downloader.billing;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated PurchaseResult (an error).
 * To get the result that caused this exception to be thrown,
 * call {@link #getResult()}.
 */
public class IabException extends Exception {
    /**
     * Holds the response code and message given to the constructors.
     */
    PurchaseResult result;

    public IabException(int response, String message) {
        this(new PurchaseResult(response, message));
    }

    public IabException(int response, String message, Exception cause) {
        this(new PurchaseResult(response, message), cause);
    }

    public IabException(PurchaseResult r) {
        this(r, null);
    }

    public IabException(PurchaseResult r, Exception cause) {
        // The exception message is taken from the result, so getMessage() and
        // getResult().getMessage() agree.
        super(r.getMessage(), cause);
        result = r;
    }

    /** Returns the result (error) that this exception signals. */
    public PurchaseResult getResult() { return result; }
}
