// Stand-in for LINE Login's LineApiResponse (a sign-in service, not available here): a response
// succeeds when it carries data, and a failed one has no data to read.
package com.linecorp.linesdk;

import java.util.NoSuchElementException;

public class LineApiResponse<T> {
    private final T responseData;

    public LineApiResponse(T responseData) {
        this.responseData = responseData;
    }

    public boolean isSuccess() {
        return responseData != null;
    }

    public T getResponseData() {
        if (responseData == null) {
            throw new NoSuchElementException("the response failed and has no data");
        }
        return responseData;
    }
}
