/*
 * Runs a multiple-choice drill over up to 50 questions whose ids are stored in the fav table for
 * one p_id, reading each question row from the databaseHelper database. The questions come either
 * from select_general or from a saved resume row, and they go into general_quests_arr. SelectQuest
 * and show_quest display the entry at quest_count with its answers shuffled. The answer handlers
 * and check_answ mark that entry, and NextClick archives it into back_quests_arr and advances.
 * Correctly answered entries are removed from general_quests_arr, so after a pass it holds only
 * the missed ones, which Return_Er replays as an error round. onStop writes this state to the
 * resume table and onResume restores or redraws it, with step_flag_i and status_click deciding
 * what to do.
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

public class FTrening extends Activity {

    private DatabaseHelper databaseHelper;
    private SQLiteDatabase db;
    private Cursor userCursor;
    /**
     * dh2 holds the fav and resume tables; db2 is opened and closed around each separate use
     * rather than kept open.
     */
    private DH2 dh2;
    private SQLiteDatabase db2;
    private TextView mHelloTextView;
    private Button mAnswButton;
    private Button mbutton4;
    private Button mHelloButton;
    private Button mAnsw3;
    private Button mAnsw4;
    private ScrollView mscrolllist1;
    private TextView mTolText;
    private String p_id;
    private String FQ;
    private String LQ;
    private String savedText_dark;
    private SharedPreferences sPref_dark;
    private int DARK_BAR;
    private int DARK_BODY;
    private View msubTLB;
    private ConstraintLayout mainLayout;
    private PopupWindow popupWindow;
    private LinearLayout mLinear2;
    private LinearLayout mLinear1;
    private RelativeLayout mRL;
    private ImageButton btnFStar;
    /**
     * Screen phase read by onResume: 1 means nothing is loaded yet, 2 means a question or review
     * is shown unanswered, 3 means an answer button, skip or reveal has been handled.
     */
    private int step_flag_i;
    private ImageView IMG;
    /**
     * Entries of the form "id~text~answers~type", where each answer starts with one marker
     * character. Correctly answered entries are removed, so the list shrinks to the missed and
     * skipped questions.
     */
    private ArrayList<String> general_quests_arr = new ArrayList<>();
    /**
     * Questions already moved past, in answer order, with answers stored as shown and marked '@'
     * (correct) or '!' (chosen wrong). An entry's index equals its position in the strip.
     */
    private ArrayList<String> back_quests_arr = new ArrayList<>();
    private Cursor userDH2;
    private String type;
    private int st_exception = 1;
    private SharedPreferences sPref;
    private int status_pay1 = 0;
    private String savedText2;
    private SharedPreferences sPref2;
    private int savedText2_i;
    private SharedPreferences sPref3;
    private int status_f = 0;
    /**
     * Concatenated "p<id>z" markers for the favourite question ids known to this screen; the
     * closing 'z' keeps "p12z" from matching inside "p123z".
     */
    private String favorits = "";
    private int status = 1; //1-тест 2-работа над ошибками
    /**
     * One-based number of the current question. It becomes all_q + 1 once the last question is
     * archived, which the code uses as the "finished" test.
     */
    private int num_q = 1;
    /**
     * Number of questions in the current pass; it is also the strip's item count.
     */
    private int all_q = 0;
    private int correct_q = 0;
    /**
     * Index into general_quests_arr of the current question. It can drop to -1 briefly after a
     * correct answer, until NextClick increments it.
     */
    private int quest_count = 0;
    /**
     * Index into back_quests_arr of the archived question shown by show_back.
     */
    private int back_id;
    private String[] answ_arr;
    private String answers;
    private String quest;
    private int true_ans; // 0-3 -> А-Г
    private int status_click = 0;//0 -не нажат 1-уже был нажат! 3-просмотр
    private HorizontalAdapter customAdapter = new HorizontalAdapter();
    private String BAR_titleQ;
    /**
     * Strings of "p<position>z" markers, with zero-based strip positions, that colour the strip
     * green (right) or red (wrong or skipped).
     */
    private String right_answ_back = "";
    private String err_answ_back = "";
    /**
     * Percentage of correct answers, computed only when correct_q is non-zero.
     */
    private double percent_res = 0;
    /**
     * 1 asks onResume to restore from the resume table on first load, or to undo SaveForResume in
     * phase 3. onPause clears it and onRestart sets it.
     */
    private int status_resume;
    private int Quest_ID; // id current quest(int) !!!
    private AlertDialog.Builder ad;
    private Context context = this;
    private String user;
    private String[] datakey;
    private int dark_theme = 1;
    private RecyclerView list;
    /**
     * Set to 1 only after the exit dialog is confirmed, so onBackPressed really leaves.
     */
    private int st_exit = 0;
    private TextView mResBarTable;
    private TextView mResultTable;
    private TextView msuc_status_btn;
    private Button mbackBtn;
    private Button mmyAnswBtn;
    private Button mExitBtn;
    private LinearLayoutManager horizontalLayoutManagaer;
    private Tracker mTracker ;// Obtain the shared Tracker instance.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trening);
        Bundle extras = getIntent().getExtras();
        // The key extra needs at least four '|'-separated fields, and split takes a regex, hence
        // the escape; "5|50|100|0" gives p_id 5, fav offset FQ 50, LQ 100 and no resume.
        user = extras.getString("key");
        datakey = user.split("\\|");
        p_id = datakey[0];
        FQ = datakey[1];
        LQ = datakey[2];
        // 1 makes the first onResume load the saved resume row instead of querying favourites.
        status_resume = Integer.parseInt(datakey[3]);

        list = findViewById(R.id.list);
        horizontalLayoutManagaer = new LinearLayoutManager(FTrening.this, LinearLayoutManager.HORIZONTAL, false);
        list.setLayoutManager(horizontalLayoutManagaer);
        // Google Analytics
try {
    // Any exception from the tracker lookup or send is swallowed, so the screen works without
    // analytics.
    AnalyticsApplication application = (AnalyticsApplication) getApplication();
    mTracker = application.getDefaultTracker();
    mTracker.setScreenName("Избранное_СПО - " + p_id);
    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
} catch (Exception e){}
        // google an End
        final View include = findViewById(R.id.include4);
        final ImageButton backButton = include.findViewById(R.id.back);
        // The toolbar back button goes through the same confirmation dialog as the system back
        // key.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit_func();
            }
        });
        final ImageButton StarButton = include.findViewById(R.id.star);
        StarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                add(view);
            }
        });
        mTolText = findViewById(R.id.tol4);
        mHelloTextView = findViewById(R.id.textView5);
        mAnswButton = findViewById(R.id.button3);
        mHelloButton = findViewById(R.id.buttonHello);
        mAnsw3 = findViewById(R.id.answBut3);
        mAnsw4 = findViewById(R.id.answBut4);
        mbutton4 = findViewById(R.id.button4);
        mscrolllist1 = findViewById(R.id.scrolllist1);
         //TEMA!!!!
        sPref_dark = getSharedPreferences("BTN_OFF_DARK", MODE_PRIVATE);
        savedText_dark = sPref_dark.getString("status", "");
        // Only the stored value "1" selects the dark colours; the empty default keeps the light
        // layout. savedText_dark is read again later by button_style, the popup and the adapter.
        if (savedText_dark.equals("1")) {
            DARK_BAR = ContextCompat.getColor(context, R.color.DARK_BAR);
            DARK_BODY = ContextCompat.getColor(context, R.color.DARK_BODY);
            msubTLB = findViewById(R.id.subTLB);
            msubTLB.setBackgroundColor(DARK_BAR);
            mainLayout = findViewById(R.id.lalaka38);
            mainLayout.setBackgroundColor(Color.BLACK);
            include.setBackgroundColor(DARK_BAR);
            mLinear2 = findViewById(R.id.linear_tren2);
            mLinear2.setBackgroundColor(DARK_BODY);
            list.setBackgroundColor(DARK_BAR);
            mLinear1 = findViewById(R.id.linear_tren1);
            mLinear1.setBackgroundColor(DARK_BAR);
            mTolText.setTextColor(Color.WHITE);
            mHelloTextView.setTextColor(Color.WHITE);
            mHelloButton.setTextColor(Color.WHITE);
            mAnswButton.setTextColor(Color.WHITE);
            mAnsw3.setTextColor(Color.WHITE);
            mAnsw4.setTextColor(Color.WHITE);
            mbutton4.setTextColor(Color.WHITE);
        }
        btnFStar = findViewById(R.id.star);
        IMG = findViewById(R.id.ImageBTN);
        // Phase 1 makes the first onResume load or restore the question set.
        step_flag_i = 1;
        dh2 = new DH2(getApplicationContext());
        // create_db runs before any dh2.open call made later in onResume.
        dh2.create_db();
        databaseHelper = new DatabaseHelper(getApplicationContext());

        sPref = getSharedPreferences("MyPay1Test", MODE_PRIVATE);
        String savedText = sPref.getString("pay1_status", "");
        // Any non-empty stored value counts as paid.
        if (!savedText.equals("")) {
            status_pay1 = 1;
        } else {
            status_pay1 = 0;
        }
        sPref2 = getSharedPreferences("MyCountSuc", MODE_PRIVATE);
        savedText2 = sPref2.getString("s_number", "");
        // s_number must already hold a decimal integer, since Integer.parseInt cannot parse the
        // empty default.
        savedText2_i = Integer.parseInt(savedText2);
        SharedPreferences sPref4;
        sPref4 = getSharedPreferences("BTN_OFF", MODE_PRIVATE);
        String savedText4 = sPref4.getString("status", "");
        // Every stored value other than "2", including a missing one, gives 1.
        if (!savedText4.equals("2")) {
            st_exception = 1;
        } else {
            st_exception = 2;
        }

        }

    @Override
    public void onResume() {
        super.onResume();
        if (step_flag_i == 1) { // first start: restore saved progress or load questions
            if (status_resume == 1){
                // This branch needs a saved row. Only the first matching row is read, and its
                // columns are read by position.
                String SqlType = "SELECT * FROM resume WHERE pid = "+p_id+" AND regume = 4";
                db2 = dh2.open();
                userDH2 = db2.rawQuery(SqlType,null);
                userDH2.moveToNext();
                // The indexes follow the resume table's column order: 3 status, 4 quest_count, 5
                // and 6 the joined lists, 7 correct, 8 total, 9 and 10 the marker strings.
                // SaveForResume must write those same columns.
                status = userDH2.getInt(3);
                quest_count = userDH2.getInt(4);
                correct_q = userDH2.getInt(7);
                all_q = userDH2.getInt(8);
                right_answ_back = userDH2.getString(9);
                err_answ_back = userDH2.getString(10);
                // The escaped "|||" mirrors strSeparator in SaveForResume, so each saved entry
                // comes back whole.
                String[] general_quests_arr_1 = userDH2.getString(5).split("\\|\\|\\|");
                general_quests_arr = new ArrayList<>(Arrays.asList(general_quests_arr_1));
                // Splitting an empty string would yield one empty entry, so a row saved before any
                // answer leaves back_quests_arr empty.
                if ( !Objects.equals(userDH2.getString(6), "")) {
                    String[] back_quests_arr_1 = userDH2.getString(6).split("\\|\\|\\|");
                    back_quests_arr = new ArrayList<>(Arrays.asList(back_quests_arr_1));
                }
                userDH2.close();
                db2.close();
                // select_general is skipped on restore, so the star markers are reloaded here for
                // every favourite of p_id, not only one page of them.
                selFav();
                // The next question follows the archived ones; for example, 3 archived entries
                // make question 4 current.
                num_q = back_quests_arr.size() + 1;
                list.setAdapter(customAdapter);
                // Every question is archived, so the last one is shown in review mode and
                // NextClick will reopen the result popup.
                if (num_q > all_q){
                    back_id = all_q -1;
                    mTolText.setText("Вопрос:" + all_q + "(" + all_q + ")\n" + "Верно:" + correct_q);
                    status_click = 3;
                    list.smoothScrollToPosition(back_id);
                    show_back();
                    // Step 2 with status_click 3: a later onResume redraws this review, and a
                    // pause alone does not load a new set.
                    step_flag_i = 2;
                } else {
                    // The zero-based position of the current question equals the number of
                    // archived entries.
                    list.smoothScrollToPosition(back_quests_arr.size());
                    SelectQuest();
                }

            } else {
                select_general();
            }
        } else if (step_flag_i == 2){
            // Redraw after a pause. show_quest reshuffles the answers and recomputes true_ans, so
            // the options can come back in a different order.
            if (status_click == 3) {
                show_back();
            } else{
                show_quest();
            }
        } else if (status_resume == 1 && status_click == 1) {
            // Back after a stop (onRestart set status_resume): SaveForResume already archived the
            // answered question and advanced the counters. This undoes that so NextClick can
            // archive and advance once. After a pause alone, or once the result is shown, the
            // screen stays as it is.
            back_quests_arr.remove(back_quests_arr.size() - 1);
            num_q--;
            quest_count--;
            NextClick();
        }
    }

    public void show_back(){
        mscrolllist1.fullScroll(ScrollView.FOCUS_UP);
        mscrolllist1.fullScroll(ScrollView.FOCUS_UP);
        button_style();
        String[] quest_select_arr = back_quests_arr.get(back_id).split("~");
        Quest_ID = Integer.parseInt(quest_select_arr[0]);
        quest = quest_select_arr[1];
        answers = quest_select_arr[2];
        type = quest_select_arr[3];
        mHelloTextView.setText(quest);
        check_type_and_fav();
        answ_arr = answers.split("\\|");

        // The marker is cut off first. The else branch then rewrites the label with the full text,
        // because unmarked answers were archived without a marker character.
        mHelloButton.setText("А. " + answ_arr[0].substring(1, answ_arr[0].length()));
        if (answ_arr[0].charAt(0) == '@') {
            mHelloButton.setBackgroundResource(R.drawable.answ_btn_green);
            mHelloButton.setTextColor(Color.WHITE);
        } else if (answ_arr[0].charAt(0) == '!') {
            mHelloButton.setBackgroundResource(R.drawable.answ_btn_red);
            mHelloButton.setTextColor(Color.WHITE);
        } else {
            mHelloButton.setBackgroundResource(R.drawable.answ_btn_clear);
            mHelloButton.setText("А. " + answ_arr[0]);
        }
        mAnswButton.setText("Б. " + answ_arr[1].substring(1, answ_arr[1].length()));
        if (answ_arr[1].charAt(0) == '@') {
            mAnswButton.setBackgroundResource(R.drawable.answ_btn_green);
            mAnswButton.setTextColor(Color.WHITE);
        } else if (answ_arr[1].charAt(0) == '!') {
            mAnswButton.setBackgroundResource(R.drawable.answ_btn_red);
            mAnswButton.setTextColor(Color.WHITE);
        } else {
            mAnswButton.setBackgroundResource(R.drawable.answ_btn_clear);
            mAnswButton.setText("Б. " + answ_arr[1]);
        }
        mAnsw3.setText("В. " + answ_arr[2].substring(1, answ_arr[2].length()));
        if (answ_arr[2].charAt(0) == '@') {
            mAnsw3.setBackgroundResource(R.drawable.answ_btn_green);
            mAnsw3.setTextColor(Color.WHITE);
        } else if (answ_arr[2].charAt(0) == '!') {
            mAnsw3.setBackgroundResource(R.drawable.answ_btn_red);
            mAnsw3.setTextColor(Color.WHITE);
        } else {
            mAnsw3.setBackgroundResource(R.drawable.answ_btn_clear);
            mAnsw3.setText("В. " + answ_arr[2]);
        }
        mAnsw4.setText("Г. " + answ_arr[3].substring(1, answ_arr[3].length()));
        if (answ_arr[3].charAt(0) == '@') {
            mAnsw4.setBackgroundResource(R.drawable.answ_btn_green);
            mAnsw4.setTextColor(Color.WHITE);
        } else if (answ_arr[3].charAt(0) == '!') {
            mAnsw4.setBackgroundResource(R.drawable.answ_btn_red);
            mAnsw4.setTextColor(Color.WHITE);
        } else {
            mAnsw4.setBackgroundResource(R.drawable.answ_btn_clear);
            mAnsw4.setText("Г. " + answ_arr[3]);
        }
        // After the whole set is done, the next button reads "Finish" (Завершить); otherwise it
        // reads "Continue" (Продолжить) back to the current question.
        if (num_q > all_q){
            mbutton4.setText("Завершить");
        } else {
            mbutton4.setText("Продолжить");
        }
    }

    /**
     * Builds a fresh question set from one page of favourites and shows its first question. It
     * also rebuilds favorits from that page, so every loaded question starts starred.
     */
    public void select_general() {
        db = databaseHelper.open();
        favorits = "";
        db2 = dh2.open();
        // SQLite's "LIMIT FQ,50" skips FQ rows and returns up to 50; with FQ "50", the 51st to
        // 100th favourites in _id order are loaded.
        userDH2 = db2.rawQuery("SELECT * FROM fav WHERE p_id = " + p_id + " ORDER BY _id ASC LIMIT " + FQ + ",50", null);
        while (userDH2.moveToNext()) {
            favorits = favorits + "p" + userDH2.getString(0) + "z";
            // Each favourite id must have a quests row, since the cursor is read right after one
            // moveToNext.
            userCursor = db.rawQuery("SELECT * FROM quests WHERE _id = " + userDH2.getString(0), null);
            userCursor.moveToNext();
            if (Objects.equals(userCursor.getString(0), "103148")){ // this question gets its own answer set
                general_quests_arr.add(userCursor.getString(0) + "~" + userCursor.getString(4)+"~@ появлению белка р24 в крови |? коэффициенту CD4/CD8 |? лимфоцитозу в клиническом анализе крови |? обнаружению атипичных мононуклеаров в крови~" + userCursor.getString(3));
            }else {
                // The pieces are ordered id, text (column 4), answers (column 5), type (column 3)
                // to match the split order in SelectQuest and show_back.
                general_quests_arr.add(userCursor.getString(0) + "~" + userCursor.getString(4)+"~"+userCursor.getString(5)+"~" + userCursor.getString(3));
            }
            userCursor.close();
        }
        db.close();
        userDH2.close();
        db2.close();
        // The set size fixes the question total and the strip length for this pass.
        all_q = general_quests_arr.size();
        quest_count=0;
        list.setAdapter(customAdapter);
        SelectQuest();
    }



    /**
     * Handles the main button. An answered question is archived and the drill advances, or the
     * results open after the last one. A review returns to the current question, and an unanswered
     * one is revealed as a skip.
     */
    public void NextClick() {

        if (status_click == 1 && num_q < all_q) {
            // Entries join the marked answers with '|' and a trailing '|'. This is the same
            // "id~text~answers~type" layout that show_back splits.
            back_quests_arr.add(Quest_ID + "~" + quest + "~" + answ_arr[0] + "|" + answ_arr[1] + "|" + answ_arr[2] + "|" + answ_arr[3] + "|" +"~"+ type);
            num_q++;
            quest_count++;
            customAdapter.notifyDataSetChanged();
            list.scrollToPosition(num_q);
            mTolText.setText("Вопрос:" + num_q + "(" + all_q + ")\n" + "Верно:" + correct_q);
            SelectQuest();
        } else if (num_q == all_q && status_click == 1) {
            back_quests_arr.add(Quest_ID + "~" + quest + "~" + answ_arr[0] + "|" + answ_arr[1] + "|" + answ_arr[2] + "|" + answ_arr[3] + "|" +"~"+ type);
            num_q++;
            quest_count++;
            customAdapter.notifyDataSetChanged();
            onButtonShowPopupWindowClick();
        }
        else if (num_q > all_q) {
            onButtonShowPopupWindowClick();
        } else if (status_click == 3) {
            list.scrollToPosition(num_q);
            SelectQuest();
        } else {
            customAdapter.notifyDataSetChanged();
            check_answ();
            status_click = 1;
        }


    }

    /**
     * Loads general_quests_arr[quest_count] into the current-question fields, so quest_count must
     * be a valid index. It resets the main button to "Skip" (Пропустить) and shows the question.
     */
    public void SelectQuest() {

        step_flag_i = 2;
        mTolText.setText("Вопрос:" + num_q + "(" + all_q + ")\n" + "Верно:" + correct_q);
        String[] quest_select_arr = general_quests_arr.get(quest_count).split("~");
        Quest_ID = Integer.parseInt(quest_select_arr[0]);
        quest = quest_select_arr[1];
        answers = quest_select_arr[2];
        type = quest_select_arr[3];
        mbutton4.setText("Пропустить");
        // Type "7" questions get a visible excluded note appended to their text and no image.
        if (Objects.equals(type, "7")) { quest = quest + "\n (вопрос исключен)"; IMG.setImageResource(R.drawable.p1);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) IMG.getLayoutParams();
            int MyHeight = 0;
            params.height = MyHeight;
            IMG.setLayoutParams(params);
        }
        check_type_and_fav();
        show_quest();
    }

    /**
     * Sets the star from the favorits markers and status_f. Type "2" questions show a stored PNG;
     * every other type collapses the image to zero height.
     */
    public void check_type_and_fav() {
        status_f = 0;
        btnFStar.setImageResource(R.drawable.staroff);
        if (favorits.contains("p" + Quest_ID + "z")) {
            status_f = 1;
            btnFStar.setImageResource(R.drawable.starony);
        }
        if (Objects.equals(type, "2")) {
            String Q_image = String.valueOf(Quest_ID);
            String outFileName2 = context.getFilesDir().getPath() + "p" + Q_image + ".png";
            InputStream myInput2;
            Bitmap mIcon12 = null;
            try {
                myInput2 = new FileInputStream(outFileName2);
                mIcon12 = BitmapFactory.decodeStream(myInput2);

                myInput2.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            IMG.setImageBitmap(mIcon12);
            IMG.getLayoutParams().height = 500;
            IMG.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            IMG.setImageResource(R.drawable.p1);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) IMG.getLayoutParams();
            int MyHeight = 0;
            params.height = MyHeight;
            IMG.setLayoutParams(params);
        }
    }



    /**
     * Toggles the current question in the fav table, and keeps status_f, the favorits markers and
     * the star icon in step with it.
     */
    public void add(View view) {

        db2 = dh2.open();
        if (status_f == 1) {
            // The row is deleted by question id alone, with no p_id condition.
            db2.delete("fav",
                    "_id = ?",
                    new String[]{String.valueOf(Quest_ID)});
            // replaceFirst takes a regex, but "p<digits>z" contains no metacharacters, so it
            // removes the marker literally.
            favorits = favorits.replaceFirst("p" + Quest_ID + "z", "");
            btnFStar.setImageResource(R.drawable.staroff);
            status_f = 0;
        } else {
            ContentValues cv = new ContentValues();
            cv.put("_id", Quest_ID);
            cv.put("p_id", p_id);
            cv.put("st", 1);
            db2.insert("fav", null, cv);
            status_f = 1;
            favorits += "p" + Quest_ID + "z";
            btnFStar.setImageResource(R.drawable.starony);
        }
        db2.close();

    }

    @Override
    public void onDestroy() {
        // The result popup may still show when the screen finishes from its exit button.
        if (popupWindow != null) popupWindow.dismiss();
        super.onDestroy();
    }

    /**
     * Starts an error round over the questions still in general_quests_arr, which are the missed
     * and skipped ones. For example, 10 questions with 7 correct leave 3, so all_q becomes 3, and
     * counters, markers and the strip start over.
     */
    public void Return_Er() {
        status = 2;
        back_quests_arr.clear();
        right_answ_back = "";
        err_answ_back = "";
        mAnswButton.setVisibility(View.VISIBLE);
        mbutton4.setVisibility(View.VISIBLE);
        mAnsw3.setVisibility(View.VISIBLE);
        mAnsw4.setVisibility(View.VISIBLE);
        num_q = 1;
        all_q = general_quests_arr.size();
        quest_count = 0;
        correct_q = 0;
        button_style();
        customAdapter.notifyDataSetChanged();
        list.scrollToPosition(0);
        SelectQuest();
    }

    public void onClick_next(View view) {
        NextClick();
    }

    /**
     * Clears the answer highlights. In dark mode the text is left white, since onCreate already
     * set it.
     */
    public void button_style(){
        mHelloButton.setBackgroundResource(R.drawable.answ_btn_clear);
        mAnswButton.setBackgroundResource(R.drawable.answ_btn_clear);
        mAnsw3.setBackgroundResource(R.drawable.answ_btn_clear);
        mAnsw4.setBackgroundResource(R.drawable.answ_btn_clear);
        mbutton4.setBackgroundResource(R.drawable.answ_btn_clear);
        if (!savedText_dark.equals("1")){
        mHelloButton.setTextColor(Color.BLACK);
        mAnswButton.setTextColor(Color.BLACK);
        mAnsw3.setTextColor(Color.BLACK);
        mAnsw4.setTextColor(Color.BLACK);}
    }
    /**
     * Shows the entry loaded by SelectQuest with its answers in random order, then finds the
     * correct one and removes the marker characters.
     */
    public void show_quest() {
        mscrolllist1.fullScroll(ScrollView.FOCUS_UP);
        mscrolllist1.fullScroll(ScrollView.FOCUS_UP);
        step_flag_i = 2;

        if (num_q > 1){
            button_style();
        }
        mHelloTextView.setText(quest);
        answ_arr = answers.split("\\|");
        // Arrays.asList is backed by answ_arr, so the shuffle reorders the array itself.
        Collections.shuffle(Arrays.asList(answ_arr));
        final char result1 = answ_arr[0].charAt(0);
        final char result2 = answ_arr[1].charAt(0);
        final char result3 = answ_arr[2].charAt(0);
        // Only the first three answers are checked for '@'; if none has it, the fourth is taken as
        // correct. For example, the order "?z|@y|?w|?x" gives true_ans 1, the Б button.
        if (result1 == '@') {
            true_ans = 0;
        } else if (result2 == '@') {
            true_ans = 1;
        } else if (result3 == '@') {
            true_ans = 2;
        } else {
            true_ans = 3;
        }
        // 0 lets the four answer handlers react to the next tap.
        status_click = 0;
        // From here answ_arr holds the bare texts, until a handler or check_answ prefixes a marker
        // again.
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
        if (num_q > all_q) {
            mbutton4.setText("Завершить");
        }
    }

    /**
     * Reveals the correct answer after a wrong choice or a skip. It records an error at strip
     * position num_q - 1, so a miss on question 3 adds "p2z" and turns the third cell red. The '@'
     * prefix makes the archived entry show the correct answer in review.
     */
    public void check_answ() {
        step_flag_i = 3;
        err_answ_back = err_answ_back + "p" + (num_q - 1) + "z";
        mbutton4.setText("Далее");
            // "Finish" (Завершить) replaces "Next" (Далее) on the last question.
            if (num_q == all_q) {
            mbutton4.setText("Завершить");
        }
        switch (true_ans){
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
     * Handles the first answer button (index 0, label А). step_flag_i becomes 3 before the guard,
     * so it changes even when the tap is ignored while answered or reviewing.
     */
    public void onClick(View view) {
        step_flag_i = 3;
        if (status_click == 1 || status_click == 3) {
        } else {
            mHelloButton.setTextColor(Color.WHITE);
            status_click = 1;
            if (true_ans == 0) {
                mHelloButton.setBackgroundResource(R.drawable.answ_btn_green);
                // A correct entry is dropped from the set, and quest_count is lowered so
                // NextClick's increment lands on the same index, which now holds the next entry.
                // For example, with [A,B,C] and A correct, the set becomes [B,C], quest_count goes
                // to -1, then 0, which is B.
                general_quests_arr.remove(quest_count);
                quest_count--;
                // The marker uses the zero-based strip position of the current question.
                right_answ_back = right_answ_back + "p" + (num_q - 1) + "z";
                answ_arr[0] = "@" + answ_arr[0];
                correct_q++;
                mTolText.setText("Вопрос:" + num_q + "(" + all_q + ")\n" + "Верно:" + correct_q);
                mbutton4.setText("Далее");
                if (num_q == all_q) {
                    mbutton4.setText("Завершить");
                }
            } else {
                mHelloButton.setBackgroundResource(R.drawable.answ_btn_red);
                // '!' marks the wrong choice; check_answ then marks the correct one and records
                // the error.
                answ_arr[0] = "!" + answ_arr[0];
                check_answ();

            }
        }
    }

    /**
     * Same flow as onClick, for the third answer button (index 2, label В).
     */
    public void onClick_answ3(View view) {
        step_flag_i = 3;
        if (status_click == 1 || status_click == 3) {
        } else {
            mAnsw3.setTextColor(Color.WHITE);
            status_click = 1;
            if (true_ans == 2) {
                mAnsw3.setBackgroundResource(R.drawable.answ_btn_green);
                general_quests_arr.remove(quest_count);
                quest_count--;
                right_answ_back = right_answ_back + "p" + (num_q - 1) + "z";
                answ_arr[2] = "@" + answ_arr[2];
                correct_q++;
                mTolText.setText("Вопрос:" + num_q + "(" + all_q + ")\n" + "Верно:" + correct_q);
                mbutton4.setText("Далее");
                if (num_q == all_q) {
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
     * Same flow as onClick, for the fourth answer button (index 3, label Г).
     */
    public void onClick_answ4(View view) {
        step_flag_i = 3;
        if (status_click == 1 || status_click == 3) {
        } else {
            mAnsw4.setTextColor(Color.WHITE);
            status_click = 1;
            if (true_ans == 3) {
                mAnsw4.setBackgroundResource(R.drawable.answ_btn_green);
                general_quests_arr.remove(quest_count);
                quest_count--;
                right_answ_back = right_answ_back + "p" + (num_q - 1) + "z";
                answ_arr[3] = "@" + answ_arr[3];
                correct_q++;
                mTolText.setText("Вопрос:" + num_q + "(" + all_q + ")\n" + "Верно:" + correct_q);
                mbutton4.setText("Далее");
                if (num_q == all_q) {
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
     * Same flow as onClick, for the second answer button (index 1, label Б).
     */
    public void onClick3(View view) {
        step_flag_i = 3;
        if (status_click == 1 || status_click == 3) {
        } else {
            mAnswButton.setTextColor(Color.WHITE);
            status_click = 1;
            if (true_ans == 1) {
                mAnswButton.setBackgroundResource(R.drawable.answ_btn_green);
                general_quests_arr.remove(quest_count);
                quest_count--;
                right_answ_back = right_answ_back + "p" + (num_q - 1) + "z";
                answ_arr[1] = "@" + answ_arr[1];
                correct_q++;
                mTolText.setText("Вопрос:" + num_q + "(" + all_q + ")\n" + "Верно:" + correct_q);
                mbutton4.setText("Далее");
                if (num_q == all_q) {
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
     * Shows a full-screen result popup over the layout. status_click 3 blocks the answer buttons
     * while the strip stays usable for review.
     */
    public void onButtonShowPopupWindowClick() {


        status_click = 3;
        mainLayout = findViewById(R.id.lalaka38);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.result_popup, null);
        mResBarTable = popupView.findViewById(R.id.ResBarTable);
        mResultTable = popupView.findViewById(R.id.ResultTable);
        msuc_status_btn = popupView.findViewById(R.id.suc_status_btn);
        mbackBtn = popupView.findViewById(R.id.backBtn);
        mmyAnswBtn = popupView.findViewById(R.id.MyAnswBtn);
        mExitBtn = popupView.findViewById(R.id.ExitBtn);


        if (savedText_dark.equals("1")) {
            mResBarTable.setTextColor(Color.WHITE);
            mResultTable.setTextColor(Color.WHITE);
            msuc_status_btn.setTextColor(Color.WHITE);
            mbackBtn.setTextColor(Color.WHITE);
            mmyAnswBtn.setTextColor(Color.WHITE);
            mExitBtn.setTextColor(Color.WHITE);
            mRL = popupView.findViewById(R.id.i33);
            mRL.setBackgroundColor(DARK_BODY);
        }
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.MATCH_PARENT;
        boolean focusable = true;

        popupWindow = new PopupWindow(popupView, width, height, focusable);
        popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
        // res_q is the number missed or skipped. percent_res equals 100 * correct / all; for
        // example, 6 of 8 gives 100 / 1.333 = 75, and 2 of 3 shows 66% because the cast truncates.
        int res_q = all_q - correct_q;
        // When correct_q is 0, percent_res keeps its previous value, which is 0 before any result.
        if (correct_q != 0) {
            double d_all_q = all_q;
            double d_correct_q = correct_q;
            double koef_res = d_all_q / d_correct_q;
            percent_res = 100 / koef_res;
        }
        // The first pass reports a percentage; error rounds (status 2) report correct/all. The
        // retry button is disabled when nothing was missed.
        if (status == 1) {
            mResBarTable.setText("Тестирование завершено!\n Результат: ");
            mResultTable.setText((int) percent_res+"%");
            msuc_status_btn.setText("-----");
            mbackBtn.setText("Вернуть ошибочные (" + res_q + ")");
            if (res_q == 0) {
                mbackBtn.setEnabled(false);
                mbackBtn.setText("-----");
            }
        } else if (status == 2 && res_q == 0) {
            mResBarTable.setText("Исправление ошибок\n Результат: ");
            mResultTable.setText(correct_q+"/"+all_q);
            msuc_status_btn.setText("Все ошибки исправлены!");
            mbackBtn.setEnabled(false);
            mbackBtn.setText("-----");
        } else if (status == 2 && res_q > 0) {
            mResBarTable.setText("Исправление ошибок\n Результат: ");
            mResultTable.setText(correct_q+"/"+all_q);
            msuc_status_btn.setText("-----");
            mbackBtn.setText("Вернуть ошибочные (" + res_q + ")");
        }


        // Return_Er runs before the dismiss, so the error round is already loaded behind the popup
        // as it closes.
        mbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Return_Er();
                popupWindow.dismiss();
            }
        });
        // Only closes the popup. The user can then tap strip cells to review, and the main button
        // reopens the results because num_q exceeds all_q.
        mmyAnswBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        mExitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit_func();
            }
        });

    }

    /**
     * Asks for confirmation before leaving; the dark theme uses its own dialog style.
     */
    public void exit_func() {

        context = this;
        if(savedText_dark.equals("1")) {
            ad = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        }
        else{ad = new AlertDialog.Builder(context);
        }
        ad.setTitle( "Выход" );   // заголовок
        ad.setMessage( "Вы уверены, что хотите выйти в меню?" ); // сообщение
        ad.setPositiveButton( "Да", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1 ) {
                // st_exit must be set first, or onBackPressed would open this dialog again.
                st_exit = 1;
                onBackPressed();
            }
        });
        ad.setNegativeButton( "Отмена", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {

            }
        });
        ad.show();
    }

    /**
     * The system back key leaves only after the dialog has been confirmed.
     */
    @Override
    public void onBackPressed() {
        if (st_exit==1) {
            super.onBackPressed();
            finish();
        }
        else{
            exit_func();
        }
    }


    private void SaveForResume(){
        // An answered question that was not yet moved past (not a reviewed or finished one) is
        // archived and the counters are advanced. This lets a restore start at the next question.
        // onResume undoes it if the same instance comes back.
        if (step_flag_i == 3 && status_click == 1){
            back_quests_arr.add(Quest_ID + "~" + quest + "~" + answ_arr[0] + "|" + answ_arr[1] + "|" + answ_arr[2] + "|" + answ_arr[3] + "|" +"~"+ type);
            num_q++;
            quest_count++;
        }

        db2 = dh2.open();
        // The previous save for this pid is deleted, so one row per pid with regume 4 and tid 0 is
        // kept.
        db2.delete("resume","pid = "+p_id+" AND regume = 4" + " AND tid = 0" + " ;", null);
        String gen_arr_str = "";
        String back_quest_arr_str = "";
        String strSeparator = "|||";
        // The entries are joined with "|||" and no trailing separator, so ["a","b"] becomes
        // "a|||b" and onResume's split gives back the same list.
        for (int i=0; i<general_quests_arr.size(); i++){
            gen_arr_str += general_quests_arr.get(i);
            if (i < general_quests_arr.size()-1) {
                gen_arr_str += strSeparator;
            }
        }
        for (int i=0; i<back_quests_arr.size(); i++){
            back_quest_arr_str += back_quests_arr.get(i);
            if (i < back_quests_arr.size()-1) {
                back_quest_arr_str += strSeparator;
            }
        }
        ContentValues cv = new ContentValues();
        cv.put("regume", 4);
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
        db2.insert("resume", null, cv);
        db2.close();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume reads status_resume while step_flag_i is 1, and in step 3 to tell a stop.
        status_resume = 0;
    }

    @Override
    public void onRestart() {
        super.onRestart();
        status_resume = 1;
    }

    @Override
    public void onStop() {
        super.onStop();
        SaveForResume();
    }

    /**
     * Rebuilds favorits from every fav row for p_id, unlike select_general, which uses one page.
     */
    public void selFav() {
        favorits = "";
        db2 = dh2.open();
        userDH2 = db2.rawQuery("SELECT * FROM fav WHERE p_id = " + p_id, null);
        while (userDH2.moveToNext()) {
            favorits = favorits + "p" + userDH2.getString(0) + "z";
        }
        userDH2.close();
        db2.close();
    }

    /**
     * Feeds the numbered strip with one cell per question of the current pass. Each cell is
     * coloured from the marker strings and opens a review or returns to the current question when
     * tapped.
     */
    class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.HorizontalViewHolder> {


        @Override
        public HorizontalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout, parent, false);
            return new HorizontalViewHolder(view);
        }


        @Override
        public void onBindViewHolder(final HorizontalViewHolder holder, final int position) {
            // Cells show one-based numbers, while the markers use zero-based positions, so cell
            // "3" reads marker "p2z".
            holder.txt.setText("" + (position + 1));
            if (savedText_dark.equals("1")){
                holder.txt.setTextColor(Color.WHITE);
            }
            if (right_answ_back.contains("p" + position + "z")) {
                holder.txt.setBackgroundResource(R.drawable.border_green);
            } else if (err_answ_back.contains("p" + position + "z")) {
                holder.txt.setBackgroundResource(R.drawable.border_red);
            } else {
                holder.txt.setBackgroundResource(R.drawable.border_clr);
            }
            // The current question's border replaces its green, red or clear background.
            if (num_q - 1 == position) {
                if (savedText_dark.equals("1")) {
                    holder.txt.setBackgroundResource(R.drawable.rly_black_border);
                } else {
                    holder.txt.setBackgroundResource(R.drawable.border_black);
                }
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are ignored while status_click is 1. A review or reload would overwrite
                    // Quest_ID and answ_arr before NextClick archives them.
                    if (back_quests_arr.size()>position && status_click != 1) {
                        back_id = position;
                        status_click = 3;
                        show_back();
                    }
                    else if (position + 1 == num_q && status_click != 1) {
                        SelectQuest();
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // The strip covers the whole pass; after Return_Er it shrinks to the missed count.
            return all_q;
        }

        class HorizontalViewHolder extends RecyclerView.ViewHolder {
            TextView txt;


            HorizontalViewHolder(View itemView) {
                super(itemView);
                txt = itemView.findViewById(R.id.txtTag);
            }
        }
    }

}
