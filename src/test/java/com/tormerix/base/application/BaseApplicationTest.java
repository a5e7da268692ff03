package com.tormerix.base.application;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.tormerix.services.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** ServiceManager.forceinit rebuilds the device services on the context it is given. */
@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @Test
    public void forceinitRebuildsTheServicesOnTheContextItIsGivenThenSaysSo() throws Exception {
        final List<String> heard = new ArrayList<String>();
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public void sendBroadcast(Intent intent) {
                heard.add(intent.getAction() + " " + intent.getIntExtra("empty_line_cnt", 0));
            }
        };

        try {
            ServiceManager.getInstence().forceinit(context, () -> heard.add("done"));
            // the paper feed goes out as a broadcast on the printer's context
            ServiceManager.getInstence().getPrinter().PrintStep(4);

            assertEquals(Arrays.asList("done", "com.pos.action.PRINTER_PRINT_EMPTY_LINES 4"), heard);
        } finally {
            ServiceManager.getInstence().forceinit(RuntimeEnvironment.getApplication(), () -> { });
        }
    }
}
