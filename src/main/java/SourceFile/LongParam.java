/*
 * URL parameter whose value type is Long.
 */
package SourceFile;

class LongParam extends Param<Long> {
    LongParam(String name, ParamMode mode) {
        super(name, mode);
    }
}
