/*
 * URL parameter whose value type is Integer.
 */
package SourceFile;

class IntegerParam extends Param<Integer> {
    IntegerParam(String name, ParamMode mode) {
        super(name, mode);
    }
}
