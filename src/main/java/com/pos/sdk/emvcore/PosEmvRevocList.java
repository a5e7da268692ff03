/*
 * Bundles a 5-byte ucRid, a one-byte ucIndex and a 3-byte certificate serial number, and passes
 * them through an Android Parcel in that order. Both readFromParcel and CREATOR read into new 5-
 * and 3-byte arrays, so a parcel written from arrays of other lengths fails to read.
 */
package com.pos.sdk.emvcore;

import android.os.Parcel;
import android.os.Parcelable;

import com.pos.sdk.utils.PosUtils;

public class PosEmvRevocList implements Parcelable {


    public byte[] ucRid = new byte[5];

    public byte ucIndex = 0;

    public byte[] ucCertSn = new byte[3]; // 证书序号


    public PosEmvRevocList() {
        ucRid = new byte[5];
        ucIndex = 0;
        ucCertSn = new byte[3];
    }

    /**
     * instantiate using the given params.
     *
     * @param rid
     * @param index
     * @param sn
     */
    public PosEmvRevocList(byte[] rid, byte index, byte[] sn) {
        // Keeps the given array references as they are, with no length check.
        ucRid = rid;
        ucIndex = index;
        ucCertSn = sn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(ucRid);
        dest.writeByte(ucIndex);
        dest.writeByteArray(ucCertSn);
    }

    public void readFromParcel(Parcel source) {
        // Allocates fresh arrays first, so reading does not depend on the current field lengths.
        // It only requires the parcel to hold exactly 5 and 3 bytes for the two arrays.
        ucRid = new byte[5];
        source.readByteArray(ucRid);
        ucIndex = source.readByte();
        ucCertSn = new byte[3];
        source.readByteArray(ucCertSn);
    }

    public static final Creator<PosEmvRevocList> CREATOR = new Creator<PosEmvRevocList>() {
        public PosEmvRevocList createFromParcel(Parcel source) {
            byte[] ucRid = new byte[5];
            byte ucIndex = 0;
            byte[] ucCertSn = new byte[3];

            source.readByteArray(ucRid);
            ucIndex = source.readByte();
            source.readByteArray(ucCertSn);

            return new PosEmvRevocList(ucRid, ucIndex, ucCertSn);
        }

        public PosEmvRevocList[] newArray(int size) {
            return new PosEmvRevocList[size];
        }
    };

    /**
     * ucIndex is cast to int and so prints signed; 0xFF shows as -1.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PosEmvRevocList:" + "ucRid= " + PosUtils.bytesToHexString(ucRid) + ", ");
        sb.append("ucIndex= " + (int)ucIndex + ", ");
        sb.append("ucCertSn= " + PosUtils.bytesToHexString(ucCertSn));
        return sb.toString();
    }

}
