/*
 * Runs the app's full-screen portrait screen. At launch a dialog asks for the story server
 * address. Connect builds the resource database, the Comics model and a PlotManager for that
 * address, then shows a ViewPager whose adapter makes one DrawView per page. Each live page view
 * is tagged "Page<n>" and listed in page_tags, so UpdatePages can find views by tag and redraw
 * those at or after a given index. Cancel closes the activity, and Back ends the process.
 */
package seldalin.interactivecomics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import static android.os.Process.killProcess;
import static android.os.Process.myPid;

public class InteractiveComics extends Activity {

    private ComicBookAdapter comicsbook;
    public Comics comics;
    public ResourceDatabase resources;
    private ViewPager viewpager;
    private Context cxt;
    private List<PageTag> page_tags;
    public int story_id = 0;
    public PlotManager plotManager;

    /**
     * Only pages the pager currently holds are listed. With pages 1, 2 and 3 held, start_index 2
     * redraws pages 2 and 3, and views not found by tag are skipped.
     */
    public void UpdatePages(int start_index){
        for (PageTag page: page_tags) {
            if (page.id >= start_index) {
                View dv = viewpager.findViewWithTag(page.tag);
                if (dv != null) dv.invalidate();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The dialog gates all setup, so no pager or model exists until Connect is pressed.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Story Server IP Address:");

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        input.setText("192.168.0.175");
        builder.setView(input);

        // Kept so the anonymous listeners can reach the activity; Connect casts it back to
        // InteractiveComics for PlotManager.
        cxt = this;

        builder.setPositiveButton("Connect", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // These fields are first created here, so the adapter and UpdatePages depend on
                // Connect having run.
                page_tags = new ArrayList<>();

                resources = new ResourceDatabase(cxt);
                comics = new Comics(resources);
                comics.ready = false;

                plotManager = new PlotManager((InteractiveComics) cxt, input.getText().toString());

                viewpager = new ViewPager(cxt);
                viewpager.setBackgroundColor(Color.WHITE);
                // The pager becomes the content view before its adapter is attached.
                setContentView(viewpager);
                comicsbook = new ComicBookAdapter();
                viewpager.setAdapter(comicsbook);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });
        builder.show();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Ends the whole process instead of just finishing the activity.
        killProcess(myPid());
    }

    private class ComicBookAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // With zero pages known the pager still shows one page; with 5 it shows 5.
            return (comics.number_of_pages == 0) ? 1 : comics.number_of_pages;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            // Every page view gets its index and the shared comics model.
            DrawView dv = new DrawView(cxt, position, comics);
            dv.setBackgroundColor(Color.WHITE);
            dv.setTag("Page" + position);
            // A tag is added every time a page is instantiated, and destroyItem drops it again.
            page_tags.add(new PageTag("Page" + position, position));

            collection.addView(dv, 0);

            return dv;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((DrawView) view);
            // Removes every tag with this position, including duplicates from repeated
            // instantiation; going backwards keeps the remaining indices valid while removing.
            for (int i = page_tags.size() - 1; i >= 0; i--)
                if (page_tags.get(i).id == position) page_tags.remove(i);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page object.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object)
        {
            // makes the pager recreate its pages whenever the data set changes
            return POSITION_NONE;
        }

        @Override
        public void startUpdate(ViewGroup container){

        }

        @Override
        public void finishUpdate(ViewGroup container){

        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader){

        }

        /**
         * Returning null means no pager state is saved, and restoreState ignores whatever it is
         * given.
         */
        @Override
        public Parcelable saveState(){
            return null;
        }
    }

    /**
     * Pairs a view's tag string with its page index for UpdatePages.
     */
    public class PageTag{
        String tag;
        int id;

        public PageTag(String t, int i){
            tag = t;
            id = i;
        }
    }
}
