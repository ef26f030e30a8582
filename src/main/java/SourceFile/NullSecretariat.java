/*
 * Represents the absence of a secretariat. It reports the shared empty data, gives null as its
 * loaded id, does nothing on close, and equals only the shared none instance. In ordering it comes
 * before any other secretariat and ties only with itself.
 */
package SourceFile;

class NullSecretariat extends SourceFile.Secretariat {

    @Override
    public boolean equals(Object o) {
        return o == none;
    }

    @Override
    public String getOrt() {
        return getData().getOrt();
    }

    @Override
    public SourceFile.SecretariatData getData() {
        return noData;
    }

    @Override
    public int compareByName(SourceFile.Secretariat partner) {
        if (this == partner) return 0;
        else return -1;
    }

    @Override
    public void close() {
    }

    @Override
    public Integer getLoadedId() {
        return null;
    }

    @Override
    public int compareTo(Object o) {
        return compareByName((SourceFile.Secretariat) o);
    }

    @Override
    public Integer getKey() {
        return super.getId();
    }
}
