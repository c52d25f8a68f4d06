/*
 * Same scheme as AESPlus but with DES: strings are encrypted in ECB mode with PKCS5 padding and
 * returned as Base64. One cipher per direction is built once in the constructor and reused by each
 * call.
 */
package dp.util;

import java.security.Key;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class DESPlus {
    private Cipher encryptCipher = null;
    private Cipher decryptCipher = null;

    public DESPlus(String password) {
        try {
            // DES needs exactly 8 key bytes, so the password bytes are cut or zero-padded to 8;
            // "11111111" in main fits exactly.
            byte[] keyBytes = Arrays.copyOf(password.getBytes(), 8);
            Key securekey = new SecretKeySpec(keyBytes, "DES");

            this.encryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            this.encryptCipher.init(Cipher.ENCRYPT_MODE, securekey);

            this.decryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            this.decryptCipher.init(Cipher.DECRYPT_MODE, securekey);
        } catch (Exception exp) {
            throw new RuntimeException(exp);
        }
    }

    public String encrypt(String strIn) {
        try {
            // strIn.getBytes() here and new String in decrypt both use the platform default
            // charset. Both sides must therefore run with the same charset for non-ASCII text such
            // as the sample in main.
            return Base64.encodeBase64String(this.encryptCipher.doFinal(strIn.getBytes()));
        } catch (Exception exp) {
            throw new RuntimeException(exp);
        }
    }

    public String decrypt(String strIn) {
        try {
            return new String(this.decryptCipher.doFinal(Base64.decodeBase64(strIn)));
        } catch (Exception exp) {
            throw new RuntimeException(exp);
        }
    }

    public static void main(String[] args) {
        String test = "abc绿卡就是的飞机";
        DESPlus des = new DESPlus("11111111");
        String test2 = des.encrypt(test);
        System.out.println(test2);
        System.out.println(des.decrypt(test2));
    }
}
