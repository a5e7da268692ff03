package com.brivetia.Evoucher_PDV;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;

import com.brivetia.Evoucher_PDV.Printer.ConvertUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ConvertUtilTest {

    @Test
    public void pixelRowsBecomeHexThenRasterBytes() {
        assertEquals(Arrays.asList("80FF", "01"),
                ConvertUtil.binaryListToHexStringList(Arrays.asList("1000000011111111", "00000001")));
        assertArrayEquals(new byte[]{0x1D, 0x76, 0x30, 0x00, (byte) 0x80, (byte) 0xFF},
                ConvertUtil.hexList2Byte(Arrays.asList("1D763000", "80FF")));
    }

    @Test
    public void amountFilterKeepsTheResultWithinBounds() {
        InputFilter f = new InputFilterMinMax("0", "10000");
        // typing "5" after "100" gives 1005: kept; a further "0" gives 10050: refused
        assertNull(f.filter("5", 0, 1, new SpannableStringBuilder("100"), 3, 3));
        assertEquals("", f.filter("0", 0, 1, new SpannableStringBuilder("1005"), 4, 4));
        assertEquals("", f.filter("a", 0, 1, new SpannableStringBuilder("1"), 1, 1));
        // deleting everything is let through (TopUp turns "" into "0")
        assertNull(f.filter("", 0, 0, new SpannableStringBuilder("7"), 0, 1));
    }
}
