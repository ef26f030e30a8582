/*
 * Provides a shared formatter that renders an evaluation as multi-line HTML. It shows the
 * description, then the subregion name only when Initializer.isUnizensus() holds, then the portal
 * state. Any other value falls back to the default formatter.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

public abstract class PortalEntryFormatter extends ValueComboBox<Evaluation> {

    static final Formatter FORMATTER = value -> {
        if ( !( value instanceof Evaluation)) {
            return Formatter.DEFAULT_FORMATTER.format( value );
        }

        final Evaluation eval = (Evaluation) value;

        // The html prefix makes Swing components render the br tags as line breaks.
        StringBuilder sb = new StringBuilder( "<html>" );
        sb.append( eval.getDescription() );

        if (Initializer.isUnizensus()) {
            sb.append( "<br/>");
            sb.append ( "Teilbereich: ");
            sb.append( eval.getSubRegion().getName() );
        }

        sb.append( "<br/>");
        sb.append ( "Portalstatus: ");
        sb.append( eval.getPortalState() );
        return sb.toString();
    };
}
