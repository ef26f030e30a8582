/*
 * Base class for code plan expressions that are checked by a dry-run evaluation. The constructor
 * removes full-line comments. validate, validateLenient and isValid each build a fresh context
 * from the answer variables and the ReservedValues not listed as excluded. They then call the
 * subclass's evaluate and turn any OgnlException into a message via formatError. The static
 * helpers inspect script text without evaluating it.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.model.ZensusOgnlContext;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import ognl.Ognl;
import ognl.OgnlException;

import org.jetbrains.annotations.NonNls;

/**
 * Basisklasse für Codeplan-Ausdrücke inkl. deren Validierung.
 */
public abstract class CodePlanExpression {

	private final String expression;
	private final Map<String,List<String>> variables;
	private final List<ReservedValue> excluded;

	protected CodePlanExpression( String expression,
								  Map<String,List<String>> variables,
								  List<ReservedValue> excluded ) {
		this.expression = stripComments( expression );
		this.variables = variables;
		this.excluded = excluded;
	}

	/**
	 * Removes only lines that begin with // in the first column, including their newline. For
	 * example, "a\n// x\nb" becomes "a\nb", while an indented "  // x" stays.
	 */
	public static String stripComments( String text ) {
		return text.replaceAll( "(?m)^//.*(\\n)?", "" );
	}

	public static boolean containsWarnOrErrorCall( String text ) {
		String stripped = stripComments( text );
		return containsCall( stripped, "warn" ) || containsCall( stripped, "error" );
	}

	private static boolean containsCall( String text, @NonNls String method ) {
		Pattern pattern = Pattern.compile( "\\b" + method + "\\s*\\(" );
		return pattern.matcher( text ).find();
	}

	/**
	 * Quoted strings are removed first, so a name that occurs only inside quotes counts as
	 * unreferenced. The word boundaries stop a longer identifier from matching.
	 */
	static boolean isUnreferenced( String text, ReservedValue value ) {
		String stripped = text.replaceAll( "\\\"[^\\\"]*\\\"", "" );
		Pattern pattern = Pattern.compile( "\\b" + value.name() + "\\b" );
		return !pattern.matcher( stripped ).find();
	}

	public static boolean isSameExpression( String scriptA, String scriptB ) {
		return normalize( scriptA ).equals( normalize( scriptB ) );
	}

	/**
	 * Whitespace is removed before quoted strings, so literals that differ only in content are
	 * treated as the same. For example, x == "a b" and x=="c" both become x==.
	 */
	private static String normalize( String code ) {
		return stripComments( code )
			.replaceAll( "\\s", "" )
			.replaceAll( "\"([^\"]*)\"", "" );
	}

	/**
	 * @return {@link String} fehlermeldung, falls Validierung fehlschlägt, sonst null
	 */
	public final String validate() {
		// nur "nicht-leere" Ausdrücke validieren
		if( Stuff.isEmptyText( expression ) ) {
			return null;
		}

		try {
			evaluate( expression, createContext() );
			return null;

		} catch( OgnlException ex ) {

			// eigentliche Ursache der OgnlException verwenden, falls vorhanden
			return formatError( Objects.requireNonNullElse( ex.getReason(), ex ) );
		}
	}

	/**
	 * Codeplan-Validierung, bei der eine {@link CodePlanException} nicht als Fehler gilt.
	 * @return {@link String} fehlermeldung, falls Validierung fehlschlägt, sonst null
	 */
	public String validateLenient() {

		// nur "nicht-leere" Ausdrücke validieren
		if( Stuff.isEmptyText( expression ) ) {
			return null;
		}

		try {
			evaluate( expression, createContext() );
			return null;

		} catch( OgnlException ex ) {

			Throwable cause = Objects.requireNonNullElse( ex.getReason(), ex );
			// Only a CodePlanException as the cause is accepted here. Any other failure still
			// yields a message.
			if( cause instanceof CodePlanException ) {
				return null;

			} else {
				return formatError( cause );
			}
		}
	}

	public boolean isValid() {
		// nur "nicht-leere" Ausdrücke validieren
		if( Stuff.isEmptyText( expression ) ) {
			return true;
		}

		try {
			evaluate( expression, createContext() );
			return true;

		} catch( OgnlException ex ) {

			Throwable cause = Objects.requireNonNullElse( ex.getReason(), ex );
			// Every failure returns false, but only a CodePlanException also opens a warning
			// dialog.
			if( cause instanceof CodePlanException ) {
				ComponentFactory.showErrorDialog( "Warnung: ungültiger Codeplanwert", formatError( cause ) );
			}
			return false;
		}
	}

	String getExpression() {
		return expression;
	}

	abstract String formatError( Throwable cause );

	abstract void evaluate( String code, ZensusOgnlContext ctx ) throws OgnlException;

	private ZensusOgnlContext createContext() {
		ZensusOgnlContext ctx = new ZensusOgnlContext();
		ctx.setDryRun();
		ctx.setAnswerMarks( variables );
		// Every ReservedValue not in the excluded list is put into the context with its own value.
		for( ReservedValue value : ReservedValue.values() ) {
			if( !excluded.contains( value ) ) {
				ctx.putValue( value, value.getValue() );
			}
		}
		return ctx;
	}

	/**
	 * Unlike && and ||, + and - evaluate both operands. The rewrite therefore makes the dry run
	 * touch every sub-expression.
	 */
	void evaluateExpression( ZensusOgnlContext ctx ) throws OgnlException {
		// && und || vor der Auswertung durch + und - ersetzen
		String dryRunExp = expression.replaceAll( "&&", "+" ).replaceAll( "\\|\\|", "-" );
		Ognl.getValue( dryRunExp, ctx );
	}
}
