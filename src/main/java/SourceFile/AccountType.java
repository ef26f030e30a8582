/*
 * Enum of three account kinds, each carrying a one-letter code that both getKey and toString
 * return.
 */
package SourceFile;

public enum AccountType {
    PROJECT_ACCOUNT("p"),
    GLOBAL_ACCOUNT("g"),
    APP("a")
    ;

    private final String code;

    private AccountType(String code){
        this.code = code;
    }

    public String getKey() {
        return code;
    }

    @Override
    public String toString(){
        return code;
    }
}
