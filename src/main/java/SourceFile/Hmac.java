package SourceFile;

import com.twmacinta.util.MD5;

/**
 * HMAC over MD5 with a 64-byte block, returned as a hex string.
 */
public class Hmac {
    
    public static String hmac(String key, String message) {

        // Uses the platform default charset, so the same key can give different bytes on different
        // systems.
        byte keyb[] = key.getBytes();
        // Keys longer than the block are first hashed down to 16 bytes.
        if (keyb.length > 64) { // keys longer than b/8 get hashed
            MD5 md5 = new MD5();
            md5.Init();
            md5.Update(keyb);
            keyb = md5.Final();
        }

        byte k_ipad[] = new byte[64]; // inner padding - key XORd with ipad
        byte k_opad[] = new byte[64]; // outer padding - key XORd with opad
        
        int keylen = keyb.length;

        // Shorter keys are zero-padded to 64 bytes by the fresh arrays.
        System.arraycopy(keyb, 0, k_ipad, 0, keylen);
        System.arraycopy(keyb, 0, k_opad, 0, keylen);
            
        for (int i = 0; i < 64; i++) {
            k_ipad[i] ^= 0x36;
            k_opad[i] ^= 0x5c;
        }

        MD5 context = new MD5();

        context.Init();
        context.Update(k_ipad);
        context.Update(message);

        byte[] digest = context.Final();             // finish first (inner) pass

        context.Init();
        context.Update(k_opad);                // init context for second pass
        context.Update(digest);               // .. then inner pass result
        return context.asHex();
    }
}
