// Stand-in for the cloud SDK's internal error type (device maker's cloud service, not rebuilt).
package com.videogo.exception;

public class InnerException extends Exception {
    public InnerException(String message) {
        super(message);
    }
}
