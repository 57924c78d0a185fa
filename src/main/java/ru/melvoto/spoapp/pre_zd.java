/*
 * Shows the task rows stored for one section, marks the ones recorded as solved and filters them
 * as the user types. onCreate reads the extra "p_id" as three '|'-separated parts, sets up the
 * list, search box and toolbar, then runs SL_DB_1. Its background Select_DB fills list_arr from
 * table sz, after selFav has collected the solved ids from sz_progress. Only after that load does
 * onPostExecute attach CustomAdapter2 and enable the search box, so filtering always starts from a
 * filled list_arr. The adapter draws whatever listBuffer points to, and the search code and
 * CatTask swap that reference and call notifyDataSetChanged on the UI thread.
 */
package ru.melvoto.spoapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Arrays;

public class pre_zd extends Activity {
    private ImageView btnS;
    private ImageView IMG;

    private ArrayList<String> listItems = null;
    /**
     * Working list that searchItem narrows; it holds either a copy of the cached three-character
     * result or the full list for this keystroke.
     */
    private ArrayList<String> listItems2 = null;
    ConstraintLayout miio9;
    private View msubTLB;

    private CustomAdapter2 customAdapter = new CustomAdapter2();
    private String p_id;
    private String savedText_dark;
    private TextView mHelloTextView;
    private Tracker mTracker;
    private int p_id_int;
    /**
     * Current lowercased search text; it is empty when the box is empty, and forced to "---" when
     * a row is tapped with fewer than three characters.
     */
    private String SQ = "";
    /**
     * Rows matching query_3_4. searchItem loops over this array while removing from listItems2, so
     * the array is never the collection being changed.
     */
    private String[] full_massive_3_4;
    // The query full_massive_3_4 was filtered by; "" when it holds the full list.
    private String query_3_4;
    /**
     * Solved ids from sz_progress, each wrapped as "|p<id>|"; ids 3 and 7 give "|p3||p7|".
     */
    private String success = "";
    private SharedPreferences sPref_dark;
    private String rangeStart;
    private String rangeEnd;
    private Context context = this;

    private ListView mListView;
    private EditText editText;
    private int last_enter2,last_enter3;

    private Button mAnsw3;
    private Button mAnsw4;

    private Button mAnswButton;
    private TextView mTolText;

    private Button mHelloButton;

    private SharedPreferences namePref;
    private DatabaseHelper databaseHelper;
    private SQLiteDatabase database;
    private Cursor userCursor;
    private Cursor userDH2;
    private SQLiteDatabase progressDatabase;
    private DH2 progressHelper;
    private String[] datakey;
    private ArrayList<String> listBuffer = new ArrayList<String>();

    /**
     * Every row as "id~title~note", lowercased. It stays empty until Select_DB runs.
     */
    private String[] list_arr = new String[0];
    /**
     * The extra must be "id|start|end" with numeric parts: a missing part throws
     * ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException at parseInt.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_zd);
        mListView = (ListView) findViewById(R.id.TraList);

        //определение базы
         databaseHelper = new DatabaseHelper(getApplicationContext());

        mHelloButton = (Button) findViewById(R.id.buttonHello);
        p_id = getIntent().getExtras().getString("p_id");

        // split takes a regex, so the pipe is escaped; "12|1|40" gives p_id "12", rangeStart "1"
        // and rangeEnd "40".
        datakey = p_id.split("\\|");
        p_id = datakey[0];
        rangeStart = datakey[1];
        rangeEnd = datakey[2];



        int start = Integer.parseInt(rangeStart);
        int end = Integer.parseInt(rangeEnd);
        int difference = end - start+1;

        p_id_int = Integer.parseInt(p_id);
        mTolText = (TextView) findViewById(R.id.tol4_sec);
        // The list stays hidden and the search box stays disabled until SL_DB_1 finishes loading,
        // so no filter runs over an empty list_arr.
        mListView.setVisibility(View.INVISIBLE);
        listBuffer.add(" ~ ~ ");
        namePref = getSharedPreferences("namePref_data", MODE_PRIVATE);
        String savedText2 = namePref.getString("data", "");
        mTolText.setTextSize(18);


        mTolText.setText(savedText2+"\n"+"Задачи");
        editText = (EditText) findViewById(R.id.txtsearch);
        editText.setEnabled(false);
        //скрытие клавиатуры
        mListView.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hide soft keyboard
                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow( editText.getWindowToken(), 0);
                return false;
            }
        });

        //click listener
        mListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes listBuffer, the filtered rows now shown. Field 0 of
                // "id~title~note" is the row id, needed because the adapter's getItem and
                // getItemId return nothing usable.
                String[] answ_arr_gen = listBuffer.get(position).split("~");
                // The field itself is overwritten, so SQ stays "---" until the next text change;
                // an empty, one- or two-character query reaches zd as "---".
                if(SQ.length()<3){
                    SQ = "---";
                }
                Intent intent = new Intent(pre_zd.this, zd.class);
                // For row id 5 under p_id 12, with rangeEnd 40 and query "abc", the key is
                // "12|5|40|abc".
                intent.putExtra("key", p_id+"|"+answ_arr_gen[0]+"|"+rangeEnd+"|"+SQ);
                startActivity(intent);
            }
           });
        editText.addTextChangedListener( new TextWatcher(){
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count){
                        // Rebuilt from list_arr on each change, so the branches below start from
                        // all rows and not from an earlier filtered list.
                        listItems = new ArrayList<String>(Arrays.asList(list_arr));
                        if (s.toString().equals("")) {
                            // SQ is cleared so a filter task still running for the old query
                            // shows nothing and a tapped row gets no stale query.
                            SQ = "";
                            listBuffer = listItems;
                            customAdapter.notifyDataSetChanged();
                        } else {
                            SQ = s.toString();
                            // Rows are stored lowercased, so lowercasing the query makes matching
                            // ignore case.
                            SQ = SQ.toLowerCase();
                            last_enter2 = SQ.length();

                            // One or two characters change nothing and leave the list shown.
                            // Typing "abcd" works like this: at "abc" (length 3, previous 2) a
                            // CatTask starts; at "abcd" the cached "abc" result is copied and rows
                            // without "abcd" are dropped; deleting back to "abc" (previous 4)
                            // reuses the cache.
                            if (last_enter2 >= 3) {
                                if (last_enter2 == 3) {
                                    // The previous length was 4, so the user deleted back to three
                                    // characters. The cached three-character result is reused, if
                                    // it was made for them, instead of filtering the whole list
                                    // again.
                                    if ((last_enter3 - 1) == last_enter2 && SQ.equals(query_3_4)) {
                                        // A fresh copy, so later narrowing by searchItem never
                                        // removes rows from the cache.
                                        listBuffer = new ArrayList<String>(Arrays.asList(full_massive_3_4));
                                        customAdapter.notifyDataSetChanged();
                                    } else {
                                        CatTask catTask = new CatTask();
                                        catTask.execute();
                                    }
                                } else if (last_enter2 > 3) {
                                    // Four or more characters only narrow the cached
                                    // three-character result. Any longer match must also contain
                                    // the first three characters. Without a result for them
                                    // (pasted text, or typed before the task finished) the full
                                    // list is cached and narrowed.
                                    if (full_massive_3_4 != null && SQ.startsWith(query_3_4)) {
                                        // Reached only when a cache exists whose query is a prefix
                                        // of SQ. query_3_4 is null only while full_massive_3_4 is
                                        // null, and && skips startsWith in that case.
                                        listItems2 = new ArrayList<String>(Arrays.asList(full_massive_3_4));
                                    } else {
                                        // With query_3_4 set to "", every later query starts with
                                        // it, so the next keystrokes narrow this full-list cache.
                                        // At length 3 the equals test fails, so a CatTask runs
                                        // instead.
                                        full_massive_3_4 = listItems.toArray(new String[listItems.size()]);
                                        query_3_4 = "";
                                        listItems2 = listItems;
                                    }
                                    // Runs at once on the UI thread, unlike the three-character
                                    // CatTask.
                                    searchItem();
                                }
                            }
                        }
                        // Remembers this length so the next call can tell a deletion: there the
                        // previous length is one more than the current.
                        last_enter3=last_enter2;
                    }
                    @Override
                    public void afterTextChanged(Editable s) {
                    }
        });

        // Any exception from analytics is dropped, so the screen opens without it.
        try {
            // _______________________________________________________________GA
            mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
            mTracker.setScreenName("ЗАДАЧИ - "+p_id);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            // _____________________________________________________________fin_GA
        } catch (Exception e){}

        //ToolBar
        final View includeView = findViewById(R.id.include3_sec);
        ImageButton backButton = (ImageButton) includeView.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { onBackPressed(); }
        });
        ImageButton UPDButton = (ImageButton) includeView.findViewById(R.id.upd);
        UPDButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(pre_zd.this, download_sz.class);
                // download_sz receives the section id with a fixed suffix after '|'.
                intent.putExtra("p_id", p_id+"|jfsja");
                startActivity(intent);
            }
        });

        sPref_dark = getSharedPreferences("BTN_OFF_DARK", MODE_PRIVATE);
        savedText_dark = sPref_dark.getString("status", "");
        // "1" under status in BTN_OFF_DARK selects the dark colours; any other value, including
        // none, keeps the light layout.
        if (savedText_dark.equals("1")) {
            int DARK_BAR = ContextCompat.getColor(context, R.color.DARK_BAR);
            int DARK_BODY = ContextCompat.getColor(context, R.color.DARK_BODY);
            int DARK_SEARCH = ContextCompat.getColor(context, R.color.DARK_SEARCH);
            includeView.setBackgroundColor(DARK_BAR);
            mTolText.setTextColor(Color.WHITE);
            mListView.setBackgroundColor(DARK_BODY);
            editText.setBackgroundColor(DARK_SEARCH);
            editText.setTextColor(Color.WHITE);
            miio9 = (ConstraintLayout) findViewById(R.id.iio9);
            miio9.setBackgroundColor(DARK_BODY);
            msubTLB = findViewById(R.id.subTLB);
            msubTLB.setBackgroundColor(Color.BLACK);

            ColorDrawable divcolor = new ColorDrawable(Color.BLACK);
            mListView.setDivider(divcolor);
            mListView.setDividerHeight(1);
        } else {
            //20 приходится задавать костылем пикселей
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) editText.getLayoutParams();
            // setMargins takes raw pixels, not dp, so the gap looks different across screen
            // densities.
            params.setMargins(0, 20, 0, 0); //substitute parameters for left, top, right, bottom
            editText.setLayoutParams(params);

            ColorDrawable divcolor = new ColorDrawable(Color.GRAY);
            mListView.setDivider(divcolor);
            mListView.setDividerHeight(1);
        }


        progressHelper = new DH2(getApplicationContext());
        // The progress database is prepared here on the UI thread, before the background load
        // reads sz_progress through selFav.
        progressHelper.create_db();
        //connect db
            SL_DB_1 selDB = new SL_DB_1();
            selDB.execute();


    }



    //метод для поиска по четырём и более буквам
    public void searchItem() {
        // Drops from listItems2 every cached row that lacks SQ; a cache of "1~abc~x" and
        // "2~abcd~y" with SQ "abcd" keeps only the second. It needs full_massive_3_4 set and
        // listItems2 a separate list; remove deletes one equal row per pass, so each duplicate
        // gets its own pass.
        for(String item : full_massive_3_4)
        {
            if(!item.contains(SQ))
            {
                listItems2.remove(item);
            }
        }
        listBuffer = listItems2;

        customAdapter.notifyDataSetChanged();
    }


    /** Запускает фильтрацию списка по строке поиска */
    public void onClick(View view) {
        // CatTask captures SQ when built, so an empty SQ matches every row and restores the full
        // list.
        CatTask catTask = new CatTask();
        catTask.execute();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // For the home item, finish runs and the call still falls through to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Runs on the SL_DB_1 worker thread. It calls selFav first so success is ready when the
     * adapter is attached, counts rows to size list_arr, then reads columns 0, 1 and 2 (id, title,
     * note) into it.
     */
    private void Select_DB() {
        selFav();
        database = databaseHelper.open();
        // Both queries filter by p_id: this one joins the string into the SQL, the second binds
        // the parsed int.
        userCursor = database.rawQuery("SELECT COUNT(*) FROM sz  WHERE p_id ="+p_id,null);
        userCursor.moveToFirst();
        int ZC_count = userCursor.getInt(0);
        userCursor.close();
        database.close();
            list_arr = new String[ZC_count];
            String note2;
            String title2;
            String id;
            database = databaseHelper.open();
            int counter = 0;
            userCursor = database.rawQuery("select * FROM sz WHERE p_id=?", new String[]{String.valueOf(p_id_int)});
            while (userCursor.moveToNext()) {
                // Lowercased here to match the lowercased query. Search covers the whole
                // "id~title~note" string, so id and note text can match too.
                note2 = userCursor.getString(2).toLowerCase();
                title2 = userCursor.getString(1).toLowerCase();
                id = userCursor.getString(0).toLowerCase();

                // Filling stops at array's 9999 slots; each note is also copied into array.
                if (counter<array.length) {
                    array[counter] = note2;
                    list_arr[counter] = new String(id + "~" + title2 + "~" + note2);
                    counter++;
                }
            }
        // listItems and listBuffer point to the same list until the first keystroke replaces
        // listItems.
        listItems = new ArrayList<String>(Arrays.asList(list_arr));
        listBuffer = listItems;
            userCursor.close();
        database.close();
    }
    private String[] array = new String[9999];

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Reads column 0 of each sz_progress row for this p_id. The '|' on both sides keeps id 3 from
     * matching id 37 in getView's contains test.
     */
    public void selFav() {
        success = "";
        progressDatabase = progressHelper.open();
        userDH2 = progressDatabase.rawQuery("SELECT * FROM sz_progress WHERE p_id = " + p_id, null);
        while (userDH2.moveToNext()) {
            success = success + "|p" + userDH2.getString(0) + "|";
        }
        userDH2.close();
        progressDatabase.close();
    }

    //ASYNC
    class SL_DB_1 extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Database work runs here off the UI thread; onPostExecute then runs on it.
         */
        @Override
        protected Void doInBackground(Void... params) {
            Select_DB();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The adapter is attached only now, after list_arr, listBuffer and success are set.
            mListView.setAdapter(customAdapter);
            mListView.setVisibility(View.VISIBLE);
            editText.setEnabled(true);
        }
    }
    // кастомный аддаптер
    class CustomAdapter2 extends BaseAdapter {


        /**
         * The adapter counts and draws listBuffer. getItem and getItemId return placeholders, so
         * callers work from the position.
         */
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call; the recycled view passed in is not reused.
            view = getLayoutInflater().inflate(R.layout.row_vp, null);
            mHelloTextView = (TextView) view.findViewById(R.id.textView5);
            if (savedText_dark.equals("1")) {mHelloTextView.setTextColor(Color.WHITE);}
            btnS = (ImageView) view.findViewById(R.id.btnSuc);
            String[] answ_arr_gen = listBuffer.get(i).split("~");
            // Row id 3 looks for "|p3|" in success and shows the solved icon when it is found.
            if (success.contains("|p"+ answ_arr_gen[0]+"|")){
                btnS.setImageResource(R.drawable.suconnot);
            }
            // Titles are stored lowercased, so they are shown in upper case.
            mHelloTextView.setText(answ_arr_gen[1].toUpperCase());
            return view;
        }

    }

    /**
     * Filters list_arr by the three-character query off the UI thread and caches the result for
     * longer queries.
     */
    class CatTask extends AsyncTask<Void, Void, Void> {
        // The query it was started with and its own copy of the rows; later keystrokes replace
        // SQ and listItems.
        private final String query = SQ;
        private final ArrayList<String> found = new ArrayList<String>(Arrays.asList(list_arr));

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Iterates list_arr while removing from found, the task's own copy.
            // This avoids modifying the collection being looped over.
            for (String item : list_arr) {
                // contains("") is true, so an empty query keeps every row.
                if (!item.contains(query)) {
                    found.remove(item);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Shown only if the query is still the one typed.
            if (query.equals(SQ)) {
                // The result becomes both the shown list and the cache that queries of four or
                // more characters narrow.
                listItems2 = found;
                full_massive_3_4 = found.toArray(new String[found.size()]);
                query_3_4 = query;
                listBuffer = found;
                customAdapter.notifyDataSetChanged();
            }
        }
    }

}
