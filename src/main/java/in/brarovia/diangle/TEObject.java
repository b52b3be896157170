/*
 * Pairs a trouble code with its effect text, both stored unchecked.
 */
package in.brarovia.diangle;

public class TEObject {

    String str_tc;
    String str_effect;

    public TEObject(String str_tc, String str_effect) {
        this.str_tc = str_tc;
        this.str_effect = str_effect;
    }
}
