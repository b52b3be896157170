package in.brarovia.diangle;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayDeque;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app as a user and the phone would: screens follow the intents they start. */
class Session {

    static ArrayDeque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    static HomeActivity start() throws Exception {
        if (StartApp.module != null) {
            StartApp.module.stop();
        }
        screens.clear();
        HomeActivity home = StartApp.launch();
        screens.push(StartApp.controller);
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the location permission request is the system's screen
        }
        return home;
    }

    static Activity top() {
        return screens.peek().get();
    }

    /** Opens the screen that the top one started last, as Android would show it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow() throws Exception {
        Intent intent = shadowOf(top()).getNextStartedActivity();
        while (shadowOf(top()).getNextStartedActivity() != null) {
            // the newest comes first; older ones were left behind
        }
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("no screen was started", intent);
        screens.peek().pause().stop();
        // a real module takes longer to answer than the phone takes to start a screen
        boolean held = StartApp.module.hold;
        StartApp.module.hold = true;
        screens.push(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
        StartApp.module.hold = held;
        idle();
        return (T) top();
    }

    /** Back to the screen below, once the top one has finished. */
    static Activity back() {
        top().onBackPressed();
        screens.pop().pause().stop().destroy();
        screens.peek().restart().resume();
        idle();
        return top();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        return StartApp.waitFor(condition);
    }

    /** Waits until the module has received a line that starts with the prefix. */
    static String sent(String prefix) throws Exception {
        final String[] line = new String[1];
        waitFor(() -> {
            synchronized (StartApp.module.received) {
                for (String l : StartApp.module.received) {
                    if (l.startsWith(prefix)) {
                        line[0] = l;
                        break;
                    }
                }
            }
            return line[0] != null;
        });
        assertNotNull("module did not receive " + prefix, line[0]);
        StartApp.module.received.remove(line[0]);
        return line[0];
    }

    /** Plays a line from the module, as the connection broadcasts it. */
    static void fromModule(String line) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("NewServiceNotification").putExtra("Data", line), MyApplication.MODULE_DATA_PERMISSION);
        idle();
    }

    static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    static String screen() {
        idle();
        return texts(top().getWindow().getDecorView());
    }

    static boolean shows(String text) throws Exception {
        return waitFor(() -> screen().contains(text));
    }

    /** Lets a long snackbar time out, so that the next one shows at once. */
    static void snackbarGone() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
    }

    static Dialog dialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    static String dialogText() {
        return texts(dialog().getWindow().getDecorView());
    }

    static void press(int button) {
        Dialog d = dialog();
        if (d instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) d).getButton(button).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) d).getButton(button).performClick();
        }
        idle();
    }

    static void positive() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps the card or row that shows the text. */
    static void tap(String text) {
        idle();
        View list = top().findViewById(R.id.recyclerview);
        if (list instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) list;
            for (int i = 0; i < rv.getChildCount(); i++) {
                if (texts(rv.getChildAt(i)).startsWith(text + "\n")) {
                    rv.getChildAt(i).performClick();
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no card " + text);
    }

    /** Taps a row of a list, such as a dialog's choices. */
    static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().equals(text)) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static ListView dialogList() {
        ListView list = (ListView) dialog().findViewById(R.id.listView1);
        assertTrue(list != null);
        return list;
    }

    /** Selects a vehicle (and its variant), lets the module refuse the licence, then plays an accepted module. */
    static MenuActivity menu(int tab, String vehicle, String variant, String accepted) throws Exception {
        start();
        return select(tab, vehicle, variant, accepted);
    }

    /** The same on the open connection, back on the vehicle lists. */
    static MenuActivity select(int tab, String vehicle, String variant, String accepted) throws Exception {
        if (screens.size() > 1) {
            while (screens.size() > 1) {
                screens.pop().pause().stop().destroy();
            }
            screens.peek().restart().resume();
        }
        HomeActivity home = (HomeActivity) top();
        home.tabLayout.getTabAt(tab).select();
        tap(vehicle);
        if (variant != null) {
            tapRow(dialogList(), variant);
        }
        sent("$ECU");
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        fromModule(accepted);
        return follow();
    }
}
