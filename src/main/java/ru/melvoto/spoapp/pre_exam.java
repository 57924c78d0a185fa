/*
 * Shows the exam menu for one question set and starts one of three exam modes: a training run, a
 * theme exam or an errors exam. onCreate splits the incoming "p_id" extra into the set id and its
 * first and last question ids, sets the title and optionally applies a dark palette. Each start
 * handler records its mode in mode_exam, checks the prerequisites in the database and the stored
 * pay status, and looks for a saved attempt in the resume table. If one exists, resum_agree asks
 * whether to continue, and mode_exam picks which activity its buttons launch. Every launch passes
 * a pipe-separated key.
 */
package ru.melvoto.spoapp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class pre_exam extends Activity {

    private SharedPreferences sPref;
    private SharedPreferences namePref;
    private DH2 dh2;
    private SQLiteDatabase database;
    private Cursor userDH2;
    /**
     * Holds the saved-attempt count from the latest resume query; a value above zero opens the
     * continue dialog, whose buttons then set it to 0 or 1.
     */
    private int status_resume = 0;
    /**
     * 1 is training, 2 is theme exam, 3 is errors exam; each start handler sets it before it can
     * call resum_agree, whose buttons branch on it.
     */
    private int mode_exam = 0;
    /**
     * Read once in onCreate and defaults to ""; only the exact value "1" selects the dark palette
     * and the dark dialog style.
     */
    private String savedText_dark;
    /**
     * Read in onResume; an empty value sends the theme and errors modes to Addons instead of
     * starting them.
     */
    private String savedText;

    private TextView mTolText;
    private Context context;
    private Button mlech_btn;
    private Button mlech_btn_exam_error;
    private Button mbutton_exam_theme;
    private TextView mtextViewExam;
    private TextView mtextView2;
    private View mview;
    private View mview2;
    private View mview3;
    private View mview4;
    private View mview5;
    private View msubTLB;
    private ConstraintLayout mid_pre_exam;
    private String p_id;
    private String barTitle, FQ, LQ;
    private String[] datakey;
    private int dark_theme = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_exam);

        Intent i = getIntent();
        p_id= i.getExtras().getString("p_id");

        // The "p_id" extra is "id|FQ|LQ", FQ and LQ being the first and last question id. The pipe
        // is escaped because split takes a regex and a bare "|" would split between every
        // character. For example, "12|1|50" gives ["12","1","50"]. Fewer than three parts throws
        // ArrayIndexOutOfBoundsException.
        datakey=p_id.split("\\|");

        p_id=datakey[0];
        FQ=datakey[1];
        LQ=datakey[2];

        mTolText = findViewById(R.id.tol5);

        context = this;

        View view = findViewById(R.id.include5);
        ImageButton mImageButton = (ImageButton) view.findViewById(R.id.back);
        mImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        dh2 = new DH2(getApplicationContext());
        namePref = getSharedPreferences("namePref_data", MODE_PRIVATE);
        // Defaults to "", which leaves the title as just a line break followed by "Экзамен".
        String savedText2=namePref.getString("data", "");
        mTolText.setText(savedText2 +"\nЭкзамен");
        // Sent as the fourth pipe-separated field of the training key, so it must not contain "|".
        barTitle="Экзамен";

        // ТЁМНАЯ ТЕМА
        SharedPreferences sp = getSharedPreferences("BTN_OFF_DARK", MODE_PRIVATE);
        savedText_dark= sp.getString("status", "");
        // The widgets below are looked up only in this branch, so these fields stay null in the
        // light theme and are not used elsewhere.
        if(savedText_dark.equals("1")){

            int DARK_BAR = ContextCompat.getColor(context, R.color.DARK_BAR);
            int DARK_BODY = ContextCompat.getColor(context, R.color.DARK_BODY);

            view.setBackgroundColor(DARK_BAR);
            mid_pre_exam = (ConstraintLayout)findViewById(R.id.lalaka2890);
            mid_pre_exam.setBackgroundColor(DARK_BODY);
            mTolText.setTextColor(Color.WHITE);

            msubTLB = findViewById(R.id.subTLB);
            mview = findViewById(R.id.view13);
            mview2 = findViewById(R.id.view13_pay);
            mview3 = findViewById(R.id.view133);
            mview4 = findViewById(R.id.view17);
            mview5 = findViewById(R.id.view12);

            msubTLB.setBackgroundColor(Color.BLACK);
            mview.setBackgroundColor(Color.DKGRAY);
            mview2.setBackgroundColor(Color.DKGRAY);
            mview3.setBackgroundColor(Color.DKGRAY);
            mview4.setBackgroundColor(Color.DKGRAY);
            mview5.setBackgroundColor(Color.DKGRAY);

            mtextView2= findViewById(R.id.textView2);
            mlech_btn= findViewById(R.id.lech_btn);
            mlech_btn_exam_error= findViewById(R.id.lech_btn_exam_error);
            mbutton_exam_theme= findViewById(R.id.button_exam_theme);
            mtextViewExam = findViewById(R.id.textViewExam);

            mtextViewExam.setTextColor(Color.WHITE);
            mlech_btn.setTextColor(Color.WHITE);
            mlech_btn_exam_error.setTextColor(Color.WHITE);
            mbutton_exam_theme.setTextColor(Color.WHITE);
            mtextView2.setTextColor(Color.WHITE);

            mlech_btn.setBackground(getResources().getDrawable(R.drawable.mybutton3_dark));
            mlech_btn_exam_error.setBackground(getResources().getDrawable(R.drawable.mybutton3_dark));
            mbutton_exam_theme.setBackground(getResources().getDrawable(R.drawable.mybutton3_dark));

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on each resume rather than once in onCreate, so a status changed while Addons
        // was in front is seen by the next button press.
        sPref = getSharedPreferences("MyPay1Test", MODE_PRIVATE);
        savedText = sPref.getString("pay1_status", "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes this activity, and the item is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts a training run with no prerequisite check; it only checks the resume table for a
     * saved attempt.
     */
    public void onStartExam(View view){

        mode_exam=1;

        // Проверка резюме
        database = dh2.open();
        // COUNT(*) always returns exactly one row, so moveToFirst and getInt(0) need no empty
        // check; the trailing null is the CancellationSignal argument. Rows with regume 3 and tid
        // 0 mark a saved attempt for this mode.
        userDH2 = database.rawQuery("SELECT COUNT(*) FROM resume WHERE pid = ? AND regume = 3 AND tid = 0;", new String[]{p_id}, null);
        userDH2.moveToFirst();
        status_resume = userDH2.getInt(0);
        userDH2.close();
        database.close();

        if(status_resume>0){
            resum_agree();
        }
        else{
            Intent intent2 = new Intent(this, Trening.class);
            // Trailing field 0 asks for a fresh attempt, as the dialog's "Начать заново" button
            // does; "Продолжить" sends 1 instead.
            intent2.putExtra("key", p_id + "|" + FQ + "|" + LQ+"|"+barTitle+"|0|3|0");
            startActivity(intent2);
        }
    }

    public void onStartExamError(View view) {
        int count_err;

        // Set before any branch, so resum_agree falls through to its ExamErrors case.
        mode_exam=3;

        // Without a stored pay status the mode is not started; the user is sent to Addons instead.
        if (!savedText.equals("")) {
            // Проверка ошибок
            database = dh2.open();
            // Each query opens and closes its own connection and cursor, and the next query
            // reopens it.
            userDH2 = database.rawQuery("SELECT COUNT(*) FROM err_progress WHERE p_id = ?", new String[]{p_id});
            userDH2.moveToFirst();
            count_err = userDH2.getInt(0);
            userDH2.close();
            database.close();

            // Greater than 59 means at least 60 rows, matching the toast: 59 rows shows the
            // message, 60 proceeds.
            if (count_err > 59) {

                // Проверка резюме
                database = dh2.open();
                // Same resume check as training, but with regume 6 for the errors mode.
                userDH2 = database.rawQuery("SELECT COUNT(*) FROM resume WHERE pid = ? AND regume = 6 AND tid = 0;", new String[]{p_id}, null);
                userDH2.moveToFirst();
                status_resume = userDH2.getInt(0);
                userDH2.close();
                database.close();

                if(status_resume>0){
                    resum_agree();
                }
                else{
                    Intent intent2 = new Intent(this, ExamErrors.class);
                    // Key is id|FQ|LQ plus a final 0 for a new attempt; continuing sends 1 in that
                    // place.
                    intent2.putExtra("key", p_id + "|" + FQ + "|" + LQ+"|0");
                    startActivity(intent2);
                }

            } else {
                Toast error_mes=Toast.makeText(context, "Запуск невозможен! \nНедостаточно вопросов (минимум 60)", Toast.LENGTH_LONG);
                error_mes.show();
            }
        }
        else {
            Intent intent2 = new Intent(this, Addons.class);
            // Uses the extra name "p_id", the same name this activity reads, with 3 appended as a
            // fourth field.
            intent2.putExtra("p_id", p_id + "|" + FQ + "|" + LQ+"|3");
            startActivity(intent2);
        }

    }

    public void onStartExamTheme(View view) {
        int count_tst;
        // Theme mode needs at least one row in tst_progress for this set, rather than the 60 error
        // rows the errors mode needs.
        mode_exam=2;

        if (!savedText.equals("")) {
            // Проверка тестовых блоков (>0)
            database = dh2.open();
            userDH2 = database.rawQuery("SELECT COUNT(*) FROM tst_progress WHERE p_id = ?", new String[]{p_id});
            userDH2.moveToFirst();
            count_tst = userDH2.getInt(0);
            userDH2.close();
            database.close();
            // A count of 0 shows the toast and starts nothing.
            if (count_tst > 0) {

                // Проверка резюме
                database = dh2.open();
                // Theme mode uses regume 5 in the resume table.
                userDH2 = database.rawQuery("SELECT COUNT(*) FROM resume WHERE pid = ? AND regume = 5 AND tid = 0;", new String[]{p_id}, null);
                userDH2.moveToFirst();
                status_resume = userDH2.getInt(0);
                userDH2.close();
                database.close();

                if(status_resume>0){
                    resum_agree();
                }
                else{
                    Intent intent2 = new Intent(this, ExamTheme.class);
                    intent2.putExtra("key", p_id + "|" + FQ + "|" + LQ+"|0");
                    startActivity(intent2);
                }

            } else {
                Toast error_mes = Toast.makeText(context, "Запуск невозможен! \nМинимум один блок должен быть пройден", Toast.LENGTH_LONG);
                error_mes.show();
            }
        }
        else {
            Intent intent2 = new Intent(this, Addons.class);
            intent2.putExtra("p_id", p_id + "|" + FQ + "|" + LQ+"|3");
            startActivity(intent2);
        }
    }

    /**
     * Called only from the three start handlers after they find a saved attempt, so mode_exam is
     * already 1, 2 or 3.
     */
    public void resum_agree() {
        context = this;
        AlertDialog.Builder ad;

        // The dark style is chosen only when the stored flag is "1"; otherwise the default dialog
        // style is used.
        if(savedText_dark.equals("1")){
            ad = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        }
        else{
            ad = new AlertDialog.Builder(context);
        }

        ad.setTitle("Есть сохранения");
        ad.setMessage("Продолжить сохраненную попытку?");
        // The positive button starts over and sends 0 as the last key field; the negative button
        // continues and sends 1. All other key fields match the direct launches.
        ad.setPositiveButton("Начать заново", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                status_resume = 0;
                if (mode_exam == 1) {
                    Intent intent1 = new Intent(pre_exam.this, Trening.class);
                    intent1.putExtra("key", p_id + "|" + FQ + "|" + LQ+"|"+barTitle+"|0|3|0");
                    startActivity(intent1);
                } else if (mode_exam == 2) {
                    Intent intent2 = new Intent(pre_exam.this, ExamTheme.class);
                    intent2.putExtra("key", p_id + "|" + FQ + "|" + LQ+"|0");
                    startActivity(intent2);
                } else {
                    Intent intent3 = new Intent(pre_exam.this, ExamErrors.class);
                    intent3.putExtra("key", p_id + "|" + FQ + "|" + LQ+"|0");
                    startActivity(intent3);
                }
            }
        });
        ad.setNegativeButton("Продолжить", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                status_resume = 1;
                if (mode_exam == 1) {
                    Intent intent1 = new Intent(pre_exam.this, Trening.class);
                    // Identical to the fresh training key except the final field is 1.
                    intent1.putExtra("key", p_id + "|" + FQ + "|" + LQ+"|"+barTitle+"|0|3|1");
                    startActivity(intent1);
                } else if (mode_exam == 2) {
                    Intent intent2 = new Intent(pre_exam.this, ExamTheme.class);
                    intent2.putExtra("key", p_id + "|" + FQ + "|" + LQ + "|1");
                    startActivity(intent2);
                } else {
                    Intent intent3 = new Intent(pre_exam.this, ExamErrors.class);
                    intent3.putExtra("key", p_id + "|" + FQ + "|" + LQ + "|1");
                    startActivity(intent3);
                }
            }
        });
        // show() returns at once; the chosen activity starts only from a button callback, and
        // dismissing the dialog launches nothing.
        ad.show();
    }
}
