package CydaZo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import javax.crypto.Cipher;
import javax.crypto.spec.ChaCha20ParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CryptoTest
{
    private static byte[] hex(String text)
    {
        return HexFormat.of().parseHex(text);
    }

    @Test
    void aesGcmEncryptsAndRefusesTamperedTag() throws Exception
    {
        AesAeadCipher cipher = new AesAeadCipher();
        byte[] data = "forty bytes of plain text in three parts".getBytes();
        byte[] aad = "header".getBytes();
        byte[] sealed = cipher.encrypt(data, aad);
        byte[] tag = cipher.getTag();
        assertEquals(16, tag.length);
        assertArrayEquals(data, cipher.decrypt(sealed, aad, tag));
        tag[0] ^= 1;
        assertThrows(CryptoException.class, () -> cipher.decrypt(sealed, aad, tag));
        tag[0] ^= 1;
        assertThrows(CryptoException.class, () -> cipher.decrypt(sealed, "other".getBytes(), tag));
        assertThrows(CryptoException.class, () -> cipher.decrypt(sealed, aad, Arrays.copyOf(tag, 12)));

        // GCM specification, test case 2
        cipher.setKey(new byte[16]);
        cipher.setIv(new byte[12]);
        assertArrayEquals(hex("0388dace60b6a392f328c2b971b2fe78"), cipher.encrypt(new byte[16], null));
        assertArrayEquals(hex("ab6e47d42cec13bdf53a67b21257bddf"), cipher.getTag());

        // the redirect server's certificate is never decoded
        assertThrows(CryptoException.class, () -> CipherUtil.decrypt(PropertyUtils.deriveKey(new byte[7]), "AAAA"));
    }

    @Test
    void cast128MatchesRfc2144() throws Exception
    {
        byte[] plain = hex("0123456789abcdef");
        byte[] key = hex("0123456712345678234567893456789a");
        assertArrayEquals(hex("238b4fe5847e44b2"), new CipherBlockTransform(key, null, 0, 0, 0).transform(plain));
        // 80-bit and 40-bit keys run 12 rounds
        assertArrayEquals(hex("eb6a711a2c02271b"),
            new CipherBlockTransform(hex("01234567123456782345"), null, 0, 0, 0).transform(plain));
        assertArrayEquals(hex("7ac816d16e9b302e"),
            new CipherBlockTransform(hex("0123456712"), null, 0, 0, 0).transform(plain));
        assertThrows(CryptoException.class, () -> new CipherBlockTransform(key, null, 0, 0, 0).transform(new byte[12]));
    }

    @Test
    void desKeystreamMatchesPublishedVectorAndJdk() throws Exception
    {
        byte[] key = hex("0123456789abcdef");
        byte[] iv = "Now is t".getBytes();
        // FIPS 81: "Now is t" encrypts to 3fa40e8a984d4815, the first OFB keystream block
        assertArrayEquals(hex("3fa40e8a984d4815"), new KeyedBlockCipher(key, iv, 0, 0, 0).transform(new byte[8], 0, 8));

        byte[] data = "twenty bytes of text".getBytes();
        KeyedBlockCipher cipher = new KeyedBlockCipher(key, iv, 0, 0, 0);
        byte[] out = new byte[20];
        System.arraycopy(cipher.transform(data, 0, 5), 0, out, 0, 5);
        System.arraycopy(cipher.transform(data, 5, 15), 0, out, 5, 15);
        Cipher jdk = Cipher.getInstance("DES/OFB/NoPadding");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(iv));
        assertArrayEquals(jdk.doFinal(data), out);
    }

    @Test
    void chaCha20MatchesRfc8439() throws Exception
    {
        byte[] key = hex("000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f");
        byte[] nonce = hex("000000090000004a00000000");
        byte[] block = new BlockCipherSource(key, nonce, 0, 0, 1, 0).transform(new byte[64], 0, 64);
        // RFC 8439 2.3.2
        assertEquals("10f1e7e4d13b5915500fdd1fa32071c4", HexFormat.of().formatHex(block, 0, 16));
        assertEquals("b5129cd1de164eb9cbd083e8a2503c4e", HexFormat.of().formatHex(block, 48, 64));

        byte[] data = new byte[100];
        BlockCipherSource source = new BlockCipherSource(key, nonce, 0, 0, 1, 0);
        byte[] out = new byte[100];
        System.arraycopy(source.transform(data, 0, 30), 0, out, 0, 30);
        System.arraycopy(source.transform(data, 30, 70), 0, out, 30, 70);
        Cipher jdk = Cipher.getInstance("ChaCha20");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ChaCha20"), new ChaCha20ParameterSpec(nonce, 1));
        assertArrayEquals(jdk.doFinal(data), out);
    }

    private static Certificate makeCertificate(Path dir, String name) throws Exception
    {
        File store = dir.resolve(name + ".p12").toFile();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
            "-alias", name, "-keyalg", "EC", "-dname", "CN=" + name, "-validity", "2", "-storetype", "PKCS12",
            "-keystore", store.getPath(), "-storepass", "secret").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore keyStore = KeyStore.getInstance(store, "secret".toCharArray());
        return keyStore.getCertificate(name);
    }

    @Test
    void platformValidatorChecksChainAgainstTrustStore(@TempDir Path dir) throws Exception
    {
        Certificate trusted = makeCertificate(dir, "trusted");
        Certificate stranger = makeCertificate(dir, "stranger");
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("trusted", trusted);

        List<String> lines = new ArrayList<>();
        TaskLog log = new TaskLog(2, lines::add);
        boolean[] trust = {false};
        new PlatformCertValidator(trustStore, ValidationMode.ChainAndHostname).validate(log, trusted.getEncoded(), null, trust);
        assertTrue(trust[0]);
        // a success is logged at level 4 only
        assertEquals(List.of(), lines);

        PlatformCertValidator strict = new PlatformCertValidator(trustStore, ValidationMode.ChainAndHostname);
        assertThrows(RuntimeException.class, () -> strict.validate(log, stranger.getEncoded(), null, trust));
        assertFalse(trust[0]);
        assertTrue(lines.get(1).contains("Accepted: false"), lines.toString());
        assertTrue(String.join("\n", lines).contains("CN=stranger"));

        new PlatformCertValidator(trustStore, ValidationMode.None).validate(null, stranger.getEncoded(), null, trust);
        assertTrue(trust[0]);
    }
}
