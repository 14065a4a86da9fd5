/*
 * Wraps the Retrofit WebService built by HttpServiceBuilder against a base URL and turns each
 * endpoint into a callback-style method. Every method except logEvent creates its Call and passes
 * it, with the callback, to HttpClient.invoke, so results come back through HttpClient.Callback.
 * logEvent instead returns its Call. setHeadImg first encodes the bitmap to PNG bytes in memory
 * before it builds the request body.
 */
package cn.garretix.doudou.http;

import android.graphics.Bitmap;

import cn.garretix.doudou.response.AccountResponse;
import cn.garretix.doudou.response.DataResponse;
import cn.garretix.doudou.response.JsonResponse;
import cn.garretix.doudou.response.LoginResponse;
import cn.garretix.doudou.response.SearchAccountResponse;
import cn.garretix.doudou.response.VersionResponse;

import io.rong.http.HttpServiceBuilder;

import java.io.ByteArrayOutputStream;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

public class WebApi {

    /**
     * The service is built once here, so every method shares the same base URL and builder
     * settings.
     */
    public WebApi(String baseUrl) {
        webService = new HttpServiceBuilder(baseUrl)
                .build(WebService.class);
    }

    public void vcode(String mobile, HttpClient.Callback<JsonResponse> callback) {
        Call<JsonResponse> call = webService.vcode(mobile);
        HttpClient.invoke(call, callback);
    }

    public void signin(String mobile, String code, String deviceId, HttpClient.Callback<LoginResponse> callback) {
        Call<LoginResponse> call = webService.signin(mobile, code, deviceId);
        HttpClient.invoke(call, callback);
    }

    public void getAccount(final int accountId, HttpClient.Callback<AccountResponse> callback) {
        Call<AccountResponse> call = webService.getAccount(accountId);
        HttpClient.invoke(call, callback);
    }

    public void searchAccount(String number, HttpClient.Callback<SearchAccountResponse> callback) {
        Call<SearchAccountResponse> call = webService.searchAccount(number);
        HttpClient.invoke(call, callback);
    }

    public void setName(String name, HttpClient.Callback<JsonResponse> callback) {
        Call<JsonResponse> call = webService.setName(name);
        HttpClient.invoke(call, callback);
    }

    public void setHeadImg(Bitmap bitmap, HttpClient.Callback<AccountResponse> callback) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored. The whole bitmap is written to the
        // in-memory buffer before upload.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

        // The raw bytes become the part body. The part name and filename come from the annotation
        // on WebService.setHeadImg.
        RequestBody photo = RequestBody
                .create(MediaType.parse("multipart/form-data"), stream.toByteArray());

        Call<AccountResponse> call = webService.setHeadImg(photo);
        HttpClient.invoke(call, callback);
    }

    /**
     * Signs in with an account id passed as a string instead of a mobile number and code.
     */
    public void signin1(String account_id, String deviceId, HttpClient.Callback<LoginResponse> callback) {
        Call<LoginResponse> call = webService.signin1(account_id, deviceId);
        HttpClient.invoke(call, callback);
    }

    public void checkVersion(String project, HttpClient.Callback<VersionResponse> callback) {
        Call<VersionResponse> call = webService.checkVersion(project);
        HttpClient.invoke(call, callback);
    }

    /**
     * Unlike the other methods this returns the Call unexecuted; the caller must execute or
     * enqueue it.
     */
    public Call<Integer> logEvent(String name, String source, String version, String time, String category, String deviceId, String caNo, int accountId, String extra) {
        return webService.logEvent(name, source, version, time, category, deviceId, caNo, accountId ,extra);
    }

    /**
     * Sends mob_id and stb_id to the /hm/query path and gets a Boolean wrapped in DataResponse.
     */
    public void query(int mob_id, int stb_id, HttpClient.Callback<DataResponse<Boolean>> callback) {
        Call<DataResponse<Boolean>> call = webService.query(mob_id, stb_id);
        HttpClient.invoke(call, callback);
    }

    /**
     * Returns a DataResponse that wraps a list of integers for the given mob_id.
     */
    public void listByMob(int mob_id, HttpClient.Callback<DataResponse<List<Integer>>> callback) {
        Call<DataResponse<List<Integer>>> call = webService.listByMob(mob_id);
        HttpClient.invoke(call, callback);
    }

    /**
     * Holds the Retrofit implementation assigned in the constructor; it is never reassigned.
     */
    private WebService webService;
}
