/*
 * Robolectric tests of the training path for «Лечебное дело», specialty 402 with questions 402001
 * to 402150. They cover the menu's counts and one-time notice, the block list, a block's start
 * screen, the quiz with its answer colours, question strip and result popup, saved attempts, the
 * question lists with search and favourites, and the dark theme. Most tests first download the
 * tests, seed or read the progress database through exec and query, and drive screens by clicks
 * followed by idle() or a wait. The helpers at the end pick a right or wrong answer, compare
 * drawables by constant state, and reach the strip's RecyclerView holders.
 */
package ru.melvoto.spoapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TrainingTest extends AppTest {
    @Test
    public void menuShowsCountsShowsTheNoticeOnceAndOpensEveryScreen() {
        downloadTests(launch(), "Лечебное дело");
        // One favourite, one error, one passed block (40200) and two exam rows scored 80 and 40
        // are seeded. The menu must show them as "Тренировка (1/2)", "Экзамен (1/2 | 80%)",
        // "Избранное (1)" and "Мои ошибки (1)".
        exec("INSERT INTO fav VALUES (402002, 402, 1)");
        exec("INSERT INTO err_progress VALUES (402003, 402, 1)");
        exec("INSERT INTO tst_progress VALUES (40200, 402, 1)");
        exec("INSERT INTO exam_progress VALUES (1, 402, 80), (2, 402, 40)");
        Second menu = openMenu();
        // The notice dialog appears on the first opening of the menu.
        assertTrue(dialog().isShowing());
        assertEquals("Обновление прогресса экзамена и блоков доступно в настройках!",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // The counts arrive after the menu opens, so the test waits for the 150-question label
        // before reading the other buttons.
        waitForText((Button) menu.findViewById(R.id.stomat_btn), "Все вопросы (150)");
        assertEquals("Тренировка (1/2)", text(menu, R.id.ped_btn));
        assertEquals("Экзамен (1/2 | 80%)", text(menu, R.id.lech_btn));
        assertEquals("Избранное (1)", text(menu, R.id.f_next_btn));
        assertEquals("Мои ошибки (1)", text(menu, R.id.err_btn));
        assertEquals("Задачи (0/0)", text(menu, R.id.zd_next_btn));

        // Each pair is a button id and the screen it must start. All five get the same p_id extra:
        // the specialty, then 402001 and 402151 as the range bounds.
        Object[][] buttons = {{R.id.ped_btn, TraningList.class}, {R.id.stomat_btn, allQuest.class},
                {R.id.lech_btn, pre_exam.class}, {R.id.f_next_btn, pre_f.class}, {R.id.err_btn, pre_err.class}};
        for (Object[] b : buttons) {
            menu.findViewById((Integer) b[0]).performClick();
            Intent intent = shadowOf(menu).getNextStartedActivity();
            assertEquals(((Class<?>) b[1]).getName(), intent.getComponent().getClassName());
            assertEquals("402|402001|402151", intent.getStringExtra("p_id"));
        }
        // "Задачи" passes only the specialty id, not a question range.
        menu.findViewById(R.id.zd_next_btn).performClick();
        assertEquals("402", shadowOf(menu).getNextStartedActivity().getStringExtra("p_id"));
        menu.findViewById(R.id.include3_sec).findViewById(R.id.upd).performClick();
        Intent update = shadowOf(menu).getNextStartedActivity();
        assertEquals(download.class.getName(), update.getComponent().getClassName());
        assertEquals("402|jfsja", update.getStringExtra("p_id"));

        // Opening the menu a second time must leave the same dialog as the latest one, so no new
        // notice is shown.
        Object notice = dialog();
        openMenu();
        assertSame(notice, dialog());
    }

    @Test
    public void blockListShowsTheBlocksWithTheirPassMarkAndOpensABlock() {
        downloadTests(launch(), "Лечебное дело");
        // Only block 40201 is marked passed. So the first row has no drawable on btnSuc, and the
        // second row shows suconnot.
        exec("INSERT INTO tst_progress VALUES (40201, 402, 1)");
        TraningList blocks = openBlocks().get();
        assertEquals("Тренировка", text(blocks, R.id.tol));
        ListView list = blocks.findViewById(R.id.TraList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("ВОПРОСЫ 1 - 99", text(row(list, 0), R.id.textView5));
        assertNull(((ImageView) row(list, 0).findViewById(R.id.btnSuc)).getDrawable());
        assertEquals("ВОПРОСЫ 100 - 150", text(row(list, 1), R.id.textView5));
        assertTrue(shows(row(list, 1).findViewById(R.id.btnSuc), R.drawable.suconnot));

        tapRow(list, "Вопросы 100 - 150");
        StartTrening start = next(blocks, StartTrening.class);
        // The key carries the specialty, the first and last question ids of the block (inclusive),
        // its title and its block id.
        assertEquals("402|402100|402150|Вопросы 100 - 150|40201", start.getIntent().getStringExtra("key"));
        assertEquals("Лечебное дело\nВопросы 100 - 150", text(start, R.id.tol4));
    }

    @Test
    public void blockStartMarksTheBlockStartsEachModeAndCountsTheBlockErrors() {
        downloadTests(launch(), "Лечебное дело");
        // Two errors are seeded, but only 402005 lies in 402001 to 402099, so the block's error
        // button reads "Ошибки (1)".
        exec("INSERT INTO err_progress VALUES (402005, 402, 1), (402120, 402, 1)");
        ActivityController<TraningList> blocks = openBlocks();
        ListView list = blocks.get().findViewById(R.id.TraList);
        ActivityController<StartTrening> startScreen = openBlock(blocks.get(), "Вопросы 1 - 99");
        StartTrening start = startScreen.get();
        View star = start.findViewById(R.id.star);
        // The star writes tst_progress st 1 for block 40200. A second tap deletes the row, and
        // each pause/resume of the block list makes it redraw the row's mark.
        star.performClick();
        assertEquals("1", query(progress(), "SELECT st FROM tst_progress WHERE _id = 40200 AND p_id = 402"));
        assertTrue(shows(star, R.drawable.sucon));
        blocks.pause().resume();
        assertTrue(shows(row(list, 0).findViewById(R.id.btnSuc), R.drawable.suconnot));
        star.performClick();
        assertEquals("0", query(progress(), "SELECT COUNT(*) FROM tst_progress"));
        blocks.pause().resume();
        assertNull(((ImageView) row(list, 0).findViewById(R.id.btnSuc)).getDrawable());

        Button errors = start.findViewById(R.id.ErrST_btn);
        assertEquals("Ошибки (1)", errors.getText().toString());
        assertTrue(errors.isEnabled());
        exec("DELETE FROM err_progress");
        // Once the errors are gone and the screen resumes, the button reads "Ошибки (0)" and is
        // disabled.
        startScreen.pause().resume();
        assertEquals("Ошибки (0)", errors.getText().toString());
        assertFalse(errors.isEnabled());

        // lech_btn starts training over all 99 questions, and its key ends "|1|0". ped_btn starts
        // control; with no c_number set in this test, control counts 20 questions.
        start.findViewById(R.id.lech_btn).performClick();
        ActivityController<Trening> training = open(start, Trening.class);
        assertEquals("402|402001|402099|Вопросы 1 - 99|40200|1|0", training.get().getIntent().getStringExtra("key"));
        assertEquals("Вопрос:1(99)\nВерно:0", text(training.get(), R.id.tol4));
        start.findViewById(R.id.ped_btn).performClick();
        ActivityController<Trening> control = open(start, Trening.class);
        assertEquals("Вопрос:1(20)\nВерно:0", text(control.get(), R.id.tol4));
        start.findViewById(R.id.stomat_btn).performClick();
        assertEquals("402|402001|402099|Вопросы 1 - 99|40200",
                next(start, TrenQuest.class).getIntent().getStringExtra("p_id"));

        // Stopping the training leaves a saved attempt, so the next lech_btn tap asks first.
        // "Начать заново" sends a key ending "|0", and "Продолжить" one ending "|1".
        training.pause().stop();
        start.findViewById(R.id.lech_btn).performClick();
        assertEquals("Продолжить сохраненную попытку?",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("Начать заново", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("402|402001|402099|Вопросы 1 - 99|40200|1|0", key(start));
        start.findViewById(R.id.lech_btn).performClick();
        assertEquals("Продолжить", dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("402|402001|402099|Вопросы 1 - 99|40200|1|1", key(start));
    }

    @Test
    public void quizColoursAnswersAndStripRecordsErrorsAndReplaysTheWrongOnes() {
        StartTrening start = blockWithControlOfThree("Вопросы 1 - 99");
        start.findViewById(R.id.ped_btn).performClick();
        Trening quiz = open(start, Trening.class).get();
        // The control mode is the "|2" field in the key, and the control size is 3 here.
        assertEquals("402|402001|402099|Вопросы 1 - 99|40200|2|0", quiz.getIntent().getStringExtra("key"));
        assertEquals("Вопрос:1(3)\nВерно:0", text(quiz, R.id.tol4));
        // button4 reads "Пропустить" before an answer and "Далее" after one.
        assertEquals("Пропустить", text(quiz, R.id.button4));

        String first = text(quiz, R.id.textView5);
        Button right = tapAnswer(quiz, true);
        assertTrue(shows(right, R.drawable.answ_btn_green));
        assertEquals("Вопрос:1(3)\nВерно:1", text(quiz, R.id.tol4));
        assertEquals("Далее", text(quiz, R.id.button4));
        // The star toggles a fav row keyed by the current question's id under p_id 402.
        quiz.findViewById(R.id.star).performClick();
        assertEquals("1", query(progress(), "SELECT COUNT(*) FROM fav WHERE _id = " + questionId(first) + " AND p_id = 402"));
        assertTrue(shows(quiz.findViewById(R.id.star), R.drawable.starony));
        quiz.findViewById(R.id.star).performClick();
        assertEquals("0", query(progress(), "SELECT COUNT(*) FROM fav"));
        nextQuestion(quiz);

        String second = text(quiz, R.id.textView5);
        // A wrong tap colours that button red and the right one green, and records the question in
        // err_progress with st 1.
        Button wrong = tapAnswer(quiz, false);
        assertTrue(shows(wrong, R.drawable.answ_btn_red));
        assertTrue(shows(rightButton(quiz), R.drawable.answ_btn_green));
        assertEquals("1", query(progress(), "SELECT st FROM err_progress WHERE _id = " + questionId(second)));
        nextQuestion(quiz);

        // The strip has one item per question: green for right, red for wrong, and black for the
        // unanswered third. Tapping an item shows that question again with its colours kept.
        RecyclerView strip = quiz.findViewById(R.id.list);
        assertEquals(3, strip.getAdapter().getItemCount());
        assertTrue(shows(strip(strip, 0), R.drawable.border_green));
        assertTrue(shows(strip(strip, 1), R.drawable.border_red));
        assertTrue(shows(strip(strip, 2), R.drawable.border_black));
        String third = text(quiz, R.id.textView5);
        tap(strip, 0);
        assertEquals(first, text(quiz, R.id.textView5));
        assertTrue(shows(rightButton(quiz), R.drawable.answ_btn_green));
        tap(strip, 2);
        assertEquals(third, text(quiz, R.id.textView5));

        // Leaving the unanswered third question reveals the right answer in green and records it
        // as an error, and the button turns to "Завершить".
        nextQuestion(quiz);
        assertTrue(shows(rightButton(quiz), R.drawable.answ_btn_green));
        assertEquals("1", query(progress(), "SELECT st FROM err_progress WHERE _id = " + questionId(third)));
        assertEquals("Завершить", text(quiz, R.id.button4));
        nextQuestion(quiz);
        // One right answer out of three gives 33%, below the 70% threshold. So the block is not
        // passed, no tst_progress row is written, and two questions can be replayed.
        View popup = popup();
        assertEquals("33%", text(popup, R.id.ResultTable));
        assertEquals("Тема не засчитана! \n Порог: 70%", text(popup, R.id.suc_status_btn));
        assertEquals("Вернуть ошибочные (2)", text(popup, R.id.backBtn));
        assertEquals("0", query(progress(), "SELECT COUNT(*) FROM tst_progress"));

        // The replay holds only the two wrong questions, starting with the second one. Failing it
        // again raises its err_progress st to 2, and the replay result reads "1/2" rather than a
        // percentage.
        popup.findViewById(R.id.backBtn).performClick();
        assertEquals("Вопрос:1(2)\nВерно:0", text(quiz, R.id.tol4));
        assertEquals(second, text(quiz, R.id.textView5));
        tapAnswer(quiz, false);
        assertEquals("2", query(progress(), "SELECT st FROM err_progress WHERE _id = " + questionId(second)));
        nextQuestion(quiz);
        assertEquals(third, text(quiz, R.id.textView5));
        tapAnswer(quiz, true);
        nextQuestion(quiz);
        popup = popup();
        assertEquals("1/2", text(popup, R.id.ResultTable));
        assertEquals("Вернуть ошибочные (1)", text(popup, R.id.backBtn));
    }

    @Test
    public void passNeedsTheThresholdAndMarksTheBlock() {
        StartTrening start = blockWithControlOfThree("Вопросы 100 - 150");
        // Each run answers right, wrong, right, so 2 of 3 shows as 66%. With threshold 67 the
        // block fails; with 66 it passes and writes tst_progress row 40201.
        String[][] runs = {{"67", "66%", "Тема не засчитана! \n Порог: 67%", "0"},
                {"66", "66%", "Выполнено!\nТема засчитана!", "1"}};
        for (String[] run : runs) {
            setPref("MyCountSuc", "s_number", run[0]);
            start.findViewById(R.id.ped_btn).performClick();
            Trening quiz = open(start, Trening.class).get();
            tapAnswer(quiz, true);
            nextQuestion(quiz);
            tapAnswer(quiz, false);
            nextQuestion(quiz);
            tapAnswer(quiz, true);
            nextQuestion(quiz);
            View popup = popup();
            assertEquals(run[1], text(popup, R.id.ResultTable));
            assertEquals(run[2], text(popup, R.id.suc_status_btn));
            assertEquals(run[3], query(progress(), "SELECT COUNT(*) FROM tst_progress WHERE _id = 40201 AND p_id = 402"));
        }

        start.findViewById(R.id.ped_btn).performClick();
        Trening quiz = open(start, Trening.class).get();
        // Three right answers give 100%. With nothing to replay, the back button reads "-----" and
        // is disabled.
        for (int i = 0; i < 3; i++) {
            tapAnswer(quiz, true);
            nextQuestion(quiz);
        }
        View popup = popup();
        assertEquals("100%", text(popup, R.id.ResultTable));
        assertEquals("-----", text(popup, R.id.backBtn));
        assertFalse(popup.findViewById(R.id.backBtn).isEnabled());
    }

    @Test
    public void leavingAsksFirstSavesTheAttemptAndContinueRestoresIt() {
        StartTrening start = blockWithControlOfThree("Вопросы 1 - 99");
        start.findViewById(R.id.ped_btn).performClick();
        ActivityController<Trening> screen = open(start, Trening.class);
        Trening quiz = screen.get();
        String first = text(quiz, R.id.textView5);
        tapAnswer(quiz, false);
        nextQuestion(quiz);
        String second = text(quiz, R.id.textView5);

        // The back arrow in include4 asks before leaving. The negative button keeps the quiz open,
        // and after onBackPressed the positive button finishes it.
        quiz.findViewById(R.id.include4).findViewById(R.id.back).performClick();
        assertEquals("Вы уверены, что хотите выйти в меню?",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(quiz.isFinishing());
        quiz.onBackPressed();
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(quiz.isFinishing());
        screen.pause().stop().destroy();
        // Destroying the quiz leaves a resume row for pid 402, regume 2 and tid 40200 with status
        // 1, 3 questions and 0 correct.
        assertEquals("1|3|0", query(progress(), "SELECT status||'|'||all_quest_b||'|'||correct_b FROM resume WHERE pid = 402 AND regume = 2 AND tid = 40200"));

        // "Продолжить" restores the attempt on the second question. The strip keeps the first
        // answer as red, and the first question can be reopened.
        start.findViewById(R.id.ped_btn).performClick();
        tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
        quiz = open(start, Trening.class).get();
        assertEquals("Вопрос:2(3)\nВерно:0", text(quiz, R.id.tol4));
        assertEquals(second, text(quiz, R.id.textView5));
        RecyclerView strip = quiz.findViewById(R.id.list);
        assertTrue(shows(strip(strip, 0), R.drawable.border_red));
        tap(strip, 0);
        assertEquals(first, text(quiz, R.id.textView5));
    }

    @Test
    public void pausesStopsAndAnswerTapsInReviewKeepTheAttemptAndTheResult() {
        StartTrening start = blockWithControlOfThree("Вопросы 1 - 99");
        start.findViewById(R.id.ped_btn).performClick();
        ActivityController<Trening> quiz = open(start, Trening.class);
        // Two answers are given with interruptions. After a reopen with "Продолжить" and one more
        // pause/resume, the quiz must stand on question 3 of 3 with 3 correct.
        answerWithInterruptions(quiz, 2, 3);
        quiz.pause().stop().destroy();
        start.findViewById(R.id.ped_btn).performClick();
        tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
        quiz = open(start, Trening.class);
        quiz.pause().resume();
        assertEquals("Вопрос:3(3)\nВерно:3", text(quiz.get(), R.id.tol4));
    }

    @Test
    public void questionListsShowAnswersPicturesSearchAndToggleFavourites() {
        downloadTests(launch(), "Лечебное дело");
        StartTrening start = openBlock(openMenu(), "Вопросы 100 - 150");
        start.findViewById(R.id.stomat_btn).performClick();
        TrenQuest block = open(start, TrenQuest.class).get();
        ListView list = block.findViewById(R.id.TraList);
        waitForRows(list, 51);
        View row = row(list, 0);
        // Answer texts carry a "+ " prefix on the right answer. ImageBTN has height 0 without a
        // picture and 500 with one, as in row 10.
        assertTrue(text(row, R.id.textView5).startsWith("НОРМАЛЬНЫЙ ПОКАЗАТЕЛЬ НАСЫЩЕНИЯ"));
        assertEquals("А.  70-80%", text(row, R.id.buttonHello));
        assertEquals("+ В.  95-100%", text(row, R.id.answBut3));
        assertEquals(0, row.findViewById(R.id.ImageBTN).getLayoutParams().height);
        ImageView picture = row(list, 10).findViewById(R.id.ImageBTN);
        assertEquals(500, picture.getLayoutParams().height);
        assertNotNull(picture.getDrawable());

        // Row 1 is question 402101; its star adds and then removes the fav row and switches
        // between starony and staroff.
        row(list, 1).findViewById(R.id.star).performClick();
        assertEquals("1", query(progress(), "SELECT COUNT(*) FROM fav WHERE _id = 402101 AND p_id = 402"));
        assertTrue(shows(row(list, 1).findViewById(R.id.star), R.drawable.starony));
        row(list, 1).findViewById(R.id.star).performClick();
        assertEquals("0", query(progress(), "SELECT COUNT(*) FROM fav"));
        assertTrue(shows(row(list, 1).findViewById(R.id.star), R.drawable.staroff));

        EditText search = block.findViewById(R.id.txtsearch);
        // In the block, "кисло" leaves 2 rows. After a clear, a two-letter query keeps all 51, and
        // three letters filter only after a wait. The match is highlighted in the upper-case
        // question text.
        search.setText("кисло");
        assertEquals(2, list.getAdapter().getCount());
        search.setText("");
        search.setText("ки");
        assertEquals(51, list.getAdapter().getCount());
        search.setText("кис");
        waitForRows(list, 4);
        search.setText("кисло");
        assertEquals(2, list.getAdapter().getCount());
        Spanned highlighted = (Spanned) ((TextView) row(list, 0).findViewById(R.id.textView5)).getText();
        ForegroundColorSpan span = highlighted.getSpans(0, highlighted.length(), ForegroundColorSpan.class)[0];
        assertEquals("КИСЛО", highlighted.subSequence(highlighted.getSpanStart(span), highlighted.getSpanEnd(span)).toString());

        Second menu = openMenu();
        menu.findViewById(R.id.stomat_btn).performClick();
        allQuest all = open(menu, allQuest.class).get();
        // The all-questions screen lists all 150 questions, and the star on the last row writes
        // favourite 402150.
        assertEquals("Лечебное дело\nВсе вопросы", text(all, R.id.tol5));
        list = all.findViewById(R.id.TraList);
        waitForRows(list, 150);
        assertEquals("+ А.  16-20 в минуту", text(row(list, 0), R.id.buttonHello));
        assertEquals(500, row(list, 4).findViewById(R.id.ImageBTN).getLayoutParams().height);
        row(list, 149).findViewById(R.id.star).performClick();
        assertEquals("1", query(progress(), "SELECT COUNT(*) FROM fav WHERE _id = 402150 AND p_id = 402"));
        search = all.findViewById(R.id.txtsearch);
        search.setText("кис");
        waitForRows(list, 10);
        search.setText("кислот");
        assertEquals(3, list.getAdapter().getCount());
        search.setText("");
        search.setText("давлен");
        assertEquals(8, list.getAdapter().getCount());
        // "кис" is followed at once by "кисло"; after finishTasks only the later query's 6 rows
        // may remain.
        search.setText("кис");
        search.setText("кисло");
        finishTasks();
        assertEquals(6, list.getAdapter().getCount());
        search.setText("пиковую");
        assertEquals("+ Б. " + " Пиковую скорость выдоха", text(row(list, 0), R.id.button3));
    }

    @Test
    public void allQuestionsSearchABankWithARepeatedQuestion() throws IOException {
        // The served bank repeats one question. Search stays disabled until loading ends, and
        // "дав" must then fill 15 rows.
        serveBankWithARepeatedQuestion();
        Second menu = downloadAndOpenMenu();
        menu.findViewById(R.id.stomat_btn).performClick();
        allQuest all = open(menu, allQuest.class).get();
        waitFor(() -> all.findViewById(R.id.txtsearch).isEnabled());
        ((EditText) all.findViewById(R.id.txtsearch)).setText("дав");
        waitForRows(all.findViewById(R.id.TraList), 15);
    }

    @Test
    public void questionListsMatchWholeFavouriteIdsAndListEveryQuestionOfTheSpecialty() {
        downloadTests(launch(), "Лечебное дело");
        SQLiteDatabase db = content();
        // An extra question 40210 is added to the content database, and favourites 402100 and
        // 4021001 are seeded. 4021001 shares its leading digits with 402100 and 40210.
        db.execSQL("INSERT INTO quests VALUES (40210, 402, 40200, 1, 'Короткий номер', '@ да|? нет|? может быть|? никогда|')");
        db.close();
        exec("INSERT INTO fav VALUES (402100, 402, 1), (4021001, 402, 1)");
        StartTrening start = openBlock(openMenu(), "Вопросы 100 - 150");
        start.findViewById(R.id.stomat_btn).performClick();
        ActivityController<TrenQuest> block = open(start, TrenQuest.class);
        ListView list = block.get().findViewById(R.id.TraList);
        waitForRows(list, 51);
        View search = block.get().findViewById(R.id.txtsearch);
        // The search field is disabled by hand; pause/resume must enable it again once the list
        // reloads.
        search.setEnabled(false);
        block.pause().resume();
        waitFor(search::isEnabled);
        // Row 0 is question 402100. Its star starts on, so one tap removes that favourite and
        // leaves 4021001, which must not be matched by its leading digits.
        row(list, 0).findViewById(R.id.star).performClick();
        assertTrue(shows(row(list, 0).findViewById(R.id.star), R.drawable.staroff));
        assertEquals("4021001", query(progress(), "SELECT group_concat(_id) FROM fav"));

        Second menu = openMenu();
        menu.findViewById(R.id.stomat_btn).performClick();
        list = open(menu, allQuest.class).get().findViewById(R.id.TraList);
        // With the added question, the specialty lists 151 rows. Two taps on row 100 add and then
        // remove a favourite, leaving the table as it was.
        waitForRows(list, 151);
        assertTrue(shows(row(list, 0).findViewById(R.id.star), R.drawable.staroff));
        for (int tap = 0; tap < 2; tap++) row(list, 100).findViewById(R.id.star).performClick();
        assertTrue(shows(row(list, 100).findViewById(R.id.star), R.drawable.staroff));
        assertEquals("4021001", query(progress(), "SELECT group_concat(_id) FROM fav"));
    }

    @Test
    public void everyScreenOfThePathOpensInTheDarkTheme() {
        downloadTests(launch(), "Лечебное дело");
        dark();
        // A control size of 1 lets one right answer finish the quiz with 100%.
        setPref("MyCountControl", "c_number", "1");
        Second menu = openMenu();
        waitForText((Button) menu.findViewById(R.id.stomat_btn), "Все вопросы (150)");
        menu.findViewById(R.id.stomat_btn).performClick();
        waitForRows(open(menu, allQuest.class).get().findViewById(R.id.TraList), 150);
        StartTrening start = openBlock(openMenu(), "Вопросы 1 - 99");
        start.findViewById(R.id.stomat_btn).performClick();
        waitForRows(open(start, TrenQuest.class).get().findViewById(R.id.TraList), 99);
        start.findViewById(R.id.ped_btn).performClick();
        Trening quiz = open(start, Trening.class).get();
        tapAnswer(quiz, true);
        nextQuestion(quiz);
        assertEquals("100%", text(popup(), R.id.ResultTable));
    }

    // ---- helpers

    private static void exec(String sql) {
        // execSQL runs one statement per call, so multi-row seeds are written as one INSERT with
        // several VALUES tuples. The handle is closed after each statement.
        SQLiteDatabase db = progress();
        db.execSQL(sql);
        db.close();
    }

    /** Downloads «Лечебное дело», sets the control size to 3 and opens the block. */
    private StartTrening blockWithControlOfThree(String block) {
        downloadTests(launch(), "Лечебное дело");
        // c_number is set before the menu opens, so control mode on this block has 3 questions.
        setPref("MyCountControl", "c_number", "3");
        return openBlock(openMenu(), block);
    }

    private ActivityController<TraningList> openBlocks() {
        Second menu = openMenu();
        menu.findViewById(R.id.ped_btn).performClick();
        return open(menu, TraningList.class);
    }

    private static String key(Activity from) {
        // Reads the key extra of the latest started activity. getNextStartedActivity takes that
        // intent off the queue, so each call sees a new one.
        return shadowOf(from).getNextStartedActivity().getStringExtra("key");
    }

    /** Whether the view's background (or an ImageView's picture) is the drawable. */
    private static boolean shows(View view, int drawable) {
        Drawable shown = view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground();
        Drawable expected = view.getContext().getDrawable(drawable);
        // Comparing constant states matches any drawable loaded from the same resource. A view
        // with no drawable or background yields false.
        return shown != null && shown.getConstantState() == expected.getConstantState();
    }

    /** Taps the right answer or the last wrong one (answer() taps the first); returns the button tapped. */
    private static Button tapAnswer(Trening quiz, boolean right) {
        Button correct = rightButton(quiz);
        Button tap = correct;
        for (int id : ANSWERS) {
            // For a wrong answer, tap ends on the last id in ANSWERS that is not the right button.
            // For a right answer it stays on the right button.
            if (!right && id != correct.getId()) tap = quiz.findViewById(id);
        }
        tap.performClick();
        idle();
        return tap;
    }

    private static View item(RecyclerView strip, int position) {
        RecyclerView.ViewHolder holder = strip.findViewHolderForAdapterPosition(position);
        // A position that is not laid out has no holder, and the message then names it counted
        // from 1.
        assertNotNull("the strip shows no " + (position + 1), holder);
        return holder.itemView;
    }

    /** The number of a question in the strip. */
    private static View strip(RecyclerView strip, int position) {
        // The strip's border colour is checked on this txtTag view, not on the whole item.
        return item(strip, position).findViewById(R.id.txtTag);
    }

    private static void tap(RecyclerView strip, int position) {
        // The whole item is clicked, then idle() lets the quiz show the chosen question.
        item(strip, position).performClick();
        idle();
    }
}
