/*
 * Shows how many of the user's saved mistakes exist for one section and lets the user open or
 * train on three groups of them: all rows, exam rows (st = 3) and hard rows (st = 2). onCreate
 * splits the incoming "p_id" extra into id and range, binds the screen and popup views, builds the
 * delete-all dialog and applies the dark theme. onResume reads the payment flag into savedText,
 * then calls selFav to count err_progress rows and enable the buttons. The training handlers look
 * for a saved attempt in the resume table and offer it through resum_agree; groups above 50
 * questions first open a popup where a seek bar and a text field choose a 50-question window. The
 * mode digit and the from/to bounds then go to ErrTrening in a pipe-joined "key" extra, and when
 * savedText is empty each start handler opens Addons instead.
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
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

/**
 * Keeps all screen state in fields shared by the lifecycle methods, the click handlers and the
 * popup listeners, so onCreate must run before onResume: onResume touches the seek bar and text
 * fields bound there.
 */
public class pre_err extends Activity {
    private TextView mTolText;                 //заголовок
    Cursor userCursor;
    /**
     * After onCreate this holds only the first pipe segment of the extra; it is joined directly
     * into the SQL texts and into every outgoing extra.
     */
    String p_id;                              //идентификатор СПО
    /**
     * Indices 0, 1 and 2 are read, so an extra with fewer than three pipe-separated parts throws
     * ArrayIndexOutOfBoundsException in onCreate.
     */
    String [] datakey;
    /**
     * Payment status read in onResume; the only test on it is empty versus non-empty, and a
     * non-empty value unlocks questions, training and deletion.
     */
    String savedText;
    private TextView mTextView2;    //надпись ВСЕ вопросы


    String BAR_titleQ;

    private TextView mTextExam;    //надпись вопросы Экзамена
    private Button mToQ;               //кнопка на вопросы ВСЕ
    private Button mTren;              //кнопка на тренировку ВСЕ
    private Button mToQ_exam;          //кнопка на вопросы экзамен
    private Button mTren_exam;         //кнопка на тренировку экзамен

    private TextView mTextHard;    //надпись вопросы СЛОЖНЫЕ
    private Button mToQ_hard;          //кнопка на вопросы сложные
    private Button mTren_hard;         //кнопка на тренировку сложные


    private LayoutInflater inflater;                                                //Pop up win начатало
    private PopupWindow popupWindow;                                                //поп ап
    private View popupView;                                                         //поп ап
    private ConstraintLayout mainLayout;                                                //поп ап
    private SeekBar rangeSeekBar;
    private TextView fromLabel;
    private TextView toLabel;
    private Button BTN10;
    private Toolbar popupToolbar;
    private ImageButton closeBTN;
    private EditText med1;
    private TextView med2;
    /**
     * Range bounds passed on as text: fromQuestion is zero-based (a typed start of 12 gives "11"),
     * while toQuestion is either one below the window end or the full group count, as the popup
     * listeners compute.
     */
    String fromQuestion;
    String toQuestion;
    String inputText;
    /**
     * Last number parsed from the start field; compared with count_mode to pull the start back
     * when it exceeds the group size.
     */
    int typedNumber;

    /**
     * The three group sizes, refreshed by selFav on every onResume; they decide which buttons are
     * enabled and whether the popup is needed.
     */
    int count_all;
    int count_exam;
    int count_hard;
    SQLiteDatabase database;
    private DH2 prebuiltDbHelper;
    private SharedPreferences namePref;                                 //для сохранения имени
    private Tracker mTracker;

    ArrayList favorits = new ArrayList<>();

    //Диалог
    Context context;
    /**
     * Built once in onCreate for the delete-all confirmation; delAll shows a dialog from it each
     * time the star button is pressed.
     */
    AlertDialog.Builder dialogBuilder;

    //Тема тренировка
    private View msubTLB;         //subTLB
    private View mview;         //view13
    private View mview2;        //view13_pay
    private View mview3;        //view133
    private View mview4;        //view17
    private View mview5;        //view12

    //Тема
    private SharedPreferences sPref_dark;
    private String savedText_dark;
    private View msubTLB2;
    private TextView mtol;
    private TextView mtextView7;
    /**
     * Resolved only when the dark flag is "1"; the popup reuses them in its own dark branch, which
     * runs under the same flag.
     */
    int DARK_BAR;
    int DARK_BODY;
    int dark_theme=1;

    private LinearLayout mbody_dar;

    /**
     * Set by the training handler before resum_agree or the popup runs; both read it later, and
     * any value other than 1 or 2 is treated as exam mode.
     */
    int st_mode_err; // 1 - все ошибки; 2 - сложные; 3 - экзаменационные

    //Продолжить или начать занаво
    private SharedPreferences sPref;
    /**
     * Holds the number of saved attempts from the last resume query; a value above zero sends the
     * handler to resum_agree, and the dialog buttons then set it to 0 or 1.
     */
    private int status_resume =0;


    /**
     * Size of the group whose popup is open: used as the seek bar maximum and as the cap for the
     * window end and start.
     */
    int count_mode;

    /**
     * Binds views once, prepares the database helper, analytics and delete dialog, and disables
     * all six buttons; counts and enabling happen later in onResume through selFav.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_err);
        // The extra "p_id" must be present, otherwise getExtras or getString returns null and the
        // following split throws.
        p_id =  getIntent().getExtras().getString("p_id");
        // split takes a regex, so the pipe is escaped; for example "12|0|100" yields p_id "12",
        // fromQuestion "0", toQuestion "100".
        datakey=p_id.split("\\|");
        p_id=datakey[0];
        fromQuestion=datakey[1];
        toQuestion=datakey[2];

        mTolText =  (TextView) findViewById(R.id.tol4);
        mTextView2 =  (TextView) findViewById(R.id.textView2);
        mTextExam =  (TextView) findViewById(R.id.textViewExam);
        mTextHard =  (TextView) findViewById(R.id.textViewHard);
        mToQ = (Button) findViewById(R.id.button);
        mTren = (Button) findViewById(R.id.lech_btn);
        mToQ_exam = (Button) findViewById(R.id.button_exam);
        mTren_exam = (Button) findViewById(R.id.lech_btn_exam);
        mToQ_hard = (Button) findViewById(R.id.button_hard);
        mTren_hard = (Button) findViewById(R.id.lech_btn_hard);

        // create_db is called here, before onResume runs the queries in selFav that open the same
        // helper.
        prebuiltDbHelper = new DH2(getApplicationContext());
        prebuiltDbHelper.create_db();


        //Pop up win////////////////////////
        mainLayout = (ConstraintLayout) findViewById(R.id.lalaka2);                        //ссылка на главный экран
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The popup layout is inflated once and its children are looked up here, so every popup
        // shown later wraps this same view and keeps whatever text and colours were last set on
        // it.
        popupView = inflater.inflate(R.layout.popup_window, null);                    //ссылка на вид popup_window

        rangeSeekBar = (SeekBar) popupView.findViewById(R.id.seekBar2);             //     ползунок
        fromLabel = (TextView) popupView.findViewById(R.id.textView8); //от
        TextView mTolText2 =  (TextView) popupView.findViewById(R.id.tol);          // заголовок окна
        toLabel = (TextView) popupView.findViewById(R.id.textView9); //до
        BTN10 = (Button) popupView.findViewById(R.id.button10);                    //    кнпока старт
        popupToolbar = (Toolbar) popupView.findViewById(R.id.y7);
        closeBTN = (ImageButton) popupView.findViewById(R.id.close);
        med1 = (EditText) popupView.findViewById(R.id.edt1);
        med2 = (TextView) popupView.findViewById(R.id.edt2);

        // The included toolbar carries both the back and the star buttons; back simply delegates
        // to onBackPressed.
        View includeView = findViewById(R.id.include4);
        ImageButton backButton = (ImageButton) includeView.findViewById(R.id.back);  //кнопка назад
        backButton.setOnClickListener(new View.OnClickListener() {                   //действие на нажатие кнопки  назад
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        //Аналигтика
        try {                                                                              //Аналигтика
            // Any exception while getting the tracker or sending the screen view is caught and
            // ignored, so the screen still opens; the screen name includes the section id.
            AnalyticsApplication application = (AnalyticsApplication) getApplication();
            mTracker = application.getDefaultTracker();
            mTracker.setScreenName("Мои ошибки_СПО - " + p_id);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
        }

        // The delete confirmation opens only when savedText is non-empty; otherwise the click does
        // nothing.
        ImageButton StarButton = (ImageButton) includeView.findViewById(R.id.star);     //действие на нажатие кнопки  удалить всё
        StarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {                    //спрашиваем что удалить - по кнопке удалить всё
                if (!savedText.equals(""))  {
                    delAll();
                }
            }
        });

        mTolText2.setText("Мои ошибки\nТренировка");



        //Диалог СТАРТ
        sPref_dark = getSharedPreferences("BTN_OFF_DARK",MODE_PRIVATE);
        // The flag "1" selects the dark look here, for both dialogs and for the popup; any other
        // value, including the empty default, keeps the light look.
        savedText_dark = sPref_dark.getString("status","");
        context = this;
        String title = "Внимание!";
        String message = "Вы уверены, что хотите удалить все вопросы из раздела \"Мои ошибки\" ?" ;
        String button1String = "Удалить";
        String button2String = "Отмена";
        // The dialog style is chosen from the same dark flag so the confirmation matches the
        // screen.
        if (savedText_dark.equals("1")){
            dialogBuilder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        } else {
            dialogBuilder = new AlertDialog.Builder(context);
        }


        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        // Confirming removes every err_progress row for this p_id, shows a toast and leaves the
        // screen, so the stale counts here are never shown again.
        dialogBuilder.setPositiveButton(button1String, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                del_agree();
                Toast.makeText(context,"Удалено!", Toast.LENGTH_LONG).show();
                onBackPressed();
            }
        });
        // The cancel button and the cancel listener are empty; dismissing just closes the dialog
        // with nothing deleted.
        dialogBuilder.setNegativeButton(button2String, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialogBuilder.setCancelable(true);
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        //отключаем кнопки до загрузки
        mToQ_hard.setEnabled(false);
        // All buttons stay disabled until selFav has counted the rows; each is then enabled only
        // if its group has at least one row.
        mTren_hard.setEnabled(false);

        mToQ_exam.setEnabled(false);
        mTren_exam.setEnabled(false);
        mToQ.setEnabled(false);
        mTren.setEnabled(false);

        //Если тёмная тема.                                                           //Тема
        if (savedText_dark.equals("1")) {

            // Colours come from resources through ContextCompat; the bar colour goes to the
            // toolbar include and the body colour to the main layout.
            DARK_BAR = ContextCompat.getColor(context,R.color.DARK_BAR);
            DARK_BODY = ContextCompat.getColor(context,R.color.DARK_BODY);

            includeView.setBackgroundColor(DARK_BAR);
            mainLayout.setBackgroundColor(DARK_BODY);
            mTolText.setTextColor(Color.WHITE);



            msubTLB =findViewById(R.id.subTLB);                                           //Тема
            mview =findViewById(R.id.view13);
            mview2 =findViewById(R.id.view13_pay);
            mview3 =findViewById(R.id.view133);
            mview4 =findViewById(R.id.view17);
            mview5 =findViewById(R.id.view12);
            msubTLB.setBackgroundColor(Color.DKGRAY);
            mview.setBackgroundColor(Color.DKGRAY);
            mview2.setBackgroundColor(Color.DKGRAY);
            mview3.setBackgroundColor(Color.DKGRAY);
            mview4.setBackgroundColor(Color.DKGRAY);
            mview5.setBackgroundColor(Color.DKGRAY);


            mTextExam.setTextColor(Color.WHITE);
            mTextHard.setTextColor(Color.WHITE);
            mTextView2.setTextColor(Color.WHITE);
            mToQ.setTextColor(Color.WHITE);
            mTren.setTextColor(Color.WHITE);
            mToQ_exam.setTextColor(Color.WHITE);
            mTren_exam.setTextColor(Color.WHITE);
            mToQ_hard.setTextColor(Color.WHITE);
            mTren_hard.setTextColor(Color.WHITE);

            mToQ.setBackground(getResources().getDrawable(R.drawable.mybutton3_dark));
            mTren.setBackground(getResources().getDrawable(R.drawable.mybutton3_dark));
            mToQ_exam.setBackground(getResources().getDrawable(R.drawable.mybutton3_dark));
            mTren_exam.setBackground(getResources().getDrawable(R.drawable.mybutton3_dark));
            mToQ_hard.setBackground(getResources().getDrawable(R.drawable.mybutton3_dark));
            mTren_hard.setBackground(getResources().getDrawable(R.drawable.mybutton3_dark));

        }                                                                 //Тема





    }

    /**
     * The home item finishes the activity; the call still falls through to the superclass and
     * returns its result.
     */
    public boolean onOptionsItemSelected(MenuItem item)     //назад в activity через topPanel
    {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    //ВЫХОД
    //вопросы все
    public void onStartErrQuestAll(View view)
    {if (!savedText.equals("")) {Intent intent = new Intent(this, ErrQuest.class); intent.putExtra("p_id", p_id + "|"+fromQuestion+"|"+toQuestion+"|"+"1"); startActivity(intent);}
    else {Intent intent = new Intent(this, Addons.class); intent.putExtra("p_id", p_id + "|"+fromQuestion+"|"+toQuestion+"|"+"1"); startActivity(intent);}}
    //вопросы экзамен
    public void onStartErrQuestExam(View view)
    {if (!savedText.equals("")) {Intent intent = new Intent(this, ErrQuest.class); intent.putExtra("p_id", p_id + "|"+fromQuestion+"|"+toQuestion+"|"+"3"); startActivity(intent);}
    else {Intent intent = new Intent(this, Addons.class); intent.putExtra("p_id", p_id + "|"+fromQuestion+"|"+toQuestion+"|"+"1"); startActivity(intent);}}
    //вопросы сложные
    public void onStartErrQuestHard(View view)
    {if (!savedText.equals("")) {Intent intent = new Intent(this, ErrQuest.class); intent.putExtra("p_id", p_id + "|"+fromQuestion+"|"+toQuestion+"|"+"2"); startActivity(intent);}
    else {Intent intent = new Intent(this, Addons.class); intent.putExtra("p_id", p_id + "|"+fromQuestion+"|"+toQuestion+"|"+"1"); startActivity(intent);}}
    //тренировка все
    public void onStartTreningAll(View view)
    {
        // Only with a non-empty payment status: sets mode 1 and counts rows in resume with regume
        // 7 and tid 0 for this section to see whether a saved attempt exists.
        if (!savedText.equals("")) {
            st_mode_err = 1;                                                           //Продолжить или начать занаво
            database = prebuiltDbHelper.open();
            // The three training handlers use regume 7, 8 and 9 for all, hard and exam
            // respectively.
            userCursor = database.rawQuery("SELECT COUNT(*) FROM resume WHERE pid = "+p_id+" AND regume = 7 AND tid = 0;",null,null);
            userCursor.moveToFirst();
            status_resume =  userCursor.getInt(0);
            userCursor.close();
            database.close();
            // Defaults to the whole group, for example 0 to 30 for 30 rows; these bounds are what
            // a direct start or a resumed attempt sends.
            fromQuestion="0";                                                          //от - до
            toQuestion=""+count_all;

            // Saved attempt goes to resum_agree; otherwise more than 50 rows opens the range popup
            // with the seek bar max set to the count, and 50 or fewer starts at once, e.g. 30 rows
            // sends "key" = p_id|0|30|1|0, where the trailing 0 marks a fresh start.
            if (status_resume > 0) { resum_agree();                                                       //Продолжить или начать занаво
            } else {if(count_all>50) {count_mode=count_all; rangeSeekBar.setMax(count_mode);onButtonShowPopupWindowClick();//вызываем окошко
            }else {Intent intent = new Intent(this, ErrTrening.class); intent.putExtra("key", p_id + "|"+fromQuestion+"|"+toQuestion+"|"+"1"+"|"+"0"); startActivity(intent);}}
        }
        else {Intent intent = new Intent(this, Addons.class); intent.putExtra("p_id", p_id + "|"+fromQuestion+"|"+toQuestion+"|"+"1"); startActivity(intent);}
    }
    //тренировка сложные
    public void onStartTreningHard(View view)
    {
        // Hard-mode version of the same flow: mode 2, regume 8, bounds 0 to count_hard.
        if (!savedText.equals("")) {
            st_mode_err = 2;
            database = prebuiltDbHelper.open();                                                         //Продолжить или начать занаво
            // COUNT(*) always returns one row, so moveToFirst and getInt(0) read the count even
            // when no attempt is saved.
            userCursor = database.rawQuery("SELECT COUNT(*) FROM resume WHERE pid = "+p_id+" AND regume = 8 AND tid = 0;",null,null);
            userCursor.moveToFirst();
            status_resume =  userCursor.getInt(0);
            userCursor.close();
            database.close();
            fromQuestion="0";                                                          //от - до
            toQuestion=""+count_hard;

        // Same three-way choice as for all questions, sending mode digit "2" when started
        // directly.
        if (status_resume > 0) { resum_agree();                                                       //Продолжить или начать занаво
            } else {if(count_hard>50) {count_mode=count_hard; rangeSeekBar.setMax(count_mode);onButtonShowPopupWindowClick();//вызываем окошко
            }else {Intent intent = new Intent(this, ErrTrening.class); intent.putExtra("key", p_id + "|"+fromQuestion+"|"+toQuestion+"|"+"2"+"|"+"0"); startActivity(intent);}}
    }
        else {Intent intent = new Intent(this, Addons.class); intent.putExtra("p_id", p_id + "|"+fromQuestion+"|"+toQuestion+"|"+"1"); startActivity(intent);}}
    //тренировка экзамен
    public void onStartTreningExam(View view)
    {
        // Exam-mode version: mode 3, regume 9, bounds 0 to count_exam, and digit "3" in the key.
        if (!savedText.equals("")) {
            st_mode_err = 3;
            database = prebuiltDbHelper.open();                                                         //Продолжить или начать занаво
            userCursor = database.rawQuery("SELECT COUNT(*) FROM resume WHERE pid = "+p_id+" AND regume = 9 AND tid = 0;",null,null);
            userCursor.moveToFirst();
            status_resume =  userCursor.getInt(0);
            userCursor.close();
            database.close();
            fromQuestion="0";                                                          //от - до
            toQuestion=""+count_exam;

        // More than 50 exam rows opens the popup; e.g. 51 rows sets the seek bar max to 51.
        if (status_resume > 0) { resum_agree();                                                       //Продолжить или начать занаво
            } else {if(count_exam>50) {count_mode=count_exam; rangeSeekBar.setMax(count_mode);onButtonShowPopupWindowClick();//вызываем окошко
            }else {Intent intent = new Intent(this, ErrTrening.class); intent.putExtra("key", p_id + "|"+fromQuestion+"|"+toQuestion+"|"+"3"+"|"+"0"); startActivity(intent);}}
        }
        else {Intent intent = new Intent(this, Addons.class); intent.putExtra("p_id", p_id + "|"+fromQuestion+"|"+toQuestion+"|"+"1"); startActivity(intent);}
    }

    //обновление
    @Override
    public void onResume() {
        // The payment flag is re-read on every resume, so a change made while another screen was
        // on top takes effect when the user returns.
        super.onResume();
        sPref = getSharedPreferences("MyPay1Test", 0);                                                   //статус оплаты
        savedText = sPref.getString("pay1_status", "");

        // Counts, button states and labels are recomputed on each return, so rows added or removed
        // elsewhere show up here.
        selFav();
        // Resets the popup controls to the first window: progress 1, start field "1", end field
        // "50". Once the popup has been shown, setting med1 also fires its text watcher, which
        // recomputes fromQuestion and toQuestion.
        rangeSeekBar.setProgress(1);
        rangeSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);

        fromLabel.setText("От: "); //от
        toLabel.setText("До: "); //до
        med1.setText("1");
        med2.setText("50");

        }

    //count
    public void selFav() {

        database = prebuiltDbHelper.open();
        // Three separate open, query, close rounds; this one counts every row for the section and
        // fills count_all.
        userCursor =  database.rawQuery("SELECT COUNT(*) FROM err_progress WHERE p_id ="+p_id, null);  //все вопросы
        userCursor.moveToFirst();
        count_all = userCursor.getInt(0);        //int
        // Both buttons of a group are enabled only when its count is above zero, so an empty group
        // cannot be started.
        mToQ.setEnabled(count_all>0); mTren.setEnabled(count_all>0);
        userCursor.close();
        database.close();

        database = prebuiltDbHelper.open();
        // The exam group is the rows with st = 3 and the hard group the rows with st = 2; the IN
        // list holds the single p_id, so it matches like an equality.
        userCursor =  database.rawQuery("SELECT COUNT(*) FROM err_progress WHERE (st = 3) AND p_id IN ("+p_id+")", null);  //все вопросы экзамен
        userCursor.moveToFirst();
        count_exam = userCursor.getInt(0);        //int
        mToQ_exam.setEnabled(count_exam>0); mTren_exam.setEnabled(count_exam>0);
        userCursor.close();
        database.close();

        database = prebuiltDbHelper.open();
        userCursor =  database.rawQuery("SELECT COUNT(*) FROM err_progress WHERE (st = 2) AND p_id IN ("+p_id+")", null);  //все вопросы сложные
        userCursor.moveToFirst();
        count_hard = userCursor.getInt(0);        //int
        mToQ_hard.setEnabled(count_hard>0); mTren_hard.setEnabled(count_hard>0);
        userCursor.close();
        database.close();

        mTextView2.setText("Все ("+count_all+")");
        mTextExam.setText("Экзаменационные ("+count_exam+")");
        SpannableString ss5=  new SpannableString("Сложные ("+count_hard+")  \n(вопросы в которых ошибались 2 и более раз)    ");
        // The offsets are fixed: with a one-digit count, e.g. 5, index 13 is the newline, index 14
        // is the opening bracket of the note and the text is 61 characters long, so the 0.8 size
        // covers the note. Each extra digit in the count moves the note one character to the right
        // of these offsets.
        ss5.setSpan(new RelativeSizeSpan(0.8f), 14,60, Spanned.SPAN_EXCLUSIVE_INCLUSIVE); // установка размера текста
        mTextHard.setText(ss5);

        // The toolbar star icon is replaced by a delete icon, matching its role as the delete-all
        // button on this screen.
        ImageButton StarButton =  (ImageButton) findViewById(R.id.star);
        StarButton.setImageResource(R.drawable.del);


        //Достать имя
        namePref = getSharedPreferences("namePref_data", MODE_PRIVATE);
        // Stored name, or an empty string if none is saved, is placed above the title line.
        String savedText2 = namePref.getString("data", "");

        mTolText.setText(savedText2+ "\n"+" Мои ошибки");

        BAR_titleQ = "Экзамен";

        }

//диалог
    public void delAll() {
        // Shows a dialog from the builder prepared in onCreate; deletion happens only when the
        // positive button is pressed.
        dialogBuilder.show();
    }
//поп ап
    public void onButtonShowPopupWindowClick() {                                                    // Нажатие на название
        // Full-screen focusable popup; it is created anew on every call but always wraps the one
        // popupView inflated in onCreate.
        int width = ViewGroup.LayoutParams.MATCH_PARENT;      //можно задать конкретно
        int height = ViewGroup.LayoutParams.MATCH_PARENT;     //можно задать конкретно
        boolean focusable = true;

        // This local popup hides the field of the same name; the close button dismisses this
        // instance.
        final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);

        // Above Lollipop the toolbar gets wrap-content height and zero margins; the cast requires
        // its parent to give it LinearLayout params.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) popupToolbar.getLayoutParams();
            params.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;   // WRAP_CONTENT / number in dp / MATCH_PARENT
            params.setMargins(0, 0, 0, 0);    // Left, Top, Right, Bottom
            popupToolbar.setLayoutParams(params);
        }

        // Centered on the screen, anchored to the main layout's window.
        popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);               //появление в центре экрана

        //Если тёмная тема.                                                           //Тема
        if (savedText_dark.equals("1")) {

            mbody_dar = (LinearLayout) popupView.findViewById(R.id.jko);
            mtol = (TextView) popupView.findViewById(R.id.tol);
            mtextView7 = (TextView) popupView.findViewById(R.id.textView7);
            msubTLB2 = popupView.findViewById(R.id.subTLB);
            msubTLB2.setBackgroundColor(Color.BLACK);
            popupToolbar.setBackgroundColor(DARK_BAR);
            mbody_dar.setBackgroundColor(DARK_BODY);
            mtol.setTextColor(Color.WHITE);
            mtextView7.setTextColor(Color.WHITE);
            fromLabel.setTextColor(Color.WHITE);
            toLabel.setTextColor(Color.WHITE );
            BTN10.setTextColor(Color.WHITE);
            BTN10.setBackground(getResources().getDrawable(R.drawable.mybutton2_dark));
            med1.setTextColor(Color.WHITE);
            med2.setTextColor(Color.WHITE);
        }

        // Bounds reset to the first window of 50 questions, matching the "1" and "50" shown in the
        // fields.
        fromQuestion="0";
        toQuestion="50";
        //Закрыть окно
        closeBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        // Starts a fresh attempt (trailing "0") with the bounds chosen in the popup; mode 1 or 2
        // is sent as is, anything else as "3".
        BTN10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (st_mode_err==1) {Intent intent = new Intent(pre_err.this, ErrTrening.class); intent.putExtra("key", p_id + "|"+fromQuestion+"|"+toQuestion+"|"+"1"+"|"+"0"); startActivity(intent);}
                else if (st_mode_err==2){Intent intent = new Intent(pre_err.this, ErrTrening.class); intent.putExtra("key", p_id + "|"+fromQuestion+"|"+toQuestion+"|"+"2"+"|"+"0"); startActivity(intent);}
                else {Intent intent = new Intent(pre_err.this, ErrTrening.class); intent.putExtra("key", p_id + "|"+fromQuestion+"|"+toQuestion+"|"+"3"+"|"+"0"); startActivity(intent);}
            }
        });

        //изменения в поле ввода
        med1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field puts the seek bar back to 1 and the start to "0"; up to four
                // digits are parsed and applied, and longer input is ignored.
                inputText = s.toString();

                if (inputText.length() == 0) {
                    rangeSeekBar.setProgress(1);
                    fromQuestion="0";

                } else if (inputText.length() <= 4) {
                    // The seek bar clamps to its max, and the start is shifted to zero-based:
                    // typing 12 gives progress 12 and fromQuestion "11", while typing 0 gives "0"
                    // through Math.max.
                    typedNumber = Integer.parseInt(inputText);
                    rangeSeekBar.setProgress(typedNumber);
                    fromQuestion=""+Math.max(typedNumber-1, 0);

                    // The window end is progress + 50. With count_mode 120 and 12 typed: 62 < 120,
                    // so the field shows 62 and toQuestion is "61". With 100 typed: 150 >= 120, so
                    // the end becomes 120; with 130 typed the start also drops to "119".
                    int dow = rangeSeekBar.getProgress()+49+1; if (dow>=count_mode) {toLabel.setText("До: ");med2.setText(""+count_mode);  toQuestion=""+count_mode; if (typedNumber>count_mode){fromQuestion=""+(count_mode-1);}
                    } else {toLabel.setText("До: "); med2.setText(""+dow); toQuestion=""+(dow-1);}

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

//ползунок
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        // Only onStopTrackingTouch acts, so the bounds change when the user lifts the finger, not
        // while dragging.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            //от - до
            if (rangeSeekBar.getProgress()==0) {
                // Progress 0 is shown as 1 with start "0"; otherwise the field shows the progress
                // and the start is progress - 1. Setting med1 also fires its text watcher, which
                // repeats the calculation from the typed value.
                fromLabel.setText("От: ");med1.setText("1"); fromQuestion="0";}
            else { fromLabel.setText("От: ");med1.setText(""+rangeSeekBar.getProgress()); fromQuestion=""+(rangeSeekBar.getProgress()-1);}

            // Same rule as the text field: with progress 30 and count_mode 120 the end field shows
            // 80 and toQuestion is "79"; past the group size both become count_mode.
            int dow = rangeSeekBar.getProgress()+49+1; if (dow>=count_mode) {toLabel.setText("До: "); med2.setText(""+count_mode); toQuestion=""+count_mode;
            } else {toLabel.setText("До: ");  med2.setText(""+dow); toQuestion=""+(dow-1);}
        }
    };

    /**
     * Deletes every err_progress row for the section, with p_id bound as a query argument; the
     * counts on screen are not refreshed here.
     */
    private void del_agree(){
        database = prebuiltDbHelper.open();

        // Rows from all three groups are removed, since the filter is on p_id alone.
        database.delete("err_progress", "p_id = ?", new String[]{String.valueOf(p_id)});     //Мои ошибки
        database.close();

    }

    //Продолжить или начать занаво

    public void resum_agree() {
        // A new local builder is made on every call, hiding the field that holds the delete
        // dialog, so the two dialogs stay separate.
        context = this;
        AlertDialog.Builder dialogBuilder;
        if (savedText_dark.equals("1")){
            dialogBuilder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        } else {
            dialogBuilder = new AlertDialog.Builder(context);
        }

        dialogBuilder.setTitle("Есть сохранения");
        dialogBuilder.setMessage("Продолжить сохраненную попытку?");

        // The positive button restarts: it follows the same per-mode path as the handlers, popup
        // above 50 rows or a direct start with trailing "0", using the bounds the handler set.
        dialogBuilder.setPositiveButton("Начать заново", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                status_resume = 0;

                if (st_mode_err==1) { //все ошибаки
                    if(count_all>50) {count_mode=count_all; rangeSeekBar.setMax(count_mode);onButtonShowPopupWindowClick();//вызываем окошко
                    }else {Intent intent = new Intent(pre_err.this, ErrTrening.class); intent.putExtra("key", p_id + "|"+fromQuestion+"|"+toQuestion+"|"+"1"+"|"+"0"); startActivity(intent);}}
                else if (st_mode_err==2){ //сложные
                    if(count_hard>50) {count_mode=count_hard; rangeSeekBar.setMax(count_mode);onButtonShowPopupWindowClick();//вызываем окошко
                    }else {Intent intent = new Intent(pre_err.this, ErrTrening.class); intent.putExtra("key", p_id + "|"+fromQuestion+"|"+toQuestion+"|"+"2"+"|"+"0"); startActivity(intent);}}
                else {  //экзам
                    if(count_exam>50) {count_mode=count_exam; rangeSeekBar.setMax(count_mode);onButtonShowPopupWindowClick();//вызываем окошко
                    }else {Intent intent = new Intent(pre_err.this, ErrTrening.class); intent.putExtra("key", p_id + "|"+fromQuestion+"|"+toQuestion+"|"+"3"+"|"+"0"); startActivity(intent);}}
            }
        });
        // The negative button continues: it sends trailing "1" with the handler's bounds of 0 to
        // the full count and never opens the popup, whatever the group size.
        dialogBuilder.setNegativeButton("Продолжить", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                status_resume = 1;

                if (st_mode_err==1) {Intent intent = new Intent(pre_err.this, ErrTrening.class); intent.putExtra("key", p_id + "|"+fromQuestion+"|"+toQuestion+"|"+"1"+"|"+"1"); startActivity(intent);}
                else if (st_mode_err==2){Intent intent = new Intent(pre_err.this, ErrTrening.class); intent.putExtra("key", p_id + "|"+fromQuestion+"|"+toQuestion+"|"+"2"+"|"+"1"); startActivity(intent);}
                else {Intent intent = new Intent(pre_err.this, ErrTrening.class); intent.putExtra("key", p_id + "|"+fromQuestion+"|"+toQuestion+"|"+"3"+"|"+"1"); startActivity(intent);}

                }
        });
        // Shown only after a handler found at least one saved attempt for the current mode.
        dialogBuilder.show();
    }

}
