/*
 * Holds one filter option that can be passed between Android components as a Parcelable. The
 * parcel constructor reads the fields in exactly the order writeToParcel writes them, so the two
 * must change together, or the fields come back shifted.
 */
package com.youku.app.wanju.db.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Selection implements Parcelable {
    public String condition;// 筛选条件：category, lang, sort, type ...
    public String name;
    public Integer type;// 条件值，Integer.MIN_VALUE 表示全部
    public String selection;
    public boolean isSelected;

    public Selection(String condition, String name, Integer type) {
        this.condition = condition;
        this.name = name;
        this.type = type;
    }

    protected Selection(Parcel in) {
        condition = in.readString();
        name = in.readString();
        // readValue is paired with writeValue so that a null type survives the round trip, which a
        // plain int would not allow.
        type = (Integer) in.readValue(Integer.class.getClassLoader());
        selection = in.readString();
        // The flag travels as a single byte: 1 for true and 0 for false.
        isSelected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(condition);
        dest.writeString(name);
        dest.writeValue(type);
        dest.writeString(selection);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    public static final Creator<Selection> CREATOR = new Creator<Selection>() {
        @Override
        public Selection createFromParcel(Parcel in) {
            return new Selection(in);
        }

        @Override
        public Selection[] newArray(int size) {
            return new Selection[size];
        }
    };
}
