/*
 * Round-trip tests for AESPlus, DESPlus and RSAPlus on mixed ASCII and Chinese text: each
 * encrypted form must differ from the input and decrypt back to it, and RSA must work in both key
 * directions at two key sizes.
 */
package dp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAKey;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;

public class CryptoTest {
    private static final String TEXT = "abc绿卡就是的飞机";

    @Test
    public void aesRoundTrip() {
        // Encrypts with an 18-character key string and decrypts with a 16-character one equal to
        // its first 16 characters, so the assertion holds only if AESPlus builds the same key from
        // both.
        AESPlus aes = new AESPlus("111111111111111199");
        String encrypted = aes.encrypt(TEXT);
        assertNotEquals(TEXT, encrypted);
        assertEquals(TEXT, new AESPlus("1111111111111111").decrypt(encrypted));
    }

    @Test
    public void desRoundTrip() {
        // One instance both encrypts and decrypts with an 8-character key string.
        DESPlus des = new DESPlus("11111111");
        String encrypted = des.encrypt(TEXT);
        assertNotEquals(TEXT, encrypted);
        assertEquals(TEXT, des.decrypt(encrypted));
    }

    @Test
    public void rsaRoundTripsInBlocksBothWaysWith2048BitAndOld1024BitKeys() throws Exception {
        // Every key initKey returns must have a 2048-bit modulus.
        Map<String, Key> keys = RSAPlus.initKey();
        for (Key key : keys.values()) {
            assertEquals(2048, ((RSAKey) key).getModulus().bitLength());
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair old = generator.generateKeyPair();
        // Ten copies of the text with a digit each give 10 × (3 + 7×3 + 1) = 250 UTF-8 bytes, more
        // than the 245 bytes one 2048-bit block takes under PKCS#1 v1.5 padding, so the round
        // trips need more than one block.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            text.append(TEXT).append(i);
        }
        String longText = text.toString();
        // The second instance gets a 1024-bit pair as Base64 of its standard encodings (X.509
        // public, PKCS#8 private), so keys made outside initKey must load too.
        for (RSAPlus rsa : new RSAPlus[] {new RSAPlus(RSAPlus.getPublicKey(keys), RSAPlus.getPrivateKey(keys)),
                new RSAPlus(Base64.encodeBase64String(old.getPublic().getEncoded()), Base64.encodeBase64String(old.getPrivate().getEncoded()))}) {
            assertEquals(longText, rsa.decryptByPrivateKey(rsa.encryptByPublicKey(longText)));
            // Checks the reverse direction too: encrypt with the private key, decrypt with the
            // public one.
            assertEquals(longText, rsa.decryptByPublicKey(rsa.encryptByPrivateKey(longText)));
        }
    }

    @Test(expected = RuntimeException.class)
    public void rsaWithoutTheKeyFails() {
        Map<String, Key> keys = RSAPlus.initKey();
        // With the private key null, encrypting by private key must end in a RuntimeException.
        new RSAPlus(RSAPlus.getPublicKey(keys), null).encryptByPrivateKey(TEXT);
    }
}
