/*
 * Signs data with HMAC-SHA1 under the given key, turning both strings into bytes with the platform
 * default charset, and returns the digest as lower-case hex.
 */
package SourceFile;

import javax.crypto.Mac;

import org.apache.commons.codec.digest.HmacAlgorithms;
import org.apache.commons.codec.digest.HmacUtils;

public class Hmac2 {
    public static String sign(String key, String data) {
        byte[] keyB = key.getBytes();
        Mac mac = HmacUtils.getInitializedMac(HmacAlgorithms.HMAC_SHA_1, keyB);
        mac.update(data.getBytes());
        return toHex(mac.doFinal());
    }

    private static String toHex(byte[] bytes) {
        StringBuilder signature = new StringBuilder(2 * bytes.length);
        for (byte aByte : bytes) {
            // Masking maps a negative byte to 0..255, e.g. -1 to 255, which gives "ff".
            int intVal = aByte & 0xff;
            if (intVal < 0x10) {
                // Pads single digits, so 10 becomes "0a"; the 20-byte digest always yields 40
                // characters.
                signature.append("0");
            }
            signature.append(Long.toString(intVal, 16));
        }
        return signature.toString();
    }
}
