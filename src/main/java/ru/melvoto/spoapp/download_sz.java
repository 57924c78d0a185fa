/*
 * Shows details of a downloadable set of items for one record id and, on request, stores those
 * items in a local SQLite table along with their images. On start, CheckTracker reads the record's
 * stored status and version from the accredit table. It then asks the server for the current
 * version and metadata, and uses both to label the download button and set download_status. A tap
 * runs load_f, which clears earlier rows as download_status requires, sets st_zd to 1 and starts
 * ParseTask. ParseTask inserts every item into sz, saves referenced images as files, shows
 * "done/total" on the button, and finally resets st_zd to 0 and stores the server version. The
 * handler and both tasks share state through activity fields.
 */
package ru.melvoto.spoapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class download_sz extends Activity {

    private TextView Mgen_label, Myear_label, Msize_label, Mactual_label, Mdescription_label, err_label;
    private Button Mdownload_btn;
    private View mview13;
    private ProgressBar load_indicator;
    private ScrollView scroll_view_4;
    private ConstraintLayout mdownload_dark;

    private SharedPreferences namePref;
    private String user, year;
    private String p_id;
    /**
     * Pieces of the "p_id" intent extra split on "|"; only the first piece is used, as p_id.
     */
    private String[] datakey;
    private Cursor userCursor;
    private Cursor userDH2;
    private DH2 dh2;
    private SQLiteDatabase db;
    private SQLiteDatabase db2;
    private DatabaseHelper databaseHelper;
    /**
     * Creation time in milliseconds, sent as the s parameter in both server requests, so both
     * requests from one activity instance carry the same value.
     */
    private long millis;
    /**
     * Values parsed from the tracker response in CheckTracker.onPostExecute. ver_tracker is later
     * written to accredit.ver_zd, and del_sz_progress_tracker decides whether sz_progress rows are
     * deleted. Before that response they are 0.
     */
    private int status_tracker, t_id_tracker, ver_tracker, del_sz_progress_tracker = 0;
    /**
     * Kept as a field so that inner tasks and helpers can reach the activity as a Context.
     */
    private Context context = this;
    /**
     * Columns 7 and 11 of this record's accredit row, read in CheckTracker.doInBackground before
     * the server is contacted.
     */
    private int status_db = 0, ver_db = 0;
    /**
     * Set by CheckTracker: 1 for a first load, 2 when the server version is newer, 3 when
     * status_db is 1. It stays 0 until the tracker response is parsed, and in that case load_f
     * deletes nothing before downloading.
     */
    private int download_status = 0;
    /**
     * connect_status becomes 1 when either task fails and is never reset. Once status_btn_block
     * becomes 1 it stays 1 for the life of this activity, so later taps on the button do nothing.
     */
    private int connect_status = 0, status_btn_block = 0;
    /**
     * Total item count, taken from the first progress update and shown as the denominator on the
     * button.
     */
    private int h_dwnl = 0;
    /**
     * Stays 0 until the first progress update arrives, then 1. This is how onProgressUpdate tells
     * the total apart from the running count.
     */
    int h = 0;

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        Mgen_label = (TextView) findViewById(R.id.gen_label);
        Myear_label = (TextView) findViewById(R.id.year_label);
        Msize_label = (TextView) findViewById(R.id.size_label);
        Mactual_label = (TextView) findViewById(R.id.actual_label);
        Mdescription_label = (TextView) findViewById(R.id.description_label);
        Mdownload_btn = (Button) findViewById(R.id.download_btn);
        load_indicator = (ProgressBar) findViewById(R.id.progressBar3);
        scroll_view_4 = (ScrollView) findViewById(R.id.scrollView4);
        err_label = (TextView) findViewById(R.id.err_lbl);

        TextView mTolText = (TextView) findViewById(R.id.tol4);

        // With no "|" in the extra, split returns the whole string, so p_id is then the full
        // value.
        user = getIntent().getExtras().getString("p_id");
        datakey = user.split("\\|");
        p_id = datakey[0];

        namePref = getSharedPreferences("namePref_data", MODE_PRIVATE);
        String savedText2 = namePref.getString("data", "");

        mTolText.setText(savedText2);
        // Titles longer than 18 characters are shrunk to 18 sp so they fit the bar.
        if (savedText2.length() > 18) {
            mTolText.setTextSize(18);
        }

        View includeView = findViewById(R.id.include3);

        ImageButton backButton = (ImageButton) includeView.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //Определение ночного режима//
        String dark_apply = "1";

        // Dark colours apply only when the stored status is exactly "1". A missing key reads as ""
        // and keeps the light theme.
        SharedPreferences prefs = getSharedPreferences("BTN_OFF_DARK", MODE_PRIVATE);
        String restoredText = prefs.getString("status", "");

        if (restoredText.equals(dark_apply)) {

            int DARK_BAR = ContextCompat.getColor(context, R.color.DARK_BAR);
            int DARK_BODY = ContextCompat.getColor(context, R.color.DARK_BODY);

            includeView.setBackgroundColor(DARK_BAR);
            mTolText.setTextColor(Color.WHITE);

            Mgen_label.setTextColor(Color.WHITE);
            Myear_label.setTextColor(Color.WHITE);
            Msize_label.setTextColor(Color.WHITE);
            Mactual_label.setTextColor(Color.WHITE);
            Mdescription_label.setTextColor(Color.WHITE);
            Mdownload_btn.setTextColor(Color.WHITE);
            Mdownload_btn.setBackground(getResources().getDrawable(R.drawable.mybutton3_dark));

            err_label.setTextColor(Color.WHITE);

            scroll_view_4.setBackgroundColor(DARK_BODY);

            mview13 = findViewById(R.id.view13);
            mview13.setBackgroundColor(Color.DKGRAY);

            mdownload_dark = (ConstraintLayout) findViewById(R.id.download_dark);
            mdownload_dark.setBackgroundColor(DARK_BODY);
        }

        // The section label is fixed here, while the year, size, actuality and notes arrive later
        // from the tracker response.
        Mgen_label.setText("Ситуационные задачи");

        Date date = new Date();
        millis = date.getTime();

        // Two separate databases are used. DatabaseHelper holds the accredit and sz tables, and
        // DH2 holds sz_progress.
        databaseHelper = new DatabaseHelper(getApplicationContext());
        dh2 = new DH2(getApplicationContext());
        dh2.create_db();

        // The check starts only after both helpers exist, because its doInBackground opens
        // databaseHelper at once.
        new CheckTracker().execute();
    }

    @Override
    public void onResume() {

        super.onResume();

    }

    /**
     * Click handler for the download button. The status_btn_block guard lets at most one download
     * start per activity instance. For download_status 1 or 2, old sz rows are removed, and
     * sz_progress rows too if the tracker asked for it. For 3, only the sz rows are removed.
     * Example: ver_db 3, ver_tracker 5, status_db 0 gives download_status 2, so both deletions run
     * before st_zd is set to 1.
     */
    @SuppressLint("SetTextI18n")
    public void load_f(View view) {

        if (status_btn_block == 0) {
            status_btn_block = 1;
            Mdownload_btn.setText("Подготовка...");
            if (download_status == 1 || download_status == 2) {
                del_sz();
                del_sz_progress();
            } else if (download_status == 3) {
                del_sz();
            }

            // st_zd is set to 1 before the download starts and is reset to 0 only after ParseTask
            // has processed every item. If the download is cut off, the record keeps 1.
            db = databaseHelper.open();
            ContentValues cv = new ContentValues();
            cv.put("st_zd", 1);
            db.update("accredit", cv, "_id = ?", new String[]{p_id});
            db.close();

            new ParseTask().execute(); //Запуск парсера
        }
    }

    /**
     * Deletes this record's rows from sz_progress in the DH2 database, but only when the tracker's
     * del_sz_progress field was 1.
     */
    private void del_sz_progress() {
        if (del_sz_progress_tracker == 1) {
            db2 = dh2.open();
            db2.delete("sz_progress", "p_id = ?", new String[]{String.valueOf(p_id)});
            db2.close();
        }
    }

    /**
     * Builds a file path by appending name directly to the files-directory path, with no
     * separator. This matches how the writers in ParseTask build outFileName. The result is
     * accepted only if its canonical parent equals the parent of the files directory. Example:
     * files dir /a/files and name x12x1.png give /a/filesx12x1.png, whose parent /a matches. A
     * name such as x/y.png gives the parent /a/filesx, which does not match. A rejected name
     * throws FileNotFoundException, which the download blocks catch, so that one image is skipped.
     */
    private File localFile(String name) throws IOException {
        String base = context.getFilesDir().getPath();
        File f = new File(base + name);
        File parent = new File(base).getParentFile();
        if (parent == null || !parent.getCanonicalFile().equals(f.getCanonicalFile().getParentFile())) {
            throw new FileNotFoundException(f.getPath());
        }
        return f;
    }

    /**
     * Removes every sz row of this record from the DatabaseHelper database.
     */
    private void del_sz() {
        db = databaseHelper.open();
        db.delete("sz", "p_id = ?", new String[]{String.valueOf(p_id)});
        db.close();
    }

    /**
     * Downloads every item of the record, stores each item in sz, and saves its images next to the
     * files directory. Progress is published first as the total and then as a running count.
     */
    private class ParseTask extends AsyncTask<Void, Integer, Void> {

        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String resultJson = "";

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Mdownload_btn.setText("Установка соединения...");

        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                // The p and s query values come from p_id and millis. The response body is
                // expected to be a JSON object with a "zadach" object.
                URL url = new URL("http://content-server.example/load_zd_new.php?p=" + p_id + "&s=" + millis);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();

                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without line breaks, which is enough for JSON parsing.
                    buffer.append(line);
                }

                resultJson = buffer.toString();
                reader.close();

                JSONObject dataJsonObj = new JSONObject(resultJson);

                // The number of keys in "zadach" is published before any row is processed, so the
                // first progress update carries the total.
                int n = dataJsonObj.getJSONObject("zadach").names().length();

                publishProgress(n);

                int counter = 0;
                // Keys are read as "1" to "n", not by their actual names. A gap in the numbering
                // raises JSONException, which ends the whole download through the outer catch.
                for (int i = 0; i < dataJsonObj.getJSONObject("zadach").names().length(); i++) {
                    String row = dataJsonObj.getJSONObject("zadach").getString("" + (i + 1));
                    // Each item is a "~"-separated string with at least eight fields: id, name,
                    // g_part, q_part, a_part, status, dop_status and p_id, in that order. Fewer
                    // fields throw and end the loop.
                    String[] my_data = row.split("~");

                    // The database is opened and closed for each item. Rows inserted before a
                    // later failure stay in sz.
                    db = databaseHelper.open();

                    ContentValues cv = new ContentValues();
                    cv.put("_id", my_data[0]);
                    cv.put("name", my_data[1]);
                    cv.put("g_part", my_data[2]);
                    cv.put("q_part", my_data[3]);
                    cv.put("a_part", my_data[4]);
                    cv.put("status", my_data[5]);
                    cv.put("dop_status", my_data[6]);
                    cv.put("p_id", my_data[7]);

                    db.insert("sz", null, cv);

                    db.close();

                    InputStream input = null;
                    OutputStream output = null;

                    // Only items whose dop_status is 4 have answer images. a_part must then hold
                    // at least five "|"-separated answers, each with at least one character;
                    // otherwise an exception ends the download.
                    if (Integer.parseInt(my_data[6]) == 4) {

                        String[] answ_arr = my_data[4].split("\\|");
                        char result1 = answ_arr[0].charAt(0);
                        char result2 = answ_arr[1].charAt(0);
                        char result3 = answ_arr[2].charAt(0);
                        char result4 = answ_arr[3].charAt(0);
                        char result5 = answ_arr[4].charAt(0);
                        String outFileName;

                        // The else-if chain downloads an image only for the first answer that
                        // begins with "@". For example, answers "a|@b|c|@d|e" fetch only
                        // x<id>x2.jpg. The file is saved with a .png name.
                        if (result1 == '@') {
                            try {
                                String urldisplay = "http://content-server.example/img/" + p_id + "/x" + my_data[0] + "x1.jpg";
                                // The remote stream is opened before checking for the local file.
                                // If the file already exists, nothing is written and the finally
                                // block just closes the stream.
                                input = new java.net.URL(urldisplay).openStream();


                                File f = localFile("x" + my_data[0] + "x1.png");
                                if (!f.exists()) {
                                    outFileName = context.getFilesDir().getPath() + "x" + my_data[0] + "x1.png";
                                    output = new FileOutputStream(outFileName);

                                    byte data1[] = new byte[1024];

                                    int count1;
                                    // Copies in 1 KB chunks until read returns 0 or -1.
                                    while ((count1 = input.read(data1)) > 0)
                                        output.write(data1, 0, count1);

                                    output.flush();
                                }
                            } catch (FileNotFoundException ee) {
                                ee.printStackTrace();
                            } finally {
                                if (input != null) input.close();
                                if (output != null) output.close();
                            }
                        } else if (result2 == '@') {
                            try {
                                String urldisplay = "http://content-server.example/img/" + p_id + "/x" + my_data[0] + "x2.jpg";
                                input = new java.net.URL(urldisplay).openStream();

                                File f = localFile("x" + my_data[0] + "x2.png");
                                if (!f.exists()) {
                                    outFileName = context.getFilesDir().getPath() + "x" + my_data[0] + "x2.png";
                                    output = new FileOutputStream(outFileName);

                                    byte data1[] = new byte[1024];

                                    int count1;
                                    while ((count1 = input.read(data1)) > 0)
                                        output.write(data1, 0, count1);

                                    output.flush();
                                }
                            } catch (FileNotFoundException ee) {
                                ee.printStackTrace();
                            } finally {
                                if (input != null) input.close();
                                if (output != null) output.close();
                            }
                        } else if (result3 == '@') {
                            try {
                                String urldisplay = "http://content-server.example/img/" + p_id + "/x" + my_data[0] + "x3.jpg";
                                input = new java.net.URL(urldisplay).openStream();

                                File f = localFile("x" + my_data[0] + "x3.png");
                                if (!f.exists()) {
                                    outFileName = context.getFilesDir().getPath() + "x" + my_data[0] + "x3.png";
                                    output = new FileOutputStream(outFileName);

                                    byte data1[] = new byte[1024];

                                    int count1;
                                    while ((count1 = input.read(data1)) > 0)
                                        output.write(data1, 0, count1);

                                    output.flush();
                                }
                            } catch (FileNotFoundException ee) {
                                ee.printStackTrace();
                            } finally {
                                if (input != null) input.close();
                                if (output != null) output.close();
                            }
                        } else if (result4 == '@') {
                            try {
                                String urldisplay = "http://content-server.example/img/" + p_id + "/x" + my_data[0] + "x4.jpg";
                                input = new java.net.URL(urldisplay).openStream();


                                File f = localFile("x" + my_data[0] + "x4.png");
                                if (!f.exists()) {
                                    outFileName = context.getFilesDir().getPath() + "x" + my_data[0] + "x4.png";
                                    output = new FileOutputStream(outFileName);

                                    byte data1[] = new byte[1024];

                                    int count1;
                                    while ((count1 = input.read(data1)) > 0)
                                        output.write(data1, 0, count1);

                                    output.flush();
                                }
                            } catch (FileNotFoundException ee) {
                                ee.printStackTrace();
                            } finally {
                                if (input != null) input.close();
                                if (output != null) output.close();
                            }
                        } else if (result5 == '@') {
                            try {
                                String urldisplay = "http://content-server.example/img/" + p_id + "/x" + my_data[0] + "x5.jpg";
                                input = new java.net.URL(urldisplay).openStream();

                                File f = localFile("x" + my_data[0] + "x5.png");
                                if (!f.exists()) {
                                    outFileName = context.getFilesDir().getPath() + "x" + my_data[0] + "x5.png";
                                    output = new FileOutputStream(outFileName);

                                    byte data1[] = new byte[1024];

                                    int count1;
                                    while ((count1 = input.read(data1)) > 0)
                                        output.write(data1, 0, count1);

                                    output.flush();
                                }

                            } catch (FileNotFoundException ee) {
                                ee.printStackTrace();
                            } finally {
                                if (input != null) input.close();
                                if (output != null) output.close();
                            }
                        }
                    }

                    // The status field sets how many item images exist. A value above 0 fetches
                    // z<id>.jpg, and above 2 also z<id>z2.jpg. For example, 1 or 2 gives one image
                    // and 3 gives both. A non-numeric value throws NumberFormatException into the
                    // outer catch.
                    if (Integer.parseInt(my_data[5]) > 0) {
                        try {
                            String urldisplay = "http://content-server.example/img/" + p_id + "/z" + my_data[0] + ".jpg";
                            input = new URL(urldisplay).openStream();

                            File f = localFile("z" + my_data[0] + ".png");
                            if (!f.exists()) {
                                String outFileName = context.getFilesDir().getPath() + "z" + my_data[0] + ".png";

                                output = new FileOutputStream(outFileName);

                                byte data1[] = new byte[1024];

                                int count1;
                                while ((count1 = input.read(data1)) > 0)
                                    output.write(data1, 0, count1);

                                output.flush();
                            }

                        } catch (FileNotFoundException ee) {
                            ee.printStackTrace();
                        } finally {
                            if (input != null) input.close();
                            if (output != null) output.close();
                        }
                    }

                    if (Integer.parseInt(my_data[5]) > 2) {
                        try {
                            String urldisplay = "http://content-server.example/img/" + p_id + "/z" + my_data[0] + "z2.jpg";
                            input = new URL(urldisplay).openStream();

                            File f = localFile("z" + my_data[0] + "z2.png");
                            if (!f.exists()) {
                                String outFileName = context.getFilesDir().getPath() + "z" + my_data[0] + "z2.png";

                                output = new FileOutputStream(outFileName);

                                byte data1[] = new byte[1024];

                                int count1;
                                while ((count1 = input.read(data1)) > 0)
                                    output.write(data1, 0, count1);

                                output.flush();
                            }

                        } catch (FileNotFoundException ee) {
                            ee.printStackTrace();
                        } finally {
                            if (input != null) input.close();
                            if (output != null) output.close();
                        }
                    }

                    // Counted only after the row and all its images are done, so the button shows
                    // completed items.
                    counter++;
                    publishProgress(counter);

                }


                // Reached only when every item succeeded. It resets st_zd to 0 and records the
                // server version, which is what lets CheckTracker later report the material as
                // installed.
                db = databaseHelper.open();

                ContentValues cv = new ContentValues();
                cv.put("st_zd", 0);
                cv.put("ver_zd", ver_tracker);
                db.update("accredit", cv, "_id = ?", new String[]{p_id});

                db.close();


            } catch (Exception e) {
                // Closes whichever database db last referred to, then flags the failure for
                // onPostExecute. st_zd is left at 1.
                e.printStackTrace();
                db.close();
                connect_status = 1;
            } finally {
                if (urlConnection != null) urlConnection.disconnect();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (connect_status == 1) { // загрузка прервана: st_zd остаётся 1
                Mdownload_btn.setText("Нет соединения");
                err_label.setVisibility(View.VISIBLE);
                err_label.setText("Не удалось подключиться к серверу. Проверьте интернет-подключение или повторите попытку позже.");
                return;
            }
            // Shown only when no failure was flagged. connect_status is shared with CheckTracker
            // and never cleared, so an earlier flag also lands in the error branch.
            Mdownload_btn.setText("Установлено");

        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // The first update carries the total number of items
            if (h == 0) {
                // Only the first update of the activity's lifetime is read as the total. For
                // example, a total of 12 shows "0/12", then "1/12" up to "12/12".
                h += 1;
                h_dwnl = values[0];
                Mdownload_btn.setText("0/" + h_dwnl);
            } else {
                Mdownload_btn.setText(values[0] + "/" + h_dwnl);
            }
        }
    }

    /**
     * Reads the stored status and version of this record, fetches the server's description and
     * version, and sets the button text, download_status and status_btn_block from the two.
     */
    private class CheckTracker extends AsyncTask<Void, Void, String> {

        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String resultJson = "";

        @SuppressLint("SetTextI18n")
        @Override
        protected String doInBackground(Void... params) {

            try {
                // moveToFirst is not checked, so a record id that is missing from accredit makes
                // getInt throw. That exception is caught below and leaves resultJson empty.
                db = databaseHelper.open();
                userCursor = db.rawQuery("SELECT * FROM accredit WHERE _id = ?",
                        new String[]{p_id});
                userCursor.moveToFirst();
                status_db = userCursor.getInt(7);
                ver_db = userCursor.getInt(11);
                userCursor.close();
                db.close();

                // The stored version is sent as ver, together with the record id and the creation
                // time.
                URL url = new URL("http://content-server.example/tracker_sz_new.php?ver=" + ver_db + "&p=" + p_id + "&s=" + millis);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();

                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                resultJson = buffer.toString();
                reader.close();

            } catch (Exception e) {
                e.printStackTrace();
                connect_status = 1;
            } finally {
                if (urlConnection != null) urlConnection.disconnect();
            }

            return resultJson;
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(String strJson) {
            super.onPostExecute(strJson);

            try {

                JSONObject dataJsonObj = new JSONObject(strJson);

                year = dataJsonObj.getString("year");
                Myear_label.setText("Год: " + year);

                String size = dataJsonObj.getString("size");
                Msize_label.setText("Размер: " + size + "Мб");

                String actual = dataJsonObj.getString("actual");
                Mactual_label.setText("Актуальность: " + actual);

                String description = dataJsonObj.getString("description");
                Mdescription_label.setText("Примечания: " + description);

                // status, t_id, ver and del_sz_progress arrive as strings and must parse as
                // integers; otherwise NumberFormatException sends control to the error branch.
                status_tracker = Integer.parseInt(dataJsonObj.getString("status"));
                t_id_tracker = Integer.parseInt(dataJsonObj.getString("t_id"));
                ver_tracker = Integer.parseInt(dataJsonObj.getString("ver"));
                del_sz_progress_tracker = Integer.parseInt(dataJsonObj.getString("del_sz_progress"));

                // Branches are tried in order. With a stored version that equals the server's and
                // a status other than 1, the button is blocked as installed. With a newer server
                // version, the action is an update. A status of 1 gives download_status 3. Every
                // other case, such as no stored version (0) or a stored version above the
                // server's, is a plain first load.
                if (ver_db > 0 && ver_tracker == ver_db && status_db != 1) {
                    Mdownload_btn.setText("Установлено!");
                    status_btn_block = 1;
                } else if (ver_db > 0 && ver_tracker > ver_db && status_db != 1) {
                    Mdownload_btn.setText("Обновить!");
                    download_status = 2;
                } else if (status_db == 1) {
                    Mdownload_btn.setText("Загрузить");
                    download_status = 3;
                } else {
                    Mdownload_btn.setText("Загрузить");
                    download_status = 1;
                }

                // A non-zero server status overrides the choice above. It blocks the button and
                // replaces its text: 2 and 4 also show an explanation, and 1 or any other value
                // shows only "unavailable".
                if (status_tracker != 0) {
                    status_btn_block = 1;

                    if (status_tracker == 1) {
                        Mdownload_btn.setText("Недоступно");
                    } else if (status_tracker == 2) {
                        Mdownload_btn.setText("Недоступно");
                        err_label.setVisibility(View.VISIBLE);
                        err_label.setText("Материала нет на сервере. " +
                                " Возможно, он официально не опубликован, или мы его еще не добавили.");
                    } else if (status_tracker == 4) {
                        Mdownload_btn.setText("Временно недоступно");
                        err_label.setVisibility(View.VISIBLE);
                        err_label.setText("В настоящий момент, мы вносим изменения в материал на сервере.");
                    } else {
                        Mdownload_btn.setText("Недоступно");
                    }

                    // Each branch hides the spinner and reveals the content, whether or not the
                    // material can be downloaded.
                    load_indicator.setVisibility(View.INVISIBLE);
                    scroll_view_4.setVisibility(View.VISIBLE);
                } else {
                    load_indicator.setVisibility(View.INVISIBLE);
                    scroll_view_4.setVisibility(View.VISIBLE);
                }

            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();

                load_indicator.setVisibility(View.INVISIBLE);
                scroll_view_4.setVisibility(View.VISIBLE);
                status_btn_block = 1;

                Mdownload_btn.setText("Нет соединения");

                err_label.setVisibility(View.VISIBLE);
                err_label.setText("Не удалось подключиться к серверу. Проверьте интернет-подключение или повторите попытку позже.");
            }

        }
    }
}
