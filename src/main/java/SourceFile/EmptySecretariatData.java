/*
 * Supplies placeholder secretariat data whose place always reads "Kein".
 */
package SourceFile;

class EmptySecretariatData extends SecretariatData {
    @Override
    public String getOrt() {
        return "Kein";
    }
}
