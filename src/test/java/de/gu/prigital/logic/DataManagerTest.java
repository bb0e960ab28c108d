/*
 * Checks the path that stores catalogue books and reads them back. JSON files from
 * stubs/data/books are mapped with Gson to ApiBook and written through DataManager's overview and
 * details inserts. They are then read back through the DAO session and the providers. The tests
 * expect true when an insert changes something and false when the same data is written again. A
 * higher lastUpdated value rewrites the details in place, and owned and visible flags, row ids and
 * the scan timestamp survive. The last test checks which shopping-list ingredients may merge.
 */
package de.gu.prigital.logic;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.greendaomodels.Book;
import de.gu.prigital.greendaomodels.BookDao;
import de.gu.prigital.greendaomodels.DaoSession;
import de.gu.prigital.greendaomodels.ImageRecognitionButton;
import de.gu.prigital.greendaomodels.ImageRecognitionImage;
import de.gu.prigital.greendaomodels.Ingredient;
import de.gu.prigital.greendaomodels.Recipe;
import de.gu.prigital.greendaomodels.RecipeDao;
import de.gu.prigital.logic.model.IngredientItem;
import de.gu.prigital.logic.model.InstructionItem;
import de.gu.prigital.logic.model.RecipeItem;
import de.gu.prigital.logic.model.WeeklyScheduleDayItem;
import de.gu.prigital.logic.model.WeeklyScheduleItem;
import de.gu.prigital.logic.model.culture.CultureCalendarGroupElementItem;
import de.gu.prigital.logic.model.culture.CultureCalendarTitleItem;
import de.gu.prigital.logic.model.quiz.QuestionItem;
import de.gu.prigital.logic.model.quiz.QuizItem;
import de.gu.prigital.logic.model.shopping.InstructionGroupItem;
import de.gu.prigital.logic.model.shopping.ShoppingListMergedIngredient;
import de.gu.prigital.networking.models.books.ApiBook;
import de.gu.prigital.ui.adapter.AdapterItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The catalogue stored through DataManager as the app does it, and read back. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    /**
     * Reads a catalogue file as UTF-8 and returns it as a JsonObject, so a test can edit fields
     * before mapping. A missing file throws IOException, and a root that is not an object throws
     * from getAsJsonObject.
     */
    static JsonObject json(String file) throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/data/books", file)),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * Builds a fresh ApiBook from the JSON's current state, so after each edit the tests call this
     * again rather than reusing an earlier result.
     */
    private static ApiBook api(JsonObject json) {
        return new Gson().fromJson(json, ApiBook.class);
    }

    private static DaoSession db() {
        return PrigitalApplication.getDaoSession();
    }

    /**
     * Looks a recipe up by its server-side id. unique() returns null when no recipe matches and
     * fails when several do, so an update that duplicated a recipe would surface here.
     */
    static Recipe recipe(String backendId) {
        return db().getRecipeDao().queryBuilder().where(RecipeDao.Properties.BackendId.eq(backendId)).unique();
    }

    private static Book book(int backendId) {
        return db().getBookDao().queryBuilder().where(BookDao.Properties.BackendId.eq(backendId)).unique();
    }

    /**
     * Searches every page and button of the book for the first button of this type on the page
     * with this recognition id. It returns null when none matches, so a wrong page or type shows
     * up as a NullPointerException at the caller.
     */
    private static ImageRecognitionButton button(Book book, String page, String type) {
        for (ImageRecognitionImage image : book.getImageRecognitionImages()) {
            for (ImageRecognitionButton button : image.getImageRecognitionButtons()) {
                if (image.getImageRecognitionId().equals(page) && button.getType().equals(type)) {
                    return button;
                }
            }
        }
        return null;
    }

    /**
     * Reduces instruction rows to short strings so a whole list can be compared in one assert. A
     * group header becomes # plus its title, and a step becomes its index, for example [#Salat, 1,
     * 2, #Dressing, 3]. Any other row type throws ClassCastException.
     */
    private static List<String> texts(List<AdapterItem> items) {
        List<String> texts = new ArrayList<>();
        for (AdapterItem item : items) {
            texts.add(item instanceof InstructionGroupItem ? "#" + ((InstructionGroupItem) item).getTitle()
                    : String.valueOf(((InstructionItem) item).getIndex()));
        }
        return texts;
    }

    /**
     * Writing the same book twice must report no change the second time, for overview and details
     * alike. Book 2 gets only a details insert and is still stored, so loadAllBooks returns two
     * books.
     */
    @Test
    public void storesTheCatalogueAndGivesItBack() throws IOException {
        ApiBook book1 = api(json("book-1.json"));
        assertTrue(DataManager.insertOrUpdateBookOverview(book1));
        assertFalse(DataManager.insertOrUpdateBookOverview(book1));
        assertTrue(DataManager.insertOrUpdateBookDetails(book1, null));
        assertFalse(DataManager.insertOrUpdateBookDetails(book1, null));
        assertTrue(DataManager.insertOrUpdateBookDetails(api(json("book-2.json")), null));

        assertEquals(2, BookProvider.getInstance().loadAllBooks().size());
        // "lings" occurs in the middle of the title, so the search must match inside words, not
        // only at their start.
        assertEquals("Frühlingsküche", BookProvider.getInstance().loadBooksForQuery("lings").get(0).getTitle());
        Book stored = book(1);
        // The details insert stores the book's lastUpdated value as its details timestamp; the
        // update test raises it to 1700000001.
        assertEquals(1700000000L, stored.getLastEditedDetailsTimestamp());
        assertEquals("stub_book_1", stored.getInAppPurchaseId());
        assertEquals(2, stored.getRecipes().size());

        RecipeItem recipe = RecipeProvider.getInstance().loadRecipeForId(recipe("A-R1").getId());
        assertEquals("Spargelsalat mit Erdbeeren", recipe.getTitle());
        assertEquals("Frühlingsküche", recipe.getBookTitle());
        assertEquals(280, recipe.getCalories(), 0);
        // The recipe has two ingredient sets of seven entries each. The first set starts with 500
        // g asparagus, while the second set's first amount is 250, and its fourth entry belongs to
        // a dressing group.
        List<IngredientItem> first = recipe.getFirstIngredientsSet();
        List<IngredientItem> second = recipe.getSecondIngredientsSet();
        assertEquals(7, first.size());
        assertEquals(7, second.size());
        assertEquals("500 g grüner Spargel", first.get(0).getIngredient().getOriginalText());
        assertEquals(250, second.get(0).getAmount(), 0);
        assertEquals("Für das Dressing", second.get(3).getGroup());
        // Two ingredients from different sets share one goods category, and only four categories
        // exist for all of them. Categories are therefore shared between ingredients, not stored
        // once per ingredient.
        assertEquals(first.get(0).getGoodsCategoryId(), second.get(1).getGoodsCategoryId());
        assertEquals(4, db().getGoodsCategoryDao().count());
        // Group headers in the first set have empty titles, shown as a bare #, while the second
        // set's headers are titled. Step numbers run on across groups: 1, 2, then 3.
        assertEquals("[#, 1, 2, #, 3]", texts(recipe.getFirstInstructionsSet()).toString());
        assertEquals("[#Salat, 1, 2, #Dressing, 3]", texts(recipe.getSecondInstructionsSet()).toString());

        // The first book has two recognition pages. The share button carries share data but no
        // quiz, and the video button's link is checked only by how it ends.
        assertEquals(2, stored.getImageRecognitionImages().size());
        ImageRecognitionButton share = button(stored, "book1-page12", "Share");
        assertEquals("Spargelsalat mit Erdbeeren", share.getShareData().getSubject());
        assertEquals("A-R1", button(stored, "book1-page12", "Calendar").getRecipeBackendId());
        assertTrue(button(stored, "book1-page12", "Video").getLink().endsWith("/files/video/spargel.wav"));
        assertNull(share.getQuiz());

        // The plan's adapter list mixes day headings with recipe rows: seven rows in all, with a
        // day heading at index 4. getRecipes lists only the four recipes, the fourth being A-R2.
        WeeklyScheduleItem plan = new WeeklyScheduleItem(button(stored, "book1-page20", "WeekPlan").getWeekSchedule());
        assertEquals("Frühlings-Wochenplan", plan.getTitle());
        assertEquals("Drei leichte Tage mit Spargel und Bärlauch", plan.getDescription());
        assertEquals("stub_plan_1", plan.getInAppPurchaseId());
        assertEquals(7, plan.getAdapterItems().size());
        assertEquals("Mittwoch", ((WeeklyScheduleDayItem) plan.getAdapterItems().get(4)).getTitle());
        assertEquals(4, plan.getRecipes().size());
        assertEquals("A-R2", plan.getRecipes().get(3).getBackendId());

        // The quiz has three questions. getAnswer is zero-based: of the third question's two
        // answers, index 1 is correct and index 0 is not.
        QuizItem quiz = new QuizItem(button(stored, "book1-page20", "Quiz").getQuiz());
        assertEquals("Frühlings-Quiz", quiz.getTitle());
        assertEquals(3, quiz.getNumberOfQuestions());
        QuestionItem question = quiz.getQuestion(2);
        assertEquals("Wonach riecht Bärlauch?", question.getQuestion());
        assertEquals(2, question.getAnswers().size());
        assertTrue(question.getAnswer(1).isCorrectAnswer());
        assertFalse(question.getAnswer(0).isCorrectAnswer());

        // The calendar is loaded by the id stored on book 2's button. Its ten rows start with the
        // title row, and the row at index 3 is a group element whose data reads Hauptsaison.
        long calendar = button(book(2), "book2-page16", "CultureCalendar").getCultureCalendarId();
        List<AdapterItem> rows = CultureCalendarProvider.loadAdapterItems(calendar);
        assertEquals(10, rows.size());
        assertEquals("Saisonkalender Gemüse", ((CultureCalendarTitleItem) rows.get(0)).getTitle());
        assertEquals("Hauptsaison", ((CultureCalendarGroupElementItem) rows.get(3)).getData());
        assertEquals(3, button(book(2), "book2-page08", "Gallery").getImageGallery().getImages().size());
    }

    /**
     * Simulates a server update. The user flags owned, visible and last scanned are set locally
     * first. The JSON then gets a higher lastUpdated, a new subtitle, a renamed first recipe with
     * one ingredient fewer, and one button fewer on the first page.
     */
    @Test
    public void updateWithANewTimestampReplacesTheDetailsAndKeepsTheFlags() throws IOException {
        JsonObject json = json("book-1.json");
        DataManager.insertOrUpdateBookDetails(api(json), null);
        Recipe saved = recipe("A-R1");
        saved.setOwned(true);
        saved.setVisible(true);
        saved.update();
        Book stored = book(1);
        stored.setLastScannedTimestamp(5);
        stored.update();
        // Counts taken before the update let the later asserts prove that ingredients are
        // replaced, not appended, and that instruction groups are not duplicated.
        long ingredients = db().getIngredientDao().count();
        long groups = db().getInstructionGroupDao().count();

        json.addProperty("lastUpdated", 1700000001);
        json.addProperty("subtitle", "Neu");
        JsonObject changed = json.getAsJsonArray("recipes").get(0).getAsJsonObject();
        changed.addProperty("title", "Spargelsalat");
        // Drops the seventh ingredient of the first recipe. Afterwards the first set holds six and
        // the second still seven, so this array feeds only the first set.
        changed.getAsJsonArray("ingredients").remove(6);
        json.getAsJsonArray("arImages").get(0).getAsJsonObject().getAsJsonArray("arButtons").remove(4);
        // The overview insert takes the new subtitle but leaves the details timestamp at its old
        // value. Only the details insert moves it to 1700000001, and repeating that insert reports
        // no change.
        assertTrue(DataManager.insertOrUpdateBookOverview(api(json)));
        assertEquals("Neu", book(1).getSubtitle());
        assertEquals(1700000000L, book(1).getLastEditedDetailsTimestamp());
        assertTrue(DataManager.insertOrUpdateBookDetails(api(json), null));
        assertFalse(DataManager.insertOrUpdateBookDetails(api(json), null));

        // The same row id and the kept flags show the recipe is updated in place, not deleted and
        // inserted again. The ingredient total drops by exactly the one removed entry, and the
        // recipe count stays at two.
        Recipe updated = recipe("A-R1");
        assertEquals(saved.getId(), updated.getId());
        assertEquals("Spargelsalat", updated.getTitle());
        assertTrue(updated.getOwned());
        assertTrue(updated.getVisible());
        assertEquals(1, RecipeProvider.getInstance().loadAllOwnedVisibleRecipes().size());
        assertEquals(6, updated.getFirstIngredientsSet().size());
        assertEquals(7, updated.getSecondIngredientsSet().size());
        assertEquals(ingredients - 1, db().getIngredientDao().count());
        assertEquals(groups, db().getInstructionGroupDao().count());
        assertEquals(2, db().getRecipeDao().count());

        // Book-level state survives as well: the scan timestamp 5 is kept, and one book counts as
        // a favourite. Removing one button leaves seven, and the quiz, its three questions, the
        // plan and its three days are not duplicated.
        stored = book(1);
        assertEquals(5, stored.getLastScannedTimestamp());
        assertEquals(1700000001L, stored.getLastEditedDetailsTimestamp());
        assertEquals(1, BookProvider.getInstance().loadFavouriteBooks().size());
        assertEquals(2, db().getImageRecognitionImageDao().count());
        assertEquals(7, db().getImageRecognitionButtonDao().count());
        assertEquals(1, db().getQuizDao().count());
        assertEquals(3, db().getQuestionDao().count());
        assertEquals(1, db().getWeeklyScheduleDao().count());
        assertEquals(3, db().getWeeklyScheduleDayDao().count());
    }

    /**
     * A recipe first stored without additionalData and metadata must receive them on the next
     * details insert with a higher lastUpdated. Afterwards 280 calories and the book title are
     * readable from it.
     */
    @Test
    public void updateGivesARecipeStoredWithoutThemItsNutritionAndMetadata() throws IOException {
        JsonObject json = json("book-1.json");
        JsonObject recipe = json.getAsJsonArray("recipes").get(0).getAsJsonObject();
        // remove returns the removed elements, so they can be put back unchanged after the first
        // insert.
        JsonElement data = recipe.remove("additionalData");
        JsonElement meta = recipe.remove("metadata");
        DataManager.insertOrUpdateBookDetails(api(json), null);
        recipe.add("additionalData", data);
        recipe.add("metadata", meta);
        json.addProperty("lastUpdated", 1700000001);
        assertTrue(DataManager.insertOrUpdateBookDetails(api(json), null));

        RecipeItem updated = RecipeProvider.getInstance().loadRecipeForId(recipe("A-R1").getId());
        assertEquals(280, updated.getCalories(), 0);
        assertEquals("Frühlingsküche", updated.getBookTitle());
        assertEquals(1700000001L, book(1).getLastEditedDetailsTimestamp());
    }

    /**
     * Both books are stored, so ingredients from recipes in different books can be paired. Each
     * pair below takes ingredients with the same singular name from two recipes.
     */
    @Test
    public void shoppingListMergesSameGoodsWithAddableUnits() throws IOException {
        DataManager.insertOrUpdateBookDetails(api(json("book-1.json")), null);
        DataManager.insertOrUpdateBookDetails(api(json("book-2.json")), null);

        // Adding B-R2's kilogram amount to B-R1's potatoes gives one merged title with the summed
        // amount, 3/4 kg, and the plural name.
        ShoppingListMergedIngredient potatoes = new ShoppingListMergedIngredient(ingredient("B-R1", "Kartoffel"));
        Ingredient kilos = ingredient("B-R2", "Kartoffel");
        assertTrue(potatoes.shouldMerge(kilos));
        potatoes.addIngredient(kilos);
        assertEquals("3/4 kg Kartoffeln", potatoes.getTitle());
        assertTrue(new ShoppingListMergedIngredient(ingredient("B-R1", "Gemüsebrühe"))
                .shouldMerge(ingredient("B-R2", "Gemüsebrühe")));
        assertTrue(new ShoppingListMergedIngredient(ingredient("A-R2", "Zwiebel"))
                .shouldMerge(ingredient("B-R1", "Zwiebel")));
        assertTrue(new ShoppingListMergedIngredient(ingredient("A-R1", "Salz, Pfeffer"))
                .shouldMerge(ingredient("B-R2", "Salz, Pfeffer")));

        // The ingredient does not merge with itself or with a different good. After that, each
        // change of category or unit must block the merge, including when both sides use Tasse.
        Ingredient oil = ingredient("A-R1", "Olivenöl");
        Ingredient other = ingredient("A-R2", "Olivenöl");
        assertTrue(oil.shouldMergeWith(other));
        assertFalse(oil.shouldMergeWith(oil));
        assertFalse(oil.shouldMergeWith(ingredient("A-R1", "Balsamico")));
        assertFalse(ingredient("A-R1", "Honig").shouldMergeWith(ingredient("A-R2", "Spaghetti")));
        // The category is borrowed from another recipe's Parmesan so that only the category
        // differs. It is restored before the unit checks.
        other.setGoodsCategoryId(ingredient("A-R2", "Parmesan").getGoodsCategoryId());
        assertFalse(oil.shouldMergeWith(other));
        other.setGoodsCategoryId(oil.getGoodsCategoryId());
        other.getAmount().setUnit("quantity");
        assertFalse(oil.shouldMergeWith(other));
        other.getAmount().setUnit("Tasse");
        assertFalse(oil.shouldMergeWith(other));
        oil.getAmount().setUnit("Tasse");
        assertFalse(oil.shouldMergeWith(other));
    }

    /**
     * Finds an ingredient in a recipe's first set by its singular name. A miss fails the test with
     * the name and recipe in the message instead of returning null.
     */
    private static Ingredient ingredient(String recipe, String singular) {
        for (Ingredient ingredient : recipe(recipe).getFirstIngredientsSet()) {
            if (ingredient.getNameSingular().equals(singular)) {
                return ingredient;
            }
        }
        throw new AssertionError(singular + " not in " + recipe);
    }
}
