/*
 * Each constant names a variable a scoring expression can read; putInto stores a number under that
 * name as a double.
 */
package SourceFile;

import java.util.HashMap;

public enum OgnlVariable {
    A,
    CX,
    CO,
    P,

    RX,

    FX,
    RO,
    FO,
    NX,
    NO;

    public void putInto(HashMap<String, Object> map, Number value) {
        map.put(this.toString(), value.doubleValue());
    }

}
