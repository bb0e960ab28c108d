package de.gu.prigital.ui.adapter;

/**
 * Dummy interface for an item that is provided in in a BaseRecyclerAdapter
 */
public interface AdapterItem {
}
