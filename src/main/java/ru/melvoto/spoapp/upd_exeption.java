/*
 * A screen that flags questions as excluded, after first checking that the server answers.
 * onCreate reads the p_id extra, sets the title text and the optional dark colours, then starts
 * CheckTracker. The button stays usable only if CheckTracker's reply parses as JSON. Pressing it
 * runs load_f, which starts ParseTask: the task fetches question ids for p_id and sets type to 7
 * on each matching row of the quests table, showing progress on the button. Both tasks share
 * connect_status, status_btn_block and millis with the activity, and status_btn_block lets at most
 * one ParseTask start.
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class upd_exeption extends Activity {
    private static final String TAG = "MyApp";
    Context context = this;
    /**
     * Holds the p_id extra split on "|"; only the first piece is used, as p_id.
     */
    String[] datakey;
    private ConstraintLayout mupd_ex_id;
    private View msubTLB;
    private View mview13;
    TextView Mgen_label;

    private SharedPreferences namePref;

    String user;
    int download_status = 0;
    private Button Mdownload_btn;
    ProgressBar load_indicator;
    ScrollView scroll_view_4;
    int connect_status = 0;

    int dark_theme = 1;

    /**
     * 0 lets load_f start a sync. It is set to 1 when a sync starts or when CheckTracker fails,
     * and it is never reset, so the button starts at most one sync for each instance of the
     * screen.
     */
    int status_btn_block = 0;

    TextView Mdescription_label;

    /**
     * Total question count, used as the denominator in the button text; it is set only by the
     * first progress update.
     */
    private int h_dwnl = 0;
    /**
     * Tells which kind of progress update comes next: 0 for the total, 1 for the first question
     * id, then running counts. It lives on the activity, not the task, and is never reset.
     */
    private int progressStep = 0;

    int status_tracker;
    String p_id;

    DatabaseHelper databaseHelper;
    SQLiteDatabase db;
    Cursor userCursor;

    TextView err_label;

    private int first_q_tracker = 0;

    /**
     * Captured once in onCreate and sent as the s parameter of both requests, so both carry the
     * same value.
     */
    long millis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upd_exeption);
        Mgen_label = (TextView)findViewById(R.id.gen_label);
        Mdownload_btn = (Button)findViewById(R.id.download_btn);
        load_indicator = (ProgressBar)findViewById(R.id.progressBar3);
        scroll_view_4 = (ScrollView)findViewById(R.id.scrollView4);
        err_label = (TextView) findViewById(R.id.err_lbl);

        final TextView mTolText = (TextView)findViewById(R.id.tol4);

        // The extras must exist and hold a "p_id" string, or onCreate throws. For example,
        // "12|abc" gives p_id "12", and a value without "|" is used whole.
        user = getIntent().getExtras().getString("p_id");
        datakey = user.split("\\|");
        p_id = datakey[0];
        namePref = getSharedPreferences("namePref_data", MODE_PRIVATE);
        String savedText2 = namePref.getString("data","");
        mTolText.setText(savedText2);
        // Titles longer than 18 characters drop to text size 18.
        if(savedText2.length()>18){
            mTolText.setTextSize(18);
        }

        View includeView = findViewById(R.id.include3);
        ImageButton backButton = (ImageButton)includeView.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        SharedPreferences mSettings_2;
        mSettings_2 = getSharedPreferences("BTN_OFF_DARK", Context.MODE_PRIVATE);

        // Dark colours apply only when "status" is exactly "1"; a missing preference reads as ""
        // and keeps the layout's own colours.
        if(mSettings_2.getString("status", "").equals("1")){
            int DARK_BAR = ContextCompat.getColor(context, R.color.DARK_BAR);
            int DARK_BODY = ContextCompat.getColor(context, R.color.DARK_BODY);
            includeView.setBackgroundColor(DARK_BAR);
            mTolText.setTextColor(Color.WHITE);

            mupd_ex_id = (ConstraintLayout)findViewById(R.id.upd_ex_id);
            mupd_ex_id.setBackgroundColor(DARK_BODY);

            msubTLB = findViewById(R.id.subTLB);
            msubTLB.setBackgroundColor(Color.BLACK);
            Mdownload_btn.setTextColor(Color.WHITE);
            Mdownload_btn.setBackground(getResources().getDrawable(R.drawable.mybutton3_dark));

            err_label.setTextColor(Color.WHITE);

            mview13 = findViewById(R.id.view13);
            mview13.setBackgroundColor(Color.DKGRAY);
            Mgen_label.setTextColor(Color.WHITE);

        }

        Date date = new Date();
        millis = date.getTime();

        databaseHelper = new DatabaseHelper(getApplicationContext());

        // Its result decides whether the button offers a sync or shows the connection failure.
        new CheckTracker().execute();

    }

    @Override
    public void onResume(){
        super.onResume();

    }

    /**
     * The flag is set before the task starts, so taps that come while it is connecting or after it
     * has finished do nothing.
     */
    public void load_f(View view){
        if(status_btn_block == 0) {
            status_btn_block = 1;
            Mdownload_btn.setText("Подготовка...");
            new ParseTask().execute();
        }
    }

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

                URL url = new URL("http://quiz-server.example/load_ex.php?p=" + p_id + "&s=" + millis);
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

                // The reply must hold an object "quests_ex" whose keys run "1" to "n", each
                // mapping to a question _id; a gap in that run throws and takes the failure path.
                JSONObject dataJsonObj = new JSONObject(resultJson);

                int c = 0;
                // The first value published is the count n, sent before any row changes.
                publishProgress(dataJsonObj.getJSONObject("quests_ex").names().length());
                for(int i=0;i<dataJsonObj.getJSONObject("quests_ex").names().length();i++) {
                        String quest_id = dataJsonObj.getJSONObject("quests_ex").getString(""+(i+1));
                        // Only on the first pass is the first question id published;
                        // onProgressUpdate stores it in first_q_tracker and does not show it.
                        if (c == 0) {
                            publishProgress(Integer.parseInt(quest_id));
                        }
                        // Each row opens and closes the database on its own. An id that matches no
                        // row changes nothing but still counts as progress, and rows updated
                        // before a later failure stay updated.
                        db = databaseHelper.open();

                        ContentValues cv = new ContentValues();
                        cv.put("type",7);
                        db.update("quests", cv, "_id=?", new String[]{quest_id});

                        db.close();
                        // Trace for three ids 42, 7, 9: the task publishes 3, 42, 1, 2, 3, so the
                        // button reads "0/3", then "1/3", "2/3" and "3/3".
                        publishProgress(c + 1);
                        c++;
                }

            } catch (Exception e) {
                // Every failure ends up here, including an empty quests_ex, where names() returns
                // null. onPostExecute then shows the failure instead of the synchronised text.
                e.printStackTrace();
                connect_status = 1;
            } finally {
                if (urlConnection != null) urlConnection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Only a failing task sets connect_status, so any failure during the sync reaches this
            // branch.
            if (connect_status == 1) {
                Mdownload_btn.setText("Нет соединения");
                err_label.setVisibility(View.VISIBLE);
                err_label.setText("Не удалось подключиться к серверу. Проверьте интернет-подключение или повторите попытку позже.");
                return;
            }
                Mdownload_btn.setText("Синхронизировано");
                err_label.setVisibility(View.VISIBLE);
                err_label.setText("Исключенные вопросы отмечены, отключить их можно в настройках.");
        }

        // First update carries the total count, second the first question id, the rest the progress.
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (progressStep == 0) {
                progressStep += 1;
                h_dwnl = values[0];
                Mdownload_btn.setText("0/"+h_dwnl);
            } else if (progressStep == 1) {
                progressStep += 1;
                first_q_tracker = values[0];
            } else  {
                    Mdownload_btn.setText(values[0]+"/"+h_dwnl);
            }
        }
    }

    private class CheckTracker extends AsyncTask<Void, Void, String> {
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String resultJson = "";

        @Override
        protected String doInBackground(Void... params) {
            try {
                // p is always 1 here, whatever p_id holds; only whether the reply parses as JSON
                // is used.
                URL url = new URL("http://quiz-server.example/tracker_tst.php?ver=1&p="+1+"&s="+millis);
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
            // After a failure resultJson is still "", which makes the JSON check in onPostExecute
            // fail.
            return resultJson;
        }

        @Override
        protected void onPostExecute(String strJson) {
            super.onPostExecute(strJson);

            try {
                // The object is built only to test that the reply is JSON; its contents are
                // discarded.
                new JSONObject(strJson);

                Mdownload_btn.setText("Синхронизировать");
                download_status = 1;
                load_indicator.setVisibility(View.INVISIBLE);
                scroll_view_4.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
                // A failure to connect and a reply that arrives but isn't JSON both show the
                // failure.
                load_indicator.setVisibility(View.INVISIBLE);
                scroll_view_4.setVisibility(View.VISIBLE);
                // Setting the flag here makes load_f ignore every later press on this screen.
                status_btn_block = 1;
                Mdownload_btn.setText("Нет соединения");
                err_label.setVisibility(View.VISIBLE);
                err_label.setText("Не удалось подключиться к серверу. Проверьте интернет-подключение или повторите попытку позже.");
            }
        }
    }
}
