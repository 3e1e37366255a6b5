/*
 * Checks ExportKeys.getPublicKey. It must return the encoded public key of the tomcat entry of a
 * JKS keystore named .keystore in the working directory, as uppercase hex with two digits per
 * byte. The keystore is made with the JDK's keytool and deleted after each test. A second test
 * loads ExportKeys through Isolated with a settings file whose action is No and expects an empty
 * string.
 */
package com.cyvevex.sdk.utils;

import static org.junit.Assert.assertEquals;

import com.cyvevex.identikey.Isolated;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExportKeysTest {
    /**
     * Relative, so it resolves against the directory the tests run in.
     */
    private final Path keystore = Path.of(".keystore"); // filename in ExportKeys.properties

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void removeKeystore() throws Exception {
        Files.deleteIfExists(keystore);
    }

    @Test
    public void publicKeyOfTheConfiguredEntryInHex() throws Exception {
        // Runs keytool from the running JDK with the same alias, store type and password the
        // expected hex is read back with; inheritIO shows its output in the test log.
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "tomcat", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
                "-storetype", "JKS", "-keystore", keystore.toString(), "-storepass", "changeit", "-keypass", "changeit")
                .inheritIO().start();
        // A nonzero exit means keytool failed and the keystore does not exist.
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(keystore.toFile())) {
            store.load(in, "changeit".toCharArray());
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : store.getCertificate("tomcat").getPublicKey().getEncoded()) {
            // %02X keeps leading zeros: byte 0x0A gives 0A and byte -1 gives FF.
            hex.append(String.format("%02X", b));
        }
        assertEquals(hex.toString(), new ExportKeys().getPublicKey());
    }

    @Test
    public void actionNoExportsNothing() throws Exception {
        // The properties file goes under the package path inside the temporary folder, the root
        // that Isolated is given.
        Path settings = folder.getRoot().toPath().resolve("com/cyvevex/sdk/utils/ExportKeys.properties");
        Files.createDirectories(settings.getParent());
        Files.writeString(settings, "filename=missing.keystore\naction=No\n");
        Object keys = new Isolated(folder.getRoot().toPath()).create(ExportKeys.class.getName());
        // action=No must give an empty string even though missing.keystore is never created.
        assertEquals("", Isolated.call(keys, "getPublicKey"));
    }
}
