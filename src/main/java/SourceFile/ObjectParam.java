/*
 * URL parameter whose value type is Object.
 */
package SourceFile;

class ObjectParam extends Param<Object> {
    ObjectParam(String name, ParamMode mode) {
        super(name, mode);
    }
}
