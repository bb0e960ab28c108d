package de.gu.prigital.networking.callbacks;

/**
 * the books callback interface to execute stuff after the network request has returned
 */
public interface IBooksCallback {
    /**
     * this method will be called in case the server request was successful
     * @param wasUpdated indicates whether the books were newly fetched from the backend or not (no changes made)
     */
    void onBooksLoaded(boolean wasUpdated);

    /**
     * this method will be called in case the server request was unsuccessful
     * @param errorCode the type of error that caused the failure
     */
    void onBooksLoadingFailure(int errorCode);
}
