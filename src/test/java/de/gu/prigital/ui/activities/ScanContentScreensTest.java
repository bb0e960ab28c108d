/*
 * Robolectric tests of the screens that scan result buttons open: season calendar, image gallery,
 * info page, quiz and video, and how each screen reacts to data it cannot find. Each test prepares
 * and scans a book with ScanActivityTest's helpers, clicks a button, and passes the started intent
 * to open, which first checks the target class. list lays a recycler view out at 720 by 5000
 * pixels so its rows are bound before their texts are read. top returns the last fragment of a
 * FragmentActivity after the main looper has idled. The quiz tests also rebuild the activity with
 * recreate to check what it keeps.
 */
package de.gu.prigital.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.TestServer;

import static de.gu.prigital.ui.activities.ScanActivityTest.click;
import static de.gu.prigital.ui.activities.ScanActivityTest.prepare;
import static de.gu.prigital.ui.activities.ScanActivityTest.scan;
import static de.gu.prigital.ui.activities.ScanActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens the scan buttons open (J10-J13, J16 with J54-J62) and their checks. */
@RunWith(RobolectricTestRunner.class)
public class ScanContentScreensTest {

    @Before
    public void setUp() throws Exception {
        // TestServer is started before each test, as in ScanActivityTest.
        TestServer.start();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // The test fails at once if the button started a different screen from the one expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling runs the work posted during setup, so the screen shows its data before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The texts of a whole list, laid out tall enough to show every row. */
    private static String list(View root, int id) {
        RecyclerView list = root.findViewById(id);
        // A RecyclerView binds only the rows that fit, so exact specs of 720 by 5000 give it room
        // to bind the rows read here instead of just the first few.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 5000);
        return text(list);
    }

    /** The view of the fragment shown on top. */
    private static View top(FragmentActivity activity) {
        // Idling first lets pending fragment transactions commit, so the list reflects the latest
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The last fragment in the manager's list is taken to be the one on top, and an empty list
        // would throw here.
        return fragments.get(fragments.size() - 1).getView();
    }

    @Test
    public void cultureCalendarButtonShowsCalendar() throws Exception {
        // The button on page 16 of book 2 opens the season calendar.
        Activity activity = open(CultureCalendarActivity.class, click(scan(prepare(2), "pages/book2-page16"), "Saisonkalender"));
        assertEquals("Info", text(activity.findViewById(R.id.toolbar_title)));
        String calendar = list(activity.getWindow().getDecorView(), R.id.culture_calendar_recycler_view);
        // The calendar starts with its heading and the first vegetable's months and phases, and
        // ends with an entry available all year.
        assertTrue(calendar, calendar.startsWith("Saisonkalender Gemüse\nKürbis\nSeptember\nErntebeginn\nOktober\nHauptsaison"));
        assertTrue(calendar, calendar.endsWith("Linsen\nGanzjährig\nGetrocknet im Vorrat"));
    }

    @Test
    public void galleryAndInfoButtonsShowTheirScreens() throws Exception {
        ScanActivity scan = scan(prepare(2), "pages/book2-page08");
        Activity gallery = open(ImageGalleryActivity.class, click(scan, "Bildergalerie"));
        assertEquals("Kürbissorten", text(gallery.findViewById(R.id.image_gallery_title)));
        String images = list(gallery.getWindow().getDecorView(), R.id.image_gallery_recycler_view);
        // Hokkaido's lines come before the next variety's title, so each image's texts stay
        // together in list order.
        assertTrue(images, images.startsWith("Hokkaido\nMit Schale essbar\nPlatzhalterbild\nButternut"));

        // The same scan screen serves a second button, whose intent opens the info screen.
        Activity info = open(InfoActivity.class, click(scan, "Wissenswertes"));
        assertEquals("Kürbis-Wissen", text(info.findViewById(R.id.toolbar_title)));
        // Robolectric's ShadowWebView keeps the arguments of the last loadDataWithBaseURL call.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) info.findViewById(R.id.info_webview)).getLastLoadDataWithBaseURL();
        // With the asset base URL, the relative info_style.css link in the HTML resolves to the
        // app's assets.
        assertEquals("file:///android_asset/", page.baseUrl);
        assertTrue(page.data, page.data.startsWith("<link rel=\"stylesheet\" type=\"text/css\" href=\"info_style.css\" /><h1>Kürbis</h1>"));
        // The stylesheet must exist in the assets and must not be empty.
        try (InputStream css = info.getAssets().open("info_style.css")) {
            assertTrue(css.read() != -1);
        }
    }

    @Test
    public void quizButtonRunsQuiz() throws Exception {
        QuizActivity quiz = open(QuizActivity.class, click(scan(prepare(1), "pages/book1-page20"), "Quiz starten"));
        assertEquals("Frühlings-Quiz", text(quiz.findViewById(R.id.quiz_cover_title)));
        assertEquals("Wie gut kennst du Spargel & Co.?", text(quiz.findViewById(R.id.quiz_cover_subtitle)));
        quiz.findViewById(R.id.quiz_cover_start_button).performClick();
        View questions = top(quiz);
        View next = questions.findViewById(R.id.quiz_questions_next_button);
        // Next without a chosen answer shows only a hint and stays on the question.
        next.performClick();
        assertEquals("Bitte wähle eine Antwort aus.", ShadowToast.getTextOfLatestToast());
        // The choices 0, 1 and 1 give right, wrong and right, which makes 2 of 3.
        int[] choices = {0, 1, 1};
        String[] results = {"Richtig!", "Leider falsch.", "Richtig!"};
        for (int q = 0; q < 3; q++) {
            assertEquals("Frage " + (q + 1) + " von 3", text(questions.findViewById(R.id.quiz_questions_counter)));
            ((ViewGroup) questions.findViewById(R.id.quiz_questions_answers_container)).getChildAt(choices[q]).performClick();
            // The first press of Next shows the result of the answer, and the second moves on.
            next.performClick();
            assertEquals(results[q], text(questions.findViewById(R.id.quiz_questions_result)));
            next.performClick();
        }
        View result = top(quiz);
        // 2 of 3 is 66.67 %, shown as "66 %", so the percentage is cut off, not rounded.
        assertEquals("66 %", text(result.findViewById(R.id.quiz_results_result_center)));
        String score = text(result.findViewById(R.id.quiz_results_result));
        // The time reads hours:minutes:seconds without padding, and the seconds vary from run to
        // run.
        assertTrue(score, score.matches("2 von 3 Fragen korrekt beantwortet.\nIhre Zeit: 0:0:\\d+"));

        // The review lists each question with its answers and its outcome.
        result.findViewById(R.id.quiz_results_show_questions_button).performClick();
        String review = list(top(quiz), R.id.quiz_questions_recycler_view);
        assertTrue(review, review.contains("Warum ist grüner Spargel grün?\nEr wächst im Licht über der Erde\nEr wird nach der Ernte gefärbt\nLeider falsch."));

        // Restart returns to the first question.
        result.findViewById(R.id.quiz_results_restart_button).performClick();
        assertEquals("Frage 1 von 3", text(top(quiz).findViewById(R.id.quiz_questions_counter)));
    }

    @Test
    public void quizKeepsItsStateOnRecreation() throws Exception {
        ActivityController<QuizActivity> controller = Robolectric.buildActivity(QuizActivity.class,
                click(scan(prepare(1), "pages/book1-page20"), "Quiz starten")).setup();
        // Recreating on the cover must leave a single fragment, not add a second one.
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
        assertEquals("Frühlings-Quiz", text(top(controller.get()).findViewById(R.id.quiz_cover_title)));
        top(controller.get()).findViewById(R.id.quiz_cover_start_button).performClick();
        int[] choices = {0, 1, 1};
        for (int q = 0; q < 3; q++) {
            // Recreating between the first and second question checks that the answers given so
            // far and the timer survive.
            if (q == 1) {
                controller.recreate();
                Thread.sleep(1000); // the elapsed time counts on the wall clock
            }
            View questions = top(controller.get());
            assertEquals("Frage " + (q + 1) + " von 3", text(questions.findViewById(R.id.quiz_questions_counter)));
            ((ViewGroup) questions.findViewById(R.id.quiz_questions_answers_container)).getChildAt(choices[q]).performClick();
            questions.findViewById(R.id.quiz_questions_next_button).performClick();
            // The first press shows the result of the answer and the second moves on.
            questions.findViewById(R.id.quiz_questions_next_button).performClick();
        }
        String score = text(top(controller.get()).findViewById(R.id.quiz_results_result));
        // The sleep guarantees at least one second, so the seconds part runs from 1 to 99 and is
        // never 0.
        assertTrue(score, score.matches("2 von 3 Fragen korrekt beantwortet.\nIhre Zeit: 0:0:[1-9]\\d?"));
        controller.recreate();
        // The score text must be the same after recreation.
        assertEquals(score, text(top(controller.get()).findViewById(R.id.quiz_results_result)));
        top(controller.get()).findViewById(R.id.quiz_results_show_questions_button).performClick();
        // The review list must also survive recreation.
        controller.recreate();
        String review = list(top(controller.get()), R.id.quiz_questions_recycler_view);
        assertTrue(review, review.contains("Warum ist grüner Spargel grün?\nEr wächst im Licht über der Erde\nEr wird nach der Ernte gefärbt\nLeider falsch."));
    }

    @Test
    public void videoButtonPlaysVideo() throws Exception {
        Intent intent = click(scan(prepare(1), "pages/book1-page12"), "Video ansehen");
        // The video button passes the file's URL on the test server under key.video.url.
        assertEquals(TestServer.start().baseUrl() + "/files/video/spargel.wav", intent.getStringExtra("key.video.url"));
        VideoActivity video = open(VideoActivity.class, intent);
        Player player = ((PlayerView) video.findViewById(R.id.videoview)).getPlayer();
        // The player's current media item is the URL taken from the intent.
        assertEquals(intent.getStringExtra("key.video.url"), player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(player.getPlayWhenReady());
        // the file plays to its end, then the screen closes
        List<Integer> states = new ArrayList<>(Arrays.asList(player.getPlaybackState()));
        // The listener records every state change after the initial state.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                states.add(state);
            }
        });
        // The main looper is advanced in 100 ms steps until the activity finishes.
        TestServer.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return video.isFinishing();
        });
        // The last two states are ready and then ended, so playback reached the end before the
        // screen closed.
        assertEquals(Arrays.asList(Player.STATE_READY, Player.STATE_ENDED), states.subList(states.size() - 2, states.size()));
        assertTrue(video.isFinishing());
    }

    @Test
    public void screensWithoutDataGoBack() {
        Class<?>[] screens = {CultureCalendarActivity.class, ImageGalleryActivity.class, InfoActivity.class,
                QuizActivity.class, VideoActivity.class};
        for (Class<?> screen : screens) {
            // Clearing the toasts means each screen's toast is checked on its own.
            ShadowToast.reset();
            // A single intent carries the extras of every screen: id 42 for info and quiz, and an
            // empty URL for the video. No screen finds its data with these.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                    .putExtra("key.info.id", 42L).putExtra("key.quiz.id", 42L).putExtra("key.video.url", "");
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent);
            // The activity is marked as not the task root before setup, as when it is opened over
            // the scanner.
            shadowOf(controller.get()).setIsTaskRoot(false);
            Activity activity = controller.setup().get();
            // Each screen finishes and shows the general error toast.
            assertTrue(screen.getName(), activity.isFinishing());
            assertEquals("Es ist ein Fehler aufgetreten.", ShadowToast.getTextOfLatestToast());
        }
    }
}
