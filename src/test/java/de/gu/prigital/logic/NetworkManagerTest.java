/*
 * Drives NetworkManager's book list, book detail and recipe search calls against a local content
 * server, then checks what each callback reports and what the DAO session has stored. Each helper
 * hands a fresh Answer to one NetworkManager call and waits until a callback fills it, so the
 * tests read like plain function calls. The failure tests point PrigitalApplication.SERVER_SETTING
 * at a refusing, failing or stopped server. They reset it to the base URL in finally, because a
 * system property outlives the test that sets it.
 */
package de.gu.prigital.logic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;

import contentstub.ContentServer;
import de.gu.prigital.TestServer;
import de.gu.prigital.app.PrigitalApplication;
import de.gu.prigital.greendaomodels.Book;
import de.gu.prigital.greendaomodels.Recipe;
import de.gu.prigital.logic.model.BookItem;
import de.gu.prigital.logic.model.RecipeItem;
import de.gu.prigital.networking.callbacks.IBookCallback;
import de.gu.prigital.networking.callbacks.IBooksCallback;
import de.gu.prigital.networking.callbacks.IRecipesCallback;
import de.gu.prigital.networking.models.recipes.ApiRecipeOverviewItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's own network calls against the stand-in content server, and what they store. */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

    /**
     * Base URL of the server started before each test. Expected image and AR data URLs are built
     * from it, and tests that redirect SERVER_SETTING restore this value.
     */
    private String base;

    /** Records the first callback: a Boolean for loaded, an Integer for a failure, a List for recipes. */
    private static final class Answer implements IBooksCallback, IBookCallback, IRecipesCallback {
        /**
         * Stays null until a callback arrives, and a later callback overwrites it. Booleans and
         * ints are boxed, so false or 0 still count as an answer and end the wait.
         */
        private Object result;

        @Override
        public void onBooksLoaded(boolean wasUpdated) {
            result = wasUpdated;
        }

        @Override
        public void onBooksLoadingFailure(int errorCode) {
            result = errorCode;
        }

        @Override
        public void onBookDetailLoaded(boolean wasUpdated) {
            result = wasUpdated;
        }

        @Override
        public void onBookDetailLoadingFailure(int errorCode) {
            result = errorCode;
        }

        @Override
        public void onRecipesLoaded(List<ApiRecipeOverviewItem> recipes) {
            result = recipes;
        }

        @Override
        public void onRecipesLoadingFailure(int errorCode) {
            result = errorCode;
        }

        /**
         * Hands TestServer.waitFor the condition that result is set, then returns it. Callers
         * compare it with a Boolean or an Integer code, or cast it to the recipe list.
         */
        Object await() throws InterruptedException {
            TestServer.waitFor(() -> result != null);
            return result;
        }
    }

    @Before
    public void startServer() throws Exception {
        base = TestServer.start().baseUrl();
    }

    /**
     * Each helper builds its own Answer, so a late callback from an earlier call cannot end the
     * next wait.
     */
    private static Object books() throws InterruptedException {
        Answer answer = new Answer();
        NetworkManager.getBooks(answer);
        return answer.await();
    }

    private static Object book(int id) throws InterruptedException {
        Answer answer = new Answer();
        NetworkManager.getBookDetails(id, answer);
        return answer.await();
    }

    private static Object search(String term) throws InterruptedException {
        Answer answer = new Answer();
        NetworkManager.getRecipeSearchResults(term, answer);
        return answer.await();
    }

    @Test
    public void loadsBooksAndDetailsAndStoresThem() throws Exception {
        // The first load reports wasUpdated true. Repeating it against unchanged server data at
        // the end reports false, so the flag reflects a change rather than mere success.
        assertEquals(true, books());
        List<BookItem> books = BookProvider.getInstance().loadAllBooks();
        assertEquals(2, books.size());
        // Index 1 is the book fetched below as id 2. Relative cover and AR data paths from the
        // server are stored with the base URL in front.
        assertEquals("Suppen & Eintöpfe", books.get(1).getTitle());
        assertEquals(base + "/files/covers/book-1.png", books.get(0).getImageUrl());
        assertEquals(base + "/collections/1.zip", books.get(0).getBook().getArDataSource());
        assertEquals(false, books());

        // Details follow the same rule: true on the first fetch of book 2, false when it is
        // fetched again unchanged.
        assertEquals(true, book(2));
        assertEquals(false, book(2));
        // Reloaded through the DAO so the checks see stored values. After a detail load the
        // details timestamp equals the overview one, and the book owns two recipes and two image
        // recognition images.
        Book stored = PrigitalApplication.getDaoSession().getBookDao().load(books.get(1).getBook().getId());
        assertEquals(stored.getLastEditedOverviewTimestamp(), stored.getLastEditedDetailsTimestamp());
        assertEquals(2, stored.getRecipes().size());
        assertEquals(2, stored.getImageRecognitionImages().size());
        // The recipe that DataManagerTest.recipe returns for B-R1 is stored with its book's title
        // and a non-empty second ingredients set.
        RecipeItem soup = RecipeProvider.getInstance().loadRecipeForId(DataManagerTest.recipe("B-R1").getId());
        assertEquals("Kürbissuppe mit Ingwer", soup.getTitle());
        assertEquals("Suppen & Eintöpfe", soup.getBookTitle());
        assertTrue(soup.getSecondIngredientsSet().size() > 0);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void searchesRecipesOfAllBooks() throws Exception {
        // An all-caps term still finds the title containing lower-case suppe, and only one recipe
        // matches.
        List<ApiRecipeOverviewItem> found = (List<ApiRecipeOverviewItem>) search("SUPPE");
        assertEquals(1, found.size());
        assertEquals("Kürbissuppe mit Ingwer", found.get(0).getRecipeTitle());
        assertEquals("B-R1", found.get(0).getRecipeId());
        assertEquals(2, found.get(0).getBookIds()[0]);
        assertEquals(base + "/files/recipes/B-R1.png", found.get(0).getRecipeImage().getImageURL());
        // A hyphenated phrase with a trailing word finds A-R2 first. The term with a comma and an
        // ampersand gets an empty list, not a failure code.
        found = (List<ApiRecipeOverviewItem>) search("Bärlauch-Pasta mit");
        assertEquals("A-R2", found.get(0).getRecipeId());
        assertEquals(0, ((List<?>) search("Schoko, Sahne & Co")).size());
    }

    @Test
    public void failuresReachTheCallbacksWithTheirCode() throws Exception {
        // An unknown book id is answered with 400, and that status is passed on as the failure
        // code.
        assertEquals(400, book(99));
        // A second content server started with another secret refuses every request, so all three
        // calls report 401.
        ContentServer other = ContentServer.start(0, new File("stubs/data"), "another-secret");
        try {
            System.setProperty(PrigitalApplication.SERVER_SETTING, other.baseUrl());
            assertEquals(401, books());
            assertEquals(401, book(1));
            assertEquals(401, search("Suppe"));
            // Once that server is stopped nothing answers, and the callback gets -1 rather than an
            // HTTP status.
            other.stop();
            assertEquals(-1, books());
        } finally {
            other.stop();
            System.setProperty(PrigitalApplication.SERVER_SETTING, base);
        }
        // None of the failed loads left books in the database.
        assertEquals(0, BookProvider.getInstance().loadAllBooks().size());
    }

    @Test
    public void otherStatusCodesReachTheCallbacks() throws Exception {
        // Port 0 lets the JDK server pick a free port. Every path is answered with 404, and length
        // -1 means no body is sent.
        HttpServer missing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        missing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        missing.start();
        try {
            System.setProperty(PrigitalApplication.SERVER_SETTING, "http://127.0.0.1:" + missing.getAddress().getPort());
            // A status other than 400 or 401 also reaches each failure callback unchanged.
            assertEquals(404, books());
            assertEquals(404, book(1));
            assertEquals(404, search("Suppe"));
        } finally {
            missing.stop(0);
            System.setProperty(PrigitalApplication.SERVER_SETTING, base);
        }
    }

    @Test
    public void storesCoverAndRecipeImageOfTitlesWithASlash() throws Exception {
        // Book 1's details are loaded first so that the book and recipe A-R1 exist in the
        // database.
        assertEquals(true, book(1));
        Book book = PrigitalApplication.getDaoSession().getBookDao().loadAll().get(0);
        // A slash in a title would act as a path separator in a file name. The name checks below
        // expect it to be replaced by an underscore.
        book.setTitle("Frühling/Sommer");
        book.update();
        Recipe recipe = DataManagerTest.recipe("A-R1");
        recipe.setTitle("Spargel/Erdbeeren");
        // The image URL must point at the server so that there is something to download.
        recipe.setImageUrl(base + "/files/recipes/A-R1.png");
        recipe.update();
        NetworkManager.storeBookCoverLocally(book.getId());
        NetworkManager.storeRecipeImageLocally(recipe.getId());
        // The wait reads the book and recipe objects held here. It therefore ends only once the
        // store calls have changed these same instances' image URLs from http ones to local paths.
        TestServer.waitFor(() -> !book.getImageUrl().startsWith("http") && !recipe.getImageUrl().startsWith("http"));
        assertTrue(new File(book.getImageUrl()).getName().startsWith("Frühling_Sommer"));
        assertTrue(new File(recipe.getImageUrl()).getName().startsWith("Spargel_Erdbeeren"));
        // The recipe image was actually written to disk.
        assertTrue(new File(recipe.getImageUrl()).isFile());
    }
}
