/*
 * Holds one int set at construction and read through a getter, plus a static helper that parses
 * text into an int.
 */
package LorlaTec;

public class IntValue {
    int value;
    
    public IntValue(int value){
        this.value = value;
    }
    
    public int getValue(){
        return value;
    }
    
    /**
     * Integer.parseInt throws NumberFormatException for null, empty or non-numeric text, or a
     * number outside the int range.
     */
    public static int parseInteger(String s) throws NumberFormatException{
        return Integer.parseInt(s);
    }
        
}
