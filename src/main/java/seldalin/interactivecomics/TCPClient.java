package seldalin.interactivecomics;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * The connection to the story server. run() blocks on its thread until the server closes, handing
 * every line it reads to the listener; SendServerMessage may be called from any other thread.
 */
public class TCPClient {

    public static final int SERVERPORT = 4444;

    private OnMessageReceived messageListener;
    private PlotManager plotManager;
    private String serverip;
    private PrintWriter out;

    public TCPClient(OnMessageReceived listener, PlotManager pm, String ip) {
        messageListener = listener;
        plotManager = pm;
        serverip = ip;
    }

    public void SendServerMessage(String message) {
        if (out != null) {
            out.println(message);
            out.flush();
        }
    }

    public void run() {
        try (Socket socket = new Socket(serverip, SERVERPORT)) {
            out = new PrintWriter(socket.getOutputStream(), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

            // The opening story is asked for as soon as the connection stands.
            plotManager.UpdateStoryPlot(plotManager.objects, plotManager.initial_state, plotManager.active_goal_preference);

            String line;
            while ((line = in.readLine()) != null)
                messageListener.messageReceived(line);
        } catch (Exception e) {
            Log.e("TCPClient", "Story server " + serverip + ":" + SERVERPORT + ": " + e);
        }
    }

    public interface OnMessageReceived {
        void messageReceived(String message);
    }
}
