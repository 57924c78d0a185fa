/*
 * Lists the topics of one block and opens StartTrening for the one tapped. onCreate keeps only the
 * first '|' field of the "p_id" extra, reads that block's theme rows through DatabaseHelper into
 * "title±FQ±LQ±tid" strings, and binds them to CustomAdapter2. Starred topics come from DH2's
 * tst_progress table: selFav collects them into a marker string, and getView marks each row whose
 * tid appears there. onResume refreshes the markers and redraws the rows; the list itself is
 * loaded only once, in onCreate.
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
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class TraningList extends Activity {

    private TextView mHelloTextView;
    private ListView mListView;
    private TextView mTolText;
    private View msubTLB;

    private int p_id_int;

    private SQLiteDatabase db;
    private Cursor userCursor;
    private ImageView btnS;
    private DatabaseHelper databaseHelper;

    private SQLiteDatabase db2;
    private Cursor userDH2;

    private Tracker mTracker;

    private SharedPreferences sPref_dark;
    private String savedText_dark;

    private CustomAdapter2 customAdapter = new CustomAdapter2();
    private DH2 dh2;
    private String p_id;
    private String FQ;
    private String LQ;
    private String success = "";

    /**
     * Holds "title±FQ±LQ±tid" strings; once a row is read, listBuffer points to this same list.
     */
    private ArrayList listItems=new ArrayList();
    private ArrayList listBuffer;

    private String[] list_arr = {};

    /**
     * Only its length is used, as a cap of 9999 rows in load_trening_list.
     */
    private String[] array = new String[9999];
    private String[] datakey;

    private Context context = this;
    private int dark_theme = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traning_list);

        mListView = (ListView) findViewById(R.id.TraList);
        databaseHelper  = new DatabaseHelper(getApplicationContext());
        p_id = getIntent().getExtras().getString("p_id");
        // Only the first '|' field is kept as p_id, and it must be numeric or parseInt throws.
        datakey = p_id.split("\\|");
        p_id = datakey[0];
        p_id_int = Integer.parseInt(p_id);

        mTolText    = (TextView) findViewById(R.id.tol);
        mTolText.setText("Тренировка");

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rearranges the row into StartTrening's key order p_id|FQ|LQ|title|tid; for
                // example, "Heart±101±150±12" in block 7 becomes "7|101|150|Heart|12".
                String[] answ_arr_gen  = ((String) listBuffer.get(position)).split("±");

                Intent intent = new Intent(TraningList.this, StartTrening.class);
                intent.putExtra("key", p_id+"|"+answ_arr_gen[1]+"|"+answ_arr_gen[2]+"|"+answ_arr_gen[0]+"|"+answ_arr_gen[3]);
                startActivity(intent);

            }
        });

        // Any exception in tracking, such as the application not being an AnalyticsApplication, is
        // swallowed so the list still opens.
        try {
            AnalyticsApplication application = (AnalyticsApplication) getApplication();
            mTracker = application.getDefaultTracker();

            mTracker.setScreenName("БЛОКИ - " + p_id);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {

        }

        View includeView = findViewById(R.id.include2);

        ImageButton backButton = (ImageButton) includeView.findViewById(R.id.back);

        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        sPref_dark = getSharedPreferences("BTN_OFF_DARK", MODE_PRIVATE);

        savedText_dark  = sPref_dark.getString("status", "");

        // Both themes draw a 1-pixel divider: black in dark mode, gray otherwise.
        if(savedText_dark.equals("1")){
            int DARK_BAR  = ContextCompat.getColor(context, R.color.DARK_BAR);
            int DARK_BODY = ContextCompat.getColor(context, R.color.DARK_BODY);

            includeView.setBackgroundColor(DARK_BAR);
            mListView.setBackgroundColor(DARK_BODY);

            mTolText.setTextColor(Color.WHITE);

            msubTLB          = findViewById(R.id.subTLB);

            msubTLB.setBackgroundColor(Color.BLACK);

            ColorDrawable divcolor = new ColorDrawable(Color.BLACK);
            mListView.setDivider(divcolor);
            mListView.setDividerHeight(1);
        }else {
            ColorDrawable divcolor = new ColorDrawable(Color.GRAY);
            mListView.setDivider(divcolor);
            mListView.setDividerHeight(1);
        }

        dh2 = new DH2(getApplicationContext());
        dh2.create_db();

        // Needs databaseHelper, p_id_int and the theme string, all set above.
        load_trening_list();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        selFav();
        // Rows are redrawn so getView reads the refreshed success string.
        customAdapter.notifyDataSetChanged();
    }

    /**
     * Collects every starred topic of the block as "|p<id>|"; rows 12 and 3 give "|p12||p3|", and
     * the adapter tests "|p"+tid+"|", so tid 1 is not matched. StartTrening uses a different
     * "|p<id>p|" format for its own check.
     */
    public void selFav(){
        success = "";
        db2 = dh2.open();

        userDH2 = db2.rawQuery("SELECT * FROM tst_progress WHERE p_id = "+p_id, null);
        while (userDH2.moveToNext()) {
            String str1 = userDH2.getString(0);
            success = success+"|p"+str1+"|";
        }
        userDH2.close();
        db2.close();
    }

    private void load_trening_list(){

        db = databaseHelper.open();
        int counter = 0;
        // With select *, these reads depend on column order: 0 is the topic id, 2 the title, 4 FQ
        // and 5 LQ.
        userCursor = db.rawQuery("select * from theme where p_id=?", new String[]{ String.valueOf(p_id_int)});

        while(userCursor.moveToNext()){

            String note             = userCursor.getString(2);
            String FQ_from_DB       = userCursor.getString(4);
            String LQ_from_DB       = userCursor.getString(5);
            String tid_from_DB      = userCursor.getString(0);


            // Rows past 9999 are skipped; listBuffer is set inside the loop, so it stays null when
            // no rows come back.
            if(counter < array.length) {
                listItems.add(note + "±" + FQ_from_DB + "±" + LQ_from_DB + "±" + tid_from_DB);
                counter++;
            }
            listBuffer=listItems;

        }
        userCursor.close();
        db.close();

        mListView.setAdapter(customAdapter);

    }


    class CustomAdapter2 extends BaseAdapter {

        @Override
        public int getCount() {
            // listBuffer stays unset when the query returned no rows
            return listBuffer == null ? 0 : listBuffer.size();
        }

        @Override
        public Object getItem(int i) {
            // getItem and getItemId are placeholders; the click handler reads listBuffer by
            // position instead.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // A new row is inflated on every call, and the shared fields mHelloTextView and btnS
            // are overwritten for each row.
            View view1 = getLayoutInflater().inflate(R.layout.row_vp, null);
            mHelloTextView = (TextView) view1.findViewById(R.id.textView5);
            if(savedText_dark.equals("1")){
                mHelloTextView.setTextColor(Color.WHITE);
            }

            btnS = (ImageView) view1.findViewById(R.id.btnSuc);

            String[] answ_arr_gen  = ((String) listBuffer.get(i)).split("±");


            // Only the starred icon is set; unmatched rows keep the layout's default image.
            if(success.contains("|p"+answ_arr_gen[3]+"|")){
                btnS.setImageResource(R.drawable.suconnot);
            }

            // The title is shown in upper case; the stored string keeps its original case for
            // StartTrening.
            mHelloTextView.setText(answ_arr_gen[0].toUpperCase());
            return view1;
        }
    }
}
