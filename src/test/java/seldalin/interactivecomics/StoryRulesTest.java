/*
 * Checks the rules beneath the activity without a story server: Event parsing, Comics' grouping of
 * events into panels, lines, pages and sizes, PlotManager's expansion of planner events and its
 * state updates, ResourceDatabase lookups and waypoints, interactive objects, and PanelComposer's
 * placement. Each test gets a fresh ResourceDatabase and Comics from build(), so waypoint flags
 * and object activation set in one test do not carry into the next. weightsLinesPagesAndSizes
 * calls the Comics steps in sequence (classify, organize, size, create), and each step reads the
 * fields that the earlier ones wrote on the events. PlotManager needs a running activity, so
 * plotManager() starts the app and connects to an address where no test server listens.
 */
package seldalin.interactivecomics;

import android.graphics.Point;
import android.graphics.Rect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static seldalin.interactivecomics.AppDriver.operators;

/** The rules that the jobs rest on: parsing, plot expansion, layout, resources and placement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoryRulesTest {

    private ResourceDatabase resources;
    private Comics comics;
    /**
     * The main event for every event built by ev(). The four-argument constructor links it as
     * evt_main_event, so its state (Emma in the bedroom) is the state those events see.
     */
    private final Event intro = new Event("EVENT:(INTRO) STATE:(AT EMMA HOUSEBEDROOM)", 0);

    @Before
    public void build() {
        resources = new ResourceDatabase(RuntimeEnvironment.getApplication());
        comics = new Comics(resources);
    }

    private Event ev(String operation, String location, int seq) {
        // Builds an event the way expanded panel events are built: operation text, location,
        // sequence code and the main event.
        return new Event("EVENT:(" + operation + ")", location, seq, intro);
    }

    @Test
    public void eventParsesOperatorParamsAndState() {
        Event go = new Event("EVENT:(GO EMMA HOUSEBEDROOM PARK) STATE:(AT EMMA PARK)(HEALTHY EMMA)", 7);
        assertEquals("GO", go.evt_operator);
        assertEquals(List.of("EMMA", "HOUSEBEDROOM", "PARK"), go.evt_params);
        assertEquals(List.of("(AT EMMA PARK)", "(HEALTHY EMMA)"), go.evt_state);
        assertEquals(7, go.evt_seq_cod);
        assertEquals("PARK", go.GetParameter(2));
        // A parameter index past the last one gives an empty string rather than failing.
        assertEquals("", go.GetParameter(3));

        // A space after "EVENT:" is accepted, and the operator keeps its lower case.
        Event wait = new Event("EVENT: (wait)", "PARK", 1, go);
        assertEquals("wait", wait.evt_operator);
        assertTrue(wait.evt_params.isEmpty());
        assertEquals("PARK", wait.evt_location);
        assertSame(go, wait.evt_main_event);
    }

    @Test
    public void panelsMergeByTheRulesOfTheEventBefore() {
        List<Event> events = List.of(ev("Talk 2 ANNE JOHN", "HOUSELIVINGROOM", 0), ev("Talk 3 JOHN ANNE", "HOUSELIVINGROOM", 1),
                ev("Talk 4 JOHN ANNE", "HOUSELIVINGROOM", 2), ev("Talk 5 ANNE", "HOUSELIVINGROOM", 3),
                ev("Talk 6 ANNE", "PARK", 4), ev("LookAt JOHN ANNE", "PARK", 5), ev("EmotionChange JOHN SURPRISED", "PARK", 6),
                ev("LookAt JOHN ANNE", "PARK", 7), ev("EmotionChange ANNE SURPRISED", "PARK", 8),
                ev("Die ZOMBIE1", "PARK", 9), ev("Die EMMA", "PARK", 10));
        // Rewrites evt_seq_cod so that events sharing a panel carry the code of the first one. For
        // example, the two Die events at 9 and 10 both become 9, while Talk 6 keeps its own code 4
        // after the move to PARK.
        comics.UnifyEventsByPanels(events);
        List<Integer> seq = new ArrayList<>();
        for (Event e : events) seq.add(e.evt_seq_cod);
        assertEquals(List.of(0, 0, 2, 2, 4, 5, 5, 7, 8, 9, 9), seq);

        // Page makes one panel per distinct sequence code: {0, 2, 4, 5, 7, 8, 9} gives 7 panels,
        // and the first holds Talk 2 and Talk 3.
        Page page = new Page(events, 1);
        assertEquals(7, page.panels.size());
        assertEquals(2, page.panels.get(0).panel_events.size());
    }

    @Test
    public void eventWeightsFollowOperatorLocationParamsAndState() {
        assertEquals(4.1f, comics.ComputeEventWeight(ev("Talk 1 NARRATOR", "CITY_VIEW", 0)), 1e-4);
        assertEquals(0f, comics.ComputeEventWeight(ev("TalkA 7 ZOMBIE4", "PARK", 0)), 1e-4);
        assertEquals(2.5f, comics.ComputeEventWeight(ev("Bite ZOMBIE4 EMMA", "PARK", 0)), 1e-4);
        assertEquals(6f, comics.ComputeEventWeight(ev("GetObject JOHN ANTIDOTE", "ROOM2", 0)), 1e-4);
        assertEquals(0.1f, comics.ComputeEventWeight(ev("EmotionChange ANNE HAPPY", "HOUSEBEDROOM", 0)), 1e-4);
        Event infected = new Event("EVENT:(GET JOHN ANTIDOTE ROOM2) STATE:(WASINFECTED ANNE)", 3);
        // The same GetObject at ROOM2 weighs 6 with intro as its main event, but 3.3 when the main
        // event's state has Anne infected, so the weight reads the main event's state.
        assertEquals(3.3f, comics.ComputeEventWeight(new Event("EVENT:(GetObject JOHN ANTIDOTE)", "ROOM2", 0, infected)), 1e-4);
    }

    @Test
    public void weightsLinesPagesAndSizes() {
        List<Event> events = new ArrayList<>(List.of(ev("Talk 1 JOHN", "PARK", 0), ev("GoOut JOHN PARK", "PARK", 1),
                ev("TalkS 6 JOHN", "PARK", 1)));
        for (int i = 2; i < 6; i++) events.add(ev("Talk 5 ANNE", "HOUSELIVINGROOM", 10 * i));
        events.add(ev("KillAtBed JOHN EMMA", "HOUSEBEDROOM", 99));
        events.add(ev("Talk 28 ANNE JOHN", "HOUSEBEDROOM", 99));

        comics.ClassifyEventsInPanelClasses(events);
        // A panel of one Talk at PARK weighs 2.1.
        assertEquals(2.1f, events.get(0).evt_panel_weight, 1e-4);
        // GoOut 2 + TalkS 0, summed over the panel; KillAtBed 5.9 + Talk 2.1, capped on the last panel
        assertEquals(2f, events.get(2).evt_panel_weight, 1e-4);
        assertEquals(5.9f, events.get(8).evt_panel_weight, 1e-4);

        // line 1 holds 2.1 + 3.9, then one panel of 4 a line, three lines a page
        events.get(1).evt_panel_weight = events.get(2).evt_panel_weight = 3.9f;
        for (int i = 3; i < 7; i++) events.get(i).evt_panel_weight = 4f;
        comics.OrganizeEventByPages(events);
        int[][] lineAndPage = {{1, 1}, {1, 1}, {1, 1}, {2, 1}, {3, 1}, {1, 2}, {2, 2}, {3, 2}, {3, 2}};
        for (int i = 0; i < events.size(); i++) {
            assertEquals("line of " + i, lineAndPage[i][0], events.get(i).evt_line_cod);
            assertEquals("page of " + i, lineAndPage[i][1], events.get(i).evt_page_cod);
        }
        assertEquals(2, comics.number_of_pages);

        comics.ComputePanelsSize(events);
        assertEquals(List.of(20, 260, 300, 480), List.of(events.get(0).evt_line_pos_x, (int) events.get(0).evt_panel_width,
                events.get(1).evt_line_pos_x, (int) events.get(1).evt_panel_width));
        assertEquals(20, events.get(0).evt_line_pos_y);
        // line heights share the page by row weight: 6 of 6 + 4 + 4
        assertEquals(20 + 1200 * 6 / 14, events.get(3).evt_line_pos_y);

        comics.CreatePages(events);
        // GetPage takes a zero-based index while page_cod counts from 1. An index past the last
        // page gives null.
        assertEquals(2, comics.GetPage(1).page_cod);
        assertNull(comics.GetPage(2));
    }

    private PlotManager plotManager() throws InterruptedException {
        InteractiveComics app = AppDriver.start();
        AppDriver.connect("127.0.0.2");
        return app.plotManager;
    }

    @Test
    public void plotEventsExpandIntoPanelsByOperatorAndState() throws Exception {
        PlotManager pm = plotManager();
        // The whole text, including its cut-off last entry, yields four Talk events, and the
        // fourth has sequence code 3.
        pm.ParseStoryPlot("EVENT:(INTRO) STATE:;EVENT:(INTRO) STATE:(AT EMMA PARK)(AT ANNE HOUSELIVINGROOM);EVENT:(GO ANNE");
        assertEquals(List.of("Talk", "Talk", "Talk", "Talk"), operators(pm.plot));
        assertEquals(3, pm.plot.get(3).evt_seq_cod);

        String[][] cases = {
                {"GO ANNE HOUSELIVINGROOM PARK", "", "Talk GoOut"},
                {"GO JOHN HOSPITAL ROOM2", "", "GoInside"},
                {"GO JOHN HOUSELIVINGROOM HOUSEBEDROOM", "(WASINFECTED EMMA)(AT EMMA HOUSEBEDROOM)(HAS JOHN ANTIDOTE)(AT JOHN HOUSEBEDROOM)", "GoIn TalkA"},
                {"GO JOHN ROOM2 HOUSELIVINGROOM", "(HAS JOHN ANTIDOTE)", "GoOut"},
                {"GET EMMA TOY PARK", "", "EmotionChange TalkS GetDown"},
                {"ATTACK ZOMBIE4 EMMA PARK", "(AT EMMA PARK)(AT ANNE PARK)", "LookAt TalkA EmotionChange Bite Push Die Die"},
                {"TAKE-HOME ANNE EMMA PARK", "", "EmotionChange TalkS Carry LayInBed TalkA"},
                {"ATTACK ZOMBIE3 ANNE HOUSELIVINGROOM", "", "LookAt TalkA Bite"},
                {"KILL-ZOMBIE JOHN ZOMBIE3 HOUSELIVINGROOM", "", "EmotionChange Shoot Die"},
                {"KILL-ZOMBIE JOHN ZOMBIE1 HOSPITAL", "", "LookAt TalkA Shoot Die"},
                {"USE-PARK-TOY EMMA TOY PARK", "", ""},
                {"USE-ANTIDOTE JOHN ANNE HOUSEBEDROOM", "", "LookAtBed TalkA UseAntidote Talk EmotionChange Talk Talk"},
                {"KILL-VICTIM JOHN ANNE HOUSEBEDROOM", "", "LookAtBed TalkA Talk KillAtBed Talk"}};
        // Each case gives the planner step, the state of the step's event and the operators that
        // ExpandPlotEvent appends. USE-PARK-TOY appends nothing. The plot is never cleared between
        // cases, so the indices checked below count on from the four Talks.
        for (String[] c : cases) {
            int before = pm.plot.size();
            pm.ExpandPlotEvent(new Event("EVENT:(" + c[0] + ") STATE:" + c[1], 1));
            // Compares only the events this case appended, found by the plot's size before and
            // after the call.
            assertEquals(c[0], c[2], String.join(" ", operators(pm.plot.subList(before, pm.plot.size()))));
        }
        // talk 5 is Anne's reason to follow Emma; the GoIn talk and the park carry come from the state
        assertEquals("5", pm.plot.get(4).GetParameter(0));
        // Index 8 is the TalkA after case 3's GoIn; index 21 is the TalkS of case 7 and index 24
        // is its TalkA, which is placed in HOUSEBEDROOM although the step happens at PARK.
        assertEquals("14", pm.plot.get(8).GetParameter(0));
        assertEquals("8", pm.plot.get(21).GetParameter(0));
        assertEquals("HOUSEBEDROOM", pm.plot.get(24).evt_location);
    }

    @Test
    public void newStateKeepsFixedFactsAndAppliesEffectsAndClearDropsLaterEvents() throws Exception {
        PlotManager pm = plotManager();
        // Arguments: the state the panel's event holds, the facts to add, the facts to delete, and
        // 1. The checks show the kept facts in lower case, "(AT EMMA PARK)" becoming "(at emma
        // park)", a path fact present although no argument carries it, "(safe park)" held once,
        // and both deleted facts gone.
        pm.UpdateInitialState(List.of("(AT EMMA PARK)", "(SAFE PARK)", "(X)"), List.of("(at zombie3 houselivingroom)"),
                List.of("(safe houselivingroom)", "(x)"), 1);
        assertTrue(pm.initial_state.contains("(at emma park)"));
        assertTrue(pm.initial_state.contains("(path housebedroom houselivingroom)"));
        assertTrue(pm.initial_state.contains("(at zombie3 houselivingroom)"));
        assertFalse(pm.initial_state.contains("(safe houselivingroom)"));
        assertFalse(pm.initial_state.contains("(x)"));
        assertEquals(1, pm.initial_state.stream().filter("(safe park)"::equals).count());

        pm.ParseStoryPlot("EVENT:(INTRO) STATE:;EVENT:(ATTACK ZOMBIE3 ANNE HOUSELIVINGROOM) STATE:;EVENT:(KILL-ZOMBIE JOHN ZOMBIE3 HOUSELIVINGROOM) STATE:;");
        // The result matches the plot that the Door re-plan in InteractiveComicsTest leaves: the
        // four opening Talks, then the expanded ATTACK.
        pm.ClearOldStoryEvents(1);
        assertEquals(List.of("Talk", "Talk", "Talk", "Talk", "LookAt", "TalkA", "Bite"), operators(pm.plot));
    }

    @Test
    public void resourceLookupsAndWaypointSearches() {
        assertEquals("PARK", resources.GetLocation("PARK").name);
        // Name lookups are case-sensitive and exact; "park", "Zombie1" and "09" find nothing.
        assertNull(resources.GetLocation("park"));
        assertNull(resources.GetActor("Zombie1"));
        assertEquals("9", resources.GetBalloom("9").name);
        assertNull(resources.GetBalloom("09"));
        // GetInteractiveObject looks up by location: ROOM2 holds the Antidote and PARK holds no
        // object.
        assertEquals("Antidote", resources.GetInteractiveObject("ROOM2").name);
        assertFalse(resources.InteractiveObjectExist("PARK"));

        ResourceDatabase.Location bedroom = resources.GetLocation("HOUSEBEDROOM");
        ResourceDatabase.Waypoint talk = bedroom.GetAvaiableTalkWaypoint("WP22");
        assertEquals(ResourceDatabase.WaypointType.Talk, talk.type);
        talk.avaliable = false;
        // Once WP22 is marked taken, asking for it again gives WP20.
        assertEquals("WP20", bedroom.GetAvaiableTalkWaypoint("WP22").name);
        assertEquals("WP25", bedroom.GetAvaiableTalkWaypointSpecial("").name);
        assertNull(resources.GetLocation("PARK").GetAvaiableTalkWaypointSpecial(""));
        assertEquals("WP10", bedroom.GetAvaiableActionWaypoint("WP9", ResourceDatabase.WaypointActionType.Normal).name);
        bedroom.GetAvaiableTalkWaypoint("").avaliable = false;
        bedroom.GetAvaiableTalkWaypoint("").avaliable = false;
        // After the next two free talk waypoints are also taken, none is left and null comes back.
        assertNull(bedroom.GetAvaiableTalkWaypoint("WP20"));
        bedroom.ClearWaypoints();
        // ClearWaypoints makes them free again, and the same Waypoint object is returned, not a
        // new one.
        assertSame(talk, bedroom.GetAvaiableTalkWaypoint("WP22"));

        ResourceDatabase.Actor anne = resources.GetActor("ANNE");
        assertEquals(new Point(47, 47), anne.GetMouthPosition(0, 0, 50));
        // Arguments (1, 0) read mouth_position[0][1]. At 100 the stored Point itself is returned,
        // while at 50 a new Point is made, (47, 47) for Anne at (0, 0).
        assertSame(anne.mouth_position[0][1], anne.GetMouthPosition(1, 0, 100));
    }

    @Test
    public void interactiveObjectsChooseGoalPreferenceAndImage() {
        ResourceDatabase.InteractiveObject door = resources.GetInteractiveObjectByName("Door");
        ResourceDatabase.InteractiveObject antidote = resources.GetInteractiveObjectByName("Antidote");
        // The Door always gives 1. The Antidote gives 3 or 4 depending on whether Emma or Anne is
        // infected in the given state.
        assertEquals(1, door.GetActivationGoalPreference(List.of()));
        assertEquals(3, antidote.GetActivationGoalPreference(List.of("(WASINFECTED EMMA)")));
        assertEquals(4, antidote.GetActivationGoalPreference(List.of("(WASINFECTED ANNE)")));
        door.prev_goal_preference = 3;
        // Deactivation returns the preference kept in prev_goal_preference.
        assertEquals(3, door.GetDesactivationGoalPreference(List.of()));

        assertEquals(0xFF8B5A2B, door.GetBitmap(5).getPixel(60, 110));
        door.activated = true;
        door.activation_panel_id = 5;
        // After activation on panel 5, that panel's image differs from the one before activation,
        // and panel 6 differs again.
        assertEquals(0xFFF0B429, door.GetBitmap(5).getPixel(60, 110));
        assertEquals(0xFF212121, door.GetBitmap(6).getPixel(60, 110));
        antidote.activated = true;
        // The activated Antidote has its own image for any panel id, here -1.
        assertEquals(0xFF9E9E9E, antidote.GetBitmap(-1).getPixel(60, 110));
    }

    private Panel panel(int x, int y, int width, int height, Event... events) {
        // Every event gets the same line position and size, because the composer reads the panel's
        // geometry from its events. The first event's sequence code becomes the panel's id.
        for (Event e : events) {
            e.evt_line_pos_x = x;
            e.evt_line_pos_y = y;
            e.evt_panel_width = width;
            e.evt_panel_height = height;
        }
        return new Panel(List.of(events), events[0].evt_seq_cod);
    }

    @Test
    public void composerPlacesBackgroundCharactersBalloonsAndObjects() {
        PanelComposer narrator = new PanelComposer(panel(20, 20, 760, 376, ev("Talk 1 NARRATOR", "CITY_VIEW", 0)), comics);
        // The border spans x to x + width and y to y + height, and the background sits 4 px inside
        // it.
        assertEquals(new Rect(20, 20, 780, 396), narrator.rect_border);
        assertEquals(new Rect(24, 24, 776, 392), narrator.background.rect_dst);
        // The narrator's balloon is 300 by 160, placed at the top right 4 px inside the
        // background, and no figure is drawn for NARRATOR.
        assertEquals(new Rect(472, 28, 772, 188), narrator.balloons.get(0).rect_dst);
        assertTrue(narrator.characters.isEmpty());

        // one figure is centred in the panel and the crop pans with it, so it stays on its waypoint
        PanelComposer goIn = new PanelComposer(panel(20, 20, 400, 420, ev("GoIn EMMA PARK", "PARK", 1)), comics);
        Rect emma = goIn.characters.get(0).rect_dst;
        Rect crop = goIn.background.rect_src;
        assertEquals(24 + 200, emma.centerX(), 1);
        assertEquals(760, crop.left + emma.centerX() - goIn.background.rect_dst.left, 1);
        // Emma stands 60 px above the background's bottom edge. The crop is as wide as its
        // destination, so the background is not scaled.
        assertEquals(24 + 400 - 60, emma.bottom);
        assertEquals(148, emma.width());
        assertEquals(crop.width(), goIn.background.rect_dst.width());
        // Composing records the waypoint Emma was put on.
        assertEquals("WP5", resources.GetActor("EMMA").last_waypoint);

        // two speakers with balloons beside their mouths, and the Door where the crop puts it
        PanelComposer talk = new PanelComposer(panel(20, 416, 760, 386, ev("Talk 2 ANNE JOHN", "HOUSELIVINGROOM", 2),
                ev("Talk 3 JOHN ANNE", "HOUSELIVINGROOM", 2)), comics);
        assertEquals(2, talk.characters.size());
        assertEquals(2, talk.balloons.size());
        ImageRect anne = talk.characters.get(0);
        Rect balloon = talk.balloons.get(0).rect_dst;
        assertEquals(anne.rect_dst.top + anne.mouth_position.y, balloon.bottom);
        // Anne's balloon ends at her mouth's height and starts 20 px right of her mouth.
        assertEquals(anne.rect_dst.left + anne.mouth_position.x + 20, balloon.left);
        Rect door = talk.interactiveobjects.get(0).rect_dst;
        // The Door sits at x 201 in the background image, shifted by the crop.
        assertEquals(talk.background.rect_dst.left - talk.background.rect_src.left + 201, door.left);
        // WP1 is still available after the composer has finished.
        assertTrue(resources.GetLocation("HOUSELIVINGROOM").GetAvaiableTalkWaypoint("WP1").avaliable);

        // five speeches fill the three balloon slots, and the speeches past them get no balloon
        PanelComposer five = new PanelComposer(panel(20, 20, 760, 386, ev("Talk 2 ANNE JOHN", "HOUSELIVINGROOM", 3),
                ev("Talk 3 JOHN ANNE", "HOUSELIVINGROOM", 3), ev("Talk 4 JOHN ANNE", "HOUSELIVINGROOM", 3),
                ev("Talk 17 ANNE JOHN", "HOUSELIVINGROOM", 3), ev("Talk 18 JOHN ANNE", "HOUSELIVINGROOM", 3)), comics);
        assertEquals(2, five.characters.size());
        // Two speakers are drawn once each, so the five speeches share two figures.
        assertEquals(3, five.balloons.size());
    }
}
