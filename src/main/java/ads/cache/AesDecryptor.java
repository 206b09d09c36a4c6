/*
 * Decrypts hex-encoded AES-CBC data with a key and IV given as strings. The constructor builds the
 * key, IV and cipher once, and decrypt re-initialises the cipher on every call before parsing the
 * hex and returning the raw plaintext bytes.
 */
package ads.cache;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {

    private IvParameterSpec iv;
    private SecretKeySpec key;
    private Cipher cipher;

    public AesDecryptor(String ivString, String keyString) {
        iv = new IvParameterSpec(ivString.getBytes());
        key = new SecretKeySpec(keyString.getBytes(), "AES");
        try {
            // NoPadding needs input that is a whole number of 16-byte blocks, and any padding in
            // the plaintext is returned as it is.
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    public static byte[] hexToBytes(String hex) {
        byte[] bytes = null;
        if (hex == null) {
            return bytes;
        }
        if (hex.length() < 2) {
            return bytes;
        }
        bytes = new byte[hex.length() / 2];
        int i = 0;
        while (i < bytes.length) {
            // Two hex digits make one byte, so "0aff" gives {10, -1}. An odd trailing digit is
            // ignored, and input shorter than two characters yields null.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            i++;
        }
        return bytes;
    }

    public byte[] decrypt(String code) throws Exception {
        if (code == null || code.length() == 0) {
            throw new Exception("Empty string");
        }

        try {
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            byte[] itm = cipher.doFinal(hexToBytes(code));
            return itm;
        } catch (Exception e) {
            throw new Exception("[decrypt] " + e.getMessage());
        }
    }

}
