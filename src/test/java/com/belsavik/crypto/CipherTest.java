package com.belsavik.crypto;

import static org.junit.Assert.assertArrayEquals;

import com.belsavik.e.crypto.CipherEngine;
import com.belsavik.tables.Tables;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * Checks the block cipher against the platform AES, the message round trip, and modPow against
 * BigInteger.
 */
public class CipherTest {

    @Test
    public void encryptsABlockAsAes256Does() throws Exception {
        // Seeded Random gives the same key and block on every run, so a failure repeats.
        byte[] key = new byte[32];
        byte[] block = new byte[16];
        new Random(1).nextBytes(key);
        new Random(2).nextBytes(block);

        AesCipher cipher = CipherFactory.create(false);
        cipher.setKey(key, null);
        byte[] actual = new byte[16];
        cipher.encryptBlock(block, 0, actual, 0);

        // ECB without padding encrypts the one block alone, the same unit encryptBlock produces.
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
        // A fresh cipher decrypts, so the round trip does not lean on state left in the encrypting
        // one.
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
        // Built only for its effect on the keys; the instance is not kept.
        new CipherEngine(keys);

        // The table is read as a long, then a word count and that many 4-byte words of modulus,
        // then the same for the exponent.
        DataInputStream table = new DataInputStream(new ByteArrayInputStream(Tables.SECOND_TABLE));
        table.readLong();
        byte[] modulus = new byte[4 * table.read()];
        table.readFully(modulus);
        byte[] exponent = new byte[4 * table.read()];
        table.readFully(exponent);

        BigInteger m = new BigInteger(1, modulus);
        byte[] block = new byte[128];
        new Random(4).nextBytes(block);
        block[0] = 5;
        // and a block whose reduction passes the modulus plus 5 in its top word
        BigInteger nearModulus = BigInteger.valueOf(5).shiftLeft(992).add(BigInteger.ONE)
                .multiply(BigInteger.ONE.shiftLeft(1024).modInverse(m)).mod(m);
        for (BigInteger value : new BigInteger[] {new BigInteger(1, block), nearModulus}) {
            byte[] actual = toBlock(value);
            // The 2 matches SECOND_TABLE's place in the list above, whose modulus and exponent are
            // read here.
            AesCipher.modPow(actual, 0, 2);
            assertArrayEquals(toBlock(value.modPow(new BigInteger(1, exponent), m)), actual);
        }
    }

    /**
     * Left-pads to 128 bytes and drops the sign byte toByteArray adds when the top bit is set, so
     * a 129-byte array loses its leading zero.
     */
    private static byte[] toBlock(BigInteger value) {
        byte[] bytes = value.toByteArray();
        byte[] block = new byte[128];
        int length = Math.min(128, bytes.length);
        System.arraycopy(bytes, bytes.length - length, block, 128 - length, length);
        return block;
    }
}
