/*
 * Drives the plug-in through StandInServer with short scripts and checks the text it prints. Each
 * run replays PLAYERS, then the test's own lines, and gathers log lines, player messages and where
 * reports into one string that has() searches. A local HTTP server, started once before any test,
 * answers every update-check request with the static answer field. answer and the MetricsOverlord
 * fields are static, so their values carry over from one run to the next in the same JVM.
 */
package me.Quavirel.eTeleport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.InetSocketAddress;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import standin.StandInServer;

class eTeleportTest {
    /**
     * main is listed first, so every join spawns at 0.5 64 0.5. Op is an operator, Ann holds only
     * eTeleport.tp, and Bob holds no node.
     */
    private static final String PLAYERS = "world main 0.5 64 0.5\nworld nether 100.5 64 100.5\njoin Op op\njoin Ann eTeleport.tp\njoin Bob\n";
    /**
     * This is the body served to the update check. A test that doesn't assign it sees whatever the
     * previous test left.
     */
    private static String answer = "Version=1.0";

    @BeforeAll
    static void answerTheUpdateCheckHere() throws Exception {
        // Port 0 lets the OS choose a free port, which is read back below for the proxy setting.
        HttpServer updates = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        updates.createContext("/", exchange -> {
            byte[] body = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        updates.start();
        // HttpURLConnection sends http requests through these proxy properties, so the check
        // reaches this server whatever host it names. The context at / catches every path.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(updates.getAddress().getPort()));
    }

    private static String run(String lines) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Lines run in order, so earlier moves set the positions that later commands and where
        // reports use.
        new StandInServer().run(new BufferedReader(new StringReader(PLAYERS + lines)), new PrintStream(bytes, true));
        return bytes.toString();
    }

    /**
     * Matches each piece as a substring anywhere in the output, so the order of lines is not
     * checked.
     */
    private static void has(String out, String... lines) {
        for (String line : lines) {
            assertTrue(out.contains(line), line + " missing from:\n" + out);
        }
    }

    @Test
    void enableStartsTheCountersAndDisableLogs() throws Exception {
        // Cleared first, so the non-null check proves this run's enable set it. The script stops
        // before /tp, so the counter must read 0 even though other tests run /tp.
        MetricsOverlord.metrics = null;
        String out = run("stop\nOp /tp Bob");
        assertNotNull(MetricsOverlord.metrics);
        has(out, "[eTeleport] Plugin disabled.");
        assertEquals(0, MetricsOverlord.tp.getValue());
    }

    @Test
    void updateCheckFindsAnotherVersionAndNoticesOpsOnJoin() throws Exception {
        // Op joined in PLAYERS, so its notice comes on join. Vic joins with eTeleport.version and
        // gets it too. Ann and Bob have neither op nor that node and must get nothing.
        answer = "Name=eTeleport\nVersion=9.9\n";
        String out = run("join Vic eTeleport.version");
        has(out, "[eTeleport] You are using an old version of eTeleport (1.0).", "[eTeleport] Please update to the latest version:  9.9",
                "[Op] \u00A79You using an old version of eTeleport (1.0).", "[Op] \u00A79Please update to the latest version:  9.9",
                "[Vic] \u00A79Please update to the latest version:  9.9");
        assertFalse(out.contains("[Ann]") || out.contains("[Bob]"), out);
    }

    @Test
    void updateCheckWithoutVersionLineFails() throws Exception {
        // With no Version line, no [Op] line at all means Op's join sends nothing.
        answer = "Name=eTeleport\n";
        String out = run("");
        has(out, "[eTeleport] Failed versionCheck!");
        assertFalse(out.contains("[Op]"), out);
    }

    @Test
    void tpGoesToThePlayer() throws Exception {
        // Bob is placed by console /tpoc. The test expects each given coordinate plus 0.5, so 10
        // 64 10 becomes 10.5 64.5 10.5.
        has(run("/tpoc Bob 10 64 10\nOp /tp Bob\nwhere Op"), "Op main 10.5 64.5 10.5");
    }

    @Test
    void tpsBringsThePlayer() throws Exception {
        has(run("/tpoc Op 10 64 10\nOp /tps Bob\nwhere Bob"), "Bob main 10.5 64.5 10.5");
    }

    @Test
    void tpoSendsOnePlayerToAnotherFromPlayerAndConsole() throws Exception {
        // Bob is still at spawn when console /tpo Bob Op runs, so Bob lands on Op at 0.5 64.0 0.5.
        has(run("/tpoc Bob 10 64 10\nOp /tpo Ann Bob\nwhere Ann\n/tpo Bob Op\nwhere Bob"),
                "Ann main 10.5 64.5 10.5", "[eTeleport] Teleported Bob to Op", "Bob main 0.5 64.0 0.5");
    }

    @Test
    void tpcGoesToTheBlockCentre() throws Exception {
        // -4 plus 0.5 is -3.5, so x and z shift the same way whatever their sign.
        has(run("Op /tpc 3 70 -4\nwhere Op"), "Op main 3.5 70.5 -3.5");
    }

    @Test
    void tpwGoesToTheWorldSpawn() throws Exception {
        // nether's spawn comes from PLAYERS. The yaw 90 and pitch 10 set by look must survive the
        // move.
        has(run("look Op 90 10\nOp /tpw nether\nwhere Op"), "Op nether 100.5 64.0 100.5 90.0 10.0");
    }

    @Test
    void tptGoesAboveTheHighestBlock() throws Exception {
        // getHighestBlockYAt at x 0, z 0 finds the block at 70 and returns 71, and the test
        // expects 71.5.
        has(run("block main 0 70 0\nOp /tpt\nwhere Op"), "Op main 0.5 71.5 0.5");
    }

    @Test
    void tpvGoesToTheBlockInSight() throws Exception {
        // Facing yaw 0, pitch 0 from eye height 65.62, the ray runs along +z and hits block 0 65
        // 5. The test expects 0.5 added to x and z and y one block up at 66.0.
        has(run("block main 0 65 5\nOp /tpv\nwhere Op"), "Op main 0.5 66.0 5.5");
    }

    @Test
    void tpaBringsEveryone() throws Exception {
        has(run("/tpoc Op 10 64 10\nOp /tpa\nwhere Ann\nwhere Bob"), "Ann main 10.5 64.5 10.5", "Bob main 10.5 64.5 10.5");
    }

    @Test
    void tpoaSendsEveryoneToThePlayer() throws Exception {
        has(run("/tpoc Bob 10 64 10\nOp /tpoa Bob\nwhere Op\nwhere Ann"), "Op main 10.5 64.5 10.5", "Ann main 10.5 64.5 10.5");
    }

    @Test
    void tpocSendsThePlayerToCoordinatesFromPlayerAndConsole() throws Exception {
        // Sent by Op, Bob takes Op's yaw 90 and pitch 0. For the console run only the coordinates
        // are checked.
        has(run("look Op 90 0\nOp /tpoc Bob 1 65 1\nwhere Bob\n/tpoc Ann 2 66 2\nwhere Ann"),
                "Bob main 1.5 65.5 1.5 90.0 0.0", "Ann main 2.5 66.5 2.5");
    }

    @Test
    void theNodeOrOpIsNeeded() throws Exception {
        // Ann's node covers /tp but not /tps. Her last /tp Bob takes her from 10.5 64.5 10.5 back
        // to Bob's spawn, which shows the command ran.
        has(run("/tpoc Ann 10 64 10\nBob /tp Ann\nwhere Bob\nAnn /tps Bob\nwhere Bob\nOp /tp Ann\nwhere Op\nAnn /tp Bob\nwhere Ann"),
                "[Bob] \u00A7cYou don't have permission to do that", "[Ann] \u00A7cYou don't have permission to do that",
                "Bob main 0.5 64.0 0.5", "Op main 10.5 64.5 10.5", "Ann main 0.5 64.0 0.5");
    }

    @Test
    void wrongArgumentCountGetsTheSyntax() throws Exception {
        has(run("Op /tpc 1 2\n/tpo Bob\n/tpoc Bob 1"), "[Op] \u00A7cWrong Syntax!", "[Op] \u00A7cSyntax:  /tpc <x> <y> <z>",
                "[eTeleport] Wrong Syntax!", "[eTeleport] Syntax:  /tpo <player1> <player2>", "[eTeleport] Syntax:  /tpoc <player> <x> <y> <z>");
    }

    @Test
    void offlinePlayersAndUnknownWorldsMoveNobody() throws Exception {
        // Zed never joins and nowhere is no world, so the where lines show Op and Bob still at
        // spawn.
        has(run("Op /tp Zed\nOp /tpo Zed Bob\n/tpo Bob Zed\nOp /tpoc Zed 1 2 3\n/tpoc Zed 1 2 3\nOp /tpw nowhere\nwhere Op\nwhere Bob"),
                "[Op] \u00A7cPlayer is offline", "[Op] \u00A7cOne of these Players is offline", "[eTeleport] One Player is offline",
                "[eTeleport] Player is offline", "[Op] \u00A7cWorld does not exist", "Op main 0.5 64.0 0.5", "Bob main 0.5 64.0 0.5");
    }

    @Test
    void consoleGetsNoReplyForPlayerCommands() throws Exception {
        // Both runs print the same enable output, so equality means console /tp and /tpa print
        // nothing.
        assertEquals(run(""), run("/tp Bob\n/tpa"));
    }

    @Test
    void onlySuccessfulCommandsAreCounted() throws Exception {
        // Bob lacks permission and Zed is offline, so only the first /tp counts. The result is 1
        // only if each run starts its counter at 0.
        run("Op /tp Bob\nBob /tp Op\nOp /tp Zed");
        assertEquals(1, MetricsOverlord.tp.getValue());
    }
}
