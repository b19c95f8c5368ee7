package com.fenrivel.start;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The app's start: boots the app, goes through InitialActivity to the game screen, then sends the
 * bridge commands of the file named by -Dcommands (one a line: action and JSON args; "!event" lines
 * are host events, see GameHost.host) and prints what each answers and fires.
 * Run: mvn -B -o test -Dtest=Start -Dcommands=src/test/start/commands.txt [-Ddeeplink=URI]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        String file = System.getProperty("commands");
        Assume.assumeTrue("no -Dcommands=FILE given", file != null);
        GameHost host = GameHost.start(System.getProperty("deeplink"));
        printStart(host);
        for (String line : Files.readAllLines(Paths.get(file))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            List<String> out;
            if (line.startsWith("!")) {
                out = host.host(line.substring(1));
            } else {
                String[] parts = line.split("\\s+", 2);
                out = host.exec(parts[0], parts.length > 1 ? parts[1] : "[]");
            }
            out.forEach(item -> System.out.println("  " + item));
            if (host.restart != null) {
                host.followRestart();
                printStart(host);
            } else if (host.activity().isFinishing()) {
                System.out.println("(the game screen is closing: the launcher stops here)");
                break;
            }
        }
        host.close();
    }

    private static void printStart(GameHost host) {
        System.out.println("game screen: " + host.startUrl);
        System.out.println("page served: " + host.page.length() + " characters");
        host.startup.forEach(item -> System.out.println("  " + item));
    }
}
