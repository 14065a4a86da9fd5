/*
 * Declares the Retrofit endpoints. Every method is a POST that returns a Call. All except
 * setHeadImg send form-urlencoded fields named by their @Field annotations, while setHeadImg sends
 * one multipart part. Paths under mob/, stb/, api/ and event/ are relative and resolve against the
 * base URL. The two /hm/ paths start with a slash, so they replace any path segment of the base
 * URL and keep only its host.
 */
package cn.garretix.doudou.http;

import cn.garretix.doudou.response.AccountResponse;
import cn.garretix.doudou.response.DataResponse;
import cn.garretix.doudou.response.JsonResponse;
import cn.garretix.doudou.response.LoginResponse;
import cn.garretix.doudou.response.SearchAccountResponse;
import cn.garretix.doudou.response.VersionResponse;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface WebService {

    @FormUrlEncoded
    @POST("mob/vcode")
    Call<JsonResponse> vcode(@Field("mobile") String mobile);

    @FormUrlEncoded
    @POST("mob/signin")
    Call<LoginResponse> signin(@Field("mobile") String mobile, @Field("code") String code, @Field("device_id") String deviceId);

    @FormUrlEncoded
    @POST("stb/getAccount")
    Call<AccountResponse> getAccount(@Field("account_id") int accountId);

    @FormUrlEncoded
    @POST("stb/searchAccount")
    Call<SearchAccountResponse> searchAccount(@Field("number") String number);

    @FormUrlEncoded
    @POST("api/setName")
    Call<JsonResponse> setName(@Field("name") String name);

    /**
     * The part name closes its own quote, so the Content-Disposition header Retrofit builds also
     * carries filename photo.png. The part's Content-Type header still comes from the RequestBody
     * media type.
     */
    @Multipart
    @POST("api/setHeadImg")
    Call<AccountResponse> setHeadImg(@Part("photo\"; " +
                                           "filename=\"photo.png\"; " +
                                           "content_type=\"image/png\"") RequestBody photo);


    @FormUrlEncoded
    @POST("mob/signin1")
    Call<LoginResponse> signin1(@Field("account_id") String account_id, @Field("device_id") String deviceId);

    @FormUrlEncoded
    @POST("api/checkNewVersion")
    Call<VersionResponse> checkVersion(@Field("project") String project);

    /**
     * The body is read as a bare Integer. accountId is sent as a number, and every other field is
     * a string.
     */
    @FormUrlEncoded
    @POST("event/log")
    Call<Integer> logEvent(@Field("name") String name, @Field("source") String source,
                                   @Field("version") String version, @Field("time") String time,
                                   @Field("category") String category, @Field("device_id") String deviceId,
                                   @Field("ca_no") String caNo, @Field("account_id") int accountId, @Field("extra") String extra);

    @FormUrlEncoded
    @POST("/hm/query")
    Call<DataResponse<Boolean>> query(@Field("mob_id") int mob_id, @Field("stb_id") int stb_id);

    @FormUrlEncoded
    @POST("/hm/list_by_mob")
    Call<DataResponse<List<Integer>>> listByMob(@Field("mob_id") int mob_id);
}
