/*
 * Runs a practice round over questions the user previously got wrong in one section. Up to 60
 * random err_progress rows are joined with their text from the quests table and shown one at a
 * time with shuffled answers. A correct answer removes the question from general_quests_arr and
 * adds its id to list_true_answ. Every answered or skipped question is appended, with its answers
 * marked, to back_quests_arr, which the horizontal strip of numbered cells lets the user reopen
 * for review. A result popup can start another round over the remaining wrong questions, and on
 * leaving the user may delete the correctly answered ones. The session is saved to the resume
 * table on every stop and reloaded by onResume, with status_click and step_flag_i telling the
 * handlers whether a question is unanswered, answered or under review.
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

public class ExamErrors extends Activity {

    /**
     * Pending questions of the current round, each "id~question~answers~type"; a correctly
     * answered question is removed at once, so at the end it holds only the wrong or skipped ones,
     * which Return_Er replays.
     */
    private ArrayList<String> general_quests_arr = new ArrayList<>();
    /**
     * Questions already passed in this round, in order and in the same format, but with the chosen
     * wrong answer prefixed '!', the correct one '@' and the others bare; entry i belongs to strip
     * cell i.
     */
    private ArrayList<String> back_quests_arr = new ArrayList<>();
    /**
     * Ids of correctly answered questions, kept across rounds; delTA deletes these from
     * err_progress.
     */
    private ArrayList<String> list_true_answ = new ArrayList<>();

    private AlertDialog.Builder ad, ad2;
    private String[] datakey;
    /**
     * err_answ_back and right_answ_back hold zero-based cell positions as tokens "p<pos>z", and
     * favorits holds question ids the same way; the closing z keeps "p1z" from matching inside
     * "p11z".
     */
    private String user, savedText_dark, err_answ_back, right_answ_back, favorits,
            tid, BAR_titleQ, quest, answers, type, LQ, FQ, p_id;
    private String[] answ_arr;
    private Context context = this;
    private Tracker mTracker;
    /**
     * status is 1 in the first round and 2 in later rounds; num_q is the 1-based number of the
     * shown question and quest_count its index in general_quests_arr; status_click is 0 while
     * unanswered, 1 once answered or skipped, 3 during review or after the popup; step_flag_i is 1
     * until a question is shown, 2 while one is shown and 3 after an answer or skip.
     */
    private int status, all_q, correct_q, num_q, true_ans, quest_count, Quest_ID, back_id,
            status_click, dark_theme, status_pay1, status_f, savedText2_i, status_resume,
            step_flag_i, st_exception, DARK_BODY, DARK_BAR, st_exit;
    private double percent_res;
    private TextView mTolText, mHelloTextView, mResBarTable, mResultTable, msuc_status_btn;
    private Button mbackBtn, mAnswButton, mHelloButton, mAnsw3, mAnsw4, mbutton4, mmyAnswBtn, mExitBtn;
    private ImageButton btnFStar;
    private LinearLayout mLinear1, mLinear2;
    private ConstraintLayout mainLayout;
    private PopupWindow popupWindow;
    private ImageView IMG;
    private ScrollView mscrolllist1;
    private RelativeLayout mRL;
    private SQLiteDatabase db; //base main
    private DH2 dh2;
    private SQLiteDatabase db2; //base user
    private Cursor userCursor;
    private Cursor userDH2;
    private DatabaseHelper databaseHelper;
    private RecyclerView list;
    private HorizontalAdapter customAdapter = new HorizontalAdapter();
    private SharedPreferences sPref;
    private SharedPreferences sPref2;
    private SharedPreferences sPref3;
    private SharedPreferences sPref_dark;
    private View msubTLB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trening);

        status = 1; //статус завершения теста
        num_q = 1; //1 вопрос в списке всех
        true_ans = 0;
        quest_count = 0;
        all_q = 0;
        status_click = 0;
        dark_theme = 1;
        status_resume = 0;
        st_exit = 0;
        correct_q = 0;
        DARK_BAR = 0;
        DARK_BODY = 0;
        percent_res = 0;

        //Начало функции сохранения\восстановления
        err_answ_back = "";
        right_answ_back = "";
        favorits = ""; //избранное
        //Конец функции

        p_id = getIntent().getExtras().getString("p_id");
		user = getIntent().getExtras().getString("key");
        // The key holds four '|'-separated fields, e.g. "12|1|60|1": the section id (replacing the
        // p_id extra read just above), two values kept in FQ and LQ, and a flag that is 1 when a
        // saved session should be restored.
        datakey = user.split("\\|");
        p_id = datakey[0];
		FQ = datakey[1];
		LQ = datakey[2];
		// parseInt requires the fourth field to be an integer; only the value 1 triggers the
		// restore in onResume.
		status_resume = Integer.parseInt(datakey[3]);
//*********************************************
        list = (RecyclerView) findViewById(R.id.list);
        // Strip of numbered cells, one per question of the round; its adapter is attached only
        // after onResume has built or restored the question list.
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
//******************GA******************************
        try {
            AnalyticsApplication application = (AnalyticsApplication) getApplication();
            mTracker = application.getDefaultTracker();
            mTracker.setScreenName("Экз - Тренировка_СПО - " + p_id);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
        }
//========================================
		View includeView = findViewById(R.id.include4);
//*********************************************
        ImageButton backButton = (ImageButton) includeView.findViewById(R.id.back);
        // The toolbar back arrow goes through the same exit confirmation as the back key.
        backButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                exit_func();
            }
        });
//******************************************************
        ImageButton StarButton = (ImageButton) includeView.findViewById(R.id.star);
        // The toolbar star toggles the shown question in the fav table.
        StarButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                add(v);
            }
        });
//***********************************
        mTolText = (TextView) findViewById(R.id.tol4);
        mHelloTextView = (TextView) findViewById(R.id.textView5);
        mAnswButton = (Button) findViewById(R.id.button3);
        mHelloButton = (Button) findViewById(R.id.buttonHello);
        mAnsw3 = (Button) findViewById(R.id.answBut3);
        mAnsw4 = (Button) findViewById(R.id.answBut4);
        mbutton4 = (Button) findViewById(R.id.button4);
        mscrolllist1 = (ScrollView) findViewById(R.id.scrolllist1);
        //*********DARK_THEME**************
        sPref_dark = getSharedPreferences("BTN_OFF_DARK", MODE_PRIVATE);
        savedText_dark = sPref_dark.getString("status", "");
        // Dark theme is on only when the stored status is exactly "1"; the same test is repeated
        // wherever colours are set later.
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
        //***********************************
        btnFStar = (ImageButton) findViewById(R.id.star);
        IMG = (ImageView) findViewById(R.id.ImageBTN);
        // Step 1 makes the first onResume build or restore the question set.
        step_flag_i = 1;
        dh2 = new DH2(getApplicationContext());
        dh2.create_db();
        // Questions come from databaseHelper (quests table), while progress, favourites and saved
        // sessions are read from and written to the DH2 database.
        databaseHelper = new DatabaseHelper(getApplicationContext());
//---Платная версия----
        sPref = getSharedPreferences("MyPay1Test", MODE_PRIVATE);
        String savedText = sPref.getString("pay1_status", "");
        // Any non-empty stored value counts as paid.
        if (!savedText.equals("")) {
            status_pay1 = 1;
        } else {
            status_pay1 = 0;
        }
//--------------------
        selFav();
//*****************SUCCESS*********************
        sPref2 = getSharedPreferences("MyCountSuc", MODE_PRIVATE);
        String savedText2 = sPref2.getString("s_number", "");
        // Integer.parseInt requires an integer string here and throws NumberFormatException for
        // anything else.
        savedText2_i = Integer.parseInt(savedText2);
//********************************************
        SharedPreferences sPref23 = getSharedPreferences("BTN_OFF", MODE_PRIVATE);
        String savedText23 = sPref23.getString("status", "");
        // Any stored value other than "2" gives st_exception 1.
        if (!savedText23.equals("2")) {
            st_exception = 1;
        } else st_exception = 2;
        context = this;
        //****Окно выхода****
        String title = "Внимание!";
        String message = "Удалить вопросы, на которые был дан правильный ответ?";
        String button1String = "Удалить";
        String button2String = "Оставить";

        // ad2 is built once here and shown from exit_func only when at least one answer was
        // correct.
        if (savedText_dark.equals("1"))
        { ad2 = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle); }
        else
        { ad2 = new AlertDialog.Builder(context); }

        ad2.setTitle(title);  // заголовок
        ad2.setMessage(message); // сообщение
        // Deleting removes every id in list_true_answ from err_progress and then leaves the screen
        // through delTA.
        ad2.setPositiveButton(button1String, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                Toast.makeText(ExamErrors.this.context, "Удалено!", Toast.LENGTH_LONG)
                        .show();
                delTA();
            }
        });
        // Keeping them just leaves; st_exit lets onBackPressed finish instead of asking again.
        ad2.setNegativeButton(button2String, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                st_exit=1;
                onBackPressed();
            }
        });
        ad2.setCancelable(true);
        // Cancelling closes the dialog and keeps the user on this screen.
        ad2.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });
        //----------------------
    }

    public void onResume() {
        super.onResume();
        // Step 1 occurs only on the first resume after onCreate, since showing any question moves
        // it to 2.
        if (step_flag_i == 1) {
            if (status_resume == 1) {
                // The saved row is keyed by section and regume 6, the values SaveForResume writes.
                String SqlType = "SELECT * FROM resume WHERE pid = " + p_id + " AND regume = 6";
                db2 = dh2.open();
                userDH2 = db2.rawQuery(SqlType, null);
                // Only the first matching row is read; SaveForResume deletes older rows before
                // inserting, so one is expected.
                userDH2.moveToNext();
                // Columns are read by position, so this relies on the resume table's column order
                // matching what SaveForResume writes; its lists were joined with "|||" and are
                // split back here.
                status = userDH2.getInt(3);
                quest_count = userDH2.getInt(4);
                correct_q = userDH2.getInt(7);
                all_q = userDH2.getInt(8);
                right_answ_back = userDH2.getString(9);
                err_answ_back = userDH2.getString(10);
                String[] general_quests_arr_1 = userDH2.getString(5).split("\\|\\|\\|");
                general_quests_arr = new ArrayList<String>(Arrays.asList(general_quests_arr_1));
                // An empty saved list is left empty, because split would turn it into one blank
                // entry that would count as a passed question.
                if (!Objects.equals(userDH2.getString(6), "")) {
                    String[] back_quests_arr_1 = userDH2.getString(6).split("\\|\\|\\|");
                    back_quests_arr = new ArrayList<String>(Arrays.asList(back_quests_arr_1));
                }
                if (!Objects.equals(userDH2.getString(11), "")) {
                    String[] true_answ_arr_1 = userDH2.getString(11).split("\\|\\|\\|");
                    list_true_answ = new ArrayList<String>(Arrays.asList(true_answ_arr_1));
                }
                userDH2.close();
                db2.close();
                // num_q is not saved but derived as one past the passed questions, e.g. 4 stored
                // entries give question 5.
                num_q = back_quests_arr.size() + 1;
                list.setAdapter(customAdapter);
                // Every question was passed before saving, so the last one opens in review rather
                // than a new question; the next main-button press finds num_q > all_q and shows
                // the popup again.
                if (num_q > all_q) {
                    back_id = all_q - 1;
                    mTolText.setText("Вопрос:" + all_q + "(" + all_q + ")\n" + "Верно:" + correct_q);
                    status_click = 3;
                    list.smoothScrollToPosition(back_id);
                    show_back();
                    // Step 2 with status_click 3: a later onResume redraws this review, and a
                    // pause alone does not load a new set.
                    step_flag_i = 2;
                } else {
                    // The restored quest_count already points at the next pending question in
                    // general_quests_arr.
                    list.smoothScrollToPosition(back_quests_arr.size());
                    SelectQuest();
                }
            } else select_general();
        } else if (step_flag_i == 2) {
            if (status_click == 3) show_back();
            else
                show_quest();
        } else if (status_resume == 1 && status_click == 1) {

            // Step 3 after a stop (onRestart set status_resume) means onStop ran SaveForResume
            // after an answer, which already appended the current question and advanced the
            // counters. This undoes that, so NextClick can append it once and move on in the usual
            // way. After a pause alone, or once the result is shown, the screen stays as it is.
            back_quests_arr.remove(back_quests_arr.size() - 1);
            num_q--;
            quest_count--;
            NextClick();

        }
    }

    //первичный вывод вопроса из сохраненных
    public void show_back() {
        // Shows passed question back_id read-only, colouring the '@' answer green and a '!' answer
        // red; it overwrites Quest_ID, quest, answers, type and answ_arr, so returning to the
        // current question must go through SelectQuest, which re-reads them from
        // general_quests_arr.
        mscrolllist1.fullScroll(ScrollView.FOCUS_UP);
        mscrolllist1.fullScroll(ScrollView.FOCUS_UP);
        // Clears colours left by the previous question before the marks are applied.
        button_style();
        String[] quest_select_arr = back_quests_arr.get(back_id).split("~");
        Quest_ID = Integer.parseInt(quest_select_arr[0]);
        quest = quest_select_arr[1];
        answers = quest_select_arr[2];
        type = quest_select_arr[3];
//---вопрос---
        mHelloTextView.setText(quest);
        check_type_and_fav();
//---вопрос---
        answ_arr = answers.split("\\|");
        // The marker is stripped first; an unmarked answer has no prefix, so the else branch sets
        // its full text again. The other three buttons below work the same way.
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
        //----Б--------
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
        //----В--------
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
        //--Г-------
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
        //**********
        if (num_q > all_q) {
            mbutton4.setText("Завершить");
        } else {
            mbutton4.setText("Продолжить");//обычная кнопка
        }
    }

    //выбор до 60 вопросов, потом вывод из них 1го вопроса, кнопка следующий
    public void select_general() {

        // Builds a new round: up to 60 random err_progress rows for this section, each joined with
        // its quests row and stored as "id~question~answers~type" from quests columns 0, 4, 5 and
        // 3.
        db = databaseHelper.open();
        db2 = dh2.open();
        userDH2 = db2.rawQuery("SELECT *  FROM err_progress WHERE p_id = " + p_id + " ORDER BY RANDOM() LIMIT 60", null);
        while (userDH2.moveToNext()) {
            // Column 0 of err_progress is the question id; each lookup opens its own cursor and
            // closes it after one row.
            userCursor = db.rawQuery("SELECT * FROM quests WHERE _id = " + userDH2.getString(0), null);
            userCursor.moveToNext();
            // For this one question id the answer string is a fixed literal instead of column 5,
            // in the same '|'-separated form with a one-character marker per answer.
            if (Objects.equals(userCursor.getString(0), "103148")) {
                general_quests_arr.add(userCursor.getString(0) + "~" + userCursor.getString(4) + "~@ появлению белка \u044024 в крови |? коэффициенту CD4/CD8 |? лимфоцитозу в клиническом анализе крови |? обнаружению атипичных мононуклеаров в крови~" + userCursor.getString(3));
            } else general_quests_arr.add(userCursor.getString(0) + "~" + userCursor.getString(4) + "~" + userCursor.getString(5) + "~" + userCursor.getString(3));
            userCursor.close();
        }
        db.close();
        userDH2.close();
        db2.close();
        // The round size is the number of rows found, at most 60, and the adapter attached next
        // shows that many cells.
        all_q = general_quests_arr.size();
        quest_count = 0;
        list.setAdapter(customAdapter);
        SelectQuest();
    }

    /**
     * Handles the main button, whose label reads skip, next or finish by state; branches are tried
     * in order, e.g. with status_click 1 and num_q 5 of 8 the answered question is stored and
     * question 6 shown.
     */
    public void NextClick() {
        if (status_click == 1 && num_q < all_q) {//иду по обычным вопросам
            // Stores the answered question with its marked answers; the '|' before '~' leaves an
            // empty last piece that split drops when show_back reads it.
            back_quests_arr.add(Quest_ID + "~" + quest + "~" + answ_arr[0] + "|" + answ_arr[1] + "|" + answ_arr[2] + "|" + answ_arr[3] + "|" + "~" + type);
            num_q++;
            // After a correct answer quest_count was lowered by one, so this increment lands on
            // the question that slid into the removed slot; after a wrong one it moves past the
            // kept question.
            quest_count++;
            customAdapter.notifyDataSetChanged();
            list.scrollToPosition(num_q);
            mTolText.setText("Вопрос:" + num_q + "(" + all_q + ")\n" + "Верно:" + correct_q);
            SelectQuest();
        } else if (num_q == all_q && status_click == 1) //не переходить когда все вопросы темы заверешны
        {
            // Last question answered: it is stored and num_q becomes all_q + 1, which the other
            // methods treat as a finished round.
            back_quests_arr.add(Quest_ID + "~" + quest + "~" + answ_arr[0] + "|" + answ_arr[1] + "|" + answ_arr[2] + "|" + answ_arr[3] + "|" + "~" + type);
            num_q++;
            quest_count++;
            customAdapter.notifyDataSetChanged();
            onButtonShowPopupWindowClick();
        } else if(num_q > all_q){
            // Already finished: the result popup is shown again.
            onButtonShowPopupWindowClick();
        } else if (status_click == 3) {//если переходил к прошлым
            // Leaving review: SelectQuest reloads the current question's fields that show_back
            // overwrote, with answers reshuffled.
            list.scrollToPosition(num_q);

            SelectQuest();
        } else {
            // Unanswered (status_click 0): the press is a skip, counted as an error with the
            // correct answer revealed, and the next press advances.
            customAdapter.notifyDataSetChanged();
            check_answ();
            status_click = 1;
        }
    }

    /**
     * Loads the entry at quest_count in general_quests_arr into Quest_ID, quest, answers and type
     * and displays it through check_type_and_fav and show_quest; quest_count must index an
     * existing entry.
     */
    public void SelectQuest() {
        step_flag_i = 2;
        mTolText.setText("Вопрос:" + num_q + "(" + all_q + ")\n" + "Верно:" + correct_q);
        // Question and answer text must not contain '~', which separates the four fields.
        String[] quest_select_arr = general_quests_arr.get(quest_count).split("~");
        Quest_ID = Integer.parseInt(quest_select_arr[0]);
        quest = quest_select_arr[1];
        answers = quest_select_arr[2];
        type = quest_select_arr[3];
        // Until an answer is given, the main button skips.
        mbutton4.setText("Пропустить");
        // Type "7" gets a note appended to its text and the image hidden.
        if (Objects.equals(type, "7")) {
            quest = quest + "\n (вопрос исключен)";
            IMG.setImageResource(R.drawable.p1);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)IMG.getLayoutParams();
            int MyHeight = 0;
            params.height = MyHeight;
            IMG.setLayoutParams(params);

        }
        check_type_and_fav();

//---вопрос---
        show_quest();
//---вопрос---
    }

    /**
     * Sets the star from favorits and shows a stored picture only for type "2" questions; every
     * other type collapses the image to height 0.
     */
    public void check_type_and_fav() {
        status_f = 0;
        btnFStar.setImageResource(R.drawable.staroff);
        // Matching the whole "p<id>z" token keeps id 12 from matching a stored 123.
        if (favorits.contains("p" + Quest_ID + "z")) {
            status_f = 1;
            btnFStar.setImageResource(R.drawable.starony);
        }
        //база фото
        if (Objects.equals(type, "2")) {
            String Q_image = String.valueOf(Quest_ID);
            // The path is built by appending "p<id>.png" straight onto the files directory path
            // string.
            String outFileName2 = context.getFilesDir().getPath() + "p" + Q_image + ".png";
            Bitmap mIcon12 = null;
            InputStream myInput2 = null;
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
            // The height is set in pixels, not dp.
            IMG.getLayoutParams().height = 500;
            IMG.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            IMG.setImageResource(R.drawable.p1);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)IMG.getLayoutParams();
            int MyHeight = 0;
            params.height = MyHeight;
            IMG.setLayoutParams(params);
        }
    }

    //строка для избранного
    public void add(View view) {
        // Toggles Quest_ID as a favourite: either deletes its fav row and token, or inserts a row
        // (_id, p_id, st 1) and appends the token; status_f records which state the star shows.
        db2 = dh2.open();
        if (status_f == 1) {
            db2.delete("fav", "_id = ?", new String[]{String.valueOf(Quest_ID)});
            // replaceFirst takes a regex, but the token holds only letters and digits, so it
            // matches literally.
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
//---------------
    public void onDestroy() {
        // The result popup may still show when the screen finishes from its exit button.
        if (popupWindow != null) popupWindow.dismiss();
        super.onDestroy();
    }

    /**
     * Starts an error-correction round over what remains in general_quests_arr, e.g. 10 questions
     * with 7 correct leave 3, so all_q becomes 3 and num_q restarts at 1; list_true_answ is kept,
     * so delTA still sees earlier correct answers.
     */
    public void Return_Er() {

        //Вернуть ошибочные после заверешения\закрывается всплывающее окно
        status = 2;
        back_quests_arr.clear();//полная очистка списка отсеянных
        right_answ_back = "";
        err_answ_back = "";
        mAnswButton.setVisibility(View.VISIBLE);//опять много кнопок
        mbutton4.setVisibility(View.VISIBLE);
        mAnsw3.setVisibility(View.VISIBLE);
        mAnsw4.setVisibility(View.VISIBLE);
        num_q = 1;
        all_q = general_quests_arr.size();
        quest_count = 0;
        correct_q = 0;
        button_style();
        // The strip is refreshed with the new all_q and empty colour tokens.
        customAdapter.notifyDataSetChanged();
        list.scrollToPosition(0);
        SelectQuest();
    }

    /**
     * Click handler for the main button; all its logic sits in NextClick, which onResume also
     * calls.
     */
    public void onClick_next(View view) {
        NextClick();
    }

    //------ПРОЧИЕ/ФУНКЦИИ-------------
    public void button_style() {
        // Resets the answer and main button backgrounds; text turns black only in the light theme,
        // since dark theme keeps white text.
        mHelloButton.setBackgroundResource(R.drawable.answ_btn_clear);
        mAnswButton.setBackgroundResource(R.drawable.answ_btn_clear);
        mAnsw3.setBackgroundResource(R.drawable.answ_btn_clear);
        mAnsw4.setBackgroundResource(R.drawable.answ_btn_clear);
        mbutton4.setBackgroundResource(R.drawable.answ_btn_clear);
        if (!savedText_dark.equals("1")) {
            mHelloButton.setTextColor(Color.BLACK);
            mAnswButton.setTextColor(Color.BLACK);
            mAnsw3.setTextColor(Color.BLACK);
            mAnsw4.setTextColor(Color.BLACK);
        }
    }

    /**
     * Displays quest with shuffled answers, records the correct button in true_ans, strips the
     * one-character markers and sets status_click to 0 so the answer handlers accept a tap.
     */
    public void show_quest() {
        mscrolllist1.fullScroll(ScrollView.FOCUS_UP);
        mscrolllist1.fullScroll(ScrollView.FOCUS_UP);
        step_flag_i = 2;
        // For the first question the buttons still have their initial look, so the reset is
        // skipped.
        if (num_q > 1) button_style();
        mHelloTextView.setText(quest);

        answ_arr = answers.split("\\|");
        // Arrays.asList is backed by answ_arr, so the shuffle reorders the array itself.
        Collections.shuffle(Arrays.asList(answ_arr)); //перемещаю ответ
        // Only the first three markers are checked; if none is '@' the fourth button is taken as
        // correct. E.g. after shuffling to "#x|@y|#z|#w", true_ans is 1.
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
        status_click = 0;
        // отрезаю метку ответа (первый символ)
        int LS = answ_arr[0].length();
        answ_arr[0] = answ_arr[0].substring(1, LS);
        LS = answ_arr[1].length();
        answ_arr[1] = answ_arr[1].substring(1, LS);
        LS = answ_arr[2].length();
        answ_arr[2] = answ_arr[2].substring(1, LS);
        LS = answ_arr[3].length();
        answ_arr[3] = answ_arr[3].substring(1, LS);
        mHelloButton.setText("А. " + answ_arr[0]);//кнопка
        mAnswButton.setText("Б. " + answ_arr[1]);//кнопка
        mAnsw3.setText("В. " + answ_arr[2]);//кнопка
        mAnsw4.setText("Г. " + answ_arr[3]);
        if (num_q > all_q) {
            mbutton4.setText("Завершить");
        }
    }

    //Если ответ не верный===================================================
    public void check_answ() {
        // Handles a wrong answer or a skip: marks the cell red through err_answ_back, shows the
        // correct answer in green and prefixes it '@' so the stored copy keeps it; e.g. on
        // question 3 the token "p2z" is added, matching adapter position 2.
        step_flag_i = 3;
        err_answ_back += "p" + (num_q - 1) + "z";
        mbutton4.setText("Далее");
        // On the last question the button reads finish, as NextClick will then open the popup.
        if (num_q == all_q) {
            mbutton4.setText("Завершить");
        }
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
//=================================================ОТВЕТ===========================================================//

    //первый ответ
    public void onClick(View view) {
        // Answer A handler; B, C and D follow the same pattern. A tap counts only while
        // status_click is 0, not after an answer or during review.
        step_flag_i = 3;
        if (status_click != 1 && status_click != 3) {
            mHelloButton.setTextColor(Color.WHITE);
            status_click = 1;
            if (true_ans == 0) {
                mHelloButton.setBackgroundResource(R.drawable.answ_btn_green);
                // Removing the question now and lowering quest_count makes NextClick's increment
                // land on the next pending item; e.g. at index 0 in [q1,q2,q3] this leaves [q2,q3]
                // with quest_count -1, and NextClick then shows q2 at index 0.
                general_quests_arr.remove(quest_count); //если я ответил верно-то удаляю на этом этапе
                quest_count--;
                right_answ_back += "p" + (num_q - 1) + "z";
                answ_arr[0] = "@" + answ_arr[0];
                correct_q++;
                // The id is kept for delTA, which can delete it from err_progress on exit.
                list_true_answ.add("" + Quest_ID);
                mTolText.setText("Вопрос:" + num_q + "(" + all_q + ")\n" + "Верно:" + correct_q);
                mbutton4.setText("Далее");
                if (num_q == all_q) {
                    mbutton4.setText("Завершить");
                }
            } else {
                mHelloButton.setBackgroundResource(R.drawable.answ_btn_red);
                // The chosen wrong answer is marked '!' so review shows it red.
                answ_arr[0] = "!" + answ_arr[0];
                check_answ();
            }
        }
    }

    /**
     * Answer C handler; same flow as onClick, with true_ans 2 as the correct case.
     */
    public void onClick_answ3(View view) {
        step_flag_i = 3;
        if (status_click != 1 && status_click != 3) {
            mAnsw3.setTextColor(Color.WHITE);
            status_click = 1;
            if (true_ans == 2) {
                mAnsw3.setBackgroundResource(R.drawable.answ_btn_green);
                general_quests_arr.remove(quest_count); //удаляется из списка, если ответил верно
                quest_count--;
                right_answ_back += "p" + (num_q - 1) + "z";
                answ_arr[2] = "@" + answ_arr[2];
                correct_q++;
                list_true_answ.add("" + Quest_ID);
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
     * Answer D handler; same flow as onClick, with true_ans 3 as the correct case.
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
                right_answ_back += "p" + (num_q - 1) + "z";
                answ_arr[3] = "@" + answ_arr[3];
                correct_q++;
                list_true_answ.add("" + Quest_ID);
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

    //второй ответ
    public void onClick3(View view) {
        // Answer B handler; same flow as onClick, with true_ans 1 as the correct case.
        step_flag_i = 3;
        if (status_click != 1 && status_click != 3) {
            mAnswButton.setTextColor(Color.WHITE);
            status_click = 1;
            //если ответил верно то
            if (true_ans == 1) {
                mAnswButton.setBackgroundResource(R.drawable.answ_btn_green);
                general_quests_arr.remove(quest_count);
                quest_count--;
                right_answ_back += "p" + (num_q - 1) + "z";
                answ_arr[1] = "@" + answ_arr[1];
                correct_q++;
                list_true_answ.add("" + Quest_ID);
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

    //==========================================================
    //=============================Всплывающее окно
    public void onButtonShowPopupWindowClick() {
        // Shows the full-screen result popup; status_click 3 blocks the answer handlers and leaves
        // the strip in review mode after the popup closes.
        status_click = 3;
        mainLayout = (ConstraintLayout) findViewById(R.id.lalaka38);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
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
        // Creating the PopupWindow
        int width = ConstraintLayout.LayoutParams.FILL_PARENT;
        int height = ConstraintLayout.LayoutParams.FILL_PARENT;
        boolean focusable = true;
        popupWindow = new PopupWindow(popupView, width, height, focusable);
        //Показать окно
        // Displaying the popup at the specified location, + offsets.
        popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);//в центер
        // res_q counts the questions not answered correctly in this round, the ones a further
        // round would replay.
        int res_q = all_q - correct_q;
        // The percentage 100 * correct / all is computed as 100 / (all / correct): e.g. 8
        // questions with 6 correct give 100 / 1.333 = 75, shown as 75% after truncation. With no
        // correct answers the division is skipped and percent_res keeps its earlier value, 0
        // unless a previous popup set it.
        if (correct_q != 0) {
            double d_all_q = all_q;
            double d_correct_q = correct_q;
            double koef_res = d_all_q / d_correct_q;
            percent_res = 100 / koef_res;
        }
        // The first round shows a percentage and later rounds a correct/all ratio; the return
        // button is disabled once nothing is left to retry.
        if (status == 1) { //все завершено
            mResBarTable.setText("Тестирование завершено!\n Результат: ");
            mResultTable.setText((int) percent_res + "%");
            msuc_status_btn.setText("-----");
            mbackBtn.setText("Вернуть ошибочные (" + res_q + ")");
            if (res_q == 0) {
                mbackBtn.setEnabled(false);
                mbackBtn.setText("-----");
            }
        } else if (status == 2 && res_q == 0) { //все исправлено
            mResBarTable.setText("Исправление ошибок\n Результат: ");
            mResultTable.setText(correct_q + "/" + all_q);
            msuc_status_btn.setText("Все ошибки исправлены!");
            mbackBtn.setEnabled(false);
            mbackBtn.setText("-----");

        } else if (status == 2 && res_q > 0) { //есть еще ошибки
            mResBarTable.setText("Исправление ошибок\n Результат: ");
            mResultTable.setText(correct_q + "/" + all_q);
            msuc_status_btn.setText("-----");
            mbackBtn.setText("Вернуть ошибочные (" + res_q + ")");
        }

        /*ВЕРНУТЬ ОШИБОЧНЫЕ*/
        mbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Return_Er starts the next round before the popup closes.
                Return_Er();
                popupWindow.dismiss();
            }
        });
        /*МОИ ОТВЕТЫ*/
        mmyAnswBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing leaves status_click at 3, so the user can browse passed questions
                // through the strip.
                popupWindow.dismiss();
            }
        });
        /*ВЫХОД*/
        mExitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit_func();
            }
        });
    }

    public void exit_func() {
        // Asks for confirmation before leaving; if any answer was correct, ad2 then asks whether
        // to delete those questions from err_progress, otherwise the screen is left directly.
        context = this;

        if (savedText_dark.equals("1"))
        {            ad = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);        }
        else
        {            ad = new AlertDialog.Builder(context);        }

        ad.setTitle("Выход"); // заголовок
        ad.setMessage("Вы уверены, что хотите выйти в меню?"); // сообщение
        ad.setPositiveButton("Да", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                if (list_true_answ.size() > 0) ad2.show();
                else {
                    st_exit=1;
                    // st_exit 1 lets onBackPressed use the default back handling instead of
                    // reopening this dialog.
                    onBackPressed();
                }
            }
        });
        ad.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {}
        });
        ad.show();
    }
    public void selFav(){
        // Rebuilds favorits from this section's fav rows, column 0 being the question id, as
        // "p<id>z" tokens.
        favorits = "";
        db2 = dh2.open();
        userDH2 = db2.rawQuery("SELECT * FROM fav WHERE p_id = " + p_id, null);
        while (userDH2.moveToNext()) {
            favorits += "p" + userDH2.getString(0) + "z";
        }
        userDH2.close();
        db2.close();
    }
    public void delTA() {
        // Deletes each correctly answered question from err_progress by _id, opening and closing
        // the database for each id, and then leaves the screen with st_exit set.
        for (int di_c = 0; list_true_answ.size() > di_c; di_c++) {
            db2 = dh2.open();
            db2.delete("err_progress", "_id = ?", new String[]{String.valueOf(list_true_answ.get(di_c))});
            userDH2.close();
            db2.close();
        }
        st_exit=1;
        onBackPressed();
    }

    private void SaveForResume() {
        // After an answer the current question is not yet in back_quests_arr, so it is stored and
        // the counters advanced as NextClick would do (not for a reviewed or finished question).
        // onResume step 3 reverses this before calling NextClick.
        if (step_flag_i == 3 && status_click == 1) {
            back_quests_arr.add(Quest_ID + "~" + quest + "~" + answ_arr[0] + "|" + answ_arr[1] + "|" + answ_arr[2] + "|" + answ_arr[3] + "|" + "~" + type);
            num_q++;
            quest_count++;
        }
        db2 = dh2.open();
        // Only one saved session per section is kept: the old row is deleted before the new one is
        // inserted.
        db2.delete("resume", "pid = " + p_id + " AND regume = 6 AND tid = 0 ;", null);
        String gen_arr_str = "", back_quest_arr_str = "", true_answ = "", strSeparator = "|||";
        // Lists are joined with "|||" and no trailing separator, the form onResume splits, so
        // entries must not contain that sequence.
        for (int arr_i = 0; arr_i < general_quests_arr.size(); arr_i++) {
            gen_arr_str += general_quests_arr.get(arr_i);
            if (arr_i < general_quests_arr.size() - 1) {
                gen_arr_str += strSeparator;
            }
        }
        for (int arr_i = 0; arr_i < back_quests_arr.size(); arr_i++) {
            back_quest_arr_str += back_quests_arr.get(arr_i);
            if (arr_i < back_quests_arr.size() - 1) {
                back_quest_arr_str += strSeparator;
            }
        }
        for (int arr_i = 0; arr_i < list_true_answ.size(); arr_i++) {
            true_answ += list_true_answ.get(arr_i);
            if (arr_i < list_true_answ.size() - 1) {
                true_answ += strSeparator;
            }
        }
        // num_q is not stored, since onResume recomputes it from the back list; the shown question
        // is kept only through quest_count, which points at it.
        ContentValues cv = new ContentValues();
        cv.put("regume", 6);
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
        db2.insert("resume", null, cv);
        db2.close();
    }

    //*****СВОРАЧИВАНИЕ
    protected void onPause() {
        super.onPause();
        status_resume = 0;
    }

    public void onRestart() {
        super.onRestart();
        // onResume reads status_resume while step_flag_i is still 1, and in step 3 to tell a stop.
        status_resume = 1;//для восстановления
    }

    //***************СОХРАНЕНИЕ В БАЗУ
    public void onStop() {
        // Saving runs on every stop, so leaving through the back key also writes a resume row.
        super.onStop();
        SaveForResume();
    }

    public void onBackPressed() {
        // The back key opens the exit confirmation; only after a dialog has set st_exit does it
        // reach the default handling, which finishes the screen.
        if (st_exit == 1){
            super.onBackPressed();
        } else exit_func();
    }

    //КЛАСС АДАПТЕРА ====================================================================
    class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.HorizontalViewHolder> {
        /**
         * The strip adapter reads the activity's fields directly rather than a data list, so
         * callers refresh it with notifyDataSetChanged after changing them; each cell is inflated
         * from item_layout.
         */
        @Override
        public HorizontalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_layout, parent, false);

            return new HorizontalViewHolder(view);

        }

        /**
         * Cell colour is green for a correct token at this position, red for a wrong one and clear
         * otherwise; the current question's cell (num_q - 1) then gets a black border instead.
         */
        @Override
        public void onBindViewHolder(HorizontalViewHolder holder, final int position) {

            holder.txt.setText(""+(position + 1));
            if (savedText_dark.equals("1")) {
                holder.txt.setTextColor(Color.WHITE);
            }
            if (right_answ_back.contains("p" + position + "z")) {
                holder.txt.setBackgroundResource(R.drawable.border_green);
            } else if (err_answ_back.contains("p" + position + "z")) {
                holder.txt.setBackgroundResource(R.drawable.border_red);
            } else holder.txt.setBackgroundResource(R.drawable.border_clr);

            if ((num_q - 1) == position) { //текущий вопрос
                if (savedText_dark.equals("1")) holder.txt.setBackgroundResource(R.drawable.rly_black_border);
                else holder.txt.setBackgroundResource(R.drawable.border_black);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A passed cell opens in review unless an answer is showing, because show_back
                    // would overwrite Quest_ID, quest and answ_arr before NextClick stores them;
                    // e.g. with 4 passed, cells 0 to 3 open.
                    if (back_quests_arr.size() > position && status_click != 1) {

                        back_id = position;
                        status_click = 3;
                        show_back();
                    } else if ((position + 1) == num_q && status_click != 1) {
                        SelectQuest();
                    }
                }
            });
        }

        /**
         * One cell per question of the round, including ones not yet reached.
         */
        @Override
        public int getItemCount() {
            return all_q;
        }
        class HorizontalViewHolder extends RecyclerView.ViewHolder {
            TextView txt;

            HorizontalViewHolder(View itemView) {
                super(itemView);
                txt = (TextView) itemView.findViewById(R.id.txtTag);
            }
        }

    }

    //КОНЕЦ АДАПТЕРА =========================================================================
}
