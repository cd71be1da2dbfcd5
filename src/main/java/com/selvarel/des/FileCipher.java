/*
 * Copies an input stream into a file. The whole stream is first buffered in memory, then
 * saveStream picks a path by whether key is null. Without a key, the bytes are written as they
 * are. With a key, the stream is read as UTF-8 hex text, DES-decrypted, and the resulting text is
 * written. Failures are printed, never thrown.
 */
package com.selvarel.des;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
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

public final class FileCipher {
    private static String decryptHexToText(String encrypMsg, Charset encoding, String key) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Hex string to bytes
        byte[] encryptedData;
        // Empty input leaves encryptedData null, which doFinal rejects with an exception.
        if (encrypMsg.length() <= 0) {
            encryptedData = null;
        } else {
            encryptedData = new byte[encrypMsg.length() / 2];
            for (int i = 0; i < encrypMsg.length() / 2; i++) {
                // Each pair of hex digits becomes one byte: "a5" gives 10<<4 + 5 = 165, stored as
                // (byte) -91.
                encryptedData[i] = (byte) (
                        (Integer.parseInt(encrypMsg.substring(i << 1, (i << 1) + 1), 16) << 4)
                                + Integer.parseInt(encrypMsg.substring((i << 1) + 1, (i << 1) + 2), 16)
                );
            }
        }

        // The same key bytes serve as the DES key and the CBC IV, so the key string must encode to
        // exactly 8 bytes.
        byte[] keyBytes = key.getBytes();
        IvParameterSpec ivParameterSpec = new IvParameterSpec(keyBytes);
        DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(desKeySpec);

        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
        byte[] decryptedData = cipher.doFinal(encryptedData);
        return new String(decryptedData, encoding);
    }

    /**
     * Encodes the string in the platform default charset and writes it to the named path,
     * replacing any existing file.
     */
    private static void writeText(String str, String name) throws IOException {
        final FileOutputStream fileOutputStream = new FileOutputStream(name);
        fileOutputStream.write(str.getBytes());
        fileOutputStream.flush();
        fileOutputStream.close();
    }

    private final static Charset UTF8_CHARSET = Charset.forName("UTF-8");

    public static void saveStream(File dstFi, InputStream inputStream, String key) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = inputStream.read(buffer)) != -1)
                bytes.write(buffer, 0, read);
            // A null key means no decryption: the buffered bytes reach the file unchanged.
            if (key == null) {
                final FileOutputStream fileOutputStream = new FileOutputStream(dstFi.getAbsolutePath());
                final String input = bytes.toString("UTF-8");
                final byte[] hexToBytes = bytes.toByteArray();
                fileOutputStream.write(hexToBytes);
                fileOutputStream.flush();
                fileOutputStream.close();
                return;
            }
            String encrypText = bytes.toString("UTF-8");
            String plainText = decryptHexToText(encrypText, UTF8_CHARSET, key);
            writeText(plainText, dstFi.getAbsolutePath());
        } catch (Exception e) {
            // A wrong key or malformed hex only prints a stack trace; the caller gets no signal,
            // and the target file may be absent.
            e.printStackTrace();
        }
    }

    /**
     * Unlike the null-key branch, this round-trips the bytes through a UTF-8 string, so invalid
     * UTF-8 sequences become replacement characters.
     */
    private static void saveStreamPlain(File dstFi, InputStream inputStream) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = inputStream.read(buffer)) != -1)
                bytes.write(buffer, 0, read);
            writeText(bytes.toString("UTF-8"), dstFi.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
