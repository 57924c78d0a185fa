/*
 * Runs a practice pass over the questions the user previously got wrong. It loads them from the
 * err_progress and quests tables, shows them one at a time with shuffled answers, and records each
 * result. Questions answered correctly leave the working list, so after a round the result popup
 * can replay only the rest as a correction round. The shared fields (position, working and
 * answered lists, mark strings) are read and changed by onResume, the four answer handlers,
 * NextClick and the numbered strip adapter; status_click and step_flag_i hold which state the
 * screen is in. Each stop writes this state to a resume row, which onResume reads back when the
 * resume flag is set, and on exit the user may delete the correctly answered ids from
 * err_progress.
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

public class TrenErrTren extends Activity {
    private TextView mResultTable, mResBarTable, msuc_status_btn, mTolText, mHelloTextView;
    private Button mAnswButton, mAnsw3, mAnsw4, mbutton4, mHelloButton, mmyAnswBtn, mExitBtn, mbackBtn;
    private RelativeLayout mRL;
    private LinearLayout mLinear1, mLinear2;
    private ScrollView mscrolllist1;
    private View msubTLB;
    /**
     * Questions still to be played this round, each as "id~question~answers~type". A correct
     * answer removes its entry, so after a round only missed or skipped questions remain, and
     * Return_Er replays them.
     */
    private ArrayList<String> general_quests_arr = new ArrayList<>();
    /**
     * Questions already passed in the current round, in order, in the same format but with answers
     * marked: '@' on the correct one and '!' on a wrong pick. An index here equals the 0-based
     * cell position in the strip.
     */
    private ArrayList<String> back_quests_arr = new ArrayList<>();
    /**
     * Ids answered correctly. Return_Er does not clear this list, so it gathers ids across rounds
     * for delTA and for the resume row.
     */
    private ArrayList<String> list_true_answ = new ArrayList<>();
    private Cursor userCursor, userDH2;
    private SQLiteDatabase db, db2;
    private String user, answers, quest, type, FQ, p_id, datakey[], LQ, tid, BAR_titleQ;
    private int st_exception = 1, status_pay1 = 0, status_f = 0, status_resume;
    /**
     * Favourite ids for this exam kind, each wrapped as "p<id>z", so a plain substring test finds
     * one id without matching a longer one.
     */
    private String favorits = "";
    private DH2 dh2;
    private  DatabaseHelper databaseHelper;
    /**
     * status is 1 for the first pass and 2 for a correction round. num_q is the 1-based position
     * in the round and all_q the fixed count of questions in the round. quest_count indexes
     * general_quests_arr.
     */
    private  int status = 1, num_q = 1,all_q = 0, correct_q = 0, Quest_ID, true_ans, quest_count = 0;
    /**
     * 0 means the question is shown and waiting for an answer, 1 means it is answered, and 3 means
     * an archived question is being reviewed or the round is finished; answer taps are ignored in
     * 1 and 3.
     */
    private int status_click = 0;
    /**
     * 1 means nothing has been loaded yet, 2 means a question or review is on screen, and 3 means
     * an answer has been revealed; onResume and SaveForResume branch on it.
     */
    private int step_flag_i;
    private HorizontalAdapter customAdapter = new HorizontalAdapter();
    private SharedPreferences sPref, sPref_dark, sPref2, sPref3;
    /**
     * Strip colour marks holding "p<position>z" tokens with 0-based positions; the adapter paints
     * a cell green or red when its token is present.
     */
    private String right_answ_back = "", err_answ_back = "";
    private int back_id;
    private double percent_res = 0;
    private int savedText2_i;
    private Tracker mTracker;
    private String savedText_dark;
    private AlertDialog.Builder ad, ad2;
    private Context context = this;
    private ImageButton btnFStar;
    private int dark_theme = 1;
    private ImageView IMG;
    private ConstraintLayout mainLayout;
    private PopupWindow popupWindow;
    private int DARK_BAR, DARK_BODY;
    /**
     * While 0, onBackPressed opens the exit confirmation instead of finishing; it is set to 1 only
     * just before a deliberate exit.
     */
    private int st_exit = 0;
    private RecyclerView list;
    /**
     * Answers of the current question in displayed order. After show_quest they lose their mark
     * character, and an answer tap or check_answ prefixes '@' or '!' before the question is
     * archived.
     */
    private String[] answ_arr;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trening);

        //переданные данные
        Bundle bag = getIntent().getExtras();
        p_id = bag.getString("p_id");

        // The extra holds six pipe-separated fields; with fewer, the indexing below throws
        // ArrayIndexOutOfBoundsException. p_id is then overwritten with the first field and
        // spliced into SQL later.
        datakey = p_id.split("\\|");
        p_id = datakey[0]; //Вид экзамена
        FQ = datakey[1];  //первый вопрос
        LQ = datakey[2];  //последний вопрос
        BAR_titleQ = datakey[3];  //Предмет
        tid = datakey[4];  //номер типового билета
        // A value of 1 makes the first onResume restore the saved row instead of loading fresh
        // questions.
        status_resume = Integer.parseInt(datakey[5]);  //флаг восстановления сохраненного прогресса

        list = (RecyclerView) findViewById(R.id.list);
        // Horizontal strip with one numbered cell per question; the adapter reads the activity
        // fields directly.
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        //Google Analitics PUT ---------------------------------->
        try {
            // Any exception from tracking is swallowed, so a failed analytics setup does not stop
            // the screen from opening.
            AnalyticsApplication application = (AnalyticsApplication) getApplication();
            mTracker = application.getDefaultTracker();
            mTracker.setScreenName("Ош - Блок - Тренировка - " + p_id);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }  catch (Exception e) {
        }
        //<---------------------------------- Analitics PUT -------------------

        View includeView = findViewById(R.id.include4);
        ImageButton mb = (ImageButton) includeView.findViewById(R.id.back);
        // The toolbar back button goes through the same confirmation as the hardware back key.
        mb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit_func();
            }
        });

        //Кнопка добавления в избранное !!!
        ImageButton mbtnstar = (ImageButton) includeView.findViewById(R.id.star);
        mbtnstar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                add(v);
            }
        });

        //создаем объекты TextView и Buttons
        mTolText = (TextView) findViewById(R.id.tol4);
        mHelloTextView = (TextView) findViewById(R.id.textView5);
        mAnswButton = (Button) findViewById(R.id.button3);
        mHelloButton = (Button) findViewById(R.id.buttonHello);
        mAnsw3 = (Button) findViewById(R.id.answBut3);
        mAnsw4 = (Button) findViewById(R.id.answBut4);
        mbutton4 = (Button) findViewById(R.id.button4);
        mscrolllist1 = (ScrollView) findViewById(R.id.scrolllist1);

        //Манипуляция с цветом при ночном режиме

        sPref_dark = getSharedPreferences("BTN_OFF_DARK", MODE_PRIVATE);
        savedText_dark = sPref_dark.getString("status", "");
        // The dark palette is applied only when the stored value is exactly "1". savedText_dark is
        // read again by button_style, both dialogs, the popup and the adapter.
        if ( savedText_dark.equals("1") ) {
            DARK_BAR = ContextCompat.getColor(context, R.color.DARK_BAR);
            DARK_BODY = ContextCompat.getColor(context, R.color.DARK_BODY);
            msubTLB = findViewById(R.id.subTLB);
            msubTLB.setBackgroundColor(DARK_BAR);
            mainLayout = (ConstraintLayout) findViewById(R.id.lalaka38);
            mainLayout.setBackgroundColor( Color.BLACK );
            includeView.setBackgroundColor(DARK_BAR);
            mLinear2 = (LinearLayout) findViewById(R.id.linear_tren2);
            mLinear2.setBackgroundColor(DARK_BODY);
            list.setBackgroundColor(DARK_BAR);

            mLinear1 = (LinearLayout) findViewById(R.id.linear_tren1);
            mLinear1.setBackgroundColor(DARK_BAR);

            mTolText.setTextColor( Color.WHITE );
            mHelloTextView.setTextColor( Color.WHITE );
            mHelloButton.setTextColor( Color.WHITE );
            mAnswButton.setTextColor( Color.WHITE );
            mAnsw3.setTextColor( Color.WHITE );
            mAnsw4.setTextColor( Color.WHITE );
            mbutton4.setTextColor( Color.WHITE );
        }
        btnFStar = (ImageButton) findViewById(R.id.star);
        IMG = (ImageView) findViewById(R.id.ImageBTN);


        step_flag_i = 1; //Флаг кp.2, означающий выбор вопроса/проверку
        //включаем базу
        dh2 = new DH2(getApplicationContext());
        // create_db runs before any dh2.open() call below or in selFav.
        dh2.create_db();

        //включаем основную (userCursor) базу
        databaseHelper = new DatabaseHelper(getApplicationContext());

        //Статус оплаты
        sPref = getSharedPreferences("MyPay1Test",MODE_PRIVATE);
        String savedText = sPref.getString("pay1_status", "");
        // Any non-empty stored value counts as paid.
        if ( !savedText.equals("") ) {
            status_pay1 = 1;
        }  else {
            status_pay1 = 0;
        }

        //Получение списка избранных Вопросов
        selFav();

        // Integer.parseInt throws NumberFormatException unless the stored value is a decimal
        // integer, including for the empty default, so this preference must already hold a number.
        sPref2 = getSharedPreferences("MyCountSuc",MODE_PRIVATE);
        String savedText2 = sPref2.getString("s_number", "");
        savedText2_i = Integer.parseInt(savedText2);

        SharedPreferences sPref23 = getSharedPreferences("BTN_OFF",MODE_PRIVATE);
        String savedText23 = sPref23.getString("status", "");
        // Only the exact value "2" gives 2; any other value, including none, gives 1.
        if ( !savedText23.equals("2") ) {
            st_exception = 1;
        }  else {
            st_exception = 2;
        }

        context = this;
        String mString1, mString2, mItem1, mItem2;
        mString1 = "Внимание!";
        mString2 = "Удалить вопросы, на которые был дан правильный ответ?";
        mItem1 = "Удалить";
        mItem2 = "Оставить";

        // ad2 is built once here and shown from exit_func only when some answers were correct; its
        // positive button deletes those ids.
        if ( savedText_dark.equals("1") ) {
            ad2 = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        } else {
            ad2 = new AlertDialog.Builder(context);
        }
        ad2.setTitle(mString1);
        ad2.setMessage(mString2);
        ad2.setPositiveButton(mItem1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                Toast.makeText(context, "Удалено!", Toast.LENGTH_LONG).show();
                // delTA deletes the ids and then exits itself.
                delTA();
            }
        });
        ad2.setNegativeButton(mItem2, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                // st_exit is set first, so the onBackPressed override finishes the activity
                // instead of reopening the exit dialog.
                st_exit = 1;
                onBackPressed();
            }
        });

        ad2.setCancelable(true);
        ad2.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    public void onResume() {
        super.onResume();

        if ( step_flag_i == 1 ) {

            if (status_resume == 1) {

                // The key (pid, regume 10, tid) is the same one SaveForResume deletes and inserts
                // under, so at most one row matches after a save.
                String SqlType = "SELECT * FROM resume WHERE pid = " + p_id  + " AND regume = " + "10"  + " AND tid = " + tid + ";";
                // Курсор
                db2 = dh2.open();
                userDH2 = db2.rawQuery(SqlType, null);
                // Only the first row is read. If no row matches, the getInt calls below throw
                // CursorIndexOutOfBoundsException, so the flag must come with a saved row.
                userDH2.moveToNext();
                // Columns are read by position, so the resume table's column order must match
                // these indexes (status at 3, quest_count at 4, lists at 5, 6 and 11).
                status = userDH2.getInt(3);
                quest_count = userDH2.getInt(4);
                correct_q = userDH2.getInt(7);
                all_q = userDH2.getInt(8);
                right_answ_back = userDH2.getString(9);
                err_answ_back = userDH2.getString(10);
                //Список главный
                String[] general_quests_arr_1 = userDH2.getString(5).split("\\|\\|\\|");
                general_quests_arr = new ArrayList<>(Arrays.asList(general_quests_arr_1));

                //Список со всеми решенными вопросами
                if (!Objects.equals(userDH2.getString(6), "")) {
                    String[] back_quests_arr_1 = userDH2.getString(6).split("\\|\\|\\|");
                    back_quests_arr = new ArrayList<>(Arrays.asList(back_quests_arr_1));
                }

                //Список верно решенных вопросов
                if (!Objects.equals(userDH2.getString(11), "")) {
                    String[] true_answ_arr_1 = userDH2.getString(11).split("\\|\\|\\|");
                    list_true_answ = new ArrayList<>(Arrays.asList(true_answ_arr_1));
                }

                userDH2.close();
                db2.close();

                // The next position follows the archived count: 3 archived questions resume at
                // question 4.
                num_q = back_quests_arr.size() + 1;

                list.setAdapter(customAdapter);

                // The round was already finished when saved. For example, all_q 5 with 5 archived
                // gives num_q 6, so the last archived question is shown for review instead of a
                // new one.
                if (num_q > all_q) {

                    back_id = all_q - 1;
                    mTolText.setText("Вопрос:" + all_q + "(" + all_q + ")" + "\n" + "Верно:" + correct_q);
                    status_click = 3;
                    list.smoothScrollToPosition(back_id);
                    show_back();
                    // Step 2 with status_click 3: a later onResume redraws this review, and a
                    // pause alone does not load a new set.
                    step_flag_i = 2;

                } else {

                    //Используется ТОЛЬКО при восстановлении ресюма список по которому можно листать результаты!
                    list.smoothScrollToPosition(back_quests_arr.size());
                    // quest_count was restored from the row, so this continues at the next
                    // unplayed entry of the restored working list.
                    SelectQuest();
                }
            } else {
                //ЕСЛИ РЕЗЮМА НЕ ОБНАРУЖИЛИ
                select_general();
            }

        } else if (step_flag_i == 2 ) {
            if ( status_click == 3 ) {
                show_back();
            } else {
                show_quest(); // при переходе на вопрос
            }
        } else if ( status_resume == 1 && status_click == 1 ) {
            // Back after a stop (onRestart set status_resume): SaveForResume in onStop already
            // archived the answered question and advanced num_q and quest_count. This undoes that,
            // so that NextClick, with status_click still 1, archives the question and advances
            // exactly once. After a pause alone, or once the result is shown, the screen stays.
            back_quests_arr.remove(back_quests_arr.size() - 1);
            num_q -= 1;
            quest_count -= 1;
            NextClick();
        }
    }

    public void  show_back () {

        mscrolllist1.fullScroll(ScrollView.FOCUS_UP);
        mscrolllist1.fullScroll(ScrollView.FOCUS_UP);
        button_style();

        String[] quest_select_arr = back_quests_arr.get(back_id).split("~");
        Quest_ID = Integer.parseInt(quest_select_arr[0]);
        quest = quest_select_arr[1];
        answers = quest_select_arr[2];
        type = quest_select_arr[3];

        mHelloTextView.setText(quest);

        //image_for_answers | включаем колонку с изображением, если тип этого заслуживает
        check_type_and_fav();

        // The archived string ends with "|" before "~type", and split drops the trailing empty
        // string, which leaves exactly four answers.
        answ_arr = answers.split("\\|");
        // The marked case drops the first character; the unmarked branch below overwrites this
        // text with the whole answer because nothing was prefixed.
        mHelloButton.setText("А. " + answ_arr[ 0 ].substring(1, answ_arr[ 0 ].length() ));
        if(answ_arr[ 0 ].charAt(0) == '@') {
            mHelloButton.setBackgroundResource(R.drawable.answ_btn_green);
            mHelloButton.setTextColor(Color.WHITE);
        } else if(answ_arr[ 0 ].charAt(0) == '!') {
            mHelloButton.setBackgroundResource(R.drawable.answ_btn_red);
            mHelloButton.setTextColor(Color.WHITE);
        } else {
            mHelloButton.setBackgroundResource(R.drawable.answ_btn_clear);
            mHelloButton.setText("А. " + answ_arr[ 0 ] );
        }

        mAnswButton.setText("Б. " + answ_arr[ 1 ].substring(1, answ_arr[ 1 ].length() ) );
        if(answ_arr[ 1 ].charAt(0) == '@') {
            mAnswButton.setBackgroundResource(R.drawable.answ_btn_green);
            mAnswButton.setTextColor(Color.WHITE);
        } else if(answ_arr[ 1 ].charAt(0) == '!') {
            mAnswButton.setBackgroundResource(R.drawable.answ_btn_red);
            mAnswButton.setTextColor(Color.WHITE);
        } else {
            mAnswButton.setBackgroundResource(R.drawable.answ_btn_clear);
            mAnswButton.setText("Б. " + answ_arr[ 1 ]);
        }


        mAnsw3.setText("В. " + answ_arr[ 2 ].substring(1, answ_arr[ 2 ].length() ) );
        if(answ_arr[ 2 ].charAt(0) == '@') {
            mAnsw3.setBackgroundResource(R.drawable.answ_btn_green);
            mAnsw3.setTextColor(Color.WHITE);
        } else if(answ_arr[ 2 ].charAt(0) == '!') {
            mAnsw3.setBackgroundResource(R.drawable.answ_btn_red);
            mAnsw3.setTextColor(Color.WHITE);
        } else {
            mAnsw3.setBackgroundResource(R.drawable.answ_btn_clear);
            mAnsw3.setText("В. " + answ_arr[ 2 ] );
        }

        mAnsw4.setText("Г. " + answ_arr[ 3 ].substring(1, answ_arr[ 3 ].length() ) );
        if(answ_arr[ 3 ].charAt(0) == '@') {
            mAnsw4.setBackgroundResource(R.drawable.answ_btn_green);
            mAnsw4.setTextColor(Color.WHITE);
        } else if(answ_arr[ 3 ].charAt(0) == '!') {
            mAnsw4.setBackgroundResource(R.drawable.answ_btn_red);
            mAnsw4.setTextColor(Color.WHITE);
        } else {
            mAnsw4.setBackgroundResource(R.drawable.answ_btn_clear);
            mAnsw4.setText("Г. " + answ_arr[ 3 ] );
        }
        // Past the last question the button reads "finish", so NextClick will reopen the result
        // popup.
        if (num_q > all_q) {
            mbutton4.setText("Завершить");
        } else  {
            mbutton4.setText("Продолжить");
        }
    }

    /**
     * Builds the working list from scratch. Each err_progress id in the FQ to LQ range for this
     * exam kind is looked up in quests, and the entry is stored as id~text~answers~type from
     * quests columns 0, 4, 5 and 3.
     */
    public void select_general () {
        // ### СТАНДАРТНЫЙ ВЫБОР ВОПРОСОВ ###
        // переход к функции SelectQuest

        db = databaseHelper.open();
        db2 = dh2.open();

        //p_id - вид экзамена
        //FQ - первый вопрос
        //LQ - последний вопрос

        // Курсор
        //для конкретной сдачи

        userDH2 = db2.rawQuery("SELECT * FROM err_progress WHERE (_id BETWEEN " + FQ + " AND " + LQ + ") AND p_id IN (" + p_id + ") ORDER BY _id ASC", null);
        while (userDH2.moveToNext()) {
            userCursor = db.rawQuery("SELECT * FROM quests WHERE _id = "+ userDH2.getString(0), null);
            userCursor.moveToNext();

            // This one id gets a fixed answer string in place of its column-5 value; the first
            // answer carries the '@' mark like any stored answer string.
            if(Objects.equals(userCursor.getString(0), "103148")) {
                general_quests_arr.add(userCursor.getString(0) + "~" + userCursor.getString(4) + "~@ появлению белка р24 в крови |? коэффициенту CD4/CD8 |? лимфоцитозу в клиническом анализе крови |? обнаружению атипичных мононуклеаров в крови" + "~" + userCursor.getString(3));
            } else {
                general_quests_arr.add(userCursor.getString(0) + "~" + userCursor.getString(4) + "~" + userCursor.getString(5) + "~" + userCursor.getString(3));
            }
            // The inner cursor is closed each pass, so only one quests cursor is open at a time.
            userCursor.close();
        }

        db.close();
        userDH2.close();
        db2.close();

        // all_q stays fixed for the round even though correct answers shrink the list; the strip
        // length and the finish checks use it.
        all_q = general_quests_arr.size();

        quest_count = 0;
        list.setAdapter(customAdapter);

        // Вывести на экран 1-й вопрос
        SelectQuest();
    }

    public void NextClick() {
        // The question was answered and more remain, so it is archived with its marks and the
        // screen advances. quest_count += 1 lands on the next entry because a correct answer had
        // already decremented it.
        if ( status_click == 1 && num_q < all_q ) {
            //Записываем отвеченный вопрос в ArrayList
            back_quests_arr.add( Quest_ID + "~" + quest + "~" + answ_arr[ 0 ] + "|" + answ_arr[ 1 ] + "|" + answ_arr[ 2 ] + "|" + answ_arr[ 3 ] + "|" + "~" + type );

            num_q +=1;
            quest_count += 1;
            customAdapter.notifyDataSetChanged();
            list.scrollToPosition(num_q);
            mTolText.setText("Вопрос:" + num_q + "(" + all_q + ")" + "\n" + "Верно:" + correct_q);
            SelectQuest();
        } else if ( num_q == all_q && status_click == 1 ) {
            //Записываем вопрос
            back_quests_arr.add( Quest_ID + "~" + quest + "~" + answ_arr[ 0 ] + "|" + answ_arr[ 1 ] + "|" + answ_arr[ 2 ] + "|" + answ_arr[ 3 ] + "|" + "~" + type );
            // Last question answered: it is archived and num_q goes to all_q + 1, the state every
            // other method treats as "round finished", and then the result popup opens.
            num_q += 1;
            quest_count += 1;
            customAdapter.notifyDataSetChanged();
            onButtonShowPopupWindowClick();
        } else if ( num_q > all_q) {
            // The round is already over, so the button just reopens the result popup.
            onButtonShowPopupWindowClick();
        } else if ( status_click == 3 ) {
            // Leaving a review of an archived question mid-round returns to the current unanswered
            // one.
            list.scrollToPosition(num_q);
            SelectQuest();
        } else {
            // A press before answering ("skip") reveals the correct answer and marks the question
            // as an error, and the next press advances.
            customAdapter.notifyDataSetChanged();
            check_answ();
            status_click = 1;
        }
    }

    public void SelectQuest () {
        step_flag_i = 2;  //Если вызвана данная функция, то это точно не проверка ответа!

        // Запрос на определеннный вопрос, из ArrayList

        mTolText.setText("Вопрос:" + num_q + "(" + all_q + ")" + "\n" + "Верно:" + correct_q);

        // quest_count must be a valid index. After a correct answer it is one lower, and NextClick
        // adds one back before this call.
        String[] quest_select_arr = general_quests_arr.get(quest_count).split("~");
        Quest_ID = Integer.parseInt(quest_select_arr[0]);
        quest = quest_select_arr[1];
        answers = quest_select_arr[2];
        type = quest_select_arr[3];

        mbutton4.setText("Пропустить");

        //Отмечаем исключенные вопросы
        if (Objects.equals(type, "7")) {
            // Type "7" is flagged in the question text, and its picture is collapsed to zero
            // height.
            quest = quest + "\n (вопрос исключен)";
            IMG.setImageResource(R.drawable.p1);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) IMG.getLayoutParams();
            int MyHeight = 0;
            params.height = MyHeight;
            IMG.setLayoutParams(params);
        }

//ИЗБРАННОЕ - ПРОВЕРКА, есть ли вопрос в избранном
        //image_for_answers | включаем колонку с изображением, если тип этого заслуживает
        check_type_and_fav();

        show_quest(); // при переходе на вопрос
    }

    //Кнопка ИЗБРАННОЕ
    public void check_type_and_fav () {

        //Если вопрос оказался в списке ИЗБРАННЫЕ
        status_f = 0;
        // The star is reset first, because the previous question may have been a favourite.
        btnFStar.setImageResource(R.drawable.staroff);
        // Tokens are delimited, so for Quest_ID 12 the search is "p12z", which does not match
        // inside "p112z".
        if (favorits.contains("p" + Quest_ID +"z")) {
            status_f = 1;
            btnFStar.setImageResource(R.drawable.starony);
        }


        //БЕРЕМ ИЗОБРАЖЕНИЕ НА КАТРИНКЕ!

        if (Objects.equals(type, "2")) {

            // Only type "2" has a picture, read from a PNG named after the id under the app's
            // files directory.
            String Q_image = String.valueOf(Quest_ID);
            // Путь к каталогу, в котором лежит файл
            String outPath2;
            //Переменная с путем к файлу
            String outFileName2;
            //ПРОВЕРКА КАРТИНКИ - ID
            // Путь к каталогу, в котором лежит файл
            outPath2 = context.getFilesDir().getPath();
            //Переменная с путем к файлу
            outFileName2 = outPath2 + "p" + Q_image + ".png";

            InputStream myInput2 = null;
            Bitmap mIcon12 = null;
            try {
                // If the file is missing or unreadable, mIcon12 stays null and the view is cleared
                // while the height is still set to 500.
                myInput2 = new FileInputStream(outFileName2);
                mIcon12 = BitmapFactory.decodeStream(myInput2);
                myInput2.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            IMG.setImageBitmap(mIcon12);
            // The height is in pixels and set on the existing params without calling
            // setLayoutParams.
            IMG.getLayoutParams().height = 500;
            IMG.setScaleType(ImageView.ScaleType.FIT_CENTER);

        } else {
            // Without a picture the view is collapsed to 0 height so it takes no space.
            IMG.setImageResource(R.drawable.p1);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) IMG.getLayoutParams();
            int MyHeight = 0;
            params.height = MyHeight;
            IMG.setLayoutParams(params);
        }

    }

    //ИЗБРАННОЕ - добавление
    public void add(View View) {
        db2 = dh2.open();

        // Toggles by status_f: a favourite is deleted by _id and loses its token, and any other
        // question is inserted and gains one. The table and favorits thus stay in step for the
        // current question.
        if ( status_f == 1 ) {
            db2.delete ("fav", "_id = ?", new String[] {
                    String.valueOf(Quest_ID) });

            // Only the first occurrence is removed; selFav and add together write each id once.
            favorits = favorits.replaceFirst("p" + Quest_ID + "z", "");
            btnFStar.setImageResource(R.drawable.staroff);
            status_f = 0;

        } else {
            ContentValues cv = new ContentValues();
            cv.put("_id", Quest_ID);
            cv.put("p_id", p_id);
            cv.put("st", 1);
            // The row stores the exam kind, so selFav can load favourites per p_id.
            db2.insert("fav", null, cv);

            status_f = 1;
            favorits += "p" + Quest_ID+"z";
            btnFStar.setImageResource(R.drawable.starony);

        }
        db2.close();
    }


    public void onDestroy() {
        // The result popup may still show when the screen finishes from its exit button.
        if (popupWindow != null) popupWindow.dismiss();
        super.onDestroy();
    }

    /**
     * Starts a correction round over what is left in general_quests_arr: positions, score and
     * strip marks are reset, and status 2 changes the result popup. For example, 20 questions with
     * 15 correct gives a new round of 5.
     */
    public void Return_Er () {
        status = 2;
        back_quests_arr.clear();

        right_answ_back = "";
        err_answ_back = "";

        // The answer and continue buttons are made visible here, since a correction round needs
        // them all.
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

    public void onClick_next(View v) {
        NextClick();
    }
    /**
     * Resets all five buttons to the neutral background. In light mode the answer text goes back
     * to black; in dark mode it keeps the white set in onCreate.
     */
    public void button_style () {

        mHelloButton.setBackgroundResource(R.drawable.answ_btn_clear);
        mAnswButton.setBackgroundResource(R.drawable.answ_btn_clear);
        mAnsw3.setBackgroundResource(R.drawable.answ_btn_clear);
        mAnsw4.setBackgroundResource(R.drawable.answ_btn_clear);
        mbutton4.setBackgroundResource(R.drawable.answ_btn_clear);
        if ( !(savedText_dark.equals("1")) ) {
            mHelloButton.setTextColor(Color.BLACK);
            mAnswButton.setTextColor(Color.BLACK);
            mAnsw3.setTextColor(Color.BLACK);
            mAnsw4.setTextColor(Color.BLACK);
        }
    }

    public void show_quest () {
        mscrolllist1.fullScroll(ScrollView.FOCUS_UP);
        mscrolllist1.fullScroll(ScrollView.FOCUS_UP);
        step_flag_i = 2;


        // The first question of a fresh screen still has the layout's styling, so the reset runs
        // only from question 2 on.
        if ( num_q > 1 ) {
            button_style();
        }

        mHelloTextView.setText(quest);

        answ_arr = answers.split("\\|");
        // Arrays.asList is backed by answ_arr, so shuffling the list reorders the array itself and
        // the display order changes each time this runs.
        Collections.shuffle(Arrays.asList(answ_arr));

        char result1 = answ_arr[0].charAt(0);
        char result2 = answ_arr[1].charAt(0);
        char result3 = answ_arr[2].charAt(0);

        // The correct answer starts with '@'. If none of the first three does, index 3 is assumed.
        // For example, "?a|@b|?c|?d" shuffled to ["?c","@b","?d","?a"] gives true_ans 1.
        if (result1 == '@') {
            true_ans = 0;
        } else if (result2 == '@') {
            true_ans = 1;
        } else if (result3 == '@') {
            true_ans = 2;

        } else {
            true_ans = 3;
        }

        // The new question is open for an answer; the answer handlers check this state.
        status_click = 0;

        //Убираем метку нужного ответа!
        int LS = answ_arr[ 0 ].length();
        // Every answer loses its first character, the mark, so the text never shows which one is
        // correct.
        answ_arr[ 0 ] = answ_arr[ 0 ].substring(1, LS);
        LS = answ_arr[ 1 ].length();
        answ_arr[ 1 ] = answ_arr[ 1 ].substring(1, LS);
        LS = answ_arr[ 2 ].length();
        answ_arr[ 2 ] = answ_arr[ 2 ].substring(1, LS);
        LS = answ_arr[ 3 ].length();
        answ_arr[ 3 ] = answ_arr[ 3 ].substring(1, LS);

        mHelloButton.setText("А. " + answ_arr[ 0 ]);
        mAnswButton.setText("Б. " + answ_arr[ 1 ]);
        mAnsw3.setText("В. " + answ_arr[ 2 ]);
        mAnsw4.setText("Г. " + answ_arr[ 3 ]);

        // Shows "finish" on the button when the position is past the last question.
        if (num_q > all_q) {
            mbutton4.setText("Завершить");
        }

    }

    /**
     * Reveals the correct answer after a wrong pick or a skip. It adds an error token for the
     * 0-based position, so the third question writes "p2z", turns the correct button green, and
     * gives that answer the '@' mark it will be archived with.
     */
    public void check_answ() {
        // Свести к формату
        step_flag_i = 3;  //Если вызвана данная функция, то это только проверка ответа

        //Добавляем строку с данными о ошибке
        err_answ_back += "p" + (num_q - 1) + "z";
        mbutton4.setText("Далее");

        if (num_q == all_q) {
            mbutton4.setText("Завершить");
        }

        //rigth
        switch( true_ans ) {
            // true_ans was set in show_quest from the shuffled order, so it picks the on-screen
            // button holding the correct answer.
            case 0: mHelloButton.setBackgroundResource (R.drawable.answ_btn_green);
                mHelloButton.setTextColor(Color.WHITE);
                answ_arr[ 0  ] = "@" + answ_arr[ 0  ];
            break;
            case 1: mAnswButton.setBackgroundResource (R.drawable.answ_btn_green);
                mAnswButton.setTextColor(Color.WHITE);
                answ_arr[ 1  ] = "@" + answ_arr[ 1  ];
            break;
            case 2: mAnsw3.setBackgroundResource (R.drawable.answ_btn_green);
                mAnsw3.setTextColor(Color.WHITE);
                answ_arr[ 2  ] = "@" + answ_arr[ 2  ];
            break;
            case 3: mAnsw4.setBackgroundResource (R.drawable.answ_btn_green);
                mAnsw4.setTextColor(Color.WHITE);
                answ_arr[ 3 ] = "@" + answ_arr[ 3 ];

            break;
        }
    }

    /**
     * Handler for button А (index 0). The other three handlers differ only in the button and
     * index.
     */
    public void onClick(View view) {
        step_flag_i = 3;

        // Ignored once answered or while reviewing, so a second tap cannot score twice.
        if (status_click == 1 || status_click == 3) {}
        else {
            mHelloButton.setTextColor(Color.WHITE);

            status_click = 1;

            if (true_ans == 0) {
                //Магия для перемены цвета кнопки
                mHelloButton.setBackgroundResource(R.drawable.answ_btn_green);

                // A correct answer leaves the working list, and quest_count drops so NextClick's
                // increment lands on the next entry. For example, with [A,B,C] and index 0, a
                // correct A gives [B,C] and index -1, then 0 points at B.
                general_quests_arr.remove((quest_count));
                quest_count--;

                // The strip turns cell num_q - 1 green.
                right_answ_back += "p" + (num_q - 1) + "z";

                //метка на ВЕРНОЕ
                answ_arr[0] = "@" + answ_arr[0];

                correct_q++;
                // The id is queued for deletion from err_progress if the user confirms at exit.
                list_true_answ.add( "" + Quest_ID );

                mTolText.setText("Вопрос:" + num_q + "(" + all_q + ")" + "\n" + "Верно:" + correct_q);

                mbutton4.setText("Далее");
                if (num_q == all_q) {
                    mbutton4.setText("Завершить");
                }
            } else {
                // A wrong pick is marked '!' so a review paints it red, and check_answ then shows
                // the correct one.
                mHelloButton.setBackgroundResource(R.drawable.answ_btn_red);
                answ_arr[0] = "!" + answ_arr[0];
                check_answ();
            }
        }
    }

    /**
     * Handler for button В, answer index 2.
     */
    public void onClick_answ3(View view) {
        step_flag_i = 3;

        if (status_click == 1 || status_click == 3) {} else {
            mAnsw3.setTextColor(Color.WHITE);

            status_click = 1;

            if (true_ans == 2) {
                //Магия для перемены цвета кнопки
                mAnsw3.setBackgroundResource(R.drawable.answ_btn_green);

                // As in the other handlers, the entry leaves the working list and quest_count
                // steps back so the next advance is not skipped.
                general_quests_arr.remove((quest_count));
                quest_count--;

                right_answ_back += "p" + (num_q - 1) + "z";


                //метка на ВЕРНОЕ
                answ_arr[2] = "@" + answ_arr[2];

                correct_q++;
                list_true_answ.add( "" + Quest_ID );

                mTolText.setText("Вопрос:" + num_q + "(" + all_q + ")" + "\n" + "Верно:" + correct_q);
                mbutton4.setText("Далее");
                if (num_q == all_q) {
                    mbutton4.setText("Завершить");
                }
            }  else {
                // A wrong pick on В is marked and the correct button is highlighted.
                mAnsw3.setBackgroundResource(R.drawable.answ_btn_red);
                answ_arr[2] = "!" + answ_arr[2];
                check_answ ();
            }
        }
    }

    /**
     * Handler for button Г, answer index 3.
     */
    public void onClick_answ4(View view) {
        step_flag_i = 3;

        if (status_click == 1 || status_click == 3) {} else {
            mAnsw4.setTextColor(Color.WHITE);

            status_click = 1;

            if (true_ans == 3) {
                //Магия для перемены цвета кнопки
                mAnsw4.setBackgroundResource(R.drawable.answ_btn_green);

                // Removes the correctly answered entry and steps quest_count back, as for the
                // other buttons.
                general_quests_arr.remove((quest_count));
                quest_count--;

                right_answ_back += "p" + (num_q - 1) + "z";

                //метка на ВЕРНОЕ
                answ_arr[3] = "@" + answ_arr[3];

                correct_q++;
                list_true_answ.add( "" + Quest_ID );

                mTolText.setText("Вопрос:" + num_q + "(" + all_q + ")" + "\n" + "Верно:" + correct_q);
                mbutton4.setText("Далее");
                if (num_q == all_q) {
                    mbutton4.setText("Завершить");
                }
            } else {
                // A wrong pick on Г gets the '!' mark, then check_answ shows the correct answer.
                mAnsw4.setBackgroundResource(R.drawable.answ_btn_red);
                answ_arr[3] = "!" + answ_arr[3];
                check_answ ();
            }
        }
    }

    /**
     * Handler for button Б, answer index 1.
     */
    public void onClick3(View v) {
        step_flag_i = 3;

        if (status_click == 1 || status_click == 3) {} else {
            mAnswButton.setTextColor(Color.WHITE);

            status_click = 1;

            if (true_ans == 1) {
                //Магия для перемены цвета кнопки
                mAnswButton.setBackgroundResource(R.drawable.answ_btn_green);

                // Removes the entry and steps quest_count back, as for the other buttons.
                general_quests_arr.remove((quest_count));
                quest_count--;

                right_answ_back += "p" + (num_q - 1) + "z";

                //метка на ВЕРНОЕ
                answ_arr[1] = "@" + answ_arr[1];

                correct_q++;
                list_true_answ.add( "" + Quest_ID );


                mTolText.setText("Вопрос:" + num_q + "(" + all_q + ")" + "\n" + "Верно:" + correct_q);
                mbutton4.setText("Далее");
                if (num_q == all_q) {
                    mbutton4.setText("Завершить");
                }
            }  else {
                // A wrong pick on Б is marked '!' and the correct answer is revealed.
                mAnswButton.setBackgroundResource(R.drawable.answ_btn_red);
                answ_arr[1] = "!" + answ_arr[1];
                check_answ();
            }
        }
    }


    /**
     * Shows the full-screen result popup and sets status_click to 3, so answer taps are ignored
     * and strip cells open reviews.
     */
    public void onButtonShowPopupWindowClick() {

        status_click = 3;

        mainLayout = (ConstraintLayout) findViewById(R.id.lalaka38);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView;

        popupView = inflater.inflate(R.layout.result_popup, null);

        mResBarTable = (TextView) popupView.findViewById(R.id.ResBarTable);
        mResultTable = (TextView) popupView.findViewById(R.id.ResultTable);
        msuc_status_btn = (TextView) popupView.findViewById(R.id.suc_status_btn);

        //GO BACK

        mbackBtn = (Button) popupView.findViewById(R.id.backBtn);
        mmyAnswBtn = (Button) popupView.findViewById(R.id.MyAnswBtn);
        mExitBtn = (Button) popupView.findViewById(R.id.ExitBtn);

        if ( savedText_dark.equals("1") ) {
            mResBarTable.setTextColor( Color.WHITE );
            mResultTable.setTextColor( Color.WHITE );
            msuc_status_btn.setTextColor( Color.WHITE );
            mbackBtn.setTextColor( Color.WHITE );
            mmyAnswBtn.setTextColor( Color.WHITE );
            mExitBtn.setTextColor( Color.WHITE );

            mRL = (RelativeLayout) popupView.findViewById(R.id.i33);
            mRL.setBackgroundColor(DARK_BODY );
        }

        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.MATCH_PARENT;
        boolean focusable = true; // lets taps outside the popup also dismiss it
        popupWindow = new PopupWindow(popupView, width, height, focusable);
        // show the popup window
        popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);

        // Number of questions not answered correctly this round, which is also the size of the
        // next correction round.
        int res_q = all_q - correct_q;

        // percent_res is 100 / (all_q / correct_q), which equals 100 * correct_q / all_q; 15 of 20
        // gives 20 / 15 ≈ 1.333 and then 75. When correct_q is 0 the division is skipped and
        // percent_res keeps its current value, which starts at 0.
        if ( correct_q != 0 ) {
            double d_all_q = all_q;
            double d_correct_q = correct_q;
            double koef_res = d_all_q/d_correct_q;
            percent_res = 100/koef_res;
        }

//Формирование заголовков
        if (status == 1) {

            // The first pass shows a percentage cut to a whole number, and a button to replay the
            // missed questions unless there are none.
            mResBarTable.setText("Тестирование завершено!\n" +" Результат: ");
            mResultTable.setText( (int) percent_res +"%");
            msuc_status_btn.setText("-----");

            mbackBtn.setText("Вернуть ошибочные (" + res_q + ")" );

            if (res_q == 0) {
                mbackBtn.setEnabled(false);
                mbackBtn.setText("-----");
            }

        } else if ((status == 2) && (res_q == 0)) {

            // A correction round with nothing left shows the score and disables the replay button.
            mResBarTable.setText("Исправление ошибок\n" +" Результат: ");
            mResultTable.setText(correct_q+"/"+all_q);
            msuc_status_btn.setText("Все ошибки исправлены!");
            mbackBtn.setEnabled(false);
            mbackBtn.setText("-----");

        } else if ( (status == 2) && (res_q > 0) ) {

            // A correction round with misses left shows the score and offers another replay of
            // res_q questions.
            mResBarTable.setText("Исправление ошибок\n" +" Результат: ");
            mResultTable.setText(correct_q+"/"+all_q);
            msuc_status_btn.setText("-----");
            mbackBtn.setText("Вернуть ошибочные (" + res_q + ")" );
        }

        // Return_Er runs before the popup closes, so the screen is already on the first question
        // of the new round.
        mbackBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Return_Er ();
                popupWindow.dismiss();
            }
        });


        // Only closes the popup; status_click stays 3, so strip cells open archived answers.
        mmyAnswBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });


        // The exit confirmation opens over the popup, and onDestroy dismisses the popup if the
        // screen finishes.
        mExitBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exit_func();
            }
        });
    }

    /**
     * Confirms leaving. On yes, the delete-question dialog comes first if any answers were
     * correct; otherwise st_exit is set and the activity finishes through onBackPressed.
     */
    public void exit_func() {
        context = this;
        String mString1, mString2, mItem1, mItem2;

        mString1 = "Выход";
        mString2 ="Вы уверены, что хотите выйти в меню?";
        mItem1 = "Да";
        mItem2 = "Отмена";

        if ( savedText_dark.equals("1") ) {
            ad = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        } else {
            ad = new AlertDialog.Builder(context);
        }

        ad.setTitle(mString1);
        ad.setMessage(mString2);
        ad.setPositiveButton(mItem1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {

                // ad2's buttons set st_exit themselves, so the exit still happens whichever one is
                // chosen.
                if (list_true_answ.size() > 0) {
                    ad2.show();
                } else {
                    st_exit = 1;
                    onBackPressed();
                }
            }
        });

        ad.setNegativeButton(mItem2, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
            }
        });
        ad.show();
    }

    /**
     * Rebuilds favorits from the fav table for this exam kind, one "p<id>z" token per row.
     */
    public void selFav() {

        favorits = "";
        db2 = dh2.open();

        userDH2 = db2.rawQuery("SELECT * FROM fav WHERE p_id = "+ p_id , null);
        while (userDH2.moveToNext()) {
            favorits += "p" + userDH2.getString(0) + "z";
        }
        db2.close();
        userDH2.close();
    }

    /**
     * Deletes each correctly answered id from err_progress, opening and closing dh2 for each id,
     * and then exits. Those questions will not be loaded again in later sessions.
     */
    public void delTA() {

        for (int di_c = 0; list_true_answ.size() > di_c ; di_c++) {
            db2 = dh2.open();
            db2.delete("err_progress", "_id = ?", new String[]{String.valueOf(list_true_answ.get(di_c))});
            userDH2.close();
            db2.close();
        }
        st_exit = 1;
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back finishes the screen only after an exit path has set st_exit; otherwise it asks
        // first.
        if ( st_exit == 1 ) {
            super.onBackPressed();
        } else {
            exit_func();
        }
    }

    //Для записи данных в resume
    private void SaveForResume () {
        //Перемещение текущего вопроса в ARRAY, если на него уже дан ответ
        if ( step_flag_i == 3 && status_click == 1 ) {
            // If the answer is already shown (and the question is not a reviewed or finished
            // one), the question is archived now, so a restored session starts at the next
            // question rather than repeating an answered one.
            back_quests_arr.add( Quest_ID + "~" + quest + "~" + answ_arr[ 0 ] + "|" + answ_arr[ 1 ] + "|" + answ_arr[ 2 ] + "|" + answ_arr[ 3 ] + "|" + "~" + type );

            num_q +=1;
            quest_count += 1;
        }

        // The old row under the same key is deleted before the insert, so a restore finds exactly
        // one row.
        db2 = dh2.open();
        //DELETE OLD - ИСКЛЮЧИТЬ ДУБЛЬ
        db2.delete("resume", "pid = " + p_id  + " AND regume = " + "10"  + " AND tid = " + tid + " ;", null );

        String gen_arr_str = "", back_quest_arr_str = "", true_answ = "";
        // Lists are joined with "|||" with no trailing separator, so ["a","b"] becomes "a|||b" and
        // an empty list becomes ""; onResume splits on the same separator.
        String strSeparator = "|||";
        for (int i = 0; i < general_quests_arr.size(); i++) {
            gen_arr_str = gen_arr_str + general_quests_arr.get(i);
            // Do not append separator at the end of last element
            if(i<general_quests_arr.size()-1){
                gen_arr_str = gen_arr_str + strSeparator;
            }
        }

        for (int i = 0; i < back_quests_arr.size(); i++) {
            back_quest_arr_str = back_quest_arr_str + back_quests_arr.get(i);
            // Do not append separator at the end of last element
            if(i<back_quests_arr.size()-1){
                back_quest_arr_str = back_quest_arr_str + strSeparator;
            }
        }

        //Список ID верно решенных вопросов

        for (int i = 0; i < list_true_answ.size(); i++) {
            true_answ = true_answ + list_true_answ.get(i);
            // Do not append separator at the end of last element
            if(i<list_true_answ.size()-1){
                true_answ = true_answ + strSeparator;
            }
        }

        // The order of these columns in the table is what onResume's positional reads depend on.
        ContentValues cv = new ContentValues();
        cv.put("regume", 10);
        cv.put("tid", tid);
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


    @Override
    protected void onPause(){
        // Stays 0 when only paused, so onResume after a pause alone does not replay the restore or
        // step-3 logic.
        super.onPause();

        // Cleared on pause and set again on restart. onResume reads it while step_flag_i is 1, and
        // in step 3 to tell a stop.
        status_resume = 0;
    }


    @Override
    public void onRestart() {
        super.onRestart();
        // Only a stop followed by a return reaches here, after SaveForResume has already run.
        status_resume = 1;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The state is saved on every stop, including after the screen finishes, so a resume row
        // for this pid and tid is written each time.
        SaveForResume();
    }


    /**
     * Draws the question strip from the activity's fields. Labels are 1-based; green and red come
     * from the mark strings, and the current cell gets a black border.
     */
    class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.HorizontalViewHolder> {

        @Override
        public HorizontalAdapter.HorizontalViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout, parent, false);


            return new HorizontalViewHolder(v);
        }

        @Override
        public void onBindViewHolder(HorizontalAdapter.HorizontalViewHolder holder, final int position) {

            // The label is 1-based while mark tokens use the 0-based position, so cell "3" checks
            // "p2z".
            holder.txt.setText("" + (position + 1));
            if (savedText_dark.equals("1")) {
                holder.txt.setTextColor(Color.WHITE);
            }

            if (right_answ_back.contains("p" + position + "z")) {
                holder.txt.setBackgroundResource(R.drawable.border_green);
            } else if (err_answ_back.contains("p" + position + "z")) {
                holder.txt.setBackgroundResource(R.drawable.border_red);
            } else {
                holder.txt.setBackgroundResource(R.drawable.border_clr);
            }

            // The current question's cell gets the black border, replacing any green or red on it.
            if (( num_q - 1 ) == position) {
                if (savedText_dark.equals("1")) {
                    holder.txt.setBackgroundResource(R.drawable.rly_black_border);
                } else {
                    holder.txt.setBackgroundResource(R.drawable.border_black);
                }
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // An archived position opens its review unless an answer is pending advance
                    // (status_click 1), which would leave the current question unarchived.
                    if ( ( back_quests_arr.size() > position ) && (status_click != 1)  ) {
                        back_id = position;
                        status_click = 3;
                        show_back();
                    } else if ( (position + 1) == num_q && (status_click != 1) ) {// СМЕНА ВОПРОСА
                        // Tapping the current position returns from a review to the live question
                        // and reshuffles its answers.
                        SelectQuest();
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            // The strip length is the fixed round size, so unplayed positions show as clear cells.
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

}
