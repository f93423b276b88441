/*
 * Shows one page of a generated comic and lets the reader toggle interactive objects by
 * double-tapping them. On each draw while the Comics is ready, it looks up its page, builds a
 * PanelComposer per panel, reinstalls the touch listener and then paints the panels' images. A
 * toggle flips the object's activated state and passes the object's effects and goal preference to
 * the plot manager of the hosting InteractiveComics, which updates the story state and plot.
 */
package seldalin.interactivecomics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class DrawView extends View {        
    
    /**
     * Two ACTION_DOWN events at most this many milliseconds apart count as a double press.
     */
    private static final long DOUBLE_PRESS_INTERVAL = 250; // in millis
    private long lastPressTime = 0;
    Page page;
    private List<PanelComposer> comic_panels;
    private Comics comics;
    private Context cxt;
    private Paint paint = new Paint();
    private Boolean page_ready = false;
    
    /**
     * Zero-based page index passed to Comics.GetPage, which adds 1 to match the stored page codes.
     */
    public int page_id = 0;
            
    public DrawView(Context context, int screen, Comics c) {
        super(context);
        cxt = context;
        comics = c;
        // Get screen/page index...
        page_id = screen;
    }
    
    /**
     * page_id must name an existing page, because GetPage returns null otherwise and page.panels
     * then throws.
     */
    private void CreatePageRect(){
        page = comics.GetPage(page_id);
        comic_panels = new ArrayList<PanelComposer>();
        
        for(Panel p: page.panels){
            comic_panels.add(new PanelComposer(p,comics));
        }   
        
        page_ready = true;
        
        // A View keeps one touch listener, so each rebuild replaces the previous one. The listener
        // reads comic_panels from the view when a touch arrives, so it always sees the latest
        // rebuild.
        setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent me) {
            
                float x = me.getX();
                float y = me.getY();
                
                if(me.getAction() == MotionEvent.ACTION_DOWN){
                    // Only a double press activates/desactivates objects...
                    long pressTime = System.currentTimeMillis();
                    // lastPressTime is updated on every press, so in a rapid run of taps each tap
                    // after the first counts as a double press.
                    if (pressTime - lastPressTime <= DOUBLE_PRESS_INTERVAL){
                        
                        for(PanelComposer pc: comic_panels){
                            //interactive objects.
                            for(ImageRect ir: pc.interactiveobjects){
                                // The comparisons are strict, so a tap exactly on an object's edge
                                // misses it.
                                if(x > ir.rect_dst.left && x < ir.rect_dst.right && y > ir.rect_dst.top && y < ir.rect_dst.bottom){
                                    
                                    ResourceDatabase.InteractiveObject ob = 
                                        comics.resources.GetInteractiveObjectByName(ir.name);

                                    if(ob != null){

                                        // An object with an activation image can be toggled only
                                        // in the panel where it was activated, identified by the
                                        // sequence code of that panel's first event; -1 allows any
                                        // panel. The casts below require the context to be an
                                        // InteractiveComics, and page_cod - 1 turns the 1-based
                                        // page code into a zero-based index.
                                        if(ob.activation_panel_id == -1 || ob.activation_panel_id == pc.panel.panel_events.get(0).evt_seq_cod){
                                            // Stores the panel id where the object has started to be read by the user.
                                            if(ob.has_activation_image){
                                                ob.activation_panel_id = pc.panel.panel_events.get(0).evt_seq_cod;
                                            }
                                            // Activates/desactivates an object and update the main story plot...
                                            ((InteractiveComics) cxt).plotManager.
                                                StartUpdatingStoryPlot(pc.panel.panel_events.get(0).evt_main_event.evt_seq_cod, pc.panel.panel_events.get(0).evt_page_cod - 1);

                                            // Deactivating passes effects_remove and effects_add
                                            // in the opposite order to activation, and uses the
                                            // deactivation goal preference. It then resets
                                            // activation_panel_id to -1 so that any panel can
                                            // toggle the object again.
                                            if(ob.activated){
                                                ((InteractiveComics) cxt).plotManager.UpdateInitialState(
                                                    pc.panel.panel_events.get(0).evt_main_event.evt_state,
                                                    ob.effects_remove,
                                                    ob.effects_add,
                                                    ob.GetDesactivationGoalPreference(pc.panel.panel_events.get(0).evt_main_event.evt_state));
                                                
                                                // This method update the main arc of the story, taking into account the state of interactive objects...
                                                ((InteractiveComics) cxt).plotManager.
                                                    UpdateStoryPlot(((InteractiveComics) cxt).plotManager.objects, ((InteractiveComics) cxt).plotManager.initial_state, ob.GetDesactivationGoalPreference(pc.panel.panel_events.get(0).evt_main_event.evt_state));

                                                ob.activated = false;
                                                ob.activation_panel_id = -1;
                                            }else{
                                                // The current goal preference is saved on the object
                                                // before activation replaces it.
                                                ob.prev_goal_preference = ((InteractiveComics) cxt).plotManager.active_goal_preference;
                                                ((InteractiveComics) cxt).plotManager.UpdateInitialState(
                                                    pc.panel.panel_events.get(0).evt_main_event.evt_state,
                                                    ob.effects_add,
                                                    ob.effects_remove,
                                                    ob.GetActivationGoalPreference(pc.panel.panel_events.get(0).evt_main_event.evt_state));
                                                
                                                // This method update the main arc of the story, taking into account the state of interactive objects...
                                                ((InteractiveComics) cxt).plotManager.
                                                    UpdateStoryPlot(((InteractiveComics) cxt).plotManager.objects, ((InteractiveComics) cxt).plotManager.initial_state, ob.GetActivationGoalPreference(pc.panel.panel_events.get(0).evt_main_event.evt_state));

                                                ob.activated = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    lastPressTime = pressTime;
                }
                // Returning true consumes every touch, single presses included.
                return true;
            }
       });
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        // The page and its composers are rebuilt on every draw while the comics is ready, so a
        // regenerated comic shows up on the next redraw.
        if(comics.ready){
            CreatePageRect();
        }
        
        if(page_ready){
            // With Paint's default fill style, the border rectangle is painted solid black before
            // the panel images go on top.
            paint.setStrokeWidth(3);
            
            // Draw panels
            for(PanelComposer pc: comic_panels){
                paint.setColor(Color.BLACK);
                canvas.drawRect(pc.rect_border, paint);
                
                // Layers go background, interactive objects, characters, then balloons, so
                // balloons are drawn over everything else; images without a bitmap are skipped.
                if(pc.background != null)
                    canvas.drawBitmap(pc.background.image_bitmap, pc.background.rect_src, pc.background.rect_dst, paint);
                
                for(ImageRect ir: pc.interactiveobjects){
                    if(ir.image_bitmap != null)
                        canvas.drawBitmap(ir.image_bitmap, ir.rect_src, ir.rect_dst, paint);
                }
                
                for(ImageRect ir: pc.characters){
                    if(ir.image_bitmap != null)
                        canvas.drawBitmap(ir.image_bitmap, ir.rect_src, ir.rect_dst, paint);
                }
                
                for(ImageRect ir: pc.balloons){
                    if(ir.image_bitmap != null)
                        canvas.drawBitmap(ir.image_bitmap, ir.rect_src, ir.rect_dst, paint);
                }
            }
        }
    }
}
