// Stand-in for Google Play services' pending result: the stand-ins' calls are already done, and
// the result is delivered when the callback is set.
package com.google.android.gms.common.api;

public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
