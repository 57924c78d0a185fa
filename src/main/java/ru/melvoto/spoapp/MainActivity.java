/*
 * Shows the main screen: a list of accreditation entries read from the local SQLite table
 * "accredit". Tapping an entry opens either a download screen or a detail screen, depending on
 * that entry's version field. onCreate wires up the list click, the analytics hits and the header
 * buttons. onResume uses the "count_enter" preference to tell a first launch from a later one: it
 * seeds the database and counters or upgrades the database, applies dark or light colours, then
 * rebuilds the list. Entries are kept in listBuffer as "name±id±ver" strings, which both the
 * adapter and the click handler split on "±".
 */
package ru.melvoto.spoapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {

    private DatabaseHelper databaseHelper;
    private DH2 databaseUpgrader;
    private SQLiteDatabase db;
    private Cursor userCursor;
    private ListView mListView;
    private ArrayList listItems = new ArrayList();
    /**
     * Only its length is used, as a cap of 9999 rows in load_general_main.
     */
    private String[] array = new String[9999];
    private Tracker mTracker;
    private SharedPreferences sPref;
    private SharedPreferences sPref2;
    private SharedPreferences sPref_dark;
    private SharedPreferences sPref_name;
    private SharedPreferences sPref_count_enter;
    private String savedText_dark;
    private SharedPreferences sPref_DB_version;
    /**
     * Starts as this activity; daiFive assigns it again before its button listeners use it.
     */
    private Context context = this;
    /**
     * Stored as a string under "versionDB"/"ver". When the stored value differs from this number,
     * updDB runs the upgrader, so raising it triggers one upgrade on the next launch of an
     * existing install.
     */
    private int version = 8;
    private android.support.v7.app.AlertDialog.Builder ad;
    /**
     * Filled by load_general_main and read by both the adapter and the click handler, so it is
     * null until the first resume has loaded rows.
     */
    private ArrayList<String> listBuffer;
    private ImageButton backButton, UPDButton;
    private String savedText;
    private int savedText_i;
    private TextView mtextView2, mHelloTextView, mTolText;
    private LinearLayout md_theme_main;
    private View mview13, msubTLB, includeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mListView = (ListView) findViewById(R.id.TraList);
        databaseHelper = new DatabaseHelper(getApplicationContext());

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The split yields [name, id, ver] in the order load_general_main joined them; a
                // name containing "±" would shift the fields.
                String[] answ_arr_gen = listBuffer.get(position).split("±");
                sPref_name = getSharedPreferences("namePref_data", MODE_PRIVATE);
                SharedPreferences.Editor eDB = sPref_name.edit();
                // Throws NumberFormatException if the id column is not a plain integer.
                int p_id_int_main = Integer.parseInt(answ_arr_gen[1]);

                // Ids 405, 404, 408 and 409 get fixed titles stored under "data" in
                // "namePref_data", and every other id stores the row's own name. The leading
                // spaces in two titles are part of the stored value.
                if (p_id_int_main == 405) {eDB.putString("data", "Стоматология орт.");}
                else if (p_id_int_main == 404) {eDB.putString("data", "Стоматология проф.");}
                 else if (p_id_int_main == 408) {eDB.putString("data", " Мед. массаж");}
                 else if (p_id_int_main == 409) {eDB.putString("data", " Лаб. диагностика");}
                 else  {eDB.putString("data", "" + answ_arr_gen[0]);}

                // commit writes synchronously, so the title is saved before the next activity is
                // started.
                eDB.commit();
                // A ver of "0" opens download; any other value opens Second. Both receive the row
                // id as the string extra "p_id".
                if (Objects.equals(answ_arr_gen[2], "0")){
                    Intent intent = new Intent(MainActivity.this, download.class);
                    intent.putExtra("p_id", answ_arr_gen[1]);
                    startActivity(intent);
                }
                else {
                    Intent intent = new Intent(MainActivity.this, Second.class);
                    intent.putExtra("p_id", answ_arr_gen[1]);
                    startActivity(intent);
                }
            }
        });

        //метрика

        try {
            // Any exception here, such as the cast failing, is swallowed so the screen still opens
            // without analytics.
            AnalyticsApplication application = (AnalyticsApplication)getApplication();
            mTracker = application.getDefaultTracker();
            mTracker.setScreenName("АККРЕДИТАЦИЯ_СПО - Главная");
            mTracker.enableAdvertisingIdCollection(true);
            mTracker .send(new HitBuilders.ScreenViewBuilder().build());
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("exept_ver")
                    .setAction("ex35")
                    .build());
        }
        catch (Exception ignore) {}

        // The included header holds both buttons and is recoloured by onResume.
        includeView = findViewById(R.id.include21);   //для верхнего меню
        backButton = (ImageButton) includeView.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoSettings();
            }
        });
        UPDButton = (ImageButton) includeView.findViewById(R.id.change);
        UPDButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, pre_exeption.class);
                // pre_exeption receives the integer extra "st" set to 3.
                intent.putExtra("st", 3);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes this activity, but the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onResume() {
        super.onResume();
        //                 подтягиваем "ночной режим"


        sPref = getSharedPreferences("count_enter", MODE_PRIVATE);
        // An empty value means this is the first launch; after that the key holds the launch count
        // as a decimal string.
        savedText = sPref.getString("e_c", "");

        sPref_dark = getSharedPreferences("BTN_OFF_DARK", MODE_PRIVATE);
        savedText_dark = sPref_dark.getString("status", "");


        // First launch: the database is created, the progress dialog is shown, the current version
        // is recorded so updDB will not upgrade on the next launch, the counter defaults 20 and 70
        // are written, and the launch count starts at "1".
        if (savedText.equals("")) {
            databaseHelper.create_db2();
            load();
            sPref_DB_version = getSharedPreferences("versionDB", MODE_PRIVATE);
            SharedPreferences.Editor eDB = sPref_DB_version.edit();
            eDB.putString("ver", version+"");
            eDB.commit();
            install_count_control();
            install_count_suc();
            load_check_enter();

        }
        else {
           // Later launches may upgrade the database first, then count this launch and possibly
           // show the rating dialog.
           updDB();
           load_check_enter2();
      }

        // Only the exact value "1" selects dark colours; a missing ("") or any other value gives
        // the light branch.
        if (savedText_dark.equals("1")) {

            int DARK_BAR = ContextCompat.getColor(context, R.color.DARK_BAR);
            int DARK_BODY = ContextCompat.getColor(context, R.color.DARK_BODY);
            ColorDrawable divcolor = new ColorDrawable(Color.DKGRAY);
            mListView.setDivider(divcolor);
            mListView.setDividerHeight(1);

            mtextView2 = (TextView) findViewById(R.id.textView2);
            mtextView2.setTextColor(Color.WHITE);


            mListView.setBackgroundColor(DARK_BODY);
            md_theme_main = (LinearLayout) findViewById(R.id.d_theme_main);
            md_theme_main.setBackgroundColor(DARK_BODY);
            includeView.setBackgroundColor(DARK_BAR);

            mTolText = (TextView) findViewById(R.id.tol_gen_1);
            mTolText.setTextColor(Color.WHITE);

            mview13 = findViewById(R.id.view13);
            mview13.setBackgroundColor(Color.DKGRAY);
            msubTLB = findViewById(R.id.subTLB);
            msubTLB.setBackgroundColor(Color.BLACK);

            backButton.setImageResource(R.drawable.set1_dark);
            UPDButton.setImageResource(R.drawable.change1);
            
        }
        else {

            int colorPrimary = ContextCompat.getColor(context, R.color.colorPrimary);
            ColorDrawable divcolor = new ColorDrawable(Color.GRAY);
            mListView.setDivider(divcolor);
            mListView.setDividerHeight(1);

            mtextView2 = (TextView) findViewById(R.id.textView2);
            mtextView2.setTextColor(Color.BLACK);

            mListView.setBackgroundColor(colorPrimary);
            md_theme_main = (LinearLayout) findViewById(R.id.d_theme_main);
            md_theme_main.setBackgroundColor(colorPrimary);

            includeView.setBackgroundColor(colorPrimary);

            mTolText = (TextView) findViewById(R.id.tol_gen_1);
            mTolText.setTextColor(Color.BLACK);

            mview13 = findViewById(R.id.view13);
            mview13.setBackgroundColor(Color.GRAY);
            msubTLB = findViewById(R.id.subTLB);
            msubTLB.setBackgroundColor(Color.BLACK);

            backButton.setImageResource(R.drawable.set1);
            UPDButton.setImageResource(R.drawable.change3);

        }




        // The list is rebuilt on every resume, so rows pick up database changes and the current
        // text colour.
        load_general_main();

    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Compares the stored version string with version; a mismatch, including a missing value,
     * opens and closes the upgrader, shows the progress dialog and stores the new version. For
     * example, stored "7" with version 8 runs the upgrade and stores "8"; stored "8" does nothing.
     */
    public void updDB(){

// версию на телефоне узнаём
        sPref_DB_version = getSharedPreferences("versionDB", MODE_PRIVATE);
        String mDBvers = sPref_DB_version.getString("ver","");

     if (!Objects.equals(mDBvers, version + "")){
        databaseUpgrader = new DH2(getApplicationContext());
        // Opening and then closing the helper is the only use made of it here.
        databaseUpgrader.getReadableDatabase();
        databaseUpgrader.close();
        load();
        SharedPreferences.Editor eDB = sPref_DB_version.edit();
        eDB.putString("ver", version+"");
        eDB.commit();
     }


    }
     //возвращение на страничку настроек
    public void GoSettings() {
        Intent intent = new Intent(this, Settings.class);
        // Settings always receives "p_id" as "1" from this screen.
        intent.putExtra("p_id", "1");
        startActivity(intent);
    }
    //Устанавливаем начальный счетчик (20)
    private void install_count_control() {
        // Counters are kept as strings, "20" here and "70" in install_count_suc, and are written
        // only on first launch.
        sPref = getSharedPreferences("MyCountControl",MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString("c_number", "20");
        ed.commit();
    }
    private void install_count_suc() {
        sPref2 = getSharedPreferences("MyCountSuc", MODE_PRIVATE);
        SharedPreferences.Editor ed2 = sPref2.edit();
        ed2.putString("s_number", "70");
        ed2.commit();
    }
    //считаем количество заходов (если не было, то ставим счетчик 1)
    private void load_check_enter() {

        sPref_count_enter = getSharedPreferences("count_enter", MODE_PRIVATE);
        SharedPreferences.Editor ed3 = sPref_count_enter.edit();
        ed3.putString("e_c", "1");
        ed3.commit();
    }
    //если на счетчике 20, то выкинем диалоговое окно с рецензией, в ином случае просто добавляем 1
    private void load_check_enter2() {

       // savedText is non-empty in this branch; a non-numeric value would throw
       // NumberFormatException.
       savedText_i = Integer.parseInt(savedText);

        // Only an exact 20 shows the dialog, and the count is incremented and saved before the
        // dialog appears. For example, reading "20" stores "21", then shows the dialog.
        if (savedText_i == 20)
        {
            savedText_i++;
            sPref_count_enter = getSharedPreferences("count_enter", MODE_PRIVATE);
            SharedPreferences.Editor ed3 = sPref_count_enter.edit();
            ed3.putString("e_c", savedText_i + "");
            ed3.commit();
            daiFive();
        }
        else
        {
            savedText_i++;
            sPref_count_enter = getSharedPreferences("count_enter", MODE_PRIVATE);
            SharedPreferences.Editor ed3 = sPref_count_enter.edit();
            ed3.putString("e_c", savedText_i + "");
            ed3.commit();
        }
    }



    //диалоговое окно с рецензией (по нажатию на кнопку открывается Google Play
    private void daiFive() {

        context = this;
        final String title = "АККРЕДИТАЦИЯ СПО 2019";
        final String message = "Мы будем очень признательны, если Вы оцените наше приложение в GooglePlay. Спасибо!";
        final String button1String = "Оценить";
        final String button2String = "Закрыть";

        // In dark mode the dialog uses the AppCompatAlertDialogStyle theme.
        if (savedText_dark.equals("1")) {
            ad = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);  // тёмная тема
        }
        else {
            ad = new AlertDialog.Builder(context);  // создаем диалог
        }

        ad.setTitle(title);
        ad.setMessage(message);
        ad.setPositiveButton(button1String, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {

                // The market: scheme is used when the Play Store package is installed; otherwise
                // the web URL is used. Either way the app's package name is appended.
                String link = "market://details?id=";      //открываем Google Play app
                try {
                    context.getPackageManager().getPackageInfo("com.android.vending", 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    link = "https://play.google.com/store/apps/details?id=";     // без app - обычный Google Play
                }
// and open the application on the Play Store using their provided links
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link + context.getPackageName())));
            }
        });
        ad.setNegativeButton(button2String, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                // Close lowers the count by 19, so a stored 21 becomes 2 and the dialog is offered
                // again when a later launch reads 20. Rate or cancel leave 21, after which the
                // count only grows past 20 and the dialog does not return.
                savedText_i = savedText_i - 19;
                sPref_count_enter = getSharedPreferences("count_enter", MODE_PRIVATE);
                SharedPreferences.Editor ed3 = sPref_count_enter.edit();
                ed3.putString("e_c", savedText_i + "");
                ed3.commit();
            }
        });
        ad.setCancelable(true);
        // Cancelling does nothing, so the stored count stays at 21.
        ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });
        ad.show();
    }

    //показываем диалоговое окно с индикацией обновления
    public void load() {

        // The dialog blocks the screen and cannot be cancelled by the user. It is dismissed only
        // by the timer below, not when any database work finishes.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Обновление данных...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Выполнить операцию через 5 сек
                dialog.dismiss();
                // The timer runs one task and is then cancelled to end its thread.
                timer.cancel();
            }
        }, 5000L);
    }

   //наполнение списка (в SQLlite _id<410)
    private void load_general_main() {
       // a_id 4 and _id<410 select this screen's rows, newest ver first. Column 0 is read as the
       // id, 3 as the name and 4 as ver.
       int a_id_db = 4;
       db = databaseHelper.open();
       userCursor = db.rawQuery("select * from accredit where a_id=" + a_id_db + " AND _id<410 ORDER BY ver DESC" , null);
       int counter = 0;
       // This local list shadows the field of the same name; listBuffer ends up pointing at it.
       ArrayList listItems = new ArrayList();
       while (userCursor.moveToNext()) {
           String   name = userCursor.getString(3);
           String p_id_db = userCursor.getString(0);
           String  ver_db = userCursor.getString(4);
           // Rows past 9999 are skipped, but the loop still reads them.
           if (counter < array.length) {
               listItems.add(name + "±" + p_id_db + "±" + ver_db);
               counter++;
           }
           // Set inside the loop, so an empty result leaves listBuffer with its previous value.
           listBuffer = listItems;
       }
       userCursor.close();
       db.close();
       CustomAdapter2 customAdapter = new CustomAdapter2();
       mListView.setAdapter(customAdapter);
   }

   /**
    * Reads listBuffer directly. getItem and getItemId return placeholders, so the click handler
    * works from the position instead.
    */
   class CustomAdapter2 extends BaseAdapter{
       public int getCount() {
           return listBuffer.size();
       }
       @Override
       public Object getItem(int i) {
           return null;
       }
       @Override
       public long getItemId(int i) {
           return 0;
       }
       @Override
       public View getView(int i, View view, ViewGroup viewGroup) {
           // A new row is inflated for every call, and the recycled view passed in is not reused.
           view = getLayoutInflater().inflate(R.layout.row_vp_main, null);

           mHelloTextView = (TextView) view.findViewById(R.id.textView5);

           // Dark mode turns the text white; light mode keeps the layout's own colour.
           if (savedText_dark.equals("1")) {
               mHelloTextView.setTextColor(Color.WHITE);
           }

           String[] answ_arr_gen = listBuffer.get(i).split("±");
           mHelloTextView.setText(answ_arr_gen[0]);
           return view;
       }
   }
}
