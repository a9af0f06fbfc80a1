// Stand-in for the maker's private request library (com.jeez.requestmanger, not available):
// the answer of a web-service call, on the main thread.
package com.jeez.requestmanger.callback.webservice;

import com.jeez.requestmanger.error.RequestException;

public abstract class WebServiceStringCallback {
    public abstract void onResponse(Object response);

    public abstract void onError(RequestException e);
}
