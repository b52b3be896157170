/*
 * A plain holder for one adjustment's description: id, name, unit, value type, limits, increment
 * and read and write codes, all kept as strings.
 */
package in.brarovia.diangle;

public class Adj_Object {

    String str_id;
    String str_name;
    String str_unit;
    String str_type;
    String str_min;
    String str_max;
    String str_inc;
    String str_read;
    String str_write;

    /**
     * Limits stay text; AdjustmentSettings parses str_min and str_max as numbers or lengths
     * according to str_type.
     */
    public Adj_Object(String str_id, String str_name, String str_unit, String str_type, String str_min, String str_max, String str_inc, String str_read, String str_write) {
        this.str_id = str_id;
        this.str_name = str_name;
        this.str_unit = str_unit;
        this.str_type = str_type;
        this.str_min = str_min;
        this.str_max = str_max;
        this.str_inc = str_inc;
        this.str_read = str_read;
        this.str_write = str_write;
    }
}
