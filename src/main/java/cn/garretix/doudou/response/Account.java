/*
 * An account record that can be passed between Android components as a Parcelable. writeToParcel
 * and CREATOR must use the same field order. The portrait timestamp is a boxed Long so that null
 * survives the trip. The getters add fallbacks for a missing name or timestamp.
 */
package cn.garretix.doudou.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Account implements Parcelable {
    int id;
    String number;
    String mobile;
    String name;
    Long portraitTs;

    public Account(int id, String number, String mobile, String name, Long portraitTs) {
        this.id = id;
        this.number = number;
        this.mobile = mobile;
        this.name = name;
        this.portraitTs = portraitTs;
    }

    public int getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * An absent timestamp reads as 0, so callers never have to unbox a null.
     */
    public long getPortraitTs() {
        return portraitTs == null ? 0 : portraitTs;
    }

    public void setPortraitTs(Long portraitTs) {
        this.portraitTs = portraitTs;
    }

    /**
     * Falls back to the number when the name is null or empty.
     */
    public String getDisplayName() {
        return TextUtils.isEmpty(name) ? number : name;
    }

    /**
     * True only when AccountType.analyze classifies the number as STB.
     */
    public boolean isStb() {
        return AccountType.analyze(number) == AccountType.STB;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is id, number, mobile, name, portraitTs, and it must match the argument
        // order in createFromParcel.
        dest.writeInt(id);
        dest.writeString(number);
        dest.writeString(mobile);
        dest.writeString(name);
        // writeValue, not writeLong, is used so that a null portraitTs is kept and read back as
        // null.
        dest.writeValue(portraitTs);
    }

    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel in) {
            return new Account(in.readInt(), in.readString(), in.readString(), in.readString(),
                    (Long) in.readValue(Long.class.getClassLoader()));
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };
}
