package com.belsavik.crypto;

import static org.junit.Assert.assertArrayEquals;

import com.belsavik.e.crypto.CipherEngine;
import com.belsavik.tables.Tables;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class CipherTest {

    @Test
    public void encryptsABlockAsAes256Does() throws Exception {
        byte[] key = new byte[32];
        byte[] block = new byte[16];
        new Random(1).nextBytes(key);
        new Random(2).nextBytes(block);

        AesCipher cipher = CipherFactory.create(false);
        cipher.setKey(key, null);
        byte[] actual = new byte[16];
        cipher.encryptBlock(block, 0, actual, 0);

        Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        assertArrayEquals(aes.doFinal(block), actual);
    }

    @Test
    public void decryptsWhatItEncrypts() throws Exception {
        CipherEngine engine = new CipherEngine(new Vector());
        byte[] key = new byte[32];
        new Random(3).nextBytes(key);
        byte[] message = "a message longer than one sixteen-byte block".getBytes(StandardCharsets.UTF_8);

        byte[] encrypted = engine.encryptMessage(key, message, CipherFactory.create(false));
        AesCipher decrypter = CipherFactory.create(false);
        decrypter.setKey(key, null);

        assertArrayEquals(message, engine.decryptMessage(encrypted, decrypter));
    }

    @Test
    public void modPowRaisesABlockToTheKeysExponent() throws Exception {
        Vector keys = new Vector();
        keys.add(Tables.FIRST_TABLE);
        keys.add(Tables.THIRD_TABLE);
        keys.add(Tables.SECOND_TABLE);
        new CipherEngine(keys);

        DataInputStream table = new DataInputStream(new ByteArrayInputStream(Tables.SECOND_TABLE));
        table.readLong();
        byte[] modulus = new byte[4 * table.read()];
        table.readFully(modulus);
        byte[] exponent = new byte[4 * table.read()];
        table.readFully(exponent);

        byte[] block = new byte[128];
        new Random(4).nextBytes(block);
        block[0] = 5;
        byte[] expected = new BigInteger(1, block)
                .modPow(new BigInteger(1, exponent), new BigInteger(1, modulus)).toByteArray();
        expected = Arrays.copyOfRange(expected, expected.length - 128, expected.length);

        AesCipher.modPow(block, 0, 2);
        assertArrayEquals(expected, block);
    }
}
