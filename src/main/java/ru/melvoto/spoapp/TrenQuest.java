/*
 * Shows one range of test questions from a local SQLite database as a searchable list, each
 * question with four lettered answers, and lets the user star favourites kept in a second
 * database. onCreate splits the intent extra into the id range, title and ids, and each onResume
 * starts SL_DB, which loads the favourite ids into favorits_s and the rows into list_arr in the
 * background, then reveals the list. Each row is one string, "id##question~answers", which
 * CustomAdapter2 splits again for every row it draws. The search box filters in two ways: three
 * letters start a background CatTask over the whole list, and longer queries narrow that saved
 * result right away in searchItem. listBuffer holds the rows to draw and SQ holds the lowercase
 * query, which every filter and the highlighting read.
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

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public class TrenQuest extends Activity {
    /**
     * Draws whatever listBuffer holds; each code path that reassigns listBuffer calls
     * notifyDataSetChanged afterwards so the list redraws.
     */
    private CustomAdapter2 customAdapter=new CustomAdapter2();
    private String savedText_dark;
    private int dark_theme=1;
    private SharedPreferences sPref_dark;
    private SharedPreferences namePref;
    private Context context=this;
    private View msubTLB;
    private ConstraintLayout miio9;
    private ProgressBar pg3;


    /**
     * Starts with one placeholder row. Later it is replaced by the full list, a filtered list or a
     * restored three-letter result.
     */
    private ArrayList<String> listBuffer=new ArrayList<>(); // буфер для списка объектов
    /**
     * One slot per id in the range FQ_int..LQ_int; each entry is "id##question~answers", filled in
     * by Select_DB.
     */
    private String[] list_arr = new String[0];   // весь список для адаптера
    /**
     * Result of the three-letter search. Longer queries only narrow this array; when it holds no
     * result for their first three letters, onTextChanged puts the full list in it first.
     */
    private String[] full_massive_3_4 ;
    // The query full_massive_3_4 was filtered by; "" when it holds the full list.
    private String query_3_4;
    /**
     * Length of the current query, set on each keystroke.
     */
    private int last_enter2;
    /**
     * Length of the query at the previous keystroke; a drop from 4 to 3 means a letter was
     * deleted.
     */
    private int last_enter3;
    /**
     * Limits Select_DB to 9999 rows; rows past that are skipped.
     */
    private String[] array = new String[9999]; //массив для базы
    /**
     * Lowercased query shared by searchItem, CatTask and the adapter's highlighting; "" means no
     * filter, and contains("") is true, so every row then draws with an empty span.
     */
    private String SQ = "";
    private ImageView IMG;

    private DatabaseHelper databaseHelper;
    private DH2 dh2;
    private SQLiteDatabase db;
    private SQLiteDatabase db2;
    private Cursor userCursor;
    private Cursor userDH2;
    private ArrayList<String> listItems;
    private ArrayList<String> listItems2;
    private TextView mHelloTextView;
    private ListView mListView;
    private Button mHelloButton,mAnswButton, mAnsw3, mAnsw4;
    private EditText editText;
    private String  p_id,tid;
    private String[] datakey;
    private String  FQ,LQ;
    private int FQ_int,LQ_int;
    private String  BAR_titleQ;
    private int  p_id_int,T_ID;
    private TextView mTolText;
    /**
     * Favourite ids joined as " |id|id...", tested for "|id|" so an id never matches inside a
     * longer one.
     */
    private String favorits_s=" ";

    /**
     * Reads the range from the intent, shows a progress bar with the list hidden and search
     * disabled, then wires up search, the back button and the dark theme; the data itself loads in
     * onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_quest);
        mListView=(ListView)findViewById(R.id.TraList);

            databaseHelper= new DatabaseHelper(getApplicationContext());

            mHelloButton=(Button)  findViewById(R.id.buttonHello);
            //All data
        p_id  = getIntent().getExtras().getString("p_id");
        datakey = p_id.split("\\|");
        p_id     = datakey[0];
        FQ       = datakey[1];
        LQ       = datakey[2];
        BAR_titleQ       = datakey[3];
        tid       = datakey[4];
        // A first id of 9999 is read as 10000, so the range and the slot count both start there.
        FQ_int=Integer.parseInt(FQ); if (FQ_int==9999) {FQ_int=10000;}
        LQ_int=Integer.parseInt(LQ);
        T_ID=Integer.parseInt(tid);
        // Inclusive count: ids 100..199 give 100 slots.
        int ALL_Q=LQ_int-FQ_int+1;

        mListView.setVisibility(View.INVISIBLE); //---- 1— изначально ставим невидимым
        // This placeholder splits like a real row ("" before "##", then " ", then "@ |? |? |? "),
        // so the adapter can draw it while the list is still hidden.
        listBuffer.add("## ~@ |? |? |? |");
        mListView.setAdapter(customAdapter);
        pg3 = (ProgressBar)findViewById(R.id.progressBar3);
        pg3.setVisibility(View.VISIBLE);

        // Sized before loading; Select_DB writes its rows into these slots in cursor order.
        list_arr = new String[ALL_Q];


        p_id_int = Integer.parseInt(p_id);
        editText = (EditText)findViewById(R.id.txtsearch);
        // Kept off until SL_DB has filled list_arr, so no search runs on empty slots.
        editText.setEnabled(false);
        mTolText=(TextView)findViewById(R.id.tol5);
        //  запрос настроек приложения ==============
        namePref = getSharedPreferences("namePref_data", MODE_PRIVATE);
        String savedText2 = namePref.getString("data", "");
        // Saved name from preferences above the title of this range.
        mTolText.setText(savedText2 + "\n" + BAR_titleQ);

        // Hides the keyboard on any touch of the list; returning false still lets the list scroll
        // and take clicks.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm =  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                return false;
            }
        });

        dh2= new DH2(getApplicationContext());
        // Prepares the favourites database before selFav first opens it on resume.
        dh2.create_db();




       //---Вводимый символ
        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged (CharSequence s,int start,int count, int after){
            }
            // Picks the list to show from the query length: empty shows all rows, one or two
            // letters leave the list as it is, three letters use CatTask or the saved result, and
            // more letters narrow synchronously.
            public void onTextChanged(CharSequence s,int start,int before, int count){

                // A fresh full copy on each keystroke, so filtering never removes items from
                // list_arr itself.
                listItems = new ArrayList<>(Arrays.asList(list_arr));
                if (s.toString().equals("")) {
                    // SQ is cleared so a filter task still running for the old query shows
                    // nothing.
                    SQ = "";
                    listBuffer=listItems;
                    customAdapter.notifyDataSetChanged();
                } else {
                    SQ = s.toString();
                    SQ = SQ.toLowerCase();
                    last_enter2 = SQ.length();
                    // проверяем второй и третий уровень вложенности
                    if (last_enter2 >= 3) {
                        if (last_enter2 == 3) {
                            // Going back from four letters to three restores the saved
                            // three-letter result, if it was made for these letters, instead of
                            // filtering the whole list again.
                            if (last_enter3 - 1 == last_enter2 && SQ.equals(query_3_4)) { // если удаляем букву до 3 уровня
                                listBuffer=new ArrayList<>(Arrays.asList(full_massive_3_4));
                                customAdapter.notifyDataSetChanged();
                            } else {
                                CatTask catTask = new CatTask();
                                catTask.execute();
                            }
                        } else if (last_enter2 > 3) {
                            // The copy is filtered while searchItem walks the array, so removing
                            // items does not disturb the loop. Without a saved result for these
                            // first three letters (a pasted query, or a fourth letter typed before
                            // the three-letter task finished) the full list is saved and filtered.
                            if (full_massive_3_4 != null && SQ.startsWith(query_3_4)) {
                                listItems2 = new ArrayList<>(Arrays.asList(full_massive_3_4));
                            } else {
                                full_massive_3_4 = listItems.toArray(new String[listItems.size()]);
                                query_3_4 = "";
                                listItems2 = listItems;
                            }
                            searchItem();
                        }
                    }
                }
                // Stored after every branch, including the empty one, so the next call can tell a
                // deletion from typing.
                last_enter3 = last_enter2;
            }
        });

       // ==========

        View includeView = findViewById(R.id.include5);
        // The back arrow in the included toolbar acts like the system back key.
        ImageButton imageButton=(ImageButton)includeView.findViewById(R.id.back);
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Dark theme is on when "status" is "1"; savedText_dark is read again for every row the
        // adapter draws.
        sPref_dark =getSharedPreferences("BTN_OFF_DARK",MODE_PRIVATE);
        savedText_dark =sPref_dark.getString("status","");
        if (savedText_dark.equals("1")) {
            int DARK_BAR = ContextCompat.getColor(context,R.color.DARK_BAR);
            int DARK_BODY = ContextCompat.getColor(context,R.color.DARK_BODY);
            int DARK_SEARCH = ContextCompat.getColor(context,R.color.DARK_SEARCH);
            includeView.setBackgroundColor(DARK_BAR);
            mTolText.setTextColor(0xffffffff);
            mListView.setBackgroundColor(DARK_BODY);
            editText.setBackgroundColor(DARK_SEARCH);
            editText.setTextColor(0xffffffff);
            miio9 =(ConstraintLayout)findViewById(R.id.iio9);
            miio9.setBackgroundColor(DARK_BODY);
            msubTLB=findViewById(R.id.subTLB);
            msubTLB.setBackgroundColor(0xff000000);
            ColorDrawable divcolor = new ColorDrawable(0xff000000);
            mListView.setDivider(divcolor);
            mListView.setDividerHeight(1);
        }


    }


    //--------------------------------
    public void searchItem () {
        // Runs on the UI thread. For query "кров" it starts from the saved "кро" result and drops
        // each item whose lowercase text, with its answers, lacks "кров".
        for (String item : full_massive_3_4) {
            if (!item.toLowerCase().contains(SQ)) {
                listItems2.remove(item);
            }
        }
        listBuffer=listItems2;
        customAdapter.notifyDataSetChanged();
    }


    //--------------------------------
    public void onClick(View view) {
        // Runs the background filter again with the current SQ, without the length checks that
        // onTextChanged makes.
        CatTask catTask = new CatTask();
        catTask.execute();
    }

    //---------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home button closes this screen.
        if (item.getItemId()==android.R.id.home)  finish();
        return super.onOptionsItemSelected(item);
    }

    //---------------
    public void onResume() {
        // Rows and favourites are read again on every resume, so stars changed on other screens
        // show up here.
        super.onResume();

        SL_DB selDB = new SL_DB();
        selDB.execute();
    }

    //------------
    class SL_DB extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override

        protected Void doInBackground(Void... params) {
            Select_DB();
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mListView.setVisibility(View.VISIBLE); //---- 1- делаем поле видимым
            pg3.setVisibility(View.INVISIBLE);
            editText.setEnabled(true); //---2- активируем search
            // Shows the full list even if the search box still holds text.
            listBuffer=listItems;
            customAdapter.notifyDataSetChanged();
        }
    }


    //---------
    private void Select_DB() {
        // The quests database; it is closed at the end of this method.
        db     = databaseHelper.open();

        // Favourites are read first, so favorits_s is ready when the list is drawn.
        selFav();

        int counter=0;
        // Uses column 0 as the id, 3 as the type, 4 as the question text and 5 as the answers.
        userCursor=db.rawQuery("SELECT * FROM quests WHERE _id BETWEEN '"+FQ_int+"' AND '"+LQ_int+"'",null); // так как иногда нужен не весь тест

        while (userCursor.moveToNext()) {
            String note="";
            String type=userCursor.getString(3);
            // Type "7" gets a note appended after the text, type "2" is a picture question, and
            // any other type keeps only its text; the text is lowercased in every case, which the
            // highlighting relies on.
            if (Objects.equals(type, "7")) {   //если это исключенный вопрос
                note = userCursor.getString(4).toLowerCase();
                note = note + "\n(" + "вопрос исключен" + ")";
            } else if ((Objects.equals(type, "2")) ) {   //если это вопрос с изображением
                // For id 42 and text "What" this gives "p42§what"; the adapter later loads
                // "p42.png" from the files directory.
                note ="p"+ userCursor.getString(0) +"§"+ userCursor.getString(4).toLowerCase();
            } else {
                note = userCursor.getString(4).toLowerCase();
            }

            // For example "42##p42§what~@a|?b|?c|?d" once the answers are appended below.
            note = userCursor.getString(0)+"##"+note;

            // для вопроса 103148 ответы задаются здесь
            String answ="";
            // For this one id the answers come from this fixed string and not from column 5.
            if (Objects.equals(userCursor.getString(0), "103148")) { answ="@ появлению белка р24 в крови |? коэффициенту CD4/CD8 |? лимфоцитозу в клиническом анализе крови |? обнаружению атипичных мононуклеаров в крови"; } else { answ=userCursor.getString(5);}
            // Rows beyond the array's 9999 slots are dropped.
            if (counter<array.length) {
                array[counter] = note;
                list_arr[counter] = new String(note + "~" + answ);
                counter++;
            }
        }

        // SL_DB's onPostExecute reads this list to show the full list.
        listItems = new ArrayList<>(Arrays.asList(list_arr));
        userCursor.close();
        db.close();

    }

    //----загружаем избранные вопросы пользователя
    public  void selFav()
    {
        db2     = dh2.open();

        // Loads only the favourites stored for this p_id, afresh on each resume.
        favorits_s = " ";
        // Only the favourites stored for this screen's p_id.
        userDH2 = db2.rawQuery("SELECT * FROM fav WHERE p_id = " + p_id, null);
        while (userDH2.moveToNext()) {
            // Rows 12 and 345 give " |12|345".
            favorits_s = favorits_s + "|" + userDH2.getString(0);
        }

        userDH2.close();
        db2.close();
    }

    public void onDestroy() {
        super.onDestroy();
        return;
    }

    //---------задний план поиск
    class CatTask extends AsyncTask<Void, Void, Void> {
        // The query it was started with and its own copy of the rows; later keystrokes replace
        // SQ and listItems.
        private final String query = SQ;
        private final ArrayList<String> found = new ArrayList<>(Arrays.asList(list_arr));
        protected void onPreExecute() {
            super.onPreExecute();
        }
        /**
         * Walks list_arr and removes each item whose lowercase form lacks the query from the found
         * copy, so the loop is not disturbed.
         */
        protected Void doInBackground(Void... params) {
            for (String item : list_arr) {
                if (!item.toLowerCase().contains(query)) {found.remove(item);}
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Shown only if the query is still the one typed.
            if (query.equals(SQ)) {
                listItems2=found;
                // Saved with its query, so onTextChanged can narrow from it or restore it later.
                full_massive_3_4 = found.toArray(new String[found.size()]);
                query_3_4 = query;
                listBuffer=found;
                customAdapter.notifyDataSetChanged();
            }
        }
    }


    //------------ Создаем собственный класс CustomAdapter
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

            //Рисуем свой layout для одной строки
            view = getLayoutInflater().inflate(R.layout.row,null);
            mHelloTextView = (TextView)view.findViewById(R.id.textView5);
            if (savedText_dark.equals("1")) {
                mHelloTextView.setTextColor(0xffffffff);
            }

            // Shared field, pointed at this row's image view on each call.
            IMG = (ImageView)view.findViewById(R.id.ImageBTN);

            String id_st = listBuffer.get(i);
            // [0] is the id, [1] is "question~answers".
            final String[] id_st_arr = id_st.split("##"); //==============================
            //============ STAR CONTROLLER

            final ImageButton btnFStar=(ImageButton)view.findViewById(R.id.star);
            // The id between its "|" separators in the joined id string.
            if (!("|" + favorits_s + "|").contains("|" + id_st_arr[0] + "|")) {
                if (savedText_dark.equals("1")) {
                    btnFStar.setImageResource(R.drawable.staroff_dark);
                } else {
                    btnFStar.setImageResource(R.drawable.staroff);
                }

                // Starring adds the id in memory and in the fav table.
                btnFStar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {


                        // The in-memory list is updated too, so the redraw shows a yellow star
                        // without reading the database again.
                        favorits_s=favorits_s+ "|" +id_st_arr[0];
                        db2     = dh2.open();
                        btnFStar.setImageResource(R.drawable.starony);
                        ContentValues cv = new ContentValues();
                        cv.put("_id",id_st_arr[0]);
                        cv.put("p_id",p_id);
                        cv.put("st",1);

                        db2.insert("fav", null, cv);
                        db2.close();
                        // Redraws every row, so this one gets the yellow star and the click
                        // handler that removes it.
                        notifyDataSetChanged();


                    }
                });
            } else { //yellow star
                btnFStar.setImageResource(R.drawable.starony);
                btnFStar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        db2     = dh2.open();
                        // Removes the id with its "|", and only where it stands whole.
                        favorits_s = favorits_s.replaceFirst("\\|" + id_st_arr[0] + "(?=\\||$)", "");
                        if (savedText_dark.equals("1")) {
                            btnFStar.setImageResource(R.drawable.staroff_dark);
                        } else {
                            btnFStar.setImageResource(R.drawable.staroff);
                        }
                      
                         // Removes the row matching only this _id.
                         db2.delete("fav", "_id = ?", new String[]{id_st_arr[0]});
                         db2.close();
                        notifyDataSetChanged();

                    }
                });
            }


            //========================================

            String answers_gen="";
            answers_gen = id_st_arr[1];
            // [0] is the question text, with any "p<id>§" prefix; [1] is the answers joined by
            // "|".
            String[] answ_arr_gen = answers_gen.split("~");
            // Starts as the query length and becomes the end of the highlight span.
            int last_enter=SQ.length();
            int fillColor3 = Color.parseColor("#FF5722");
            int oneEnter_string;
            if (!answ_arr_gen[0].contains("§")) { //если это вопрос без картинки
                 // The span indexes found in the lowercase text are used on its upper-case copy.
                 // For "кровь" and SQ "ров", indexOf is 1 and the span covers 1..4 of "КРОВЬ".
                 if (answ_arr_gen[0].contains(SQ)) {
                     oneEnter_string = answ_arr_gen[0].indexOf(SQ);
                     last_enter=last_enter+oneEnter_string;
                     SpannableString ss = new SpannableString(answ_arr_gen[0].toUpperCase());
                     ss.setSpan(new ForegroundColorSpan(fillColor3), oneEnter_string , last_enter , Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                     mHelloTextView.setText(ss);
                 } else {mHelloTextView.setText(answ_arr_gen[0].toUpperCase());}
                // A question without a picture collapses the image view to height 0.
                IMG.setImageResource(R.drawable.p1);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) IMG.getLayoutParams();
                int MyHeight = 0;
                params.height = MyHeight;
                IMG.setLayoutParams(params);

            } else {     //если это вопрос с картинкой
                // [0] is "p<id>" and [1] is the question text.
                String[] answ_arr_gen_img = answ_arr_gen[0].split("§");
                    if (answ_arr_gen_img[1].contains(SQ)) {
                        oneEnter_string = answ_arr_gen_img[1].indexOf(SQ);
                        last_enter=last_enter+oneEnter_string;
                        SpannableString ss = new SpannableString(answ_arr_gen_img[1].toUpperCase());
                        ss.setSpan(new ForegroundColorSpan(fillColor3), oneEnter_string , last_enter , Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        mHelloTextView.setText(ss);
                    } else {mHelloTextView.setText(answ_arr_gen_img[1].toUpperCase());}
                // The file name is the files directory path followed directly by "p<id>.png".
                String outFileName2 = context.getFilesDir().getPath()+answ_arr_gen_img[0]+".png";
                Bitmap mIcon12 = null;
                // If the file can't be opened, the error is printed and the bitmap stays null.
                try {
                    InputStream myInput2 = new FileInputStream(outFileName2);
                    mIcon12 = BitmapFactory.decodeStream(myInput2);
                    myInput2.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A null bitmap leaves the view empty but still 500 px tall.
                IMG.setImageBitmap(mIcon12);
                IMG.getLayoutParams().height=500;
                IMG.setScaleType(ImageView.ScaleType.FIT_CENTER);

                }
            // раскрашиваем ответы ==================

            mAnswButton=(Button)  view.findViewById(R.id.button3);
            mHelloButton=(Button) view.findViewById(R.id.buttonHello);
            mAnsw3=(Button)  view.findViewById(R.id.answBut3);
            mAnsw4=(Button)  view.findViewById(R.id.answBut4);

                if (savedText_dark.equals("1")){
                    mAnswButton.setTextColor(0xFFFFFFFF);
                    mHelloButton.setTextColor(0xFFFFFFFF);
                    mAnsw3.setTextColor(0xFFFFFFFF);
                    mAnsw4.setTextColor(0xFFFFFFFF);
                }else{

                    // In the light theme, each row drawn also sets a top margin of 20 on the
                    // search field.
                    LinearLayout.LayoutParams params66 = (LinearLayout.LayoutParams)editText.getLayoutParams();
                    params66.setMargins(0, 20, 0, 0);
                    editText.setLayoutParams(params66);
                }

            String answers="";
            answers = answ_arr_gen[1];

            // Each part starts with one marker character; '@' marks the correct answer.
            String[] answ_arr = answers.split("\\|");
            // Each answer's marker is read before it is cut off.
            char result1 = answ_arr[0].charAt(0);
            char result2 = answ_arr[1].charAt(0);
            char result3 = answ_arr[2].charAt(0);
            char result4 = answ_arr[3].charAt(0);

            // Drops the marker, so "@белок" becomes "белок".
            int LS=answ_arr[0].length(); answ_arr[0]=answ_arr[0].substring(1, LS);
            LS=answ_arr[1].length(); answ_arr[1]=answ_arr[1].substring(1, LS);
            LS=answ_arr[2].length(); answ_arr[2]=answ_arr[2].substring(1, LS);
            LS=answ_arr[3].length(); answ_arr[3]=answ_arr[3].substring(1, LS);


            // Highlights answer А. The span is shifted by the label length: for "белок" and SQ
            // "ело", indexOf is 1, so 4..7 in "А. белок" covers "ело".
            if (answ_arr[0].toLowerCase().contains(SQ)) {
                last_enter=SQ.length();
                oneEnter_string=answ_arr[0].toLowerCase().indexOf(SQ);
                // Length of the label "А. ".
                int plus_A=3;
                last_enter=last_enter+oneEnter_string;
                SpannableString ss = new SpannableString("А. " + answ_arr[0]);
                if (result1=='@') {
                    ss = new SpannableString("+ А. " + answ_arr[0]);
                    mHelloButton.setTypeface(Typeface.DEFAULT_BOLD);
                    if (savedText_dark.equals("1")){mHelloButton.setTextColor(Color.parseColor("#30BE41"));} else {mHelloButton.setTextColor(Color.parseColor("#007d0c"));}
                    // With the "+ " added, the label "+ А. " is 5 characters long.
                    plus_A=5;
                }
                ss.setSpan(new ForegroundColorSpan(fillColor3), oneEnter_string + plus_A, last_enter + plus_A, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                mHelloButton.setText(ss);
            } else {
                // No match: the same labels and colours, with no span.
                if (result1=='@') {
                mHelloButton.setText("+ А. " + answ_arr[0]);
                mHelloButton.setTypeface(Typeface.DEFAULT_BOLD);
                if (savedText_dark.equals("1")){mHelloButton.setTextColor(Color.parseColor("#30BE41"));} else {mHelloButton.setTextColor(Color.parseColor("#007d0c"));}
                } else {mHelloButton.setText("А. " + answ_arr[0]);}
            }

                   // The same steps for answer Б on button3.
                   if (answ_arr[1].toLowerCase().contains(SQ)) {
                       last_enter=SQ.length();
                       oneEnter_string=answ_arr[1].toLowerCase().indexOf(SQ);
                       int plus_A=3;
                       last_enter=last_enter+oneEnter_string;
                       SpannableString ss = new SpannableString("Б. " + answ_arr[1]);
                       if (result2=='@') {
                           ss = new SpannableString("+ Б. " + answ_arr[1]);
                           mAnswButton.setTypeface(Typeface.DEFAULT_BOLD);
                           if (savedText_dark.equals("1")){mAnswButton.setTextColor(Color.parseColor("#30BE41"));} else {mAnswButton.setTextColor(Color.parseColor("#007d0c"));}
                           plus_A=5;
                       }
                        ss.setSpan(new ForegroundColorSpan(fillColor3), oneEnter_string + plus_A, last_enter + plus_A, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                       mAnswButton.setText(ss);
                   } else {
                       if (result2=='@') {
                           mAnswButton.setText("+ Б. " + answ_arr[1]);
                           mAnswButton.setTypeface(Typeface.DEFAULT_BOLD);
                           if (savedText_dark.equals("1")){mAnswButton.setTextColor(Color.parseColor("#30BE41"));} else {mAnswButton.setTextColor(Color.parseColor("#007d0c"));}
                       } else {mAnswButton.setText("Б. " + answ_arr[1]);}
                   }

              // The same steps for answer В on answBut3.
              if (answ_arr[2].toLowerCase().contains(SQ)) {
                  last_enter=SQ.length();
                  oneEnter_string=answ_arr[2].toLowerCase().indexOf(SQ);
                  int plus_A=3;
                  last_enter=last_enter+oneEnter_string;
                  SpannableString ss = new SpannableString("В. " + answ_arr[2]);
                  if (result3=='@') {
                      ss = new SpannableString("+ В. " + answ_arr[2]);
                      mAnsw3.setTypeface(Typeface.DEFAULT_BOLD);
                      if (savedText_dark.equals("1")){mAnsw3.setTextColor(Color.parseColor("#30BE41"));} else {mAnsw3.setTextColor(Color.parseColor("#007d0c"));}
                      plus_A=5;
                  }
                  ss.setSpan(new ForegroundColorSpan(fillColor3), oneEnter_string + plus_A, last_enter + plus_A, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                  mAnsw3.setText(ss);
              } else {
                  if (result3=='@') {
                  mAnsw3.setText("+ В. " + answ_arr[2]);
                  mAnsw3.setTypeface(Typeface.DEFAULT_BOLD);
                  if (savedText_dark.equals("1")){mAnsw3.setTextColor(Color.parseColor("#30BE41"));} else {mAnsw3.setTextColor(Color.parseColor("#007d0c"));}

                  } else {mAnsw3.setText("В. " + answ_arr[2]);}
              }

             // The same steps for answer Г on answBut4.
             if (answ_arr[3].toLowerCase().contains(SQ)) {
                 last_enter=SQ.length();
                 oneEnter_string=answ_arr[3].toLowerCase().indexOf(SQ);
                 int plus_A=3;
                 last_enter=last_enter+oneEnter_string;
                 SpannableString ss = new SpannableString("Г. " + answ_arr[3]);
                 if (result4=='@') {
                     ss = new SpannableString("+ Г. " + answ_arr[3]);
                     mAnsw4.setTypeface(Typeface.DEFAULT_BOLD);
                     if (savedText_dark.equals("1")){mAnsw4.setTextColor(Color.parseColor("#30BE41"));} else {mAnsw4.setTextColor(Color.parseColor("#007d0c"));}
                     plus_A=5;
                 }
                 ss.setSpan(new ForegroundColorSpan(fillColor3), oneEnter_string + plus_A, last_enter + plus_A, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                 mAnsw4.setText(ss);
             } else {
                 if (result4=='@') {
                 mAnsw4.setText("+ Г. " + answ_arr[3]);
                 mAnsw4.setTypeface(Typeface.DEFAULT_BOLD);
                 if (savedText_dark.equals("1")){mAnsw4.setTextColor(Color.parseColor("#30BE41"));} else {mAnsw4.setTextColor(Color.parseColor("#007d0c"));}
                 } else {mAnsw4.setText("Г. " + answ_arr[3]);}
             }

            
            return view; //returns the row layout which would be used in the listView.

        }}}
