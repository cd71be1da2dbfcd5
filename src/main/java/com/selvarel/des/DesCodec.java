/*
 * Static DES helpers: one decrypts a byte array in CBC mode with PKCS5 padding, and the other
 * turns a hex string into the bytes it spells.
 */
package com.selvarel.des;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class DesCodec {
    // The key bytes serve as both the DES key and the CBC IV.
    private static byte[] decryptDes(byte[] encryptedData, String key) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // DESKeySpec uses the first 8 bytes, while the IV takes the whole array, and DES/CBC needs
        // an 8-byte IV. So the key must encode to exactly 8 bytes in the platform charset, or init
        // throws.
        byte[] keyBytes = key.getBytes();
        DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(keyBytes);
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(desKeySpec);
        Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
        // doFinal throws BadPaddingException when the padding check fails, for example with a
        // wrong key, and IllegalBlockSizeException when the input length is not a multiple of 8.
        return c.doFinal(encryptedData);
    }

    private static byte[] hexToBytes(String input) {
        int len = input.length();
        if (len <= 0)
            return null;

        byte[] result = new byte[len / 2];
        for (int i = 0; i < len / 2; i++) {
            // Characters 2i and 2i+1 form byte i: "3f" gives 3<<4 + 15 = 63. An odd trailing digit
            // is dropped, and a non-hex digit throws NumberFormatException.
            result[i] = (byte) (
                    (Integer.parseInt(input.substring(i << 1, (i << 1) + 1), 16) << 4)
                            + Integer.parseInt(input.substring((i << 1) + 1, (i << 1) + 2), 16)
            );
        }
        return result;
    }
}
