/*
 * Tallies changes by outcome; getTotal adds accepted and total to pending when pending is
 * positive, otherwise to other.
 */
package SourceFile;

class ChangeCounter {

    int accepted, pending, skipped, failed, ignored, other;

    int total;

    public int getTotal() {
        return pending > 0 ? accepted + pending + total : accepted + other + total;
    }

    public void reset() {
        total = accepted = pending = skipped = failed = ignored = other = 0;
    }
}
