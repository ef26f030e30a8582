package de.talvano.zensus.model;

import SourceFile.CodePlanException;
import SourceFile.CodeplanFunctions;
import SourceFile.QuestionnaireModel;
import SourceFile.ReservedValue;

import de.talvano.common.annotation.Keep;
import de.talvano.common.annotation.KeepPublicClassMembers;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ognl.OgnlException;

/**
 * Formula OGNL expressions call these methods. In a dry run the evaluation functions only check
 * that referenced nodes and codes exist in answerMarks and return neutral values.
 */
@Keep
@KeepPublicClassMembers
public class ZensusOgnlContext extends HashMap<String, Object>
{
	private final List<String> messages = new LinkedList<>();
	private boolean failedWithWarning;
	private boolean dryRun;
	private QuestionnaireModel source;
	private Map<String, List<String>> answerMarks = null;
	private Boolean result;

	public void setSource(QuestionnaireModel dataSource)
	{
		source = dataSource;
	}

	public void setAnswerMarks(Map<String, List<String>> answerMarks)
	{
		this.answerMarks = answerMarks;
	}

	public int istbeantwortet(String nodeId) throws OgnlException
	{
		if (dryRun)
		{
			requireAnswer(nodeId);
			return 0;
		}

		return CodeplanFunctions.answered(source, nodeId);
	}

	public int istmarkiert(String nodeId, String codeId) throws OgnlException
	{
		if (dryRun)
		{
			requireMark(nodeId, codeId);
			return 0;
		}

		return CodeplanFunctions.matchesCodeplan(source, nodeId, codeId);
	}

	/**
	 * Liefert das Gewicht der Antwort für eine Frage mit Antwortoptionen.
	 *
	 * @param nodeId ID des Nodes
	 * @return Gewicht der Antwort
	 */
	public double antwortgewicht(String nodeId) throws OgnlException
	{
		if (dryRun)
		{
			requireAnswer(nodeId);
			return 0.0d;
		}

		return CodeplanFunctions.getAnswerWeight(source, nodeId);
	}

	/**
	 * Gibt die Anzahl der Kreuze im Codeplan zurück
	 *
	 * @param nodeId ID des Nodes
	 * @return Anzahl der Kreuze
	 */
	public Integer anzahlkreuze(String nodeId) throws OgnlException
	{
		if (dryRun)
		{
			requireAnswer(nodeId);
			return 0;
		}

		return CodeplanFunctions.countCrosses(source, nodeId);
	}

	public String text(String nodeId) throws OgnlException
	{
		if (dryRun)
		{
			requireAnswer(nodeId);
			return "";
		}

		return CodeplanFunctions.getTextAnswer(source, nodeId);
	}

	/**
	 * Liefert einen String mit einer Zahl, die mit einem Komma formatiert wurde
	 *
	 * @param number Zahl, die formatiert werden soll
	 * @return Komma-formatierte Zahl als String
	 */
	public String formatde(Object number) throws OgnlException
	{
		if (number == null)
		{
			throw new OgnlException("Keine Zahl angegeben");
		}

		return CodeplanFunctions.formatNumber(number);
	}

	/**
	 * Liefert eine Zahl formatiert nach den angegebenen Parametern
	 *
	 * @param number    Zahl, die formatiert werden soll
	 * @param decSep    zu verwendes Dezimaltrennzeichen
	 * @param groupSep  zu verwendendes Trennzeichen für Zifferngruppen
	 * @param precision Nachkommastellen
	 * @return formatierte Zahl als String
	 */
	public String format(Object number, String decSep, String groupSep, Integer precision) throws OgnlException
	{
		if (number == null)
		{
			throw new OgnlException("Keine Zahl angegeben");
		}

		if (precision == null || precision < 0)
		{
			throw new OgnlException("Kein Anzahl für Nachkommastellen angegeben");
		}

		// An empty decimal separator is accepted only when precision is 0.
		if (decSep == null || precision > 0 && decSep.isEmpty())
		{
			throw new OgnlException("Kein Dezimaltrennzeichen angegeben");
		}

		if (decSep.length() > 1)
		{
			throw new OgnlException("Dezimaltrennzeichen zu lang, nur ein Zeichen erlaubt");
		}

		if (groupSep == null)
		{
			throw new OgnlException("Kein Trennzeichen für Zifferngruppen angegeben");
		}

		if (groupSep.length() > 1)
		{
			throw new OgnlException("Trennzeichen für Zifferngruppen zu lang, nur ein Zeichen erlaubt");
		}

		return CodeplanFunctions.formatNumberWithSeparators(number, decSep, groupSep, precision);
	}

	/**
	 * Liefert einen Wert, der in eine Zahl verwandelt wurde, wobei Kommas als Dezimaltrennzeichen erkannt werden
	 *
	 * @param number Wert, der umgewandelt werden soll
	 * @return Zahl
	 */
	public double zahl(Object number) throws OgnlException
	{
		return CodeplanFunctions.toDouble(number);
	}

	private void requireAnswer(String nodeId) throws OgnlException
	{
		if (answerMarks != null && answerMarks.containsKey(nodeId))
		{
			return;
		}
		throw new CodePlanException(nodeId);
	}

	private void requireMark(String nodeId, String codeId) throws OgnlException
	{
		requireAnswer(nodeId);
		// After requireAnswer succeeds, the node key is known to exist; a null list stored under
		// that key would still throw a NullPointerException here.
		if (answerMarks != null && answerMarks.get(nodeId).contains(codeId))
		{
			return;
		}
		throw new CodePlanException(nodeId, codeId);
	}

	public int max(int a, int b)
	{
		return Math.max(a, b);
	}

	public int min(int a, int b)
	{
		return Math.min(a, b);
	}

	public double floor(double arg0)
	{
		return Math.floor(arg0);
	}

	public double floor(double arg0, double arg1)
	{
		return Math.floor(arg0 / arg1) * arg1;
	}

	public double ceil(double arg0)
	{
		return Math.ceil(arg0);
	}

	public double ceil(double arg0, double arg1)
	{
		return Math.ceil(arg0 / arg1) * arg1;
	}

	public long round(double arg0)
	{
		return Math.round(arg0);
	}

	public double round(double arg0, double arg1)
	{
		return Math.round(arg0 / arg1) * arg1;
	}

	/**
	 * Both warn and error return false so an expression can end with them as its failing result;
	 * the last call decides failedWithWarning.
	 */
	public boolean warn(String msg)
	{
		failedWithWarning = true;
		messages.add(msg);
		return false;
	}

	public boolean error(String msg)
	{
		failedWithWarning = false;
		messages.add(msg);
		return false;
	}

	public boolean isFailedWithWarning()
	{
		return failedWithWarning;
	}

	public List<String> getMessages()
	{
		return messages;
	}

	public boolean hasMessages()
	{
		return !messages.isEmpty();
	}

	public void putValue(ReservedValue type, Object value)
	{
		put(type.name(), value);
	}

	public void setDryRun()
	{
		dryRun = true;
	}

	public void setResult(Boolean result)
	{
		this.result = result;
	}

	/**
	 * A null result counts as false.
	 */
	public boolean isTrue()
	{
		return result != null && result;
	}
}
