/*
 * Lets the user edit a server address, a websocket server and a websocket port, and hands the
 * result to native code. The static show method packs eighteen strings into the launch intent, and
 * onCreate reads them back under the same keys, filling the three edit boxes with the current
 * values. The preset buttons copy the default, RC or production triple into those boxes. save
 * passes whatever the boxes then hold to the native onSave and closes the screen, and systemInfo
 * forwards the six device strings to SystemInfoActivity.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import tv.sybedor.smotreshka.R;

public class SystemSettingsWindowActivity extends Activity {

    /**
     * Default and current values as received. The preset buttons overwrite the current-value
     * fields, but typing in the boxes does not, so save reads the boxes rather than these fields.
     */
    private String mServerDefaultString;
    private String mServerString;
    private String mWebsocketServerDefaultString;
    private String mWebsocketServerString;
    private String mWebsocketPortDefaultString;
    private String mWebsocketPortString;

    /**
     * The RC and production triples are read once in onCreate and never changed, so pressing a
     * preset button again restores the same values.
     */
    private String mServerRCString;
    private String mWebsocketServerRCString;
    private String mWebsocketPortRCString;
    private String mServerProdString;
    private String mWebsocketServerProdString;
    private String mWebsocketPortProdString;

    /**
     * Device strings kept only to pass on to SystemInfoActivity in systemInfo.
     */
    private String mOs;
    private String mOsVersion;
    private String mModelName;
    private String mFirmwareVersion;
    private String mKernelVersion;
    private String mMemoryClass;

    private EditText mServer;
    private EditText mWebsocketServer;
    private EditText mWebsocketPort;
    private Button mSaveButton;
    private Button mCancelButton;

    private View mFocusedView = null;

    private static final String LOG_TAG = "SymphonyJava";

    /**
     * Call from any Context to open this screen. Each argument goes under its own extra key, and
     * those keys must match the ones onCreate reads exactly, or the field ends up null. The
     * default, RC and Prod values feed the preset buttons, the server, websocket server and port
     * fill the boxes, and the last six are only relayed to the info screen.
     */
    public static void show(Context context,
                            String serverDefaultHint,
                            String websocketServerDefaultHint,
                            String websocketPortDefaultHint,
                            String server,
                            String websocketServer,
                            String websocketPort,
                            String serverRCHint,
                            String websocketServerRCHint,
                            String websocketPortRCHint,
                            String serverProdHint,
                            String websocketServerProdHint,
                            String websocketPortProdHint,
                            String Os,
                            String OsVersion,
                            String ModelName,
                            String FirmwareVersion,
                            String KernelVersion,
                            String MemoryClass
                            )
    {
        final Intent intent = new Intent(context, SystemSettingsWindowActivity.class);
        intent.putExtra("ServerDefault", serverDefaultHint);
        intent.putExtra("WebsocketServerDefault", websocketServerDefaultHint);
        intent.putExtra("WebsocketPortDefault", websocketPortDefaultHint);
        intent.putExtra("Server", server);
        intent.putExtra("WebsocketServer", websocketServer);
        intent.putExtra("WebsocketPort", websocketPort);
        intent.putExtra("ServerRC", serverRCHint);
        intent.putExtra("WebsocketServerRC", websocketServerRCHint);
        intent.putExtra("WebsocketPortRC", websocketPortRCHint);
        intent.putExtra("ServerProd", serverProdHint);
        intent.putExtra("WebsocketServerProd", websocketServerProdHint);
        intent.putExtra("WebsocketPortProd", websocketPortProdHint);
        intent.putExtra("Os", Os);
        intent.putExtra("OsVersion", OsVersion);
        intent.putExtra("ModelName", ModelName);
        intent.putExtra("FirmwareVersion", FirmwareVersion);
        intent.putExtra("KernelVersion", KernelVersion);
        intent.putExtra("MemoryClass", MemoryClass);
        context.startActivity(intent);
    }

    /**
     * Implemented in native code. It receives the three box contents exactly as typed, with no
     * trimming or checks here, so an empty box arrives as an empty string.
     */
    public native void onSave(String server, String websocketServer, String websocketPort);

    public void save(View view)
    {
        String server = mServer.getText().toString();
        String websocketServer = mWebsocketServer.getText().toString();
        String websocketPort = mWebsocketPort.getText().toString();
        // onSave returns before finish runs, so the values are delivered before the screen closes.
        onSave(server, websocketServer, websocketPort);
        finish();
    }
    /**
     * Closes without calling onSave, so edits in the boxes are dropped.
     */
    public void cancel(View view)
    {
        finish();
    }

    /**
     * This method, set_rc and set_prod each overwrite all three boxes at once. For example, set_rc
     * followed by typing a new port and pressing save sends the RC server and RC websocket server
     * with the typed port.
     */
    public void set_defaults(View v)
    {
        mServerString = mServerDefaultString;
        mWebsocketServerString = mWebsocketServerDefaultString;
        mWebsocketPortString = mWebsocketPortDefaultString;
        mServer.setText(mServerString);
        mWebsocketServer.setText(mWebsocketServerString);
        mWebsocketPort.setText(mWebsocketPortString );
    }

    public void set_rc(View v)
    {
        mServerString = mServerRCString;
        mWebsocketServerString = mWebsocketServerRCString;
        mWebsocketPortString = mWebsocketPortRCString;
        mServer.setText(mServerString);
        mWebsocketServer.setText(mWebsocketServerString);
        mWebsocketPort.setText(mWebsocketPortString );
    }

    public void set_prod(View v)
    {
        mServerString = mServerProdString;
        mWebsocketServerString = mWebsocketServerProdString;
        mWebsocketPortString = mWebsocketPortProdString;
        mServer.setText(mServerString);
        mWebsocketServer.setText(mWebsocketServerString);
        mWebsocketPort.setText(mWebsocketPortString );
    }

    /**
     * Opens the info screen on top of this one, using the same six extra keys that
     * SystemInfoActivity reads.
     */
    public void systemInfo(View v)
    {
        final Intent intent = new Intent(this, SystemInfoActivity.class);
        intent.putExtra("Os", mOs);
        intent.putExtra("OsVersion", mOsVersion);
        intent.putExtra("ModelName", mModelName);
        intent.putExtra("FirmwareVersion", mFirmwareVersion);
        intent.putExtra("KernelVersion", mKernelVersion);
        intent.putExtra("MemoryClass", mMemoryClass);
        startActivity(intent);
    }



    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_tangible_games_system_settings_window);
        mServer = (EditText) getWindow().getDecorView().findViewById(R.id.MEDIAAPP_SERVER);
        mWebsocketServer = (EditText) getWindow().getDecorView().findViewById(R.id.MEDIAAPP_WEBSOCKET_SERVER);
        mWebsocketPort = (EditText) getWindow().getDecorView().findViewById(R.id.MEDIAAPP_WEBSOCKET_PORT);
        mSaveButton = (Button) getWindow().getDecorView().findViewById(R.id.MEDIAAPP_SYSTEM_SETTINGS_SAVE_BUTTON);
        mCancelButton = (Button) getWindow().getDecorView().findViewById(R.id.MEDIAAPP_SYSTEM_SETTINGS_CANCEL_BUTTON);

        // Extras are read with getSerializableExtra and cast to String; a key absent from the
        // intent yields null.
        mServerDefaultString = (String) (this.getIntent().getSerializableExtra("ServerDefault"));
        mWebsocketServerDefaultString = (String) (this.getIntent().getSerializableExtra("WebsocketServerDefault"));
        mWebsocketPortDefaultString = (String) (this.getIntent().getSerializableExtra("WebsocketPortDefault"));
        mServerString = (String) (this.getIntent().getSerializableExtra("Server"));
        mWebsocketServerString = (String) (this.getIntent().getSerializableExtra("WebsocketServer"));
        mWebsocketPortString = (String) (this.getIntent().getSerializableExtra("WebsocketPort"));
        mServer.setText(mServerString);
        mWebsocketServer.setText(mWebsocketServerString);
        mWebsocketPort.setText(mWebsocketPortString );

        // These are only stored here; nothing shows them until set_rc or set_prod copies one
        // triple into the boxes.
        mServerRCString = (String) (this.getIntent().getSerializableExtra("ServerRC"));
        mWebsocketServerRCString = (String) (this.getIntent().getSerializableExtra("WebsocketServerRC"));
        mWebsocketPortRCString = (String) (this.getIntent().getSerializableExtra("WebsocketPortRC"));
        mServerProdString = (String) (this.getIntent().getSerializableExtra("ServerProd"));
        mWebsocketServerProdString = (String) (this.getIntent().getSerializableExtra("WebsocketServerProd"));
        mWebsocketPortProdString = (String) (this.getIntent().getSerializableExtra("WebsocketPortProd"));

        mOs = (String) (this.getIntent().getSerializableExtra("Os"));
        mOsVersion = (String) (this.getIntent().getSerializableExtra("OsVersion"));
        mModelName = (String) (this.getIntent().getSerializableExtra("ModelName"));
        mFirmwareVersion = (String) (this.getIntent().getSerializableExtra("FirmwareVersion"));
        mKernelVersion = (String) (this.getIntent().getSerializableExtra("KernelVersion"));
        mMemoryClass = (String) (this.getIntent().getSerializableExtra("MemoryClass"));

    }

}
