/*
 * Holds three strings that are read together: a set, an id and a name.
 */
package in.brarovia.diangle;

public class Bitext_Object {

    String str_set;
    String str_id;
    String str_name;

    public Bitext_Object(String str_set, String str_id, String str_name) {
        this.str_set = str_set;
        this.str_id = str_id;
        this.str_name = str_name;
    }
}
