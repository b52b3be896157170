/*
 * The base ArrayAdapter fills tv_tc from the code list. getView then puts the description at the
 * same position into tv_tc_desc.
 */
package in.brarovia.diangle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of trouble code and description; getItem is the code.
 */
public class DisplayAdapterTc extends ArrayAdapter<String> {

    ArrayList<String> tc_desc;

    public DisplayAdapterTc(Context context, ArrayList<String> tc, ArrayList<String> tc_desc) {
        this(context, R.layout.tc_row, tc, tc_desc);
    }

    /**
     * Lets a subclass supply a row layout that also contains tv_tc and tv_tc_desc.
     */
    DisplayAdapterTc(Context context, int resource, ArrayList<String> tc, ArrayList<String> tc_desc) {
        super(context, resource, R.id.tv_tc, tc);
        this.tc_desc = tc_desc;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base view binds the code. If the description list is shorter than the code list, the
        // row gets an empty text instead of failing.
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(R.id.tv_tc_desc)).setText(position < tc_desc.size() ? tc_desc.get(position) : "");
        return row;
    }
}
