/*
 * Table view of uploaded image answers, with a comment editor beside it. The table model and the
 * editor are created lazily, and getHeaderText loads the pending image comments into the model.
 * When a selected comment has no id yet, the editor's finish handler reloads the table and
 * reselects a row. Extra actions offer release actions when the Unizensus mode check passes and a
 * reset action in every mode.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ImageAnswersView extends BasePanel<ImageComment> {

	private ImageCommentPanel commentPanel;
	private ImageCommentTableModel imageModel;
	private List<DataSection<List<ImageComment>>> extraActions;

	@Override
	public void reload() {
		super.reload();
		// Runs after the base reload; commentPanel must already exist, so getTitle must have been
		// called first.
		commentPanel.refreshSlider();
	}

	@Override
	public AbstractModelEditor<ImageComment> getTitle() {
		if (commentPanel == null) {
			commentPanel = new ImageCommentPanel();
			commentPanel.setFinishHandler(() -> {

				// The selection is captured as a model index before the data change, because view
				// indexes can differ from model indexes under sorting or filtering.
				final int selRow = table.getSelectedRow();
				final int selRowModel;
				if (selRow >= 0) {
					selRowModel = table.convertRowIndexToModel(selRow);
				} else {
					selRowModel = selRow;
				}

				// a selected item without an id forces a reload of the table
				boolean reloadRequired = false;
				// A single selected item whose requireId returns null is enough to force the
				// reload.
				for (ImageComment item : getSelectedItems()) {
					if (item.requireId() == null) {
						reloadRequired = true;
						break;
					}
				}

				if (reloadRequired) {
					fireDataChanged();
					commentPanel.initComponents();

					final ImageComment newItem;
					// Reselects the same model index if it still exists, otherwise the last row;
					// for example, model row 5 with 4 rows left picks row 3, and an empty table
					// selects nothing.
					if (selRowModel >= 0 && table.getRowCount() > selRowModel) {
						newItem = onLeave().getRowObject(selRowModel);
					} else if (table.getRowCount() > 0) {
						newItem = onLeave().getRowObject(table.getRowCount() - 1);
					} else {
						newItem = null;
					}

					// restoreSelection gets a one-element list even when newItem is null.
					restoreSelection(Collections.singletonList(newItem));
					if (newItem != null) {
						commentPanel.setItem(newItem);
					}
				}
			});
		}
		return commentPanel;
	}

	@Override
	public List<ObservableTab<ImageComment>> onEnter() {
		return null;
	}

	@Override
	protected List<DataSection<List<ImageComment>>> getExtraActions() {
		// Built once and cached for later calls.
		if (extraActions == null) {
			extraActions = new ArrayList<>();
			if (Initializer.isUnizensusMode()) {
				extraActions.add(new SectionGroup<>(ActionType.ORGANIZE, List.of(
						new ActionWrapper(new ReleaseFreeTextsAction()),
						new ActionWrapper(new ReleaseAllFreeTextsAction()))));
			}
			List<DataDialog<List<ImageComment>>> list = new ArrayList<>();
			list.add(new ActionWrapper(new ResetImagesAction()));
			extraActions.add(new SectionGroup<>(ActionType.CLEANUP, list));
		}
		return extraActions;
	}

	@Override
	protected void refreshAndFocus() {
		// Refreshes every view before the base refresh-and-focus.
		Application.refreshAll();
		super.refreshAndFocus();
	}

	@Override
	public AbstractDataTableModel<ImageComment> onLeave() {
		if (imageModel == null) {
			imageModel = new ImageCommentTableModel();
		}
		return imageModel;
	}

	public void onItemChanged(@NotNull ImageComment d) {
	}

	public void showImage(@NotNull ImageComment d) {
		// Requires commentPanel, which getTitle creates.
		commentPanel.setItem(d);
	}

	@Override
	public void getHeaderText() {
		// Requires imageModel, which onLeave creates.
		imageModel.setItems(ImageComment.findPendingForEvaluation(Application.getDatabase()));
	}

	@Override
	public String getFinishError() {
		return getAction();
	}

	@Override
	public String getAction() {
		return "Hochgeladene Bilddateien";
	}

	@Override
	protected String isShowErrorDialog() {
		return getAction();
	}

	@Override
	public String getIconName() {
		return "freetext_image_answers";
	}

	@Override
	public void setData(@NotNull ImageComment data) {
		showImage(data);
	}

	@Override
	public void showItem(@NotNull ImageComment data) {
		onItemChanged(data);
	}

}
