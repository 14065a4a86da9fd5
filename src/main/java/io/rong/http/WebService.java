/*
 * Declares the event-logging endpoint as a form POST whose reply body Gson parses as an Integer.
 */
package io.rong.http;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface WebService {

    /**
     * Form keys are sent as annotated, e.g. deviceId as device_id; the relative path joins the
     * base URL.
     */
    @FormUrlEncoded
    @POST("event/log")
    Call<Integer> logEvent(@Field("name") String name, @Field("source") String source,
                           @Field("version") String version, @Field("time") String time,
                           @Field("category") String category, @Field("device_id") String deviceId,
                           @Field("ca_no") String caNo, @Field("account_id") int accountId,
                           @Field("extra") String extra);

}
