/*
 * Keeps transaction data as text lines of the form tag:value, and groups the lines of offline
 * files into records framed by [START] and [END] lines, numbered from zero in file order. The
 * instance methods form one write session: WriteFileInit opens a stream, addElement appends lines
 * to it, and WriteFileEnd flushes, syncs and closes it. The static methods work on whole files.
 * They count records, read one record into a list or map, append a framed record, and rewrite a
 * record. A rewrite copies the file to a fixed temporary file and renames that copy over the
 * original. Retry counts and the revoke flag live as tags inside records, and a separate file maps
 * vouchers to numeric flags.
 */
package com.tormerix.utils;

import com.tormerix.log.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class RWIniFile {
    private static String TAG = "RWIniFile";
    /**
     * Shared by WriteFileInit, addElement, WriteFileEnd and FileClose. It is null before a
     * session, after WriteFileEnd, or when opening failed, and in that case addElement writes
     * nothing.
     */
    private FileOutputStream file = null;

    public RWIniFile() {

    }

    /**
     * Opens path to append when bAppend is true, and truncates it otherwise. The result is 0 in
     * every case: an open failure is only printed and leaves file null.
     */
    public int WriteFileInit(String path, boolean bAppend) {
        LogUtil.i(getClass(), "WriteFileInit...");
        try {
            file = new FileOutputStream(path, bAppend);
            LogUtil.i(getClass(), "  file = " + file);
        } catch ( IOException e ) {
            e.printStackTrace();
        }
        return 0;
    }

    public int addElement(String tag) {
        // A bare carriage return ends the line. BufferedReader.readLine accepts "\r" as a
        // terminator, so ReadIniFile still returns these lines one by one.
        String wrdata = tag + "\r";

        try {
            if (file != null)
                file.write(wrdata.getBytes());
        } catch ( IOException e ) {
            e.printStackTrace();
        }

        return 0;
    }

    public int addElement(String tag, String val) {
        // For example, tag "amount" with val "100" gives amount:100. A val that itself contains
        // ':' comes back only up to its first colon when the map readers split the line.
        String wrdata = tag + ":" + val + "\r";

        try {
            if (file != null)
                file.write(wrdata.getBytes());
        } catch ( IOException e ) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Ends a session started by WriteFileInit; until it runs, the written bytes may still sit in
     * the stream.
     */
    public void WriteFileEnd() {
        try {
            if (file != null) {
                file.flush();
                // sync asks the operating system to push the flushed bytes to the storage device
                // before close.
                file.getFD().sync();
                file.close();
                // Clearing the field makes repeated calls harmless and lets a later WriteFileInit
                // start a fresh session.
                file = null;
            }
        } catch ( IOException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every line with its terminator stripped, including any [START] or [END] markers. It
     * returns null when the file cannot be opened, and the lines read so far when a later read
     * fails.
     */
    public ArrayList<String> ReadIniFile(String filename) {
        File file = null;
        BufferedReader reader = null;
        ArrayList<String> _listStr = new ArrayList<String>();
        try {
            file = new File(filename);
            if (file != null) {
                reader = new BufferedReader(new FileReader(file));
            }
            String tempLine;
            while ((tempLine = reader.readLine()) != null) {
                _listStr.add(tempLine);
            }
            reader.close();
        } catch ( FileNotFoundException e ) {
            return null;
        } catch ( IOException e ) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch ( IOException e1 ) {
                    e1.printStackTrace();
                }
            }

        }

        return _listStr;
    }

    // reads the lines of the record at index from an offline file
    public static ArrayList<String> ReadOfflineFile(int index, String filename) {

        File file = null;
        BufferedReader reader = null;
        // iCount is the zero-based number of the record being read. -1 means no [START] has been
        // seen yet, so any lines before the first marker are never returned.
        int iCount = -1;
        String tempLine;
        ArrayList<String> _listStr = new ArrayList<String>();
        try {
            file = new File(filename);
            if (file != null) {
                reader = new BufferedReader(new FileReader(file));
            }
            while ((tempLine = reader.readLine()) != null) {
                // Markers are never returned, and only [START] advances the counter. A line
                // sitting between [END] and the next [START] therefore still counts as part of the
                // previous record.
                if ("[START]".equals(tempLine)) {
                    iCount++;
                    continue;
                } else if ("[END]".equals(tempLine)) {
                    continue;
                }

                // Tracing index 1 over [START],a:1,[END],[START],b:2,[END],[START],c:3: a:1 is
                // skipped at count 0, b:2 is kept at count 1, and c:3 at count 2 ends the loop. An
                // index past the last record gives an empty list.
                if (iCount > index)
                    break;
                if (iCount >= index) {
                    _listStr.add(tempLine);
                } else {
                    continue;
                }
            }


            reader.close();
        } catch ( FileNotFoundException e ) {
            return null;
        } catch ( IOException e ) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch ( IOException e1 ) {
                    e1.printStackTrace();
                }
            }

        }

        return _listStr;
    }

    public static HashMap<String, String> getOrgSendData(String filename) {
        HashMap<String, String> fMap = new HashMap<String, String>();

        // The whole file is read rather than one record, so marker lines, which have no colon,
        // drop out at the split below.
        RWIniFile iniFile = new RWIniFile();
        ArrayList<String> listStr = iniFile.ReadIniFile(filename);
        if (listStr == null) {
            fMap = null;
        } else {
            if (listStr != null) {
                for ( int i = 0; i < listStr.size(); i++ ) {
                    // "field4:1000" becomes key field4 with value 1000. A line "tag:" splits into
                    // one element and is dropped, and for the same tag a later line overwrites an
                    // earlier one.
                    String valPair[] = listStr.get(i).split(":");
                    if (valPair.length >= 2)
                        fMap.put(valPair[0], valPair[1]);
                }

            }
            // remove field64 info
            fMap.remove("field64");
        }
        return fMap;
    }

    /**
     * Unlike getOrgSendData, this never returns null: a missing file or an index past the end
     * gives an empty map, minus field64.
     */
    public static HashMap<String, String> getOfflineRecord(int index, String filename) {
        LogUtil.i(RWIniFile.class, "getOfflineRecord...");

        HashMap<String, String> fMap = new HashMap<String, String>();

        RWIniFile iniFile = new RWIniFile();
        ArrayList<String> listStr = ReadOfflineFile(index, filename);

        if (listStr != null) {
            for ( int i = 0; i < listStr.size(); i++ ) {
                String valPair[] = listStr.get(i).split(":");
                // Empty values are skipped; "a::b" splits into a, empty, b, so that line adds
                // nothing.
                if (valPair.length > 1 && valPair[1] != null && valPair[1].length() > 0)
                    fMap.put(valPair[0], valPair[1]);
            }
        }
        fMap.remove("field64");
        return fMap;
    }

    /**
     * Returns the index of the first record whose tag value equals origvoucher, or -1 when there
     * is no match or no record. Each candidate re-reads the file through getOfflineRecord.
     */
    public static int getIndex(String tag, String origvoucher, String filename) {
        HashMap<String, String> fMap = new HashMap<String, String>();
        int index = -1;
        int totalNum = getOfflineRecordCount(filename);
        if (totalNum > 0) {
            int i = 0;
            for ( i = 0; i < totalNum; i++ ) {
                fMap = getOfflineRecord(i, filename);
                String voucher = fMap.get(tag);
                if (voucher != null && voucher.equals(origvoucher)) {
                    break;
                }
            }

            // i reaches totalNum only when no record broke out of the loop. For example, three
            // records with a match at record 1 return 1.
            if (i != totalNum)
                index = i;
        }

        return index;
    }

    /**
     * Copies the file line by line, ending each line with CRLF. Inside record index, a line
     * starting with tag: is replaced by tag:value. If the record has no such line, nothing is
     * added and the copy is otherwise identical.
     */
    public static int updateOfflineRecord(int index, String filename, String tag, String value) {
        LogUtil.i(RWIniFile.class, "updateOfflineRecord ... ");

        File file = null;
        FileWriter tmpfile = null;
        BufferedReader reader = null;
        int iCount = -1;
        try {
            file = new File(filename);
            // The temporary file has a fixed path shared with deleteOfflineRecord and is opened to
            // append. So these rewrites rely on the previous one having renamed it away, and they
            // must not run at the same time.
            tmpfile = new FileWriter("/data/data/com.android.cuppos_aidl/tempfile.dat", true);

            if (file != null) {
                reader = new BufferedReader(new FileReader(file));
            }
            String tempLine;

            while ((tempLine = reader.readLine()) != null) {
                // The counter advances before the comparison, so each [START] line is copied as
                // part of its own record.
                if ("[START]".equals(tempLine)) {
                    iCount++;
                }

                if (iCount != index) {
                    tmpfile.write(tempLine);
                    tmpfile.write("\r\n");
                    continue;
                }
                // Matching on tag plus colon keeps a tag like "try" from touching a line such as
                // "tryCount:1".
                if (tempLine.startsWith(tag + ":")) {
                    tmpfile.write(tag + ":" + value);
                    tmpfile.write("\r\n");
                } else {
                    tmpfile.write(tempLine);
                    tmpfile.write("\r\n");
                }
            }

            reader.close();
            tmpfile.close();
        } catch ( FileNotFoundException e ) {
            return -1;
        } catch ( IOException e ) {
            e.printStackTrace();
            new File("/data/data/com.android.cuppos_aidl/tempfile.dat").delete();
            return -1;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (tmpfile != null) {
                    tmpfile.close();
                }
            } catch ( IOException e1 ) {
                e1.printStackTrace();
            }

        }
        // The original is deleted and the temp file renamed over it after both streams are closed,
        // so the rename sees the complete copy. A missing source or an IOException returns -1 and
        // leaves the original in place.
        file = new File(filename);
        file.delete();
        file = new File("/data/data/com.android.cuppos_aidl/tempfile.dat");
        file.renameTo(new File(filename));

        return 0;
    }


    /**
     * Only [START] lines are counted. A missing file gives 0, and a read error gives the number
     * counted so far.
     */
    public static int getOfflineRecordCount(String filename) {
        LogUtil.i(RWIniFile.class, "getOfflineRecordCount...");

        LogUtil.i(RWIniFile.class, "fileName = " + filename);
        File file = null;
        BufferedReader reader = null;
        int iCount = 0;
        try {
            file = new File(filename);
            if (file != null) {
                reader = new BufferedReader(new FileReader(file));
            }
            String tempLine;

            while ((tempLine = reader.readLine()) != null) {
                if ("[START]".equals(tempLine)) {
                    iCount++;
                    continue;
                }

            }

            reader.close();
        } catch ( FileNotFoundException e ) {
            return 0;
        } catch ( IOException e ) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch ( IOException e1 ) {
                e1.printStackTrace();
            }

        }

        return iCount;
    }

    /**
     * Uses the same copy-and-rename as updateOfflineRecord, but drops every line while the counter
     * equals index. That runs from the record's [START] up to the line before the next [START],
     * its [END] included. An index past the end rewrites the file unchanged.
     */
    public static int deleteOfflineRecord(int index, String filename) {
        File file = null;
        FileWriter tmpfile = null;
        BufferedReader reader = null;
        int iCount = -1;
        try {
            file = new File(filename);
            tmpfile = new FileWriter("/data/data/com.android.cuppos_aidl/tempfile.dat", true);

            if (file != null) {
                reader = new BufferedReader(new FileReader(file));
            }
            String tempLine;

            while ((tempLine = reader.readLine()) != null) {
                if ("[START]".equals(tempLine)) {
                    iCount++;
                }


                if (iCount != index) {
                    tmpfile.write(tempLine);
                    tmpfile.write("\r\n");
                }
            }

            reader.close();
            tmpfile.close();
        } catch ( FileNotFoundException e ) {
            return -1;
        } catch ( IOException e ) {
            e.printStackTrace();
            new File("/data/data/com.android.cuppos_aidl/tempfile.dat").delete();
            return -1;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (tmpfile != null) {
                    tmpfile.close();
                }
            } catch ( IOException e1 ) {
                e1.printStackTrace();
            }

        }
        file = new File(filename);
        file.delete();
        file = new File("/data/data/com.android.cuppos_aidl/tempfile.dat");
        file.renameTo(new File(filename));

        return 0;
    }

    /**
     * Moves one record from srcfilename to the end of dstfilename. The record is read before the
     * delete, because the delete renumbers the later records. An index past the end reads an empty
     * list, leaves the source as it was and appends an empty [START],[END] record to the
     * destination.
     */
    public static int AddRecordToFailUploadFile(String srcfilename, int index, String dstfilename) {
        if (index < 0) {
            return -1;
        } else {
            ArrayList<String> _strList = ReadOfflineFile(index, srcfilename);
            // Null only when the source cannot be opened, and then neither file is touched.
            if (_strList == null)
                return -1;
            deleteOfflineRecord(index, srcfilename);
            AddRecordToFile(_strList, dstfilename);
        }

        return 0;
    }

    /**
     * Writes one framed record at the end of filename, creating the file if it is absent, in the
     * layout that ReadOfflineFile and getOfflineRecordCount read back.
     */
    public static int AddRecordToFile(ArrayList<String> _listStr, String filename) {
        FileWriter tmpfile = null;
        int i = 0;
        try {
            tmpfile = new FileWriter(filename, true);
            tmpfile.write("[START]");
            tmpfile.write("\r\n");
            for ( i = 0; i < _listStr.size(); i++ ) {
                String tempLine = _listStr.get(i);
                tmpfile.write(tempLine);
                tmpfile.write("\r\n");
            }
            tmpfile.write("[END]");
            tmpfile.write("\r\n");
            tmpfile.close();
        } catch ( FileNotFoundException e ) {
            return -1;
        } catch ( IOException e ) {
            e.printStackTrace();
        } finally {
            try {
                if (tmpfile != null)
                    tmpfile.close();
            } catch ( IOException e1 ) {
                e1.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Rotates the record queue so that index 0 holds the next record: A,B,C becomes B,C,A. The
     * read must come before the delete, because the delete shifts B into index 0.
     */
    public static int MoveFirstRecordToLast(String filename) {
        ArrayList<String> _strList;
        int index = 0;
        int iCount = getOfflineRecordCount(filename);
        // With no record there is nothing to move, and with exactly one record, removing and
        // re-appending it would leave the file as it was, so the rewrite is skipped.
        if (iCount > 1) {
            _strList = ReadOfflineFile(index, filename);
            deleteOfflineRecord(index, filename);
            AddRecordToFile(_strList, filename);
        }

        return 0;
    }

    /**
     * The three AddItemTo helpers each append one tag:value line, with no record framing, to their
     * own fixed file.
     */
    public static int AddItemToICScriptResultFile(String tag, String value) {
        String Item = tag + ":" + value;
        String filename = "/data/data/com.android.cuppos_aidl/ScriptResultoffline.dat";

        return AddItemToFile(Item, filename);
    }

    public static int AddItemToReverseFile(String tag, String value) {
        String Item = tag + ":" + value;
        String filename = "/data/data/com.android.cuppos_aidl/reverse.dat";

        return AddItemToFile(Item, filename);
    }

    public static int AddItemToQueryFile(String tag, String value) {
        String Item = tag + ":" + value;
        String filename = "/data/data/com.android.cuppos_aidl/query.dat";

        return AddItemToFile(Item, filename);
    }

    /**
     * Appends Item with CRLF and creates the file if it is absent. It returns -1 only when the
     * file cannot be opened, and 0 after a write error.
     */
    public static int AddItemToFile(String Item, String filename) {
        FileWriter tmpfile = null;
        try {
            tmpfile = new FileWriter(filename, true);
            // add item to the end.
            String tempLine = Item + "\r\n";
            tmpfile.write(tempLine);
            tmpfile.close();
        } catch ( FileNotFoundException e ) {
            return -1;
        } catch ( IOException e ) {
            e.printStackTrace();
        } finally {
            try {
                if (tmpfile != null)
                    tmpfile.close();
            } catch ( IOException e1 ) {
                e1.printStackTrace();
            }
        }

        return 0;

    }

    public static int getTryCount(int index, String filename) {
        // An empty map, from a missing file or index, leaves the count at 0. A non-numeric value
        // makes parseInt throw NumberFormatException.
        HashMap<String, String> hMap = getOfflineRecord(index, filename);
        int tryCount = 0;

        if (hMap.get("tryCount") != null) {
            tryCount = Integer.parseInt(hMap.get("tryCount"));
        }

        return tryCount;
    }

    /**
     * updateOfflineRecord only replaces an existing tryCount line. The record must already hold
     * one, or the new count is not stored.
     */
    public static int setTryCount(int index, String filename, int tryCount) {
        updateOfflineRecord(index, filename, "tryCount", "" + tryCount);

        return 0;
    }

    /**
     * A read-modify-write that makes two full passes over the file; a stored count of 2 becomes 3.
     */
    public static void IncreamemntTryCount(int index, String filename) {
        int tryCount = getTryCount(index, filename);
        tryCount++;
        setTryCount(index, filename, tryCount);
    }

    /**
     * Needs a stream opened by WriteFileInit. Unlike WriteFileEnd, it neither syncs nor resets
     * file, so a later WriteFileEnd would close it again.
     */
    public void FileClose() {
        try {
            file.close();
        } catch ( IOException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Sums the record counts of three offline files; a missing file counts as 0.
     */
    public static int offlineTransTotalNum() {
        LogUtil.i(RWIniFile.class, "offlineTransTotalNum...");

        int count_Mag = RWIniFile.getOfflineRecordCount("/data/data/com.android.cuppos_aidl/offline.dat");
        if (count_Mag < 0)
            count_Mag = 0;

        int count_IC = RWIniFile.getOfflineRecordCount("/data/data/com.android.cuppos_aidl/DCICGoffline.dat");
        if (count_IC < 0)
            count_IC = 0;

        int EPICNo = RWIniFile.getOfflineRecordCount("/data/data/com.android.cuppos_aidl/EPICGoffline.dat");
        if (EPICNo < 0)
            EPICNo = 0;

        int totalNum = count_Mag + count_IC + EPICNo;
        LogUtil.i(RWIniFile.class, "count_Mag = " + count_Mag);
        LogUtil.i(RWIniFile.class, "count_IC = " + count_IC);
        LogUtil.i(RWIniFile.class, "EPICNo = " + EPICNo);
        LogUtil.i(RWIniFile.class, "totalNum = " + totalNum);
        return totalNum;
    }

    /**
     * Reads the voucher-to-flag file written by addTradeInfoItem. It returns -1 when that file
     * cannot be opened, 0 when the voucher is absent, and otherwise the parsed flag.
     */
    public static int getField14Flag(String voucher) {
        File file = null;
        BufferedReader reader = null;

        String filename = "/data/data/com.android.cuppos_aidl/orgTradeInfo.dat";
        ArrayList<String> _listStr = new ArrayList<String>();
        try {
            file = new File(filename);
            if (file != null) {
                reader = new BufferedReader(new FileReader(file));
            }
            String tempLine;
            while ((tempLine = reader.readLine()) != null) {
                _listStr.add(tempLine);
            }
            reader.close();
        } catch ( FileNotFoundException e ) {
            return -1;
        } catch ( IOException e ) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch ( IOException e1 ) {
                    e1.printStackTrace();
                }
            }

        }
        HashMap<String, String> fMap = new HashMap<String, String>();
        if (_listStr != null) {
            for ( int i = 0; i < _listStr.size(); i++ ) {
                String valPair[] = _listStr.get(i).split(":");
                if (valPair.length > 1 && valPair[1] != null && valPair[1].length() > 0)
                    fMap.put(valPair[0], valPair[1]);
            }
        }

        // With lines "000123:0" then "000123:1", the later line wins and the method returns 1.
        String flag = fMap.get(voucher);
        if (flag == null)
            return 0;
        else
            return Integer.parseInt(flag);
    }

    // 添加原始交易数据
    public static void addTradeInfoItem(String voucher, String value) {
        LogUtil.i(RWIniFile.class, "WriteFileInit...");

        FileWriter file = null;
        try {
            // Each call opens the file to append, so repeated calls for one voucher add lines;
            // getField14Flag keeps the last.
            file = new FileWriter("/data/data/com.android.cuppos_aidl/orgTradeInfo.dat", true);
            LogUtil.i(RWIniFile.class, "  file = " + file);
        } catch ( IOException e ) {
            e.printStackTrace();
        }
        // A bare carriage return ends the line, as in addElement, and readLine in getField14Flag
        // splits on it.
        String wrdata = voucher + ":" + value + "\r";
        if (file != null) {
            try {
                file.write(wrdata);
            } catch ( IOException e ) {
                e.printStackTrace();
            }
        }
        try {
            if (file != null)
                file.close();
        } catch ( IOException e ) {
            e.printStackTrace();
        }
    }
    // 清除原始交易数据
    public static void cleanTradeInfo() {


        FileWriter file = null;
        try {
            // Opening without append truncates the file to zero length. Nothing is written, so the
            // close just leaves it empty.
            file = new FileWriter("/data/data/com.android.cuppos_aidl/orgTradeInfo.dat", false);
            LogUtil.i(RWIniFile.class, "  file = " + file);
        } catch ( IOException e ) {
            e.printStackTrace();
        }

        try {
            file.close();
        } catch ( IOException e ) {
            e.printStackTrace();
        }

    }
    public static String getRevokeFlag() {


        // Record 0 is the first framed record in the reverse file.
        HashMap<String, String> hMap = getOfflineRecord(0, "/data/data/com.android.cuppos_aidl/reverse.dat");

        // Null when the file, the record or the tag is missing, or when the stored value is empty.
        String flag = hMap.get("revoke");

        return flag;
    }

    public static void setRevokeFlag(String flag) {

        String filename = "/data/data/com.android.cuppos_aidl/reverse.dat";
        // Only an existing revoke line in record 0 changes. A flag of "" writes "revoke:", which
        // getRevokeFlag then reads back as null, and a null flag writes "revoke:null".
        updateOfflineRecord(0, filename, "revoke", flag);


    }
}
