/*
 * Starts the app under Robolectric with native graphics: the secure ANDROID_ID is seeded first,
 * the launcher activity is built, and the test expects the latest dialog to have a port field.
 * When the start.host property is set, the test fills the host and port fields and makes
 * AsyncTasks run inline. It then clicks the confirm button and, if another activity was started,
 * builds that activity and drops the dialog. show then draws the screen with any dialog centred
 * over it, prints the visible texts and writes the whole picture to a PNG file.
 */
package com.brivetia.Evoucher_PDV;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start in its host, Robolectric: the manifest's Application, then the launcher Splesh_screen.
 * Prints the texts the screen shows and writes a PNG of it (-Dstart.png, default target/screen.png).
 * With -Dstart.host and -Dstart.port it answers the first-run dialog with that back-end and shows the next screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {

    /** This device's id, which the first-run dialog shows as its IMEI and the back-end knows the terminal by. */
    static final String DEVICE_ID = "0123456789abcdef";

    @Test
    public void firstRunAsksForTheBackEnd() throws Exception {
        // The id is stored before the activity is built, so the screen can read it during its
        // setup.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        Activity screen = Robolectric.buildActivity(Splesh_screen.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("an empty database asks for host and port", dialog.findViewById(R.id.port));
        String host = System.getProperty("start.host");
        if (host != null) {
            ((EditText) dialog.findViewById(R.id.host)).setText(host);
            ((EditText) dialog.findViewById(R.id.port)).setText(System.getProperty("start.port"));
            // With the inline executor, the AsyncTask work the click starts runs on the calling
            // thread. idleMainLooper then runs whatever that work posted back to the main thread.
            ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
            dialog.findViewById(R.id.btn_yes).performClick();
            ShadowLooper.idleMainLooper();
            // This is null when the click started no activity, for example when the back-end did
            // not answer; the dialog then stays in the picture.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                // The same Intent is passed along, so any extras the first screen put in it reach
                // the next screen.
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                dialog = null;
            }
        }
        show(screen.getWindow().getDecorView(), dialog == null ? null : dialog.getWindow().getDecorView());
    }

    private static void show(View screen, View dialog) throws Exception {
        // Bitmap.createBitmap rejects a zero width or height, so the decor view must already have
        // been laid out by setup().
        Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(png);
        screen.draw(canvas);
        print(screen);
        if (dialog != null) {
            // The dialog is centred on the screen. For example, a 480x800 screen and a 400x300
            // dialog give an offset of (40, 250).
            canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
            print(dialog);
        }
        // The path defaults to target/screen.png. The quality argument has no effect on PNG, which
        // is lossless.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("start.png", "target/screen.png"))) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and edit fields are TextViews too, so their labels and contents also print,
        // depth first; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
