// Stand-in for OkGo (com.lzy.okgo): the outcome of a request; its body, or null after an error.
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;

    public Response(T body) {
        this.body = body;
    }

    public T body() {
        return body;
    }
}
