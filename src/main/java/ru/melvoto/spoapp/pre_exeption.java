/*
 * Shows a list whose meaning and click action depend on the integer "st" extra: 1 excludes
 * questions, 2 and 4 download tasks or tests for a specialty, and 3 (or any other value) picks an
 * accreditation type. onCreate sets titles, restores the saved accreditation choice and applies
 * the theme, then strt fills listItems with "±"-joined records, either three fixed entries or rows
 * of the accredit table, which CustomAdapter2 draws from listBuffer. A click splits the chosen
 * record into the shared answ_arr_gen field, saves a display name and then opens the next screen,
 * stores the accreditation choice, or shows alert123, which reads that same field.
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
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Objects;

public class pre_exeption extends Activity {

    TextView mTolText, mtextView2;
    /**
     * Mode taken from the "st" extra; it picks the titles, the list source, the row layout and the
     * click action.
     */
    int st_upd;
    String user;
    DatabaseHelper databaseHelper;
    SQLiteDatabase db;
    Cursor userCursor;
    private TextView mHelloTextView;
    ArrayList listItems = new ArrayList();
    String[] array = new String[9999];
    Context context = this;
    String p_id;

    private SharedPreferences sPref_dark;
    private SharedPreferences sPref_name;
    String savedText_dark, savedText;
    int dark_theme = 1;
    private ListView mListView;
    private ConstraintLayout mpre_ex_id;
    private View mview13, msubTLB;
    /**
     * Points at the same list object as listItems, so both names see every record added.
     */
    ArrayList<String> listBuffer;
    /**
     * Fields of the last clicked record, kept as a field because alert123's dialog callback reads
     * them after onItemClick returns.
     */
    String[] answ_arr_gen;
    /**
     * One-based index of the chosen accreditation row; 0 means nothing chosen yet, so no row gets
     * the marker.
     */
    private int acc_int = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_exeption);

        // getExtras() must not be null here; a missing "st" key gives 0, which shows the
        // accreditation titles but sends clicks to alert123.
        st_upd = getIntent().getExtras().getInt("st");

        mListView = (ListView) findViewById(R.id.TraList);

        databaseHelper = new DatabaseHelper(getApplicationContext());

        mTolText = (TextView) findViewById(R.id.tol);
        mtextView2 = (TextView) findViewById(R.id.textView2);


        if (st_upd == 1) {
            mTolText.setText("Исключение вопросов");
        } else if (st_upd == 2){
            mtextView2.setTextSize(18);
            mTolText.setText("Обновление задач");
            mtextView2.setText("Выберите специальность");
        } else if (st_upd == 4) {
            mtextView2.setTextSize(18);
            mTolText.setText("Обновление тестов");
            mtextView2.setText("Выберите специальность");
        } else {
            mtextView2.setTextSize(18);
            mTolText.setText("АККРЕДИТАЦИЯ");
            mtextView2.setText("Выберите аккредитацию");
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Records have the layout name±id±ver±first±last, e.g. "Name±12±3±5±40" gives [1]
                // = "12".
                String answers_gen = listBuffer.get(position);
                answ_arr_gen = answers_gen.split("±");
                sPref_name = getSharedPreferences("namePref_data", MODE_PRIVATE);
                SharedPreferences.Editor eDB = sPref_name.edit();
                // In mode 3 every fixed record has "1" at index 1, so the else branch stores the
                // row's own text.
                int p_id_int_main = Integer.parseInt(answ_arr_gen[1]);
                if (p_id_int_main == 405) {
                    eDB.putString("data", "Стоматология орт.");
                } else if (p_id_int_main == 404) {
                    eDB.putString("data", "Стоматология проф.");
                } else if (p_id_int_main == 408) {
                    eDB.putString("data", " Мед. массаж");
                } else if (p_id_int_main == 409) {
                    eDB.putString("data", " Лаб. диагностика");
                } else {
                    eDB.putString("data", ""+answ_arr_gen[0]);
                }
                // commit writes synchronously, so the name is saved before the next screen starts.
                eDB.commit();

                if (st_upd == 2) {
                    Intent intent = new Intent(pre_exeption.this, download_sz.class);
                    intent.putExtra("p_id", "" + answ_arr_gen[1]);
                    startActivity(intent);
                } else if (st_upd == 4) {
                    Intent intent = new Intent(pre_exeption.this, download.class);
                    intent.putExtra("p_id", "" + answ_arr_gen[1]);
                    startActivity(intent);
                }  else if (st_upd == 3) {


                    // Position 1 (the second row) is stored as "2", so position 0 still differs
                    // from the "nothing chosen" value 0.
                    acc_int = position + 1;


                    SharedPreferences sPref_acc_status;
                    sPref_acc_status = getSharedPreferences("ACC_STATUS", MODE_PRIVATE);
                    SharedPreferences.Editor ed = sPref_acc_status.edit();
                    ed.putString("status", ""+acc_int);
                    ed.commit();

                    // A fresh adapter redraws the rows so the marker moves to the new choice
                    // before the screen closes.
                    CustomAdapter2 customAdapter = new CustomAdapter2();
                    mListView.setAdapter(customAdapter);
                    onBackPressed();
                }
                else {
                    // Reached for mode 1 and for any mode other than 2, 3 and 4.
                    alert123();
                }
            }
        });

        View includeView = findViewById(R.id.include2);
        ImageButton backButton = (ImageButton) includeView.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (st_upd == 3) {
            SharedPreferences sPref_acc_status = getSharedPreferences("ACC_STATUS", MODE_PRIVATE);


            String sPref_acc_status_string = sPref_acc_status.getString("status", "");


            // No stored choice means none was ever made, so the back button is hidden and the user
            // must pick a row, which saves a status and leaves.
            if (Objects.equals(sPref_acc_status_string, "")) {
                acc_int = 0;
                backButton.setVisibility(ImageButton.INVISIBLE);
            } else {
                acc_int = Integer.parseInt(sPref_acc_status_string);
            }


        }


        //Тема
        sPref_dark = getSharedPreferences("BTN_OFF_DARK", MODE_PRIVATE);
        savedText_dark = sPref_dark.getString("status", "");

        // Dark colors apply only when the stored status is exactly "1"; any other value, including
        // empty, keeps the light dividers.
        if (savedText_dark.equals("1")) {

            int DARK_BAR = ContextCompat.getColor(context, R.color.DARK_BAR);
            int DARK_BODY = ContextCompat.getColor(context, R.color.DARK_BODY);
            mpre_ex_id = (ConstraintLayout) findViewById(R.id.pre_ex_id);
            mpre_ex_id.setBackgroundColor(DARK_BODY);
            includeView.setBackgroundColor(DARK_BAR);
            mTolText.setTextColor(Color.WHITE);
            mtextView2.setTextColor(Color.WHITE);
            mview13 = findViewById(R.id.view13);
            mview13.setBackgroundColor(Color.DKGRAY);

            msubTLB = findViewById(R.id.subTLB);
            msubTLB.setBackgroundColor(Color.BLACK);

            ColorDrawable divcolor = new ColorDrawable(Color.DKGRAY);
            mListView.setDivider(divcolor);
            mListView.setDividerHeight(1);
        } else {
            ColorDrawable divcolor = new ColorDrawable(Color.GRAY);
            mListView.setDivider(divcolor);
            mListView.setDividerHeight(1);
        }



        strt();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fills listItems once per onCreate, points listBuffer at it and attaches the adapter;
     * listBuffer must be set before that adapter counts rows.
     */
    private void strt() {

        if (st_upd == 3) {

            // The filler "1" fields keep the five-field layout, so split indices 1 to 4 exist for
            // these rows too.
            listItems.add("Первичная (для студентов выпускников и поступающих в ординатуру)"+"±"+"1"+"±"+"1"+"±"+"1"+"±"+"1");
            listItems.add("Первичная специализированная (для выпускников ординатуры, курсантов переподготовки)"+"±"+"1"+"±"+"1"+"±"+"1"+"±"+"1");
            listItems.add("Периодическая (для подтверждения у врачей со стажем)"+"±"+"1"+"±"+"1"+"±"+"1"+"±"+"1");

            listBuffer = listItems;

        } else {
            db = databaseHelper.open();
            // Reads column 0 as the id, 3 as the name, 4 as ver and 5 and 6 as the range fields;
            // only rows with a_id 4 and a positive ver are listed.
            userCursor = db.rawQuery("select * from accredit where a_id=4 AND ver>0", null);
            int counter = 0;
            while (userCursor.moveToNext()) {

                //Обязательные
                String name = userCursor.getString(3);
                String p_id_db = userCursor.getString(0);
                String ver_db = userCursor.getString(4);
                String f_vp_db = userCursor.getString(5);
                String l_vp_db = userCursor.getString(6);


                // Adds at most array.length (9999) rows; later rows are read but skipped.
                if (counter < array.length) {

                    listItems.add(name+"±"+p_id_db+"±"+ver_db+"±"+f_vp_db+"±"+l_vp_db);
                    counter++;
                }
                listBuffer = listItems;
            }
            // an empty result still needs a list for the adapter
            listBuffer = listItems;
            db.close();
            userCursor.close();
        }

        CustomAdapter2 customAdapter = new CustomAdapter2();
        mListView.setAdapter(customAdapter);

    }

    /**
     * Offers two ways to exclude questions for the record in answ_arr_gen, which onItemClick must
     * have set before this is called.
     */
    private void alert123() {
        // массив данных
        CharSequence [] items = {"Отметить самостоятельно", "Обновить с сервера"};
        AlertDialog.Builder builder;
        //Тема
        if (savedText_dark.equals("1")) {
            // A dark-styled dialog is built when the dark theme is on; otherwise the default style
            // is used.
            builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        }  else {
            builder = new AlertDialog.Builder(context);
        }

        builder.setTitle("Исключение вопросов");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {


                if (item == 0) {
                    Intent intent = new Intent(pre_exeption.this, exeptionQuests.class);
                    // Sends the id and the range fields joined by "|", e.g. fields 12, 5 and 40
                    // give "12|5|40".
                    intent.putExtra("p_id", ""+answ_arr_gen[1]+ "|" +answ_arr_gen[3]+ "|" +answ_arr_gen[4]);
                    startActivity(intent);
                }
                else {
                    Intent intent = new Intent(pre_exeption.this, upd_exeption.class);
                    // The server option sends only the id.
                    intent.putExtra("p_id", "" + answ_arr_gen[1]);
                    startActivity(intent);
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Draws one row per listBuffer record; getItem and getItemId return fixed values because the
     * click handler reads listBuffer by position.
     */
    class CustomAdapter2 extends BaseAdapter {
        @Override
        public int getCount() {
            return listBuffer.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View rowView;
            // Mode 3 uses the row layout with the marker image and larger text; other modes use
            // the plain row layout.
            if (st_upd == 3) {

                rowView = getLayoutInflater().inflate(R.layout.row_vp, null);
                // mHelloTextView is overwritten for every row drawn, so it holds the last row's
                // text view.
                mHelloTextView = (TextView) rowView.findViewById(R.id.textView5);
                mHelloTextView.setTextSize(18);



                // With acc_int 2, only the row at position 1 gets the marker image.
                if (acc_int == position+1) {
                    ImageView btnSuc = (ImageView) rowView.findViewById(R.id.btnSuc);
                    btnSuc.setImageResource(R.drawable.suconnot);
                }


            } else {

                rowView = getLayoutInflater().inflate(R.layout.row_vp_main, null);
                mHelloTextView = (TextView) rowView.findViewById(R.id.textView5);
            }




            //Тема
            if (savedText_dark.equals("1")) {
                mHelloTextView.setTextColor(Color.WHITE);
            }

            // разбиваем строку massiv
            String[] answ_arr_gen = listBuffer.get(position).split("±");
            // Mode 3 text goes through Html.fromHtml, so markup in those labels is rendered;
            // database names are shown as plain text.
            if (st_upd == 3) {

                mHelloTextView.setText(Html.fromHtml(answ_arr_gen[0]));

            } else {
                mHelloTextView.setText(answ_arr_gen[0]);
            }
            return rowView;
        }
    }

}
