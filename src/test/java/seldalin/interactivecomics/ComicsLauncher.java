package seldalin.interactivecomics;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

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
    private ViewPager pager;

    @Test
    public void run() throws Exception {
        app = Robolectric.buildActivity(InteractiveComics.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = findEditText((ViewGroup) dialog.getWindow().getDecorView());
        input.setText(System.getProperty("server", "127.0.0.1"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        await(() -> app.comics.ready);
        pager = (ViewPager) ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
        printPages("story");

        String taps = System.getProperty("taps", "");
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
            String[] t = tap.split(":");
            int page = Integer.parseInt(t[0]);
            DrawView view = showPage(page);
            // A page is drawn before it can be pressed, as on the screen.
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
            Dialog progress = ShadowDialog.getLatestDialog();
            for (int i = 0; i < 2; i++) {
                long now = SystemClock.uptimeMillis();
                MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                        Float.parseFloat(t[1]), Float.parseFloat(t[2]), 0);
                view.dispatchTouchEvent(down);
                down.recycle();
            }
            System.out.println("double press on page " + page + " at (" + t[1] + ", " + t[2] + ")");
            idle();
            await(() -> !progress.isShowing());
            printPages("after " + tap);
        }
    }

    private static EditText findEditText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof EditText) return (EditText) group.getChildAt(i);
            if (group.getChildAt(i) instanceof ViewGroup) {
                EditText found = findEditText((ViewGroup) group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("no answer from the story server within 10 s");
    }

    private DrawView showPage(int page) {
        pager.setCurrentItem(page, false);
        idle();
        return (DrawView) pager.findViewWithTag("Page" + page);
    }

    @SuppressWarnings("unchecked")
    private void printPages(String title) throws Exception {
        System.out.println("== " + title + ": " + app.comics.number_of_pages + " pages");
        Field composers = DrawView.class.getDeclaredField("comic_panels");
        composers.setAccessible(true);
        new File("target/pages").mkdirs();
        for (int n = 0; n < app.comics.number_of_pages; n++) {
            DrawView view = showPage(n);
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/pages/page-" + n + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("page " + n + " (target/pages/page-" + n + ".png)");
            for (PanelComposer pc : (List<PanelComposer>) composers.get(view)) {
                StringBuilder ops = new StringBuilder();
                for (Event e : pc.panel.panel_events)
                    ops.append(' ').append(e.evt_operator).append(e.evt_params);
                System.out.println("  panel " + pc.panel.scene_location + " at " + pc.panel.position.x + ","
                        + pc.panel.position.y + " size " + pc.panel.size.x + "x" + pc.panel.size.y + ":" + ops
                        + "  (" + pc.panel.panel_events.get(0).evt_main_event.evt_operator
                        + pc.panel.panel_events.get(0).evt_main_event.evt_params + ")");
                for (ImageRect ir : pc.interactiveobjects)
                    System.out.println("    object " + ir.name + " at " + ir.rect_dst.toShortString());
            }
        }
    }
}
