/*
 * Carries one server record plus its list of Vpn entries. It is read from JSON through the
 * VpnAdapter named on the class and passed between Android components as a Parcelable.
 */
package com.sydeto.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.sydeto.model.adapter.VpnAdapter;

import java.util.List;

/**
 * "vpsMachine":{
 * "vpsId": "7",
 * "vpsIntranetIp": "192.168.0.122",
 * "vpsExternalIp": "203.0.113.36",
 * "countryId": "5",
 * "vpsOnoff": "1",
 * "vpsStatus": "1",
 * "vpsOnlineStatus": "1"
 * },
 * "vpns":[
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
@JsonAdapter(VpnAdapter.class)
public class VpnConfig implements Parcelable {
    @SerializedName("vpsMachine")
    public Vps vps;
    @SerializedName("vpns")
    public List<Vpn> mList;
    /**
     * Not written to the parcel, so it reads back as false.
     */
    public boolean check;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor: vps first,
        // then the list.
        dest.writeParcelable(this.vps, flags);
        // Each Vpn is written through its own writeToParcel, so fields that method leaves out read
        // back as 0 on the other side. A null list reads back as null.
        dest.writeTypedList(this.mList);
    }

    public VpnConfig() {
    }

    protected VpnConfig(Parcel in) {
        // Vps's class loader is passed so readParcelable can locate Vps's CREATOR.
        this.vps = in.readParcelable(Vps.class.getClassLoader());
        this.mList = in.createTypedArrayList(Vpn.CREATOR);
    }

    public static final Parcelable.Creator<VpnConfig> CREATOR = new Parcelable.Creator<VpnConfig>() {
        @Override
        public VpnConfig createFromParcel(Parcel source) {
            return new VpnConfig(source);
        }

        @Override
        public VpnConfig[] newArray(int size) {
            return new VpnConfig[size];
        }
    };
}
