// Stand-in for LINE Login's LineApiResponse (a sign-in service, not available here): a response
// succeeds when it carries data.
package com.linecorp.linesdk;

public class LineApiResponse<T> {
    private final T responseData;

    public LineApiResponse(T responseData) {
        this.responseData = responseData;
    }

    public boolean isSuccess() {
        return responseData != null;
    }

    public T getResponseData() {
        return responseData;
    }
}
