/*
 * Checks that the b, u, i and c tags on each line are properly nested and closed. It returns a
 * German error message for the first problem, or null when the text is fine. Each line is checked
 * on its own with a fresh stack, so tags never carry over a line break; [sup] and [sub] are not
 * matched and pass unchecked.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarkupValidator{

	/*
 *  Formatierungszeichen:
 *  [b],[/b] fett
 *  [u],[/u] unterstrichen
 *  [i],[/i] kursiv
 *  [c fg=RRGGBB bg=RRGGBB],[/c] farblich
 *
 *  [br] Erzwingt Umbruch an Ort und Stelle
 *  [ ] Erzeugt ein festes Leerzeichen, wird als Leerzeichen gerendert, erzeugt aber keinen Umbruch
 *  [-] hyphen, Zeilenumbruch ermoeglichen (weich)
 *  ---- erzeugt <hr/>, -- erzeugt &mdash;
 */

 private static final Pattern TAG_PATTERN = Pattern.compile( "(\\[\\/?(([uib]))\\])|(\\[[c].*?\\])|(\\[\\/?([c]))\\]" );
 /**
	 * Prueft, ob der uebergebene Text als korrekt formatiert gelten kann
	 * @param text zu pruefender Text
	 * @return true, wenn die Formatierungsanweisungen OK sind, sonst false
	 */
	public static boolean isValid(final String text){
		return validate(text) == null;
	}

	public static String validate( final String text ){
		final String[] lines = text.split( "[\\r\\n]" );
		for( int i = 0; i < lines.length; i++ ){
			if( !Stuff.isBlank( lines[i] ) ){
				final Stack<String> tags = new Stack<>();
				final Matcher m = TAG_PATTERN.matcher( lines[i] );
				String tag = null;
				while( m.find() ){
					tag = m.group();
					if( tag.charAt( 1 ) == '/' ){
						if( tags.empty() ){
							return String.format( "Ende einer Formatierungsanweisung ohne Anfang: [%s], in Zeile: %s.", tag.charAt( 2 ), i + 1 );
						}
						final String popped = tags.pop();
						if( popped.charAt( 1 ) != tag.charAt( 2 ) ){
							return String.format( "Die Formatierungsanweisung '[%s]' wurde nicht geschlossen, in Zeile: %s.", popped.charAt( 1 ), i + 1 );
						}

						tag = null;
					}
					else{
						tags.push( tag );
						// A colour opening tag must also match COLOR_TAG as a whole, so [c fg=12]
						// is rejected.
						if( tag.charAt( 1 ) == 'c' && !MarkupFormatter.COLOR_TAG.matcher( tag ).matches() ){
							return String.format( "Ungültige Farbformatierung: '%s', in Zeile: %s.", tag, i + 1 );
						}
					}
				}
				// tag is cleared after each successful close, so a non-null value here means the
				// line ended on an opening tag.
				if( tag != null ){
					return String.format( "Die Formatierungsanweisung '[%s]' wurde nicht geschlossen, in Zeile: %s", tag.charAt( 1 ), i + 1 );
				}
				else if( !tags.empty() ){
					return String.format( "Die Formatierungsanweisung '[%s]' wurde nicht geschlossen", tags.pop().charAt( 1 ) );
				}
			}
		}
		return null;
	}
}
