/*
 * Splits a page's event list into panels, so each run of adjacent events with the same evt_seq_cod
 * becomes one Panel carrying that code. Equal codes that are not adjacent give separate panels.
 */
package seldalin.interactivecomics;

import java.util.ArrayList;
import java.util.List;

public class Page {

    public List<Panel> panels;
    public int page_cod;

    public Page(List<Event> events, int p_cod) {
        page_cod = p_cod;
        CreatePagePanels(events);
    }

    private void CreatePagePanels(List<Event> events) {
        int seq_cod                = -1;
        List<Event> panel_events   = null;
        panels = new ArrayList<>();

        panel_events = new ArrayList<>();

        for (Event event : events) {

            // For codes 3, 3, 5: both 3s collect, the 5 closes Panel(3) and starts a new group,
            // and the final check adds Panel(5).
            if (event.evt_seq_cod != seq_cod && seq_cod != -1) {
                panels.add(new Panel(panel_events, seq_cod));
                // Clearing is allowed because Panel copies the list it receives.
                panel_events.clear();
                panel_events.add(event);
            }else {
                panel_events.add(event);
            }

            seq_cod = event.evt_seq_cod;
        }

        // An empty event list yields no panels.
        if (panel_events.size() > 0) {
            panels.add(new Panel(panel_events, seq_cod));
            panel_events.clear();
        }
    }
}
