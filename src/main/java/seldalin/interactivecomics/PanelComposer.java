/*
 * Lays out one comic panel from its events. It crops a window of the scene location's bitmap as
 * background and places actor figures at location waypoints according to each event's operator. It
 * then shifts figures and background so the placed group sits near the panel's horizontal middle
 * and above its bottom edge, and adds speech balloons and an optional interactive object. All work
 * happens in the constructor in that fixed order, because balloons are anchored on the figures'
 * final destination rectangles and the interactive object on the background's final source window.
 * Waypoint availability flags and each actor's last_waypoint are written during placement and fed
 * into the later waypoint lookups of the same constructor.
 */
package seldalin.interactivecomics;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the composed layers of one panel. The constructor is its only method, so a new instance is
 * built for each panel and its public fields are read afterwards.
 */
public class PanelComposer {

    /**
     * Source panel, assigned only as the constructor's last step.
     */
    public Panel panel;
    /**
     * Scene crop pairing a source window inside the location bitmap with a destination inside the
     * panel border, inset by 4 pixels per side. It stays null when the panel's scene_location has
     * no location resource.
     */
    public ImageRect background;
    /**
     * Figures in placement order. During construction each add is paired with one num_ob
     * increment, so the list size matches num_ob, which the single-figure centering path relies
     * on.
     */
    public List<ImageRect> characters;
    /**
     * Narrator and speaker balloons, positioned after the figures have been centered and shifted
     * once more only when exactly one figure is present.
     */
    public List<ImageRect> balloons;
    /**
     * Holds at most one entry, the location's interactive object, added near the end of the
     * constructor.
     */
    public List<ImageRect> interactiveobjects;
    /**
     * Absolute panel rectangle. Every destination rectangle built here is expressed in these same
     * coordinates.
     */
    public Rect rect_border;

    /**
     * Source of the resources database used for locations, actors, balloons and interactive
     * objects.
     */
    private Comics comics;

    /**
     * Composes everything at once. When the scene location exists, panel_events.get(0) is read, so
     * the panel then needs at least one event because List.get throws on an empty list.
     */
    public PanelComposer(Panel source_panel, Comics source_comics){

        this.comics = source_comics;

        this.characters = new ArrayList<>();
        this.balloons = new ArrayList<>();
        this.interactiveobjects = new ArrayList<>();

        // Rect takes left, top, right and bottom, so right and bottom are position plus size;
        // position (10, 20) with size (600, 400) gives (10, 20, 610, 420).
        this.rect_border = new Rect(source_panel.position.x, source_panel.position.y, source_panel.position.x+source_panel.size.x, source_panel.position.y+source_panel.size.y);

        // A null location skips the background and every figure branch, since each branch also
        // requires location to be non-null.
        ResourceDatabase.Location location = this.comics.resources.GetLocation(source_panel.scene_location);
        if(location != null){
            // Loads the location bitmap only when it has not been loaded yet; the background below
            // uses it.
            if(location.bitmap_location == null)
                location.LoadBitmap();

            // The source window starts at the location's center point and spans the panel size
            // minus 8 on each axis; center (300, 50) with size (600, 400) gives (300, 50, 892,
            // 442).
            Rect rect = new Rect(location.center.x, location.center.y, source_panel.size.x - 8 + location.center.x, source_panel.size.y - 8 + location.center.y);

            // The destination is the border shrunk by 4 pixels on every side, so its size also
            // equals panel size minus 8 and the background is drawn unscaled. Later steps read
            // rect_dst.left as the panel's inner left edge.
            Rect rect2 = new Rect(rect_border.left + 4, rect_border.top + 4, rect_border.right - 4, rect_border.bottom - 4);

            background = new ImageRect("Background", rect, rect2, location.bitmap_location, new Point(0, 0), new Point(0, 0), 0);
            // Stores the first event's evt_seq_cod in character_angle. The same value selects the
            // interactive object's bitmap near the end of the constructor.
            background.character_angle = source_panel.panel_events.get(0).evt_seq_cod;
        }

        // Number of figures placed. It chooses between the two-or-more and single-figure centering
        // paths below; with zero, no centering happens.
        int num_ob = 0;

        // Largest figure left edge seen so far, in absolute coordinates. The action and dialogue
        // passes track left edges, not right edges; the balloon re-centering pass later reuses
        // these variables for true extents.
        int ob_max_x = 0;
        // Smallest figure left edge. It starts at 1200, so the first figure replaces it whenever
        // its left edge is below 1200.
        int ob_min_x = 1200;
        // Largest tracked vertical value: the foot line (destination bottom) for action figures,
        // and the top for dialogue figures. It is compared with the panel bottom to decide a
        // vertical lift.
        int ob_max_y = 0;

        // Set only by the action branches, so in the dialogue path only the special-named speaker
        // adjustment moves figures vertically.
        boolean center_characters_y = false;

        // Pose index passed to GetBitmap and GetMouthPosition. Each branch assigns it before its
        // first GetBitmap call.
        int action_id = 0;
        // The last event of the panel decides whether it is a dialogue scene
        boolean talk = false;
        for (Event it: source_panel.panel_events)  {
            // Only these three operators count as dialogue. TalkA is not in this test, though the
            // balloon pass below still turns it into a balloon.
            if(it.evt_operator.equals("Talk") || it.evt_operator.equals("EmotionChange") || it.evt_operator.equals("TalkS")){
                talk = true;
            } else {
                talk = false;
            }
        }

        // Action path. Events are handled in list order, so an earlier event's waypoint choice and
        // last_waypoint update feed the lookups of later events.
        if( !talk){
            for (Event it: source_panel.panel_events) {
                // Three-actor scene: parameter 0 goes to a Normal waypoint, parameter 1 to a Bed
                // waypoint and the optional parameter 2 to another Normal waypoint. Nothing is
                // placed unless the first two actors and the location exist.
                if(it.evt_operator.equals("KillAtBed") || it.evt_operator.equals("LookAtBed")){
                    String char_name1 = it.GetParameter(0);
                    String char_name2 = it.GetParameter(1);
                    String char_name3 = it.GetParameter(2);
                    ResourceDatabase.Actor actor1 = this.comics.resources.GetActor(char_name1);
                    ResourceDatabase.Actor actor2 = this.comics.resources.GetActor(char_name2);
                    ResourceDatabase.Actor actor3 = this.comics.resources.GetActor(char_name3);

                    if(actor1 != null && actor2 != null && location != null){
                        ResourceDatabase.Waypoint waypoint3 = null;
                        center_characters_y = true;

                        // Each lookup receives the actor's last waypoint name, which this
                        // constructor overwrites once the actor is placed.
                        ResourceDatabase.Waypoint waypoint1 = location.GetAvaiableActionWaypoint(actor1.last_waypoint, ResourceDatabase.WaypointActionType.Normal);
                        // Unlike the other branches, this flag is cleared right after the lookup
                        // and before actor3's Normal lookup. It stays cleared even if waypoint2
                        // turns out null and nothing is drawn.
                        if(waypoint1 != null)
                            waypoint1.avaliable = false;
                        ResourceDatabase.Waypoint waypoint2 = location.GetAvaiableActionWaypoint(actor2.last_waypoint, ResourceDatabase.WaypointActionType.Bed);
                        // actor3 is optional; without it only two figures are placed.
                        if(actor3 != null)
                            waypoint3 = location.GetAvaiableActionWaypoint(actor3.last_waypoint, ResourceDatabase.WaypointActionType.Normal);
                        // Both first waypoints are required; if either is missing, nothing from
                        // this event is drawn, even when waypoint3 was found.
                        if(waypoint1 != null && waypoint2 != null){

                            // Pose 4 for KillAtBed and 1 for LookAtBed. The same action_id also
                            // goes to GetMouthPosition, so the mouth matches the pose.
                            if(it.evt_operator.equals("KillAtBed"))
                                action_id = 4;
                            else
                                action_id = 1;

                            // waypoint.size acts as a percentage scale. A 201-pixel-wide bitmap at
                            // size 75 gives 201*75 = 15075, cast to int and divided by 100 with
                            // integer division, so 150.
                            int width = (int)((float)actor1.GetBitmap(waypoint1.angle, action_id).getWidth() * waypoint1.size) / 100;
                            int height = (int)((float)actor1.GetBitmap(waypoint1.angle, action_id).getHeight() * waypoint1.size) / 100;

                            // The source is the whole bitmap, so the figure is scaled into the
                            // width and height just computed.
                            Rect rect = new Rect(0, 0, actor1.GetBitmap(waypoint1.angle, action_id).getWidth(), actor1.GetBitmap(waypoint1.angle, action_id).getHeight());
                            // The destination is centered horizontally on the waypoint, with its
                            // bottom on the waypoint's y. Location coordinates map into the panel
                            // by adding the inner border corner and subtracting the location
                            // center. With border left 10, waypoint x 500, width 150 and center x
                            // 300, left is 10+4+425-300 = 139 and right 289.
                            Rect rect2 = new Rect(rect_border.left + 4 + (waypoint1.position.x - width/2) - location.center.x, rect_border.top + 4 + waypoint1.position.y - location.center.y - height, rect_border.left + 4 + (waypoint1.position.x - width/2) + width - location.center.x, rect_border.top + 4 + waypoint1.position.y - location.center.y);

                            // GetMouthPosition receives the same angle, pose and size as the
                            // bitmap. The balloon pass adds the stored mouth position to this
                            // figure's destination corner.
                            this.characters.add(new ImageRect(actor1.name, rect, rect2, actor1.GetBitmap(waypoint1.angle, action_id), new Point(width, height), actor1.GetMouthPosition(waypoint1.angle, action_id, waypoint1.size), waypoint1.angle));

                            // Later lookups for this actor start from this waypoint name.
                            actor1.last_waypoint = waypoint1.name;

                            // Only the left edge is tracked. For a first figure, the 139 from the
                            // example above becomes both the minimum and the maximum.
                            if((rect_border.left + 4 + (waypoint1.position.x-width/2) - location.center.x) > ob_max_x){
                                ob_max_x = (rect_border.left + 4 + (waypoint1.position.x - width/2) - location.center.x);
                            }

                            if((rect_border.left + 4 + (waypoint1.position.x-width/2) - location.center.x) < ob_min_x){
                                ob_min_x = (rect_border.left + 4 + (waypoint1.position.x - width/2) - location.center.x);
                            }
                            // top+4+y-center.y equals the destination's bottom edge, the figure's
                            // foot line.
                            if((rect_border.top + 4 + waypoint1.position.y-location.center.y) > ob_max_y){
                                ob_max_y = rect_border.top + 4 + waypoint1.position.y - location.center.y;
                            }
                            num_ob++;




                            // Pose 7 for the actor on the Bed waypoint.
                            action_id = 7;

                            // width and height are reused for the second figure, so the extent
                            // updates below use actor2's scaled size.
                            width = (int)((float)actor2.GetBitmap(waypoint2.angle, action_id).getWidth() * waypoint2.size) / 100;
                            height = (int)((float)actor2.GetBitmap(waypoint2.angle, action_id).getHeight() * waypoint2.size) / 100;

                            // Cleared only after both lookups have run, unlike waypoint1 above.
                            waypoint2.avaliable = false;

                            rect = new Rect(0, 0, actor2.GetBitmap(waypoint2.angle, action_id).getWidth(), actor2.GetBitmap(waypoint2.angle, action_id).getHeight());
                            rect2 = new Rect(rect_border.left + 4 + (waypoint2.position.x - width/2) - location.center.x, rect_border.top + 4 + waypoint2.position.y - location.center.y - height, rect_border.left + 4 + (waypoint2.position.x - width/2) + width - location.center.x, rect_border.top + 4 + waypoint2.position.y - location.center.y);

                            this.characters.add(new ImageRect(actor2.name, rect, rect2, actor2.GetBitmap(waypoint2.angle, action_id), new Point(width, height), actor2.GetMouthPosition(waypoint2.angle, action_id, waypoint2.size), waypoint2.angle));

                            actor2.last_waypoint = waypoint2.name;

                            if((rect_border.left + 4 + (waypoint2.position.x-width/2) - location.center.x) > ob_max_x){
                                ob_max_x = (rect_border.left + 4 + (waypoint2.position.x - width/2) - location.center.x);
                            }

                            if((rect_border.left + 4 + (waypoint2.position.x-width/2) - location.center.x) < ob_min_x){
                                ob_min_x = (rect_border.left + 4 + (waypoint2.position.x - width/2) - location.center.x);
                            }
                            if((rect_border.top + 4 + waypoint2.position.y-location.center.y) > ob_max_y){
                                ob_max_y = rect_border.top + 4 + waypoint2.position.y - location.center.y;
                            }
                            num_ob++;

                            // The third figure is added only when both the actor and its Normal
                            // waypoint exist; it uses pose 1.
                            if(actor3 != null && waypoint3 != null){
                                action_id = 1;

                                width = (int)((float)actor3.GetBitmap(waypoint3.angle, action_id).getWidth() * waypoint3.size) / 100;
                                height = (int)((float)actor3.GetBitmap(waypoint3.angle, action_id).getHeight() * waypoint3.size) / 100;

                                waypoint3.avaliable = false;

                                rect = new Rect(0, 0, actor3.GetBitmap(waypoint3.angle, action_id).getWidth(), actor3.GetBitmap(waypoint3.angle, action_id).getHeight());
                                rect2 = new Rect(rect_border.left + 4 + (waypoint3.position.x - width/2) - location.center.x, rect_border.top + 4 + waypoint3.position.y - location.center.y - height, rect_border.left + 4 + (waypoint3.position.x - width/2) + width - location.center.x, rect_border.top + 4 + waypoint3.position.y - location.center.y);

                                this.characters.add(new ImageRect(actor3.name, rect, rect2, actor3.GetBitmap(waypoint3.angle, action_id), new Point(width, height), actor3.GetMouthPosition(waypoint3.angle, action_id, waypoint3.size), waypoint3.angle));

                                actor3.last_waypoint = waypoint3.name;

                                if((rect_border.left + 4 + (waypoint3.position.x-width/2) - location.center.x) > ob_max_x){
                                    ob_max_x = (rect_border.left + 4 + (waypoint3.position.x - width/2) - location.center.x);
                                }

                                if((rect_border.left + 4 + (waypoint3.position.x-width/2) - location.center.x) < ob_min_x){
                                    ob_min_x = (rect_border.left + 4 + (waypoint3.position.x - width/2) - location.center.x);
                                }
                                if((rect_border.top + 4 + waypoint3.position.y-location.center.y) > ob_max_y){
                                    ob_max_y = rect_border.top + 4 + waypoint3.position.y - location.center.y;
                                }
                                num_ob++;
                            }
                        }
                    }

                } else if(it.evt_operator.equals("LayInBed") || it.evt_operator.equals("Shoot")){
                    // Two-actor scene: parameter 0 goes to a Normal waypoint, and parameter 1 to a
                    // Bed waypoint for LayInBed or a Zombie waypoint for Shoot.
                    String char_name1 = it.GetParameter(0);
                    String char_name2 = it.GetParameter(1);
                    ResourceDatabase.Actor actor1 = this.comics.resources.GetActor(char_name1);
                    ResourceDatabase.Actor actor2 = this.comics.resources.GetActor(char_name2);

                    if(actor1 != null && actor2 != null && location != null){
                        ResourceDatabase.Waypoint waypoint1, waypoint2;
                        center_characters_y = true;

                        waypoint1 = location.GetAvaiableActionWaypoint(actor1.last_waypoint, ResourceDatabase.WaypointActionType.Normal);
                        if(it.evt_operator.equals("LayInBed")){
                            waypoint2 = location.GetAvaiableActionWaypoint(actor2.last_waypoint, ResourceDatabase.WaypointActionType.Bed);
                        } else {
                            waypoint2 = location.GetAvaiableActionWaypoint(actor2.last_waypoint, ResourceDatabase.WaypointActionType.Zombie);
                        }

                        // Both waypoints are needed. Unlike the KillAtBed branch, neither flag is
                        // touched when one is missing.
                        if(waypoint1 != null && waypoint2 != null){

                            // First figure's pose: 4 when shooting, 1 when laying in bed.
                            if(it.evt_operator.equals("Shoot"))
                                action_id = 4;
                            else
                                action_id = 1;

                            int width = (int)((float)actor1.GetBitmap(waypoint1.angle, action_id).getWidth() * waypoint1.size) / 100;
                            int height = (int)((float)actor1.GetBitmap(waypoint1.angle, action_id).getHeight() * waypoint1.size) / 100;

                            waypoint1.avaliable = false;

                            Rect rect = new Rect(0, 0, actor1.GetBitmap(waypoint1.angle, action_id).getWidth(), actor1.GetBitmap(waypoint1.angle, action_id).getHeight());
                            Rect rect2 = new Rect(rect_border.left + 4 + (waypoint1.position.x - width/2) - location.center.x, rect_border.top + 4 + waypoint1.position.y - location.center.y - height, rect_border.left + 4 + (waypoint1.position.x - width/2) + width - location.center.x, rect_border.top + 4 + waypoint1.position.y - location.center.y);

                            this.characters.add(new ImageRect(actor1.name, rect, rect2, actor1.GetBitmap(waypoint1.angle, action_id), new Point(width, height), actor1.GetMouthPosition(waypoint1.angle, action_id, waypoint1.size), waypoint1.angle));

                            actor1.last_waypoint = waypoint1.name;

                            if((rect_border.left + 4 + (waypoint1.position.x-width/2) - location.center.x) > ob_max_x){
                                ob_max_x = (rect_border.left + 4 + (waypoint1.position.x - width/2) - location.center.x);
                            }

                            if((rect_border.left + 4 + (waypoint1.position.x-width/2) - location.center.x) < ob_min_x){
                                ob_min_x = (rect_border.left + 4 + (waypoint1.position.x - width/2) - location.center.x);
                            }
                            if((rect_border.top + 4 + waypoint1.position.y-location.center.y) > ob_max_y){
                                ob_max_y = rect_border.top + 4 + waypoint1.position.y - location.center.y;
                            }
                            num_ob++;



                            // Second figure's pose: 3 for Shoot, 7 for LayInBed.
                            if(it.evt_operator.equals("Shoot"))
                                action_id = 3;
                            else
                                action_id = 7;

                            // width and height now follow actor2's bitmap for that pose, scaled by
                            // waypoint2.size.
                            width = (int)((float)actor2.GetBitmap(waypoint2.angle, action_id).getWidth() * waypoint2.size) / 100;
                            height = (int)((float)actor2.GetBitmap(waypoint2.angle, action_id).getHeight() * waypoint2.size) / 100;

                            waypoint2.avaliable = false;

                            rect = new Rect(0, 0, actor2.GetBitmap(waypoint2.angle, action_id).getWidth(), actor2.GetBitmap(waypoint2.angle, action_id).getHeight());
                            rect2 = new Rect(rect_border.left + 4 + (waypoint2.position.x - width/2) - location.center.x, rect_border.top + 4 + waypoint2.position.y - location.center.y - height, rect_border.left + 4 + (waypoint2.position.x - width/2) + width - location.center.x, rect_border.top + 4 + waypoint2.position.y - location.center.y);

                            this.characters.add(new ImageRect(actor2.name, rect, rect2, actor2.GetBitmap(waypoint2.angle, action_id), new Point(width, height), actor2.GetMouthPosition(waypoint2.angle, action_id, waypoint2.size), waypoint2.angle));

                            actor2.last_waypoint = waypoint2.name;

                            if((rect_border.left + 4 + (waypoint2.position.x-width/2) - location.center.x) > ob_max_x){
                                ob_max_x = (rect_border.left + 4 + (waypoint2.position.x - width/2) - location.center.x);
                            }

                            if((rect_border.left + 4 + (waypoint2.position.x-width/2) - location.center.x) < ob_min_x){
                                ob_min_x = (rect_border.left + 4 + (waypoint2.position.x - width/2) - location.center.x);
                            }
                            if((rect_border.top + 4 + waypoint2.position.y-location.center.y) > ob_max_y){
                                ob_max_y = rect_border.top + 4 + waypoint2.position.y - location.center.y;
                            }
                            num_ob++;
                        }
                    }
                } else if(it.evt_operator.equals("Bite") || it.evt_operator.equals("Push") || it.evt_operator.equals("Carry")){
                    // Both figures share one waypoint. For Bite, parameter 0 is the offset figure
                    // drawn second; for Push and Carry the parameters are swapped, so parameter 1
                    // is that offset figure.
                    String char_name1, char_name2;
                    if(it.evt_operator.equals("Bite")){
                        char_name1 = it.GetParameter(0);
                        char_name2 = it.GetParameter(1);
                    } else {
                        char_name1 = it.GetParameter(1);
                        char_name2 = it.GetParameter(0);
                    }
                    ResourceDatabase.Actor actor1 = this.comics.resources.GetActor(char_name1);
                    ResourceDatabase.Actor actor2 = this.comics.resources.GetActor(char_name2);

                    if(actor1 != null && actor2 != null && location != null){
                        center_characters_y = true;

                        // A single Normal waypoint, looked up from actor2's last waypoint, anchors
                        // both figures.
                        ResourceDatabase.Waypoint waypoint = location.GetAvaiableActionWaypoint(actor2.last_waypoint, ResourceDatabase.WaypointActionType.Normal);

                        if(waypoint != null){
                            // actor2's pose: 3 for Bite, 6 for Carry, 4 for Push.
                            if(it.evt_operator.equals("Bite"))
                                action_id = 3;
                            else if(it.evt_operator.equals("Carry"))
                                action_id = 6;
                            else
                                action_id = 4;


                            int width = (int)((float)actor2.GetBitmap(waypoint.angle, action_id).getWidth() * waypoint.size) / 100;
                            int height = (int)((float)actor2.GetBitmap(waypoint.angle, action_id).getHeight() * waypoint.size) / 100;

                            // Flagged once; actor1 reuses the same waypoint without another
                            // lookup.
                            waypoint.avaliable = false;

                            Rect rect = new Rect(0, 0, actor2.GetBitmap(waypoint.angle, action_id).getWidth(), actor2.GetBitmap(waypoint.angle, action_id).getHeight());
                            Rect rect2 = new Rect(rect_border.left + 4 + (waypoint.position.x - width/2) - location.center.x, rect_border.top + 4 + waypoint.position.y - location.center.y - height, rect_border.left + 4 + (waypoint.position.x - width/2) + width - location.center.x, rect_border.top + 4 + waypoint.position.y - location.center.y);

                            this.characters.add(new ImageRect(actor2.name, rect, rect2, actor2.GetBitmap(waypoint.angle, action_id), new Point(width, height), actor2.GetMouthPosition(waypoint.angle, action_id, waypoint.size), waypoint.angle));

                            actor2.last_waypoint = waypoint.name;

                            if((rect_border.left + 4 + (waypoint.position.x-width/2) - location.center.x) > ob_max_x){
                                ob_max_x = (rect_border.left + 4 + (waypoint.position.x - width/2) - location.center.x);
                            }

                            if((rect_border.left + 4 + (waypoint.position.x-width/2) - location.center.x) < ob_min_x){
                                ob_min_x = (rect_border.left + 4 + (waypoint.position.x - width/2) - location.center.x);
                            }
                            if((rect_border.top + 4 + waypoint.position.y-location.center.y) > ob_max_y){
                                ob_max_y = rect_border.top + 4 + waypoint.position.y - location.center.y;
                            }
                            num_ob++;

                            // actor1's pose: 4 for Bite, 5 for Carry, 3 for Push.
                            if(it.evt_operator.equals("Bite"))
                                action_id = 4;
                            else if(it.evt_operator.equals("Carry"))
                                action_id = 5;
                            else
                                action_id = 3;

                            int character_angle_parameter;

                            // Carry keeps the waypoint angle. Bite and Push turn actor1: angle 0
                            // becomes 1, and any other angle becomes 0.
                            if(it.evt_operator.equals("Carry"))
                                character_angle_parameter = waypoint.angle;
                            else
                                character_angle_parameter = waypoint.angle == 0 ? 1 : 0;

                            int character_direction;

                            // Leftward offset in pixels of actor1 from actor2 on the shared
                            // waypoint: 45 for Bite, 100 for Carry, 70 for Push.
                            if(it.evt_operator.equals("Bite"))
                                character_direction = 45;
                            else if(it.evt_operator.equals("Carry"))
                                character_direction = 100;
                            else
                                character_direction = 70;

                            // The scale still comes from the shared waypoint's size, but the
                            // bitmap is the one for the adjusted angle.
                            width = (int)((float)actor1.GetBitmap(character_angle_parameter, action_id).getWidth() * waypoint.size) / 100;
                            height = (int)((float)actor1.GetBitmap(character_angle_parameter, action_id).getHeight() * waypoint.size) / 100;

                            rect = new Rect(0, 0, actor1.GetBitmap(character_angle_parameter, action_id).getWidth(), actor1.GetBitmap(character_angle_parameter, action_id).getHeight());
                            // Same placement formula as for actor2, minus character_direction on
                            // both x edges. With the earlier example numbers and Carry, left goes
                            // from 139 to 39.
                            rect2 = new Rect(rect_border.left + 4 + (waypoint.position.x - width/2) - location.center.x - character_direction, rect_border.top + 4 + waypoint.position.y - location.center.y - height, rect_border.left + 4 + (waypoint.position.x - width/2) + width - location.center.x - character_direction, rect_border.top + 4 + waypoint.position.y - location.center.y);

                            // The mouth and stored angle use the same angle as the bitmap.
                            this.characters.add(new ImageRect(actor1.name, rect, rect2, actor1.GetBitmap(character_angle_parameter, action_id), new Point(width, height), actor1.GetMouthPosition(character_angle_parameter, action_id, waypoint.size), character_angle_parameter));

                            // After this, both actors report the shared waypoint as their last
                            // one.
                            actor1.last_waypoint = waypoint.name;

                            // The extents include the offset, so the centering below accounts for
                            // actor1's shifted left edge.
                            if((rect_border.left + 4 + (waypoint.position.x-width/2) - location.center.x - character_direction) > ob_max_x){
                                ob_max_x = (rect_border.left + 4 + (waypoint.position.x - width/2) - location.center.x - character_direction);
                            }

                            if((rect_border.left + 4 + (waypoint.position.x-width/2) - location.center.x - character_direction) < ob_min_x){
                                ob_min_x = (rect_border.left + 4 + (waypoint.position.x - width/2) - location.center.x - character_direction);
                            }
                            if((rect_border.top + 4 + waypoint.position.y-location.center.y) > ob_max_y){
                                ob_max_y = rect_border.top + 4 + waypoint.position.y - location.center.y;
                            }
                            num_ob++;
                        }
                    }

                } else if(it.evt_operator.equals("GoOut") || it.evt_operator.equals("GoIn") || it.evt_operator.equals("LookAt") || it.evt_operator.equals("GetDown") || it.evt_operator.equals("Die") || it.evt_operator.equals("GoInside") || it.evt_operator.equals("GetObject") || it.evt_operator.equals("UseAntidote")){

                    // Single-actor movements: parameter 0 is placed at most once per panel, since
                    // an actor already drawn by an earlier event is skipped.
                    String character_name = it.GetParameter(0);
                    ResourceDatabase.Actor actor = this.comics.resources.GetActor(character_name);

                    if(actor != null && location != null){

                        // Linear scan over the figures placed so far, comparing names only.
                        Boolean is_in_panel = false;
                        for(ImageRect it2: this.characters){
                            if(it2.name.equals(actor.name))
                                is_in_panel = true;
                        }
                        if(!is_in_panel){
                            ResourceDatabase.Waypoint waypoint = null;
                            // Set even when no waypoint is found below.
                            center_characters_y = true;

                            // Waypoint type and pose per operator: Exit with 0 for GoOut, Entrance
                            // with 0 for GoIn, GoInside with 0 for GoInside, Normal with 2 for
                            // GetDown and GetObject, and Bed with 8 for UseAntidote.
                            if(it.evt_operator.equals("GoOut")){
                                waypoint = location.GetAvaiableActionWaypoint(actor.last_waypoint, ResourceDatabase.WaypointActionType.Exit);
                                action_id = 0;
                            } else if(it.evt_operator.equals("LookAt") || it.evt_operator.equals("Die")){

                                // For LookAt and Die, names containing the substring ZOMBIE use
                                // Zombie waypoints and every other name uses Normal ones. The pose
                                // is 1 for LookAt and 5 for Die.
                                if(actor.name.contains("ZOMBIE"))
                                    waypoint = location.GetAvaiableActionWaypoint(actor.last_waypoint, ResourceDatabase.WaypointActionType.Zombie);
                                else
                                    waypoint = location.GetAvaiableActionWaypoint(actor.last_waypoint, ResourceDatabase.WaypointActionType.Normal);
                                if(it.evt_operator.equals("LookAt"))
                                    action_id = 1;
                                else if(it.evt_operator.equals("Die"))
                                    action_id = 5;

                            } else if(it.evt_operator.equals("UseAntidote")){

                                    waypoint = location.GetAvaiableActionWaypoint(actor.last_waypoint, ResourceDatabase.WaypointActionType.Bed);
                                    action_id = 8;

                            } else if(it.evt_operator.equals("GetDown")|| it.evt_operator.equals("GetObject")){
                                waypoint = location.GetAvaiableActionWaypoint(actor.last_waypoint, ResourceDatabase.WaypointActionType.Normal);
                                action_id = 2;
                            } else if(it.evt_operator.equals("GoIn")){
                                waypoint = location.GetAvaiableActionWaypoint(actor.last_waypoint, ResourceDatabase.WaypointActionType.Entrance);
                                action_id = 0;
                            } else if(it.evt_operator.equals("GoInside")){
                                waypoint = location.GetAvaiableActionWaypoint(actor.last_waypoint, ResourceDatabase.WaypointActionType.GoInside);
                                action_id = 0;
                            }

                            // An operator with no free waypoint of its type leaves the figure out
                            // and num_ob unchanged.
                            if(waypoint != null){
                                int width = (int)((float)actor.GetBitmap(waypoint.angle, action_id).getWidth() * waypoint.size) / 100;
                                int height = (int)((float)actor.GetBitmap(waypoint.angle, action_id).getHeight() * waypoint.size) / 100;

                                waypoint.avaliable = false;

                                Rect rect = new Rect(0, 0, actor.GetBitmap(waypoint.angle, action_id).getWidth(), actor.GetBitmap(waypoint.angle, action_id).getHeight());
                                Rect rect2 = new Rect(rect_border.left + 4 + (waypoint.position.x - width/2) - location.center.x, rect_border.top + 4 + waypoint.position.y - location.center.y - height, rect_border.left + 4 + (waypoint.position.x - width/2) + width - location.center.x, rect_border.top + 4 + waypoint.position.y - location.center.y);

                                this.characters.add(new ImageRect(actor.name, rect, rect2, actor.GetBitmap(waypoint.angle, action_id), new Point(width, height), actor.GetMouthPosition(waypoint.angle, action_id, waypoint.size), waypoint.angle));

                                actor.last_waypoint = waypoint.name;

                                if((rect_border.left + 4 + (waypoint.position.x-width/2) - location.center.x) > ob_max_x){
                                    ob_max_x = (rect_border.left + 4 + (waypoint.position.x - width/2) - location.center.x);
                                }

                                if((rect_border.left + 4 + (waypoint.position.x-width/2) - location.center.x) < ob_min_x){
                                    ob_min_x = (rect_border.left + 4 + (waypoint.position.x - width/2) - location.center.x);
                                }
                                if((rect_border.top + 4 + waypoint.position.y-location.center.y) > ob_max_y){
                                    ob_max_y = rect_border.top + 4 + waypoint.position.y - location.center.y;
                                }
                                num_ob++;
                            }
                        }
                    }
                }
            }
        } else {
            // Dialogue path. The emotion comes from the last EmotionChange event whose parameter 1
            // is SURPRISED or HAPPY; any other value leaves the earlier result in place.
            int emotion = -1;
            for (Event it: source_panel.panel_events) {
                if(it.evt_operator.equals("EmotionChange")){
                    if(it.GetParameter(1).equals("SURPRISED")){
                        emotion = 9;
                    } else if(it.GetParameter(1).equals("HAPPY")){
                        emotion = 10;
                    }
                }
            }

            // Second pass: places one figure per distinct speaker, in event order.
            for (Event it: source_panel.panel_events) {
                // One pose is shared by every speaker: 9 or 10 when an emotion was found,
                // otherwise 1.
                if(it.evt_operator.equals("Talk") || it.evt_operator.equals("EmotionChange") || it.evt_operator.equals("TalkS")){
                    String character_name = "";
                    if(emotion == -1)
                        action_id = 1;
                    else
                        action_id = emotion;

                    // Talk and TalkS name the speaker in parameter 1, the same parameter the
                    // balloon pass reads; EmotionChange names it in parameter 0.
                    if(it.evt_operator.equals("Talk") || it.evt_operator.equals("TalkS")){
                        character_name = it.GetParameter(1);
                    } else if(it.evt_operator.equals("EmotionChange")){
                        character_name = it.GetParameter(0);
                    }


                    ResourceDatabase.Actor actor = this.comics.resources.GetActor(character_name);

                    if(actor != null && location != null){

                        // Each speaker is drawn once, even if they talk several times.
                        Boolean is_in_panel = false;
                        for(ImageRect it2: this.characters){
                            if(it2.name.equals(actor.name))
                                is_in_panel = true;
                        }
                        if(!is_in_panel){
                            ResourceDatabase.Waypoint waypoint = null;

                            // A separate talk-waypoint lookup is used when the main event has the
                            // KILL-VICTIM operator and its state contains the marker string tested
                            // here; otherwise the regular talk-waypoint lookup runs.
                            if(it.evt_main_event.evt_operator.equals("KILL-VICTIM") && it.evt_main_event.evt_state.contains("(DEAD ANNE)"))
                                waypoint = location.GetAvaiableTalkWaypointSpecial(actor.last_waypoint);
                            else
                                waypoint = location.GetAvaiableTalkWaypoint(actor.last_waypoint);


                            // A speaker without a talk waypoint is left out, and the balloon pass
                            // then finds no figure for them and drops their balloon.
                            if(waypoint != null){
                                // Same percentage scaling as the action figures.
                                int width = (int)((float)actor.GetBitmap(waypoint.angle, action_id).getWidth() * waypoint.size) / 100;
                                int height = (int)((float)actor.GetBitmap(waypoint.angle, action_id).getHeight() * waypoint.size) / 100;

                                waypoint.avaliable = false;

                                // Only the top of the bitmap is drawn. The source height is panel
                                // height minus waypoint y plus center y minus 8, which equals the
                                // destination height, so rows copy at 1:1 while the width is
                                // scaled. With size.y 400, waypoint y 150 and center y 50, both
                                // heights are 292.
                                Rect rect = new Rect(0, 0, actor.GetBitmap(waypoint.angle, action_id).getWidth(), source_panel.size.y-waypoint.position.y+location.center.y-8);
                                // Here the waypoint's y is the figure's top, and its bottom is
                                // fixed to the panel's inner bottom edge, so dialogue figures are
                                // cut off by the panel.
                                Rect rect2 = new Rect(rect_border.left + 4 + (waypoint.position.x - width/2) - location.center.x, rect_border.top + 4 + waypoint.position.y - location.center.y, rect_border.left + 4 + (waypoint.position.x - width/2) + width - location.center.x, rect_border.top + 4 + source_panel.size.y - 8);

                                this.characters.add(new ImageRect(actor.name, rect, rect2, actor.GetBitmap(waypoint.angle, action_id), new Point(width, height), actor.GetMouthPosition(waypoint.angle, action_id, waypoint.size), waypoint.angle));

                                actor.last_waypoint = waypoint.name;

                                if((rect_border.left + 4 + (waypoint.position.x-width/2) - location.center.x) > ob_max_x){
                                    ob_max_x = (rect_border.left + 4 + (waypoint.position.x - width/2) - location.center.x);
                                }

                                if((rect_border.left + 4 + (waypoint.position.x-width/2) - location.center.x) < ob_min_x){
                                    ob_min_x = (rect_border.left + 4 + (waypoint.position.x - width/2) - location.center.x);
                                }
                                // In this path the tracked value is the figure's top. It has no
                                // effect on the lift, which stays 0 here because
                                // center_characters_y is false.
                                if((rect_border.top + 4 + waypoint.position.y-location.center.y) > ob_max_y){
                                    ob_max_y = rect_border.top + 4 + waypoint.position.y - location.center.y;
                                }
                                num_ob++;
                            }
                        }
                    }
                }
            }
        }

        // Two or more figures: the group moves so that the midpoint of its left edges, adjusted by
        // charmeio, lands near the panel's horizontal middle. The background window moves by the
        // same amount.
        if(num_ob > 1){


            float meiopainel = (float)source_panel.size.x / 2;
            // Midpoint of the smallest and largest left edges, not of the full figure extents.
            float meioobjetos = (float)ob_min_x + ((float)ob_max_x - (float)ob_min_x)/2;

            int deslocamento_y = 0;

            // Offset relative to the inner left edge. With left edges 100 and 300, panel width 600
            // and inner left 14, it is (200-300)-14 = -114, so figures move right by 114 minus
            // charmeio.
            int deslocamento_x = (int)(meioobjetos - meiopainel) - background.rect_dst.left;

            if(center_characters_y && ob_max_y > (source_panel.position.y + source_panel.size.y - 8))
                deslocamento_y = ob_max_y - (source_panel.position.y + source_panel.size.y) + 10;

            // Sum of every figure's half width, halved afterwards. For widths 150 and 100 it is
            // 75+50 = 125, then 62 with integer division.
            int charmeio = 0;
            for(ImageRect it: this.characters){
                charmeio += it.resized_size.x/2;
                // In dialogue, the figure with the name tested here adds 50 to the lift and first
                // extends its own bottom edges by the new lift. After the shared shift below, its
                // bottom stays put while it shows that many more source rows, and the other
                // figures and the background move up.
                if(talk && it.name.equals("EMMA")){
                    deslocamento_y += 50;
                    it.rect_src.bottom += deslocamento_y;
                    it.rect_dst.bottom += deslocamento_y;
                }
            }

            charmeio = charmeio/2;

            // Applies the combined offset to every figure's destination.
            for(ImageRect it: this.characters){
                it.rect_dst.left = it.rect_dst.left  - deslocamento_x  - charmeio;
                it.rect_dst.right = it.rect_dst.right  - deslocamento_x - charmeio;
                it.rect_dst.top = it.rect_dst.top  - deslocamento_y;
                it.rect_dst.bottom = it.rect_dst.bottom  - deslocamento_y;


            }

            // Moving the source window right by the amount the figures move left keeps each figure
            // over the same scenery.
            background.rect_src.left = background.rect_src.left + deslocamento_x + charmeio;
            background.rect_src.right = background.rect_src.right + deslocamento_x + charmeio;

            background.rect_src.top = background.rect_src.top + deslocamento_y;
            background.rect_src.bottom = background.rect_src.bottom + deslocamento_y;

            // Extra 60-pixel rightward shift of figures and scenery when the first event is
            // KillAtBed. This checks the first event, while the dialogue test used the last.
            if(source_panel.panel_events.get(0).evt_operator.equals("KillAtBed")){
                for(ImageRect it: this.characters){
                    it.rect_dst.left = it.rect_dst.left + 60;
                    it.rect_dst.right = it.rect_dst.right + 60;
                }
                background.rect_src.left = background.rect_src.left - 60;
                background.rect_src.right = background.rect_src.right - 60;
            }
        } else if(num_ob == 1){

            // Single figure: the offset uses its left edge directly and charmeio is its own half
            // width, which centers it. Panel width 600, inner left 14, left 139 and width 150 give
            // an offset of (139-300)-14 = -175 and a new left of 139+175-75 = 239, so the figure's
            // middle is 314, the panel's inner middle.
            float meiopainel = (float)source_panel.size.x / 2;

            int deslocamento_y = 0;

            int deslocamento_x = (int)((float)ob_min_x - meiopainel) - background.rect_dst.left;

            if(center_characters_y && ob_max_y > (source_panel.position.y + source_panel.size.y - 8))
                deslocamento_y = ob_max_y - (source_panel.position.y + source_panel.size.y) + 10;

            // characters holds exactly this one figure here, so charmeio is assigned rather than
            // summed and the shift can happen inside the same loop.
            int charmeio = 0;
            for(ImageRect it: this.characters){
                charmeio = it.resized_size.x/2;
                if(talk && it.name.equals("EMMA")){
                    deslocamento_y += 50;
                    it.rect_src.bottom += deslocamento_y;
                    it.rect_dst.bottom += deslocamento_y;
                }

                it.rect_dst.left = it.rect_dst.left  - deslocamento_x  - charmeio;
                it.rect_dst.right = it.rect_dst.right  - deslocamento_x - charmeio;
                it.rect_dst.top = it.rect_dst.top  - deslocamento_y;
                it.rect_dst.bottom = it.rect_dst.bottom  - deslocamento_y;

            }

            // Uses the single figure's charmeio from the loop.
            background.rect_src.left = background.rect_src.left + deslocamento_x + charmeio;
            background.rect_src.right = background.rect_src.right + deslocamento_x + charmeio;

            background.rect_src.top = background.rect_src.top + deslocamento_y;
            background.rect_src.bottom = background.rect_src.bottom + deslocamento_y;
        }

        // One flag per balloon slot, taken in order. Only slots 0 to 2 have placements, so every
        // speaker past them gets slot 3, flagged, but no balloon.
        boolean[] position_selected = new boolean[4];
        position_selected[0] = false;
        position_selected[1] = false;
        position_selected[2] = false;
        position_selected[3] = false;


        // Becomes true once a speaker balloon is matched to a drawn figure, even when no slot is
        // left and no balloon is added; narrator balloons never set it.
        boolean existe_balao = false;
        for (Event it: source_panel.panel_events){
            // Parameter 0 names the balloon resource and parameter 1 the speaker.
            if(it.evt_operator.equals("Talk") || it.evt_operator.equals("TalkS") || it.evt_operator.equals("TalkA")){
                String talkactor = it.GetParameter(1);

                // Narrator balloons ignore slots and figures and sit 8 pixels inside the top-right
                // corner. With border right 610, top 20 and a 200-by-80 balloon, it spans 402 to
                // 602 horizontally and 28 to 108 vertically.
                if(talkactor.equals("NARRATOR")){
                    ResourceDatabase.Balloon balloon = this.comics.resources.GetBalloom(it.GetParameter(0));
                    if(balloon != null){
                        Rect rect = new Rect(0, 0, balloon.GetBitmap().getWidth(), balloon.GetBitmap().getHeight());
                        Rect rect2 = new Rect(rect_border.right - 8 - balloon.GetBitmap().getWidth(), rect_border.top + 8, rect_border.right - 8, rect_border.top + 8 + balloon.GetBitmap().getHeight());

                        this.balloons.add(new ImageRect(balloon.name, rect, rect2, balloon.GetBitmap(), new Point(0, 0), new Point(0, 0), 0));
                    }
                } else {
                    ResourceDatabase.Balloon balloon = this.comics.resources.GetBalloom(it.GetParameter(0));
                    if(balloon != null){

                        // If several figures share the speaker's name, the last one wins. A
                        // speaker with no drawn figure gets no balloon and takes no slot.
                        ImageRect ch_ref = null;
                        for (ImageRect it2: this.characters){
                            if(it2.name.equals(talkactor))
                                ch_ref = it2;
                        }

                        if(ch_ref != null){
                            existe_balao = true;
                            int position_id = 0;

                            // First balloon region not yet taken
                            while(position_id < 3 && position_selected[position_id])
                                position_id++;

                            // Slot 0 sits above the mouth, with the balloon's bottom on the
                            // mouth's y. For angles 1 and 3 it starts 20 pixels right of the
                            // mouth; for other angles its right edge ends 20 pixels left of it.
                            if(position_id == 0){
                                if(ch_ref.character_angle == 1 || ch_ref.character_angle == 3) {
                                    Rect rect = new Rect(0, 0, balloon.GetBitmap().getWidth(), balloon.GetBitmap().getHeight());
                                    // The mouth position is added to the figure's destination
                                    // top-left corner, treating it as an offset from that corner.
                                    Rect rect2 = new Rect(ch_ref.rect_dst.left + ch_ref.mouth_position.x + 20, ch_ref.rect_dst.top + ch_ref.mouth_position.y - balloon.GetBitmap().getHeight(), ch_ref.rect_dst.left + ch_ref.mouth_position.x + 20 + balloon.GetBitmap().getWidth(), ch_ref.rect_dst.top + ch_ref.mouth_position.y);

                                    this.balloons.add(new ImageRect(balloon.name, rect, rect2, balloon.GetBitmap(), new Point(0, 0), new Point(0, 0), 0));
                                } else {
                                    Rect rect = new Rect(0, 0, balloon.GetBitmap().getWidth(), balloon.GetBitmap().getHeight());
                                    Rect rect2 = new Rect(ch_ref.rect_dst.left + ch_ref.mouth_position.x - 20 - balloon.GetBitmap().getWidth(), ch_ref.rect_dst.top + ch_ref.mouth_position.y - balloon.GetBitmap().getHeight(), ch_ref.rect_dst.left + ch_ref.mouth_position.x - 20, ch_ref.rect_dst.top + ch_ref.mouth_position.y);

                                    this.balloons.add(new ImageRect(balloon.name, rect, rect2, balloon.GetBitmap(), new Point(0, 0), new Point(0, 0), 0));
                                }

                            } else if(position_id == 1) {
                                // Slot 1 hangs below the mouth, its top on the mouth's y, on the
                                // same side as slot 0 for the same angle.
                                if(ch_ref.character_angle == 1 || ch_ref.character_angle == 3) {
                                    Rect rect = new Rect(0, 0, balloon.GetBitmap().getWidth(), balloon.GetBitmap().getHeight());
                                    Rect rect2 = new Rect(ch_ref.rect_dst.left + ch_ref.mouth_position.x + 20, ch_ref.rect_dst.top + ch_ref.mouth_position.y, ch_ref.rect_dst.left + ch_ref.mouth_position.x + 20 + balloon.GetBitmap().getWidth(), ch_ref.rect_dst.top + ch_ref.mouth_position.y + balloon.GetBitmap().getHeight());

                                    this.balloons.add(new ImageRect(balloon.name, rect, rect2, balloon.GetBitmap(), new Point(0, 0), new Point(0, 0), 0));
                                } else {
                                    Rect rect = new Rect(0, 0, balloon.GetBitmap().getWidth(), balloon.GetBitmap().getHeight());
                                    Rect rect2 = new Rect(ch_ref.rect_dst.left + ch_ref.mouth_position.x - 20 - balloon.GetBitmap().getWidth(), ch_ref.rect_dst.top + ch_ref.mouth_position.y, ch_ref.rect_dst.left + ch_ref.mouth_position.x - 20 , ch_ref.rect_dst.top + ch_ref.mouth_position.y + balloon.GetBitmap().getHeight());

                                    this.balloons.add(new ImageRect(balloon.name, rect, rect2, balloon.GetBitmap(), new Point(0, 0), new Point(0, 0), 0));
                                }

                            } else if(position_id == 2) {
                                // Slot 2 also hangs below the mouth but on the opposite side from
                                // slot 1, so for angles 1 and 3 it lies left of the mouth.
                                if(ch_ref.character_angle == 1 || ch_ref.character_angle == 3) {
                                    Rect rect = new Rect(0, 0, balloon.GetBitmap().getWidth(), balloon.GetBitmap().getHeight());
                                    Rect rect2 = new Rect(ch_ref.rect_dst.left + ch_ref.mouth_position.x - 20 - balloon.GetBitmap().getWidth(), ch_ref.rect_dst.top + ch_ref.mouth_position.y, ch_ref.rect_dst.left + ch_ref.mouth_position.x - 20 , ch_ref.rect_dst.top + ch_ref.mouth_position.y + balloon.GetBitmap().getHeight());

                                    this.balloons.add(new ImageRect(balloon.name, rect, rect2, balloon.GetBitmap(), new Point(0, 0), new Point(0, 0), 0));
                                } else {
                                    Rect rect = new Rect(0, 0, balloon.GetBitmap().getWidth(), balloon.GetBitmap().getHeight());
                                    Rect rect2 = new Rect(ch_ref.rect_dst.left + ch_ref.mouth_position.x + 20, ch_ref.rect_dst.top + ch_ref.mouth_position.y, ch_ref.rect_dst.left + ch_ref.mouth_position.x + 20 + balloon.GetBitmap().getWidth(), ch_ref.rect_dst.top + ch_ref.mouth_position.y + balloon.GetBitmap().getHeight());

                                    this.balloons.add(new ImageRect(balloon.name, rect, rect2, balloon.GetBitmap(), new Point(0, 0), new Point(0, 0), 0));
                                }
                            }

                            position_selected[position_id] = true;
                        }
                    }
                }
            }
        }

        // One figure with balloons: re-centers horizontally on the bounding box of every balloon,
        // narrator ones included, and the figure, now using true right edges.
        if(num_ob == 1 && existe_balao){
            // Reset so the loops below rebuild the extents from scratch.
            ob_min_x = 1200;
            ob_max_x = 0;
            for(ImageRect it: this.balloons){
                if(ob_min_x > it.rect_dst.left)
                    ob_min_x = it.rect_dst.left;
                if(ob_max_x < it.rect_dst.right)
                    ob_max_x = it.rect_dst.right;
            }

            for(ImageRect it: this.characters){
                if(ob_min_x > it.rect_dst.left)
                    ob_min_x = it.rect_dst.left;
                if(ob_max_x < it.rect_dst.right)
                    ob_max_x = it.rect_dst.right;
            }

            float meiopainel = (float)source_panel.size.x / 2;
            // Same midpoint formula as before. A box from 180 to 520 with width 600 and inner left
            // 14 gives (350-300)-14 = 36, so everything moves 36 pixels left.
            float meioobjetos = (float)ob_min_x + ((float)ob_max_x - (float)ob_min_x)/2;

            int deslocamento_x = (int)(meioobjetos - meiopainel) - background.rect_dst.left;

            // Only x edges move; the vertical placement from the earlier step is kept.
            for(ImageRect it: this.characters){
                it.rect_dst.left = it.rect_dst.left  - deslocamento_x;
                it.rect_dst.right = it.rect_dst.right  - deslocamento_x;
            }

            for(ImageRect it: this.balloons){
                it.rect_dst.left = it.rect_dst.left  - deslocamento_x;
                it.rect_dst.right = it.rect_dst.right  - deslocamento_x;
            }

            // The background window moves by the same amount, so figures and balloons keep their
            // place over the scene.
            background.rect_src.left = background.rect_src.left + deslocamento_x;
            background.rect_src.right = background.rect_src.right+ deslocamento_x;
        }

        // Clamps the window's left edge to the bitmap while keeping its width: left -30 and right
        // 562 become 0 and 592. With no figures placed, the window here is still the one taken
        // from the location center.
        if(background.rect_src.left < 0){
            background.rect_src.right += -background.rect_src.left;
            background.rect_src.left = 0;
        }

        // Same clamp for the top edge, keeping the window's height.
        if(background.rect_src.top < 0){
            background.rect_src.bottom += -background.rect_src.top;
            background.rect_src.top = 0;
        }

        // The interactive object is keyed by the location's name and placed relative to the final
        // background window.
        if(location != null && this.comics.resources.InteractiveObjectExist(location.name)){
            ResourceDatabase.InteractiveObject ob = this.comics.resources.GetInteractiveObject(location.name);

            if(ob != null){
                int xrealsize = 0;
                // Maps the object's x from location-bitmap coordinates to panel coordinates: inner
                // left 14, window left 200 and object x 150 give 14-200+150 = -36.
                int pos_x = background.rect_dst.left - background.rect_src.left + ob.position.x;

                // When the object starts left of the inner edge but reaches past it, xrealsize is
                // the hidden part. With pos_x -36 and a 100-pixel bitmap it is 14+36 = 50, so the
                // source starts at column 50 and the destination at the inner edge 14. The bitmap
                // is chosen by the first event's evt_seq_cod.
                if(pos_x < background.rect_dst.left && pos_x + ob.GetBitmap(source_panel.panel_events.get(0).evt_seq_cod).getWidth() > background.rect_dst.left){
                    xrealsize = background.rect_dst.left - pos_x;
                }

                if(pos_x + ob.GetBitmap(source_panel.panel_events.get(0).evt_seq_cod).getWidth()*2 > background.rect_src.left){

                    Rect rect = new Rect(xrealsize, 0, ob.GetBitmap(source_panel.panel_events.get(0).evt_seq_cod).getWidth(), ob.GetBitmap(source_panel.panel_events.get(0).evt_seq_cod).getHeight());
                    // The y coordinate uses the same mapping as x, through the background's
                    // destination and source tops.
                    Rect rect2 = new Rect(pos_x + xrealsize, ob.position.y + background.rect_dst.top - background.rect_src.top, pos_x + ob.GetBitmap(source_panel.panel_events.get(0).evt_seq_cod).getWidth(), ob.position.y + background.rect_dst.top - background.rect_src.top + ob.GetBitmap(source_panel.panel_events.get(0).evt_seq_cod).getHeight());

                    this.interactiveobjects.add(new ImageRect(ob.name, rect, rect2, ob.GetBitmap(source_panel.panel_events.get(0).evt_seq_cod), new Point(0, 0), new Point(0, 0), 0));
                }
            }
        }

        // Called only when a location exists, and only after every waypoint lookup of this panel
        // has finished.
        if(location != null)
            location.ClearWaypoints();

        // Stored last, after all layers are built.
        this.panel = source_panel;


    }
}
