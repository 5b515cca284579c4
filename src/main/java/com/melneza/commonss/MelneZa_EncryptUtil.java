/*
 * Provides an MD5 hex digest and AES string encryption whose output round-trips through Base64.
 * MelneZa_encrypt and MelneZa_decrypt derive a 16-byte key from the given string, run the cipher,
 * and pick the java.util or android.util Base64 codec by API level. Any failure yields an empty
 * string instead of an exception.
 */
package com.melneza.commonss;

import android.os.Build;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MelneZa_EncryptUtil
{
    public static String getMD5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(input.getBytes());
            BigInteger number = new BigInteger(1, messageDigest);
            String hashtext = number.toString(16);
            // BigInteger drops leading zero digits, so this pads back to MD5's 32 hex characters;
            // a digest whose first byte is 0x0a prints as 31 characters starting with "a" and gets
            // one "0" prepended.
            while (hashtext.length() < 32) {
                hashtext = "0" + hashtext;
            }
            return hashtext;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static String MelneZa_encrypt(String data, String key)
    {
        try
        {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            SecretKeySpec secretKeySpec = new SecretKeySpec(MelneZa_generateKey(key), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            byte[] encryptedData = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            // java.util.Base64 exists only from API 26; older devices use android.util.Base64 with
            // NO_WRAP, so both paths produce a single line with no line breaks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                return Base64.getEncoder().encodeToString(encryptedData);
            }
            else
            {
                return android.util.Base64.encodeToString(encryptedData, android.util.Base64.NO_WRAP);
            }
        }
        catch (Exception e)
        {
            // Callers must treat "" as failure: a null or short key, null data, or any cipher
            // error all end here.
            return "";
        }
    }

    public static String MelneZa_decrypt(String encryptedData, String key)
    {
        try
        {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            SecretKeySpec secretKeySpec = new SecretKeySpec(MelneZa_generateKey(key), "AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            byte[] decodedBytes;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                decodedBytes = Base64.getDecoder().decode(encryptedData);
            }
            else
            {
                decodedBytes = android.util.Base64.decode(encryptedData, android.util.Base64.NO_WRAP);
            }
            // A wrong key or altered input usually fails padding here, and the caught exception
            // returns "".
            byte[] decryptedData = cipher.doFinal(decodedBytes);
            return new String(decryptedData, StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Uses exactly the first 16 UTF-8 bytes of the key, giving AES-128, and ignores any bytes past
     * 16. A key under 16 bytes, or a null key, makes the copy throw, so an empty array is returned
     * and the cipher then rejects it.
     */
    private static byte[] MelneZa_generateKey(String key)
    {
        byte[] keyBytes = new byte[16];
        try
        {
            byte[] keySrcBytes = key.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(keySrcBytes, 0, keyBytes, 0, keyBytes.length);
        }
        catch (Exception e)
        {
            keyBytes = new byte[0];
        }
        return keyBytes;
    }
}
