/*
 * Exam perspective built on a single-catalog designer. Static helpers read the open exam model to
 * list exam parts and meta questions and to compute question labels. A static listener registry
 * relays check events. Each constructor call makes that object the shared instance. Questions are
 * numbered by their part's position among the non-meta parts and their own position in the part,
 * unless the exam has custom numbers; meta questions get M1, M2 and so on. redrawView fills the
 * default catalog with random sample parts and questions.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import one.util.streamex.IntStreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class ExamStructurePerspective extends SingleCatalogDesigner
{
	/**
	 * Stays null until the first addListener call, which notifyListeners checks for. A listener
	 * that equals one already added is not added again.
	 */
	private static List<SelectionListener2> registeredListeners;

	/**
	 * The perspective that the exam program shows, the last one created.
	 */
	private static ExamStructurePerspective instance;

	/**
	 * The view mode the perspective was created in; nothing reads it yet.
	 */
	private final int mode;

	public ExamStructurePerspective()
	{
		mode = 1;
		instance = this;
	}

	/**
	 * Null until a perspective has been constructed.
	 */
	public static ExamStructurePerspective getInstance()
	{
		return instance;
	}

	/**
	 * Marks the view as out of date after the exam parts changed; true rebuilds it, so that the
	 * numbering reflects the change.
	 */
	public void setDirty(boolean dirty)
	{
		if (dirty)
		{
			refreshView();
		}
	}

	/**
	 * The exam parts of the catalog being edited, without the meta questions.
	 */
	public static List<ExamPart> getActiveQuestions()
	{
		List<ExamPart> parts = new ArrayList<>();
		Survey catalog = getFirstCatalog();
		if (catalog == null) return parts;
		for (Item<?> item : catalog.getItems())
		{
			ExamPart part = item.asExamPart();
			if (part != null && !part.isMetaQuestion()) parts.add(part);
		}
		return parts;
	}

	@Override
	void reload3()
	{
		super.reload3();
		refreshView();
	}
	/**
	 * Builds a random sample exam in one commit: randomBetween(2, 4) parts, each with
	 * randomBetween(5, 20) questions, of which about 80 percent are choice questions and the rest
	 * open ones. An unnamed catalog first takes its canonical-language text as its name. Each part
	 * after the first gets a new exam-part block with a title and two text elements at positions 1
	 * to 3, so questions start at 4.
	 */
	public static void redrawView()
	{
		FragenkatalogQuestionCatalog examModel = createDefaultFilter();
		int nExamParts = RandomUtil.randomBetween(2, 4);
		if (Stuff.isNullOrEmpty(examModel.getName7()))
		{
			examModel.setName(examModel.getText(Language.CANONICAL_LANGUAGE));
			examModel.save();
		}

		for (int i = 0; i < nExamParts; i++)
		{
			String description = "";
			String name = Messages.getString("klausurperspective.exampart",
				i + 1);

			QuestionBlock3 block;
			if (i > 0)
			{
				QuestionBlockDescriptor descriptor = new QuestionBlockDescriptor(name,
					examModel.getRootBlock(), i + 1, false, false, RepeatScope.DOZENT);
				block = QuestionBlock3.createFromData(descriptor);
				block.setAttribute(QuestionBlockAttribute.KLAUS_TYPE, "exampart");
				block.save();

				Frage.createTitleElement(name, block, 1, false);
				Frage.createTextElement(description, block, 2, false);
				Frage.createTextElement("", block, 3, false);
			}
			else
			{
				// The first part reuses an existing block, so the root's first child must be a
				// block that already holds a question.
				block = examModel.getRootBlock().getChildren().get(0).getBlock();
				block.setName(name);
				block.save();
				Frage question = block.getChildren().get(0).getQuestion();
				question.setTextRep(name);
				question.save();
			}

			int nQuestions = RandomUtil.randomBetween(5, 20);

			for (int j = 0; j < nQuestions; j++)
			{
				int nr = j + 4;
				if (RandomUtil.percentChance(80))
				{
					// Duplicate random answers are skipped, so a question can have fewer than
					// nAnswers options. Each kept answer scores 1 with a 30 percent chance, and if
					// none scores 1, a random score is set to 1.
					Vector<String> answers = new Vector<>();
					Vector<Integer> scores = new Vector<>();
					int nAnswers = RandomUtil.randomBetween(3, 6);
					for (int k = 0; k < nAnswers; k++)
					{
						String answer = SampleDataGenerator.randomAnswer();
						if (!answers.contains(answer))
						{
							answers.add(answer);
							scores.add(RandomUtil.percentChance(30) ? 1 : 0);
						}
						if (!scores.contains(1)) scores.set(RandomUtil.randomBetween(0, scores.size()), 1);
					}

					// Multiple selection is allowed when more than one answer scores 1, and
					// otherwise with a 20 percent chance.
					boolean multipleOptions = IntStreamEx.of(scores).sum() > 1 || RandomUtil.percentChance(20);
					Frage.createChoiceQuestion(SampleDataGenerator.randomClosedQuestion(), RandomUtil.randomBetween(1, 10)*1000, block, nr, false, false,
						multipleOptions, answers, scores, null, null);

				}
				else
				{
					Frage.createOpenQuestion(SampleDataGenerator.randomClosedQuestion(), RandomUtil.randomBetween(1,10)*1000, block, nr, false, false, false, 5L);
				}
			}
		}

		examModel.commit();

	}

	/**
	 * Searches depth first. It is true for a vignette, or when the block or any nested block holds
	 * a question that QuestionNumbering.isNumbered accepts.
	 */
	public static boolean containsMetaQuestion(QuestionBlock3 part)
	{
		if (part.isVignette())
		{
			return true;
		}

		for (QuestionBlockChild child : part.getChildren())
		{
			if (child.hasQuestion())
			{
				if (QuestionNumbering.isNumbered(child.getQuestion())) return true;
			}
			else
			{
				// Returns true as soon as a child block contains one; otherwise later siblings are
				// checked too.
				if (containsMetaQuestion(child.getBlock())) return true;
			}
		}
		return false;
	}

	/**
	 * Returns the numbered questions of the first meta-question block under the root, in order.
	 * This order gives the M labels in getLabelFor. The list is empty when the feature is not
	 * allowed or no such block exists.
	 */
	public static Vector<Frage> activateView()
	{
		Vector<Frage> vector = new Vector<>();
		if (!Initializer.isFeatureAllowed(Feature.KLAUS_META_QUESTIONS)) return vector;

		for (QuestionBlockChild child : createDefaultFilter().getRootBlock().getChildren())
		{
			QuestionBlock3 block = child.getBlock();

			if (block != null && block.isMetaQuestions())
			{
				for (QuestionBlockChild child1 : block.getChildren())
				{
					Frage question = child1.getQuestion();
					if (question == null || !QuestionNumbering.isNumbered(question)) continue;
					vector.add(question);
				}
				return vector;
			}
		}
		return vector;
	}

	/**
	 * Returns the top-level exam-part blocks, leaving out the meta-question block and any child
	 * that is not a block.
	 */
	@NotNull
	public static List<QuestionBlock3> deactivateView()
	{
		List<QuestionBlockChild> nodes = KlausApplication.getExamModel().getRootBlock().getChildren();
		List<QuestionBlock3> examParts = new ArrayList<>();

		for (QuestionBlockChild node : nodes)
		{
			QuestionBlock3 block = node.getBlock();
			if (block == null) continue;
			if (block.isExamPart() && !block.isMetaQuestions()) examParts.add(block);
		}

		return examParts;
	}

	public static int countExamParts()
	{
		return deactivateView().size();
	}

	/**
	 * With null, counts the numbered meta questions through activateView. Otherwise it counts the
	 * choice, open, matrix and scale items of the first meta part in data and returns right there.
	 * It returns 0 when data has no meta part.
	 */
	public static int countQuestionsIn(Survey data)
	{
		if (data == null) return activateView().size();
		int nQuestions = 0;
		Collection<DAnswerRange> allquestions = data.getItems();
		for (Item question : allquestions)
		{
			ExamPart part = question.asExamPart();
			if (part == null || !part.isMetaQuestion()) continue;
			for (Item part1 : part.getItems())
			{
				if (part1.isChoiceQuestion() || part1.isOpenQuestion() || part1.isMatrixQuestion() || part1.isScaleQuestion())
				{
					nQuestions++;
				}
			}
			return nQuestions;
		}
		return 0;

	}

	/**
	 * Custom numbering is used when the exam has it and the Frage loaded from the item's uid is in
	 * the map. Otherwise the third question of the second of several parts gives '2.3', or plain
	 * '3' when there are fewer than two parts. Meta-part questions give '', orphan elements '-1',
	 * exam parts their position, and any other item null.
	 */
	public static String getQuestionNumber(Item<?> item)
	{
		FragenkatalogQuestionCatalog exam = KlausApplication.getExamModel();
		if (exam.hasCustomNumbering())
		{
			Map<Frage, String> map = exam.getQuestionNumbers();
			Integer questionUid = null;
			{
				if (item.isSubBlock())
				{
					questionUid = item.asSubBlock().getUid();
				}
				else
				{
					if (item.isExamPart())
					{
						questionUid = item.asExamPart().getUid();

					}
					else
					{
						if (item.isTextElement() || item.isBlockElement() || item.isImageElement())
						{
							questionUid = item.getQuestionUid();
						}
					}
				}
			}
			if (questionUid != null)
			{
				Frage dbq = Frage.loadFromDB2(questionUid);
				if (map.containsKey(dbq)) return map.get(dbq);
			}
		}

		if (item.isBlockElement())
		{
			if (item.getParent() == null) return "-1";
			QuestionBlock group = item.getParent();
			if (group.isExamPart())
			{
				ExamPart part = group.asExamPart();
				if (part.isMetaQuestion())
				{
					//meta part of exam => do not label questions
					return "";
				}
			}
			int index = getIndexInGroup(item.asBlockElement());
			String groupIndexLabel = getGroupIndexLabel(item.getParent());
			if (!Stuff.isNullOrEmpty(groupIndexLabel)) groupIndexLabel += ".";
			return groupIndexLabel + index;
		}
		if (item.isExamPart()) return getGroupIndexLabel(item.asExamPart());
		return null;
	}

	/**
	 * The position label of an exam part, as in {@link #getQuestionNumber(Item)}.
	 */
	public static String getPartLabel(ExamPart part)
	{
		return getGroupIndexLabel(part);
	}

	/**
	 * The catalog of the open exam.
	 */
	public static FragenkatalogQuestionCatalog getQuestionCatalog()
	{
		return KlausApplication.getExamModel();
	}

	/**
	 * A sub block stands for its parent. The 1-based position counts only non-meta exam parts.
	 * Fewer than two such parts give an empty label.
	 */
	private static String getGroupIndexLabel(QuestionBlock<?> item)
	{
		if (item.isSubBlock()) item = item.getParent();
		ArrayList<Item> items = new ArrayList<>(item.getContainer().getElements());
		items.removeIf(i -> !i.isExamPart() || i.asExamPart().isMetaQuestion());
		if (items.size() < 2) return "";
		int index = items.indexOf(item);
		return String.valueOf(index + 1);
	}

	/**
	 * Returns the 1-based position among all questions of the enclosing part, looking through one
	 * level of sub blocks. An item that is not found gives 0.
	 */
	static int getIndexInGroup(AbstractQuestion<?> item)
	{
		QuestionBlock<?> group = item.getParent();
		if (group.isSubBlock()) group = group.getParent();
		List<?> allQuestions = group.getAllQuestions();
		int index = allQuestions.indexOf(item);
		return index + 1;
	}

	@Override
	protected ElementController<?> createDesigner()
	{
		return KlausurView.getInstance().attachRepository(this);
	}

	@Override
	public String getKey()
	{
		return "klaus_icon_pruefungsstruktur";
	}

	@Override
	public String getShortTitle()
	{
		return Messages.getString("examperspective.bt.perspective.name");
	}

	@Override
	public String getDescription()
	{
		return Messages.getString("examperspective.tt.perspective");
	}

	@Override
	public String getTitle()
	{
		return Messages.getString("examperspective.ti.perspective");
	}

	@Override
	public String getSubtitle()
	{
		// When the perspective is locked and addLockedPerspective returns false, a fixed marker
		// text is returned instead of a subtitle.
		if (KlausApplication.isExamPerspectiveLocked() && !KlausApplication.addLockedPerspective(getShortTitle()))
			return "DO NOT EXECUTE ACTION BUT DO NOT SHOW ERROR DIALOG EITHER";

		return super.getSubtitle();
	}

	@Override
	boolean canAddCurrent()
	{
		return false;
	}

	public static synchronized void addListener(SelectionListener2 listener)
	{
		if (registeredListeners == null)
			registeredListeners = new ArrayList<>();

		if (!registeredListeners.contains(listener))
			registeredListeners.add(listener);
	}

	/**
	 * Calls the listeners in registration order.
	 */
	public static void notifyListeners(ExamCourse model, boolean selected)
	{
		if (registeredListeners != null)
		{
			for (SelectionListener2 listener : registeredListeners)
			{
				listener.onItemChecked(model, selected);
			}
		}
	}
	/**
	 * The second numbered meta question gives 'M2'. A question that is not in activateView gives
	 * an empty string.
	 */
	public static String getLabelFor(Frage dbq)
	{
		int index = activateView().indexOf(dbq);
		if (index < 0) return "";

		return formatLabel(index + 1);

	}

	/**
	 * A null index gives a bare 'M'.
	 */
	@NonNls
	@NotNull
	public static String formatLabel(Integer index)
	{
		return "M" + (index == null ? "" : index);
	}
}
