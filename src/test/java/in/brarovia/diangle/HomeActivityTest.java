/*
 * Tests the home screen through Session: the three vehicle tabs and their cards, kept across a
 * fragment detach and attach, and the Bluetooth connection and its loss. It also covers the
 * request to turn Bluetooth on, the handshake reply to the module's id, and the progress and
 * failure messages. Further tests cover the file and command each vehicle loads and sends, and the
 * licence answer that opens either sign up or the menu, including the OBD filter on parameters.
 */
package in.brarovia.diangle;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static in.brarovia.diangle.Session.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startsShowsTheVehicleListsAndConnects() throws Exception {
        HomeActivity home = start();
        // Cards expected on the first, second and third tab, in that order.
        int[] counts = {6, 5, 1};
        for (int t = 0; t < 3; t++) {
            home.tabLayout.getTabAt(t).select();
            idle();
            assertEquals(new String[]{"SCV", "LCV", "HCV"}[t], home.tabLayout.getTabAt(t).getText());
            assertEquals(counts[t], ((RecyclerView) home.findViewById(R.id.recyclerview)).getChildCount());
            // the list's view is made again when its fragment comes back, with no row twice
            Fragment shown = home.getFragmentManager().findFragmentById(R.id.frame_home);
            // commitNow applies each change at once, so the list view is destroyed and rebuilt
            // before the count is read.
            home.getFragmentManager().beginTransaction().detach(shown).commitNow();
            home.getFragmentManager().beginTransaction().attach(shown).commitNow();
            idle();
            assertEquals(counts[t], ((RecyclerView) home.findViewById(R.id.recyclerview)).getChildCount());
        }
        // A connection was made at start, so the shared stream is set and the state flag is 1.
        // Stopping the module sets the flag back to 0.
        assertNotNull(MyApplication.outputStream);
        assertEquals(1, MyApplication.flag_bt_state);

        StartApp.module.stop();
        assertTrue(shows("Bluetooth Connection Terminated"));
        assertEquals(0, MyApplication.flag_bt_state);
    }

    @Test
    public void bluetoothOffIsTurnedOnAndAMissingModuleIsSaid() {
        MyApplication.flag_bt_state = 0;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With the adapter off, the screen must ask the system to enable it, which the next
        // started-for-result intent shows.
        shadowOf(adapter).setEnabled(false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowActivity.IntentForResult enable = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());

        shadowOf(adapter).setEnabled(true);
        // Once enabled with no paired device, the screen reports that no module was found.
        shadowOf(home).receiveResult(enable.intent, Activity.RESULT_OK, null);
        assertTrue(dialogText().contains("No paired module found"));
    }

    @Test
    public void handshakeProgressAndFailures() throws Exception {
        HomeActivity home = start();
        // the module's id reached the screen, which answered with its check digit (Luhn: 1) inside
        Matcher answer = Pattern.compile("©TATA(\\d+)").matcher(sent("©TATA"));
        assertTrue(answer.matches());
        // The digits are halved and the tens digit read; a reply "©TATA222" gives 111, then 11,
        // then 1.
        assertEquals(1, Integer.parseInt(answer.group(1)) / 2 / 10 % 10);
        // on every list: a line end around the id, and a digit sum that is a multiple of ten (check digit 0)
        for (int t = 0; t < 3; t++) {
            home.tabLayout.getTabAt(t).select();
            idle();
            // The same id again, now between line ends, must still be answered on each tab.
            fromModule("35209900176144\r\n");
            // substring(5) drops the five characters of the prefix, with © counting as one. The
            // halved digits must have 0 in the middle, as "808" halves to 404.
            String wrapped = String.valueOf(Integer.parseInt(sent("©TATA").substring(5)) / 2);
            assertTrue(wrapped, wrapped.matches("[1-9]0[1-9]"));
        }

        String[][] progress = {{"PICZ", "Initiating Connection"}, {"PICINIT", "Initializing communication"},
                {"PICREADY", "Preparing For Data Collection"}, {"PICDATA", "Collecting Data"}};
        for (String[] p : progress) {
            fromModule(p[0]);
            // Each progress line replaces the message of the shared progress dialog.
            assertEquals(p[1], shadowOf((ProgressDialog) MyApplication.pd).getMessage());
        }
        // Two different lines lead to the same failure text.
        String[][] failures = {{"INITFAIL", "ECU communication failed"}, {"Invalid Command", "ECU communication failed"},
                {"PICFAIL", "Communication Handshake Failure"}, {"DISCONNECT", "Unable to communicate with the vehicle"}};
        for (String[] f : failures) {
            fromModule(f[0]);
            assertTrue(f[0], dialogText().contains(f[1]));
        }
        // Confirming the last failure dialog sends the exit line to the module.
        positive();
        sent("#EXIT");
    }

    @Test
    public void everyVehicleLoadsItsFileAndSendsItsCommand() throws Exception {
        // The columns are the tab index, the card text, the variant chosen in the dialog or null
        // when the card has none, and the expected command prefix.
        String[][] vehicles = {
                {"0", "ACE (Diesel)", "Ace HT BSIV (IDI EGR)", "$ECU5-"}, {"0", "ACE (Diesel)", "Dicor 800CC TCIC (BSIV)", "$ECU3-"},
                {"0", "ACE (Diesel)", "Dicor 800CC NA (BSIII)", "$ECU3-"}, {"0", "Super ACE (Diesel)", "Super Ace (BSIII)", "$ECU6-"},
                {"0", "Super ACE (Diesel)", "Super Ace Mint (BSIV) 1.4L Dicor", "$ECU41-"}, {"0", "Venture - 475 IDI TCIC", null, "$ECU6-"},
                {"0", "XENON Dicor (Diesel)", "3L DICOR N1 Domestic(115 PS)", "$ECU4-"}, {"0", "XENON Dicor (Diesel)", "3L DICOR CR-10(85 PS)", "$ECU2-"},
                {"0", "Winger (Diesel)", "2.2L / 3.0L DI BSIV", "$ECU2-"}, {"0", "PickUP (Diesel)", "207 DI BSIV", "$ECU2-"},
                {"1", "TRUCK BSIII(VP37)", null, "$ECU1-"}, {"1", "BUS BSIII(VP37)", null, "$ECU1-"}, {"1", "TRUCK CRDI BSIII", null, "$ECU7-"},
                {"1", "TRUCK CRDI BSIV", null, "$ECU7-"}, {"1", "BUS CRDI BSIV", null, "$ECU7-"}, {"2", "TRUCK BSIII 697 Engine", null, "$ECU1-"}};
        // the device's last known location goes after '@'
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(18.5);
        location.setLongitude(73.75);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        HomeActivity home = start();
        for (String[] v : vehicles) {
            // Cleared each round so that a non-empty list proves this vehicle's file filled it.
            MyApplication.para_list.clear();
            home.tabLayout.getTabAt(Integer.parseInt(v[0])).select();
            tap(v[1]);
            if (v[2] != null) {
                tapRow(dialogList(), v[2]);
            }
            // The command names the variant when there is one, and otherwise the card.
            String vehicle = v[2] == null ? v[1] : v[2];
            // The last known location follows "@" as latitude, a space and longitude.
            assertEquals(v[3] + vehicle + "@18.5 73.75", sent("$ECU"));
            // the module's answer ends in EXPIRED, which opens the sign up
            assertTrue(waitFor(() -> shadowOf(home).getNextStartedActivity() != null));
            assertEquals(vehicle, MyApplication.str_ecu_vehicle);
            assertFalse(vehicle, MyApplication.para_list.isEmpty());
            // Each file loaded gives three ECU detail entries and three trouble codes.
            assertEquals(3, MyApplication.ecu_details_list.size());
            assertEquals(3, MyApplication.tc_data_code.size());
            for (Parameter_Set_Object m : MyApplication.para_list) {
                // Each parameter's command must equal what set_command derives from its set name,
                // and the parameter's name labels a failure.
                assertEquals(m.str_name, DisplayActivity.set_command(m.str_parameter_set_name), m.str_parameter_set_command);
            }
        }
    }

    @Test
    public void licenceRefusedOpensSignUpAcceptedOpensMenu() throws Exception {
        HomeActivity home = start();
        tap("Venture - 475 IDI TCIC");
        // Consumed so that later sent calls for the same prefix wait for a new line.
        sent("$ECU");
        // The result is ignored here, because follow below fails if nothing was started.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertTrue(follow() instanceof SignUpActivity);
        assertTrue(shows("Tool Expired please provide Authentication Key"));

        // another app's broadcast, without the app's permission, reaches no screen
        back();
        // Installs a second package so that a broadcast can come from its context, without the
        // permission that fromModule uses.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
        RuntimeEnvironment.getApplication().createPackageContext(other.packageName, 0)
                .sendBroadcast(new Intent("NewServiceNotification").putExtra("Data", "INITOK"));
        idle();
        // No started screen shows that the broadcast was not received.
        assertNull(shadowOf(home).peekNextStartedActivity());
        // an accepted module: INITOK opens the menu for flag_obd 0
        fromModule("INITOK");
        assertTrue(follow() instanceof MenuActivity);

        // OBD: LD- names the positions in para_list that the vehicle supports
        back();
        tap("ACE (Diesel)");
        tapRow(dialogList(), "Dicor 800CC TCIC (BSIV)");
        sent("$ECU3");
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        // Position 99 lies beyond para_list and is dropped, while 0 and 2 are copied in order.
        fromModule("LD-0,2,99");
        assertEquals(2, MyApplication.para_list_obd.size());
        assertEquals(MyApplication.para_list.get(0).str_name, MyApplication.para_list_obd.get(0).str_name);
        assertEquals(MyApplication.para_list.get(2).str_name, MyApplication.para_list_obd.get(1).str_name);
        assertTrue(follow() instanceof MenuActivity);
    }
}
