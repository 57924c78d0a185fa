/*
 * Shows the favourite questions of one question set, with a search field and a star on each row
 * that adds or drops a favourite. onCreate reads "id|first|last" from the p_id extra, applies the
 * dark or light theme and starts SL_DB. SL_DB runs Select_DB in the background: it first calls
 * selFav to load the favourite ids into favorits_s and size list_arr, then keeps each quests row
 * of the set whose id is a favourite, as an "id##text~answers" string. When loading ends, the
 * adapter is attached and search is enabled. CustomAdapter2 draws listBuffer, which the text
 * watcher, searchItem and CatTask replace and then refresh with notifyDataSetChanged, and SQ holds
 * the lowercase query that the rows highlight.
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

public class favQuest extends Activity {

    private DatabaseHelper databaseHelper;
    private SQLiteDatabase db;
    private Cursor userCursor;
    /**
     * The only adapter of mListView; it reads listBuffer on every getCount and getView, so code
     * that swaps listBuffer must call notifyDataSetChanged on it afterwards.
     */
    private CustomAdapter2 customAdapter = new CustomAdapter2();
    private ListView mListView;
    private View msubTLB;
    private Button mHelloButton, mAnswButton, mAnsw3, mAnsw4;
    private TextView mHelloTextView, mTolText;
    private EditText editText;
    /**
     * SQ is the current search text, lowercased, or "" when the field is empty. With "" every
     * contains check in getView is true at index 0, so the highlight span is empty and nothing is
     * coloured.
     */
    private String SQ = "", p_id, savedText_dark;
    /**
     * Only listBuffer starts as an object here. It is the list the adapter shows. listItems is
     * rebuilt from list_arr, and listItems2 is the working list that searchItem removes from.
     */
    private ArrayList<String> listItems, listItems2, listBuffer = new ArrayList<>();
    /**
     * last_enter2 is the length of the current query and last_enter3 the length at the previous
     * keystroke; together they tell a backspace from 4 to 3 characters apart from other edits.
     */
    private int last_enter2, last_enter3, p_id_int;
    /**
     * Holds one "id##text~answers" string per favourite question. selFav sizes it to the number of
     * favourite rows, and Select_DB fills it and trims it to the rows found.
     */
    private String[] list_arr = new String[0]; // меняется динамически
    private final int btnCount_const = 9999;
    /**
     * Its length of 9999 caps how many rows Select_DB will store.
     */
    private String[] array = new String[btnCount_const];
    private ImageView IMG;
    private Context context = this;
    private ProgressBar pg3;
    /**
     * full_massive_3_4 caches the rows that match the last three-character query. datakey holds
     * the three parts of the p_id extra.
     */
    private String[] full_massive_3_4, datakey;
    // The query full_massive_3_4 was filtered by; "" when it holds the full list.
    private String query_3_4;
    private Tracker mTracker;
    private ConstraintLayout miio9;
    /**
     * Favourite ids of this set, each preceded by "|", e.g. "|12|123". Tests wrap it in "|" on
     * both ends so that whole ids match.
     */
    private String favorits_s = "";
    private SQLiteDatabase db2;
    private Cursor userDH2;
    private DH2 dh2;
    private SharedPreferences sPref_dark;
    private int dark_theme = 1;
    private String FQ, LQ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_quest);

        mListView = (ListView) findViewById(R.id.TraList);
        mHelloButton = (Button) findViewById(R.id.buttonHello);
        databaseHelper = new DatabaseHelper(getApplicationContext());
        // The extra must look like "id|first|last", split with the regex "\\|" because a bare |
        // means alternation. For example "12|100|150" gives p_id "12", FQ "100" and LQ "150", and
        // i1 = 150 - 100 + 1 = 51. Fewer parts, or parts that are not numbers, throw here.
        p_id = getIntent().getExtras().getString("p_id");
        datakey = p_id.split("\\|");
        p_id = datakey[0];
        FQ = datakey[1];
        LQ = datakey[2];
        int FQ_int = Integer.parseInt(FQ);
        int LQ_int = Integer.parseInt(LQ);
        int i1 = LQ_int - FQ_int + 1;
        // Hidden until SL_DB's onPostExecute has attached the adapter and made the list visible.
        mListView.setVisibility(View.INVISIBLE);
        listBuffer.add("## ~@ |? |? |? |"); //временная строка до загрузки из БД

        pg3 = (ProgressBar) findViewById(R.id.progressBar3);

        p_id_int = Integer.parseInt(p_id);
        editText = (EditText) findViewById(R.id.txtsearch);
        // Stays disabled until loading ends, so the text watcher never filters the empty list_arr
        // it starts with.
        editText.setEnabled(false);

        mTolText = (TextView) findViewById(R.id.tol5);
        mTolText.setText("Избранное \n" + "Вопросы");

        dh2 = new DH2(getApplicationContext());
        dh2.create_db();

        // Touching the list hides the keyboard. Returning false leaves the touch to the list, so
        // scrolling and clicks still work.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                return false;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, final int count) {

                // A fresh copy of the full favourites on every keystroke, so the branches below
                // can remove from it without changing list_arr.
                listItems = new ArrayList<String>(Arrays.asList(list_arr));
                // An emptied field restores the full list from a fresh copy of list_arr and clears
                // SQ, so a filter task still running for the old query shows nothing.
                if (s.toString().equals("")) {
                    SQ = "";
                    listBuffer = listItems;
                    customAdapter.notifyDataSetChanged();
                } else {
                    SQ = s.toString();
                    SQ = SQ.toLowerCase();
                    last_enter2 = SQ.length();

                        // One or two characters change neither the list nor its highlights, so the
                        // last shown result stays until the query reaches three characters or is
                        // cleared.
                        if(last_enter2>= 3) {
                            if (last_enter2 == 3) {
                                // Previous length 4 and now 3 means a backspace back to three
                                // characters. The cached 3-character result in full_massive_3_4 is
                                // shown again, if it was made for this query, instead of filtering
                                // list_arr anew.
                                if (last_enter3 - 1 == last_enter2 && SQ.equals(query_3_4)) {
                                    // обновление листа без запросов
                                    listBuffer = new ArrayList<String>(Arrays.asList(full_massive_3_4));
                                    customAdapter.notifyDataSetChanged();
                                } else {
                                    // The task captures SQ and list_arr when it is built here on
                                    // the UI thread. Its result is dropped if SQ has changed by
                                    // the time it finishes.
                                    final CatTask task = new CatTask();
                                    task.execute();
                                }
                            } else if (last_enter2 > 3) {
                                // Longer queries only narrow the 3-character result of their
                                // first three characters. Without one (pasted text, or typed
                                // before the CatTask finished) the full list is cached and
                                // narrowed. A fresh copy is made each time so searchItem can
                                // remove from it without touching the cache.
                                if (full_massive_3_4 != null && SQ.startsWith(query_3_4)) {
                                    listItems2 = new ArrayList<String>(Arrays.asList(full_massive_3_4));
                                } else {
                                    full_massive_3_4 = listItems.toArray(new String[listItems.size()]);
                                    query_3_4 = "";
                                    listItems2 = listItems;
                                }
                                // searchItem reads full_massive_3_4 and SQ and removes the
                                // non-matching rows from listItems2. For example, after "кро" has
                                // been cached, typing "кров" copies that cached result and narrows
                                // it to the rows that contain "кров".
                                searchItem();
                            }
                        }

                }
                // Runs for every change. When the field is emptied last_enter2 keeps its old
                // length, so the check on query_3_4 above is what stops a stale cache from being
                // shown for a different three-character query.
                last_enter3 = last_enter2;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Sends one screen-view hit tagged with p_id. Any exception, such as the application not
        // being an AnalyticsApplication, is swallowed so the screen still opens.
        try{
            AnalyticsApplication application = (AnalyticsApplication) getApplication();
            mTracker = application.getDefaultTracker();
            mTracker.setScreenName("Изб - Все вопр_СПО - " + p_id);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build()); }
        catch (Exception e){}

        // The included top bar, which holds the back button and is recoloured in the dark theme.
        View view=findViewById(R.id.include5);
        ImageButton backButton=(ImageButton) view.findViewById(R.id.back);

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // тёмная тема
        sPref_dark = getSharedPreferences("BTN_OFF_DARK", MODE_PRIVATE);
        // "1" selects the dark theme, and a missing key gives "", which is light. getView reads
        // savedText_dark again for every row.
        savedText_dark = sPref_dark.getString("status", "");
        if(savedText_dark.equals("1")) {
            int DARK_BAR = ContextCompat.getColor(context, R.color.DARK_BAR);
            int DARK_BODY = ContextCompat.getColor(context, R.color.DARK_BODY);
            int DARK_SEARCH = ContextCompat.getColor(context, R.color.DARK_SEARCH);
            view.setBackgroundColor(DARK_BAR);
            // -1 is opaque white as an ARGB int.
            mTolText.setTextColor(-1);
            mListView.setBackgroundColor(DARK_BODY);
            editText.setBackgroundColor(DARK_SEARCH);
            editText.setTextColor(-1);
            miio9 = (ConstraintLayout) findViewById(R.id.iio9);
            miio9.setBackgroundColor(DARK_BODY);
            msubTLB=findViewById(R.id.subTLB);
            msubTLB.setBackgroundColor(Color.parseColor("#000000"));

            ColorDrawable divcolor = new ColorDrawable(Color.parseColor("#000000"));
            mListView.setDivider(divcolor);
            mListView.setDividerHeight(1);
        }else{
            // In the light theme the search field gets a 20-pixel top margin. The cast requires
            // its parent to be a LinearLayout.
            LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)editText.getLayoutParams();
            params.setMargins(0, 20, 0, 0);
            editText.setLayoutParams(params);
        }

        // Loads the favourites off the main thread; onPostExecute then attaches the adapter.
        final SL_DB selDB = new SL_DB();
        selDB.execute();

    }

    //Фильтр по строке поиска
    public void searchItem() {

        // Loops over the cached array while removing from listItems2, a separate list, so the loop
        // never changes the collection it walks. The whole stored row is tested, so a match in the
        // id or in the answer text keeps a row too.
        for (String item : full_massive_3_4) {
            if (!item.toLowerCase().contains(SQ)) {

                // remove drops the first equal string. Because listItems2 starts as a copy of the
                // same array, each duplicate is removed once for each time it occurs in the cache.
                listItems2.remove(item);
            }
        }
        listBuffer = listItems2;
        customAdapter.notifyDataSetChanged();
    }

    public void onClick(View view) {

        // Runs the background filter for the current SQ, just as typing a third character does.
        final CatTask task = new CatTask();
        task.execute();

    }

    //Кнопка назад
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void Select_DB() {

        // Must run first: it fills favorits_s, which is tested below, and gives list_arr its size
        // before the rows are stored.
        selFav();
        db = databaseHelper.open(); //Открыли БД

        String pre_info, pre_info2;
        // "p" plus the id plus the section sign builds the picture prefix that getView splits off
        // to find the image file.
        final String pre_info3 = "p", pre_info4 = "\u00a7";
        int ui = 0; //счетчик для массива

        // The columns are read by position: 0 is the id, 3 the type, 4 the question text and 5 the
        // answers string.
        userCursor = db.rawQuery("select * from quests where p_id=?", new String[]{String.valueOf(p_id_int)});
        while (userCursor.moveToNext()) {
            String type = userCursor.getString(3);
            String pn = userCursor.getString(0);
            // Type "2" rows become "p<id>§text". Type "7" rows get a fixed note on a second line.
            // Every other type keeps only the lowercased text.
            if (Objects.equals(type, "2")) {
                pre_info = pre_info3.concat(pn);
                pre_info = pre_info + pre_info4;
                pre_info2 = userCursor.getString(4).toLowerCase();
                pre_info = pre_info + pre_info2;
            } else if (Objects.equals(type, "7")) {
                pre_info2 = userCursor.getString(4).toLowerCase();
                pre_info = pre_info2 + "\n(вопрос исключен)";
            } else {
                pre_info = userCursor.getString(4).toLowerCase();
            }
            // For example, id "55", type "2" and text "Вопрос" give "55##p55§вопрос".
            pre_info = pn + "##" + pre_info;

            String answ = null;
            // For id 103148 the answers come from this literal instead of column 5. It uses the
            // same layout: four parts split by "|", each starting with one marker character, where
            // '@' marks the correct answer.
            if(Objects.equals(userCursor.getString(0), "103148")){
                answ="@ появлению белка р24 в крови |? коэффициенту CD4/CD8 |? лимфоцитозу в клиническом анализе крови |? обнаружению атипичных мононуклеаров в крови";
            }else{
                answ=userCursor.getString(5);
            }
            if (ui < array.length) {
                // The id must stand between "|" separators in the "|id|id" string built in selFav,
                // so it never matches inside a longer id.
                if(("|" + favorits_s + "|").contains("|" + userCursor.getString(0) + "|")) {
                    array[ui] = pre_info;
                    list_arr[ui] = new String(pre_info + "~" + answ);
                    ui++;
                }
            }
        }

        // Favourites without a question leave no empty slot.
        list_arr = Arrays.copyOf(list_arr, ui);
        //Дубликат массива для поиска
        listItems = new ArrayList<String>(Arrays.asList(list_arr));
        // Assigned on the worker thread; the adapter reads it only after onPostExecute attaches
        // it, which happens after this method returns.
        listBuffer = listItems;

        userCursor.close();
        db.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * doInBackground runs Select_DB off the main thread. onPostExecute runs on the main thread and
     * shows the list, hides the spinner and enables search, in that order after loading.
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
     * Draws listBuffer by position. getItem and getItemId return fixed values, so the list has
     * neither item objects nor stable ids.
     */
    class CustomAdapter2 extends BaseAdapter {

        @Override
        public int getCount() {
            return (listBuffer.size());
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

            // Each call inflates a new row and ignores the recycled view, so no styling carries
            // over from a previous row. That is why buttons that are not correct answers never
            // need their bold or colour reset.
            final View view1 = getLayoutInflater().inflate(R.layout.row, null);

            mHelloTextView = (TextView) view1.findViewById(R.id.textView5);
            if(savedText_dark.equals("1")) {
                mHelloTextView.setTextColor(-1);
            }
            IMG = (ImageView) view1.findViewById(R.id.ImageBTN);
            String id_st = listBuffer.get(i);
            // [0] is the question id and [1] is "text~answers".
            String[] id_st_arr = id_st.split("##");

            final ImageButton btnFStar = (ImageButton) view1.findViewById(R.id.star);

            // The star and its click handler are chosen from favorits_s when the row is drawn.
            // After either handler runs, notifyDataSetChanged redraws the row with the opposite
            // star and handler.
            if (!("|" + favorits_s + "|").contains("|" + id_st_arr[0] + "|")) {
                if(savedText_dark.equals("1")) {
                    btnFStar.setImageResource(R.drawable.staroff_dark);
                }else{
                    btnFStar.setImageResource(R.drawable.staroff);
                }
                btnFStar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Appended first, so that the redraw finds the id and shows the row as
                        // starred.
                        favorits_s = favorits_s + "|" + id_st_arr[0];
                        db2 = dh2.open();
                        btnFStar.setImageResource(R.drawable.starony);

                        ContentValues cv = new ContentValues();
                        cv.put("_id", id_st_arr[0]);
                        cv.put("p_id", p_id);
                        cv.put("st", 1);
                        db2.insert("fav", null, cv);
                        db2.close();
                        customAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                btnFStar.setImageResource(R.drawable.starony);
                btnFStar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        db2 = dh2.open();
                        // Removes only a whole id: for "|12|123", removing 12 matches "|12" before
                        // the "|" and leaves "|123", and removing 123 leaves "|12". The row stays
                        // in listBuffer and only its star changes.
                        favorits_s = favorits_s.replaceFirst("\\|" + id_st_arr[0] + "(?=\\||$)", "");
                        if(savedText_dark.equals("1")) {
                            btnFStar.setImageResource(R.drawable.staroff_dark);
                        }else{
                            btnFStar.setImageResource(R.drawable.staroff);
                        }
                        // The fav row is deleted by _id alone, without p_id.
                        db2.delete("fav", "_id = ?", new String[]{String.valueOf(id_st_arr[0])});
                        db2.close();
                        customAdapter.notifyDataSetChanged();
                    }
                });
            }

            String answers_gen = id_st_arr[1];
            // [0] is the question text, which may carry a "p<id>§" picture prefix, and [1] is the
            // raw answers string.
            final String[] answ_arr_gen = answers_gen.split("~");
            int last_enter = SQ.length();
            int one_enter_string;
            SpannableString ss;
            int fillColor3 = Color.parseColor("#e77408"); //цвет выделения

            if (!answ_arr_gen[0].contains("§")) {

                // The stored text is already lowercase, like SQ, so the index is taken directly
                // and the span goes on the uppercased copy. For example, "кровь" with "ров" gives
                // start 1 and end 4, so "КРОВЬ" is shown with "РОВ" coloured.
                if (answ_arr_gen[0].contains(SQ)) {

                    one_enter_string = answ_arr_gen[0].indexOf(SQ);
                    last_enter = last_enter + one_enter_string;
                    ss = new SpannableString(answ_arr_gen[0].toUpperCase());
                    ss.setSpan(new ForegroundColorSpan(fillColor3), one_enter_string, last_enter, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    mHelloTextView.setText(ss);
                } else {

                    mHelloTextView.setText(answ_arr_gen[0].toUpperCase());
                }
                // если нет картинки
                IMG.setImageResource(R.drawable.p1);
                // Without a picture the image view is given zero height, so it takes no space in
                // the row.
                LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) IMG.getLayoutParams();
                int MyHeight = 0;
                params3.height = MyHeight;
                IMG.setLayoutParams(params3);

            } else {
                // "p55§text" splits into the file stem "p55" and the question text.
                final String[] answ_arr_gen_img = answ_arr_gen[0].split("§");

                if (answ_arr_gen_img[1].contains(SQ)) {

                    one_enter_string = answ_arr_gen_img[1].indexOf(SQ);
                    last_enter = last_enter + one_enter_string;
                    ss = new SpannableString(answ_arr_gen_img[1].toUpperCase());
                    ss.setSpan(new ForegroundColorSpan(fillColor3), one_enter_string, last_enter, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    mHelloTextView.setText(ss);
                } else {
                    mHelloTextView.setText(answ_arr_gen_img[1].toUpperCase());
                }

                // The stem and ".png" are appended to the files-directory path as they are; no
                // separator is added.
                final String outFileName2 = context.getFilesDir().getPath() + answ_arr_gen_img[0] + ".png";
                InputStream myInput2;
                Bitmap mIcon12 = null;
                // If the file is missing or cannot be decoded, mIcon12 stays null, the image view
                // is cleared, and the row still keeps the 500-pixel image height.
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
                // A fixed height of 500 pixels, with FIT_CENTER scaling the bitmap inside it.
                IMG.getLayoutParams().height = 500;
                IMG.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }


            mAnswButton = (Button) view1.findViewById(R.id.button3);
            mHelloButton = (Button) view1.findViewById(R.id.buttonHello);
            mAnsw3 = (Button) view1.findViewById(R.id.answBut3);
            mAnsw4 = (Button) view1.findViewById(R.id.answBut4);


            if(savedText_dark.equals("1")) {
                mAnswButton.setTextColor(-1);
                mHelloButton.setTextColor(-1);
                mAnsw3.setTextColor(-1);
                mAnsw4.setTextColor(-1);
            }

            String answers = answ_arr_gen[1];
            // Needs at least four "|"-separated parts, each with at least one character; otherwise
            // the indexing or charAt below throws.
            final String[] answ_arr = answers.split("\\|");

            // The first character of each part is its marker. Code 64 is '@', the correct answer;
            // the substrings below strip the marker off before display.
            char result1 = answ_arr[0].charAt(0);
            char result2 = answ_arr[1].charAt(0);
            char result3 = answ_arr[2].charAt(0);
            char result4 = answ_arr[3].charAt(0);
            int LS = answ_arr[0].length();
            answ_arr[0] = answ_arr[0].substring(1, LS);
            LS = answ_arr[1].length();
            answ_arr[1] = answ_arr[1].substring(1, LS);
            LS = answ_arr[2].length();
            answ_arr[2] = answ_arr[2].substring(1, LS);
            LS = answ_arr[3].length();
            answ_arr[3] = answ_arr[3].substring(1, LS);

            //Подсветка вариантов ответа ('@' - верный ответ)
            if (answ_arr[0].toLowerCase().contains(SQ)) {

                last_enter = SQ.length();
                one_enter_string = answ_arr[0].toLowerCase().indexOf(SQ);
                int plus_A = 3;
                last_enter = last_enter + one_enter_string;
                ss = new SpannableString("А. " + answ_arr[0]);
                // The correct answer gets a "+ " prefix, bold type and green text, with a lighter
                // green in the dark theme.
                if (result1 == 64) {
                    ss = new SpannableString("+ А. " + answ_arr[0]);
                    mHelloButton.setTypeface(Typeface.DEFAULT_BOLD);
                    if(savedText_dark.equals("1")) {
                        mHelloButton.setTextColor(Color.parseColor("#30BE41"));
                    }else{
                        mHelloButton.setTextColor(Color.parseColor("#007d0c"));
                    }
                    plus_A = 5;
                }
                ss.setSpan(new ForegroundColorSpan(fillColor3), one_enter_string + plus_A, last_enter + plus_A, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                mHelloButton.setText(ss);

            } else {
                if (result1 == 64) {
                    mHelloButton.setText("+ А. " + answ_arr[0]);
                    mHelloButton.setTypeface(Typeface.DEFAULT_BOLD);
                    if(savedText_dark.equals("1")) {
                        mHelloButton.setTextColor(Color.parseColor("#30BE41"));
                    }else{
                        mHelloButton.setTextColor(Color.parseColor("#007d0c"));
                    }
                } else {
                    mHelloButton.setText("А. " + answ_arr[0]);
                }
            }

            // The second, third and fourth answers repeat these steps on their own buttons, with
            // letters Б, В and Г.
            if (answ_arr[1].toLowerCase().contains(SQ)) {

                last_enter = SQ.length();
                one_enter_string = answ_arr[1].toLowerCase().indexOf(SQ);
                int plus_A = 3;
                last_enter = last_enter + one_enter_string;
                ss = new SpannableString("Б. " + answ_arr[1]);
                if (result2 == 64) {
                    ss = new SpannableString("+ Б. " + answ_arr[1]);
                    mAnswButton.setTypeface(Typeface.DEFAULT_BOLD);
                    if(savedText_dark.equals("1")) {
                        mAnswButton.setTextColor(Color.parseColor("#30BE41"));
                    }else{
                        mAnswButton.setTextColor(Color.parseColor("#007d0c"));
                    }
                    plus_A = 5;
                }
                ss.setSpan(new ForegroundColorSpan(fillColor3), one_enter_string + plus_A, last_enter + plus_A, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                mAnswButton.setText(ss);

            } else {
                if (result2 == 64) {
                    mAnswButton.setText("+ Б. " + answ_arr[1]);
                    mAnswButton.setTypeface(Typeface.DEFAULT_BOLD);
                    if(savedText_dark.equals("1")) {
                        mAnswButton.setTextColor(Color.parseColor("#30BE41"));
                    }else{
                        mAnswButton.setTextColor(Color.parseColor("#007d0c"));
                    }
                } else {
                    mAnswButton.setText("Б. " + answ_arr[1]);
                }
            }

            if (answ_arr[2].toLowerCase().contains(SQ)) {

                last_enter = SQ.length();
                one_enter_string = answ_arr[2].toLowerCase().indexOf(SQ);
                int plus_A = 3;
                last_enter = last_enter + one_enter_string;
                ss = new SpannableString("В. " + answ_arr[2]);
                if (result3 == 64) {
                    ss = new SpannableString("+ В. " + answ_arr[2]);
                    mAnsw3.setTypeface(Typeface.DEFAULT_BOLD);
                    if(savedText_dark.equals("1")) {
                        mAnsw3.setTextColor(Color.parseColor("#30BE41"));
                    }else{
                        mAnsw3.setTextColor(Color.parseColor("#007d0c"));
                    }
                    plus_A = 5;
                }
                ss.setSpan(new ForegroundColorSpan(fillColor3), one_enter_string + plus_A, last_enter + plus_A, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                mAnsw3.setText(ss);

            } else {
                if (result3 == 64) {
                    mAnsw3.setText("+ В. " + answ_arr[2]);
                    mAnsw3.setTypeface(Typeface.DEFAULT_BOLD);
                    if(savedText_dark.equals("1")) {
                        mAnsw3.setTextColor(Color.parseColor("#30BE41"));
                    }else{
                        mAnsw3.setTextColor(Color.parseColor("#007d0c"));
                    }
                } else {
                    mAnsw3.setText("В. " + answ_arr[2]);
                }
            }


            if (answ_arr[3].toLowerCase().contains(SQ)) {

                last_enter = SQ.length();
                one_enter_string = answ_arr[3].toLowerCase().indexOf(SQ);
                int plus_A = 3;
                last_enter = last_enter + one_enter_string;
                ss = new SpannableString("Г. " + answ_arr[3]);
                if (result4 == 64) {
                    ss = new SpannableString("+ Г. " + answ_arr[3]);
                    mAnsw4.setTypeface(Typeface.DEFAULT_BOLD);
                    if(savedText_dark.equals("1")) {
                        mAnsw4.setTextColor(Color.parseColor("#30BE41"));
                    }else{
                        mAnsw4.setTextColor(Color.parseColor("#007d0c"));
                    }
                    plus_A = 5;
                }
                ss.setSpan(new ForegroundColorSpan(fillColor3), one_enter_string + plus_A, last_enter + plus_A, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                mAnsw4.setText(ss);

            } else {
                if (result4 == 64) {
                    mAnsw4.setText("+ Г. " + answ_arr[3]);
                    mAnsw4.setTypeface(Typeface.DEFAULT_BOLD);
                    if(savedText_dark.equals("1")) {
                        mAnsw4.setTextColor(Color.parseColor("#30BE41"));
                    }else{
                        mAnsw4.setTextColor(Color.parseColor("#007d0c"));
                    }
                } else {
                    mAnsw4.setText("Г. " + answ_arr[3]);
                }
            }

            return view1;
        }
    }


    /**
     * One run filters list_arr against a single query.
     */
    class CatTask extends AsyncTask<Void, Void, Void> {
        // The query it was started with and its own copy of the favorites list; later keystrokes
        // replace SQ and listItems.
        private final String query = SQ;
        private final ArrayList<String> found = new ArrayList<String>(Arrays.asList(list_arr));

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {


            // Removals start from the full favorites list. remove drops the first equal string.
            for (String item : list_arr) {
                // Tests the whole stored row in lowercase, as searchItem does.
                if (!item.toLowerCase().contains(query)) {

                    found.remove(item); //удаляет не совпавшие строки

                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Shown only if the query is still the one typed.
            if (query.equals(SQ)) {
                // Caches the result together with its query. A backspace from 4 to 3 characters
                // can then show it again, and longer queries that start with it narrow a copy of
                // it instead of scanning list_arr.
                listItems2 = found;
                full_massive_3_4 = found.toArray(new String[found.size()]);
                query_3_4 = query;

                listBuffer = found;
                customAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Reads this set's rows from the fav table and appends "|" plus column 0 for each row. For
     * example, rows 12 and 123 give "|12|123" and count 2. favorits_s is appended to, not reset.
     */
    public void selFav() {

        String query = "SELECT * FROM fav WHERE p_id = " + p_id;
        int count = 0;
        db2 = dh2.open();
        userDH2 = db2.rawQuery(query, null);

        while (userDH2.moveToNext()) {
            favorits_s += "|" + userDH2.getString(0);
            count = count + 1;
        }

        // One slot for each favourite row; Select_DB fills the slots in order and trims off any
        // that stay empty.
        list_arr = new String[count];

        userDH2.close();
        db2.close();

    }

}
