/*
 * Shows each adjustment in adjlist with its current value, fetching values one at a time. request
 * sends the first read command, and each answer that reaches on_data fills the slot at i_adj and
 * then sends the next read, until every adjustment has a value. Values are stored both in
 * adj_val_list, which the adapter displays, and in arr_adjustments. A tap passes the row's name
 * and shown value on. onResume redraws the list once when flag_adj is 1.
 */
package in.brarovia.diangle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * Lists adjlist with the current values, read one by one with each adjustment's read command.
 * A tap opens AdjustmentSettings, which writes the new value back into adj_val_list.
 */
public class AdjustmentsActivity extends DisplayActivity {

    ArrayList<String> list_name = new ArrayList<>();
    ArrayList<String> list_unit = new ArrayList<>();
    SingleDisplayAdapter adapter;
    /**
     * Index of the adjustment whose answer is awaited. It only grows, so each adjustment is read
     * once per screen instance.
     */
    int i_adj = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        set_display("Adjustments");

        // adj_val_list gets one empty placeholder per adjustment below, so on_data can set by
        // index instead of adding.
        MyApplication.adj_val_list.clear();
        MyApplication.arr_adjustments = new String[MyApplication.adjlist.size()];
        for (Adj_Object m : MyApplication.adjlist) {
            list_name.add(m.str_name);
            list_unit.add("");
            MyApplication.adj_val_list.add("");
        }
        adapter = new SingleDisplayAdapter(this, list_name, MyApplication.adj_val_list, list_unit);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AdjustmentsActivity.this, AdjustmentSettings.class);
                intent.putExtra("key", list_name.get(position));
                intent.putExtra("key2", MyApplication.adj_val_list.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    void request() {
        if (!MyApplication.adjlist.isEmpty()) {
            send(MyApplication.adjlist.get(0).str_read, "Reading adjustments...");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (MyApplication.flag_adj == 1) {
            MyApplication.flag_adj = 0;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    void on_data(String messageStr) {
        // Answers after the last adjustment, or any answer when adjlist is empty, are ignored so
        // the indexed set and get stay in range.
        if (i_adj >= MyApplication.adjlist.size()) {
            return;
        }
        // The unit is appended to the raw answer; for example, answer "12" with unit "V" gives "12
        // V".
        String str_value = messageStr + " " + MyApplication.adjlist.get(i_adj).str_unit;
        MyApplication.adj_val_list.set(i_adj, str_value);
        MyApplication.arr_adjustments[i_adj] = str_value;
        adapter.notifyDataSetChanged();
        i_adj++;
        // Sending the next read only after an answer keeps one command outstanding at a time. The
        // progress dialog closes only after the last one.
        if (i_adj < MyApplication.adjlist.size()) {
            send(MyApplication.adjlist.get(i_adj).str_read, "Reading adjustments...");
        } else {
            dismiss_progress();
        }
    }
}
