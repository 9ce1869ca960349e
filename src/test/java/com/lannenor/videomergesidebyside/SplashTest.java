/*
 * Runs the splash end to end against a local MockWebServer posing as the ads-config.example host.
 * A self-signed certificate for that host is put into a PKCS12 trust store named by the JVM's
 * javax.net.ssl properties. The https proxy properties send the app's HTTPS request to the mock as
 * a CONNECT tunnel. Tests share SharedPreferences "bdcPref" for saved ids and "consentpreff" for
 * the consent flag. The proxy properties and the default locale are put back after each test.
 */
package com.lannenor.videomergesidebyside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.util.Locale;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/** The splash as the launcher starts it, with the ids file served on this machine through an HTTPS proxy. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private MockWebServer proxy;
    /**
     * Kept so the locale can be restored, because tests switch the default between US and GERMANY.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void serveIdsFileThroughProxy() throws Exception {
        // The subject alternative name must equal the host the app requests, or TLS hostname
        // verification fails inside the tunnel.
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("ads-config.example").build();
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        // A KeyStore must be loaded, here as empty, before entries can be set.
        trustStore.load(null, null);
        trustStore.setCertificateEntry("ads-config", certificate.certificate());
        File trustFile = File.createTempFile("trust", ".p12");
        trustFile.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(trustFile)) {
            trustStore.store(out, "secret".toCharArray());
        }
        // JSSE reads these when the default SSL context is first built, so they must be set before
        // any HTTPS use in this JVM.
        System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");

        proxy = new MockWebServer();
        // The true flag makes the server answer a plain CONNECT first and then switch to TLS,
        // which is how a tunnelling proxy behaves.
        proxy.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true);
        proxy.start();
        System.setProperty("https.proxyHost", proxy.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(proxy.getPort()));
        // The US lies outside the consent stub's EEA list, so no consent dialog appears unless a
        // test changes the locale.
        Locale.setDefault(Locale.US);
    }

    @After
    public void stopProxy() throws Exception {
        proxy.shutdown();
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        Locale.setDefault(locale);
    }

    private void serve(MockResponse reply) {
        // The first response answers the CONNECT and upgrades the socket to TLS. The second
        // answers the request sent through the tunnel, so the order of the two enqueues matters.
        proxy.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END));
        proxy.enqueue(reply);
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static void startSplashAndWaitForMain() throws InterruptedException {
        final COM_IMPETUS_SplashActivity splash = Robolectric.buildActivity(COM_IMPETUS_SplashActivity.class).setup().get();
        // The splash finishes asynchronously, so this waits until some activity has been started
        // and then requires it to be the main screen.
        TestSupport.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(COM_IMPETUS_MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void replySetsKnownIdsKeepsSavedOnesAndOpensMain() throws Exception {
        prefs("bdcPref").edit().putString("banner_main", "saved_main").commit();
        // Entries are split by '#' and key from value by '$'. Here banner_preview becomes b1 and
        // pubid becomes p1, while "other" is not a known id and is dropped. banner_main is absent
        // from the reply, so its saved value must survive.
        serve(new MockResponse().setBody("banner_preview$b1#pubid$p1#other$x"));

        startSplashAndWaitForMain();

        // The first recorded request is the proxy CONNECT to port 443. The second is the GET sent
        // inside the tunnel.
        assertEquals("CONNECT ads-config.example:443 HTTP/1.1", proxy.takeRequest().getRequestLine());
        assertEquals("/com.lannenor.videomergesidebysidenew.txt", proxy.takeRequest().getPath());
        assertEquals("b1", COM_IMPETUS_SplashActivity.banner_preview);
        assertEquals("p1", COM_IMPETUS_SplashActivity.pubid);
        assertEquals("saved_main", COM_IMPETUS_SplashActivity.banner_main);
        assertEquals("11", COM_IMPETUS_SplashActivity.fullscreen_splash);
        SharedPreferences saved = prefs("bdcPref");
        assertEquals("b1", saved.getString("banner_preview", null));
        assertEquals("p1", saved.getString("pubid", null));
        assertEquals("saved_main", saved.getString("banner_main", null));
        assertFalse(saved.contains("other"));
        // Outside the EEA consent is never asked.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void notFoundReplyStillOpensMainWithSavedIds() throws Exception {
        prefs("bdcPref").edit().putString("pubid", "saved_pub").putString("banner_preview", "saved_preview").commit();
        // A 404 brings no ids, so the static fields must come from the values already saved in
        // prefs.
        serve(new MockResponse().setResponseCode(404));

        startSplashAndWaitForMain();

        assertEquals("saved_pub", COM_IMPETUS_SplashActivity.pubid);
        assertEquals("saved_preview", COM_IMPETUS_SplashActivity.banner_preview);
    }

    @Test
    public void consentIsAskedOnceInsideTheEea() throws Exception {
        // The stub consent SDK reads the default locale's country, and DE is in its EEA list, so
        // this launch shows the dialog.
        Locale.setDefault(Locale.GERMANY);
        serve(new MockResponse().setBody("pubid$p1"));
        final COM_IMPETUS_SplashActivity splash = Robolectric.buildActivity(COM_IMPETUS_SplashActivity.class).setup().get();
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(COM_IMPETUS_MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Answering the dialog saves isDone, which the second launch below relies on.
        assertTrue(prefs("consentpreff").getBoolean("isDone", false));

        // The dialog record is cleared so that any dialog seen next can only come from the second
        // launch.
        ShadowAlertDialog.reset();
        serve(new MockResponse().setBody("pubid$p1"));
        startSplashAndWaitForMain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
