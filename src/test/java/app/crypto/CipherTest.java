/*
 * Posts an encrypted request to a fresh replacement server and checks both directions. With
 * matching ids, the server answers errorCode 200 with a msgbody. MessageCipher for the same device
 * id turns that msgbody into JSON holding hot search words; for another id it gives an empty
 * string. A msg encrypted under another device's key gets errorCode 500 and an empty msgbody. Each
 * test gets its own server from the field initialiser, stopped after it.
 */
package app.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.core.common.crypto.MessageCipher;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stubs.server.ReplacementServer;

/** The protocol cipher both ways against the replacement server: AesCipher's msg is read there, its msgbody by MessageCipher. */
public class CipherTest {
    private final ReplacementServer server = ReplacementServer.start();

    @After
    public void stop() {
        server.stop();
    }

    /**
     * deviceId goes both into the encrypted body and into the plain envelope, while keyId alone
     * picks the AES key, so the two can be made to disagree.
     */
    private JsonObject post(String deviceId, String keyId) throws Exception {
        String inner = "{\"common\":{\"accessToken\":\"\",\"deviceId\":\"" + deviceId + "\"},\"user\":{},\"msgbody\":{}}";
        JsonObject envelope = new JsonObject();
        envelope.addProperty("deviceId", deviceId);
        envelope.addProperty("versionNumber", 1);
        envelope.addProperty("msg", new AesCipher(keyId).encrypt(inner.getBytes(StandardCharsets.UTF_8)));
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/wholeSaleApi/mobile/others/queryHotSearchWords").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            // The JSON envelope travels as the single form field requestMsg, URL-encoded so its
            // quotes and braces survive form encoding.
            out.write(("requestMsg=" + URLEncoder.encode(envelope.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // Even a rejected request comes back with HTTP 200; the outcome is carried in the body's
        // errorCode.
        assertEquals(200, c.getResponseCode());
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Test
    public void serverReadsTheRequestAndTheAppReadsTheReply() throws Exception {
        JsonObject reply = post("device-42", "device-42");
        assertEquals(200, reply.get("errorCode").getAsInt());
        String body = new MessageCipher("device-42").decrypt(reply.get("msgbody").getAsString());
        assertTrue(JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("hotSearchWords").size() > 0);
        assertEquals("", new MessageCipher("another-device").decrypt(reply.get("msgbody").getAsString()));
    }

    @Test
    public void requestKeyedByAnotherDeviceIsRejected() throws Exception {
        JsonObject reply = post("device-42", "another-device");
        assertEquals(500, reply.get("errorCode").getAsInt());
        assertEquals("", reply.get("msgbody").getAsString());
    }
}
