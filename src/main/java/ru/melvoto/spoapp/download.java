/*
 * Screen for one question pack: it compares the local record with the server's tracker data, shows
 * the pack's details and installs, updates or reinstalls its questions. onCreate takes the pack id
 * from the intent, applies the dark theme and starts CheckTracker. CheckTracker's onPostExecute
 * sets download_status, the deletion flags and the button lock from the server answer. load_f
 * clears old rows according to those fields, marks the record as in progress (st = 1) and starts
 * ParseTask. ParseTask inserts questions and images, writes the version and question range back,
 * then builds theme blocks of about 100 questions.
 */
package ru.melvoto.spoapp;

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
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class download extends Activity {
    /**
     * Server flag: 1 makes del_theme remove this pack's theme rows; any other value keeps them.
     */
    private int del_theme_tracker = 0;
    private SharedPreferences namePref;
    private long millis;
    private String year;
    private DatabaseHelper databaseHelper;
    private DH2 dh2;
    private SQLiteDatabase db;
    private SQLiteDatabase db2;
    private Cursor userCursor;
    private String[] datakey;
    private String p_id;
    private View mview13;
    private Context context = this;
    /**
     * download_status picks the cleanup in load_f: 1 for a new install, 2 for an update, 3 when
     * the record's status column reads 1, and 0 until CheckTracker answers.
     */
    private int status_db = 0, ver_db = 0, download_status = 0;
    /**
     * Filled from the tracker JSON in CheckTracker.onPostExecute. The del_* values are compared
     * against 1 before each deletion, t_id_tracker becomes the _id of the first theme block, and
     * ver_tracker is stored as the new version.
     */
    private int status_tracker, t_id_tracker, ver_tracker, del_fav_tracker, del_tst_progress_tracker, del_error_tracker;
    /**
     * Set to 1 when either task's background work throws; ParseTask.onPostExecute reads it to
     * choose between the error message and building themes.
     */
    private int connect_status = 0;
    private TextView err_label, Mgen_label, Myear_label, Msize_label,  Mactual_label,Mdescription_label;
    private Button Mdownload_btn;
    private ProgressBar load_indicator;
    /**
     * 0 lets load_f run. The first press sets it to 1, as does CheckTracker whenever it finds the
     * pack installed, unavailable or unreachable, so later presses do nothing.
     */
    private int status_btn_block = 0;
    private String user;
    private ScrollView scroll_view_4;
    /**
     * h_dwnl is the number of downloaded questions; h counts progress updates so onProgressUpdate
     * can tell the count, the first id and the per-row counters apart.
     */
    private int h_dwnl=0, h=0;
    /**
     * _id of the first question in the download, the base of the stored question and theme ranges.
     */
    private int first_q_tracker = 0;
    private ConstraintLayout mdownload_dark;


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
        scroll_view_4 = (ScrollView)findViewById(R.id.scrollView4);
        err_label = (TextView) findViewById(R.id.err_lbl);
        TextView mTolText = (TextView) findViewById(R.id.tol4);

        // The extra is split on a literal '|' and only the first part is used as the pack id; the
        // regex escape is needed because a bare '|' means alternation. A missing extras bundle
        // throws here.
        user = getIntent().getExtras().getString("p_id");
        datakey = user.split("\\|");
        p_id = datakey[0];

        namePref = getSharedPreferences("namePref_data", MODE_PRIVATE);
        String savedText2 = namePref.getString("data", "");
        mTolText.setText(savedText2);
        // Titles longer than 18 characters get an 18 sp text size.
        if (savedText2.length() > 18) mTolText.setTextSize(18);

        // Получаем ссылку на вставленный include
        final View includeView = findViewById(R.id.include3);

        ImageButton backButton = (ImageButton) includeView.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Действия при нажатии на кнопку
                onBackPressed();
            }
        });

        //WORK WITH DARK THEME
        SharedPreferences sharedPref_dark;
        sharedPref_dark = getSharedPreferences("BTN_OFF_DARK", MODE_PRIVATE);
        String status_dark = sharedPref_dark.getString("status", "");
        // Dark colours are applied only when the stored status is exactly "1"; a missing value
        // reads as empty and keeps the layout's colours.
        if (status_dark.equals("1")) {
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
        //END WORK WITH DARK THEME

        Date date = new Date();
        // Captured once and sent as the s parameter in both the tracker and the download request.
        millis = date.getTime();
        databaseHelper = new DatabaseHelper(getApplicationContext());
        dh2 = new DH2(getApplicationContext());
        dh2.create_db();
        // The check runs off the UI thread; the labels, the button text and what load_f deletes
        // all depend on its onPostExecute.
        new CheckTracker().execute();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * The lock turns a second press into a no-op even before any download finishes. Old data is
     * removed first, so the tables hold only the new copy's rows for this pack.
     */
    public void load_f(View view) {
        if (status_btn_block == 0) {
            status_btn_block = 1;
            Mdownload_btn.setText("Подготовка...");
            // Install or update: remove questions and themes, and also test progress, favourites
            // and errors where the server flags say 1.
            if (download_status == 1 || download_status == 2) {
                del_tst();
                del_tst_progress();
                del_theme();
                del_fav();
                del_errors();
                }
            else if (download_status == 3) {
                del_tst();
                del_theme();

            }
            // st = 1 marks the download as in progress; only a completed ParseTask resets it to 0.
            db = databaseHelper.open();
            ContentValues cv = new ContentValues();
            cv.put("st", 1);

            db.update("accredit", cv, "_id = ?", new String[]{p_id});

            db.close();

            new ParseTask().execute();
        }
    }

    /**
     * Runs only when the server's del_error flag is 1, deleting this pack's rows in err_progress
     * through dh2.
     */
    private void del_errors() {
        if (del_error_tracker == 1) {
            db2 = dh2.open();
            db2.delete("err_progress", "p_id = ?", new String[]{String.valueOf(p_id)});
            db2.close();
        }
    }

    private void del_fav() {
        if (del_fav_tracker == 1) {
            db2 = dh2.open();
            db2.delete("fav", "p_id = ?", new String[]{String.valueOf(p_id)});
            db2.close();
        }
    }

    /**
     * Clears both tst_progress and resume for this pack; resume keys the pack by a column named
     * pid rather than p_id.
     */
    private void del_tst_progress() {
        if (del_tst_progress_tracker == 1) {
            db2 = dh2.open();
            db2.delete("tst_progress", "p_id = ?", new String[]{String.valueOf(p_id)});
            db2.delete("resume", "pid = ?", new String[]{String.valueOf(p_id)});
            db2.close();
        }
    }

    /**
     * Image files are removed before the quests rows, because their ids come from those rows.
     * Paths join the files-dir path and "p" with no separator, so id 42 maps to a sibling file
     * such as .../filesp42.png next to the files directory.
     */
    private void del_tst() {
        db = databaseHelper.open();
        String id;
        userCursor = db.rawQuery("SELECT _id FROM quests WHERE p_id=? AND type=2", new String[]{p_id});
        while (userCursor.moveToNext()) { // If 2 then image
            id = userCursor.getString(0);
            File file = new File(context.getFilesDir().getPath()+ "p" + id + ".png");
            // Ids that fail the directory check are skipped, and so are files that do not exist.
            if (isImageFileInBase(id) && file.exists())
                file.delete();
            };
        userCursor.close();
        db.delete("quests", "p_id = ?", new String[]{String.valueOf(p_id)});
        db.close();
    }

    /**
     * Resolves the canonical parents of the bare "p" prefix and of the image path, and returns
     * true only when they match. Example: id 42 gives two paths in the same directory, so true; an
     * id containing a separator, such as 1/x, lands one level deeper and gives false. An
     * IOException also gives false.
     */
    private boolean isImageFileInBase(String id) {
        try {
            File base = new File(context.getFilesDir().getPath() + "p").getCanonicalFile().getParentFile();
            File image = new File(context.getFilesDir().getPath() + "p" + id + ".png").getCanonicalFile();
            return base != null && base.equals(image.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    private void del_theme() {
        if (del_theme_tracker == 1) {
            db = databaseHelper.open();
            db.delete("theme", "p_id = ?", new String[]{String.valueOf(p_id)});
            db.close();
        }
    }


    /**
     * Reads the local version and status, asks the tracker about this pack and turns the answer
     * into labels, download_status and the button lock.
     */
    private class CheckTracker extends AsyncTask<Void, Void, String> {

        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String resultJson = "";

        @Override
        protected String doInBackground(Void... params) {
            try {
                db = databaseHelper.open();

                userCursor = db.rawQuery("SELECT * FROM accredit WHERE _id = ?", new String[]{p_id});

                userCursor.moveToFirst();

                // Columns are read by position: index 8 as status and index 4 as version. If no
                // row has this _id, moveToFirst fails and getInt throws. resultJson then stays
                // empty, and onPostExecute shows the no-connection message.
                status_db = userCursor.getInt(8);
                ver_db = userCursor.getInt(4);

                userCursor.close();

                db.close();
                // Sends the local version, the pack id and the creation timestamp as query
                // parameters.
                URL url = new URL("http://quizserver.example/tracker_tst.php?ver="+ver_db+"&p="+p_id+"&s="+millis);


                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();


                InputStream inputStream = urlConnection.getInputStream();

                StringBuffer buffer = new StringBuffer();

                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                // readLine drops line breaks, so the body is joined into one string, which is fine
                // for JSON.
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

        @Override
        protected void onPostExecute(String strJson) {
            super.onPostExecute(strJson);


            try {
                // An empty body from a failed request throws JSONException here, and non-numeric
                // flags throw NumberFormatException; both land in the catch below.
                JSONObject dataJsonObj = new JSONObject(strJson);


                year = dataJsonObj.getString("year");
                Myear_label.setText("Год: "+year);

                String size = dataJsonObj.getString("size");
                Msize_label.setText("Размер: "+size+"Мб");
                String actual = dataJsonObj.getString("actual");
                Mactual_label.setText("Актуальность: "+actual);
                String description = dataJsonObj.getString("description");
                Mdescription_label.setText("Примечания: "+description);

                // The server sends numbers as strings, so each one is parsed explicitly.
                status_tracker = Integer.parseInt(dataJsonObj.getString("status"));
                t_id_tracker = Integer.parseInt(dataJsonObj.getString("t_id"));
                ver_tracker = Integer.parseInt(dataJsonObj.getString("ver"));
                del_tst_progress_tracker = Integer.parseInt(dataJsonObj.getString("del_tst"));
                del_fav_tracker = Integer.parseInt(dataJsonObj.getString("del_fav"));
                del_error_tracker = Integer.parseInt(dataJsonObj.getString("del_error"));
                del_theme_tracker = Integer.parseInt(dataJsonObj.getString("del_theme"));

                // The first matching branch wins. Example: ver_db 3 with ver_tracker 3 and status
                // 0 shows Установлено and locks; ver_tracker 4 gives Обновить (2); status 1 gives
                // 3 whatever the versions; ver_db 0 gives 1. A server version below a nonzero
                // local one also falls to the last branch, a fresh install.
                if (ver_db > 0 && ver_tracker == ver_db && status_db != 1) {
                    Mdownload_btn.setText("Установлено!");
                    status_btn_block = 1;}
                else if (ver_db > 0 && ver_tracker > ver_db && status_db != 1) {
                    Mdownload_btn.setText("Обновить!");
                    download_status = 2;
                }
                else if (status_db == 1) {
                    Mdownload_btn.setText("Загрузить");
                    download_status = 3;
                }
                else {
                    Mdownload_btn.setText("Загрузить");
                    download_status = 1;
                }

                // Any nonzero server status overrides the choice above and locks the button. Codes
                // 2 and 4 also show an explanation; other codes show only Недоступно.
                if (status_tracker != 0) {
                    status_btn_block = 1;
                    if (status_tracker == 1) {
                        Mdownload_btn.setText("Недоступно");
                    } else if (status_tracker == 2) {
                        Mdownload_btn.setText("Недоступно");
                        err_label.setVisibility(View.VISIBLE);
                        err_label.setText("Материала нет на сервере.  Возможно, он официально не опубликован, или мы его еще не добавили.");
                    } else if (status_tracker == 4) {
                        Mdownload_btn.setText("Временно недоступно");
                        err_label.setVisibility(View.VISIBLE);
                        err_label.setText("В настоящий момент, мы вносим изменения в материал на сервере.");
                    } else Mdownload_btn.setText("Недоступно");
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

    /**
     * Downloads the pack's questions and images, reports progress on the button and stores the new
     * version and range. It then creates the theme blocks on the UI thread.
     */
    private class ParseTask extends AsyncTask<Void, Integer, Void> {

        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String resultJson = "";


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Mdownload_btn.setText("Установка соединения...");

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                URL url = new URL("http://quizserver.example/load.php?p="+p_id+"&s="+millis);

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

                JSONObject dataJsonObj = new JSONObject(resultJson);
                // onProgressUpdate reads progress calls by their order: this first one carries the
                // question count, the next one the first question's _id, and the rest the running
                // counter.
                publishProgress(h_dwnl = dataJsonObj.getJSONObject("quests").names().length());
                int counter = 0;

                for (int i = 0; i < dataJsonObj.getJSONObject("quests").names().length(); i++) {
                    // Rows are looked up by keys "1" to n, so the keys must run without gaps; a
                    // missing key throws and ends the download. Fields are split on "~" as _id,
                    // p_id, t_id, type, quest and answers.
                    String row = dataJsonObj.getJSONObject("quests").getString(""+(i+1));
                    // split drops trailing empty strings, so a row whose answers field is empty
                    // has five parts and the my_data[5] read throws.
                    String[] my_data = row.split("~");

                    if (counter == 0) {
                        // Sent only for the first row; first_q_tracker is also set here, on the
                        // background thread.
                        publishProgress(first_q_tracker = Integer.parseInt(my_data[0]));
                    }

                    // The database is opened and closed once per row.
                    db = databaseHelper.open();

                    //Form work
                    ContentValues cv = new ContentValues();
                    cv.put("_id", my_data[0]);
                    cv.put("p_id", my_data[1]);
                    cv.put("t_id", my_data[2]);
                    cv.put("type", my_data[3]);
                    cv.put("quest", my_data[4]);
                    cv.put("answers", my_data[5]);

                    db.insert("quests", null, cv);

                    db.close();
                    //End Form work
                    //----------------------------


                    //download image

                    if (Objects.equals(my_data[3], "2") && isImageFileInBase(my_data[0]))  {
                        InputStream myInput = null;
                        OutputStream myOutput = null;
                        try {
                            // The remote .jpg bytes are copied unchanged into a file named .png.
                            // An existing file is kept and not rewritten.
                            String urldisplay = ("http://quizserver.example/images/drawable/p" + my_data[0] + ".jpg");
                            myInput = new URL(urldisplay).openStream();
                            if (!new File(context.getFilesDir().getPath() + "p" + my_data[0] + ".png").exists()) {
                                String outFileName = context.getFilesDir().getPath() + "p" + my_data[0] + ".png";
                                myOutput = new FileOutputStream(outFileName);
                                byte[] buffer2 = new byte[1024];
                                int length;
                                while ((length = myInput.read(buffer2)) > 0) {
                                    myOutput.write(buffer2, 0, length);
                                }
                                myOutput.flush();
                            }
                        } catch (FileNotFoundException e) {
                            // A missing remote image (FileNotFoundException) skips only that
                            // image; any other IOException reaches the outer catch and aborts the
                            // rest of the download.
                            e.printStackTrace();
                        } finally {
                            if (myInput != null) myInput.close();
                            if (myOutput != null) myOutput.close();
                        }
                    }

                    counter = counter + 1;
                    publishProgress(counter);
                }

                // Written only after all rows succeed: st goes back to 0 to mark completion, and
                // year comes from CheckTracker. Example: first id 500 and 250 questions store f_vp
                // 500 and l_vp 750, one past the last id when ids are consecutive.
                db = databaseHelper.open();
                ContentValues cv = new ContentValues();
                cv.put("st", 0);
                cv.put("ver", ver_tracker);
                cv.put("year", year);
                cv.put("f_vp", first_q_tracker);
                cv.put("l_vp", (first_q_tracker+h_dwnl));
                db.update("accredit", cv, "_id = ?", new String[]{p_id});
                db.close();

            } catch (Exception e) {
                e.printStackTrace();
                db.close();
                // Rows inserted before the failure remain, and st stays at the 1 set by load_f.
                connect_status = 1;
            } finally {
                if (urlConnection != null) urlConnection.disconnect();
            }

            return null;
        }

        /**
         * Builds theme rows in steps of 100 over the question count. Example: 250 questions from
         * id 500 with t_id_tracker 10 give themes 10 (500–598), 11 (599–698) and 12 (699–749). The
         * first block spans 99 ids, later ones 100.
         */
        @Override
        protected void onPostExecute(Void strJson) {
            super.onPostExecute(strJson);
            if (connect_status == 1) { // the download broke off: no blocks are made and st stays 1
                Mdownload_btn.setText("Нет соединения");
                err_label.setVisibility(View.VISIBLE);
                err_label.setText("Не удалось подключиться к серверу. Проверьте интернет-подключение или повторите попытку позже.");
                return;
            }
            int l_vp_theme = 0;
            String name_start;
            int f_vp_theme = 0;
            int step_name = 0;
            int t_id_start = t_id_tracker;
            while (step_name <= h_dwnl) {
                if (step_name==0) {
                    name_start = "Вопросы "+"1"+" - "+99;
                    f_vp_theme = first_q_tracker;
                    l_vp_theme = (first_q_tracker+98);
                }
                else if(step_name + 99 <= h_dwnl) {
                    t_id_start = t_id_start + 1;
                    name_start = "Вопросы "+step_name+" - "+(step_name+99);
                    f_vp_theme = l_vp_theme+1;
                    l_vp_theme = (f_vp_theme+99);
                }
                else {
                    t_id_start = t_id_start + 1;
                    name_start = "Вопросы "+step_name+" - "+(h_dwnl);
                    f_vp_theme = l_vp_theme+1;
                    l_vp_theme = ((first_q_tracker+h_dwnl)-1);
                }
                db = databaseHelper.open();
                //Form work
                ContentValues cv = new ContentValues();
                cv.put("_id", t_id_start);
                cv.put("p_id", p_id);
                cv.put("t_name", name_start);
                cv.put("k_vopr", 0);
                cv.put("f_vopr", f_vp_theme);
                cv.put("l_vopr", l_vp_theme);

                db.insert("theme", null, cv);

                db.close();
                //End Form work
                //----------------------------

                step_name = step_name+100;

            }
            Mdownload_btn.setText("Установлено");
        }
        /**
         * Uses h as a phase counter. The first update sets the total and shows 0/n, the second
         * stores the first id without changing the text, and every later one shows counter/n.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (h==0) {
                h = h + 1;
                h_dwnl = values[0];
                Mdownload_btn.setText("0/"+h_dwnl);
            }
            else if(h==1) {
                h = h + 1;
                first_q_tracker = values[0];

            }
            else {
                Mdownload_btn.setText(values[0]+"/"+h_dwnl);
            }
        }
    }
}
