/*
 * Robolectric tests of the error section, checked against the err_progress, fav and resume tables
 * of the progress database. Quiz and exam mistakes land in err_progress with a hit count in st.
 * The tests then check what the hub (pre_err), the lists (ErrQuest, TreningErrorQuest) and the
 * trainings (ErrTrening, TrenErrTren) show and write. Errors are made by real runs through the
 * private helpers: train answers a block quiz, missInExam answers the exam, and missInEveryGroup
 * combines them so each hub group has a row. Every test but the last calls pro() first; the last
 * checks that without it each entry leads to Addons.
 */
package ru.melvoto.spoapp;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ErrorsTest extends AppTest {

    /**
     * The first block run answers wrong, right, wrong, so 402100 and 402102 get st 1. A second run
     * misses 402100 again (st 2, the hard group), and the exam miss gets st 3, the single row the
     * exam group then shows as 1. Groups with no rows keep both their buttons disabled.
     */
    @Test
    public void hubCountsTheQuizMistakesByGroupAndEnablesOnlyFilledGroups() {
        pro();
        Second menu = downloadAndOpenMenu();
        pre_err hub = hub(menu);
        assertEquals("Все (0)", text(hub, R.id.textView2));
        for (int id : HUB_BUTTONS) assertFalse(hub.findViewById(id).isEnabled());

        train(menu, "Вопросы 100 - 150", false, true, false);
        // Rows are read in _id order as id:st, so the first and third questions appear and the
        // rightly answered second one does not.
        assertEquals("402100:1,402102:1", errors());
        hub = hub(menu);
        assertEquals("Все (2)", text(hub, R.id.textView2));
        assertEquals("Экзаменационные (0)", text(hub, R.id.textViewExam));
        assertTrue(text(hub, R.id.textViewHard).startsWith("Сложные (0)"));
        assertTrue(hub.findViewById(R.id.button).isEnabled() && hub.findViewById(R.id.lech_btn).isEnabled());
        assertFalse(hub.findViewById(R.id.button_exam).isEnabled() || hub.findViewById(R.id.lech_btn_hard).isEnabled());

        // One wrong answer on the block's first question raises 402100 from st 1 to st 2.
        train(menu, "Вопросы 100 - 150", false);
        // missInExam skips exam questions already stored as errors, so this miss is a new row and
        // not another hit on 402100 or 402102.
        String exam = missInExam(menu);
        hub = hub(menu);
        assertEquals("Все (3)", text(hub, R.id.textView2));
        assertEquals("Экзаменационные (1)", text(hub, R.id.textViewExam));
        assertEquals("Сложные (1)  \n(вопросы в которых ошибались 2 и более раз)    ", text(hub, R.id.textViewHard));
        for (int id : HUB_BUTTONS) assertTrue(hub.findViewById(id).isEnabled());
        assertEquals("2", query(progress(), "SELECT st FROM err_progress WHERE _id = 402100"));
        assertEquals("3", query(progress(), "SELECT st FROM err_progress WHERE _id = ?", exam));
    }

    @Test
    public void errorListsShowEachGroupWithAnswersSearchAndStar() {
        pro();
        Second menu = downloadAndOpenMenu();
        String exam = missInEveryGroup(menu);
        pre_err hub = hub(menu);

        hub.findViewById(R.id.button).performClick();
        ErrQuest all = next(hub, ErrQuest.class);
        ListView rows = loaded(all);
        assertEquals("Мои ошибки \nВсе", text(all, R.id.tol5));
        assertEquals(3, rows.getAdapter().getCount());
        // The right answer's button is expected with a "+ " prefix, while a wrong one shows only
        // its letter and text.
        View row = row(rows, question("402100").toUpperCase());
        assertEquals("+ В.  95-100%", ((Button) row.findViewById(R.id.answBut3)).getText().toString());
        assertEquals("А.  70-80%", ((Button) row.findViewById(R.id.buttonHello)).getText().toString());

        search(all, rows);
        // After search only 402102 is left, so row 0 is that question.
        row = rows.getAdapter().getView(0, null, rows);
        assertEquals(question("402102").toUpperCase(), text(row, R.id.textView5));
        row.findViewById(R.id.star).performClick();
        assertEquals("402102", query(progress(), "SELECT group_concat(_id) FROM fav"));
        // A second tap, on a freshly built row, turns the star off and fav ends empty.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.star).performClick();
        assertEquals("0", query(progress(), "SELECT COUNT(*) FROM fav"));

        dark();
        hub.findViewById(R.id.button_exam).performClick();
        ErrQuest examList = next(hub, ErrQuest.class);
        ListView examRows = loaded(examList);
        assertEquals("Мои ошибки \nЭкзаменационные", text(examList, R.id.tol5));
        assertEquals(1, examRows.getAdapter().getCount());
        assertTrue(rowText(examRows, 0).startsWith(question(exam).toUpperCase()));

        hub.findViewById(R.id.button_hard).performClick();
        ErrQuest hard = next(hub, ErrQuest.class);
        ListView hardRows = loaded(hard);
        assertEquals(1, hardRows.getAdapter().getCount());
        assertEquals(question("402100").toUpperCase(), rowText(hardRows, 0));
    }

    /**
     * Trains the hard group until 402100 is corrected and deleted, then leaves the exam group
     * without answering. It then trains all errors, deletes the corrected first one and continues
     * the saved attempt.
     */
    @Test
    public void errorTrainingDeletesCorrectedOnesAndContinuesSavedAttemptsPerGroup() {
        pro();
        Second menu = downloadAndOpenMenu();
        String exam = missInEveryGroup(menu);
        dark();
        menu.findViewById(R.id.err_btn).performClick();
        ActivityController<pre_err> hubRun = open(menu, pre_err.class);
        pre_err hub = hubRun.get();

        hub.findViewById(R.id.lech_btn_hard).performClick();
        ActivityController<ErrTrening> run = open(hub, ErrTrening.class);
        assertEquals("Вопрос:1(1)\nВерно:0", text(run.get(), R.id.tol4));
        assertEquals(question("402100"), text(run.get(), R.id.textView5));
        answer(run.get(), true);
        nextQuestion(run.get());
        View result = popup();
        assertEquals("100%", text(result, R.id.ResultTable));
        result.findViewById(R.id.ExitBtn).performClick();
        // Choosing "Удалить" removes 402100 from err_progress, which empties the hard group.
        leave(run, "Удалить");
        assertFalse(popupWindow().isShowing());
        assertNull(query(progress(), "SELECT st FROM err_progress WHERE _id = 402100"));
        // The hub is restarted through its controller so it reads the counts again after the
        // training closes.
        hubRun.pause().stop().restart().start().resume();
        idle();
        assertEquals("Все (2)", text(hub, R.id.textView2));
        assertTrue(text(hub, R.id.textViewHard).startsWith("Сложные (0)"));
        assertFalse(hub.findViewById(R.id.button_hard).isEnabled() || hub.findViewById(R.id.lech_btn_hard).isEnabled());

        hub.findViewById(R.id.lech_btn_exam).performClick();
        run = open(hub, ErrTrening.class);
        assertEquals("Вопрос:1(1)\nВерно:0", text(run.get(), R.id.tol4));
        assertEquals(question(exam), text(run.get(), R.id.textView5));
        back(run.get());
        // Leaving before any answer brings no delete dialog, so null is passed.
        leave(run, null);
        // The two group trainings so far leave resume rows with regume 8 and 9 for specialty 402.
        assertEquals("8,9", query(progress(), "SELECT group_concat(regume) FROM (SELECT regume FROM resume WHERE pid = 402 ORDER BY regume)"));

        light();
        hub.findViewById(R.id.lech_btn).performClick();
        run = open(hub, ErrTrening.class);
        // The started training gets this key string while two errors are stored.
        assertEquals("402|0|2|1|0", run.get().getIntent().getStringExtra("key"));
        assertEquals("Вопрос:1(2)\nВерно:0", text(run.get(), R.id.tol4));
        // The training is expected to ask the errors in _id order, so the sorted ids give its
        // first and second question.
        String[] order = query(progress(), "SELECT group_concat(_id) FROM (SELECT _id FROM err_progress ORDER BY _id)").split(",");
        assertEquals(question(order[0]), text(run.get(), R.id.textView5));
        answer(run.get(), true);
        nextQuestion(run.get());
        back(run.get());
        // After one right answer the first id is deleted and only order[1] is left; the attempt
        // stays in resume with regume 7.
        leave(run, "Удалить");
        assertEquals(order[1], query(progress(), "SELECT group_concat(_id) FROM err_progress"));
        assertEquals("1", query(progress(), "SELECT COUNT(*) FROM resume WHERE regume = 7 AND pid = 402"));

        hub.findViewById(R.id.lech_btn).performClick();
        assertEquals("Продолжить сохраненную попытку?", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // BUTTON_NEGATIVE on the continue dialog resumes the attempt, so the title reads question
        // 2 of 2 with one right.
        tapDialogButton(BUTTON_NEGATIVE);
        ErrTrening quiz = next(hub, ErrTrening.class);
        assertEquals("Вопрос:2(2)\nВерно:1", text(quiz, R.id.tol4));
        assertEquals(question(order[1]), text(quiz, R.id.textView5));
    }

    /**
     * Sixty inserted errors exceed fifty, so the full-training button opens a range popup instead
     * of the training.
     */
    @Test
    public void moreThanFiftyErrorsAskForTheRangeToTrain() {
        pro();
        dark();
        Second menu = downloadAndOpenMenu();
        SQLiteDatabase db = progress();
        for (int id = 402001; id <= 402060; id++) db.execSQL("INSERT INTO err_progress VALUES (?, 402, 1)", new Object[]{id});
        db.close();
        pre_err hub = hub(menu);
        assertEquals("Все (60)", text(hub, R.id.textView2));
        hub.findViewById(R.id.lech_btn).performClick();
        PopupWindow popup = popupWindow();
        assertTrue(popup.isShowing());
        EditText from = popup.getContentView().findViewById(R.id.edt1);
        // With a start of 0, the started activity's key holds 0 and 49.
        from.setText("0");
        popup.getContentView().findViewById(R.id.button10).performClick();
        assertEquals("402|0|49|1|0", shadowOf(hub).getNextStartedActivity().getStringExtra("key"));
        // A start of 11 fills the end field with 60. Ids 402011 to 402060 are 50 errors, matching
        // the 50 questions of the training that then opens at 402011.
        from.setText("11");
        assertEquals("60", ((TextView) popup.getContentView().findViewById(R.id.edt2)).getText().toString());
        popup.getContentView().findViewById(R.id.button10).performClick();
        ErrTrening quiz = next(hub, ErrTrening.class);
        assertEquals("Вопрос:1(50)\nВерно:0", text(quiz, R.id.tol4));
        assertEquals(question("402011"), text(quiz, R.id.textView5));
    }

    /**
     * The wrong, wrong run leaves two errors; the hub's star button asks before deleting all of
     * them.
     */
    @Test
    public void deletesAllErrorsAfterTheDialog() {
        pro();
        Second menu = downloadAndOpenMenu();
        train(menu, "Вопросы 100 - 150", false, false);
        pre_err hub = hub(menu);
        hub.findViewById(R.id.star).performClick();
        assertEquals("Вы уверены, что хотите удалить все вопросы из раздела \"Мои ошибки\" ?", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // Negative keeps both rows; positive then empties err_progress and finishes the hub.
        tapDialogButton(BUTTON_NEGATIVE);
        assertEquals("2", query(progress(), "SELECT COUNT(*) FROM err_progress"));
        hub.findViewById(R.id.star).performClick();
        tapDialogButton(BUTTON_POSITIVE);
        assertEquals("0", query(progress(), "SELECT COUNT(*) FROM err_progress"));
        assertTrue(hub.isFinishing());
    }

    /**
     * There is one miss in the first block and two in this one, but this block's error button
     * counts and trains only its own two.
     */
    @Test
    public void blockErrorsTrainDeleteCorrectedAndContinue() {
        pro();
        dark();
        Second menu = downloadAndOpenMenu();
        missInBothBlocks(menu);
        StartTrening block = openBlock(menu, "Вопросы 100 - 150");
        assertEquals("Ошибки (2)", text(block, R.id.ErrST_btn));
        block.findViewById(R.id.ErrST_btn).performClick();
        // Item 0 of the error dialog starts the training; item 1, used in the list tests, opens
        // the question list.
        tapDialogItem(0);
        ActivityController<TrenErrTren> run = open(block, TrenErrTren.class);
        assertEquals("Вопрос:1(2)\nВерно:0", text(run.get(), R.id.tol4));
        assertEquals(question("402100"), text(run.get(), R.id.textView5));
        answer(run.get(), true);
        nextQuestion(run.get());
        assertEquals(question("402102"), text(run.get(), R.id.textView5));
        answer(run.get(), false);
        nextQuestion(run.get());
        View result = popup();
        assertEquals("50%", text(result, R.id.ResultTable));
        result.findViewById(R.id.ExitBtn).performClick();
        leave(run, "Удалить");
        assertFalse(popupWindow().isShowing());
        // 402100, answered right, is deleted; 402102, missed again, keeps st 1; the other block's
        // error 402001 is untouched.
        assertEquals("402001:1,402102:1", errors());
        // The block attempt is saved with regume 10 and the block id 40201 in tid.
        assertEquals("1", query(progress(), "SELECT COUNT(*) FROM resume WHERE regume = 10 AND tid = 40201"));

        light();
        block.findViewById(R.id.ErrST_btn).performClick();
        tapDialogItem(0);
        // Negative continues the saved attempt at its last question, whose next button reads
        // "Завершить".
        tapDialogButton(BUTTON_NEGATIVE);
        TrenErrTren quiz = next(block, TrenErrTren.class);
        assertEquals("Вопрос:2(2)\nВерно:1", text(quiz, R.id.tol4));
        assertEquals(question("402102"), text(quiz, R.id.textView5));
        assertEquals("Завершить", text(quiz, R.id.button4));
    }

    /**
     * The numbers passed match the regume these tests find in resume for each training (7 and 10)
     * and its question count (3 and 2).
     */
    @Test
    public void errorTrainingsKeepTheirAttemptThroughPausesStopsAndAnswerTapsInReview() {
        pro();
        Second menu = downloadAndOpenMenu();
        missInBothBlocks(menu);
        pre_err hub = hub(menu);
        hub.findViewById(R.id.lech_btn).performClick();
        answerWithInterruptions(open(hub, ErrTrening.class), 7, 3);
        StartTrening block = openBlock(menu, "Вопросы 100 - 150");
        block.findViewById(R.id.ErrST_btn).performClick();
        tapDialogItem(0);
        answerWithInterruptions(open(block, TrenErrTren.class), 10, 2);
    }

    /**
     * Item 1 opens the block's error list, which holds 402100 and 402102 but not the other block's
     * error; search then narrows it to 402102.
     */
    @Test
    public void blockErrorQuestionsListOnlyTheBlocksErrorsWithSearchAndStar() {
        pro();
        Second menu = downloadAndOpenMenu();
        missInBothBlocks(menu);
        StartTrening block = openBlock(menu, "Вопросы 100 - 150");
        block.findViewById(R.id.ErrST_btn).performClick();
        tapDialogItem(1);
        TreningErrorQuest list = next(block, TreningErrorQuest.class);
        ListView rows = loaded(list);
        assertEquals("Ошибки\nВопросы 100 - 150", text(list, R.id.tol5));
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(question("402100").toUpperCase(), rowText(rows, 0));
        search(list, rows);
        assertEquals(question("402102").toUpperCase(), rowText(rows, 0));
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.star).performClick();
        assertEquals("402102", query(progress(), "SELECT group_concat(_id) FROM fav"));

        dark();
        block.findViewById(R.id.ErrST_btn).performClick();
        tapDialogItem(1);
        // Opening the list again, after the star change, still shows both errors.
        rows = loaded(next(block, TreningErrorQuest.class));
        assertEquals(2, rows.getAdapter().getCount());
    }

    /**
     * Quest 40210 is added to block 40201. err_progress gets 402101 and 4021001, and fav gets
     * 4021011, all sharing leading digits with 40210 or 402101. Both lists must show 402101 alone
     * with its star off, and its toggles must leave fav holding only 4021011.
     */
    @Test
    public void errorListsKeepAndStarOnlyWholeIds() {
        pro();
        Second menu = downloadAndOpenMenu();
        SQLiteDatabase db = content();
        db.execSQL("INSERT INTO quests VALUES (40210, 402, 40201, 1, 'Короткий номер', '@ да|? нет|? может быть|? никогда|')");
        db.close();
        db = progress();
        db.execSQL("INSERT INTO err_progress VALUES (402101, 402, 1), (4021001, 402, 1)");
        db.execSQL("INSERT INTO fav VALUES (4021011, 402, 1)");
        db.close();
        pre_err hub = hub(menu);
        hub.findViewById(R.id.button).performClick();
        starsTheOnlyRowOnAndOff(loaded(next(hub, ErrQuest.class)));
        StartTrening block = openBlock(menu, "Вопросы 100 - 150");
        block.findViewById(R.id.ErrST_btn).performClick();
        tapDialogItem(1);
        starsTheOnlyRowOnAndOff(loaded(next(block, TreningErrorQuest.class)));
    }

    @Test
    public void withoutProEveryEntryOpensThePurchases() {
        Second menu = downloadAndOpenMenu();
        train(menu, "Вопросы 100 - 150", false);
        pre_err hub = hub(menu);
        for (int id : HUB_BUTTONS) {
            hub.findViewById(id).performClick();
            next(hub, Addons.class);
        }
        hub.findViewById(R.id.star).performClick();
        assertEquals("1", query(progress(), "SELECT COUNT(*) FROM err_progress"));
        StartTrening block = openBlock(menu, "Вопросы 100 - 150");
        block.findViewById(R.id.ErrST_btn).performClick();
        next(block, Addons.class);
    }

    // ---- helpers ----

    private static final int[] HUB_BUTTONS = {R.id.button, R.id.lech_btn, R.id.button_exam, R.id.lech_btn_exam, R.id.button_hard, R.id.lech_btn_hard};

    /**
     * Taps the menu's error button and returns the hub activity it started.
     */
    private pre_err hub(Second menu) {
        menu.findViewById(R.id.err_btn).performClick();
        return next(menu, pre_err.class);
    }

    /** Trains the block in the quiz, answering its first questions right (true) or wrong (false). */
    private void train(Second menu, String name, boolean... right) {
        // Each flag answers the current question and moves on; callers read the outcome from
        // err_progress rather than from the quiz.
        StartTrening block = openBlock(menu, name);
        block.findViewById(R.id.lech_btn).performClick();
        Trening quiz = next(block, Trening.class);
        for (boolean r : right) {
            answer(quiz, r);
            nextQuestion(quiz);
        }
    }

    /** Errors in every group: 402100 missed twice (hard), 402102 once, one exam error; returns the exam error's id. */
    private String missInEveryGroup(Second menu) {
        // First run: 402100 wrong, the next right, 402102 wrong. The second run misses 402100
        // again, giving it st 2.
        train(menu, "Вопросы 100 - 150", false, true, false);
        train(menu, "Вопросы 100 - 150", false);
        return missInExam(menu);
    }

    /** One error in block «Вопросы 1 - 99», two (402100, 402102) in «Вопросы 100 - 150». */
    private void missInBothBlocks(Second menu) {
        train(menu, "Вопросы 1 - 99", false);
        train(menu, "Вопросы 100 - 150", false, true, false);
    }

    /** Answers the exam's first question that is no error yet wrong; returns its id. */
    private String missInExam(Second menu) {
        // The menu's lech_btn opens pre_exam, whose own lech_btn starts the exam in Trening.
        menu.findViewById(R.id.lech_btn).performClick();
        pre_exam exam = next(menu, pre_exam.class);
        exam.findViewById(R.id.lech_btn).performClick();
        Trening quiz = next(exam, Trening.class);
        // Right answers move past questions already stored as errors, so the returned id is a
        // fresh row.
        while (query(progress(), "SELECT st FROM err_progress WHERE _id = ?", shownId(quiz)) != null) {
            answer(quiz, true);
            nextQuestion(quiz);
        }
        String id = shownId(quiz);
        // nextQuestion is not called, yet the tests find this id in err_progress, so the answer
        // alone records it.
        answer(quiz, false);
        return id;
    }

    /** Leaves a quiz after its exit button: "Да", then the delete dialog's button if given. */
    private static void leave(ActivityController<? extends Activity> run, String delete) {
        // The first positive tap confirms leaving; when delete is given, the next dialog must be
        // the delete question with that label on its positive button.
        tapDialogButton(BUTTON_POSITIVE);
        if (delete != null) {
            assertEquals("Удалить вопросы, на которые был дан правильный ответ?", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
            assertEquals(delete, dialog().getButton(BUTTON_POSITIVE).getText().toString());
            tapDialogButton(BUTTON_POSITIVE);
        }
        assertTrue(run.get().isFinishing());
        // The finished quiz is taken through pause, stop and destroy, as the system would after it
        // finishes.
        run.pause().stop().destroy();
    }

    private static void back(Activity screen) {
        // The back button sits inside the include4 bar; idle runs the pending work of the tap
        // before the caller goes on.
        screen.findViewById(R.id.include4).findViewById(R.id.back).performClick();
        idle();
    }

    /** The row whose textView5 shows exactly the text. */
    private static View row(ListView rows, String text) {
        // Scans adapter positions in order, comparing textView5 by equals, and fails naming the
        // text if no row matches.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rowText(rows, i).equals(text)) return row(rows, i);
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The list shows 402101 alone, its star off; a tap puts it on and the next one off again. */
    private static void starsTheOnlyRowOnAndOff(ListView rows) {
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(question("402101").toUpperCase(), rowText(rows, 0));
        // The expected drawables chain the check: off before the first tap, on after it, off again
        // after the second.
        star(rows, R.drawable.staroff).performClick();
        star(rows, R.drawable.starony).performClick();
        star(rows, R.drawable.staroff);
        assertEquals("4021011", query(progress(), "SELECT group_concat(_id) FROM fav"));
    }

    /** The star of the first row, which shows the drawable. */
    private static ImageView star(ListView rows, int drawable) {
        ImageView star = row(rows, 0).findViewById(R.id.star);
        // Compares the resource id the drawable was created from, so the image must change along
        // with fav.
        assertEquals(drawable, shadowOf(star.getDrawable()).getCreatedFromResId());
        return star;
    }

    private static String question(String id) {
        // Reads the question text from the content database, so expectations follow the downloaded
        // data.
        return query(content(), "SELECT quest FROM quests WHERE _id = ?", id);
    }

    private static String errors() {
        // Ordering by _id keeps the string stable, e.g. "402100:1,402102:1".
        return query(progress(), "SELECT group_concat(e) FROM (SELECT _id||':'||st AS e FROM err_progress ORDER BY _id)");
    }

    /**
     * Searches for question 402102 as a user does: pastes it, types a fourth letter before the
     * three are filtered ("тела" leaves out 402100), then types three letters first and more.
     */
    private static void search(Activity list, ListView rows) {
        EditText field = list.findViewById(R.id.txtsearch);
        // all is the unfiltered count, used later to see that three typed letters already filter.
        int all = rows.getAdapter().getCount();
        field.setText("критическое сн");
        assertEquals(1, rows.getAdapter().getCount());
        // "тел" and then "тела" are set without waiting, so a three-letter filter still running
        // must not win over the four-letter one; finishTasks lets pending work end.
        field.setText("тел");
        field.setText("тела");
        finishTasks();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            assertNotEquals(question("402100").toUpperCase(), rowText(rows, i));
        }
        field.setText("");
        // Letters are set one by one, and waitFor polls until the list has fewer rows than all.
        for (String typed : new String[]{"к", "кр", "кри"}) field.setText(typed);
        waitFor(() -> rows.getAdapter().getCount() < all);
        field.setText("критическое сн");
        assertEquals(1, rows.getAdapter().getCount());
    }

    private static ListView loaded(Activity list) {
        // The tests treat an enabled search field as the sign that the rows are in the adapter.
        waitFor(() -> list.findViewById(R.id.txtsearch).isEnabled());
        return list.findViewById(R.id.TraList);
    }
}
