/*
 * Tests the parameter screens through Session: ECU details values with units, and going home on a
 * module failure or a lost connection. It also covers the group sets and the OBD filter on them,
 * the limits on choosing parameters and the requests that follow, and the performance graph's
 * streaming and stopping.
 */
package in.brarovia.diangle;

import android.content.Intent;
import android.widget.ListView;

import com.jjoe64.graphview.series.Series;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static in.brarovia.diangle.Session.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ParameterScreensTest {

    @Test
    public void ecuDetailsShowsEachValueWithItsUnit() throws Exception {
        menu(1, "TRUCK BSIII(VP37)", null, "INITOK");
        tap("ECU Details");
        ParameterSetDisplayActivity details = follow();
        // The menu passes the card title in the "key" extra.
        assertEquals("ECU Details", details.getIntent().getStringExtra("key"));
        assertEquals("PS1", sent("PS"));
        assertTrue(waitFor(() -> MyApplication.parameter_set.size() == ModuleStandIn.VALUES));
        String screen = screen();
        // Rows read name, then value and unit, and values pair with names by position in
        // parameter_set.
        assertTrue(screen, screen.contains("ECU Supply Voltage\n" + MyApplication.parameter_set.get(0) + " V\n"));
        assertTrue(screen, screen.contains("Odometer\n" + MyApplication.parameter_set.get(2) + " km\n"));
    }

    @Test
    public void losingTheModuleTakesTheUserHome() throws Exception {
        menu(1, "TRUCK BSIII(VP37)", null, "INITOK");
        tap("ECU Details");
        ParameterSetDisplayActivity details = follow();
        fromModule("DISCONNECT");
        assertTrue(dialogText().contains("Unable to communicate with the vehicle"));
        positive();
        Intent home = shadowOf(details).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP returns to the existing home screen rather than stacking another.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Losing the Bluetooth connection redirects home as well.
        StartApp.module.stop();
        assertTrue(shows("Bluetooth Connection Terminated"));
        assertEquals(HomeActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void groupParameterListsTheSetsAndShowsOne() throws Exception {
        menu(1, "TRUCK BSIII(VP37)", null, "INITOK");
        tap("Vehicle Parameters");
        tapRow(dialogList(), "Group Parameter");
        ParameterSetActivity sets = follow();
        assertEquals("Engine\nFuel System\nAir System\n", texts(sets.lv));
        tapRow(sets.lv, "Fuel System");
        follow();
        // The request number belongs to the set, not its row: Fuel System is the second row yet
        // asks for PS3.
        assertEquals("PS3", sent("PS"));
        assertTrue(waitFor(() -> MyApplication.parameter_set.size() == ModuleStandIn.VALUES));
        assertTrue(screen().contains("Rail Pressure\n" + MyApplication.parameter_set.get(0) + " bar\n"));

        // OBD: only the parameters the module named
        select(0, "ACE (Diesel)", "Dicor 800CC TCIC (BSIV)", "LD-3,4");
        tap("Vehicle Parameters");
        tapRow(dialogList(), "Group Parameter");
        assertEquals("Fuel System\n", texts(((ParameterSetActivity) follow()).lv));
    }

    @Test
    public void selectParameterShowsExactlyTheChosenOnes() throws Exception {
        menu(1, "TRUCK BSIII(VP37)", null, "INITOK");
        tap("Vehicle Parameters");
        tapRow(dialogList(), "Select Parameter");
        ParameterCheckActivity check = follow();
        ListView rows = check.listview;
        // The check list offers eleven parameters, one more than may be chosen.
        assertEquals(11, rows.getCount());

        // With nothing checked, the screen refuses and stays.
        shadowOf(check).clickMenuItem(R.id.action_tick);
        assertTrue(shows("Please select parameters"));
        snackbarGone();
        for (int i = 0; i < 11; i++) {
            rows.setItemChecked(i, true);
        }
        shadowOf(check).clickMenuItem(R.id.action_tick);
        // Eleven checked is over the limit of ten, so no display screen starts.
        assertTrue(shows("Maximum 10 parameter can be selected"));
        assertNull(shadowOf(check).peekNextStartedActivity());

        for (int i = 0; i < 11; i++) {
            rows.setItemChecked(i, i == 1 || i == 7);
        }
        shadowOf(check).clickMenuItem(R.id.action_tick);
        ParameterCheckDisplayActivity values = follow();
        // One request goes out per set holding a chosen parameter, sent in set order.
        assertEquals("PS2", sent("PS"));
        assertEquals("PS4", sent("PS"));
        // Values start as empty strings and fill as each set's answer arrives.
        assertTrue(waitFor(() -> !values.list_value.contains("")));
        // rows 1 and 7: second of Engine and second of Air System
        assertEquals("[Coolant Temperature, Intake Air Temperature]", values.list_name.toString());
        assertEquals(2, values.lv.getCount());
    }

    @Test
    public void performanceAnalysisPlotsTheStreamedReadings() throws Exception {
        menu(1, "TRUCK BSIII(VP37)", null, "INITOK");
        tap("Performance Analysis");
        GraphActivity graph = follow();
        assertEquals("Engine Speed\nCoolant Temperature\nRail Pressure\nInjector 1 Quantity\nInjector 2 Quantity\n", texts(graph.lv_graph));

        tapRow(graph.lv_graph, "Injector 2 Quantity");
        // Every tap stops the running stream before requesting the new reading.
        assertEquals("#STOP", sent("#STOP"));
        assertEquals("RD32", sent("RD"));
        tapRow(graph.lv_graph, "Engine Speed");
        assertEquals("#STOP", sent("#STOP"));
        assertEquals("RD11", sent("RD"));
        // Waits until the first series has points up to an x of 3, showing that readings keep
        // arriving.
        assertTrue(waitFor(() -> ((Series<?>) GraphActivity.graph.getSeries().get(0)).getHighestValueX() >= 3));
        assertTrue(screen().contains("Engine Speed"));

        graph.onBackPressed();
        // Leaving the screen stops the stream too.
        assertEquals("#STOP", sent("#STOP"));
    }
}
