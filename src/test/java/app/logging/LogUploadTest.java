/*
 * Checks where logged messages land and how dated logs are uploaded. The first test writes a
 * message and an exception, then reads them back from the log for today's date. The second logs a
 * line, asks ConsoleLogUploader to send that date, and inspects the request GameServer recorded.
 * tearDown shuts GameServer down after each test.
 */
package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fenrivel.base.requests.api.RetrofitClient;
import com.fenrivel.stubs.GameServer;
import com.fenrivel.utils.helpers.AppConfig;
import com.fenrivel.utils.helpers.DateUtils;
import com.fenrivel.vipspades.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    @After
    public void tearDown() {
        GameServer.shutdown();
    }

    @Test
    public void messagesGoToTheLogAndTheDatedLog() {
        Application app = RuntimeEnvironment.getApplication();
        LogFilesKt.logContextMessage(app, "first", false);
        LogFilesKt.logContextException(app, new IllegalStateException("broken"), false);

        String dated = LogFilesKt.readDatedLog(app, DateUtils.getCurrentDate());
        // A message is written inside brackets after a "]: " marker, while an exception appears as
        // its message alone.
        assertTrue(dated.contains("]: [first]"));
        assertTrue(dated.contains("]: broken"));
        // Clearing the log leaves the dated log in place.
        LogFilesKt.clearLog(app);
        assertTrue(LogFilesKt.readDatedLog(app, DateUtils.getCurrentDate()).contains("first"));
    }

    @Test
    public void uploadSendsEachDatedLogAsItIs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.INSTANCE.init(app);
        AppConfig.INSTANCE.setFirebaseToken("push-token");
        RetrofitClient.INSTANCE.setBaseUrl(app.getString(R.string.API_URL));
        GameServer.launch();
        String date = DateUtils.getCurrentDate();
        LogFilesKt.logContextMessage(app, "to upload", false);

        // The dates go in as a JSON array string, here holding one date.
        new ConsoleLogUploader(app).uploadDates("[\"" + date + "\"]");

        List<GameServer.Request> requests = awaitRequests();
        GameServer.Request upload = requests.get(0);
        assertEquals("users/device/logs", upload.path);
        assertEquals("push-token", upload.headers.get("pushtoken"));
        assertEquals(date, upload.headers.get("date"));
        // The body is the dated log's text, trimmed, with no other wrapping.
        assertEquals(LogFilesKt.readDatedLog(app, date).trim(), upload.body);
    }

    static List<GameServer.Request> awaitRequests() throws InterruptedException {
        // Polls every 50 ms, up to 100 times, so about five seconds, and returns whatever has
        // arrived, which may be empty.
        for (int i = 0; i < 100 && GameServer.requests().isEmpty(); i++) {
            Thread.sleep(50);
        }
        return GameServer.requests();
    }
}
