/*
 * Lists the four outer sides TOP, BOTTOM, LEFT and RIGHT, plus two inside values, INSIDE_H and
 * INSIDE_V.
 */
package SourceFile;

enum Edge {
    TOP,
    BOTTOM,
    LEFT,
    RIGHT,
    INSIDE_H,
    INSIDE_V
}
