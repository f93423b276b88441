/*
 * Builds a panel from a group of events that share a sequence code. It copies the list and takes
 * its line code, size, position and location from the first event only.
 */
package seldalin.interactivecomics;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class Panel {

    public String scene_location;
    public Point size;
    public Point position;
    public List<Event> panel_events;
    public int panel_cod;
    public int panel_line;
    public String scene_action;

    public Panel(List<Event> events, int cod){
        panel_cod = cod;
        // The list must not be empty; Page only passes lists holding at least one event.
        panel_line = events.get(0).evt_line_cod;
        CreateScene(events);
    }

    public void CreateScene(List<Event> events) {
        // The copy lets the caller clear and reuse its own list.
        panel_events = new ArrayList<>();

        for (Event event : events) {
            panel_events.add(event);
        }

        size = new Point();
        position = new Point();

        // The float sizes are truncated toward zero, so 120.9 becomes 120.
        size.x         = (int)events.get(0).evt_panel_width;
        size.y         = (int)events.get(0).evt_panel_height;
        position.x     = events.get(0).evt_line_pos_x;
        position.y     = events.get(0).evt_line_pos_y;
        scene_location = events.get(0).evt_location;
    }
}
