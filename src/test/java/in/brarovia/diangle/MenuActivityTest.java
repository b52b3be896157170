/*
 * Tests the menu screen: the vehicle subtitle and item list, an icon on each card, and back with
 * confirmation sending the exit line and finishing. It also covers a lost module leading home, and
 * the item count chosen by flag_ecu and, in one case, by the vehicle name.
 */
package in.brarovia.diangle;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static in.brarovia.diangle.Session.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    @Test
    public void menuListsTheVehiclesItemsAndBackEndsTheSession() throws Exception {
        MenuActivity menu = menu(1, "TRUCK BSIII(VP37)", null, "INITOK");
        assertEquals("TRUCK BSIII(VP37)", menu.toolbar.getSubtitle());
        assertEquals("[ECU Details, Read Faults, Clear Faults, Vehicle Parameters, Test Actuators, Freeze Frame, Performance Analysis]",
                menu.myValues.toString());
        RecyclerView items = (RecyclerView) menu.findViewById(R.id.recyclerview);
        // Only cards laid out as children are checked, and each must show an image.
        for (int i = 0; i < items.getChildCount(); i++) {
            assertNotNull(((ImageView) items.getChildAt(i).findViewById(R.id.image_cardview)).getDrawable());
        }

        // Back first asks, and only the positive answer sends #EXIT and finishes.
        menu.onBackPressed();
        assertTrue(dialogText().contains("Do you want exit this session?"));
        positive();
        assertEquals("#EXIT", sent("#EXIT"));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void losingTheModuleOnTheMenuGoesHome() throws Exception {
        MenuActivity menu = menu(1, "TRUCK BSIII(VP37)", null, "INITOK");
        StartApp.module.stop();
        assertTrue(shows("Bluetooth Connection Terminated"));
        assertEquals(HomeActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void itemsFollowTheEcu() {
        // Each row holds flag_ecu, the vehicle name and the expected item count. flag_ecu 4 gives
        // six items, except for the one named vehicle, which gets five.
        Object[][] menus = {{1, "", 7}, {2, "", 6}, {4, "", 6}, {4, "Super Ace Mint (BSIV) 1.4L Dicor", 5}, {6, "", 5}, {3, "", 4}, {5, "", 4}, {7, "", 4}};
        for (Object[] m : menus) {
            MyApplication.flag_ecu = (Integer) m[0];
            MyApplication.str_ecu_vehicle = (String) m[1];
            // Built directly with an empty intent from the shared fields, without a session or
            // module.
            MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, new Intent()).setup().get();
            assertEquals(m[2], menu.myValues.size());
        }
    }
}
