/*
 * Task that asks the server for the exam status of the current evaluation, parses it and hands it
 * to ExamStatusView. It stores the status in the view, refreshes the view, stamps the time label,
 * and then updates the monitor button.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;

import de.talvano.common.Stuff;
import de.talvano.zensus.configweb.OnlineExamStatus;

import java.util.Date;
import java.util.Map;

import lombok.SneakyThrows;

import net.minidev.json.JSONObject;

class LoadExamStatusTask
		extends ActionTask
{
	final ExamStatusView view;

	LoadExamStatusTask(final ExamStatusView view)
	{
		this.view = view;
	}

	@SneakyThrows
	@Override public void execute()
	{
		Evaluation d = Application.getDatabase();

		fireProgress(20, getName(), "Sende Anfrage an den Server");
		try
		{
			// Math.abs sends a negative stored id as positive; for example, -42 becomes 42.
			Map<String, Object> fields = Map.of("evalid", Math.abs(ExamSettings.evalId.getValue((TextStore) d)));

			JSONObject json = JsonFields.call(ExamType.STATUS, fields);

			fireProgress(50, getName(), "Empfange Antwort vom Server");

			// The status comes as a JSON string inside the response and is parsed a second time.
			final String statusSt = JsonFields.getString("examstatus", json);
			final Json jsonX = new Json();

			final OnlineExamStatus status = jsonX.fromJson(OnlineExamStatus.class, statusSt);

			fireProgress(60, getName(), "Verarbeite die Antwort");

			view.status = status;
			view.refresh();

			view.timeLabel.setText(Stuff.formatDate(new Date()));
		}
		catch (final JsonFieldException e)
		{
			// On this path the monitor button is not updated.
			throw new DataException(e);
		}

		fireProgress(70, getName(), "Prüfe Überwachungsfunktionen");
		view.updateMonitorButton(d);
	}

	@Override public String getName()
	{
		return "Status der Onlineprüfung laden";
	}

	@Override public DuplexMode progressDialogLevel()
	{
		return DuplexMode.SINGLE;
	}
}
