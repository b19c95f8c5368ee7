/*
 * Checks the web bundle path. A zip holding index.html and the environment template is unpacked by
 * BundleUnzipTask into the storage directory. EnvironmentManager then builds the environment JSON
 * from API and socket URLs, and EnvironmentInstaller writes it to the environment path. A second
 * test fills {{NAME}} placeholders in a template that is not JSON and tries a template that does
 * not exist.
 */
package core.base.common.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.environment.EnvironmentManager;
import core.base.common.installer.EnvironmentInstaller;

@RunWith(RobolectricTestRunner.class)
public class BundleStorageTest {

    @Test
    public void bundleUnzipsIntoTheServedDirectoryAndTheEnvironmentIsInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BundleStorage storage = new BundleStorage(app);
        File zip = new File(app.getCacheDir(), "www.zip");
        // The archive is built in the cache directory at run time. Its environment entry uses the
        // name BundleStorage declares, so the installer later finds it.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<html></html>".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry(BundleStorage.ENVIRONMENT_FILE));
            out.write("{\"apiUrl\":\"{{API_URL}}\",\"socketServer\":\"{{SOCKET_URL}}\"}".getBytes(StandardCharsets.UTF_8));
        }

        AtomicReference<Boolean> failed = new AtomicReference<>();
        // No start call follows, so constructing the task is expected to begin the unzip; the
        // callback's flag is true on error.
        new BundleUnzipTask(null, zip.getPath(), storage.getContentDirectory(), isError -> {
            failed.set(isError);
            return kotlin.Unit.INSTANCE;
        });
        // Polls at most 100 times, 20 ms apart, idling the main looper each time so a result
        // posted there reaches the callback; null means no result yet.
        for (int i = 0; i < 100 && failed.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Boolean.FALSE, failed.get());
        // Unzipping into the content directory is expected to put the files under the storage
        // directory.
        assertTrue(new File(storage.getStorageDir(), "index.html").exists());

        String config = new EnvironmentManager().buildEnvironment(storage, "http://api/", "ws://socket/", "production");
        JSONObject environment = new JSONObject(config);
        assertEquals("http://api/", environment.getString("apiUrl"));
        assertEquals("http://api/config", environment.getString("configUrl"));

        AtomicReference<Boolean> hadError = new AtomicReference<>();
        new EnvironmentInstaller().install(config, storage.getEnvironmentPath(), error -> {
            hadError.set(error);
            return kotlin.Unit.INSTANCE;
        });
        assertFalse(hadError.get());
        // The installed file must hold the config string exactly as built.
        assertEquals(config, new String(Files.readAllBytes(new File(storage.getEnvironmentPath()).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void placeholdersAreFilledWhenTheTemplateIsNotJson() throws Exception {
        File template = File.createTempFile("environment", ".js");
        Files.write(template.toPath(), "window.env = {api: '{{API_URL}}'};".getBytes(StandardCharsets.UTF_8));
        HashMap<String, String> values = new HashMap<>();
        values.put("API_URL", "http://api/");
        // {{API_URL}} is replaced with the map's value for API_URL, and the rest of the text stays
        // as it was.
        assertEquals("window.env = {api: 'http://api/'};", new EnvironmentInstaller().fillPlaceholders(template.getPath(), values));
        // A template that does not exist gives null rather than an exception.
        assertEquals(null, new EnvironmentInstaller().fillPlaceholders(template.getPath() + ".missing", values));
    }
}
