/*
 * Search reply where a null account means no match, which found reports as false.
 */
package cn.garretix.doudou.response;

public class SearchAccountResponse extends AccountResponse {

    public boolean found() {
        return getAccount() != null;
    }
}
