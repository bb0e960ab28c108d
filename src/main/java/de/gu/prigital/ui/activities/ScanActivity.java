/*
 * Runs a camera scan for one book and turns recognized pages into action buttons. onPostCreate
 * looks up the book by the backend id in the intent, then starts CraftAR capture with on-device
 * image recognition and registers this activity as the result handler. searchResults maps the best
 * match that scores at least 30 to a stored ImageRecognitionImage, and handleSearchResult builds
 * one row per titled button to save recipes or week plans, share content, or open other screens.
 * The Book entity is shared state: hideInfoViews stamps its last-scanned time, initInfoViews reads
 * that time to decide whether the scanning hint shows, and dataError clears its details timestamp
 * when button data is incomplete.
 */
package de.gu.prigital.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.craftar.CraftARActivity;
import com.craftar.CraftARError;
import com.craftar.CraftAROnDeviceIR;
import com.craftar.CraftARResult;
import com.craftar.CraftARSDK;
import com.craftar.CraftARSearchResponseHandler;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.greendaomodels.Book;
import de.gu.prigital.greendaomodels.BookDao;
import de.gu.prigital.greendaomodels.ImageRecognitionImage;
import de.gu.prigital.greendaomodels.ImageRecognitionImageDao;
import de.gu.prigital.greendaomodels.Recipe;
import de.gu.prigital.greendaomodels.RecipeDao;
import de.gu.prigital.greendaomodels.ShareData;
import de.gu.prigital.greendaomodels.WeeklySchedule;
import de.gu.prigital.greendaomodels.WeeklyScheduleDay;
import de.gu.prigital.greendaomodels.WeeklyScheduleRecipe;
import de.gu.prigital.networking.models.books.ApiImageRecognitionButton;
import de.gu.prigital.util.Printer;
import de.gu.prigital.util.ShareUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

import timber.log.Timber;

/**
 * Registers itself with the on-device recognizer in onPostCreate, so the search callbacks below
 * run on this instance.
 */
public class ScanActivity extends CraftARActivity implements CraftARSearchResponseHandler {

    private View mBuyBookButton;
    private TextView mScanningInfo;
    /**
     * Book being scanned; it stays null when the intent carries no matching backend id, and then
     * the activity leaves before any SDK setup.
     */
    private Book mBook;

    /**
     * Item name of the match currently on screen, compared case-insensitively so that the same
     * page seen again does not rebuild the button list.
     */
    private String mLastFoundResult = "";
    /**
     * True while searchResults is running; a call that arrives in that window returns at once
     * without looking at its results.
     */
    private boolean mHandlingSearchResult = false;

    /**
     * Assigned only when a book was found, which is why onDestroy checks mCraftARSDK for null
     * before stopping the finder.
     */
    CraftARSDK mCraftARSDK;
    CraftAROnDeviceIR mOnDeviceIR;

    /**
     * Inflates the layout, resolves the book and, only when a book exists, starts capture and
     * recognition.
     */
    @Override
    public void onPostCreate() {
        View contentView = this.getLayoutInflater().inflate(R.layout.activity_scan, null);
        setContentView(contentView);

        mScanningInfo = findViewById(R.id.scan_info);
        mBuyBookButton = findViewById(R.id.scan_buy_book_button);

        // -1 means "no id" and serves both as the getIntExtra default and as the value used when
        // there is no intent.
        int bookId = -1;
        if (getIntent() != null) {
            bookId = getIntent().getIntExtra("key.book.backend.id", -1);
        }
        if (bookId != -1) {
            QueryBuilder<Book> bookQueryBuilder = PrigitalApplication
                    .getDaoSession().getBookDao().queryBuilder();
            bookQueryBuilder.where(BookDao.Properties.BackendId.eq(bookId));
            List<Book> books = bookQueryBuilder.list();
            // Only the first row is used; an empty or null list leaves mBook null and sends
            // control to the error branch below.
            if (books != null && books.size() > 0) {
                mBook = books.get(0);
            }
        }

        if (mBook == null) {
            Timber.e("onPostCreate: No Book handed over to this Activity!");
            Toast.makeText(PrigitalApplication.getContext(), R.string.general_error, Toast.LENGTH_LONG).show();
            // Exits instead of scanning without a book, since every later step reads mBook.
            onBackPressed();
        } else {
            // Drops the cached to-many list and reloads the entity so the images logged below come
            // from the database rather than from a stale in-memory copy.
            mBook.resetImageRecognitionImages();
            mBook.refresh();
            Timber.d("onPostCreate: Searching Results for Book %s (%d). Image Recognition Images: %s", mBook.getTitle(), mBook.getId(), mBook.getImageRecognitionImages().toString());

            initInfoViews();

            // Capture must be running before the search controller is swapped to the on-device one
            // and the handler set; startFinder comes last so that results reach searchResults.
            mCraftARSDK = CraftARSDK.Instance();
            mCraftARSDK.startCapture(this);

            mOnDeviceIR = CraftAROnDeviceIR.Instance();
            mCraftARSDK.setSearchController(mOnDeviceIR.getSearchController());
            mOnDeviceIR.setCraftARSearchResponseHandler(this);

            mCraftARSDK.startFinder();
        }
    }

    /**
     * Only shows a toast; the activity stays open.
     */
    @Override
    public void onCameraOpenFailed() {
        Toast.makeText(this.getApplicationContext(), R.string.scan_camera_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPreviewStarted(int width, int height) {

    }

    /**
     * Failures are only logged; the UI and mLastFoundResult are left as they are.
     */
    @Override
    public void searchFailed(CraftARError craftARError, int requestCode) {
        Timber.e("searchFailed called. Error = %s", craftARError.getErrorMessage());
    }

    /**
     * Scans the results from best to worst score, stops at the first item that is known in the
     * local database, and shows its buttons unless it is already on screen.
     */
    @Override
    public void searchResults(ArrayList<CraftARResult> aCraftARItems, long searchTimeMillis, int requestCode) {
        if (mHandlingSearchResult) {
            return;
        }

        mHandlingSearchResult = true;

        // An empty result list changes nothing, so the buttons of the last match stay visible when
        // the page leaves the camera.
        if (aCraftARItems.size() > 0) {
            Collections.sort(aCraftARItems, (CraftARResult p1, CraftARResult p2) -> p2.getScore() - p1.getScore()); // Use java.util.Comparator to sort the craftARResults by their score
            // Example: scores 12, 45 and 31 are sorted to 45, 31, 12; 45 is looked up first, 31 is
            // tried only if 45 has no stored image, and 12 ends the loop.
            for (CraftARResult craftARResult : aCraftARItems) {
                Timber.d("searchResults: Score = %d", craftARResult.getScore());
                if (craftARResult.getScore() < 30) { // Due to that we sorted the items by their score, it won't get better for the next items...
                    break;
                } else {
                    // The recognizer's item name is matched against ImageRecognitionId; when no
                    // row exists the loop logs it and moves on to the next lower score.
                    QueryBuilder<ImageRecognitionImage> imageRecognitionImageQueryBuilder = PrigitalApplication
                            .getDaoSession().getImageRecognitionImageDao().queryBuilder();
                    imageRecognitionImageQueryBuilder.where(ImageRecognitionImageDao.Properties.ImageRecognitionId.eq(craftARResult.getItem().getItemName()));
                    List<ImageRecognitionImage> iris = imageRecognitionImageQueryBuilder.list();
                    if (iris != null && iris.size() > 0) {
                        // A repeat of the current match still ends the loop through the break
                        // below but rebuilds nothing, so a page held in view keeps its buttons.
                        if (!mLastFoundResult.equalsIgnoreCase(craftARResult.getItem().getItemName())) {
                            // Found a new result, so hide the info views and show some buttons and do more magic
                            mLastFoundResult = craftARResult.getItem().getItemName();
                            hideInfoViews();
                            handleSearchResult(iris.get(0));
                        }
                        break;
                    } else {
                        Timber.e("No IR-Image found with IR-Id %s", craftARResult.getItem().getItemName());
                    }
                }
            }
        }
        // Clears the guard so the next callback is processed.
        mHandlingSearchResult = false;
    }

    /**
     * Rebuilds the buttons container from the image's button rows: each row with a usable title
     * becomes a 70dp tappable item whose click action depends on its type, and rows with missing
     * target data trigger dataError instead of being added.
     */
    private void handleSearchResult(final ImageRecognitionImage image) {
        // Forces the button list to be reloaded from the database before it is read.
        image.resetImageRecognitionButtons();
        image.refresh();
        Timber.d("handleSearchResult: corresponding data: %s", image.getImageRecognitionButtons().toString());

        LinearLayout buttonsContainer = findViewById(R.id.scan_result_buttons_container);
        // Removes the rows of the previous match so that only the new image's buttons remain.
        buttonsContainer.removeAllViews();
        buttonsContainer.setVisibility(View.VISIBLE);

        for (int i = 0; i < image.getImageRecognitionButtons().size(); i++) {
            // A title that is the literal text "null", in any case, is treated as missing just
            // like an empty one.
            if (!TextUtils.isEmpty(image.getImageRecognitionButtons().get(i).getTitle()) && !"null".equalsIgnoreCase(image.getImageRecognitionButtons().get(i).getTitle())) { // When Button has no title, then don't add it!
                RelativeLayout button = (RelativeLayout) getLayoutInflater().inflate(R.layout.item_scan_activity_button, null);
                // The height is converted from 70 dip to pixels; on a screen with density 2.0 this
                // gives 140 px.
                RelativeLayout.LayoutParams rllpItem = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics()));
                button.setLayoutParams(rllpItem);

                ((TextView) button.findViewById(R.id.item_scan_activity_button_title)).setText(image.getImageRecognitionButtons().get(i).getTitle());
                // The subtitle view is hidden, not left blank, when there is no subtitle or it
                // reads "null".
                if (TextUtils.isEmpty(image.getImageRecognitionButtons().get(i).getSubtitle()) || "null".equalsIgnoreCase(image.getImageRecognitionButtons().get(i).getSubtitle())) {
                    button.findViewById(R.id.item_scan_activity_button_subtitle).setVisibility(View.GONE);
                } else {
                    ((TextView) button.findViewById(R.id.item_scan_activity_button_subtitle)).setText(image.getImageRecognitionButtons().get(i).getSubtitle());
                }
                // Cooking and creative recipes share one path: the recipe is found by its backend
                // id and the button saves it to the user's collection.
                if (ApiImageRecognitionButton.Type.CookingRecipe.name().equalsIgnoreCase(image.getImageRecognitionButtons().get(i).getType()) || ApiImageRecognitionButton.Type.CreativeRecipe.name().equalsIgnoreCase(image.getImageRecognitionButtons().get(i).getType())
                        ) {
                    final String recipeId = image.getImageRecognitionButtons().get(i).getRecipeBackendId();
                    if (!TextUtils.isEmpty(recipeId)) {
                        QueryBuilder<Recipe> recipeQueryBuilder = PrigitalApplication.getDaoSession().getRecipeDao().queryBuilder();
                        recipeQueryBuilder.where(RecipeDao.Properties.BackendId.eq(recipeId));
                        List<Recipe> recipeList = recipeQueryBuilder.list();
                        if (recipeList != null && recipeList.size() > 0) {
                            final Recipe recipe = recipeList.get(0);
                            // An already visible recipe gets the "already saved" title, but the
                            // click listener is still attached and a tap saves it again.
                            if (recipe.getVisible()) {
                                ((TextView) button.findViewById(R.id.item_scan_activity_button_title)).setText(R.string.general_already_saved);
                            }
                            // Marking the recipe visible and owned and calling update persists it;
                            // the title then switches to the saved text and a toast names the
                            // recipe.
                            button.setOnClickListener(view -> {
                                Timber.d("onClick: CookingRecipe / CreativeRecipe (store and possibly open recipe / project)");
                                if (recipe != null) {
                                    recipe.setVisible(true);
                                    recipe.setOwned(true);
                                    recipe.update();
                                    ((TextView) button.findViewById(R.id.item_scan_activity_button_title)).setText(R.string.general_saved);
                                    Toast.makeText(PrigitalApplication.getContext(), String.format(getString(R.string.scan_store_recipe_success), recipe.getTitle()), Toast.LENGTH_LONG).show();
                                }
                            });
                            // Added only when the recipe exists locally; otherwise no row is shown
                            // and the book is flagged through dataError.
                            buttonsContainer.addView(button);
                        } else {
                            Timber.e("handleSearchResult: Could not add store-recipe-button, because recipe is null!");
                            dataError();
                        }
                    } else {
                        Timber.e("handleSearchResult: Could not add store-recipe-button, because recipeId is null!");
                        dataError();
                    }
                } else if (ApiImageRecognitionButton.Type.Calendar.name().equalsIgnoreCase(image.getImageRecognitionButtons().get(i).getType())) {
                    final String recipeId = image.getImageRecognitionButtons().get(i).getRecipeBackendId();
                    if (!TextUtils.isEmpty(recipeId)) {
                        QueryBuilder<Recipe> recipeQueryBuilder = PrigitalApplication.getDaoSession().getRecipeDao().queryBuilder();
                        recipeQueryBuilder.where(RecipeDao.Properties.BackendId.eq(recipeId));
                        List<Recipe> recipeList = recipeQueryBuilder.list();
                        if (recipeList != null && recipeList.size() > 0) {
                            final Recipe recipe = recipeList.get(0);
                            if (recipe != null) {
                                button.setOnClickListener(view -> {
                                    Timber.d("onClick: Calendar");
                                    Intent intent = new Intent(Intent.ACTION_EDIT);
                                    intent.setType("vnd.android.cursor.item/event");
                                    intent.putExtra("title", recipe.getTitle());
                                    // The description is the book title line when metadata exists,
                                    // then the recipe title, a blank line, the first ingredient
                                    // set and the first instruction set.
                                    intent.putExtra("description", (recipe.getMetaData() != null ? recipe.getMetaData().getBookTitle() + "\n" : "") + recipe.getTitle() + "\n\n" + Printer.printIngredients(recipe.getFirstIngredientsSet()) + "\n" + Printer.printInstructions(recipe.getFirstInstructionsSet())
                                    );
                                    startActivity(intent);
                                });
                                buttonsContainer.addView(button);
                            } else {
                                Timber.e("handleSearchResult: Could not add insert-recipe-into-calendar-button, because recipe is null!");
                                dataError();
                            }
                        } else {
                            Timber.e("handleSearchResult: Could not add insert-recipe-into-calendar-button, because recipe is null!");
                            dataError();
                        }
                    } else {
                        Timber.e("handleSearchResult: Unknown button type: %s", image.getImageRecognitionButtons().get(i).getType());
                        dataError();
                    }
                } else if (ApiImageRecognitionButton.Type.CultureCalendar.name().equalsIgnoreCase(image.getImageRecognitionButtons().get(i).getType())) {
                    // Only the culture calendar's database id is captured, and the target activity
                    // receives it as a long extra.
                    if (image.getImageRecognitionButtons().get(i).getCultureCalendar() != null) {
                        final long cultureCalendarId = image.getImageRecognitionButtons().get(i).getCultureCalendar().getId();
                        button.setOnClickListener(view -> {
                            Timber.d("onClick: CultureCalendar");
                            Intent intent = new Intent(ScanActivity.this, CultureCalendarActivity.class);
                            intent.putExtra("key.arg.culture.calendar.db.id", cultureCalendarId);
                            startActivity(intent);
                        });
                        buttonsContainer.addView(button);
                    } else {
                        Timber.e("handleSearchResult: Could not add culture-calendar-button, because culture calendar is null!");
                        dataError();
                    }
                } else if (ApiImageRecognitionButton.Type.Gallery.name().equalsIgnoreCase(image.getImageRecognitionButtons().get(i).getType())) {
                    // As with the culture calendar, only the gallery id is captured when the row
                    // is built.
                    if (image.getImageRecognitionButtons().get(i).getImageGallery() != null) {
                        final long imageGalleryId = image.getImageRecognitionButtons().get(i).getImageGallery().getId();
                        button.setOnClickListener(view -> {
                            Timber.d("onClick: Gallery");
                            Intent intent = new Intent(ScanActivity.this, ImageGalleryActivity.class);
                            intent.putExtra("key.image.gallery.id", imageGalleryId);
                            startActivity(intent);
                        });
                        buttonsContainer.addView(button);
                    } else {
                        Timber.e("handleSearchResult: Could not add image-gallery-button, because image gallery is null!");
                        dataError();
                    }
                } else if (ApiImageRecognitionButton.Type.Info.name().equalsIgnoreCase(image.getImageRecognitionButtons().get(i).getType())) {
                    // Opens InfoActivity with the info entity's id; a row without info is reported
                    // through dataError.
                    if (image.getImageRecognitionButtons().get(i).getInfo() != null) {
                        final long infoId = image.getImageRecognitionButtons().get(i).getInfo().getId();
                        button.setOnClickListener(view -> {
                            Timber.d("onClick: Info");
                            Intent intent = new Intent(ScanActivity.this, InfoActivity.class);
                            intent.putExtra("key.info.id", infoId);
                            startActivity(intent);
                        });
                        buttonsContainer.addView(button);
                    } else {
                        Timber.e("handleSearchResult: Could not add info-button, because info is null!");
                        dataError();
                    }
                } else if (ApiImageRecognitionButton.Type.Quiz.name().equalsIgnoreCase(image.getImageRecognitionButtons().get(i).getType())) {
                    // Opens QuizActivity with the quiz id; a row without a quiz is reported
                    // through dataError.
                    if (image.getImageRecognitionButtons().get(i).getQuiz() != null) {
                        final long quizId = image.getImageRecognitionButtons().get(i).getQuiz().getId();
                        button.setOnClickListener(view -> {
                            Timber.d("onClick: Quiz");
                            Intent intent = new Intent(ScanActivity.this, QuizActivity.class);
                            intent.putExtra("key.quiz.id", quizId);
                            startActivity(intent);
                        });
                        buttonsContainer.addView(button);
                    } else {
                        Timber.e("handleSearchResult: Could not add quiz-button, because quiz is null!");
                        dataError();
                    }
                } else if (ApiImageRecognitionButton.Type.Share.name().equalsIgnoreCase(image.getImageRecognitionButtons().get(i).getType())) {
                    // Share rows look up a recipe by backend id and also read attached share data;
                    // the row is shown when either one is usable.
                    QueryBuilder<Recipe> rQb = PrigitalApplication.getDaoSession().getRecipeDao().queryBuilder();
                    rQb.where(RecipeDao.Properties.BackendId.eq(image.getImageRecognitionButtons().get(i).getRecipeBackendId()));
                    List<Recipe> recipeList = rQb.list();

                    final ShareData sd = image.getImageRecognitionButtons().get(i).getShareData();
                    // Unlike the other types, a share row with neither a recipe nor share text or
                    // subject is skipped without calling dataError.
                    if ((recipeList != null && recipeList.size() > 0) || (sd != null && (!TextUtils.isEmpty(sd.getText()) || !TextUtils.isEmpty(sd.getSubject())))) {
                        button.setOnClickListener(view -> {
                            Timber.d("onClick: Share");
                            // Share data with text or a subject takes priority; the recipe is
                            // shared only when that data is absent.
                            if (sd != null && (!TextUtils.isEmpty(sd.getText()) || !TextUtils.isEmpty(sd.getSubject()))) {
                                ShareUtility.share(ScanActivity.this, sd.getSubject(), sd.getText());
                            } else {
                                // Fallback: share the recipe itself
                                Book b = PrigitalApplication.getDaoSession().getBookDao().load(image.getBookId());
                                // The book is loaded by the image's book id, and an empty title is
                                // passed when it is not found.
                                ShareUtility.shareRecipe(ScanActivity.this, recipeList.get(0), (b != null ? b.getTitle() : ""));
                            }
                        });
                        buttonsContainer.addView(button);
                    }
                } else if (ApiImageRecognitionButton.Type.Url.name().equalsIgnoreCase(image.getImageRecognitionButtons().get(i).getType())) {
                    String link = image.getImageRecognitionButtons().get(i).getLink();
                    if (!TextUtils.isEmpty(link)) {
                        if (!link.startsWith("http://") && !link.startsWith("https://")) {
                            link = "http://" + link;
                        }
                        final String url = link;
                        button.setOnClickListener(view -> {
                            Timber.d("onClick: Url");
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        });
                        buttonsContainer.addView(button);
                    } else {
                        Timber.e("handleSearchResult: Could not add link-button, because url was null or empty! Url = %s", link);
                        dataError();
                    }
                } else if (ApiImageRecognitionButton.Type.Video.name().equalsIgnoreCase(image.getImageRecognitionButtons().get(i).getType())) {
                    // The video link is passed to VideoActivity unchanged, with no scheme added.
                    final String videoUrl = image.getImageRecognitionButtons().get(i).getLink();
                    if (!TextUtils.isEmpty(videoUrl)) {
                        button.setOnClickListener(view -> {
                            Timber.d("onClick: Video");
                            Intent intent = new Intent(ScanActivity.this, VideoActivity.class);
                            intent.putExtra("key.video.url", videoUrl);
                            startActivity(intent);
                        });
                        buttonsContainer.addView(button);
                    } else {
                        Timber.e("handleSearchResult: Could not add video button, because video url was null or empty! Url = %s", videoUrl);
                        dataError();
                    }
                } else if (ApiImageRecognitionButton.Type.WeekPlan.name().equalsIgnoreCase(image.getImageRecognitionButtons().get(i).getType())) {
                    // The schedule entity is captured when the row is built, and its days and
                    // recipes are read only when the button is tapped.
                    if (image.getImageRecognitionButtons().get(i).getWeekSchedule() != null) {
                        final WeeklySchedule schedule = image.getImageRecognitionButtons().get(i).getWeekSchedule();
                        button.setOnClickListener(view -> {
                            Timber.d("onClick: store WeekPlan");
                            schedule.setVisible(true);
                            schedule.setOwned(true);
                            // The schedule is stored first, then each day's recipes that have a
                            // backend id found in the database are marked owned and visible;
                            // recipes not found are logged and skipped, and the toast is shown
                            // regardless.
                            schedule.update();
                            Iterator<WeeklyScheduleDay> wsdIterator = schedule.getDays().iterator();
                            while (wsdIterator.hasNext()) {
                                WeeklyScheduleDay day = wsdIterator.next();
                                Iterator<WeeklyScheduleRecipe> wsrIterator = day.getRecipes().iterator();
                                while (wsrIterator.hasNext()) {
                                    WeeklyScheduleRecipe recipe = wsrIterator.next();
                                    List<Recipe> rList = null;
                                    if (recipe.getRecipeBackendId() != null) {
                                        QueryBuilder<Recipe> rQB = PrigitalApplication.getDaoSession().getRecipeDao().queryBuilder();
                                        rQB.where(RecipeDao.Properties.BackendId.eq(recipe.getRecipeBackendId()));
                                        rList = rQB.list();
                                    }
                                    if (rList != null && rList.size() > 0) {
                                        rList.get(0).setOwned(true);
                                        rList.get(0).setVisible(true);
                                        rList.get(0).update();
                                    } else {
                                        Timber.e("Could not mark recipe as owned, because db does not contain a recipe with backend-id %s.", recipe.getRecipeBackendId());
                                    }
                                }
                            }
                            Toast.makeText(PrigitalApplication.getContext(),
                                    String.format(getString(R.string.scan_store_weekplan_success), schedule.getTitle()),
                                    Toast.LENGTH_LONG)
                                    .show();
                        });
                        buttonsContainer.addView(button);
                    } else {
                        Timber.e("handleSearchResult: Could not add weekly_schedule_button, because schedule was null!");
                        dataError();
                    }
                }
            }
        }

        // Hides the divider of the last added row so the list does not end with a separator; an
        // empty container is left alone.
        if (buttonsContainer.getChildCount() > 0) {
            View v = buttonsContainer.getChildAt(buttonsContainer.getChildCount() - 1);
            if (v != null && v.findViewById(R.id.item_scan_activity_divider) != null) {
                v.findViewById(R.id.item_scan_activity_divider).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called once for each bad button row, so one scan can set and update the book several times.
     */
    private void dataError() {
        // Invalid button data: reset the details timestamp of the book
        mBook.setLastEditedDetailsTimestamp(0L);
        mBook.update();
    }

    /**
     * A last-scanned timestamp of 0 means this book was never matched, so the scanning hint is
     * shown; the buy button is hidden in both branches.
     */
    private void initInfoViews() {
        if (mBook.getLastScannedTimestamp() != 0) {
            mScanningInfo.setVisibility(View.GONE);
            mBuyBookButton.setVisibility(View.GONE);
        } else {
            mBuyBookButton.setVisibility(View.GONE);
            mScanningInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stamps the current time on the book, so later openings of the scan screen for it skip the
     * hint through initInfoViews.
     */
    private void hideInfoViews() {
        mBook.setLastScannedTimestamp(System.currentTimeMillis());
        mBook.update();
        mScanningInfo.setVisibility(View.GONE);
        mBuyBookButton.setVisibility(View.GONE);
    }

    /**
     * Stops the finder only when onPostCreate started the SDK; on the no-book path the field stays
     * null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCraftARSDK != null) {
            mCraftARSDK.stopFinder();
        }
    }

}
