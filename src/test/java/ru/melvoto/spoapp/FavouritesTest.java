/*
 * Tests the favourites section of specialty 402 from start to finish. Questions are starred from
 * the question list. The hub (pre_f) then counts them and turns on its list and training buttons.
 * favQuest lists and searches the starred questions, and FTrening trains on them, saves and
 * resumes an attempt and replays the wrong answers. Every test checks the screens and also queries
 * the fav and resume tables of the progress database, so each star and saved attempt is verified
 * where it is stored. starInList maps question ids to list rows, and loaded waits for a list's
 * adapter.
 */
package ru.melvoto.spoapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts from downloadAndOpenMenu and works on specialty 402, whose question ids begin
 * at 402001; group_concat turns the remaining fav ids into one string for a single assertion.
 */
public class FavouritesTest extends AppTest {

    @Test
    public void hubCountsTheStarsOfTheSpecialtyAndDisablesBothModesWithoutAny() {
        Second menu = downloadAndOpenMenu();
        pre_f hub = openHub(menu).get();
        // With no stars, the hub shows a count of zero and disables both the list button and the
        // training button.
        assertEquals("Лечебное дело\n Избранное", text(hub, R.id.tol4));
        assertEquals("Вопросов в разделе: 0\n Необходимо добавить минимум 1 вопрос", text(hub, R.id.textView2));
        assertFalse(hub.findViewById(R.id.button).isEnabled());
        assertFalse(hub.findViewById(R.id.lech_btn).isEnabled());

        // Starring two questions from 402001 puts 402001 and 402002 into fav; the hub is opened
        // again so that it recounts.
        starInList(menu, 402001, 2);
        hub = openHub(menu).get();
        assertEquals("Вопросов в разделе: 2\n Выберите режим", text(hub, R.id.textView2));
        assertTrue(hub.findViewById(R.id.button).isEnabled());
        assertTrue(hub.findViewById(R.id.lech_btn).isEnabled());
        assertEquals("402001,402002", query(progress(), "SELECT group_concat(_id) FROM fav WHERE p_id = 402"));
    }

    @Test
    public void favouriteQuestionsListShowsAnswersSearchesFromThreeLettersAndUnstars() {
        Second menu = downloadAndOpenMenu();
        // Five stars, 402001 to 402005, supply the rows checked below.
        starInList(menu, 402001, 5);
        ActivityController<pre_f> hub = openHub(menu);
        hub.get().findViewById(R.id.button).performClick();
        favQuest screen = next(hub.get(), favQuest.class);
        ListView rows = loaded(screen);
        assertEquals(5, rows.getAdapter().getCount());
        // The row for the fifth favourite has an image area with a layout height of 500.
        assertEquals(500, rows.getAdapter().getView(4, null, rows).findViewById(R.id.ImageBTN).getLayoutParams().height);
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("НОРМАЛЬНАЯ ЧАСТОТА ДЫХАТЕЛЬНЫХ ДВИЖЕНИЙ У ВЗРОСЛОГО В ПОКОЕ СОСТАВЛЯЕТ", text(first, R.id.textView5));
        // The correct answer carries a leading "+ "; the other answers are shown without it.
        assertEquals("+ А.  16-20 в минуту", text(first, R.id.buttonHello));
        assertEquals("Б.  8-10 в минуту", text(first, R.id.button3));

        EditText search = screen.findViewById(R.id.txtsearch);
        // A six-letter query narrows the five rows to two without waiting for idle.
        search.setText("пульсо");
        assertEquals(2, rows.getAdapter().getCount());
        // After clearing, two letters bring back all five rows, because fewer than three letters
        // do not filter.
        search.setText("");
        search.setText("пу");
        idle();
        assertEquals(5, rows.getAdapter().getCount());
        search.setText("пул");
        // Three letters filter in the background, so the test waits until the count reaches 3.
        waitFor(() -> rows.getAdapter().getCount() == 3);
        search.setText("пульсо");
        idle();
        assertEquals(2, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("ПУЛЬСОВОЕ ДАВЛЕНИЕ — ЭТО", text(row, R.id.textView5));

        // Tapping the star on a search result unstars that question, 402004 here, and removes only
        // that id from fav.
        row.findViewById(R.id.star).performClick();
        assertEquals("402001,402002,402003,402005", query(progress(), "SELECT group_concat(_id) FROM fav WHERE p_id = 402"));
        // Pausing and resuming the hub makes it recount, from 5 down to 4.
        hub.pause().resume();
        assertEquals("Вопросов в разделе: 4\n Выберите режим", text(hub.get(), R.id.textView2));

        // The list is opened again under the dark theme and still reads its 4 rows from fav.
        dark();
        hub.get().findViewById(R.id.button).performClick();
        assertEquals(4, loaded(next(hub.get(), favQuest.class)).getAdapter().getCount());
    }

    @Test
    public void favouriteQuestionsListKeepsAndUnstarsOnlyWholeIds() {
        Second menu = downloadAndOpenMenu();
        SQLiteDatabase db = progress();
        // 402101 is a real question, and 4021011 begins with the digits 402101. The list and the
        // unstar must therefore match whole ids, leaving both seven-digit ids alone.
        db.execSQL("INSERT INTO fav VALUES (402101, 402, 1), (4021001, 402, 1), (4021011, 402, 1)");
        db.close();
        pre_f hub = openHub(menu).get();
        hub.findViewById(R.id.button).performClick();
        ListView rows = loaded(next(hub, favQuest.class));
        // Only 402101 becomes a row; neither longer id is shown.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(query(content(), "SELECT quest FROM quests WHERE _id = 402101").toUpperCase(), rowText(rows, 0));
        // Unstarring keeps the row but swaps its star to the staroff drawable, and both longer ids
        // stay in fav.
        row(rows, 0).findViewById(R.id.star).performClick();
        ImageView star = row(rows, 0).findViewById(R.id.star);
        assertEquals(R.drawable.staroff, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertEquals("4021001,4021011", query(progress(), "SELECT group_concat(_id) FROM fav"));
    }

    @Test
    public void favouritesTrainingSavesContinuesShowsTheResultAndReplaysTheWrongOnes() {
        // The dark theme is set before launch, so the whole run happens in it.
        dark();
        Second menu = downloadAndOpenMenu();
        // The starred 402004 to 402006 become the three training questions, with 402004 shown
        // first.
        starInList(menu, 402004, 3);
        ActivityController<pre_f> hub = openHub(menu);
        hub.get().findViewById(R.id.lech_btn).performClick();
        ActivityController<FTrening> quiz = open(hub.get(), FTrening.class);
        FTrening screen = quiz.get();
        // The header shows the question number, the total in brackets and the correct count.
        assertEquals("Вопрос:1(3)\nВерно:0", text(screen, R.id.tol4));
        assertEquals(query(content(), "SELECT quest FROM quests WHERE _id = 402004"), text(screen, R.id.textView5));
        answer(screen, true);
        nextQuestion(screen);
        // The second question, 402005 as the fav query below shows, is kept to check the replay
        // later.
        String wrongQuestion = text(screen, R.id.textView5);
        assertEquals(500, screen.findViewById(R.id.ImageBTN).getLayoutParams().height);
        // The star on the training screen unstars the current question in fav at once; the second
        // tap stars it again, so the attempt keeps all three.
        screen.findViewById(R.id.star).performClick();
        assertEquals("402004,402006", query(progress(), "SELECT group_concat(_id) FROM fav WHERE p_id = 402"));
        screen.findViewById(R.id.star).performClick();
        // A wrong answer moves the header to question 2 of 3 with one correct.
        answer(screen, false);
        assertEquals("Вопрос:2(3)\nВерно:1", text(screen, R.id.tol4));

        // Leaving with back and confirming stores a resume row for regume 4 and tid 0, with status
        // 1 and one correct answer.
        screen.findViewById(R.id.back).performClick();
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        quiz.pause().stop().destroy();
        assertEquals("402|1|1", query(progress(), "SELECT pid||'|'||status||'|'||correct_b FROM resume WHERE regume = 4 AND tid = 0"));

        // Opening training again asks whether to continue. The negative button is the one that
        // resumes, landing on question 3 with the one correct answer kept.
        hub.get().findViewById(R.id.lech_btn).performClick();
        assertEquals("Продолжить сохраненную попытку?", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
        screen = open(hub.get(), FTrening.class).get();
        assertEquals("Вопрос:3(3)\nВерно:1", text(screen, R.id.tol4));
        answer(screen, true);
        // On the last question, the next button is relabelled as the finish button.
        assertEquals("Завершить", text(screen, R.id.button4));
        nextQuestion(screen);

        View result = popup();
        // Two correct out of three shows 66%: 2/3 is 66.7, so the value is cut down rather than
        // rounded.
        assertEquals("Тестирование завершено!\n Результат: ", text(result, R.id.ResBarTable));
        assertEquals("66%", text(result, R.id.ResultTable));
        // The replay button counts the one wrong answer; tapping it starts a round with only that
        // question.
        assertEquals("Вернуть ошибочные (1)", text(result, R.id.backBtn));
        result.findViewById(R.id.backBtn).performClick();
        assertEquals("Вопрос:1(1)\nВерно:0", text(screen, R.id.tol4));
        assertEquals(wrongQuestion, text(screen, R.id.textView5));
        answer(screen, true);
        nextQuestion(screen);
        // In the replay, the result is shown as a fraction, and with no errors left the replay
        // button is disabled.
        result = popup();
        assertEquals("1/1", text(result, R.id.ResultTable));
        assertEquals("Все ошибки исправлены!", text(result, R.id.suc_status_btn));
        assertFalse(result.findViewById(R.id.backBtn).isEnabled());
    }

    @Test
    public void favouritesTrainingKeepsItsAttemptThroughPausesStopsAndAnswerTapsInReview() {
        Second menu = downloadAndOpenMenu();
        starInList(menu, 402001, 2);
        pre_f hub = openHub(menu).get();
        hub.findViewById(R.id.lech_btn).performClick();
        answerWithInterruptions(open(hub, FTrening.class), 4, 2);
    }

    @Test
    public void withMoreThanFiftyTheRangePopupPicksWhereTrainingStarts() {
        Second menu = downloadAndOpenMenu();
        // A recursive CTE stars 55 questions, 402001 to 402055, in one statement.
        progress().execSQL("WITH RECURSIVE n(i) AS (SELECT 402001 UNION ALL SELECT i + 1 FROM n WHERE i < 402055)"
                + " INSERT INTO fav SELECT i, 402, 1 FROM n");
        pre_f hub = openHub(menu).get();
        assertEquals("Вопросов в разделе: 55\n Выберите режим", text(hub, R.id.textView2));
        // With this many favourites, the training button opens a range popup instead of starting
        // training.
        hub.findViewById(R.id.lech_btn).performClick();
        View range = popup();
        SeekBar bar = range.findViewById(R.id.seekBar2);
        // setProgress alone does not update the popup, so the stop-tracking callback is called by
        // hand. The end field follows as start plus 50, capped at the 55 stars: 10 gives 55, and 3
        // below gives 53.
        bar.setProgress(10);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals("10", text(range, R.id.edt1));
        assertEquals("55", text(range, R.id.edt2));
        ((EditText) range.findViewById(R.id.edt1)).setText("0");
        // A start of 0 still launches training, with the key extra 402|0|49|0.
        range.findViewById(R.id.button10).performClick();
        assertEquals("402|0|49|0", shadowOf(hub).getNextStartedActivity().getStringExtra("key"));
        ((EditText) range.findViewById(R.id.edt1)).setText("3");
        assertEquals("53", text(range, R.id.edt2));
        range.findViewById(R.id.button10).performClick();
        // A start of 3 opens 50 questions, beginning with 402003.
        FTrening quiz = next(hub, FTrening.class);
        assertEquals("Вопрос:1(50)\nВерно:0", text(quiz, R.id.tol4));
        assertEquals(query(content(), "SELECT quest FROM quests WHERE _id = 402003"), text(quiz, R.id.textView5));

        // Closing the popup and reopening the hub under the dark theme puts 1 back in the start
        // field.
        range.findViewById(R.id.close).performClick();
        dark();
        hub = openHub(menu).get();
        hub.findViewById(R.id.lech_btn).performClick();
        assertEquals("1", text(popup(), R.id.edt1));
    }

    @Test
    public void deleteAllAsksThenRemovesTheSpecialtyFavouritesAndItsSavedAttempt() {
        Second menu = downloadAndOpenMenu();
        starInList(menu, 402001, 2);
        // A star in specialty 401 must survive deleting the favourites of 402.
        progress().execSQL("INSERT INTO fav VALUES (401001, 401, 1)");
        ActivityController<pre_f> hub = openHub(menu);
        hub.get().findViewById(R.id.lech_btn).performClick();
        ActivityController<FTrening> quiz = open(hub.get(), FTrening.class);
        // One wrong answer followed by a stop, with no back dialog, already stores a resume row
        // for 402 in regume 4.
        answer(quiz.get(), false);
        quiz.pause().stop();
        assertEquals("1", query(progress(), "SELECT COUNT(*) FROM resume WHERE pid = 402 AND regume = 4"));

        // The hub's star button asks first, and the negative answer keeps both stars.
        hub.get().findViewById(R.id.star).performClick();
        tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("2", query(progress(), "SELECT COUNT(*) FROM fav WHERE p_id = 402"));
        hub.get().findViewById(R.id.star).performClick();
        assertEquals("Вы уверены, что хотите удалить все вопросы из раздела \"Избранное\" ?",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // Confirming finishes the hub and deletes the fav and resume rows of 402, while the star
        // of 401 stays.
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(hub.get().isFinishing());
        assertEquals("0", query(progress(), "SELECT COUNT(*) FROM fav WHERE p_id = 402"));
        assertEquals("0", query(progress(), "SELECT COUNT(*) FROM resume WHERE pid = 402 AND regume = 4"));
        assertEquals("1", query(progress(), "SELECT COUNT(*) FROM fav WHERE p_id = 401"));
    }

    private ActivityController<pre_f> openHub(Second menu) {
        // The menu's f_next_btn starts pre_f, which is returned as a controller so that tests can
        // pause and resume it.
        menu.findViewById(R.id.f_next_btn).performClick();
        return open(menu, pre_f.class);
    }

    /** Stars {@code count} questions from {@code first} on through the rows of the question list. */
    private void starInList(Second menu, int first, int count) {
        menu.findViewById(R.id.stomat_btn).performClick();
        ListView rows = loaded(next(menu, allQuest.class));
        // The row index is the id minus 402001, so the list must hold 402001 in row 0; for
        // example, starInList(menu, 402004, 3) taps rows 3, 4 and 5.
        for (int i = first - 402001; i < first - 402001 + count; i++) {
            rows.getAdapter().getView(i, null, rows).findViewById(R.id.star).performClick();
        }
    }

    private static ListView loaded(Activity screen) {
        ListView rows = screen.findViewById(R.id.TraList);
        // The adapter is set some time after the screen opens, and the wait keeps callers from
        // reading a null adapter.
        waitFor(() -> rows.getAdapter() != null);
        return rows;
    }
}
