/*
 * Defines the keyboard actions of the reco GUI, each pairing a label looked up through Messages
 * with the set of key codes that trigger it. Every constant's key array goes through one
 * constructor, which copies it into a HashSet and rewrites key 0 as 10. Many constants share the
 * same keys, such as digits, ENTER_ACTION or NULL_KEY, so a key code alone does not identify one
 * action. The label can be replaced at runtime through setText, and getKeys hands out the stored
 * set.
 */
package de.talvano.zensus.paper;

import SourceFile.Messages;
import SourceFile.RecoPanel;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * possible user inputs in reco gui
 */
public enum RecoUserAction {
	
	
	/**
	 * Enter
	 */
	KLAUS_ACCEPT (
			Messages.getString("reco.in.keyboard.behavior.accept.klaus"),
			new Integer[]{RecoPanel.ENTER_ACTION}
		),
	
	/**
	 * Digits 0 to 9 become the set {1..9, 10}, because the constructor rewrites 0 as 10; the same
	 * holds for every other 0–9 list below.
	 */
	KLAUS_PUNKTE (
			Messages.getString("reco.in.keyboard.behavior.freetext.klaus"),
			new Integer[]{0,1,2,3,4,5,6,7,8,9}
		),
	MC_TOGGLE_ANSWER (Messages.getString("reco.in.keyboard.behavior.mc.select"), 
		new Integer[]{0,1,2,3,4,5,6,7,8,9}),
	
	/**
	 * 2
	 */
	MC_TOGGLE_REFUSAL (Messages.getString("reco.in.keyboard.behavior.mc.chooserefusal"), 
			new Integer[]{RecoPanel.KEYPAD_2}),
		
	/**
	 * 3
	 */
	MC_TOGGLE_OTHER (Messages.getString("reco.in.keyboard.behavior.mc.chooseother"), 
		new Integer[]{RecoPanel.KEYPAD_3}),
		
	/**
	 * 4
	 */
	MC_TOGGLE_OTHER_SECOND (Messages.getString("reco.in.keyboard.behavior.mc.chooseother.second"), 
			new Integer[]{RecoPanel.KEYPAD_4}),
		
		
	/**
	 * This constant and the next have identical key sets and differ only in their label text.
	 */
	SC_CHOOSE_ANSWER_STARTING_WITH_0 (Messages.getString("reco.in.keyboard.behavior.sc.select.startwithzero"), 
		new Integer[]{0,1,2,3,4,5,6,7,8,9}),
		
	SC_CHOOSE_ANSWER (Messages.getString("reco.in.keyboard.behavior.sc.select"), 
		new Integer[]{0,1,2,3,4,5,6,7,8,9}),
	
	/**
	 * 2
	 */
	SC_CHOOSE_REFUSAL (Messages.getString("reco.in.keyboard.behavior.sc.chooserefusal"), 
		new Integer[]{RecoPanel.KEYPAD_2}),
	
	/**
	 * 0
	 */
	SC_CHOOSE_REFUSAL_SECOND (Messages.getString("reco.in.keyboard.behavior.sc.chooserefusal.second"), 
		new Integer[]{RecoPanel.KEYPAD_0}),
	
	/**
	 * 3
	 */
	SC_CHOOSE_OTHER (Messages.getString("reco.in.keyboard.behavior.sc.chooseother"), 
		new Integer[]{RecoPanel.KEYPAD_3}),
	
	/**
	 * KEYPAD_4 is also the key of MC_TOGGLE_OTHER_SECOND, so both entries list the same key for
	 * their second "other" choice.
	 */
	SC_CHOOSE_OTHER_SECOND(Messages.getString("reco.in.keyboard.behavior.sc.chooseother.second"), 
			new Integer[]{RecoPanel.KEYPAD_4}),
	/**
	 * the minus key
	 */
	MINUS_DESELECT (Messages.getString("reco.in.keyboard.behavior.minus.deselect"), 
		new Integer[]{RecoPanel.NULL_KEY}),
		
	FREE_SELECT  (Messages.getString("reco.in.keyboard.behavior.freeq"), 
			new Integer[] {RecoPanel.ENTER_ACTION}),
		
	FREE_DESELECT  (Messages.getString("reco.in.keyboard.behavior.freeq.minus"), 
			new Integer[] {RecoPanel.NULL_KEY}),
		
	/**
	 * Only 1 to 9 are listed here, so the set never contains 10, unlike MATRIX_DIGIT_SET whose 0
	 * is stored as 10.
	 */
	MATRIX_DIGIT_CHOOSE  (Messages.getString("reco.in.keyboard.behavior.digit.choose"), 
			new Integer[] {1,2,3,4,5,6,7,8,9}),
	
	MATRIX_DIGIT_SET (Messages.getString("reco.in.keyboard.behavior.digit.set"), 
		new Integer[] {0,1,2,3,4,5,6,7,8,9}),
	
	DATE_OVERRIDE_EDIT (Messages.getString("reco.in.keyboard.behavior.startediting"), 
		new Integer[] {RecoPanel.ENTER_ACTION}),
	
	DATE_INVALID (Messages.getString("reco.in.keyboard.behavior.date.setinvalid"), 
		new Integer[] {RecoPanel.NULL_KEY}),
		
	WILDCARD_OVERRIDE_EDIT (Messages.getString("reco.in.keyboard.behavior.startediting"), 
			new Integer[] {RecoPanel.ENTER_ACTION}),
		
	WILDCARD_INVALID (Messages.getString("reco.in.keyboard.behavior.wildcard.setinvalid"), 
			new Integer[] {RecoPanel.NULL_KEY}),
			
	WILDCARD_DIGIT_CHAR_CHOOSE(Messages.getString("reco.in.keyboard.behavior.digitorchar.choose"), 
		new Integer[] {1,2,3,4,5,6,7,8,9}),
	
	/**
	 * The key codes come from RecoPanel.getNumericKeyCodes() rather than a literal list; the
	 * constructor still rewrites 0 as 10 if that array contains it.
	 */
	WILDCARD_CHAR_SET(Messages.getString("reco.in.keyboard.behavior.char.set"), 
			RecoPanel.getNumericKeyCodes()),
	
	WILDCARD_CHAR_EMPTY(Messages.getString("reco.in.keyboard.behavior.digitorchar.empty"), 
		new Integer[] {RecoPanel.SPACE_ACTION}),
	
	WILDCARD_CHAR_INVALID(Messages.getString("reco.in.keyboard.behavior.digitorchar.invalid"), 
		new Integer[] {RecoPanel.NULL_KEY}),
	
	
	NUM_OVERRIDE_EDIT (Messages.getString("reco.in.keyboard.behavior.startediting"), 
		new Integer[] {RecoPanel.ENTER_ACTION}),
		
	/**
	 * Uses ENTER_ACTION like NUM_OVERRIDE_EDIT, so the same key is listed both for starting and
	 * for stopping an edit.
	 */
	NUM_DIGIT_DESELECT (Messages.getString("reco.in.keyboard.behavior.stopediting"), 
		new Integer[] {RecoPanel.ENTER_ACTION}),
		
	NUM_DIGIT_CHOOSE  (Messages.getString("reco.in.keyboard.behavior.digit.choose"), 
		new Integer[] {1,2,3,4,5,6,7,8,9}
	),
	
	NUM_DIGIT_SET (
		Messages.getString("reco.in.keyboard.behavior.digit.set"), 
		new Integer[] {0,1,2,3,4,5,6,7,8,9}
	),
	
	NUM_DIGIT_EMPTY (
		Messages.getString("reco.in.keyboard.behavior.digitorchar.empty"), 
		new Integer[] {RecoPanel.SPACE_ACTION}
	),
	
	NUM_DIGIT_INVALID (
		Messages.getString("reco.in.keyboard.behavior.digitorchar.invalid"), 
		new Integer[] {RecoPanel.NULL_KEY}
	),
	
	NUM_NUMBER_INVALID (
		Messages.getString("reco.in.keyboard.behavior.number.setinvalid"), 
		new Integer[] {RecoPanel.NULL_KEY}
	),
	
	NUM_NUMBER_ACCEPT (
		Messages.getString("reco.in.keyboard.behavior.number.accept"), 
		new Integer[] {RecoPanel.ENTER_ACTION}
	),
	
	/**
	 * The single literal 0 is stored as the set {10}.
	 */
	NUM_REFUSAL_TOGGLE (
		Messages.getString("reco.in.keyboard.behavior.refusal.toggle"), 
		new Integer[] {0}
	),
	
	NUM_REFUSAL_TOGGLE_SECOND (
		Messages.getString("reco.in.keyboard.behavior.refusal.toggle.second"), 
		new Integer[] {RecoPanel.KEYPAD_2}
	),
	
	NUM_REFUSAL_ACCEPT (
		Messages.getString("reco.in.keyboard.behavior.refusal.accept"), 
		new Integer[] {RecoPanel.NULL_KEY}
	),
	
	RANKING_INVALID (
		Messages.getString("reco.in.keyboard.behavior.ranking.setinvalid"), 
		new Integer[] {RecoPanel.NULL_KEY}
	),
	
	QB_ACCEPT (
		Messages.getString("reco.in.keyboard.behavior.block.accept"), 
		new Integer[] {RecoPanel.ENTER_ACTION}
	),
	
	QB_ALL_NUMBERS_INVALID (
		Messages.getString("reco.in.keyboard.behavior.block.setallinvalid"), 
		new Integer[] {RecoPanel.NULL_KEY}
	),
	
	/**
	 * Empty arrays give an empty key set, so this constant and the three after it carry only their
	 * label text.
	 */
	NEXT_PROBLEM (
		Messages.getString("reco.in.keyboard.behavior.nextprob"), 
		new Integer[] {}
	),
	
	NEXT_PREV_PAGE (
		Messages.getString("reco.in.keyboard.behavior.pageupdown"), 
		new Integer[] {}
	),
	
	NEXT_PREV_QUESTION (
		Messages.getString("reco.in.keyboard.behavior.updown"), 
		new Integer[] {}
	),
	
	IGNORE_PAGE (
		Messages.getString("reco.in.keyboard.behavior.ignore"), 
		new Integer[] {}
	),
	/**
	 * The lone semicolon closes the constant list after the trailing comma, so fields and
	 * constructor can follow.
	 */
	;
	
	
	/**
	 * Not final: setText can replace it, and since each constant exists once, the new label is
	 * seen by every caller.
	 */
	private String text;
	private Set<Integer> keys;
	
	/**
	 * Example: keys {0, 1, 2} yields the set {1, 2, 10}. Duplicates in the array collapse in the
	 * HashSet, and the array itself is not kept.
	 */
	RecoUserAction(String text, Integer[] keys){
		this.text = text;
		this.keys = new HashSet<Integer>(Arrays.asList(keys));
		// key 0 is stored as 10
		if( this.keys.contains(0) ){
			// remove(0) boxes the argument and removes the element 0, not an index, because Set
			// has no index-based remove.
			this.keys.remove(0);
			this.keys.add(10);
		}
			
	}
	
	public void setText(String text){
		this.text = text;
	}
	
	public String getText(){
		return text;
	}
	
	/**
	 * Returns the stored set itself, so a caller that adds or removes keys changes this constant's
	 * keys for the whole program.
	 */
	public Set<Integer> getKeys(){
		return keys;
	}
}
