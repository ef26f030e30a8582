/*
 * Base of the questionnaire block tree: a block keeps an ordered list of child items, optionally
 * closed by a footer, plus detached items, a per-language text and a heading. The editing methods
 * mark the block changed, notify its catalog, then the views through notifyChanged, and attach or
 * detach the child. Positions are either raw list indexes or positions among the entries visible
 * in a mode, translated by findIndexForPosition, indexOfElementIn and getElementAt. Before
 * insertion, validateElement keeps page breaks and distance elements from meeting across block
 * borders, and resolvePageBreaks later removes such pairs from the whole tree.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import one.util.streamex.IntStreamEx;
import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * T is the concrete block class, handed on to Item as its type parameter.
 */
public abstract class QuestionBlock<T extends QuestionBlock<T>> extends Item<T>
{
   private static final Logger LOGGER = Logger.getLogger(QuestionBlock.class.getName());

   /**
    * Children in document order; on a closed block addLast, insertElement and addBeforeEnd keep
    * the footer last. getElements hands out this same list, so changes made through it skip change
    * marking and notifications.
    */
   private ArrayList<Item<?>> elements;
   /**
    * Items held for this block but not in elements: getChildCount does not count them, and
    * insertElement takes an item off this list when it adds it.
    */
   private ArrayList<Item<?>> detachedElements;
   /**
    * null while the block is open; addFooter sets it, and isOpen, the footer rules of the insert
    * methods and notifyChanged all depend on it.
    */
   private EndOfQuestionBlockElement footer;
   /**
    * Per-language text of the block; getHeading(Language) and the text setters work on this, while
    * the heading field holds a single string.
    */
   protected Text text;
   private String heading;
   /**
    * Read only by the child blocks' getGroupingConflict; this block's own conflict check does not
    * look at it.
    */
   private boolean keepTogether;


   /**
    * No database id and an empty text in the given language, with the default catalog type.
    */
   protected QuestionBlock(Language language, String heading)
   {
      this(null, language, heading, new Text(language, "", true), CatalogType.DEFAULT);
   }

   /**
    * The block starts open, with no footer and no children.
    */
   protected QuestionBlock(Integer elementId, Language language, String heading, @NotNull Text text, CatalogType type)
   {
      super(elementId, language, type);
      this.heading = heading;
      this.text = text;
      elements = new ArrayList<>();
      detachedElements = new ArrayList<>();
   }


   @Override
   public QuestionBlock<?> findRoot()
   {
      // A block with no parent is its own root.
      if (getParent() == null)
         return this;
      return super.findRoot();
   }


   /**
    * The checks run cheapest first: identity, class, Item's fields, children in order, text, then
    * heading. checkSpelling reaches only the children; the text is compared with equals.
    */
   @Override
   public boolean isEqualTo(Object o, boolean checkSpelling)
   {
      if (this == o)
         return true;
      if (o == null || getClass() != o.getClass())
         return false;
      if (!super.isEqualTo(o, checkSpelling))
         return false;
      QuestionBlock<?> that = (QuestionBlock<?>) o;
      if (!elementsEqual(that, checkSpelling))
         return false;
      if (!text.equals(that.text))
         return false;
      // Headings are compared with collation, not exact characters.
      return Messages.equalsCollated(heading, that.heading);
   }


   private boolean elementsEqual(QuestionBlock<?> that, boolean checkSpelling)
   {
      // Order matters: children must be equal position by position.
      if (elements.size() != that.elements.size())
         return false;
      for (int i = 0; i < elements.size(); i++)
      {
         Item<?> this_element = elements.get(i);
         Item<?> that_element = that.elements.get(i);
         if (!this_element.isEqualTo(that_element, checkSpelling))
            return false;
      }
      return true;
   }


   void addFooter()
   {
      // The footer is attached after it is added, so it is the last entry and is counted by
      // getChildCount().
      footer = new EndOfQuestionBlockElement();
      elements.add(footer);
      footer.setParent(this, false);
   }


   /**
    * The element is not attached, and no change is marked or sent.
    */
   public void addDetached(Item<?> element)
   {
      detachedElements.add(element);
   }
   

   /**
    * The text in the block's default language, the value toString prefers over the heading.
    */
   public String getQuestionText()
   {
      return getTextFor(getDefaultLanguage());
   }


   public String getTextFor(Language language)
   {
      return text.getText(language);
   }


   public void setTextIn(Language language, String newText)
   {
      updateTextIn(language, newText, true);
   }


   /**
    * type false sets the text without marking the block changed.
    */
   public void updateTextIn(Language language, String newText, boolean type)
   {
      text.setText(language, newText);
      if (type)
         markChanged();
   }


   /** Deletes the stored block record, where {@link Item#delete()} deletes a question's. */
   @Override
   public void delete()
   {
      if (getDbId() != null && (getParent() == null || !getParent().getElements().contains(this)))
         QuestionBlock3.load(getDbId()).delete();
   }

   /** Whether this block is a plain question block, the kind {@link #asQuestionBlock()} returns. */
   @Override
   public boolean isQuestionBlock()
   {
      return asQuestionBlock() != null;
   }


   public String getHeading()
   {
      return heading;
   }


   public void setHeading(String newHeading)
   {
      setHeadingAndRefresh(newHeading, true);
   }


   /**
    * With type false the heading is stored without marking the block changed; no notification is
    * sent in either case.
    */
   public void setHeadingAndRefresh(String newHeading, boolean type)
   {
      heading = newHeading;
      if (type)
         markChanged();
   }


   @Override
   public String toString()
   {
      String text = getTextFor(getDefaultLanguage());
      // A non-blank question text wins over the heading; a blank heading falls back to the
      // localized placeholder.
      if (!Stuff.isNullOrBlank(text, true))
         return text;
      return Stuff.blankToDefault(heading, Messages.getString("abstractquestionblock.noheading")); //$NON-NLS-1$
   }


   /**
    * Runs after Item's attach handling, so the catalog hears about this block, and about each
    * child of a closed block, once the new parent is known.
    */
   @Override
   protected void onAttach(QuestionBlock<?> sub)
   {
      super.onAttach(sub);
      refreshElements();
   }


   private void refreshElements()
   {
      // root holds the direct parent, null for a block without one, and is passed to every
      // notification below.
      QuestionBlock<?> root = getParent();
      SurveyContext.notifyChange(this, root);
      for (int i = 0; i < getChildCount(); i++)
      {
         Item<?> element = getElement(i);
         // Only closed blocks send per-element notifications and recurse into nested containers;
         // an open block notifies only itself.
         if (!isOpen())
         {
            getCatalog().notifyChange(this, root, element, 1, 32, 2, 4);
            // Nested containers repeat the walk for their own children, so one refresh reaches the
            // whole closed subtree.
            if (element.isContainer())
               element.asBlockContainer().refreshElements();
         }
      }
   }


   @Override
   public void refresh()
   {
      refreshElements();
   }
   
   
   /**
    * Formula markup is rendered only for a non-blank name; a blank one is returned as it is.
    */
   @Override
   public String getDisplayName()
   {
      String string = toString();
      if (!Stuff.isNullOrBlank(string, true))
         return MathQuestionEditor.renderFormulas(string, true);
      return string;
   }


   /**
    * Always the full nested list with containers, since collectElements is asked for them, so the
    * open-block shortcut never applies here.
    */
   public List<Item<?>> getVisibleElements()
   {
      return collectElements(true);
   }


   /**
    * Pre-order walk: each entry is followed by the entries of a nested container. Example: [q1,
    * sub[q2, F2], F1] gives q1, sub, q2, F2, F1, where F1 and F2 are footers.
    */
   public List<Item<?>> collectElements(boolean withContainers)
   {
      List<Item<?>> result = new ArrayList<>();
      // Closed blocks, or callers asking for containers, get the full nested list. Otherwise an
      // open block shows only its first entry.
      if (!isOpen() || withContainers)
         for (int i = 0; i < getChildCount(); i++)
         {
            Item<?> element = getElement(i);
            result.add(element);
            if (element.isContainer())
            {
               QuestionBlock<?> block = element.asBlockContainer();
               if (block != null)
                  result.addAll(block.collectElements(withContainers));
            }
         }
      else if (getChildCount() > 0)
         result.add(getElement(0));
      return result;
   }


   /**
    * Counts the whole nested list, so containers, footers and nested entries each count once.
    */
   public int getVisibleCount()
   {
      return getVisibleElements().size();
   }
   

   public int indexOfElement(Item<?> element)
   {
      // Each of these three returns only the index half of locateElement, so -1 means not found.
      return locateElement(element, 0)[0];
   }


   /**
    * delta -1 differs from indexOfElement only in a flattened block, where a direct match reports
    * position 0.
    */
   public int indexOfElementAt(Item<?> element)
   {
      return locateElement(element, -1)[0];
   }


   /**
    * delta 1 maps a direct match in a flattened block to getChildCount() - 2.
    */
   public int indexOfElementAfter(Item<?> element)
   {
      return locateElement(element, 1)[0];
   }


   /**
    * @return { index, -1 } if element was found, otherwise { -1, number of elements searched }
    */
   protected int[] locateElement(Item<?> element, int delta)
   {
      // offset counts every entry searched, including nested ones, so a caller one level up can
      // skip past a whole sub-block when the element is not found inside it.
      int index = -1, offset = 0;
      // Example with no block flattened: in [a, sub[b, c], d], looking for c puts a at 0 and sub
      // at 1, the sub-block finds c at 1, so 1 + 1 + 1 = 3. Looking for d, the sub-block misses
      // after 2 entries, index becomes 1 + 2 = 3, and d lands at 4, its flat pre-order position.
      for (Item<?> ebe : elements)
      {
         index++;
         if (ebe == element)
         {
            // In a flattened block, a negative delta maps a match to the first position and a
            // positive delta to the one before the last; zero keeps the real index.
            if (isFlattened())
            {
               if (delta < 0)
                  return new int[] { 0, -1 };
               if (delta > 0)
                  return new int[] { getChildCount() - 2, -1 };
            }
            return new int[] { index, -1 };
         }
         offset++;
         // Only entries for which isSubBlock is true are searched inside; any other entry counts
         // as one, whatever it holds.
         if (ebe.isSubBlock())
         {
            int[] indexes = ebe.asSubBlock().locateElement(element, delta);
            offset += indexes[1];
            // Not found in the sub-block: all its searched entries are added so later indexes
            // count past them.
            if (indexes[0] == -1)
               index += indexes[1];
            else
            {
               if (isFlattened())
               {
                  if (delta < 0)
                     index += 0;
                  if (delta > 0)
                     index += getChildCount() - 2;
               }
               // A nested match sits one past this block's own counter, plus its index inside the
               // sub-block.
               index += indexes[0] + 1;
               return new int[] { index, -1 };
            }
         }
      }
      // Not found: the -1 marks the miss and offset tells the caller how many entries were passed.
      return new int[] { -1, offset };
   }


   /**
    * Raw list index: hidden entries and the footer count, and an index out of range throws from
    * ArrayList.
    */
   @Override
   public Item<?> getElement(int index)
   {
      return elements.get(index);
   }


   @Override
   public Item<?> getChild(int index)
   {
      return getElement(index);
   }


   /**
    * A block is open when it has no footer element closing its list of elements.
    */
   public boolean isOpen()
   {
      return footer == null;
   }


   /**
    * Hidden entries are skipped without being counted. Example: with [h, a, b] and h hidden in
    * visibleFor, index 1 returns b.
    */
   public Item<?> getElementAt(int index, int visibleFor)
   {
      int count = 0;
      for (Item<?> element : elements)
      {
         if (!element.isVisibleFor(visibleFor))
            continue;
         if (count == index)
            return element;
         count++;
      }
      // Reached when fewer than index + 1 entries are visible in that mode; the message always
      // reports size 0 whatever the real count is.
      throw new ArrayIndexOutOfBoundsException("size: 0, index: " + index);
   }


   /**
    * Includes the footer and entries hidden in any mode, unlike countElementsWith.
    */
   @Override
   public int getChildCount()
   {
      return elements.size();
   }


   /**
    * Counts only direct children visible in the mode, the footer whenever it is visible.
    */
   public int countElementsWith(int visibleFor)
   {
      int result = 0;
      for (Item<?> element : elements)
         if (element.isVisibleFor(visibleFor))
            result++;
      return result;
   }


   /**
    * Unlike countElementsWith, this walks the whole nested list, so entries of sub-blocks and the
    * containers themselves are counted too.
    */
   public int countMatching(int visibleFor, boolean countDescriptions)
   {
      int result = 0;
      for (Item<?> element : getVisibleElements())
      {
         // With countDescriptions false, only explanation elements are counted.
         if (!countDescriptions && !element.isExplanation())
            continue;
         if (element.isVisibleFor(visibleFor))
            result++;
      }
      return result;
   }


   /**
    * A block is never written as a single Frage; both conversions throw.
    */
   @Override
   public Frage createFrage(QuestionBlock3 block, int index)
   {
      throw new UnsupportedOperationException("this does not represent a Frage");
   }


   @Override
   public int writeToFrage(QuestionBlock3 block, Frage frage, int position)
   {
      throw new UnsupportedOperationException("this does not represent a Frage");
   }


   /**
    * @param questionBlock
    * @param output
    * @return true, once questionBlock is reached or false if it just continues
    */
   public boolean collectBefore(QuestionBlock2 questionBlock, List<AbstractQuestion> output)
   {
      // An orphaned block is never reported as reached.
      if (questionBlock.isOrphan())
         return false;
      // The target's getBlockLevel() value is used as the page bound pageIndex.
      return collectBeforeIndex(questionBlock, questionBlock.getBlockLevel(), output);
   }


   /** collects the questions before questionBlock whose page number is below pageIndex into output */
   public boolean collectBeforeIndex(QuestionBlock2 questionBlock, int pageIndex, List<AbstractQuestion> output)
   {
      if (output == null)
         throw new IllegalArgumentException("Output may not be null!");
      for (int i = 0; i < getChildCount(); i++)
      {
         Item<?> element = getElement(i);
         // Returns as soon as the target is reached, so output holds only the questions in
         // document order before it, including those in earlier sub-blocks.
         if (element.equals(questionBlock))
         {
            LOGGER.log(Level.FINE, "Reached questionBlock");
            return true;
         }

         if (element.isQuestion()) {
            AbstractQuestion question = element.asQuestion();
            // Strictly below: questions on page pageIndex itself are not collected.
            if (question.getCatalogPage() < pageIndex) {
               if (LOGGER.isLoggable(Level.FINE))
                  LOGGER.log(Level.FINE, "Adding " + element);
               output.add(question);
            }
         }
         else if (element.isSubBlock()) {
            QuestionBlock2 sub = element.asSubBlock();
            LOGGER.log(Level.FINE, "Descending to questionBlock");
            // A true result from a sub-block means the target was found there, so the search stops
            // at every level.
            if (sub.collectBeforeIndex(questionBlock, pageIndex, output))
               return true;
         }
      }
      return false;
   }


   /**
    * Base blocks are not flattened; a subclass returning true changes the positions locateElement
    * reports for matches.
    */
   public boolean isFlattened()
   {
      return false;
   }

   
   /**
    * Walks the whole nested list; a null from asQuestion and questions whose isLinked is false are
    * skipped.
    */
   final List<AbstractQuestion<?>> getActiveQuestions()
   {
      List<AbstractQuestion<?>> result = new ArrayList<>();
      for (Item<?> element : getVisibleElements())
      {
         AbstractQuestion<?> abstractQuestion = element.asQuestion();
         if (abstractQuestion == null)
            continue;
         if (!abstractQuestion.isLinked())
            continue;
         
         // A scaled question with a secondary scale adds two entries: the question and then its
         // default plan value.
         if (abstractQuestion.isScaled())
         {
            Question question = abstractQuestion.asScaled();
            if (question.hasSecondaryScale())
            {
               result.add(question);
               result.add(question.getSecondaryQuestion());
               continue;
            }
         }
         
         result.add(abstractQuestion);
      }
      return result;
   }


   /**
    * @return the questions of the visible value elements that are marked hidden
    */
   public final @NotNull List<AbstractQuestion<?>> getRequiredQuestions()
   {
      List<AbstractQuestion<?>> result = new ArrayList<>();
      for (Item<?> element : getVisibleElements())
      {
         // Only value elements are looked at, and their asQuestion result is used without a null
         // check.
         if (!element.isValueElement())
            continue;
         AbstractQuestion<?> valueElement = element.asQuestion();
         if (valueElement.isHidden())
            result.add(valueElement);
      }
      return result;
   }

   /**
    * Every value element at any depth, in document order.
    */
   public List<AbstractQuestion<?>> getAllQuestions()
   {
      return collectQuestions(true);
   }
   
   /**
    * With withContainers false on an open block, only the first entry is looked at, so the result
    * holds at most one question.
    */
   public List<AbstractQuestion<?>> collectQuestions(boolean withContainers)
   {
      List<AbstractQuestion<?>> result = new ArrayList<>();
      for (Item<?> element : collectElements(withContainers))
      {
         if (!element.isValueElement())
            continue;
         result.add(element.asQuestion());
      }
      return result;
   }


   /**
    * Because getVisibleElements is flattened, sub-blocks at every depth are returned, each outer
    * one before those it contains.
    */
   public List<QuestionBlock2> getSubBlocks()
   {
      return StreamEx.of(getVisibleElements())
         .filter(Item::isSubBlock)
         .map(Item::asSubBlock)
         .toList();
   }


   /**
    * Collects the questions at any depth whose isFiltered is true.
    */
   public List<AbstractQuestion> getOpenQuestions()
   {
      List<AbstractQuestion> result = new ArrayList<>();
      for (Item<?> ebe : getVisibleElements())
      {
         if (!ebe.isQuestion())
            continue;
         AbstractQuestion abstractQuestion = ebe.asQuestion();
         if (abstractQuestion.isFiltered())
            result.add(abstractQuestion);
      }
      return result;
   }


   /**
    * add newElement to the end of this block. The added element may not be a footer!!!
    * @param newElement
    */
   public void addLast(Item<?> newElement)
   {
      // On a closed block the last entry is the footer, so the new element goes just before it.
      int position = getChildCount();
      if (!isOpen())
         position--;
      insertElement(newElement, position, 0);
   }


   /**
    * @param newElement may not be null!
    * @param index at which to insert newElement. May be -1 to add the element at the last valid position.
    */
   public void insertElement(Item<?> newElement, int index, int mode)
   {
      // The change is marked before anything else, as in the other editing methods.
      markChanged();
      // A position counted among the entries visible in mode becomes a raw list index; -1 skips
      // the translation and means the last valid position.
      if (index != -1)
         index = findIndexForPosition(index, mode);
      // A closed block keeps its footer as the last entry, so positions past getChildCount() - 1
      // are pulled back in front of it. Example: 3 entries with footer, index 5 becomes 2, so the
      // footer stays last.
      if ((index == -1) || (index > 0) && (index > getChildCount() - (isOpen() ? 0 : 1)))
         index = getChildCount() - (isOpen() ? 0 : 1);
      // The element stops being detached once it is inserted into this block.
      elements.add(index, newElement);
      detachedElements.remove(newElement);
      // Open blocks get neither this catalog notification nor notifyChanged; only the attach step
      // runs for them.
      if (!isOpen())
         getCatalog().notifyChange(this, getParent(), newElement, 1, 32, 2, 256, 512, 4);
      // The catalog is notified before the element is attached, so listeners see the insertion
      // before attachment side effects run.
      newElement.onAttach(this);
      if (!isOpen())
         notifyChanged();
   }


   /**
    * detached true gives the element a detached position of level, false clears it; the element
    * stays where it is. Unlike insertElement, the catalog and the views are told whether or not
    * the block is open.
    */
   public void updateElement(Item<?> updatedElement, boolean detached, int level)
   {
      markChanged();
      if (detached)
         updatedElement.setDetachedPosition(level);
      else
         updatedElement.clearDetached();
      getCatalog().notifyChange(this, updatedElement, 1, 32, 2, 256, 512, 4);
      
      notifyChanged();
   }


   public void resolvePageBreaks()
   {
      QuestionBlock<?> root = null;
      // The walk always starts at the root, so calling this on any block repairs the whole tree.
      QuestionBlock<?> start = findRoot();
      // repeat until no further element has to be changed
      while (true)
      {
         // Both maps are rebuilt on every pass because each removal shifts the positions recorded
         // before; the loop ends on the first pass that removes nothing.
         final HashMap<Integer, SimpleEntry<QuestionBlock, Integer>> pageStops = new HashMap<>();
         final HashMap<PageBreakScope, HashMap<Integer, SimpleEntry<QuestionBlock, Integer>>> pageGroups = new HashMap<>();
         // Counting starts at 0 for the root.
         collectPageStops(start, pageStops, pageGroups, 0);
         if (!applyPageFixes(pageStops, pageGroups))
            break;
      }
   }


   /**
    * collects the positions of all page breaks and distance elements in block
    * 
    * @param block the block to scan
    * @param pageStops the distance elements, with their position as key
    * @param pageGroups a map of maps. First layer is the scope, secondary key is the position. For the scope: see {@link PageBreakItem}
    * @param absolutePositionOnPage the position to continue counting from
    * @return the position counter after scanning block
    */
   private int collectPageStops(QuestionBlock<?> block, final HashMap<Integer, SimpleEntry<QuestionBlock, Integer>> pageStops,
         final HashMap<PageBreakScope, HashMap<Integer, SimpleEntry<QuestionBlock, Integer>>> pageGroups,
         int absolutePositionOnPage)
   {
      // A locked sub-block takes one position of its own, so elements either side of it are never
      // seen as adjacent.
      if (block != findRoot() && block.isLocked())
         absolutePositionOnPage++;
      // The raw list is walked, so hidden entries take positions as well.
      for (Item<?> element : block.getElements())
      {
         // A nested container goes on with the same counter, so positions run across block
         // borders.
         if (element.isBlockContainer())
            absolutePositionOnPage = collectPageStops(element.asBlockContainer(), pageStops, pageGroups, absolutePositionOnPage);
         else
         {
            // Each marker takes a position of its own; other entries move the counter only when
            // getType() is non-null, so markers separated only by typeless entries still count as
            // adjacent.
            PageBreakItem pageBreak = element.getPageBreakItem();
            if (pageBreak != null)
            {
               HashMap<Integer, SimpleEntry<QuestionBlock, Integer>> group = pageGroups.computeIfAbsent(pageBreak.getScope(), (key) -> new HashMap<>());
               // The parent and the element's position in it for mode 4 are recorded so
               // applyPageFixes can fetch the element again through getElement.
               SimpleEntry<QuestionBlock, Integer> pair = new SimpleEntry<>(element.getParent(), element.getParent().indexOfElementIn(element, 4));
               // Page breaks are keyed by position within their scope, so only breaks of the same
               // scope are compared for adjacency.
               group.put(absolutePositionOnPage++, pair);
            }
            else if (element.isDistance())
            {
               SimpleEntry<QuestionBlock, Integer> pair = new SimpleEntry<>(element.getParent(), element.getParent().indexOfElementIn(element, 4));
               pageStops.put(absolutePositionOnPage++, pair);
            }
            else if (element.getType() != null)
               absolutePositionOnPage++;
         }
      }
      return absolutePositionOnPage;
   }


   /** 
    * @return true if any element was changed
    */
   private boolean applyPageFixes(final HashMap<Integer, SimpleEntry<QuestionBlock, Integer>> pageStops,
         final HashMap<PageBreakScope, HashMap<Integer, SimpleEntry<QuestionBlock, Integer>>> pageGroups)
   {
      boolean changed = false;
      List<Item<?>> stack = new ArrayList<>();
      // -2 keeps the first key from ever matching last + 1, since keys start at 0.
      int last = -2;
      // Adjacency is checked on consecutive keys, so the keys are visited in ascending order. When
      // two markers are adjacent, the earlier one is collected.
      for (Integer page : StreamEx.of(pageStops.keySet()).sorted().toList())
      {
         // Example: distance keys 3, 4 and 7: at 4 the entry at 3 is collected; 7 follows 4 with a
         // gap, so nothing more is collected.
         if (last == page - 1)
            stack.add(pageStops.get(last).getKey().getElement(pageStops.get(last).getValue()));
         last = page;
      }
      for (Entry<PageBreakScope, HashMap<Integer, SimpleEntry<QuestionBlock, Integer>>> itGroup : pageGroups.entrySet())
      {
         HashMap<Integer, SimpleEntry<QuestionBlock, Integer>> group = itGroup.getValue();
         last = -2;
         for (Integer page : StreamEx.of(group.keySet()).sorted().toList())
         {
            // Within one scope the earlier of two adjacent breaks is collected; a break that is
            // not adjacent is still collected when its recorded position in its parent is 0, the
            // place validateElement refuses before insertion.
            if (last == page - 1)
               stack.add(group.get(last).getKey().getElement(group.get(last).getValue()));
            else if (isFirstPosition(group.get(page).getValue()))
               stack.add(group.get(page).getKey().getElement(group.get(page).getValue()));
            last = page;
         }
      }
      // changed is true exactly when something was collected; an element named in both maps is
      // removed from its parent only once.
      if (!stack.isEmpty())
         changed = true;
      for (Item<?> candidate : StreamEx.of(stack).distinct().toList())
         candidate.getParent().removeElement(candidate);
      return changed;
   }


   public void addBeforeEnd(Item<?> new2)
   {
      // Same footer rule as addLast, but the element is placed directly, without markChanged or
      // change notifications.
      int position = getChildCount();
      if (!isOpen())
         position--;
      elements.add(position, new2);
      // The detached list is left as it is, unlike in insertElement.
      new2.setParent(this, false);
   }


   /**
    * The live list, not a copy: callers that change it skip markChanged and all notifications.
    */
   public ArrayList<Item<?>> getElements()
   {
      return elements;
   }


   /** Whether the block holds exactly one question. */
   public boolean isSingleQuestion()
   {
      return getAllQuestions().size() == 1;
   }


   /** The block's only question, see {@link #isSingleQuestion()}. */
   public AbstractQuestion<?> getSingleQuestion()
   {
      // With no question the get throws IndexOutOfBoundsException; with several, the first in
      // document order is returned.
      return getAllQuestions().get(0);
   }


   /** returns the index that was removed */
   public int removeElement(Item<?> selected)
   {
      markChanged();
      // Throws if selected is not in this block, since indexOf returns -1.
      int index = elements.indexOf(selected);
      elements.remove(index);
      // Order: taken out of the list, detached from this block, then the catalog and the views are
      // told; the raw index is returned.
      selected.detachFrom(this);
      getCatalog().notifyChange(this, selected, 1, 32, 2, 256, 512, 4);
      notifyChanged();

      return index;
   }


   public void copyQuestionInto(final QuestionBlock2 target, SubHeadingQuestion sub)
   {
      Language language = sub.getDefaultLanguage();
      String heading = sub.getText(language);
      // The expanded state is copied even when the heading is blank and no text is copied.
      target.setExpanded(sub.isExpanded());

      // Texts are copied only when the default-language heading is not blank; other languages with
      // blank text are skipped.
      if (!Stuff.isNullOrBlank(heading, true))
      {
         target.setHeading(heading);
         target.setTextIn(language, heading);
         target.setDescriptionFor(language, sub.getDescription(language));
         target.setTooltipFor(language, sub.getTooltip(language));
         for (Language otherLanguage : ((Item<?>) sub).getOtherLanguages())
         {
            heading = sub.getText(otherLanguage);
            if (!Stuff.isNullOrBlank(heading, true))
            {
               target.setTextIn(otherLanguage, heading);
               target.setDescriptionFor(otherLanguage, sub.getDescription(otherLanguage));
               target.setTooltipFor(otherLanguage, sub.getTooltip(otherLanguage));
            }
         }
      }
      // Last, sub's detached position is cleared and the catalog and views are told through
      // updateElement.
      updateElement(sub, false, 0);
   }


   public void moveElementsInto(QuestionBlock2 target, List<? extends Item<?>> candidates)
   {
      // Every entry between the first and last candidate is scanned, so distance and page-break
      // elements inside that range move along with them even if not requested.
      int start = elements.indexOf(candidates.get(0));
      // candidates must be non-empty, with its first and last entries in this list, since the scan
      // runs between their positions. Example: [s, a, d, b] with candidates [s, b] and d a
      // distance element gives found [s, d, b]; s is a sub-heading, so its texts are copied, then
      // d and b are moved with position arguments 1 and 2.
      int end = elements.indexOf(candidates.get(candidates.size() - 1));
      List<Item<?>> found = new ArrayList<>();
      for (int i = start; i <= end; i++)
      {
         Item<?> candidate = elements.get(i);
         if (candidates.contains(candidate) || candidate.isDistance() || candidate.isPageBreak())
            found.add(candidate);
      }
      for (int i = 0; i < found.size(); i++)
      {
         Item<?> candidate = found.get(i);
         // A leading sub-heading is not moved; its texts, description and tooltip are copied into
         // target instead, and it is taken out of this block.
         if (i == 0 && candidate.isSubHeadingType())
            copyQuestionInto(target, candidate.asSubHeading());
         else
            candidate.moveInto(target, i, false, 0);
      }
   }


   public boolean isContiguousWith(List<Item<?>> requested, int mode)
   {
      // Example: [a, h, b] with requested [a, b] is contiguous when h is hidden in mode and not
      // contiguous when h is visible.
      int start = elements.indexOf(requested.get(0));
      int end = elements.indexOf(requested.get(requested.size() - 1));
      // Entries hidden in this mode are ignored, so only visible entries must all be in requested.
      for (int i = start; i <= end; i++)
      {
         Item<?> check = elements.get(i);
         if (check.isVisibleFor(mode))
            if (!requested.contains(check))
               return false;
      }
      return true;
   }


   /**
    * The footer is passed as the changed element and this block as its container; on an open block
    * the footer is null.
    */
   private void notifyChanged()
   {
      SurveyContext.notifyChange(footer, this);
   }


   public boolean isBlockType()
   {
      return true;
   }


   /**
    * @return a String specifying the number of elements that are included in this element
    */
   public String getEndText()
   {
      // The footer is one of the counted entries, so one is subtracted. Example: 4 visible entries
      // including the footer report 3 elements.
      int elementCount = countElementsWith(SurveyContext.getSelectedIndex()) - 1;
      String elementUnit;
      // Zero and two or more take the plural text; only exactly one takes the singular.
      if (elementCount != 1)
         elementUnit = Messages.getString("abstractquestionblock.endofqbtext", elementCount, Messages.getString("abstractquestionblock.element.plural"), //$NON-NLS-1$ //$NON-NLS-2$
            getDisplayName());
      else
      {
         elementUnit = Messages.getString("abstractquestionblock.endofqbtext", elementCount, Messages.getString("abstractquestionblock.element.singular"), //$NON-NLS-1$ //$NON-NLS-2$
            getDisplayName());
      }
      return elementUnit;
   }


   /**
    * The whole block is searched, since excludeChild is null, and parent blocks are not.
    */
   public AbstractQuestion<?> resolveQuestion(AbstractQuestion<?> source)
   {
      // Visible elements are searched only when source belongs to a different catalog.
      return findQuestionIn(source, null, !getCatalog().equals(source.getCatalog()));
   }


   /**
    * searches this block up to lastChild, then continues in the parent blocks
    */
   protected AbstractQuestion<?> resolveQuestionFrom(AbstractQuestion<?> source, Item<?> lastChild, boolean searchVisibleElements)
   {
      // Example: in [q1, sub[q2, x], q3], called on sub with lastChild x, q2 is checked, then the
      // parent checks q1 and stops at sub, so q3 is never reached: only earlier questions are
      // found.
      AbstractQuestion<?> result = findQuestionIn(source, lastChild, searchVisibleElements);
      if (result == null)
      {
         QuestionBlock<?> parent = getParent();
         if (parent != null)
            result = parent.resolveQuestionFrom(source, this, searchVisibleElements);
      }
      return result;
   }


   /**
    * @param excludeChild may be null
    */
   public AbstractQuestion<?> findQuestionIn(AbstractQuestion<?> source, Item<?> excludeChild, boolean searchVisibleElements)
   {
      for (Item<?> element : getElements())
      {
         // The search stops at excludeChild, so only entries before it are checked;
         // resolveQuestionFrom then goes on to the parent.
         if (element.equals(excludeChild))
            return null;
         if (element.isSubBlock())
         {
            // excludeChild is handed down too; if it lies inside the sub-block, that search ends
            // there and this loop goes on with the next entry.
            AbstractQuestion<?> result = element.asSubBlock().findQuestionIn(source, excludeChild, searchVisibleElements);
            if (result != null)
               return result;
         }
         else if (element.isValueElement())
         {
            AbstractQuestion<?> question = element.asQuestion();
            if (question.isSameAs(source, searchVisibleElements))
               return question;
         }
      }
      return null;
   }


   public String validateElement(Item<?> newElement, int newIndex, boolean limitScope, int mode)
   {
      // maxIndex is one past the last visible entry, and noElementAt rejects that position.
      int maxIndex = countElementsWith(mode);
      // The checks run in order and the first failure gives the message: first position, position
      // past the end, a matching marker after, one before, then the validation-block rule; null
      // allows the insertion.
      if (newElement.isPageBreak())
      {
         // No page break is allowed at position 0 of a block.
         if (isFirstPosition(newIndex))
            return Messages.getString("abstractqb.er.firstelementmustnotbepagebreak"); //$NON-NLS-1$
         String nAAE = noElementAt(maxIndex, newIndex);
         if (nAAE != null)
            return nAAE;
         if (hasConflictAfter(QuestionType2.PAPER_PAGE_BREAK, newIndex, mode, limitScope, newElement))
            return Messages.getString("abstractqb.er.notwosucceedingpagebreaks"); //$NON-NLS-1$
         if (hasConflictBefore(QuestionType2.PAPER_PAGE_BREAK, newIndex, mode, limitScope, newElement))
            return Messages.getString("abstractqb.er.notwosucceedingpagebreaks"); //$NON-NLS-1$
         if (isValidationBlock())
            return Messages.getString("abstractqb.er.nopagebreaksinvalidationblock"); //$NON-NLS-1$
      }
      else if (newElement.isDistance())
      {
         String nAAE = noElementAt(maxIndex, newIndex);
         if (nAAE != null)
            return nAAE;
         if (hasConflictAfter(QuestionType2.PAPER_DISTANCE, newIndex, mode, limitScope, newElement))
            return Messages.getString("abstractqb.er.notwosucceedingdistanceelements"); //$NON-NLS-1$
         if (hasConflictBefore(QuestionType2.PAPER_DISTANCE, newIndex, mode, limitScope, newElement))
            return Messages.getString("abstractqb.er.notwosucceedingdistanceelements"); //$NON-NLS-1$
      }
      else if (newElement.isSubBlock() && !newElement.asSubBlock().isOpen() && isValidationBlock())
         return Messages.getString("abstractqb.er.nosubblocksinvalidationblock"); //$NON-NLS-1$
      // Other elements, and open sub-blocks even in validation blocks, pass without checks.
      return null;
   }


   /**
    * Base blocks are not validation blocks, so the page-break and closed-sub-block rules of
    * validateElement never fire for them.
    */
   public boolean isValidationBlock()
   {
      return false;
   }


   /**
    * Only the exact position maxIndex is rejected; larger positions are not checked here.
    */
   private String noElementAt(int maxIndex, int index)
   {
      return (maxIndex == index) ? Messages.getString("abstractqb.er.noelementatthisposition") : null; //$NON-NLS-1$
   }


   private boolean isFirstPosition(int index)
   {
      return index == 0;
   }


   /**
    * @param type
    * @param activeIndex
    * @param mode the mode describing the current view mode
    * @param limitScope when set to true, newPageBreak itself also counts as a conflicting entry
    * @param newPageBreak
    */
   public boolean hasConflictAfter(QuestionType2 type, int activeIndex, int mode, boolean limitScope, Item<?> newPageBreak)
   {
      // Only distance and page-break types are supported; any other type throws.
      if (!type.equals(QuestionType2.PAPER_DISTANCE) && !type.equals(QuestionType2.PAPER_PAGE_BREAK))
         throw new IllegalArgumentException();

      // Looks for a marker right after activeIndex: for distance elements any layout marker, for
      // page breaks only a break of the same scope. The search looks into a following sub-block's
      // first visible entry, past a sub-block holding only its footer, and at the end of this
      // block into the parent; a locked block stops it with false.
      int maxIndex = countElementsWith(mode);
      LayoutMarker conflictingEntry = null;
      boolean isDistance = type.equals(QuestionType2.PAPER_DISTANCE);
      PageBreakScope scope = null;
      if (type.equals(QuestionType2.PAPER_PAGE_BREAK))
         scope = newPageBreak.getPageBreakItem().getScope();

      // if we are in the middle of this block ...
      if (activeIndex < maxIndex)
      {
         if (isDistance)
            // then check this element next
            conflictingEntry = getElement(activeIndex).getLayoutMarker();
         else
         {
            // A page break without a scope never conflicts with an entry of this block.
            if (scope == null)
               return false;
            conflictingEntry = getElement(activeIndex).getPageBreakItem();
            if (conflictingEntry != null && conflictingEntry.getPageBreakItem().getScope() != scope)
               conflictingEntry = null;
         }
      }
      // if there is no conflicting entry at this position ...
      // ... then check if there is a subblock there!
      if (conflictingEntry == null)
      {
         QuestionBlock<?> lastElement = getElement(activeIndex).asBlockContainer();
         if (lastElement != null)
            if (lastElement.countElementsWith(mode) > 1) // make sure there is an accessible element in it ...
            {
               // if this particular one is locked ...
               if (lastElement.isLocked())
                  return false;
               // ... then we take the first element in it the same thing it does below.
               Item<?> firstBlockChild = lastElement.getElementAt(0, mode);
               if (scope != null)
               {
                  conflictingEntry = firstBlockChild.getPageBreakItem();
                  if (conflictingEntry != null && conflictingEntry.getPageBreakItem().getScope() != scope)
                     conflictingEntry = null;
               }
               else
                  conflictingEntry = firstBlockChild.getLayoutMarker();
               if (conflictingEntry != null)
               {
                  // limitScope true means newPageBreak itself counts as a conflict. Otherwise
                  // finding the element being checked is not a conflict.
                  if (limitScope || (conflictingEntry != newPageBreak))
                     return true;
               }
            }
            else
            {
               if (lastElement.isLocked())
                  return false;
               QuestionBlock<?> parent = lastElement.getParent();
               // When a sub-block has only its footer, the check moves on to the entry that
               // follows it in the parent.
               int lastPosition = parent.indexOfElementIn(lastElement, mode) + 1;
               // Stops when the position after the footer-only sub-block lies past the parent's
               // raw child count.
               if (lastPosition > parent.getChildCount())
                  return false;
               Item<?> nextElement = parent.getElementAt(lastPosition, mode);
               if (scope != null)
               {
                  conflictingEntry = nextElement.getPageBreakItem();
                  if (conflictingEntry != null && conflictingEntry.getPageBreakItem().getScope() != scope)
                     conflictingEntry = null;
               }
               else
                  conflictingEntry = nextElement.getLayoutMarker();
               if (conflictingEntry != null)
               {
                  if (limitScope || conflictingEntry != newPageBreak)
                     return true;
               }
            }
      }
      else
      {
         if (limitScope || conflictingEntry != newPageBreak)
            return true;
      }

      // finally, if we were already at the last element of the current block,
      // explore the same thing again in the next higher block
      if (activeIndex == maxIndex - 1)
      {
         QuestionBlock<?> parent = getParent();
         if (parent == null)
            return false;
         int mappedIndex = parent.indexOfElementIn(this, mode);
         // Only when the parent has a visible entry after this block; that visible position is
         // turned into a raw index before getElement.
         if (parent.countElementsWith(mode) > mappedIndex + 1)
         {
            Item<?> nextElement = parent.getElement(parent.findIndexForPosition(mappedIndex + 1, mode));
            QuestionBlock<?> lastElement = nextElement.asBlockContainer();
            if (lastElement != null && lastElement.countElementsWith(mode) > 1)
            {
               if (lastElement.isLocked())
                  return false;
               Item<?> firstBlockChild = lastElement.getElementAt(0, mode);
               if (scope != null)
               {
                  conflictingEntry = firstBlockChild.getPageBreakItem();
                  if (conflictingEntry != null && conflictingEntry.getPageBreakItem().getScope() != scope)
                     conflictingEntry = null;
               }
               else
                  conflictingEntry = firstBlockChild.getLayoutMarker();
               if (conflictingEntry != null)
               {
                  if (limitScope || conflictingEntry != newPageBreak)
                     return true;
               }
               // A following container with visible content decides alone: no conflict at its
               // first entry means no conflict.
               return false;
            }
            if (scope != null)
            {
               conflictingEntry = nextElement.getPageBreakItem();
               if (conflictingEntry != null && conflictingEntry.getPageBreakItem().getScope() != scope)
                  conflictingEntry = null;
            }
            else
               conflictingEntry = nextElement.getLayoutMarker();
            if (conflictingEntry != null)
            {
               if (limitScope || (conflictingEntry != newPageBreak))
                  return true;
            }
         }
      }
      return false;
   }


   /**
    * @param type
    * @param activeIndex
    * @param mode the mode describing the current view mode
    * @param limitScope when set to true, newPageBreak itself also counts as a conflicting entry
    * @param newPageBreak
    */
   public boolean hasConflictBefore(QuestionType2 type, int activeIndex, int mode, boolean limitScope, Item<?> newPageBreak)
   {
      if (!type.equals(QuestionType2.PAPER_DISTANCE) && !type.equals(QuestionType2.PAPER_PAGE_BREAK))
         throw new IllegalArgumentException();

      // Mirrors hasConflictAfter: the entry before activeIndex, the last real entry of a container
      // there, or, at position 0, the entry before this block in its parent is compared under the
      // same marker and scope rules.
      boolean isDistance = type.equals(QuestionType2.PAPER_DISTANCE);
      PageBreakScope scope = null;
      if (type.equals(QuestionType2.PAPER_PAGE_BREAK))
         scope = newPageBreak.getPageBreakItem().getScope();
      LayoutMarker conflictingEntry = null;
      // Page breaks with no scope skip the direct check before activeIndex; only a neighbouring
      // container is checked.
      if (activeIndex > 0)
      {
         if (isDistance)
            conflictingEntry = getElement(activeIndex - 1).getLayoutMarker();
         else if (scope != null)
         {
            conflictingEntry = getElement(activeIndex - 1).getPageBreakItem();
            if (conflictingEntry != null && conflictingEntry.getPageBreakItem().getScope() != scope)
               conflictingEntry = null;
         }
         if (conflictingEntry == null)
         {
            Item<?> lastElement = getElement(activeIndex - 1);
            if (lastElement.isContainer())
            {
               QuestionBlock<?> questionBlock = lastElement.asBlockContainer();
               int maxIndex = questionBlock.countElementsWith(mode);
               // A container with under two visible entries holds only its footer, so the entry
               // before it in the parent is checked instead.
               if (maxIndex < 2)
               {
                  // A locked footer-only container stops the search; otherwise the entry before it
                  // in the parent is compared.
                  if (questionBlock.isLocked())
                     return false;
                  QuestionBlock<?> parent = questionBlock.getParent();
                  int lastPosition = parent.indexOfElementIn(questionBlock, mode);
                  // Nothing comes before a container that is first in its parent.
                  if (lastPosition == 0)
                     return false;
                  
                  Item<?> nextElement = parent.getElementAt(lastPosition - 1, mode);
                  if (scope != null)
                  {
                     conflictingEntry = nextElement.getPageBreakItem();
                     if (conflictingEntry != null && conflictingEntry.getPageBreakItem().getScope() != scope)
                        conflictingEntry = null;
                  }
                  else
                     conflictingEntry = nextElement.getLayoutMarker();
                  if (conflictingEntry != null)
                  {
                     if (limitScope || conflictingEntry != newPageBreak)
                        return true;
                  }
               }
               else
               {
                  // maxIndex - 2 skips the trailing footer and takes the last real element of the
                  // preceding container.
                  Item<?> lastBlockChild = questionBlock.getElementAt(maxIndex - 2, mode);
                  if (scope != null)
                  {
                     conflictingEntry = lastBlockChild.getPageBreakItem();
                     if (conflictingEntry != null && conflictingEntry.getPageBreakItem().getScope() != scope)
                        conflictingEntry = null;
                  }
                  else
                     conflictingEntry = lastBlockChild.getLayoutMarker();
                  if (conflictingEntry != null)
                  {
                     if (limitScope || conflictingEntry != newPageBreak)
                        return true;
                     return false;
                  }
               }
            }
         }
      }
      if ((conflictingEntry != null))
      {
         // For page breaks only a break of the same scope conflicts; a different scope ends the
         // check with false.
         if (scope != null)
         {
            if (conflictingEntry.getPageBreakItem().getScope() == scope)
            {
               if (limitScope || conflictingEntry != newPageBreak)
                  return true;
            }
            else
               return false;
         }
         else
         {
            if (limitScope || conflictingEntry != newPageBreak)
               return true;
            return false;
         }
      }
      // At the start of this block, the check moves to the entry just before this block in the
      // parent, unless this block is locked.
      if ((activeIndex == 0) && (conflictingEntry == null))
      {
         if (isLocked())
            return false;
         QuestionBlock<?> parent = getParent();
         if (parent == null)
            return false;
         int mappedIndex = parent.indexOfElementIn(this, mode);
         if (mappedIndex > 0)
         {
            // mappedIndex is a visible-mode position, so the previous entry is looked up in that mode.
            Item<?> previousElement = parent.getElementAt(mappedIndex - 1, mode);
            if (!previousElement.isContainer())
            {
               if (scope != null)
               {
                  conflictingEntry = previousElement.getPageBreakItem();
                  if (conflictingEntry != null && conflictingEntry.getPageBreakItem().getScope() != scope)
                     conflictingEntry = null;
               }
               else
                  conflictingEntry = previousElement.getLayoutMarker();
               if (conflictingEntry != null)
               {
                  if (limitScope || conflictingEntry != newPageBreak)
                     return true;
               }
            }
            else
            {
               QuestionBlock<?> questionBlock = previousElement.asBlockContainer();
               int maxIndex = questionBlock.countElementsWith(mode);
               // A preceding container holding only its footer ends the check without looking
               // further back.
               if (maxIndex < 2)
                  return false;
               Item<?> lastBlockChild = questionBlock.getElementAt(maxIndex - 2, mode);
               if (scope != null)
               {
                  conflictingEntry = lastBlockChild.getPageBreakItem();
                  if (conflictingEntry != null && conflictingEntry.getPageBreakItem().getScope() != scope)
                     conflictingEntry = null;
               }
               else
                  conflictingEntry = lastBlockChild.getLayoutMarker();
               if (conflictingEntry != null)
                  if (limitScope || conflictingEntry != newPageBreak)
                     return true;
            }
         }
         return false;
      }
      return false;
   }


   /**
    * Base blocks are unlocked. A locked block ends the conflict checks at its border and takes a
    * position of its own in collectPageStops.
    */
   public boolean isLocked()
   {
      return false;
   }


   public String getConflictMessage(@Nullable QuestionType2 type)
   {
      return null;
   }


   @Override
   public QuestionBlock<?> asBlockContainer()
   {
      return this;
   }


   @Override
   public boolean isContainer()
   {
      return true;
   }


   /**
    * Whether questions put into the block are required by default: not in a plain block; exam
    * parts and vignettes pass on their mandatory flag (see BaseQuestion).
    */
   public boolean isRequiredByDefault()
   {
      return false;
   }


   /**
    * @param element
    * @param index
    * @return new index of selected element
    */
   public int moveElement(Item<?> element, int index, int visibleMode)
   {
      // Both indices are raw list positions: the visible-mode position index is translated first,
      // so hidden entries between them are skipped over.
      int oldIndex = elements.indexOf(element), targetIndex = findIndexForPosition(index, visibleMode);
      // Removing the element first shifts every later entry down by one, so a target behind the
      // old position must be reduced to land where the caller asked; index is reduced too so the
      // returned visible position matches.
      if (oldIndex < targetIndex)
      {
         targetIndex--;
         index--;
      }
      // Nothing to move, so no change is marked and no notification is sent.
      if (oldIndex == targetIndex)
         return index;
      markChanged();
      // The removal is announced before the reinsertion so listeners see the element leave its old
      // place and then appear at the new one.
      elements.remove(oldIndex);
      Survey catalog = getCatalog();
      catalog.notifyChange(this, element, 1, 32, 2, 256, 512, 4);
      elements.add(targetIndex, element);
      catalog.notifyChange(this, getParent(), element, 1, 32, 2, 256, 512, 4);
      element.refresh();
      return index;
   }


   /**
    * Returns the raw index of the index-th visible entry, skipping over hidden entries before it.
    * Example: [h, a, b] with h hidden: index 1 skips h, counts a and returns 2 for b. An index
    * past the visible entries returns the list size.
    */
   public int findIndexForPosition(int index, int mode)
   {
      int count = 0, result = 0;
      for (Item<?> candidate : elements)
      {
         if (!candidate.isVisibleFor(mode))
            result++;
         else if (count == index)
            return result;
         else
         {
            result++;
            count++;
         }
      }
      return result;
   }


   /**
    * @return the position of element among the elements visible in mode, or -1
    */
   public int indexOfElementIn(Item<?> element, int mode)
   {
      // A hidden element has no visible position, so -1 is returned without searching.
      if (!element.isVisibleFor(mode))
         return -1;
      int count = 0;
      for (Item<?> candidate : elements)
      {
         // Matches with equals; hidden entries before the element are not counted.
         if (candidate.equals(element))
            return count;
         if (candidate.isVisibleFor(mode))
            count++;
      }
      return -1;
   }


   public int getDetachedCount()
   {
      return detachedElements.size();
   }


   public Item<?> getDetached(int i)
   {
      return detachedElements.get(i);
   }


   @Override
   public void updateLanguage(Language language)
   {
      // Item's own fields are renamed first, then the text, then every child, the footer included.
      super.updateLanguage(language);
      text.renameLanguage(language);
      for (Item<?> element : getElements())
         element.updateLanguage(language);
   }


   public abstract int getLevel();


   /**
    * A block is complete when every one of its elements is.
    */
   @Override
   public boolean isComplete()
   {
      // An empty block is complete, since no element fails.
      for (Item<?> element : elements)
         if (!element.isComplete())
            return false;
      return true;
   }


   @Override
   public boolean isCompleteIn(Language language)
   {
      // A block missing its text in the language is incomplete whatever its children are.
      if (isEmptyIn(language))
         return false;
      for (Item<?> element : elements)
         if (!element.isCompleteIn(language))
            return false;
      return true;
   }


   @Override
   public boolean isEmptyIn(Language language)
   {
      if (super.isEmptyIn(language))
         return true;
      return text.isMissing(language);
   }


   public String getHintFor(Language language)
   {
      return null;
   }


   @Override
   public boolean matchesFilter(Evaluation filter)
   {
      // The block's text is tried first, then each child, which searches its own subtree.
      if (text.containsMatch(filter))
         return true;
      for (Item<?> element : getElements())
         if (element.matchesFilter(filter))
            return true;
      return false;
   }


   @Override
   public boolean hasSpecialElement()
   {
      // Only direct children are asked; each one answers for its own contents.
      for (Item<?> element : getElements())
         if (element.hasSpecialElement())
            return true;
      return false;
   }


   @Nullable
   public final Item<?> findElementById(Long point)
   {
      // Depth-first in document order: an entry is compared before the contents of a nested
      // container, and the first match wins. With a null point nothing matches and the whole tree
      // is walked.
      for (Item<?> element : elements)
      {
         if (point != null && element.getInternalId() == point)
            return element;
         if (element.isContainer())
         {
            Item<?> result = element.asBlockContainer().findElementById(point);
            if (result != null)
               return result;
         }
      }
      return null;
   }
   

   /**
    * @return {@code true} if any element matches the given condition.
    */
   public boolean anyMatch(Predicate<Item<?>> condition)
   {
      for (Item<?> element : getElements())
      {
         // An entry is tested before its contents; only sub-blocks are entered, other containers
         // are tested as single entries.
         if (condition.test(element))
            return true;
         if (element.isSubBlock())
            if (element.asSubBlock().anyMatch(condition))
               return true;
      }
      return false;
   }
   
   
   public Grid getColumns()
   {
      return Grid.ONE;
   }


   /**
    * Whether the block lays its elements out in more than one column, see {@link #getColumns()}.
    */
   public boolean isMultiColumn()
   {
      return getColumns() != Grid.ONE;
   }


   /**
    * Whether any question in this block or its nested blocks fulfils the condition.
    */
   public boolean anyQuestionMatches(Predicate<AbstractQuestion<?>> condition)
   {
      // Only value elements reach the condition, found at any sub-block depth.
      return anyMatch(element -> element.isValueElement() && condition.test(element.asQuestion()));
   }


   /**
    * Whether any block nested in this block fulfils the condition.
    */
   public boolean anyBlockMatches(Predicate<QuestionBlock<?>> condition)
   {
      return anyMatch(element -> element.isBlock() && condition.test(element.asBlockContainer()));
   }


   /**
    * Whether the questions of the block show the block's name before their own, as the
    * questions of a battery do, see {@link #isAttachedToBlock()}.
    */
   public boolean isPrefixed()
   {
      return isAttachedToBlock();
   }
   

   public int getColumnCount()
   {
      // Example: this block has one column and its parent two, so 2 is returned.
      QuestionBlock<?> block = this;
      // Walks up from this block and returns the first column count other than one; returns 1 if
      // none is set.
      while (block != null)
         if (block.getColumns().getIntValue() != 1)
            return block.getColumns().getIntValue();
         else
            block = block.getParent();
      return 1;
   }


   /**
    * The possible answer codes, by plan code, of the questions in this block that are in every one
    * of the given channels; validity rules and filter formulas are checked against this map.
    */
   public Map<String, List<String>> toValidationMap(EnumSet<QuestionnaireChannel> channels)
   {
      return collectAnswersAll(channels);
   }


   /**
    * @return why this block cannot be deleted together with the given items, or null if it can.
    *         A block can go only when each of its nested blocks can.
    */
   public String checkDeletion(Collection<?> deleted)
   {
      // Only nested blocks are asked, one after another; the first reason found is returned, and a
      // block without nested blocks can always go.
      for (Item<?> element : elements)
      {
         if (!element.isBlockContainer())
            continue;
         String reason = element.asBlockContainer().checkDeletion(deleted);
         if (reason != null)
            return reason;
      }
      return null;
   }


   public boolean isKeepTogether()
   {
      return keepTogether;
   }


   public void setKeepTogether(boolean keepTogether)
   {
      // Only stores the flag: no change is marked and nothing is checked; the child blocks'
      // getGroupingConflict reports it.
      this.keepTogether = keepTogether;
   }
   

   public boolean hasGroupingConflict()
   {
      return getGroupingConflict() != null;
   }
   

   public String getGroupingConflict()
   {
      // Example: if the grandparent keeps together, the parent reports a conflict, so this block
      // does as well; this block's own keepTogether is not looked at.
      QuestionBlock<?> parent = getParent();
      if (parent != null)
      {
         // A conflict exists when any ancestor keeps its contents together, since the check
         // recurses up the parent chain.
         if (parent.getGroupingConflict() != null)
            return "Der übergenordnete Frageblock wird bereits zusammen gehalten.";
         if (parent.isKeepTogether())
            return "Der übergenordnete Frageblock wird bereits zusammen gehalten.";
      }
      return null;
   }
   

   public final Map<String, List<String>> collectAnswers(EnumSet<QuestionnaireChannel> tags, @NotNull Item<?> stopper)
   {
      return collectAnswersUpTo(tags, stopper);
   }
   
   
   public final Map<String, List<String>> collectAnswersAll(EnumSet<QuestionnaireChannel> tags)
   {
      return collectAnswersUpTo(tags, null);
   }
   
   
   private final Map<String, List<String>> collectAnswersUpTo(EnumSet<QuestionnaireChannel> tags, @Nullable Item<?> stopper)
   {
      // Example: a scaled question with plan code A, 5 steps and no refuse gives A -> 1..5; a
      // later element with the same code replaces that entry, as HashMap.put overwrites.
      Map<String, List<String>> result = new HashMap<>();
      
      for (Item<?> element : collectElements(true))
      {
         // Elements come from the flattened list in document order, so a stopper ends collection
         // at its position at any depth.
         if (stopper != null && stopper.equals(element))
            break;
         if (!element.isValueElement())
            continue;
         if (!element.getFlags().containsAll(tags))
            continue;
         AbstractQuestion<?> question = element.asQuestion();
         String planCode = question.getPlanValueOrCode();
         // Value elements without a plan value or code are skipped.
         if (planCode == null)
            continue;
         // Source lists give their values as they are, scaled questions give 1 to their step
         // count, and any other value element maps to an empty list.
         List<String> values = new ArrayList<>();
         if (question.hasSourceList())
            values.addAll(element.asSource().getSourceValues());
         else if (question.isScaled())
         {
            Question scaled = question.asScaled();
            DAnswerRange answer = scaled.getRange();
            values.addAll(buildRange(answer));
            // The secondary range is stored under scaled.getPlanCode(); the put of planCode that
            // follows wins if both codes are equal.
            if (scaled.hasSecondaryScale())
               result.put(scaled.getPlanCode(), buildRange(answer.getSecondary()));
         }
         result.put(planCode, values);
      }
      
      return result;
   }
   
   
   /**
    * @return the values 1 to the number of steps of answer, plus "-99" if answer can be refused
    */
   private List<String> buildRange(DAnswerRange answer)
   {
      // Example: 5 steps give "1" to "5"; with refuse allowed, "-99" is appended.
      List<String> result = IntStreamEx.range(1, 1 + answer.getSteps()).mapToObj(String::valueOf).toList();
      // IntStreamEx.toList() returns an ArrayList here, so add is supported.
      if (answer.hasRefuse())
         result.add("-99");
      // Zero steps give an empty range, leaving "-99" alone when refusing is allowed.
      return result;
   }


   /*
    * Other names under which the loader, the editors and the questions use the block.
    */

   /**
    * Before catalogs are loaded, the block filters registered for them are dropped; null drops
    * all of them.
    */
   public static void prepare(List<FragenkatalogQuestionCatalog> catalogs)
   {
      QuestionBlock2.removeFiltersByIds(catalogs);
   }


   /**
    * Adds the element at the end of the block, before its footer.
    */
   public void addElement(Item<?> element)
   {
      addLast(element);
   }


   /** See {@link #addLast(Item)}. */
   public void addItem(Item<?> element)
   {
      addLast(element);
   }


   /**
    * Visible position in mode, -1 when the element is absent or hidden, as from indexOfElementIn.
    */
   public int positionOf(Item<?> element, int mode)
   {
      return indexOfElementIn(element, mode);
   }


   /**
    * The single heading string, not the per-language text.
    */
   public String getName()
   {
      return getHeading();
   }


   /** A block's title is its heading. */
   public String getTitle()
   {
      return getHeading();
   }


   /** The area (project) of the block's catalog, null when the block is in no catalog. */
   public Area2 getArea()
   {
      Survey catalog = getCatalog();
      return catalog == null ? null : catalog.getCatalogKind();
   }


   public String getDisplayText()
   {
      return getDisplayName();
   }


   /**
    * The catalog owner, whereas getOwnerContext and getRootCatalog return getCatalog().
    */
   public Survey asSurvey()
   {
      return getCatalogOwner();
   }


   /**
    * The catalog the block belongs to, in which questions are looked up by the loader.
    */
   public Survey getOwnerContext()
   {
      return getCatalog();
   }


   public Survey getRootCatalog()
   {
      return getCatalog();
   }


   /**
    * Whether the block holds any element besides its footer.
    */
   public boolean hasChildren()
   {
      // Example: a closed block holding only its footer has a child count of 1 and reports false.
      return getChildCount() > (isOpen() ? 0 : 1);
   }


   /**
    * The answer layout of the catalog the block is in.
    */
   public ChoiceStyle getDefaultChoiceStyle()
   {
      return getCatalog().getTemplateOrDefault();
   }


   /**
    * Whether the block is an exercise (tutorial) block.
    */
   public boolean isTutorial()
   {
      // false without block info, so only blocks carrying block info can be exercises.
      return hasBlockInfo() && getBlockInfo().isExercise();
   }


   /**
    * Only question blocks can be randomized.
    */
   public boolean isRandomized()
   {
      return hasBlockInfo() && getBlockInfo().isRandomized();
   }


   public boolean isEmptyBlock()
   {
      return !hasChildren();
   }


   public boolean isBlockExam()
   {
      return isExamPart();
   }


   public boolean isVignetteBlock()
   {
      return isVignette();
   }


   /**
    * A block is the block of its own elements; items ask their parent.
    */
   @Override
   public QuestionBlock<?> getBlock()
   {
      return this;
   }


   @Override
   public QuestionBlock<?> getSection()
   {
      return this;
   }


   /** The heading in a language is the block's text in that language. */
   public String getHeading(Language language)
   {
      // Reads the text, not the heading field, so getHeading() and getHeading(Language) can
      // differ.
      return getTextFor(language);
   }


   public void setHeading(Language language, String heading)
   {
      // Writes the text and marks the block changed; the heading field stays as it is.
      updateTextIn(language, heading, true);
   }


   public void setHeadingText(String heading, boolean markChanged)
   {
      setHeadingAndRefresh(heading, markChanged);
   }


   public void setHeadingText(Language language, String text, boolean markChanged)
   {
      updateTextIn(language, text, markChanged);
   }


   public String getGroupingError()
   {
      return getGroupingConflict();
   }


   public String getKeepTogetherLockReason()
   {
      return getGroupingConflict();
   }


   /**
    * Why nothing may be inserted into the block: the reason its catalog may not be changed, see
    * {@link Survey#getLockMessage()}; null when it may.
    */
   public String getBlockingReason()
   {
      Survey catalog = getCatalog();
      return catalog == null ? null : catalog.getLockMessage();
   }


   /** See {@link #getBlockingReason()}. */
   public String getErrorMessage()
   {
      return getBlockingReason();
   }

   /** Why nothing can be inserted into the block now, or null, see {@link #getBlockingReason()}. */
   public String getStatus()
   {
      return getBlockingReason();
   }

   public QuestionBlock<?> getRoot()
   {
      return findRoot();
   }


   /**
    * Tells the views that the block changed, as inserting or updating an element does.
    */
   public void fireChanged()
   {
      notifyChanged();
   }


   /** Blocks that belong to a battery, whose questions take the battery's text as a prefix. */
   public boolean isAttachedToBlock()
   {
      return isBattery();
   }


   /**
    * The questions of a battery share one codeplan value, which the battery sets on all of them.
    */
   public boolean usesSharedCodeplan()
   {
      return isBattery();
   }


   /**
    * Whether the question numbers are counted from this block: the catalog numbers its questions
    * through all nested blocks.
    */
   public boolean hasNumbers()
   {
      return isCatalogLike();
   }


   /**
    * Checks whether a template element could be inserted at the index, see
    * {@link #validateElement(Item, int, boolean, int)}.
    */
   public String validateTemplate(Item<?> template, int index, boolean limitScope, int mode)
   {
      return validateElement(template, index, limitScope, mode);
   }


   @Override
   public int getMaxIndex()
   {
      List<Item<?>> nested = collectElements(true);
      // The catalog index of the last entry of the flattened list, which on a closed block is its
      // footer; the block's own index when it has no entries.
      return nested.isEmpty() ? getCatalogIndex() : nested.get(nested.size() - 1).getCatalogIndex();
   }


   /**
    * The catalog itself, which takes no loose elements in the exam: they go into its exam parts.
    */
   public boolean isPlainBlock()
   {
      return isCatalogLike();
   }


   /**
    * The problem found in the block in its own language, or null, see
    * {@link #getHintFor(Language)}.
    */
   public String getValidationError()
   {
      // Uses the language from getLanguage, not the default language that getQuestionText uses.
      return getHintFor(getLanguage());
   }
}
