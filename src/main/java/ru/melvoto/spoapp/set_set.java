/*
 * Runs the settings screen. onCreate reads four SharedPreferences files: the control question
 * count, the completion threshold, the BTN_OFF status and the dark-theme status. It shows them on
 * two seek bars and two toggle buttons. Each change is written back at once with commit, and
 * dark_f repaints the layout whenever the theme flag changes. A confirmation dialog can also
 * delete progress rows from three tables through DH2. onCreate must run before any handler,
 * because it assigns the views, dh2 and the cached strings savedText23 and savedText_dark that the
 * handlers and dark_f read.
 */
package ru.melvoto.spoapp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;


public class set_set extends Activity {//активити с настройками //Settings Activity

    private TextView mtextView2_pay, mtextView2, mtextView6, mTolText, mtextView7, mtextView7_dark; //текст вью с цифрами //text view with numbers
    private View includeView, msubTLB, msubTLB2, msubTLB3, msubTLB4, msubTLB4_dark;//View для кнопки назад
    private SeekBar mSeekBar3, mSeekBar4;//Сик бары // Seek bars
    private SharedPreferences sPref, sPref2, sPref23, sPref_dark;
    /**
     * savedText23 and savedText_dark cache the stored status strings, so the toggles can flip
     * state without rereading preferences. Every write must update them too, or the next press
     * would write the same value again.
     */
    private String savedText23, user, savedText_dark;
    private Button mButtonOff, mButton_dark, mButtonOff2;
    private SQLiteDatabase db2;
    private DH2 dh2;
    private ConstraintLayout mlalaka2;


    private int savedText2_i, savedText1_i, user_i, dark_theme = 1;

    private AlertDialog.Builder ad;
    /**
     * Holds the activity itself. It is read only after onCreate, for colors and the light dialog
     * builder.
     */
    private Context context = set_set.this;

    /**
     * Listener for the completion threshold bar.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {//Обработчик сик бара //Seek bar handler
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Clamps the bar to a floor of 70. setProgress(70) fires this callback again with 70,
            // so the visible range is 70..100. For example, dragging to 45 snaps back to 70 and
            // the label reads 70%.
            if(mSeekBar3.getProgress() < 70){
                mSeekBar3.setProgress(70);
            }
            // Reads the bar rather than the progress argument, so after a clamp the label shows
            // the clamped value.
            mtextView2_pay.setText("\"Выполнено:\"\n Порог: " + mSeekBar3.getProgress()  + "%");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        // Saves only when the finger lifts, so the programmatic setProgress in onCreate never
        // writes. The value is stored as a string because onCreate reads it back with
        // Integer.parseInt.
        sPref2 = getSharedPreferences("MyCountSuc", MODE_PRIVATE);
        SharedPreferences.Editor ed2 = sPref2.edit();
        ed2.putString("s_number", "" + mSeekBar3.getProgress());
        ed2.commit();
        }
    };

    /**
     * Listener for the control question count, built like the threshold listener but with a floor
     * of 20 (range 20..100).
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener2 = new SeekBar.OnSeekBarChangeListener() {//Обработчик сик бара //Seek bar handler
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            if(mSeekBar4.getProgress() < 20){
                mSeekBar4.setProgress(20);
            }
            mtextView2.setText("\"Контроль\" \n Количество вопросов: " + mSeekBar4.getProgress());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            sPref = getSharedPreferences("MyCountControl", MODE_PRIVATE);
            SharedPreferences.Editor ed = sPref.edit();
            ed.putString("c_number", "" + mSeekBar4.getProgress());
            ed.commit();

        }
    };



    /**
     * Marks pay1_status as "1" in MyPay1Test. The View parameter fits the android:onClick handler
     * form and is not read.
     */
    public void check_pay(View view){
        sPref = getSharedPreferences("MyPay1Test", MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString("pay1_status", "1");
        ed.commit();
    }

    /**
     * Flips BTN_OFF status between "2" (off) and "1" (on). Any value other than "2", including the
     * empty default when nothing was saved, counts as on, so the first press writes "2".
     */
    public void execute_q_off(View view) {
        if(!savedText23.equals("2")) {
            sPref23 = getSharedPreferences("BTN_OFF", MODE_PRIVATE);
            SharedPreferences.Editor ed = sPref23.edit();
            ed.putString("status", "2");
            ed.commit();
            mButtonOff.setText("Отключены");
            // Keeps the cache in step with the stored value so the next press toggles back.
            savedText23 = "2";
        }else{
            sPref23 = getSharedPreferences("BTN_OFF", MODE_PRIVATE);
            SharedPreferences.Editor ed = sPref23.edit();
            ed.putString("status", "1");
            ed.commit();
            mButtonOff.setText("Включены");
            savedText23 = "1";
        }

    }

    /**
     * Flips the dark-theme flag. Only "1" counts as on; anything else, including an empty value,
     * counts as off, so the first press writes "1".
     */
    public void dark_t_off(View view){
        if(savedText_dark.equals("1")) {
            sPref_dark = getSharedPreferences("BTN_OFF_DARK", MODE_PRIVATE);
            SharedPreferences.Editor ed = sPref_dark.edit();
            ed.putString("status", "0");
            ed.commit();
            mButton_dark.setText("Отключена");
            // The cache must change before dark_f, since dark_f picks its branch from
            // savedText_dark. dark_f also resets this button's text.
            savedText_dark = "0";
            dark_f();
        }else{
            sPref_dark = getSharedPreferences("BTN_OFF_DARK", MODE_PRIVATE);
            SharedPreferences.Editor ed = sPref_dark.edit();
            ed.putString("status", "1");
            ed.commit();
            mButton_dark.setText("Включена");
            savedText_dark = "1";
            dark_f();
        }

    }

    /**
     * Asks for confirmation before wiping progress. Rows are deleted only if the positive button
     * is pressed.
     */
    public void del_tst_progress(View view){
        String title = "Внимание!";
        String message = "Вы уверены, что хотите удалить прогресс?";
        String button1String = "Удалить";
        String button2String = "Отмена";

        // Uses the dark dialog style only when the cached flag is exactly "1".
        if(savedText_dark.equals("1")) {
            ad = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle); // Тёмная тема // Dark theme
        }else{
            ad = new AlertDialog.Builder(context);
        }

        ad.setTitle(title);
        ad.setMessage(message);
        ad.setPositiveButton(button1String, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {//Удаляем весь прогресс // Delete all progress rows
                // Opens the database through DH2, which onCreate created, and closes it after the
                // three deletes.
                db2 = dh2.open();
                    // The bound argument "0" keeps rows whose id is 0 or negative; every row with
                    // a positive id goes. resume filters on pid instead of p_id.
                    db2.delete("tst_progress", "p_id > ?", new String[] { String.valueOf(0) });
                    db2.delete("exam_progress", "p_id > ?", new String[] { String.valueOf(0) });
                    db2.delete("resume", "pid > ?", new String[] { String.valueOf(0) });
                db2.close();
                Toast.makeText(set_set.this, "Удалено!", Toast.LENGTH_SHORT).show();
            }
        });
        // The empty negative and cancel listeners just let the dialog close with nothing changed.
        ad.setNegativeButton(button2String, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
            }
        });
        // Lets back or an outside touch dismiss the dialog, which goes to the empty cancel
        // listener.
        ad.setCancelable(true);
        ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });

        ad.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_set);

        mtextView2 = (TextView) findViewById(R.id.textView2);//для счетчик к контроль // Control counter
        mtextView2_pay = (TextView) findViewById(R.id.textView2_pay);//для счетчик к выполнено // Counter completed
        mButtonOff = (Button) findViewById(R.id.btnOff);

        mTolText = (TextView) findViewById(R.id.tol4);
        // Requires the starting intent to carry extras with a "p_id" string. Missing extras throw
        // a NullPointerException here.
        user = getIntent().getExtras().getString("p_id");

        mSeekBar3 = (SeekBar) findViewById(R.id.seekBar3);// Seekbar
        mSeekBar3.setOnSeekBarChangeListener(seekBarChangeListener);

        mButton_dark = (Button) findViewById(R.id.btnOff_dark);

        mSeekBar4 = (SeekBar) findViewById(R.id.seekBar4);// Seekbar
        mSeekBar4.setOnSeekBarChangeListener(seekBarChangeListener2);

        // Throws NumberFormatException if p_id is not a decimal integer.
        user_i = Integer.parseInt(user);


        mTolText.setText("Настройки");
        includeView = findViewById(R.id.include3);

        ImageButton backButton = includeView.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
//СВОД
        sPref = getSharedPreferences("MyCountControl", MODE_PRIVATE);
        // The default is an empty string, and parseInt("") throws, so c_number must already be
        // saved before this screen opens.
        String savedText1 = sPref.getString("c_number", "");
        savedText1_i = Integer.parseInt(savedText1);

        sPref2 = getSharedPreferences("MyCountSuc", MODE_PRIVATE);
        // Same rule as c_number: s_number must already hold an integer string.
        String savedText2 = sPref2.getString("s_number", "");
        savedText2_i = Integer.parseInt(savedText2);

        sPref23 = getSharedPreferences("BTN_OFF", MODE_PRIVATE);
        savedText23 = sPref23.getString("status", "");

        sPref_dark = getSharedPreferences("BTN_OFF_DARK", MODE_PRIVATE);
        savedText_dark = sPref_dark.getString("status", "");

        // Uses the same rule as execute_q_off: only "2" shows the off label.
        if(!savedText23.equals("2")) {
            mButtonOff.setText("Включены");
        }else{
            mButtonOff.setText("Отключены");
        }

        // This label may be replaced right away, because setProgress below fires the listener.
        mtextView2_pay.setText("\"Выполнено\"\n Порог: " + savedText2_i  + "%");//для счетчик к выполнено  // Counter Completed
        mSeekBar3.setMax(100);//Максимальное число для сик бара // Maximum value of the seek bar
        // The listener is already attached, so this call runs onProgressChanged with the clamp.
        // For example, a stored 50 shows as 70 on the bar and label, while the preference keeps 50
        // until the user drags and releases.
        mSeekBar3.setProgress(savedText2_i);
        // Re-attaches the same listener object, which replaces it with itself.
        mSeekBar3.setOnSeekBarChangeListener(seekBarChangeListener);

        mtextView2.setText("\"Контроль\" \n Количество вопросов: " + savedText1_i);//для счетчик к контроль  // Control counter
        mSeekBar4.setMax(100);//Максимальное число для сик бара  // Maximum value of the seek bar
        // Clamps to 20 in the same way, through seekBarChangeListener2.
        mSeekBar4.setProgress(savedText1_i);
        mSeekBar4.setOnSeekBarChangeListener(seekBarChangeListener2);


        // dh2 must exist before del_tst_progress can run.
        dh2 = new DH2(getApplicationContext());
        dh2.create_db();

        // Runs last because it needs includeView, mButton_dark, mButtonOff and mTolText, all
        // assigned above.
        dark_f();
    }

    /**
     * Repaints every themed view from savedText_dark. Dark uses the DARK_BAR and DARK_BODY
     * resource colors with white text; light uses colorPrimary for both header and body with black
     * text. The subTLB views swap between black and dark gray. Views are looked up again on each
     * call, so it can run any number of times after onCreate.
     */
    private void dark_f(){//Функция для тёмной темы для упорядочивания // Function for a dark theme for ordering
        if(savedText_dark.equals("1")){//если тёмная тема включена //if the dark theme is turned on
            int DARK_BAR = ContextCompat.getColor(context ,R.color.DARK_BAR);//Цвет шапки  // Header color
            int DARK_BODY = ContextCompat.getColor(context ,R.color.DARK_BODY);//Цвет тела
            includeView.setBackgroundColor(DARK_BAR);

            mlalaka2 = findViewById(R.id.lalaka2);
            mlalaka2.setBackgroundColor(DARK_BODY);

            msubTLB = findViewById(R.id.subTLB);
            msubTLB.setBackgroundColor(Color.BLACK);

            msubTLB2 = findViewById(R.id.subTLB2);
            msubTLB2.setBackgroundColor(Color.DKGRAY);

            msubTLB3 = findViewById(R.id.subTLB3);
            msubTLB3.setBackgroundColor(Color.DKGRAY);

            msubTLB4 = findViewById(R.id.subTLB4);
            msubTLB4.setBackgroundColor(Color.DKGRAY);

            msubTLB4_dark = findViewById(R.id.subTLB4_dark);
            msubTLB4_dark.setBackgroundColor(Color.DKGRAY);

            mtextView6 = (TextView) findViewById(R.id.textView6);
            mtextView7 = (TextView) findViewById(R.id.textView7);
            mtextView7_dark = (TextView) findViewById(R.id.textView7_dark);//Тема программы
            mtextView2 = (TextView) findViewById(R.id.textView2);//Вопросы контроля

            mtextView7_dark.setTextColor(Color.WHITE);
            mtextView2.setTextColor(Color.WHITE);//Вопросы контроля
            mtextView6.setTextColor(Color.WHITE);
            mtextView7.setTextColor(Color.WHITE);
            mtextView2_pay.setTextColor(Color.WHITE);//Вопросы Счётчик
            mTolText.setTextColor(Color.WHITE);//шапка Настройки

            mButtonOff.setTextColor(Color.WHITE);//Кнопка настроек
            mButtonOff2 = (Button) findViewById(R.id.btnOff2);//Кнопка удалить
            mButtonOff2.setTextColor(Color.WHITE);
            mButton_dark.setTextColor(Color.WHITE);


            // Sets the theme button label here as well as in dark_t_off, so onCreate also shows
            // the right text.
            mButton_dark.setText("Включена");//Кнопка тёмной темы

        }else{//если тёмная тема отключена //if the dark theme is turned off
            // Any flag other than "1", including an empty one, falls into this light branch.
            mButton_dark.setText("Отключена");
            int colorToUse = ContextCompat.getColor(context ,R.color.colorPrimary);//Цвет шапки и тела
            includeView.setBackgroundColor(colorToUse);

            mlalaka2 = findViewById(R.id.lalaka2);
            mlalaka2.setBackgroundColor(colorToUse);

            msubTLB = findViewById(R.id.subTLB);
            msubTLB.setBackgroundColor(Color.DKGRAY);

            msubTLB2 = findViewById(R.id.subTLB2);
            msubTLB2.setBackgroundColor(Color.BLACK);

            msubTLB3 = findViewById(R.id.subTLB3);
            msubTLB3.setBackgroundColor(Color.BLACK);

            msubTLB4 = findViewById(R.id.subTLB4);
            msubTLB4.setBackgroundColor(Color.BLACK);

            msubTLB4_dark = findViewById(R.id.subTLB4_dark);
            msubTLB4_dark.setBackgroundColor(Color.BLACK);

            mtextView6 = (TextView) findViewById(R.id.textView6);
            mtextView7 = (TextView) findViewById(R.id.textView7);
            mtextView7_dark = (TextView) findViewById(R.id.textView7_dark);//Тема программы
            mtextView2 = (TextView) findViewById(R.id.textView2);//Вопросы контроля

            mtextView7_dark.setTextColor(Color.BLACK);
            mtextView2.setTextColor(Color.BLACK);//Вопросы контроля
            mtextView6.setTextColor(Color.BLACK);
            mtextView7.setTextColor(Color.BLACK);
            mtextView2_pay.setTextColor(Color.BLACK);//Вопросы Счётчик
            mTolText.setTextColor(Color.BLACK);//шапка Настройки

            mButtonOff.setTextColor(Color.BLACK);//Кнопка настроек
            mButtonOff2 = (Button) findViewById(R.id.btnOff2);//Кнопка удалить
            mButtonOff2.setTextColor(Color.BLACK);
            mButton_dark.setTextColor(Color.BLACK);

        }
    }
}
