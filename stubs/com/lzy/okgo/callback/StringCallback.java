// Stand-in for OkGo (com.lzy.okgo): a callback that reads the answer as text.
package com.lzy.okgo.callback;

public abstract class StringCallback implements Callback<String> {
    @Override
    public String convertResponse(okhttp3.Response response) throws Exception {
        return response.body().string();
    }
}
