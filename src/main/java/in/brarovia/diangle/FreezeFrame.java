/*
 * Builds row names and units from freezelist, sends "FF" on first start, and uses show_values to
 * spread the comma-separated answer over the rows by position.
 */
package in.brarovia.diangle;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Requests the freeze frame ("FF") and shows each entry of freezelist with its value, in order.
 */
public class FreezeFrame extends DisplayActivity {

    ArrayList<String> list_name = new ArrayList<>();
    ArrayList<String> list_unit = new ArrayList<>();
    SingleDisplayAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        set_display("Freeze Frame");

        for (Freeze_Object m : MyApplication.freezelist) {
            list_name.add(m.str_name);
            list_unit.add(m.str_unit);
        }
        // Cleared so values from an earlier visit are not shown against this request.
        MyApplication.freeze_val_list.clear();
        adapter = new SingleDisplayAdapter(this, list_name, MyApplication.freeze_val_list, list_unit);
        lv.setAdapter(adapter);
    }

    @Override
    void request() {
        send("FF", "Reading freeze frame...");
    }

    @Override
    void on_data(String messageStr) {
        show_values(MyApplication.freeze_val_list, messageStr, adapter);
    }
}
