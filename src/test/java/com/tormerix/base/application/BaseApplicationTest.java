package com.tormerix.base.application;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.pos.sdk.accessory.PosAccessoryManager;
import com.tormerix.services.ServiceManager;
import com.tormerix.utils.BCDHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The manifest's Application starts the device services; their init sets the SP clock to the
 * system time.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @Test
    public void theApplicationIsTheAppAndInitSetsAWrongSpClockToTheSystemTime() {
        assertSame(RuntimeEnvironment.getApplication(), BaseApplication.getApp());
        PosAccessoryManager.getDefault().setDateTime(new byte[]{0x20, 0x01, 0x01, 0x00, 0x00, 0x00});

        String before = new SimpleDateFormat("yyMMddHHmm").format(new Date());
        ServiceManager.getInstence().init(BaseApplication.getApp());
        String after = new SimpleDateFormat("yyMMddHHmm").format(new Date());

        String sp = BCDHelper.bcdToString(PosAccessoryManager.getDefault().getDateTime(), 0, 5);
        assertTrue(sp, Arrays.asList(before, after).contains(sp));
    }

    @Test
    public void forceinitRebuildsTheServicesOnTheContextItIsGivenThenSaysSo() throws Exception {
        final List<String> heard = new ArrayList<String>();
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public void sendBroadcast(Intent intent) {
                heard.add(intent.getAction() + " " + intent.getIntExtra("empty_line_cnt", 0));
            }
        };

        ServiceManager.getInstence().forceinit(context, () -> heard.add("done"));
        // the paper feed goes out as a broadcast on the printer's context
        ServiceManager.getInstence().getPrinter().PrintStep(4);

        assertEquals(Arrays.asList("done", "com.pos.action.PRINTER_PRINT_EMPTY_LINES 4"), heard);
        ServiceManager.getInstence().forceinit(RuntimeEnvironment.getApplication(), () -> { });
    }
}
