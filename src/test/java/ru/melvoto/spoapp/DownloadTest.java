/*
 * Drives the download screens through the local content server. Each test launches the app, taps
 * through to a download, download_sz or upd_exeption screen, waits for the button label to change,
 * then checks the rows written to the content and progress databases. Failure paths move the proxy
 * port, either to a loopback server that answers every request with an empty body or to a port
 * where nothing listens. Several tests edit the copied server files between steps to change the
 * version, the question bank or the task list the next request sees.
 */
package ru.melvoto.spoapp;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DownloadTest extends AppTest {

    @Test
    public void downloadsTestsWithBlocksPicturesAndVersionThenOpensTheMenu() {
        MainActivity main = launch();
        download screen = downloadTests(main, "Лечебное дело");
        // downloadTests has already waited for «Установлено», so the year label has been filled by
        // then.
        assertEquals("Год: 2026", text(screen, R.id.year_label));

        assertEquals("150", query(content(), "SELECT COUNT(*) FROM quests WHERE p_id = 402"));
        // The 150 questions fall into two blocks, 402001–402099 and 402100–402150, while accredit
        // records l_vp as 402151 and st back at 0 after a finished install.
        assertEquals("Вопросы 1 - 99|402001|402099", query(content(), "SELECT t_name||'|'||f_vopr||'|'||l_vopr FROM theme WHERE _id = 40200"));
        assertEquals("Вопросы 100 - 150|402100|402150", query(content(), "SELECT t_name||'|'||f_vopr||'|'||l_vopr FROM theme WHERE _id = 40201"));
        assertEquals("3|2026|402001|402151|0", query(content(), "SELECT ver||'|'||year||'|'||f_vp||'|'||l_vp||'|'||st FROM accredit WHERE _id = 402"));
        // No separator is added, so the check expects a picture file whose name is the files
        // directory path with the picture name appended.
        assertTrue(new File(screen.getFilesDir().getPath() + "p402005.png").exists());

        openMenu();
    }

    @Test
    public void sameVersionIsInstalledAndAHigherOneReplacesTheBankAsTheTrackerSays() throws Exception {
        MainActivity main = launch();
        downloadTests(main, "Лечебное дело");
        // One wrong-answer row and one favourite row for bank 402, so the end of the test can show
        // what an update does to each table.
        progress().execSQL("INSERT INTO err_progress VALUES (402001, 402, 1)");
        progress().execSQL("INSERT INTO fav VALUES (402002, 402, 1)");

        // The same intent is reused for both visits, reopening the download screen for this
        // specialty without going through the main list.
        Intent again = new Intent(main, download.class).putExtra("p_id", "402|jfsja");
        main.startActivity(again);
        Button button = next(main, download.class).findViewById(R.id.download_btn);
        // While the installed version equals the tracker's, the button reads «Установлено!» with
        // no tap.
        waitForText(button, "Установлено!");

        File props = new File(serverData, "402.properties");
        // Raising tst.ver in the served properties makes the tracker report a newer version, so
        // the button offers «Обновить!».
        Files.write(props.toPath(), new String(Files.readAllBytes(props.toPath()), StandardCharsets.UTF_8)
                .replace("tst.ver=3", "tst.ver=4").getBytes(StandardCharsets.UTF_8));
        main.startActivity(again);
        tapDownloadButton(next(main, download.class), "Обновить!", "Установлено");

        // After the update the version is 4 and the bank still counts 150; the wrong-answer row
        // for 402 is gone while the favourite stays.
        assertEquals("4|150", query(content(), "SELECT ver||'|'||(SELECT COUNT(*) FROM quests WHERE p_id = 402) FROM accredit WHERE _id = 402"));
        assertEquals("0", query(progress(), "SELECT COUNT(*) FROM err_progress WHERE p_id = 402"));
        assertEquals("1", query(progress(), "SELECT COUNT(*) FROM fav WHERE p_id = 402"));
    }

    @Test
    public void withoutServerSaysNoConnectionAndWithoutMaterialSaysUnavailable() throws Exception {
        MainActivity main = launch();
        // This specialty has no material on the server, so the button settles on «Недоступно» and
        // err_lbl gives the reason.
        tapRow((ListView) main.findViewById(R.id.TraList), "Стоматология ортопедическая");
        download screen = next(main, download.class);
        waitForText((Button) screen.findViewById(R.id.download_btn), "Недоступно");
        assertTrue(text(screen, R.id.err_lbl).startsWith("Материала нет на сервере."));

        // From here the proxy points at a closed port, so every request fails to connect.
        cutConnection();
        tapRow((ListView) main.findViewById(R.id.TraList), "Лечебное дело");
        screen = next(main, download.class);
        waitForText((Button) screen.findViewById(R.id.download_btn), "Нет соединения");
        screen.findViewById(R.id.download_btn).performClick();
        // A tap in the no-connection state installs nothing, so quests stays empty.
        assertEquals("0", query(content(), "SELECT COUNT(*) FROM quests"));
    }

    @Test
    public void brokenAnswersShowNoConnectionAndARetryInstallsTheBankWithItsRange() throws Exception {
        MainActivity main = launch();
        // Empty answers from the tracker are shown as a lost connection.
        withEmptyAnswers(() -> waitForText(button(openDownload(main)), "Нет соединения"));
        File props = new File(serverData, "402.properties");
        byte[] tracker = Files.readAllBytes(props.toPath());
        // An empty tst.ver also ends in «Нет соединения»; the original bytes are written back
        // right after.
        Files.write(props.toPath(), new String(tracker, StandardCharsets.UTF_8).replace("tst.ver=3", "tst.ver=").getBytes(StandardCharsets.UTF_8));
        waitForText(button(openDownload(main)), "Нет соединения");
        Files.write(props.toPath(), tracker);

        File quests = new File(serverData, "402-quests.txt");
        List<String> all = Files.readAllLines(quests.toPath());
        List<String> cut = new ArrayList<>(all.subList(0, 120));
        // The bank is cut to its first 120 lines plus a short line, so the install stops: no
        // blocks are written and accredit's st stays 1.
        cut.add("402121~402");
        Files.write(quests.toPath(), cut);
        tapDownloadButton(openDownload(main), "Загрузить", "Нет соединения");
        assertEquals("0|1", query(content(), "SELECT (SELECT COUNT(*) FROM theme WHERE p_id = 402)||'|'||st FROM accredit WHERE _id = 402"));

        Files.write(quests.toPath(), all);
        Button button = button(openDownload(main));
        waitForText(button, "Загрузить");
        button.performClick();
        // the download ends before the screen has shown any of its progress
        for (int i = 0; i < 1500 && !"0".equals(query(content(), "SELECT st FROM accredit WHERE _id = 402")); i++) Thread.sleep(20);
        // Once st is 0 again, the retry with the full bank leaves 150 questions, l_vp 402151 and
        // two blocks.
        waitForText(button, "Установлено");
        assertEquals("150|402001|402151|2", query(content(), "SELECT (SELECT COUNT(*) FROM quests WHERE p_id = 402)||'|'||f_vp||'|'||l_vp||'|'||(SELECT COUNT(*) FROM theme WHERE p_id = 402) FROM accredit WHERE _id = 402"));
    }

    @Test
    public void tasksCountFromZeroAndABrokenAnswerShowsNoConnection() throws Exception {
        Second menu = downloadAndOpenMenu();
        menu.findViewById(R.id.zd_next_btn).performClick();
        // Empty answers make the task download screen show «Нет соединения» before any tap.
        withEmptyAnswers(() -> waitForText(button(next(menu, download_sz.class)), "Нет соединения"));

        File tasks = new File(serverData, "402-tasks.txt");
        // The task file now holds two entries: its original first line and a short second line.
        Files.write(tasks.toPath(), Arrays.asList(Files.readAllLines(tasks.toPath()).get(0), "40202~402"));
        menu.findViewById(R.id.zd_next_btn).performClick();
        download_sz screen = next(menu, download_sz.class);
        waitForContent(screen);
        List<String> shown = new ArrayList<>();
        // The watcher records each label the button shows, in order, so the whole progress
        // sequence can be compared.
        button(screen).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) { shown.add(s.toString()); }
        });
        tapDownloadButton(screen, "Загрузить", "Нет соединения");
        // Progress counts from 0/2; the short second entry stops the install at 1/2 and st_zd
        // stays 1.
        assertEquals("[Подготовка..., Установка соединения..., 0/2, 1/2, Нет соединения]", shown.toString());
        assertEquals("1", query(content(), "SELECT st_zd FROM accredit WHERE _id = 402"));
    }

    @Test
    public void downloadsTasksFromTheMenuWhenThereAreNone() {
        download_sz screen = downloadTasks(downloadAndOpenMenu());

        // The full task file installs eight tasks with st_zd 0 and ver_zd 2, and its pictures are
        // saved under names appended to the files directory path.
        assertEquals("8", query(content(), "SELECT COUNT(*) FROM sz WHERE p_id = 402"));
        assertEquals("0|2", query(content(), "SELECT st_zd||'|'||ver_zd FROM accredit WHERE _id = 402"));
        String files = screen.getFilesDir().getPath();
        assertTrue(new File(files + "z40201.png").exists());
        assertTrue(new File(files + "z40203z2.png").exists());
        assertTrue(new File(files + "x40207x3.png").exists());
    }

    @Test
    public void syncsExcludedQuestionsFromSettings() throws Exception {
        MainActivity main = launch();
        downloadTests(main, "Лечебное дело");
        // Dialog item 1 opens upd_exeption for «Лечебное дело».
        pre_exeption picker = pickForExclusions(openSettings(main), 1);
        // First pass: empty answers while the screen loads keep the button at «Нет соединения».
        withEmptyAnswers(() -> waitForText(button(next(picker, upd_exeption.class)), "Нет соединения"));
        tapRow((ListView) picker.findViewById(R.id.TraList), "Лечебное дело");
        tapDialogItem(1);
        upd_exeption sync = next(picker, upd_exeption.class);
        // Second pass: the screen gets ready against the real server, then the sync tap itself
        // meets empty answers.
        waitForText(button(sync), "Синхронизировать");
        withEmptyAnswers(() -> tapDownloadButton(sync, "Синхронизировать", "Нет соединения"));
        tapRow((ListView) picker.findViewById(R.id.TraList), "Лечебное дело");
        tapDialogItem(1);
        // Third pass syncs with the real server.
        tapDownloadButton(next(picker, upd_exeption.class), "Синхронизировать", "Синхронизировано");

        // Synced exclusions are stored as type 7 on the quests rows, compared here in id order.
        assertEquals("402007,402033,402121", query(content(), "SELECT group_concat(_id) FROM (SELECT _id FROM quests WHERE type = 7 ORDER BY _id)"));
    }

    /** Taps «Лечебное дело» in the main list; the download screen it opens. */
    private static download openDownload(MainActivity main) {
        tapRow((ListView) main.findViewById(R.id.TraList), "Лечебное дело");
        return next(main, download.class);
    }

    private static Button button(Activity screen) {
        return screen.findViewById(R.id.download_btn);
    }

    /** Runs the steps while every request gets an empty answer from a server of this machine. */
    private static void withEmptyAnswers(Runnable steps) throws IOException {
        // Port 0 lets the system choose a free loopback port; each request gets status 200 with
        // length -1, which HttpServer sends as an empty body.
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        empty.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        // The content server's port is saved and restored in finally, so later steps reach it
        // again even when these steps fail.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(empty.getAddress().getPort()));
        try {
            steps.run();
        } finally {
            empty.stop(0);
            System.setProperty("http.proxyPort", port);
        }
    }
}
