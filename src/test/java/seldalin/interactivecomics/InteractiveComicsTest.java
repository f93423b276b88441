/*
 * Runs the whole app under Robolectric against a fake story server on the loopback address at
 * TCPClient.SERVERPORT, driving it through AppDriver as a user would. serve() binds the socket
 * before the activity starts and answers each request line on its own thread from the replies
 * queue, while recording the line in requests so a test can read what the app sent with
 * nextRequest. openStory chains serve, start, connect and await, so the drawing and re-planning
 * tests begin with the opening story laid out. closeServer closes both sockets after each test so
 * the next one can bind the same port again.
 */
package seldalin.interactivecomics;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Process;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static seldalin.interactivecomics.AppDriver.*;

/** The five jobs, run through the activity as a user runs them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class InteractiveComicsTest {

    /**
     * Three events, each an EVENT part and a STATE part, ended by ';'. They are the reply to the
     * app's first request, and connectAsksForTheOpeningStoryAndLaysItOut expects them to become
     * seven plot events.
     */
    static final String OPENING = "EVENT:(INTRO) STATE:(AT EMMA HOUSEBEDROOM)(AT ANNE HOUSELIVINGROOM)(SAFE HOUSELIVINGROOM);"
            + "EVENT:(GO EMMA HOUSEBEDROOM HOUSELIVINGROOM) STATE:(AT EMMA HOUSELIVINGROOM)(AT ANNE HOUSELIVINGROOM);"
            + "EVENT:(GO EMMA HOUSELIVINGROOM PARK) STATE:(AT EMMA PARK)(AT ANNE HOUSELIVINGROOM);";

    /**
     * Every line the fake server has read, in arrival order.
     */
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    /**
     * Answers used one per request; once the queue is empty a request is still recorded but gets
     * no reply.
     */
    private final BlockingQueue<String> replies = new LinkedBlockingQueue<>();
    private ServerSocket server;
    /**
     * Volatile because the server thread sets it and closeServer reads it on the test thread.
     */
    private volatile Socket client;
    private InteractiveComics app;

    /** Answers each request line on 127.0.0.1 at TCPClient's port with the next of the replies. */
    private void serve(String... answers) throws Exception {
        replies.addAll(List.of(answers));
        server = new ServerSocket();
        // Lets the port be bound again straight after the previous test closed it, while the old
        // connection may still hold the address.
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), TCPClient.SERVERPORT));
        new Thread(() -> {
            // Accepts a single connection; the thread ends when the app closes its socket or
            // closeServer closes it, and the exception that follows is ignored.
            try (Socket s = server.accept()) {
                client = s;
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                PrintWriter out = new PrintWriter(s.getOutputStream(), true);
                for (String line; (line = in.readLine()) != null; ) {
                    requests.add(line);
                    // poll gives null when nothing is queued. For example, the second request in
                    // connectAsksForTheOpeningStoryAndLaysItOut is recorded but goes unanswered.
                    String reply = replies.poll();
                    if (reply != null) out.println(reply);
                }
            } catch (Exception ignored) {
            }
        }).start();
    }

    private String nextRequest() throws InterruptedException {
        // Waits up to 10 s, because the app writes its requests from its own client thread.
        String request = requests.poll(10, TimeUnit.SECONDS);
        assertNotNull("no request reached the story server", request);
        return request;
    }

    private void openStory() throws Exception {
        serve(OPENING);
        app = start();
        connect("127.0.0.1");
        await(() -> app.comics.ready);
    }

    @After
    public void closeServer() throws Exception {
        // Closing the client ends the server thread's readLine loop, and closing the server frees
        // the port.
        if (client != null) client.close();
        if (server != null) server.close();
    }

    @Test
    public void openShowsTheAddressDialogAndCancelClosesTheActivity() {
        app = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Story Server IP Address:", shadowOf(dialog).getTitle().toString());
        assertEquals("Connect", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(app.isFinishing());
    }

    @Test
    public void connectAsksForTheOpeningStoryAndLaysItOut() throws Exception {
        openStory();
        String request = nextRequest();
        // Request layout: "(:objects " and each object, then ") (:init " and each fact, each
        // followed by a space, then ")" and the goal preference. The opening request ends in 0.
        assertTrue(request, request.startsWith("(:objects emma - character john - character "));
        assertTrue(request, request.contains(") (:init (at emma housebedroom) (at john houselivingroom) "));
        assertTrue(request, request.endsWith("(path housebedroom houselivingroom) )0"));

        assertEquals(List.of("Talk", "Talk", "Talk", "Talk", "GoOut", "GoOut", "GoIn"), operators(app.plotManager.plot));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, app.comics.number_of_pages);
        assertEquals(2, pager(app).getAdapter().getCount());

        // Worked example: one object and one fact with preference 2 give exactly the string
        // checked below, and the preference is kept in active_goal_preference.
        app.plotManager.UpdateStoryPlot(List.of("emma - character"), List.of("(at emma park)"), 2);
        assertEquals("(:objects emma - character ) (:init (at emma park) )2", nextRequest());
        assertEquals(2, app.plotManager.active_goal_preference);
    }

    @Test
    public void anAddressWithNoServerLeavesOneBlankPage() throws Exception {
        app = start();
        // serve() is not called here, so nothing listens. The dialog still closes, but ready stays
        // false and the pager holds a single page, which is white at its centre.
        connect("127.0.0.2");
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(app.comics.ready);
        assertEquals(1, pager(app).getAdapter().getCount());
        Bitmap page = draw((DrawView) pager(app).findViewWithTag("Page0"));
        assertEquals(Color.WHITE, page.getPixel(400, 600));
    }

    @Test
    public void pagesDrawTheirPanelsAndSwipingShowsTheNext() throws Exception {
        openStory();
        DrawView first = showPage(app, 0);
        List<PanelComposer> panels = composers(first);
        assertEquals(4, panels.size());
        Bitmap page = draw(first);
        Rect border = panels.get(0).rect_border;
        // One pixel inside the first panel's left border must be the black border line.
        assertEquals(Color.BLACK, page.getPixel(border.left + 1, border.centerY()));
        // CITY_VIEW's placeholder background, its narrator balloon and the Door in the living room
        assertEquals(0xFFD6E2F0, page.getPixel(border.left + 10, border.bottom - 10));
        assertEquals(1, panels.get(0).balloons.size());
        assertEquals("Door", panels.get(1).interactiveobjects.get(0).name);
        assertEquals(2, panels.get(1).characters.size());

        DrawView second = showPage(app, 1);
        assertEquals(1, pager(app).getCurrentItem());
        // The second page holds the GoOut and GoIn events, one panel each.
        assertEquals(List.of("GoOut"), operators(second.page.panels.get(0).panel_events));
        assertEquals(List.of("GoIn"), operators(second.page.panels.get(1).panel_events));
        assertEquals(2, composers(second).size());
    }

    @Test
    public void aDoublePressOnTheDoorReplansTheStoryFromThatPanel() throws Exception {
        openStory();
        nextRequest();
        // Queued before the double press so that the re-plan request gets this reply, an INTRO
        // plus one ATTACK.
        replies.add("EVENT:(INTRO) STATE:(AT ZOMBIE3 HOUSELIVINGROOM);"
                + "EVENT:(ATTACK ZOMBIE3 ANNE HOUSELIVINGROOM) STATE:(WASINFECTED ANNE)(AT ANNE HOUSELIVINGROOM);");
        DrawView view = showPage(app, 0);
        // The Door is the first interactive object of the second panel on page 0.
        Rect door = composers(view).get(1).interactiveobjects.get(0).rect_dst;

        press(view, door.centerX(), door.centerY());
        Thread.sleep(300);
        press(view, 700, 100);
        press(view, 700, 100);
        Thread.sleep(300);
        // Neither a lone press on the Door nor a double press at (700, 100), away from every
        // object, may activate the Door or send a request.
        assertFalse("a single press or a double press away from an object changes nothing",
                app.resources.GetInteractiveObjectByName("Door").activated);
        assertTrue(requests.isEmpty());

        press(view, door.centerX(), door.centerY());
        press(view, door.centerX(), door.centerY());
        String request = nextRequest();
        assertTrue(request, request.contains("(at zombie3 houselivingroom)"));
        assertFalse(request, request.contains("(safe houselivingroom)"));
        assertTrue(request, request.contains("(at emma housebedroom)"));
        // The request ends in 1, the Door's activation goal preference, which StoryRulesTest
        // checks. Its state holds zombie3 in the living room and no longer has the living room as
        // safe.
        assertTrue(request, request.endsWith(")1"));
        assertTrue(app.resources.GetInteractiveObjectByName("Door").activated);

        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The first four Talk events stay, and the reply's ATTACK expands into LookAt, TalkA and
        // Bite. Bite then opens the second page, which is GetPage(1).
        assertEquals(List.of("Talk", "Talk", "Talk", "Talk", "LookAt", "TalkA", "Bite"), operators(app.plotManager.plot));
        assertEquals("Bite", app.comics.GetPage(1).panels.get(0).panel_events.get(0).evt_operator);
    }

    @Test
    public void backEndsTheProcess() {
        app = start();
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // A Back press, down and then up, must kill the app's own process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
