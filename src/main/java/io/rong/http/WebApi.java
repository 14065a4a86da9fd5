/*
 * Thin wrapper that builds a WebService proxy for one base URL and forwards event-logging
 * arguments to it unchanged, returning the unexecuted Call.
 */
package io.rong.http;

import retrofit2.Call;

public class WebApi {

    private WebService webService;

    public WebApi(String baseUrl) {
        webService = new HttpServiceBuilder(baseUrl).build(WebService.class);
    }

    /**
     * Nothing is sent until the caller executes or enqueues the returned Call.
     */
    public Call<Integer> logEvent(final String name, final String source, final String version, final String time,
                                  final String category, final String deviceId, final String caNo, final int accountId,
                                  final String extra) {
        // Argument order must match WebService.logEvent, since several parameters share the String
        // type and a swap would still compile.
        return webService.logEvent(name, source, version, time, category, deviceId,
                                   caNo, accountId, extra);
    }
}
