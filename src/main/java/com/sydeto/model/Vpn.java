package com.sydeto.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * {
 * "countryId":"3",
 * "vpnBwidthMax":"1048576000",
 * "vpnBwidthUse":"405214600",
 * "vpnTypeId":"2",
 * "vpnPort":"22637",
 * "vpnPwType":"aes-256-cfb",
 * "vpnPw":"PASSWORD_PLACEHOLDER",
 * "vpnIp":"203.0.113.9",
 * "vpnId":"1"
 * },
 */
public class Vpn implements Parcelable,Comparable<Vpn> {
    /**
     * vpsId, bandwidthMax and bandwidthUse are not written to the parcel, so they read back as 0.
     */
    public int vpsId;
    @SerializedName("vpnPort")
    public int remotePort = 31290;
    @SerializedName("vpnPw")
    public String password;
    @SerializedName("vpnIp")
    public String ip;
    @SerializedName("vpnPwType")
    public String method;
    @SerializedName("vpnId")
    public int id;
    @SerializedName("countryId")
    public String countryId;

    public boolean ipV6 = false;

    @SerializedName("vpnBwidthMax")
    public long bandwidthMax;
    @SerializedName("vpnBwidthUse")
    public long bandwidthUse;


    public Vpn() {
    }

    protected Vpn(Parcel in) {
        // Read order must match writeToParcel exactly; ipV6 travels as one byte, 1 or 0.
        remotePort = in.readInt();
        password = in.readString();
        ip = in.readString();
        method = in.readString();
        id = in.readInt();
        countryId = in.readString();
        ipV6 = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(remotePort);
        dest.writeString(password);
        dest.writeString(ip);
        dest.writeString(method);
        dest.writeInt(id);
        dest.writeString(countryId);
        dest.writeByte(ipV6 ? (byte) 1 : (byte) 0);
    }

    public static final Creator<Vpn> CREATOR = new Creator<Vpn>() {
        @Override
        public Vpn createFromParcel(Parcel in) {
            return new Vpn(in);
        }

        @Override
        public Vpn[] newArray(int size) {
            return new Vpn[size];
        }
    };

    /**
     * Orders by bandwidth used only when either side is above 80% of its own bandwidthMax;
     * for example, a max of 1048576000 gives a threshold of 838860800, so 405214600 against
     * 500000000 compares equal.
     */
    @Override
    public int compareTo(@NonNull Vpn o) {
        // 两者都未超过带宽上限的80%时视为相等
        if (bandwidthUse > bandwidthMax / 10.0f * 8.0f || o.bandwidthUse > o.bandwidthMax / 10.0f * 8.0f) {
            return Long.compare(bandwidthUse, o.bandwidthUse);
        }

        return 0;
    }
}
