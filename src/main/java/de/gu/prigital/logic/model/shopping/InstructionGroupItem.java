/*
 * Adapter list entry that holds a group title, storing null as an empty string so getTitle and
 * toString never return null.
 */
package de.gu.prigital.logic.model.shopping;

import de.gu.prigital.ui.adapter.AdapterItem;

public class InstructionGroupItem implements AdapterItem {

    private String title;

    public InstructionGroupItem(@android.support.annotation.Nullable String title) {
        this.title = title == null ? "" : title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return title;
    }

}
