/*
 * Mutable pair of ints, both public and zero until the constructor sets them.
 */
package app.location;

public class IntPair {

    public int first = 0;
    public int second = 0;

    public IntPair(int first, int second){

        this.first = first;
        this.second = second;
    }
}
