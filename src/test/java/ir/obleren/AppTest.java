package ir.obleren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import ir.obleren.server.Server;
import ir.obleren.storage.preference.SessionManager;
import ir.obleren.storage.preference.UserInformation;

/** Base of the job tests: the server replacement with its seed data, the seed user, and the host's looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The seed user: diet coach 1, workout coach 2, no subscription, no credit. */
    protected static final String USER = "09120000001";

    protected Application app;

    @Before
    public void startServer() {
        Server.start();
        Server.reset();
        app = RuntimeEnvironment.getApplication();
        // The host creates the providers of the manifest; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(PicassoProvider.class, "ir.obleren.com.squareup.picasso");
    }

    /** What RegisterSmsVerify and RegisterExpert leave behind for a known user, with the intro seen. */
    protected void signIn() {
        SessionManager session = new SessionManager(app);
        session.setLogin(true);
        session.setSeenIntro(true);
        UserInformation user = new UserInformation(app);
        user.setUsername(USER);
        user.setKeyCouchDietId(1);
        user.setKeyCouchExerciseId(2);
    }

    /** From here on every request of the app gets an error status (404), as from a failing server; Server.start() mends it. */
    protected static void serverAnswersErrors() {
        System.setProperty(Server.URL_PROPERTY, Server.start() + "down/");
    }

    /** From here on every request of the app fails as with no network (a closed loopback port); Server.start() mends it. */
    protected static void serverUnreachable() {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty(Server.URL_PROPERTY, "http://127.0.0.1:" + socket.getLocalPort() + "/fitness/");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the main looper, letting network answers land, until the condition holds (10 s at most). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            sleep(15);
        }
    }

    /** Runs the main looper for a while of real time, so that the answers of the requests sent so far land. */
    protected static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(15);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on, running the delayed tasks that fall due. */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static <A extends Activity> A launch(Class<A> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** The activity that `from` started last, launched as the host would; it must be of the given type. */
    protected static <A extends Activity> A next(Activity from, Class<A> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Plays the payment WebView's part, which loads nothing here: asks the server replacement for the page the
     * WebView was asked to load, and hands the page's redirect to the screen's WebViewClient. Returns the redirect.
     */
    protected static String followPaymentPage(WebView view) throws Exception {
        String url = shadowOf(view).getLastLoadedUrl();
        URI server = URI.create(Server.start());
        String script = url.substring("https://payments.example/fitness/".length(), url.indexOf('?'));
        URI page = URI.create(server + script + url.substring(url.indexOf('?')));
        HttpURLConnection http = (HttpURLConnection) page.toURL().openConnection();
        http.setInstanceFollowRedirects(false);
        assertEquals(302, http.getResponseCode());
        String location = http.getHeaderField("Location");
        http.disconnect();
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, location);
        return location;
    }

    /** Every shown text under a view, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
