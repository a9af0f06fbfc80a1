package com.rx.bluetooth.manager;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The open command of the door controller. The AES-128 key is the MD5 of the secret given to
 * setProjectId; a missing or placeholder ("YOUR_...") secret gives no key. The command is
 * {0xA5, 0x01, n, AES/ECB/PKCS5(len + random, len + card number)[n]} and, when checked, an XOR of all
 * bytes before it. The random is the one the door advertised (ORIGINAL_NUMBER).
 */
public class CommandUtil {
    public static final byte HEAD = (byte) 0xA5;
    public static final byte CMD_OPEN = 0x01;

    public static byte[] ORIGINAL_NUMBER;
    private static String sSecret;

    public static void setProjectId(String id) {
        sSecret = id;
    }

    public static byte[] generateAesKey() {
        if (sSecret == null || sSecret.isEmpty() || sSecret.startsWith("YOUR_")) {
            throw new IllegalStateException("no secret key configured for the door command");
        }
        try {
            return MessageDigest.getInstance("MD5").digest(sSecret.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] createCommandRequest(byte[] key, String cardNum, boolean needCheck) {
        byte[] random = ORIGINAL_NUMBER;
        if (random == null || random.length == 0) {
            throw new IllegalStateException("the door advertised no random");
        }
        byte[] card = (cardNum == null ? "" : cardNum).getBytes(StandardCharsets.US_ASCII);
        byte[] plain = new byte[2 + random.length + card.length];
        plain[0] = (byte) random.length;
        System.arraycopy(random, 0, plain, 1, random.length);
        plain[1 + random.length] = (byte) card.length;
        System.arraycopy(card, 0, plain, 2 + random.length, card.length);
        byte[] cipher;
        try {
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            cipher = aes.doFinal(plain);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        byte[] command = new byte[3 + cipher.length + (needCheck ? 1 : 0)];
        command[0] = HEAD;
        command[1] = CMD_OPEN;
        command[2] = (byte) cipher.length;
        System.arraycopy(cipher, 0, command, 3, cipher.length);
        if (needCheck) {
            byte check = 0;
            for (int i = 0; i < command.length - 1; i++) {
                check ^= command[i];
            }
            command[command.length - 1] = check;
        }
        return command;
    }
}
