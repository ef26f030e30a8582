/*
 * Non-editable table model for a list of online exam metadata, shown in six columns: name, start,
 * end, examinee count, participant count and short link. setExams replaces the whole list and
 * fires a data change. Every column reads its row through getExamAt.
 */
package SourceFile;

import de.talvano.zensus.configweb.OnlineExamMetadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OnlineExamTableModel extends AbstractDataTableModel {


	public OnlineExamTableModel() {
		setEditable(false);
	}

	public void setExams(Collection<OnlineExamMetadata> exams2) {
		exams.clear();
		// The entries are copied into this model's own list, so later additions to or removals
		// from the passed collection do not change the table.
		exams.addAll(exams2);
		fireTableDataChanged();
	}

	private final List<OnlineExamMetadata> exams = new ArrayList<OnlineExamMetadata>();

	@Override
	public TableColumn2<?>[] getColumns() {
		if (columns == null) {
			columns = new TableColumn2[] {
					new NameColumn6(this),
					new StartDateColumn2(this),
					new EndDateColumn3(this),

					new ExamineeCountColumn(this),
					new ParticipantCountColumn(this),
					new ShortLinkColumn(this),

					
			};
		}
		return columns;
	}

	@Override
	protected String getConfigName() {
		return "de.talvano.zensus.gui.views.TableModelListOnlineExams";
	}

	public OnlineExamMetadata getExam(int rowIndex) {
		return exams.get(rowIndex);
	}

	private TableColumn2<?>[] columns;

	@Override
	public int getRowCount() {
		return exams.size();
	}

	OnlineExamMetadata getExamAt(int rowIndex) {
		return getExam(rowIndex);
	}

	@Override
	public Object getRowObject(int row) {
		return getExam(row);
	}
}
