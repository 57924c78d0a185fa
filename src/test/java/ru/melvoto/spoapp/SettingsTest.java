/*
 * Tests the settings area and the screens around it under Robolectric. This covers purchases,
 * preferences, the picker that opens per-specialty tools, the accreditation type, question
 * exclusions, the rate prompt, the error progress list and the dark theme. Besides UI text, tests
 * check what was stored: pref reads SharedPreferences, and SQL queries read the progress and
 * content databases. The helpers at the end tap seek bars at a chosen share of the track and walk
 * view trees to find a text, a marked row or background colours.
 */
package ru.melvoto.spoapp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {
    /**
     * The toast shown by the three picker buttons while no specialty is installed.
     */
    private static final String UNAVAILABLE = "Недоступно. Минимум 1 специальность должна быть загружена и установлена";

    @Test
    public void settingsOpenPurchasesPreferencesAndThePickerInItsModeOnceASpecialtyIsDownloaded() {
        MainActivity main = launch();
        Settings settings = openSettings(main);
        // Before any download, all three picker buttons fail the same way: the toast appears and
        // no activity is started.
        for (int button : new int[]{R.id.stomat_btn, R.id.stomat_btn2, R.id.stomat_btn64}) {
            settings.findViewById(button).performClick();
            assertEquals(UNAVAILABLE, ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(settings).getNextStartedActivity());
        }
        // Purchases and preferences open even when nothing has been downloaded.
        settings.findViewById(R.id.lech_btn).performClick();
        assertEquals("Покупки", text(next(settings, Addons.class), R.id.tol4));
        settings.findViewById(R.id.ped_btn).performClick();
        next(settings, set_set.class);

        // After one download, each picker button opens pre_exeption with its own title and sends
        // the tapped specialty to a different place.
        downloadTests(main, "Лечебное дело");
        settings.findViewById(R.id.stomat_btn).performClick();
        pre_exeption picker = next(settings, pre_exeption.class);
        assertEquals("Исключение вопросов", text(picker, R.id.tol));
        tapRow((ListView) picker.findViewById(R.id.TraList), "Лечебное дело");
        // For exclusions, the tap shows a dialog with two choices instead of starting a screen.
        assertEquals(2, dialog().getListView().getCount());
        settings.findViewById(R.id.stomat_btn2).performClick();
        picker = next(settings, pre_exeption.class);
        assertEquals("Обновление задач", text(picker, R.id.tol));
        tapRow((ListView) picker.findViewById(R.id.TraList), "Лечебное дело");
        next(picker, download_sz.class);
        settings.findViewById(R.id.stomat_btn64).performClick();
        picker = next(settings, pre_exeption.class);
        assertEquals("Обновление тестов", text(picker, R.id.tol));
        tapRow((ListView) picker.findViewById(R.id.TraList), "Лечебное дело");
        next(picker, download.class);
    }

    @Test
    public void thresholdControlSizeAndExclusionsAreSavedAndUsedByTheQuiz() {
        MainActivity main = launch();
        downloadTests(main, "Лечебное дело");
        SQLiteDatabase db = content();
        // Marking 402007 with type 7 and 402033 with type 8 sets up the two questions that block 1
        // - 99 leaves out in the switch's second state, giving 99 - 2 = 97.
        db.execSQL("UPDATE quests SET type = 7 WHERE _id = 402007");
        db.execSQL("UPDATE quests SET type = 8 WHERE _id = 402033");
        db.close();
        set_set prefs = openPreferences(main);
        SeekBar threshold = prefs.findViewById(R.id.seekBar3);
        // A drag to 10 leaves the stored 70 from first launch, while 90 is saved and shown in the
        // label.
        drag(threshold, 10);
        assertEquals("70", pref("MyCountSuc", "s_number"));
        drag(threshold, 90);
        assertEquals("90", pref("MyCountSuc", "s_number"));
        assertEquals("\"Выполнено:\"\n Порог: 90%", text(prefs, R.id.textView2_pay));
        SeekBar size = prefs.findViewById(R.id.seekBar4);
        // In the same way, 5 leaves the control size at 20, and 25 is saved.
        drag(size, 5);
        assertEquals("20", pref("MyCountControl", "c_number"));
        drag(size, 25);
        assertEquals("25", pref("MyCountControl", "c_number"));
        Button exclusions = prefs.findViewById(R.id.btnOff);
        assertEquals("Включены", exclusions.getText().toString());
        // One tap flips the label and stores status "2".
        exclusions.performClick();
        assertEquals("Отключены", exclusions.getText().toString());
        assertEquals("2", pref("BTN_OFF", "status"));

        StartTrening block = openBlock(openMenu(), "Вопросы 1 - 99");
        block.findViewById(R.id.lech_btn).performClick();
        // With status 2, training on block 1 - 99 has 97 questions, and the control test takes its
        // size of 25 from the saved preference.
        assertEquals("Вопрос:1(97)\nВерно:0", text(next(block, Trening.class), R.id.tol4));
        block.findViewById(R.id.ped_btn).performClick();
        Trening control = next(block, Trening.class);
        assertEquals("Вопрос:1(25)\nВерно:0", text(control, R.id.tol4));
        // Fifty taps on next, more than the 25 questions, with no answers, give 0% and a
        // not-counted result that quotes the 90% threshold.
        for (int i = 0; i < 50; i++) nextQuestion(control);
        View result = popup();
        assertEquals("0%", text(result, R.id.ResultTable));
        assertEquals("Тема не засчитана! \n Порог: 90%", text(result, R.id.suc_status_btn));

        // Flipping the switch back brings all 99 questions into training.
        exclusions.performClick();
        assertEquals("Включены", exclusions.getText().toString());
        block.findViewById(R.id.lech_btn).performClick();
        assertEquals("Вопрос:1(99)\nВерно:0", text(next(block, Trening.class), R.id.tol4));
    }

    @Test
    public void darkThemeSwitchRecoloursScreensOnReturnAndDeletingProgressAsksFirst() {
        MainActivity main = launch();
        // The main screen's back button opens Settings, which is kept as a controller so that it
        // can be stopped and restarted.
        main.findViewById(R.id.back).performClick();
        ActivityController<Settings> settings = open(main, Settings.class);
        settings.get().findViewById(R.id.ped_btn).performClick();
        set_set prefs = next(settings.get(), set_set.class);
        Button dark = prefs.findViewById(R.id.btnOff_dark);
        assertEquals("Отключена", dark.getText().toString());
        // The dark switch stores "1" and recolours the preferences body at once.
        dark.performClick();
        assertEquals("Включена", dark.getText().toString());
        assertEquals("1", pref("BTN_OFF_DARK", "status"));
        assertEquals(color(R.color.DARK_BODY), background(prefs.findViewById(R.id.lalaka2)));
        // Settings picks up the theme only when it returns to the front, hence the stop, restart
        // and resume; the main screen also shows the dark bar on return.
        settings.pause().stop().restart().resume();
        assertEquals(color(R.color.DARK_BODY), background(settings.get().findViewById(R.id.ddt_settings)));
        assertEquals(color(R.color.DARK_BAR), background(backToMain().findViewById(R.id.include21)));
        dark.performClick();
        assertEquals("Отключена", dark.getText().toString());
        // After switching off and making the same round trip, both screens go back to
        // colorPrimary.
        settings.pause().stop().restart().resume();
        assertEquals(color(R.color.colorPrimary), background(settings.get().findViewById(R.id.ddt_settings)));
        assertEquals(color(R.color.colorPrimary), background(backToMain().findViewById(R.id.include21)));

        SQLiteDatabase db = progress();
        // One row goes into each of four progress tables. The counts query joins their counts in
        // the order tst_progress, exam_progress, resume, err_progress, giving "1111".
        db.execSQL("INSERT INTO tst_progress VALUES (40200, 402, 1)");
        db.execSQL("INSERT INTO exam_progress VALUES (1700000000000, 402, 85)");
        db.execSQL("INSERT INTO err_progress VALUES (402001, 402, 1)");
        db.execSQL("INSERT INTO resume (regume, tid, pid, status) VALUES (1, 40200, 402, 1)");
        db.close();
        String counts = "SELECT (SELECT COUNT(*) FROM tst_progress)||(SELECT COUNT(*) FROM exam_progress)"
                + "||(SELECT COUNT(*) FROM resume)||(SELECT COUNT(*) FROM err_progress)";
        prefs.findViewById(R.id.btnOff2).performClick();
        // The negative answer deletes nothing.
        tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("1111", query(progress(), counts));
        prefs.findViewById(R.id.btnOff2).performClick();
        // Confirming empties tst_progress, exam_progress and resume but keeps err_progress, giving
        // "0001".
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Удалено!", ShadowToast.getTextOfLatestToast());
        assertEquals("0001", query(progress(), counts));
    }

    @Test
    public void accreditationTypeIsListedChosenMarkedAndSaved() {
        MainActivity main = launch();
        // The change button opens the type list of three rows, with back hidden and no row marked
        // while no type has been chosen.
        main.findViewById(R.id.change).performClick();
        pre_exeption types = next(main, pre_exeption.class);
        assertEquals("АККРЕДИТАЦИЯ", text(types, R.id.tol));
        ListView list = types.findViewById(R.id.TraList);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.INVISIBLE, types.findViewById(R.id.back).getVisibility());
        assertEquals(-1, markedRow(list));
        // Tapping the third row (index 2) stores status "3" and closes the list.
        tapRow(list, "Периодическая (для подтверждения у врачей со стажем)");
        assertEquals("3", pref("ACC_STATUS", "status"));
        assertTrue(types.isFinishing());

        main.findViewById(R.id.change).performClick();
        types = next(main, pre_exeption.class);
        // Once a type has been chosen, the list marks row 2 and shows the back button.
        assertEquals(2, markedRow((ListView) types.findViewById(R.id.TraList)));
        assertEquals(View.VISIBLE, types.findViewById(R.id.back).getVisibility());
    }

    @Test
    public void questionsAreExcludedAndTakenBackByHandAndSearchedFromThreeLetters() {
        MainActivity main = launch();
        downloadTests(main, "Лечебное дело");
        pre_exeption picker = pickForExclusions(openSettings(main), 0);
        exeptionQuests screen = next(picker, exeptionQuests.class);
        assertEquals("Лечебное дело\nИсключение вопросов", text(screen, R.id.tol5));
        ListView list = screen.findViewById(R.id.TraList);
        // The list loads in the background and becomes visible when loading is done.
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(150, list.getAdapter().getCount());
        // Each of the 150 rows is bound once, so every getView call runs before any row is
        // checked.
        for (int i = 0; i < 150; i++) list.getAdapter().getView(i, null, list);

        // Row 9 shows question 402010 in upper case.
        String question = query(content(), "SELECT quest FROM quests WHERE _id = 402010").toUpperCase();
        assertEquals(question, rowText(list, 9));
        // A star tap sets the type to 7 and appends the excluded note; a second tap sets type 1
        // and removes the note.
        list.getAdapter().getView(9, null, list).findViewById(R.id.star).performClick();
        assertEquals("7", query(content(), "SELECT type FROM quests WHERE _id = 402010"));
        assertEquals(question + "\n(ВОПРОС ИСКЛЮЧЕН)", rowText(list, 9));
        list.getAdapter().getView(9, null, list).findViewById(R.id.star).performClick();
        assertEquals("1", query(content(), "SELECT type FROM quests WHERE _id = 402010"));
        assertEquals(question, rowText(list, 9));

        EditText search = screen.findViewById(R.id.txtsearch);
        // Two letters do not filter, so all 150 rows stay.
        search.setText("да");
        idle();
        assertEquals(150, list.getAdapter().getCount());
        for (int i = 0; i < 150; i++) list.getAdapter().getView(i, null, list);
        // Three letters filter the list. Every remaining row has "дав" in its question or in one
        // of its four answers, compared in lower case.
        search.setText("дав");
        idleUntil(() -> list.getAdapter().getCount() != 150);
        int found = list.getAdapter().getCount();
        assertTrue(found > 0 && found < 150);
        for (int i = 0; i < found; i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder texts = new StringBuilder();
            for (int id : new int[]{R.id.textView5, R.id.buttonHello, R.id.button3, R.id.answBut3, R.id.answBut4}) {
                texts.append(((TextView) row.findViewById(id)).getText()).append('|');
            }
            assertTrue(texts.toString(), texts.toString().toLowerCase().contains("дав"));
        }
        // Two searches are queued back to back; once finishTasks has run them, the list holds 6
        // rows.
        search.setText("кис");
        search.setText("кисл");
        finishTasks();
        assertEquals(6, list.getAdapter().getCount());
    }

    @Test
    public void exclusionListSearchesABankWithARepeatedQuestion() throws IOException {
        // The search below runs over the bank set up by serveBankWithARepeatedQuestion.
        serveBankWithARepeatedQuestion();
        MainActivity main = launch();
        downloadTests(main, "Лечебное дело");
        exeptionQuests screen = next(pickForExclusions(openSettings(main), 0), exeptionQuests.class);
        // The search field is enabled only after loading, so the test waits before typing and then
        // expects 15 rows.
        waitFor(() -> screen.findViewById(R.id.txtsearch).isEnabled());
        ((EditText) screen.findViewById(R.id.txtsearch)).setText("дав");
        waitForRows(screen.findViewById(R.id.TraList), 15);
    }

    @Test
    public void exclusionsMatchWholeIdsRestoreThePictureTypeAndLeavingBeforeTheListLoadsIsSafe() {
        MainActivity main = launch();
        downloadTests(main, "Лечебное дело");
        SQLiteDatabase db = content();
        // A type 7 question with the seven-digit id 4021001, whose digits begin with 402100, the
        // id in row 99.
        db.execSQL("INSERT INTO quests VALUES (4021001, 402, 40201, 7, 'Длинный номер', '@ да|? нет|? может быть|? никогда|')");
        db.close();
        Settings settings = openSettings(main);
        pre_exeption picker = pickForExclusions(settings, 0);
        // An executor that drops every task keeps the loader from running, so the screen is
        // destroyed before its list loads and must not throw. reset restores normal tasks for the
        // rest of the test.
        ShadowPausedAsyncTask.overrideExecutor(loader -> { });
        open(picker, exeptionQuests.class).pause().stop().destroy();
        ShadowPausedAsyncTask.reset();

        ListView list = next(pickForExclusions(settings, 0), exeptionQuests.class).findViewById(R.id.TraList);
        // 151 rows: the 150 questions, plus the long id last.
        waitForRows(list, 151);
        // Row 99 is not marked as excluded even though 4021001 begins with its id, while the
        // long-id row is marked.
        assertFalse(rowText(list, 99).endsWith("(ВОПРОС ИСКЛЮЧЕН)"));
        assertEquals("ДЛИННЫЙ НОМЕР\n(ВОПРОС ИСКЛЮЧЕН)", rowText(list, 150));
        // Excluding and then restoring 402005 leaves its type at 2, not the 1 seen for 402010, so
        // restoring keeps the question's earlier type.
        for (int tap = 0; tap < 2; tap++) row(list, 4).findViewById(R.id.star).performClick();
        assertEquals("2", query(content(), "SELECT type FROM quests WHERE _id = 402005"));
    }

    @Test
    public void purchasesUnlockNothingWithoutAPurchaseAndOfferTheFreeProConditions() {
        MainActivity main = launch();
        Settings settings = openSettings(main);
        settings.findViewById(R.id.lech_btn).performClick();
        Addons addons = next(settings, Addons.class);
        Button buy = addons.findViewById(R.id.lech_btn);
        // Without a purchase, buy leaves pay1_status empty and the button unchanged, and restore
        // shows the not-found toast.
        buy.performClick();
        assertEquals("", pref("MyPay1Test", "pay1_status"));
        assertEquals("Купить", buy.getText().toString());
        assertTrue(buy.isEnabled());
        addons.findViewById(R.id.lech_btn2).performClick();
        assertEquals("Покупка не найдена!", ShadowToast.getTextOfLatestToast());
        assertEquals("", pref("MyPay1Test", "pay1_status"));

        // The free offer is found as a text view by its text; the dialog's continue button opens
        // free_pro.
        withText(addons.getWindow().getDecorView(), "Получить бесплатно").performClick();
        assertEquals("Продолжить", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Работа в РИГЛА", text(next(addons, free_pro.class), R.id.tol4));

        // After pro(), Addons shows the purchase as installed and disables both buttons.
        pro();
        settings.findViewById(R.id.lech_btn).performClick();
        addons = next(settings, Addons.class);
        assertEquals("Установлено", text(addons, R.id.lech_btn));
        assertFalse(addons.findViewById(R.id.lech_btn).isEnabled());
        assertFalse(addons.findViewById(R.id.lech_btn2).isEnabled());
    }

    @Test
    public void afterTwentyLaunchesTheMainScreenAsksToRateAndCloseRestartsTheCount() {
        launch();
        int launches = 1;
        // Each pass builds one more MainActivity, and the cap of 30 ends the loop if no prompt
        // appears. Only a support AlertDialog stops the loop.
        while (!(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog) && launches < 30) {
            Robolectric.buildActivity(MainActivity.class).setup();
            idle();
            launches++;
        }
        // The prompt first appears on the 21st launch.
        assertEquals(21, launches);
        assertEquals("Закрыть", dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Closing the prompt sets e_c to "2".
        tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("2", pref("count_enter", "e_c"));
    }

    @Test
    public void errorProgressListShowsQuestionAndLevel() {
        launch();
        ActivityController<ty4> screen = Robolectric.buildActivity(ty4.class).setup();
        ListView list = screen.get().findViewById(R.id.list);
        // The list starts empty and rereads err_progress on resume.
        assertEquals(0, list.getAdapter().getCount());
        SQLiteDatabase db = progress();
        db.execSQL("INSERT INTO err_progress VALUES (402001, 402, 1)");
        db.execSQL("INSERT INTO err_progress VALUES (402002, 402, 3)");
        db.close();
        screen.pause().resume();
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        // Row 1 shows the id 402002 as text1 and its level 3 as text2.
        assertEquals("402002", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("3", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        // The refresh tap only needs to run without an error.
        withText(screen.get().getWindow().getDecorView(), "Обновить").performClick();
    }

    /**
     * Every screen opens in the dark theme; those whose code colours them show DARK_BAR and DARK_BODY
     * (free_pro and ty4 have no dark colours in their code: they only have to open). Screens a user
     * reaches through progress and ranges are built with the extras their callers put.
     */
    @Test
    public void darkThemeColoursEveryScreen() {
        // The theme is set before launch, so every screen below opens dark.
        dark();
        MainActivity main = launch();
        List<Activity> screens = new ArrayList<>();
        screens.add(main);
        screens.add(downloadTests(main, "Лечебное дело"));
        Second menu = openMenu();
        screens.add(menu);
        screens.add(downloadTasks(menu));
        SQLiteDatabase db = progress();
        // The rows added here give the built screens data to show: 70 error rows with levels of id
        // % 3 + 1 (402001 gives 2), 10 favourites and one test progress row.
        for (int id = 402001; id <= 402070; id++) db.execSQL("INSERT INTO err_progress VALUES (" + id + ", 402, " + (id % 3 + 1) + ")");
        for (int id = 402001; id <= 402010; id++) db.execSQL("INSERT INTO fav VALUES (" + id + ", 402, 1)");
        db.execSQL("INSERT INTO tst_progress VALUES (40200, 402, 1)");
        db.close();

        Settings settings = openSettings(main);
        screens.add(settings);
        settings.findViewById(R.id.ped_btn).performClick();
        set_set prefs = next(settings, set_set.class);
        screens.add(prefs);
        // The delete dialog is dismissed with its negative button, so the rows inserted above stay
        // for the screens built later.
        prefs.findViewById(R.id.btnOff2).performClick();
        tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
        settings.findViewById(R.id.lech_btn).performClick();
        Addons addons = next(settings, Addons.class);
        screens.add(addons);
        withText(addons.getWindow().getDecorView(), "Получить бесплатно").performClick();
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        next(addons, free_pro.class);
        pre_exeption picker = pickForExclusions(settings, 0);
        screens.add(picker);
        screens.add(next(picker, exeptionQuests.class));
        main.findViewById(R.id.change).performClick();
        screens.add(next(main, pre_exeption.class));

        // range and block are extras in the shape the callers of these screens use; the longer
        // keys append fields to them.
        String range = "402|402001|402151";
        String block = "402|402001|402099|Вопросы 1 - 99|40200";
        Object[][] built = {
                {upd_exeption.class, "p_id", "402"}, {TraningList.class, "p_id", range},
                {StartTrening.class, "key", block},
                {Trening.class, "key", block + "|1|0"}, {TrenQuest.class, "p_id", block},
                {TrenErrTren.class, "p_id", block + "|0"}, {TreningErrorQuest.class, "p_id", block},
                {allQuest.class, "p_id", range}, {pre_f.class, "p_id", range},
                {favQuest.class, "p_id", "402|0|10"}, {FTrening.class, "key", "402|0|10|0"},
                {pre_exam.class, "p_id", range}, {ExamErrors.class, "key", range + "|0"},
                {ExamTheme.class, "key", range + "|0"}, {pre_err.class, "p_id", range},
                {ErrQuest.class, "p_id", "402|0|50|1"}, {ErrTrening.class, "key", "402|0|50|1|0"},
                {pre_zd.class, "p_id", range}, {zd.class, "key", "402|40201|402151|---"},
        };
        // Each screen is built straight from its intent, and idle runs its posted work before the
        // next screen is built.
        for (Object[] screen : built) {
            // The cast is unchecked because the table holds plain Object values.
            @SuppressWarnings("unchecked") Class<? extends Activity> type = (Class<? extends Activity>) screen[0];
            Intent intent = new Intent(main, type).putExtra((String) screen[1], (String) screen[2]);
            screens.add(Robolectric.buildActivity(type, intent).setup().get());
            idle();
        }
        // 29 screens: 10 reached by taps and 19 built from intents.
        assertEquals(29, screens.size());
        for (Activity screen : screens) {
            List<Integer> colours = new ArrayList<>();
            // Every ColorDrawable background in the tree is collected, so a screen passes if at
            // least one view has each colour.
            collectBackgrounds(screen.getWindow().getDecorView(), colours);
            String name = screen.getClass().getSimpleName();
            assertTrue(name + " has no dark bar", colours.contains(color(R.color.DARK_BAR)));
            assertTrue(name + " has no dark body", colours.contains(color(R.color.DARK_BODY)));
        }
        Robolectric.buildActivity(ty4.class).setup();
    }

    private set_set openPreferences(MainActivity main) {
        Settings settings = openSettings(main);
        settings.findViewById(R.id.ped_btn).performClick();
        return next(settings, set_set.class);
    }

    /** A tap on the seek bar at the given share of its track, as a finger lifts there. */
    private static void drag(SeekBar bar, int progress) {
        // For example, with zero padding, a 200-pixel-wide bar and a max of 100, progress 25 puts
        // x at 50; y is the vertical middle of the bar.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / (float) bar.getMax();
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // ACTION_DOWN then ACTION_UP at the same point and time, with no move events in between.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static int markedRow(ListView list) {
        int marked = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ImageView mark = list.getAdapter().getView(i, null, list).findViewById(R.id.btnSuc);
            // The last row whose btnSuc drawable came from suconnot wins, and -1 means no row is
            // marked.
            if (mark.getDrawable() != null && shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.suconnot) marked = i;
        }
        return marked;
    }

    private static View withText(View view, String text) {
        // Depth-first search with an exact text match. Buttons match too, because they are
        // TextViews, and the result is null if no view has the text.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collectBackgrounds(View view, List<Integer> colours) {
        // Only ColorDrawable backgrounds are read; other backgrounds are skipped.
        if (view.getBackground() instanceof ColorDrawable) colours.add(((ColorDrawable) view.getBackground()).getColor());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectBackgrounds(((ViewGroup) view).getChildAt(i), colours);
        }
    }

    private static int background(View view) {
        // Throws ClassCastException if the background is not a ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static int color(int id) {
        // Resolves a colour resource to its ARGB int so that it can be compared with ColorDrawable
        // colours.
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }

    private static String pref(String file, String key) {
        // An unset key yields "", so a test can assert that nothing was stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }
}
