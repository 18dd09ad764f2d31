/*
 * Parcelable holder for a server's id and country id, both mapped from JSON by SerializedName.
 */
package com.sydeto.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Vps implements Parcelable{
    @SerializedName("vpsId")
    public int id;
    @SerializedName("countryId")
    public String countryId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads id and then countryId, so these two writes must keep this
        // order.
        dest.writeInt(this.id);
        dest.writeString(this.countryId);
    }

    public Vps() {
    }

    protected Vps(Parcel in) {
        this.id = in.readInt();
        // A null countryId survives the round trip as null.
        this.countryId = in.readString();
    }

    public static final Parcelable.Creator<Vps> CREATOR = new Parcelable.Creator<Vps>() {
        @Override
        public Vps createFromParcel(Parcel source) {
            return new Vps(source);
        }

        @Override
        public Vps[] newArray(int size) {
            return new Vps[size];
        }
    };
}
