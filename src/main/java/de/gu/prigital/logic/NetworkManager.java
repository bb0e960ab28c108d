/*
 * Sends book-list, book-detail and recipe-search requests asynchronously with Retrofit and reports
 * each outcome to a callback interface. It also downloads book covers and recipe images into
 * app-private storage. Book lists, and book details for most callers, are written to the database
 * via DataManager before the callback hears of them, while recipe search results go to the
 * callback unchanged. The three request methods map outcomes to the same integer codes and guard
 * every callback call, so a null callback is tolerated. The image methods load an entity by id,
 * fetch its image with Universal Image Loader, save it as a PNG and point the entity's image URL
 * at the local file.
 */
package de.gu.prigital.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.greendaomodels.Book;
import de.gu.prigital.greendaomodels.Recipe;
import de.gu.prigital.networking.ClientProvider;
import de.gu.prigital.networking.callbacks.IBookCallback;
import de.gu.prigital.networking.callbacks.IBooksCallback;
import de.gu.prigital.networking.callbacks.IRecipesCallback;
import de.gu.prigital.networking.models.books.ApiBook;
import de.gu.prigital.networking.models.books.ApiBookBase;
import de.gu.prigital.networking.models.recipes.ApiRecipeOverviewItem;
import de.gu.prigital.util.PrepareBookToScanTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Executes flow specific network calls (like loading all books) through {@link ClientProvider}
 * and persists the results via {@link DataManager} where needed.
 */
public class NetworkManager {

    /*
     BOOKS
     */
    public static void getBooks(final IBooksCallback callback) {
        // The whole URL is lowercased before it reaches ClientProvider, and the list request also
        // passes false as its debug argument.
        String url = PrigitalApplication.getBaseUrl() + "/api/v1/books/list?debugVersion=false";
        Call<List<ApiBookBase>> call = ClientProvider.getServiceUsingGson(url.toLowerCase()).getBooks(false);
        // Failure codes passed to the callback: -1 for a null response or a transport error, -2
        // for a 200 with no body, otherwise the HTTP status.
        call.enqueue(new Callback<List<ApiBookBase>>() {
            @Override
            public void onResponse(Call<List<ApiBookBase>> call, Response<List<ApiBookBase>> response) {
                Timber.d("onResponse called (getBooks)");
                if (response != null) {
                    Timber.d("onResponse: code = %d", response.code());
                    // Every status other than 200 ends in onBooksLoadingFailure carrying that
                    // status.
                    switch (response.code()) {
                        case 200:
                            if (response.body() != null) {
                                // Set once any book insert or update reports a change, but the
                                // loop still processes every book so all of them are persisted;
                                // with three books where only the second differs, changed ends
                                // true.
                                boolean changed = false;
                                for (ApiBookBase book : response.body()) {
                                    if (DataManager.insertOrUpdateBookOverview(book)) {
                                        changed = true;
                                    }
                                }
                                Timber.d("Books Overview loaded, changes compared to persisted version? %s", changed);
                                // A missing callback on success is only logged, because the books
                                // are already saved at this point.
                                if (callback != null) {
                                    callback.onBooksLoaded(changed);
                                } else {
                                    Timber.d("callback is null!");
                                }
                            } else {
                                // A 200 with no body stores nothing and calls
                                // onBooksLoadingFailure instead of onBooksLoaded.
                                if (callback != null) {
                                    callback.onBooksLoadingFailure(-2);
                                }
                            }
                            break;
                        // Statuses 500, 400 and 401 have their own cases but report the same value
                        // the default branch would, the raw status code.
                        case 500:
                            if (callback != null) {
                                callback.onBooksLoadingFailure(500);
                            }
                            break;
                        case 400:
                            if (callback != null) {
                                callback.onBooksLoadingFailure(400);
                            }
                            break;
                        case 401:
                            if (callback != null) {
                                callback.onBooksLoadingFailure(401);
                            }
                            break;
                        default:
                            if (callback != null) {
                                callback.onBooksLoadingFailure(response.code());
                            }
                            break;
                    }
                } else {
                    Timber.d("onResponse: response is null!");
                    if (callback != null) {
                        callback.onBooksLoadingFailure(-1);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<ApiBookBase>> call, Throwable t) {
                // The throwable may be null, so its message is read only when present; the
                // callback gets -1 whatever the cause.
                Timber.d("onBooksLoadingFailure called (getBooks). %s", (t != null ? t.getMessage() : ""));
                if (callback != null) {
                    callback.onBooksLoadingFailure(-1);
                }
            }
        });
    }


    /**
     * Fetches one book by id and reports through IBookCallback; the id appears both in the URL
     * path and as the service argument.
     */
    public static void getBookDetails(final int bookId, final IBookCallback callback) {
        String url = PrigitalApplication.getBaseUrl() + "/api/v1/books/" + bookId;
        Call<ApiBook> call = ClientProvider.getServiceUsingGson(url.toLowerCase()).getBook(bookId);
        call.enqueue(new Callback<ApiBook>() {
            @Override
            public void onResponse(Call<ApiBook> call, Response<ApiBook> response) {
                Timber.d("onResponse called (getBookDetails)");
                if (response != null) {
                    Timber.d("onResponse: code = %d", response.code());
                    switch (response.code()) {
                        case 200:
                            if (response.body() != null) {
                                if (callback != null) {
                                    // A PrepareBookToScanTask receives the raw ApiBook through
                                    // passResponseBody; for it this method neither stores the book
                                    // nor calls onBookDetailLoaded.
                                    if (callback instanceof PrepareBookToScanTask) {
                                        ((PrepareBookToScanTask) callback).passResponseBody(response.body());
                                    } else {
                                        // Any other callback gets the book stored first, with null
                                        // as DataManager's second argument, and then learns
                                        // whether the stored data changed. When the callback is
                                        // null, the body is dropped without being saved.
                                        boolean changed = DataManager.insertOrUpdateBookDetails(response.body(), null);
                                        callback.onBookDetailLoaded(changed);
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    callback.onBookDetailLoadingFailure(-2);
                                }
                            }
                            break;
                        case 500:
                            if (callback != null) {
                                callback.onBookDetailLoadingFailure(500);
                            }
                            break;
                        case 400:
                            if (callback != null) {
                                callback.onBookDetailLoadingFailure(400);
                            }
                            break;
                        case 401:
                            if (callback != null) {
                                callback.onBookDetailLoadingFailure(401);
                            }
                            break;
                        default:
                            if (callback != null) {
                                callback.onBookDetailLoadingFailure(response.code());
                            }
                            break;
                    }
                } else {
                    Timber.d("onResponse: response is null!");
                    if (callback != null) {
                        callback.onBookDetailLoadingFailure(-1);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiBook> call, Throwable t) {
                // Both a null response and a transport failure report -1, so callers cannot tell
                // them apart.
                Timber.d("onBooksLoadingFailure called (getBookDetails)");
                if (t != null) {
                    Timber.d("onBooksLoadingFailure: %s", t.getMessage());
                }
                if (callback != null) {
                    callback.onBookDetailLoadingFailure(-1);
                }
            }
        });
    }

    /**
     * Result codes match getBooks: -1 for a null response or a transport error, -2 for an empty
     * 200 body, otherwise the HTTP status.
     */
    public static void getRecipeSearchResults(String searchTerm, final IRecipesCallback callback) {
        // Starts as the raw term so that an encoding failure falls back to the unencoded term in
        // the path.
        String encodedSearchTerm = searchTerm;
        try {
            // URLEncoder turns spaces into '+', the path segment needs %20
            encodedSearchTerm = URLEncoder.encode(searchTerm, "UTF-8");
            encodedSearchTerm = encodedSearchTerm.replaceAll(Pattern.quote("%2b"), "%20");
            encodedSearchTerm = encodedSearchTerm.replaceAll(Pattern.quote("+"), "%20");
        } catch (UnsupportedEncodingException e) {
            // The JVM is required to support UTF-8, so this branch is not expected to run.
            Timber.e("Could not encode query: %s. %s", searchTerm, e.getMessage());
        }


        // The encoded term goes into the URL path and the raw term to the service method, and the
        // whole URL is lowercased. A search for "Apfel Kuchen" is therefore sent as
        // "apfel%20kuchen".
        String url = PrigitalApplication.getBaseUrl() + "/api/v1/search/recipes/" + encodedSearchTerm + "?debugVersion=false";
        Call<List<ApiRecipeOverviewItem>> call = ClientProvider.getServiceUsingGson(url.toLowerCase()).getRecipeSearchResults(searchTerm, false);
        call.enqueue(new Callback<List<ApiRecipeOverviewItem>>() {
            @Override
            public void onResponse(Call<List<ApiRecipeOverviewItem>> call, Response<List<ApiRecipeOverviewItem>> response) {
                Timber.d("onResponse called (getBookDetails)");
                if (response != null) {
                    Timber.d("onResponse: code = %d", response.code());
                    switch (response.code()) {
                        case 200:
                            if (response.body() != null) {
                                if (callback != null) {
                                    // Results go straight to the callback; unlike books, nothing
                                    // is written to the database.
                                    callback.onRecipesLoaded(response.body());
                                }
                            } else {
                                if (callback != null) {
                                    callback.onRecipesLoadingFailure(-2);
                                }
                            }
                            break;
                        case 500:
                            if (callback != null) {
                                callback.onRecipesLoadingFailure(500);
                            }
                            break;
                        case 400:
                            if (callback != null) {
                                callback.onRecipesLoadingFailure(400);
                            }
                            break;
                        case 401:
                            if (callback != null) {
                                callback.onRecipesLoadingFailure(401);
                            }
                            break;
                        default:
                            if (callback != null) {
                                callback.onRecipesLoadingFailure(response.code());
                            }
                            break;
                    }
                } else {
                    Timber.d("onResponse: response is null!");
                    if (callback != null) {
                        callback.onRecipesLoadingFailure(-1);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<ApiRecipeOverviewItem>> call, Throwable t) {
                Timber.d("onFailure called (getRecipeSearchResults)");
                if (t != null) {
                    Timber.d("onFailure: %s", t.getMessage());
                }
                if (callback != null) {
                    callback.onRecipesLoadingFailure(-1);
                }
            }
        });
    }

    /**
     * Starts the load asynchronously and returns at once; the database row changes only later,
     * inside onLoadingComplete, and only if the file was written.
     */
    public static void storeBookCoverLocally(Long bookId) {
        Timber.d("storeBookCoverLocally called");
        final Book book = PrigitalApplication.getDaoSession().getBookDao().load(bookId);
        if (book == null) {
            return;
        }
        // Only remote http or https addresses are downloaded. After a successful run the image URL
        // holds an absolute local path, which fails this check, so calling again for the same book
        // does not fetch the cover a second time.
        if (TextUtils.isEmpty(book.getImageUrl()) || !book.getImageUrl().startsWith("http")) {
            return;
        }
        ImageLoader imageLoader = ImageLoader.getInstance();
        // loadImage is called without a target view, so only the bitmap delivered to
        // onLoadingComplete matters.
        imageLoader.loadImage(book.getImageUrl(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            // Failures and cancellations leave the book untouched, so its remote URL stays in
            // place and a later call can retry.
            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                // Title plus the current time in milliseconds keeps names apart across saves, and
                // path separators become '_' because openFileOutput rejects names containing them.
                // A book titled "Pasta/Salat" saved at 12345 ms becomes "Pasta_Salat12345".
                String fileName = (book.getTitle() + System.currentTimeMillis()).replace(File.separatorChar, '_');
                try {
                    FileOutputStream fos = PrigitalApplication.getContext().openFileOutput(fileName, Context.MODE_PRIVATE);

                    // PNG is lossless, so the quality value 90 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                    fos.close();
                    // Rebuilds the path that openFileOutput wrote to inside getFilesDir and
                    // confirms the file exists before the row is pointed at it.
                    File file = new File(PrigitalApplication.getContext().getFilesDir() + "/" + fileName);
                    if (file.exists() && file.isFile()) {
                        book.setImageUrl(file.getAbsolutePath());
                        // Writes the book back through its DAO so later reads see the local path
                        // instead of the remote URL.
                        PrigitalApplication.getDaoSession().getBookDao().update(book);
                        Timber.d("onLoadingComplete: Image saved to %s", file.getAbsolutePath());
                    }

                } catch (FileNotFoundException e) {
                    Timber.d("File not found: %s", e.getMessage());
                } catch (IOException e) {
                    Timber.d("Error accessing file: %s", e.getMessage());
                }


            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    /**
     * Same flow as storeBookCoverLocally, applied to a recipe row and its image URL.
     */
    public static void storeRecipeImageLocally(final Long recipeId) {
        Timber.d("storeRecipeImageLocally called");
        final Recipe recipe = PrigitalApplication.getDaoSession().getRecipeDao().load(recipeId);
        if (recipe == null) {
            return;
        }
        // The http prefix check also stops a recipe whose image is already stored locally from
        // being downloaded again.
        if (TextUtils.isEmpty(recipe.getImageUrl()) || !recipe.getImageUrl().startsWith("http")) {
            return;
        }
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.loadImage(recipe.getImageUrl(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                // Recipe title plus milliseconds, with separators replaced, gives the private file
                // name.
                String fileName = (recipe.getTitle() + System.currentTimeMillis()).replace(File.separatorChar, '_');

                try {
                    // MODE_PRIVATE creates the file in app-private storage and replaces any file
                    // of the same name.
                    FileOutputStream fos = PrigitalApplication.getContext().openFileOutput(fileName, Context.MODE_PRIVATE);

                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                    fos.close();
                    File file = new File(PrigitalApplication.getContext().getFilesDir() + "/" + fileName);
                    if (file.exists() && file.isFile()) {
                        recipe.setImageUrl(file.getAbsolutePath());
                        // The recipe row switches to the local absolute path only after the file
                        // is confirmed on disk.
                        PrigitalApplication.getDaoSession().getRecipeDao().update(recipe);
                        Timber.d("onLoadingComplete: Image saved to %s", file.getAbsolutePath());
                    }

                } catch (FileNotFoundException e) {
                    Timber.d("File not found: %s", e.getMessage());
                } catch (IOException e) {
                    Timber.d("Error accessing file: %s", e.getMessage());
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }
}
