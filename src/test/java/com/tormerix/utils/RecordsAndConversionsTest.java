package com.tormerix.utils;

import com.tormerix.database.dao.TransactionDataDao;
import com.tormerix.database.model.TransactionData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * Transaction records and offline files, and the conversions the device jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordsAndConversionsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void transactionRecordIsSavedAndReadBackByTraceAndReference() throws Exception {
        TransactionData data = new TransactionData();
        data.setTrace("000123");
        data.setReferenceNo("REF'1");
        data.setAmount("1500");
        data.setCard_number("6212345678901234");
        data.setCardtype(259);
        data.setStatus(1);
        TransactionDataDao.getInstance().insert(data);

        TransactionData back = TransactionDataDao.getInstance().queryBy("000123");
        assertEquals("1500", back.getAmount());
        assertEquals("6212345678901234", back.getCard_number());
        assertEquals(259, back.getCardtype());
        assertEquals("000123", TransactionDataDao.getInstance().queryByRef("REF'1").get(0).getTrace());
    }

    @Test
    public void ksnIsKeptInTheAppsPreferencesAndIsAllOnesUntilSet() {
        GlobalTransData data = GlobalTransData.getInstance();
        data.init(RuntimeEnvironment.getApplication());
        assertEquals("11111111111111111111111111111111", data.getKsn());

        data.setKsn("FFFF9876543210E00001");
        GlobalTransData.getInstance().init(RuntimeEnvironment.getApplication());
        assertEquals("FFFF9876543210E00001", GlobalTransData.getInstance().getKsn());
    }

    @Test
    public void offlineRecordIsWrittenAndReadBackByIndex() {
        String path = new File(folder.getRoot(), "offline.dat").getPath();
        RWIniFile ini = new RWIniFile();
        ini.WriteFileInit(path, false);
        ini.addElement("[START]");
        ini.addElement("field4", "000000001500");
        ini.addElement("[END]");
        ini.addElement("[START]");
        ini.addElement("field4", "000000002500");
        ini.addElement("field55", "9F2608A1B2C3D4E5F60718");
        ini.addElement("[END]");
        ini.WriteFileEnd();

        HashMap<String, String> second = RWIniFile.getOfflineRecord(1, path);
        assertEquals("000000002500", second.get("field4"));
        assertEquals("9F2608A1B2C3D4E5F60718", second.get("field55"));
        assertEquals(2, RWIniFile.getOfflineRecordCount(path));
    }

    @Test
    public void hexTextAndBcdBytesConvertBothWays() {
        byte[] key = BCDHelper.stringToBcd("0123456789ABCDEF", 16);
        assertArrayEquals(new byte[]{0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF}, key);
        assertEquals("456789AB", BCDHelper.bcdToString(key, 2, 4));
        // an odd count of digits, as writeAid packs "9F0": padded at the end, or at the front when right-aligned
        assertArrayEquals(new byte[]{(byte) 0x9F, 0x00}, BCDASCII.fromASCIIToBCD("9F0".getBytes(), 0, 3, false));
        assertArrayEquals(new byte[]{0x09, (byte) 0xF0}, BCDASCII.fromASCIIToBCD("9F0".getBytes(), 0, 3, true));
        byte[] ascii = new byte[6];
        BCDASCII.fromBCDToASCII(new byte[]{(byte) 0x95, 0x05, (byte) 0x80}, 0, ascii, 0, 6, true);
        assertEquals("950580", new String(ascii));
    }

    @Test
    public void track2GivesCardNumberExpiryServiceCodeAndMaskedNumber() {
        byte[] track2 = "6212345678901234=30122201234567890".getBytes();
        String pan = DoCardInfoHelper.GetCardNumber(track2, track2.length);
        assertEquals("6212345678901234", pan);
        assertEquals("3012", DoCardInfoHelper.getMagCardExtDate(track2));
        assertEquals("220", DoCardInfoHelper.getMagCardServerCode(track2));
        assertEquals("621234******1234", DoCardInfoHelper.formatCardNum(pan, true));
        // the IC card's track 2 equivalent data, as PbocAppActivity reads it from tag 57
        assertEquals("6212345678901234", AppUtil.removeTailF("6212345678901234F"));
    }
}
