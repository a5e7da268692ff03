/*
 * Checks two storage paths: TransactionDataDao storing a transaction and finding it by trace and
 * by reference, and RWIniFile writing offline records framed by [START] and [END], then reading
 * one back by index and counting them. TemporaryFolder gives each run its own offline file.
 */
package com.tormerix.utils;

import com.tormerix.database.dao.TransactionDataDao;
import com.tormerix.database.model.TransactionData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;

/**
 * Transaction records and offline files.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordsAndConversionsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void transactionRecordIsSavedAndReadBackByTraceAndReference() throws Exception {
        TransactionData data = new TransactionData();
        data.setTrace("000123");
        // The apostrophe checks that queryByRef matches a reference containing a quote character.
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
    public void offlineRecordIsWrittenAndReadBackByIndex() {
        String path = new File(folder.getRoot(), "offline.dat").getPath();
        RWIniFile ini = new RWIniFile();
        // WriteFileInit must come before any addElement call, and WriteFileEnd closes the file
        // before the static readers open it.
        ini.WriteFileInit(path, false);
        ini.addElement("[START]");
        ini.addElement("field4", "000000001500");
        ini.addElement("[END]");
        ini.addElement("[START]");
        ini.addElement("field4", "000000002500");
        ini.addElement("field55", "9F2608A1B2C3D4E5F60718");
        ini.addElement("[END]");
        ini.WriteFileEnd();

        // Index 1 selects the second [START]…[END] block, so it returns 2500 and the field55
        // value, not the first record's 1500.
        HashMap<String, String> second = RWIniFile.getOfflineRecord(1, path);
        assertEquals("000000002500", second.get("field4"));
        assertEquals("9F2608A1B2C3D4E5F60718", second.get("field55"));
        assertEquals(2, RWIniFile.getOfflineRecordCount(path));
    }

}
