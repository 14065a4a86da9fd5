/*
 * Stores a contact as a Sugar ORM record that can be built from or refreshed from an Account, and
 * gives a lazily computed pinyin spelling and index letter for sorting through PinyinModel.
 * getSpell and getLetter both call parseSpell, which derives both values from getDisplayText once
 * and caches them behind the parsed flag.
 */
package cn.garretix.doudou.bean;

import android.text.TextUtils;

import cn.garretix.doudou.py.CharacterParser;
import cn.garretix.doudou.py.PinyinModel;
import cn.garretix.doudou.response.Account;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Ignore;

public class Contact extends SugarRecord implements PinyinModel {
    public Contact() {
    }

    public Contact(int accountId, String number, String name, String phone) {
        this.accountId = accountId;
        this.number = number;
        this.name = name;
        this.phone = phone;
    }

    public Contact(Account account) {
        this.accountId = account.getId();
        this.number = account.getNumber();
        this.name = account.getName();
        this.phone = account.getMobile();
    }

    @Override
    public boolean equals(Object obj) {
        // An Account matches when id, number, name and mobile all agree, and TextUtils.equals
        // treats two nulls as equal; any other type falls back to SugarRecord equality.
        if (obj.getClass().equals(Account.class)) {
            Account account = (Account)obj;
            return accountId == account.getId() && TextUtils.equals(number, account.getNumber())
                    && TextUtils.equals(name, account.getName()) && TextUtils.equals(phone, account.getMobile());
        } else {
            return super.equals(obj);
        }
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getDisplayText() {
        // Falls back from a non-empty mark to a non-empty name to number, which may itself be null
        // or empty.
        return (mark != null && mark.length() > 0) ? mark : (name != null && name.length() > 0) ? name : number;
    }

    /**
     * Copies number, name and mobile and saves at once; accountId and mark stay unchanged.
     */
    public void update(Account account) {
        this.number = account.getNumber();
        this.name = account.getName();
        this.phone = account.getMobile();
        save();
    }

    private static boolean isLetter(char c){
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }

    /**
     * Runs once: later edits to mark or name do not refresh the cache while parsed stays true. A
     * null or empty spelling becomes "#" so substring(0, 1) cannot fail. A spelling starting with
     * 'z' gives letter "Z", and one starting with a digit gives "#".
     */
    public void parseSpell() {
        if (!parsed) {
            parsed = true;
            String name = getDisplayText();
            pinyin = CharacterParser.getInstance().getSpelling(name);
            if (pinyin == null || pinyin.isEmpty())
                pinyin = "#";
            letter = pinyin.substring(0, 1).toUpperCase();
            if (!isLetter(letter.charAt(0)))
                letter = "#";
        }
    }

    @Override
    public String getSpell() {
        parseSpell();
        return pinyin;
    }

    @Override
    public String getLetter() {
        parseSpell();
        return letter;
    }

    @Ignore
    String pinyin;
    @Ignore
    String letter;
    @Ignore
    boolean parsed = false;

    /**
     * Only this field names its column explicitly.
     */
    @Column(name = "account_id")
    int accountId;
    String number;
    String name;
    String phone;
    String mark;
}
