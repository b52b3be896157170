/*
 * Rows come from ecu_details_list when the key is "ECU Details"; otherwise they are the active
 * list's parameters of that set, in list order. The answer to "cmd" is spread over the rows by
 * position.
 */
package in.brarovia.diangle;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Sends the command of one parameter set (extra "cmd") and shows each parameter of the set named
 * by extra "key" with the value the module returns, in order, in MyApplication.parameter_set.
 */
public class ParameterSetDisplayActivity extends DisplayActivity {

    String str_key, str_cmd;
    ArrayList<String> list_name = new ArrayList<>();
    ArrayList<String> list_unit = new ArrayList<>();
    SingleDisplayAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            str_key = b.getString("key");
            str_cmd = b.getString("cmd");
        }
        set_display(str_key);

        // The constant comes first, so a null key falls to the else branch without throwing.
        if ("ECU Details".equals(str_key)) {
            for (Ecu_Details_Object m : MyApplication.ecu_details_list) {
                list_name.add(m.str_name);
                list_unit.add(m.str_unit);
            }
        } else {
            for (Parameter_Set_Object m : parameter_list()) {
                if (m.str_parameter_set_name.equals(str_key)) {
                    list_name.add(m.str_name);
                    list_unit.add(m.str_unit);
                }
            }
        }
        // The adapter is handed this shared list, so it is emptied to keep earlier values out of
        // the rows before the answer arrives.
        MyApplication.parameter_set.clear();
        adapter = new SingleDisplayAdapter(this, list_name, MyApplication.parameter_set, list_unit);
        lv.setAdapter(adapter);
    }

    @Override
    void request() {
        send(str_cmd, "Reading parameters...");
    }

    @Override
    void on_data(String messageStr) {
        show_values(MyApplication.parameter_set, messageStr, adapter);
    }
}
