/*
 * Pairs a trouble code with its remedy text, both stored unchecked.
 */
package in.brarovia.diangle;

public class TRObject {

    String str_tc;
    String str_remedy;

    public TRObject(String str_tc, String str_remedy) {
        this.str_tc = str_tc;
        this.str_remedy = str_remedy;
    }
}
