/*
 * Server response that carries one Account next to the status code.
 */
package cn.garretix.doudou.response;

public class AccountResponse extends JsonResponse {
    Account account;

    public Account getAccount() {
        return account;
    }
}
