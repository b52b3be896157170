/*
 * Builds a fixed list for one trouble code by matching str_tc against three MyApplication tables
 * in turn. All causes come first, then remedies, then effects, each prefixed with its kind.
 */
package in.brarovia.diangle;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Causes, remedies and effects of the trouble code in extra "key_tc".
 */
public class CREActivity extends DisplayActivity {

    ArrayList<String> list_cre = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the extra is absent, str_tc is null, equals never matches, and the list stays empty.
        String str_tc = getIntent().getStringExtra("key_tc");
        set_display(str_tc);

        for (TCObject m : MyApplication.tclist) {
            if (m.str_tc.equals(str_tc)) {
                list_cre.add("Cause: " + m.str_cause);
            }
        }
        for (TRObject m : MyApplication.trlist) {
            if (m.str_tc.equals(str_tc)) {
                list_cre.add("Remedy: " + m.str_remedy);
            }
        }
        for (TEObject m : MyApplication.telist) {
            if (m.str_tc.equals(str_tc)) {
                list_cre.add("Effect: " + m.str_effect);
            }
        }
        lv.setAdapter(new ArrayAdapter<String>(this, R.layout.listview_layout, list_cre));
    }

    /**
     * This screen sends no command, so there is no answer to handle.
     */
    @Override
    void on_data(String messageStr) {
    }
}
