// Stand-in for the story server (a planner), which cannot be had here. Run: java stubs/StoryServer.java [port]
// It listens on 127.0.0.1 (port 4444 by default, TCPClient.SERVERPORT), serves one connection after another and
// answers every request line "(:objects ...) (:init (f1) (f2) ...)G" with one line of plot events: INTRO with the
// received state, then one event per fired step, each with the whole state after it, in upper case. A step fires
// when it is the first in RULES, in order, whose needs are all present and absents all missing, and that has not
// fired yet in this plan; planning stops when none fires.

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StoryServer {

    // step | needs | absent | adds | deletes
    static final String RULES = """
        ATTACK ZOMBIE3 ANNE HOUSELIVINGROOM | (at zombie3 houselivingroom) (at anne houselivingroom) (healthy anne) | | (wasinfected anne) | (healthy anne)
        KILL-ZOMBIE JOHN ZOMBIE3 HOUSELIVINGROOM | (at zombie3 houselivingroom) (at john houselivingroom) (has john weapon) | | (safe houselivingroom) | (at zombie3 houselivingroom)
        TAKE-HOME JOHN ANNE HOUSELIVINGROOM | (wasinfected anne) (at anne houselivingroom) (at john houselivingroom) | | (at anne housebedroom) (at john housebedroom) | (at anne houselivingroom) (at john houselivingroom)
        GO EMMA HOUSEBEDROOM HOUSELIVINGROOM | (at emma housebedroom) (healthy emma) (at toy park) | (wasinfected anne) | (at emma houselivingroom) | (at emma housebedroom)
        GO EMMA HOUSELIVINGROOM PARK | (at emma houselivingroom) (at toy park) | | (at emma park) | (at emma houselivingroom)
        GET EMMA TOY PARK | (at emma park) (at toy park) | | (has emma toy) | (at toy park)
        USE-PARK-TOY EMMA TOY PARK | (at emma park) (has emma toy) (safe park) | | (at zombie4 park) | (safe park)
        GO ANNE HOUSELIVINGROOM PARK | (at anne houselivingroom) (at emma park) (healthy anne) | | (at anne park) | (at anne houselivingroom)
        ATTACK ZOMBIE4 EMMA PARK | (at zombie4 park) (at emma park) (at anne park) (healthy emma) | | (wasinfected emma) | (healthy emma) (at zombie4 park)
        TAKE-HOME ANNE EMMA PARK | (wasinfected emma) (at emma park) (at anne park) | | (at emma housebedroom) (at anne housebedroom) | (at emma park) (at anne park)
        GO JOHN HOUSEBEDROOM HOUSELIVINGROOM | (at john housebedroom) (at antidote room2) | | (at john houselivingroom) | (at john housebedroom)
        GO JOHN HOUSELIVINGROOM HOSPITAL | (at john houselivingroom) (at antidote room2) | | (at john hospital) | (at john houselivingroom)
        KILL-ZOMBIE JOHN ZOMBIE1 HOSPITAL | (at john hospital) (at zombie1 hospital) (has john weapon) | | | (at zombie1 hospital)
        GO JOHN HOSPITAL ROOM2 | (at john hospital) (at antidote room2) | | (at john room2) | (at john hospital)
        KILL-ZOMBIE JOHN ZOMBIE2 ROOM2 | (at john room2) (at zombie2 room2) (has john weapon) | | | (at zombie2 room2)
        GET JOHN ANTIDOTE ROOM2 | (at john room2) (at antidote room2) | | (has john antidote) | (at antidote room2)
        GO JOHN ROOM2 HOUSELIVINGROOM | (at john room2) | | (at john houselivingroom) | (at john room2)
        GO JOHN HOUSELIVINGROOM HOUSEBEDROOM | (at john houselivingroom) | (at antidote room2) | (at john housebedroom) | (at john houselivingroom)
        USE-ANTIDOTE JOHN EMMA HOUSEBEDROOM | (at john housebedroom) (at emma housebedroom) (wasinfected emma) (has john antidote) | | (healthy emma) | (has john antidote)
        USE-ANTIDOTE JOHN ANNE HOUSEBEDROOM | (at john housebedroom) (at anne housebedroom) (wasinfected anne) (has john antidote) | | (healthy anne) | (has john antidote)
        KILL-VICTIM JOHN EMMA HOUSEBEDROOM | (at john housebedroom) (at emma housebedroom) (wasinfected emma) (noantidote) | (healthy emma) | (dead emma) |
        KILL-VICTIM JOHN ANNE HOUSEBEDROOM | (at john housebedroom) (at anne housebedroom) (wasinfected anne) (noantidote) | (healthy anne) | (dead anne) |
        """;

    static final Pattern FACT = Pattern.compile("\\([^()]*\\)");

    static List<String> facts(String text) {
        List<String> list = new ArrayList<>();
        Matcher m = FACT.matcher(text);
        while (m.find()) list.add(m.group().trim().replaceAll("\\s+", " "));
        return list;
    }

    static String event(String step, Set<String> state) {
        return "EVENT:(" + step + ") STATE:" + String.join("", state).toUpperCase() + ";";
    }

    /** Plans from one request line; returns the reply line and logs G and the steps. */
    static String plan(String request) {
        int init = request.indexOf("(:init");
        int end = request.lastIndexOf(')');
        if (init < 0 || end < init) return "";
        Set<String> state = new LinkedHashSet<>(facts(request.substring(init + "(:init".length(), end)));
        String goal = request.substring(end + 1).trim();

        StringBuilder reply = new StringBuilder(event("INTRO", state));
        List<String> steps = new ArrayList<>();
        String[] rules = RULES.strip().split("\n");
        boolean[] fired = new boolean[rules.length];
        for (boolean any = true; any; ) {
            any = false;
            for (int i = 0; i < rules.length; i++) {
                String[] r = rules[i].split("\\|", -1);
                if (fired[i] || !state.containsAll(facts(r[1]))
                        || facts(r[2]).stream().anyMatch(state::contains)) continue;
                state.removeAll(facts(r[4]));
                state.addAll(facts(r[3]));
                fired[i] = any = true;
                steps.add(r[0].trim());
                reply.append(' ').append(event(r[0].trim(), state));
                break;
            }
        }
        System.out.println("goal preference " + goal + ": " + String.join(", ", steps));
        return reply.toString();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 4444;
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("story server stand-in on 127.0.0.1:" + port);
            while (true) {
                try (Socket client = server.accept();
                     BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                     PrintWriter out = new PrintWriter(client.getOutputStream(), true)) {
                    String line;
                    while ((line = in.readLine()) != null)
                        if (!line.isBlank()) out.println(plan(line));
                } catch (Exception e) {
                    System.out.println("connection ended: " + e);
                }
            }
        }
    }
}
