/*
 * Lists the questions of one block that the user has on record as errors, each with its four
 * answers, a favorite star and a search box that filters and highlights matches. onCreate splits
 * the intent extra into block id, question range and title, sets up search and the dark or light
 * theme, then starts SL_DB, which runs Select_DB off the UI thread: selFav_4 reads the error ids
 * and sizes list_arr, selFavF2 reads the favorite ids, and question rows whose ids are errors are
 * stored as "id##text~answers". The adapter is attached and search enabled only after that load.
 * CustomAdapter2 draws whatever listBuffer holds; every search path (empty query, the CatTask
 * background filter at three characters, searchItem for longer queries) replaces listBuffer and
 * notifies the adapter, while SQ drives both filtering and highlighting.
 */
package ru.melvoto.spoapp;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public class TreningErrorQuest extends Activity {

    private TextView mHelloTextView;
    private TextView mTolText;
    private ListView mListView;
    private Button mHelloButton;
    private Button mAnswButton;
    private Button mAnsw3;
    private Button mAnsw4;
    private ProgressBar pg3;
    private EditText editText;
    private ConstraintLayout miio9;
    private View msubTLB;
    private ImageView IMG;
    private SQLiteDatabase db;
    private SQLiteDatabase db2;
    private DatabaseHelper databaseHelper;
    private DH2 dh2;
    private Cursor userCursor;
    private Cursor userDH2;
    /**
     * FQ and LQ bound, inclusively through SQL BETWEEN, the question ids whose error and favorite
     * rows are read.
     */
    private String p_id, FQ, LQ, tid, BAR_titleQ;
    /**
     * full_massive_3_4 caches the list filtered by query_3_4 and is the base that longer queries
     * are filtered from; datakey holds the split intent extra.
     */
    private String[] full_massive_3_4, datakey;
    /**
     * last_enter2 is the current query length and last_enter3 the length at the previous text
     * change.
     */
    private int p_id_int, last_enter2, last_enter3;
    private CustomAdapter2 customAdapter = new CustomAdapter2();
    /**
     * Current lowercased search text, where "" means no filter; getView highlights it and CatTask
     * compares against it to drop stale results.
     */
    private String SQ = "";
    // The query full_massive_3_4 was filtered by; "" when it holds the full list.
    private String query_3_4;
    /**
     * listItems2 is the working copy that searchItem removes non-matching rows from.
     */
    private ArrayList<String> listItems;
    private ArrayList<String> listItems2;
    /**
     * The rows CustomAdapter2 shows; each search path replaces it and then calls
     * notifyDataSetChanged.
     */
    private ArrayList<String> listBuffer = new ArrayList<>();

    private SharedPreferences sPref_dark;
    private String savedText_dark;
    /**
     * Id lists with a '|' before each id, e.g. "|5|12": favorites in favorits_s, errors in
     * favorits_e.
     */
    private String favorits_s = "", favorits_e = "";
    /**
     * Every loaded row as id##text~answers; selFav_4 sizes it and Select_DB fills and trims it.
     */
    private String[] list_arr = new String[0];
    private Tracker mTracker;

    private Context context = this;
    private int dark_theme = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_quest);
        mListView = (ListView) findViewById(R.id.TraList);
        // connect to DB
        databaseHelper = new DatabaseHelper(getApplicationContext());
        mHelloButton = (Button) findViewById(R.id.buttonHello);

        // get values
        p_id = getIntent().getExtras().getString("p_id");
        // The extra must hold five '|'-separated fields; fewer throw here, and a non-numeric FQ,
        // LQ or p_id throws NumberFormatException below.
        datakey = p_id.split("\\|");
        p_id = datakey[0];
        FQ = datakey[1];
        LQ = datakey[2];
        BAR_titleQ = datakey[3];
        tid = datakey[4];

        int FQ_int = Integer.parseInt(FQ);
        int LQ_int = Integer.parseInt(LQ);
        final int rangeSize = LQ_int - FQ_int + 1;

        // The list stays hidden until SL_DB has loaded the rows and attached the adapter.
        mListView.setVisibility(View.INVISIBLE);
        listBuffer.add("## ~@ |? |? |? |");

        pg3 = (ProgressBar) findViewById(R.id.progressBar3);

        p_id_int = Integer.parseInt(p_id);

        // find and set search
        editText = (EditText) findViewById(R.id.txtsearch);
        // Enabled again in SL_DB.onPostExecute, so the user cannot filter before list_arr is
        // loaded.
        editText.setEnabled(false);

        mTolText = (TextView) findViewById(R.id.tol5);
        mTolText.setText("Ошибки\n" + BAR_titleQ);

        dh2 = new DH2(getApplicationContext());
        dh2.create_db();
        // Touching the list hides the soft keyboard; returning false lets the list still handle
        // the touch and scroll.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                return false;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Rebuilt from list_arr on every change, so each path below can start from the
                // full loaded list.
                listItems = new ArrayList<>(Arrays.asList(list_arr));
                // An empty query restores the full loaded list and clears SQ, so a filter task
                // still running for the old query shows nothing.
                if (s.toString().equals("")) {
                    SQ = "";
                    listBuffer = listItems;
                    customAdapter.notifyDataSetChanged();
                } else {
                    SQ = s.toString();
                    SQ = SQ.toLowerCase();
                    // One- and two-character queries match none of the branches below and leave
                    // the shown list as it is.
                    last_enter2 = SQ.length();
                    if (last_enter2 >= 3) {
                        if (last_enter2 == 3) {
                            // last_enter3 is the previous query length. Dropping from 4 to 3
                            // characters reuses the cached three-character result, if it was made
                            // for this query, instead of refiltering the whole list.
                            if ((last_enter3 - 1) == last_enter2 && SQ.equals(query_3_4)) {
                                listBuffer = new ArrayList<>(Arrays.asList(full_massive_3_4));
                                customAdapter.notifyDataSetChanged();
                            } else {
                                // Trace: typing "кро" starts CatTask, whose result becomes the
                                // cache with query_3_4 "кро"; "кров" then filters a copy of that
                                // cache; deleting back to "кро" reuses the cache without a new
                                // task.
                                CatTask catTask = new CatTask();
                                catTask.execute();
                            }
                        } else if (last_enter2 > 3) {
                            // Without a cached result for this query's first three characters
                            // (pasted text, or typed before the task finished) the full list is
                            // cached and filtered.
                            if (full_massive_3_4 != null && SQ.startsWith(query_3_4)) {
                                listItems2 = new ArrayList<>(Arrays.asList(full_massive_3_4));
                            } else {
                                full_massive_3_4 = listItems.toArray(new String[listItems.size()]);
                                // With query_3_4 "" every later query passes the startsWith check,
                                // so the full list stays the base until a three-character CatTask
                                // result replaces it.
                                query_3_4 = "";
                                listItems2 = listItems;
                            }
                            searchItem();
                        }
                    }
                }

                // Recorded after every change, the empty query included, for the four-to-three
                // check above.
                last_enter3 = last_enter2;

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Any failure while setting up the tracker, the cast included, is caught and ignored so
        // the screen still opens.
        try {
            //set Google Analytics
            AnalyticsApplication application = (AnalyticsApplication) getApplication();
            mTracker = application.getDefaultTracker();
            mTracker.setScreenName("ОШ-БЛОК-ВОПР_СПО - " + p_id);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
        }

        // BAR + BACK
        final View includeView = findViewById(R.id.include5);
        final ImageButton backButton = (ImageButton) includeView.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // dark mode
        sPref_dark = getSharedPreferences("BTN_OFF_DARK", MODE_PRIVATE);
        savedText_dark = sPref_dark.getString("status", "");
        if (savedText_dark.equals("1")) {

            int DARK_BAR = ContextCompat.getColor(context, R.color.DARK_BAR);
            int DARK_BODY = ContextCompat.getColor(context, R.color.DARK_BODY);
            int DARK_SEARCH = ContextCompat.getColor(context, R.color.DARK_SEARCH);

            // TOOL BAR
            includeView.setBackgroundColor(DARK_BAR);
            mTolText.setTextColor(Color.WHITE);
            // ListView
            mListView.setBackgroundColor(DARK_BODY);
            // Search
            editText.setBackgroundColor(DARK_SEARCH);
            editText.setTextColor(Color.WHITE);

            // background
            miio9 = (ConstraintLayout) findViewById(R.id.iio9);
            miio9.setBackgroundColor(DARK_BODY);
            // underLine color
            msubTLB = findViewById(R.id.subTLB);
            msubTLB.setBackgroundColor(Color.BLACK);

            // LINE SEPARATOR
            ColorDrawable divcolor = new ColorDrawable(Color.BLACK);
            mListView.setDivider(divcolor);
            mListView.setDividerHeight(1);

        } else {
            // margin top
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) editText.getLayoutParams();
            // Light theme only: a 20 px top margin on the search box.
            params.setMargins(0, 20, 0, 0);
            editText.setLayoutParams(params);
        }

        // load questions from DB
        SL_DB selDB = new SL_DB();
        // Loads rows off the UI thread; SL_DB.onPostExecute then shows the list.
        selDB.execute();

    }

    /**
     * Runs on the UI thread with listItems2 holding either a copy of full_massive_3_4 or the full
     * list. It walks full_massive_3_4 rather than listItems2, so removing from listItems2 inside
     * the loop is allowed; each remove drops the first equal string. Rows are lowercased before
     * matching because SQ is already lowercase.
     */
    public void searchItem() {
        for (String item : full_massive_3_4) {
            if (!item.toLowerCase().contains(SQ)) {
                listItems2.remove(item);
            }
        }
        listBuffer = listItems2;
        customAdapter.notifyDataSetChanged();

    }

    /**
     * Public View handler that reruns CatTask for the current SQ; with SQ "" every row matches, so
     * the full list becomes the cache with query_3_4 "".
     */
    public void onClick(View view) {
        CatTask catTask = new CatTask();
        catTask.execute();
    }

    // задаем БАРу на экране вернуть - свойства
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home item closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs on SL_DB's background thread. selFav_4 must come first because it builds favorits_e and
     * sizes list_arr, both of which the loop below needs.
     */
    private void Select_DB() {

        selFav_4();
        selFavF2();

        // делаем Запрос
        db = databaseHelper.open();
        int counter = 0;
        // Reads every question of the block, using column 0 as id, 3 as type, 4 as text and 5 as
        // answers. The FQ..LQ range is kept only through the favorits_e check below, since
        // favorits_e holds ids from that range.
        userCursor = db.rawQuery("select * from quests where p_id=?", new String[]{String.valueOf(p_id_int)});
        while (userCursor.moveToNext()) {
            String note, answ;

            // type 7: excluded question
            if (Objects.equals(userCursor.getString(3), "7"))
                note = userCursor.getString(4).toLowerCase() + "\n(вопрос исключен)";
                // type 2: question with picture
            else if (Objects.equals(userCursor.getString(3), "2"))
                note = "p" + userCursor.getString(0) + "§" + userCursor.getString(4).toLowerCase();
                //other
            else
                note = userCursor.getString(4).toLowerCase();

            // Example: id 101 of type 2 becomes "101##p101§text"; the "~" and answers are added
            // when stored in list_arr.
            note = userCursor.getString(0) + "##" + note;

            //fix текст 103148
            if (Objects.equals(userCursor.getString(0), "103148"))
                answ = "@ появлению белка р24 в крови |? коэффициенту CD4/CD8 |? лимфоцитозу в клиническом анализе крови |? обнаружению атипичных мононуклеаров в крови";
            else
                answ = userCursor.getString(5);

            // Only questions whose id stands between '|' separators in favorits_e are kept, and the
            // rows found are capped by the 9999-slot array.
            if (counter < array.length) {
                if (("|" + favorits_e + "|").contains("|" + userCursor.getString(0) + "|")) {
                    array[counter] = new String(note);
                    // list_arr gets text plus answers for display and search; array gets the text
                    // alone.
                    list_arr[counter] = new String(note + "~" + answ);
                    counter = counter + 1;
                }
            }
        }

        // Error rows without a question leave no empty slot.
        list_arr = Arrays.copyOf(list_arr, counter);
        // The shown list starts as the full list.
        listItems = new ArrayList<>(Arrays.asList(list_arr));
        listBuffer = listItems;
        userCursor.close();
        db.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Filled in step with list_arr by Select_DB; its length caps how many rows are kept.
     */
    private String[] array = new String[9999];

    /**
     * Appends "|" and the _id of each fav row of this block in FQ..LQ to favorits_s, which getView
     * reads to draw the stars.
     */
    public void selFavF2() {
        int counter = 0;
        db2 = dh2.open();
        // favorites
        userDH2 = db2.rawQuery("SELECT * FROM fav WHERE (_id BETWEEN " + FQ + " AND " + LQ + ") AND p_id IN (" + p_id + ")", null);
        while (userDH2.moveToNext()) {
            favorits_s = favorits_s + "|" + userDH2.getString(0);
            counter += 1;
        }
        userDH2.close();
        db2.close();
    }

    /**
     * Same query shape on err_progress: appends each _id to favorits_e and counts the rows.
     */
    public void selFav_4() {
        int counter = 0;
        db2 = dh2.open();
        // errors
        userDH2 = db2.rawQuery("SELECT * FROM err_progress WHERE (_id BETWEEN " + FQ + " AND " + LQ + ") AND p_id IN (" + p_id + ")", null);
        while (userDH2.moveToNext()) {
            favorits_e = favorits_e + "|" + userDH2.getString(0);
            counter += 1;
        }

        // list_arr gets one slot per error row in the range, and Select_DB trims it to the rows
        // found. With no error rows the list is empty.
        list_arr = new String[counter];

        userDH2.close();
        db2.close();
    }


    /**
     * Runs Select_DB on a background thread, then on the UI thread attaches the adapter, shows the
     * list, hides the progress bar and enables search.
     */
    class SL_DB extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Select_DB();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mListView.setAdapter(customAdapter);
            mListView.setVisibility(View.VISIBLE);
            pg3.setVisibility(View.INVISIBLE);
            // make Search Enabled
            editText.setEnabled(true);
        }
    }

    /**
     * Shows listBuffer; getItem and getItemId return placeholders, so rows are addressed only by
     * position.
     */
    class CustomAdapter2 extends BaseAdapter {

        @Override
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
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on every call, so styling set for an earlier row does not
            // carry over; that is why bold and green are only set for correct answers and never
            // cleared.
            view = getLayoutInflater().inflate(R.layout.row, null);
            mHelloTextView = (TextView) view.findViewById(R.id.textView5);
            if (savedText_dark.equals("1")) {
                mHelloTextView.setTextColor(Color.WHITE);
            }
            IMG = (ImageView) view.findViewById(R.id.ImageBTN);

            // The part before "##" is the id and the rest is text~answers.
            final String id_st = listBuffer.get(i);
            final String id_st_arr[] = id_st.split("##");


            // stars
            final ImageButton btnFStar = (ImageButton) view.findViewById(R.id.star);
            // The star is on when the row id stands between '|' separators in favorits_s.
            if (("|" + favorits_s + "|").contains("|" + id_st_arr[0] + "|")) {

                btnFStar.setImageResource(R.drawable.starony);
                btnFStar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // удалить
                        db2 = dh2.open();
                        //CUT IT
                        favorits_s = favorits_s.replaceFirst("\\|" + id_st_arr[0] + "(?=\\||$)", "");
                        if (savedText_dark.equals("1")) {
                            btnFStar.setImageResource(R.drawable.staroff_dark);
                        } else {
                            btnFStar.setImageResource(R.drawable.staroff);
                        }

                        db2.delete("fav", "_id = ?", new String[]{String.valueOf(id_st_arr[0])});
                        db2.close();
                        // Rebinding the rows gives this star the add listener; until then the
                        // button keeps its remove listener.
                        customAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                if (savedText_dark.equals("1")) {
                    btnFStar.setImageResource(R.drawable.staroff_dark);
                } else {
                    btnFStar.setImageResource(R.drawable.staroff);
                }
                btnFStar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Add fav
                        // добавить + записать в ПЕРЕМЕННЫЕ
                        favorits_s = favorits_s + "|" + id_st_arr[0];
                        db2 = dh2.open();
                        // рисуем
                        btnFStar.setImageResource(R.drawable.starony);
                        // SQL-добавляем
                        ContentValues cv = new ContentValues();
                        cv.put("_id", id_st_arr[0]);
                        cv.put("p_id", p_id);
                        cv.put("st", 1);
                        db2.insert("fav", null, cv);
                        db2.close();
                        // Rebinding gives this star the remove listener.
                        customAdapter.notifyDataSetChanged();
                    }
                });
            }

            // * если вопрос - картинка
            String answers_gen = id_st_arr[1];
            String answ_arr_gen[] = answers_gen.split("~");
            // вопрос с картинкой - отрисовываем тогда
            final int last_enter = SQ.length();
            String outFileName2;
            int fillColor3 = Color.parseColor("#e77408");
            if (answ_arr_gen[0].contains("§")) {
                String answ_arr_gen_img[] = answ_arr_gen[0].split("§");
                if ((answ_arr_gen_img[1]).contains(SQ)) {
                    // The text was lowercased in Select_DB, so the index found in it marks the
                    // same place in the upper-cased copy; e.g. "анемия" with SQ "мия" colors
                    // characters 3 to 6.
                    int one_enter_string = answ_arr_gen_img[1].indexOf(SQ);
                    int last_enter1 = last_enter + one_enter_string;
                    SpannableString ss = new SpannableString(answ_arr_gen_img[1].toUpperCase());
                    ss.setSpan(new ForegroundColorSpan(fillColor3), one_enter_string, last_enter1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    mHelloTextView.setText(ss);
                } else {
                    mHelloTextView.setText(answ_arr_gen_img[1].toUpperCase());
                }
                // The file name is the "p"+id prefix that Select_DB wrote before '§'.
                outFileName2 = context.getFilesDir().getPath() + answ_arr_gen_img[0] + ".png";

                // отображает фото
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
                // Image rows get a 500 px image; rows without one get height 0 below, which hides
                // the view.
                IMG.getLayoutParams().height = 500;
                IMG.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                if (answ_arr_gen[0].contains(SQ)) {

                    int one_enter_string = answ_arr_gen[0].indexOf(SQ);
                    int last_enter1 = last_enter + one_enter_string;
                    SpannableString ss = new SpannableString(answ_arr_gen[0].toUpperCase());
                    ss.setSpan(new ForegroundColorSpan(fillColor3), one_enter_string, last_enter1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    mHelloTextView.setText(ss);
                } else {
                    mHelloTextView.setText(answ_arr_gen[0].toUpperCase());
                }
                IMG.setImageResource(R.drawable.p1);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) IMG.getLayoutParams();
                int MyHeight = 0;
                params.height = MyHeight;
                IMG.setLayoutParams(params);
            }

            mAnswButton = (Button) view.findViewById(R.id.button3);
            mHelloButton = (Button) view.findViewById(R.id.buttonHello);
            mAnsw3 = (Button) view.findViewById(R.id.answBut3);
            mAnsw4 = (Button) view.findViewById(R.id.answBut4);

            if (savedText_dark.equals("1")) {
                mAnswButton.setTextColor(Color.WHITE);
                mHelloButton.setTextColor(Color.WHITE);
                mAnsw3.setTextColor(Color.WHITE);
                mAnsw4.setTextColor(Color.WHITE);
            }

            // отрисовываем кнопки плюсом / минусом
            String answers = answ_arr_gen[1];
            // Expects at least four '|'-separated answers, each led by a marker character with '@'
            // marking a correct one; fewer parts or an empty part throw when read below.
            String answ_arr[] = answers.split("\\|");

            // проверка на @ (+)
            char result1 = answ_arr[0].charAt(0);
            char result2 = answ_arr[1].charAt(0);
            char result3 = answ_arr[2].charAt(0);
            char result4 = answ_arr[3].charAt(0);

            int LS = answ_arr[0].length();
            // Drops the marker character and keeps the rest of each answer.
            answ_arr[0] = answ_arr[0].substring(1, LS);
            LS = answ_arr[1].length();
            answ_arr[1] = answ_arr[1].substring(1, LS);
            LS = answ_arr[2].length();
            answ_arr[2] = answ_arr[2].substring(1, LS);
            LS = answ_arr[3].length();
            answ_arr[3] = answ_arr[3].substring(1, LS);

            // проверка на @ (+) и сверка = А
            if (answ_arr[0].toLowerCase().contains(SQ)) {
                int last_enter1 = SQ.length();
                int one_enter_string = answ_arr[0].toLowerCase().indexOf(SQ);
                last_enter1 = last_enter1 + one_enter_string;
                SpannableString ss = new SpannableString("А. " + answ_arr[0]);
                int plus_A = 3;
                // @
                if (result1 == '@') {
                    ss = new SpannableString("+ А. " + answ_arr[0]);
                    mHelloButton.setTypeface(Typeface.DEFAULT_BOLD);
                    if (savedText_dark.equals("1")) {
                        mHelloButton.setTextColor(Color.parseColor("#30BE41"));
                    } else {
                        mHelloButton.setTextColor(Color.parseColor("#007d0c"));
                    }

                    plus_A = 5;
                }
                // Example: correct answer " белка" with SQ "бел" gives indexOf 1, so the span runs
                // 6 to 9 in "+ А.  белка", covering "бел".
                ss.setSpan(new ForegroundColorSpan(fillColor3), one_enter_string + plus_A, last_enter1 + plus_A, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                mHelloButton.setText(ss);

            } else {
                if (result1 == '@') {
                    mHelloButton.setText("+ А. " + answ_arr[0]);
                    mHelloButton.setTypeface(Typeface.DEFAULT_BOLD);

                    if (savedText_dark.equals("1")) {
                        mHelloButton.setTextColor(Color.parseColor("#30BE41"));
                    } else {
                        mHelloButton.setTextColor(Color.parseColor("#007d0c"));
                    }
                } else {
                    mHelloButton.setText("А. " + answ_arr[0]);
                }

            }

            // проверка на @ (+) и сверка = Б
            if (answ_arr[1].toLowerCase().contains(SQ)) {
                int last_enter1 = SQ.length();
                int one_enter_string = answ_arr[1].toLowerCase().indexOf(SQ);
                last_enter1 = last_enter1 + one_enter_string;
                SpannableString ss = new SpannableString("Б. " + answ_arr[1]);
                int plus_A = 3;
                // @
                if (result2 == '@') {
                    ss = new SpannableString("+ Б. " + answ_arr[1]);
                    mAnswButton.setTypeface(Typeface.DEFAULT_BOLD);
                    if (savedText_dark.equals("1")) {
                        mAnswButton.setTextColor(Color.parseColor("#30BE41"));
                    } else {
                        mAnswButton.setTextColor(Color.parseColor("#007d0c"));
                    }
                    plus_A = 5;
                }
                ss.setSpan(new ForegroundColorSpan(fillColor3), one_enter_string + plus_A, last_enter1 + plus_A, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                mAnswButton.setText(ss);

            } else {
                if (result2 == '@') {
                    mAnswButton.setText("+ Б. " + answ_arr[1]);
                    mAnswButton.setTypeface(Typeface.DEFAULT_BOLD);
                    if (savedText_dark.equals("1")) {
                        mAnswButton.setTextColor(Color.parseColor("#30BE41"));
                    } else {
                        mAnswButton.setTextColor(Color.parseColor("#007d0c"));
                    }
                } else {
                    mAnswButton.setText("Б. " + answ_arr[1]);
                }

            }

            // проверка на @ (+) и сверка = В
            if (answ_arr[2].toLowerCase().contains(SQ)) {
                int last_enter1 = SQ.length();
                int one_enter_string = answ_arr[2].toLowerCase().indexOf(SQ);
                last_enter1 = last_enter1 + one_enter_string;
                SpannableString ss = new SpannableString("В. " + answ_arr[2]);
                int plus_A = 3;
                // @
                if (result3 == '@') {
                    ss = new SpannableString("+ В. " + answ_arr[2]);
                    mAnsw3.setTypeface(Typeface.DEFAULT_BOLD);
                    if (savedText_dark.equals("1")) {
                        mAnsw3.setTextColor(Color.parseColor("#30BE41"));
                    } else {
                        mAnsw3.setTextColor(Color.parseColor("#007d0c"));
                    }
                    plus_A = 5;
                }
                ss.setSpan(new ForegroundColorSpan(fillColor3), one_enter_string + plus_A, last_enter1 + plus_A, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                mAnsw3.setText(ss);

            } else {
                if (result3 == '@') {
                    mAnsw3.setText("+ В. " + answ_arr[2]);
                    mAnsw3.setTypeface(Typeface.DEFAULT_BOLD);
                    if (savedText_dark.equals("1")) {
                        mAnsw3.setTextColor(Color.parseColor("#30BE41"));
                    } else {
                        mAnsw3.setTextColor(Color.parseColor("#007d0c"));
                    }
                } else {
                    mAnsw3.setText("В. " + answ_arr[2]);
                }

            }

            // проверка на @ (+) и сверка = Г
            if (answ_arr[3].toLowerCase().contains(SQ)) {
                int last_enter1 = SQ.length();
                int one_enter_string = answ_arr[3].toLowerCase().indexOf(SQ);
                last_enter1 = last_enter1 + one_enter_string;
                SpannableString ss = new SpannableString("Г. " + answ_arr[3]);
                int plus_A = 3;
                // @
                if (result4 == '@') {
                    ss = new SpannableString("+ Г. " + answ_arr[3]);
                    mAnsw4.setTypeface(Typeface.DEFAULT_BOLD);
                    if (savedText_dark.equals("1")) {
                        mAnsw4.setTextColor(Color.parseColor("#30BE41"));
                    } else {
                        mAnsw4.setTextColor(Color.parseColor("#007d0c"));
                    }
                    plus_A = 5;
                }
                ss.setSpan(new ForegroundColorSpan(fillColor3), one_enter_string + plus_A, last_enter1 + plus_A, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                mAnsw4.setText(ss);

            } else {
                if (result4 == '@') {
                    mAnsw4.setText("+ Г. " + answ_arr[3]);
                    mAnsw4.setTypeface(Typeface.DEFAULT_BOLD);
                    if (savedText_dark.equals("1")) {
                        mAnsw4.setTextColor(Color.parseColor("#30BE41"));
                    } else {
                        mAnsw4.setTextColor(Color.parseColor("#007d0c"));
                    }
                } else {
                    mAnsw4.setText("Г. " + answ_arr[3]);
                }
            }

            return view;
        }
    }

    /**
     * Filters its own copy of list_arr by the SQ it was started with off the UI thread, then
     * publishes the result on the UI thread if SQ is still that query.
     */
    class CatTask extends AsyncTask<Void, Void, Void> {
        /**
         * Both fields are set when the task is built on the UI thread, so the task works on the
         * query and list of that moment even while the user keeps typing.
         */
        private final String query = SQ;
        private final ArrayList<String> found = new ArrayList<>(Arrays.asList(list_arr));

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Walks list_arr while removing from its own copy, so the loop does not change the
            // array it iterates.
            for (String item : list_arr) {
                if (!item.toLowerCase().contains(query)) {
                    found.remove(item);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Publishing also sets the three-character cache that onTextChanged reuses for longer
            // queries and when stepping back from four characters.
            if (query.equals(SQ)) {
                listItems2 = found;
                full_massive_3_4 = (found.toArray(new String[found.size()]));
                query_3_4 = query;
                listBuffer = found;
                customAdapter.notifyDataSetChanged();
            }

        }
    }


}
