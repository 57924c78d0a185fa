/*
 * Runs a four-option quiz over up to 50 question ids taken from the err_progress table, with the
 * text and answers fetched from the quests table. onResume either rebuilds a saved session from
 * the resume table or loads a fresh set through select_general, then SelectQuest and show_quest
 * draw the current question. The answer handlers and NextClick move it into back_quests_arr, which
 * the horizontal list lets the user revisit through show_back. Correctly answered questions leave
 * general_quests_arr, so after the result popup Return_Er can replay only the missed ones. onStop
 * writes the whole state back through SaveForResume, and exiting can delete correctly answered ids
 * from err_progress.
 */
package ru.melvoto.spoapp;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;

public class ErrTrening extends Activity {

    /**
     * Opened only in select_general, to read question text, answers and type from the quests table
     * by id.
     */
    private DatabaseHelper databaseHelper;

    /**
     * Owns the err_progress, fav and resume tables; create_db runs in onCreate before any open.
     * Each method opens and closes its own handle.
     */
    private DH2 prebuiltDbHelper;

    private SQLiteDatabase db;

    private SQLiteDatabase progressDb;

    private String user;

    /**
     * p_id filters every table query; FQ is the row offset for select_general; quest, answers and
     * type hold the parsed fields of the question on screen.
     */
    private String LQ, tid, quest, answers, type, p_id, FQ;

    /**
     * step_flag_i tracks the screen stage read by onResume: 1 before anything is shown, 2 once a
     * question or review is drawn, 3 after an answer button or a reveal. all_q is the size of the
     * current pass and the list's item count.
     */
    private int step_flag_i, Quest_ID, all_q = 0, correct_q = 0;

    /**
     * mHelloButton shows option А (answ_arr index 0), mAnswButton Б (1), mAnsw3 В (2), mAnsw4 Г
     * (3); mbutton4 is relabelled skip, next, continue or finish by the code below.
     */
    private Button mAnswButton, mHelloButton, mAnsw3, mAnsw4, mExitBtn, mbutton4, mbackBtn;

    private RelativeLayout mRL;

    private ConstraintLayout mainLayout;
    private PopupWindow popupWindow;

    private View msubTLB;

    /**
     * Pending questions as "id~text~answers~type"; a correct answer removes its entry, so at the
     * end of a pass it holds only missed or skipped questions.
     */
    private ArrayList<String> general_quests_arr = new ArrayList<>();
    /**
     * Questions already passed, in list order, with the chosen and correct options marked, so list
     * position i maps to index i here.
     */
    private ArrayList<String> back_quests_arr = new ArrayList<>();

    private int st_exception = 1;
    private SharedPreferences sPref, sPref2, sPref3;
    private int status_pay1 = 0;
    /**
     * num_q is the 1-based number of the current question, quest_count its index in
     * general_quests_arr, back_id the back_quests_arr index being reviewed.
     */
    private int num_q = 1, quest_count = 0, back_id;
    private Cursor userCursor;
    /**
     * 0 while an answer is awaited, 1 once the question is answered or revealed, 3 while a past
     * question is reviewed or the result popup is up.
     */
    private int status_click = 0;

    private String BAR_titleQ;
    private int savedText2_i;
    /**
     * Favourite ids for p_id concatenated as "p<id>z" tokens, so a contains check on one token
     * cannot match a longer id.
     */
    private String favorits = "";
    private int status_f = 0;

    /**
     * answ_arr holds the current four options; after answering, a leading '@' marks the correct
     * one and '!' a wrong pick.
     */
    private String[] datakey, answ_arr;

    private ImageButton btnFStar;
    private TextView mTolText, mHelloTextView, mResultTable, mResBarTable, msuc_status_btn;
    private Button mmyAnswBtn;
    private LinearLayout mLinear1, mLinear2;

    private int DARK_BAR, DARK_BODY;


    private HorizontalAdapter customAdapter = new HorizontalAdapter();

    /**
     * Draws one numbered cell per question of the pass, coloured from the right/wrong token
     * strings, and turns taps into review or a return to the current question.
     */
    class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.HorizontalViewHolder> {

        @Override

        public HorizontalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout, parent, false);

            return new HorizontalViewHolder(view);

        }

        @Override

        public void onBindViewHolder(HorizontalViewHolder holder, final int position) {

            // Positions are 0-based, labels 1-based.
            holder.txt.setText(("" + (position+1)));

            if (savedText_dark.equals("1")) {
                holder.txt.setTextColor(Color.WHITE);
            }

            // Tokens are "p" + (num_q-1) + "z" written by the answer handlers, so the wrapping
            // keeps "p1z" from matching inside "p11z".
            if(right_answ_back.contains("p"+position+"z") ){
                holder.txt.setBackgroundResource(R.drawable.border_green);
            }else if (err_answ_back.contains("p"+position+"z") ){
                holder.txt.setBackgroundResource(R.drawable.border_red);
                }else{
                holder.txt.setBackgroundResource(R.drawable.border_clr);
                }

            // The current question's outline overrides the green or red colour set just above.
            if(num_q-1 == position){
                if (savedText_dark.equals("1")) {
                    holder.txt.setBackgroundResource(R.drawable.rly_black_border);
                }else{
                    holder.txt.setBackgroundResource(R.drawable.border_black);
                }
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                     // A tapped position below back_quests_arr.size() is an archived question and
                     // opens in review. Both branches are blocked while status_click is 1, so an
                     // answered question must be advanced with NextClick before browsing.
                     if (back_quests_arr.size()>position && status_click != 1) {
                        back_id = position;
                        status_click = 3;
                        show_back();
                    }else{
                         // Tapping the current question's cell leaves review and redraws it
                         // through SelectQuest, which reshuffles the options.
                         if (position+1 == num_q && status_click != 1) {
                             SelectQuest();
                         }

                     }

                    }

            });
        }

        @Override

        public int getItemCount() {

            return all_q;

        }



        class HorizontalViewHolder extends RecyclerView.ViewHolder {

            TextView txt;

            HorizontalViewHolder(View itemView) {

                super(itemView);

                txt=(TextView)itemView.findViewById(R.id.txtTag);

            }

        }

    }

    private ImageView IMG;

    private Tracker mTracker;

    private ScrollView mscrolllist1;

    /**
     * 1 during the first pass, 2 after Return_Er starts an error-correction pass; the popup text
     * and the saved row depend on it.
     */
    private int status = 1;

    /**
     * Concatenated "p<index>z" tokens of list positions answered right or wrong, read by the
     * adapter to colour cells.
     */
    private String right_answ_back = "", err_answ_back = "";

    /**
     * Computed only when correct_q is non-zero, so otherwise it keeps its last value, 0 until
     * first set.
     */
    private double percent_res = 0;

    /**
     * Index in the shuffled answ_arr of the option whose marker is '@'.
     */
    private int true_ans;

    private AlertDialog.Builder exitDialog, deleteConfirmDialog;

    private int status_resume;

    private SharedPreferences sPref_dark;

    private String savedText_dark;

    private Context context = this;

    private int dark_theme = 1;

    private RecyclerView list;

    private Cursor userDH2;

    /**
     * onBackPressed only leaves the screen once this is 1; it is set just before each deliberate
     * exit.
     */
    private int st_exit = 0;
    
    /**
     * Ids answered correctly across all passes of this session; Return_Er does not clear it, and
     * delTA deletes each from err_progress.
     */
    private ArrayList<String> list_true_answ = new ArrayList<>();
    
    /**
     * 1, 2 or 3 from the key; picks the err_progress filter and the resume row's regume value 7, 8
     * or 9.
     */
    private int st_mode;

    /**
     * Builds the views, applies the dark theme, opens the databases, caches favourites and
     * prepares the delete-confirm dialog; loading questions is left to onResume.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trening);

        p_id = getIntent().getExtras().getString("p_id");

        user = getIntent().getExtras().getString("key");

        // The "key" extra is "p_id|FQ|LQ|mode|resume", e.g. "5|100|149|2|0" gives p_id "5", offset
        // 100, mode 2 and a fresh load; this p_id replaces the one read from the "p_id" extra.
        datakey = user.split("\\|");
        p_id = datakey[0];
        FQ = datakey[1];
        LQ = datakey[2];
        String stM = datakey[3];
        status_resume = Integer.parseInt(datakey[4]);


        st_mode = Integer.parseInt(stM);

        list = (RecyclerView) findViewById(R.id.list);

        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));


        // Any failure in analytics is swallowed so the screen still opens.
        try {

            mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();

            mTracker.setScreenName("Ош - Блок - Тренировка_СПО - " + p_id);

            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        } catch (Exception e) {
        }


        View includeView = findViewById(R.id.include4);


        // ссылка на элемент ImageButton

        ImageButton backButton = (ImageButton) includeView.findViewById(R.id.back);

        // обработчик нажатия на кнопку

        backButton.setOnClickListener(new View.OnClickListener() {

            // код, который сработает после нажатия на кнопку

            @Override

            public void onClick(View v) {
                exit_func();
            }

        });

        ImageButton StarButton = (ImageButton) includeView.findViewById(R.id.star);

        // обработчик нажатия на кнопку

        StarButton.setOnClickListener(new View.OnClickListener() {

            // код, который сработает после нажатия на кнопку

            @Override

            public void onClick(View v) {

                add(v);

            }

        });


        mTolText = (TextView) findViewById(R.id.tol4);

        mHelloTextView = (TextView) findViewById(R.id.textView5);

        mAnswButton = (Button) findViewById(R.id.button3);

        mHelloButton = (Button) findViewById(R.id.buttonHello);

        mAnsw3 = (Button) findViewById(R.id.answBut3);

        mAnsw4 = (Button) findViewById(R.id.answBut4);

        mbutton4 = (Button) findViewById(R.id.button4);

        mscrolllist1 = (ScrollView) findViewById(R.id.scrolllist1);

        // A stored value of "1" switches on dark colours here and in every later styling step.
        sPref_dark = getSharedPreferences("BTN_OFF_DARK", MODE_PRIVATE);

        savedText_dark = sPref_dark.getString("status", "");

        if (savedText_dark.equals("1")) {

            DARK_BAR = ContextCompat.getColor(context, R.color.DARK_BAR);

            DARK_BODY = ContextCompat.getColor(context, R.color.DARK_BODY);

            msubTLB = findViewById(R.id.subTLB);

            msubTLB.setBackgroundColor(DARK_BAR);

            mainLayout = (ConstraintLayout) findViewById(R.id.lalaka38);

            mainLayout.setBackgroundColor(Color.BLACK);

            includeView.setBackgroundColor(DARK_BAR);

            mLinear2 = (LinearLayout) findViewById(R.id.linear_tren2);

            mLinear2.setBackgroundColor(DARK_BODY);

            list.setBackgroundColor(DARK_BAR);

            mLinear1 = (LinearLayout) findViewById(R.id.linear_tren1);

            mLinear1.setBackgroundColor(DARK_BAR);

            mTolText.setTextColor(Color.WHITE);

            mHelloTextView.setTextColor(Color.WHITE);

            mHelloButton.setTextColor(Color.WHITE);

            mAnswButton.setTextColor(Color.WHITE);

            mAnsw3.setTextColor(Color.WHITE);

            mAnsw4.setTextColor(Color.WHITE);

            mbutton4.setTextColor(Color.WHITE);

        }

        // The star button on which add() toggles the favourite icon.
        btnFStar = (ImageButton) findViewById(R.id.star);

        IMG = (ImageView) findViewById(R.id.ImageBTN);

        // Marks the stage so the first onResume loads or restores questions.
        step_flag_i = 1;

        prebuiltDbHelper = new DH2(getApplicationContext());

        prebuiltDbHelper.create_db();

        databaseHelper = new DatabaseHelper(getApplicationContext());

        sPref = getSharedPreferences("MyPay1Test", MODE_PRIVATE);

        String savedText = sPref.getString("pay1_status", "");

        // Any non-empty stored value counts as paid.
        if (!savedText.equals("")) {

            status_pay1 = 1;

        } else {

            status_pay1 = 0;

        }
 selFav();



        sPref2 = getSharedPreferences("MyCountSuc", MODE_PRIVATE);

        String savedText2 = sPref2.getString("s_number", "");

        // Integer.parseInt throws NumberFormatException if the stored value is not a number.
        savedText2_i = Integer.parseInt(savedText2);



        SharedPreferences sPref23 = getSharedPreferences("BTN_OFF", MODE_PRIVATE);

        String savedText23 = sPref23.getString("status", "");

        // Any value other than "2" leaves st_exception at 1.
        if (!savedText23.equals("2")) {

            st_exception = 1;

        } else {

            st_exception = 2;

        }

        context = this;

        String title = "Внимание!";
        String message = "Удалить вопросы, на которые был дан правильный ответ?";
        String button1String = "Удалить";
        String button2String = "Оставить";

        // The dark variant uses the app's dialog style so the dialog matches the screen.
        if (savedText_dark.equals("1")) {
            deleteConfirmDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        } else {
            deleteConfirmDialog = new AlertDialog.Builder(context);
        }

        deleteConfirmDialog.setTitle(title);
        deleteConfirmDialog.setMessage(message);

        // Delete removes every id in list_true_answ from err_progress and then leaves.
        deleteConfirmDialog.setPositiveButton(button1String, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(context, "Удалено!", Toast.LENGTH_LONG).show();
                delTA();
            }
        });

        // Keep skips deletion but still leaves, setting st_exit so onBackPressed passes through.
        deleteConfirmDialog.setNegativeButton(button2String, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                st_exit = 1;
                onBackPressed();
            }
        });

        deleteConfirmDialog.setCancelable(true);

        deleteConfirmDialog.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                    }
                }
        );




    }

    /**
     * Branches on step_flag_i: stage 1 restores or loads a set, stage 2 redraws the current view,
     * stage 3 after a stop undoes SaveForResume's push.
     */
    @Override
    public void onResume() {

        super.onResume();

if (step_flag_i == 1) {
    // status_resume comes from the key on the first call and from onRestart afterwards, since
    // onPause clears it.
    if (status_resume == 1) {
        String SqlType;
        // Mode 1 maps to regume 7, mode 2 to 8, any other mode to 9, the same values SaveForResume
        // writes.
        if (st_mode == 1) {
            SqlType = "SELECT * FROM resume WHERE pid = ? AND regume = 7";
        }else{

            if (st_mode == 2) {
                SqlType = "SELECT * FROM resume WHERE pid = ? AND regume = 8";
            }else{
                SqlType = "SELECT * FROM resume WHERE pid = ? AND regume = 9";
            }
        }
        progressDb = prebuiltDbHelper.open();

        userDH2 = progressDb.rawQuery(SqlType, new String[] { p_id });

        // Reads the first matching row only.
        userDH2.moveToNext();

        // Column order follows SaveForResume's insert: 3 status, 4 quest_count, 5 pending list, 6
        // archived list, 7 correct, 8 total, 9 and 10 token strings, 11 correct ids.
        status = userDH2.getInt(3);

        quest_count = userDH2.getInt(4);

        correct_q = userDH2.getInt(7);

        all_q = userDH2.getInt(8);

        right_answ_back = userDH2.getString(9);

        err_answ_back = userDH2.getString(10);

        // Lists were joined with "|||", so single "|" inside each entry's answers survives the
        // split.
        String[] general_quests_arr_1 = userDH2.getString(5).split("\\|\\|\\|");
        general_quests_arr = new ArrayList<>(Arrays.asList(general_quests_arr_1));

        // Splitting "" would yield one empty element, which would count as one archived question
        // and shift num_q.
        if (!Objects.equals(userDH2.getString(6), "")) {
            String[] back_quests_arr_1 = userDH2.getString(6).split("\\|\\|\\|");
            back_quests_arr = new ArrayList<>(Arrays.asList(back_quests_arr_1));
        }

        if (!Objects.equals(userDH2.getString(11), "")) {
            String[] true_answ_arr_1 = userDH2.getString(11).split("\\|\\|\\|");
            list_true_answ = new ArrayList<>(Arrays.asList(true_answ_arr_1));
        }

        userDH2.close();
        progressDb.close();

        // The next question number follows the archived ones, e.g. 7 archived gives num_q 8.
        num_q = back_quests_arr.size()+1;

        list.setAdapter(customAdapter);

        // Every question was archived, so the restore opens the last one in review instead of
        // loading a question.
        if (num_q > all_q){

            back_id = all_q-1;

            mTolText.setText("Вопрос:" + (all_q) + "("+all_q+")"+ "\nВерно:" + correct_q);

            status_click = 3;

            //scroll list
            list.smoothScrollToPosition(back_id);

            show_back();
            // Step 2 with status_click 3: a later onResume redraws this review, and a pause alone
            // does not load a new set.
            step_flag_i = 2;


        }else{

            //scroll list

            list.smoothScrollToPosition(back_quests_arr.size());

            // Continues at the saved quest_count index of the pending list.
            SelectQuest();

        }

    } else {

        // we dont have saved data stop here then..
        select_general();

    }

}else if(step_flag_i == 2){
    // Last question back then..

    if (status_click == 3){

        // Redraws the archived question at back_id.
        show_back();

    }else{

        // Redraws the current question; show_quest reshuffles its options and sets status_click
        // back to 0.
        show_quest();

    }
}else if (status_resume == 1 && status_click == 1){

    // Back after a stop (onRestart set status_resume) on an answered question: onStop's
    // SaveForResume pushed it onto back_quests_arr and advanced num_q and quest_count. This undoes
    // that. NextClick, which still sees status_click 1, then archives the question once and
    // advances, so no duplicate entry is added. After a pause only, or once the result is shown,
    // the screen stays as it is.
    back_quests_arr.remove(back_quests_arr.size()-1);
    num_q--;
    quest_count--;
    NextClick();
}

    }


    /**
     * Shows back_quests_arr[back_id] read-only, colouring options from their stored markers; the
     * caller sets status_click to 3 so answer buttons ignore taps.
     */
    public void show_back(){

        mscrolllist1.fullScroll(ScrollView.FOCUS_UP);

        mscrolllist1.fullScroll(ScrollView.FOCUS_UP);


        // Clears the colours left by the previous question before the markers are applied.
        button_style();


            // Entry format from NextClick or SaveForResume: "id~text~a0|a1|a2|a3|~type".
            String[] quest_select_arr = back_quests_arr.get(back_id).split("~");


            Quest_ID = Integer.parseInt(quest_select_arr[0]);
            quest = quest_select_arr[1];
            answers = quest_select_arr[2];
            type = quest_select_arr[3];


            mHelloTextView.setText(quest);


            check_type_and_fav();

            // split drops the trailing empty piece after the final "|", leaving four options.
            answ_arr = answers.split("\\|");


        // The first character is a marker only for '@' or '!'; other options were stored without
        // one, so the fallback branch resets the text to the whole string.
        mHelloButton.setText("А. " + answ_arr[0].substring(1, answ_arr[0].length()));
        if (answ_arr[0].charAt(0) == '@') {
            // верный
            mHelloButton.setBackgroundResource(R.drawable.answ_btn_green);
            mHelloButton.setTextColor(Color.WHITE);
        }else if (answ_arr[0].charAt(0) == '!') {
            // Красный
            mHelloButton.setBackgroundResource(R.drawable.answ_btn_red);
            mHelloButton.setTextColor(Color.WHITE);
        }else{
            // обычный
            mHelloButton.setBackgroundResource(R.drawable.answ_btn_clear);
            mHelloButton.setText("А. " + answ_arr[0]);
        }


        mAnswButton.setText("Б. " + answ_arr[1].substring(1, answ_arr[1].length()));
        if (answ_arr[1].charAt(0) == '@') {
            // верный
            mAnswButton.setBackgroundResource(R.drawable.answ_btn_green);
            mAnswButton.setTextColor(Color.WHITE);
        }else if (answ_arr[1].charAt(0) == '!') {
            // Красный
            mAnswButton.setBackgroundResource(R.drawable.answ_btn_red);
            mAnswButton.setTextColor(Color.WHITE);
        }else{
            // обычный
            mAnswButton.setBackgroundResource(R.drawable.answ_btn_clear);
            mAnswButton.setText("Б. " + answ_arr[1]);
        }

        mAnsw3.setText("В. " + answ_arr[2].substring(1, answ_arr[2].length()));
        if (answ_arr[2].charAt(0) == '@') {
            // верный
            mAnsw3.setBackgroundResource(R.drawable.answ_btn_green);
            mAnsw3.setTextColor(Color.WHITE);
        }else if (answ_arr[2].charAt(0) == '!') {
            // Красный
            mAnsw3.setBackgroundResource(R.drawable.answ_btn_red);
            mAnsw3.setTextColor(Color.WHITE);
        }else{
            // обычный
            mAnsw3.setBackgroundResource(R.drawable.answ_btn_clear);
            mAnsw3.setText("В. " + answ_arr[2]);
        }

        mAnsw4.setText("Г. " + answ_arr[3].substring(1, answ_arr[3].length()));
        if (answ_arr[3].charAt(0) == '@') {
            // верный
            mAnsw4.setBackgroundResource(R.drawable.answ_btn_green);
            mAnsw4.setTextColor(Color.WHITE);
        }else if (answ_arr[3].charAt(0) == '!') {
            // Красный
            mAnsw4.setBackgroundResource(R.drawable.answ_btn_red);
            mAnsw4.setTextColor(Color.WHITE);
        }else{
            // обычный
            mAnsw4.setBackgroundResource(R.drawable.answ_btn_clear);
            mAnsw4.setText("Г. " + answ_arr[3]);
        }


        // After the last question num_q exceeds all_q, so the button finishes instead of
        // continuing.
        if (num_q > all_q){
            mbutton4.setText("Завершить");
        }else{
            mbutton4.setText("Продолжить");
        }


    }



    /**
     * Builds general_quests_arr from err_progress rows for p_id, resets the pass counters and
     * shows the first question.
     */
    public void select_general(){

        db = databaseHelper.open();

        progressDb = prebuiltDbHelper.open();



            // FQ is the row offset; each load takes at most 50 rows from it.
            int firstQuest = Integer.parseInt(FQ.trim());

            // Mode 1 takes every row for p_id, mode 2 only st = 2, mode 3 and any other only st =
            // 3.
            if (st_mode == 1) {

                userDH2 = progressDb.rawQuery("SELECT * FROM err_progress WHERE p_id = ? ORDER BY _id ASC LIMIT " + firstQuest + ",50", new String[] { p_id });

            }else {

                if (st_mode == 2) {

                    userDH2 = progressDb.rawQuery("SELECT * FROM err_progress WHERE (st = 2) AND p_id IN (?) ORDER BY _id ASC LIMIT " + firstQuest + ",50", new String[] { p_id });

                }else{

                    userDH2 = progressDb.rawQuery("SELECT *  FROM err_progress WHERE (st = 3) AND p_id IN (?) ORDER BY _id ASC LIMIT " + firstQuest + ",50", new String[] { p_id });

                }

            }


        while (userDH2.moveToNext()) {



            // Column 0 of err_progress is the question id looked up in quests._id.
            userCursor = db.rawQuery("SELECT * FROM quests WHERE _id = " + userDH2.getString(0), null);
            userCursor.moveToNext();

            // For this one id a fixed answers string replaces column 5; the other fields come from
            // the row.
            if(Objects.equals(userCursor.getString(0), "103148")){

                general_quests_arr.add(userCursor.getString(0) + "~" + userCursor.getString(4)+"~@ появлению белка р24 в крови |? коэффициенту CD4/CD8 |? лимфоцитозу в клиническом анализе крови |? обнаружению атипичных мононуклеаров в крови~" + userCursor.getString(3));

            }else{


                // quests column 4 is the question text, 5 the "|"-separated answers with markers,
                // 3 the type.
                general_quests_arr.add(userCursor.getString(0) + "~" + userCursor.getString(4)+"~" +  userCursor.getString(5)  +"~" + userCursor.getString(3));

            }
            userCursor.close();

        }

        db.close();
        userDH2.close();
        progressDb.close();

        // The pass size equals the number of loaded rows.
        all_q = general_quests_arr.size();

        quest_count = 0;

        list.setAdapter(customAdapter);


// num_q keeps its initial 1 here, so the first loaded entry is question 1.
SelectQuest();

    }


    /**
     * Handles the next/skip/finish button: archives and advances an answered question, opens the
     * result at the end, leaves review, or reveals an unanswered question.
     */
    public void NextClick(){

        // An answered question before the last one.
        if (status_click == 1 && num_q < all_q){

            // back to list
            back_quests_arr.add(Quest_ID + "~" + quest + "~" + answ_arr[0] + "|" + answ_arr[1] + "|" + answ_arr[2] + "|"+ answ_arr[3]+"|~" + type);

            // After a correct answer quest_count was already decremented, so this brings it back
            // to the same index where the next entry has shifted.
            num_q++;
            quest_count++;

            customAdapter.notifyDataSetChanged();
            list.scrollToPosition(num_q);

            mTolText.setText("Вопрос:" + (num_q) + "("+all_q+")"+ "\nВерно:" + correct_q);
            SelectQuest();

        }else if(num_q == all_q && status_click == 1){

            // back to list
            back_quests_arr.add(Quest_ID + "~" + quest + "~" + answ_arr[0] + "|" + answ_arr[1] + "|" + answ_arr[2] + "|"+ answ_arr[3]+"|~" + type);
            num_q++;
            quest_count++;
            customAdapter.notifyDataSetChanged();

            onButtonShowPopupWindowClick();

        }else{

            // Already finished: the button reopens the result popup.
            if (num_q > all_q){
                // click finish
                onButtonShowPopupWindowClick();

            }else {

                // Leaving review returns to the current question, shown again with fresh
                // shuffling.
                if (status_click == 3){

                    // click back task

                    list.scrollToPosition(num_q);

                    SelectQuest();


                }else{
                    // close question now


                    customAdapter.notifyDataSetChanged();
                    check_answ();
                    status_click = 1;
                }

            }
        }
    }


    /**
     * Parses general_quests_arr[quest_count] into the current question and hands drawing to
     * show_quest.
     */
    public void SelectQuest(){
step_flag_i = 2;
        mTolText.setText("Вопрос:" + num_q + "("+all_q+")" + "\nВерно:" + correct_q);

            String[] quest_select_arr = general_quests_arr.get(quest_count).split("~");
            Quest_ID = Integer.parseInt(quest_select_arr[0]);
            quest = quest_select_arr[1];
            answers = quest_select_arr[2];
            type = quest_select_arr[3];



        // Until an answer is given the button skips.
        mbutton4.setText("Пропустить");

        // Type "7" gets a note appended to its text and no image.
        if(Objects.equals(type, "7")){
            quest = quest + "\n" + " (вопрос исключен)";
            IMG.setImageResource(R.drawable.p1);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)IMG.getLayoutParams();
            int MyHeight = 0;
            params.height = MyHeight;
            IMG.setLayoutParams(params);
        }

        check_type_and_fav();

        show_quest();

    }

    /**
     * Sets the star from favorits and shows the question's image only for type "2".
     */
    public void check_type_and_fav(){
        status_f  = 0;
        btnFStar.setImageResource(R.drawable.staroff);

        if(favorits.contains("p"+Quest_ID+"z")){
            status_f  = 1;
            btnFStar.setImageResource(R.drawable.starony);
        }

        // Type "2" reads "p<id>.png" from the app's files directory; any I/O failure is printed
        // and leaves the bitmap null.
        if(Objects.equals(type, "2")){
String Q_image = String.valueOf(Quest_ID);
            String outFileName2 = context.getFilesDir().getPath() + "p"+Q_image+".png";

            Bitmap mIcon12 = null;

            try {
                InputStream myInput2 = new FileInputStream(outFileName2);
                mIcon12 = BitmapFactory.decodeStream(myInput2);
                myInput2.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // With a null bitmap the view shows nothing but still takes 500 px height.
            IMG.setImageBitmap(mIcon12);
            IMG.getLayoutParams().height = 500;
            IMG.setScaleType(ImageView.ScaleType.FIT_CENTER);

        }else{
            // Other types get a placeholder with zero height, hiding the image area.
            IMG.setImageResource(R.drawable.p1);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)IMG.getLayoutParams();
            int MyHeight = 0;
            params.height = MyHeight;
            IMG.setLayoutParams(params);
        }
    }


    /**
     * Toggles the current question in the fav table and keeps favorits and the star icon in step.
     */
    public void add(View view){



        progressDb = prebuiltDbHelper.open();


        // status_f was set by check_type_and_fav for this Quest_ID, so it decides delete or
        // insert.
        if (status_f == 1){
            //delete
            progressDb.delete("fav", "_id = ?", new String[] { String.valueOf(Quest_ID) });



            // Removes only the first token; favorits holds one per id as built by selFav and this
            // method.
            favorits = favorits.replaceFirst("p"+Quest_ID+"z", "");

            btnFStar.setImageResource(R.drawable.staroff);
            status_f = 0;
        }else{
            // The fav row reuses the question id as _id, with p_id and st = 1.
            ContentValues cv = new ContentValues();
            cv.put("_id", Quest_ID);
            cv.put("p_id", p_id);
            cv.put("st", 1);
            progressDb.insert("fav", null, cv);

            status_f = 1;
            favorits = favorits + "p"+Quest_ID+"z";
            btnFStar.setImageResource(R.drawable.starony);
        }

        progressDb.close();

    }

    @Override

    public void onDestroy() {

        // The result popup may still show when the screen finishes from its exit button.
        if (popupWindow != null) popupWindow.dismiss();
        super.onDestroy();

    }



    /**
     * Starts an error-correction pass over the questions left in general_quests_arr, clearing the
     * archive and counters.
     */
    public void Return_Er(){

        status = 2;


            // Clearing the archive and tokens resets the list colours and review targets for the
            // new pass.
            back_quests_arr.clear();

            right_answ_back = "";
            err_answ_back = "";

            mAnswButton.setVisibility(View.VISIBLE);

            mbutton4.setVisibility(View.VISIBLE);

            mAnsw3.setVisibility(View.VISIBLE);

            mAnsw4.setVisibility(View.VISIBLE);

            num_q = 1;

            // Only misses remain, e.g. 50 questions with 42 correct leave a new pass of 8.
            all_q = general_quests_arr.size();

            quest_count = 0;

            // list_true_answ is not reset, so ids from every pass reach delTA.
            correct_q = 0;

        button_style();
        customAdapter.notifyDataSetChanged();
        list.scrollToPosition(0);
            SelectQuest();

    }


    /**
     * View click handler that forwards to NextClick.
     */
    public void onClick_next(View view) {

        NextClick();

    }



    /**
     * Resets the four options and the navigation button to the neutral background.
     */
    public void button_style(){
        // style button
        mHelloButton.setBackgroundResource(R.drawable.answ_btn_clear);
        mAnswButton.setBackgroundResource(R.drawable.answ_btn_clear);
        mAnsw3.setBackgroundResource(R.drawable.answ_btn_clear);
        mAnsw4.setBackgroundResource(R.drawable.answ_btn_clear);
        mbutton4.setBackgroundResource(R.drawable.answ_btn_clear);

        // In dark mode the text colour set on creation stays white.
        if (!savedText_dark.equals("1")) {
            mHelloButton.setTextColor(Color.BLACK);
            mAnswButton.setTextColor(Color.BLACK);
            mAnsw3.setTextColor(Color.BLACK);
            mAnsw4.setTextColor(Color.BLACK);
        }
    }

    /**
     * Shuffles and shows the current options, recording which index holds the correct one.
     */
    public void show_quest(){
        mscrolllist1.fullScroll(ScrollView.FOCUS_UP);
        mscrolllist1.fullScroll(ScrollView.FOCUS_UP);
        step_flag_i = 2;
        // The first question of a pass skips the reset since nothing has been coloured yet.
        if (num_q>1) {
            // style button
            button_style();
        }

        mHelloTextView.setText(quest);

        // The stored answers must split into at least four options, each starting with a marker
        // character.
        answ_arr = answers.split("\\|");
        // Arrays.asList is backed by answ_arr, so the shuffle reorders answ_arr itself.
        Collections.shuffle(Arrays.asList(answ_arr));


        // Only the first three are checked; if none is marked '@', index 3 is taken as correct,
        // e.g. markers "?", "?", "@", "?" give true_ans 2.
        char result1 = answ_arr[0].charAt(0);
        char result2 = answ_arr[1].charAt(0);
        char result3 = answ_arr[2].charAt(0);


        if (result1 == '@') {
            true_ans = 0;
        } else if (result2 == '@') {
            true_ans = 1;
        } else if (result3 == '@') {
            true_ans = 2;
        } else {
            true_ans = 3;
        }

        // Reopens the question for answering, which also ends any review.
        status_click = 0;

        // Drops each option's marker so buttons show plain text; check_answ and the handlers add
        // markers back.
        int LS = answ_arr[0].length();
        answ_arr[0] = answ_arr[0].substring(1, LS);

        LS = answ_arr[1].length();
        answ_arr[1] = answ_arr[1].substring(1, LS);

        LS = answ_arr[2].length();
        answ_arr[2] = answ_arr[2].substring(1, LS);

        LS = answ_arr[3].length();
        answ_arr[3] = answ_arr[3].substring(1, LS);

        mHelloButton.setText("А. " + answ_arr[0]);
        mAnswButton.setText("Б. " + answ_arr[1]);
        mAnsw3.setText("В. " + answ_arr[2]);
        mAnsw4.setText("Г. " + answ_arr[3]);

        if (num_q > all_q){
            mbutton4.setText("Завершить");
        }
    }

    /**
     * Records the current position as wrong, highlights the correct option and marks it with '@'
     * for the archive.
     */
    public void check_answ(){

        // Stage 3 lets onResume after a stop undo SaveForResume's push.
        step_flag_i = 3;

        // Used for skips and wrong picks; the position index is num_q - 1 to match the adapter.
        err_answ_back = err_answ_back + "p"+(num_q-1)+"z";
        mbutton4.setText("Далее");
        if (num_q == all_q){
            mbutton4.setText("Завершить");
        }

        // true_ans comes from show_quest for the current shuffle.
        switch (true_ans) {
            case 0:
                mHelloButton.setBackgroundResource(R.drawable.answ_btn_green);
                mHelloButton.setTextColor(Color.WHITE);
                answ_arr[0] = "@" + answ_arr[0];
                break;
            case 1:
                mAnswButton.setBackgroundResource(R.drawable.answ_btn_green);
                mAnswButton.setTextColor(Color.WHITE);
                answ_arr[1] = "@" + answ_arr[1];
                break;
            case 2:
                mAnsw3.setBackgroundResource(R.drawable.answ_btn_green);
                mAnsw3.setTextColor(Color.WHITE);
                answ_arr[2] = "@" + answ_arr[2];
                break;
            case 3:
                mAnsw4.setBackgroundResource(R.drawable.answ_btn_green);
                mAnsw4.setTextColor(Color.WHITE);
                answ_arr[3] = "@" + answ_arr[3];
                break;
        }

    }

    /**
     * Option А handler; the handlers for Б, В and Г below follow the same steps for indices 1, 2
     * and 3.
     */
    public void onClick(View view) {
step_flag_i = 3;
        // Ignores taps once answered (1) or while reviewing or on the result (3).
        if (status_click != 1 && status_click != 3) {
            mHelloButton.setTextColor(Color.WHITE);
            status_click = 1;

            if (true_ans == 0) {
                mHelloButton.setBackgroundResource(R.drawable.answ_btn_green);

            // A correct answer removes the entry; quest_count drops by one so NextClick's
            // increment lands on the same index, e.g. removing index 4 leaves the next question at
            // 4.
            general_quests_arr.remove(quest_count);
            quest_count--;

                // The green token uses the list position num_q - 1.
                right_answ_back = right_answ_back + "p"+(num_q-1)+"z";

                answ_arr[0] = "@" + answ_arr[0];
                correct_q++;
                // Kept for optional deletion from err_progress on exit.
                list_true_answ.add(""+Quest_ID);
                mTolText.setText("Вопрос:" + (num_q) + "("+all_q+")"+ "\nВерно:" + correct_q);

                mbutton4.setText("Далее");
                if (num_q == all_q){
                    mbutton4.setText("Завершить");
                }

            } else {
                // A wrong pick is marked '!' so show_back paints it red, then check_answ reveals
                // the correct option.
                mHelloButton.setBackgroundResource(R.drawable.answ_btn_red);
                answ_arr[0] = "!" + answ_arr[0];
                check_answ();
            }
        }
    }
    /**
     * Option В handler, index 2.
     */
    public void onClick_answ3(View view) {
step_flag_i = 3;
        if (status_click != 1 && status_click != 3) {
            mAnsw3.setTextColor(Color.WHITE);
            status_click = 1;

            if (true_ans == 2) {
                mAnsw3.setBackgroundResource(R.drawable.answ_btn_green);

            general_quests_arr.remove(quest_count);
            quest_count--;

                right_answ_back = right_answ_back + "p"+(num_q-1)+"z";

                answ_arr[2] = "@" + answ_arr[2];
                correct_q++;
                list_true_answ.add(""+Quest_ID);
                mTolText.setText("Вопрос:" + (num_q) + "("+all_q+")"+ "\nВерно:" + correct_q);

                mbutton4.setText("Далее");
                if (num_q == all_q){
                    mbutton4.setText("Завершить");
                }

            } else {
                mAnsw3.setBackgroundResource(R.drawable.answ_btn_red);
                answ_arr[2] = "!" + answ_arr[2];
                check_answ();
            }
        }
    }
    /**
     * Option Г handler, index 3.
     */
    public void onClick_answ4(View view) {
step_flag_i = 3;
        if (status_click != 1 && status_click != 3) {
            mAnsw4.setTextColor(Color.WHITE);
            status_click = 1;
            if (true_ans == 3) {
                mAnsw4.setBackgroundResource(R.drawable.answ_btn_green);

                general_quests_arr.remove(quest_count);
                quest_count--;

                right_answ_back = right_answ_back + "p"+(num_q-1)+"z";

                answ_arr[3] = "@" + answ_arr[3];
                correct_q++;
                list_true_answ.add(""+Quest_ID);
                mTolText.setText("Вопрос:" + (num_q) + "("+all_q+")"+ "\nВерно:" + correct_q);

                mbutton4.setText("Далее");
                if (num_q == all_q){
                    mbutton4.setText("Завершить");
                }

            } else {
                mAnsw4.setBackgroundResource(R.drawable.answ_btn_red);
                answ_arr[3] = "!" + answ_arr[3];
                check_answ();
            }
        }
    }

    /**
     * Option Б handler, index 1.
     */
    public void onClick3(View view) {
step_flag_i = 3;
        if (status_click != 1 && status_click != 3) {
            mAnswButton.setTextColor(Color.WHITE);
            status_click = 1;
            if (true_ans == 1) {
                mAnswButton.setBackgroundResource(R.drawable.answ_btn_green);
            general_quests_arr.remove(quest_count);
            quest_count--;

                right_answ_back = right_answ_back + "p"+(num_q-1)+"z";

                answ_arr[1] = "@" + answ_arr[1];
                correct_q++;
                list_true_answ.add(""+Quest_ID);
                mTolText.setText("Вопрос:" + (num_q) + "("+all_q+")"+ "\nВерно:" + correct_q);

                mbutton4.setText("Далее");
                if (num_q == all_q){
                    mbutton4.setText("Завершить");
                }

            } else {
                mAnswButton.setBackgroundResource(R.drawable.answ_btn_red);
                answ_arr[1] = "!" + answ_arr[1];
                check_answ();
            }
        }
    }


    /**
     * Shows the full-screen result popup with score and buttons to replay misses, review answers
     * or exit.
     */
    public void onButtonShowPopupWindowClick() {

        // Review state stops the answer handlers from acting while the popup or a later review is
        // up.
        status_click = 3;

        mainLayout = (ConstraintLayout) findViewById(R.id.lalaka38);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.result_popup, null);


                mResBarTable = (TextView) popupView.findViewById(R.id.ResBarTable);
                mResultTable = (TextView) popupView.findViewById(R.id.ResultTable);
                msuc_status_btn = (TextView) popupView.findViewById(R.id.suc_status_btn);
                mbackBtn = (Button) popupView.findViewById(R.id.backBtn);
                mmyAnswBtn = (Button) popupView.findViewById(R.id.MyAnswBtn);
                mExitBtn = (Button) popupView.findViewById(R.id.ExitBtn);


                if (savedText_dark.equals("1")) {

                    mResBarTable.setTextColor(Color.WHITE);
                    mResultTable.setTextColor(Color.WHITE);
                    msuc_status_btn.setTextColor(Color.WHITE);
                    mbackBtn.setTextColor(Color.WHITE);
                    mmyAnswBtn.setTextColor(Color.WHITE);
                    mExitBtn.setTextColor(Color.WHITE);

                    mRL = (RelativeLayout) popupView.findViewById(R.id.i33);

                    mRL.setBackgroundColor(DARK_BODY);
                }

                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                boolean focusable = true;
                // Focusable so the popup receives input.
                popupWindow = new PopupWindow(popupView, width, height, focusable);
                popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);

                // Questions not answered correctly in this pass.
                int res_q = all_q - correct_q;

                // Score is 100 / (all_q / correct_q), e.g. 20 and 15 give 100 / 1.333 = 75; the
                // int cast below truncates fractions.
                if (correct_q != 0) {
                    double d_all_q = all_q;
                    double d_correct_q = correct_q;

                    double koef_res = d_all_q / d_correct_q;

                    percent_res = (100 / koef_res);

                }

                // The first pass shows a percentage; the replay button is disabled when nothing
                // was missed.
                if (status == 1) {

                    mResBarTable.setText("Тестирование завершено!" + "\n Результат: ");
                    mResultTable.setText((int) percent_res + "%");
                    msuc_status_btn.setText("-----");
                    mbackBtn.setText("Вернуть ошибочные (" + res_q + ")");
                    if (res_q == 0) {

                        mbackBtn.setEnabled(false);
                        mbackBtn.setText("-----");
                    }

                } else {

                    // In a correction pass the score is shown as a fraction instead.
                    if (status == 2 && res_q == 0) {

                        mResBarTable.setText("Исправление ошибок" + "\n Результат: ");
                        mResultTable.setText(correct_q + "/" + all_q);
                        msuc_status_btn.setText("Все ошибки исправлены!");

                        mbackBtn.setEnabled(false);
                        mbackBtn.setText("-----");

                    } else {

                        if (status == 2 && res_q > 0) {

                            mResBarTable.setText("Исправление ошибок" + "\n Результат: ");
                            mResultTable.setText(correct_q + "/" + all_q);
                            msuc_status_btn.setText("-----");
                            mbackBtn.setText("Вернуть ошибочные (" + res_q + ")");


                        }

                    }

                }

                // Starts the correction pass before dismissing.
                mbackBtn.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {

                        Return_Er();
                        // отключаем всплывающее окно
                        popupWindow.dismiss();

                    }

                });

                // Only dismisses, leaving review state so the list can be browsed.
                mmyAnswBtn.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {

                        popupWindow.dismiss();

                    }

                });

                mExitBtn.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {

                        exit_func();

                    }

                });

    }

    /**
     * Asks to confirm leaving; on yes it offers deletion when any question was answered correctly,
     * otherwise leaves directly.
     */
    public void exit_func() {

        context = this;

        if (savedText_dark.equals("1")) {
            exitDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        } else {
            exitDialog = new AlertDialog.Builder(context);
        }

            exitDialog.setTitle("Выход");
            exitDialog.setMessage("Вы уверены, что хотите выйти в меню?");

            exitDialog.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
// Correct answers lead to the delete-or-keep dialog built in onCreate, whose buttons both finish
// the exit.
if (list_true_answ.size() > 0) {
deleteConfirmDialog.show();

}else{

    st_exit = 1;
    onBackPressed();
}
                }
            });

            // Setting Negative "Cancel" Button
            exitDialog.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            exitDialog.show();

    }


    /**
     * Rebuilds favorits from fav rows for p_id, column 0 being the question id.
     */
    public void selFav(){
        favorits = "";
        progressDb = prebuiltDbHelper.open();
        userDH2 = progressDb.rawQuery("SELECT * FROM fav WHERE p_id = ?", new String[] { p_id });
        while (userDH2.moveToNext()) {
            favorits = favorits + "p" + userDH2.getString(0) + "z";
        }
        userDH2.close();
        progressDb.close();
    }


    /**
     * Deletes each correctly answered id from err_progress, opening and closing the database for
     * every id, then leaves.
     */
    public void delTA(){
        for (int di_c = 0; list_true_answ.size()>di_c; di_c++) {
            progressDb = prebuiltDbHelper.open();
            progressDb.delete("err_progress", "_id = ?", new String[] { String.valueOf(list_true_answ.get(di_c)) });
            userDH2.close();
            progressDb.close();
        }
        st_exit = 1;
        onBackPressed();
    }
    /**
     * Back presses pass through only once st_exit is 1; otherwise the exit dialog appears.
     */
    @Override
    public void onBackPressed() {

        // Системная кнопка «Назад» закрывает Activity только после подтверждения выхода
        if (st_exit == 1){

        super.onBackPressed();
        }else{
            exit_func();
        }

    }



    /**
     * Replaces this mode's resume row with the current session so onResume can rebuild it.
     */
    private void SaveForResume() {

        if (step_flag_i == 3 && status_click == 1) {
            // Archives an answered question that has not been advanced past yet (not a reviewed
            // or finished one), so the saved state includes it. The step 3 branch of onResume
            // reverses this.
            back_quests_arr.add(Quest_ID + "~" + quest + "~" + answ_arr[0] + "|" + answ_arr[1] + "|" + answ_arr[2] + "|"+ answ_arr[3]+"|~" + type);
            num_q++;
            quest_count++;
        }



        // Only one row per pid and mode with tid 0 exists, since the old one is deleted before the
        // insert.
        progressDb = prebuiltDbHelper.open();

        // Same mode-to-regume mapping as onResume: 1 to 7, 2 to 8, others to 9.
        if (st_mode == 1) {
            progressDb.delete("resume", "pid = ? AND regume = 7 AND tid = 0", new String[] { p_id });
        }else{

            if (st_mode == 2) {
                progressDb.delete("resume", "pid = ? AND regume = 8 AND tid = 0", new String[] { p_id });
            }else{
                progressDb.delete("resume", "pid = ? AND regume = 9 AND tid = 0", new String[] { p_id });
            }

        }


        String gen_arr_str = "";
        String back_quest_arr_str = "";
        String true_answ = "";

        // Joined with "|||" and no trailing separator, matching the split in onResume.
        String strSeparator = "|||";
        for (int i = 0; i < general_quests_arr.size(); i++) {
            gen_arr_str += general_quests_arr.get(i);
            if (i < general_quests_arr.size() - 1) {
                gen_arr_str += strSeparator;
            }
        }
        for (int i = 0; i < back_quests_arr.size(); i++) {
            back_quest_arr_str += back_quests_arr.get(i);
            if (i < back_quests_arr.size() - 1) {
                back_quest_arr_str += strSeparator;
            }
        }

        for (int i = 0; i < list_true_answ.size(); i++) {
            true_answ += list_true_answ.get(i);
            if (i < list_true_answ.size() - 1) {
                true_answ += strSeparator;
            }
        }




        // Field order here matches the column indices onResume reads.
        ContentValues cv = new ContentValues();

        if (st_mode == 1) {
            cv.put("regume", 7);
        }else{

            if (st_mode == 2) {
                cv.put("regume", 8);
            }else{
                cv.put("regume", 9);
            }

        }

        cv.put("tid", 0);
        cv.put("pid", p_id);
        cv.put("status", status);
        cv.put("quest_count", quest_count);
        cv.put("general_quest_arr_b", gen_arr_str);
        cv.put("back_quest_arr__b", back_quest_arr_str);
        cv.put("correct_b", correct_q);
        cv.put("all_quest_b", all_q);
        cv.put("right_answ_b", right_answ_back);
        cv.put("err_answ_b", err_answ_back);
        cv.put("true_answ", true_answ);

        progressDb.insert("resume", null, cv);

        progressDb.close();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause clears status_resume and onRestart sets it. onResume reads it in the restore
        // branch while step_flag_i is 1, and in step 3 to tell a stop.
        status_resume = 0;

    }
    /**
     * Marks a return from stop so onResume can tell it from a plain pause.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        status_resume = 1;
    }
    /**
     * Saves on every stop, including when the screen is finishing.
     */
    @Override
    public void onStop() {
        super.onStop();
        SaveForResume();
    }
    
    
}
