/*
 * Adds a status column to the code and description rows, using the tc_stat_row layout.
 */
package in.brarovia.diangle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of trouble code, description and status (CONFIRMED, MEMORIZED, TEMPORARY).
 */
public class DisplayAdapterTcStat extends DisplayAdapterTc {

    ArrayList<String> tc_stat;

    public DisplayAdapterTcStat(Context context, ArrayList<String> tc, ArrayList<String> tc_desc, ArrayList<String> tc_stat) {
        super(context, R.layout.tc_stat_row, tc, tc_desc);
        this.tc_stat = tc_stat;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent binds code and description first. The status at the same position then goes
        // into tv_tc_stat, or an empty text when tc_stat is shorter.
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(R.id.tv_tc_stat)).setText(position < tc_stat.size() ? tc_stat.get(position) : "");
        return row;
    }
}
