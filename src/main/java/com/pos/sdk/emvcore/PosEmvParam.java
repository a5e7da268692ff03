/*
 * Holds EMV terminal-wide parameters as fixed-size byte arrays and single bytes, and carries them
 * across Android process boundaries as a Parcelable. writeToParcel flattens the fields in one
 * fixed order. CREATOR reads them back in that order into freshly sized arrays and hands them to
 * the full constructor, while readFromParcel refills the arrays the instance already owns.
 * Parcel.readByteArray(byte[]) only fills an array of exactly the written length, so each array
 * field must keep the size the readers allocate (256, 2, 15, 8, 3, 5, 2, 2, 2 bytes) for a round
 * trip to succeed.
 */
package com.pos.sdk.emvcore;

import android.os.Parcel;
import android.os.Parcelable;

import com.pos.sdk.utils.PosUtils;

public class PosEmvParam implements Parcelable {

    /**
     * 256 bytes. The same size is repeated in the no-arg constructor and in CREATOR, so changing
     * it means changing all three places, or parcels will fail to read.
     */
    public byte[] MerchName = new byte[256]; /**商户名称*/

    public byte[] MerchCateCode = new byte[2]; /**商户种类*/

    public byte[] MerchId = new byte[15]; /**商户标志*/

    public byte[] TermId = new byte[8]; /**终端号*/

    /**
     * Single-byte fields like this one go through writeByte/readByte and need no length agreement
     * between writer and reader, unlike the arrays.
     */
    public byte TerminalType = 0x00; /**终端类型*/

    public byte[] Capability = new byte[3]; /**终端性能*/

    public byte[] ExCapability = new byte[5]; /**终端额外性能*/

    public byte TransCurrExp = 0x00; /**交易货币指数*/

    public byte ReferCurrExp = 0x00; /**参考货币指数*/

    public byte[] ReferCurrCode = new byte[2]; /**参考货币代码*/

    public byte[] CountryCode = new byte[2]; /**国家代码*/

    public byte[] TransCurrCode = new byte[2]; /**交易货币代码*/

    /**
     * The only 64-bit field. It travels as the last value of the parcel through
     * writeLong/readLong.
     */
    public long ReferCurrCon = 0; /**参考货币转换*/

    /**
     * Reallocates every array and resets every scalar to the values the field initializers already
     * gave. A new instance therefore starts zero-filled at the sizes readFromParcel expects.
     */
    public PosEmvParam() {
        MerchName = new byte[256];
        MerchCateCode = new byte[2];
        MerchId = new byte[15];
        TermId = new byte[8];
        TerminalType = 0x00;
        Capability = new byte[3];
        ExCapability = new byte[5];
        TransCurrExp = 0x00;
        ReferCurrExp = 0x00;
        ReferCurrCode = new byte[2];
        CountryCode = new byte[2];
        TransCurrCode = new byte[2];
        ReferCurrCon = 0;
    }

    /**
     * instantiate using the given params.
     *
     * @param merchName
     * @param merchCateCode
     * @param merchId
     * @param termId
     * @param terminalType
     * @param capability
     * @param excapablity
     * @param transCurrExp
     * @param referCurrExp
     * @param referCurCode
     * @param countryCode
     * @param transCurrCode
     * @param referCurCon
     */
    public PosEmvParam(byte[] merchName, byte[] merchCateCode, byte[] merchId, byte[] termId, byte terminalType,
            byte[] capability, byte[] excapablity, byte transCurrExp, byte referCurrExp, byte[] referCurCode,
            byte[] countryCode, byte[] transCurrCode, long referCurCon) {
        // Stores the caller's arrays by reference, not copies, so later writes to those arrays
        // change this object. Arrays of other lengths are accepted here, but a parcel written from
        // them cannot be read back by the fixed-size readers, where readByteArray throws.
        MerchName = merchName;
        MerchCateCode = merchCateCode;
        MerchId = merchId;
        TermId = termId;
        TerminalType = terminalType;
        Capability = capability;
        ExCapability = excapablity;
        TransCurrExp = transCurrExp;
        ReferCurrExp = referCurrExp;
        ReferCurrCode = referCurCode;
        CountryCode = countryCode;
        TransCurrCode = transCurrCode;
        ReferCurrCon = referCurCon;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor needing special marshalling.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each array goes out as a length prefix followed by its bytes. The order of these
        // thirteen writes is the wire format and must match both readFromParcel and CREATOR.
        dest.writeByteArray(MerchName);
        dest.writeByteArray(MerchCateCode);
        dest.writeByteArray(MerchId);
        dest.writeByteArray(TermId);
        dest.writeByte(TerminalType);
        dest.writeByteArray(Capability);
        dest.writeByteArray(ExCapability);
        dest.writeByte(TransCurrExp);
        dest.writeByte(ReferCurrExp);
        dest.writeByteArray(ReferCurrCode);
        dest.writeByteArray(CountryCode);
        dest.writeByteArray(TransCurrCode);
        dest.writeLong(ReferCurrCon);
    }

    /**
     * Fills the arrays this instance already holds rather than allocating new ones. Each current
     * array must have the written length: if the writer's MerchName was 256 bytes, this object's
     * must also be 256, or readByteArray throws.
     */
    public void readFromParcel(Parcel source) {
        source.readByteArray(MerchName);
        source.readByteArray(MerchCateCode);
        source.readByteArray(MerchId);
        source.readByteArray(TermId);
        TerminalType = source.readByte();
        source.readByteArray(Capability);
        source.readByteArray(ExCapability);
        TransCurrExp = source.readByte();
        ReferCurrExp = source.readByte();
        source.readByteArray(ReferCurrCode);
        source.readByteArray(CountryCode);
        source.readByteArray(TransCurrCode);
        ReferCurrCon = source.readLong();
    }

    public static final Creator<PosEmvParam> CREATOR = new Creator<PosEmvParam>() {
        // Allocates each array at its default size so readByteArray can fill it in place, then
        // reads in writeToParcel order. The scalar initial values are overwritten by the reads.
        public PosEmvParam createFromParcel(Parcel source) {
            byte[] merchName = new byte[256];
            byte[] merchCateCode = new byte[2];
            byte[] merchId = new byte[15];
            byte[] termId = new byte[8];
            byte terminalType = 0x00;
            byte[] capability = new byte[3];
            byte[] excapablity = new byte[5];
            byte transCurrExp = 0x00;
            byte referCurrExp = 0x00;
            byte[] referCurCode = new byte[2];
            byte[] countryCode = new byte[2];
            byte[] transCurrCode = new byte[2];

            source.readByteArray(merchName);
            source.readByteArray(merchCateCode);
            source.readByteArray(merchId);
            source.readByteArray(termId);
            terminalType = source.readByte();
            source.readByteArray(capability);
            source.readByteArray(excapablity);
            transCurrExp = source.readByte();
            referCurrExp = source.readByte();
            source.readByteArray(referCurCode);
            source.readByteArray(countryCode);
            source.readByteArray(transCurrCode);
            long referCurCon = source.readLong();

            // Argument order follows the constructor's parameter list, which matches the read
            // order. Neighbours such as transCurrExp and referCurrExp are both byte, so swapping
            // them would compile and silently exchange their values.
            return new PosEmvParam(merchName, merchCateCode, merchId, termId, terminalType,  capability,  excapablity, transCurrExp, referCurrExp, referCurCode, countryCode, transCurrCode, referCurCon);
        }
        public PosEmvParam[] newArray(int size) {
            // Required by the Creator contract; returns an array of nulls of the requested size.
            return new PosEmvParam[size];
        }
    };

    /**
     * Arrays are rendered in hex through PosUtils.bytesToHexString. Byte fields are cast to int,
     * which sign-extends, so a TerminalType of 0x80 prints as -128.
     */
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("PosEmvParam:" + "MerchName= " + PosUtils.bytesToHexString(MerchName) + ", ");
        sb.append("MerchCateCode= " + PosUtils.bytesToHexString(MerchCateCode) + ", ");
        sb.append("MerchId= " + PosUtils.bytesToHexString(MerchId) + ", ");
        sb.append("TermId= " + PosUtils.bytesToHexString(TermId) + ", ");
        sb.append("TerminalType= " + (int)TerminalType + ", ");
        sb.append("Capability= " + PosUtils.bytesToHexString(Capability));
        sb.append("ExCapability= " + PosUtils.bytesToHexString(ExCapability));
        sb.append("TransCurrExp= " + (int)TransCurrExp + ", ");
        sb.append("ReferCurrExp= " + (int)ReferCurrExp + ", ");
        sb.append("ReferCurrCode= " + PosUtils.bytesToHexString(ReferCurrCode));
        sb.append("CountryCode= " + PosUtils.bytesToHexString(CountryCode));
        sb.append("TransCurrCode= " + PosUtils.bytesToHexString(TransCurrCode));
        sb.append("ReferCurrCon= " + ReferCurrCon);
        return sb.toString();
    }
}
