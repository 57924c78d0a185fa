/*
 * Robolectric tests of the situational-task flow of «Лечебное дело»: the menu's "Задачи" button
 * opens a list of eight tasks, and tapping a row opens the screen of one task. The first test
 * covers done marks read from sz_progress, the live search over titles and texts with
 * highlighting, and the update button. The second test walks a task's parts, pictures, answers,
 * steps and the star that writes or deletes a sz_progress row. menuWithTasks must run before
 * openList, because it stores the menu controller that openList cycles so the menu recounts. rows,
 * shown and picture turn view state into one string or boolean per assertion.
 */
package ru.melvoto.spoapp;

import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TasksTest extends AppTest {

    @Test
    public void listShowsDoneTasksSearchesTitlesAndTextsAndOpensTaskOrUpdate() {
        Second menu = menuWithTasks();
        // Task 3 is marked done before the list opens. Its _id is the specialty 402 times 100 plus
        // the task number, so the done part of rows() reads "|3".
        progress().execSQL("INSERT INTO sz_progress VALUES (40203, 402, 1)");
        dark();
        pre_zd list = openList(menu);
        ListView rows = list.findViewById(R.id.TraList);
        assertEquals("Лечебное дело\nЗадачи", text(list, R.id.tol4_sec));
        assertEquals("1,2,3,4,5,6,7,8|3", rows(rows));

        EditText search = list.findViewById(R.id.txtsearch);
        // "боль в" keeps tasks 1, 3 and 6. After a clear, the two-letter "бо" still lists all
        // eight, while the three-letter "бол" narrows the list only after a wait. So the filter is
        // held to start at three characters and to run in the background.
        search.setText("боль в");
        assertEquals("1,3,6|3", rows(rows));
        search.setText("");
        search.setText("бо");
        assertEquals("1,2,3,4,5,6,7,8|3", rows(rows));
        search.setText("бол");
        waitForRows(rows, 4);
        assertEquals("1,2,3,6|3", rows(rows));
        search.setText("боль в");
        assertEquals("1,3,6|3", rows(rows));

        tapRow(rows, "Ситуационная задача 3");
        zd task = next(list, zd.class);
        assertEquals("Лечебное дело\nЗадача №3", text(task, R.id.tol4));
        // The opened task text must carry exactly one ForegroundColorSpan. It covers the six
        // characters of "боль в" at their first occurrence.
        Spanned part = (Spanned) ((TextView) task.findViewById(R.id.textView5)).getText();
        ForegroundColorSpan[] marks = part.getSpans(0, part.length(), ForegroundColorSpan.class);
        assertEquals(1, marks.length);
        int at = part.toString().indexOf("боль в");
        assertEquals(at + "-" + (at + 6), part.getSpanStart(marks[0]) + "-" + part.getSpanEnd(marks[0]));

        // "а 7" matches only the title ending in "задача 7". The done mark of task 3 is absent
        // because task 3 is not among the results.
        search.setText("");
        search.setText("а 7");
        waitForRows(rows, 1);
        assertEquals("7|", rows(rows));
        // "дав" is followed at once by "давя" before any filtering settles. After finishTasks,
        // only the later query's result "2|" may be on screen.
        search.setText("дав");
        search.setText("давя");
        finishTasks();
        assertEquals("2|", rows(rows));
        search.setText("");
        tapRow(rows, "Ситуационная задача 7");
        // Task 7 is opened from the unfiltered list, and the key extra of its intent must end with
        // "|---".
        assertTrue(shadowOf(list).getNextStartedActivity().getStringExtra("key").endsWith("|---"));

        // The update button sits inside the include3_sec header. It opens download_sz, whose
        // button must come to read "Установлено!".
        list.findViewById(R.id.include3_sec).findViewById(R.id.upd).performClick();
        waitForText((Button) next(list, download_sz.class).findViewById(R.id.download_btn), "Установлено!");
    }

    @Test
    public void viewerShowsPartsPicturesAnswersMarksStepsAndStars() {
        Second menu = menuWithTasks();
        pre_zd list = openList(menu);
        tapRow((ListView) list.findViewById(R.id.TraList), "Ситуационная задача 1");
        zd task = next(list, zd.class);
        assertEquals("Лечебное дело\nЗадача №1", text(task, R.id.tol4));
        assertTrue(text(task, R.id.textView5).startsWith("Фельдшера ФАПа вызвали"));
        // Task 1 has only the first picture button and the main text. The second button and both
        // extra text parts are collapsed to height 0.
        assertEquals("1|0|0|0", shown(task, R.id.button_sm1, R.id.button_sm2, R.id.textView5_1, R.id.textView5_2));
        tap(task, R.id.button_sm1);
        assertTrue(picture(task, R.id.ImageBTN));
        tap(task, R.id.button_sm1);
        assertEquals("0", shown(task, R.id.ImageBTN));

        // questions[i] pairs with answers[i]: tapping the i-th question button must expand the
        // i-th answer view.
        int[] questions = {R.id.buttonHello, R.id.button3, R.id.answBut3, R.id.answBut4, R.id.answBut5};
        int[] answers = {R.id.OtvetBut1, R.id.OtvetBut2, R.id.OtvetBut3, R.id.OtvetBut4, R.id.OtvetBut5};
        assertEquals("Сформулируйте предположительный диагноз.", text(task, questions[0]));
        for (int i = 0; i < 5; i++) {
            tap(task, questions[i]);
            assertEquals("1", shown(task, answers[i]));
        }
        assertEquals("Гипертонический криз, неосложнённый.", text(task, R.id.OtvetBut1));
        assertTrue(text(task, R.id.OtvetBut5).startsWith("Манжету накладывают"));
        // A second tap on a question collapses its answer and empties its text.
        tap(task, R.id.button3);
        assertEquals("0|", shown(task, R.id.OtvetBut2) + "|" + text(task, R.id.OtvetBut2));

        // On task 1, button2 leaves the title unchanged. button4 moves to task 2, where the
        // answers start collapsed again and one extra text part is shown.
        tap(task, R.id.button2);
        assertEquals("Лечебное дело\nЗадача №1", text(task, R.id.tol4));
        tap(task, R.id.button4);
        assertEquals("Лечебное дело\nЗадача №2", text(task, R.id.tol4));
        assertEquals("0", shown(task, R.id.OtvetBut1));
        assertTrue(text(task, R.id.textView5_1).startsWith("Данные ЭКГ"));
        assertEquals("1|0|1|0", shown(task, R.id.button_sm1, R.id.button_sm2, R.id.textView5_1, R.id.textView5_2));
        tap(task, R.id.button4);
        tap(task, R.id.button4);
        assertEquals("Лечебное дело\nЗадача №4", text(task, R.id.tol4));
        assertEquals("1|1|1|1", shown(task, R.id.button_sm1, R.id.button_sm2, R.id.textView5_1, R.id.textView5_2));
        tap(task, R.id.button_sm2);
        assertTrue(picture(task, R.id.imageBTN2));

        // Task 5 is titled "(искл.)", its text notes the exclusion, and its question buttons are
        // disabled. Task 6 "(б/о)" disables them as well.
        tap(task, R.id.button4);
        assertEquals("Лечебное дело\nЗадача №5 (искл.)", text(task, R.id.tol4));
        assertTrue(text(task, R.id.textView).contains("(ЗАДАЧА ИСКЛЮЧЕНА)"));
        assertFalse(task.findViewById(R.id.buttonHello).isEnabled() || task.findViewById(R.id.answBut5).isEnabled());
        tap(task, R.id.button4);
        assertEquals("Лечебное дело\nЗадача №6 (б/о)", text(task, R.id.tol4));
        assertFalse(task.findViewById(R.id.button3).isEnabled() || task.findViewById(R.id.answBut4).isEnabled());
        tap(task, R.id.button4);
        assertTrue(task.findViewById(R.id.answBut3).isEnabled());
        tap(task, R.id.answBut3);
        assertEquals("Техника наложения кровоостанавливающего жгута представлена на рисунке.", text(task, R.id.OtvetBut3));
        assertTrue(picture(task, R.id.imageANSWBTN3));
        tap(task, R.id.answBut3);
        assertEquals("0", shown(task, R.id.imageANSWBTN3));
        tap(task, R.id.button4);
        tap(task, R.id.button4);
        assertEquals("Лечебное дело\nЗадача №8", text(task, R.id.tol4));

        // The star on task 8 inserts _id 40208 with p_id 402 and shows sucon. The reopened list
        // then marks 8 as done, and a second tap deletes the row again.
        tap(task, R.id.star);
        assertEquals("402", query(progress(), "SELECT p_id FROM sz_progress WHERE _id = 40208"));
        assertEquals(R.drawable.sucon, shadowOf(((ImageView) task.findViewById(R.id.star)).getDrawable()).getCreatedFromResId());
        list = openList(menu);
        assertEquals("1,2,3,4,5,6,7,8|8", rows((ListView) list.findViewById(R.id.TraList)));
        tapRow((ListView) list.findViewById(R.id.TraList), "Ситуационная задача 8");
        task = next(list, zd.class);
        tap(task, R.id.star);
        assertNull(query(progress(), "SELECT p_id FROM sz_progress WHERE _id = 40208"));
        assertEquals("1,2,3,4,5,6,7,8|", rows((ListView) openList(menu).findViewById(R.id.TraList)));
    }

    /**
     * Controller of the menu, set by menuWithTasks and reused by openList. It stays null until
     * menuWithTasks runs.
     */
    private ActivityController<Second> menuScreen;

    /** Tests of «Лечебное дело», then its tasks from the menu's "Задачи"; back on the menu. */
    private Second menuWithTasks() {
        // Tests are downloaded before the menu opens, and tasks only after it is open, so
        // downloadTasks gets a live menu.
        downloadTests(launch(), "Лечебное дело");
        menuScreen = openMenuScreen();
        Second menu = menuScreen.get();
        downloadTasks(menu);
        return menu;
    }

    /** Back on the menu, taps "Задачи" and waits for the list. */
    private pre_zd openList(Second menu) {
        // The full pause-stop-restart-resume cycle acts as a return to the menu, so the button
        // label is rebuilt. The wait then checks it against the current sz_progress count, for
        // example "Задачи (1/8)" once task 3 is marked.
        menuScreen.pause().stop().restart().resume();
        waitForText((Button) menu.findViewById(R.id.zd_next_btn),
                "Задачи (" + query(progress(), "SELECT COUNT(*) FROM sz_progress") + "/8)");
        menu.findViewById(R.id.zd_next_btn).performClick();
        pre_zd list = next(menu, pre_zd.class);
        // The list fills after the screen starts, so the helper returns only once all eight rows
        // are there.
        waitForRows((ListView) list.findViewById(R.id.TraList), 8);
        return list;
    }

    /** Task numbers of the rows, then "|" and the numbers of the rows marked done. */
    private static String rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        StringBuilder all = new StringBuilder();
        StringBuilder done = new StringBuilder();
        // Each row is built fresh through getView with no recycled view. The upper-case prefix is
        // stripped from titles, so "СИТУАЦИОННАЯ ЗАДАЧА 3" gives "3". A row counts as done only
        // when btnSuc has a drawable, and that drawable must be suconnot. Done numbers are joined
        // with no separator, so eight rows with task 3 done give "1,2,3,4,5,6,7,8|3".
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            String title = text(row, R.id.textView5);
            String number = title.replace("СИТУАЦИОННАЯ ЗАДАЧА ", "");
            all.append(all.length() > 0 ? "," : "").append(number);
            if (((ImageView) row.findViewById(R.id.btnSuc)).getDrawable() != null) {
                assertEquals(R.drawable.suconnot, shadowOf(((ImageView) row.findViewById(R.id.btnSuc)).getDrawable()).getCreatedFromResId());
                done.append(number);
            }
        }
        return all + "|" + done;
    }

    private static void tap(zd task, int id) {
        task.findViewById(id).performClick();
        // idle() runs the work that the click posted, so the next assertion sees the updated
        // screen.
        idle();
    }

    /** "1" for each view given room (height not 0), "0" for each collapsed one, joined by "|". */
    private static String shown(zd task, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            // Only the layout height counts here; a view with height 0 reads "0" whatever its
            // visibility.
            s.append(s.length() > 0 ? "|" : "").append(task.findViewById(id).getLayoutParams().height == 0 ? "0" : "1");
        }
        return s.toString();
    }

    private static boolean picture(zd task, int id) {
        ImageView image = task.findViewById(id);
        // True only when the view is expanded and its BitmapDrawable holds a bitmap. Any other
        // drawable type makes the cast throw.
        return image.getLayoutParams().height != 0 && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
    }
}
