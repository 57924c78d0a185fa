/*
 * Shows the start screen for one topic of a block and launches its training, control, question and
 * error modes. onCreate splits the pipe-delimited "key" extra into p_id, FQ, LQ, topic title and
 * tid, applies the dark theme when that preference is on, and creates DH2. Before starting
 * training, control or error training it counts saved rows in the resume table for this pid, tid
 * and mode, and lets resum_agree ask whether to continue. The star button toggles a tst_progress
 * row keyed by tid. onResume re-reads that row and recounts err_progress rows in FQ..LQ to enable
 * the errors button. Every database method opens its own DH2 connection and closes it before
 * returning.
 */
package ru.melvoto.spoapp;

import android.app.Activity;
import android.content.ContentValues;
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

public class StartTrening extends Activity {
    private TextView mtextView2;
    private Button mErrST_btn;

    private ImageButton btnFStar;

    SQLiteDatabase db2;
    DH2 dh2;
    Cursor userDH2;

    /**
     * 1 while the topic has a tst_progress row, 0 otherwise; onResume sets it from the database
     * and add flips it.
     */
    int status_s = 0;
    int tid_i;
    /**
     * Filled by selFav with "|p<id>p|" markers; onResume searches it for the current tid.
     */
    String success = "";
    /**
     * The "key" extra split on '|': index 0 p_id, 1 FQ, 2 LQ, 3 topic title, 4 tid.
     */
    String datakey[];
    String user;
    String FQ;
    String LQ;
    String p_id;
    String BAR_title;
    String BAR_titleQ;
    String tid;
    int FQ_i;

    Context context = this;

    private TextView mTolText;
    private ConstraintLayout mid_start_tren;
    private View msubTLB;
    private View mview;
    private View mview2;
    private View mview3;
    private View mview4;
    private View mview5;

    private Button mlech_btn;
    private Button mped_btn;
    private Button mstomat_btn;

    private SharedPreferences sPref;
    private SharedPreferences sPref_dark;
    SharedPreferences namePref;

    private String savedText_dark;
    int dark_theme = 1;

    /**
     * Holds the saved-row count from the last lookup, then 0 (restart) or 1 (continue) once
     * resum_agree is answered; it becomes the last field passed to Trening.
     */
    int status_resume;
    int count_all;
    /**
     * Chooses where resum_agree goes next: 1 training, 2 control, and any other value (alert123
     * sets 3) goes to error training.
     */
    int regume_start = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_trening);

        // The extras must exist and the key must hold at least five '|'-separated fields, or the
        // lookups below throw.
        user = getIntent().getExtras().getString("key");
        // split takes a regex, so the pipe is escaped; for example "7|101|150|Heart|12" gives
        // ["7","101","150","Heart","12"].
        datakey = user.split("\\|");
        this.p_id = datakey[0];
        this.FQ = datakey[1];
        this.LQ = datakey[2];
        this.BAR_titleQ = datakey[3];
        this.tid = datakey[4];

        mTolText    = findViewById(R.id.tol4);
        mErrST_btn  = findViewById(R.id.ErrST_btn);

        // tid must be numeric or parseInt throws NumberFormatException; tid_i is the _id used for
        // tst_progress rows and in the marker match.
        tid_i = Integer.parseInt(tid);

        namePref = getSharedPreferences("namePref_data", MODE_PRIVATE);
        // The block title comes from shared preferences and defaults to empty; it is shown on the
        // line above the topic title.
        BAR_title = namePref.getString("data", "");

        mTolText.setText(BAR_title+'\n'+BAR_titleQ);

        // The button stays disabled until errCNT, run from onResume, finds at least one error row.
        mErrST_btn.setEnabled(false);

        View includeView = findViewById(R.id.include4);

        ImageButton backButton = (ImageButton) includeView.findViewById(R.id.back);

        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnFStar           = (ImageButton) findViewById(R.id.star);
        // This starting icon is temporary, because onResume replaces it to match the theme and the
        // saved star state.
        btnFStar.setImageResource(R.drawable.sucoff);
        ImageButton StarButton              = (ImageButton) includeView.findViewById(R.id.star);

        StarButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                add(v);
            }
        });

        sPref_dark = getSharedPreferences("BTN_OFF_DARK", MODE_PRIVATE);

        savedText_dark  = sPref_dark.getString("status", "");

        // The views in this block are looked up only here, so in the light theme mtextView2 and
        // the three subject buttons stay null.
        if(savedText_dark.equals("1")){
            int DARK_BAR  = ContextCompat.getColor(context, R.color.DARK_BAR);
            int DARK_BODY = ContextCompat.getColor(context, R.color.DARK_BODY);

            includeView.setBackgroundColor(DARK_BAR);
            mid_start_tren   = (ConstraintLayout) findViewById(R.id.id_start_tren);
            mid_start_tren.setBackgroundColor(DARK_BODY);
            mTolText.setTextColor(Color.WHITE);

            msubTLB          = findViewById(R.id.subTLB);
            mview            = findViewById(R.id.view);
            mview2           = findViewById(R.id.view2);
            mview3           = findViewById(R.id.view3);
            mview4           = findViewById(R.id.view4);
            mview5           = findViewById(R.id.view5);

            msubTLB.setBackgroundColor(Color.DKGRAY);
            mview.setBackgroundColor(Color.DKGRAY);
            mview2.setBackgroundColor(Color.DKGRAY);
            mview3.setBackgroundColor(Color.DKGRAY);
            mview4.setBackgroundColor(Color.DKGRAY);
            mview5.setBackgroundColor(Color.DKGRAY);

            mtextView2 = (TextView) findViewById(R.id.textView2);

            mlech_btn       = (Button) findViewById(R.id.lech_btn);
            mped_btn        = (Button) findViewById(R.id.ped_btn);
            mstomat_btn     = (Button) findViewById(R.id.stomat_btn);

            mlech_btn.setTextColor(Color.WHITE);
            mped_btn.setTextColor(Color.WHITE);
            mstomat_btn.setTextColor(Color.WHITE);
            mErrST_btn.setTextColor(Color.WHITE);
            mtextView2.setTextColor(Color.WHITE);
        }

        dh2 = new DH2(getApplicationContext());
        // The database is prepared once here, before any handler calls dh2.open().
        dh2.create_db();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            default:
                break;
        }
        // Home finishes the activity, and the item is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Counts saved training attempts (regume = 1) for this block and topic; if any exist the user
     * chooses in resum_agree, otherwise training starts with status_resume 0.
     */
    public void onStartTren(View view){

        db2 = dh2.open();
        userDH2 = db2.rawQuery("SELECT COUNT(*) FROM resume WHERE pid = " + this.p_id + " AND regume = 1 AND tid = " +tid+";", null, null);
        userDH2.moveToFirst();
        status_resume = userDH2.getInt(0);
        userDH2.close();
        db2.close();

        if(status_resume > 0){
            regume_start = 1;
            resum_agree();
        }else {
            status_resume = 0;
            startTrening();
        }


    }

    /**
     * Same as onStartTren but for control mode: it counts rows with regume = 2 and sets
     * regume_start to 2.
     */
    public void onStartControl(View view){

        db2 = dh2.open();
        userDH2 = db2.rawQuery("SELECT COUNT(*) FROM resume WHERE pid = " + this.p_id + " AND regume = 2 AND tid = " +tid+";", null, null);
        userDH2.moveToFirst();
        status_resume = userDH2.getInt(0);
        userDH2.close();
        db2.close();

        if(status_resume > 0){
            regume_start = 2;
            resum_agree();
        }else {
            status_resume = 0;
            startControl();
        }

    }
    private void startTrening(){
        Intent intent = new Intent(this, Trening.class);
        // The sixth field is the mode and the seventh the resume flag; for example, p_id 7, FQ
        // 101, LQ 150, title Heart, tid 12 on a fresh start gives "7|101|150|Heart|12|1|0".
        intent.putExtra("key", p_id+"|"+FQ+"|"+LQ+"|"+BAR_titleQ+"|"+tid+"|1|"+status_resume);
        startActivity(intent);

    }
    private void startControl(){

                Intent intent = new Intent(this, Trening.class);
                // Same layout as startTrening, but mode 2 tells Trening to run control.
                intent.putExtra("key", p_id+"|"+FQ+"|"+LQ+"|"+BAR_titleQ+"|"+tid+"|2|"+status_resume);
                startActivity(intent);
    }

    public void onStartQuest(View view){
        Intent intent = new Intent(this, TrenQuest.class);
        // TrenQuest gets only the five original fields, under the extra name "p_id" rather than
        // "key".
        intent.putExtra("p_id", p_id+"|"+FQ+"|"+LQ+"|"+BAR_titleQ+"|"+tid);
        startActivity(intent);
    }

    /**
     * Toggles the star: if starred, it deletes the tst_progress row whose _id is tid_i; otherwise
     * it inserts (_id tid_i, p_id, st 1). The icon is chosen by theme, and the connection is
     * closed on both paths.
     */
    public void add(View view){
        db2 = dh2.open();
        if(status_s == 1){

            db2.delete("tst_progress", "_id = ?", new String[] { String.valueOf(tid_i) });

            if(savedText_dark.equals("1")){
                btnFStar.setImageResource(R.drawable.sucoff_dark);
            }else {
                btnFStar.setImageResource(R.drawable.sucoff);
            }

            status_s = 0;
        }else {

            ContentValues cv = new ContentValues();
            cv.put("_id", tid_i);
            cv.put("p_id", p_id);
            cv.put("st", 1);

            db2.insert("tst_progress", null, cv);

            status_s = 1;
            if(savedText_dark.equals("1")){
                btnFStar.setImageResource(R.drawable.sucon_dark);
            }else {
                btnFStar.setImageResource(R.drawable.sucon);
            }
        }
        db2.close();

    }

    /**
     * Rebuilds success from the first column of matching rows, each wrapped as "|p<value>p|". A
     * stored 12 gives "|p12p|", which onResume finds with "p12p"; the closing p keeps 12 from
     * matching 120.
     */
    public void selFav(){
        success = "";
        db2 = dh2.open();

        userDH2 = db2.rawQuery("SELECT * FROM tst_progress WHERE _id = ? AND p_id = ?", new String[]{tid, p_id});
        while (userDH2.moveToNext()) {
            String str1 = userDH2.getString(0);
            success = success+"|p"+str1+"p|";
        }
        userDH2.close();
        db2.close();
    }

    public void errCNT(){
        db2 = dh2.open();

        // BETWEEN is inclusive, so FQ 101 and LQ 150 count error rows with _id 101 through 150 in
        // this block.
        userDH2 = db2.rawQuery("SELECT COUNT(*) FROM err_progress  WHERE (_id BETWEEN "+FQ+" AND "+LQ+") AND p_id IN ("+p_id+")", null, null);

        userDH2.moveToFirst();
        count_all = userDH2.getInt(0);
        userDH2.close();
        db2.close();

        // Only a positive count enables the button, but the label always shows the count; alert123
        // reuses count_all for its dialog title.
        if(count_all>0){
            mErrST_btn.setEnabled(true);
        }else {
            mErrST_btn.setEnabled(false);
        }
        mErrST_btn.setText("Ошибки ("+count_all+")");

    }

    public void onStartERRTren(View view){


        // Any non-empty pay1_status opens the error-mode choice; an empty value sends the user to
        // Addons instead.
        sPref = getSharedPreferences("MyPay1Test", MODE_PRIVATE);
        String savedText = sPref.getString("pay1_status", "");

        if(!savedText.equals("")){
            alert123();
        }else {
            Intent intent = new Intent(this, Addons.class);
            // For Addons a literal 2 is inserted as the fourth field, which moves the title and
            // tid to the fifth and sixth places.
            intent.putExtra("p_id", p_id+"|"+FQ+"|"+LQ+"|"+2+"|"+BAR_titleQ+"|"+tid);
            startActivity(intent);
        }

    }

    /**
     * Item 0 (training over errors) checks saved rows with regume = 10 and either asks via
     * resum_agree with regume_start 3 or opens TrenErrTren with a trailing "0". Item 1 opens
     * TreningErrorQuest.
     */
    private void alert123(){

        final CharSequence[] items = {"Тренировка", "Вопросы"};

        AlertDialog.Builder builder;

        // The dark theme uses the AppCompat dialog style; the light theme uses the default.
        if(savedText_dark.equals("1")) {
            builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        }else {
            builder = new AlertDialog.Builder(context);
        }

        builder.setTitle("Ошибки ("+count_all+")");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                if(item == 0){

                    db2 = dh2.open();
                    userDH2 = db2.rawQuery("SELECT COUNT(*) FROM resume WHERE pid = " + p_id + " AND regume = 10 AND tid = " +tid+";", null, null);
                    userDH2.moveToFirst();
                    status_resume = userDH2.getInt(0);
                    userDH2.close();
                    db2.close();

                    if(status_resume > 0){
                        regume_start = 3;
                        resum_agree();
                    }else {

                        Intent intent = new Intent(StartTrening.this, TrenErrTren.class);
                        intent.putExtra("p_id", p_id+"|"+FQ+"|"+LQ+"|"+BAR_titleQ+"|"+tid+"|"+"0");
                        startActivity(intent);
                    }

                }else{
                    Intent intent = new Intent(StartTrening.this, TreningErrorQuest.class);
                    intent.putExtra("p_id", p_id+"|"+FQ+"|"+LQ+"|"+BAR_titleQ+"|"+tid);
                    startActivity(intent);
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Either button first sets status_resume (0 for restart, 1 for continue) and then dispatches
     * on regume_start. Trening reads that flag as the seventh field, while TrenErrTren gets it as
     * a literal sixth field.
     */
    public void resum_agree() {



        context = this;

        AlertDialog.Builder alertBuilder;

        if(savedText_dark.equals("1")) {
            alertBuilder = new AlertDialog.Builder(StartTrening.this, R.style.AppCompatAlertDialogStyle);
        }else {
            alertBuilder = new AlertDialog.Builder(context);
        }


        alertBuilder.setTitle("Есть сохранения");
        alertBuilder.setMessage("Продолжить сохраненную попытку?");

        alertBuilder.setPositiveButton("Начать заново", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                status_resume = 0;

                if(regume_start == 1){
                    startTrening();
                }else if(regume_start == 2){
                    startControl();
                }else{
                    Intent intent = new Intent(StartTrening.this, TrenErrTren.class);
                    intent.putExtra("p_id", p_id+"|"+FQ+"|"+LQ+"|"+BAR_titleQ+"|"+tid+"|"+"0");
                    startActivity(intent);
                }

            }
        });

        alertBuilder.setNegativeButton("Продолжить", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                status_resume = 1;

                if(regume_start == 1){
                    startTrening();
                }else if(regume_start == 2){
                    startControl();
                }else{
                    Intent intent = new Intent(StartTrening.this, TrenErrTren.class);
                    intent.putExtra("p_id", p_id+"|"+FQ+"|"+LQ+"|"+BAR_titleQ+"|"+tid+"|"+"1");
                    startActivity(intent);
                }
            }
        });
        alertBuilder.show();

    }

    /**
     * This runs on first show and on every return, for example after Trening, so the star and the
     * error count stay current.
     */
    @Override
    public void onResume() {
        super.onResume();

        selFav();

        if(savedText_dark.equals("1")){
            btnFStar.setImageResource(R.drawable.sucoff_dark);
        }else {
            btnFStar.setImageResource(R.drawable.sucoff);
        }
        // The icon is reset to "off" first, so a deleted row does not leave the star lit.
        status_s = 0;
        if(success.contains("p"+tid_i+"p")) {
            status_s = 1;

            if(savedText_dark.equals("1")){
                btnFStar.setImageResource(R.drawable.sucon_dark);
            }else {
                btnFStar.setImageResource(R.drawable.sucon);
            }

        }

        // Error rows may have changed in a session just finished, so the count and the button
        // state are recomputed here.
        errCNT();

    }
}
