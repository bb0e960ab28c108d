/*
 * Holds the immutable outcome of one billing call: a response code and a message. A result counts
 * as success only when the code equals the helper's OK constant, 0.
 */
package de.gu.prigital.util.purchasing;

/**
 * The result of a billing operation: a response code (0 = OK) and a message.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // A null or blank message becomes the code alone, for example "response 6". Otherwise the
        // code is appended, for example "Setup successful. (response 0)".
        mMessage = (message == null || message.trim().isEmpty())
                ? "response " + response : message + " (response " + response + ")";
    }

    public String getMessage() { return mMessage; }

    public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }

    public boolean isFailure() { return !isSuccess(); }

    @Override
    public String toString() { return "IabResult: " + mMessage; }
}
