/*
 * Builds one guide list from the shared check and step lists, checks first and steps after. It
 * keeps the entries for the given code, or every entry when no code is given, and shows the result
 * in the inherited list.
 */
package in.brarovia.diangle;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Checks and steps of the trouble code in extra "key_tc"; without the extra, those of every code.
 */
public class TroubleShootActivity extends DisplayActivity {

    ArrayList<String> list_guide = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String str_tc = getIntent().getStringExtra("key_tc");
        set_display(str_tc == null ? "Trouble Shooting" : str_tc);

        for (DtcCheckObject m : MyApplication.dtcchecklist) {
            if (str_tc == null || m.str_tc.equals(str_tc)) {
                list_guide.add("Check: " + m.str_check);
            }
        }
        // Steps are counted only among kept entries, so a code's first step reads "Step 1"
        // whatever precedes it.
        int i_step = 0;
        for (DtcStepObject m : MyApplication.dtcsteplist) {
            if (str_tc == null || m.str_tc.equals(str_tc)) {
                list_guide.add("Step " + (++i_step) + ": " + m.str_step);
            }
        }
        lv.setAdapter(new ArrayAdapter<String>(this, R.layout.listview_layout, list_guide));
    }

    @Override
    void on_data(String messageStr) {
    }
}
