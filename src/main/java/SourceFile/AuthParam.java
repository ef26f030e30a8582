/*
 * URL parameter whose value type is AccountType.
 */
package SourceFile;

class AuthParam extends Param<AccountType> {
    AuthParam(String name, ParamMode mode) {
        super(name, mode);
    }
}
