/*
 * Checks the debug screen opened from the game's devLog plugin call: its list of log-file lines,
 * the search filter, sharing, and the configuration editor with its presets, apply, crash and
 * restart rows. setUp writes five log entries through LogFilesKt, sends devLog to a Messages
 * plugin attached to a plain AppCompatActivity, and builds DebugViewActivity from the intent that
 * activity started. The helpers lay out the RecyclerView so view holders exist, select toolbar
 * menu items, and idle the main looper after each action so that posted work has run before the
 * asserts.
 */
package com.fenrivel.base.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrivel.base.activities.DebugViewActivity;
import com.fenrivel.base.activities.InitialActivity;
import com.fenrivel.base.plugins.Messages;
import com.fenrivel.utils.helpers.AppConfig;
import com.fenrivel.vipspades.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import app.logging.LogFilesKt;

@RunWith(RobolectricTestRunner.class)
public class DebugScreenTest {
    private DebugViewActivity screen;

    @Before
    public void setUp() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        AppConfig.INSTANCE.init(app);
        // The entries cover a plain message, an exception, a two-line message and a message with
        // brackets of its own, and each case is checked against the list in the first test.
        LogFilesKt.logContextMessage(app, "dealer joined table 7", false);
        LogFilesKt.logContextException(app, new IllegalStateException("socket closed"), false);
        LogFilesKt.logContextMessage(app, "dealer left table 7", false);
        LogFilesKt.logContextMessage(app, "bid sent\ndata: {\"bid\":4}", false);
        LogFilesKt.logContextMessage(app, "hand [A, K] played", false);
        // The game's devLog call opens the screen.
        AppCompatActivity game = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Messages messages = new Messages();
        // The plugin is attached to an interface built on the game activity, so the activity it
        // starts is recorded on that game activity.
        messages.privateInitialize("Messages", new CordovaInterfaceImpl(game), null, null);
        List<PluginResult> replies = new ArrayList<>();
        // The overridden CallbackContext keeps each reply; devLog must answer OK, which is
        // compared by ordinal because getStatus returns an int.
        messages.execute("devLog", new JSONArray(), new CallbackContext("devLog", null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                replies.add(result);
            }
        });
        assertEquals(PluginResult.Status.OK.ordinal(), replies.get(0).getStatus());
        // The debug screen is built from the intent the game activity recorded, which shows that
        // devLog started it.
        screen = Robolectric.buildActivity(DebugViewActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MenuItem menuItem(int id) {
        return ((Toolbar) screen.findViewById(R.id.debugview_appbar)).getMenu().findItem(id);
    }

    private void select(int id) {
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menuItem(id));
        idle();
    }

    private RecyclerView logList() {
        RecyclerView list = screen.findViewById(R.id.rvLogs);
        // Measuring and laying out at 1080 by 4000 px creates view holders for the few rows
        // written, so that findViewHolderForAdapterPosition returns them instead of null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    @Test
    public void listsTheLogLinesFiltersThemAndSharesThem() throws Exception {
        RecyclerView list = logList();
        // The adapter shows one row per line of log.txt, and continuation lines of multi-line
        // entries count as rows of their own.
        List<String> lines = Files.readAllLines(new File(screen.getFilesDir(), "log.txt").toPath());
        assertTrue(lines.size() >= 3);
        assertEquals(lines.size(), list.getAdapter().getItemCount());
        // The exception line has no bracketed message: it shows with its text after "]: ".
        int exceptionLine = lines.indexOf(lines.stream().filter(line -> line.contains("socket closed")).findFirst().get());
        // Adapter positions match the file's line indexes, so an index found in lines addresses
        // the right row.
        TextView shown = list.findViewHolderForAdapterPosition(exceptionLine).itemView.findViewById(R.id.tvLog);
        assertTrue(shown.getText().toString(), shown.getText().toString().endsWith("]socket closed "));
        // The second line of a two-line entry has no [time][class] parts: it shows as it is.
        int secondLine = lines.indexOf("data: {\"bid\":4}] ");
        shown = list.findViewHolderForAdapterPosition(secondLine).itemView.findViewById(R.id.tvLog);
        assertEquals("data: {\"bid\":4}] ", shown.getText().toString());
        // A message with brackets of its own shows whole.
        int handLine = lines.indexOf(lines.stream().filter(line -> line.contains("hand [")).findFirst().get());
        shown = list.findViewHolderForAdapterPosition(handLine).itemView.findViewById(R.id.tvLog);
        assertTrue(shown.getText().toString(), shown.getText().toString().endsWith("]hand [A, K] played"));

        // Filtering, as its worker thread runs it, leaves the shown list alone until the results come.
        Method filtering = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        filtering.setAccessible(true);
        filtering.invoke(((Filterable) list.getAdapter()).getFilter(), "left");
        assertEquals(lines.size(), list.getAdapter().getItemCount());

        select(R.id.action_search);
        ((SearchView) menuItem(R.id.action_search).getActionView()).setQuery("left", false);
        // Up to 200 rounds of 10 ms plus an idle wait for the background filter to publish its
        // single match, the "dealer left table 7" entry.
        for (int step = 0; list.getAdapter().getItemCount() != 1 && step < 200; step++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(1, list.getAdapter().getItemCount());

        select(R.id.action_share);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, whose text carries the log entries.
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("dealer joined table 7") && shared.contains("socket closed")
                && shared.contains("dealer left table 7"));
    }

    @Test
    public void configurationEditsAValueThroughItsPresetAndAppliesIt() {
        select(R.id.action_configuration);
        assertEquals("http://127.0.0.1:8080", text(R.id.tvURL));
        assertEquals("http://127.0.0.1:8091/", text(R.id.tvAPI));

        // Tapping a row opens the editor preloaded with that row's current value.
        click(R.id.trURL);
        assertEquals("http://127.0.0.1:8080", text(R.id.teEditFieldValue));
        // The staging preset replaces the field's text, and going back carries the value to the
        // row, while AppConfig changes only on apply.
        click(R.id.tvConfigurationStaging);
        assertEquals("http://localhost:8080", text(R.id.teEditFieldValue));
        screen.onBackPressed();
        idle();
        assertEquals("http://localhost:8080", text(R.id.tvURL));

        click(R.id.trApply);
        assertEquals("http://localhost:8080", AppConfig.INSTANCE.getTargetUrl());
        assertEquals("Successfully applied data. Please reload!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theIdfaHasNoPresetsAndTakesTypedText() {
        select(R.id.action_configuration);
        click(R.id.trIDFA);
        // The IDFA row hides both preset buttons, so only typed text can set it.
        assertEquals(View.GONE, screen.findViewById(R.id.tvConfigurationLocalHost).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tvConfigurationStaging).getVisibility());
        ((TextView) screen.findViewById(R.id.teEditFieldValue)).setText("38400000-8cf0-11bd-b23e-10b96e40000d");
        screen.onBackPressed();
        idle();
        click(R.id.trApply);
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", AppConfig.INSTANCE.getAdvertId());
    }

    @Test
    public void theCrashRowThrowsAndTheRestartRowRelaunchesInANewTaskAndExits() {
        select(R.id.action_configuration);
        try {
            click(R.id.trCrash);
            fail("no test crash");
        } catch (RuntimeException crash) {
            assertEquals("This is a test crash", crash.getMessage());
        }

        // System.exit must not stop the test JVM, so this SecurityManager turns checkExit into an
        // exception carrying the status, leaves checkPermission empty so everything else stays
        // allowed, and is swapped back for the previous manager in finally.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            click(R.id.trReload);
            fail("the process goes on");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // The relaunch intent is recorded even though the exit threw, so it was started before
        // exit was called.
        Intent relaunch = shadowOf(screen).getNextStartedActivity();
        assertEquals(InitialActivity.class.getName(), relaunch.getComponent().getClassName());
        // Masking with both flags checks that NEW_TASK and CLEAR_TASK are both set, whatever other
        // flags the intent carries.
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(newTask, relaunch.getFlags() & newTask);
    }
}
