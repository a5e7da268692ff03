/*
 * Holds terminal and transaction settings for the EMV core as 25 single bytes, five byte arrays
 * and two int counters, and serialises them through an Android Parcel. writeToParcel defines a
 * fixed order of 32 values. readFromParcel and CREATOR both read that order back: the first into
 * the current instance after reallocating its arrays, the second into locals passed to the
 * 32-argument constructor. Every array must be 6 bytes, except AuthRespCode at 2, because the
 * readers allocate those sizes and Parcel.readByteArray rejects a length mismatch. toString prints
 * every field for logging.
 */
package com.pos.sdk.emvcore;

import android.os.Parcel;
import android.os.Parcelable;

import com.pos.sdk.utils.PosUtils;

public class PosTermInfo implements Parcelable {


    /**
     * Each single-byte field defaults to 0x00 and is written and read with writeByte/readByte. It
     * carries no length and needs no size agreement between writer and reader.
     */
    public byte bLanguage = 0x00;

    public byte bBatchCapture = 0x00;

    public byte bShowRandNum = 0x00;

    public byte POSEntryMode = 0x00;

    /**
     * AmtNet, AmtAuthBin and AmtTrans are each 6 bytes. The readers hard-code 6, so resizing any
     * of them means changing the no-arg constructor, readFromParcel and CREATOR together.
     */
    public byte[] AmtNet = new byte[6];

    public byte[] AmtAuthBin = new byte[6];

    public byte[] AmtTrans = new byte[6];

    /**
     * BatchTransNum and TransSeqCount are the only int fields. In the parcel they sit as two
     * 4-byte ints between AmtTrans and AuthorCode.
     */
    public int BatchTransNum = 0;

    public int TransSeqCount = 0;

    /**
     * Also 6 bytes; AuthRespCode below is the only 2-byte array.
     */
    public byte[] AuthorCode = new byte[6];

    public byte[] AuthRespCode = new byte[2];

    public byte bAppSelFlag = 0x00;

    public byte bCardRefer = 0x00;

    public byte bForcedOnline = 0x00;

    public byte bBypassPIN = 0x00;

    public byte bEquippedPINPAD = 0x00;

    public byte bEnterAmtSamePAD = 0x00;

    public byte bHolderConfirm = 0x00;

    public byte bIssuerRefer = 0x00;

    public byte bSurportAdvices = 0x00;

    public byte bSurportTAC = 0x00;

    public byte bExceptionFile = 0x00;

    public byte bDefaultTDOL = 0x00;

    public byte bDefaultDDOL = 0x00;

    public byte MagFailtoIC = 0x00;

    public byte bActionRequired = 0x00;

    public byte bTransType = 0x00;

    public byte bGetDataPIN = 0x00;

    public byte bSurportPSESel = 0x00;
    /**
     * 是否检查金额上限
     */
    public byte bLimitCheckAmtAll = 0x00;
    /**
     * 是否支持电子现金，“1” – 支持
     */
    public byte bTermEcSpt = 0x00;

    /**
     * The last value written and read, so the stream ends with this byte.
     */
    public byte RFU = 0x00;

    /**
     * Sets every field to the value its initializer already gave. The instance starts with zeroed
     * 6- and 2-byte arrays at the sizes the readers expect.
     */
    public PosTermInfo() {
        bLanguage = 0x00;
        bBatchCapture = 0x00;
        bShowRandNum = 0x00;
        POSEntryMode = 0x00;
        AmtNet = new byte[6];
        AmtAuthBin = new byte[6];
        AmtTrans = new byte[6];
        BatchTransNum = 0;
        TransSeqCount = 0;
        AuthorCode = new byte[6];
        AuthRespCode = new byte[2];
        bAppSelFlag = 0x00;
        bCardRefer = 0x00;
        bForcedOnline = 0x00;
        bBypassPIN = 0x00;
        bEquippedPINPAD = 0x00;
        bEnterAmtSamePAD = 0x00;
        bHolderConfirm = 0x00;
        bIssuerRefer = 0x00;
        bSurportAdvices = 0x00;
        bSurportTAC = 0x00;
        bExceptionFile = 0x00;
        bDefaultTDOL = 0x00;
        bDefaultDDOL = 0x00;
        MagFailtoIC = 0x00;
        bActionRequired = 0x00;
        bTransType = 0x00;
        bGetDataPIN = 0x00;
        bSurportPSESel = 0x00;
        bLimitCheckAmtAll = 0x00;
        bTermEcSpt = 0x00;
        RFU = 0x00;
    }

    /**
     * instantiate using the given params.
     *
     * @param language
     * @param batchCapture
     * @param showRandNum
     * @param posEntryMode
     * @param amtNet
     * @param amtAuthBin
     * @param amtTrans
     * @param batchTransNum
     * @param transSeqCount
     * @param authorCode
     * @param authRespCode
     * @param bappSelFlag
     * @param cardRefer
     * @param forcedOnline
     * @param bypassPin
     * @param equippedPinPad
     * @param enterAmtSamePAD
     * @param holderConfirm
     * @param issueRefer
     * @param surportAdvices
     * @param surportTAC
     * @param exceptionFile
     * @param defaultTDOL
     * @param defaultDDOL
     * @param magFailtoIC
     * @param actionRequired
     * @param transType
     * @param getDataPin
     * @param supportPSESel
     * @param limitCheckAmtAll
     * @param termEcSpt
     * @param rfu
     */
    public PosTermInfo(byte language, byte batchCapture, byte showRandNum, byte posEntryMode, byte[] amtNet, byte[] amtAuthBin, byte[] amtTrans, int batchTransNum,
            int transSeqCount, byte[] authorCode, byte[] authRespCode, byte bappSelFlag, byte cardRefer, byte forcedOnline, byte bypassPin, byte equippedPinPad,
            byte enterAmtSamePAD, byte holderConfirm, byte issueRefer, byte surportAdvices, byte surportTAC, byte exceptionFile, byte defaultTDOL, byte defaultDDOL,
            byte magFailtoIC, byte actionRequired, byte transType, byte getDataPin, byte supportPSESel, byte limitCheckAmtAll, byte termEcSpt, byte rfu) {
        // Stores the caller's array references directly, without copying or length checks. A
        // parcel written from an instance with, say, a 4-byte AmtNet could not be read back by
        // readFromParcel or CREATOR, which expect 6 bytes.
        bLanguage = language;
        bBatchCapture = batchCapture;
        bShowRandNum = showRandNum;
        POSEntryMode = posEntryMode;
        AmtNet = amtNet;
        AmtAuthBin = amtAuthBin;
        AmtTrans = amtTrans;
        BatchTransNum = batchTransNum;
        TransSeqCount = transSeqCount;
        AuthorCode = authorCode;
        AuthRespCode = authRespCode;
        bAppSelFlag = bappSelFlag;
        bCardRefer = cardRefer;
        bForcedOnline = forcedOnline;
        bBypassPIN = bypassPin;
        bEquippedPINPAD = equippedPinPad;
        bEnterAmtSamePAD = enterAmtSamePAD;
        bHolderConfirm = holderConfirm;
        bIssuerRefer = issueRefer;
        bSurportAdvices = surportAdvices;
        bSurportTAC = surportTAC;
        bExceptionFile = exceptionFile;
        bDefaultTDOL = defaultTDOL;
        bDefaultDDOL = defaultDDOL;
        MagFailtoIC = magFailtoIC;
        bActionRequired = actionRequired;
        bTransType = transType;
        bGetDataPIN = getDataPin;
        bSurportPSESel = supportPSESel;
        bLimitCheckAmtAll = limitCheckAmtAll;
        bTermEcSpt = termEcSpt;
        RFU = rfu;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor needing special marshalling.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These 32 writes are the wire format: four bytes first, then the three amounts, the two
        // ints, the two authorisation arrays, and the remaining bytes ending with RFU. Any change
        // here must be mirrored in readFromParcel and CREATOR.
        dest.writeByte(bLanguage);
        dest.writeByte(bBatchCapture);
        dest.writeByte(bShowRandNum);
        dest.writeByte(POSEntryMode);
        dest.writeByteArray(AmtNet);
        dest.writeByteArray(AmtAuthBin);
        dest.writeByteArray(AmtTrans);
        dest.writeInt(BatchTransNum);
        dest.writeInt(TransSeqCount);
        dest.writeByteArray(AuthorCode);
        dest.writeByteArray(AuthRespCode);
        dest.writeByte(bAppSelFlag);
        dest.writeByte(bCardRefer);
        dest.writeByte(bForcedOnline);
        dest.writeByte(bBypassPIN);
        dest.writeByte(bEquippedPINPAD);
        dest.writeByte(bEnterAmtSamePAD);
        dest.writeByte(bHolderConfirm);
        dest.writeByte(bIssuerRefer);
        dest.writeByte(bSurportAdvices);
        dest.writeByte(bSurportTAC);
        dest.writeByte(bExceptionFile);
        dest.writeByte(bDefaultTDOL);
        dest.writeByte(bDefaultDDOL);
        dest.writeByte(MagFailtoIC);
        dest.writeByte(bActionRequired);
        dest.writeByte(bTransType);
        dest.writeByte(bGetDataPIN);
        dest.writeByte(bSurportPSESel);
        dest.writeByte(bLimitCheckAmtAll);
        dest.writeByte(bTermEcSpt);
        dest.writeByte(RFU);
    }

    public void readFromParcel(Parcel source) {
        // New arrays are allocated before any read, so the in-place readByteArray calls get the
        // expected sizes whatever arrays the instance held. Each incoming array must still be
        // exactly 6 bytes, or 2 for AuthRespCode.
        AmtNet = new byte[6];
        AmtAuthBin = new byte[6];
        AmtTrans = new byte[6];
        AuthorCode = new byte[6];
        AuthRespCode = new byte[2];
        // Reads follow writeToParcel one to one. A missing or extra read shifts every later field:
        // skipping this one would put the byte written for bBatchCapture into bLanguage.
        bLanguage = source.readByte();
        bBatchCapture = source.readByte();
        bShowRandNum = source.readByte();
        POSEntryMode = source.readByte();
        source.readByteArray(AmtNet);
        source.readByteArray(AmtAuthBin);
        source.readByteArray(AmtTrans);
        BatchTransNum = source.readInt();
        TransSeqCount = source.readInt();
        source.readByteArray(AuthorCode);
        source.readByteArray(AuthRespCode);
        bAppSelFlag = source.readByte();
        bCardRefer = source.readByte();
        bForcedOnline = source.readByte();
        bBypassPIN = source.readByte();
        bEquippedPINPAD = source.readByte();
        bEnterAmtSamePAD = source.readByte();
        bHolderConfirm = source.readByte();
        bIssuerRefer = source.readByte();
        bSurportAdvices = source.readByte();
        bSurportTAC = source.readByte();
        bExceptionFile = source.readByte();
        bDefaultTDOL = source.readByte();
        bDefaultDDOL = source.readByte();
        MagFailtoIC = source.readByte();
        bActionRequired = source.readByte();
        bTransType = source.readByte();
        bGetDataPIN = source.readByte();
        bSurportPSESel = source.readByte();
        bLimitCheckAmtAll = source.readByte();
        bTermEcSpt = source.readByte();
        RFU = source.readByte();
    }

    public static final Creator<PosTermInfo> CREATOR = new Creator<PosTermInfo>() {
        public PosTermInfo createFromParcel(Parcel source) {
            // Locals start at the same defaults as the fields and are all overwritten by the reads
            // below. The arrays are pre-sized because readByteArray fills an existing array.
            byte language = 0;
            byte batchCapture = 0;
            byte showRandNum = 0;
            byte posEntryMode = 0;
            byte[] amtNet = new byte[6];
            byte[] amtAuthBin = new byte[6];
            byte[] amtTrans = new byte[6];
            int batchTransNum = 0;
            int transSeqCount = 0;
            byte[] authorCode = new byte[6];
            byte[] authRespCode = new byte[2];
            byte bappSelFlag = 0;
            byte cardRefer = 0;
            byte forcedOnline = 0;
            byte bypassPin = 0;
            byte equippedPinPad = 0;
            byte enterAmtSamePAD = 0;
            byte holderConfirm = 0;
            byte issueRefer = 0;
            byte surportAdvices = 0;
            byte surportTAC = 0;
            byte exceptionFile = 0;
            byte defaultTDOL = 0;
            byte defaultDDOL = 0;
            byte magFailtoIC = 0;
            byte actionRequired = 0;
            byte transType = 0;
            byte getDataPin = 0;
            byte supportPSESel = 0;
            byte limitCheckAmtAll = 0;
            byte termEcSpt = 0;
            byte rfu = 0;

            // Same read order as readFromParcel, so the two readers must be edited together with
            // writeToParcel.
            language = source.readByte();
            batchCapture = source.readByte();
            showRandNum = source.readByte();
            posEntryMode = source.readByte();
            source.readByteArray(amtNet);
            source.readByteArray(amtAuthBin);
            source.readByteArray(amtTrans);
            batchTransNum = source.readInt();
            transSeqCount = source.readInt();
            source.readByteArray(authorCode);
            source.readByteArray(authRespCode);
            bappSelFlag = source.readByte();
            cardRefer = source.readByte();
            forcedOnline = source.readByte();
            bypassPin = source.readByte();
            equippedPinPad = source.readByte();
            enterAmtSamePAD = source.readByte();
            holderConfirm = source.readByte();
            issueRefer = source.readByte();
            surportAdvices = source.readByte();
            surportTAC = source.readByte();
            exceptionFile = source.readByte();
            defaultTDOL = source.readByte();
            defaultDDOL = source.readByte();
            magFailtoIC = source.readByte();
            actionRequired = source.readByte();
            transType = source.readByte();
            getDataPin = source.readByte();
            supportPSESel = source.readByte();
            limitCheckAmtAll = source.readByte();
            termEcSpt = source.readByte();
            rfu = source.readByte();

            // Arguments go in the constructor's parameter order, which equals the read order. Most
            // of them are byte, so swapping two such as forcedOnline and bypassPin would compile
            // and silently exchange their values.
            return new PosTermInfo(language,
                    batchCapture,
                    showRandNum,
                    posEntryMode,
                    amtNet,
                    amtAuthBin,
                    amtTrans,
                    batchTransNum,
                    transSeqCount,
                    authorCode,
                    authRespCode,
                    bappSelFlag,
                    cardRefer,
                    forcedOnline,
                    bypassPin,
                    equippedPinPad,
                    enterAmtSamePAD,
                    holderConfirm,
                    issueRefer,
                    surportAdvices,
                    surportTAC,
                    exceptionFile,
                    defaultTDOL,
                    defaultDDOL,
                    magFailtoIC,
                    actionRequired,
                    transType,
                    getDataPin,
                    supportPSESel,
                    limitCheckAmtAll,
                    termEcSpt,
                    rfu
            );
        }

        // Required by the Creator contract; returns an array of nulls of the requested size.
        public PosTermInfo[] newArray(int size) {
            return new PosTermInfo[size];
        }
    };

    /**
     * Single bytes are cast to int and printed in signed decimal, so 0xFF shows as -1. Arrays go
     * through PosUtils.bytesToHexString, and the two ints print in plain decimal.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PosTermInfo:" + "bLanguage= " + (int)bLanguage + ", ");
        sb.append("bBatchCapture= " + (int)bBatchCapture + ", ");
        sb.append("bShowRandNum= " + (int)bShowRandNum + ", ");
        sb.append("POSEntryMode= " + (int)POSEntryMode + ", ");
        sb.append("AmtNet= " + PosUtils.bytesToHexString(AmtNet) + ", ");
        sb.append("AmtAuthBin= " + PosUtils.bytesToHexString(AmtAuthBin) + ", ");
        sb.append("AmtTrans= " + PosUtils.bytesToHexString(AmtTrans) + ", ");
        sb.append("BatchTransNum= " + BatchTransNum + ", ");
        sb.append("TransSeqCount= " + TransSeqCount + ", ");
        sb.append("AuthorCode= " + PosUtils.bytesToHexString(AuthorCode));
        sb.append("AuthRespCode= " + PosUtils.bytesToHexString(AuthRespCode));
        sb.append("bAppSelFlag= " + (int)bAppSelFlag + ", ");
        sb.append("bCardRefer= " + (int)bCardRefer + ", ");
        sb.append("bForcedOnline= " + (int)bForcedOnline + ", ");
        sb.append("bBypassPIN= " + (int)bBypassPIN + ", ");
        sb.append("bEquippedPINPAD= " + (int)bEquippedPINPAD + ", ");
        sb.append("bEnterAmtSamePAD= " + (int)bEnterAmtSamePAD + ", ");
        sb.append("bHolderConfirm= " + (int)bHolderConfirm + ", ");
        sb.append("bIssuerRefer= " + (int)bIssuerRefer + ", ");
        sb.append("bSurportAdvices= " + (int)bSurportAdvices + ", ");
        sb.append("bSurportTAC= " + (int)bSurportTAC + ", ");
        sb.append("bExceptionFile= " + (int)bExceptionFile + ", ");
        sb.append("bDefaultTDOL= " + (int)bDefaultTDOL + ", ");
        sb.append("bDefaultDDOL= " + (int)bDefaultDDOL + ", ");
        sb.append("MagFailtoIC= " + (int)MagFailtoIC + ", ");
        sb.append("bActionRequired= " + (int)bActionRequired + ", ");
        sb.append("bTransType= " + (int)bTransType + ", ");
        sb.append("bGetDataPIN= " + (int)bGetDataPIN + ", ");
        sb.append("bSurportPSESel= " + (int)bSurportPSESel + ", ");
        sb.append("bLimitCheckAmtAll= " + (int)bLimitCheckAmtAll + ", ");
        sb.append("bTermEcSpt= " + (int)bTermEcSpt + ", ");
        sb.append("RFU= " + (int)RFU);
        return sb.toString();
    }
}
