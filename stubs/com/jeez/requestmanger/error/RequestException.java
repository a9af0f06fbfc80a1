// Stand-in for the maker's private request library (com.jeez.requestmanger, not available):
// a failed request.
package com.jeez.requestmanger.error;

public class RequestException extends Exception {
    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
