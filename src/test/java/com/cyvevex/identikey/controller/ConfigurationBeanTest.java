/*
 * Checks how ConfigurationBean reads controller.properties. Each instance is built inside its own
 * Isolated class loader, whose only settings file comes from a temporary folder. The
 * ConfigurationBean singleton that other tests change is therefore never touched. Because the
 * isolated class differs from the one this test is compiled against, its values are read through
 * reflection with Isolated.call. Enum results are compared by their toString for the same reason.
 */
package com.cyvevex.identikey.controller;

import static com.cyvevex.identikey.Isolated.call;
import static org.junit.Assert.assertEquals;

import com.cyvevex.identikey.Isolated;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationBeanTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every call uses a new folder, so a settings file from one call cannot be seen by the next.
     */
    private Object configuration(String settings) throws Exception {
        Path root = folder.newFolder().toPath();
        // A null argument writes no file at all, which gives the missing-file case.
        if (settings != null) {
            // The file is placed at the package path under the folder, where Isolated.getResource
            // looks up names beginning with com/cyvevex/.
            Path file = root.resolve("com/cyvevex/identikey/controller/controller.properties");
            Files.createDirectories(file.getParent());
            Files.writeString(file, settings);
        }
        // Only the public no-argument constructor is used, and the object is then read solely
        // through its getters.
        return new Isolated(root).create(ConfigurationBean.class.getName());
    }

    @Test
    public void settingsFileSetsUrlsComponentsAndPasswordFormat() throws Exception {
        Object bean = configuration("soap.host.primary=  http://primary:1/  \nsoap.host.backup=http://backup:2/\n"
                + "component.type.administration=Admin\ncomponent.type.authentication=Auth\n"
                + "component.type.emvcap_authentication=Emv\ncomponent.type.signature=Sign\n"
                + "component.type.provisioning=Web\ncomponent.type.provisioning.dp4mobile=Mobile\n"
                + "component.type.provisioning.dp110=DP110\npassword.format=0\n");
        assertEquals("http://primary:1/", call(bean, "getPrimarySoapURL"));
        assertEquals("http://backup:2/", call(bean, "getBackupSoapURL"));
        assertEquals("Admin", call(bean, "getAdministrationComponent"));
        assertEquals("Auth", call(bean, "getAuthenticationComponent"));
        assertEquals("Emv", call(bean, "getEmvCapAuthenticationComponent"));
        assertEquals("Sign", call(bean, "getSignatureComponent"));
        assertEquals("Web", call(bean, "getProvisioningDP4WebComponent"));
        assertEquals("Mobile", call(bean, "getProvisioningDP4MobileComponent"));
        assertEquals("DP110", call(bean, "getProvisioningDP110Component"));
        // A password.format of 0 selects the combined format.
        assertEquals("CLEARTEXT_COMBINED", call(bean, "getPasswordFormat").toString());
    }

    @Test
    public void missingFileGivesDefaults() throws Exception {
        Object bean = configuration(null);
        // With no file present, the primary URL defaults to localhost:8888, the backup is empty
        // and the format is separate.
        assertEquals("http://localhost:8888", call(bean, "getPrimarySoapURL"));
        assertEquals("", call(bean, "getBackupSoapURL"));
        assertEquals("Administration Program", call(bean, "getAdministrationComponent"));
        assertEquals("Authentication Sample Client", call(bean, "getEmvCapAuthenticationComponent"));
        assertEquals("DP110 Provisioning Sample Client", call(bean, "getProvisioningDP110Component"));
        assertEquals("CLEARTEXT_SEPARATE", call(bean, "getPasswordFormat").toString());
    }

    @Test
    public void onlyAnExactZeroSelectsTheCombinedFormat() throws Exception {
        // Unlike the URL, a format value followed by a space does not count as 0. A value that is
        // not a number also falls back to separate.
        assertEquals("CLEARTEXT_SEPARATE", call(configuration("password.format=0 \n"), "getPasswordFormat").toString());
        assertEquals("CLEARTEXT_SEPARATE", call(configuration("password.format=abc\n"), "getPasswordFormat").toString());
    }
}
