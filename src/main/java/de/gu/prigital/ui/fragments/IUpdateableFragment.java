package de.gu.prigital.ui.fragments;

/**
 * Implemented by fragments whose content can be refreshed from outside through initUpdate.
 */
public interface IUpdateableFragment {

    /**
     * Initializes or refreshes the Fragment's content.
     * @param data   Some data to initialize the Fragment. May be <code>null</code>.
     */
    void initUpdate(Object data);

}
