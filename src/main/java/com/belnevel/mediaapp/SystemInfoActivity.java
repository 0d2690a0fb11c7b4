/*
 * Shows six device-information lines, each a fixed label followed by the matching string extra
 * from the launching intent. onCreate inflates the layout, finds the six text views, builds each
 * labelled string and sets it in one pass, with no later updates.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import tv.sybedor.smotreshka.R;

public class SystemInfoActivity extends Activity{


    private TextView mOS;
    private TextView mOSVersion;
    private TextView mModelName;
    private TextView mFirmwareVersion;
    private TextView mKernelVersion;
    private TextView mMemoryClass;

    private String mOsString;
    private String mOsVersionString;
    private String mModelNameString;
    private String mFirmwareVersionString;
    private String mKernelVersionString;
    private String mMemoryClassString;


    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.com_tangible_games_system_info);

        // The lookups go through the decor view, so they only find these views because
        // setContentView has already run.
        mOS = (TextView) getWindow().getDecorView().findViewById(R.id.MEDIAAPP_OS);
        mOSVersion = (TextView) getWindow().getDecorView().findViewById(R.id.MEDIAAPP_OS_VERSION);
        mModelName = (TextView) getWindow().getDecorView().findViewById(R.id.MEDIAAPP_MODEL_NAME);
        mFirmwareVersion = (TextView) getWindow().getDecorView().findViewById(R.id.MEDIAAPP_FIRMWARE_VERSION);
        mKernelVersion = (TextView) getWindow().getDecorView().findViewById(R.id.MEDIAAPP_KERNEL_VERSION);
        mMemoryClass = (TextView) getWindow().getDecorView().findViewById(R.id.MEDIAAPP_MEMORY_CLASS);



        // Each extra is read under the same key that SystemSettingsWindowActivity.systemInfo
        // writes. A missing extra gives null, which string concatenation renders as the word null,
        // e.g. "X-Device-OS: null". A non-String value under the key would make the cast throw
        // ClassCastException.
        mOsString = "X-Device-OS: " + (String) (this.getIntent().getSerializableExtra("Os"));
        mOsVersionString = "X-Device-OS-Version: " + (String) (this.getIntent().getSerializableExtra("OsVersion"));
        mModelNameString = "X-Device-Model-Name: " + (String) (this.getIntent().getSerializableExtra("ModelName"));
        mFirmwareVersionString = "X-Device-Firmware-Version: " + (String) (this.getIntent().getSerializableExtra("FirmwareVersion"));
        mKernelVersionString = "X-Device-Kernel-Version: " + (String) (this.getIntent().getSerializableExtra("KernelVersion"));
        mMemoryClassString = "X-Device-Android-Process-Memory: " + (String) (this.getIntent().getSerializableExtra("MemoryClass"));



        mOS.setText(mOsString);
        mOSVersion.setText(mOsVersionString);
        mModelName.setText(mModelNameString);
        mFirmwareVersion.setText(mFirmwareVersionString);
        mKernelVersion.setText(mKernelVersionString);
        mMemoryClass.setText(mMemoryClassString);

    }

}
