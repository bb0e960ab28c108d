package de.gu.prigital.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.craftar.CraftARError;
import com.craftar.CraftAROnDeviceCollection;
import com.craftar.CraftAROnDeviceCollectionManager;
import com.craftar.CraftAROnDeviceIR;
import com.craftar.SetOnDeviceCollectionListener;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.greendaomodels.Book;
import de.gu.prigital.logic.DataManager;
import de.gu.prigital.logic.NetworkManager;
import de.gu.prigital.networking.callbacks.IBookCallback;
import de.gu.prigital.networking.models.books.ApiBook;
import de.gu.prigital.ui.activities.BooksToScanActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * This class will be executed if the an AR search should be started.<br><br> <p>It loads the {@link ApiBook} details and
 * the IR collection file for the searched book and stores them.</p> <p>They will be downloaded asynchronously, unless the
 * collection file already exists. Additionally, a detailed progress dialog will be presented to explain the current progress to
 * the user.</p>
 */
public class PrepareBookToScanTask extends AsyncTask<Void, Integer, Void> implements IBookCallback,
    CraftAROnDeviceCollectionManager.AddCollectionListener, SetOnDeviceCollectionListener {

  /**
   * Database ID of the book; it is loaded in doInBackground and stays null there if no row
   * matches.
   */
  private long mBookId;
  private ApiBook mResponseBody = null;
  private PowerManager.WakeLock mWakeLock;
  private BooksToScanActivity mActivity;
  private ProgressDialog mProgressDialog;
  private Book mBook;
  /**
   * Each of the four steps contributes at most 25, so their sum fits the dialog's maximum of 100.
   * The wait loop in doInBackground ends only when every step has reached 25, an error is flagged
   * or the task is cancelled.
   */
  private int mProgressPercent_Step_1 = 0;
  private int mProgressPercent_Step_2 = 0;
  private int mProgressPercent_Step_3 = 0;
  private int mProgressPercent_Step_4 = 0;
  /**
   * Once set, this ends the wait loop and suppresses onBookPrepared in onPostExecute.
   */
  private boolean mErrorOccurred = false; // Indicates whether an error (e.g. Network Connection or No Internet Connection)
  // occurred in any step.

  /**
   * Constructor - creates the appropriate progress dialog.
   *
   * @param activity Activity that requested to search a specific book (the activity that handles the progress dialog)
   * @param bookId   Database ID of the book that should be searched for
   */
  public PrepareBookToScanTask(BooksToScanActivity activity, long bookId) {
    mBookId = bookId;
    mActivity = activity;

    mProgressDialog = new ProgressDialog(activity);
    mProgressDialog.setMessage("Das Buch wird vorbereitet...");
    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    mProgressDialog.setProgress(0);
    mProgressDialog.setMax(100);
    // Cancelling the dialog cancels the task with interruption of the background thread. AsyncTask
    // then calls onCancelled instead of onPostExecute.
    mProgressDialog.setCancelable(true);
    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        PrepareBookToScanTask.this.cancel(true);
      }
    });
  }

  @Override
  protected void onPreExecute() {
    // Showing can fail when the activity's window is no longer valid; the task carries on without
    // a visible dialog.
    try {
      mProgressDialog.show();
    } catch (WindowManager.BadTokenException | IllegalStateException exception) {
      Timber.e("Could not show progress dialog.");
    }

    PowerManager powerManager = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);
    // A partial wake lock keeps the CPU running during the download and collection loading, even
    // if the screen turns off. It is released in onPostExecute, or in onCancelled after a cancel.
    mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, PrepareBookToScanTask.class.getName());
    mWakeLock.acquire();
  }

  @Override
  protected Void doInBackground(Void... arg0) {
    mBook = PrigitalApplication.getDaoSession().getBookDao().load(mBookId);

    // Without a stored book there is nothing to request or download, so both steps are skipped.
    if (mBook == null) {
      return null;
    }

    // Request the book details; the response body is passed back via passResponseBody.
    NetworkManager.getBookDetails(mBook.getBackendId(), this);

    // Download IR data file, add it to the collection manager, and wait for the ready callback.
    prepareLoadingIRCollection();

    // Stay in this loop until all steps are finished, an error occurred or the task is cancelled.
    while (!isCancelled() && !mErrorOccurred && (mProgressPercent_Step_1 < 25 || mProgressPercent_Step_2 < 25 ||
        mProgressPercent_Step_3 < 25 || mProgressPercent_Step_4 < 25)) {

      // Once the response body has arrived, store its contents (i.e. insert/update them in database)
      try {
        // passResponseBody sets step 1 to 5. The insert raises it to 6 before storing, so the
        // details are stored only once per response.
        if (mResponseBody != null && mProgressPercent_Step_1 <= 5) {
          insertRecipesAndBooksAndPublishersInDatabase();
        }

        Thread.sleep(1000);
      } catch (InterruptedException e) {
        Timber.e("Exception on Thread.sleep(): %s", e.getMessage());
      }
    }

    return null;
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
    // Negative values select an error message; any other value is the summed progress of the four
    // steps.
    switch (values[0]) {
      case -1:
        Toast.makeText(PrigitalApplication.getContext(), R.string.general_error_connection, Toast.LENGTH_SHORT).show();
        break;
      case -2:
        Toast.makeText(PrigitalApplication.getContext(),
            String.format(PrigitalApplication.getContext().getString(R.string.general_error_authentication),
                PrigitalApplication.getContext().getString(R.string.app_name)), Toast.LENGTH_SHORT).show();
        break;
      case -3:
        Toast.makeText(PrigitalApplication.getContext(), R.string.error_book_not_available, Toast.LENGTH_LONG).show();
        break;
      case -4:
        Toast.makeText(PrigitalApplication.getContext(), R.string.general_error_server, Toast.LENGTH_SHORT).show();
        break;
      case -5:
        Toast.makeText(PrigitalApplication.getContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
        break;
      case -6:
        Toast.makeText(PrigitalApplication.getContext(), R.string.error_image_recognition_collection_url_not_provided,
            Toast.LENGTH_LONG).show();
        break;
      case -7:
        Toast.makeText(PrigitalApplication.getContext(), R.string.error_download_image_recognition_collection,
            Toast.LENGTH_LONG).show();
        break;
      case -8:
        Toast.makeText(PrigitalApplication.getContext(), R.string.error_image_recognition_collection_compromised,
            Toast.LENGTH_SHORT).show();
        break;
      case -9:
        Toast.makeText(PrigitalApplication.getContext(), R.string.error_image_recognition_data_not_available,
            Toast.LENGTH_LONG).show();
        break;
      default:
        // Update progress bar
        mProgressDialog.setProgress(values[0]);
        break;
    }
  }

  @Override
  protected void onPostExecute(Void result) {
    try {
      // Dismissing a dialog whose window has already been detached can throw, which is ignored
      // here.
      if (mProgressDialog != null && mProgressDialog.isShowing()) {
        mProgressDialog.dismiss();
      }
    } catch (final IllegalArgumentException e) {
      // Nothing to do here.
    }

    mWakeLock.release();

    if (!mErrorOccurred) {
      mActivity.onBookPrepared();
    }
  }

  @Override
  protected void onCancelled() {
    mWakeLock.release();
  }

  /**
   * Passes the corresponding JSON response body to the asynchronous task.
   *
   * @param body Corresponding ApiBook - object
   */
  public void passResponseBody(ApiBook body) {
    mResponseBody = body;
    // Marks the response as received. The storing itself happens on the background thread inside
    // the wait loop.
    mProgressPercent_Step_1 = 5;
    // Insert or update in background thread (handled within combined loop)
  }

  /**
   * Reads the contents of the body and stores them in the database.
   */
  private void insertRecipesAndBooksAndPublishersInDatabase() {
    // Raised above 5 first so the wait loop does not start a second insert while this one runs.
    mProgressPercent_Step_1 = 6;
    DataManager.insertOrUpdateBookDetails(mResponseBody, this);
    mProgressPercent_Step_1 = 25;
    publishProgress(mProgressPercent_Step_1 + mProgressPercent_Step_2 + mProgressPercent_Step_3 + mProgressPercent_Step_4);
  }

  public void onBookLoadingProgress(int currentProgress) {
    // Maps the loading progress into step 1 after the 5 already given for the response. For
    // example, 40 gives 40 / 4 + 5 = 15.
    mProgressPercent_Step_1 = currentProgress / 4 + 5;
    publishProgress(mProgressPercent_Step_1 + mProgressPercent_Step_2 + mProgressPercent_Step_3 + mProgressPercent_Step_4);
  }

  @Override
  public void onBookDetailLoaded(boolean insertedIntoDatabase) {
    // nothing to do here
  }

  @Override
  public void onBookDetailLoadingFailure(int errorCode) {
    Timber.d("onBookDetailLoadingFailure: Failed to load the book details, required to handle IR Search Results. " +
        "Error Code = %d", errorCode);
    // Marks step 1 as finished so the wait loop is not held up by the failed request.
    mProgressPercent_Step_1 = 25;
    publishProgress(mProgressPercent_Step_1 + mProgressPercent_Step_2 + mProgressPercent_Step_3 + mProgressPercent_Step_4);

    // Differing timestamps end the whole task with an error. Equal timestamps let the scan go
    // ahead with the details already stored.
    if (mBook.getLastEditedOverviewTimestamp() != mBook.getLastEditedDetailsTimestamp()) {
      mErrorOccurred = true;

      switch (errorCode) {
        case -2:
          Toast.makeText(PrigitalApplication.getContext(), R.string.general_error_server, Toast.LENGTH_SHORT).show();
          break;
        case -1:
          Toast.makeText(PrigitalApplication.getContext(), R.string.general_error_connection, Toast.LENGTH_SHORT).show();
          break;
        case 401: // Authentication error
          Toast.makeText(PrigitalApplication.getContext(), String.format(PrigitalApplication.getContext().getString(
              R.string.general_error_authentication), PrigitalApplication.getContext().getString(R.string.app_name)),
              Toast.LENGTH_SHORT).show();
          break;
        case 404:
          Toast.makeText(PrigitalApplication.getContext(), R.string.error_book_not_available, Toast.LENGTH_LONG).show();
          break;
        case 500:
          Toast.makeText(PrigitalApplication.getContext(), R.string.general_error_server, Toast.LENGTH_SHORT).show();
          break;
        default:
          Toast.makeText(PrigitalApplication.getContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
          break;
      }
    } else {
      Timber.d("Both timestamps are equal, so proceed anyway.");
    }
  }

  /**
   * Downloads the compressed IR collection file (if it has not been downloaded before), and adds it to the collection
   * manager.<br><br> If the collection has already been added, it is loaded into memory directly.
   */
  private void prepareLoadingIRCollection() {
    // Without a source URL, no collection can be loaded. Both timestamps are set to -1 and saved,
    // and the task ends with an error.
    if (TextUtils.isEmpty(mBook.getArDataSource())) {
      publishProgress(-6);
      mBook.setLastEditedOverviewTimestamp(-1);
      mBook.setLastEditedDetailsTimestamp(-1);
      PrigitalApplication.getDaoSession().getBookDao().update(mBook);

      mErrorOccurred = true;
      return;
    }

    // The file name contains the backend ID and the details timestamp, so a new timestamp leads to
    // a new download instead of reusing the old file.
    File f = new File(PrigitalApplication.getContext().getFilesDir() + "/collection_" + mBook.getBackendId() + "_"
        + mBook.getLastEditedDetailsTimestamp() + ".zip");

    // An existing file is reused only for a positive timestamp and only if it is non-empty.
    if ((mBook.getLastEditedDetailsTimestamp() > 0) && f.exists() && f.isFile() && (f.length() > 0)) // i.e. file has been
    // downloaded before
    {
      Timber.d("prepareLoadingIRCollection: File has already been downloaded before");
      onCollectionDownloadCompleted();
      return;
    } else {
      Timber.d("prepareLoadingIRCollection: File is not downloaded yet. Download now...");
    }

    // Download IR collection and store it in the app's private files
    InputStream is = null;
    OutputStream out = null;
    HttpURLConnection connection = null;

    try {
      URL url = new URL(mBook.getArDataSource());
      connection = (HttpURLConnection) url.openConnection();
      connection.connect();

      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        Timber.e("Server returned HTTP %d %s. Requested url = %s", connection.getResponseCode(),
            connection.getResponseMessage(), url);
        publishProgress(-7);
      }

      // this will be useful to display the download progress
      int fileLength = connection.getContentLength();

      // download the file
      is = connection.getInputStream();
      out = PrigitalApplication.getContext().openFileOutput(
          "collection_" + mBook.getBackendId() + "_" + mBook.getLastEditedDetailsTimestamp() + ".zip",
          Context.MODE_PRIVATE);

      byte[] data = new byte[4096];
      long total = 0;
      int count;
      while ((count = is.read(data)) != -1) {
        // allow canceling with back button
        if (isCancelled()) {
          is.close();
        }
        total += count;
        // publishing the progress....
        if (fileLength > 0)
        {
          // Download progress scaled to at most 25. For example, 2048 of 8192 bytes gives 2048 *
          // 100 / 8192 = 25, then / 4 = 6. When the length is unknown (not positive), no progress
          // is published. total is a long, so total * 100 does not overflow for large files.
          mProgressPercent_Step_2 = (int) (total * 100 / fileLength) / 4;
          publishProgress(mProgressPercent_Step_1 + mProgressPercent_Step_2 + mProgressPercent_Step_3 + mProgressPercent_Step_4);
        }
        out.write(data, 0, count);
      }
      // A connection that ends before the announced length leaves an incomplete file.
      if (fileLength > 0 && total < fileLength) {
        throw new IOException("Download ended after " + total + " of " + fileLength + " bytes");
      }
    } catch (Exception e) {
        Timber.e("Exception occurred while writing collection file: %s", e.getMessage());
        // An incomplete file would otherwise be taken as the complete collection, now and later.
        f.delete();
    } finally {
      try {
        if (out != null) {
          out.close();
        }

        if (is != null) {
          is.close();
        }
      } catch (IOException ignored) {
      }

      if (connection != null) {
        connection.disconnect();
      }
    }

    // Also reached after a failed download. The file check in onCollectionDownloadCompleted
    // decides what follows.
    onCollectionDownloadCompleted();
  }

  /**
   * Check if the appropriate collection file exists, and (if yes) either activate an already added collection or add it to the
   * collection manager. The collection manager then calls back to this listener.
   */
  private void onCollectionDownloadCompleted() {
    // Step 2 counts as finished whether the file was downloaded now or reused.
    mProgressPercent_Step_2 = 25;
    publishProgress(mProgressPercent_Step_1 + mProgressPercent_Step_2 + mProgressPercent_Step_3 + mProgressPercent_Step_4);

    File f = new File(PrigitalApplication.getContext().getFilesDir() + "/collection_" + mBook.getBackendId() + "_"
        + mBook.getLastEditedDetailsTimestamp() + ".zip");
    if (f.exists() && f.isFile()) {
      try {
        // Look for a collection that has already been added for this file
        ArrayList<String> tokens_alreadyStored = PrigitalApplication.getTokens(
            mBook.getBackendId() + "_" + mBook.getLastEditedDetailsTimestamp());
        // Tokens are stored under "backendId_timestamp" by collectionAdded. If the collection
        // manager still knows one of them, adding the file again is skipped.
        Timber.d("onCollectionDownloadCompleted: Tokens already stored for this file: %s", tokens_alreadyStored);
        for (String token : tokens_alreadyStored) {
          if (CraftAROnDeviceCollectionManager.Instance().get(token) != null) {
            Timber.d("onCollectionDownloadCompleted: Collection already added. Load it into memory directly.");
            mProgressPercent_Step_3 = 25;
            publishProgress(
                mProgressPercent_Step_1 + mProgressPercent_Step_2 + mProgressPercent_Step_3 + mProgressPercent_Step_4);
            CraftAROnDeviceIR.Instance().setCollection(CraftAROnDeviceCollectionManager.Instance().get(token),
                PrepareBookToScanTask.this);
            return;
          }
        }

        // The result arrives through addCollectionProgress, collectionAdded or
        // addCollectionFailed.
        CraftAROnDeviceCollectionManager.Instance().addCollection(f, PrepareBookToScanTask.this);
      } catch (Exception e) {
        Timber.e("onCollectionDownloadCompleted: caught Exception: %s", e.getMessage());
      }
    } else {
      Timber.d("Error occurred while downloading and saving collection file.");
      mErrorOccurred = true;
      publishProgress(-7);
    }
  }

  @Override
  public void addCollectionProgress(float progress) {
    // Update progress bar
    mProgressPercent_Step_3 = (int) (progress * 100) / 4;
    publishProgress(mProgressPercent_Step_1 + mProgressPercent_Step_2 + mProgressPercent_Step_3 + mProgressPercent_Step_4);
  }

  /**
   * When the collection has been added successfully to the CraftAROnDeviceCollectionManager, store its tokens and set it as
   * the active collection of the on-device image recognition.
   *
   * @param collection AR Collection information
   */
  @Override
  public void collectionAdded(CraftAROnDeviceCollection collection) {
    Timber.d("collectionAdded: collection added successfully, setting collection active ...");

    for (String token : collection.getTokens()) {
      // Stored so a later run with the same file can activate the collection directly.
      PrigitalApplication.addToken(mBook.getBackendId() + "_" + mBook.getLastEditedDetailsTimestamp(), token);
    }

    // Update progress bar
    mProgressPercent_Step_3 = 25;
    publishProgress(mProgressPercent_Step_1 + mProgressPercent_Step_2 + mProgressPercent_Step_3 + mProgressPercent_Step_4);

    // Loading continues through setCollectionProgress, collectionReady or setCollectionFailed.
    CraftAROnDeviceIR.Instance().setCollection(collection, PrepareBookToScanTask.this);
  }

  @Override
  public void addCollectionFailed(CraftARError error) {
    Timber.e("addCollectionFailed: AR Collection could not be added: %s", error.getErrorMessage());
    mErrorOccurred = true;
    publishProgress(-8);
  }

  @Override
  public void setCollectionProgress(double progress) {
    // Update progress bar
    mProgressPercent_Step_4 = (int) (progress * 25);
    publishProgress(mProgressPercent_Step_1 + mProgressPercent_Step_2 + mProgressPercent_Step_3 + mProgressPercent_Step_4);
  }

  @Override
  public void collectionReady(List<CraftARError> errors) {
    Timber.d("collectionReady called");

    // Update progress bar
    mProgressPercent_Step_4 = 25;
    publishProgress(mProgressPercent_Step_1 + mProgressPercent_Step_2 + mProgressPercent_Step_3 + mProgressPercent_Step_4);
  }

  @Override
  public void setCollectionFailed(CraftARError error) {
    Timber.e("setCollectionFailed called.");
    mErrorOccurred = true;
    publishProgress(-9);
  }
}
