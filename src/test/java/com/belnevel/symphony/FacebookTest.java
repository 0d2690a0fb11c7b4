/*
 * Tests the engine's Facebook bridge against a local GraphServer loaded from a JSON fixture, with
 * the SDK's LoginActivity and web dialogs run under Robolectric. Login goes through Authorize,
 * then the LoginActivity it starts, then a simulated redirect inside the dialog's web view;
 * finally the login screen's result goes back to MainActivity, whose onActivityResult passes it to
 * the active session. Each outcome reaches the engine as a call recorded in NativeEngine.CALLS
 * that carries the id 7 given to the constructor, and nextCall takes those calls oldest first. The
 * active session and its cached token are cleared before and after each test.
 */
package com.belnevel.symphony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belnevel.engine.NativeEngine;
import com.belnevel.mediaapp.MainActivity;
import com.facebook.LoginActivity;
import com.facebook.Session;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.facebook.GraphServer;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest
{
    private MainActivity mMain;
    private Facebook mFacebook;

    @Before
    public void start() throws Exception
    {
        // The local Graph server is started before any SDK request is made.
        GraphServer.start(new File("stubs/standin/facebook/graph.json"));
        // Makes sure no session from an earlier test is active when Authorize runs.
        Session.setActiveSession(null);
        NativeEngine.CALLS.clear();
        mMain = Robolectric.setupActivity(MainActivity.class);
        // Granted at install on a device: a normal permission that the manifest asks for.
        shadowOf(mMain.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // 7 is the id that each engine callback carries as its first argument.
        mFacebook = new Facebook(mMain, 7, true);
    }

    @After
    public void clearTokenCache()
    {
        // The SDK keeps its application context, and the token cached there, from test to test.
        if (Session.getActiveSession() != null)
        {
            Session.getActiveSession().closeAndClearTokenInformation();
        }
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the engine to get its next call, as requests complete on other threads. */
    private static String nextCall() throws Exception
    {
        // Polls for up to 500 rounds of 10 ms, idling the main looper each round, then removes the
        // oldest call; if none arrived, remove(0) throws.
        for (int i = 0; i < 500 && NativeEngine.CALLS.isEmpty(); i++)
        {
            Thread.sleep(10);
            idle();
        }
        return NativeEngine.CALLS.remove(0);
    }

    private static WebView webView(View view)
    {
        if (view instanceof WebView)
        {
            return (WebView) view;
        }
        // A depth-first search of the view tree for the first WebView; a view that is not a
        // ViewGroup ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    /** Facebook's page hands its result back by loading the dialog's redirect URL. */
    private static void redirect(String url)
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = webView(dialog.getWindow().getDecorView());
        // Hands the URL to the dialog's WebViewClient as if the page had navigated there, so the
        // dialog reads its result from it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        idle();
    }

    /** Authorize, then the login screen that it starts, which returns the page's result to MainActivity. */
    private void logIn(String redirectUrl)
    {
        mFacebook.Authorize();
        idle();
        // Authorize must start the SDK's LoginActivity for a result from MainActivity.
        Intent login = shadowOf(mMain).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, login);
        // The login screen needs a calling package, so it is set to the app's own before setup.
        shadowOf(controller.get()).setCallingPackage(mMain.getPackageName());
        Activity screen = controller.setup().get();
        redirect(redirectUrl);
        // The login screen's result code and intent are delivered to MainActivity as the answer to
        // the original request, which completes the session.
        shadowOf(mMain).receiveResult(login, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    @Test
    public void loginHandsTheTokenToTheEngineAndLogoutReportsIt() throws Exception
    {
        // Current time in seconds since the epoch, used to check the expiry the engine receives.
        long now = System.currentTimeMillis() / 1000;
        logIn("fbconnect://success#access_token=ann-token&expires_in=3600");
        String loggedIn = nextCall();
        assertTrue(loggedIn, loggedIn.startsWith("OnUserLoggedIn(7, ann-token, "));
        // The expiry is the last space-separated field before the closing parenthesis. It must
        // equal now plus expires_in 3600 within 60 seconds; for example, now 1000 expects about
        // 4600.
        long expiry = Long.parseLong(loggedIn.substring(loggedIn.lastIndexOf(' ') + 1, loggedIn.length() - 1));
        assertTrue(Math.abs(expiry - now - 3600) < 60);

        mFacebook.Logout();
        idle();
        assertEquals("OnUserLoggedOut(7)", nextCall());
    }

    @Test
    public void failedLoginAndNoSession() throws Exception
    {
        // Without a session, each request and dialog call returns false and sends nothing to the
        // engine; otherwise the next call would not be the cancellation.
        assertFalse(mFacebook.StartGettingSelf());
        assertFalse(mFacebook.StartGettingFriendsList(0));
        assertFalse(mFacebook.StartGettingObject("500"));
        assertFalse(mFacebook.PostToWall("", "", "", "", "", "", ""));
        assertFalse(mFacebook.ShowSendRequest("", "", "", ""));

        mFacebook.Authorize();
        idle();
        Intent login = shadowOf(mMain).getNextStartedActivityForResult().intent;
        // A cancelled login result reaches the engine as a cancellation flagged false; no session
        // opens, so StartGettingSelf still fails.
        shadowOf(mMain).receiveResult(login, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("OnUserCancelledLogin(7, false)", nextCall());
        assertFalse(mFacebook.StartGettingSelf());
    }

    @Test
    public void graphRequestsAnswerFromTheStandIn() throws Exception
    {
        logIn("fbconnect://success#access_token=ann-token&expires_in=3600");
        // Discards the OnUserLoggedIn call.
        nextCall();

        assertTrue(mFacebook.StartGettingSelf());
        assertEquals("OnReceivedSelf(7, Ann Smith, 100)", nextCall());

        assertTrue(mFacebook.StartGettingFriendsList(0));
        // Friends-list modes 0, 1 and 2 return different subsets of the fixture, with names and
        // ids in matching order.
        assertEquals("OnReceivedFriendsList(7, 0, [Alice Young, Bob Brown, Carl Diaz], [103, 101, 102])", nextCall());
        mFacebook.StartGettingFriendsList(1);
        assertEquals("OnReceivedFriendsList(7, 1, [Bob Brown], [101])", nextCall());
        mFacebook.StartGettingFriendsList(2);
        assertEquals("OnReceivedFriendsList(7, 2, [Alice Young, Carl Diaz], [103, 102])", nextCall());

        assertTrue(mFacebook.StartGettingObject("500"));
        String object = nextCall();
        assertTrue(object, object.startsWith("OnReceivedObject(7, 500, {") && object.contains("\"name\":\"Channel One\""));
        // An object id missing from the fixture is reported as a failure naming that id.
        mFacebook.StartGettingObject("999");
        assertEquals("OnFailedReceivingObject(7, 999)", nextCall());
    }

    @Test
    public void dialogsReportTheirResults() throws Exception
    {
        logIn("fbconnect://success#access_token=ann-token&expires_in=3600");
        nextCall();

        // A wall post opens a web dialog. A success redirect carrying a post id reports result 0,
        // while cancelling the dialog below reports 2.
        assertTrue(mFacebook.PostToWall("", "101", "http://example.invalid", "", "Watch", "", ""));
        idle();
        redirect("fbconnect://success?post_id=100_1");
        assertEquals("OnPostToWallFinished(7, 0)", nextCall());

        assertTrue(mFacebook.ShowSendRequest("Join", "", "101,102", ""));
        idle();
        // The request dialog returns its request id and the recipients as indexed to[] parameters,
        // percent-encoded as to%5B0%5D; the engine gets both ids as one list.
        redirect("fbconnect://success?request=42&to%5B0%5D=101&to%5B1%5D=102");
        assertEquals("OnSendRequestComplete(7, 42, [101, 102])", nextCall());

        mFacebook.PostToWall("", "", "", "", "Watch", "", "");
        idle();
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertEquals("OnPostToWallFinished(7, 2)", nextCall());

        mFacebook.ShowSendRequest("Join", "", "", "");
        idle();
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertEquals("OnSendRequestFailed(7)", nextCall());
        // Nothing is left over, so each dialog produced exactly one engine call.
        assertEquals(List.of(), NativeEngine.CALLS);
    }
}
