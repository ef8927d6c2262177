package app.core.common.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Response side of the protocol cipher (the scheme of app.crypto.AesCipher): Base64 text of a 16-byte
 * IV followed by AES/CBC/PKCS5Padding ciphertext, keyed by MD5 of the device id. Gives "" when the text
 * can't be read.
 */
public class MessageCipher {

    private final String deviceId;

    public MessageCipher(String deviceId) {
        this.deviceId = deviceId;
    }

    public String decrypt(String base64msgbody) {
        try {
            byte[] all = Base64.getMimeDecoder().decode(base64msgbody);
            byte[] key = MessageDigest.getInstance("MD5").digest(deviceId.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(all, 16)));
            return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
