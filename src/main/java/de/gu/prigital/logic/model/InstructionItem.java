/*
 * Wraps an Instruction as an adapter item and orders items by the instruction's index, so a list
 * of them can be sorted into step order.
 */
package de.gu.prigital.logic.model;

import de.gu.prigital.greendaomodels.Instruction;
import de.gu.prigital.ui.adapter.AdapterItem;

public class InstructionItem implements AdapterItem, Comparable<InstructionItem> {

	private Instruction instruction;

	public InstructionItem(Instruction instruction) {
		if (instruction == null) {
			throw new IllegalArgumentException("Instruction must not be null!");
		}
		this.instruction = instruction;
	}

	public int getIndex() {
		return instruction.getIndex();
	}

	public String getInstructionText() {
		return instruction.getInstructionText();
	}

	public String getImageUrl() {
		return instruction.getImageUrl();
	}

	@Override
	public String toString() {
		return instruction.toString();
	}

	@Override
	public int compareTo(InstructionItem another) {
		// Integer.compareTo returns a negative, zero or positive value; e.g. index 2 against 5 is
		// negative, so step 2 sorts first, and equal indexes compare as 0.
		return Integer.valueOf(getIndex()).compareTo(another.getIndex());

	}
}
