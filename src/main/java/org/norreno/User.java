/*
 * Carries the user's profile between screens by making it Parcelable: writeToParcel flattens the
 * fields and CREATOR rebuilds a User through the Parcel constructor, so both must handle the
 * fields in the same order.
 */
package org.norreno;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed-in user as the dashboard gives it. It travels between screens as the "user" extra.
 */
public class User implements Parcelable {
    public String name;
    public String token;
    public Integer id;
    public String avatar;
    public Integer balance;
    public Integer country;
    public String country_name;
    public String birthdate;
    public String sex;

    /**
     * Only name and token are set here; every other field stays null until the caller fills it in.
     */
    public User(String name, String token) {
        this.name = name;
        this.token = token;
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; a new field has to go in at
     * the same place in both, or every later field is read from the wrong bytes.
     */
    protected User(Parcel in) {
        name = in.readString();
        token = in.readString();
        // The Integer fields go through readValue and writeValue rather than readInt so that a
        // null id, balance or country survives the round trip.
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        avatar = in.readString();
        balance = (Integer) in.readValue(Integer.class.getClassLoader());
        country = (Integer) in.readValue(Integer.class.getClassLoader());
        country_name = in.readString();
        birthdate = in.readString();
        sex = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(token);
        dest.writeValue(id);
        dest.writeString(avatar);
        dest.writeValue(balance);
        dest.writeValue(country);
        dest.writeString(country_name);
        dest.writeString(birthdate);
        dest.writeString(sex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
