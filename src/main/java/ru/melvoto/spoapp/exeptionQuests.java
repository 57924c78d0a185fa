/*
 * Shows the questions of one subsection in a list where each question can be marked or unmarked as
 * excluded, with a search field that filters the list and highlights matches. onCreate parses the
 * "p_id" extra, then SL_DB runs Select_DB off the UI thread to load every row of that p_id into
 * list_arr as "<_id>##<question>~<answers>" strings and to collect excluded ids in favorits_s.
 * SL_DB's onPostExecute then attaches CustomAdapter2 and enables search. The text watcher narrows
 * list_arr into listBuffer: CatTask does this at three characters and searchItem does it beyond,
 * with the three-character result cached in full_massive_3_4 and query_3_4. CustomAdapter2 renders
 * listBuffer with SQ highlighted, and its exclusion button writes type 7, or back to 1 or 2, in
 * the quests table and updates favorits_s to match.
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
import android.util.Log;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

/**
 * Most fields are shared state that onCreate, the search watcher, SL_DB, CatTask and
 * CustomAdapter2 read and replace directly, rather than values passed between them as arguments.
 */
public class exeptionQuests extends Activity {

    Context context = this;
    /**
     * p_id first holds the whole extra and then only its first field; FQ and LQ are the other two
     * fields and are used only to size list_arr before loading.
     */
    String p_id,FQ,LQ;
    String[] datakey;
    private Button mHelloButton;
    private Tracker mTracker;
    private TextView mHelloTextView;
    private ImageView IMG;
    private ConstraintLayout miio9;
    private ProgressBar pg3;
    private View msubTLB;
    private Button mAnswButton,mAnsw3,mAnsw4;
    /**
     * A fresh list built from list_arr on every text change and after loading, so each search
     * starts from every row.
     */
    ArrayList<String> listItems;
    /**
     * The working list that searchItem removes non-matching rows from before it becomes
     * listBuffer.
     */
    ArrayList<String> listItems2;
    /**
     * The rows that match the cached three-character query, or every row when query_3_4 is empty;
     * longer queries filter this array instead of list_arr.
     */
    String[] full_massive_3_4;
    // The query full_massive_3_4 was filtered by; "" when it holds the full list.
    String query_3_4;
    /**
     * last_enter2 is the current query length and last_enter3 is the length at the previous text
     * change; together they detect a backspace from four characters to three.
     */
    int last_enter2,last_enter3;
    DatabaseHelper databaseHelper;
    SQLiteDatabase db,db2;
    Cursor userCursor,userDH2;
    /**
     * Created with the activity but attached to mListView only in SL_DB.onPostExecute.
     */
    CustomAdapter2 customAdapter = new CustomAdapter2();
    private ListView mListView;
    int dark_theme = 1;
    int p_id_int;
    /**
     * The current query, lowercased; it is "" when the field is empty, which makes every contains
     * check in getView true with a zero-length highlight.
     */
    String SQ = "";
    EditText editText;
    SharedPreferences namePref,sPref_dark;
    private TextView mTolText;
    /**
     * The rows the adapter shows. It starts with one placeholder row, and each search path then
     * replaces the whole list rather than editing it.
     */
    ArrayList<String> listBuffer = new ArrayList<String>();
    /**
     * Every row of this p_id in the form "<_id>##<question>~<answers>"; every search starts from
     * this array.
     */
    String[] list_arr = {};
    /**
     * Select_DB stores at most 9999 rows, because it stops filling both this array and list_arr
     * once this one is full.
     */
    String[] array = new String[9999];
    /**
     * The ids of excluded questions, each with a "|" in front, for example "|12|40".
     */
    String favorits_s = "";
    DH2 dh2;
    /**
     * The dark theme flag: "1" turns the dark theme on, both in onCreate and in every getView
     * call.
     */
    private String savedText_dark;
    /**
     * Reads the extras and preferences, wires the touch and search listeners, applies the theme
     * and starts SL_DB last; the list stays hidden behind pg3 and search stays disabled until
     * SL_DB finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_quest);
        databaseHelper = new DatabaseHelper(getApplicationContext());

        mListView = (ListView) findViewById(R.id.TraList);
        mHelloButton = findViewById(R.id.buttonHello);

        Bundle extras = getIntent().getExtras();
        p_id = extras.getString("p_id");//это id подтемы/раздела
        // The "p_id" extra has the form "<p_id>|<first>|<last>". The list gets last − first slots,
        // for example "5|100|130" gives 30, until Select_DB sizes it to the rows of the p_id.
        datakey = p_id.split("\\|");
        p_id=datakey[0];
        FQ = datakey[1];
        LQ = datakey[2];
        int FQ_int = Integer.parseInt(FQ);
        int LQ_int = Integer.parseInt(LQ);
        int ALL_Q = LQ_int-FQ_int;
        mListView.setVisibility(View.INVISIBLE);
        // A placeholder in the same "<_id>##<question>~<answers>" shape as real rows, with four
        // answer options each led by a marker character, so getView can split it without failing.
        listBuffer.add("## ~@ |? |? |? |");
        list_arr = new String[ALL_Q];
        pg3 = (ProgressBar) findViewById(R.id.progressBar3);
        p_id_int = Integer.parseInt(p_id);
        editText = (EditText) findViewById(R.id.txtsearch);
        // Search can only start after SL_DB.onPostExecute enables the field, and by then Select_DB
        // has replaced the empty slots of list_arr with real rows.
        editText.setEnabled(false);
        mTolText = (TextView) findViewById(R.id.tol5);
        namePref = getSharedPreferences("namePref_data", Context.MODE_PRIVATE);
        String savedText2= namePref.getString("data", "");
        // The header shows the "data" string saved in namePref, with the screen title on the next
        // line.
        mTolText.setText(savedText2+"\nИсключение вопросов");
//основная база
        dh2 = new DH2(getApplicationContext());
        dh2.create_db();
//скрытие клавитатуры при перелистывании листа
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                // Returning false leaves the touch to the list, so it still scrolls after the
                // keyboard is hidden.
                return false;
            }
        });
//обработчик поиска
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable s) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change starts from the full list, so a shorter query never depends on the
                // result of the previous one.
                listItems = new ArrayList<>(Arrays.asList(list_arr));
                if (s.toString().equals("")){
                    // SQ is cleared so a filter task still running for the old query shows
                    // nothing.
                    SQ = "";
                    listBuffer = listItems;
                    customAdapter.notifyDataSetChanged();
                }
                else {
                    SQ = s.toString();
                    SQ = SQ.toLowerCase();
                    last_enter2 = SQ.length();
                    // A query of one or two characters only updates SQ; the list keeps whatever
                    // rows it showed before.
                    if (last_enter2 >= 3) {
                        if (last_enter2 == 3){
                            // Backspacing from four characters to three reuses the list cached
                            // when the query first reached these three characters, so the database
                            // list is not filtered again. Typing a three-character query any other
                            // way runs CatTask over the full list.
                            if (last_enter3-1 == last_enter2 && SQ.equals(query_3_4)){
                                listBuffer = new ArrayList<>(Arrays.asList(full_massive_3_4));
                                customAdapter.notifyDataSetChanged();
                            }
                            else {
                                CatTask catTask = new CatTask();
                                catTask.execute();}
                        }
                        else if (last_enter2 > 3) {
                            // For example, after CatTask has finished for "кро", typing "кров"
                            // copies the cached rows and searchItem drops those without "кров";
                            // full_massive_3_4 keeps the "кро" result.
                            if (full_massive_3_4 != null && SQ.startsWith(query_3_4)) {listItems2 = new ArrayList<>(Arrays.asList(full_massive_3_4));}
                            else {
                                // Nothing is cached for this query's first three characters when
                                // the query gets past three characters without a finished
                                // CatTask for them (for example, pasted text or fast typing). In
                                // that case the full list is cached and filtered.
                                full_massive_3_4 = listItems.toArray(new String[listItems.size()]);
                                // An empty query_3_4 makes startsWith true for every later query,
                                // so this full-list cache is reused until a three-character
                                // CatTask replaces it; SQ never equals "" on the three-character
                                // path, so that path runs CatTask.
                                query_3_4 = "";
                                //убираем совпадения внутри одного запроса БД
                                listItems2 = listItems;}
                            searchItem();}
                    }
                }
                // This is recorded after every change, including empty and short queries, so the
                // next change can tell whether it was a backspace.
                last_enter3 = last_enter2;
            }
        });

        // Any failure here, including the cast to AnalyticsApplication, is swallowed, so the
        // screen still loads.
        try
        {
            // Obtain the shared Tracker instance.
            AnalyticsApplication application = (AnalyticsApplication) getApplication();
            mTracker = application.getDefaultTracker();
            mTracker.setScreenName("Исключение вопросов_СПО - "+p_id);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        catch (Exception e2)
        {
        }
//customization options menu
        View include = findViewById(R.id.include5);
        ImageButton back = (ImageButton) include.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { onBackPressed(); }
        });

        sPref_dark = getSharedPreferences("BTN_OFF_DARK", MODE_PRIVATE);
        savedText_dark = sPref_dark.getString("status", "");
        // Only the exact value "1" selects the dark theme; any other value, including a missing
        // key, keeps the light layout and gives the search field a top margin.
        if (savedText_dark.equals("1")){
            int DARK_BAR = ContextCompat.getColor(context, R.color.DARK_BAR);
            int DARK_BODY = ContextCompat.getColor(context, R.color.DARK_BODY);
            int DARK_SEARCH = ContextCompat.getColor(context, R.color.DARK_SEARCH);
            include.setBackgroundColor(DARK_BAR);
            mTolText.setTextColor(Color.WHITE);
            mListView.setBackgroundColor(DARK_BODY);
            editText.setBackgroundColor(DARK_SEARCH);
            editText.setTextColor(Color.WHITE);
            miio9 = findViewById(R.id.iio9);
            miio9.setBackgroundColor(DARK_BODY);
            msubTLB = findViewById(R.id.subTLB);
            msubTLB.setBackgroundColor(Color.BLACK);

            ColorDrawable divcolor = new ColorDrawable(Color.BLACK);
            mListView.setDivider(divcolor);
            mListView.setDividerHeight(1);}
        else{
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) editText.getLayoutParams();
            params.setMargins(0, 20, 0, 0);
            editText.setLayoutParams(params);
        }

        // Select_DB runs on a background thread; onPostExecute runs on the UI thread after it and
        // only then shows the list and enables search.
        SL_DB selDB = new SL_DB();
        selDB.execute();
    }
    /**
     * Removes from listItems2 every row that does not contain SQ. The loop runs over the cached
     * array rather than the list, so removing items does not disturb it. The caller sets
     * listItems2 first, either to a copy of full_massive_3_4 or to the fresh list.
     */
    public void searchItem() {
        // remove drops the first row equal to the item; a duplicated row is visited once for each
        // copy, so every copy goes.
        for (String item: full_massive_3_4){
            // Null items are skipped.
            if (item != null) {
                if (item.toLowerCase().contains(SQ)) {
                } else {
                    listItems2.remove(item);
                }
            }
        }
        // listBuffer and listItems2 now refer to the same list object.
        listBuffer = listItems2;
        customAdapter.notifyDataSetChanged();
    }
    /**
     * Runs the three-character filter again for the current SQ; the result is dropped if SQ
     * changes before the task finishes.
     */
    public void onClick(View view) {
        CatTask catTask = new CatTask();
        catTask.execute();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // обрабатывайте нажатие на элементы MEnu
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The Home button closes the screen, and the default handling still runs
                // afterwards.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onResume(){ super.onResume(); }
    /**
     * Runs on SL_DB's background thread. Rebuilds list_arr, listItems and listBuffer from the
     * quests rows of p_id, and appends every excluded id to favorits_s. Columns are read by index:
     * 0 is the _id, 3 the type, 4 the question text and 5 the answers.
     */
    private void Select_DB() {
        db = databaseHelper.open();
        int counter=0;
        userCursor = db.rawQuery("select * from quests where p_id=?", new String[]{String.valueOf(p_id_int)});
        // One slot per row of this p_id, which need not be last − first.
        list_arr = new String[userCursor.getCount()];

        while (userCursor.moveToNext()) {
            // The question text is lowercased here so searches can compare it directly with the
            // lowercased SQ. Type 2 rows get "p<_id>§" in front, which getView splits off to find
            // the picture file.
            String note33;
            String type = userCursor.getString(3);
            // Type "7" marks an excluded question. Its id is appended to favorits_s as "|<_id>",
            // and getView tests that string for "|<_id>|".
            if (Objects.equals(type, "7")) {
                note33 = userCursor.getString(4).toLowerCase();
                favorits_s= favorits_s+"|"+userCursor.getString(0);}
            else {if (Objects.equals(type, "2")){note33 = "p"+userCursor.getString(0)+"§"+userCursor.getString(4).toLowerCase();}
            else {note33 = userCursor.getString(4).toLowerCase();}}
            // For example, _id 40 with type 1 and text "Кровь" gives "40##кровь", and then
            // "40##кровь~<answers>" once the answers are added.
            note33 = userCursor.getString(0)+"##"+note33;
            String answ;
            // One _id gets a fixed answer string in place of column 5.
            if (Objects.equals(userCursor.getString(0), "103148")) {answ ="@ появлению белка р24 в крови |? коэффициенту CD4/CD8 |? лимфоцитозу в клиническом анализе крови |? обнаружению атипичных мононуклеаров в крови";}
            else {answ = userCursor.getString(5);}
            // Once array is full, no further rows are stored, and the remaining slots of list_arr
            // stay null.
            if (counter < array.length) {
                array[counter] = note33;
                list_arr[counter] = new String(note33 + "~" + answ);
                counter=counter+1;
            }
        }
        listItems=new ArrayList<>(Arrays.asList(list_arr));
        listBuffer=listItems;
        // The database and the cursor are both closed once every row has been copied.
        db.close();
        userCursor.close();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();   // Всегда вызывайте суперкласс
        // SL_DB closes both itself when it ends (the search is enabled then); until then they
        // are null or still in use by it, so they are not closed here.
        if (editText.isEnabled()) {
            db.close();
            userCursor.close();
        }
    }
    /**
     * Runs Select_DB off the UI thread, then on the UI thread attaches the adapter, shows the
     * list, hides the progress bar and enables search.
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
     * An adapter over listBuffer; getItem and getItemId carry no data, so each row is identified
     * only by the _id inside its row string.
     */
    class CustomAdapter2 extends BaseAdapter{

        @Override
        public int getCount() {
            // Reads listBuffer at call time, so replacing that field and calling
            // notifyDataSetChanged is enough to show a new list.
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
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row view is inflated for every position, without reusing convertView; the
            // activity fields mHelloTextView, IMG and the four buttons are pointed at this row's
            // widgets.
            View view = getLayoutInflater().inflate(R.layout.row, null);
            mHelloTextView = (TextView) view.findViewById(R.id.textView5);
            if (savedText_dark.equals("1")){mHelloTextView.setTextColor(Color.WHITE);}
            IMG = (ImageView) view.findViewById (R.id.ImageBTN);
            String id_st= listBuffer.get(position);
            // Splits "<_id>##<question>~<answers>" into the _id and the rest, and then splits the
            // rest into the question text and the answers.
            String[] id_st_arr = id_st.split("##");
            ImageButton btnFStar = (ImageButton) view.findViewById(R.id.star);
            String answers_gen = id_st_arr[1];
            String[] answ_arr_gen = answers_gen.split("~");
            // The highlight end starts as the query length, and adding the match index gives the
            // exclusive end; for example, "ров" found at index 1 gives a span from 1 to 4.
            int last_enter4 = SQ.length();
            int fillColor3 = Color.parseColor("#e77408");

            // Excluded rows get a red icon and a note. Tapping the icon sets type back to 2 if the
            // question's picture was downloaded, else to 1, in the database and removes the id
            // from favorits_s. The other branch sets type 7 and appends the id.
            if (("|" + favorits_s + "|").contains("|" + id_st_arr[0] + "|")){//проверка на исключение
                // The note is appended before the text is uppercased and highlighted below.
                answ_arr_gen[0] = answ_arr_gen[0]+"\n(вопрос исключен)";
                btnFStar.setImageResource(R.drawable.close_red);
                btnFStar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The lookahead stops an id from matching the start of a longer one:
                        // removing 40 from "|12|400|40" leaves "|12|400".
                        favorits_s = favorits_s.replaceFirst("\\|" + id_st_arr[0] + "(?=\\||$)","");
                        btnFStar.setImageResource(R.drawable.close_gray);
                        answ_arr_gen[0] = answ_arr_gen[0];
                        db = databaseHelper.open();
                        ContentValues cv2 = new ContentValues();
                        // Only picture questions (type 2) have their picture downloaded.
                        cv2.put("type", new File(context.getFilesDir().getPath() + "p" + id_st_arr[0] + ".png").exists() ? 2 : 1);
                        db.update("quests", cv2, "_id="+(id_st_arr[0]), null);
                        db.close();
                        // notifyDataSetChanged redraws the rows, and getView rebuilds this row's
                        // state from the updated favorits_s.
                        notifyDataSetChanged();
                    }
                });
            }
            else {//меняем статус исключения
                btnFStar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Appending "|<_id>" keeps favorits_s in the form that getView's check and
                        // the removal pattern expect.
                        favorits_s = favorits_s+"|"+(id_st_arr[0]);
                        btnFStar.setImageResource(R.drawable.close_red);
                        answ_arr_gen[0] = answ_arr_gen[0]+"\n(вопрос исключен)";
                        db = databaseHelper.open();
                        ContentValues cv = new ContentValues();
                        cv.put("type", 7);
                        db.update("quests", cv, "_id="+(id_st_arr[0]), null);
                        db.close();
                        notifyDataSetChanged(); }});
                answ_arr_gen[0] = answ_arr_gen[0];
                btnFStar.setImageResource(R.drawable.close_gray); }

            // Select_DB puts "§" after "p<_id>" for type 2 rows, and any row whose text contains
            // "§" takes the picture branch.
            if (!answ_arr_gen[0].contains("§")) {//обычный вопрос
                if (answ_arr_gen[0].contains(SQ)) {
                    // The index comes from the lowercase text, while the span is set on its
                    // uppercase form at the same positions.
                    int one_enter_string = answ_arr_gen[0].indexOf(SQ);
                    last_enter4 += one_enter_string;
                    SpannableString ss = new SpannableString(answ_arr_gen[0].toUpperCase());
                    ss.setSpan(new ForegroundColorSpan(fillColor3), one_enter_string, last_enter4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    mHelloTextView.setText(ss); }
                else {mHelloTextView.setText(answ_arr_gen[0].toUpperCase());}
                IMG.setImageResource(R.drawable.p1);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)IMG.getLayoutParams();
                int MyHeight = 0;
                // A height of 0 hides the image view in rows without a picture.
                params.height = MyHeight;
                IMG.setLayoutParams(params); }
            else {//с картинкой
                // answ_arr_gen_img[0] is "p<_id>", the picture file name without its extension,
                // and answ_arr_gen_img[1] is the question text.
                String[] answ_arr_gen_img = answ_arr_gen[0].split("§");
                if (answ_arr_gen_img[1].contains(SQ)) {
                    int one_enter_string = answ_arr_gen_img[1].indexOf(SQ);
                    last_enter4 += one_enter_string;
                    SpannableString ss = new SpannableString(answ_arr_gen_img[1].toUpperCase());
                    ss.setSpan(new ForegroundColorSpan(fillColor3), one_enter_string, last_enter4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    mHelloTextView.setText(ss);}
                else {mHelloTextView.setText(answ_arr_gen_img[1].toUpperCase());}
                // This is the same path form that the exclusion toggle checks.
                String outFileName2 = context.getFilesDir().getPath()+answ_arr_gen_img[0]+".png";
                InputStream myInput2 = null;
                Bitmap mIcon12 = null;
                // If the file is missing or unreadable, the error is only logged and mIcon12 stays
                // null, which leaves the image view empty.
                try {
                    myInput2 = new FileInputStream(outFileName2);
                    mIcon12 = BitmapFactory.decodeStream(myInput2);
                    myInput2.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                IMG.setImageBitmap(mIcon12);
                // Picture rows get a fixed height of 500 pixels.
                IMG.getLayoutParams().height = 500;
                IMG.setScaleType(ImageView.ScaleType.FIT_CENTER); }

            mAnswButton = (Button) view.findViewById (R.id.button3);
            mHelloButton = (Button) view.findViewById (R.id.buttonHello);
            mAnsw3 = (Button) view.findViewById (R.id.answBut3);
            mAnsw4 = (Button) view.findViewById (R.id.answBut4);

            if (savedText_dark.equals("1")){
                mAnswButton.setTextColor(Color.WHITE);
                mHelloButton.setTextColor(Color.WHITE);
                mAnsw3.setTextColor(Color.WHITE);
                mAnsw4.setTextColor(Color.WHITE);}

            // Column 5 holds four options separated by "|", each led by one marker character; an
            // option marked '@' is shown with "+", in bold and in green.
            String answers = answ_arr_gen[1];
            String[] answ_arr = answers.split("\\|");
            // There must be four options and each must be at least one character long, or charAt
            // or the array index throws.
            char result1 = answ_arr[0].charAt(0);
            char result2 = answ_arr[1].charAt(0);
            char result3 = answ_arr[2].charAt(0);
            char result4 = answ_arr[3].charAt(0);

            // The marker character is then cut off the front of each option.
            int LS = answ_arr[0].length();
            answ_arr[0] = answ_arr[0].substring(1,LS);
            LS = answ_arr[1].length();
            answ_arr[1] = answ_arr[1].substring(1,LS);
            LS = answ_arr[2].length();
            answ_arr[2] = answ_arr[2].substring(1,LS);
            LS = answ_arr[3].length();
            answ_arr[3] = answ_arr[3].substring(1,LS);

            // Options are matched case-insensitively but shown in their stored case. plus_A shifts
            // the span past the "А. " prefix (3 characters) or the "+ А. " prefix (5 characters).
            // For example, option "кровь" marked '@' with query "ров" gives index 1, so the span
            // runs from 6 to 9 of "+ А. кровь".
            if (answ_arr[0].toLowerCase().contains(SQ)){//1 вариант ответа
                // last_enter4 is reset from SQ for each option, because the question-text branch
                // has already added an offset to it.
                last_enter4 = SQ.length();
                int one_enter_string = answ_arr[0].toLowerCase().indexOf(SQ);
                int plus_A = 3;
                last_enter4 += one_enter_string;
                SpannableString ss = new SpannableString("А. "+answ_arr[0]);
                if (result1 == '@'){
                    ss = new SpannableString("+ А. "+answ_arr[0]);
                    mHelloButton.setTypeface(Typeface.DEFAULT_BOLD);
                    if (savedText_dark.equals("1")){mHelloButton.setTextColor(Color.parseColor("#30BE41"));}
                    else{mHelloButton.setTextColor(Color.parseColor("#007d0c"));}
                    plus_A = 5;}
                ss.setSpan(new ForegroundColorSpan(fillColor3), one_enter_string+plus_A, last_enter4+plus_A, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                mHelloButton.setText(ss); }
            else {
                if (result1 == '@'){
                    mHelloButton.setText("+ А. "+answ_arr[0]);
                    mHelloButton.setTypeface(Typeface.DEFAULT_BOLD);
                    if (savedText_dark.equals("1")){mHelloButton.setTextColor(Color.parseColor("#30BE41"));}
                    else{mHelloButton.setTextColor(Color.parseColor("#007d0c"));}}
                else{mHelloButton.setText("А. "+answ_arr[0]);}
            }
            // The same steps as for option А, applied to option Б on mAnswButton.
            if (answ_arr[1].toLowerCase().contains(SQ)){//2 вариант ответа
                last_enter4 = SQ.length();
                int one_enter_string = answ_arr[1].toLowerCase().indexOf(SQ);
                int plus_A = 3;
                last_enter4 += one_enter_string;
                SpannableString ss = new SpannableString("Б. "+answ_arr[1]);
                if (result2 == '@'){
                    ss = new SpannableString("+ Б. "+answ_arr[1]);
                    mAnswButton.setTypeface(Typeface.DEFAULT_BOLD);
                    if (savedText_dark.equals("1")){mAnswButton.setTextColor(Color.parseColor("#30BE41"));}
                    else{mAnswButton.setTextColor(Color.parseColor("#007d0c"));}
                    plus_A = 5;}
                ss.setSpan(new ForegroundColorSpan(fillColor3), one_enter_string+plus_A, last_enter4+plus_A, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                mAnswButton.setText(ss);
            }else {
                if (result2 == '@'){
                    mAnswButton.setText("+ Б. "+answ_arr[1]);
                    mAnswButton.setTypeface(Typeface.DEFAULT_BOLD);
                    if (savedText_dark.equals("1")){mAnswButton.setTextColor(Color.parseColor("#30BE41"));}
                    else{mAnswButton.setTextColor(Color.parseColor("#007d0c"));}}
                else{mAnswButton.setText("Б. "+answ_arr[1]);}
            }
            // The same steps as for option А, applied to option В on mAnsw3.
            if (answ_arr[2].toLowerCase().contains(SQ)){//3 вариант ответа
                last_enter4 = SQ.length();
                int one_enter_string = answ_arr[2].toLowerCase().indexOf(SQ);
                int plus_A = 3;
                last_enter4 += one_enter_string;
                SpannableString ss = new SpannableString("В. "+answ_arr[2]);
                if (result3 == '@'){
                    ss = new SpannableString("+ В. "+answ_arr[2]);
                    mAnsw3.setTypeface(Typeface.DEFAULT_BOLD);
                    if (savedText_dark.equals("1")){mAnsw3.setTextColor(Color.parseColor("#30BE41"));}
                    else{mAnsw3.setTextColor(Color.parseColor("#007d0c"));}
                    plus_A = 5;}
                ss.setSpan(new ForegroundColorSpan(fillColor3), one_enter_string+plus_A, last_enter4+plus_A, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                mAnsw3.setText(ss);
            }else {
                if (result3 == '@'){
                    mAnsw3.setText("+ В. "+answ_arr[2]);
                    mAnsw3.setTypeface(Typeface.DEFAULT_BOLD);
                    if (savedText_dark.equals("1")){mAnsw3.setTextColor(Color.parseColor("#30BE41"));}
                    else{mAnsw3.setTextColor(Color.parseColor("#007d0c"));}}
                else{mAnsw3.setText("В. "+answ_arr[2]);}
            }
            // The same steps as for option А, applied to option Г on mAnsw4.
            if (answ_arr[3].toLowerCase().contains(SQ)){//4 вариант ответа
                last_enter4 = SQ.length();
                int one_enter_string = answ_arr[3].toLowerCase().indexOf(SQ);
                int plus_A = 3;
                last_enter4 += one_enter_string;
                SpannableString ss = new SpannableString("Г. "+answ_arr[3]);
                if (result4 == '@'){
                    ss = new SpannableString("+ Г. "+answ_arr[3]);
                    mAnsw4.setTypeface(Typeface.DEFAULT_BOLD);
                    if (savedText_dark.equals("1")){mAnsw4.setTextColor(Color.parseColor("#30BE41"));}
                    else{mAnsw4.setTextColor(Color.parseColor("#007d0c"));}
                    plus_A = 5;}
                ss.setSpan(new ForegroundColorSpan(fillColor3), one_enter_string+plus_A, last_enter4+plus_A, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                mAnsw4.setText(ss);
            }else {
                if (result4 == '@'){
                    mAnsw4.setText("+ Г. "+answ_arr[3]);
                    mAnsw4.setTypeface(Typeface.DEFAULT_BOLD);
                    if (savedText_dark.equals("1")){mAnsw4.setTextColor(Color.parseColor("#30BE41"));}
                    else{mAnsw4.setTextColor(Color.parseColor("#007d0c"));}}
                else{mAnsw4.setText("Г. "+answ_arr[3]);}
            }

            return view; }
    }

    /**
     * Drops every row of its own copy that does not contain the query it was started with, then,
     * if that query is still SQ, caches the result in full_massive_3_4 for longer queries.
     */
    class CatTask extends AsyncTask<Void, Void, Void> {
        /**
         * Both values are captured when the task is constructed on the UI thread, so later
         * keystrokes do not change what this run filters.
         */
        private final String query = SQ;
        private final ArrayList<String> found = new ArrayList<>(Arrays.asList(list_arr));
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            // Matching rows stay in found. Each non-matching row is removed by equality, and since
            // each duplicate is visited, every copy of it goes.
            for (String item: list_arr) {
                if (item.toLowerCase().contains(query)){
                    Log.i("ContentValues","Это мое сообщение для записи в журнале");
                } else {
                    found.remove(item);
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // For example, if a fourth letter is typed before this finishes, SQ no longer equals
            // query and nothing is applied.
            if (query.equals(SQ)) {
                listItems2=found;
                // This cache is what lets the path for four or more characters, and the backspace
                // path, skip filtering the full list.
                full_massive_3_4 = found.toArray(new String[found.size()]);
                query_3_4 = query;
                listBuffer=found;
                customAdapter.notifyDataSetChanged();
            }
        }
    }
}
