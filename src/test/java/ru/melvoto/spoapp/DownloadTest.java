package ru.melvoto.spoapp;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DownloadTest extends AppTest {

    @Test
    public void downloadsTestsWithBlocksPicturesAndVersionThenOpensTheMenu() {
        MainActivity main = launch();
        download screen = downloadTests(main, "Лечебное дело");
        assertEquals("Год: 2026", text(screen, R.id.year_label));

        assertEquals("150", query(content(), "SELECT COUNT(*) FROM quests WHERE p_id = 402"));
        assertEquals("Вопросы 1 - 99|402001|402099", query(content(), "SELECT t_name||'|'||f_vopr||'|'||l_vopr FROM theme WHERE _id = 40200"));
        assertEquals("Вопросы 100 - 150|402100|402150", query(content(), "SELECT t_name||'|'||f_vopr||'|'||l_vopr FROM theme WHERE _id = 40201"));
        assertEquals("3|2026|402001|402151|0", query(content(), "SELECT ver||'|'||year||'|'||f_vp||'|'||l_vp||'|'||st FROM accredit WHERE _id = 402"));
        assertTrue(new File(screen.getFilesDir().getPath() + "p402005.png").exists());

        openMenu();
    }

    @Test
    public void sameVersionIsInstalledAndAHigherOneReplacesTheBankAsTheTrackerSays() throws Exception {
        MainActivity main = launch();
        downloadTests(main, "Лечебное дело");
        progress().execSQL("INSERT INTO err_progress VALUES (402001, 402, 1)");
        progress().execSQL("INSERT INTO fav VALUES (402002, 402, 1)");

        Intent again = new Intent(main, download.class).putExtra("p_id", "402|jfsja");
        main.startActivity(again);
        Button button = next(main, download.class).findViewById(R.id.download_btn);
        waitForText(button, "Установлено!");

        File props = new File(serverData, "402.properties");
        Files.write(props.toPath(), new String(Files.readAllBytes(props.toPath()), StandardCharsets.UTF_8)
                .replace("tst.ver=3", "tst.ver=4").getBytes(StandardCharsets.UTF_8));
        main.startActivity(again);
        tapDownloadButton(next(main, download.class), "Обновить!", "Установлено");

        assertEquals("4|150", query(content(), "SELECT ver||'|'||(SELECT COUNT(*) FROM quests WHERE p_id = 402) FROM accredit WHERE _id = 402"));
        assertEquals("0", query(progress(), "SELECT COUNT(*) FROM err_progress WHERE p_id = 402"));
        assertEquals("1", query(progress(), "SELECT COUNT(*) FROM fav WHERE p_id = 402"));
    }

    @Test
    public void withoutServerSaysNoConnectionAndWithoutMaterialSaysUnavailable() throws Exception {
        MainActivity main = launch();
        tapRow((ListView) main.findViewById(R.id.TraList), "Стоматология ортопедическая");
        download screen = next(main, download.class);
        waitForText((Button) screen.findViewById(R.id.download_btn), "Недоступно");
        assertTrue(text(screen, R.id.err_lbl).startsWith("Материала нет на сервере."));

        cutConnection();
        tapRow((ListView) main.findViewById(R.id.TraList), "Лечебное дело");
        screen = next(main, download.class);
        waitForText((Button) screen.findViewById(R.id.download_btn), "Нет соединения");
        screen.findViewById(R.id.download_btn).performClick();
        assertEquals("0", query(content(), "SELECT COUNT(*) FROM quests"));
    }

    @Test
    public void downloadsTasksFromTheMenuWhenThereAreNone() {
        download_sz screen = downloadTasks(downloadAndOpenMenu());

        assertEquals("8", query(content(), "SELECT COUNT(*) FROM sz WHERE p_id = 402"));
        assertEquals("0|2", query(content(), "SELECT st_zd||'|'||ver_zd FROM accredit WHERE _id = 402"));
        String files = screen.getFilesDir().getPath();
        assertTrue(new File(files + "z40201.png").exists());
        assertTrue(new File(files + "z40203z2.png").exists());
        assertTrue(new File(files + "x40207x3.png").exists());
    }

    @Test
    public void syncsExcludedQuestionsFromSettings() {
        MainActivity main = launch();
        downloadTests(main, "Лечебное дело");
        pre_exeption picker = pickForExclusions(openSettings(main), 1);
        tapDownloadButton(next(picker, upd_exeption.class), "Синхронизировать", "Синхронизировано");

        assertEquals("402007,402033,402121", query(content(), "SELECT group_concat(_id) FROM (SELECT _id FROM quests WHERE type = 7 ORDER BY _id)"));
    }
}
