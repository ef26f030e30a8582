/*
 * URL parameter whose value type is String.
 */
package SourceFile;

class RecipientParam extends Param<String> {
    RecipientParam(String name, ParamMode mode) {
        super(name, mode);
    }
}
