/*
 * Static helpers for 3DES encryption to Base64 text and back, both keyed by a string that is
 * hashed into a 24-byte key, plus an MD5 hex digest.
 */
package bradaza.core.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密工具：3DES加解密和MD5摘要。
 */
public final class EncryptUtils {

    /**
     * 3DES加密，密文为Base64字符串，可直接放在cookie和http头中。
     * @param text 明文
     * @param key 任意长度的密钥字符串，由其SHA-256摘要的前24字节构成3DES密钥
     */
    public static String encrypt3Des(String text, String key) throws Exception {
        // ECB uses no IV, so the same text and key always give the same Base64 output.
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, create3DesKey(key));
        byte[] bytes = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * 3DES解密，密钥不对时抛出异常。
     */
    public static String decrypt3Des(String cipherText, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, create3DesKey(key));
        // Text that isn't valid Base64 fails in decode before the cipher runs.
        byte[] bytes = cipher.doFinal(Base64.getDecoder().decode(cipherText));
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * MD5摘要，32位小写十六进制。
     */
    public static String md5X2(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // %02x prints a negative byte as its unsigned value, for example -1 as "ff", so
                // each of the 16 bytes gives two digits and the result has 32 characters.
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (Exception ex) {
            // Wraps the checked lookup exception so callers need no throws clause.
            throw new IllegalStateException(ex);
        }
    }

    private static SecretKeySpec create3DesKey(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        // SHA-256 yields 32 bytes; copyOf keeps the first 24, which DESede reads as three 8-byte
        // DES keys.
        return new SecretKeySpec(Arrays.copyOf(digest, 24), "DESede");
    }
}
