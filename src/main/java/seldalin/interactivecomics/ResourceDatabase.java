/*
 * Builds a fixed catalog of the comic's scenes, characters, speech balloons and interactive
 * objects, and hands out their images when asked. The constructor fills four lists in a fixed
 * order. The Get... methods then scan those lists for the first entry with a matching string and
 * return null when none matches. No image is decoded up front. Each inner type holds drawable
 * resource ids and decodes a bitmap through the enclosing instance's Context, caching it in a
 * field. Actor, Balloon and InteractiveObject decode on first request, while a Location decodes
 * only when LoadBitmap is called. Scenes also carry waypoint lists: their lookups skip entries
 * whose available flag is false, and ClearWaypoints sets every flag back to true.
 */
package seldalin.interactivecomics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * Location, Waypoint, Actor, Balloon and InteractiveObject are inner classes, not static ones.
 * Each instance is bound to the ResourceDatabase that created it and reads that database's context
 * when decoding, so they can only be created through an existing instance, as the constructor
 * does.
 */
public class ResourceDatabase {
    
    /**
     * Splits waypoints into two pools. Every lookup in Location filters on this first, so a Talk
     * waypoint is never returned by the action lookup and an Action waypoint is never returned by
     * either talk lookup.
     */
    enum WaypointType{
        Talk, 
        Action
    }
    
    /**
     * Second filter for waypoints. The action lookup needs an exact match on it and the plain talk
     * lookup ignores it, while the special talk lookup accepts only BedTalk. The talk waypoints in
     * the tables use only Normal or BedTalk.
     */
    enum WaypointActionType{
        Normal,
        Exit,
        Entrance,
        Zombie,
        Bed,
        GoInside, 
        BedTalk
    }
    
    /**
     * Filled in the constructor in a fixed order. Since GetLocation returns the first entry whose
     * name matches, list order decides which entry wins if two ever share a name.
     */
    public List<Location> locations;
    public List<Actor> actors;
    public List<Balloon> balloons;
    
    /**
     * Number of action slots each actor gets, so valid action indices run from 0 to 10. Each Actor
     * reads it once in its constructor to size its arrays, so changing this public, non-final
     * value later does not resize actors that already exist.
     */
    public static int MAX_BEHAVIOURS = 11;
    
    /**
     * Every inner class reaches Resources through this field when decoding. The constructor sets
     * it before building anything, so it is in place before any image can be requested.
     */
    public Context context;
    
    /**
     * Builds the whole catalog eagerly but decodes no images. Each location gets its waypoints and
     * center before it is added. Actors and balloons are created from a name alone, and their
     * constructors pick drawables from that name, so a name with no matching branch yields an
     * entry whose image ids stay 0.
     */
    public ResourceDatabase(Context context){
        
        this.context = context;
        this.locations = new ArrayList<>();
        
        // The city view gets no waypoints and keeps the default center of (0, 0), so every
        // waypoint lookup on it returns null.
        Location city_view = new Location("CITY_VIEW");
        this.locations.add(city_view);
        
        Location house_livingroom = new Location("HOUSELIVINGROOM");
        // Arguments are position, size, type, action type, angle and name, in that order. The
        // waypoints are appended in the order written, and that order is also the order in which
        // the lookups try candidates.
        house_livingroom.AddWaypoint(new Point(382, 100), 100, WaypointType.Talk, WaypointActionType.Normal, 1, "WP1");
        house_livingroom.AddWaypoint(new Point(750, 100), 100, WaypointType.Talk, WaypointActionType.Normal, 0, "WP2");
        // WP3 and WP21 share a position and size but differ in action type. A search for Exit and
        // a search for Entrance therefore each find their own entry at the same spot.
        house_livingroom.AddWaypoint(new Point(226, 400), 40, WaypointType.Action, WaypointActionType.Exit, 3, "WP3");
        house_livingroom.AddWaypoint(new Point(226, 400), 40, WaypointType.Action, WaypointActionType.Entrance, 0, "WP21");
        house_livingroom.AddWaypoint(new Point(330, 400), 40, WaypointType.Action, WaypointActionType.Zombie, 1, "WP23");
        house_livingroom.AddWaypoint(new Point(520, 400), 40, WaypointType.Action, WaypointActionType.Normal, 0, "WP24");
        // center starts at (0, 0) and is changed field by field after construction, so here only
        // the y value actually changes.
        house_livingroom.center.x = 0; house_livingroom.center.y = 60;
        this.locations.add(house_livingroom);
        
        Location house_bedroom = new Location("HOUSEBEDROOM");
        // WP4 and WP19 form an exit and entrance pair at one spot, the same pattern as in the
        // living room.
        house_bedroom.AddWaypoint(new Point(760, 400), 44, WaypointType.Action, WaypointActionType.Exit, 3, "WP4");
        house_bedroom.AddWaypoint(new Point(256, 350), 50, WaypointType.Action, WaypointActionType.Bed, 1, "WP9");
        house_bedroom.AddWaypoint(new Point(537, 420), 44, WaypointType.Action, WaypointActionType.Normal, 0, "WP10");
        // This Action entry and the Talk entry below are both named WP22. Because every lookup
        // filters on type, the named action search with Normal reaches this one and the named talk
        // search reaches the other.
        house_bedroom.AddWaypoint(new Point(680, 420), 44, WaypointType.Action, WaypointActionType.Normal, 0, "WP22");
        house_bedroom.AddWaypoint(new Point(760, 400), 44, WaypointType.Action, WaypointActionType.Entrance, 0, "WP19");
        house_bedroom.AddWaypoint(new Point(382, 100), 100, WaypointType.Talk, WaypointActionType.Normal, 1, "WP20");
        house_bedroom.AddWaypoint(new Point(764, 100), 100, WaypointType.Talk, WaypointActionType.Normal, 0, "WP22");
        // Same position and size as the talk WP22 just above, but marked BedTalk, the only kind
        // GetAvaiableTalkWaypointSpecial returns. The plain talk fallback ignores action type, so
        // it can still return this entry once WP20 and the talk WP22 are both unavailable.
        house_bedroom.AddWaypoint(new Point(764, 100), 100, WaypointType.Talk, WaypointActionType.BedTalk, 0, "WP25");
        house_bedroom.center.x = 0; house_bedroom.center.y = 20;
        this.locations.add(house_bedroom);
        
        Location park = new Location("PARK");
        // The park repeats the entrance and exit pattern at one point, WP5 and WP25. The name WP25
        // also appears in the bedroom, which does not clash because each search runs over a single
        // location's own list.
        park.AddWaypoint(new Point(760, 400), 37, WaypointType.Action, WaypointActionType.Entrance, 0, "WP5");
        park.AddWaypoint(new Point(540, 450), 45, WaypointType.Action, WaypointActionType.Normal, 0, "WP6");
        park.AddWaypoint(new Point(220, 430), 45, WaypointType.Action, WaypointActionType.Zombie, 1, "WP7");
        park.AddWaypoint(new Point(550, 150), 100, WaypointType.Talk, WaypointActionType.Normal, 0, "WP8");
        park.AddWaypoint(new Point(760, 400), 37, WaypointType.Action, WaypointActionType.Exit, 1, "WP25");
        park.center.x = 0; park.center.y = 60;
        this.locations.add(park);
        
        Location hospital_entrance = new Location("HOSPITAL");
        // The hospital has Entrance, Zombie, Normal and GoInside entries but no Exit, so a search
        // for Exit here returns null.
        hospital_entrance.AddWaypoint(new Point(112, 440), 40, WaypointType.Action, WaypointActionType.Entrance, 1, "WP11");
        hospital_entrance.AddWaypoint(new Point(662, 440), 40, WaypointType.Action, WaypointActionType.Zombie, 0, "WP12");
        hospital_entrance.AddWaypoint(new Point(390, 440), 40, WaypointType.Action, WaypointActionType.Normal, 1, "WP13");
        hospital_entrance.AddWaypoint(new Point(405, 430), 37, WaypointType.Action, WaypointActionType.GoInside, 3, "WP14");
        hospital_entrance.center.x = 0; hospital_entrance.center.y = 70;
        this.locations.add(hospital_entrance);
        
        Location room2 = new Location("ROOM2");
        // Room2 has an Exit but no Entrance, so a search for Entrance here returns null. Its
        // center is set explicitly to (0, 0).
        room2.AddWaypoint(new Point(150, 90), 100, WaypointType.Talk, WaypointActionType.Normal, 1, "WP15");
        room2.AddWaypoint(new Point(370, 407), 50, WaypointType.Action, WaypointActionType.Normal, 1, "WP16");
        room2.AddWaypoint(new Point(600, 407), 50, WaypointType.Action, WaypointActionType.Zombie, 0, "WP17");
        room2.AddWaypoint(new Point(230, 407), 46, WaypointType.Action, WaypointActionType.Exit, 0, "WP18");
        room2.center.x = 0; room2.center.y = 0;
        this.locations.add(room2);
        
        // Seven actors: three people and four zombies. Each fills only the action slots its own
        // branch of the Actor constructor sets.
        this.actors = new ArrayList<>();
        this.actors.add(new Actor("ANNE"));
        this.actors.add(new Actor("JOHN"));
        this.actors.add(new Actor("EMMA"));
        this.actors.add(new Actor("ZOMBIE4"));
        this.actors.add(new Actor("ZOMBIE1"));
        this.actors.add(new Actor("ZOMBIE2"));
        this.actors.add(new Actor("ZOMBIE3"));
        
        this.balloons = new ArrayList<>();
        // Balloons are named by their number as a string, "1" through "31", matching the branches
        // in the Balloon constructor. GetBalloom needs exactly that text, so a lookup for "01"
        // returns null.
        this.balloons.add(new Balloon("1")); this.balloons.add(new Balloon("2"));
        this.balloons.add(new Balloon("3")); this.balloons.add(new Balloon("4"));
        this.balloons.add(new Balloon("5")); this.balloons.add(new Balloon("6"));
        this.balloons.add(new Balloon("7")); this.balloons.add(new Balloon("8"));
        this.balloons.add(new Balloon("9")); this.balloons.add(new Balloon("10"));
        this.balloons.add(new Balloon("11")); this.balloons.add(new Balloon("12"));
        this.balloons.add(new Balloon("13")); this.balloons.add(new Balloon("14"));
        this.balloons.add(new Balloon("15")); this.balloons.add(new Balloon("16"));
        this.balloons.add(new Balloon("17")); this.balloons.add(new Balloon("18"));
        this.balloons.add(new Balloon("19")); this.balloons.add(new Balloon("20"));
        this.balloons.add(new Balloon("21")); this.balloons.add(new Balloon("22"));
        this.balloons.add(new Balloon("23")); this.balloons.add(new Balloon("24"));
        this.balloons.add(new Balloon("25")); this.balloons.add(new Balloon("26"));
        this.balloons.add(new Balloon("27")); this.balloons.add(new Balloon("28"));
        this.balloons.add(new Balloon("29")); this.balloons.add(new Balloon("30"));
        this.balloons.add(new Balloon("31"));
        
        // Assigned last, even though the field is declared further down. That is legal Java,
        // because all fields exist before the constructor body runs. Each object is placed in one
        // location by name, and its last two arguments become its activation and deactivation goal
        // preferences.
        this.interactive_objects = new ArrayList<>();
        this.interactive_objects.add(new InteractiveObject("Door", new Point(201, 94), "HOUSELIVINGROOM", 1, 0));
        this.interactive_objects.add(new InteractiveObject("Antidote", new Point(437, 174), "ROOM2", 3, 0));
    }
    
    /**
     * Scans in insertion order and returns the first match, or null if none matches. A null
     * argument matches nothing, since equals is called on the stored name and not on the argument.
     */
    public Location GetLocation(String name){
        for(Location loc : this.locations){
            if(loc.name.equals(name))
                return loc;
        }
        return null;
    }
    
    /**
     * Same first-match scan as GetLocation, over the actors. Matching is case-sensitive, so "anne"
     * returns null while "ANNE" finds the first actor.
     */
    public Actor GetActor(String name){
        for(Actor actor : this.actors){
            if(actor.name.equals(name))
                return actor;
        }
        return null;
    }
    
    /**
     * Looks up a balloon by its numeric string name, as created in the constructor. Anything
     * outside "1" to "31" returns null.
     */
    public Balloon GetBalloom(String name){
        for(Balloon balloon : this.balloons){
            if(balloon.name.equals(name))
                return balloon;
        }
        return null;
    }
    
    /**
     * Declared here but filled at the end of the constructor. The three methods below search it
     * either by location name or by object name.
     */
    public List<InteractiveObject> interactive_objects;
    
    /**
     * Matches on the location name, not the object name, and returns only the first object in that
     * location. With the current data each location holds at most one object, so HOUSELIVINGROOM
     * gives the Door, ROOM2 gives the Antidote and PARK gives null.
     */
    public InteractiveObject GetInteractiveObject(String location){
        for(InteractiveObject obj : this.interactive_objects){
            if(obj.location.equals(location))
                return obj;
        }
        return null;
    }
    
    /**
     * Same scan, but keyed on the object name, for example "Door" or "Antidote". It is
     * case-sensitive and returns null when nothing matches.
     */
    public InteractiveObject GetInteractiveObjectByName(String name){
        for(InteractiveObject obj : this.interactive_objects){
            if(obj.name.equals(name))
                return obj;
        }
        return null;
    }
    
    /**
     * True exactly when GetInteractiveObject would return non-null for the same argument. Both
     * scan the same list with the same comparison.
     */
    public boolean InteractiveObjectExist(String location){
        for(InteractiveObject obj : this.interactive_objects){
            if(obj.location.equals(location))
                return true;
        }
        return false;
    }
    
    
    /**
     * A scene backdrop together with its waypoint list. The image id comes from the name alone,
     * and a name outside the six known ones leaves image_id at 0.
     */
    public class Location{
        
        public String name;
        public int image_id;
        /**
         * Stays null until LoadBitmap is called. No getter here decodes it on demand.
         */
        public Bitmap bitmap_location;
        /**
         * Starts at (0, 0). The database constructor changes it directly after building each
         * location.
         */
        public Point center;
        public List<Waypoint> waypoints;
        
        public Location(String name){
            this.name = name;
            this.center = new Point(0, 0);
            this.waypoints = new ArrayList<>();
            
            // Exact, case-sensitive name match. Each branch only records a resource id, and
            // nothing is decoded here.
            if(this.name.equals("CITY_VIEW")){
                this.image_id = R.drawable.city_view;            
            }
            else if(this.name.equals("HOUSELIVINGROOM")){
                this.image_id = R.drawable.house_livingroom_1;
            }
            else if(this.name.equals("HOUSEBEDROOM")){
                this.image_id = R.drawable.house_bedroom_1;
            }
            else if(this.name.equals("PARK")){
                this.image_id = R.drawable.park;
            }
            else if(this.name.equals("HOSPITAL")){
                this.image_id = R.drawable.hospital_entrance;
            }
            else if(this.name.equals("ROOM2")){
                this.image_id = R.drawable.room2;
            }
        }
        
        /**
         * Unlike the other image getters, this has no cache check: every call decodes the resource
         * again and replaces bitmap_location. It relies on the enclosing database's context being
         * set.
         */
        public void LoadBitmap(){
            BitmapFactory.Options op = new BitmapFactory.Options();
            // With inScaled off, Android decodes without density scaling, so the bitmap keeps the
            // resource's own pixel dimensions on every screen.
            op.inScaled = false;
            this.bitmap_location = BitmapFactory.decodeResource(context.getResources(), this.image_id, op);
        }
        
        /**
         * Appends to the end, so creation order is also the order in which the lookups try
         * candidates. The given Point is stored as the same object, not copied.
         */
        public void AddWaypoint(Point pos, int s, WaypointType t, WaypointActionType at, int angle, String name){
            this.waypoints.add(new Waypoint(pos, s, t, at, angle, name));
        }
        
        // Prefers the named waypoint, otherwise falls back to any available talk waypoint
        public Waypoint GetAvaiableTalkWaypoint(String wp_name){
            // Two passes. The first needs the exact name; the second falls back to the first
            // available Talk entry. Example in the bedroom with WP20 unavailable: asking for WP20
            // fails the first pass, and the second skips WP20 and returns the talk WP22. The
            // result is null when no talk waypoint in this location is available.
            if(this.waypoints != null){
                for(Waypoint wp : this.waypoints){
                    if(wp.avaliable && wp.type == WaypointType.Talk
                            && wp.name.equals(wp_name))
                        return wp;
                }
                // Fallback pass. It takes the first available Talk entry in list order, whatever
                // its name or action type, so a BedTalk entry can be returned here.
                for(Waypoint wp : this.waypoints){
                    if(wp.avaliable && wp.type == WaypointType.Talk)
                        return wp;
                }
            }
            return null;
        }
        
        public Waypoint GetAvaiableTalkWaypointSpecial(String wp_name){
            if(this.waypoints != null){               
                // Returns the first available Talk entry marked BedTalk, or null. In the current
                // data only the bedroom's WP25 qualifies, so every other location returns null.
                for(Waypoint wp : this.waypoints){
                    if(wp.avaliable && wp.type == WaypointType.Talk
                            && wp.actiontype == WaypointActionType.BedTalk)
                        return wp;
                }
            }
            return null;
        }
        
        // Prefers the named waypoint, otherwise falls back to any available action waypoint of the given type
        public Waypoint GetAvaiableActionWaypoint(String wp_name, WaypointActionType at){
            // Both passes need an available Action entry with exactly the given action type, and
            // only the first also needs the name. Example in the park, asking for WP5 as Exit: WP5
            // is an Entrance, so the first pass finds nothing and the second returns WP25, the
            // park's only Exit.
            if(this.waypoints != null){
                for(Waypoint wp : this.waypoints){
                    if(wp.avaliable && wp.type == WaypointType.Action
                            && wp.actiontype == at
                            && wp.name.equals(wp_name))
                        return wp;
                }
                // Fallback pass. It returns the first available entry of the requested action type
                // in list order, ignoring the name.
                for(Waypoint wp : this.waypoints){
                    if(wp.avaliable && wp.type == WaypointType.Action
                            && wp.actiontype == at)
                        return wp;
                }
            }
            return null;
        }
        
        /**
         * Marks every waypoint in this location available again. After construction, this is the
         * only code in the class that writes the flag, so entries set unavailable elsewhere stay
         * skipped by all three lookups until this runs.
         */
        public void ClearWaypoints(){
            for(Waypoint wp : this.waypoints){
                wp.avaliable = true;
            }
        }
    }
    
    /**
     * Plain record of one spot in a scene. All of its state is set once in the constructor except
     * the available flag.
     */
    public class Waypoint{
        public Point position;
        public int angle = 0;
        public int size;
        public WaypointType type;
        public WaypointActionType actiontype;
        public String name;
        /**
         * Package-private, so other code in the same package can set it to false. It starts true,
         * and the Location lookups skip any entry where it is false.
         */
        Boolean avaliable = true;
        
        public Waypoint(Point pos, int s, WaypointType t, WaypointActionType at, int angle, String name){
            this.position = pos;
            this.angle = angle;
            this.size = s;
            this.type = t;
            this.actiontype = at;
            this.name = name;
        }
    }
    
    /**
     * Sprite table for one character. Each action index has four views: left, right, back left and
     * back right. Each view has its own drawable id, cached bitmap and mouth point. The bitmap
     * arrays start empty and fill lazily in GetBitmap.
     */
    public class Actor{
        
        public String name;
        public int current_angle;
        /**
         * Starts as an empty string rather than null, so equals can be called on it before any
         * waypoint is recorded.
         */
        public String last_waypoint;
        /**
         * Drawable ids per action for each view. Slots that an actor's branch never sets keep
         * Java's default of 0.
         */
        public int[] image_id_angle_left;
        public int[] image_id_angle_right;
        public int[] image_id_angle_back_left;
        public int[] image_id_angle_back_right;
        /**
         * Caches filled by GetBitmap. A null slot means that view and action has not been decoded
         * yet.
         */
        public Bitmap[] bitmap_angle_left;
        public Bitmap[] bitmap_angle_right;
        public Bitmap[] bitmap_angle_back_left;
        public Bitmap[] bitmap_angle_back_right;
        /**
         * Indexed [action][view], the reverse of GetBitmap's parameter order. The view index
         * follows the same order as the image arrays: 0 left, 1 right, 2 back left, 3 back right.
         * Slots an actor never fills stay null.
         */
        public Point[][] mouth_position;
        
        public Actor(String name){
            
            this.name = name;
            this.last_waypoint = "";
            
            // All arrays are sized from MAX_BEHAVIOURS at this moment, so every action index used
            // with this actor must be below that value, which is 11.
            this.mouth_position = new Point[MAX_BEHAVIOURS][4];
            this.image_id_angle_left = new int[MAX_BEHAVIOURS];
            this.image_id_angle_right = new int[MAX_BEHAVIOURS];
            this.image_id_angle_back_left = new int[MAX_BEHAVIOURS];
            this.image_id_angle_back_right = new int[MAX_BEHAVIOURS];
            this.bitmap_angle_left = new Bitmap[MAX_BEHAVIOURS];
            this.bitmap_angle_right = new Bitmap[MAX_BEHAVIOURS];
            this.bitmap_angle_back_left = new Bitmap[MAX_BEHAVIOURS];
            this.bitmap_angle_back_right = new Bitmap[MAX_BEHAVIOURS];
            
            // Anne fills actions 0, 1, 3 and 6 through 10. Slots 2, 4 and 5 keep id 0 and a null
            // mouth point. For actions 6 and 8 the back views reuse the front drawables, and
            // action 7 uses one drawable for all four views. Each back view copies the mouth point
            // of the matching front view.
            if(this.name.equals("ANNE")){
                
                this.image_id_angle_left[0] = R.drawable.anne_walk_left;
                this.mouth_position[0][0] = new Point(95, 94);
                this.image_id_angle_right[0] = R.drawable.anne_walk_right;
                this.mouth_position[0][1] = new Point(219, 92);
                this.image_id_angle_back_left[0] = R.drawable.anne_walk_back_left;
                this.mouth_position[0][2] = new Point(95, 94); 
                this.image_id_angle_back_right[0] = R.drawable.anne_walk_back_right;
                this.mouth_position[0][3] = new Point(219, 92); 
                
                this.image_id_angle_left[1] = R.drawable.anne_stand_left; 
                this.mouth_position[1][0] = new Point(55, 87); 
                this.image_id_angle_right[1] = R.drawable.anne_stand_right; 
                this.mouth_position[1][1] = new Point(126, 87); 
                this.image_id_angle_back_left[1] = R.drawable.anne_stand_back_left;  
                this.mouth_position[1][2] = new Point(55, 87); 
                this.image_id_angle_back_right[1] = R.drawable.anne_stand_back_right;    
                this.mouth_position[1][3] = new Point(126, 87); 
                
                this.image_id_angle_left[3] = R.drawable.anne_attacked_left;   
                this.mouth_position[3][0] = new Point(167, 97); 
                this.image_id_angle_right[3] = R.drawable.anne_attacked_right;      
                this.mouth_position[3][1] = new Point(110, 97); 
                this.image_id_angle_back_left[3] = R.drawable.anne_attacked_back_left;       
                this.mouth_position[3][2] = new Point(167, 97);
                this.image_id_angle_back_right[3] = R.drawable.anne_attacked_back_right;  
                this.mouth_position[3][3] = new Point(110, 97); 
                
                this.image_id_angle_left[6] = R.drawable.anne_carry_left; 
                this.mouth_position[6][0] = new Point(127, 155); 
                this.image_id_angle_right[6] = R.drawable.anne_carry_right;   
                this.mouth_position[6][1] = new Point(191, 155); 
                this.image_id_angle_back_left[6] = R.drawable.anne_carry_left; 
                this.mouth_position[6][2] = new Point(127, 155);
                this.image_id_angle_back_right[6] = R.drawable.anne_carry_right; 
                this.mouth_position[6][3] = new Point(191, 155);
                
                this.image_id_angle_left[7] = R.drawable.anne_inbed_right; 
                this.mouth_position[7][0] = new Point(83, 52); 
                this.image_id_angle_right[7] = R.drawable.anne_inbed_right; 
                this.mouth_position[7][1] = new Point(83, 52); 
                this.image_id_angle_back_left[7] = R.drawable.anne_inbed_right;
                this.mouth_position[7][2] = new Point(83, 52); 
                this.image_id_angle_back_right[7] = R.drawable.anne_inbed_right;
                this.mouth_position[7][3] = new Point(83, 52); 
                
                this.image_id_angle_left[8] = R.drawable.anne_useantidote_left; 
                this.mouth_position[8][0] = new Point(220, 405); 
                this.image_id_angle_right[8] = R.drawable.anne_useantidote_right; 
                this.mouth_position[8][1] = new Point(114, 405); 
                this.image_id_angle_back_left[8] = R.drawable.anne_useantidote_left; 
                this.mouth_position[8][2] = new Point(220, 405);
                this.image_id_angle_back_right[8] = R.drawable.anne_useantidote_right; 
                this.mouth_position[8][3] = new Point(114, 405); 
                
                this.image_id_angle_left[9] = R.drawable.anne_stand_left_surprised; 
                this.mouth_position[9][0] = new Point(57, 94); 
                this.image_id_angle_right[9] = R.drawable.anne_stand_right_surprised; 
                this.mouth_position[9][1] = new Point(123, 94); 
                this.image_id_angle_back_left[9] = R.drawable.anne_stand_back_left;
                this.mouth_position[9][2] = new Point(57, 94); 
                this.image_id_angle_back_right[9] = R.drawable.anne_stand_back_right;
                this.mouth_position[9][3] = new Point(123, 94); 
                
                this.image_id_angle_left[10] = R.drawable.anne_stand_left_happy; 
                this.mouth_position[10][0] = new Point(57, 90); 
                this.image_id_angle_right[10] = R.drawable.anne_stand_right_happy; 
                this.mouth_position[10][1] = new Point(122, 94); 
                this.image_id_angle_back_left[10] = R.drawable.anne_stand_back_left; 
                this.mouth_position[10][2] = new Point(57, 90);
                this.image_id_angle_back_right[10] = R.drawable.anne_stand_back_right; 
                this.mouth_position[10][3] = new Point(122, 94);
                
            }
            else if(this.name.equals("JOHN")){
                // John fills actions 0, 1, 2, 4, 9 and 10; the other slots stay empty. Action 2
                // reuses the front drawables for its back views, and actions 9 and 10 fall back to
                // the plain standing back views.
                this.image_id_angle_left[0] = R.drawable.john_walk_left;   
                this.mouth_position[0][0] = new Point(90, 104);
                this.image_id_angle_right[0] = R.drawable.john_walk_right;
                this.mouth_position[0][1] = new Point(250, 104);
                this.image_id_angle_back_left[0] = R.drawable.john_walk_back_left;  
                this.mouth_position[0][2] = new Point(90, 104);
                this.image_id_angle_back_right[0] = R.drawable.john_walk_back_right;  
                this.mouth_position[0][3] = new Point(250, 104);
                
                this.image_id_angle_left[1] = R.drawable.john_stand_left; 
                this.mouth_position[1][0] = new Point(66, 103);
                this.image_id_angle_right[1] = R.drawable.john_stand_right;  
                this.mouth_position[1][1] = new Point(138, 103); 
                this.image_id_angle_back_left[1] = R.drawable.john_stand_back_left; 
                this.mouth_position[1][2] = new Point(66, 103);
                this.image_id_angle_back_right[1] = R.drawable.john_stand_back_right; 
                this.mouth_position[1][3] = new Point(138, 103); 
                
                this.image_id_angle_left[2] = R.drawable.john_get_left;   
                this.mouth_position[2][0] = new Point(247, 112); 
                this.image_id_angle_right[2] = R.drawable.john_get_right;  
                this.mouth_position[2][1] = new Point(136, 112); 
                this.image_id_angle_back_left[2] = R.drawable.john_get_left;   
                this.mouth_position[2][2] = new Point(247, 112);
                this.image_id_angle_back_right[2] = R.drawable.john_get_right;   
                this.mouth_position[2][3] = new Point(136, 112); 
                
                this.image_id_angle_left[4] = R.drawable.john_shot_left; 
                this.mouth_position[4][0] = new Point(207, 108); 
                this.image_id_angle_right[4] = R.drawable.john_shot_right; 
                this.mouth_position[4][1] = new Point(164, 108); 
                this.image_id_angle_back_left[4] = R.drawable.john_shot_back_left; 
                this.mouth_position[4][2] = new Point(207, 108);
                this.image_id_angle_back_right[4] = R.drawable.john_shot_back_right; 
                this.mouth_position[4][3] = new Point(164, 108); 
                
                this.image_id_angle_left[9] = R.drawable.john_stand_left_surprised; 
                this.mouth_position[9][0] = new Point(70, 110); 
                this.image_id_angle_right[9] = R.drawable.john_stand_right_surprised; 
                this.mouth_position[9][1] = new Point(135, 110); 
                this.image_id_angle_back_left[9] = R.drawable.john_stand_back_left;
                this.mouth_position[9][2] = new Point(70, 110); 
                this.image_id_angle_back_right[9] = R.drawable.john_stand_back_right;
                this.mouth_position[9][3] = new Point(135, 110); 
                
                this.image_id_angle_left[10] = R.drawable.john_stand_left_happy; 
                this.mouth_position[10][0] = new Point(70, 110); 
                this.image_id_angle_right[10] = R.drawable.john_stand_right_happy; 
                this.mouth_position[10][1] = new Point(137, 110); 
                this.image_id_angle_back_left[10] = R.drawable.john_stand_back_left; 
                this.mouth_position[10][2] = new Point(70, 110);
                this.image_id_angle_back_right[10] = R.drawable.john_stand_back_right; 
                this.mouth_position[10][3] = new Point(137, 110); 
            }
            else if(this.name.equals("EMMA")){
                // Emma fills every action from 0 to 10 except 6. Actions 5, 7 and 8 reuse front
                // drawables for the back views, and action 7 uses a single drawable for all four
                // views.
                this.image_id_angle_left[0] = R.drawable.emma_walk_left;   
                this.mouth_position[0][0] = new Point(83, 165);
                this.image_id_angle_right[0] = R.drawable.emma_walk_right;
                this.mouth_position[0][1] = new Point(207, 165);
                this.image_id_angle_back_left[0] = R.drawable.emma_walk_back_left;  
                this.mouth_position[0][2] = new Point(83, 165);
                this.image_id_angle_back_right[0] = R.drawable.emma_walk_back_right;  
                this.mouth_position[0][3] = new Point(207, 165);
                
                this.image_id_angle_left[1] = R.drawable.emma_stand_left; 
                this.mouth_position[1][0] = new Point(37, 161);
                this.image_id_angle_right[1] = R.drawable.emma_stand_right;  
                this.mouth_position[1][1] = new Point(130, 161); 
                this.image_id_angle_back_left[1] = R.drawable.emma_stand_back_left; 
                this.mouth_position[1][2] = new Point(37, 161);
                this.image_id_angle_back_right[1] = R.drawable.emma_stand_back_right; 
                this.mouth_position[1][3] = new Point(130, 161); 
                
                this.image_id_angle_left[2] = R.drawable.emma_pickuptoy_left;   
                this.mouth_position[2][0] = new Point(89, 116); 
                this.image_id_angle_right[2] = R.drawable.emma_pickuptoy_right;  
                this.mouth_position[2][1] = new Point(219, 116); 
                this.image_id_angle_back_left[2] = R.drawable.emma_pickuptoy_back_left;   
                this.mouth_position[2][2] = new Point(89, 116);
                this.image_id_angle_back_right[2] = R.drawable.emma_pickuptoy_back_right;   
                this.mouth_position[2][3] = new Point(219, 116); 
                
                this.image_id_angle_left[3] = R.drawable.emma_attacked_left;   
                this.mouth_position[3][0] = new Point(136, 167); 
                this.image_id_angle_right[3] = R.drawable.emma_attacked_right;      
                this.mouth_position[3][1] = new Point(143, 167); 
                this.image_id_angle_back_left[3] = R.drawable.emma_attacked_back_left;       
                this.mouth_position[3][2] = new Point(136, 167);
                this.image_id_angle_back_right[3] = R.drawable.emma_attacked_back_right;  
                this.mouth_position[3][3] = new Point(143, 167); 
                
                this.image_id_angle_left[4] = R.drawable.emma_push_left; 
                this.mouth_position[4][0] = new Point(195, 170); 
                this.image_id_angle_right[4] = R.drawable.emma_push_right; 
                this.mouth_position[4][1] = new Point(143, 170); 
                this.image_id_angle_back_left[4] = R.drawable.emma_push_back_left; 
                this.mouth_position[4][2] = new Point(195, 170);
                this.image_id_angle_back_right[4] = R.drawable.emma_push_back_right; 
                this.mouth_position[4][3] = new Point(143, 170); 
                
                this.image_id_angle_left[5] = R.drawable.emma_infected_left; 
                this.mouth_position[5][0] = new Point(298, 425); 
                this.image_id_angle_right[5] = R.drawable.emma_infected_right; 
                this.mouth_position[5][1] = new Point(207, 425); 
                this.image_id_angle_back_left[5] = R.drawable.emma_infected_left; 
                this.mouth_position[5][2] = new Point(298, 425);
                this.image_id_angle_back_right[5] = R.drawable.emma_infected_right; 
                this.mouth_position[5][3] = new Point(207, 425); 
                
                this.image_id_angle_left[7] = R.drawable.emma_inbed_right; 
                this.mouth_position[7][0] = new Point(105, 29);
                this.image_id_angle_right[7] = R.drawable.emma_inbed_right; 
                this.mouth_position[7][1] = new Point(105, 29); 
                this.image_id_angle_back_left[7] = R.drawable.emma_inbed_right;
                this.mouth_position[7][2] = new Point(105, 29); 
                this.image_id_angle_back_right[7] = R.drawable.emma_inbed_right;
                this.mouth_position[7][3] = new Point(105, 29); 
                
                this.image_id_angle_left[8] = R.drawable.emma_useantidote_left; 
                this.mouth_position[8][0] = new Point(188, 402); 
                this.image_id_angle_right[8] = R.drawable.emma_useantidote_right; 
                this.mouth_position[8][1] = new Point(147, 402); 
                this.image_id_angle_back_left[8] = R.drawable.emma_useantidote_left; 
                this.mouth_position[8][2] = new Point(188, 402);
                this.image_id_angle_back_right[8] = R.drawable.emma_useantidote_right; 
                this.mouth_position[8][3] = new Point(147, 402); 
                
                this.image_id_angle_left[9] = R.drawable.emma_stand_left_surprised; 
                this.mouth_position[9][0] = new Point(40, 171); 
                this.image_id_angle_right[9] = R.drawable.emma_stand_right_surprised; 
                this.mouth_position[9][1] = new Point(134, 171); 
                this.image_id_angle_back_left[9] = R.drawable.emma_stand_back_left;
                this.mouth_position[9][2] = new Point(40, 171); 
                this.image_id_angle_back_right[9] = R.drawable.emma_stand_back_right;
                this.mouth_position[9][3] = new Point(134, 171); 
                
                this.image_id_angle_left[10] = R.drawable.emma_stand_left_happy; 
                this.mouth_position[10][0] = new Point(62, 167); 
                this.image_id_angle_right[10] = R.drawable.emma_stand_right_happy; 
                this.mouth_position[10][1] = new Point(132, 167); 
                this.image_id_angle_back_left[10] = R.drawable.emma_stand_back_left; 
                this.mouth_position[10][2] = new Point(62, 167);
                this.image_id_angle_back_right[10] = R.drawable.emma_stand_back_right; 
                this.mouth_position[10][3] = new Point(132, 167); 
            }
            else if(this.name.equals("ZOMBIE4")){      
                // None of the zombies fills the walking slot 0. ZOMBIE4 sets actions 1, 3, 4 and
                // 5, and its action 5 reuses the left and right drawables for the back views.
                this.image_id_angle_left[1] = R.drawable.zombie4_stand_left; 
                this.mouth_position[1][0] = new Point(30, 115);
                this.image_id_angle_right[1] = R.drawable.zombie4_stand_right;  
                this.mouth_position[1][1] = new Point(220, 115); 
                this.image_id_angle_back_left[1] = R.drawable.zombie4_stand_back_left; 
                this.mouth_position[1][2] = new Point(30, 115);
                this.image_id_angle_back_right[1] = R.drawable.zombie4_stand_back_right; 
                this.mouth_position[1][3] = new Point(220, 115); 
                
                this.image_id_angle_left[3] = R.drawable.zombie4_attacked_left;   
                this.mouth_position[3][0] = new Point(213, 115); 
                this.image_id_angle_right[3] = R.drawable.zombie4_attacked_right;      
                this.mouth_position[3][1] = new Point(124, 115); 
                this.image_id_angle_back_left[3] = R.drawable.zombie4_attacked_back_left;       
                this.mouth_position[3][2] = new Point(213, 115);
                this.image_id_angle_back_right[3] = R.drawable.zombie4_attacked_back_right;  
                this.mouth_position[3][3] = new Point(124, 115); 
                
                this.image_id_angle_left[4] = R.drawable.zombie4_bite_left;   
                this.mouth_position[4][0] = new Point(118, 124); 
                this.image_id_angle_right[4] = R.drawable.zombie4_bite_right;      
                this.mouth_position[4][1] = new Point(241, 124); 
                this.image_id_angle_back_left[4] = R.drawable.zombie4_bite_back_left;       
                this.mouth_position[4][2] = new Point(118, 124);
                this.image_id_angle_back_right[4] = R.drawable.zombie4_bite_back_right;  
                this.mouth_position[4][3] = new Point(241, 124); 
                
                this.image_id_angle_left[5] = R.drawable.zombie4_dead_left;   
                this.mouth_position[5][0] = new Point(600, 81); 
                this.image_id_angle_right[5] = R.drawable.zombie4_dead_right;
                this.mouth_position[5][1] = new Point(99, 81); 
                this.image_id_angle_back_left[5] = R.drawable.zombie4_dead_left;  
                this.mouth_position[5][2] = new Point(600, 81);
                this.image_id_angle_back_right[5] = R.drawable.zombie4_dead_right; 
                this.mouth_position[5][3] = new Point(99, 81); 
                
            }
            else if(this.name.equals("ZOMBIE1")){
                
                // Same slots as ZOMBIE4: actions 1, 3, 4 and 5. Action 5 again reuses the front
                // drawables for the back views.
                this.image_id_angle_left[1] = R.drawable.zombie1_stand_left; 
                this.mouth_position[1][0] = new Point(50, 107);
                this.image_id_angle_right[1] = R.drawable.zombie1_stand_right;  
                this.mouth_position[1][1] = new Point(239, 107); 
                this.image_id_angle_back_left[1] = R.drawable.zombie1_stand_back_left; 
                this.mouth_position[1][2] = new Point(50, 107);
                this.image_id_angle_back_right[1] = R.drawable.zombie1_stand_back_right; 
                this.mouth_position[1][3] = new Point(239, 107); 
                
                this.image_id_angle_left[3] = R.drawable.zombie1_attacked_left;   
                this.mouth_position[3][0] = new Point(202, 102); 
                this.image_id_angle_right[3] = R.drawable.zombie1_attacked_right;      
                this.mouth_position[3][1] = new Point(156, 102); 
                this.image_id_angle_back_left[3] = R.drawable.zombie1_attacked_back_left;       
                this.mouth_position[3][2] = new Point(202, 102);
                this.image_id_angle_back_right[3] = R.drawable.zombie1_attacked_back_right;  
                this.mouth_position[3][3] = new Point(156, 102); 
                
                this.image_id_angle_left[4] = R.drawable.zombie1_bite_left;   
                this.mouth_position[4][0] = new Point(129, 112); 
                this.image_id_angle_right[4] = R.drawable.zombie1_bite_right;      
                this.mouth_position[4][1] = new Point(294, 112); 
                this.image_id_angle_back_left[4] = R.drawable.zombie1_bite_back_left;       
                this.mouth_position[4][2] = new Point(129, 112);
                this.image_id_angle_back_right[4] = R.drawable.zombie1_bite_back_right;  
                this.mouth_position[4][3] = new Point(294, 112); 
                
                this.image_id_angle_left[5] = R.drawable.zombie1_dead_left;   
                this.mouth_position[5][0] = new Point(620, 40); 
                this.image_id_angle_right[5] = R.drawable.zombie1_dead_right;
                this.mouth_position[5][1] = new Point(80, 40); 
                this.image_id_angle_back_left[5] = R.drawable.zombie1_dead_left;  
                this.mouth_position[5][2] = new Point(620, 40);
                this.image_id_angle_back_right[5] = R.drawable.zombie1_dead_right; 
                this.mouth_position[5][3] = new Point(80, 40); 
            }
            else if(this.name.equals("ZOMBIE2")){
                
                // Sets only actions 1, 3 and 5, so unlike the other zombies it has no drawable or
                // mouth point for action 4.
                this.image_id_angle_left[1] = R.drawable.zombie2_stand_left; 
                this.mouth_position[1][0] = new Point(84, 128);
                this.image_id_angle_right[1] = R.drawable.zombie2_stand_right;  
                this.mouth_position[1][1] = new Point(233, 128); 
                this.image_id_angle_back_left[1] = R.drawable.zombie2_stand_back_left; 
                this.mouth_position[1][2] = new Point(84, 128);
                this.image_id_angle_back_right[1] = R.drawable.zombie2_stand_back_right; 
                this.mouth_position[1][3] = new Point(233, 128); 
                
                this.image_id_angle_left[3] = R.drawable.zombie2_attacked_left;   
                this.mouth_position[3][0] = new Point(240, 120); 
                this.image_id_angle_right[3] = R.drawable.zombie2_attacked_right;      
                this.mouth_position[3][1] = new Point(162, 120); 
                this.image_id_angle_back_left[3] = R.drawable.zombie2_attacked_back_left;       
                this.mouth_position[3][2] = new Point(240, 120);
                this.image_id_angle_back_right[3] = R.drawable.zombie2_attacked_back_right;  
                this.mouth_position[3][3] = new Point(162, 120); 
                
                this.image_id_angle_left[5] = R.drawable.zombie2_dead_left;   
                this.mouth_position[5][0] = new Point(630, 64); 
                this.image_id_angle_right[5] = R.drawable.zombie2_dead_right;
                this.mouth_position[5][1] = new Point(71, 64); 
                this.image_id_angle_back_left[5] = R.drawable.zombie2_dead_left;  
                this.mouth_position[5][2] = new Point(630, 64);
                this.image_id_angle_back_right[5] = R.drawable.zombie2_dead_right;  
                this.mouth_position[5][3] = new Point(71, 64); 
                
            }
            else if(this.name.equals("ZOMBIE3")){
                
                // Same slots as ZOMBIE4 and ZOMBIE1: actions 1, 3, 4 and 5.
                this.image_id_angle_left[1] = R.drawable.zombie3_stand_left; 
                this.mouth_position[1][0] = new Point(33, 101);
                this.image_id_angle_right[1] = R.drawable.zombie3_stand_right;  
                this.mouth_position[1][1] = new Point(260, 101); 
                this.image_id_angle_back_left[1] = R.drawable.zombie3_stand_back_left; 
                this.mouth_position[1][2] = new Point(33, 101);
                this.image_id_angle_back_right[1] = R.drawable.zombie3_stand_back_right; 
                this.mouth_position[1][3] = new Point(260, 101); 
                
                this.image_id_angle_left[3] = R.drawable.zombie3_attacked_left;   
                this.mouth_position[3][0] = new Point(127, 107); 
                this.image_id_angle_right[3] = R.drawable.zombie3_attacked_right;      
                this.mouth_position[3][1] = new Point(265, 107); 
                this.image_id_angle_back_left[3] = R.drawable.zombie3_attacked_back_left;       
                this.mouth_position[3][2] = new Point(127, 107);
                this.image_id_angle_back_right[3] = R.drawable.zombie3_attacked_back_right;  
                this.mouth_position[3][3] = new Point(265, 107); 
                
                this.image_id_angle_left[4] = R.drawable.zombie3_bite_left;   
                this.mouth_position[4][0] = new Point(125, 107); 
                this.image_id_angle_right[4] = R.drawable.zombie3_bite_right;      
                this.mouth_position[4][1] = new Point(264, 107); 
                this.image_id_angle_back_left[4] = R.drawable.zombie3_bite_back_left;       
                this.mouth_position[4][2] = new Point(125, 107);
                this.image_id_angle_back_right[4] = R.drawable.zombie3_bite_back_right;  
                this.mouth_position[4][3] = new Point(264, 107); 
                
                this.image_id_angle_left[5] = R.drawable.zombie3_dead_left;   
                this.mouth_position[5][0] = new Point(623, 57); 
                this.image_id_angle_right[5] = R.drawable.zombie3_dead_right;
                this.mouth_position[5][1] = new Point(78, 57); 
                this.image_id_angle_back_left[5] = R.drawable.zombie3_dead_left;  
                this.mouth_position[5][2] = new Point(623, 57);
                this.image_id_angle_back_right[5] = R.drawable.zombie3_dead_right;  
                this.mouth_position[5][3] = new Point(78, 57); 
                
            }
        }
        
        /**
         * Decodes lazily and caches one bitmap per view and action. angle picks the array: 0 left,
         * 1 right, 2 back left, and any other value back right, so 3, 7 or -1 all give the
         * back-right image. action must be 0 to 10, or the array access throws. Example:
         * GetBitmap(1, 1) on ANNE decodes anne_stand_right on the first call and returns that same
         * Bitmap object on every later call.
         */
        public Bitmap GetBitmap(int angle, int action){
            
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inScaled = false;
            
            if(angle == 0){
                if(this.bitmap_angle_left[action] == null)
                    this.bitmap_angle_left[action] = BitmapFactory.decodeResource(context.getResources(), this.image_id_angle_left[action], op);
                return this.bitmap_angle_left[action];
            }
            else if(angle == 1){
                if(this.bitmap_angle_right[action] == null)
                    this.bitmap_angle_right[action] = BitmapFactory.decodeResource(context.getResources(), this.image_id_angle_right[action], op);
                return this.bitmap_angle_right[action];
            }
            else if(angle == 2){
                if(this.bitmap_angle_back_left[action] == null)
                    this.bitmap_angle_back_left[action] = BitmapFactory.decodeResource(context.getResources(), this.image_id_angle_back_left[action], op);
                return this.bitmap_angle_back_left[action];
            }
            else{
                if(this.bitmap_angle_back_right[action] == null)
                    this.bitmap_angle_back_right[action] = BitmapFactory.decodeResource(context.getResources(), this.image_id_angle_back_right[action], op);
                return this.bitmap_angle_back_right[action];
            }
        }    
        
        /**
         * Scales the stored mouth point by size, read as a percentage, with 100 meaning unscaled.
         * Unlike GetBitmap, angle indexes the array directly here, so it must be 0 to 3. Example:
         * Anne standing, facing right, at size 50 starts from (126, 87). 126 * 50 = 6300 and 6300
         * / 100 = 63, while 87 * 50 = 4350 gives 43 after integer division, so the result is (63,
         * 43).
         */
        public Point GetMouthPosition(int angle, int action, int size){
            if(size != 100){
                // The float product is truncated to int before the integer division by 100, so
                // fractions are dropped at both steps rather than rounded.
                int x = (int)((float)this.mouth_position[action][angle].x * size)/100;
                int y = (int)((float)this.mouth_position[action][angle].y * size)/100;
                return new Point(x, y);
            }
            else{
                // At exactly 100 the stored Point itself is returned, not a new one, so a caller
                // that moves it changes the table for every later call.
                return this.mouth_position[action][angle];
            }
        }
    } 
    
    /**
     * One speech balloon image, chosen by its numeric name. position is never set here and stays
     * null until a caller assigns it.
     */
    public class Balloon{
        
        public String name;
        public int image_id;
        public Bitmap image_bitmap;
        public Point position;
        
        public Balloon(String name){
            
            this.name = name;
            
            // Exact string match on "1" to "31", each mapped to its numbered drawable. Any other
            // name leaves image_id at 0.
            if(this.name.equals("1"))
                this.image_id = R.drawable.balloon01;
            else if(this.name.equals("2"))
                this.image_id = R.drawable.balloon02;
            else if(this.name.equals("3"))
                this.image_id = R.drawable.balloon03;
            else if(this.name.equals("4"))
                this.image_id = R.drawable.balloon04;
            else if(this.name.equals("5"))
                this.image_id = R.drawable.balloon05;
            else if(this.name.equals("6"))
                this.image_id = R.drawable.balloon06;
            else if(this.name.equals("7"))
                this.image_id = R.drawable.balloon07;
            else if(this.name.equals("8"))
                this.image_id = R.drawable.balloon08;
            else if(this.name.equals("9"))
                this.image_id = R.drawable.balloon09;
            else if(this.name.equals("10"))
                this.image_id = R.drawable.balloon10;
            else if(this.name.equals("11"))
                this.image_id = R.drawable.balloon11;
            else if(this.name.equals("12"))
                this.image_id = R.drawable.balloon12;
            else if(this.name.equals("13"))
                this.image_id = R.drawable.balloon13;
            else if(this.name.equals("14"))
                this.image_id = R.drawable.balloon14;
            else if(this.name.equals("15"))
                this.image_id = R.drawable.balloon15;
            else if(this.name.equals("16"))
                this.image_id = R.drawable.balloon16;
            else if(this.name.equals("17"))
                this.image_id = R.drawable.balloon17;
            else if(this.name.equals("18"))
                this.image_id = R.drawable.balloon18;
            else if(this.name.equals("19"))
                this.image_id = R.drawable.balloon19;
            else if(this.name.equals("20"))
                this.image_id = R.drawable.balloon20;
            else if(this.name.equals("21"))
                this.image_id = R.drawable.balloon21;
            else if(this.name.equals("22"))
                this.image_id = R.drawable.balloon22;
            else if(this.name.equals("23"))
                this.image_id = R.drawable.balloon23;
            else if(this.name.equals("24"))
                this.image_id = R.drawable.balloon24;
            else if(this.name.equals("25"))
                this.image_id = R.drawable.balloon25;
            else if(this.name.equals("26"))
                this.image_id = R.drawable.balloon26;
            else if(this.name.equals("27"))
                this.image_id = R.drawable.balloon27;
            else if(this.name.equals("28"))
                this.image_id = R.drawable.balloon28;
            else if(this.name.equals("29"))
                this.image_id = R.drawable.balloon29;
            else if(this.name.equals("30"))
                this.image_id = R.drawable.balloon30;
            else if(this.name.equals("31"))
                this.image_id = R.drawable.balloon31;
        }
        
        public Bitmap GetBitmap(){
            
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inScaled = false;
            
            // Decodes once without density scaling, then returns the cached bitmap on every later
            // call.
            if(this.image_bitmap == null)
                this.image_bitmap = BitmapFactory.decodeResource(context.getResources(), this.image_id, op);
            return this.image_bitmap;
        }
    }
    
    /**
     * A scene prop with up to three images, an activated flag, and two lists of parenthesised fact
     * strings. It also keeps the goal preferences that the two preference methods return.
     */
    public class InteractiveObject{
        public String name;
        public Point position;
        public String location;
        /**
         * Starts false. GetBitmap reads it to choose between the normal image and the activated
         * images.
         */
        public boolean activated;
        
        /**
         * Filled per object in the constructor; they stay empty for any name other than Door or
         * Antidote.
         */
        public List<String> effects_add;
        public List<String> effects_remove;
        public int prefered_goal_activation;
        public int prefered_goal_desactivation;
        /**
         * Starts equal to the deactivation preference, and it is the value
         * GetDesactivationGoalPreference returns.
         */
        public int prev_goal_preference;
        
        public int image_id_normal;
        public int image_id_activation;
        public int image_id_activated;
        /**
         * Both current objects set this to -1. GetBitmap shows the activation image only when the
         * panel id passed in equals this value and has_activation_image is true.
         */
        public int activation_panel_id;
        public Bitmap bitmap_normal;
        public Bitmap bitmap_activation;
        public Bitmap bitmap_activated;
        
        /**
         * Only the Door sets this true. The Antidote therefore never shows an activation image and
         * leaves image_id_activation at 0.
         */
        public boolean has_activation_image;
        
        public InteractiveObject(String name, Point position, String location, int prefered_goal_activation, int prefered_goal_desactivation){
            this.name = name;
            this.position = position;
            this.location = location;
            this.activated = false;
            this.has_activation_image = false;
            
            this.prefered_goal_activation = prefered_goal_activation;
            this.prefered_goal_desactivation = prefered_goal_desactivation;
            // Seeded from the deactivation preference, so right after construction both preference
            // fields agree, at 0 for both current objects.
            this.prev_goal_preference = prefered_goal_desactivation;
            
            this.effects_add = new ArrayList<>();
            this.effects_remove = new ArrayList<>();
            
            if(this.name.equals("Door")){
                // The Door uses three images: normal, activated, and an activation image that
                // GetBitmap shows only on the matching panel.
                this.image_id_normal = R.drawable.iobject_door_1;
                this.image_id_activated = R.drawable.iobject_door_3;
                this.image_id_activation = R.drawable.iobject_door_2;
                this.has_activation_image = true;
                this.activation_panel_id = -1;
                
                this.effects_add.add("(at zombie3 houselivingroom)");
                this.effects_remove.add("(safe houselivingroom)");
            }
            else if(this.name.equals("Antidote")){
                // The Antidote has only a normal and an activated image, so its activated state
                // always uses iobject_antidote_2.
                this.image_id_normal = R.drawable.iobject_antidote_1;
                this.image_id_activated = R.drawable.iobject_antidote_2;
                this.activation_panel_id = -1;
                
                this.effects_add.add("(noantidote)");
                this.effects_remove.add("(at antidote room2)");
            }
        }
        
        /**
         * Chooses among up to three cached images. An inactive object always gets its normal
         * image. An active one gets the activation image only when it has one and panel_id equals
         * activation_panel_id; otherwise it gets the activated image. Example: an activated Door
         * asked for panel 4 gets iobject_door_3, because 4 is not -1, and asked for panel -1 it
         * gets iobject_door_2.
         */
        public Bitmap GetBitmap(int panel_id){
            
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inScaled = false;
            
            if(this.activated){
                if(this.has_activation_image && panel_id == this.activation_panel_id){
                    if(this.bitmap_activation == null)
                        this.bitmap_activation = BitmapFactory.decodeResource(context.getResources(), this.image_id_activation, op);
                    return this.bitmap_activation;
                }
                else{
                    if(this.bitmap_activated == null)
                        this.bitmap_activated = BitmapFactory.decodeResource(context.getResources(), this.image_id_activated, op);
                    return this.bitmap_activated;
                }
            }
            else{
                if(this.bitmap_normal == null)
                    this.bitmap_normal = BitmapFactory.decodeResource(context.getResources(), this.image_id_normal, op);
                return this.bitmap_normal;
            }            
        }
        
        /**
         * Returns the stored preference without reading the state list, so a null list is accepted
         * here.
         */
        public int GetDesactivationGoalPreference(List<String> state){
            return this.prev_goal_preference;
        }
        
        /**
         * Only the Antidote reads the state. It returns 3 if the list holds exactly "(WASINFECTED
         * EMMA)" and 4 otherwise, ignoring its constructor value of 3. The match is whole-string
         * and case-sensitive, so "(wasinfected emma)" counts as absent, and the list must be
         * non-null for the Antidote. Any other object returns its constructor value, 1 for the
         * Door.
         */
        public int GetActivationGoalPreference(List<String> state){
            
            if(this.name.equals("Antidote")){
                if(state.contains("(WASINFECTED EMMA)"))
                    return 3;
                else
                    return 4;
            }
            else{
                return this.prefered_goal_activation;
            }
        }
    }
}
