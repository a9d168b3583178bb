/*
 * Encrypts text to Base64 and decrypts such Base64 back to text, using one fixed AES key shared by
 * both methods, with UTF-8 on the plain side.
 */
package la.yuyu.common;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with Base64 (NO_WRAP) text, used both ways on requests and responses.
 */
public class AESCoder {
    private static final String ALGORITHM = "AES/ECB/PKCS5Padding";
    private static final byte[] KEY = "ApnKxcvMmuWcx620".getBytes(Charset.forName("UTF-8"));
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encryptData(String data) throws Exception {
        // A new Cipher is created per call, since a Cipher instance holds state and must not be
        // shared between threads.
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        return Base64.encodeToString(cipher.doFinal(data.getBytes(UTF8)), Base64.NO_WRAP);
    }

    public static String decryptHttpRes(String data) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        // Input must be single-line Base64 of encryptData output under the same key; other input
        // may throw from decode or doFinal.
        return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), UTF8);
    }
}
