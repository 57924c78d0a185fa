/*
 * Runs one practice test over the themes recorded for a test id. select_general pulls up to 60
 * random questions per theme from the question database, shuffles the pool and keeps at most 60;
 * SelectQuest and show_quest then show one question with its four options shuffled. The answer
 * handlers and NextClick move through shared fields: general_quests_arr is the queue indexed by
 * quest_count, num_q is the 1-based position, and status_click and step_flag_i record whether the
 * open question is unanswered, answered or under review. Each finished question is archived in
 * back_quests_arr with markers so show_back can redraw it from the numbered strip, and a result
 * popup can restart with only the questions not answered correctly. onStop writes the whole state
 * to the resume table, and onResume rebuilds it when the launch key or a restart asks for it.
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

/**
 * The question pool is read from a database once per run, in select_general or from the saved
 * resume row; after that only the fields below change as clicks and lifecycle calls arrive.
 */
public class ExamTheme extends Activity {

    //ключ: p_id|первый вопрос|последний вопрос|статус продолжения
    private String user, datakey[], quest_key_first, quest_key_last;

    /**
     * Resolved only when the dark preference is exactly "1"; the result popup reuses DARK_BODY
     * under the same check.
     */
    private int DARK_BAR, DARK_BODY;
    /**
     * Each entry is "id~question~options~type", where options are four strings joined by "|", each
     * led by one marker character, with "@" on the correct one. general_quests_arr is the working
     * queue: a correct answer removes its entry, so after a pass it holds the questions answered
     * wrongly or skipped. back_quests_arr holds one archived entry per finished position, index 0
     * for question 1, with "@" on the right option and "!" on a wrong pick.
     */
    private ArrayList<String> general_quests_arr = new ArrayList<>(), back_quests_arr = new ArrayList<>();
    /**
     * IDs of correctly answered questions, appended by the four answer handlers.
     */
    private ArrayList<Integer> list_true_answ = new ArrayList<>();

    //статус отключения вопросов
    private int st_exception = 1;
    //кнопка с звездой
    private ImageButton btnFStar;
    private View msubTLB;
    /**
     * Image under the question text: shown 500 high for type "2" questions and collapsed to height
     * 0 for the rest.
     */
    private ImageView IMG;
    private SharedPreferences sPref2;
    /**
     * Parsed in onCreate from the s_number value of the MyCountSuc preferences.
     */
    private int savedText2_i;
    //покупки
    private SharedPreferences sPref;
    /**
     * status_pay1 is 1 when the MyPay1Test preference holds any non-empty pay1_status. status_f is
     * 1 while the open question is in favorites, and it decides whether the star adds or removes.
     */
    private int status_pay1 = 0, status_f = 0;
    //строки избранных вопросов
    private String favorits = "", savedText_dark;
    //Первоначальный статус старта тестирования: 1- первая попытка, 2 - исправления ошибок
    private int status = 1, num_q = 1, all_q = 0, correct_q = 0, quest_count = 0, status_click = 0;
    private LinearLayout mLinear2, mLinear1;
    private Button mbutton4, mAnswButton, mHelloButton, mAnsw3, mAnsw4;
    private String p_id, BAR_titleQ;
    private RecyclerView list;
    private Button mmyAnswBtn, mbackBtn, mExitBtn;
    private RelativeLayout mRL;
    private TextView mTolText, mHelloTextView, mResBarTable, msuc_status_btn, mResultTable;
    private ConstraintLayout mainLayout;
    /**
     * Created by onButtonShowPopupWindowClick and dismissed by its own buttons or in onDestroy.
     */
    private PopupWindow popupWindow;
    /**
     * Strip of numbered cells, one per position. Its colors come from right_answ_back,
     * err_answ_back and num_q, so notifyDataSetChanged must follow changes to those.
     */
    private HorizontalAdapter customAdapter = new HorizontalAdapter();
    /**
     * db is the question database from databaseHelper. db2 is the dh2 database holding the
     * tst_progress, resume and fav tables; each method opens and closes what it uses.
     */
    private SQLiteDatabase db, db2;
    private DH2 dh2;
    private DatabaseHelper databaseHelper;
    private Cursor userCursor, userDH2, userDH2_1;
    private ScrollView mscrolllist1;
    /**
     * right_answ_back and err_answ_back concatenate "p<index>z" markers, where index is the
     * 0-based position; the p and z delimiters keep p1z from matching inside p11z. answ_arr holds
     * the options of the question on screen: without markers while it is open, and with "@" or "!"
     * added once it is answered.
     */
    private String right_answ_back = "", err_answ_back = "", tid, type, quest, answers, answ_arr[];
    /**
     * true_ans is the index 0 to 3 of the correct option after shuffling. back_id is the
     * back_quests_arr index that show_back draws.
     */
    private int Quest_ID, true_ans, back_id;
    //процент верных ответов
    private double percent_res = 0.0;
    private Context context = this;
    private int dark_theme = 1;
    //Статус шагов: 1 - выбор нового вопроса, 2 - ожидание ответа пользователя, 3 - переход к новому вопросу,
    private int step_flag_i;

    //диалог выхода из теста
    private AlertDialog.Builder exitDialogBuilder;

    //статус продолжения теста
    private int status_resume = 0;
    //настройки темной темы
    private SharedPreferences sPref_dark, sPref3;
    //сылка на трекер
    private Tracker mTracker;
    //статус обычного выхода
    private int st_exit = 0;

    private AlertDialog.Builder secondDialogBuilder;



    /**
     * Parses the launch key, wires the toolbar buttons, applies the dark theme and loads
     * favorites. The question set is not built here but in onResume, which reads the step_flag_i
     * value of 1 set below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trening);

        //получаем данные с прошлой активити по кодам тестирования
        p_id = this.getIntent().getExtras().getString("p_id");
        // The "key" extra must hold four "|"-separated parts: test id, first and last question id,
        // and a numeric resume flag. Its test id replaces the value read from the "p_id" extra,
        // and a missing part or a non-numeric flag throws.
        user = this.getIntent().getExtras().getString("key");
        datakey = user.split("\\|");
        p_id = datakey[0];
        quest_key_first = datakey[1];
        quest_key_last = datakey[2];
        status_resume = Integer.parseInt(datakey[3]);

        // A horizontal, non-reversed layout for the numbered question strip.
        list = (RecyclerView) findViewById(R.id.list);
        RecyclerView.LayoutManager layoutManager
                = new LinearLayoutManager(ExamTheme.this, LinearLayoutManager.HORIZONTAL, false);
        list.setLayoutManager(layoutManager);

        //Название для аналитики
        try {
            // Any failure here is swallowed, including a cast error if the application is not an
            // AnalyticsApplication, so the test still opens.
            AnalyticsApplication application = (AnalyticsApplication) getApplication();
            mTracker = application.getDefaultTracker();
            mTracker.setScreenName("Экз - Тренировка - " + p_id);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e){

        }
        View includeView = findViewById(R.id.include4);
        final ImageButton backButton = (ImageButton) includeView.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit_func();

            }
        });
        // The star calls add, which toggles Quest_ID in favorites.
        final ImageButton StarButton = (ImageButton) includeView.findViewById(R.id.star);
        StarButton.setOnClickListener(new View.OnClickListener() {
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

        //проверка темы
        sPref_dark = getSharedPreferences("BTN_OFF_DARK", MODE_PRIVATE);
        // Only the exact value "1" turns on dark colors. The same string is checked again in
        // button_style, the popup and the adapter, so it must be read before any of them run.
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

        //кнопка ИЗБРАННОЕ звезда
        btnFStar = (ImageButton) findViewById(R.id.star);
        //картинка к вопросу на экзамене
        IMG = (ImageView) findViewById(R.id.ImageBTN);

        // 1 makes the first onResume build or restore the question set.
        step_flag_i = 1;

        //Инитсилизация входа для базы данных
        dh2 = new DH2(getApplicationContext());
        // create_db runs before any dh2.open call in this class.
        dh2.create_db();

        //Инитсилизация входа для базы данных
        databaseHelper = new DatabaseHelper(getApplicationContext());



        //Статус платежа первый раз
        sPref = getSharedPreferences("MyPay1Test", MODE_PRIVATE);
        String savedText = sPref.getString("pay1_status", "");
        if (!savedText.equals("")) {
            status_pay1 = 1;
        } else {
            status_pay1 = 0;
        }

        // selFav filters by p_id, so it must run after the key is parsed.
        selFav();
        sPref2 = getSharedPreferences("MyCountSuc", MODE_PRIVATE);
        String savedText2 = sPref2.getString("s_number","");
        // parseInt throws NumberFormatException on the empty default, so this preference must
        // already hold a number.
        savedText2_i = Integer.parseInt(savedText2);

        //Выбор статуса исключений
        String savedText_i = getSharedPreferences("BTN_OFF", MODE_PRIVATE).getString("status", "");
        //Проверка на статус отключения вопросов
        if (savedText_i.equals("2")) {
            // Only "2" selects 2; any other value, including none, gives 1.
            st_exception = 2;
        } else {
            st_exception = 1;
        }
    }

    /**
     * Dispatches on step_flag_i. 1 builds or restores the set, 2 redraws the open screen, and 3
     * replays a Next press that a stop interrupted.
     */
    @Override
    public void onResume() {
        super.onResume();
        //выбираем последовательность по статусу вопроса //1 - выбор нового вопроса, 2 - ожидание ответа пользователя,
        // 3 - переход к новому вопросу
        if (step_flag_i == 1) {
            // status_resume is 1 here either from the launch key or after onRestart, and the row
            // SaveForResume wrote is read back.
            if (status_resume == 1) {
                String SqlType = "SELECT * FROM resume WHERE pid = ? AND regume = 5";
                db2 = dh2.open();
                userDH2 = db2.rawQuery(SqlType, new String[]{p_id});
                // The first matching row is used; if none exists, the getInt calls below throw on
                // the empty cursor.
                userDH2.moveToNext();
                // Read by column position: 3 status, 4 quest_count, 5 and 6 the joined queues, 7
                // correct count, 8 total, 9 and 10 the marker strings.
                status = userDH2.getInt(3);
                quest_count = userDH2.getInt(4);
                correct_q = userDH2.getInt(7);
                all_q = userDH2.getInt(8);
                right_answ_back = userDH2.getString(9);
                err_answ_back = userDH2.getString(10);
                String[] general_quests_arr_1 = userDH2.getString(5).split("\\|\\|\\|");
                general_quests_arr = new ArrayList<String>(Arrays.asList(general_quests_arr_1));
                // An empty saved string would split into one empty entry, so back_quests_arr is
                // left empty instead.
                if (!Objects.equals(userDH2.getString(6), "")) {
                    String[] back_quests_arr_1 = userDH2.getString(6).split("\\|\\|\\|");
                    back_quests_arr = new ArrayList<String>(Arrays.asList(back_quests_arr_1));
                }
                db2.close();
                userDH2.close();
                // Each archived entry is one finished position, so the open question is the next
                // one; for example, 12 archived entries mean question 13.
                num_q = back_quests_arr.size() + 1;
                list.setAdapter(customAdapter);

                // Every question was finished when the state was saved, so the last one is shown
                // in review instead of a new question; all_q-1 is its archive index.
                if (num_q > all_q) {
                    //Назад
                    back_id = all_q - 1;
                    mTolText.setText("Вопрос:" + all_q + "(" + all_q + ")" + "\nВерно:" + correct_q);
                    status_click = 3;
                    list.smoothScrollToPosition(back_id);
                    show_back();
                    // Step 2 with status_click 3: a later onResume redraws this review, and a
                    // pause alone does not load a new set.
                    step_flag_i = 2;


                } else {
                    // Scrolls the strip to the 0-based cell of the open question.
                    list.smoothScrollToPosition(back_quests_arr.size());
                    //переходим к вопросу
                    SelectQuest();
                }
            } else {
                //1 - выбор нового вопроса
                select_general();
            }
        } else if (step_flag_i == 2) {
            //2 - ожидание ответа пользователя
            if (status_click == 3) {
                // Reviewing an archived question: it is redrawn from back_id with its colors.
                show_back();
            } else {
                // show_quest redraws the open question and shuffles its options again.
                show_quest();
            }
        } else if (status_resume == 1 && status_click == 1) {
            //step_flag_i == 3 //3 - переход к новому вопросу,
            //убираем вопрос, сохраненный при остановке, и повторяем переход
            // Only after a stop (onRestart set status_resume) that archived an answered question;
            // after a pause alone, or once the result is shown, the screen stays as it is.
            back_quests_arr.remove(back_quests_arr.size() - 1);
            // Undoes the archive entry and counters that SaveForResume added, so NextClick
            // archives the question once and moves on, as if Next had been pressed before the
            // stop.
            num_q--;
            quest_count--;
            NextClick();
        }
    }
    //Отображение варианта "Назад"
    public void show_back() {
        //Показываем вопрос на нужной позиции
        mscrolllist1.fullScroll(ScrollView.FOCUS_UP);
        mscrolllist1.fullScroll(ScrollView.FOCUS_UP);
        // Clearing all backgrounds first matters because only options that carry a marker get a
        // color below.
        button_style();
        // The archived entry replaces the current-question fields, so Quest_ID, type and the star
        // now follow the reviewed question.
        String[] quest_select_arr = back_quests_arr.get(back_id).split("~");
        Quest_ID = Integer.parseInt(quest_select_arr[0]);
        quest = quest_select_arr[1];
        answers = quest_select_arr[2];
        type = quest_select_arr[3];
        mHelloTextView.setText(quest);
        //Проверка на картинку и избранные
        check_type_and_fav();
        //цвет кнопки показывает верный (@) и ошибочный (!) ответ
        answ_arr = answers.split("\\|");
        // An option led by "@" was correct and turns green; one led by "!" was the wrong pick and
        // turns red. An option with neither was archived without a marker, so its whole string is
        // shown instead of dropping the first character.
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
        // Options 2 to 4 follow the same rule as option 1.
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
        // num_q above all_q means the test is finished, so the button shows the finish label;
        // otherwise it offers to continue to the open question.
        if (num_q > all_q) {
            mbutton4.setText("Завершить");
        } else {
            mbutton4.setText("Продолжить");
        }
    }

    //выбор вопросов по темам
    public void select_general(){
        //получаем базу
        db = databaseHelper.open();
        // Theme ids for this test come from tst_progress in the dh2 database; the questions come
        // from the quests and theme tables of the other database.
        db2 = dh2.open();
        userDH2 = db2.rawQuery(
                "SELECT *  FROM tst_progress WHERE p_id = ?",
                new String[]{p_id});

        while (userDH2.moveToNext()){
            // The theme id comes from column 0 of tst_progress. Both question id bounds are
            // included, and type 7 questions are left out. Each theme row adds at most 60 random
            // questions.
            userCursor = db.rawQuery(
                    "SELECT * FROM quests INNER JOIN theme ON theme._id="+userDH2.getInt(0)+
                        " AND (quests._id >= theme.f_vopr  AND quests._id <= theme.l_vopr AND quests.type !=7) ORDER BY RANDOM() LIMIT 60",
                null);

            //запихиваем все в вопросы
            while (userCursor.moveToNext()) {
                // This one id gets a fixed options string in the same marker format, instead of
                // the stored column 5.
                if(Objects.equals(userCursor.getString(0), "103148")){
                    general_quests_arr.add(userCursor.getString(0) +"~"+ //id
                            userCursor.getString(4) + "~" + //text of quest
                            "@ появлению белка р24 в крови |? коэффициенту CD4/CD8 |? лимфоцитозу в клиническом анализе крови |? обнаружению атипичных мононуклеаров в крови"+ "~" + //ответы
                                userCursor.getString(3)); //type quest
                } else {
                    general_quests_arr.add(userCursor.getString(0) +"~"+ //id
                            userCursor.getString(4) + "~" + //text of quest
                                userCursor.getString(5) + "~" + //ответы
                                    userCursor.getString(3)); //type quest
                }

            }
            // Each theme's cursor is closed before the next theme is queried.
            userCursor.close();
        }
        //перемешиваем и выбираем 60 элементов
        Collections.shuffle(general_quests_arr);
        // At most the first 60 entries of the shuffled pool are kept, so all_q below is at most 60.
        String[] array_2 = Arrays.copyOf(general_quests_arr.toArray(new String[general_quests_arr.size()]), Math.min(general_quests_arr.size(), 60));
        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList, because
        // correct answers later remove entries.
        general_quests_arr = new ArrayList<String>(Arrays.asList(array_2));

        db.close();
        userDH2.close();
        db2.close();

        // all_q fixes the strip length and the last position. It stays constant through a pass
        // even though correct answers shrink the queue.
        all_q = general_quests_arr.size();
        quest_count = 0;
        // The adapter is attached only now, so the strip starts with all_q cells.
        list.setAdapter(customAdapter);
        SelectQuest();
    }

    //Обработчик кнопки продолжить
    public void NextClick() {
        //если ответ еще дан не был то идем дальше, иначе сохраняем данные и переходим
        if (status_click == 1 && num_q < all_q) {
            // Answered and not last: the entry is archived with the markers the answer added. The
            // trailing "|" before "~" adds no option when read back, because String.split drops
            // trailing empty strings.
            back_quests_arr.add(Quest_ID + "~" + quest + "~" + answ_arr[0] + "|" + answ_arr[1] + "|" + answ_arr[2] + "|" + answ_arr[3] + "|~" + type);
            num_q++;
            quest_count++;
            //списко вопросов
            customAdapter.notifyDataSetChanged();
            list.scrollToPosition(num_q);
            //счет вопросов
            mTolText.setText("Вопрос:" + (num_q) + "(" + all_q + ")" + "\nВерно:" + correct_q);
            SelectQuest();
        } else if (num_q == all_q && status_click == 1) {
            //Если находимся в последнем вопросе.
            back_quests_arr.add(Quest_ID + "~" + quest + "~" + answ_arr[0] + "|" + answ_arr[1] + "|" + answ_arr[2] + "|" + answ_arr[3] + "|~" + type);
            // On the last position num_q becomes all_q+1, which later branches, show_back and
            // show_quest read as the finished state.
            num_q++;
            quest_count++;
            customAdapter.notifyDataSetChanged();

            //Конец тестирования
            onButtonShowPopupWindowClick();
        } else if (num_q > all_q) {
            //Конец тестирования
            onButtonShowPopupWindowClick();
        } else if (status_click == 3) {
            //показываем следующий вопрос
            list.scrollToPosition(num_q);
            // Leaving review returns to the open question, since reviewing changes neither num_q
            // nor quest_count; its options are shuffled again. This branch is reached only before
            // the end, because num_q > all_q is tested first.
            SelectQuest();


        } else {
            // Next on an unanswered question counts as a skip. check_answ records it as an error
            // and reveals the right option, and status_click 1 makes the next press archive it and
            // move on.
            customAdapter.notifyDataSetChanged();
            check_answ();
            status_click = 1;
        }
    }

    /**
     * Loads the queue entry at quest_count into the current-question fields and shows it; callers
     * set quest_count and num_q first. For example, after three questions with two correct
     * answers, num_q is 4 and quest_count is 1, because the two correct entries were removed from
     * the queue.
     */
    public void SelectQuest() {
        //Переопределяем стутуc на ожидание пользователя
        step_flag_i = 2;
        mTolText.setText("Вопрос:" + num_q + "(" + all_q + ")" + "\nВерно:" + correct_q);
        String[] quest_select_arr = general_quests_arr.get(quest_count).split("~");
        Quest_ID = Integer.parseInt(quest_select_arr[0]);

        quest = quest_select_arr[1];
        answers = quest_select_arr[2];
        type = quest_select_arr[3];

        mbutton4.setText("Пропустить");
        // A type "7" question gets a note in its text and its image collapsed; check_type_and_fav
        // below then sets the image again from the type.
        if (Objects.equals(type, "7")) {
            quest += "\n (вопрос исключен)";
            IMG.setImageResource(R.drawable.p1);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)IMG.getLayoutParams();
            int MyHeight = 0;
            params.height = MyHeight;
            IMG.setLayoutParams(params);

        }
        //Проверка на картинку и избранные
        check_type_and_fav();
        show_quest();
    }

    //Проверка на картинку и избранные на вопросе
    public void check_type_and_fav(){
        // The star is reset first, so a question not in favorites never keeps the previous
        // question's state.
        status_f = 0;
        btnFStar.setImageResource(R.drawable.staroff);
        //Избранное
        if (favorits.contains("p" + Quest_ID + "z")) {
            status_f = 1;
            btnFStar.setImageResource(R.drawable.starony);
        }
        //Проверка на тип вопроса
        if (Objects.equals(type, "2")) {
            // A type "2" question has a picture stored as p<Quest_ID>.png, located from the files
            // directory path. If the file is missing or unreadable, the stack trace is printed and
            // a null bitmap is set, which leaves the image empty.
            String Q_image = String.valueOf(Quest_ID);
            String outFileName2 = context.getFilesDir().getPath() + "p" + Q_image+".png";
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

            IMG.setImageBitmap(mIcon12);
            // Heights in LayoutParams are in pixels.
            IMG.getLayoutParams().height = 500;
            IMG.setScaleType(ImageView.ScaleType.FIT_CENTER);

        } else {
            // Other types collapse the image to height 0 so it takes no space.
            IMG.setImageResource(R.drawable.p1);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)IMG.getLayoutParams();
            int MyHeight = 0;
            params.height = MyHeight;
            IMG.setLayoutParams(params);
        }
    }

    //добавление вопроса в избранное или удаление из него
    public void add(View view) {
        // Toggles favorites for Quest_ID according to status_f. The fav row and the "p<id>z"
        // marker in favorits change together, so check_type_and_fav stays in step with the table
        // without reloading it.
        db2 = dh2.open();
        if (status_f == 1) {
            //удаление из избранного
            db2.delete("fav", "_id = ?" , new String[]{String.valueOf(Quest_ID)});
            // replaceFirst takes a regex, and "p<digits>z" has no special characters, so it
            // matches literally.
            favorits = favorits.replaceFirst("p"+Quest_ID+"z", "");
            btnFStar.setImageResource(R.drawable.staroff);
            status_f = 0;
        } else {
            //Внесение в избранное
            ContentValues cv = new ContentValues();
            // The row stores the question id as _id together with this test id; the delete above
            // matches on _id alone.
            cv.put("_id", Quest_ID); //ключ
            cv.put("p_id", p_id);
            cv.put("st", 1); //добавить в избранное
            db2.insert("fav", null, cv);
            status_f = 1;
            favorits = favorits + "p"+Quest_ID+"z";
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


    //Вернуть ошибки
    public void Return_Er() {
        //Начало исправления ошибок
        status = 2;
        // Starts a correction pass over the queue, which now holds only the questions not answered
        // correctly. The archive and marker strings restart empty, so the strip begins clear.
        back_quests_arr.clear();
        right_answ_back = "";
        err_answ_back = "";

        //display buttons
        mAnswButton.setVisibility(View.VISIBLE);
        mbutton4.setVisibility(View.VISIBLE);
        mAnsw3.setVisibility(View.VISIBLE);
        mAnsw4.setVisibility(View.VISIBLE);

        // all_q shrinks to the queue size; for example, 60 questions with 45 correct leave 15,
        // numbered 1 to 15.
        all_q = general_quests_arr.size();
        num_q = 1;
        quest_count = 0;
        correct_q = 0;
        // Clears the colors left from the last question, because show_quest restyles only when
        // num_q is above 1.
        button_style();
        // Redraws the strip so its cell count follows the new all_q.
        customAdapter.notifyDataSetChanged();
        //Показываем вопрос на нужной позиции
        list.scrollToPosition(0);
        //Показываем первый вопрос
        SelectQuest();
    }

    //Обработчик кнопки Продолжить
    public void onClick_next(View view) {
        // Forwards to NextClick, which onResume also calls directly without a view.
        NextClick();
    }

    //Обновление стилей кнопок
    public void button_style(){
        // Clears all option and Next backgrounds; otherwise the colors of the previous answer
        // would stay.
        mHelloButton.setBackgroundResource(R.drawable.answ_btn_clear);
        mAnswButton.setBackgroundResource(R.drawable.answ_btn_clear);
        mAnsw3.setBackgroundResource(R.drawable.answ_btn_clear);
        mAnsw4.setBackgroundResource(R.drawable.answ_btn_clear);
        mbutton4.setBackgroundResource(R.drawable.answ_btn_clear);

        // In dark theme the text stays white as set in onCreate. In light theme it is reset to
        // black, because answered options were turned white.
        if (!savedText_dark.equals("1")) {
            mHelloButton.setTextColor(Color.BLACK);
            mAnswButton.setTextColor(Color.BLACK);
            mAnsw3.setTextColor(Color.BLACK);
            mAnsw4.setTextColor(Color.BLACK);
        }
    }

    //Показываем вопрос
    public void show_quest(){
        //Показываем вопрос на нужной позиции
        mscrolllist1.fullScroll(ScrollView.FOCUS_UP);
        mscrolllist1.fullScroll(ScrollView.FOCUS_UP);

        // Step 2 makes a pause redraw this question instead of building a new set.
        step_flag_i = 2;
        // The first question has no earlier colors to clear.
        if(num_q > 1) {button_style();}
        mHelloTextView.setText(quest);

        // Needs four options, exactly one led by "@"; answ_arr[3] is read below, so fewer than
        // four throws.
        answ_arr = answers.split("\\|");
        // Arrays.asList is backed by answ_arr, so shuffling the list reorders the array itself.
        Collections.shuffle(Arrays.asList(answ_arr));

        // Only the first three markers are checked, and if none is "@" the fourth option is taken
        // as correct. For example, if the shuffled second option starts with "@", true_ans is 1.
        char result1 = answ_arr[0].charAt(0);
        char result2 = answ_arr[1].charAt(0);
        char result3 = answ_arr[2].charAt(0);

        if(result1 == '@'){
            true_ans = 0; }
        else if(result2 == '@'){
            true_ans = 1; }
        else if(result3 == '@'){
            true_ans = 2; }
        else{true_ans = 3;}
        //сбрасываем клик
        status_click = 0;
        // Each marker character is dropped so the options show without it; the answer handlers put
        // "@" or "!" back for the archive.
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
        // After the end num_q is all_q+1, and the button then shows the finish label.
        if (num_q > all_q) {
            mbutton4.setText("Завершить");
        }

    }


    //Объединяем все ошибки
    public void check_answ() {
        //отдельный метод для других функций перехода чтобы обыграть статус квиза с ошибками и без
        //Переключаем статус на переход к новому вопросу
        step_flag_i = 3;

        //Добавляем ошибки в массив вопросов на исрпавление
        err_answ_back += "p"+(num_q-1)+"z";
        // The error marker above uses the 0-based position num_q-1. It is added for a wrong pick
        // and for a skip; the button label changes to next, or to finish on the last question.
        mbutton4.setText("Далее");
        if (num_q == all_q) {
            mbutton4.setText("Завершить");
        }
        // Shows the right option in green and puts "@" back on it in answ_arr, so the archived
        // entry shows it in review.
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

    //ответ А
    public void onClick(View view) {
        // The guard ignores a second answer, as well as any answer during review or after the end.
        step_flag_i = 3;
        if (status_click == 1 || status_click == 3) {
        } else {
            mHelloButton.setTextColor(Color.WHITE);
            status_click = 1;
            // Correct pick: the entry leaves the queue and quest_count steps back one, so
            // NextClick's increment lands on the entry that slid into this index. For example,
            // removing index 4 and moving back to 3 makes the next question the one that was at
            // index 5.
            if (true_ans == 0) {
                mHelloButton.setBackgroundResource(R.drawable.answ_btn_green);
                general_quests_arr.remove(quest_count);
                quest_count--;
                // Marks this 0-based position green in the strip.
                right_answ_back += "p" + (num_q - 1) +"z";
                answ_arr[0] = "@" + answ_arr[0];
                correct_q++;
                list_true_answ.add(Quest_ID);
                mTolText.setText("Вопрос:" + (num_q) + "(" + all_q + ")" + "\nВерно:" + correct_q);
                mbutton4.setText("Далее");
                if (num_q == all_q) {
                    mbutton4.setText("Завершить");
                }
            } else {
                // Wrong pick: "!" makes this option red in the archive, and check_answ reveals the
                // right option and records the error.
                mHelloButton.setBackgroundResource(R.drawable.answ_btn_red);
                answ_arr[0] = "!" + answ_arr[0];
                check_answ();
            }
        }
    }

    //ответ В
    public void onClick_answ3(View view) {
        // Same flow as the handler for the first option, using index 2.
        step_flag_i = 3;
        if (status_click == 1 || status_click == 3) {
        } else {
            mAnsw3.setTextColor(Color.WHITE);
            status_click = 1;
            if (true_ans == 2) {
                mAnsw3.setBackgroundResource(R.drawable.answ_btn_green);
                general_quests_arr.remove(quest_count);
                quest_count--;
                right_answ_back += "p" + (num_q - 1) +"z";
                answ_arr[2] = "@" + answ_arr[2];
                correct_q++;
                list_true_answ.add(Quest_ID);
                mTolText.setText("Вопрос:" + (num_q) + "(" + all_q + ")" + "\nВерно:" + correct_q);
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

    //ответ Г
    public void onClick_answ4(View view) {
        // Same flow as the handler for the first option, using index 3.
        step_flag_i = 3;
        if (status_click == 1 || status_click == 3) {
        } else {
            mAnsw4.setTextColor(Color.WHITE);
            status_click = 1;
            if (true_ans == 3) {
                mAnsw4.setBackgroundResource(R.drawable.answ_btn_green);
                general_quests_arr.remove(quest_count);
                quest_count--;
                right_answ_back += "p" + (num_q - 1) +"z";
                answ_arr[3] = "@" + answ_arr[3];
                correct_q++;
                list_true_answ.add(Quest_ID);
                mTolText.setText("Вопрос:" + (num_q) + "(" + all_q + ")" + "\nВерно:" + correct_q);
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

    //ответ Б
    public void onClick3(View view) {
        // Same flow as the handler for the first option, using index 1.
        step_flag_i = 3;
        if (status_click == 1 || status_click == 3) {
        } else {
            mAnswButton.setTextColor(Color.WHITE);
            status_click = 1;
            if (true_ans == 1) {
                mAnswButton.setBackgroundResource(R.drawable.answ_btn_green);
                general_quests_arr.remove(quest_count);
                quest_count--;
                right_answ_back += "p" + (num_q - 1) +"z";
                answ_arr[1] = "@" + answ_arr[1];
                correct_q++;
                list_true_answ.add(Quest_ID);
                mTolText.setText("Вопрос:" + (num_q) + "(" + all_q + ")" + "\nВерно:" + correct_q);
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
     * Shows the result screen. status_click 3 stops the answer buttons from reacting and lets the
     * strip open any archived question once the popup is dismissed.
     */
    public void onButtonShowPopupWindowClick() {
        //Конец тестирования
        status_click = 3;
        //Переход
        mainLayout = (ConstraintLayout) findViewById(R.id.lalaka38);

        // получим экземпляр LayoutInflater
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        // получим layout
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
            mRL = popupView.findViewById(R.id.i33); // Соединяем с полем из layout файла
            mRL.setBackgroundColor(DARK_BODY);

        }

        // Full-screen and focusable, so it takes touches until one of its buttons closes it or the
        // activity finishes.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Отобразим его по центру
        popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);

        //Высчитываем результаты текста
        int res_q = all_q - correct_q;
        // res_q above counts the positions not answered correctly, which is the size of the next
        // correction queue. The percentage is 100 divided by all/correct, computed in doubles to
        // avoid integer division; for example, 45 of 60 gives 1.333 and then 75. With no correct
        // answers the division is skipped, and percent_res keeps its current value, which is 0.0
        // at start.
        if (correct_q != 0) {
            double d_all_q = all_q;
            double d_correct_q = correct_q;
            double koef_res = d_all_q / d_correct_q;
            percent_res = 100 / koef_res;
        }
        //Полное тестирование или нет
        if (status == 1) {
            //1 попытка
            mResBarTable.setText("Тестирование завершено!\n Результат: ");
            mResultTable.setText(((int) percent_res) + "%");
            msuc_status_btn.setText("-----");
            // In the first pass the button offers the res_q wrong or skipped questions, and it is
            // disabled when there are none.
            mbackBtn.setText("Вернуть ошибочные ("+res_q+")");
            if (res_q == 0) {
                mbackBtn.setEnabled(false);
                mbackBtn.setText("-----");
            }
        } else if (status == 2 && res_q == 0) {
            //полное исправление ошибок
            mResBarTable.setText("Исправление ошибок\n Результат: ");
            // Correction passes show a count rather than a percentage.
            mResultTable.setText(correct_q + "/" + all_q);
            msuc_status_btn.setText("Все ошибки исправлены!");
            mbackBtn.setEnabled(false);
            mbackBtn.setText("-----");
        } else if (status == 2 && res_q > 0) {
            //неполное исправление ошибок
            mResBarTable.setText("Исправление ошибок\n Результат: ");
            mResultTable.setText(correct_q + "/" + all_q);
            msuc_status_btn.setText("-----");
            mbackBtn.setText("Вернуть ошибочные ("+res_q+")");
        }
        // Return_Er runs before dismiss, so the first question of the new pass is already drawn
        // when the popup closes.
        mbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Return_Er();
                popupWindow.dismiss();
            }
        });
        // Closing leaves status_click at 3, so strip cells open archived answers for review.
        mmyAnswBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        // Leaving still goes through the confirmation dialog.
        mExitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit_func();
            }
        });

    }

    /**
     * Builds a new confirmation dialog on each call. Only its positive button sets st_exit, which
     * lets onBackPressed fall through to the platform's back handling.
     */
    public void exit_func() {
        context = this;
        if (savedText_dark.equals("1")) {
            exitDialogBuilder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        } else {
            exitDialogBuilder = new AlertDialog.Builder(context);
        }
        exitDialogBuilder.setTitle("Выход");
        exitDialogBuilder.setMessage("Вы уверены, что хотите выйти в меню?");
        exitDialogBuilder.setPositiveButton("Да",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        st_exit = 1;
                        // onBackPressed now sees st_exit 1 and calls the superclass, which
                        // finishes the activity; onStop then saves the state.
                        onBackPressed();
                    }
                });
        exitDialogBuilder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {}
        });
        exitDialogBuilder.show();
    }

    //выбор избранного
    public void selFav() {
        // Rebuilt from scratch, so repeated calls do not duplicate markers; column 0 of each fav
        // row is read as the question id.
        favorits = "";
        db2 = dh2.open();
        userDH2 = db2.rawQuery(
                "SELECT * FROM fav WHERE p_id = ?",
                new String[]{p_id});
        while (userDH2.moveToNext()) {

            favorits = favorits + "p" + userDH2.getString(0)+"z";
        }
        db2.close();
        userDH2.close();
    }

    /**
     * Binds cells to the activity's shared fields and holds no data of its own.
     */
    class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.HorizontalViewHolder> {
        @Override
        public HorizontalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout, parent, false);
            return new HorizontalViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final HorizontalViewHolder holder, final int position) {
            // Cells are labelled from 1, while the markers use the 0-based position.
            holder.txt.setText(position+1+"");

            if (savedText_dark.equals("1")) {
                holder.txt.setTextColor(Color.WHITE);
            }
            // A position carries only one of the two markers in a pass, because a correct pick
            // does not call check_answ.
            if (right_answ_back.contains("p" + (position) + "z")){
                holder.txt.setBackgroundResource(R.drawable.border_green);
            } else if (err_answ_back.contains("p" + (position) + "z")){
                holder.txt.setBackgroundResource(R.drawable.border_red);
            } else {
                holder.txt.setBackgroundResource(R.drawable.border_clr);
            }
            // The open question's cell gets a black border over its color; for example, num_q 5
            // outlines position 4.
            if (num_q-1 == position) {
                if (savedText_dark.equals("1")) {
                    holder.txt.setBackgroundResource(R.drawable.rly_black_border);
                } else {
                    holder.txt.setBackgroundResource(R.drawable.border_black);
                }
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Archived positions open in review, and the open question's cell reopens it
                    // through SelectQuest. Neither works while status_click is 1, so an answered
                    // question must be passed with Next first.
                    if(back_quests_arr.size() > position && status_click !=1){
                        back_id = position;
                        status_click = 3;
                        show_back();
                    } else if (position+1 == num_q  && status_click !=1){
                        SelectQuest();
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            // The cell count follows all_q rather than the queue, since the queue shrinks as
            // answers are correct.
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

    //сохранение состояния теста для продолжения
    private void SaveForResume() {
        //ответ дан, но переход к следующему вопросу не выполнен
        if (step_flag_i == 3 && status_click == 1) {
            // An answer was given but Next was not pressed (not a reviewed or finished question),
            // so the question is recorded as if it had been. onResume takes this entry back off
            // when the activity returns in step 3.
            back_quests_arr.add(Quest_ID + "~" + quest + "~" + answ_arr[0] + "|" + answ_arr[1] + "|" + answ_arr[2] + "|" + answ_arr[3] + "|~" + type);
            // The counters advance with the archive, so the saved row points at the next question.
            num_q++;
            quest_count++;
        }
        db2 = dh2.open();
        // Deleting first keeps a single resume row per test id for this mode.
        db2.delete("resume", "pid = ? AND regume = 5 AND tid = 0 ;", new String[]{p_id});
        String gen_arr_str = "", back_quest_arr_str = "", strSeparator = "|||";
        //Вопросы общей очереди
        for (int i = 0; i < general_quests_arr.size(); i++) {
            // Entries are joined with "|||", which onResume splits on; no separator follows the
            // last entry.
            gen_arr_str += general_quests_arr.get(i);
            if (i < general_quests_arr.size() - 1) {
                gen_arr_str += strSeparator;
            }
        }
        //Пройденные вопросы
        for (int i = 0; i < back_quests_arr.size(); i++) {
            back_quest_arr_str += back_quests_arr.get(i);
            if (i < back_quests_arr.size() - 1) {
                back_quest_arr_str = back_quest_arr_str + strSeparator;
            }
        }
        ContentValues cv = new ContentValues();
        // regume 5 matches the onResume query, and tid 0 matches the delete above.
        cv.put("regume", 5); //ключ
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
        // Cleared on every pause, so only a stop followed by onRestart sets it again; after a
        // pause alone, step 3 in onResume does nothing.
        status_resume = 0;
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // onRestart only follows onStop. onResume reads the flag while step_flag_i is still 1, and
        // in step 3 to tell a stop.
        status_resume = 1;
    }

    @Override
    public void onStop() {
        // Saving runs on every stop, both when the app goes to the background and when it finishes
        // after the exit dialog.
        super.onStop();
        //Здесь происходит автоматическое сохранение
        SaveForResume();
    }

    @Override
    public void onBackPressed() {
        //Переход к выходу из теста
        if (st_exit == 1) {
            // Reached only after the exit dialog's confirmation; otherwise the back key opens that
            // dialog.
            super.onBackPressed();
        } else {
            exit_func();
        }
    }

}
