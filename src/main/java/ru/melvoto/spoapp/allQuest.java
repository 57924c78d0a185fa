/*
 * Shows every question stored for one p_id in a searchable list, with its four answers, the
 * correct one marked, and a star that adds or removes it from favourites. onCreate reads p_id and
 * the question range from the intent, applies the saved dark or light theme and starts SL_DB.
 * SL_DB's background run loads favourite ids through selFav and the rows through Select_DB into
 * list_arr and listBuffer; only then is the adapter attached and the search field enabled. Typing
 * filters in two stages: at three characters a CatTask filters the full list and its result is
 * cached in full_massive_3_4, and longer queries are filtered from that cache on the UI thread by
 * searchItem. CustomAdapter2 draws whatever listBuffer holds, parsing each row string and
 * highlighting the current query SQ in the question and answers.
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

public class allQuest extends Activity {
    /**
     * Created with the activity but attached to mListView only in SL_DB.onPostExecute, so it never
     * draws rows before Select_DB has filled listBuffer.
     */
    private CustomAdapter2 customAdapter = new CustomAdapter2();
    private DatabaseHelper databaseHelper;
    private Button mHelloButton;
    private Button mAnswButton;
    private Button mAnsw3;
    private Button mAnsw4;
    private TextView mTolText;
    private EditText editText;
    /**
     * Lowercased current search text. getView highlights it, CatTask compares against it to drop
     * stale results, and empty means no filter.
     */
    private String SQ = "";
    /**
     * last_enter2 is the length of the current query and last_enter3 the length before this
     * keystroke; their difference shows a deletion from four characters to three.
     */
    private int last_enter3;
    private int last_enter2;
    /**
     * Working list that searchItem shrinks in place before listBuffer is pointed at it.
     */
    private ArrayList<String> listItems2;
    /**
     * Fresh copy of list_arr, made on every keystroke and once in Select_DB.
     */
    private ArrayList<String> listItems;
    /**
     * Rows the adapter shows. It is reassigned to another list rather than filled, and each
     * reassignment is followed by notifyDataSetChanged.
     */
    private ArrayList<String> listBuffer = new ArrayList<>();
    /**
     * Every question row of this p_id as "id##question~answers", the unfiltered source for every
     * search.
     */
    private String[] list_arr = new String[0];
    /**
     * Receives only the question part of each row; its length of 9999 caps how many rows Select_DB
     * stores.
     */
    private String[] array = new String[9999];
    private ListView mListView;
    private SQLiteDatabase db;
    private SQLiteDatabase db2;
    private Cursor userCursor;
    private Cursor userDH2;
    private DH2 dh2;

    private TextView mHelloTextView;
    private ImageView IMG;
    /**
     * Starts empty, is built once by selFav, then kept in step with the fav table by the star
     * buttons.
     */
    private String favorits_s = "";
    /**
     * Filter result for the three-character query query_3_4, or the full list when no such result
     * exists; the base that searchItem filters.
     */
    private String[] full_massive_3_4;
    // The query full_massive_3_4 was filtered by; "" when it holds the full list.
    private String query_3_4;
    private SharedPreferences sPref_dark;
    private String savedText_dark;
    private ConstraintLayout miio9;
    private View msubTLB;
    private Context context = this;
    private int dark_theme = 1;
    private SharedPreferences namePref;
    private ProgressBar pg3;

    /**
     * Holds the whole "p_id" extra until onCreate splits it, then only its first part, which also
     * goes into the fav query and new fav rows.
     */
    private String p_id;
    /**
     * Numeric form of p_id, bound as the argument of the quests query.
     */
    private int p_id_int;
    private String[] datakey;
    private String FQ;
    private String LQ;
    private Tracker mTracker;

    /**
     * Builds the screen and starts the background load. The list and the search field stay inert
     * until SL_DB.onPostExecute shows the list and enables the field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_quest);

        databaseHelper = new DatabaseHelper(getApplicationContext());
        mListView = findViewById(R.id.TraList);

        mHelloButton = findViewById(R.id.buttonHello);

        // extra format: "p_id|first question|last question"
        p_id = getIntent().getExtras().getString("p_id");
        // For "12|1|51" this gives p_id "12", FQ "1" and LQ "51". A missing part throws on the
        // next lines, and a non-numeric part makes parseInt throw.
        datakey = p_id.split("\\|");

        p_id=datakey[0];
        FQ=datakey[1];
        LQ=datakey[2];

        int FQ_int=Integer.parseInt(FQ);
        int LQ_int=Integer.parseInt(LQ);

        // If LQ is below FQ, ALL_Q is negative and the array allocation below throws.
        int ALL_Q=LQ_int-FQ_int;

        // Hidden until SL_DB shows it together with the loaded rows.
        mListView.setVisibility(View.INVISIBLE);
        // The placeholder has the shape getView parses: an empty id, a one-space question, and
        // four answers with the first marked correct. Select_DB replaces it before the adapter is
        // attached.
        listBuffer.add("## ~@ |? |? |? |");
        // One slot per question between the first and last numbers, e.g. FQ 1 and LQ 51 give 50
        // slots. Select_DB sizes it again to the rows its query returns.
        list_arr = new String[ALL_Q];

        pg3 = findViewById(R.id.progressBar3);
        p_id_int = Integer.parseInt(p_id);
        editText = findViewById(R.id.txtsearch);
        // Disabled so that no search runs against list_arr before Select_DB has filled it.
        editText.setEnabled(false);
        mTolText = findViewById(R.id.tol5);
        // The stored "data" value, or "" if none was saved, heads the title above a fixed second
        // line.
        namePref = getSharedPreferences("namePref_data", MODE_PRIVATE);
        String savedText2 = namePref.getString("data", "");
        mTolText.setText(savedText2+"\n"+"Все вопросы");
        dh2 = new DH2(getApplicationContext());
        dh2.create_db();

        // Any touch on the list hides the keyboard. Returning false leaves the touch to the list,
        // so it still scrolls and takes taps.
        mListView.setOnTouchListener( new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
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

                // Rebuilt from list_arr on every change, so each branch below starts from the
                // unfiltered rows.
                listItems = new ArrayList<>(Arrays.asList(list_arr));

                // An empty query shows the whole list again and clears SQ, so a filter task still
                // running for the old query shows nothing. The cached three-character result is
                // kept.
                if (s.toString().equals("")) {
                    SQ = "";
                    listBuffer = listItems;
                    customAdapter.notifyDataSetChanged();

                } else {
                    SQ = s.toString();
                    SQ = SQ.toLowerCase();
                    last_enter2 = SQ.length();
                    // With one or two characters nothing is filtered and the list keeps what it
                    // last showed. For example, deleting from "abc" to "ab" leaves the "abc"
                    // result on screen, though highlighting follows SQ.
                    if (last_enter2 >= 3) {
                        if (last_enter2 == 3) {
                            // going back from 4 to 3 characters reuses the cached 3-character result
                            // if it was made for this query
                            if (last_enter3 - 1 == last_enter2 && SQ.equals(query_3_4)) {
                                listBuffer = new ArrayList<>(Arrays.asList(full_massive_3_4));
                                customAdapter.notifyDataSetChanged();
                            } else {
                                // Runs off the UI thread. A later keystroke can start another task
                                // before this one ends; each task applies its result only if its
                                // query still equals SQ.
                                CatTask catTask = new CatTask();
                                catTask.execute();
                            }
                        } else if (last_enter2 > 3) {
                            // Longer queries always filter the three-character result, not the
                            // previous longer result, so deleting a character past the fourth
                            // widens the list again. If no result for this query's first three
                            // characters is cached, for example when four or more characters were
                            // pasted at once or typed before the three-character filter finished,
                            // the full list becomes the base and is cached.
                            if (full_massive_3_4 != null && SQ.startsWith(query_3_4)) {
                                listItems2 = new ArrayList<>(Arrays.asList(full_massive_3_4));
                            } else {
                                full_massive_3_4 = listItems.toArray(new String[listItems.size()]);
                                query_3_4 = "";
                                listItems2 = listItems;
                            }
                            // searchItem reads the SQ, full_massive_3_4 and listItems2 values set
                            // just above.
                            searchItem();
                        }

                    }
                }
                // Saved for the next keystroke. An empty query leaves last_enter2 unchanged, so
                // the length from before the clear is carried over.
                last_enter3 = last_enter2;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Analytics are optional. Any exception from the tracker lookup or the send is swallowed,
        // so the screen still opens.
        try {
            mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
            mTracker.setScreenName("ВСЕ ВОПРОСЫ_СПО" + " - " + p_id);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
        }

        View top_bar = findViewById(R.id.include5);
        ImageButton backButton = top_bar.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });


        // Dark mode applies only when status is exactly "1". A missing value reads as "" and gives
        // the light layout. getView checks the same string for every row.
        sPref_dark = getSharedPreferences("BTN_OFF_DARK", MODE_PRIVATE);
        savedText_dark = sPref_dark.getString("status", "");

        if (savedText_dark.equals("1")) {
            int DARK_BAR= ContextCompat.getColor(context, R.color.DARK_BAR);
            int DARK_BODY= ContextCompat.getColor(context, R.color.DARK_BODY);
            int DARK_SEARCH= ContextCompat.getColor(context, R.color.DARK_SEARCH);

            top_bar.setBackgroundColor(DARK_BAR);
            // -1 is the ARGB int for opaque white.
            mTolText.setTextColor(-1);
            mListView.setBackgroundColor(DARK_BODY);
            editText.setBackgroundColor(DARK_SEARCH);
            editText.setTextColor(-1);

            miio9 = findViewById(R.id.iio9);
            miio9.setBackgroundColor(DARK_BODY);
            msubTLB = findViewById(R.id.subTLB);
            msubTLB.setBackgroundColor(Color.BLACK);

            ColorDrawable divcolor = new ColorDrawable(Color.BLACK);
            mListView.setDivider(divcolor);
            mListView.setDividerHeight(1);

        } else {
            // The cast needs the search field's layout params to be LinearLayout params. Only the
            // light theme adds the 20-pixel top margin.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) editText.getLayoutParams();
            params.setMargins(0, 20, 0, 0);
            editText.setLayoutParams(params);

        }

        // Loads favourites and questions off the UI thread; its onPostExecute attaches the
        // adapter.
        SL_DB selDB = new SL_DB();
        selDB.execute();

    }

    /**
     * Walks the cached array while removing from listItems2, a separate list, so the removals do
     * not disturb the loop. Each whole row is lowercased, so a hit in the id, question or answers
     * keeps it. remove drops the first equal element, so each of two identical rows is removed on
     * its own pass. Null slots are skipped. Example: with rows containing "abcd" and "abce" and SQ
     * "abcd", only the second is removed.
     */
    public void searchItem() {

        for (String item : full_massive_3_4) {

            if (item != null) {
                if (!item.toLowerCase().contains(SQ)) {
                    listItems2.remove(item);
                }
            }
        }

        listBuffer = listItems2;
        customAdapter.notifyDataSetChanged();
    }

    /**
     * Takes a View argument and starts a CatTask for whatever SQ holds. With SQ empty every row
     * contains "", so all rows stay.
     */
    public void onClick (View view){
        CatTask catTask = new CatTask();
        catTask.execute();
    }

    /**
     * The home button finishes the activity; the super call still runs afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * Runs on the SL_DB background thread. selFav goes first so favorits_s is complete before any
     * row is drawn. Every quests row with this p_id is then read, in cursor order, into list_arr.
     * Column 0 is the id, 3 the type, 4 the question text and 5 the answers.
     */
    private void Select_DB(){
        selFav();
        db = databaseHelper.open();

        int counter=0;
        userCursor = db.rawQuery("select * from quests where p_id=?", new String[]{String.valueOf(p_id_int)});
        // One slot per row of this p_id, which need not be LQ - FQ.
        list_arr = new String[userCursor.getCount()];
        while (userCursor.moveToNext()) {

            // Type 7 rows get a marker line after the text. Type 2 rows get "p<id>§" in front, and
            // getView loads a picture by that name. Example: id 42 of type 2 with text "Q" becomes
            // "42##p42§q".
            String type = userCursor.getString(3);
            String note;

            if (Objects.equals(type, "7")) {
                note = userCursor.getString(4).toLowerCase()+"\n"+"(вопрос исключен)";
            } else {
                if (Objects.equals(type, "2")) {
                    note = "p"+userCursor.getString(0)+"§"+userCursor.getString(4).toLowerCase();
                } else {
                    note = userCursor.getString(4).toLowerCase();
                }
            }
            note = userCursor.getString(0)+"##"+note;

            String answ = null;
            // For this one id the answers column is ignored and a fixed string is used instead.
            // Its newlines are removed, so it starts with the "@" marker.
            if (Objects.equals(userCursor.getString(0), "103148")) { answ = "\n\n@ появлению белка р24 в крови |? коэффициенту CD4/CD8 |? лимфоцитозу в клиническом анализе крови |? обнаружению атипичных мононуклеаров в крови";
                answ = answ.replace("\n", "");} else { answ = userCursor.getString(5); }

            // Rows past the 9999th are skipped and their list_arr slots stay null.
            if(counter<array.length){
                array[counter]=note;
                // Joined with "~" so getView can split the question from the answers. The question
                // is lowercased and the answers keep their case.
                list_arr[counter]=new String(note+"~"+answ);
                counter++;
            }
        }
        // Replaces the listBuffer placeholder. The adapter is attached only after this method
        // returns.
        listItems = new ArrayList<>(Arrays.asList(list_arr));
        listBuffer = listItems;
        // Closed after each load. selFav and the star buttons open their own DH2 connection.
        userCursor.close();
        db.close();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    /**
     * Appends column 0 of every fav row with this p_id to favorits_s; with no rows it is left
     * unchanged.
     */
    public void selFav(){
        db2 = dh2.open();
        userDH2 = db2.rawQuery("SELECT * FROM fav WHERE p_id = " + p_id, null);
        while (userDH2.moveToNext()){
            // favorits_s is a "|"-joined string of favourite ids. getView tests membership of
            // "|<id>|" in it, so an id never matches inside a longer one.
            favorits_s = favorits_s+"|"+userDH2.getString(0);
        }
        userDH2.close();
        db2.close();
    }

    /**
     * One-shot loader. doInBackground fills the lists off the UI thread. onPostExecute runs on the
     * UI thread and attaches the adapter, shows the list, hides the progress bar and enables
     * search.
     */
    class SL_DB extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Select_DB();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mListView.setAdapter(customAdapter);
            mListView.setVisibility(View.VISIBLE);
            pg3.setVisibility(View.INVISIBLE);
            editText.setEnabled(true);
        }
    }

    /**
     * Created and executed on the UI thread, so its field initialisers capture SQ and list_arr
     * there before doInBackground starts.
     */
    class CatTask extends AsyncTask<Void, Void, Void> {
        // The query this task was started with and its own copy of the full list_arr, so later
        // keystrokes, which replace SQ and listItems, do not reach the filtering.
        private final String query = SQ;
        private final ArrayList<String> found = new ArrayList<>(Arrays.asList(list_arr));

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Every three-character search starts from all questions.
            for (String item : list_arr) {
                // The row is lowercased and compared with the lowercase query, so matching ignores
                // case. For example, query "бел" keeps a row whose answer reads "Белок".
                if (!item.toLowerCase().contains(query)) {
                    // Drops the first equal element from the copy. The loop walks list_arr, not
                    // found, so removals do not disturb it.
                    found.remove(item);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Only a result for the query still typed is cached and shown.
            if (query.equals(SQ)) {
                listItems2 = found;
                // This array stays unchanged when the list is later narrowed, so later keystrokes
                // rebuild their lists from it.
                full_massive_3_4 = found.toArray(new String[found.size()]);
                query_3_4 = query;
                listBuffer = found;
                customAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Draws listBuffer; getItem and getItemId return fixed placeholders. A non-null row must read
     * "id##question~answers" with at least four "|"-separated, non-empty answers, each starting
     * with a marker, or getView throws.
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call and the view passed in is not reused, so no row
            // keeps state from another position.
            View v = getLayoutInflater().inflate(R.layout.row, null);

            // mHelloTextView, IMG and the four button fields are overwritten for each row and
            // refer only to the last row built.
            mHelloTextView = v.findViewById(R.id.textView5);

            if (savedText_dark.equals("1")) { mHelloTextView.setTextColor(-1); }

            IMG = v.findViewById(R.id.ImageBTN);

            final String id_st = listBuffer.get(i);

            if (id_st != null) {
                final String id_st_arr[] = id_st.split("##");

                final ImageButton btnFStar = v.findViewById(R.id.star);
                // With favorits_s "|12|125", id 12 is starred and id 2 is not, since "||12|125|"
                // contains "|12|" but not "|2|".
                if (("|" + favorits_s + "|").contains("|" + id_st_arr[0] + "|") == false) {
                    if (savedText_dark.equals("1")) {
                        btnFStar.setImageResource(R.drawable.staroff_dark);
                    } else {
                        btnFStar.setImageResource(R.drawable.staroff);
                    }
                    btnFStar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // favorits_s is updated before the redraw, so this row is rebuilt as a
                            // favourite with the remove listener.
                            favorits_s = favorits_s + "|" + id_st_arr[0];
                            db2 = dh2.open();
                            btnFStar.setImageResource(R.drawable.starony);
                            ContentValues cv = new ContentValues();
                            cv.put("_id", id_st_arr[0]);
                            cv.put("p_id", p_id);
                            cv.put("st", 1);
                            db2.insert("fav", null, cv);
                            db2.close();
                            // Redraws the rows so this row gets the listener that matches its new
                            // state.
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    btnFStar.setImageResource(R.drawable.starony);
                    btnFStar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            db2 = dh2.open();
                            // Removes the id with its "|", and only where it stands whole.
                            favorits_s = favorits_s.replaceFirst("\\|" + id_st_arr[0] + "(?=\\||$)", "");
                            if (savedText_dark.equals("1")) {
                                btnFStar.setImageResource(R.drawable.staroff_dark);
                            } else {
                                btnFStar.setImageResource(R.drawable.staroff);
                            }
                            // Deletes every fav row with this _id, whatever its p_id.
                            db2.delete("fav", "_id = ?", new String[]{String.valueOf(id_st_arr[0])});
                            db2.close();
                            notifyDataSetChanged();
                        }
                    });

                }
            
                String answers_gen = id_st_arr[1];
                String[] answ_arr_gen = answers_gen.split("~");


                // The span runs from the match start to the start plus the query length. For
                // question "белок в крови" and SQ "кров" it covers 8 to 12 of the uppercased text.
                // With SQ empty the span is empty. With one or two characters the list is
                // unfiltered, but matches are still highlighted.
                int last_enter=SQ.length();
                String subS_FS="";

                int fillColor3 = Color.parseColor("#e77408");
                // "§" separates an image file name from the question text
                if (answ_arr_gen[0].contains("§") == false) {

                    if (answ_arr_gen[0].contains(SQ)) {
                        int one_enter_string = answ_arr_gen[0].indexOf(SQ);
                        last_enter = last_enter + one_enter_string;
                        subS_FS = answ_arr_gen[0].toUpperCase();
                        SpannableString ss = new SpannableString(subS_FS);
                        ss.setSpan(new ForegroundColorSpan(fillColor3), one_enter_string, last_enter, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        mHelloTextView.setText(ss);
                    } else {
                        mHelloTextView.setText(answ_arr_gen[0].toUpperCase());
                    }
                    // The placeholder image is set, then the view is collapsed to height 0 for
                    // rows without a picture.
                    IMG.setImageResource(R.drawable.p1);

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) IMG.getLayoutParams();
                    int MyHeight = 0;
                    params.height = MyHeight;
                    IMG.setLayoutParams(params);

                } else {
                    // Part 0 is the picture name "p<id>" and part 1 the question text.
                    String[] answ_arr_gen_img = answ_arr_gen[0].split("§");

                    if (answ_arr_gen_img[1].contains(SQ)) {
                        int one_enter_string = answ_arr_gen_img[1].indexOf(SQ);
                        last_enter = last_enter + one_enter_string;
                        subS_FS = answ_arr_gen_img[1].toUpperCase();
                        SpannableString ss = new SpannableString(subS_FS);
                        ss.setSpan(new ForegroundColorSpan(fillColor3), one_enter_string, last_enter, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        mHelloTextView.setText(ss);
                    } else {
                        mHelloTextView.setText(answ_arr_gen_img[1].toUpperCase());
                    }

                    // The name is appended to the files-directory path with no separator added, so
                    // "p42" gives the files path followed directly by "p42.png".
                    String outFileName2 = context.getFilesDir().getPath() + "" + answ_arr_gen_img[0] + ".png";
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
                    IMG.getLayoutParams().height = 500;
                    IMG.setScaleType(ImageView.ScaleType.FIT_CENTER);

                }

                mAnswButton = v.findViewById(R.id.button3);
                mHelloButton = v.findViewById(R.id.buttonHello);
                mAnsw3 = v.findViewById(R.id.answBut3);
                mAnsw4 = v.findViewById(R.id.answBut4);

                if (savedText_dark.equals("1")) {
                    mAnswButton.setTextColor(-1);
                    mHelloButton.setTextColor(-1);
                    mAnsw3.setTextColor(-1);
                    mAnsw4.setTextColor(-1);
                }

                String answers = answ_arr_gen[1];
                // Exactly four answers are used: fewer parts throw and extra parts are ignored.
                // Example: "@yes|?no|?maybe|?never" gives markers @, ?, ?, ? and texts yes, no,
                // maybe, never.
                String[] answ_arr = answers.split("\\|");

                // first character marks the answer: '@' is correct, '?' is wrong
                char result1 = answ_arr[0].charAt(0);
                char result2 = answ_arr[1].charAt(0);
                char result3 = answ_arr[2].charAt(0);
                char result4 = answ_arr[3].charAt(0);

                int LS;
                // Strips the marker, so only the text is shown and searched.
                LS=answ_arr[0].length(); answ_arr[0]=answ_arr[0].substring(1,LS);
                LS=answ_arr[1].length(); answ_arr[1]=answ_arr[1].substring(1,LS);
                LS=answ_arr[2].length(); answ_arr[2]=answ_arr[2].substring(1,LS);
                LS=answ_arr[3].length(); answ_arr[3]=answ_arr[3].substring(1,LS);

                // plus_A is the length of the label prefix that shifts the span: 3 for "А. " and 5
                // for "+ А. ". Example: answer "белок" with SQ "бел" matches 0 to 3, drawn at 3 to
                // 6, or at 5 to 8 when the answer is correct.
                int plus_A;
                // Answer texts keep their case, so they are lowercased for the test and for
                // indexOf, while the label shows the original text.
                if (answ_arr[0].toLowerCase().contains(SQ)) {
                    last_enter = SQ.length();
                    int one_enter_string = answ_arr[0].toLowerCase().indexOf(SQ);
                    plus_A=3;
                    last_enter = last_enter + one_enter_string;
                    subS_FS = "А. " + answ_arr[0];
                    SpannableString ss = new SpannableString(subS_FS);
                    // The correct answer gets a "+ " prefix, bold type and a green shade chosen by
                    // the theme.
                    if (result1=='@') {
                        subS_FS = "+ А. " + answ_arr[0];
                        ss = new SpannableString(subS_FS);
                        mHelloButton.setTypeface(Typeface.DEFAULT_BOLD);

                        if (savedText_dark.equals("1")) { mHelloButton.setTextColor(Color.parseColor("#30BE41")); } else { mHelloButton.setTextColor(Color.parseColor("#007d0c")); }
                        plus_A=5;
                    }
                    ss.setSpan(new ForegroundColorSpan(fillColor3), one_enter_string + plus_A, last_enter + plus_A, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    mHelloButton.setText(ss);
                }  else {
                    if (result1=='@') {
                        subS_FS = "+ А. " + answ_arr[0];
                        mHelloButton.setText(subS_FS);
                        mHelloButton.setTypeface(Typeface.DEFAULT_BOLD);

                        if (savedText_dark.equals("1")) { mHelloButton.setTextColor(Color.parseColor("#30BE41")); } else { mHelloButton.setTextColor(Color.parseColor("#007d0c")); }
                    } else {
                        mHelloButton.setText("А. " + answ_arr[0]);
                    }
                }


                // Same handling as the first answer, for the second button and the Б label.
                if (answ_arr[1].toLowerCase().contains(SQ)) {
                    last_enter = SQ.length();
                    int one_enter_string = answ_arr[1].toLowerCase().indexOf(SQ);
                    plus_A=3;
                    last_enter = last_enter + one_enter_string;
                    subS_FS = "Б. " + answ_arr[1];
                    SpannableString ss = new SpannableString(subS_FS);
                    if (result2=='@') {
                        subS_FS = "+ Б. " + answ_arr[1];
                        ss = new SpannableString(subS_FS);
                        mAnswButton.setTypeface(Typeface.DEFAULT_BOLD);

                        if (savedText_dark.equals("1")) { mAnswButton.setTextColor(Color.parseColor("#30BE41")); } else { mAnswButton.setTextColor(Color.parseColor("#007d0c")); }
                        plus_A=5;
                    }
                    ss.setSpan(new ForegroundColorSpan(fillColor3), one_enter_string + plus_A, last_enter + plus_A, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    mAnswButton.setText(ss);
                }  else {
                    if (result2=='@') {
                        subS_FS = "+ Б. " + answ_arr[1];
                        mAnswButton.setText(subS_FS);
                        mAnswButton.setTypeface(Typeface.DEFAULT_BOLD);

                        if (savedText_dark.equals("1")) { mAnswButton.setTextColor(Color.parseColor("#30BE41")); } else { mAnswButton.setTextColor(Color.parseColor("#007d0c")); }
                    } else {
                        mAnswButton.setText("Б. " + answ_arr[1]);
                    }

                }

                // Same handling for the third answer, with the В label.
                if (answ_arr[2].toLowerCase().contains(SQ)) {
                    last_enter = SQ.length();
                    int one_enter_string = answ_arr[2].toLowerCase().indexOf(SQ);
                    plus_A=3;
                    last_enter = last_enter + one_enter_string;
                    subS_FS = "В. " + answ_arr[2];
                    SpannableString ss = new SpannableString(subS_FS);
                    if (result3=='@') {
                        subS_FS = "+ В. " + answ_arr[2];
                        ss = new SpannableString(subS_FS);
                        mAnsw3.setTypeface(Typeface.DEFAULT_BOLD);

                        if (savedText_dark.equals("1")) { mAnsw3.setTextColor(Color.parseColor("#30BE41")); } else { mAnsw3.setTextColor(Color.parseColor("#007d0c")); }
                        plus_A=5;
                    }
                    ss.setSpan(new ForegroundColorSpan(fillColor3), one_enter_string + plus_A, last_enter + plus_A, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    mAnsw3.setText(ss);
                }  else {
                    if (result3=='@') {
                        subS_FS = "+ В. " + answ_arr[2];
                        mAnsw3.setText(subS_FS);
                        mAnsw3.setTypeface(Typeface.DEFAULT_BOLD);

                        if (savedText_dark.equals("1")) { mAnsw3.setTextColor(Color.parseColor("#30BE41")); } else { mAnsw3.setTextColor(Color.parseColor("#007d0c")); }
                    } else {
                        mAnsw3.setText("В. " + answ_arr[2]);
                    }
                }

                // Same handling for the fourth answer, with the Г label.
                if (answ_arr[3].toLowerCase().contains(SQ)) {
                    last_enter = SQ.length();
                    int one_enter_string = answ_arr[3].toLowerCase().indexOf(SQ);
                    plus_A=3;
                    last_enter = last_enter + one_enter_string;
                    subS_FS = "Г. " + answ_arr[3];
                    SpannableString ss = new SpannableString(subS_FS);
                    if (result4=='@') {
                        subS_FS = "+ Г. " + answ_arr[3];
                        ss = new SpannableString(subS_FS);
                        mAnsw4.setTypeface(Typeface.DEFAULT_BOLD);

                        if (savedText_dark.equals("1")) { mAnsw4.setTextColor(Color.parseColor("#30BE41")); } else { mAnsw4.setTextColor(Color.parseColor("#007d0c")); }
                        plus_A=5;
                    }
                    ss.setSpan(new ForegroundColorSpan(fillColor3), one_enter_string + plus_A, last_enter + plus_A, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    mAnsw4.setText(ss);
                }  else {
                    if (result4=='@') {
                        subS_FS = "+ Г. " + answ_arr[3];
                        mAnsw4.setText(subS_FS);
                        mAnsw4.setTypeface(Typeface.DEFAULT_BOLD);

                        if (savedText_dark.equals("1")) { mAnsw4.setTextColor(Color.parseColor("#30BE41")); } else { mAnsw4.setTextColor(Color.parseColor("#007d0c")); }
                    } else {
                        mAnsw4.setText("Г. " + answ_arr[3]);
                    }
                }
            } else {
                // Null entries, such as list_arr slots that Select_DB left empty, get the
                // row_false layout instead.
                v = getLayoutInflater().inflate(R.layout.row_false,null);
            }
            return v;

        }
    }
}
