/*
 * Copies book and recipe data from the backend API into the local greenDAO database, either as new
 * rows or over rows already stored. Two public entry points compare a stored lastEdited timestamp
 * with the incoming one and decide whether a book's overview or its full details need writing. The
 * details path then inserts or updates each recipe by backend id, deletes and rebuilds the book's
 * image recognition tree, and starts a StoreRecipeImagesTask for the book's recipes. Every write
 * goes through the single DAO session from PrigitalApplication. Parents are inserted before their
 * children because each child needs the id its parent's insert returns, and absent optional
 * relations are written as the id -1.
 */
package de.gu.prigital.logic;

import android.text.TextUtils;

import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.greendaomodels.AdditionalInformation;
import de.gu.prigital.greendaomodels.Amount;
import de.gu.prigital.greendaomodels.Answer;
import de.gu.prigital.greendaomodels.Author;
import de.gu.prigital.greendaomodels.Book;
import de.gu.prigital.greendaomodels.BookDao;
import de.gu.prigital.greendaomodels.CultureCalendar;
import de.gu.prigital.greendaomodels.CultureCalendarElement;
import de.gu.prigital.greendaomodels.CultureCalendarGroup;
import de.gu.prigital.greendaomodels.GoodsCategory;
import de.gu.prigital.greendaomodels.GoodsCategoryDao;
import de.gu.prigital.greendaomodels.ImageGallery;
import de.gu.prigital.greendaomodels.ImageGalleryImage;
import de.gu.prigital.greendaomodels.ImageRecognitionButton;
import de.gu.prigital.greendaomodels.ImageRecognitionImage;
import de.gu.prigital.greendaomodels.ImageRecognitionInfo;
import de.gu.prigital.greendaomodels.Ingredient;
import de.gu.prigital.greendaomodels.Instruction;
import de.gu.prigital.greendaomodels.InstructionGroup;
import de.gu.prigital.greendaomodels.MetaData;
import de.gu.prigital.greendaomodels.Question;
import de.gu.prigital.greendaomodels.Quiz;
import de.gu.prigital.greendaomodels.QuizResolution;
import de.gu.prigital.greendaomodels.Recipe;
import de.gu.prigital.greendaomodels.RecipeDao;
import de.gu.prigital.greendaomodels.ShareData;
import de.gu.prigital.greendaomodels.VideoUrl;
import de.gu.prigital.greendaomodels.WeeklySchedule;
import de.gu.prigital.greendaomodels.WeeklyScheduleDay;
import de.gu.prigital.greendaomodels.WeeklyScheduleRecipe;
import de.gu.prigital.networking.models.books.ApiBook;
import de.gu.prigital.networking.models.books.ApiBookBase;
import de.gu.prigital.networking.models.books.ApiCultureCalendarElement;
import de.gu.prigital.networking.models.books.ApiCultureCalendarState;
import de.gu.prigital.networking.models.books.ApiGalleryImage;
import de.gu.prigital.networking.models.books.ApiImageRecognitionButton;
import de.gu.prigital.networking.models.books.ApiImageRecognitionItem;
import de.gu.prigital.networking.models.books.quiz.ApiAnswer;
import de.gu.prigital.networking.models.books.quiz.ApiQuestion;
import de.gu.prigital.networking.models.books.quiz.ApiQuizResolution;
import de.gu.prigital.networking.models.recipes.ApiCookingInstruction;
import de.gu.prigital.networking.models.recipes.ApiGoodsCategory;
import de.gu.prigital.networking.models.recipes.ApiIngredient;
import de.gu.prigital.networking.models.recipes.ApiRecipe;
import de.gu.prigital.util.PrepareBookToScanTask;
import de.gu.prigital.util.StoreRecipeImagesTask;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

import timber.log.Timber;

/**
 * Holds only static methods and no fields. The inserts and deletes run one by one without a
 * surrounding transaction, so an exception partway through leaves the rows already written in
 * place.
 */
public class DataManager {

    /**
     * inserts new Book to Database or updates it, overview values only
     *
     * @return true if Book has been inserted or updated, false if it was already up to date
     */
    public static boolean insertOrUpdateBookOverview(ApiBookBase bookToInsertOrUpdate) {
        // An unsaved entity (id null) that only carries the incoming values, either as the row to
        // insert or as the source for updateOverviewValues. The second timestamp argument and the
        // last argument are fixed at 0L.
        Book dBBook = new Book(null, bookToInsertOrUpdate.getId(), bookToInsertOrUpdate.getTitle(),
                bookToInsertOrUpdate.getSubtitle(), bookToInsertOrUpdate.getImage().getImageURL(),
                bookToInsertOrUpdate.getArDataSource(), bookToInsertOrUpdate.getLastEditedTimestamp()
                , 0L, bookToInsertOrUpdate.getInAppPurchaseId(), 0L);
        QueryBuilder queryBuilder = PrigitalApplication.getDaoSession().getBookDao().queryBuilder();
        // Books are matched by backend id, not by local id; if several rows share it, only the
        // first one returned is considered.
        queryBuilder.where(BookDao.Properties.BackendId.eq(bookToInsertOrUpdate.getId()));
        List<Book> books = queryBuilder.list();
        if (books != null && books.size() > 0) {
            Timber.d("insertOrUpdateBook: Update Required? Current timestamp = %d, new timestamp = %d", books.get(0).getLastEditedOverviewTimestamp(), dBBook.getLastEditedOverviewTimestamp());
            // An update happens when the stored overview timestamp differs from the incoming one,
            // or when the incoming one is below 1, so a zero or negative timestamp forces a
            // rewrite every time. Example: stored 1500 and incoming 1500 returns false; incoming 0
            // returns true whatever is stored.
            if (books.get(0).getLastEditedOverviewTimestamp() != dBBook.getLastEditedOverviewTimestamp() || dBBook.getLastEditedOverviewTimestamp() < 1) {
                // Copies the overview values onto the entity already stored, so its local id and
                // its other columns are kept, then persists it.
                books.get(0).updateOverviewValues(dBBook);
                PrigitalApplication.getDaoSession().getBookDao().update(books.get(0));
                Timber.d("insertOrUpdateBook: Book updated");
                return true;
            } else {
                Timber.d("insertOrUpdateBook: Data is already up to date");
                return false;
            }
        } else {
            // First sighting of this backend id: the new row is inserted and the method falls
            // through to return true.
            PrigitalApplication.getDaoSession().getBookDao().insert(dBBook);
        }
        return true;
    }


    /**
     * inserts new Book to Database or updates it, details only
     *
     * @return true if book has been inserted or updated, false if it was already up to date
     */
    public static boolean insertOrUpdateBookDetails(ApiBook apiBook, PrepareBookToScanTask task) {
        // Here dBBook is read only for its details timestamp in the comparison below. The actual
        // writes happen in updateBookWithDetails or insertNewBookWithDetails, which read from
        // apiBook directly. Both timestamp arguments get the same API value.
        Book dBBook = new Book(null, apiBook.getId(), apiBook.getTitle(), apiBook.getSubtitle(), apiBook.getImage().getImageURL(),
                apiBook.getArDataSource(), apiBook.getLastEditedTimestamp(), apiBook.getLastEditedTimestamp(),
                apiBook.getInAppPurchaseId(), 0L);
        QueryBuilder queryBuilder = PrigitalApplication.getDaoSession().getBookDao().queryBuilder();
        queryBuilder.where(BookDao.Properties.BackendId.eq(apiBook.getId()));
        List<Book> books = queryBuilder.list();
        if (books != null && books.size() > 0) {
            Timber.d("insertOrUpdateBookDetails: Book is already in Database. Update Required? Current timestamp = %d, new timestamp = %d", books.get(0).getLastEditedDetailsTimestamp(), dBBook.getLastEditedDetailsTimestamp());
            // Same rule as the overview check, but on the details timestamp: a difference, or an
            // incoming value below 1, triggers a full rewrite of the book's details.
            if (books.get(0).getLastEditedDetailsTimestamp() != dBBook.getLastEditedDetailsTimestamp() || dBBook.getLastEditedDetailsTimestamp() <
                    1) {
                updateBookWithDetails(books.get(0), apiBook, task);
                Timber.d("insertOrUpdateBookDetails: Book updated, UI initUpdate required.");
                return true;
            } else {
                Timber.d("insertOrUpdateBookDetails: no initUpdate required.");
                return false;
            }
        } else {
            Timber.d("insertOrUpdateBookDetails: Book is not in database yet.");
            insertNewBookWithDetails(apiBook, task);
            return true;
        }
    }

    private static void insertNewBookWithDetails(ApiBook apiBook, PrepareBookToScanTask task) {
        // The session insert returns the new row id. Every recipe is attached to this id, and so
        // is every image recognition row, through the reloaded entity.
        long bookId = PrigitalApplication.getDaoSession().insert(new Book(null, apiBook.getId(), apiBook.getTitle(), apiBook.getSubtitle(),
                apiBook.getImage().getImageURL(),
                apiBook.getArDataSource(), apiBook.getLastEditedTimestamp(), apiBook.getLastEditedTimestamp(),
                apiBook.getInAppPurchaseId(), 0L));
        // A recipe's position in the API array is stored as its index in the book.
        for (int i = 0; i < apiBook.getRecipes().length; i++) {
            insertOrUpdateRecipe(apiBook.getRecipes()[i], i, bookId);
            if (task != null) {
                // Reports the first half of the progress range using integer division. For 4
                // recipes the values are 0, 12, 25 and 37, so this loop never reports 50 or more.
                task.onBookLoadingProgress((i * 100 / apiBook.getRecipes().length) / 2);
            }
        }
        // The book is reloaded through its DAO so the entity is attached to the session, and its
        // to-many getters, getRecipes among them, can resolve the rows just inserted.
        Book insertedBook = PrigitalApplication.getDaoSession().getBookDao().load(bookId);
        insertImageRecognitionData(insertedBook, apiBook.getArImages());
        // The image task starts only after all recipes exist, since it receives the book's recipe
        // list as loaded at this point.
        StoreRecipeImagesTask storeRecipeImagesTask = new StoreRecipeImagesTask(insertedBook.getRecipes());
        storeRecipeImagesTask.execute();
    }

    /**
     * Rewrites an existing book in place: first its own columns, then each recipe by backend id,
     * then its whole image recognition tree, which is deleted and rebuilt from the API data.
     * Unlike the insert path, a null recipe array is tolerated here.
     */
    private static void updateBookWithDetails(Book bookFromDb, ApiBook apiBook, PrepareBookToScanTask task) {
        bookFromDb.setLastEditedDetailsTimestamp(apiBook.getLastEditedTimestamp());
        bookFromDb.setLastEditedOverviewTimestamp(apiBook.getLastEditedTimestamp());
        bookFromDb.setArDataSource(apiBook.getArDataSource());
        bookFromDb.setImageUrl(apiBook.getImage().getImageURL());
        bookFromDb.setInAppPurchaseId(apiBook.getInAppPurchaseId());
        bookFromDb.setSubtitle(apiBook.getSubtitle());
        bookFromDb.setTitle(apiBook.getTitle());
        // Writes the copied scalar values before any child rows are touched. The local id is kept,
        // so the stored recipes keep referencing the same book row.
        bookFromDb.update();
        if (apiBook.getRecipes() != null) {
            for (int i = 0; i < apiBook.getRecipes().length; i++) {
                // Recipes found by backend id are updated in place and keep their stored position
                // and book; only new ones get this index and this book id.
                insertOrUpdateRecipe(apiBook.getRecipes()[i], i, bookFromDb.getId());
                if (task != null) {
                    task.onBookLoadingProgress((i * 100 / apiBook.getRecipes().length) / 2);
                }
            }
        }
        // Hands the book's recipe list to the image storing task once all recipes have been
        // written.
        StoreRecipeImagesTask storeRecipeImagesTask = new StoreRecipeImagesTask(bookFromDb.getRecipes());
        storeRecipeImagesTask.execute();
        // The old image recognition tree is removed leaf first. For each calendar, schedule,
        // gallery and quiz, the innermost rows go before the rows that group them, then the
        // button, then the image. Each delete call here removes only the row it is given, so
        // deleting a parent alone would leave its children in their tables.
        for (ImageRecognitionImage imageRecognitionImage : bookFromDb.getImageRecognitionImages()) {
            for (ImageRecognitionButton imageRecognitionButton : imageRecognitionImage.getImageRecognitionButtons()) {
                // A button can carry any mix of these optional children; the null checks skip the
                // ones it does not have.
                if (imageRecognitionButton.getCultureCalendar() != null) {
                    for (CultureCalendarGroup cultureCalendarGroup : imageRecognitionButton.getCultureCalendar().getGroups()) {
                        for (CultureCalendarElement cultureCalendarElement : cultureCalendarGroup.getElements()) {
                            PrigitalApplication.getDaoSession().getCultureCalendarElementDao().delete(cultureCalendarElement);
                        }
                        cultureCalendarGroup.delete();
                    }
                    imageRecognitionButton.getCultureCalendar().delete();
                }
                if (imageRecognitionButton.getWeekSchedule() != null) {
                    for (WeeklyScheduleDay weeklyScheduleDay : imageRecognitionButton.getWeekSchedule().getDays()) {
                        for (WeeklyScheduleRecipe weeklyScheduleRecipe : weeklyScheduleDay.getRecipes()) {
                            PrigitalApplication.getDaoSession().getWeeklyScheduleRecipeDao().delete(weeklyScheduleRecipe);
                        }
                        weeklyScheduleDay.delete();
                    }
                    imageRecognitionButton.getWeekSchedule().delete();
                }
                if (imageRecognitionButton.getImageGallery() != null) {
                    for (ImageGalleryImage imageGalleryImage : imageRecognitionButton.getImageGallery().getImages()) {
                        PrigitalApplication.getDaoSession().getImageGalleryImageDao().delete(imageGalleryImage);
                    }
                    imageRecognitionButton.getImageGallery().delete();
                }
                if (imageRecognitionButton.getQuiz() != null) {
                    for (Question question : imageRecognitionButton.getQuiz().getQuestions()) {
                        for (Answer answer : question.getAnswers()) {
                            PrigitalApplication.getDaoSession().getAnswerDao().delete(answer);
                        }
                        question.delete();
                    }
                    // Resolutions hang off the quiz directly, not off a question, so they are
                    // removed in a separate loop before the quiz row.
                    for (QuizResolution quizResolution : imageRecognitionButton.getQuiz().getResolutions()) {
                        PrigitalApplication.getDaoSession().getQuizResolutionDao().delete(quizResolution);
                    }
                    imageRecognitionButton.getQuiz().delete();
                }
                imageRecognitionButton.delete();
            }
            imageRecognitionImage.delete();
        }
        if (task != null) {
            // A fixed progress value that follows the recipe half, which always stays below 50.
            task.onBookLoadingProgress(70);
        }
        // Rebuilds the tree just deleted. That method also resets the book's cached image list, so
        // later reads see the new rows.
        insertImageRecognitionData(bookFromDb, apiBook.getArImages());
    }

    /**
     * Writes one ImageRecognitionImage per API item and, under it, one ImageRecognitionButton per
     * typed button. Each button's optional children are inserted first because the button row
     * stores their ids; a child that is absent or empty leaves its id at -1. Does nothing if
     * either argument is null.
     */
    private static void insertImageRecognitionData(Book book, ApiImageRecognitionItem[] apiImageRecognitionItems) {
        if (apiImageRecognitionItems == null || book == null) {
            return;
        }
        for (ApiImageRecognitionItem item : apiImageRecognitionItems) {
            // The returned row id becomes the parent of every button of this item.
            long recognitionImageId = PrigitalApplication.getDaoSession().insert(new ImageRecognitionImage(null, book.getId(), item.getImageRecognitionId()));
            Timber.d("Inserted Image Recognition Image with id %s to book with id %d", item.getImageRecognitionId(), book.getId());
            for (ApiImageRecognitionButton button : item.getArButtons()) {
                // Buttons without a type are skipped entirely and none of their children are
                // written, since the button row stores the type's enum name.
                if (button.getType() == null) {
                    Timber.d("insertOrUpdateBookDetails: not adding button: %s", button.toString());
                    continue;
                }
                // The quiz id stays -1 unless the quiz has at least one question.
                long quizId = -1;
                if (button.getQuiz() != null && button.getQuiz().getQuestions() != null && button.getQuiz().getQuestions().length > 0) {
                    quizId = PrigitalApplication.getDaoSession().insert(new Quiz(null, button.getQuiz().getImageUrl(), button.getQuiz().getTitle(), button.getQuiz().getSubtitle(), button.getQuiz().getQuizTypeAsString()));
                    for (ApiQuestion question : button.getQuiz().getQuestions()) {
                        // Questions with empty text or no answers are dropped, so a quiz row can
                        // still end up with no questions if every one of them fails this check.
                        if (!TextUtils.isEmpty(question.getQuestion()) && question.getAnswers() != null && question.getAnswers().length > 0) {
                            long questionId = PrigitalApplication.getDaoSession().insert(new Question(null, quizId, question.getQuestion()));
                            for (ApiAnswer answer : question.getAnswers()) {
                                // Each answer keeps its correctness flag; the last argument is
                                // always written as false.
                                PrigitalApplication.getDaoSession().insert(new Answer(null, questionId, answer.getAnswer(), answer.isCorrectAnswer(), false));
                            }
                        }
                    }
                    if (button.getQuiz().getResolutions() != null) {
                        for (ApiQuizResolution apiQuizResolution : button.getQuiz().getResolutions()) {
                            PrigitalApplication.getDaoSession().insert(new QuizResolution(null, quizId, apiQuizResolution.getMinPoints(), apiQuizResolution.getMaxPoints(), apiQuizResolution.getText()));
                        }
                    }
                }
                long infoButtonId = -1;
                // The info set is stored whenever it is present, with no check on its contents.
                if (button.getInfoSet() != null) {
                    infoButtonId = PrigitalApplication.getDaoSession().insert(new ImageRecognitionInfo(null, button.getInfoSet().getTitle(), button.getInfoSet().getText(), button.getInfoSet().getShareButtonTitle(), button.getInfoSet().getShareButtonSubtitle()));
                }
                long galleryId = -1;
                // A gallery is stored only if it has at least one image; otherwise galleryId stays
                // -1.
                if (button.getGallery() != null && button.getGallery().getImages() != null && button.getGallery().getImages().length > 0) {
                    galleryId = PrigitalApplication.getDaoSession().insert(new ImageGallery(null, button.getGallery().getTitle()));
                    for (ApiGalleryImage apiGalleryImage : button.getGallery().getImages()) {
                        PrigitalApplication.getDaoSession().insert(new ImageGalleryImage(null, apiGalleryImage.getImageURL(), apiGalleryImage.getTitle(), apiGalleryImage.getSubtitle(), apiGalleryImage.getCopyright(), galleryId));
                    }
                }
                long cultureCalendarId = -1;
                if (button.getCultureCalendar() != null && button.getCultureCalendar().getElements() != null && button.getCultureCalendar().getElements().length > 0) {
                    cultureCalendarId = PrigitalApplication.getDaoSession().insert(new CultureCalendar(null, button.getCultureCalendar().getTitle()));
                    // Each API element becomes a CultureCalendarGroup keyed by the element's key.
                    // Each of its states becomes a CultureCalendarElement holding that state's key
                    // and value, so the API's element level maps to the group table.
                    for (ApiCultureCalendarElement element : button.getCultureCalendar().getElements()) {
                        long elementId = PrigitalApplication.getDaoSession().insert(new CultureCalendarGroup(null, element.getKey(), cultureCalendarId));
                        for (ApiCultureCalendarState apiCultureCalendarState : element.getStates()) {
                            PrigitalApplication.getDaoSession().insert(new CultureCalendarElement(null, elementId, apiCultureCalendarState.getKey(), apiCultureCalendarState.getValue()));
                        }
                    }
                }
                long weekPlanId = -1;
                if (button.getWeekPlan() != null && button.getWeekPlan().getDays() != null && button.getWeekPlan().getDays().length > 0) {
                    // The schedule row takes the plan's title, subtitle and purchase id, and its
                    // two boolean columns start as false.
                    weekPlanId = PrigitalApplication.getDaoSession().insert(new WeeklySchedule(null, button.getWeekPlan().getTitle(), button.getWeekPlan().getSubtitle(), button.getWeekPlan().getInAppPurchaseId(), false, false));
                    // Days and meals store their array index as their position, so their order
                    // survives in the database. Example: the third meal of the second day goes
                    // under a day row with position 1 and is itself stored with position 2.
                    for (int dayIndex = 0; dayIndex < button.getWeekPlan().getDays().length; dayIndex++) {
                        long dayId = PrigitalApplication.getDaoSession().insert(new WeeklyScheduleDay(null, weekPlanId, button.getWeekPlan().getDays()[dayIndex].getTitle(), dayIndex));
                        for (int mealIndex = 0; mealIndex < button.getWeekPlan().getDays()[dayIndex].getDayMeals().length; mealIndex++) {
                            // Each meal stores only the recipe's backend id as a reference,
                            // together with its own display texts; no recipe row is looked up or
                            // created here.
                            PrigitalApplication.getDaoSession().insert(new WeeklyScheduleRecipe(null, dayId, button.getWeekPlan().getDays()[dayIndex].getDayMeals()[mealIndex].getRecipeBackendId(),
                                    button.getWeekPlan().getDays()[dayIndex].getDayMeals()[mealIndex].getTitle(), button.getWeekPlan().getDays()[dayIndex].getDayMeals()[mealIndex].getTeaserText(),
                                    button.getWeekPlan().getDays()[dayIndex].getDayMeals()[mealIndex].getMealName(), button.getWeekPlan().getDays()[dayIndex].getDayMeals()[mealIndex].getImageUrl(), mealIndex));
                        }
                    }
                }
                long shareDataId = -1;
                // Share data is stored only when both subject and text are non-empty; a subject
                // without text is dropped.
                if (button.getShareData() != null && !TextUtils.isEmpty(button.getShareData().getSubject()) && !TextUtils.isEmpty(button.getShareData().getText())) {
                    shareDataId = PrigitalApplication.getDaoSession().insert(new ShareData(null, button.getShareData().getSubject(), button.getShareData().getText()));
                }
                // The button row is inserted last because it references every child id gathered
                // above. A button without a recipe stores an empty string, not null, as its recipe
                // id.
                long buttonId = PrigitalApplication.getDaoSession().insert(new ImageRecognitionButton(null, recognitionImageId, button.getTitle(), button.getSubtitle(), button.getType().name(),
                        button.getLink(), (button.getRecipe() == null) ? "" : button.getRecipe().getRecipeId(), quizId, infoButtonId, galleryId, cultureCalendarId, weekPlanId, shareDataId));
                // Loads the row back only to log its stored form.
                Timber.d("insertOrUpdateBookDetails: added button (id = %d): %s", buttonId, PrigitalApplication.getDaoSession().getImageRecognitionButtonDao().load(buttonId).toString());
            }
        }
        // Clears the entity's cached image list, so the next getImageRecognitionImages call reads
        // the rows inserted here.
        book.resetImageRecognitionImages();
        Timber.d("insertImageRecognitionData: inserted image recognition data to book %s", book.getTitle());
    }

    /**
     * Inserts a recipe to the database or updates it. Sub tables that are present in the api data
     * get replaced.
     *
     * @return the recipe's id in the database (offline), -1 if the recipe is null
     */
    private static long insertOrUpdateRecipe(ApiRecipe apiRecipe, int indexInBook, long bookId) {
        // A null entry in the API recipe array is skipped and reported as -1.
        if (apiRecipe == null) {
            return -1;
        }
        List<Recipe> recipes = null;
        long recipeId = -1;
        // Without a backend id there is nothing to match on. In that case recipes stays null and
        // the insert branch below runs.
        if (apiRecipe.getRecipeId() != null) {
            QueryBuilder queryBuilder = PrigitalApplication.getDaoSession().getRecipeDao().queryBuilder();
            queryBuilder.where(RecipeDao.Properties.BackendId.eq(apiRecipe.getRecipeId()));
            recipes = queryBuilder.list();
        }
        // update
        if (recipes != null && recipes.size() > 0) {
            Timber.d("Updating recipe: %s", apiRecipe.getTitle());
            // Only the first row with a matching backend id is updated. Its local id is returned
            // and becomes the parent of every replaced child set.
            Recipe recipe = recipes.get(0);
            recipeId = recipe.getId();
            recipe.setCategory(apiRecipe.getCategory());
            recipe.setPreparationTime(apiRecipe.getPreparationTime());
            recipe.setTotalTime(apiRecipe.getTotalTime());
            recipe.setBaseServingSize(apiRecipe.getServingBasisCount());
            recipe.setBaseServingUnit(apiRecipe.getServingBasisUnit());
            // A missing image in the API keeps the stored URL, while the insert path stores an
            // empty string in that case.
            if (apiRecipe.getRecipeImage() != null) {
                recipe.setImageUrl(apiRecipe.getRecipeImage().getImageURL());
            }
            recipe.setTeaser(apiRecipe.getTeaser());
            recipe.setTipTitle(apiRecipe.getTipTitle());
            recipe.setTipText(apiRecipe.getTipText());
            recipe.setTitle(apiRecipe.getTitle());
            if (apiRecipe.getAdditionalData() != null) {
                // A recipe first stored without additional data references -1 and gets its row now.
                if (recipe.getAdditionalInformation() == null) {
                    // The empty row is inserted first so it has an id before
                    // setAdditionalInformation links it. Its values are filled in and written by
                    // the update call below.
                    AdditionalInformation additionalInformation = new AdditionalInformation();
                    PrigitalApplication.getDaoSession().insert(additionalInformation);
                    recipe.setAdditionalInformation(additionalInformation);
                }
                recipe.getAdditionalInformation().setCalories(apiRecipe.getAdditionalData().getCalories());
                recipe.getAdditionalInformation().setCarb(apiRecipe.getAdditionalData().getCarbohydrates());
                recipe.getAdditionalInformation().setFat(apiRecipe.getAdditionalData().getFat());
                recipe.getAdditionalInformation().setProtein(apiRecipe.getAdditionalData().getProtein());
                PrigitalApplication.getDaoSession().getAdditionalInformationDao().update(recipe.getAdditionalInformation());
            }
            if (apiRecipe.getMetadata() != null) {
                // Same pattern for metadata: when none is linked, an empty row is created and
                // linked, then the values are copied and the row is updated.
                if (recipe.getMetaData() == null) {
                    MetaData metaData = new MetaData();
                    PrigitalApplication.getDaoSession().insert(metaData);
                    recipe.setMetaData(metaData);
                }
                recipe.getMetaData().setBookTitle(apiRecipe.getMetadata().getBookTitle());
                recipe.getMetaData().setIsbn(apiRecipe.getMetadata().getIsbn());
                recipe.getMetaData().setPageNumber(apiRecipe.getMetadata().getPageNumber());
                recipe.getMetaData().setRecipeNumber(apiRecipe.getMetadata().getRecipeNumber());
                PrigitalApplication.getDaoSession().getMetaDataDao().update(recipe.getMetaData());
                // Authors are replaced as a whole only when the API sends an author array; a null
                // array keeps the stored authors. After the new rows are inserted, resetAuthors
                // drops the cached list so later reads load them.
                if (apiRecipe.getMetadata().getAuthors() != null) {
                    for (Author author : recipe.getMetaData().getAuthors()) {
                        PrigitalApplication.getDaoSession().delete(author);
                    }
                    insertAuthorsToMetaData(apiRecipe.getMetadata().getAuthors(), recipes.get(0).getMetaData().getId());
                    recipe.getMetaData().resetAuthors();


                }
            }
            // Each child set from here on follows one rule. A null API array keeps the stored
            // rows. Any non-null array, even an empty one, deletes the stored rows and inserts the
            // new ones, so an empty array clears the set. The reset call then discards the list
            // cached on the entity.
            if (apiRecipe.getVideos() != null) {
                for (VideoUrl videoUrl : recipe.getVideoUrls()) {
                    PrigitalApplication.getDaoSession().delete(videoUrl);
                }
                insertVideosIntoRecipe(apiRecipe.getVideos(), recipeId);
                recipe.resetVideoUrls();
            }
            if (apiRecipe.getCookingInstructions() != null) {
                // Instructions are deleted before the group that holds them, so none are left
                // pointing at a removed group.
                for (InstructionGroup group : recipe.getFirstInstructionsSet()) {
                    for (Instruction instruction : group.getInstructions()) {
                        PrigitalApplication.getDaoSession().delete(instruction);
                    }
                    PrigitalApplication.getDaoSession().delete(group);
                }
                insertInstructionsToFirstInstructionSet(apiRecipe.getCookingInstructions(), recipeId);
                recipe.resetFirstInstructionsSet();
            }
            if (apiRecipe.getCookingInstructions2() != null) {
                for (InstructionGroup group : recipe.getSecondInstructionsSet()) {
                    for (Instruction instruction : group.getInstructions()) {
                        PrigitalApplication.getDaoSession().delete(instruction);
                    }
                    PrigitalApplication.getDaoSession().delete(group);
                }
                insertInstructionsToSecondInstructionSet(apiRecipe.getCookingInstructions2(), recipeId);
                recipe.resetSecondInstructionsSet();
            }

            if (apiRecipe.getIngredients() != null) {
                for (Ingredient ingredient : recipe.getFirstIngredientsSet()) {
                    PrigitalApplication.getDaoSession().delete(ingredient);
                }
                insertIngredientsToFirstIngredientSet(apiRecipe.getIngredients(), recipeId);
                recipe.resetFirstIngredientsSet();
            }
            if (apiRecipe.getIngredients2() != null) {
                for (Ingredient ingredient : recipe.getSecondIngredientsSet()) {
                    PrigitalApplication.getDaoSession().getIngredientDao().delete(ingredient);
                }
                insertIngredientsToSecondIngredientSet(apiRecipe.getIngredients2(), recipeId);
                recipe.resetSecondIngredientsSet();
            }
            // Writes the scalar fields and any additional-information or metadata row linked
            // above. The recipe's position in the book and its owning book id are not changed on
            // update.
            recipe.update();
        } else {
            Timber.d("Inserting a new recipe: %s", apiRecipe.getTitle());
            // Optional one-to-one rows are inserted before the recipe because the recipe row
            // stores their ids; -1 marks an absent one.
            long details = (apiRecipe.getAdditionalData() != null) ? PrigitalApplication.getDaoSession().insert(new AdditionalInformation(null, apiRecipe.getAdditionalData().getFat(), apiRecipe.getAdditionalData().getCalories(),
                    apiRecipe.getAdditionalData().getCarbohydrates(), apiRecipe.getAdditionalData().getProtein())) : -1;
            long metaId = -1;
            if (apiRecipe.getMetadata() != null) {
                metaId = PrigitalApplication.getDaoSession().insert(new MetaData(null, apiRecipe.getMetadata().getBookTitle(), apiRecipe.getMetadata().getIsbn(), apiRecipe.getMetadata().getRecipeNumber(),
                        apiRecipe.getMetadata().getPageNumber()));
                // Authors need the metadata id, so they follow the metadata insert; a null author
                // array adds none.
                insertAuthorsToMetaData(apiRecipe.getMetadata().getAuthors(), metaId);
            }
            // indexInBook and bookId are written only here, on first insertion. A recipe without
            // an image gets an empty string as its URL.
            recipeId = PrigitalApplication.getDaoSession().getRecipeDao().insert(new Recipe(null, bookId, apiRecipe.getRecipeId(), apiRecipe.getTitle(), apiRecipe.getTeaser(), apiRecipe.getTipTitle(), apiRecipe.getTipText(), apiRecipe.getServingBasisCount(), apiRecipe.getServingBasisUnit(),
                    apiRecipe.getServingBasisText(), (apiRecipe.getRecipeImage() != null) ? apiRecipe.getRecipeImage().getImageURL() : "", apiRecipe.getCategory(), apiRecipe.getTotalTime(), apiRecipe.getPreparationTime(), indexInBook, details, metaId, false, 100, 0, false, false));
            // Child sets are inserted after the recipe because each of their rows needs recipeId;
            // each helper ignores a null array.
            insertInstructionsToFirstInstructionSet(apiRecipe.getCookingInstructions(), recipeId);
            insertInstructionsToSecondInstructionSet(apiRecipe.getCookingInstructions2(), recipeId);
            insertVideosIntoRecipe(apiRecipe.getVideos(), recipeId);
            insertIngredientsToFirstIngredientSet(apiRecipe.getIngredients(), recipeId);
            insertIngredientsToSecondIngredientSet(apiRecipe.getIngredients2(), recipeId);
        }
        return recipeId;
    }

    /**
     * Writes one VideoUrl row per string, in array order; a null array writes nothing.
     */
    private static void insertVideosIntoRecipe(String[] videos, long recipeId) {
        if (videos != null) {
            for (String string : videos) {
                PrigitalApplication.getDaoSession().insert(new VideoUrl(null, string, recipeId));
            }
        }
    }

    /**
     * Writes one Author row per name, each linked to the given metadata row; a null array writes
     * nothing.
     */
    private static void insertAuthorsToMetaData(String[] authors, long metaId) {
        if (authors != null) {
            for (String string : authors) {
                PrigitalApplication.getDaoSession().insert(new Author(null, string, metaId));
            }
        }
    }

    /**
     * Groups the second set's instructions by group name. The first instruction seen with a name
     * creates an InstructionGroup that is linked to the recipe through the second-set slot and
     * stores that name; later instructions with the same name reuse its id from the map. Example:
     * groups A, A, B give two group rows, with the first two instructions under A. HashMap accepts
     * a null key, so instructions without a group share one group.
     */
    private static void insertInstructionsToSecondInstructionSet(ApiCookingInstruction[] instructions, long recipeId) {
        if (instructions != null) {
            HashMap<String, Long> instructionGroups = new HashMap<>(instructions.length);
            for (ApiCookingInstruction apiInstruction : instructions) {
                if (!instructionGroups.containsKey(apiInstruction.getInstructionGroup())) {
                    long groupId = PrigitalApplication.getDaoSession().insert(new InstructionGroup(null, null, recipeId, apiInstruction.getInstructionGroup()));
                    instructionGroups.put(apiInstruction.getInstructionGroup(), groupId);
                }
                PrigitalApplication.getDaoSession().insert(new Instruction(null, instructionGroups.get(apiInstruction.getInstructionGroup()), apiInstruction.getImage(), apiInstruction.getInstructionText(), apiInstruction.getInstructionIndex()));
            }
        }
    }

    /**
     * Same grouping as for the second set, but each group is linked through the first-set slot and
     * its name is stored as an empty string. Here the group names only separate the instructions
     * and are not kept.
     */
    private static void insertInstructionsToFirstInstructionSet(ApiCookingInstruction[] instructions, long recipeId) {
        if (instructions != null) {
            HashMap<String, Long> instructionGroups = new HashMap<>(instructions.length);
            for (ApiCookingInstruction apiInstruction : instructions) {
                if (!instructionGroups.containsKey(apiInstruction.getInstructionGroup())) {
                    long groupId = PrigitalApplication.getDaoSession().insert(new InstructionGroup(null, recipeId, null, ""));
                    instructionGroups.put(apiInstruction.getInstructionGroup(), groupId);
                }
                PrigitalApplication.getDaoSession().insert(new Instruction(null, instructionGroups.get(apiInstruction.getInstructionGroup()), apiInstruction.getImage(), apiInstruction.getInstructionText(), apiInstruction.getInstructionIndex()));
            }
        }
    }

    /**
     * Each ingredient gets a new Amount row of its own for unit and quantity, plus a goods
     * category row shared by name. The ingredient is linked to the recipe through the second-set
     * slot, with the first-set slot null.
     */
    private static void insertIngredientsToSecondIngredientSet(ApiIngredient[] ingredients2, long recipeId) {
        if (ingredients2 != null) {
            for (ApiIngredient ingredient : ingredients2) {
                long amount = PrigitalApplication.getDaoSession().insert(new Amount(null, ingredient.getUnit(), ingredient.getQuantity()));
                long tradeGroup = insertTradeGroupIfNew(ingredient.getGoodsCategory());
                PrigitalApplication.getDaoSession().insert(new Ingredient(null, ingredient.getIndexCMS(), ingredient.getSingular(), ingredient.getPlural(),
                        tradeGroup, ingredient.getIngredientsGroup(), amount, ingredient.getOriginalText(), null, recipeId, false,
                        false, 0));
            }
        }
    }

    /**
     * Mirrors the second-set helper, with the recipe id in the first-set slot and the second-set
     * slot null.
     */
    private static void insertIngredientsToFirstIngredientSet(ApiIngredient[] ingredients, long recipeId) {
        if (ingredients != null) {
            for (ApiIngredient ingredient : ingredients) {
                long amount = PrigitalApplication.getDaoSession().insert(new Amount(null, ingredient.getUnit(), ingredient.getQuantity()));
                long tradeGroup = insertTradeGroupIfNew(ingredient.getGoodsCategory());
                PrigitalApplication.getDaoSession().insert(new Ingredient(null, ingredient.getIndexCMS(), ingredient.getSingular(), ingredient.getPlural(),
                        tradeGroup, ingredient.getIngredientsGroup(), amount, ingredient.getOriginalText(), recipeId, null, false,
                        false, 0));
            }
        }
    }

    /**
     * Returns the id of the goods category with this name and inserts one only when no row has
     * that name yet, so ingredients from many recipes share one row per name. A null category
     * gives -1, which the ingredient then stores as its category id.
     */
    private static long insertTradeGroupIfNew(ApiGoodsCategory apiTradeGroup) {
        if (apiTradeGroup == null) {
            return -1;
        }
        QueryBuilder queryBuilder = PrigitalApplication.getDaoSession().getGoodsCategoryDao().queryBuilder();
        queryBuilder.where(GoodsCategoryDao.Properties.Name.eq(apiTradeGroup.getGoodsCategoryName()));
        List<GoodsCategory> goodsCategories = queryBuilder.list();
        if (goodsCategories != null && goodsCategories.size() > 0) {
            // If several rows carry the same name, the first one returned is used.
            return goodsCategories.get(0).getId();
        } else {
            return PrigitalApplication.getDaoSession().insert(new GoodsCategory(null, apiTradeGroup.getGoodsCategoryName(), 1));
        }
    }

}
