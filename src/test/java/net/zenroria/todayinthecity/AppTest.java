/*
 * Shared base for the app's Robolectric tests. Before each test it starts a BackendServer once per
 * test class and keeps it in a static field, which the @AfterClass hook stops and clears. Helpers
 * drive the app the way a user would: they launch activities, click views by id or by shown text,
 * and run the full download through updateAll. Results are then polled with waitFor, which keeps
 * idling the main looper so callbacks posted from the app's background threads get delivered.
 * Other helpers read the server's private state by reflection, serve picked-image files through a
 * fake content provider, and route all HTTP through a local proxy that can rewrite JSON answers.
 */
package net.zenroria.todayinthecity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import net.zenroria.todayinthecity.functions.updateAll;
import net.zenroria.todayinthecity.interfaces.updateListener;

import org.junit.AfterClass;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the backend stand-in on the port that res/values/strings.xml names, and waiting helpers. */
public abstract class AppTest {
    /**
     * Fixed port that must agree with the app's backend URL resource. The app builds its requests
     * from that resource, not from this constant, so changing only this value leaves the app
     * calling a port nobody serves.
     */
    static final int BACKEND_PORT = 8087;
    /**
     * Static, so one server serves every test of a class; null means it is not started in this
     * sandbox, or was stopped.
     */
    static BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        // Only the first test of a class starts the server; later tests reuse the same instance.
        if (backend == null) {
            // On BindException the port is already held, so backend stays null and requests go to
            // whatever server holds the port. backendData() then fails its assertion rather than
            // reading some other object.
            try {
                backend = BackendServer.start(BACKEND_PORT);
            } catch (BindException alreadyRunning) {
                // started by an earlier test class in another sandbox
            }
        }
    }

    /** Each test class gets a fresh backend in its own sandbox. */
    @AfterClass
    public static void stopBackend() {
        // Clearing the field after stopping lets the next class's @Before start a new server.
        if (backend != null) {
            backend.stop();
            backend = null;
        }
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper and waits (threads of the app answer in the background) until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The 15-second deadline counts from the first call. Each pass idles the main looper
        // before testing, so the condition sees the effects of callbacks posted since the last
        // pass.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            // The condition is checked before the deadline, so a condition that turns true on the
            // last pass still returns normally; otherwise the test fails with "timed out".
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The short sleep gives the app's worker threads time to run before the next idle.
            Thread.sleep(20);
        }
    }

    /** The next activity that the app starts, after waiting for it. */
    protected Intent nextStarted() throws Exception {
        // getNextStartedActivity consumes the intent it returns, so the lambda stores the
        // successful result in this one-slot array instead of asking again.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent);
        // setup() runs the whole create-start-resume-visible sequence, so the returned activity
        // has its views laid out and ready to be clicked.
        return controller.setup().get();
    }

    protected static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        // performClick returns false when no click listener is set, which fails the assertion; an
        // unknown id throws NullPointerException one line earlier. The idle afterwards runs work
        // that the click posted.
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Object backendData() throws Exception {
        // Reads the server's private "data" field. It fails with a message when this sandbox did
        // not start the server, as in the BindException case.
        assertNotNull("backend stand-in not started in this sandbox", backend);
        return field(backend, "data");
    }

    /** One id list ("elikes", "clikes", ...) of a backend user, as the stand-in holds it now. */
    protected static Set<?> serverIds(int userId, String list) throws Exception {
        Object data = backendData();
        // Holds the data object's monitor while reading and copies the list into a new HashSet.
        // The caller gets a snapshot that later changes on the server do not alter. The int userId
        // is boxed to Integer for the lookup; an unknown id gives null, and field() then throws
        // NullPointerException.
        synchronized (data) {
            Object user = ((Map<?, ?>) field(data, "users")).get(userId);
            return new HashSet<>((Collection<?>) field(user, list));
        }
    }

    protected static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses, so a name
        // declared higher up throws NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The app's full download of the city, as Activity_Update runs it. */
    protected void download() throws Exception {
        // State is 0 while running, 1 after complete(), and -1 after error code -1. Other error
        // codes are ignored and leave the wait running until waitFor times out.
        final int[] state = {0};
        updateAll update = new updateAll(app());
        update.setUpdateListener(new updateListener() {
            public void getSuccessfully() { }
            public void error(int errorCode) { if (errorCode == -1) state[0] = -1; }
            public void complete() { state[0] = 1; }
            public void arraySize(int size) { }
            public void arrayIndex(int index) { }
            public void phaseComplete(int phase) { }
        });
        // The download answers through the listener later, so waitFor idles until the state leaves
        // 0. The assert then fails the test on -1.
        update.beginNewUpdateTAKEALL();
        waitFor(() -> state[0] != 0);
        assertEquals(1, state[0]);
    }

    protected static void clickText(Dialog dialog, String text) {
        // Searches the dialog's whole decor view, so both the dialog's own layout and its button
        // bar are covered.
        clickText(dialog.getWindow().getDecorView(), text);
    }

    /** Clicks the shown button (a clickable text view) whose text is exactly this. */
    protected static void clickText(View root, String text) {
        View v = button(root, text);
        assertNotNull("no button " + text, v);
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View button(View v, String text) {
        // A hidden view and everything under it is skipped, so matching text in an invisible or
        // gone branch is never clicked.
        if (!v.isShown())
            return null;
        // EditText extends TextView, so it is excluded explicitly; typed text equal to the label
        // cannot be taken for the button. The match is on the whole text, not a prefix.
        if (v instanceof TextView && !(v instanceof EditText) && v.isClickable() && ((TextView) v).getText().toString().equals(text))
            return v;
        // Depth-first search in child order; the first match wins.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = button(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Authority of the platform's media documents provider. Document URIs built with it resolve to
     * PickedImages once it is registered below.
     */
    static final String DOCUMENTS = "com.android.providers.media.documents";
    /**
     * Counter shared by every call in this class loader, so each pick gets a new document id: the
     * first call gives "image:1", the next "image:2".
     */
    private static int nextImage = 1;

    /** What the system's document picker answers when the user picks this picture file. */
    protected static Intent pickedImage(File picture) {
        // Registers the same provider under the documents authority and under "media". A lookup
        // the app makes through either authority lands in the same map.
        Robolectric.setupContentProvider(PickedImages.class, DOCUMENTS);
        Robolectric.setupContentProvider(PickedImages.class, "media");
        String id = String.valueOf(nextImage++);
        // For example, the third pick maps "3" to the file's absolute path, and the returned URI
        // carries the document id "image:3".
        PickedImages.files.put(id, picture.getAbsolutePath());
        return new Intent().setData(DocumentsContract.buildDocumentUri(DOCUMENTS, "image:" + id))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /**
     * The media store as the document picker leaves it: a picked document "image:<id>" and the
     * MediaStore row <id> both give the file path in the _data column.
     */
    public static class PickedImages extends ContentProvider {
        /**
         * Static and concurrent: every provider instance Robolectric creates shares it, and the
         * app's threads can read it.
         */
        static final Map<String, String> files = new java.util.concurrent.ConcurrentHashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The id is found in this order. First comes the first selection argument, for example
            // {"3"} gives "3". Next is the text after '=' in the selection, so "_id=3" gives "3".
            // Last is the part after the colon in the last path segment, so "image:3" gives "3". A
            // last segment with no colon throws ArrayIndexOutOfBoundsException.
            String id;
            if (selectionArgs != null && selectionArgs.length > 0)
                id = selectionArgs[0];
            else if (selection != null)
                id = selection.substring(selection.indexOf('=') + 1).trim();
            else
                id = uri.getLastPathSegment().split(":")[1];
            // Only the _data column is returned, whatever projection is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            // An unknown id gives an empty cursor rather than null, so the caller sees zero rows.
            if (files.containsKey(id))
                cursor.addRow(new Object[]{files.get(id)});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert gives null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** How answersChanged changes one JSON answer (status 200) of the backend; path is the request's. */
    protected interface AnswerChange {
        /**
         * May change answer in place; the changed object is what the app receives. If it throws,
         * the proxy sends the original body instead.
         */
        void change(String path, JSONObject answer) throws Exception;
    }

    /**
     * Until closed, the app's requests go through a proxy that hands each JSON answer of the backend
     * to change before passing it on; other answers pass as they came.
     */
    protected static AutoCloseable answersChanged(AnswerChange change) throws IOException {
        // Port 0 lets the system choose a free port. The backlog of 0 leaves the queue length to
        // the system default.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            // A proxied request carries an absolute URI, so toURL() gives the backend's own
            // address. NO_PROXY stops this forward from going back through the selector installed
            // below, which would loop. The forward uses the connection's default GET and copies no
            // request headers.
            HttpURLConnection to = (HttpURLConnection) exchange.getRequestURI().toURL().openConnection(Proxy.NO_PROXY);
            int status = to.getResponseCode();
            // getInputStream throws for status 400 and above, so error bodies come from
            // getErrorStream, which can return null.
            InputStream in = status < 400 ? to.getInputStream() : to.getErrorStream();
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // A null stream leaves the body empty.
            for (int n; in != null && (n = in.read(buffer)) != -1; )
                read.write(buffer, 0, n);
            byte[] body = read.toByteArray();
            // Only 200 answers are parsed. A body that is not a JSON object, or a change that
            // throws, falls through and is sent unchanged.
            if (status == 200) {
                try {
                    JSONObject answer = new JSONObject(new String(body, StandardCharsets.UTF_8));
                    change.change(exchange.getRequestURI().getPath(), answer);
                    body = answer.toString().getBytes(StandardCharsets.UTF_8);
                } catch (Exception notJson) {
                    // passed on as it came
                }
            }
            if (to.getContentType() != null)
                exchange.getResponseHeaders().set("Content-Type", to.getContentType());
            // In HttpServer a length of -1 means no body follows, while 0 would mean chunked; an
            // empty body therefore uses -1.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        proxy.start();
        // The previous default is kept so the returned closer can restore it.
        ProxySelector before = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every URI goes through the proxy, for all threads of the JVM, for as long as
                // this is open.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, proxy.getAddress()));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        // Restores the selector before stopping, so no new request picks the stopped proxy.
        // stop(0) does not wait for exchanges in progress.
        return () -> {
            ProxySelector.setDefault(before);
            proxy.stop(0);
        };
    }
}
