/*
 * Builds Retrofit service proxies that share one Gson converter and one OkHttp client, both
 * created once when the class loads; each instance only adds its own base URL, and build turns an
 * annotated interface into a callable proxy.
 */
package io.rong.http;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpServiceBuilder {

    private static final int HTTP_TIMEOUT = 3;
    private static final int CONNECT_TIMEOUT = 3;
    private static final int READ_TIMEOUT = 3;

    /**
     * Declared before okHttpClient so static initialization sets it before buildOkHttpClient reads
     * it.
     */
    private static CookieJar cookieJar = new CookieJarImpl();

    private Retrofit retrofit;
    private static Gson gson = buildGson();
    private static OkHttpClient okHttpClient = buildOkHttpClient();

    private static Gson buildGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Maps Java field names to JSON keys, e.g. accountId becomes account_id.
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        return gsonBuilder.create();
    }

    private static OkHttpClient buildOkHttpClient() {
        return new OkHttpClient.Builder()
                .cookieJar(cookieJar)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .build();
    }


    /**
     * Each instance gets its own Retrofit, but all of them share the static client and its
     * cookies.
     */
    public HttpServiceBuilder(String baseUrl) {
        retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .build();
    }

    public <T> T build(Class<T> service) {
        return retrofit.create(service);
    }
}
