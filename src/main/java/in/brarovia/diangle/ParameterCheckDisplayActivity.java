/*
 * Each entry of parameter_set_check is a position into parameter_name_check_list. The first
 * parameter with that name in the active list becomes a row, and its set name is recorded once.
 * request and on_data then walk list_set one set at a time, each answer filling only the chosen
 * rows of that set.
 */
package in.brarovia.diangle;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Shows the values of the parameters chosen in ParameterCheckActivity. The command of each set
 * that holds a chosen parameter is sent in turn; each answer gives the values of that set in
 * order.
 */
public class ParameterCheckDisplayActivity extends DisplayActivity {

    ArrayList<Parameter_Set_Object> list_chosen = new ArrayList<>();
    ArrayList<String> list_set = new ArrayList<>();
    ArrayList<String> list_name = new ArrayList<>();
    ArrayList<String> list_value = new ArrayList<>();
    ArrayList<String> list_unit = new ArrayList<>();
    SingleDisplayAdapter adapter;
    int i_set = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        set_display("Selected Parameters");

        for (String str_position : MyApplication.parameter_set_check) {
            // Positions are stored as strings; a non-numeric one throws NumberFormatException.
            String str_name = MyApplication.parameter_name_check_list.get(Integer.parseInt(str_position));
            for (Parameter_Set_Object m : parameter_list()) {
                if (m.str_name.equals(str_name)) {
                    list_chosen.add(m);
                    list_name.add(m.str_name);
                    list_value.add("");
                    list_unit.add(m.str_unit);
                    // list_set keeps first-seen order, which is the order in which the sets are
                    // requested.
                    if (!list_set.contains(m.str_parameter_set_name)) {
                        list_set.add(m.str_parameter_set_name);
                    }
                    // Only the first match per name is kept, so a name found in two sets is read
                    // from the first set only.
                    break;
                }
            }
        }
        adapter = new SingleDisplayAdapter(this, list_name, list_value, list_unit);
        lv.setAdapter(adapter);
    }

    @Override
    void request() {
        if (!list_set.isEmpty()) {
            send(set_command(list_set.get(0)), "Reading parameters...");
        }
    }

    @Override
    void on_data(String messageStr) {
        // Stray answers after the last set are ignored.
        if (i_set >= list_set.size()) {
            return;
        }
        String[] arr_value = messageStr.split(",");
        // i_in_set counts every parameter of the set in list order, chosen or not, because the
        // answer carries the whole set. For example, if the set holds A, B and C and only C is
        // chosen, C takes the third value.
        int i_in_set = 0;
        for (Parameter_Set_Object m : parameter_list()) {
            if (m.str_parameter_set_name.equals(list_set.get(i_set))) {
                // Parameter_Set_Object does not override equals, so this finds the very instance
                // added in onCreate, or -1 for a parameter that was not chosen.
                int i_chosen = list_chosen.indexOf(m);
                // A short answer leaves the remaining chosen values unchanged.
                if (i_chosen >= 0 && i_in_set < arr_value.length) {
                    list_value.set(i_chosen, arr_value[i_in_set].trim());
                }
                i_in_set++;
            }
        }
        adapter.notifyDataSetChanged();
        i_set++;
        if (i_set < list_set.size()) {
            send(set_command(list_set.get(i_set)), "Reading parameters...");
        } else {
            dismiss_progress();
        }
    }
}
