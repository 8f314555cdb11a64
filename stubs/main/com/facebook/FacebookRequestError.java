package com.facebook;

/** Stand-in for the Facebook SDK's FacebookRequestError: the error of a Graph response. */
public final class FacebookRequestError {
    private final String errorMessage;
    private final String errorUserMessage;

    public FacebookRequestError(String errorMessage, String errorUserMessage) {
        this.errorMessage = errorMessage;
        this.errorUserMessage = errorUserMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorUserMessage() {
        return errorUserMessage;
    }
}
