package ru.melvoto.spoapp;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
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
import java.nio.file.StandardCopyOption;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
    protected <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return screen;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run while the app's background tasks work, until the text shows. */
    protected static void waitForText(TextView view, String text) {
        for (int i = 0; i < 1500; i++) {
            idle();
            if (view.getText().toString().equals(text)) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("\"" + text + "\" never showed; it reads \"" + view.getText() + "\"");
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

    /** From the main list: taps the specialty and downloads its tests; returns the download screen. */
    protected download downloadTests(MainActivity main, String specialty) {
        tapRow((ListView) main.findViewById(R.id.TraList), specialty);
        download screen = next(main, download.class);
        Button button = screen.findViewById(R.id.download_btn);
        waitForText(button, "Загрузить");
        button.performClick();
        waitForText(button, "Установлено");
        return screen;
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
