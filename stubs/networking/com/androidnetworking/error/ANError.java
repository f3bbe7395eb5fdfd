/* Stand-in for Fast Android Networking's error: why a request failed. */
package com.androidnetworking.error;

public class ANError extends Exception {

    public ANError(Throwable cause) {
        super(cause);
    }
}
