/*
 * Holds one EMV application's terminal parameters and moves them across Android process boundaries
 * and into a flat byte buffer. The no-argument constructor fixes the array sizes that define the
 * standard record. writeToParcel emits every field in declaration order, and both
 * CREATOR.createFromParcel and readFromParcel read them back in that order into arrays of the same
 * sizes. getBytes lays the same fields end to end, and getBytesLength predicts that buffer's size.
 * Adding, removing or resizing a field therefore means changing every one of these methods
 * together.
 */
package com.pos.sdk.emvcore;

import android.os.Parcel;
import android.os.Parcelable;

import com.pos.sdk.utils.PosUtils;

/**
 * All fields are public and mutable, and the serialising methods use them as they stand, so the
 * array lengths held here decide every layout.
 */
public class PosEmvAppList implements Parcelable
{
  public byte[] AppName;           //APP名称，同时支持中英文（例：“农行1”为 C5 A9 D0 D0 31“银联”为 D2 F8 C1 AA 00 00）
    /**
     * A 17-byte buffer that is always sent whole, by the parcel methods and by getBytes, whatever
     * AidLen says.
     */
    public byte[] AID;
    public byte AidLen;          //AID实际长度
    public byte SelFlag;         //0-PATRIAL MATCH   1-FULL MATCH
    public byte Priority;		//应用优先级
    public byte TargetPer;		//目标分数（快速卡风险管理时用）
    public byte MaxTargetPer;	//最大目标分数（快速卡风险管理时用）
    public byte FloorLimitCheck;	//是否检查最低限额
    public byte RandTransSel;     //随机交易选择
    public byte VelocityCheck;	    //频度检查
    /**
     * Sent as a plain int, four bytes in getBytes; no unit or scaling is applied anywhere in this
     * class.
     */
    public int FloorLimit;		//终端软件需要参考此值与交易金额比较
    public int Threshold;         //阀值
    public byte[] TACDenial;          //TAC_DENIAL
    public byte[] TACOnline;		//TAC_ONLINE
    public byte[] TACDefault;		//TAC_DEFAULT
    public byte[] AcquierId;		//收单行标识(9F01)（终端软件用）
    public byte[] dDOL;		//缺省DDOL
    public byte[] tDOL;		//缺省TDOL
    public byte[] Version;         //应用版本号
    public byte[] RiskManData;
    public byte OnlinePinSpt;
    public byte ucECTSIFlg;
    public byte ucECTSIVal;
    public byte ucECTTLFlg;
    //进入非接触电子现金的终端交易限额
    public int ulECTTLVal;
    /**
     * In both the parcel and the getBytes layouts, each of these If…Exist bytes comes directly
     * before its int limit; both are stored whatever the flag holds.
     */
    public byte IfContactlessTransMoneyLimitExist;
    public int ContactlessTransMoneyLimit;
    public byte IfTermDoCvmMoneyLimitExist;
    public int TermDoCvmMoneyLimit;
    public byte IfContactlessOfflineTransMoneyLimitExist;
    public int ContactlessOfflineTransMoneyLimit;
    /**
     * Written last in every layout, with no flag byte in front of it.
     */
    public int TermLeastTransLimit;

    /**
     * Zero-filled arrays with these sizes give the standard record of 642 bytes from
     * getBytesLength: 33 + 17 + 8 single bytes + 2 ints + 4×6 + 2×256 + 3 + 10, plus a 27-byte
     * tail.
     */
    public PosEmvAppList()
    {
      this.AppName = new byte[33];
      this.AID = new byte[17];
      this.AidLen = 0;
      this.SelFlag = 0;
      this.Priority = 0;
      this.TargetPer = 0;
      this.MaxTargetPer = 0;
      this.FloorLimitCheck = 0;
      this.RandTransSel = 0;
      this.VelocityCheck = 0;
      this.FloorLimit = 0;
      this.Threshold = 0;
      this.TACDenial = new byte[6];
      this.TACOnline = new byte[6];
      this.TACDefault = new byte[6];
      this.AcquierId = new byte[6];
      this.dDOL = new byte[256];
      this.tDOL = new byte[256];
      this.Version = new byte[3];
      this.RiskManData = new byte[10];
      this.OnlinePinSpt = 0;
      this.ucECTSIFlg = 0;
      this.ucECTSIVal = 0;
      this.ucECTTLFlg = 0;
      //进入非接触电子现金的终端交易限额
      this.ulECTTLVal = 0;
      this.IfContactlessTransMoneyLimitExist = 0;
      this.ContactlessTransMoneyLimit = 0;
      this.IfTermDoCvmMoneyLimitExist = 0;
      this.TermDoCvmMoneyLimit = 0;
      this.IfContactlessOfflineTransMoneyLimitExist = 0;
      this.ContactlessOfflineTransMoneyLimit = 0;
      this.TermLeastTransLimit = 0;
    }
  
  /**
   * Keeps the caller's arrays by reference, with no copy and no length check. Later changes to
   * those arrays show through this object, and non-standard lengths change the getBytes size and
   * make parcel reads of the standard sizes throw.
   */
  public PosEmvAppList(byte[] ucAppName, byte[] ucAid, byte ucAidLen, byte ucSelFlag,byte ucPriority,byte ucTargetPer,byte ucMaxTargetPer,byte ucFloorLimitCheck,byte ucRandTransSel,byte ucVelocityCheck,int FloorLimit,int ulThreshold,byte[] sTACDenial,byte[] sTACOnline,
    byte[] sTACDefault, byte[] sAcquierId,byte[] sDDOL,byte[] sTDOL,byte[] sVersion,byte[] RiskManData,byte OnlinePinSpt,byte ucECTSIFlg,byte ucECTSIVal,byte ucECTTLFlg,int ulECTTLVal,byte IfContactlessTransMoneyLimitExist,int ContactlessTransMoneyLimit,byte IfTermDoCvmMoneyLimitExist
    ,int TermDoCvmMoneyLimit, byte IfContactlessOfflineTransMoneyLimitExist,int ContactlessOfflineTransMoneyLimit,int TermLeastTransLimit)
    {
      AppName = ucAppName;
      AID = ucAid;
      AidLen = ucAidLen;
      SelFlag = ucSelFlag;
      Priority = ucPriority;
      TargetPer = ucTargetPer;
      MaxTargetPer = ucMaxTargetPer;
      FloorLimitCheck = ucFloorLimitCheck;
      RandTransSel = ucRandTransSel;
      VelocityCheck = ucVelocityCheck;
      this.FloorLimit = FloorLimit;
      this.Threshold = ulThreshold;
      TACDenial = sTACDenial;
      TACOnline = sTACOnline;
      TACDefault = sTACDefault;
      AcquierId = sAcquierId;
      dDOL = sDDOL;
      tDOL = sTDOL;
      Version = sVersion;      
      this.RiskManData = RiskManData; 
      this.OnlinePinSpt=OnlinePinSpt;
      this.ucECTSIFlg=ucECTSIFlg;
      this.ucECTSIVal=ucECTSIVal;
      this.ucECTTLFlg=ucECTTLFlg;
      this.ulECTTLVal=ulECTTLVal;
      
      this.IfContactlessTransMoneyLimitExist=IfContactlessTransMoneyLimitExist;
      this.ContactlessTransMoneyLimit=ContactlessTransMoneyLimit;
      this.IfTermDoCvmMoneyLimitExist=IfTermDoCvmMoneyLimitExist;
      this.TermDoCvmMoneyLimit=TermDoCvmMoneyLimit;
      this.IfContactlessOfflineTransMoneyLimitExist=IfContactlessOfflineTransMoneyLimitExist;
      this.ContactlessOfflineTransMoneyLimit=ContactlessOfflineTransMoneyLimit;
      this.TermLeastTransLimit=TermLeastTransLimit;
    }

/**
 * Returns 0 because the parcel carries only bytes, ints and byte arrays, no file descriptors.
 */
@Override
public int describeContents() {
    return 0;
}

/**
 * Parcel.writeByteArray puts a length before each array, and a null array goes out as length -1.
 * The reader must therefore supply buffers of exactly the written lengths.
 */
@Override
public void writeToParcel(Parcel desl, int flags) {
    desl.writeByteArray(this.AppName);
    desl.writeByteArray(this.AID);
    desl.writeByte(this.AidLen);
    desl.writeByte(this.SelFlag);
    desl.writeByte(this.Priority);
    desl.writeByte(this.TargetPer);
    desl.writeByte(this.MaxTargetPer);
    desl.writeByte(this.FloorLimitCheck);
    desl.writeByte(this.RandTransSel);
    desl.writeByte(this.VelocityCheck);
    desl.writeInt(this.FloorLimit);
    desl.writeInt(this.Threshold);
    desl.writeByteArray(this.TACDenial);
    desl.writeByteArray(this.TACOnline);
    desl.writeByteArray(this.TACDefault);
    desl.writeByteArray(this.AcquierId);
    desl.writeByteArray(this.dDOL);
    desl.writeByteArray(this.tDOL);
    desl.writeByteArray(this.Version);
    desl.writeByteArray(this.RiskManData);
    desl.writeByte(this.OnlinePinSpt);
    desl.writeByte(this.ucECTSIFlg);
    desl.writeByte(this.ucECTSIVal);
    desl.writeByte(this.ucECTTLFlg);
    desl.writeInt(this.ulECTTLVal);
    desl.writeByte(this.IfContactlessTransMoneyLimitExist);
    desl.writeInt(this.ContactlessTransMoneyLimit);
    desl.writeByte(this.IfTermDoCvmMoneyLimitExist);
    desl.writeInt(this.TermDoCvmMoneyLimit);
    desl.writeByte(this.IfContactlessOfflineTransMoneyLimitExist);
    desl.writeInt(this.ContactlessOfflineTransMoneyLimit);
    desl.writeInt(this.TermLeastTransLimit);
}

/**
 * Refills this existing object in place and does not go through CREATOR. The reads must mirror
 * writeToParcel step for step, because a Parcel carries no field names.
 */
public void readFromParcel(Parcel src) {
    // Fresh standard-size buffers are made first. readByteArray fills a supplied array and throws
    // if the stored length differs, so the old arrays, possibly shared with callers, are never
    // reused.
    this.AppName = new byte[33];
    this.AID = new byte[17];
    this.TACDenial = new byte[6];
    this.TACOnline = new byte[6];
    this.TACDefault = new byte[6];
    this.AcquierId = new byte[6];
    this.dDOL = new byte[256];
    this.tDOL = new byte[256];
    this.Version = new byte[3];
    this.RiskManData = new byte[10];
    // The stored length must be exactly 33 here. A sender whose AppName was, say, 20 bytes long
    // cannot be read back.
    src.readByteArray(this.AppName);
    src.readByteArray(this.AID);
    this.AidLen = src.readByte();
    this.SelFlag = src.readByte();
    this.Priority = src.readByte();
    this.TargetPer = src.readByte();
    this.MaxTargetPer = src.readByte();
    this.FloorLimitCheck = src.readByte();
    this.RandTransSel = src.readByte();
    this.VelocityCheck = src.readByte();
    this.FloorLimit = src.readInt();
    this.Threshold = src.readInt();
    src.readByteArray(this.TACDenial);
    src.readByteArray(this.TACOnline);
    src.readByteArray(this.TACDefault);
    src.readByteArray(this.AcquierId);
    src.readByteArray(this.dDOL);
    src.readByteArray(this.tDOL);
    src.readByteArray(this.Version);
    src.readByteArray(this.RiskManData);
    this.OnlinePinSpt = src.readByte();
    this.ucECTSIFlg = src.readByte();
    this.ucECTSIVal = src.readByte();
    this.ucECTTLFlg = src.readByte();
    this.ulECTTLVal = src.readInt();
    this.IfContactlessTransMoneyLimitExist = src.readByte();
    this.ContactlessTransMoneyLimit = src.readInt();
    this.IfTermDoCvmMoneyLimitExist = src.readByte();
    this.TermDoCvmMoneyLimit = src.readInt();
    this.IfContactlessOfflineTransMoneyLimitExist = src.readByte();
    this.ContactlessOfflineTransMoneyLimit = src.readInt();
    this.TermLeastTransLimit = src.readInt();
}

/**
 * The Android framework uses this to rebuild objects. It reads into local standard-size arrays,
 * then passes them to the full constructor, which keeps them without copying.
 */
public static final Parcelable.Creator<PosEmvAppList> CREATOR = new Parcelable.Creator<PosEmvAppList>() {

@Override
public PosEmvAppList createFromParcel(Parcel in) {

    byte[] ucAppName = new byte[33];
    byte[] ucAid = new byte[17];
    byte ucAidLen;
    byte ucSelFlag;
    byte ucPriority;
    byte ucTargetPer;
    byte ucMaxTargetPer;
    byte ucFloorLimitCheck;
    byte ucRandTransSel;
    byte ucVelocityCheck;
    int FloorLimit;
    int ulThreshold;
    byte[] sTACDenial = new byte[6];
    byte[] sTACOnline = new byte[6];
    byte[] sTACDefault = new byte[6];
    byte[] sAcquierId = new byte[6];
    byte[] sDDOL = new byte[256];
    byte[] sTDOL = new byte[256];
    byte[] sVersion = new byte[3];
    byte[] RiskManData = new byte[10];
    byte OnlinePinSpt;
    byte ucECTSIFlg;
    byte ucECTSIVal;
    byte ucECTTLFlg;
    int ulECTTLVal;
    
    byte IfContactlessTransMoneyLimitExist;
    int ContactlessTransMoneyLimit;
    byte IfTermDoCvmMoneyLimitExist;
    int TermDoCvmMoneyLimit;
    byte IfContactlessOfflineTransMoneyLimitExist;
    int ContactlessOfflineTransMoneyLimit;
    int TermLeastTransLimit;

    // Same sequence as writeToParcel. Swapping two readByte calls would silently swap values such
    // as SelFlag and Priority. Misplacing a readInt shifts every later field.
    in.readByteArray(ucAppName);
    in.readByteArray(ucAid);
    ucAidLen = in.readByte();
    ucSelFlag = in.readByte();
    ucPriority = in.readByte();
    ucTargetPer = in.readByte();
    ucMaxTargetPer = in.readByte();
    ucFloorLimitCheck = in.readByte();
    ucRandTransSel = in.readByte();
    ucVelocityCheck = in.readByte();
    FloorLimit = in.readInt();
    ulThreshold = in.readInt();

    in.readByteArray(sTACDenial);
    in.readByteArray(sTACOnline);
    in.readByteArray(sTACDefault);
    in.readByteArray(sAcquierId);
    in.readByteArray(sDDOL);
    in.readByteArray(sTDOL);
    in.readByteArray(sVersion);
    in.readByteArray(RiskManData);
    OnlinePinSpt = in.readByte();
    ucECTSIFlg = in.readByte();
    ucECTSIVal = in.readByte();
    ucECTTLFlg = in.readByte();
    ulECTTLVal = in.readInt();
    IfContactlessTransMoneyLimitExist=in.readByte();
    ContactlessTransMoneyLimit=in.readInt();
    IfTermDoCvmMoneyLimitExist=in.readByte();
    TermDoCvmMoneyLimit=in.readInt();
    IfContactlessOfflineTransMoneyLimitExist=in.readByte();
    ContactlessOfflineTransMoneyLimit=in.readInt();
    TermLeastTransLimit=in.readInt();

    return new PosEmvAppList(ucAppName, ucAid, ucAidLen, ucSelFlag, ucPriority, ucTargetPer, ucMaxTargetPer, ucFloorLimitCheck,
          ucRandTransSel, ucVelocityCheck, FloorLimit, ulThreshold,sTACDenial, sTACOnline, sTACDefault, sAcquierId,sDDOL,sTDOL,sVersion, RiskManData,OnlinePinSpt,ucECTSIFlg,ucECTSIVal,ucECTTLFlg,ulECTTLVal,IfContactlessTransMoneyLimitExist,ContactlessTransMoneyLimit,
      IfTermDoCvmMoneyLimitExist,TermDoCvmMoneyLimit,IfContactlessOfflineTransMoneyLimitExist,ContactlessOfflineTransMoneyLimit,TermLeastTransLimit
    );
}

// Returns an array of nulls of the requested size, as Parcelable.Creator requires for typed array
// reads.
@Override
public PosEmvAppList[] newArray(int size) {
    return new PosEmvAppList[size];
}
};
    /**
     * Adds the live array lengths to the fixed scalar widths: eight single bytes and two ints
     * after AID, then seven single bytes and five ints in the tail. It matches getBytes for any
     * array sizes and gives 642 with the defaults.
     */
    public int getBytesLength()
    {
        // Must stay identical to the sum in getBytes, which repeats it rather than calling this
        // method.
        int datalen=this.AppName.length+this.AID.length+1+1+1+1+1+1+1+1+4+4+this.TACDenial.length+this.TACOnline.length+this.TACDefault.length+this.AcquierId.length+this.dDOL.length+this.tDOL.length+this.Version.length+this.RiskManData.length+1+1+1+1+4+1+4+1+4+1+4+4;
        return datalen;

    }

    /**
     * Builds the record by advancing the offset order through the fields in declaration order.
     * With default sizes, AppName fills 0-32, AID 33-49, the eight single bytes 50-57, FloorLimit
     * 58-61, Threshold 62-65, dDOL 90-345 and tDOL 346-601, and the buffer ends at 642.
     */
    public byte[] getBytes() {
        int order=0;
        // Must equal the number of bytes written below. If it is too small, a copy or index throws
        // ArrayIndexOutOfBoundsException; if it is too large, the record ends with trailing zeros.
        int datalen=this.AppName.length+this.AID.length+1+1+1+1+1+1+1+1+4+4+this.TACDenial.length+this.TACOnline.length+this.TACDefault.length+this.AcquierId.length+this.dDOL.length+this.tDOL.length+this.Version.length+this.RiskManData.length+1+1+1+1+4+1+4+1+4+1+4+4;
        byte[] data=new byte[datalen];
        // Whole arrays are copied, including padding beyond the name's text or beyond AidLen, so
        // every offset depends only on array lengths, never on content.
        System.arraycopy(AppName,0,data,0,AppName.length);
        order+=AppName.length;
        System.arraycopy(AID,0,data,order,AID.length);
        order+=AID.length;
        data[order++] = AidLen;
        data[order++] = SelFlag;
        data[order++] = Priority;
        data[order++] = TargetPer;
        data[order++] = MaxTargetPer;
        data[order++] = FloorLimitCheck;
        data[order++] = RandTransSel;
        data[order++] = VelocityCheck;
        // Only the first four bytes returned by PosUtils.intToBytesBe are copied, so the helper
        // must return at least four or arraycopy throws.
        byte[] sFloorLimit=PosUtils.intToBytesBe(FloorLimit);
        System.arraycopy(sFloorLimit,0,data,order,4);
        order+=4;
        byte[] sThreshold=PosUtils.intToBytesBe(Threshold);
        System.arraycopy(sThreshold,0,data,order,4);
        order+=4;
        System.arraycopy(TACDenial,0,data,order,TACDenial.length);
        order+=TACDenial.length;
        System.arraycopy(TACOnline,0,data,order,TACOnline.length);
        order+=TACOnline.length;
        System.arraycopy(TACDefault,0,data,order,TACDefault.length);
        order+=TACDefault.length;
        System.arraycopy(AcquierId,0,data,order,AcquierId.length);
        order+=AcquierId.length;
        System.arraycopy(dDOL,0,data,order,dDOL.length);
        order+=dDOL.length;
        System.arraycopy(tDOL,0,data,order,tDOL.length);
        order+=tDOL.length;
        System.arraycopy(Version,0,data,order,Version.length);
        order+=Version.length;
        System.arraycopy(RiskManData,0,data,order,RiskManData.length);
        order+=RiskManData.length;       
        data[order++]=OnlinePinSpt;
        data[order++]=ucECTSIFlg;
        data[order++]=ucECTSIVal;
        data[order++]=ucECTTLFlg;
        byte[] sulECTTLVal=PosUtils.intToBytesBe(ulECTTLVal);
        System.arraycopy(sulECTTLVal,0,data,order,4);
        order+=4;
        data[order++] = IfContactlessTransMoneyLimitExist;
        // This local reuses the field's name, so the field has to be read through this; without it
        // the name would resolve to the local being declared and would not compile.
        byte[] ContactlessTransMoneyLimit=PosUtils.intToBytesBe(this.ContactlessTransMoneyLimit);
        System.arraycopy(ContactlessTransMoneyLimit,0,data,order,4);
        order+=4;
        data[order++] = IfTermDoCvmMoneyLimitExist;
        byte[] TermDoCvmMoneyLimit=PosUtils.intToBytesBe(this.TermDoCvmMoneyLimit);
        System.arraycopy(TermDoCvmMoneyLimit,0,data,order,4);
        order+=4;
        data[order++] = IfContactlessOfflineTransMoneyLimitExist;
        byte[] ContactlessOfflineTransMoneyLimit=PosUtils.intToBytesBe(this.ContactlessOfflineTransMoneyLimit);
        System.arraycopy(ContactlessOfflineTransMoneyLimit,0,data,order,4);
        order+=4;

        // With default sizes this last int fills bytes 638-641.
        byte[] TermLeastTransLimit=PosUtils.intToBytesBe(this.TermLeastTransLimit);
        System.arraycopy(TermLeastTransLimit,0,data,order,4);
        order+=4;
        // order now equals datalen. Any new field must advance it here and be added to both length
        // sums.
        return data;
    }
  /**
   * Builds a one-line dump with arrays shown as hex through PosUtils.bytesToHexString and scalars
   * as signed decimals, so a byte 0x80 prints as -128. The full padded buffers are included, the
   * 256-byte dDOL and tDOL among them, so the string is long.
   */
  @Override
  public String toString() {
    String regStr="PosEmvAppList:";
    regStr=regStr+"AppName= "+ PosUtils.bytesToHexString(AppName)+", ";
    regStr=regStr+"AID= "+ PosUtils.bytesToHexString(AID)+", ";
    regStr=regStr+"AidLen= "+AidLen+", ";
    regStr=regStr+"SelFlag= "+SelFlag+", ";
    regStr=regStr+"Priority= "+Priority+", ";
    regStr=regStr+"TargetPer= "+TargetPer+", ";
    regStr=regStr+"MaxTargetPer= "+MaxTargetPer+", ";
    regStr=regStr+"FloorLimitCheck= "+FloorLimitCheck+", ";
    regStr=regStr+"RandTransSel= "+RandTransSel+", ";
    regStr=regStr+"VelocityCheck= "+VelocityCheck+", ";
    regStr=regStr+"FloorLimit= "+FloorLimit+", ";
    regStr=regStr+"Threshold= "+Threshold+", ";
    regStr=regStr+"TACDenial= "+PosUtils.bytesToHexString(TACDenial)+", ";
    regStr=regStr+"TACOnline= "+PosUtils.bytesToHexString(TACOnline)+", ";
    regStr=regStr+"TACDefault= "+PosUtils.bytesToHexString(TACDefault)+", ";
    regStr=regStr+"AcquierId= "+PosUtils.bytesToHexString(AcquierId)+", ";
    regStr=regStr+"dDOL= "+PosUtils.bytesToHexString(dDOL)+", ";
    regStr=regStr+"tDOL= "+PosUtils.bytesToHexString(tDOL)+", ";
    regStr=regStr+"Version= "+PosUtils.bytesToHexString(Version)+", ";
    regStr=regStr+"RiskManData= "+PosUtils.bytesToHexString(RiskManData)+", ";
    regStr=regStr+"OnlinePinSpt= "+OnlinePinSpt+", ";
    regStr=regStr+"ucECTSIFlg= "+ucECTSIFlg+", ";
    regStr=regStr+"ucECTSIVal= "+ucECTSIVal+", ";
    regStr=regStr+"ucECTTLFlg= "+ucECTTLFlg+", ";
    regStr=regStr+"ulECTTLVal= "+ulECTTLVal+", ";
    regStr=regStr+"IfContactlessTransMoneyLimitExist= "+IfContactlessTransMoneyLimitExist+", ";
    regStr=regStr+"ContactlessTransMoneyLimit= "+ContactlessTransMoneyLimit+", ";
    
    regStr=regStr+"IfTermDoCvmMoneyLimitExist= "+IfTermDoCvmMoneyLimitExist+", ";
    
    regStr=regStr+"TermDoCvmMoneyLimit= "+TermDoCvmMoneyLimit+", ";    
    regStr=regStr+"IfContactlessOfflineTransMoneyLimitExist= "+IfContactlessOfflineTransMoneyLimitExist+", ";    
    regStr=regStr+"ContactlessOfflineTransMoneyLimit= "+ContactlessOfflineTransMoneyLimit+", ";   
    regStr=regStr+"TermLeastTransLimit= "+TermLeastTransLimit;   
    return regStr;
  }


}
