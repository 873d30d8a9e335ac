/*
 * Shared helpers for the Robolectric tests: one server replacement started lazily and reused by
 * every test, a loop that runs the main looper until a condition holds, and user steps built on
 * them, such as clicks that idle afterwards and reads of the next started screen. The server must
 * be started, through server or logIn, before any screen makes a call, since that sets the API
 * host requests go to. Reflection helpers reach private fields of screens and the server's handler
 * table.
 */
package com.quareto.sociax;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.model.ModelUser;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stub.server.Server;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the server replacement on a free loopback port, waiting for callbacks, and
 * the steps of a user (log in, click, read texts, rows and toasts). Each area's helper class extends
 * it with its own steps.
 */
public class TestHost {
    /**
     * Static, so every test in the JVM shares one server and its data.
     */
    private static Server server;

    /** Starts the server replacement once and points the app's API at it. */
    public static Server server() throws Exception {
        // Port 0 lets the system pick a free port; the URL then carries the port chosen.
        if (server == null) server = Server.start(0);
        // Set on every call, not only the first, so a test that pointed the host elsewhere gets it
        // back by calling this again.
        ApiCallbacks.host = server.url();
        return server;
    }

    /** Runs the main looper until the condition holds (worker threads post their results to it). */
    public static void until(Callable<Boolean> condition) throws Exception {
        // Fifteen seconds in all; the condition is checked after each idle, so one that already
        // holds returns without sleeping.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            // Fails the test once the deadline passes; the 20 ms sleep gives worker threads time
            // before the next idle.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Logs a seed user in as the app does after login. */
    public static ModelUser logIn(int uid) throws Exception {
        // Built from the server's own record for this uid, so the app's current user matches what
        // the server holds.
        ModelUser user = new ModelUser(server().user(uid));
        Quareto.setCurrentUser(user);
        Quareto.getCurrentSession().addUser(user, true);
        return user;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(View view) {
        // Idling after the click runs whatever the click posted to the main thread before the test
        // looks.
        view.performClick();
        idle();
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    public static String text(Activity activity, int id) {
        // The id must belong to a TextView or a subclass, or the cast throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static boolean toasted(String text) {
        idle();
        // Only the latest toast is compared; when none was shown the result is false, since equals
        // is called on the expected text.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    public static void expectToast(final String text) throws Exception {
        until(() -> toasted(text));
    }

    /** The next screen started (by the activity, or by the app when it is null), of the expected class. */
    public static Intent started(Activity activity, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so each started screen is seen
        // once; screens started from the application rather than an activity land in the
        // application's queue.
        Intent next = activity == null ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                : shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertTrue("started " + next.getComponent(), next.getComponent().getClassName().equals(screen.getName()));
        return next;
    }

    /** Row i of a list, laid out as on a phone screen. */
    public static View row(RecyclerView list, int i) {
        // Width 1080 exactly and height up to four screens of 1920, so the layout manager lays out
        // and binds the rows a test asks for; a row beyond that height has no view and fails the
        // assert below.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920 * 4, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        View row = list.getLayoutManager().findViewByPosition(i);
        assertNotNull("no row " + i, row);
        return row;
    }

    /** The server's handler of a mod/act call (a test swaps it for a reply a real server may give). */
    @SuppressWarnings("unchecked")
    public static Server.Handler handler(String mod, String act) throws Exception {
        // Handlers sit in a private map keyed "mod/act"; an unknown pair gives null.
        return ((java.util.Map<String, Server.Handler>) field(server(), "handlers")).get(mod + "/" + act);
    }

    /** A screen's private state that shows nowhere else. */
    public static Object field(Object screen, String name) throws Exception {
        // Walks up the class chain so a field declared in a base class is found too; the first
        // class declaring the name wins.
        for (Class<?> c = screen.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(screen);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** A picture file (a real PNG) as the camera, the gallery or the crop screen would leave it. */
    public static File picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        // A blank 40 by 30 RGB image written as PNG, so code that decodes the file gets a real
        // bitmap.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Stands in for the device's media scanner, which the platform asks to index a file a camera
     * is to write (an app targeting an old SDK hands the camera a file): the file stays as it is.
     */
    public static class MediaScanner extends ContentProvider {
        public static void install() {
            // Registers this provider under the media store's authority, so calls made to that
            // authority reach this class.
            Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        }

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            // Whatever the method, returns a file Uri built from the path argument, so the caller
            // gets back the very file it named.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Nothing else is answered: queries get null and changes report zero rows.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
