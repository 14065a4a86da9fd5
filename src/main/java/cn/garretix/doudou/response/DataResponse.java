/*
 * Generic response that adds one payload of type T to the status code of JsonResponse.
 */
package cn.garretix.doudou.response;

public class DataResponse<T> extends JsonResponse {
    T data;

    public T getData() {
        return data;
    }
}
