/*
 * Sorts a number into one of three account kinds by its first character.
 */
package cn.garretix.doudou.response;

public class AccountType {
    public static final int MOB = 0;
    public static final int STB = 1;
    public static final int BIZ = 2;

    /**
     * Only the leading character counts. "8…" gives STB (1) and "4…" gives BIZ (2). Anything else,
     * including an empty string, gives MOB (0), and null throws.
     */
    public static int analyze(String number) {
        if (number.startsWith("8"))
            return STB;
        else if (number.startsWith("4"))
            return BIZ;
        else
            return MOB;
    }
}
