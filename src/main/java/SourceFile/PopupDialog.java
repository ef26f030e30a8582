/*
 * Holds a fixed set of German help topics, each a heading and an HTML body, and shows one of them
 * in an undecorated popup dialog. The static initializer fills two maps under the same topic keys.
 * Some keys are literal strings and some come from Significance and CorrelationStrength, and the
 * current significance and correlation colors are written into the HTML tables at that point. The
 * constructor builds a heading label above a read-only HTML pane and sets its style rules and base
 * URL once; showTopic then looks a key up in both maps, swaps the text and packs the dialog.
 * Because setLocation clamps by the current size, callers position the dialog after showTopic has
 * packed it, and close hides it without disposing it, so the same dialog can show another topic.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.images.Images;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * Shows one help topic at a time. The topic maps are static and built once per class load, while
 * the label and pane belong to each instance, so several dialogs can read from the same maps.
 */
public class PopupDialog extends JDialog {
	// Help topics: heading and HTML body per topic key
	private static final Map<String, String> titles = new HashMap<>();
	/**
	 * Bodies are HTML fragments, not whole documents: setBodyHtml wraps each one in html and div
	 * elements. Links inside them use href values written as keys of these two maps, such as
	 * 'signifikanzniveau', and relative img sources resolve against the base URL set in the
	 * constructor.
	 */
	private static final Map<String, String> descriptions = new HashMap<>();

	static {
		// Every topic is put under the same key in both maps. showTopic checks each map on its
		// own, so a key present in only one of them would show a heading with an empty body, or
		// the reverse.
		titles.put("median", "Median");
		descriptions.put("median",
		                 "<p>Der <em>Median</em> zeigt die \"mittlere\" Antwort an: oberhalb und unterhalb des "
		                 + "Medians liegen jeweils 50% aller Antworten.</p>" +
		                 "<p>Im Diagramm ist die Antwortm\u00f6glichkeit, bei der der Median liegt, grau hinterlegt.</p>" +
		                 "<p>Die Daten-Destille verwendet standardm\u00e4\u00dfig den Median anstelle des Mittelwertes, "
		                 + "weil der Mittelwert nur unter bestimmten Bedingungen berechnet werden darf, die bei "
		                 + "Evaluationsfragen meistens nicht gegeben sind. Au\u00dferdem ist der Median "
		                 + "unempfindlicher gegen\u00fcber Ausrei\u00dfern.</p>" +
		                 "<p>Um einen aussagekr\u00e4ftigeren Wert zu erhalten, wird eine in den "
		                 + "Sozialwissenschaften g\u00e4ngige Sch\u00e4tzformel zur Berechnung des Medians benutzt.</p>" +
		                 "<p>Der Median kann nur bei Fragetypen berechnet werden, bei denen die Antwortm\u00f6glichkeiten "
		                 + "in eine Reihenfolge gebracht werden k\u00f6nnen.</p>");

		// The key comes from Significance.topicKey() rather than a literal, so this entry, the
		// links in other bodies that point at it and the key a caller passes all come from the
		// same method. If that method returned a string already used here, the later put would
		// replace the earlier entry.
		titles.put(Significance.topicKey(), "Signifikanz der Abweichung");
		descriptions.put(Significance.topicKey(),
		                 "<p>Die <em>Signifikanz der Abweichung</em> beschreibt, wie stark zwei Gruppen von "
		                 + "Frageb\u00f6gen sich im Antwortverhalten zu derselben Frage unterscheiden. Sie bezieht sich "
		                 + "auf den Abstand der <em>Mediane</em> der beiden Gruppen.</p>" +
		                 "<p>Zahlenm\u00e4\u00dfig ausgedr\u00fcckt wird eine Signifikanz durch das erreichte "
		                 + "<a href='signifikanzniveau'>Signifikanzniveau</a>. Je h\u00f6her das Signifikanzniveau, "
		                 + "desto st\u00e4rker k\u00f6nnen Sie davon ausgehen, dass das mittlere Antwortverhalten der "
		                 + "beiden Gruppen tats\u00e4chlich voneinander abweicht.</p>" +
		                 "<p>Die Signifikanz der Abweichung kann nur bei Fragetypen berechnet werden, bei denen die "
		                 + "Antwortm\u00f6glichkeiten in eine Rangfolge gebracht werden k\u00f6nnen.</p>");

		titles.put("signifikanzniveau", "Signifikanzniveau");
		// The four significance colors are read once, during class initialization, and converted
		// to HTML color strings. A color changed later in CorrelationStyle does not reach text
		// already built here. These locals are also reused in the 'signifikante
		// antwortkombinationen' table further down.
		String notColor = Stuff.toHtmlColor(CorrelationStyle.getSignificanceColor(Significance.NOT_SIGNIFICANT));
		String significantColor = Stuff.toHtmlColor(CorrelationStyle.getSignificanceColor(Significance.SIGNIFICANT));
		String verySignificantColor = Stuff.toHtmlColor(CorrelationStyle.getSignificanceColor(Significance.VERY_SIGNIFICANT));
		String highlySignificantColor = Stuff.toHtmlColor(CorrelationStyle.getSignificanceColor(Significance.HIGHLY_SIGNIFICANT));
		// Each table row pairs a p-value band with the helpKey() of one Significance constant, so
		// the level name links to that constant's own entry, registered further down. The color
		// cell repeats the color read above for that level.
		descriptions.put("signifikanzniveau",
		                 "<p><img src='dd_signifikanzniveaus.png' width='80' height='33'></p>" +
		                 "<p>Das von einer <a href='" + Significance.topicKey()+ "'>Signifikanz</a> erreichte "
		                 + "<em>Signifikanzniveau</em> dr\u00fcckt aus, wie sicher die zur Signifikanz geh\u00f6rende "
		                 + "Aussage ist.</p>" +
		                 "<p>Das erreichte Signifikanzniveau ergibt sich aus der Wahrscheinlichkeit, einen Irrtum zu "
		                 + "begehen, wenn die zur Signifikanz geh\u00f6rige Aussage als wahr angenommen wird.</p>" +
		                 "<p>Hierbei werden folgende Abstufungen vorgenommen: " +
		                 "<table border='1'><tr><th style='vertical-align:bottom;'>Irrtumswahrscheinlichkeit</th>" +
		                 "<th style='vertical-align:bottom;'>Signifikanzniveau</th>" +
		                 "<th style='align-vertical:bottom'>Farbe</th>" +
		                 "</tr><tr><td>gr\u00f6\u00dfer als 5%</td>" +
		                 "<td><a href='" + Significance.NOT_SIGNIFICANT.helpKey() + "'>nicht signifikant</a></td>" +
		                 "<td bgcolor='" + notColor + "'> </td></tr>" +
		                 "<tr><td>h\u00f6chstens 5%</td>" +
		                 "<td><a href='" + Significance.SIGNIFICANT.helpKey() + "'>signifikant</a></td>" +
		                 "<td bgcolor='" + significantColor + "'> </td></tr>" +
		                 "<tr><td>h\u00f6chstens 1%</td>" +
		                 "<td><a href='" + Significance.VERY_SIGNIFICANT.helpKey() + "'>hoch signifikant</a></td>" +
		                 "<td bgcolor='" + verySignificantColor + "'> </td></tr>" +
		                 "<tr><td>h\u00f6chstens 0,1%</td>" +
		                 "<td><a href='" + Significance.HIGHLY_SIGNIFICANT.helpKey() + "'>h\u00f6chst signifikant</a></td>" +
		                 "<td bgcolor='" + highlySignificantColor + "'> </td>" +
		                 "</tr></tr></table></p>");
		titles.put(CorrelationStrength.topicKey(), "Korrelation");
		// This body links to 'korrelationskoeffizient' by a literal key, which has to match the
		// literal used in the put just below it.
		descriptions.put(CorrelationStrength.topicKey(),
		                 "<p>Die <em>Korrelation</em> dr\u00fcckt einen Zusammenhang zwischen zwei Fragen aus. Wenn zwei "
		                 + "Fragen miteinander korrelieren, gehen \"hohe\" Antworten bei der einen Frage "
		                 + "typischerweise mit einer \"hohen\" Antwort (bzw. einer \"niedrigen\" Antwort "
		                 + "bei einer gegenl\u00e4ufigen Korrelation) bei der anderen Frage einher.</p>" +
		                 "<p><strong>Vorsicht:</strong> Auch wenn zwei Fragen stark miteinander korrelieren, hei\u00dft das "
		                 + "nicht automatisch, dass ein Ursache-Wirkung-Zusammenhang zwischen den Antworten auf diese "
		                 + "beiden Fragen besteht.</p>" +
		                 "<p>Zahlenm\u00e4\u00dfig ausgedr\u00fcckt wird die St\u00e4rke der Korrelation durch den "
		                 + "<a href='korrelationskoeffizient'>Korrelationskoeffizienten</a>.</p>" +
		                 "<p>Die Korrelation kann nur bei Fragetypen berechnet werden, bei denen die Antwortm\u00f6glichkeiten "
		                 + "in eine Rangfolge gebracht werden k\u00f6nnen. Falls Sie Fragen untersuchen m\u00f6chten, "
		                 + "bei denen dies nicht m\u00f6glich ist, k\u00f6nnen Sie eine Kreuztabelle daf\u00fcr verwenden, "
		                 + "wenn die Fragen keine Mehrfachantworten zulassen.</p>");

		titles.put("korrelationskoeffizient", "Korrelationskoeffizient");
		// Six correlation colors are read here, one for each CorrelationStrength band from none to
		// very high, and like the significance colors they are captured at class load.
		// NOT_AVAILABLE has no row in the table and so gets no color.
		String noColor = Stuff.toHtmlColor(CorrelationStyle.getCorrelationColor(CorrelationStrength.NO_CORRELATION));
		String veryLowColor = Stuff.toHtmlColor(CorrelationStyle.getCorrelationColor(CorrelationStrength.VERY_LOW_CORRELATION));
		String lowColor = Stuff.toHtmlColor(CorrelationStyle.getCorrelationColor(CorrelationStrength.LOW_CORRELATION));
		String mediumColor = Stuff.toHtmlColor(CorrelationStyle.getCorrelationColor(CorrelationStrength.MEDIUM_CORRELATION));
		String highColor = Stuff.toHtmlColor(CorrelationStyle.getCorrelationColor(CorrelationStrength.HIGH_CORRELATION));
		String veryHighColor = Stuff.toHtmlColor(CorrelationStyle.getCorrelationColor(CorrelationStrength.VERY_HIGH_CORRELATION));
		// The table gives band limits for the coefficient without its sign. For example, r = -0.6
		// falls in the row 'größer als 0,5 bis 0,7', whose link is MEDIUM_CORRELATION's helpKey().
		descriptions.put("korrelationskoeffizient",
		                 "<p>Der <em>Korrelationskoeffizient</em> ist ein Wert zwischen 0 und 1 (bei gegenl\u00e4ufiger "
		                 + "<a href='" + CorrelationStrength.topicKey() + "'>Korrelation</a> zwischen 0 und -1), der angibt, "
		                 + "wie stark zwei Fragen miteinander <em>korrelieren</em>.  Je n\u00e4her an 1 (bzw. -1 bei "
		                 + "einer gegenl\u00e4ufigen Korrelation) der Korrelationskoeffizient ist, desto st\u00e4rker "
		                 + "ist die Korrelation.</p>" +
		                 "<p>\u00dcblicherweise werden folgende Abstufungen vorgenommen: " +
		                 "<table border='1'>" +
		                 "<tr><th style='vertical-align:bottom;'>Korrelationskoeffizient<br>(ohne Vorzeichen)</th>" +
		                 "<th style='vertical-align:bottom;'>Korrelation</th>" +
		                 "<th style='vertical-align:bottom;'>Farbe</th>" +
		                 "</tr><tr><td>0</td>" +
		                 "<td><a href='" + CorrelationStrength.NO_CORRELATION.helpKey() + "'>keine</a></td>" +
		                 "<td bgcolor='" + noColor + "'> </td></tr>" +
		                 "<tr><td>gr\u00f6\u00dfer als 0 bis 0,2</td>" +
		                 "<td><a href='" + CorrelationStrength.VERY_LOW_CORRELATION.helpKey() + "'>sehr gering</a></td>" +
		                 "<td bgcolor='" + veryLowColor + "'> </td></tr>" +
		                 "<tr><td>gr\u00f6\u00dfer als 0,2 bis 0,5</td>" +
		                 "<td><a href='" + CorrelationStrength.LOW_CORRELATION.helpKey() + "'>gering</a></td>" +
		                 "<td bgcolor='" + lowColor + "'> </td></tr>" +
		                 "<tr><td>gr\u00f6\u00dfer als 0,5 bis 0,7</td>" +
		                 "<td><a href='" + CorrelationStrength.MEDIUM_CORRELATION.helpKey() + "'>mittel</a></td>" +
		                 "<td bgcolor='" + mediumColor + "'> </td></tr>" +
		                 "<tr><td>gr\u00f6\u00dfer als 0,7 bis 0,9</td>" +
		                 "<td><a href='" + CorrelationStrength.HIGH_CORRELATION.helpKey() + "'>hoch</a></td>" +
		                 "<td bgcolor='" + highColor + "'> </td></tr>" +
		                 "<tr><td>gr\u00f6\u00dfer als 0,9</td>" +
		                 "<td><a href='" + CorrelationStrength.VERY_HIGH_CORRELATION.helpKey() + "'>sehr hoch</a></td>" +
		                 "<td bgcolor='" + veryHighColor + "'> </td></tr>" +
		                 "</table></p>" +
		                 "<p>Die Daten-Destille berechnet den Rangkorrelationskoeffizienten nach Spearman mit einem "
		                 + "Korrekturfaktor bei mehrfach vorkommenden Antworten.</p>" +
		                 "<p><img src='dd_tacho.png' width='65' height='33'></p>" +
		                 "<p>In der Anzeige wird der Wert des Korrelationskoeffizienten ausgedr\u00fcckt durch den "
		                 + "Ausschlag von der Mittellinie. Je gr\u00f6\u00dfer dieser Ausschlag, desto h\u00f6her ist "
		                 + "die Korrelation.</p>" +
		                 "<p>Zus\u00e4tzlich zum Korrelationskoeffizienten wird durch die L\u00e4nge der \"Nadel\" "
		                 + "auch dessen <a href='signifikanzniveau'>Signifikanzniveau</a> angegeben. Je l\u00e4nger die "
		                 + "Nadel, desto h\u00f6her ist das Signifikanzniveau - und desto sicherer ist die Aussage zur "
		                 + "Korrelation.</p>");

		// Closing paragraph shared by every correlation-level body below. It points the reader to
		// the tooltip that shows the exact r value.
		String rueckseite = "<p>Der tats\u00e4chliche Wert <strong>r</strong> des Korrelationskoeffizienten wird als "
		                    + "Tool-Tip angezeigt, wenn Sie den Mauszeiger \u00fcber die Anzeige des "
		                    + "Korrelationskoeffizienten halten.</p>";

		// Caution block appended inside the first paragraph of the very high, high and medium
		// bodies only. The low and very low bodies carry their own note on non-linear relations
		// instead.
		String warnung =
				"<strong>Vorsicht:</strong> Was das genau bedeutet, ist im Einzelfall unterschiedlich." + "<ul>" +
				"<li>Die Fragen k\u00f6nnen sich auf denselben Sachverhalt beziehen,</li>" +
				"<li>Zwischen den beiden erfragten Sachverhalten kann ein kausaler Zusammenhang bestehen,</li>" +
				"<li>Die beiden erfragten Sachverhalte k\u00f6nnen kausal von einem dritten Sachverhalt abh\u00e4ngen." +
				"</li>" + "</ul>";

		// The per-level entries are keyed by each constant's helpKey(). This is the same value
		// written into the table links above, so each link names its level's entry.
		titles.put(CorrelationStrength.VERY_HIGH_CORRELATION.helpKey(), "Sehr hohe Korrelation");
		descriptions.put(CorrelationStrength.VERY_HIGH_CORRELATION.helpKey(),
		                 "<p>Bei einer <em>sehr hohen <a href='" + CorrelationStrength.topicKey() + "'>Korrelation</a></em> "
		                 + "liegt der <a href='korrelationskoeffizient'>Korrelationskoeffizient</a> zwischen 0,9 und 1 "
		                 + "oder zwischen -0,9 und -1.</p>" +
		                 "<p>Eine sehr hohe Korrelation bedeutet, dass die beiden Fragen sehr stark miteinander "
		                 + "zusammenh\u00e4ngen." + warnung + "</p>" + rueckseite);
		titles.put(CorrelationStrength.HIGH_CORRELATION.helpKey(), "Hohe Korrelation");
		descriptions.put(CorrelationStrength.HIGH_CORRELATION.helpKey(),
		                 "<p>Bei einer <em>hohen <a href='" + CorrelationStrength.topicKey() + "'>Korrelation</a></em> liegt "
		                 + "der <a href='korrelationskoeffizient'>Korrelationskoeffizient</a> zwischen 0,7 und 0,9 oder "
		                 + "zwischen -0,7 und -0,9.</p>" + "<p>Eine hohe Korrelation bedeutet, dass die beiden Fragen "
		                 + "miteinander zusammenh\u00e4ngen." + warnung + "</p>" + rueckseite);
		titles.put(CorrelationStrength.MEDIUM_CORRELATION.helpKey(), "Mittlere Korrelation");
		descriptions.put(CorrelationStrength.MEDIUM_CORRELATION.helpKey(),
		                 "<p>Bei einer <em>mittleren <a href='" + CorrelationStrength.topicKey() + "'>Korrelation</a></em> "
		                 + "liegt der <a href='korrelationskoeffizient'>Korrelationskoeffizient</a> zwischen 0,5 und 0,7 "
		                 + "oder zwischen -0,5 und -0,7.</p>" + "<p>Bei einer mittlere Korrelation kann man davon "
		                 + "ausgehen, dass die beiden Fragen miteinander zusammenh\u00e4ngen." + warnung + "</p>" +
		                 rueckseite);
		titles.put(CorrelationStrength.LOW_CORRELATION.helpKey(), "Niedrige Korrelation");
		descriptions.put(CorrelationStrength.LOW_CORRELATION.helpKey(),
		                 "<p>Bei einer <em>niedrigen <a href='" + CorrelationStrength.topicKey() + "'>Korrelation</a></em> "
		                 + "liegt der <a href='korrelationskoeffizient'>Korrelationskoeffizient</a> zwischen 0,2 und 0,5 "
		                 + "oder zwischen -0,2 und -0,5.</p>" + "<p>Bei einer niedrigen Korrelation sollte man nicht "
		                 + "davon ausgehen, dass die beiden Fragen miteinander zusammenh\u00e4ngen. Allerdings bezieht "
		                 + "sich die Korrelation nur auf lineare Zusammenh\u00e4nge; ein andersartiger Zusammenhang "
		                 + "zwischen den beiden Fragen ist also immer noch m\u00f6glich.</p>" + rueckseite);
		titles.put(CorrelationStrength.VERY_LOW_CORRELATION.helpKey(), "Sehr niedrige Korrelation");
		descriptions.put(CorrelationStrength.VERY_LOW_CORRELATION.helpKey(),
		                 "<p>Bei einer <em>sehr niedrigen <a href='" + CorrelationStrength.topicKey() + "'>Korrelation</a></em> "
		                 + "liegt der <a href='korrelationskoeffizient'>Korrelationskoeffizient</a> zwischen 0 und 0,2 "
		                 + "oder zwischen 0 und -0,2.</p>" + "<p>Bei einer sehr niedrigen Korrelation sollte man nicht "
		                 + "davon ausgehen, dass die beiden Fragen miteinander zusammenh\u00e4ngen. Allerdings bezieht "
		                 + "sich die Korrelation nur auf lineare Zusammenh\u00e4nge; ein andersartiger Zusammenhang "
		                 + "zwischen den beiden Fragen ist also immer noch m\u00f6glich.</p>" + rueckseite);

		// NO_CORRELATION gets only the definition and the shared tooltip paragraph, without the
		// caution block.
		titles.put(CorrelationStrength.NO_CORRELATION.helpKey(), "Keine Korrelation");
		descriptions.put(CorrelationStrength.NO_CORRELATION.helpKey(),
		                 "<p><em>Keine <a href='" + CorrelationStrength.topicKey() + "'>Korrelation</a></em> liegt vor bei einem "
		                 + "<a href='korrelationskoeffizient'>Korrelationskoeffizient</a> von 0.</p>" + rueckseite);
		// NOT_AVAILABLE and Significance.NOT_COMPARABLE share the heading 'Unvergleichbar' but are
		// stored under their own helpKey() values. They stay separate entries only as long as
		// those two keys differ.
		titles.put(CorrelationStrength.NOT_AVAILABLE.helpKey(), "Unvergleichbar");
		descriptions.put(CorrelationStrength.NOT_AVAILABLE.helpKey(),
		                 "<p>Der Korrelationskoeffizient kann nur f\u00fcr Fragetypen berechnet werden, bei denen die "
		                 + "Antworten in eine Rangfolge gebracht werden k\u00f6nnen. Falls Sie Fragen untersuchen "
		                 + "m\u00f6chten, bei denen dies nicht m\u00f6glich ist, k\u00f6nnen Sie eine Kreuztabelle daf\u00fcr "
		                 + "verwenden.</p>");

		titles.put("quartilsabstand", "Quartilsabstand");
		descriptions.put("quartilsabstand",
		                 "<p>Der <em>Quartilsabstand</em> (kurz <strong>QR</strong> f\u00fcr <em>Quartile Range</em>) misst "
		                 + "die durchschnittliche Entfernung der Antworten vom Median.</p>" + "<p>Konkret handelt es "
		                 + "sich dabei um den Abstand zwischen dem ersten Quartil (25% aller Antworten liegen darunter, "
		                 + "75% dar\u00fcber) und dem dritten Quartil (75% aller Antworten liegen darunter, 25% dar\u00fcber)."
		                 + "</p>" + "<p>Im Diagramm sind das erste Quartil, der <a href='median'>Median</a> und das "
		                 + "dritte Quartil eingezeichnet. Oberhalb der sie verbindenden Linie liegen 50% aller Antworten."
		                 + "</p>" + "<p>Die Daten-Destille verwendet den Quartilsabstand anstelle der Standardabweichung, "
		                 + "weil die Standardabweichung nur unter bestimmten Bedingungen berechnet werden darf, die bei "
		                 + "Evaluationsfragen meistens nicht gegeben sind.</p>" + "<p>Um aussagekr\u00e4ftigere Werte zu "
		                 + "erhalten, wird eine in den Sozialwissenschaften g\u00e4ngige Sch\u00e4tzformel zur Berechnung "
		                 + "der Quartile benutzt.</p>" + "<p>Der Quartilsabstand kann nur bei Fragetypen berechnet werden, "
		                 + "bei denen die Antwortm\u00f6glichkeiten in eine Rangfolge gebracht werden k\u00f6nnen.</p>");

		titles.put("streudiagramm", "Streudiagramm");
		descriptions.put("streudiagramm",
		                 "<p>Jeder Punkt in einem <em>Streudiagramm</em> steht f\u00fcr einen Fragebogen. Dabei ist "
		                 + "jeweils eine Frage auf der horizontalen und der vertikalen Achse aufgetragen.</p>" + "<p>Die "
		                 + "Streudiagramme in der Daten-Destille verschieben die Position jedes Punktes um einen "
		                 + "kleinen, zuf\u00e4llig gew\u00e4hlten Wert. Dadurch wird vermieden, dass Frageb\u00f6gen "
		                 + "mit gleichem Antwortverhalten einander \u00fcberlagern.</p>");

		// Closing paragraph for each significance-level body, pointing to the tooltip that shows
		// the exact p value. It does for significance what rueckseite does for correlation.
		String pirrtumsrueckseite =
				"<p>Der tats\u00e4chliche Wert <strong>p</strong> der Irrtumswahrscheinlichkeit wird als "
				+ "Tool-Tip angezeigt, wenn Sie den Mauszeiger \u00fcber die Anzeige des Signifikanzniveaus halten.</p>";

		// Each significance-level body starts with an image file named relative to the document
		// base, so the file has to sit where that base points.
		titles.put(Significance.HIGHLY_SIGNIFICANT.helpKey(), "H\u00f6chst signifikant");
		descriptions.put(Significance.HIGHLY_SIGNIFICANT.helpKey(),
		                 "<p><img src='dd_hoechst_signifikant.png' width='23' height='99'></p>" +
		                 "<p>Eine <em>h\u00f6chst signifikante</em> Beobachtung ist nur mit sehr kleiner "
		                 + "Wahrscheinlichkeit zuf\u00e4llig bedingt - mit anderen Worten, sie ist statistisch "
		                 + "h\u00f6chst auff\u00e4llig.</p>" +
		                 "<p>Das <a href='signifikanzniveau'>Signifikanzniveau</a> ist eine Obergrenze f\u00fcr die "
		                 + "Wahrscheinlichkeit, einen Irrtum zu begehen.</p>" +
		                 "<p>Die Daten-Destille verwendet hierbei ein Signifikanzniveau von 0,001. Es ist daher zu "
		                 + "erwarten, dass einer von 1000 untersuchten Sachverhalten irrt\u00fcmlich als "
		                 + "\"h\u00f6chst signifikant\" eingestuft wird.</p>" + pirrtumsrueckseite);

		titles.put(Significance.VERY_SIGNIFICANT.helpKey(), "Hoch signifikant");
		descriptions.put(Significance.VERY_SIGNIFICANT.helpKey(),
		                 "<p><img src='dd_hoch_signifikant.png' width='23' height='99'></p>" +
		                 "<p>Eine <em>hoch signifikante</em> Beobachtung ist nur mit ziemlich kleiner Wahrscheinlichkeit "
		                 + "zuf\u00e4llig bedingt - mit anderen Worten, sie ist statistisch hoch auff\u00e4llig.</p>" +
		                 "<p>Das <a href='signifikanzniveau'>Signifikanzniveau</a> ist eine Obergrenze f\u00fcr die "
		                 + "Wahrscheinlichkeit, einen Irrtum zu begehen.</p>" +
		                 "<p>Die Daten-Destille verwendet hierbei ein Signifikanzniveau von 0,01. Es ist daher zu "
		                 + "erwarten, dass einer von 100 untersuchten Sachverhalten irrt\u00fcmlich als "
		                 + "\"hoch signifikant\" eingestuft wird.</p>" + pirrtumsrueckseite);

		titles.put(Significance.SIGNIFICANT.helpKey(), "Signifikant");
		descriptions.put(Significance.SIGNIFICANT.helpKey(),
		                 "<p><img src='dd_signifikant.png' width='23' height='99'></p>" +
		                 "<p>Eine <em>signifikante</em> Beobachtung ist nur mit kleiner Wahrscheinlichkeit zuf\u00e4llig "
		                 + "bedingt - mit anderen Worten, sie ist statistisch auff\u00e4llig.</p>" +
		                 "<p>Das <a href='signifikanzniveau'>Signifikanzniveau</a> ist eine Obergrenze f\u00fcr die "
		                 + "Wahrscheinlichkeit, einen Irrtum zu begehen.</p>" +
		                 "<p>Die Daten-Destille verwendet hierbei ein Signifikanzniveau von 0,05. Es ist daher zu "
		                 + "erwarten, dass f\u00fcnf von 100 untersuchten Sachverhalten irrt\u00fcmlich als "
		                 + "\"signifikant\" eingestuft werden.</p>" + pirrtumsrueckseite);

		titles.put(Significance.NOT_SIGNIFICANT.helpKey(), "Nicht signifikant");
		descriptions.put(Significance.NOT_SIGNIFICANT.helpKey(),
		                 "<p><img src='dd_nicht_signifikant.png' width='23' height='99'></p>" +
		                 "<p>Eine <em>nicht signifikante</em> Beobachtung ist mit hoher Wahrscheinlichkeit zuf\u00e4llig "
		                 + "bedingt - mit anderen Worten, sie ist statistisch nicht auff\u00e4llig.</p>"
		                 + pirrtumsrueckseite);

		// This entry links back to the general significance topic through Significance.topicKey(),
		// the same key used for that topic's put above.
		titles.put(Significance.NOT_COMPARABLE.helpKey(), "Unvergleichbar");
		descriptions.put(Significance.NOT_COMPARABLE.helpKey(),
		                 "<p><img src='dd_sig_unvergleichbar.png' width='23' height='99'></p>" +
		                 "<p>Die <a href='" + Significance.topicKey() + "'>Signifikanz</a> der Abweichung kann nur bei "
		                 + "Fragetypen berechnet werden, bei denen die Antworten in eine Rangfolge gebracht werden "
		                 + "k\u00f6nnen.</p>");

		// Links to 'kontingenzkoeffizient', which is registered by a literal key right after this
		// entry.
		titles.put("kreuztabelle", "Kreuztabelle");
		descriptions.put("kreuztabelle",
		                 "<p>Eine <em>Kreuztabelle</em> erf\u00fcllt zwei Funktionen.</p>" +
		                 "<p>Zum einen kann f\u00fcr jede Antwortkombination der beiden untersuchten Fragen "
		                 + "abgelesen werden, wie oft sie gew\u00e4hlt wurde.</p>" +
		                 "<p>Au\u00dferdem kann f\u00fcr eine Kreuztabelle der <a "
		                 + "href='kontingenzkoeffizient'>Kontingenzkoeffizient</a> berechnet werden, der angibt, wie sehr "
		                 + "die beiden Fragen miteinander zusammenh\u00e4ngen.</p>" +
		                 "<p>Kreuztabellen k\u00f6nnen f\u00fcr alle Fragen in der Daten-Destille berechnet werden, "
		                 + "die keine Mehrfachantworten zulassen. Daher k\u00f6nnen Sie anhand des "
		                 + "Kontingenzkoeffizienten den Zusammenhangs auch zwischen Fragen untersuchen, f\u00fcr die "
		                 + "kein Korrelationskoeffizient berechnet werden kann.</p>");

		titles.put("kontingenzkoeffizient", "Kontingenzkoeffizient");
		// Unlike the two colored tables above, this one has no color column and no links; its
		// bands are plain text.
		descriptions.put("kontingenzkoeffizient",
		                 "<p>Der <em>Kontingenzkoeffizient</em> <strong>c</strong> ist ein Wert "
		                 + "zwischen 0 und 1 und dr\u00fcckt aus, wie stark der Zusammenhang zwischen zwei Fragen ist.</p>" +
		                 "<p>Hierbei werden folgende Abstufungen vorgenommen:" + "<br>" +
		                 "<table border='1'>" +
		                 "<tr><th>Kontingenzkoeffizient</th><th>Zusammenhang</th></tr>" +
		                 "<tr><td>0 bis 0,3</td><td>Kein Zusammenhang</td></tr>" +
		                 "<tr><td>0,3 bis 0,6</td><td>Zusammenhang</td></tr>" +
		                 "<tr><td>0,6 bis 1</td><td>starker Zusammenhang</td></tr>" +
		                 "<tr><td>1</td><td>perfekter Zusammenhang</td></tr>" +
		                 "</table></p>" + "<p>Die Daten-Destille berechnet Cramers V (bzw. Phi f\u00fcr Vierfeldertafeln).</p>");

		// The key contains a space. It still works as a map key for showTopic, but an href would
		// need exactly the same string to reach it. The table reuses the four significance colors,
		// but the level names carry no links.
		titles.put("signifikante antwortkombinationen", "Auff\u00e4llige Antwortkombinationen");
		descriptions.put("signifikante antwortkombinationen",
		                 "<p>In der Daten-Destille sind <em>signifikant h\u00e4ufige/seltene Antwortkombinationen</em> "
		                 + "in Kreuztabellen farbig hinterlegt. Die Farbe gibt an, wie signifikant die Abweichung des "
		                 + "tats\u00e4chlichen Wertes in der Zelle von dem f\u00fcr diese Zelle erwarteten Wert ist.</p>" +
		                 "<p>Das <a href='signifikanzniveau'>Signifikanzniveau</a> ergibt sich aus der "
		                 + "Wahrscheinlichkeit, sich zu irren, wenn man bei einer vorliegenden Abweichung einen "
		                 + "signifikanten Unterschied vermutet.</p>" +
		                 "<p>Hierbei werden folgende Abstufungen vorgenommen: " +
		                 "<table border='1'><tr><th style='vertical-align:bottom;'>Irrtumswahrscheinlichkeit</th>" +
		                 "<th style='vertical-align:bottom;'>Signifikanzniveau</th>" +
		                 "<th style='align-vertical:bottom'>Farbe</th>" +
		                 "</tr><tr><td>gr\u00f6\u00dfer als 5%</td>" +
		                 "<td>nicht signifikant</td>" +
		                 "<td bgcolor='" + notColor + "'> </td></tr>" +
		                 "<tr><td>h\u00f6chstens 5%</td>" +
		                 "<td>signifikant</td>" +
		                 "<td bgcolor='" + significantColor + "'> </td></tr>" +
		                 "<tr><td>h\u00f6chstens 1%</td>" +
		                 "<td>hoch signifikant</td>" +
		                 "<td bgcolor='" + verySignificantColor + "'> </td></tr>" +
		                 "<tr><td>h\u00f6chstens 0,1%</td>" +
		                 "<td>h\u00f6chst signifikant</td>" +
		                 "<td bgcolor='" + highlySignificantColor + "'> </td>" +
		                 "</tr></tr></table></p>" +
		                 "<p>Die Signifikanzen k\u00f6nnen nur in Kreuztabellen mit einer bestimmten "
		                 + "Mindestanzahl von Frageb\u00f6gen pro Zelle berechnet werden.</p>");

	}

	/**
	 * Heading line shown above the body. showTopic sets it to an empty string for keys it does not
	 * know.
	 */
	private JLabel titleLabel;
	/**
	 * Read-only HTML pane. Its style rules and base URL are set on the document it holds once the
	 * custom editor kit is installed.
	 */
	private JEditorPane bodyPane;

	/**
	 * from becomes the owner only when it is itself a Frame; any other component, and null, gives
	 * an ownerless dialog. The title string is set but is not drawn, because the dialog has no
	 * decorations.
	 */
	public PopupDialog(final Component from) {
		super(from instanceof Frame ? (Frame) from : null, "Erkl\u00e4rung");
		// This has to run before the dialog becomes displayable, because Swing rejects
		// setUndecorated on a displayable window, and the pack() in showTopic makes it
		// displayable.
		setUndecorated(true);
		// Both the window listener and the mouse listener below receive this dialog, because an
		// undecorated window has no title-bar button of its own.
		addWindowListener(new WindowDeactivateListener(this));
		JPanel contentPane = new JPanel(new GridBagLayout());
		contentPane.setOpaque(true);
		// The panel is opaque with a fixed background color, and a black line border outlines the
		// dialog, which has no window frame.
		contentPane.setBackground(new Color(0xfff0e5));
		contentPane.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		// Clicks on the panel background go to this listener; the body pane gets its own hyperlink
		// listener further down.
		contentPane.addMouseListener(new ClickDismissListener(this));
		GridBagConstraints gbc = new GridBagConstraints();
		// REMAINDER makes each added component end its row, so the heading and body stack in a
		// single column. The heading's 5-pixel insets leave a 5-pixel gap above the body, whose
		// top inset is set to 0 below.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		// The label starts with empty text, which setHeading fills in later.
		titleLabel = WidgetFactory.getInstance().createWrappedLabel("", 500);
		titleLabel.setFocusable(true);
		contentPane.add(titleLabel, gbc);
		// The same constraints object is reused for the body: zero top inset, anchored at the
		// first line's start, still filling horizontally.
		gbc.insets = new Insets(0, 5, 5, 5);
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		bodyPane = new AntialiasedEditorPane(this, "text/html", "");
		bodyPane.addHyperlinkListener(new HyperlinkHandler(this));
		// setEditorKit installs a new document created by the kit, so the document has to be
		// fetched after this call. Rules added to the pane's earlier document would not apply to
		// the text shown.
		bodyPane.setEditorKit(new CustomHtmlEditorKit());
		Document doc = bodyPane.getDocument();
		// The style and base setup runs only when the kit's document is an HTMLDocument; otherwise
		// the body keeps the kit's default look.
		if (doc instanceof HTMLDocument) {
			Font f = WidgetFactory.getInstance().createPlainLabel().getFont();
			HTMLDocument hdoc = (HTMLDocument) doc;
			StyleSheet ss = hdoc.getStyleSheet();
			// Body text takes the font family and size of a plain label from WidgetFactory, so the
			// HTML matches the surrounding labels. For example, a 12-point font yields 'font-size:
			// 12;'.
			ss.addRule("body {font-family: " + f.getFamily() + "; font-size: " + f.getSize() + ";}");
			// Every a element is colored with the chart style's link color, converted to an HTML
			// color string the same way as the table colors.
			ss.addRule("a {color: " + Stuff.toHtmlColor(ChartStyles.colorOf("link.text")) + "}");
			// Relative sources such as 'dd_tacho.png' in the bodies resolve against the directory
			// of the Images class resource, so the image files are looked up beside that class.
			hdoc.setBase(Images.class.getResource("."));
		}
		// Swing turns clicks on links into HyperlinkEvents only while the pane is not editable, so
		// the hyperlink handler added above depends on this call.
		bodyPane.setEditable(false);
		// Transparent so the panel's background color shows behind the text.
		bodyPane.setOpaque(false);
		contentPane.add(bodyPane, gbc);
		setContentPane(contentPane);
	}

	/**
	 * The 300px div sets the width the text wraps to, and the packed size follows from that width.
	 * Passing an empty string leaves an empty div, which is what showTopic does for unknown keys.
	 */
	public void setBodyHtml(String html) {
		bodyPane.setText("<html><div width='300px'>" + html + "</div></html>");
	}

	/**
	 * The text is placed directly into the label; an empty string clears the heading line.
	 */
	public void setHeading(String heading) {
		titleLabel.setText(heading);
	}

	/**
	 * A key missing from a map, including null (HashMap accepts null in containsKey), gives an
	 * empty heading or body rather than an exception.
	 */
	public void showTopic(String topic) {
		if (titles.containsKey(topic)) {
			setHeading(titles.get(topic));
		} else {
			setHeading("");
		}
		if (descriptions.containsKey(topic)) {
			setBodyHtml(descriptions.get(topic));
		} else {
			setBodyHtml("");
		}
		// pack() resizes the dialog to the preferred size of the new content and makes it
		// displayable. setLocation clamps using this size, so callers position the dialog after
		// this call.
		pack();
		validate();
	}

	/**
	 * First sends WINDOW_CLOSING through the normal event path, so registered window listeners and
	 * the default close operation react as if the window had been closed. It then hides the dialog
	 * without disposing it, so showTopic can reuse it.
	 */
	public void close() {
		dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
		setVisible(false);
	}

	// Keeps the dialog inside the screen bounds
	@Override
	public void setLocation(int x, int y) {
		// Only the right and bottom edges are limited. With a 1920x1080 screen and a 400x300
		// dialog, setLocation(1700, 900) becomes (1518, 778), that is 1920-400-2 and 1080-300-2.
		// Left and top are not raised, so negative values pass through, and getScreenSize reports
		// only the default screen.
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		super.setLocation(Math.min(x, screenSize.width - getWidth() - 2),
		                  Math.min(y, screenSize.height - getHeight() - 2));
	}

	/**
	 * Routes the Point form through the int version, so both overloads are clamped the same way; p
	 * must not be null.
	 */
	@Override
	public void setLocation(Point p) {
		setLocation(p.x, p.y);
	}

}
