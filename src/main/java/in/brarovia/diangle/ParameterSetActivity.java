/*
 * Collects distinct set names from the active parameter list in first-seen order. A tap starts
 * ParameterSetDisplayActivity with the set name as "key" and the set's command from set_command as
 * "cmd". This screen sends nothing itself.
 */
package in.brarovia.diangle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Lists the parameter sets of the loaded vehicle; a tap shows the set's parameters.
 */
public class ParameterSetActivity extends DisplayActivity {

    ArrayList<String> list_set_name = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        set_display("Group Parameter");

        for (Parameter_Set_Object m : parameter_list()) {
            if (!list_set_name.contains(m.str_parameter_set_name)) {
                list_set_name.add(m.str_parameter_set_name);
            }
        }
        lv.setAdapter(new ArrayAdapter<String>(this, R.layout.listview_layout, list_set_name));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Emptied before the display screen starts, so values from the previously shown
                // set are not carried over.
                MyApplication.parameter_set.clear();
                Intent intent = new Intent(ParameterSetActivity.this, ParameterSetDisplayActivity.class);
                intent.putExtra("key", list_set_name.get(position));
                intent.putExtra("cmd", set_command(list_set_name.get(position)));
                startActivity(intent);
            }
        });
    }

    /**
     * Nothing is requested here, so module lines that arrive while this screen is visible are
     * dropped.
     */
    @Override
    void on_data(String messageStr) {
    }
}
