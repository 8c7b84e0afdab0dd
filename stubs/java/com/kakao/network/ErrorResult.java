/* Stand-in for the Kakao link SDK, which no registry here serves: hands the feed on through the system share sheet. Not the vendor's code. */
package com.kakao.network;

/** Why a request failed. */
public class ErrorResult {
    private final String mErrorMessage;

    public ErrorResult(Exception exception) {
        String message = exception == null ? null : exception.getMessage();
        if (message == null && exception != null) {
            message = exception.toString();
        }
        mErrorMessage = message == null ? "" : message;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
