/*
 * Robolectric tests of the exam hub pre_exam and its three exams: the plain exam in Trening, the
 * error exam ExamErrors drawn from err_progress, and the block exam ExamTheme drawn from blocks
 * marked in tst_progress. They check scores written to exam_progress, errors written with st 3,
 * the 60-error and marked-block preconditions with their toasts, pro gating, and the resume rows
 * that let each exam continue or start over. insertErrors and direct tst_progress inserts set up
 * state without playing quizzes, and leave closes an exam through its back button.
 */
package ru.melvoto.spoapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExamTest extends AppTest {

    /** Downloads «Лечебное дело» and opens its menu; returns the exam hub opened from it. */
    private pre_exam openHub() {
        return examHub(downloadAndOpenMenu());
    }

    /** The menu's "Экзамен". */
    private static pre_exam examHub(Second menu) {
        menu.findViewById(R.id.lech_btn).performClick();
        return next(menu, pre_exam.class);
    }

    private static String title(Activity quiz) {
        return text(quiz, R.id.tol4);
    }

    private static String popupText(int id) {
        return text(popup(), id);
    }

    /**
     * Inserts ids 402001 up to 402000 + count for specialty 402 with st 3, the value a wrong exam
     * answer stores; count 59 ends at 402059.
     */
    private static void insertErrors(int count) {
        for (int i = 1; i <= count; i++) {
            progress().execSQL("INSERT INTO err_progress VALUES (?, 402, 3)", new Object[]{402000 + i});
        }
    }

    /**
     * Answers all but the first of 60 questions right: 59 of 60 is 98.3%, shown and stored as 98.
     * The one miss becomes the only err_progress row, with st 3.
     */
    @Test
    public void examOfSixtyRecordsTheAttemptAndThePassShowsOnTheMenu() {
        pre_exam hub = openHub();
        hub.findViewById(R.id.lech_btn).performClick();
        ActivityController<Trening> exam = open(hub, Trening.class);
        assertEquals("Вопрос:1(60)\nВерно:0", title(exam.get()));
        // Opening the exam already stores an exam_progress row with st 0 for the specialty.
        assertEquals("0", query(progress(), "SELECT group_concat(st) FROM exam_progress WHERE p_id = 402"));

        for (int i = 0; i < 60; i++) {
            int id = answer(exam.get(), i > 0);
            // Every asked question comes from the specialty's ids 402001 to 402150.
            assertTrue(id > 402000 && id <= 402150);
            nextQuestion(exam.get());
        }
        assertEquals("98%", popupText(R.id.ResultTable));
        assertEquals("Успех!\nРезультат засчитан!", popupText(R.id.suc_status_btn));
        assertEquals("98", query(progress(), "SELECT group_concat(st) FROM exam_progress WHERE p_id = 402"));
        assertEquals("3", query(progress(), "SELECT group_concat(st) FROM err_progress WHERE p_id = 402"));

        // Exit, confirm, then finish the lifecycle; the reopened menu must show one passed exam
        // and its 98%.
        popup().findViewById(R.id.ExitBtn).performClick();
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        exam.pause().stop().destroy();
        assertFalse(popupWindow().isShowing());
        Second menu = openMenu();
        waitForText((Button) menu.findViewById(R.id.lech_btn), "Экзамен (1/1 | 98%)");
    }

    /**
     * This specialty has 30 questions, so the exam asks only 30 and a full-right run is still
     * counted, with 100 stored under p_id 401.
     */
    @Test
    public void passedExamOfASpecialtyWithFewerThanSixtyQuestionsIsRecorded() {
        downloadTests(launch(), "Сестринское дело");
        MainActivity main = backToMain();
        tapRow((ListView) main.findViewById(R.id.TraList), "Сестринское дело");
        pre_exam hub = examHub(next(main, Second.class));
        hub.findViewById(R.id.lech_btn).performClick();
        Trening exam = next(hub, Trening.class);
        assertEquals("Вопрос:1(30)\nВерно:0", title(exam));
        for (int i = 0; i < 30; i++) {
            answer(exam, true);
            nextQuestion(exam);
        }
        assertEquals("Успех!\nРезультат засчитан!", popupText(R.id.suc_status_btn));
        assertEquals("100", query(progress(), "SELECT group_concat(st) FROM exam_progress WHERE p_id = 401"));
    }

    /**
     * Sixty wrong answers fall under the 70% threshold, leave exam_progress at 0 and create 60
     * errors, all with st 3, which is enough for the error exam.
     */
    @Test
    public void errorExamRunsSixtyOwnErrorsAndDeletesTheRightlyAnsweredOnLeaving() {
        pro();
        pre_exam hub = openHub();
        hub.findViewById(R.id.lech_btn).performClick();
        ActivityController<Trening> exam = open(hub, Trening.class);
        for (int i = 0; i < 60; i++) {
            answer(exam.get(), false);
            nextQuestion(exam.get());
        }
        assertEquals("Результат не засчитан! \n Порог: 70%", popupText(R.id.suc_status_btn));
        assertEquals("0", query(progress(), "SELECT group_concat(st) FROM exam_progress WHERE p_id = 402"));
        assertEquals("60|3", query(progress(), "SELECT COUNT(*)||'|'||group_concat(DISTINCT st) FROM err_progress WHERE p_id = 402"));
        leave(exam);

        hub.findViewById(R.id.lech_btn_exam_error).performClick();
        ActivityController<ExamErrors> errors = open(hub, ExamErrors.class);
        assertEquals("Вопрос:1(60)\nВерно:0", title(errors.get()));
        int first = answer(errors.get(), true);
        nextQuestion(errors.get());
        int second = answer(errors.get(), true);
        nextQuestion(errors.get());
        int third = answer(errors.get(), false);
        // The third answer is given without moving on, so the title still counts two right.
        assertEquals("Вопрос:3(60)\nВерно:2", title(errors.get()));

        errors.get().findViewById(R.id.include4).findViewById(R.id.back).performClick();
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Удалить вопросы, на которые был дан правильный ответ?", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // Choosing delete removes the two rightly answered errors, 60 - 2 = 58, while the third,
        // answered wrong, stays.
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Удалено!", ShadowToast.getTextOfLatestToast());
        assertTrue(errors.get().isFinishing());
        assertEquals("58", query(progress(), "SELECT COUNT(*) FROM err_progress WHERE p_id = 402"));
        assertEquals("1", query(progress(), "SELECT COUNT(*) FROM err_progress WHERE _id = ?", String.valueOf(third)));
        assertEquals("0", query(progress(), "SELECT COUNT(*) FROM err_progress WHERE _id IN (?, ?)", String.valueOf(first), String.valueOf(second)));
    }

    /**
     * Starring block «Вопросы 100 - 150» marks tst_progress row 40201 with st 1. The block exam
     * then asks ids 402100 to 402150, that is 150 - 100 + 1 = 51, fewer than the usual 60.
     */
    @Test
    public void blockExamDrawsFromTheMarkedBlockEvenWhenItHoldsFewerThanSixty() {
        dark();
        pro();
        openHub();
        StartTrening block = openBlock(openMenu(), "Вопросы 100 - 150");
        block.findViewById(R.id.star).performClick();
        assertEquals("40201|1", query(progress(), "SELECT group_concat(_id)||'|'||group_concat(st) FROM tst_progress WHERE p_id = 402"));

        pre_exam hub = examHub(openMenu());
        hub.findViewById(R.id.button_exam_theme).performClick();
        ActivityController<ExamTheme> exam = open(hub, ExamTheme.class);
        assertEquals("Вопрос:1(51)\nВерно:0", title(exam.get()));
        Set<Integer> asked = new HashSet<>();
        for (int i = 0; i < 51; i++) {
            asked.add(answer(exam.get(), true));
            nextQuestion(exam.get());
        }
        // The set's size equals the answer count, so no question came twice.
        assertEquals(51, asked.size());
        assertEquals(402100, (int) Collections.min(asked));
        assertEquals(402150, (int) Collections.max(asked));
        assertEquals("Тестирование завершено!\n Результат: ", popupText(R.id.ResBarTable));
        assertEquals("100%", popupText(R.id.ResultTable));
        popup().findViewById(R.id.ExitBtn).performClick();
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(exam.get().isFinishing());
        exam.pause().stop().destroy();
        assertFalse(popupWindow().isShowing());
    }

    /**
     * With 60 errors and a marked block present, the block exam still opens Addons; the error
     * button's started intent carries the p_id extra checked here.
     */
    @Test
    public void withoutProBothProExamsOpenThePurchases() {
        dark();
        pre_exam hub = openHub();
        insertErrors(60);
        progress().execSQL("INSERT INTO tst_progress VALUES (40200, 402, 1)");
        hub.findViewById(R.id.lech_btn_exam_error).performClick();
        assertEquals("402|402001|402151|3", shadowOf(hub).getNextStartedActivity().getStringExtra("p_id"));
        hub.findViewById(R.id.button_exam_theme).performClick();
        next(hub, Addons.class);
    }

    /**
     * 59 errors (402001 to 402059) are one short of the minimum of 60, and adding 402150 makes 60.
     * Both refusals show a toast and start nothing until their data is added.
     */
    @Test
    public void proExamsNeedSixtyErrorsAndAMarkedBlock() {
        pro();
        pre_exam hub = openHub();
        insertErrors(59);
        hub.findViewById(R.id.lech_btn_exam_error).performClick();
        assertEquals("Запуск невозможен! \nНедостаточно вопросов (минимум 60)", ShadowToast.getTextOfLatestToast());
        hub.findViewById(R.id.button_exam_theme).performClick();
        assertEquals("Запуск невозможен! \nМинимум один блок должен быть пройден", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(hub).getNextStartedActivity());

        progress().execSQL("INSERT INTO err_progress VALUES (402150, 402, 1)");
        hub.findViewById(R.id.lech_btn_exam_error).performClick();
        assertEquals("Вопрос:1(60)\nВерно:0", title(open(hub, ExamErrors.class).get()));
        progress().execSQL("INSERT INTO tst_progress VALUES (40200, 402, 1)");
        hub.findViewById(R.id.button_exam_theme).performClick();
        assertEquals("Вопрос:1(60)\nВерно:0", title(open(hub, ExamTheme.class).get()));
    }

    @Test
    public void eachExamKeepsItsAttemptToContinueOrStartAgain() {
        dark();
        pro();
        pre_exam hub = openHub();
        insertErrors(60);
        progress().execSQL("INSERT INTO tst_progress VALUES (40201, 402, 1)");
        // Each row holds the button, the activity, the question count, and the regume its attempt
        // is stored under in resume with tid 0.
        Object[][] exams = {{R.id.lech_btn, Trening.class, 60, 3}, {R.id.lech_btn_exam_error, ExamErrors.class, 60, 6}, {R.id.button_exam_theme, ExamTheme.class, 51, 5}};
        for (Object[] exam : exams) {
            View button = hub.findViewById((Integer) exam[0]);
            button.performClick();
            ActivityController<? extends Activity> attempt = open(hub, (Class<? extends Activity>) exam[1]);
            answer(attempt.get(), true);
            nextQuestion(attempt.get());
            leave(attempt);
            // One right answer is saved as correct_b 1 out of the exam's question count.
            assertEquals("1|" + exam[2], query(progress(), "SELECT correct_b||'|'||all_quest_b FROM resume WHERE pid = 402 AND regume = ? AND tid = 0", String.valueOf(exam[3])));

            button.performClick();
            assertEquals("Продолжить сохраненную попытку?", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
            // Negative continues at question 2 with one right; positive later starts over at
            // question 1.
            tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
            attempt = open(hub, (Class<? extends Activity>) exam[1]);
            assertEquals("Вопрос:2(" + exam[2] + ")\nВерно:1", title(attempt.get()));
            leave(attempt);

            button.performClick();
            tapDialogButton(DialogInterface.BUTTON_POSITIVE);
            attempt = open(hub, (Class<? extends Activity>) exam[1]);
            assertEquals("Вопрос:1(" + exam[2] + ")\nВерно:0", title(attempt.get()));
            leave(attempt);
        }
    }

    @Test
    public void proExamsKeepTheirAttemptThroughPausesStopsAndAnswerTapsInReview() {
        pro();
        pre_exam hub = openHub();
        insertErrors(60);
        progress().execSQL("INSERT INTO tst_progress VALUES (40201, 402, 1)");
        hub.findViewById(R.id.lech_btn_exam_error).performClick();
        // The numbers are each exam's regume and question count from the table in the previous
        // test.
        answerWithInterruptions(open(hub, ExamErrors.class), 6, 60);
        hub.findViewById(R.id.button_exam_theme).performClick();
        answerWithInterruptions(open(hub, ExamTheme.class), 5, 51);
    }

    /**
     * The top bar's back, "Да" in the exit dialog (the error exam then asks about deleting the rightly
     * answered: "Оставить"); the system then stops the finished quiz.
     */
    private static void leave(ActivityController<? extends Activity> quiz) {
        quiz.get().findViewById(R.id.include4).findViewById(R.id.back).performClick();
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // isFinishing tells whether a second dialog is pending, so exams that close at once skip
        // that tap.
        if (!quiz.get().isFinishing()) tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(quiz.get().isFinishing());
        quiz.pause().stop().destroy();
    }
}
