package seldalin.interactivecomics;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app under Robolectric as its user does: the dialog, the pages and the presses. */
class AppDriver {

    static InteractiveComics start() {
        return Robolectric.buildActivity(InteractiveComics.class).setup().get();
    }

    /** Types the address into the dialog and presses Connect. */
    static void connect(String address) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(address);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper, where the story server's replies arrive, until done or 10 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out waiting for the app");
    }

    static ViewPager pager(InteractiveComics app) {
        return (ViewPager) ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Swipes to the page and draws it, as the screen does. */
    static DrawView showPage(InteractiveComics app, int page) {
        pager(app).setCurrentItem(page, false);
        idle();
        DrawView view = (DrawView) pager(app).findViewWithTag("Page" + page);
        draw(view);
        return view;
    }

    static Bitmap draw(DrawView view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void press(DrawView view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        down.recycle();
        idle();
    }

    static List<String> operators(List<Event> events) {
        List<String> ops = new ArrayList<>();
        for (Event e : events) ops.add(e.evt_operator);
        return ops;
    }

    /** The panels that the page's last draw laid out. */
    @SuppressWarnings("unchecked")
    static List<PanelComposer> composers(DrawView view) throws ReflectiveOperationException {
        Field field = DrawView.class.getDeclaredField("comic_panels");
        field.setAccessible(true);
        return (List<PanelComposer>) field.get(view);
    }
}
