/*
 * Tests the app's token handshake and secure request link against the running BackendServer.
 * fetchToken and send share one pattern: a listener writes its result into a small array, the
 * request starts, and waitFor polls until one slot is filled. call and failure then assert which
 * slot that was. The token is cached in masterApplication, so later tokenHelpers and the secure
 * link need getToken to have finished first.
 */
package net.zenroria.todayinthecity;

import com.ixvevik.utils.network.jsonReq;

import net.zenroria.todayinthecity.functions.tokenHelper;
import net.zenroria.todayinthecity.interfaces.tokenListener;
import net.zenroria.todayinthecity.masterActivities.masterApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's link to its backend (the stand-in), through the app's own tokenHelper, secData and jsonReq, with URLs
 * built as masterActivity.getSecureLink builds them.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendLinkTest extends AppTest {

    @Test
    public void tokenHandshakeThenEncryptedAndPlainFunctions() throws Exception {
        tokenHelper helper = new tokenHelper(app());
        String token = fetchToken(helper);
        // A handshake token has 32 characters; BackgroundJobsTest uses the same length to tell
        // that a token has arrived.
        assertEquals(32, token.length());
        assertEquals(token, ((masterApplication) app()).getToken());
        // a later helper gets the cached token at once, without a request
        final String[] cached = new String[1];
        tokenHelper later = new tokenHelper(app());
        later.setListener(listener(cached, null));
        // No waitFor here: with a token already held by masterApplication, the listener is
        // expected to be called before getToken returns.
        later.getToken();
        assertEquals(token, cached[0]);

        // With "encrypt" set to 1, the answer carries its payload as a string under "data", which
        // deCrypt turns back into a JSON object.
        JSONObject login = call(helper, new JSONObject().put("u", "demo").put("p", "demo1234")
                .put("encrypt", 1).put("function", "validateLogin"));
        JSONObject profile = helper.deCrypt(login.getString("data"));
        assertTrue(profile.getBoolean("result"));
        // userId comes back as a string, so it is parsed before the check that it is positive.
        assertTrue(Integer.parseInt(profile.getString("userId")) > 0);
        assertTrue(profile.getJSONObject("profile").has("firstname"));

        // No encrypt flag, so the answer's fields are read directly without deCrypt.
        JSONArray cities = call(helper, new JSONObject().put("function", "GetAllCityList")).getJSONArray("cities");
        boolean mashhad = false;
        for (int i = 0; i < cities.length(); i++)
            mashhad |= cities.getJSONObject(i).getString("city_id").equals("9");
        assertTrue(mashhad);
    }

    @Test
    public void wrongTokenOrUnknownFunctionReachesOnError() throws Exception {
        tokenHelper helper = new tokenHelper(app());
        fetchToken(helper);
        Throwable unknown = failure(helper, new JSONObject().put("function", "noSuchFunction"));
        // The failure message starts with the HTTP status, so a prefix check tells the cases
        // apart.
        assertTrue(unknown.getMessage(), unknown.getMessage().startsWith("HTTP 404"));

        ((masterApplication) app()).setToken("ABCDEFGHIJKLMNOPQRSTUVWXYZ012345");
        Throwable wrongToken = failure(new tokenHelper(app()), new JSONObject().put("function", "GetAllCityList"));
        assertTrue(wrongToken.getMessage(), wrongToken.getMessage().startsWith("HTTP 400"));
    }

    @Test
    public void tokenAnswerWithoutDataReachesError() throws Exception {
        final String[] token = new String[1];
        final Throwable[] error = new Throwable[1];
        // Only answers on the token path are rewritten; "data" is set to JSON null and other paths
        // pass unchanged.
        try (AutoCloseable noData = answersChanged((path, answer) -> {
            if (path.startsWith("/api/token/"))
                answer.put("data", JSONObject.NULL);
        })) {
            tokenHelper helper = new tokenHelper(app());
            helper.setListener(listener(token, error));
            helper.getToken();
            // Waits inside the try block so the proxy is still routing while the handshake runs.
            waitFor(() -> token[0] != null || error[0] != null);
        }
        // waitFor returned, so the error slot must have been filled; this checks that no token
        // came through as well.
        assertEquals(null, token[0]);
    }

    private String fetchToken(tokenHelper helper) throws Exception {
        final String[] token = new String[1];
        final Throwable[] error = new Throwable[1];
        helper.setListener(listener(token, error));
        helper.getToken();
        waitFor(() -> token[0] != null || error[0] != null);
        assertEquals(null, error[0]);
        return token[0];
    }

    private static tokenListener listener(final String[] token, final Throwable[] error) {
        return new tokenListener() {
            @Override
            public void newToken(String t) {
                token[0] = t;
            }

            @Override
            public void error(Throwable throwable) {
                error[0] = throwable;
            }
        };
    }

    /** The request as the app sends it: secure link of the JSON, answered through jsonReq's listener. */
    private Object[] send(tokenHelper helper, JSONObject request) throws Exception {
        // Slot 0 holds the result and slot 1 the error; exactly one is expected to be set.
        final Object[] answer = new Object[2];
        jsonReq req = new jsonReq(app());
        req.setResponsListner(new jsonReq.responseEventListner() {
            @Override
            public void onComplet(JSONObject result) {
                answer[0] = result;
            }

            @Override
            public void onError(Throwable throwable) {
                answer[1] = throwable;
            }
        });
        // The URL is the secure link resource, then the encrypted JSON, then "/deviceId/" and the
        // helper's unique id.
        req.sendGetRequestTo(app().getString(R.string.URL_Secure_Link) + helper.enCrypt(request.toString())
                + "/deviceId/" + helper.getUniqueId(), null);
        waitFor(() -> answer[0] != null || answer[1] != null);
        return answer;
    }

    private JSONObject call(tokenHelper helper, JSONObject request) throws Exception {
        Object[] answer = send(helper, request);
        assertEquals(null, answer[1]);
        return (JSONObject) answer[0];
    }

    private Throwable failure(tokenHelper helper, JSONObject request) throws Exception {
        Object[] answer = send(helper, request);
        assertEquals(null, answer[0]);
        return (Throwable) answer[1];
    }
}
