/*
 * Shows the favourites of one section, identified by p_id, and starts either an exam (favQuest) or
 * a training run (FTrening) over them. onResume reloads the favourite ids from the fav table into
 * favorits. That list's size decides whether the buttons are enabled and how far the range
 * controls can go. Training first checks the resume table for a saved attempt and offers to
 * continue it; with more than 50 favourites a popup with a seek bar and a text field sets the
 * fromIndex/toIndex pair. The pair travels to the next screen inside a "|"-joined extra. A
 * confirmation dialog built in onCreate wipes the section's favourites and saved attempt, and a
 * stored preference switches every view to dark colours.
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
import android.text.TextWatcher;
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
 * Works only after onCreate has filled p_id, the dialog and the popup views; onResume depends on
 * rangeSeekBar and the labels built there.
 */
public class pre_f extends Activity {
    // Данные по БД
    private SQLiteDatabase database;
    /**
     * create_db is called once in onCreate; every query afterwards opens its own connection
     * through dh2.open() and closes it straight after.
     */
    private DH2 dh2;
    private Cursor userDH2;
    /**
     * p_id starts as the whole extra and is replaced by its first "|" part. BAR_titleQ is only
     * assigned in selFav.
     */
    private String p_id, BAR_titleQ;
    private Button mToQ, mTren, BTN10;
    private TextView mTextView2, mTolText, mtextView7, fromLabel, toLabel, toInput, mtol;
    private LinearLayout mbody_dar;

    private Toolbar popupToolbar;


    private View popupView, msubTLB, msubTLB2;
    private ImageButton closeBTN;
    private EditText fromInput;
    private PopupWindow popupWindow;
    private SeekBar rangeSeekBar;
    private ConstraintLayout mainLayout;
    private LayoutInflater inflater;
    /**
     * Holds the first column of each fav row for this section. selFav clears and refills it on
     * every onResume, so its size is always the current count.
     */
    private ArrayList favorits = new ArrayList<String>();



    //----------Tracker------------
    private Tracker mTracker;

    //----------Диалоговое окно-----------------
    private AlertDialog.Builder confirmDialog;

    private Context context;
//------------Pref_dark_theme-----------------------
    private SharedPreferences sPref_dark;
    private String savedText_dark;
    /**
     * DARK_BAR and DARK_BODY are only filled in onCreate when the dark flag is "1"; the popup
     * reuses them under the same condition.
     */
    private int DARK_BODY,DARK_BAR, dark_theme = 1;

    //-----------Слайдер-------------------
    private String[] datakey;
    /**
     * Zero-based start and end of the chosen range, kept as strings because they are only ever
     * joined into the "p_id|from|to|flag" extra.
     */
    private String fromIndex, toIndex;
    private String enteredText;
    private int enteredNumber;
    /**
     * Only the end of a drag recomputes the range, so intermediate positions cost nothing.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Progress 0 is shown as 1 so the field never reads 0. Progress 30 shows 30 and stores
            // fromIndex 29. Setting fromInput here also fires its text watcher, which recomputes
            // the same values.
            if (rangeSeekBar.getProgress() == 0) {
                fromLabel.setText("От: ");
                fromInput.setText("" + 1);
                fromIndex = "" + 0;
            } else {
                fromLabel.setText("От: ");
                fromInput.setText("" + rangeSeekBar.getProgress());
                fromIndex = "" + (rangeSeekBar.getProgress() - 1);
            }
            // The window is 50 questions wide. With progress 30 and 120 favourites, dow is 80, so
            // "80" is shown and toIndex is 79. With 70 favourites the end is clamped: "70" is
            // shown and toIndex is 70.
            int dow = rangeSeekBar.getProgress() + 50;
            if (dow >= favorits.size()) {
                toLabel.setText("До: ");
                toInput.setText("" + favorits.size());
                toIndex = "" + favorits.size();
            } else {
                toLabel.setText("До: ");
                toInput.setText("" + dow);
                toIndex = "" + (dow - 1);
            }
        }
    };
//-------Namepref---------------------
private SharedPreferences namePref;
//------------------------------------

    // Метод старта активности (непосредственно при создании).
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //------------
        setContentView(R.layout.activity_pre_f);
        //--------получаем значение------------
        Bundle extras = getIntent().getExtras();
        // The extra must have at least three "|"-separated parts. The pipe is escaped because
        // split takes a regular expression; a shorter string throws on datakey[1] or datakey[2].
        p_id = extras.getString("p_id");
        datakey = p_id.split("\\|");
        p_id = datakey[0];
        fromIndex = datakey[1];
        toIndex = datakey[2];
        mTolText = (TextView) findViewById(R.id.tol4);
        mTextView2 = (TextView) findViewById(R.id.textView2);
        mToQ = (Button) findViewById(R.id.button);
        mTren = (Button) findViewById(R.id.lech_btn);
        // Подключаем БД!
        dh2 = new DH2(getApplicationContext());
        // Must run before any dh2.open() call in this class.
        dh2.create_db();

        mainLayout = (ConstraintLayout) findViewById(R.id.lalaka);
        inflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
        // Inflated once and shared by every PopupWindow that onButtonShowPopupWindowClick creates,
        // so its widgets keep their text, colours and listeners between showings.
        popupView = inflater.inflate(R.layout.popup_window, null);
        rangeSeekBar = (SeekBar) popupView.findViewById(R.id.seekBar2);
        fromLabel = (TextView) popupView.findViewById(R.id.textView8);
        toLabel = (TextView) popupView.findViewById(R.id.textView9);
        toInput = (TextView) popupView.findViewById(R.id.edt2);

        BTN10 = (Button) popupView.findViewById(R.id.button10);
        popupToolbar = (Toolbar) popupView.findViewById(R.id.y7);
        closeBTN = (ImageButton) popupView.findViewById(R.id.close);
        fromInput = (EditText) popupView.findViewById(R.id.edt1);

        // -----------тулбар-----
        final View includeView = findViewById(R.id.include4);
        //---------назад-------
        final ImageButton _backBut = (ImageButton) includeView.findViewById(R.id.back);
        _backBut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        // Включим анайл при старте
        try {
            // отправка в ганал
            AnalyticsApplication application = (AnalyticsApplication) getApplication();
            mTracker = application.getDefaultTracker();
            mTracker.setScreenName("Избранное_СПО_start - " + p_id);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
        }

        // кнопка "Удалить все из избранного"
        ImageButton StarButton = (ImageButton) includeView.findViewById(R.id.star);
        StarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delAll();
            }
        });
        //---------------------диалоговое окно--------
        context = this;

        // заголовок и текст диалога
        String title = "Внимание!";
        String message = "Вы уверены, что хотите удалить все вопросы из раздела \"Избранное\" ?";
        // выводим кнопки
        String button1String = "Удалить";
        String button2String = "Отмена";
        // The dark theme is on only when the stored "status" string equals "1"; a missing key
        // yields "" and keeps the light theme.
        sPref_dark = getSharedPreferences("BTN_OFF_DARK", MODE_PRIVATE);
        savedText_dark = sPref_dark.getString("status", "");
        if (savedText_dark.equals("1")) {
            // The builder is made once here; each delAll call shows a new dialog from it.
            confirmDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle); // стиль диалога для тёмной темы
        } else {
            confirmDialog = new AlertDialog.Builder(context);
        }
        confirmDialog.setTitle(title);
        confirmDialog.setMessage(message);
        confirmDialog.setPositiveButton(button1String,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int arg1) {
                        // The rows are deleted before the toast, then the screen closes instead of
                        // showing an empty list.
                        del_agree();
                        Toast.makeText(context, "Удалено!",
                                Toast.LENGTH_LONG).show();
                        onBackPressed();
                    }
                });

        confirmDialog.setNegativeButton(button2String,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                    }
                });
        confirmDialog.setCancelable(true);
        confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });

        //---------------------Тёмная тема---------
        if (savedText_dark.equals("1")) {
            // Kept in fields because the popup needs the same colours later.
            DARK_BAR = ContextCompat.getColor(context,R.color.DARK_BAR);
            DARK_BODY = ContextCompat.getColor(context,R.color.DARK_BODY);
            includeView.setBackgroundColor(DARK_BAR); // тулбар
            mainLayout.setBackgroundColor(DARK_BODY);// Основной
            mTolText.setTextColor(Color.WHITE);
            msubTLB = findViewById(R.id.subTLB);
            msubTLB.setBackgroundColor(Color.BLACK);
            mTextView2.setTextColor(Color.WHITE);
            mToQ.setTextColor(Color.WHITE);
            mTren.setTextColor(Color.WHITE);
            mToQ.setBackground(getResources().getDrawable(R.drawable.mybutton3_dark));
            mTren.setBackground(getResources().getDrawable(R.drawable.mybutton2_dark));
        }
        //-------------------------end-----------
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes the activity, then the call still falls through to the
        // superclass.
        switch (item.getItemId()) {
            // ActionBar back button
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Passes the range currently held, which is the one from the incoming extra unless a training
     * choice has changed it since.
     */
    public void onStartExam(View view) {
        Intent intent = new Intent(this, favQuest.class);
        intent.putExtra("p_id", p_id +
                "|" + fromIndex + "|" + toIndex);
        startActivity(intent);
    }

    public void onStartFTrening(View view) {
  //--------------------Для дозагрузки--------------------------------------------------------

        database = dh2.open();

        int status_resume;
        userDH2 = database.rawQuery("SELECT COUNT(*) FROM resume WHERE pid = " + p_id + " AND regume = 4 AND tid = 0 ;", null, null);
        userDH2.moveToFirst();
        status_resume = userDH2.getInt(0);
        userDH2.close();
        database.close();

        // A saved attempt leads to the continue-or-restart dialog; otherwise the range is reset to
        // the whole list.
        if (status_resume > 0) {
            resum_agree();
        }

        //--------------------Обнуляем Диапозон---------------------------------------------------------------------
        else {
            fromIndex = "" + 0;
            toIndex = "" + favorits.size();
            // Если вопросов больше >50 то появится диафон для выбора диопозона.
            if (favorits.size() > 50) {
                onButtonShowPopupWindowClick();
            } else {
                Intent intent = new Intent(this, FTrening.class);
                intent.putExtra("key", p_id +
                        "|" + fromIndex + "|" + toIndex + "|" + 0);
                startActivity(intent);
            }
        }
    }

    /**
     * Runs after onCreate and on every return to this screen, for example after a deletion or a
     * finished run, so the count and the range controls always match the database.
     */
    public void onResume() {
        super.onResume();
        selFav();
        // With no favourites both mode buttons are disabled and the text asks for at least one
        // question.
        if (favorits.size() == 0) {
            mToQ.setEnabled(false);
            mTren.setEnabled(false);
            mTextView2.setText("Вопросов в разделе: " + favorits.size() + "\n " + "Необходимо добавить минимум 1 вопрос");
        }
        // The maximum equals the favourite count, so the bar can never pass the last question.
        // Each resume resets the bar and the popup fields to the default 1–50 view.
        rangeSeekBar.setMax(favorits.size());
        rangeSeekBar.setProgress(1);
        rangeSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        fromLabel.setText("От: ");
        toLabel.setText("До: ");
        fromInput.setText("1");
        toInput.setText("50");
        
    }

    /**
     * Replaces favorits with this section's fav rows and refreshes the count text and the title.
     * The section name comes from the "data" value in namePref, with "" when it is absent.
     */
    public void selFav() {
        favorits.clear();
        // Подключаемся к базе
        database = dh2.open();
        // Получаем все избранные вопросы раздела
        userDH2 = database.rawQuery("SELECT * FROM fav WHERE p_id = ?", new String[]{String.valueOf(p_id)});
        // переходим по строкам выборки, пока они есть
        while (userDH2.moveToNext()) {
            favorits.add(userDH2.getString(0));
        }
        userDH2.close();
        // Закрываем подключение
        database.close();
        mTextView2.setText("Вопросов в разделе: " + favorits.size() + "\n " + "Выберите режим");
        // The toolbar star icon is swapped for a delete icon, since here it triggers removal of
        // all favourites.
        ImageButton StarButton = (ImageButton) findViewById(R.id.star);
        StarButton.setImageResource(R.drawable.del);
        namePref = getSharedPreferences("namePref_data" , MODE_PRIVATE);
        String savedText2 = namePref.getString("data", "");
        mTolText.setText(savedText2 + "\n Избранное");
        BAR_titleQ = "Экзамен";
    }


    /**
     * Only shows the confirmation; the deletion itself runs in the dialog's positive button.
     */
    public void delAll() {
        confirmDialog.show();
    }

    /**
     * A new focusable full-screen PopupWindow is created around the shared popupView on each call,
     * and the close button dismisses that particular instance.
     */
    public void onButtonShowPopupWindowClick() {
        boolean focusable = true; // lets taps outside the popup also dismissl it
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, focusable);
        // Above Lollipop the popup toolbar is set to wrap its content with no margins.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) popupToolbar.getLayoutParams();
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            params.setMargins(0, 0, 0, 0);
            popupToolbar.setLayoutParams(params);
        }
        // show the popup window
        // which view you pass in doesn't matter, it is only used for the window tolken
        popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
        // Needs DARK_BAR and DARK_BODY from onCreate, which are set under this same check.
        if (savedText_dark.equals("1")) {
            mbody_dar = (LinearLayout) popupView.findViewById(R.id.jko);
            mtol = (TextView) popupView.findViewById(R.id.tol);
            mtextView7 = (TextView) popupView.findViewById(R.id.textView7);
            msubTLB2 = popupView.findViewById(R.id.subTLB);

            msubTLB2.setBackgroundColor(Color.BLACK); // цвет линнии под Тулбоаром
            popupToolbar.setBackgroundColor(DARK_BAR); // тулбар
            mbody_dar.setBackgroundColor(DARK_BODY);// Основной
            mtol.setTextColor(Color.WHITE);
            mtextView7.setTextColor(Color.WHITE);
            fromLabel.setTextColor(Color.WHITE);
            toLabel.setTextColor(Color.WHITE);
            BTN10.setTextColor(Color.WHITE);
            BTN10.setBackground(getResources().getDrawable(R.drawable.mybutton2_dark));
            fromInput.setTextColor(Color.WHITE);
            toInput.setTextColor(Color.WHITE);
        }
        // Matches the default "1" and "50" that onResume put into the fields.
        fromIndex = "" + 0;
        toIndex = "" + 50;
        // Закрытие окна выбора диапазона.
        closeBTN.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        // Starts a fresh run with flag 0 over whatever range the bar or the field last produced.
        BTN10.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FTrening.class);
                intent.putExtra("key", p_id + "|" + fromIndex + "|" + toIndex+"|"+0);
                startActivity(intent);
            }
        });
        fromInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text resets the bar to 1 and the start to 0; more than 4 characters are
                // ignored. Setting progress from code does not call onStopTrackingTouch, so the
                // two listeners do not loop.
                enteredText = s.toString();
                if (enteredText.length() == 0) {
                    rangeSeekBar.setProgress(1);
                    fromIndex = "" + 0;
                } else if (enteredText.length() > 4) {

                } else {
                    // With 150 favourites: "20" gives fromIndex 19, and dow 70 shows "70" with
                    // toIndex 69. "120" gives fromIndex 119, and dow 170 is clamped to "150" with
                    // toIndex 150. "200" is clamped by setMax to progress 150, toIndex becomes
                    // 150, and fromIndex drops to 149.
                    enteredNumber = Integer.parseInt(enteredText);
                    rangeSeekBar.setProgress(enteredNumber);
                    fromIndex = "" + Math.max(enteredNumber - 1, 0);
                    int dow = rangeSeekBar.getProgress() + 50;
                    if (dow >= favorits.size()) {
                        toLabel.setText("До: ");
                        toInput.setText("" + favorits.size());
                        toIndex = "" + favorits.size();
                        if (enteredNumber > favorits.size()) {
                            fromIndex = "" + (favorits.size() - 1);
                        }
                    } else {
                        toLabel.setText("До: ");
                        toInput.setText("" + dow);
                        toIndex = "" + (dow - 1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }


    // Тут удаляем инфу
    private void del_agree() {
        // Подключаемся к БД
        database = dh2.open();
        // Удаляем по ID
        database.delete("fav", "p_id = ?", new String[]{String.valueOf(p_id)});
        // Удаляем сохранения
        database.delete("resume", "pid = " + p_id + " AND regume = 4 AND tid = 0 ;", null);
        database.close();
    }
    //---------------------------------------------

    public void resum_agree() {
        context = this;
        AlertDialog.Builder ad2;
        if (savedText_dark.equals("1")) {
            ad2 = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle); // стиль диалога для тёмной темы
        } else {
            ad2 = new AlertDialog.Builder(context);
        }

        ad2.setTitle("Есть сохранения");
        ad2.setMessage("Продолжить сохраненную попытку?");

        // The positive button means "start over": it repeats the reset path of onStartFTrening,
        // either opening the popup or starting with the full range and flag 0.
        ad2.setPositiveButton("Начать заново",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        fromIndex = "" + 0;
                        toIndex = "" + favorits.size();
                        // Если вопросов больше >50 то появится диафон для выбора диопозона.
                        if (favorits.size() > 50) {
                            onButtonShowPopupWindowClick();
                        } else {
                            // Иначе запускаем тренировку заново.
                            Intent intent = new Intent(context, FTrening.class);
                            intent.putExtra("key", p_id + "|" + fromIndex + "|" + toIndex+"|"+0);
                            startActivity(intent);
                        }
                    }
                });

        // Flag 1 asks FTrening to resume. The fromIndex/toIndex sent here are whatever the fields
        // currently hold, which is the incoming range or the last chosen one.
        ad2.setNegativeButton("Продолжить",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        Intent intent = new Intent(context, FTrening.class);
                        intent.putExtra("key", p_id + "|" +
                                fromIndex + "|" + toIndex+"|"+1);
                        startActivity(intent);
                    }
                });
        ad2.show();
    }

}
