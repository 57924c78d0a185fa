package ru.melvoto.spoapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user does: MainActivity first, each next screen from the intent the last one
 * started, content from the content server stand-in on a free port of this machine (serving a copy
 * of stubs/contentserver/data that a test may change).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected File serverData;
    protected ContentServer server;

    @Before
    public void startServer() throws IOException {
        serverData = Files.createTempDirectory("content").toFile();
        for (File f : new File("stubs/contentserver/data").listFiles()) {
            Files.copy(f.toPath(), new File(serverData, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        server = new ContentServer(serverData);
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
    }

    /** Serves the bank of «Лечебное дело» with question 402010 twice, so its range counts 151. */
    protected void serveBankWithARepeatedQuestion() throws IOException {
        Path bank = new File(serverData, "402-quests.txt").toPath();
        List<String> lines = Files.readAllLines(bank);
        lines.add(lines.get(9));
        Files.write(bank, lines);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    protected ActivityController<MainActivity> mainScreen;

    protected MainActivity launch() {
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return mainScreen.get();
    }

    /** Back on the main list after the screens above it closed. */
    protected MainActivity backToMain() {
        mainScreen.pause().stop().restart().resume();
        idle();
        return mainScreen.get();
    }

    /** Builds the screen that {@code from} started last, checking that it is the expected one. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        return open(from, expected).get();
    }

    /** As next(), keeping the controller so that the screen can be paused, resumed or stopped. */
    protected static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(expected, intent).setup();
        idle();
        return screen;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main looper run while the app's background tasks work, until the condition holds
     * (30 s at the most); whether it does.
     */
    protected static boolean idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 1500; i++) {
            idle();
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    /** Lets the main looper run until the app's background tasks have finished and shown. */
    protected static void finishTasks() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        idle();
    }

    /** As idleUntil(), failing if the condition never holds. */
    protected static void waitFor(BooleanSupplier done) {
        assertTrue("never happened", idleUntil(done));
    }

    /** Lets the main looper run while the app's background tasks work, until the text shows. */
    protected static void waitForText(TextView view, String text) {
        if (!idleUntil(() -> view.getText().toString().equals(text))) {
            fail("\"" + text + "\" never showed; it reads \"" + view.getText() + "\"");
        }
    }

    /** Lets the app work until the list shows that many rows. */
    protected static void waitForRows(ListView list, int count) {
        if (!idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count)) {
            fail("the list never showed " + count + " rows");
        }
    }

    /** Taps the row of the list whose textView5 shows the text. */
    protected static void tapRow(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView label = adapter.getView(i, null, list).findViewById(R.id.textView5);
            if (label != null && label.getText().toString().equalsIgnoreCase(text)) {
                list.performItemClick(null, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        fail("no row shows " + text);
    }

    /** The view of the row at the position, as the list's adapter makes it. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** What the textView5 of the row at the position shows. */
    protected static String rowText(ListView list, int position) {
        return text(row(list, position), R.id.textView5);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** From the main list: taps the specialty and downloads its tests; returns the download screen. */
    protected static download downloadTests(MainActivity main, String specialty) {
        tapRow((ListView) main.findViewById(R.id.TraList), specialty);
        download screen = next(main, download.class);
        tapDownloadButton(screen, "Загрузить", "Установлено");
        return screen;
    }

    /** Waits until the screen's download_btn reads {@code ready}, taps it and waits until it reads {@code done}. */
    protected static void tapDownloadButton(Activity screen, String ready, String done) {
        Button button = screen.findViewById(R.id.download_btn);
        waitForContent(screen);
        waitForText(button, ready);
        button.performClick();
        waitForText(button, done);
    }

    /** A download screen shows its content, and with it the button, once the tracker has answered. */
    protected static void waitForContent(Activity screen) {
        waitFor(() -> screen.findViewById(R.id.scrollView4).getVisibility() == View.VISIBLE);
    }

    /** Back on the main list, taps «Лечебное дело» (its tests downloaded) and builds its menu. */
    protected ActivityController<Second> openMenuScreen() {
        MainActivity main = backToMain();
        tapRow((ListView) main.findViewById(R.id.TraList), "Лечебное дело");
        return open(main, Second.class);
    }

    /** As openMenuScreen(), returning the menu. */
    protected Second openMenu() {
        return openMenuScreen().get();
    }

    /** Launches the app, downloads the tests of «Лечебное дело» and opens its menu. */
    protected Second downloadAndOpenMenu() {
        downloadTests(launch(), "Лечебное дело");
        return openMenu();
    }

    /** From the menu: "Задачи" while there are none, then downloads them; returns the download screen. */
    protected static download_sz downloadTasks(Second menu) {
        menu.findViewById(R.id.zd_next_btn).performClick();
        download_sz screen = next(menu, download_sz.class);
        tapDownloadButton(screen, "Загрузить", "Установлено");
        return screen;
    }

    /** From the menu: "Тренировка", then the block of that name. */
    protected static StartTrening openBlock(Second menu, String name) {
        menu.findViewById(R.id.ped_btn).performClick();
        return openBlock(next(menu, TraningList.class), name).get();
    }

    /** Taps the block of that name in the block list; keeps the controller of the block's screen. */
    protected static ActivityController<StartTrening> openBlock(TraningList blocks, String name) {
        tapRow((ListView) blocks.findViewById(R.id.TraList), name);
        return open(blocks, StartTrening.class);
    }

    /** From the main list's settings button. */
    protected static Settings openSettings(MainActivity main) {
        main.findViewById(R.id.back).performClick();
        return next(main, Settings.class);
    }

    /**
     * In the settings: "Исключение вопросов", «Лечебное дело» in the picker, then the item of the
     * dialog that asks what to do; returns the picker.
     */
    protected static pre_exeption pickForExclusions(Settings settings, int item) {
        settings.findViewById(R.id.stomat_btn).performClick();
        pre_exeption picker = next(settings, pre_exeption.class);
        tapRow((ListView) picker.findViewById(R.id.TraList), "Лечебное дело");
        tapDialogItem(item);
        return picker;
    }

    protected static final int[] ANSWERS = {R.id.buttonHello, R.id.button3, R.id.answBut3, R.id.answBut4};

    /** The id of the question with that text. */
    protected static String questionId(String question) {
        return query(content(), "SELECT _id FROM quests WHERE quest = ?", question);
    }

    /** The id of the question the quiz shows. */
    protected static String shownId(Activity quiz) {
        return questionId(text(quiz, R.id.textView5));
    }

    /** The answer button that shows the right answer of the question the quiz shows. */
    protected static Button rightButton(Activity quiz) {
        String question = text(quiz, R.id.textView5);
        String answers = query(content(), "SELECT answers FROM quests WHERE quest = ?", question);
        for (String answer : answers.split("\\|")) {
            if (!answer.startsWith("@")) continue;
            for (int id : ANSWERS) {
                Button button = quiz.findViewById(id);
                if (button.getText().toString().substring(3).equals(answer.substring(1))) return button;
            }
        }
        fail("no button shows the right answer of " + question);
        return null;
    }

    /** Taps the right answer (or the first wrong one) of the question the quiz shows; returns the question's id. */
    protected static int answer(Activity quiz, boolean right) {
        String id = shownId(quiz);
        Button correct = rightButton(quiz);
        for (int button : ANSWERS) {
            Button b = quiz.findViewById(button);
            if ((b == correct) == right) {
                b.performClick();
                idle();
                return Integer.parseInt(id);
            }
        }
        throw new AssertionError("no answer to tap");
    }

    /** The quiz's next (button4): skips, goes on or finishes. */
    protected static void nextQuestion(Activity quiz) {
        quiz.findViewById(R.id.button4).performClick();
        idle();
    }

    /**
     * Answers a fresh quiz of {@code count} questions rightly to its result as an interrupted user
     * does: paused only after the first answer, taps an answer while reviewing the first question
     * and is stopped, then stopped again after the result. The saved attempt (the resume row of
     * {@code regume}) holds each answered question once, and the result shows once.
     */
    protected static void answerWithInterruptions(ActivityController<? extends Activity> quiz, int regume, int count) {
        Activity screen = quiz.get();
        String first = text(screen, R.id.textView5);
        answer(screen, true);
        quiz.pause().resume();
        assertEquals(first, text(screen, R.id.textView5));
        nextQuestion(screen);
        String second = text(screen, R.id.textView5);
        ((RecyclerView) screen.findViewById(R.id.list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        screen.findViewById(R.id.buttonHello).performClick();
        quiz.pause().stop().restart().start().resume();
        assertEquals(1, saved(regume));
        nextQuestion(screen);
        assertEquals(second, text(screen, R.id.textView5));
        for (int i = 1; i < count; i++) {
            answer(screen, true);
            nextQuestion(screen);
        }
        PopupWindow result = popupWindow();
        quiz.pause().stop();
        assertEquals(count, saved(regume));
        quiz.restart().start().resume();
        assertSame(result, popupWindow());
    }

    /** How many answered questions the resume row of that regume holds. */
    private static int saved(int regume) {
        String archive = query(progress(), "SELECT back_quest_arr__b FROM resume WHERE regume = ?", String.valueOf(regume));
        return archive.isEmpty() ? 0 : archive.split("\\|\\|\\|").length;
    }

    /** The dialog the app showed last (the app's dialogs are the support library's AlertDialog). */
    protected static AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shows", dialog);
        return dialog;
    }

    /** Taps a button of the last dialog (DialogInterface.BUTTON_POSITIVE, ..._NEGATIVE). */
    protected static void tapDialogButton(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    /** Taps an item of the last dialog's list. */
    protected static void tapDialogItem(int position) {
        ListView items = dialog().getListView();
        items.performItemClick(null, position, position);
        idle();
    }

    /** The popup window the app showed last. */
    protected static PopupWindow popupWindow() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup shows", popup);
        return popup;
    }

    /** The content of the popup window the app showed last, which still shows. */
    protected static View popup() {
        PopupWindow popup = popupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    protected static void setPref(String file, String key, String value) {
        RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /** As if the pro version were bought. */
    protected static void pro() {
        setPref("MyPay1Test", "pay1_status", "1");
    }

    /** The dark theme on, as its switch in the settings turns it on. */
    protected static void dark() {
        setPref("BTN_OFF_DARK", "status", "1");
    }

    /** The dark theme off again. */
    protected static void light() {
        setPref("BTN_OFF_DARK", "status", "");
    }

    /** Points the app's HTTP at a port of this machine where nothing listens. */
    protected static void cutConnection() throws IOException {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    protected static SQLiteDatabase content() {
        return new DatabaseHelper(RuntimeEnvironment.getApplication()).open();
    }

    protected static SQLiteDatabase progress() {
        return new DH2(RuntimeEnvironment.getApplication()).open();
    }

    /** The first column of the first row of the query. */
    protected static String query(SQLiteDatabase db, String sql, String... args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }
}
