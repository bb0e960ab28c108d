package de.gu.prigital.networking.callbacks;

/**
 * the book detail callback interface to execute stuff after the network request has returned
 */
public interface IBookCallback {
    /**
     * this method will be called in case the server request was successful
     * @param wasUpdated indicates whether the book was newly fetched from the backend or not (no changes made)
     */
    void onBookDetailLoaded(boolean wasUpdated);

    /**
     * this method will be called in case the server request was unsuccessful
     *
     * @param errorCode the type of error that caused the failure
     */
    void onBookDetailLoadingFailure(int errorCode);
}
