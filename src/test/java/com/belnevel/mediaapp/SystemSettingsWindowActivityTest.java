/*
 * Opens SystemSettingsWindowActivity through its static show method with four presets (defaults,
 * current, rc and prod), each made of a server, a websocket server and a port, followed by six
 * device strings. The tests check that the fields start from the current preset and that each
 * preset button refills all three fields. Save must hand the edited fields to the engine and close
 * the screen, while cancel closes it with no engine call. The info button must open
 * SystemInfoActivity with the six device lines.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.belnevel.engine.NativeEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.sybedor.smotreshka.R;

@RunWith(RobolectricTestRunner.class)
public class SystemSettingsWindowActivityTest
{
    private SystemSettingsWindowActivity mSettings;

    @Before
    public void open()
    {
        // NativeEngine.CALLS is static and shared between tests, so it is cleared before each one.
        NativeEngine.CALLS.clear();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Three-value groups of server, websocket server and port, in the order defaults, current,
        // rc and prod. Then come the OS, OS version, model, firmware, kernel and memory values.
        SystemSettingsWindowActivity.show(main,
                "def.server", "def.ws", "1000",
                "cur.server", "cur.ws", "2000",
                "rc.server", "rc.ws", "3000",
                "prod.server", "prod.ws", "4000",
                "Android", "15", "Pixel", "fw-1", "6.1", "256");
        mSettings = Robolectric.buildActivity(SystemSettingsWindowActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private String fields()
    {
        // Joins the three editable fields with spaces, so a single string checks a whole preset.
        return text(R.id.MEDIAAPP_SERVER) + " " + text(R.id.MEDIAAPP_WEBSOCKET_SERVER) + " " + text(R.id.MEDIAAPP_WEBSOCKET_PORT);
    }

    private String text(int id)
    {
        return ((TextView) mSettings.findViewById(id)).getText().toString();
    }

    private void click(int id)
    {
        mSettings.findViewById(id).performClick();
    }

    @Test
    public void presetsFillTheFieldsAndSaveHandsThemToTheEngine()
    {
        // The fields open on the current preset, not the defaults.
        assertEquals("cur.server cur.ws 2000", fields());
        click(R.id.MEDIAAPP_SYSTEM_SETTINGS_RC_BUTTON);
        assertEquals("rc.server rc.ws 3000", fields());
        click(R.id.MEDIAAPP_SYSTEM_SETTINGS_PROD_BUTTON);
        assertEquals("prod.server prod.ws 4000", fields());
        click(R.id.MEDIAAPP_SYSTEM_SETTINGS_DEFAULTS_BUTTON);
        assertEquals("def.server def.ws 1000", fields());

        ((TextView) mSettings.findViewById(R.id.MEDIAAPP_WEBSOCKET_PORT)).setText("8080");
        // Save sends the fields as they stand, including the hand-edited port 8080 instead of the
        // defaults preset's 1000.
        click(R.id.MEDIAAPP_SYSTEM_SETTINGS_SAVE_BUTTON);
        assertEquals("[onSave(def.server, def.ws, 8080)]", NativeEngine.CALLS.toString());
        assertTrue(mSettings.isFinishing());
    }

    @Test
    public void cancelSavesNothing()
    {
        click(R.id.MEDIAAPP_SYSTEM_SETTINGS_CANCEL_BUTTON);
        assertTrue(mSettings.isFinishing());
        assertTrue(NativeEngine.CALLS.isEmpty());
    }

    @Test
    public void systemInfoShowsTheSixDeviceLines()
    {
        click(R.id.MEDIAAPP_SYSTEM_SETTINGS_INFO_BUTTON);
        // The info button starts a new activity from the settings screen; its intent is built into
        // SystemInfoActivity and run to resumed.
        Intent intent = shadowOf(mSettings).getNextStartedActivity();
        Activity info = Robolectric.buildActivity(SystemInfoActivity.class, intent).setup().get();

        // Each line puts a header-style label in front of the device value passed to show.
        assertEquals("X-Device-OS: Android", ((TextView) info.findViewById(R.id.MEDIAAPP_OS)).getText().toString());
        assertEquals("X-Device-OS-Version: 15", ((TextView) info.findViewById(R.id.MEDIAAPP_OS_VERSION)).getText().toString());
        assertEquals("X-Device-Model-Name: Pixel", ((TextView) info.findViewById(R.id.MEDIAAPP_MODEL_NAME)).getText().toString());
        assertEquals("X-Device-Firmware-Version: fw-1", ((TextView) info.findViewById(R.id.MEDIAAPP_FIRMWARE_VERSION)).getText().toString());
        assertEquals("X-Device-Kernel-Version: 6.1", ((TextView) info.findViewById(R.id.MEDIAAPP_KERNEL_VERSION)).getText().toString());
        assertEquals("X-Device-Android-Process-Memory: 256", ((TextView) info.findViewById(R.id.MEDIAAPP_MEMORY_CLASS)).getText().toString());
    }
}
