package seldalin.interactivecomics;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static seldalin.interactivecomics.AppDriver.*;

/**
 * Starts the app the way its users run it, hosted by Robolectric: run by name with
 * mvn test -Dtest=ComicsLauncher [-Dserver=ADDRESS] [-Dtaps=PAGE:X:Y,...]
 * It types the address into the dialog, presses Connect, waits for the story, then saves every
 * page to target/pages/page-N.png and prints its panels and interactive objects. Each listed tap
 * is a double press on that page, followed by the re-planned story's pages.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class ComicsLauncher {

    private InteractiveComics app;

    @Test
    public void run() throws Exception {
        app = start();
        connect(System.getProperty("server", "127.0.0.1"));
        await(() -> app.comics.ready);
        printPages("story");

        String taps = System.getProperty("taps", "");
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
            String[] t = tap.split(":");
            DrawView view = showPage(app, Integer.parseInt(t[0]));
            press(view, Float.parseFloat(t[1]), Float.parseFloat(t[2]));
            press(view, Float.parseFloat(t[1]), Float.parseFloat(t[2]));
            System.out.println("double press on page " + t[0] + " at (" + t[1] + ", " + t[2] + ")");
            await(() -> !ShadowDialog.getLatestDialog().isShowing());
            printPages("after " + tap);
        }
    }

    private void printPages(String title) throws Exception {
        System.out.println("== " + title + ": " + app.comics.number_of_pages + " pages");
        new File("target/pages").mkdirs();
        for (int n = 0; n < app.comics.number_of_pages; n++) {
            DrawView view = showPage(app, n);
            try (FileOutputStream out = new FileOutputStream("target/pages/page-" + n + ".png")) {
                draw(view).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("page " + n + " (target/pages/page-" + n + ".png)");
            for (PanelComposer pc : composers(view)) {
                StringBuilder ops = new StringBuilder();
                for (Event e : pc.panel.panel_events)
                    ops.append(' ').append(e.evt_operator).append(e.evt_params);
                Event main = pc.panel.panel_events.get(0).evt_main_event;
                System.out.println("  panel " + pc.panel.scene_location + " at " + pc.panel.position.x + ","
                        + pc.panel.position.y + " size " + pc.panel.size.x + "x" + pc.panel.size.y + ":" + ops
                        + "  (" + main.evt_operator + main.evt_params + ")");
                for (ImageRect ir : pc.interactiveobjects)
                    System.out.println("    object " + ir.name + " at " + ir.rect_dst.toShortString());
            }
        }
    }
}
