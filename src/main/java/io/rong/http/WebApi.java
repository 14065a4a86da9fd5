package io.rong.http;

import retrofit2.Call;

public class WebApi {

    private WebService webService;

    public WebApi(String baseUrl) {
        webService = new HttpServiceBuilder(baseUrl).build(WebService.class);
    }

    /**
     * Nothing is sent until the caller executes or enqueues the returned Call; cateory goes out as
     * the category field.
     */
    public Call logEvent(final String name, final String source, final String version, final String time,
                         final String cateory, final String deviceId, final String caNo, final int accountId,
                         final String extra) {
        Call<Integer> call = webService.logEvent(name, source, version, time, cateory, deviceId,
                                                 caNo, accountId, extra);
        return call;
    }
}
