/*
 * Shows the tasks of one section of the sz table one at a time, lets the user step between them,
 * reveal each of five answers, open attached images and mark a task as a favorite. onCreate parses
 * the launch key, works out the id range of the section and loads the favorites. onResume then
 * reads the row whose _id equals FQ_i and fills the views through hide_all_img, rnd and look. The
 * back and next handlers move FQ_i inside first_q..LQ_i, clear revealed answers with hide_all_btn
 * and call onResume again to redraw. Favorites are kept both in the sz_progress table and in the
 * success marker string, which add keeps in step so onResume can test membership without a query.
 */
package ru.melvoto.spoapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

/**
 * All per-task state lives in the fields below, and each navigation step overwrites it. The
 * revealed-answer flags, image flags and favorite flag must be reset whenever FQ_i changes, which
 * hide_all_btn, hide_all_img and onResume do.
 */
public class zd extends Activity {
    // ссылка на диапазон начала вопросов
    private int FQ_i, LQ_i;
    /**
     * FQ is the starting task id from the launch key and user is the raw key string. BAR_titleQ is
     * the search text whose first match is coloured in the question text; it is cleared when the
     * key carries "---".
     */
    private String FQ, LQ, user, BAR_titleQ;// ссылка на поиск
    /**
     * The launch key split on "|". onCreate reads indexes 0 to 3, so the key needs at least four
     * parts or the array access throws.
     */
    private String[] datakey;
    private Context context = this;
    private ImageButton btnFStar;
    // сохраниение состояния нажатия кнопок
    private int status_s = 0;//добавлен в закладки или нет
    /**
     * Favorite markers for this section, each written as "|p<id>p|", for example "|p12p||p15p|".
     * The p on both sides keeps ids apart: a search for "p12p" does not match "p112p".
     */
    private String success = ""; //запись сохраняемого ключа для закладок
    // счетчики вопросов
    private int
            Quest_ID,//текущий вопрос
            type_i,//тип вопроса
            all_q,//всего вопросов заводится
            first_q;//первый вопрос заводится
// светлая или темная тема
    private SharedPreferences sPref_dark;
    /**
     * Value of the "status" preference. "1" selects the dark colours in onCreate, onResume,
     * button_style, the answer handlers, hide_all_btn and add. It is empty when the preference was
     * never saved, which gives the light colours.
     */
    private String savedText_dark;

    /**
     * Columns of the current sz row, set in onResume: quest comes from column 2, answers from 3,
     * otvet from 4 and type from 5. savedText2 is the section title from preferences and is reused
     * as the first line of the header.
     */
    private String p_id, type, quest, answers, otvet, savedText2;//переменные БД
    /**
     * answers and otvet split on "|". rnd indexes answ_arr 0 to 4 and the five reveal handlers
     * index otveti_arr 0 to 4, so both strings need at least five parts.
     */
    private String[] answ_arr, otveti_arr;

    /**
     * IMG and IMG2 hold the two statement images toggled by seeIMG1 and seeIMG2. IMGANSW1..5 hold
     * the image that may come with each answer. Each is collapsed to height 0 with the p1 drawable
     * while not shown.
     */
    private ImageView IMG, IMG2, IMGANSW1, IMGANSW2, IMGANSW3, IMGANSW4, IMGANSW5;
    private Button SM, SM2;
    private TextView mHelloTextView, mHelloTextView2, mHelloTextView3, mTextView3, mUSL;
    private Button mHelloButton;
    private Button mAnswButton;
    private Button mAnsw3;
    private Button mAnsw4;
    private Button mAnsw5;
    private Button mbutton2;
    private Button mbutton4;
    /**
     * Text views under the five answer buttons that show the answer text. Their height is 0 while
     * hidden and WRAP_CONTENT while revealed.
     */
    private Button Otv1, Otv2, Otv3, Otv4, Otv5;
    private TextView mTolText;
    private View msubTLB;
    private ConstraintLayout mgen_zd;
    private Cursor userCursor;
    private Cursor userCursor2;
    private Cursor userDH2;
    private ScrollView topSc;
    private SharedPreferences namePref;
    private Tracker mTracker;
    /**
     * db reads the sz table through databaseHelper, and db2 reads and writes sz_progress through
     * dh2. Each use opens and closes its own connection.
     */
    private SQLiteDatabase db, db2;
    private DatabaseHelper databaseHelper;
    private DH2 dh2;
    // счетчики вопросов и баллы
    private int num_q = 1;//счетчик вопроса в полосе
    /**
     * Raised by the reveal handlers each time an answer is shown; hiding an answer does not lower
     * it.
     */
    private int correct_q = 0;
    private int counter = 0;

    // пробрасывание нажатий на кнопки
    private int status_click = 0, status_click2 = 0, status_click3 = 0, status_click4 = 0, status_click5 = 0,
            status_click_image1 = 0, status_click_image2 = 0;
    /**
     * p_id as a number; the queries themselves concatenate the p_id string.
     */
    private int p_id_int;
    private int dark_theme = 1;

    /**
     * Shared style for the answer-button backgrounds: a 1-pixel stroke, corner radius 30,
     * strokeColor for the outline, and fillColor3 as the fill of a revealed answer.
     */
    int strokeWidth = 1;
    int roundRadius = 30;
    int strokeColor = Color.parseColor("#909191");
    /**
     * rnd declares local variables also named fillColor3 that shadow this field. The highlight
     * colour used there therefore never changes the fill of revealed buttons.
     */
    int fillColor3 = Color.parseColor("#007d0c");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, or every lookup returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zd);

        //приходят данные из хома на диапазон вопросов и номер по БД
        Intent intent = getIntent();
        // The intent must carry extras with a "key" string. With no extras, arguments is null and
        // the next calls fail with a null reference.
        Bundle arguments = intent.getExtras();
        // ключ и прикладной диаапазон вопросов
        user = arguments.getString("key");
        // split takes a regular expression, so the pipe is escaped. For example, "7|101|120|area"
        // gives p_id "7", FQ "101", LQ "120" and BAR_titleQ "area".
        datakey = user.split("\\|");
        p_id = datakey[0];
        FQ = datakey[1];
        LQ = datakey[2];
        BAR_titleQ = datakey[3];

        // FQ_i is the current task id. Navigation changes it, and onResume loads the row with that
        // _id.
        FQ_i = Integer.parseInt(FQ);
        // "---" marks an empty search. An empty BAR_titleQ then fails the length >= 3 test in rnd,
        // so nothing is highlighted.
        if ("---".equals(BAR_titleQ)){
            BAR_titleQ = "";
        }

        //кнопка назад устанавливается из включаемого макета
        View includeView = findViewById(R.id.include4);
        // The back and star buttons sit inside the included toolbar layout, so they are looked up
        // through includeView rather than the activity root.
        ImageButton backButton = (ImageButton) includeView.findViewById(R.id.back);
        //обраотчик нажатия на елемент "назад"
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //надатие кнопки на телефоне то же что и назад
                zd.this.onBackPressed();
            }
        });

        //ссылка на кнопку избранное
        btnFStar = (ImageButton) findViewById(R.id.star);
        //обработчик нажатий
        ImageButton StarButton = (ImageButton) includeView.findViewById(R.id.star);
        //обработчик нажатий
        StarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the favorite state of the task currently shown (FQ_i).
                add(v);
            }
        });


        //вся тема и привязка обработчиков в активити
        //ссылки на текст и кнопки и тексты и размещения из лейаута
        mTolText = (TextView) findViewById(R.id.tol4);
        // The views are looked up once here; onResume, rnd, look and the handlers all reuse these
        // references.
        mUSL = (TextView) findViewById(R.id.textView);
        mHelloTextView = (TextView) findViewById(R.id.textView5);
        mHelloTextView2 = (TextView) findViewById(R.id.textView5_1);
        mHelloTextView3 = (TextView) findViewById(R.id.textView5_2);
        IMG = (ImageView) findViewById(R.id.ImageBTN);
        IMG2 = (ImageView) findViewById(R.id.imageBTN2);
        IMGANSW1 = (ImageView) findViewById(R.id.imageANSWBTN1);
        IMGANSW2 = (ImageView) findViewById(R.id.imageANSWBTN2);
        IMGANSW3 = (ImageView) findViewById(R.id.imageANSWBTN3);
        IMGANSW4 = (ImageView) findViewById(R.id.imageANSWBTN4);
        IMGANSW5 = (ImageView) findViewById(R.id.imageANSWBTN5);
        SM = (Button) findViewById(R.id.button_sm1);
        SM2 = (Button) findViewById(R.id.button_sm2);
        mAnswButton = (Button) findViewById(R.id.button3);
        mHelloButton = (Button) findViewById(R.id.buttonHello);
        mAnsw3 = (Button) findViewById(R.id.answBut3);
        mAnsw4 = (Button) findViewById(R.id.answBut4);
        mbutton4 = (Button) findViewById(R.id.button4);
        mbutton2 = (Button) findViewById(R.id.button2);
        mAnsw5 = (Button) findViewById(R.id.answBut5);
        topSc = (ScrollView) findViewById(R.id.jj);
        //ответы
        Otv1 = (Button) findViewById(R.id.OtvetBut1);
        Otv2 = (Button) findViewById(R.id.OtvetBut2);
        Otv3 = (Button) findViewById(R.id.OtvetBut3);
        Otv4 = (Button) findViewById(R.id.OtvetBut4);
        Otv5 = (Button) findViewById(R.id.OtvetBut5);
        //подключил
        databaseHelper = new DatabaseHelper(getApplicationContext());

        // проверка на темную тему
        //заголовки тоже перекрашиваются
        sPref_dark = getSharedPreferences("BTN_OFF_DARK", Context.MODE_PRIVATE);
        // An empty default means no saved choice, which falls through to the light colours.
        savedText_dark = sPref_dark.getString("status", "");
        // The dark branch recolours only the text and backgrounds set here. button_style,
        // hide_all_btn and the answer handlers repeat the same check so later resets keep the dark
        // text colour.
        if (savedText_dark.equals("1")) {
            int DARK_BAR = ContextCompat.getColor(context, R.color.DARK_BAR);
            int DARK_BODY = ContextCompat.getColor(context, R.color.DARK_BODY);
            includeView.setBackgroundColor(DARK_BAR);
            // mgen_zd is assigned only in this branch, because it is needed only to paint the dark
            // body colour.
            mgen_zd = (ConstraintLayout) findViewById(R.id.gen_zd);
            mgen_zd.setBackgroundColor(DARK_BODY);
            //скаляры внутри
            //заголовки текста
            mTolText.setTextColor(Color.WHITE);
            mTextView3 = (TextView) findViewById(R.id.textView3);
            mTextView3.setTextColor(Color.WHITE);
            //задача 1 задача 2
            mUSL.setTextColor(Color.WHITE);
            //вопросы
            mHelloTextView.setTextColor(Color.WHITE);
            mHelloTextView2.setTextColor(Color.WHITE);
            mHelloTextView3.setTextColor(Color.WHITE);
            //заголовки вопросов
            mTolText.setTextColor(Color.WHITE);
            //сами кнопки ответов шрифт
            mAnswButton.setTextColor(Color.WHITE);
            mHelloButton.setTextColor(Color.WHITE);
            mAnsw3.setTextColor(Color.WHITE);
            mAnsw4.setTextColor(Color.WHITE);
            mbutton4.setTextColor(Color.WHITE);
            mbutton2.setTextColor(Color.WHITE);
            mAnsw5.setTextColor(Color.WHITE);
            //кнопки внутри ответов
            Otv1.setTextColor(Color.WHITE);
            Otv2.setTextColor(Color.WHITE);
            Otv3.setTextColor(Color.WHITE);
            Otv4.setTextColor(Color.WHITE);
            Otv5.setTextColor(Color.WHITE);
            msubTLB = findViewById(R.id.subTLB);
            msubTLB.setBackgroundColor(Color.BLACK);
            //изображения под вопросами
            SM.setTextColor(Color.WHITE);
            SM2.setTextColor(Color.WHITE);
        }

        // parseInt throws NumberFormatException if the first key part is not a whole number.
        p_id_int = Integer.parseInt(p_id);
        //выборка всех вопросов в этом диапазоне
        db = databaseHelper.open();
        // Number of tasks in this section; used with the last id to find the first one.
        userCursor = db.rawQuery("SELECT COUNT(*) FROM sz  WHERE p_id =" + p_id, null);
        userCursor.moveToFirst();
        all_q = userCursor.getInt(0);
        userCursor.close();
        db.close();

        //выборка последнего в этом диапазоне
        db = databaseHelper.open();
        // Row with the largest _id in the section. Its column 0 is read as that _id.
        userCursor = db.rawQuery("select * from sz where p_id =" + p_id + " ORDER BY _id DESC LIMIT 1", null);
        userCursor.moveToFirst();
        // LQ_i, taken from the table rather than from the LQ key part, is the upper bound used by
        // onClick_next.
        LQ_i = userCursor.getInt(0);
        userCursor.close();
        db.close();

        //заголовок раздела из сохранённых настроек
        namePref = getSharedPreferences("namePref_data", MODE_PRIVATE);
        // Section title saved under "data"; it becomes the first header line and is reused by
        // onResume.
        savedText2 = namePref.getString("data", "");

        mTolText.setTextSize(18);
        mTolText.setText(savedText2);

        // первый вопрос по диапазону первый в диапазоне
        first_q = LQ_i - all_q + 1;


        // first_q = LQ_i − all_q + 1. For example, a last id of 120 and 20 rows give 101; this
        // holds only when the section's ids are consecutive. Every optional view starts collapsed
        // before the first onResume fills in what the task type needs.
        hide_all_img();

        //работа с избранными
        dh2 = new DH2(getApplicationContext());
        // create_db runs before selFav opens the favorites database through dh2.
        dh2.create_db();
        // The success markers must be loaded here, because onResume runs after onCreate and tests
        // them to pick the star icon.
        selFav();
        //Google Analytics статистика проверка исключений и фиксирование
        try {
            // The cast requires the application class to be AnalyticsApplication. Any exception,
            // including a failed cast or send, is swallowed so tracking never stops the screen
            // from opening.
            AnalyticsApplication application = (AnalyticsApplication) getApplication();
            mTracker = application.getDefaultTracker();
            mTracker.setScreenName("Задачи - " + p_id);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {}
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)

    public void onResume() {
        // Runs on every return to the activity and is also called directly by the navigation
        // handlers. Each call reloads task FQ_i from scratch and adds one to Quest_ID.
        super.onResume();
        // выборка текущей задачи
        db = databaseHelper.open();
        // FQ_i must be an existing _id. On an empty result moveToFirst returns false, and the
        // getString calls below then throw.
        userCursor2 = db.rawQuery("SELECT * FROM sz WHERE _id = " + FQ_i, null);
        userCursor2.moveToFirst();

        //парсинг условий ЗАДАЧА "" если условие исключение и другое
        if ( Objects.equals(userCursor2.getString(6), "2")) {
            mUSL.setText(userCursor2.getString(1) +
                    "\n " +
                    "(ЗАДАЧА ИСКЛЮЧЕНА)" +
                    "\n ОСНОВНАЯ ЧАСТЬ");
            // With the five answer buttons disabled, their reveal handlers cannot run for this
            // task.
            mHelloButton.setEnabled(false);
            mAnswButton.setEnabled(false);
            mAnsw3.setEnabled(false);
            mAnsw4.setEnabled(false);
            mAnsw5.setEnabled(false);
            // The task number in the header is the third space-separated word of column 1, so that
            // column needs at least three words.
            String[] mtol_txt_zd = userCursor2.getString(1).split(" ");
            mTolText.setText(savedText2 + "\n" + "Задача №" + mtol_txt_zd[2]+" (искл.)");
        }
        else if (Objects.equals(userCursor2.getString(6), "3")) {
            mUSL.setText(userCursor2.getString(1) +
                    "\n " +
                    "(ЗАДАЧА БЕЗ ОФИЦИАЛЬНЫХ ОТВЕТОВ)" +
                    "\n ОСНОВНАЯ ЧАСТЬ");
            mHelloButton.setEnabled(false);
            mAnswButton.setEnabled(false);
            mAnsw3.setEnabled(false);
            mAnsw4.setEnabled(false);
            mAnsw5.setEnabled(false);
            String[] mtol_txt_zd = userCursor2.getString(1).split(" ");
            mTolText.setText(savedText2 + "\n" + "Задача №" + mtol_txt_zd[2] + " (б/о)");
        }
        // обычная задача
        else {
            // The buttons are re-enabled explicitly because the previous task may have disabled
            // them.
            mHelloButton.setEnabled(true);
            mAnswButton.setEnabled(true);
            mAnsw3.setEnabled(true);
            mAnsw4.setEnabled(true);
            mAnsw5.setEnabled(true);
                mUSL.setText(userCursor2.getString(1) +
                        "\n " +
                        "ОСНОВНАЯ ЧАСТЬ");
                String[] mtol_txt_zd = userCursor2.getString(1).split(" ");
                mTolText.setText(savedText2 + "\n" + "Задача №" + mtol_txt_zd[2]);
            }



        //избранное 1
        if (savedText_dark.equals("1")) {
            // The star is first set to its off icon, then switched on only if the marker is found.
            // A task that is not a favorite never keeps the icon of the one before.
            btnFStar.setImageResource(R.drawable.sucoff_dark);
        } else {
            btnFStar.setImageResource(R.drawable.sucoff);
        }
        status_s = 0;
        // With FQ_i 12 the marker is "p12p". It is found in "|p12p||p15p|", so status_s becomes 1,
        // which add reads to decide between delete and insert.
        if (success.contains("p" + FQ_i + "p")) {
            status_s = 1;
            if (savedText_dark.equals("1")) {
                btnFStar.setImageResource(R.drawable.sucon_dark);
            } else {
                btnFStar.setImageResource(R.drawable.sucon);
            }
        }
        //обновляю элементы типа вьюшек, которые соответствуют бд
        quest = userCursor2.getString(2);
        mbutton4.setText("Далее");
        mbutton2.setText("Назад");
        //прилагаю ответы и типы и выборку
        answers = userCursor2.getString(3);
        otvet = userCursor2.getString(4);
        type = userCursor2.getString(5);
        // type_i drives the numeric thresholds in look, while rnd compares the type string.
        // parseInt throws if column 5 is not numeric.
        type_i = Integer.parseInt(type);
        userCursor2.close();
        db.close();

        //счетчик показанных вопросов
        Quest_ID += 1;


        // The order matters: hide_all_img collapses every optional view, then rnd and look reopen
        // only those the type needs. Reversing them would hide what look just showed.
        hide_all_img();
        rnd();
        // Returns to the top so a new task starts at its heading instead of the previous scroll
        // position.
        topSc.fullScroll(ScrollView.FOCUS_UP);
        //скрол дважды
        topSc.fullScroll(ScrollView.FOCUS_UP);
    }

    @Override
    public void onDestroy() {
        // No resources are released here; each query already closes its cursor and database.
        super.onDestroy();
    }

    // кнопки
    public void onClick_back(View view) {
        // Steps to the previous id and undoes the step if it passes first_q. For example, at 101
        // with first_q 101, FQ_i becomes 100 < 101 and is put back to 101, and only the scroll
        // happens.
        FQ_i -= 1;
        if (FQ_i < first_q) {
            topSc.fullScroll(ScrollView.FOCUS_UP);
            FQ_i += 1;
        } else {
            // Revealed answers of the old task are cleared before onResume loads the new one, so
            // no answer text is carried over.
            hide_all_btn();
            onResume();
        }
    }

    public void onClick_next(View view) {
        // Mirror of onClick_back with LQ_i as the upper bound. At LQ_i the increment is undone and
        // the task stays the same.
        FQ_i += 1;
        if (FQ_i > LQ_i) {
            topSc.fullScroll(ScrollView.FOCUS_UP);
            FQ_i -= 1;
        } else {
            hide_all_btn();
            onResume();
        }
    }

    // каждый раз при переходе на вопрос иметь возможность снова выбрать ответы
    public void button_style() {
        // Both gradient ends use the same value, so the background is one uniform colour with the
        // shared grey stroke and rounded corners.
        int startColor = 16777215;
        int endColor = 16777215;
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{startColor, endColor});
        gd.setCornerRadius(roundRadius);
        gd.setStroke(strokeWidth, strokeColor);
        // mbutton4 receives the same unrevealed background as the five answer buttons.
        mHelloButton.setBackground(gd);
        mAnswButton.setBackground(gd);
        mAnsw3.setBackground(gd);
        mAnsw4.setBackground(gd);
        mAnsw5.setBackground(gd);
        mbutton4.setBackground(gd);
        // Text colour must follow the theme, because a revealed button turns its text white on the
        // green fill.
        if (savedText_dark.equals("1")) {
            mAnswButton.setTextColor(Color.WHITE);
            mHelloButton.setTextColor(Color.WHITE);
            mAnsw3.setTextColor(Color.WHITE);
            mAnsw4.setTextColor(Color.WHITE);
            mAnsw5.setTextColor(Color.WHITE);
        } else {

            mHelloButton.setTextColor(Color.BLACK);
            mAnswButton.setTextColor(Color.BLACK);
            mAnsw3.setTextColor(Color.BLACK);
            mAnsw4.setTextColor(Color.BLACK);
            mAnsw5.setTextColor(Color.BLACK);
        }
    }

    public void rnd() {// работа с ответами вопрос отображение
        // The button reset runs only when num_q is greater than 1.
        if (num_q > 1) {
            button_style();
        }

        // Both strings are split on a literal pipe. The five answer slots map to indexes 0 to 4 in
        // both arrays.
        answ_arr = answers.split("\\|");
        otveti_arr = otvet.split("\\|");

        // Type "4" holds three sub-questions separated by "§", so quest needs at least three parts
        // or quest_arr[2] throws.
        if (Objects.equals(type, "4")) {
            String[] quest_arr = quest.split("\\§");

            //вопросы с замещением содержимого в зависимости от условий
            //первый вопрос
            if (quest_arr[0].toLowerCase().contains(BAR_titleQ.toLowerCase())&&(BAR_titleQ.length() >= 3)) {
                int fillColor3 = Color.parseColor("#e77408");
                // The index is found in the lower-cased text but applied to the original string.
                // The span length is the length of BAR_titleQ.
                int one_enter_string = quest_arr[0].toLowerCase().indexOf(BAR_titleQ.toLowerCase());
                int last_enter = one_enter_string + BAR_titleQ.length();
                SpannableString ss = new SpannableString(quest_arr[0]);
                ForegroundColorSpan fcs = new ForegroundColorSpan(fillColor3);
                // SPAN_EXCLUSIVE_INCLUSIVE means text inserted at the end of the span would take
                // its colour, and text inserted at the start would not.
                ss.setSpan(fcs, one_enter_string, last_enter, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                mHelloTextView.setText(ss);
            }
            else {
                mHelloTextView.setText(quest_arr[0]);
            }

            //второй вопрос
            if (quest_arr[1].toLowerCase().contains(BAR_titleQ.toLowerCase())&&(BAR_titleQ.length() >= 3)) {
                int fillColor3 = Color.parseColor("#e77408");
                int one_enter_string = quest_arr[1].toLowerCase().indexOf(BAR_titleQ.toLowerCase());
                int last_enter = one_enter_string + BAR_titleQ.length();
                SpannableString ss = new SpannableString(quest_arr[1]);
                ForegroundColorSpan fcs = new ForegroundColorSpan(fillColor3);
                ss.setSpan(fcs, one_enter_string, last_enter, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                mHelloTextView2.setText(ss);
            }
            else {
                mHelloTextView2.setText(quest_arr[1]);
            }
            //и 3 вопрос
            if (quest_arr[2].toLowerCase().contains(BAR_titleQ.toLowerCase())&&(BAR_titleQ.length() >= 3)) {
                int fillColor3 = Color.parseColor("#e77408");
                int one_enter_string = quest_arr[2].toLowerCase().indexOf(BAR_titleQ.toLowerCase());
                int last_enter = one_enter_string + BAR_titleQ.length();
                SpannableString ss = new SpannableString(quest_arr[2]);
                ForegroundColorSpan fcs = new ForegroundColorSpan(fillColor3);
                ss.setSpan(fcs, one_enter_string, last_enter, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                mHelloTextView3.setText(ss);
            }
            else {
                mHelloTextView3.setText(quest_arr[2]);
            }

            // look reopens the second and third question views and the image buttons that this
            // type needs; hide_all_img had collapsed them in onResume.
            look();
        } else if (Objects.equals(type, "3")) {
            // Type "3" holds two sub-questions but, through look, also shows the second image
            // button SM2.
            String[] quest_arr = quest.split("\\§");
            mHelloTextView.setText(quest_arr[0]);
            //вопросы с замещением содержимого в зависимости от условий

            //первый вопрос
            if (quest_arr[0].toLowerCase().contains(BAR_titleQ.toLowerCase())&&(BAR_titleQ.length() >= 3)) {
                int fillColor3 = Color.parseColor("#e77408");
                int one_enter_string = quest_arr[0].toLowerCase().indexOf(BAR_titleQ.toLowerCase());
                int last_enter = one_enter_string + BAR_titleQ.length();
                SpannableString ss = new SpannableString(quest_arr[0]);
                ForegroundColorSpan fcs = new ForegroundColorSpan(fillColor3);
                ss.setSpan(fcs, one_enter_string, last_enter, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                mHelloTextView.setText(ss);
            }
            else {
                mHelloTextView.setText(quest_arr[0]);
            }

            //второй вопрос
            if (quest_arr[1].toLowerCase().contains(BAR_titleQ.toLowerCase())&&(BAR_titleQ.length() >= 3)) {
                int fillColor3 = Color.parseColor("#e77408");
                int one_enter_string = quest_arr[1].toLowerCase().indexOf(BAR_titleQ.toLowerCase());
                int last_enter = one_enter_string + BAR_titleQ.length();
                SpannableString ss = new SpannableString(quest_arr[1]);
                ForegroundColorSpan fcs = new ForegroundColorSpan(fillColor3);
                ss.setSpan(fcs, one_enter_string, last_enter, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                mHelloTextView2.setText(ss);
            }
            else {
                mHelloTextView2.setText(quest_arr[1]);
            }
            look();
        } else if (Objects.equals(type, "2")) {
            // Type "2" holds two sub-questions and shows SM and mHelloTextView2.
            String[] quest_arr = quest.split("\\§");

            //вопросы с замещением содержимого в зависимости от условий

            //первый вопрос
            if (quest_arr[0].toLowerCase().contains(BAR_titleQ.toLowerCase())&&(BAR_titleQ.length() >= 3)) {
                int fillColor3 = Color.parseColor("#e77408");
                int one_enter_string = quest_arr[0].toLowerCase().indexOf(BAR_titleQ.toLowerCase());
                int last_enter = one_enter_string + BAR_titleQ.length();
                SpannableString ss = new SpannableString(quest_arr[0]);
                ForegroundColorSpan fcs = new ForegroundColorSpan(fillColor3);
                ss.setSpan(fcs, one_enter_string, last_enter, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                mHelloTextView.setText(ss);
            }
            else {
                mHelloTextView.setText(quest_arr[0]);
            }

            //второй вопрос
            if (quest_arr[1].toLowerCase().contains(BAR_titleQ.toLowerCase())&&(BAR_titleQ.length() >= 3)) {
                int fillColor3 = Color.parseColor("#e77408");
                int one_enter_string = quest_arr[1].toLowerCase().indexOf(BAR_titleQ.toLowerCase());
                int last_enter = one_enter_string + BAR_titleQ.length();
                SpannableString ss = new SpannableString(quest_arr[1]);
                ForegroundColorSpan fcs = new ForegroundColorSpan(fillColor3);
                ss.setSpan(fcs, one_enter_string, last_enter, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                mHelloTextView2.setText(ss);
            }
            else {
                mHelloTextView2.setText(quest_arr[1]);
            }
            look();
        } else if (Objects.equals(type, "1")) {
            //вопросы с замещением содержимого в зависимости от условий
            //первый вопрос
            if (quest.toLowerCase().contains(BAR_titleQ.toLowerCase())&&(BAR_titleQ.length() >= 3)) {
                int fillColor3 = Color.parseColor("#e77408");
                int one_enter_string = quest.toLowerCase().indexOf(BAR_titleQ.toLowerCase());
                int last_enter = one_enter_string + BAR_titleQ.length();
                SpannableString ss = new SpannableString(quest);
                ForegroundColorSpan fcs = new ForegroundColorSpan(fillColor3);
                ss.setSpan(fcs, one_enter_string, last_enter, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                mHelloTextView.setText(ss);
            }
            else {
                mHelloTextView.setText(quest);
            }
            look();
        } else {
            //вопросы с замещением содержимого в зависимости от условий
            //первый вопрос
            if (quest.toLowerCase().contains(BAR_titleQ.toLowerCase())&&(BAR_titleQ.length() >= 3)) {
                int fillColor3 = Color.parseColor("#e77408");
                int one_enter_string = quest.toLowerCase().indexOf(BAR_titleQ.toLowerCase());
                int last_enter = one_enter_string + BAR_titleQ.length();
                SpannableString ss = new SpannableString(quest);
                ForegroundColorSpan fcs = new ForegroundColorSpan(fillColor3);
                ss.setSpan(fcs, one_enter_string, last_enter, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                mHelloTextView.setText(ss);
            }
            else {
                mHelloTextView.setText(quest);
            }

            hide_all_img();
        }

        // answ_arr must have at least five elements. With fewer, the later indexes throw
        // ArrayIndexOutOfBoundsException.
        mHelloButton.setText("" + answ_arr[0]);
        mAnswButton.setText("" + answ_arr[1]);
        mAnsw3.setText("" + answ_arr[2]);
        mAnsw4.setText("" + answ_arr[3]);
        mAnsw5.setText("" + answ_arr[4]);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onClick(View view) {
//ответ верно неверно
        GradientDrawable gd_GREEN = new GradientDrawable();
        // gd_GREEN marks a revealed answer and gd is the normal look. Both are rebuilt on each
        // tap.
        gd_GREEN.setColor(fillColor3);
        gd_GREEN.setCornerRadius(roundRadius);
        gd_GREEN.setStroke(strokeWidth, strokeColor);

        int startColor = 16777215;
        int endColor = 16777215;
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{startColor, endColor});
        gd.setCornerRadius(roundRadius);
        gd.setStroke(strokeWidth, strokeColor);

        // The button is first reset to the normal look. The reveal branch below then replaces it
        // with green, so a hide leaves it normal.
        mHelloButton.setBackground(gd);
        LinearLayout.LayoutParams params;
        LinearLayout.LayoutParams paramsI;
        if (savedText_dark.equals("1")) {
            mHelloButton.setTextColor(Color.WHITE);
        } else {

            mHelloButton.setTextColor(Color.BLACK);
        }
        int MyHeight;
        // A flag of 1 means the answer is showing. This branch collapses the answer text and its
        // image to height 0 and clears the flag, so the next tap reveals again.
        if (status_click == 1) {
            Otv1.setText("");
            params = (LinearLayout.LayoutParams) Otv1.getLayoutParams();
            MyHeight = 0;
            params.height = MyHeight;
            params.setMargins(0, 0, 0, 0);
            Otv1.setLayoutParams(params);
            status_click = 0;
            // The p1 drawable replaces any loaded bitmap, and height 0 then hides the view.
            IMGANSW1.setImageResource(R.drawable.p1);
            paramsI = (LinearLayout.LayoutParams) IMGANSW1.getLayoutParams();
            MyHeight = 0;
            paramsI.setMargins(0, 0, 0, 0);
            paramsI.height = MyHeight;
            IMGANSW1.setLayoutParams(paramsI);
        } else {
            // An answer that starts with '@' is shown as the text after the '@' plus an image read
            // from a file. charAt(0) requires the answer to be non-empty.
            if (otveti_arr[0].charAt(0) == '@') {

                int LS = otveti_arr[0].length();
                // substring(1, LS) drops only the leading '@'; for example, "@see figure" gives
                // "see figure".
                String jj = otveti_arr[0].substring(1, LS);
                // The name is appended directly to the files-directory path. For FQ_i 12 the path
                // ends in "x12x1.png", and the other handlers use x2 to x5.
                String outFileName2 = context.getFilesDir().getPath() + "x" + FQ_i + "x1" +".png";
                Bitmap mIcon12 = null;
                // If the file is missing or unreadable, the exception is printed and mIcon12 stays
                // null, so the image view shows no bitmap.
                try {
                    InputStream myInput2 = new FileInputStream(outFileName2);
                    mIcon12 = BitmapFactory.decodeStream(myInput2);
                    myInput2.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                IMGANSW1.setImageBitmap(mIcon12);
                // MATCH_PARENT undoes the height 0 set by hide_all_img. FIT_CENTER scales the
                // bitmap to fit without cropping.
                IMGANSW1.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
                IMGANSW1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Otv1.setText(jj);
            } else {
                Otv1.setText(otveti_arr[0]);
            }
            // WRAP_CONTENT makes the collapsed answer text visible at its natural height.
            params = (LinearLayout.LayoutParams) Otv1.getLayoutParams();
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            Otv1.setLayoutParams(params);
            // White text is set explicitly because the theme reset above may have made it black,
            // which would be hard to read on green.
            mHelloButton.setTextColor(Color.WHITE);
            status_click = 1;
            mHelloButton.setBackground(gd_GREEN);
            // correct_q grows by one on every reveal through this handler, including a repeat
            // reveal of the same answer.
            correct_q++;
            // The next button is labelled again after each reveal.
            mbutton4.setText("Далее");
        }
    }

    //ответ верно неверно
    public void onClick_answ3(View view) {
        GradientDrawable gd_GREEN = new GradientDrawable();
        gd_GREEN.setColor(fillColor3);
        gd_GREEN.setCornerRadius(roundRadius);
        gd_GREEN.setStroke(strokeWidth, strokeColor);
        int startColor = 16777215;
        int endColor = 16777215;
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{startColor, endColor});
        gd.setCornerRadius(roundRadius);
        gd.setStroke(strokeWidth, strokeColor);
        mAnsw3.setBackground(gd);
        LinearLayout.LayoutParams params3;
        LinearLayout.LayoutParams paramsI;
        if (savedText_dark.equals("1")) {
            mAnsw3.setTextColor(Color.WHITE);
        } else {

            mAnsw3.setTextColor(Color.BLACK);
        }
        int MyHeight;
        if (status_click3 == 1) {
            Otv3.setText("");
            params3 = (LinearLayout.LayoutParams) Otv3.getLayoutParams();
            MyHeight = 0;
            params3.height = MyHeight;
            params3.setMargins(0, 0, 0, 0);
            Otv3.setLayoutParams(params3);
            status_click3 = 0;
            IMGANSW3.setImageResource(R.drawable.p1);
            paramsI = (LinearLayout.LayoutParams) IMGANSW3.getLayoutParams();
            MyHeight = 0; 
            paramsI.setMargins(0, 0, 0, 0);
            paramsI.height = MyHeight;
            IMGANSW3.setLayoutParams(paramsI);
        } else {
            if (otveti_arr[2].charAt(0) == '@') {
                int LS = otveti_arr[2].length();
                String jj = otveti_arr[2].substring(1, LS);
                // The image for this slot uses suffix x3; for FQ_i 12 the path ends in
                // "x12x3.png".
                String outFileName2 = context.getFilesDir().getPath() + "x" + FQ_i + "x3" + ".png";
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
                IMGANSW3.setImageBitmap(mIcon12);
                IMGANSW3.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
                IMGANSW3.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Otv3.setText(jj);
            } else {
                Otv3.setText(otveti_arr[2]);
            }
            params3 = (LinearLayout.LayoutParams) Otv3.getLayoutParams();
            params3.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            Otv3.setLayoutParams(params3);
            mAnsw3.setTextColor(Color.WHITE);
            status_click3 = 1;
            mAnsw3.setBackground(gd_GREEN);
            correct_q++;
            mbutton4.setText("Далее");
        }
    }

    //ответ верно неверно
    public void onClick_answ4(View view) {

        GradientDrawable gd_GREEN = new GradientDrawable();
        gd_GREEN.setColor(fillColor3);
        gd_GREEN.setCornerRadius(roundRadius);
        gd_GREEN.setStroke(strokeWidth, strokeColor);
        int startColor = 16777215;
        int endColor = 16777215;
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{startColor, endColor});
        gd.setCornerRadius(roundRadius);
        gd.setStroke(strokeWidth, strokeColor);
        mAnsw4.setBackground(gd);
        LinearLayout.LayoutParams params4;
        LinearLayout.LayoutParams paramsI;
        if (savedText_dark.equals("1")) {
            mAnsw4.setTextColor(Color.WHITE);
        } else {
            mAnsw4.setTextColor(Color.BLACK);
        }
        int MyHeight;
        if (status_click4 == 1) {
            Otv4.setText("");
            params4 = (LinearLayout.LayoutParams) Otv4.getLayoutParams();
            MyHeight = 0;
            params4.height = MyHeight;
            params4.setMargins(0, 0, 0, 0);
            Otv4.setLayoutParams(params4);
            status_click4 = 0;
            IMGANSW4.setImageResource(R.drawable.p1);
            paramsI = (LinearLayout.LayoutParams) IMGANSW4.getLayoutParams();
            MyHeight = 0; 
            paramsI.setMargins(0, 0, 0, 0);
            paramsI.height = MyHeight;
            IMGANSW4.setLayoutParams(paramsI);
        } else {
            if (otveti_arr[3].charAt(0) == '@') {
                int LS = otveti_arr[3].length();
                String jj = otveti_arr[3].substring(1, LS);
                // The image for this slot uses suffix x4.
                String outFileName2 = context.getFilesDir().getPath() + "x" + FQ_i + "x4"+".png";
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
                IMGANSW4.setImageBitmap(mIcon12);
                IMGANSW4.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
                IMGANSW4.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Otv4.setText(jj);
            } else {
                Otv4.setText(otveti_arr[3]);
            }
            params4 = (LinearLayout.LayoutParams) Otv4.getLayoutParams();
            params4.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            Otv4.setLayoutParams(params4);
            mAnsw4.setTextColor(Color.WHITE);
            status_click4 = 1;
            mAnsw4.setBackground(gd_GREEN);
            correct_q++;
            mbutton4.setText("Далее");
        }
    }

    //ответ верно неверно
    public void onClick_answ5(View view) {

        GradientDrawable gd_GREEN = new GradientDrawable();
        gd_GREEN.setColor(fillColor3);
        gd_GREEN.setCornerRadius(roundRadius);
        gd_GREEN.setStroke(strokeWidth, strokeColor);
        int startColor = 16777215;
        int endColor = 16777215;
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{startColor, endColor});
        gd.setCornerRadius(roundRadius);
        gd.setStroke(strokeWidth, strokeColor);
        mAnsw5.setBackground(gd);
        LinearLayout.LayoutParams params5;
        LinearLayout.LayoutParams paramsI;
        if (savedText_dark.equals("1")) {
            mAnsw5.setTextColor(Color.WHITE);
        } else {
            mAnsw5.setTextColor(Color.BLACK);
        }
        int MyHeight;
        if (status_click5 == 1) {
            Otv5.setText("");
            params5 = (LinearLayout.LayoutParams) Otv5.getLayoutParams();
            MyHeight = 0;
            params5.height = MyHeight;
            params5.setMargins(0, 0, 0, 0);
            Otv5.setLayoutParams(params5);
            status_click5 = 0;
            IMGANSW5.setImageResource(R.drawable.p1);
            paramsI = (LinearLayout.LayoutParams) IMGANSW5.getLayoutParams();
            MyHeight = 0; 
            paramsI.setMargins(0, 0, 0, 0);
            paramsI.height = MyHeight;
            IMGANSW5.setLayoutParams(paramsI);
        } else {
            if (otveti_arr[4].charAt(0) == '@') {
                int LS = otveti_arr[4].length();
                String jj = otveti_arr[4].substring(1, LS);
                // The image for this slot uses suffix x5.
                String outFileName2 = context.getFilesDir().getPath() + "x" + FQ_i + "x5"+ ".png";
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
                IMGANSW5.setImageBitmap(mIcon12);
                IMGANSW5.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
                IMGANSW5.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Otv5.setText(jj);
            } else {
                Otv5.setText(otveti_arr[4]);
            }
            params5 = (LinearLayout.LayoutParams) Otv5.getLayoutParams();
            params5.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            Otv5.setLayoutParams(params5);
            mAnsw5.setTextColor(Color.WHITE);
            status_click5 = 1;
            mAnsw5.setBackground(gd_GREEN);
        }
    }

    //ответ верно неверно
    public void onClick3(View view) {

        GradientDrawable gd_GREEN = new GradientDrawable();
        gd_GREEN.setColor(fillColor3);
        gd_GREEN.setCornerRadius(roundRadius);
        gd_GREEN.setStroke(strokeWidth, strokeColor);
        int startColor = 16777215;
        int endColor = 16777215;
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{startColor, endColor});
        gd.setCornerRadius(roundRadius);
        gd.setStroke(strokeWidth, strokeColor);
        mAnswButton.setBackground(gd);
        LinearLayout.LayoutParams params2;
        LinearLayout.LayoutParams paramsI;
        if (savedText_dark.equals("1")) {
            mAnswButton.setTextColor(Color.WHITE);
        } else {
            mAnswButton.setTextColor(Color.BLACK);
        }
        int MyHeight;
        if (status_click2 == 1) {
            Otv2.setText("");
            params2 = (LinearLayout.LayoutParams) Otv2.getLayoutParams();
            MyHeight = 0;
            params2.height = MyHeight;
            params2.setMargins(0, 0, 0, 0);
            Otv2.setLayoutParams(params2);
            status_click2 = 0;
            IMGANSW2.setImageResource(R.drawable.p1);
            paramsI = (LinearLayout.LayoutParams) IMGANSW2.getLayoutParams();
            MyHeight = 0; 
            paramsI.setMargins(0, 0, 0, 0);
            paramsI.height = MyHeight;
            IMGANSW2.setLayoutParams(paramsI);
        } else {
            if (otveti_arr[1].charAt(0) == '@') {
                int LS = otveti_arr[1].length();
                String jj = otveti_arr[1].substring(1, LS);
                // The image for this slot uses suffix x2; for FQ_i 12 the path ends in
                // "x12x2.png".
                String outFileName2 = context.getFilesDir().getPath() + "x" + FQ_i + "x2" + ".png";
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
                IMGANSW2.setImageBitmap(mIcon12);
                IMGANSW2.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
                IMGANSW2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Otv2.setText(jj);
            } else {
                Otv2.setText(otveti_arr[1]);
            }
            params2 = (LinearLayout.LayoutParams) Otv2.getLayoutParams();
            params2.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            Otv2.setLayoutParams(params2);
            mAnswButton.setTextColor(Color.WHITE);
            status_click2 = 1;
            mAnswButton.setBackground(gd_GREEN);
            correct_q++;
            mbutton4.setText("Далее");
        }
    }

    //переход по ссылкам на изображение и размер устанавливается
    public void seeIMG1(View view) {
        LinearLayout.LayoutParams paramsI;
        if (status_click_image1 == 0) {
            // The file name is "z" + the task id, appended to the files-directory path; for FQ_i
            // 12 the path ends in "z12.png".
            String outFileName2 = context.getFilesDir().getPath() + "z" + FQ_i + ".png";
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
            // On a failed read mIcon12 is null, the view shows no bitmap, and the flag is still
            // set to 1.
            IMG.setImageBitmap(mIcon12);
            IMG.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
            IMG.setScaleType(ImageView.ScaleType.FIT_CENTER);
            status_click_image1 = 1;
        } else {
            // Hiding swaps in the p1 drawable and sets height 0, the same collapsed state
            // hide_all_img produces.
            IMG.setImageResource(R.drawable.p1);
            paramsI = (LinearLayout.LayoutParams) IMG.getLayoutParams();
            int MyHeight = 0; 
            paramsI.setMargins(0, 0, 0, 0);
            paramsI.height = MyHeight;
            IMG.setLayoutParams(paramsI);
            status_click_image1 = 0;
        }
    }

    /**
     * Same toggle as seeIMG1 for the second statement image, with its own flag
     * status_click_image2.
     */
    public void seeIMG2(View view) {
        LinearLayout.LayoutParams paramsI2;
        if (status_click_image2 == 0) {
            // For FQ_i 12 the path ends in "z12z2.png".
            String outFileName2 = context.getFilesDir().getPath() + "z" + FQ_i + "z2" + ".png";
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
            IMG2.setImageBitmap(mIcon12);
            IMG2.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
            IMG2.setScaleType(ImageView.ScaleType.FIT_CENTER);
            status_click_image2 = 1;
        } else {
            IMG2.setImageResource(R.drawable.p1);
            paramsI2 = (LinearLayout.LayoutParams) IMG2.getLayoutParams();
            int MyHeight = 0; 
            paramsI2.height = MyHeight;
            paramsI2.setMargins(0, 0, 0, 0);
            IMG2.setLayoutParams(paramsI2);
            status_click_image2 = 0;
        }
    }

    /**
     * The thresholds add up, so each type shows everything of the lower types plus more. Type 1
     * shows SM; type 2 adds the second question; type 3 adds SM2; type 4 adds the third question.
     * For example, type 3 opens SM, mHelloTextView2 and SM2, while mHelloTextView3 stays at height
     * 0.
     */
    public void look() {
        //по условиям в вопросах проверяем и устанавливаем картинки в зависимости от типа question
        // 1 вопросы с кнопками
        if (type_i >= 1) {
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) SM.getLayoutParams();
            params2.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            // The margins restore the spacing that hide_all_img set to zero when collapsing these
            // views.
            params2.setMargins(0, 20, 0, 20);
            SM.setLayoutParams(params2);
        }
        // 2 вопросы
        if (type_i >= 2) {
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) mHelloTextView2.getLayoutParams();
            params2.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            params2.setMargins(20, 40, 0, 20);
            mHelloTextView2.setLayoutParams(params2);
        }
        // кнопка второго изображения
        if (type_i >= 3) {
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) SM2.getLayoutParams();
            params2.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            params2.setMargins(0, 20, 0, 20);
            SM2.setLayoutParams(params2);
        }
        // 3 вопросы - и последний
        if (type_i == 4) {
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) mHelloTextView3.getLayoutParams();
            params2.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            params2.setMargins(20, 40, 0, 20);
            mHelloTextView3.setLayoutParams(params2);
        }
    }

    //очистка вопросов и полотна формул
    public void hide_all_img() {
        // Collapses every optional view to height 0 with zero margins rather than changing
        // visibility. look and the reveal handlers undo this by setting WRAP_CONTENT or
        // MATCH_PARENT.
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) mHelloTextView2.getLayoutParams();
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) mHelloTextView3.getLayoutParams();
        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) SM.getLayoutParams();
        LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) SM2.getLayoutParams();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) IMGANSW1.getLayoutParams();
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) IMGANSW2.getLayoutParams();
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) IMGANSW3.getLayoutParams();
        LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) IMGANSW4.getLayoutParams();
        LinearLayout.LayoutParams layoutParams4 = (LinearLayout.LayoutParams) IMGANSW5.getLayoutParams();
        //скрытие дополнительных вопросов и кнопок изображений
        params1.height = 0;
        params1.setMargins(0, 0, 0, 0);
        mHelloTextView2.setLayoutParams(params1);
        params2.height = 0;
        params2.setMargins(0, 0, 0, 0);
        mHelloTextView3.setLayoutParams(params2);
        params3.height = 0;
        params3.setMargins(0, 0, 0, 0);
        SM.setLayoutParams(params3);
        params4.height = 0;
        params4.setMargins(0, 0, 0, 0);
        SM2.setLayoutParams(params4);
        int MyHeight;
        // The statement images get the p1 drawable, dropping any bitmap decoded for the previous
        // task.
        IMG.setImageResource(R.drawable.p1);
        LinearLayout.LayoutParams paramsI = (LinearLayout.LayoutParams) IMG.getLayoutParams();
        MyHeight = 0; 
        paramsI.setMargins(0, 0, 0, 0);
        paramsI.height = MyHeight;
        IMG.setLayoutParams(paramsI);
        // Clearing the image flags keeps seeIMG1 and seeIMG2 in step with the collapsed views, so
        // their next tap loads rather than hides.
        status_click_image1 = 0;
        IMG2.setImageResource(R.drawable.p1);
        LinearLayout.LayoutParams paramsI2 = (LinearLayout.LayoutParams) IMG2.getLayoutParams();
        paramsI2.height = MyHeight;
        paramsI2.setMargins(0, 0, 0, 0);
        IMG2.setLayoutParams(paramsI2);
        status_click_image2 = 0;

        // Answer images are collapsed here rather than in hide_all_btn. A reload through onResume
        // therefore clears both answer text and answer images.
        IMGANSW1.setImageResource(R.drawable.p1);
        LinearLayout.LayoutParams paramsPS1 = (LinearLayout.LayoutParams) IMGANSW1.getLayoutParams();
        paramsPS1.setMargins(0, 0, 0, 0);
        paramsPS1.height = MyHeight;
        IMGANSW1.setLayoutParams(paramsPS1);

        IMGANSW2.setImageResource(R.drawable.p1);
        LinearLayout.LayoutParams paramsPS2 = (LinearLayout.LayoutParams) IMGANSW2.getLayoutParams();
        paramsPS2.setMargins(0, 0, 0, 0);
        paramsPS2.height = MyHeight;
        IMGANSW2.setLayoutParams(paramsPS2);

        IMGANSW3.setImageResource(R.drawable.p1);
        LinearLayout.LayoutParams paramsPS3 = (LinearLayout.LayoutParams) IMGANSW3.getLayoutParams();
        paramsPS3.setMargins(0, 0, 0, 0);
        paramsPS3.height = MyHeight;
        IMGANSW3.setLayoutParams(paramsPS3);

        IMGANSW4.setImageResource(R.drawable.p1);
        LinearLayout.LayoutParams paramsPS4 = (LinearLayout.LayoutParams) IMGANSW4.getLayoutParams();
        paramsPS4.setMargins(0, 0, 0, 0);
        paramsPS4.height = MyHeight;
        IMGANSW4.setLayoutParams(paramsPS4);

        IMGANSW5.setImageResource(R.drawable.p1);
        LinearLayout.LayoutParams paramsPS5 = (LinearLayout.LayoutParams) IMGANSW5.getLayoutParams();
        paramsPS5.setMargins(0, 0, 0, 0);
        paramsPS5.height = MyHeight;
        IMGANSW5.setLayoutParams(paramsPS5);
    }

    public void hide_all_btn() {
//сброс цвета кнопок и скрытие ответов
        GradientDrawable gd_GREEN = new GradientDrawable();
        gd_GREEN.setColor(fillColor3);
        gd_GREEN.setCornerRadius(roundRadius);
        gd_GREEN.setStroke(strokeWidth, strokeColor);


        int startColor = 16777215;
        int endColor = 16777215;
        // This gradient is the same uniform unrevealed background used by button_style and the
        // answer handlers.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{startColor, endColor});
        gd.setCornerRadius(roundRadius);
        gd.setStroke(strokeWidth, strokeColor);

        LinearLayout.LayoutParams paramts = (LinearLayout.LayoutParams) Otv1.getLayoutParams();
        LinearLayout.LayoutParams paramts2 = (LinearLayout.LayoutParams) Otv2.getLayoutParams();
        LinearLayout.LayoutParams paramts3 = (LinearLayout.LayoutParams) Otv3.getLayoutParams();
        LinearLayout.LayoutParams paramts4 = (LinearLayout.LayoutParams) Otv4.getLayoutParams();
        LinearLayout.LayoutParams paramts5 = (LinearLayout.LayoutParams) Otv5.getLayoutParams();
        mHelloButton.setBackground(gd);
        if (savedText_dark.equals("1")) {
            mHelloButton.setTextColor(Color.WHITE);
        } else {
            mHelloButton.setTextColor(Color.BLACK);
        }

        mAnswButton.setBackground(gd);
        if (savedText_dark.equals("1")) {
            mAnswButton.setTextColor(Color.WHITE);
        } else {
            mAnswButton.setTextColor(Color.BLACK);
        }

        mAnsw3.setBackground(gd);
        if (savedText_dark.equals("1")) {
            mAnsw3.setTextColor(Color.WHITE);
        } else {
            mAnsw3.setTextColor(Color.BLACK);
        }


        mAnsw4.setBackground(gd);
        if (savedText_dark.equals("1")) {
            mAnsw4.setTextColor(Color.WHITE);
        } else {
            mAnsw4.setTextColor(Color.BLACK);
        }

        mAnsw5.setBackground(gd);
        if (savedText_dark.equals("1")) {
            mAnsw5.setTextColor(Color.WHITE);
        } else {
            mAnsw5.setTextColor(Color.BLACK);
        }

        int MyHeight;
        // Emptying the text as well as setting height 0 leaves no old answer behind if a view's
        // height is restored before a new reveal.
        Otv1.setText("");
        MyHeight = 0;
        paramts.height = MyHeight;
        paramts.setMargins(0, 0, 0, 0);
        Otv1.setLayoutParams(paramts);
        status_click = 0;
        Otv2.setText("");
        paramts2.height = MyHeight;
        paramts2.setMargins(0, 0, 0, 0);
        Otv2.setLayoutParams(paramts2);
        status_click2 = 0;
        Otv3.setText("");
        paramts3.height = MyHeight;
        paramts3.setMargins(0, 0, 0, 0);
        Otv3.setLayoutParams(paramts3);
        status_click3 = 0;
        Otv4.setText("");
        paramts4.height = MyHeight;
        paramts4.setMargins(0, 0, 0, 0);
        Otv4.setLayoutParams(paramts4);
        status_click4 = 0;
        Otv5.setText("");
        paramts5.height = MyHeight;
        paramts5.setMargins(0, 0, 0, 0);
        Otv5.setLayoutParams(paramts5);
        status_click5 = 0;
    }

    //кнопка избранное происходит таблица и проверка нажатия на кнопку
    public void add(View view) {
        db2 = dh2.open();
        // QuestAdd captures FQ_i once, so the row key and the marker string use the same id.
        int QuestAdd = FQ_i;

        //status_s 1 - задача уже в избранном
        if (status_s == 1) {

            // Rows in sz_progress are keyed by the task id in _id. Removing a favorite deletes
            // that row.
            db2.delete("sz_progress", "_id = ?",
                    new String[]{String.valueOf(QuestAdd)});
            db2.close();
            if (savedText_dark.equals("1")) {
                btnFStar.setImageResource(R.drawable.sucoff_dark);
            } else {
                btnFStar.setImageResource(R.drawable.sucoff);
            }
            status_s = 0;
            // replaceFirst treats its pattern as a regular expression, but "p", digits and "p"
            // have no special meaning. The surrounding pipes remain: "|p12p||p15p|" becomes
            // "||||p15p|", and the contains test in onResume is unaffected.
            success = success.replaceFirst("p" + QuestAdd + "p", "");
        } else {
            ContentValues cv = new ContentValues();
            // The inserted row holds the task id, the section p_id, so selFav can find it by
            // section, and st set to 1.
            cv.put("_id", QuestAdd);
            cv.put("p_id", p_id);
            cv.put("st", 1);
            db2.insert("sz_progress", null, cv);
            db2.close();
            status_s = 1;
            if (savedText_dark.equals("1")) {
                btnFStar.setImageResource(R.drawable.sucon_dark);
            } else {
                btnFStar.setImageResource(R.drawable.sucon);
            }
            // The appended marker has the same "|p<id>p|" shape that selFav builds, so both
            // sources produce matching entries.
            success = success + "|" + "p" + QuestAdd + "p" + "|";
        }
    }

    /**
     * Rebuilds success from scratch with one marker per sz_progress row of this section, reading
     * column 0 as the task id. It starts from an empty string so no markers from earlier calls are
     * duplicated.
     */
    public void selFav() {
        success = "";
        db2 = dh2.open();
        // Only rows of the current section are read, so success holds markers for this section
        // alone.
        userDH2 = db2.rawQuery("SELECT * FROM sz_progress WHERE p_id = " + p_id, null);
        while (userDH2.moveToNext()) {
            success += "|" + "p" + userDH2.getString(0) + "p" + "|";
        }
        userDH2.close();
        db2.close();
    }
}
