/*
 * Exercises RestClient's two request styles against Backend. sendPostReq returns a status and body
 * pair, while postRequestToServer returns only the body, with or without a JSON payload.
 */
package com.alrovio.alrovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrovio.alrovio.util.https.RestClient;

import org.json.JSONObject;
import org.json.JSONStringer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

    @Test
    public void postsAndGetsAgainstTheBackend() throws Exception {
        Harness.startBackend();
        RestClient client = RestClient.getInstance();
        JSONStringer login = new JSONStringer().object().key("mobile_no").value("9876543210")
                .key("user_password").value("asha123").endObject();

        // reply[0] holds the HTTP status as text, and reply[1] the body.
        String[] reply = client.sendPostReq("https://api.example/Registration/login", login);
        assertEquals("200", reply[0]);
        assertEquals("U1001", new JSONObject(reply[1]).getJSONObject("data").getString("unique_id"));
        // An unknown path still yields its status, 404, rather than an exception.
        assertEquals("404", client.sendPostReq("https://api.example/Registration/unknown", login)[0]);
        // With port 1 no answer comes, and the status reads "0" instead of an exception being
        // thrown.
        assertEquals("no answer", "0", client.sendPostReq("https://api.example:1/Registration/login", login)[0]);

        JSONStringer state = new JSONStringer().object().key("state").value("Maharashtra").endObject();
        // Three different hosts are asked here, and each answer must come from Backend for these
        // counts to hold.
        String cities = client.postRequestToServer("https://api.coinapp.example/Registration/City_List", state);
        assertEquals(2, new JSONObject(cities).getJSONArray("data").length());

        String news = client.postRequestToServer("https://service.example/News/select");
        assertTrue(new JSONObject(news).getBoolean("flag"));
        assertEquals(3, new JSONObject(news).getJSONArray("data").length());
    }
}
