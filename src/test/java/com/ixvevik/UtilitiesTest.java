/*
 * Runs three groups of app utilities under Robolectric. The secData cipher is checked byte for
 * byte against the JDK's AES, and jsonReq against a local HTTP server. The Persian, civil and
 * Hijri converters and JDF are checked on fixed dates. The server field belongs to one test, and
 * stopServer shuts it after each test, so a failing test still frees its port. The get helper
 * turns jsonReq's callbacks into a blocking call by waiting on a latch.
 */
package com.ixvevik;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ixvevik.emSec.interfaces.secData;
import com.ixvevik.utils.calendar.CivilDate;
import com.ixvevik.utils.calendar.DateConverter;
import com.ixvevik.utils.calendar.IslamicDate;
import com.ixvevik.utils.calendar.PersianDate;
import com.ixvevik.utils.network.jsonReq;
import com.ixvevik.utils.persian.JDF;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's own utilities: the secure-link cipher, the JSON client, the calendars. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    private HttpServer server;

    @After
    public void stopServer() {
        // Only the HTTP test creates a server. stop(0) shuts it without waiting for exchanges in
        // progress.
        if (server != null)
            server.stop(0);
    }

    @Test
    public void secDataIsAesCbcWithZeroPaddedKeyAndText() throws Exception {
        // The text holds non-ASCII letters, so its UTF-8 form is longer than its char count: 33
        // ASCII bytes before the word, 10 for its five letters and 2 after make 45 bytes.
        String text = "{\"function\":\"validateLogin\",\"u\":\"کاربر\"}";
        byte[] utf8 = text.getBytes("UTF-8");
        secData cipher = new secData("short key");
        byte[] encrypted = cipher.encrypt(text);
        // Zero padding rounds the length up to whole 16-byte blocks: 45 bytes give (45 + 15) / 16
        // * 16 = 48.
        assertEquals((utf8.length + 15) / 16 * 16, encrypted.length);
        // decrypt takes the hex string that bytesToHex makes. Equality after new String shows the
        // trailing zero bytes are removed on the way back.
        assertEquals(new String(cipher.decrypt(secData.bytesToHex(encrypted)), "UTF-8"), text);

        // the same bytes from the JDK's AES with the key and the text padded with 0x00 and the IV "1234567890abcdef"
        Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
        // Arrays.copyOf pads with zero bytes, which is the padding the key and text must match.
        // NoPadding makes the JDK add nothing of its own.
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf("short key".getBytes("UTF-8"), 16), "AES"),
                new IvParameterSpec("1234567890abcdef".getBytes("US-ASCII")));
        // Byte-for-byte equality with a plain AES run pins the mode, the IV and both paddings at
        // once.
        assertArrayEquals(aes.doFinal(Arrays.copyOf(utf8, encrypted.length)), encrypted);

        // a 32-character key (device id, token) and a text of whole blocks: no block added
        secData longKey = new secData("0123456789abcdef0123456789ABCDEF");
        // With PKCS#5 padding the result would be 48 bytes. 32 shows that only missing bytes are
        // filled, so whole-block input is left as it is.
        assertEquals(32, longKey.encrypt("0123456789abcdef0123456789abcdef").length);
        assertEquals("0123456789abcdef0123456789abcdef",
                new String(longKey.decrypt(secData.bytesToHex(longKey.encrypt("0123456789abcdef0123456789abcdef"))), "UTF-8"));
        // bytesToHex writes two lowercase digits per byte, keeps leading zeros and treats 0xff as
        // unsigned.
        assertEquals("00ff10", secData.bytesToHex(new byte[]{0, (byte) 0xff, 0x10}));
    }

    @Test
    public void jsonReqAnswersOnAWorkerThreadWithResultOrError() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress below, so parallel
        // runs do not clash.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ok", reply(200, "{\"cities\":[9,2]}"));
        server.createContext("/fail", reply(500, "{\"result\":\"false\"}"));
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        Answer ok = get(base + "/ok");
        assertEquals(2, ok.result.getJSONArray("cities").length());
        // The callback must not come on the main looper thread. answer.thread records where it
        // ran.
        assertNotSame(Looper.getMainLooper().getThread(), ok.thread);

        Answer fail = get(base + "/fail");
        assertNull(fail.result);
        // A 500 reply goes to onError with no result, and the message starts with the status.
        assertTrue(fail.error.getMessage(), fail.error.getMessage().startsWith("HTTP 500"));

        // Nothing listens on loopback port 1, so the connection is refused and the error is an
        // IOException.
        Answer refused = get("http://127.0.0.1:1/nothing");
        assertTrue(refused.error instanceof java.io.IOException);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With Robolectric's connectivity shadow reporting no active network, the request ends in
        // onError with the app's fixed offline message, even though the server is still up.
        shadowOf(cm).setDefaultNetworkActive(false);
        Answer offline = get(base + "/ok");
        assertEquals("شما به اینترنت وصل نمی باشید", offline.error.getMessage());
    }

    @Test
    public void calendarsConvertKnownDatesAndMonthAndYearEnds() {
        // Each pair is checked in both directions. The cases sit on month boundaries, a Gregorian
        // year change, both ends of a Persian year and a Gregorian leap day.
        assertConverts(1395, 5, 17, 2016, 8, 7);
        assertConverts(1370, 1, 1, 1991, 3, 21);
        assertConverts(1395, 6, 31, 2016, 9, 21);
        assertConverts(1395, 7, 1, 2016, 9, 22);
        assertConverts(1395, 10, 11, 2016, 12, 31);
        assertConverts(1395, 10, 12, 2017, 1, 1);
        assertConverts(1395, 12, 30, 2017, 3, 20); // Esfand 30 of the leap year 1395
        assertConverts(1396, 1, 1, 2017, 3, 21);
        assertConverts(1396, 12, 29, 2018, 3, 20); // 1396 is not leap
        assertConverts(1397, 1, 1, 2018, 3, 21);
        assertConverts(1394, 12, 10, 2016, 2, 29);
        assertEquals("مرداد", new PersianDate(1395, 5, 17).getMonthName());

        // Hijri, tabular (civil) calendar: 1437 is a common year, its last month has 29 days
        IslamicDate hijri = DateConverter.civilToIslamic(new CivilDate(2016, 10, 2));
        assertEquals("1437/12/29", hijri.getYear() + "/" + hijri.getMonth() + "/" + hijri.getDayOfMonth());
        hijri = DateConverter.civilToIslamic(new CivilDate(2016, 10, 3));
        assertEquals("1438/1/1", hijri.getYear() + "/" + hijri.getMonth() + "/" + hijri.getDayOfMonth());
    }

    @Test
    public void jdfTakesAGregorianDateAndCountsWeekdaysFromMonday() {
        // JDF takes the Gregorian date. getIranianDate reports the Persian one as year/month/day
        // without zero padding.
        JDF sunday = new JDF(2016, 8, 7);
        assertEquals("1395/5/17", sunday.getIranianDate());
        assertEquals(6, sunday.getDayOfWeek());
        // previousDay(2) then nextDay(3) is a net move of one day. The weekday goes 6 - 2 = 4,
        // then (4 + 3) mod 7 = 0, and the Gregorian day goes from 7 to 8 within the month.
        sunday.previousDay(2);
        assertEquals(4, sunday.getDayOfWeek()); // Friday
        sunday.nextDay(3);
        assertEquals(0, sunday.getDayOfWeek()); // Monday
        assertEquals(2016, sunday.getGregorianYear());
        assertEquals(8, sunday.getGregorianMonth());
        assertEquals(8, sunday.getGregorianDay());
    }

    private static void assertConverts(int jy, int jm, int jd, int gy, int gm, int gd) {
        CivilDate civil = DateConverter.persianToCivil(new PersianDate(jy, jm, jd));
        // The message names the Persian date, so a failing case is easy to find. The expected
        // civil string is year/month/day without zero padding.
        assertEquals(jy + "/" + jm + "/" + jd, gy + "/" + gm + "/" + gd, civil.toString());
        PersianDate persian = DateConverter.civilToPersian(new CivilDate(gy, gm, gd));
        assertEquals(jy + "/" + jm + "/" + jd, persian.toString());
    }

    /**
     * Sends a fixed status and the UTF-8 body with its exact length. Closing the body stream ends
     * the exchange.
     */
    private static HttpHandler reply(final int status, final String body) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] bytes = body.getBytes("UTF-8");
                exchange.sendResponseHeaders(status, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        };
    }

    private static final class Answer {
        JSONObject result;
        Throwable error;
        Thread thread;
    }

    /**
     * Blocks until one callback fires or 15 seconds pass. On timeout the assertion fails the test
     * instead of returning an empty Answer.
     */
    private static Answer get(String url) throws Exception {
        final Answer answer = new Answer();
        final CountDownLatch done = new CountDownLatch(1);
        jsonReq request = new jsonReq(RuntimeEnvironment.getApplication(), 5000);
        request.setResponsListner(new jsonReq.responseEventListner() {
            @Override
            public void onComplet(JSONObject result) {
                answer.result = result;
                // Each callback records its thread before counting down. The latch release then
                // makes these fields visible to the waiting thread.
                answer.thread = Thread.currentThread();
                done.countDown();
            }

            @Override
            public void onError(Throwable throwable) {
                answer.error = throwable;
                answer.thread = Thread.currentThread();
                done.countDown();
            }
        });
        request.sendGetRequestTo(url, null);
        assertTrue("no answer from " + url, done.await(15, TimeUnit.SECONDS));
        return answer;
    }
}
