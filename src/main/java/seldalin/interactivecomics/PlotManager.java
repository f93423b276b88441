/*
 * Builds a planning problem for the comic's story, sends it to a planner server through a
 * TCPClient, and turns each plan the server returns into a list of comic panel events. The
 * constructor fills the object and fact lists and starts connectTask, which runs the client on a
 * worker thread and hands each received message to onProgressUpdate on the UI thread. There the
 * plan text is split into planner events by ParseStoryPlot, each event is expanded into panels by
 * ExpandPlotEvent, and the whole plot goes to the comics generator. For a replan,
 * StartUpdatingStoryPlot records which interaction and page changed, UpdateInitialState rebuilds
 * the facts and UpdateStoryPlot sends them. The recorded ids then decide which old panels are
 * dropped and which page is refreshed.
 */
package seldalin.interactivecomics;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the plot as a flat list of panel Events, each built with the planner Event it came from,
 * alongside the objects and facts that make up the planner problem.
 */
public class PlotManager {       
    /**
     * Holds this instance so that code inside connectTask's anonymous listener can pass it to the
     * TCPClient constructor.
     */
    public PlotManager plotManager = null;    
    public InteractiveComics app = null;
    /**
     * Last planner event given to ExpandPlotEvent. GO and TAKE-HOME read its evt_state to choose a
     * motivation line, so they rely on an earlier event having been expanded first.
     */
    public Event previous_event;
    /**
     * Panels in the order they are shown; each one is built with the list size at the moment it is
     * added as its index.
     */
    public List<Event> plot;        
    /**
     * Planner facts in lower case, rebuilt from scratch by UpdateInitialState before each replan.
     */
    public List<String> initial_state;
    
    /**
     * Typed object declarations in the "name - type" form that UpdateStoryPlot places in the
     * (:objects ...) section.
     */
    public List<String> objects;
    
    /**
     * Goal preference of the last problem sent by UpdateStoryPlot.
     */
    public int active_goal_preference = 0;
    
    /**
     * Created on connectTask's worker thread, so UpdateStoryPlot can only send through it after
     * doInBackground has started.
     */
    public TCPClient PlannerConnection;
    
    private String serverip = "";
    /**
     * event_id_count numbers each parsed planner event and is never reset, so ids keep rising
     * across replans. update_event_id stays -1 until StartUpdatingStoryPlot is called and then
     * holds the id after which old panels are cleared. update_page_id is the page passed to
     * app.UpdatePages.
     */
    private int event_id_count, update_event_id, update_page_id;
    
    /**
     * Shared by connectTask and StartUpdatingStoryPlot. Each new connectTask replaces it with a
     * dialog bound to app.
     */
    private ProgressDialog dialog;
    
    /**
     * With update_event_id at -1, the first plan is appended without clearing anything, and page 0
     * is refreshed.
     */
    public PlotManager(InteractiveComics c, String ip) {
        plotManager = this;
        app = c;
        serverip = ip;
        event_id_count = 0;
        update_event_id = -1;
        update_page_id = 0;
                    
        plot = new ArrayList<Event>();                
        
        InitObjects();
        InitState();

        // The task's constructor runs here on the calling thread and creates the progress dialog,
        // so StartUpdatingStoryPlot can show it straight away. It starts only once plot and the
        // state lists above are filled, because TCPClient sends objects and initial_state as soon
        // as it connects.
        new connectTask().execute("");
    }        
    
    /**
     * Starting world facts. The location and health facts here are absent from the fixed list in
     * UpdateInitialState, which takes them from the caller's current state instead.
     */
    public void InitState(){
        initial_state = new ArrayList<String>();
        
        initial_state.add("(at emma housebedroom)");
        initial_state.add("(at john houselivingroom)");
        initial_state.add("(at anne houselivingroom)");
        initial_state.add("(at antidote room2)");   
        initial_state.add("(at toy park)");
        initial_state.add("(at zombie1 hospital)");
        initial_state.add("(at zombie2 room2)");
        
        initial_state.add("(safe park)");
        initial_state.add("(safe houselivingroom)");
        initial_state.add("(safe housebedroom)");
        
        initial_state.add("(healthy john)");
        initial_state.add("(healthy anne)");
        initial_state.add("(healthy emma)");        
        
        initial_state.add("(zombie zombie1)");
        initial_state.add("(zombie zombie2)");
        initial_state.add("(zombie zombie3)");
        initial_state.add("(zombie zombie4)");
        
        initial_state.add("(has john weapon)");
        
        initial_state.add("(path houselivingroom hospital)");
        initial_state.add("(path hospital houselivingroom)");
        initial_state.add("(path room2 houselivingroom)");
        initial_state.add("(path hospital room2)");
        initial_state.add("(path room2 hospital)");
        initial_state.add("(path houselivingroom park)");
        initial_state.add("(path park houselivingroom)");
        initial_state.add("(path houselivingroom housebedroom)");
        initial_state.add("(path housebedroom houselivingroom)");  
    }
    
    /**
     * Declares fifteen objects: seven characters, five locations and three items.
     */
    public void InitObjects() {
        objects = new ArrayList<String>();
        
        objects.add("emma - character");
        objects.add("john - character");
        objects.add("anne - character");
        
        objects.add("zombie1 - character");
        objects.add("zombie2 - character");
        objects.add("zombie3 - character");
        objects.add("zombie4 - character");
        
        objects.add("houselivingroom - location");
        objects.add("housebedroom - location");
        objects.add("park - location");
        objects.add("hospital - location");
        objects.add("room2 - location");
        
        objects.add("antidote - object");
        objects.add("toy - object");
        objects.add("weapon - object");
    }
    
    /**
     * Shows the progress dialog and records the interaction id and page for the next plan;
     * onProgressUpdate dismisses the dialog once that plan arrives. It must run before the reply
     * is received, or the previous ids are used.
     */
    public void StartUpdatingStoryPlot(int interaction_id, int page_id){
        dialog.show();
        update_event_id = interaction_id;
        update_page_id = page_id;
    }
    
    /**
     * Rebuilds the facts in four passes: the fixed safe, zombie, weapon and path facts, the
     * current state, the effect additions, then the effect removals. Because removals run last, a
     * fact named in both effect lists ends up absent; for example, "(at emma park)" in
     * currentstate and in iob_effects_remove is added and then dropped.
     */
    public void UpdateInitialState(List<String> currentstate, List<String> iob_effects_add, List<String> iob_effects_remove, int goal_preference) {
        initial_state.clear();

        initial_state.add("(safe park)");
        initial_state.add("(safe houselivingroom)");
        initial_state.add("(safe housebedroom)");

        initial_state.add("(zombie zombie1)");
        initial_state.add("(zombie zombie2)");
        initial_state.add("(zombie zombie3)");
        initial_state.add("(zombie zombie4)");

        initial_state.add("(has john weapon)");

        initial_state.add("(path houselivingroom hospital)");
        initial_state.add("(path hospital houselivingroom)");
        initial_state.add("(path room2 houselivingroom)");
        initial_state.add("(path hospital room2)");
        initial_state.add("(path room2 hospital)");
        initial_state.add("(path houselivingroom park)");
        initial_state.add("(path park houselivingroom)");
        initial_state.add("(path houselivingroom housebedroom)");
        initial_state.add("(path housebedroom houselivingroom)");
        
        // Each fact is lowercased so it compares equal to the lowercase fixed facts, and it is
        // skipped when already present.
        for (String it : currentstate)
            if (!initial_state.contains(it.toLowerCase()))
                initial_state.add(it.toLowerCase());
                
        // Effects are compared and stored exactly as given, with no lowercasing, so they match
        // only facts written in the same case.
        for (String it : iob_effects_add)
            if (!initial_state.contains(it))
                initial_state.add(it);
                
        // remove(Object) drops the first equal element; since the passes above never add a
        // duplicate, this removes the fact completely.
        for (String it : iob_effects_remove)
            if (initial_state.contains(it))
                initial_state.remove(it);        
    }
    
    /**
     * Splits the plan on ';' and expands each piece as one planner event numbered from
     * event_id_count. Text after the last ';' never becomes an event, so every event must be
     * terminated. For example, "A;B;" with event_id_count 4 expands events 4 and 5 and leaves the
     * counter at 6.
     */
    public void ParseStoryPlot(String plot_data){
        String temp = "";
        
        for (char it : plot_data.toCharArray()){
            if (it == ';'){            
                ExpandPlotEvent(new Event(temp, event_id_count));
                event_id_count++;
                temp = "";
            }
            else
                temp += it;   
        }     
    }
    
    /**
     * Drops each panel whose source planner event has a sequence code above clear_ev_cod and keeps
     * those at or below it; with clear_ev_cod 3, panels from events 0 to 3 stay.
     */
    public void ClearOldStoryEvents(int clear_ev_cod){
        List<Event> removelist = new ArrayList<Event>();
        
        // Collecting first and removing afterwards avoids changing plot while the for-each loop
        // walks it, which would throw ConcurrentModificationException.
        for (Event it : plot)        
            if(it.evt_main_event.evt_seq_cod > clear_ev_cod)
                removelist.add(it);
            
        for (Event it : removelist)            
            plot.remove(it);
    }
    
    /**
     * Serialises objects and facts into one message; with ob ["emma - character"], st ["(at emma
     * park)"] and preference 2, the text is "(:objects emma - character ) (:init (at emma park)
     * )2". The reply arrives later in connectTask.onProgressUpdate.
     */
    public void UpdateStoryPlot(List<String> ob, List<String> st, int goal_preference){ 
        String prob_definition = "(:objects ";
        
        for (String it : ob)
            prob_definition += it + " ";
        
        prob_definition += ") (:init ";
        
        for (String it : st)
            prob_definition += it + " "; 
        
        // The preference goes straight after the closing parenthesis with no separator.
        prob_definition += ")" + goal_preference;
        
        active_goal_preference = goal_preference;
        
        PlannerConnection.SendServerMessage(prob_definition);
    }    
    
    /**
     * Maps one planner event to a fixed run of panels chosen by its operator. Parameters are read
     * by position with GetParameter, and each panel's second constructor argument is the location
     * string it is placed at. An unmatched operator adds nothing, but every call still records the
     * event as previous_event.
     */
    public void ExpandPlotEvent(Event event_data){
        // The intro panels are added only while the plot is empty, so an INTRO in a later plan
        // adds nothing.
        if (event_data.evt_operator.equals("INTRO") && plot.size() == 0){
            plot.add(new Event("EVENT: (Talk 1 NARRATOR)", "CITY_VIEW", plot.size(), event_data));
            plot.add(new Event("EVENT: (Talk 2 ANNE JOHN)", "HOUSELIVINGROOM", plot.size(), event_data));
            plot.add(new Event("EVENT: (Talk 3 JOHN ANNE)", "HOUSELIVINGROOM", plot.size(), event_data));
            plot.add(new Event("EVENT: (Talk 4 JOHN ANNE)", "HOUSELIVINGROOM", plot.size(), event_data));
        }
        else if (event_data.evt_operator.equals("GO")){
            // The motivation comes from the previous event's state, not this one's; an empty
            // result means no talk panel.
            String go_motivation = GenerateGoMotivation(previous_event.evt_state);
            
            if(!go_motivation.equals(""))            
                plot.add(new Event("EVENT: (Talk " + go_motivation + " " + event_data.GetParameter(0) + ")", event_data.GetParameter(1), plot.size(), event_data));            
                                                
            // A move from HOSPITAL to ROOM2 or ROOM1 gets a single GoInside panel at the starting
            // location and no GoOut or GoIn.
            if (event_data.GetParameter(1).equals("HOSPITAL") && (event_data.GetParameter(2).equals("ROOM2") || event_data.GetParameter(2).equals("ROOM1"))){
                plot.add(new Event("EVENT: (GoInside " + event_data.GetParameter(0) + " " + event_data.GetParameter(1) + ")", event_data.GetParameter(1), plot.size(), event_data));                
            }
            else{
                // GoOut is skipped only for a move from HOUSELIVINGROOM to HOUSEBEDROOM.
                if (!event_data.GetParameter(1).equals("HOUSELIVINGROOM") || !event_data.GetParameter(2).equals("HOUSEBEDROOM"))
                    plot.add(new Event("EVENT: (GoOut " + event_data.GetParameter(0) + " " + event_data.GetParameter(1) + ")", event_data.GetParameter(1), plot.size(), event_data));
                                                             
                // GoIn is added unless the move is HOUSEBEDROOM to HOUSELIVINGROOM, or ANNE goes
                // to PARK, or JOHN goes from ROOM2 to HOUSELIVINGROOM while this event's state
                // holds (HAS JOHN ANTIDOTE); each clause is the negated form of one of these
                // cases.
                if ((!event_data.GetParameter(1).equals("HOUSEBEDROOM") || !event_data.GetParameter(2).equals("HOUSELIVINGROOM"))
                        && (!event_data.GetParameter(2).equals("PARK") || !event_data.GetParameter(0).equals("ANNE"))   
                        && (!event_data.GetParameter(1).equals("ROOM2") || !event_data.GetParameter(2).equals("HOUSELIVINGROOM") 
                        || !event_data.GetParameter(0).equals("JOHN") || !event_data.evt_state.contains("(HAS JOHN ANTIDOTE)"))){
                    
                    plot.add(new Event("EVENT: (GoIn " + event_data.GetParameter(0) + " " + event_data.GetParameter(2) + ")", event_data.GetParameter(2), plot.size(), event_data));

                    // Unlike the GO motivation above, this one reads the current event's state.
                    String go_inmotivation = GenerateGoInMotivation(event_data.evt_state);

                    if(!go_inmotivation.equals(""))            
                        plot.add(new Event("EVENT: (TalkA " + go_inmotivation + " " + event_data.GetParameter(0) + ")", event_data.GetParameter(2), plot.size(), event_data));            
                }
            }
        }        
        else if (event_data.evt_operator.equals("GET")){
            // GET panels are placed at parameter 2. At PARK a TalkS 6 panel and a GetDown panel
            // follow; elsewhere a GetObject panel sits between two talk panels.
            plot.add(new Event("EVENT: (EmotionChange " + event_data.GetParameter(0) + " HAPPY)", event_data.GetParameter(2), plot.size(), event_data));
            
            if(event_data.GetParameter(2).equals("PARK")){
                plot.add(new Event("EVENT: (TalkS 6 " + event_data.GetParameter(0) + ")", event_data.GetParameter(2), plot.size(), event_data));
                plot.add(new Event("EVENT: (GetDown " + event_data.GetParameter(0) + ")", event_data.GetParameter(2), plot.size(), event_data));
            }
            else{
                plot.add(new Event("EVENT: (TalkS 12 " + event_data.GetParameter(0) + ")", event_data.GetParameter(2), plot.size(), event_data));
                plot.add(new Event("EVENT: (GetObject " + event_data.GetParameter(0) + " " + event_data.GetParameter(1) + ")", event_data.GetParameter(2), plot.size(), event_data));
                plot.add(new Event("EVENT: (TalkA 13 " + event_data.GetParameter(0) + ")", event_data.GetParameter(2), plot.size(), event_data));
            }
        }
        else if (event_data.evt_operator.equals("USE-PARK-TOY")){
            // this operator adds no panels
        }
        else if (event_data.evt_operator.equals("ATTACK")){
            // Attacking EMMA adds seven panels that end with both characters dying; any other
            // target gets only the look, talk and bite panels.
            if(event_data.GetParameter(1).equals("EMMA")){
                plot.add(new Event("EVENT: (LookAt " + event_data.GetParameter(0) + " " + event_data.GetParameter(1) + ")", event_data.GetParameter(2), plot.size(), event_data));
                plot.add(new Event("EVENT: (TalkA 7 " + event_data.GetParameter(0) + ")", event_data.GetParameter(2), plot.size(), event_data));
                plot.add(new Event("EVENT: (EmotionChange " + event_data.GetParameter(1) + " SURPRISED)", event_data.GetParameter(2), plot.size(), event_data));
                plot.add(new Event("EVENT: (Bite " + event_data.GetParameter(0) + " " + event_data.GetParameter(1) + ")", event_data.GetParameter(2), plot.size(), event_data));
                plot.add(new Event("EVENT: (Push " + event_data.GetParameter(1) + " " + event_data.GetParameter(0) + ")", event_data.GetParameter(2), plot.size(), event_data));
                plot.add(new Event("EVENT: (Die " + event_data.GetParameter(0) + ")", event_data.GetParameter(2), plot.size(), event_data));
                plot.add(new Event("EVENT: (Die " + event_data.GetParameter(1) + ")", event_data.GetParameter(2), plot.size(), event_data));
            }
            else{
                plot.add(new Event("EVENT: (LookAt " + event_data.GetParameter(0) + " " + event_data.GetParameter(1) + ")", event_data.GetParameter(2), plot.size(), event_data));
                plot.add(new Event("EVENT: (TalkA 7 " + event_data.GetParameter(0) + ")", event_data.GetParameter(2), plot.size(), event_data));
                plot.add(new Event("EVENT: (Bite " + event_data.GetParameter(0) + " " + event_data.GetParameter(1) + ")", event_data.GetParameter(2), plot.size(), event_data));
            }
        }
        else if (event_data.evt_operator.equals("TAKE-HOME")){
            // Starting from PARK gives surprise, an optional motivation talk, a carry and then two
            // bedroom panels. In both branches, the LayInBed panel and the talk after it are
            // placed at HOUSEBEDROOM whatever parameter 2 holds.
            if(event_data.GetParameter(2).equals("PARK")){
                // Like GO, this reads the previous event's state, so the check for (AT EMMA PARK)
                // and (AT ANNE PARK) applies to the state before this event.
                String emo_motivation = GenerateEmotionChangeMotivation(previous_event.evt_state);
                plot.add(new Event("EVENT: (EmotionChange " + event_data.GetParameter(0) + " SURPRISED)", event_data.GetParameter(2), plot.size(), event_data));
                               
                if(!emo_motivation.equals(""))
                    plot.add(new Event("EVENT: (TalkS " + emo_motivation + " " + event_data.GetParameter(0) + ")", event_data.GetParameter(2), plot.size(), event_data));
                
                plot.add(new Event("EVENT: (Carry " + event_data.GetParameter(0) + " " + event_data.GetParameter(1) + ")", event_data.GetParameter(2), plot.size(), event_data));
                plot.add(new Event("EVENT: (LayInBed " + event_data.GetParameter(0) + " " + event_data.GetParameter(1) + " HOUSEBEDROOM)", "HOUSEBEDROOM", plot.size(), event_data));
                plot.add(new Event("EVENT: (TalkA 9 " + event_data.GetParameter(0) + ")", "HOUSEBEDROOM", plot.size(), event_data));
            }
            else{
                plot.add(new Event("EVENT: (LayInBed " + event_data.GetParameter(0) + " " + event_data.GetParameter(1) + " HOUSEBEDROOM)", "HOUSEBEDROOM", plot.size(), event_data));
                plot.add(new Event("EVENT: (TalkA 21 " + event_data.GetParameter(0) + ")", "HOUSEBEDROOM", plot.size(), event_data));
            }
        }
        else if (event_data.evt_operator.equals("KILL-ZOMBIE")){
            // In HOUSELIVINGROOM the shooter only shows surprise; elsewhere the target first looks
            // at the shooter and talks. Shoot and Die follow in both cases.
            if(event_data.GetParameter(2).equals("HOUSELIVINGROOM"))
                plot.add(new Event("EVENT: (EmotionChange " + event_data.GetParameter(0) + " SURPRISED)", event_data.GetParameter(2), plot.size(), event_data));
            else{
                plot.add(new Event("EVENT: (LookAt " + event_data.GetParameter(1) + " " + event_data.GetParameter(0) + ")", event_data.GetParameter(2), plot.size(), event_data));
                plot.add(new Event("EVENT: (TalkA 11 " + event_data.GetParameter(1) + ")", event_data.GetParameter(2), plot.size(), event_data));                
            }
            
            plot.add(new Event("EVENT: (Shoot " + event_data.GetParameter(0) + " " + event_data.GetParameter(1) + ")", event_data.GetParameter(2), plot.size(), event_data)); 
            plot.add(new Event("EVENT: (Die " + event_data.GetParameter(1) + ")", event_data.GetParameter(2), plot.size(), event_data));
        }
        else if (event_data.evt_operator.equals("USE-ANTIDOTE")){
            // When parameter 1 is EMMA the bed panel adds ANNE as the third name; any other value
            // gets EMMA.
            if(event_data.GetParameter(1).equals("EMMA")){
                plot.add(new Event("EVENT: (LookAtBed " + event_data.GetParameter(0) + " " + event_data.GetParameter(1) + " ANNE)", event_data.GetParameter(2), plot.size(), event_data));
                plot.add(new Event("EVENT: (TalkA 15 " + event_data.GetParameter(0) + ")", event_data.GetParameter(2), plot.size(), event_data));
            }
            else{
                plot.add(new Event("EVENT: (LookAtBed " + event_data.GetParameter(0) + " " + event_data.GetParameter(1) + " EMMA)", event_data.GetParameter(2), plot.size(), event_data));
                plot.add(new Event("EVENT: (TalkA 19 " + event_data.GetParameter(0) + ")", event_data.GetParameter(2), plot.size(), event_data)); 
            }
            
            if(event_data.GetParameter(1).equals("EMMA"))
                plot.add(new Event("EVENT: (UseAntidote " + event_data.GetParameter(1) + " " + event_data.GetParameter(0) + " ANNE)", event_data.GetParameter(2), plot.size(), event_data));
            else
                plot.add(new Event("EVENT: (UseAntidote " + event_data.GetParameter(1) + " " + event_data.GetParameter(0) + " EMMA)", event_data.GetParameter(2), plot.size(), event_data));
                
            plot.add(new Event("EVENT: (Talk 16 " + event_data.GetParameter(1) + " JOHN)", event_data.GetParameter(2), plot.size(), event_data));
            plot.add(new Event("EVENT: (EmotionChange " + event_data.GetParameter(1) + " HAPPY)", event_data.GetParameter(2), plot.size(), event_data));
            
            // The closing dialogue lines depend only on whether parameter 1 is EMMA.
            if(event_data.GetParameter(1).equals("EMMA")){
                plot.add(new Event("EVENT: (Talk 17 ANNE JOHN)", event_data.GetParameter(2), plot.size(), event_data));
                plot.add(new Event("EVENT: (Talk 18 JOHN ANNE)", event_data.GetParameter(2), plot.size(), event_data));
            }
            else{
                plot.add(new Event("EVENT: (Talk 22 ANNE JOHN)", event_data.GetParameter(2), plot.size(), event_data));
                plot.add(new Event("EVENT: (Talk 23 JOHN ANNE)", event_data.GetParameter(2), plot.size(), event_data));
            }
        }
        else if (event_data.evt_operator.equals("KILL-VICTIM")){
            // Both branches show a bed scene and a kill. EMMA adds ANNE as an extra argument and
            // exchanges between ANNE and JOHN; any other value gets lines between JOHN and EMMA.
            if(event_data.GetParameter(1).equals("EMMA")){
                plot.add(new Event("EVENT: (LookAtBed " + event_data.GetParameter(0) + " " + event_data.GetParameter(1) + " ANNE)", event_data.GetParameter(2), plot.size(), event_data));
                plot.add(new Event("EVENT: (TalkA 25 " + event_data.GetParameter(0) + ")", event_data.GetParameter(2), plot.size(), event_data));
                plot.add(new Event("EVENT: (Talk 26 ANNE JOHN)", event_data.GetParameter(2), plot.size(), event_data));
                plot.add(new Event("EVENT: (Talk 27 JOHN ANNE)", event_data.GetParameter(2), plot.size(), event_data));
                plot.add(new Event("EVENT: (KillAtBed " + event_data.GetParameter(0) + " " + event_data.GetParameter(1) + " ANNE)", event_data.GetParameter(2), plot.size(), event_data));
                plot.add(new Event("EVENT: (Talk 28 ANNE JOHN)", event_data.GetParameter(2), plot.size(), event_data));
                plot.add(new Event("EVENT: (Talk 29 JOHN ANNE)", event_data.GetParameter(2), plot.size(), event_data));
            }
            else{
                plot.add(new Event("EVENT: (LookAtBed " + event_data.GetParameter(0) + " " + event_data.GetParameter(1) + ")", event_data.GetParameter(2), plot.size(), event_data));
                plot.add(new Event("EVENT: (TalkA 25 " + event_data.GetParameter(0) + ")", event_data.GetParameter(2), plot.size(), event_data));
                plot.add(new Event("EVENT: (Talk 30 JOHN EMMA)", event_data.GetParameter(2), plot.size(), event_data));
                plot.add(new Event("EVENT: (KillAtBed " + event_data.GetParameter(0) + " " + event_data.GetParameter(1) + ")", event_data.GetParameter(2), plot.size(), event_data));
                plot.add(new Event("EVENT: (Talk 31 JOHN EMMA)", event_data.GetParameter(2), plot.size(), event_data));
            }
        }
        
        // Set after the expansion, so the next GO or TAKE-HOME reads this event's state.
        previous_event = event_data;
    }
    
    /**
     * Checks the rules in order and returns the first match, so an earlier rule wins when a state
     * satisfies several. Facts must be upper case to match. The result, either a number or an
     * underscore-joined sentence, becomes a single token in the Talk panel; the empty string means
     * none.
     */
    public String GenerateGoMotivation(List<String> state){
        if(state.contains("(AT EMMA PARK)") && state.contains("(AT ANNE HOUSELIVINGROOM)") && !state.contains("(AT ZOMBIE3 HOUSELIVINGROOM)"))
            return "5";
        
        if(state.contains("(WASINFECTED EMMA)") && state.contains("(AT JOHN HOUSELIVINGROOM)") && state.contains("(AT EMMA HOUSEBEDROOM)") && !state.contains("(HAS JOHN ANTIDOTE)"))
                return "10";
        
        if(state.contains("(WASINFECTED ANNE)") && state.contains("(AT JOHN HOUSEBEDROOM)") && state.contains("(AT ANNE HOUSEBEDROOM)") && !state.contains("(HAS JOHN ANTIDOTE)"))
                return "20";
        
        if(state.contains("(WASINFECTED EMMA)") && state.contains("(AT JOHN HOUSE)") && state.contains("(AT EMMA HOUSE)"))
            return "I_need_to_go_to_the_hospital!_Must_have_some_antidotes_in_there!";
        
        if(state.contains("(WASINFECTED EMMA)") && state.contains("(AT JIMMY HOUSE)") && state.contains("(AT ANNE HOUSE)") && state.contains("(AT EMMA HOUSE)") && state.contains("(AT JOHN HOSPITAL)"))
            return "I_need_to_help_somehow!_I_am_going_to_the_hospital!";
        
        return "";
    }
    
    /**
     * Returns "8" only when EMMA and ANNE are both at PARK, otherwise the empty string.
     */
    public String GenerateEmotionChangeMotivation(List<String> state){
        if(state.contains("(AT EMMA PARK)") && state.contains("(AT ANNE PARK)"))
            return "8";        
        
        return "";
    }
    
    /**
     * "14" needs (WASINFECTED EMMA), EMMA and JOHN in HOUSEBEDROOM and JOHN holding the antidote;
     * "24" is the same check for ANNE. The first match wins.
     */
    public String GenerateGoInMotivation(List<String> state){
        if(state.contains("(WASINFECTED EMMA)") && state.contains("(AT EMMA HOUSEBEDROOM)") && state.contains("(HAS JOHN ANTIDOTE)") && state.contains("(AT JOHN HOUSEBEDROOM)"))
            return "14";
        
        if(state.contains("(WASINFECTED ANNE)") && state.contains("(AT ANNE HOUSEBEDROOM)") && state.contains("(HAS JOHN ANTIDOTE)") && state.contains("(AT JOHN HOUSEBEDROOM)"))
            return "24";
        
        return "";
    }
    
    /**
     * Runs the planner client until PlannerConnection.run() returns. AsyncTask runs doInBackground
     * on a worker thread and onPreExecute, onProgressUpdate and onPostExecute on the UI thread, so
     * plot and the pages are changed only on the UI thread.
     */
    public class connectTask extends AsyncTask<String, String, TCPClient> {        

        public connectTask(){
            dialog = new ProgressDialog(app);
        }
        
        @Override
        protected void onPreExecute() {      
            dialog.setMessage("Updating Story...");            
            dialog.show();
        }
        
        @Override
        protected void onPostExecute(TCPClient success){
            // onProgressUpdate may already have dismissed the dialog, hence the check.
            if (dialog.isShowing()) 
                dialog.dismiss();                                         
        }
        
        /**
         * Blocks in run(). Each message the client receives goes to publishProgress, which queues
         * it for onProgressUpdate. The method returns null, so onPostExecute's argument is always
         * null.
         */
        @Override
        protected TCPClient doInBackground(String... message){

            PlannerConnection = new TCPClient(new TCPClient.OnMessageReceived(){
                @Override
                public void messageReceived(String message) {
                    publishProgress(message);
                }
            }, plotManager, serverip);
            
            PlannerConnection.run();
            
            return null;
        }

        /**
         * Each message is treated as one whole plan. The dialog is then dismissed, and the full
         * plot is regenerated into comics before update_page_id is refreshed.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            // update_event_id is not reset here, so later plans keep clearing from the same id
            // until StartUpdatingStoryPlot sets a new one.
            if(update_event_id != -1){
                ClearOldStoryEvents(update_event_id);
                ParseStoryPlot(values[0]);
            }
            else
                ParseStoryPlot(values[0]);
            
            dialog.dismiss();
        
            // The comics are rebuilt from the entire plot list, not just the panels from this
            // plan.
            app.comics.GenerateComics(plot);
            app.UpdatePages(update_page_id);
        }
    }
}
