/*
 * Turns a Retrofit call into exactly one of two callback results. invoke queues the call and sends
 * each outcome to the caller's Callback: onSuccess when the parsed JsonResponse reports ok, and
 * onFailure in every other case, with either ERR_INVOKE or the server's own code.
 */
package cn.garretix.doudou.http;

import android.util.Log;

import cn.garretix.doudou.response.JsonResponse;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Runs a call in the background; Retrofit delivers the result on the main thread.
 */
public class HttpClient {

    private static final String TAG = "HttpClient";

    /**
     * No usable reply: network failure, HTTP error or empty body.
     */
    public static final int ERR_INVOKE = 1001;

    public interface Callback<T> {
        void onSuccess(T response);

        void onFailure(int code, String message);
    }

    /**
     * The call is queued, so this returns at once. Retrofit calls exactly one of onResponse or
     * onFailure, so the caller's callback also fires once.
     */
    public static <T extends JsonResponse> void invoke(Call<T> call, final Callback<T> callback) {
        call.enqueue(new retrofit2.Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                T body = response.body();
                // Retrofit leaves the body null for a non-2xx reply, so HTTP errors land here too;
                // a 404 gives the message "404 Not Found".
                if (body == null) {
                    callback.onFailure(ERR_INVOKE, response.code() + " " + response.message());
                } else if (body.isOk()) {
                    callback.onSuccess(body);
                } else {
                    // A well-formed reply that is not ok passes on the server's code unchanged, so
                    // callers can tell it apart from ERR_INVOKE.
                    callback.onFailure(body.getCode(), body.toString());
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t);
                callback.onFailure(ERR_INVOKE, t.getMessage());
            }
        });
    }
}
