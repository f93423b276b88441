/*
 * Turns one line of event text into a record holding an operator, its parameters and any
 * parenthesised state entries, plus layout fields that start at zero. Each constructor runs
 * ParseEvent, which walks the text one character at a time. The location form sets evt_location
 * after parsing because ParseEvent clears it. Parameters are then read by position through
 * GetParameter.
 */
package seldalin.interactivecomics;

import java.util.ArrayList;
import java.util.List;

public class Event {

    public String evt_operator;
    public List<String> evt_params;
    public int evt_seq_cod;
    public String evt_location;
    public Event evt_main_event;
    public List<String> evt_state;
    public float evt_panel_weight;
    public float evt_row_weight;
    public float evt_panel_width;
    public float evt_panel_height;
    public int evt_line_cod;
    public int evt_line_pos_x;
    public int evt_line_pos_y;
    public int evt_page_cod;

    public Event(String event_data, String loc, int ev_id, Event m_event) {
        ParseEvent(event_data, ev_id, m_event);
        evt_location = loc;
    }

    public Event(String event_data, int ev_id, Event m_event) {
        ParseEvent(event_data, ev_id, m_event);
    }

    public Event(String event_data, int ev_id) {
        ParseEvent(event_data, ev_id, null);
    }

    /**
     * Resets every list and layout field it sets, then scans characters into temp; a colon names
     * the section, and the brackets and spaces split that section's words.
     */
    public void ParseEvent(String event_data, int ev_id, Event m_event){
        evt_params = new ArrayList<>();
        evt_state = new ArrayList<>();
        evt_main_event = m_event;
        evt_location = "";
        evt_panel_weight = 0;
        evt_row_weight = 0;
        evt_panel_width = 0;
        evt_panel_height = 0;
        evt_line_pos_x = 0;
        evt_line_pos_y = 0;
        evt_page_cod = 0;

        String temp = "";
        evt_operator = "";

        evt_seq_cod = ev_id;

        Boolean r_event = false;
        Boolean r_state = false;
        Boolean start_event = false;

        // Trace of "EVENT:(say a b)": the colon turns on event mode, '(' starts it, "say" becomes
        // the operator at the first space, "a" is added at the next space and "b" at ')'.
        for (char ch : event_data.toCharArray()) {

            if (ch == ':') {
                if (temp.trim().equals("EVENT"))
                    r_event = true;
                else if (temp.trim().equals("STATE"))
                    r_state = true;

                temp = "";
            } else if (ch == '(' && r_event){
                start_event = true;
                temp = "";
            } else if (ch == ' ' && r_event && evt_operator.equals("") && start_event) {
                evt_operator = temp.trim();
                temp = "";
            } else if (ch == ' ' && r_event && start_event) {
                evt_params.add(temp.trim());
                temp = "";
            } else if (ch == ')' && r_event) {
                // A closing bracket stores the last word; with no space inside, as in
                // "EVENT:(wait)", that word becomes the operator.
                if (evt_operator.equals("")) evt_operator = temp.trim();
                else                         evt_params.add(temp.trim());

                r_event = false;
                temp    = "";
            } else if (ch == '(' && r_state) {
                // State entries restart at '(' and keep both brackets, so "STATE:(x y)" is stored
                // as "(x y)".
                temp = "(";
            } else if (ch == ')' && r_state) {
                temp +=")";
                evt_state.add(temp.trim());
            } else {
                temp += ch;
            }
        }
    }

    /**
     * Counts through the list to the given index; an index past the end or below zero gives "".
     */
    public String GetParameter(int id){
        int count = 0;

        for (String p : evt_params) {
            if (count == id) return p;

            count++;
        }

        return "";
    }
}
