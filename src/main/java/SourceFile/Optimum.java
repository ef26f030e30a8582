package SourceFile;

public enum Optimum {

    /**
     * Die Optimale Antwort liegt auf der linken Skalawerthälfte
     */
    OPTIMUM_LEFT,

    /**
     * Die Optimale Antwort liegt auf der rechten Skalawerthälfte
     */
    OPTIMUM_RIGHT,

    /**
     * Die Optimale Antwort liegt in der Skalenmitte
     */
    OPTIMUM_CENTER,

    /**
     * Noch keine optimale Antwort definiert.
     */
    OPTIMUM_UNDEFINED
}
