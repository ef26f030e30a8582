/*
 * Payload whose list of periods PeriodLoadTask replaces and then fills.
 */
package SourceFile;

import java.util.List;

public class PeriodHolder implements ImportPayload {
    public List<Period> periods;
}
