package in.brarovia.diangle;

import android.bluetooth.BluetoothSocket;

import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * STAND-IN for the vehicle interface module, which is a device. It sits on the far end of the
 * app's Bluetooth socket (Robolectric's socket streams), sends its 14-digit id when attached and
 * answers the module's line protocol with simulated readings, a fault memory that "CL" clears
 * and adjustment values that "ADJ_W" stores. The tool's licence is the module's to judge, and this
 * stand-in always refuses it: every vehicle selection ends in EXPIRED, every USERKEY in SERIALFAIL.
 */
public class ModuleStandIn implements Runnable {

    static final String ID = "35209900176148";
    static final int VALUES = 12;
    static final Pattern TOKEN = Pattern.compile("^(ADJ_W\\[([^\\]]*)\\]\\(([^)]*)\\)|#EXIT|([^\\r\\n]*)\\r?\\n)");

    final InputStream fromApp;
    final OutputStream toApp;
    /** Every line the app sent, in order. */
    final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    final List<String> faults = new ArrayList<>(Arrays.asList("P0100", "P0234", "P1234"));
    final HashMap<String, String> adjustments = new HashMap<>();
    volatile boolean running = true;
    /** While set, the module answers nothing yet, as a real one still busy with the vehicle. */
    volatile boolean hold = false;
    boolean status_led = false;
    String streaming = null;
    long next_sample = 0;

    public ModuleStandIn(BluetoothSocket socket) {
        ShadowBluetoothSocket shadow = shadowOf(socket);
        fromApp = shadow.getOutputStreamSink();
        toApp = shadow.getInputStreamFeeder();
        new Thread(this, "module-stand-in").start();
    }

    public void stop() {
        running = false;
    }

    @Override
    public void run() {
        StringBuilder buffer = new StringBuilder();
        byte[] bytes = new byte[512];
        try {
            send(ID);
            while (running) {
                if (hold) {
                    Thread.sleep(10);
                } else if (fromApp.available() > 0) {
                    int n = fromApp.read(bytes);
                    buffer.append(new String(bytes, 0, n, StandardCharsets.UTF_8));
                    Matcher m;
                    while ((m = TOKEN.matcher(buffer)).find()) {
                        String token = m.group(1), key = m.group(2), value = m.group(3), line = m.group(4);
                        buffer.delete(0, m.end());
                        if (key != null) {
                            received.add(token);
                            adjustments.put(key, value);
                            send("ADJ_OK");
                        } else if (line == null) {
                            received.add("#EXIT");
                            streaming = null;
                        } else if (!line.trim().isEmpty()) {
                            received.add(line.trim());
                            answer(line.trim());
                        }
                    }
                } else if (streaming != null && System.currentTimeMillis() >= next_sample) {
                    send(reading(0));
                    next_sample = System.currentTimeMillis() + 100;
                } else {
                    Thread.sleep(10);
                }
            }
            toApp.close();
        } catch (IOException | InterruptedException e) {
            // the app has closed its end of the socket: the session is over
        }
    }

    void answer(String line) throws IOException {
        if (line.startsWith("$ECU")) {
            status_led = line.startsWith("$ECU3");
            for (String progress : new String[]{"PICZ", "PICINIT", "PICREADY", "PICDATA", "EXPIRED"}) {
                send(progress);
            }
        } else if (line.startsWith("USERKEY:")) {
            send("SERIALFAIL");
        } else if (line.equals("DTC")) {
            StringBuilder codes = new StringBuilder();
            for (int i = 0; i < faults.size(); i++) {
                codes.append(i == 0 ? "" : ",").append(status_led ? "&#?".charAt(i % 3) : "").append(faults.get(i));
            }
            send(faults.isEmpty() ? "NA" : codes.toString());
        } else if (line.equals("CL")) {
            faults.clear();
            send("SUCCESS");
        } else if (line.equals("#STOP")) {
            streaming = null;
        } else if (line.matches("PS\\d+") || line.equals("FF")) {
            StringBuilder values = new StringBuilder(reading(0));
            for (int i = 1; i < VALUES; i++) {
                values.append(",").append(reading(i));
            }
            send(values.toString());
        } else if (line.matches("RD\\w+")) {
            streaming = line;
            next_sample = 0;
        } else if (line.startsWith("ADJ_R[") && line.endsWith("]")) {
            String key = line.substring(6, line.length() - 1);
            if (!adjustments.containsKey(key)) {
                adjustments.put(key, String.valueOf(Math.round(Double.parseDouble(reading(adjustments.size())))));
            }
            send(adjustments.get(key));
        } else if (line.startsWith("TSSREQ")) {
            send("TSSREADY");
        } else if (line.startsWith("TSSEXE")) {
            send("TSSOK");
        } else if (!line.contains("TATA")) {
            send("Invalid Command");
        }
    }

    /** A simulated sensor reading that drifts with time. */
    static String reading(int i) {
        double t = System.currentTimeMillis() / 1000.0;
        return String.format(Locale.US, "%.1f", 40 + 15 * i + 10 * Math.sin(t + i));
    }

    private void send(String line) throws IOException {
        toApp.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
        toApp.flush();
    }
}
