/* Stand-in for the Kakao link SDK, which no registry here serves: hands the feed on through the system share sheet. Not the vendor's code. */
package com.kakao.network.callback;

import com.kakao.network.ErrorResult;

/** The outcome of a request: exactly one of the two methods is called. */
public abstract class ResponseCallback<T> {
    public abstract void onFailure(ErrorResult errorResult);

    public abstract void onSuccess(T result);
}
