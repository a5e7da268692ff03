package com.tormerix.base.application;

import com.pos.sdk.accessory.PosAccessoryManager;
import com.tormerix.services.ServiceManager;
import com.tormerix.utils.BCDHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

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
}
