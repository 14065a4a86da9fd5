/*
 * Response carrying one Version object next to the status code.
 */
package cn.garretix.doudou.response;

public class VersionResponse extends JsonResponse {
    Version version;

    public Version getVersion() {
        return version;
    }
}
