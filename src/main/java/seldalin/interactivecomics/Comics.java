/*
 * Turns an ordered list of story events into comic pages. Events that belong in one panel are
 * merged under a shared sequence code, and each panel gets a weight from its operator, location
 * and parameters. Panels are then packed into rows of up to 6 weight units, with up to three rows
 * per page, and each panel gets a pixel position and size on an 800 by 1200 page. Every step
 * writes its results into fields of the Event objects, and each later step reads what the earlier
 * ones wrote. The finished pages are kept in pages, where GetPage looks them up.
 */
package seldalin.interactivecomics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Comics {

    static int      MAX_PARAMS = 4;             // Maximum number of event parameters.
    /**
     * Rows per page: OrganizeEventByPages starts a new page after this many rows, and
     * ComputePanelsSize treats a row with this number as the bottom one.
     */
    static int      MAX_LINES_PER_PAGE = 3;     // Maximum number of lines per page.
    
    public List<Page> pages;
    /**
     * Set by OrganizeEventByPages to the code of the last page. Codes start at 1, so this is the
     * page count, and it is 1 even for an empty event list.
     */
    public int number_of_pages;
    /**
     * Null until GenerateComics first runs, false while it runs, and true once pages holds the
     * result; DrawView rebuilds its panels only when this is true.
     */
    public Boolean ready;
    public ResourceDatabase resources;
    
    public Comics(ResourceDatabase r){
        resources = r;
    }

    /**
     * Order matters: panel weights need the merged sequence codes, paging needs the weights,
     * sizing needs the page and line codes, and CreatePages groups events by page code.
     */
    public void GenerateComics(List<Event> events){
        ready = false;
        UnifyEventsByPanels(events);
        ClassifyEventsInPanelClasses(events);
        OrganizeEventByPages(events);
        ComputePanelsSize(events);
        
        // The log line reads evt_main_event of every event, so each event must have one set by
        // this point.
        for(Event ev: events)
            Log.v("events", ev.evt_operator + " ID: " + ev.evt_seq_cod + " Weight: " + ev.evt_panel_weight + " Page: "+ev.evt_page_cod+ " Line: "+ev.evt_line_cod+ " Width: "+ev.evt_panel_width+" Height: "+ev.evt_panel_height+" MainID: "+ev.evt_main_event.evt_seq_cod);
        CreatePages(events);        
        ready = true;
    }
               
    /////////////////////////////////////////////////////////////
    // OPERATES EVENTS
    /////////////////////////////////////////////////////////////
    
    /*
    * UNIFY OPERATORS THAT HAPPEN TOGETHER IN A SAME PANEL:
    * The code below implements modifications 1,2 and 3.
    * Modification 1: AgentA asks AgentB, AgentB answers AgentA -> same panel
    * Modification 2: AgentX change AgentY emotion while looking to him -> same panel
    * Modification 3: AgentX say AgentS and while talking change facial expressions -> same panel
    */
    public void UnifyEventsByPanels(List<Event> events){
        // State of the previous event; -1 means there is none yet, so the first event is never
        // merged.
        int last_event_seq = -1;
        String last_operator_name = "";
        String last_operator_ch = "";
        String last_event_location = "";
        int talk_count = 0;
        
        // Merging overwrites ev.evt_seq_cod with the previous event's code. last_event_seq is read
        // after that overwrite, so chains carry the first code forward: a LookAt, EmotionChange
        // and Talk in one location can all end up with the LookAt's code.
        for(Event ev: events){
            // Check modifications...
            if(last_event_seq != -1){
                // talk_count limits Talk merges to pairs. In a run of four Talk events at one
                // location, the second joins the first, the third resets the counter and stays
                // apart, and the fourth joins the third.
                if(ev.evt_operator.equals("Talk") && last_operator_name.equals("Talk")){	
                    if(ev.evt_location.equals(last_event_location) && talk_count < 1){
                        ev.evt_seq_cod = last_event_seq;
                        talk_count++;
                    }else talk_count = 0;
                }else talk_count = 0;
                    
                // Merges only when this event's first parameter equals the previous event's first
                // parameter, as well as the location.
                if(ev.evt_operator.equals("EmotionChange") && last_operator_name.equals("LookAt") &&
                        ev.evt_location.equals(last_event_location) && ev.GetParameter(0).equals(last_operator_ch))
                    ev.evt_seq_cod = last_event_seq;
                
                if(ev.evt_operator.equals("TalkS") && last_operator_name.equals("EmotionChange") &&
                        ev.evt_location.equals(last_event_location))
                    ev.evt_seq_cod = last_event_seq;
                
                if(ev.evt_operator.equals("Talk") && last_operator_name.equals("EmotionChange") &&
                        ev.evt_location.equals(last_event_location) && ev.GetParameter(0).equals(last_operator_ch))
                    ev.evt_seq_cod = last_event_seq;
                
                // The TalkA rules join a TalkA to the preceding action in the same location, with
                // no parameter match needed.
                if(ev.evt_operator.equals("TalkA") && last_operator_name.equals("LookAt") && ev.evt_location.equals(last_event_location))
                    ev.evt_seq_cod = last_event_seq;
                
                if(ev.evt_operator.equals("TalkA") && last_operator_name.equals("LookAtBed") && ev.evt_location.equals(last_event_location))
                    ev.evt_seq_cod = last_event_seq;
                
                if(ev.evt_operator.equals("TalkA") && last_operator_name.equals("GoIn") && ev.evt_location.equals(last_event_location))
                    ev.evt_seq_cod = last_event_seq;
                
                if(ev.evt_operator.equals("TalkA") && last_operator_name.equals("GetObject") && ev.evt_location.equals(last_event_location))
                    ev.evt_seq_cod = last_event_seq;
                
                if(ev.evt_operator.equals("TalkA") && last_operator_name.equals("LayInBed") && ev.evt_location.equals(last_event_location))
                    ev.evt_seq_cod = last_event_seq;
                
                // Consecutive Die events in one location share a panel, so a whole chain of them
                // takes the first one's code.
                if(ev.evt_operator.equals("Die") && last_operator_name.equals("Die") && ev.evt_location.equals(last_event_location))
                    ev.evt_seq_cod = last_event_seq;
                
                if(ev.evt_operator.equals("EmotionChange") && last_operator_name.equals("PlayWith") && ev.evt_location.equals(last_event_location))
                    ev.evt_seq_cod = last_event_seq;
                
                if(ev.evt_operator.equals("EmotionChange") && last_operator_name.equals("GoTo") && ev.evt_location.equals(last_event_location))
                    ev.evt_seq_cod = last_event_seq;
                
                if(ev.evt_operator.equals("EmotionChange") && last_operator_name.equals("Talk") && ev.evt_location.equals(last_event_location))
                    ev.evt_seq_cod = last_event_seq;
            }
            
            last_event_seq = ev.evt_seq_cod;
            last_operator_name = ev.evt_operator;
            last_operator_ch = ev.GetParameter(0);
            last_event_location = ev.evt_location;
	}  
    }

    /*
    * Computes the weight of an event, which describes the space occupied by its
    * panel in the comic book page.
    */
    public float ComputeEventWeight(Event ev){

	// Compound assignment with double literals narrows each sum back to float. The base value
	// comes from the operator, with 1.5 for any operator not listed; location, parameter and state
	// adjustments are added after it.
	float weight = 0;
        
        // Asign different weights for different event types...
	   if(ev.evt_operator.equals("Talk")){
           weight += 2.1;}
	   else if(ev.evt_operator.equals("TalkS")){
           // TalkS and TalkA add nothing of their own, so merging one into another event's panel
           // leaves that panel's total unchanged.
           weight += 0;}
	   else if(ev.evt_operator.equals("TalkA")){
           weight += 0;}
	   else if(ev.evt_operator.equals("GoOut")){
           weight += 2;}
	   else if(ev.evt_operator.equals("GoInside")){
           weight += 2.5;}
	   else if(ev.evt_operator.equals("GoIn")){
           weight += 2.5;}
	   else if(ev.evt_operator.equals("GetDown")){
           weight += 2;}
	   else if(ev.evt_operator.equals("LookAt")){
           weight += 2;}
	   else if(ev.evt_operator.equals("Shoot")){
           weight += 3;}
	   else if(ev.evt_operator.equals("Die")){
           weight += 2;}
	   else if(ev.evt_operator.equals("Bite")){
           weight += 1.5; }
	   else if(ev.evt_operator.equals("EmotionChange")){
           weight += 2.6;}
	   else if(ev.evt_operator.equals("Carry")){
           weight += 2.5; }
	   else if(ev.evt_operator.equals("LayInBed")){
           weight += 4.5; }
	   else if(ev.evt_operator.equals("LookAtBed")){
           weight += 5;}
	   else if(ev.evt_operator.equals("KillAtBed")){
           weight += 5.9;}
           else if(ev.evt_operator.equals("UseAntidote")){
               weight += 2.3;}
	   else weight += 1.5;

	// CITY_VIEW adds 2 whatever the operator.
	if(ev.evt_location.equals("CITY_VIEW")){
            weight += 2;
       }
        
       // Every parameter is checked with a substring test, so a bonus repeats for each matching
       // parameter. For example, a Shoot in ROOM2 with one ZOMBIE2 parameter weighs 3 + 0.9 - 0.3
       // = 3.6.
       for(String param: ev.evt_params){
           if(param.contains("ZOMBIE4") && !ev.evt_operator.equals("TalkA")){
                weight += 1;
            }
           
           if(param.contains("ZOMBIE2") && ev.evt_operator.equals("Shoot")){
                weight += 0.9;
            }
           
           if(param.contains("ZOMBIE2") && ev.evt_operator.equals("Die")){
                weight += 1.1;
            }
       }
        
       if(ev.evt_operator.equals("Shoot") && ev.evt_location.equals("ROOM2")){
            weight -= 0.3;
       }
       
       if(ev.evt_operator.equals("LookAt") && ev.evt_location.equals("ROOM2")){
            weight += 0.3;
       }
       
       if(ev.evt_operator.equals("Die") && ev.evt_location.equals("ROOM2")){
            weight = weight + 1.0f;
       }
       
       if(ev.evt_operator.equals("GetObject") && ev.evt_location.equals("ROOM2")){
            weight = weight + 4.5f;
       }
        
       if(ev.evt_operator.equals("Die") && ev.evt_location.equals("HOSPITAL")){
            weight += 0.27;
       }
       
       if(ev.evt_operator.equals("Bite") && ev.evt_location.equals("HOUSELIVINGROOM")){
            weight += 1.0f;
       }
       
       if(ev.evt_operator.equals("Die") && ev.evt_location.equals("HOUSELIVINGROOM")){
            weight += 0.5f;
       }
       
       // GetParameter(1) is read only for LayInBed events, which therefore need a second
       // parameter.
       if(ev.evt_operator.equals("LayInBed") && ev.GetParameter(1).equals("ANNE")){
            weight += 0.8;
       }
        
       // An EmotionChange in HOUSEBEDROOM drops from 2.6 to about 0.1.
       if(ev.evt_operator.equals("EmotionChange") && ev.evt_location.equals("HOUSEBEDROOM")){
            weight = weight - 2.5f;
       }
       
       // The && chain reads evt_main_event only when the operator and location already match. A
       // GetObject in ROOM2 weighs 1.5 + 4.5 = 6, or 3.3 when the main event's state contains the
       // infection fact.
       if(ev.evt_operator.equals("GetObject") && ev.evt_location.equals("ROOM2") &&
               ev.evt_main_event.evt_state.contains("(WASINFECTED ANNE)")){
            weight -= 2.7;
       }
       
       // A Die in HOUSELIVINGROOM reaches 2 + 0.5 + 2.1 = 4.6 when both facts hold, plus any
       // ZOMBIE4 or ZOMBIE2 bonus.
       if(ev.evt_operator.equals("Die") && ev.evt_location.equals("HOUSELIVINGROOM") &&
               ev.evt_main_event.evt_state.contains("(AT EMMA HOUSELIVINGROOM)") &&
               ev.evt_main_event.evt_state.contains("(WASINFECTED ANNE)")){
            weight += 2.1;
       }
        
       if(ev.evt_operator.equals("Talk") && ev.evt_main_event.evt_operator.equals("KILL-VICTIM")
               && ev.evt_main_event.evt_state.contains("(DEAD ANNE)")){
            weight += 3.1;
       }
       
	return weight;
    }

    // Sums the weights of the events of each panel and stores the total in all of them.
    public void ClassifyEventsInPanelClasses(List<Event> events){
	// Walks runs of consecutive events that share a sequence code. When the code changes, the
	// finished run's total is written to every event in the list that carries that code, so if a
	// code reappears later, the later run's total replaces the earlier one.
	float evt_count = 0;
	int evt_id = -1;
	
        for(Event event: events){
            
            // -1 means no run has started yet, so the first event opens one.
            if(evt_id == -1){
		evt_id = event.evt_seq_cod;
		evt_count += ComputeEventWeight(event);
            }else{
                if(evt_id != event.evt_seq_cod){	
                    // Updates all panels belonging to the current panel...
                    for(Event updevt: events)
                        if(updevt.evt_seq_cod == evt_id)
                            updevt.evt_panel_weight = evt_count;
		
                    evt_id = event.evt_seq_cod;
                    evt_count = 0;
                    evt_count += ComputeEventWeight(event);
                }else{
                    evt_count += ComputeEventWeight(event);	
                }
            }

	}
        
        // Writes the final run, which the loop itself never flushes. Only this last total is
        // capped: a total of 6 or more becomes 5.9, which stays under the 6-unit row limit. An
        // empty list leaves evt_count at 0 and writes nothing, as does a last panel whose weights
        // sum to 0.
        if(evt_count != 0){
            if(evt_count >= 6) evt_count = 5.9f;
            
            // Updates all panels belonging to the current panel...
            for(Event updevt: events)
                if(updevt.evt_seq_cod == evt_id)
                    updevt.evt_panel_weight = evt_count;
        }
    }
    
    /*
    * Organize events in pages.
    */
    public void OrganizeEventByPages(List<Event> events){
	// space_required is the weight already used on the current row, which holds at most 6 units.
	int seq_cod = -1;
	int line_cod = 1, page_cod = 1;
	float new_space_required, space_required = 0;
	
	for(Event event: events){
            // Only the first event of each run of one sequence code adds its panel weight; the
            // rest add 0, so a merged panel is counted once and stays on its first event's row.
            if(event.evt_seq_cod != seq_cod)
		new_space_required = event.evt_panel_weight;
            else new_space_required = 0;
            seq_cod = event.evt_seq_cod;
            
            // Check if there is enough space
            if(space_required + new_space_required <= 6){
		space_required += new_space_required;
		event.evt_line_cod = line_cod;
		event.evt_page_cod = page_cod;
            }else{
                line_cod++;
		if(line_cod > MAX_LINES_PER_PAGE){
                    line_cod = 1;
                    page_cod++;
                }
		event.evt_line_cod = line_cod;
		event.evt_page_cod = page_cod;
		space_required = new_space_required;
            }
	}
        
	number_of_pages = page_cod;
    }
    
    /*
    * This code computes the top-left coordinate and the width and height of the 
    * panels in each comic book page.
    */
    public void ComputePanelsSize(List<Event> events){
	
        int previous_seq = -1;
        int margin = 20;
    	int line_cod = -1, last_line_cod = -1, page_cod = -1;
    	int last_panels_width = 0, last_panels_height = 0;
	float panel_width, pheight, last_pheight;
	float line_weight = 0, page_weight = 0;
	int seq_cod = -1;
	int max_row = 0;
	
	// Page size in pixels; every position and size below is in this space, with a 20-pixel margin
	// around and between panels.
	float SCREEN_WIDTH = 800; // The comics book pages have 800x1200 (w/h)
	float SCREEN_HEIGHT = 1200;
	
	// panelsrow collects the events of one row in the width pass, and of one page in the height
	// pass, before their sizes are written.
	List<Event> panelsrow = new ArrayList<Event>();

	// Compute panels width
	for(Event event: events){
            // A row is flushed when the event starts a new panel on a new line. line_weight is the
            // sum of the row's panel weights, each panel counted once, so each panel's width is
            // its share of 800.
            if((event.evt_seq_cod != seq_cod && event.evt_line_cod != line_cod) && seq_cod != -1){

                previous_seq = -1;
                for(Event eline: panelsrow){
                    
                    if(eline.evt_seq_cod != previous_seq){
                        panel_width = 0;
                        seq_cod = eline.evt_seq_cod;
                        
                        for(Event panel: panelsrow){
                            if(seq_cod == panel.evt_seq_cod){
                                // With panels of weight 2 and 4 (line_weight 6), the first is 266
                                // wide at x 0 and becomes 246 wide at x 20. The second is 533 wide
                                // at x 266; 266 + 533 = 799 counts as reaching the right edge, so
                                // it becomes 493 wide at x 286.
                                panel_width = ((panel.evt_panel_weight/line_weight) * SCREEN_WIDTH);
                                panel.evt_panel_width = (int)panel_width;
                                // The row weight is stored on each panel because the height pass
                                // sizes rows by it.
                                panel.evt_row_weight = line_weight;
                                panel.evt_line_pos_x = last_panels_width;
                                // Subtract the margins
                                if(panel.evt_line_pos_x + panel.evt_panel_width == SCREEN_WIDTH ||
                                        panel.evt_line_pos_x + panel.evt_panel_width == SCREEN_WIDTH - 1 ||
                                        panel.evt_line_pos_x + panel.evt_panel_width == SCREEN_WIDTH + 1){
                                    // The ±1 tolerance absorbs the truncation to int. A panel
                                    // ending within one pixel of 800 loses 40 pixels, one margin
                                    // on each side; any other panel loses 20.
                                    panel.evt_panel_width = panel.evt_panel_width - (margin * 2);
                                } else panel.evt_panel_width = panel.evt_panel_width - margin;

                                if(panel.evt_line_pos_x == 0) panel.evt_line_pos_x = margin;
                                else panel.evt_line_pos_x += margin;
                            }
                        }
                        
    		        // Advances by the full unmargined width, so the next panel starts at this
    		        // one's full share, and the margin added to its x leaves the gap.
    		        last_panels_width += (int) panel_width;
                    }
                    
                    previous_seq = eline.evt_seq_cod;
                }
                
                // The new row starts with the current event and its weight.
                last_panels_width = 0;
                panelsrow.clear();
                line_weight = event.evt_panel_weight;
    		
                panelsrow.add(event);
            }else{
    		// Only the first event of a panel adds its weight, so merged events are not counted
    		// twice.
    		if(event.evt_seq_cod != seq_cod) line_weight += event.evt_panel_weight;
                panelsrow.add(event);
            }

    		seq_cod = event.evt_seq_cod;
    		line_cod = event.evt_line_cod;
    		
	}
        
    	// Flushes the last row, which the loop never reaches, with the same width computation.
    	if(panelsrow.size() > 0){
            previous_seq = -1;
    		for(Event eline: panelsrow){

                    if(eline.evt_seq_cod != previous_seq){
                        panel_width = 0;
                        seq_cod = eline.evt_seq_cod;
                        
                        for(Event panel: panelsrow){
                            if(seq_cod == panel.evt_seq_cod){
                                panel_width = ((panel.evt_panel_weight/line_weight) * SCREEN_WIDTH);
                                panel.evt_panel_width = (int)panel_width;
                                panel.evt_row_weight = line_weight;
                                panel.evt_line_pos_x = last_panels_width;
                                // Subtract the margins
                                if(panel.evt_line_pos_x + panel.evt_panel_width == SCREEN_WIDTH ||
                                        panel.evt_line_pos_x + panel.evt_panel_width == SCREEN_WIDTH - 1 ||
                                        panel.evt_line_pos_x + panel.evt_panel_width == SCREEN_WIDTH + 1){
                                    panel.evt_panel_width = panel.evt_panel_width - (margin * 2);
                                } else panel.evt_panel_width = panel.evt_panel_width - margin;

                                if(panel.evt_line_pos_x == 0) panel.evt_line_pos_x = margin;
                                else panel.evt_line_pos_x += margin;
                            }
                        }
                        
    		        last_panels_width += (int) panel_width;
                    }
                    
                    previous_seq = eline.evt_seq_cod;
    		}
    	}
        
        // Compute panels height
        line_cod = -1;
        // Height pass: rows are stacked down the page, each as tall as its share of the page's row
        // weights times 1200.
        max_row = 0;
        
        panelsrow.clear();
	for(Event event: events){
            // A page is flushed when the page code changes; page_weight holds the sum of
            // evt_row_weight, taken once per row.
            if((event.evt_page_cod != page_cod) && page_cod != -1){

                // last_pheight starts at 0, so a page's first row stays at y 0 even though
                // last_line_cod still holds the previous page's last row.
                last_pheight = 0;
                
                max_row = 0;
                
                for(Event eline: panelsrow){
                    if(last_line_cod == -1) last_line_cod = eline.evt_line_cod;
                    // For example, three rows of weight 4 give page_weight 12 and a height of 400
                    // each: row 1 at y 20 with height 380, row 2 at y 420 with 380, row 3 at y 820
                    // with 360, ending 20 above 1200.
                    pheight = ((eline.evt_row_weight/page_weight) * SCREEN_HEIGHT);
                    eline.evt_panel_height = (int)pheight;
                    // last_panels_height is an int, so each row height added to it is truncated.
                    if(eline.evt_line_cod != last_line_cod) last_panels_height += last_pheight;
                    eline.evt_line_pos_y = last_panels_height;
                    last_pheight = pheight;
                    last_line_cod = eline.evt_line_cod;
                    // Subtract the margins... The third line is the last, so like a panel at
                    // the right edge it loses 40 and ends 20 above the page bottom.
                    if(eline.evt_line_cod == MAX_LINES_PER_PAGE){
                        eline.evt_panel_height -= (margin * 2);
                    }else eline.evt_panel_height -= margin;
                    if(eline.evt_line_pos_y == 0) eline.evt_line_pos_y = margin;
                    else eline.evt_line_pos_y += margin;
                    
                }
                
                last_panels_height = 0;
                panelsrow.clear();
                page_weight = event.evt_row_weight;
                panelsrow.add(event);
    		}else{
    			// max_row is the highest row number seen since the last page break; only the final
    			// page uses it.
    			if(event.evt_line_cod > max_row)
                            max_row = event.evt_line_cod;
    			// Adds a row's weight once, when the line code differs from the previous event's.
    			if(event.evt_line_cod != line_cod) page_weight += event.evt_row_weight;
                        panelsrow.add(event);
    		}

            seq_cod = event.evt_seq_cod;
            line_cod = event.evt_line_cod;
            page_cod = event.evt_page_cod;
	}
        
    	if(panelsrow.size() > 0){
            last_pheight = 0;
            
            for(Event eline: panelsrow){
                if(last_line_cod == -1) last_line_cod = eline.evt_line_cod;
                // On the last page, row heights are proportional only if the page reaches the
                // third row. Otherwise each row is a fixed 400, a third of 1200, so a short final
                // page is not stretched to fill the height.
                if(max_row == MAX_LINES_PER_PAGE) pheight = ((eline.evt_row_weight/page_weight) * SCREEN_HEIGHT);
                else pheight = 400;
                eline.evt_panel_height = (int)pheight;
                if(eline.evt_line_cod != last_line_cod) last_panels_height += last_pheight;
                eline.evt_line_pos_y = last_panels_height;
                last_pheight = pheight;
                last_line_cod = eline.evt_line_cod;
                
                // Subtract the margins...
                if(eline.evt_line_cod == MAX_LINES_PER_PAGE) eline.evt_panel_height -= (margin * 2);
                else eline.evt_panel_height -= margin;
                if(eline.evt_line_pos_y == 0) eline.evt_line_pos_y = margin;
                else eline.evt_line_pos_y += margin;
            }
    	}

        panelsrow.clear();
    }
    
    /////////////////////////////////////////////////////////////
    // OPERATES PAGES
    /////////////////////////////////////////////////////////////
    
    public void CreatePages(List<Event> events){
        
        // pages is reused across calls and emptied first.
        if(pages == null) pages = new ArrayList<Page>();
        else pages.clear();
        
        int page_cod = -1;
        List<Event> pageevents = new ArrayList<Event>();
	
        for(Event event: events){
            // Consecutive events with the same page code form one Page, and a change of code
            // closes the current group.
            if((event.evt_page_cod != page_cod) && page_cod != -1){
                pages.add(new Page(pageevents,page_cod));
                pageevents.clear();
                pageevents.add(event);
            }else{
                pageevents.add(event);
            }
	
            page_cod = event.evt_page_cod;
	}
	// Closes the last group; an empty event list adds no pages.
	if(pageevents.size() > 0){
            pages.add(new Page(pageevents,page_cod));
            pageevents.clear();
	}
    }
	
    /**
     * page_cod is a zero-based index while stored codes start at 1, so GetPage(0) returns page 1.
     * Returns null when no page matches.
     */
    public Page GetPage(int page_cod){
        
        for(Page page: pages){
            if(page_cod+1 == page.page_cod) return page;
        }
        
        return null;
    }
}
