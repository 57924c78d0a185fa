/*
 * Runs one quiz session on an Android screen. It parses the launch key, loads four-option
 * questions from one database (or a saved snapshot), lets the user answer or skip each one, and
 * colours a horizontal strip of question numbers. At the end it shows a result popup that can
 * replay the missed questions. Records of the form "id~question~answers~type" go from
 * select_general through general_quests_arr to SelectQuest and show_quest, then to the answer
 * handlers, and NextClick archives them into back_quests_arr, which show_back reads for review.
 * The shared counters num_q, quest_count, status_click and step_flag_i decide what onResume and
 * NextClick do next. Favourites, error rows, progress rows and the session snapshot written in
 * onStop go to a second database opened through DH2.
 */
package ru.melvoto.spoapp;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Each instance runs one session, and its whole state lives in the fields below. When
 * status_resume is 1 at the first onResume, that state is rebuilt from the resume table.
 */
public class Trening extends Activity
{
    private TextView mTolText,mHelloTextView,mResBarTable,mResultTable,msuc_status_btn;
    private Button mAnswButton,mHelloButton,mAnsw3,mAnsw4,mbutton4,mbackBtn,mmyAnswBtn,mExitBtn;
    private ScrollView mscrolllist1;
    private LinearLayout mLinear1,mLinear2;
    private RelativeLayout mRL;
    private ConstraintLayout mainLayout;
    private PopupWindow popupWindow;
    private View msubTLB;
    /**
     * quest, answers and type hold the fields of the current record. answers keeps the marker
     * character on each option until show_quest splits it into answ_arr and strips the markers.
     */
    private String a2,a5,user,quest,answers,type;
    /**
     * FQ and LQ bound the _id range queried in modes 1 and 2. tid is kept as text for the SQL
     * strings and is also parsed into tid_i for the row values.
     */
    private String p_id,FQ,LQ,BAR_titleQ,tid;
    private ImageButton btnFStar,BackBtn;
    private String[] datakey,answ_arr;
    private DatabaseHelper databaseHelper;
    private DH2 dh2;
    private SQLiteDatabase db,db2;
    private Cursor userCursor,userDH2;
    /**
     * Questions still to be asked, each stored as id~question~answers~type. A correctly answered
     * entry is removed, so after a round only the missed and skipped ones remain for Return_Er to
     * replay.
     */
    private ArrayList<String> general_quests_arr=new ArrayList<String>();
    /**
     * Questions already answered, in order: index i is strip position i. In each archived answer
     * list the right option carries '@' and a wrong pick carries '!'.
     */
    private ArrayList<String> back_quests_arr=new ArrayList<String>();
    /**
     * st_exception is 2 when the BTN_OFF preference is "2", and then every query adds type!=7 AND
     * type!=8. regum chooses the query in select_general and the result rules in the popup.
     */
    private int Quest_ID,st_exception=1,status_pay1=0,status_f=0,regum;
    private ImageView IMG;
    private String favorits="",savedText_dark;
    private SharedPreferences sPref,sPref2,sPref3;
    /**
     * status is 1 for a first pass and 2 for a round of returned errors. num_q is the 1-based
     * strip position of the current question, while quest_count indexes general_quests_arr, which
     * shrinks as correct answers are removed. all_q is the length of the round.
     */
    private int status=1,savedText2_i,num_q=1,all_q=0,true_ans,r_res,correct_q=0;
    /**
     * status_click is 0 while a question is shown and unanswered, 1 once it is answered but not
     * yet archived, and 3 while reviewing an archived answer or after the result popup opened.
     * back_id is the archived index that show_back draws.
     */
    private int DARK_BAR,DARK_BODY,quest_count=0,back_id,d=0,status_click=0;
    private HorizontalAdapter customAdapter = new HorizontalAdapter();
    /**
     * Strip marks stored as "p<pos>z" tokens with 0-based positions. The letters fence the digits,
     * so a search for "p1z" does not match inside "p11z".
     */
    private String right_answ_back="",err_answ_back="";
    private double koef_res,percent_res=0;
    private AlertDialog.Builder ad;
    private Date date = new Date();
    /**
     * step_flag_i is 1 before the first load, 2 once a question is shown and 3 once it is answered
     * or skipped.
     */
    private int tid_i,step_flag_i;
    /**
     * Taken when the instance is built and used as the exam_progress key, so the start row and the
     * result row of one exam share this key.
     */
    private long millis = date.getTime();
    private Context context=this;
    private SharedPreferences sPref_dark;
    private RecyclerView list;
    private int dark_theme=1,status_resume=0;
    private String savedText1,SqlType,Q_image;
    /**
     * Only the dialog's yes button sets this to 1, which lets onBackPressed close the screen
     * instead of asking again.
     */
    private int st_exit=0;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trening);
        // The extra must hold seven '|'-separated parts, and the pipe is escaped because split
        // takes a regex. For "5|100|200|Title|3|1|0", p_id is 5, FQ 100, LQ 200, tid 3, regum 1
        // and status_resume 0.
        user = getIntent().getExtras().getString("key");
        datakey = user.split("\\|");
        p_id= datakey[0];
        FQ= datakey[1];
        LQ= datakey[2];
        BAR_titleQ= datakey[3];
        tid= datakey[4];
        regum=Integer.parseInt(datakey[5]);
        status_resume=Integer.parseInt(datakey[6]);
        tid_i=Integer.parseInt(tid);
        list = (RecyclerView) findViewById(R.id.list);
        // Each cell of this strip shows the number of one question in the round.
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Analytics errors are swallowed, so the session still opens when no tracker is available.
        try {
            AnalyticsApplication application = (AnalyticsApplication) getApplication();
            mTracker = application.getDefaultTracker();
            if(regum==2){
                mTracker.setScreenName("Контроль_СПО - "+p_id+" - "+BAR_titleQ);}
            else if(regum==3){
                mTracker.setScreenName("Экзамен_СПО - "+p_id);}
            else{
                mTracker.setScreenName("Тренировка_СПО - "+p_id+" - "+BAR_titleQ);
            }
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        catch (Exception ignored){
        }
        // The back and star buttons live inside the included toolbar, so they are looked up
        // through it.
        View v_counter=findViewById(R.id.include4);
        ImageButton backButton =v_counter.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v){
                                exit_func();
                            }
                    });
        ImageButton StarButton =v_counter.findViewById(R.id.star);
        StarButton.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v){
                                add(v);
                            }
                    });
        mTolText=findViewById(R.id.tol4);
        mHelloTextView=findViewById(R.id.textView5);
        mAnswButton=findViewById(R.id.button3);
        mHelloButton=findViewById(R.id.buttonHello);
        mAnsw3=findViewById(R.id.answBut3);
        mAnsw4=findViewById(R.id.answBut4);
        mbutton4=findViewById(R.id.button4);
        mscrolllist1=findViewById(R.id.scrolllist1);
        sPref_dark=getSharedPreferences("BTN_OFF_DARK", MODE_PRIVATE); // загрузка настроек цвета приложения
        // Only the stored value "1" switches to the dark colours. button_style, the popup, the
        // adapter and exit_func check the same string later.
        savedText_dark=sPref_dark.getString("status", "");
        if(savedText_dark.equals("1")){
            DARK_BAR = ContextCompat.getColor(context,R.color.DARK_BAR);
            DARK_BODY= ContextCompat.getColor(context,R.color.DARK_BODY);
            msubTLB=findViewById(R.id.subTLB);
            msubTLB.setBackgroundColor(DARK_BAR);
            mainLayout = findViewById(R.id.lalaka38);
            mainLayout.setBackgroundColor(Color.BLACK);
            v_counter.setBackgroundColor(DARK_BAR);
            mLinear2=findViewById(R.id.linear_tren2);
            mLinear2.setBackgroundColor(DARK_BODY);
            list.setBackgroundColor(DARK_BAR);
            mLinear1=findViewById(R.id.linear_tren1);
            mLinear1.setBackgroundColor(DARK_BAR);
            mTolText.setTextColor(Color.WHITE);
            mHelloTextView.setTextColor(Color.WHITE);
            mHelloButton.setTextColor(Color.WHITE);
            mAnswButton.setTextColor(Color.WHITE);
            mAnsw3.setTextColor(Color.WHITE);
            mAnsw4.setTextColor(Color.WHITE);
            mbutton4.setTextColor(Color.WHITE);
        }
        btnFStar=findViewById(R.id.star);
        IMG=findViewById(R.id.ImageBTN);
        // Marks that nothing is loaded yet, so the first onResume fetches the questions.
        step_flag_i=1;
        dh2 = new DH2(getApplicationContext());
        dh2.create_db();
        databaseHelper = new DatabaseHelper(getApplicationContext());
        sPref=getSharedPreferences("MyPay1Test", MODE_PRIVATE);
        a2=sPref.getString("pay1_status", "");
        if(!a2.equals("")&&!a2.equals("")&&!a2.equals("")){
            status_pay1=1;}
        else{
            status_pay1=0;
        }
        // Favourite ids must be loaded before any question is shown, because check_type_and_fav
        // reads favorits to set the star.
        selFav();
        sPref2=getSharedPreferences("MyCountSuc", MODE_PRIVATE);
        savedText1=sPref2.getString("s_number", "");
        // The pass threshold in percent, used by the popup. The stored s_number must parse as an
        // integer.
        savedText2_i=Integer.parseInt(savedText1);
        a5=getSharedPreferences("BTN_OFF", MODE_PRIVATE).getString("status", "");
        // Any value other than "2" keeps questions of types 7 and 8 in the queries.
        if(a5.equals("2")){
            st_exception=2;
        }
        else{
            st_exception=1;
        }
    }
    @Override
    public void onResume()
    {
        super.onResume();
        if(step_flag_i==1){
            // FQ "9999" is rewritten so the range starts at 10000. In mode 1 one fixed record is
            // queued ahead of the query result, so it becomes question 1 and counts in all_q.
            if(Objects.equals(FQ, "9999")){
                FQ="10000";
                if(regum==1){
                    general_quests_arr.add("9999~№3000. [T024308] К ПРЕПАРАТАМ, СНИЖАЮЩИМ МАССУ ТЕЛА, ОТНОСЯТСЯ~? глимепирид|? вилдаглиптин|? пиоглитазон|@ лираглутид|~1");
                }
            }
            if(status_resume==1){
                // The exam row is looked up without tid, while the other modes also match on tid.
                if(regum==3){
                    SqlType="SELECT * FROM resume WHERE pid = "+p_id+" AND regume = "+regum;
                }
                else{
                    SqlType="SELECT * FROM resume WHERE pid = "+p_id+" AND regume = "+regum+" AND tid = "+tid;
                }
                db2 = dh2.open();
                // Expects a matching row, since the cursor is read without checking the result of
                // moveToNext. Columns 3 to 10 restore status, quest_count, both lists, the correct
                // and total counts, and both mark strings.
                userDH2 = db2.rawQuery(SqlType, null);
                userDH2.moveToNext();
                status=userDH2.getInt(3);
                quest_count=userDH2.getInt(4);
                correct_q=userDH2.getInt(7);
                all_q=userDH2.getInt(8);
                right_answ_back=userDH2.getString(9);
                err_answ_back=userDH2.getString(10);
                // SaveForResume joined the list with "|||", so the same separator, with its pipes
                // escaped, splits it back.
                String[] general_quests_arr_1 = userDH2.getString(5).split("\\|\\|\\|");
                general_quests_arr=new ArrayList<String>(Arrays.asList(general_quests_arr_1));
                // An empty archive column leaves the list empty, because splitting "" would give
                // one empty record.
                if(!Objects.equals(userDH2.getString(6), "")){
                    String[] back_quests_arr_1 = userDH2.getString(6).split("\\|\\|\\|");
                    back_quests_arr = new ArrayList<String>(Arrays.asList(back_quests_arr_1));
                }
                db2.close();
                userDH2.close();
                // The position follows the archive: with 4 archived answers the session continues
                // at question 5.
                num_q=back_quests_arr.size()+1;
                list.setAdapter(customAdapter);
                // When every question is archived the round had ended, so the last answer is shown
                // for review instead of a new question.
                if(num_q>all_q){
                    back_id=all_q-1;
                    mTolText.setText("Вопрос:"+all_q+"("+all_q+")"+"\nВерно:"+correct_q);
                    status_click=3;
                    list.smoothScrollToPosition(back_id);
                    show_back();
                    // Step 2 with status_click 3: a later onResume redraws this review, and a
                    // pause alone does not load a new set.
                    step_flag_i=2;
                }
                else{
                    // The strip scrolls to the first question that is not yet archived.
                    list.smoothScrollToPosition(back_quests_arr.size());
                    SelectQuest();
                }
            }
            else{
                select_general();
            }
        }
        else{
            // Returning after a question was shown but not answered redraws it, or the review.
            // Because show_quest splits and shuffles again, the options may appear in a new order.
            if(step_flag_i==2){
                if(status_click==3){
                    show_back();
                }
                else{
                    show_quest();}
            }
            else if(status_resume==1&&status_click==1){
                // Back after a stop (onRestart set status_resume) on an answered question that
                // onStop's SaveForResume archived, advancing num_q and quest_count: this undoes it
                // and lets NextClick archive it once and move on. After a pause only, or once the
                // result is shown, the screen stays as it is.
                back_quests_arr.remove(back_quests_arr.size()-1);
                num_q--;
                quest_count--;
                NextClick();
            }
        }
    }

    public void show_back(){
        // Scrolls to the top before drawing the archived question in place of the live one.
        mscrolllist1.fullScroll(ScrollView.FOCUS_UP);
        mscrolllist1.fullScroll(ScrollView.FOCUS_UP);
        button_style();
        String[] quest_select_arr = back_quests_arr.get(back_id).split("~");
        Quest_ID=Integer.parseInt(quest_select_arr[0]);
        quest=quest_select_arr[1];
        answers=quest_select_arr[2];
        type=quest_select_arr[3];
        mHelloTextView.setText(quest);
        check_type_and_fav();
        answ_arr = answers.split("\\|");
        // Each archived option starts with '@' (the right one, green), '!' (the wrong pick, red)
        // or its own first letter. In the last case the full text is set again so that letter is
        // not cut off.
        d=answ_arr[0].length();
        mHelloButton.setText("А. "+answ_arr[0].substring(1,d));
        if(answ_arr[0].charAt(0)=='@') {
            mHelloButton.setBackgroundResource(R.drawable.answ_btn_green);mHelloButton.setTextColor(Color.WHITE);
        }
        else{
            if(answ_arr[0].charAt(0)=='!') {
                mHelloButton.setBackgroundResource(R.drawable.answ_btn_red);mHelloButton.setTextColor(Color.WHITE);
            }
            else{
                mHelloButton.setBackgroundResource(R.drawable.answ_btn_clear);
                mHelloButton.setText("А. "+answ_arr[0]);
            }
        }
        d=answ_arr[1].length();
        mAnswButton.setText("Б. "+answ_arr[1].substring(1,d));
        if(answ_arr[1].charAt(0)=='@') {
            mAnswButton.setBackgroundResource(R.drawable.answ_btn_green);mAnswButton.setTextColor(Color.WHITE);
        }
        else{
            if(answ_arr[1].charAt(0)=='!') {
                mAnswButton.setBackgroundResource(R.drawable.answ_btn_red);mAnswButton.setTextColor(Color.WHITE);
            }
            else{
                mAnswButton.setBackgroundResource(R.drawable.answ_btn_clear);
                mAnswButton.setText("Б. "+answ_arr[1]);
            }
        }
        d=answ_arr[2].length();
        mAnsw3.setText("В. "+answ_arr[2].substring(1,d));
        if(answ_arr[2].charAt(0)=='@') {
            mAnsw3.setBackgroundResource(R.drawable.answ_btn_green);mAnsw3.setTextColor(Color.WHITE);
        }
        else{
            if(answ_arr[2].charAt(0)=='!') {
                mAnsw3.setBackgroundResource(R.drawable.answ_btn_red);mAnsw3.setTextColor(Color.WHITE);
            }
            else{
                mAnsw3.setBackgroundResource(R.drawable.answ_btn_clear);
                mAnsw3.setText("В. "+answ_arr[2]);
            }
        }
        d=answ_arr[3].length();
        mAnsw4.setText("Г. "+answ_arr[3].substring(1,d));
        if(answ_arr[3].charAt(0)=='@') {
            mAnsw4.setBackgroundResource(R.drawable.answ_btn_green);mAnsw4.setTextColor(Color.WHITE);
        }
        else{
            if(answ_arr[3].charAt(0)=='!') {
                mAnsw4.setBackgroundResource(R.drawable.answ_btn_red);mAnsw4.setTextColor(Color.WHITE);
            }
            else{
                mAnsw4.setBackgroundResource(R.drawable.answ_btn_clear);
                mAnsw4.setText("Г. "+answ_arr[3]);
            }
        }


        // num_q passes all_q only after the last answer is archived, so the button then leads to
        // the result popup.
        if(num_q>all_q) {
            mbutton4.setText("Завершить");
        }
        else{
            mbutton4.setText("Продолжить");
        }
    }

    /**
     * Mode 1 takes the FQ..LQ range in table order, mode 2 takes a random sample whose size is
     * stored as c_number, and any other mode takes 60 random questions of p_id.
     */
    public void select_general(){
        if(regum==1){
            if(st_exception==1){
                SqlType="SELECT * FROM quests WHERE _id BETWEEN "+FQ+" AND "+LQ;
            }
            else{
                SqlType="SELECT * FROM quests WHERE _id BETWEEN "+FQ+" AND "+LQ+" AND type!=7 AND type!=8";
            }
        }
        else{
            if(regum==2){
                sPref3=getSharedPreferences("MyCountControl", MODE_PRIVATE);
                savedText1=sPref3.getString("c_number", "");
                if(st_exception==1){
                    SqlType="SELECT * FROM quests WHERE _id BETWEEN "+FQ+" AND "+LQ+" ORDER BY RANDOM() LIMIT "+savedText1;
                }
                else{
                    SqlType="SELECT * FROM quests WHERE _id BETWEEN "+FQ+" AND "+LQ+" AND type!=7 AND type!=8 ORDER BY RANDOM() LIMIT "+savedText1;
                }
            }
            else{
                if(st_exception==1) {
                    SqlType = "SELECT * FROM quests WHERE p_id = " + p_id + " ORDER BY RANDOM() LIMIT 60";
                }
                else{
                    SqlType="SELECT * FROM quests WHERE p_id = "+p_id+" AND type!=7 AND type!=8 ORDER BY RANDOM() LIMIT 60";}
            }
        }
        db = databaseHelper.open();
        userCursor = db.rawQuery(SqlType, null);
        // Builds each record from column 0 (id), 4 (question), 5 (answers) and 3 (type), joined
        // with '~', the separator SelectQuest splits on.
        while (userCursor.moveToNext()) {
            // For id 103148 the stored answers are replaced by a fixed option string, whose first
            // option is marked '@'.
            if (Objects.equals(userCursor.getString(0), "103148")) {
                general_quests_arr.add(userCursor.getString(0) + "~" + userCursor.getString(4) + "~@ появлению белка р24 в крови |? коэффициенту CD4/CD8 |? лимфоцитозу в клиническом анализе крови |? обнаружению атипичных мононуклеаров в крови~" + userCursor.getString(3));
            } else {
                general_quests_arr.add(userCursor.getString(0) + "~" + userCursor.getString(4) + "~" + userCursor.getString(5) + "~" + userCursor.getString(3));
            }
        }
        db.close();
        userCursor.close();
        // all_q includes a record prepended in onResume, so the round length matches the list.
        all_q=general_quests_arr.size();
        quest_count=0;
        // Attaching the adapter here draws one cell for each of the all_q questions.
        list.setAdapter(customAdapter);
        // In exam mode a start row with st 0 is written while num_q is still 1.
        if(regum==3){addS();}
        SelectQuest();
    }

    /**
     * Handles the continue/skip button, checking cases in this order: answered with more left
     * archives it and loads the next; answered last archives it and shows the result; past the end
     * shows the result again; reviewing returns to the current question; unanswered counts as a
     * skip through check_answ.
     */
    public void NextClick() {
        if(status_click==1&&num_q<all_q){
            // Archives the answer with its marks; the trailing '|' is dropped when the record is
            // split later. quest_count++ cancels the decrement made by a correct answer: after
            // entry 1 is removed, index 1 already holds the next question.
            back_quests_arr.add(Quest_ID + "~" + quest + "~" + answ_arr[0] + "|" + answ_arr[1] + "|" + answ_arr[2] + "|" + answ_arr[3] + "|~" + type);
            num_q++;
            quest_count++;
            customAdapter.notifyDataSetChanged();
            // The strip scrolls to the cell after the new current one, keeping the current cell in
            // view.
            list.scrollToPosition(num_q);
            mTolText.setText("Вопрос:" + num_q + "(" + all_q + ")" + "\nВерно:" + correct_q);
            SelectQuest();
        }
        else{
            if(num_q==all_q&&status_click==1){
                back_quests_arr.add(Quest_ID + "~" + quest + "~" + answ_arr[0] + "|" + answ_arr[1] + "|" + answ_arr[2] + "|" + answ_arr[3] + "|~" + type);
                // num_q becomes all_q+1, which everywhere else means the round is over.
                num_q++;
                quest_count++;
                customAdapter.notifyDataSetChanged();
                onButtonShowPopupWindowClick();
            }
            else{
                if(num_q>all_q){
                    onButtonShowPopupWindowClick();
                }
                else{
                    if(status_click==3){
                        list.scrollToPosition(num_q);
                        SelectQuest();
                    }
                    else{
                        // A skip marks the question wrong and shows its right answer. status_click
                        // 1 then lets the next tap archive it.
                        customAdapter.notifyDataSetChanged();
                        check_answ();
                        status_click=1;}
                }
            }
        }
    }
    /**
     * Loads general_quests_arr[quest_count] as strip position num_q and resets the button caption
     * to skip.
     */
    public void SelectQuest(){
        step_flag_i=2;
        mTolText.setText("Вопрос:"+num_q+"("+all_q+")"+"\nВерно:"+correct_q);
        String[] quest_select_arr = general_quests_arr.get(quest_count).split("~");
        Quest_ID=Integer.parseInt(quest_select_arr[0]);
        quest=quest_select_arr[1];
        answers=quest_select_arr[2];
        type=quest_select_arr[3];
        mbutton4.setText("Пропустить");
        // A type 7 question gets a note appended to its text and its image collapsed.
        if(Objects.equals(type, "7")){
            quest=quest+"\n (вопрос исключен)";
            IMG.setImageResource(R.drawable.p1);  // устанавливаем в Image View
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)IMG.getLayoutParams();
            int MyHeight = 0;
            params.height = MyHeight;
            IMG.setLayoutParams(params);
        }
        check_type_and_fav();
        show_quest();
    }

    /**
     * Resets the star, then lights it when the id's token is in favorits. For type 2 it loads the
     * image saved as the files-dir path plus "p<id>.png"; for any other type it collapses the
     * image view to height 0.
     */
    public void check_type_and_fav(){
        status_f=0;
        btnFStar.setImageResource(R.drawable.staroff);
        if(favorits.contains("p"+Quest_ID+"z")){
            status_f=1;
            btnFStar.setImageResource(R.drawable.starony);
        }
        if(Objects.equals(type, "2")) {
            Q_image=String.valueOf(Quest_ID);
            String outFileName2 = context.getFilesDir().getPath()+"p"+Q_image+".png";
            Bitmap mIcon12=null;
            InputStream myInput2;
            try{
                myInput2 = new FileInputStream(outFileName2);
                mIcon12 = BitmapFactory.decodeStream(myInput2);
                myInput2.close();
            }
            catch (FileNotFoundException e){
                e.printStackTrace();
            }
            catch (IOException e){
                e.printStackTrace();}
            IMG.setImageBitmap(mIcon12);
            IMG.getLayoutParams().height = 500;
            IMG.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        else{
            IMG.setImageResource(R.drawable.p1);  // устанавливаем в Image View
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)IMG.getLayoutParams();
            int MyHeight = 0;
            params.height = MyHeight;
            IMG.setLayoutParams(params);
        }
    }

    /**
     * Toggles the favourite in the fav table and mirrors the change in favorits, so redrawing the
     * star needs no query.
     */
    public void add(View view){
        db2 = dh2.open();
        if(status_f==1){
            db2.delete("fav", "_id = ?", new String[]{String.valueOf(Quest_ID)});
            // replaceFirst treats its first argument as a regex, and the token holds only letters
            // and digits.
            favorits=favorits.replaceFirst("p"+Quest_ID+"z", "");
            btnFStar.setImageResource(R.drawable.staroff);
            status_f=0;
        } else{
            ContentValues cv = new ContentValues();
            cv.put("_id", Quest_ID);
            cv.put("p_id", p_id);
            cv.put("st", 1);
            db2.insert("fav", null, cv);
            status_f=1;
            favorits=favorits+"p"+Quest_ID+"z";
            btnFStar.setImageResource(R.drawable.starony);
        }
        db2.close();
    }

    /**
     * Rebuilds favorits as one "p<id>z" token for each fav row of this p_id, for example
     * "p12zp40z".
     */
    public void selFav(){
        favorits="";
        db2 = dh2.open();
        userDH2 = db2.rawQuery("SELECT * FROM fav WHERE p_id = "+p_id, null);
        while (userDH2.moveToNext()) {
            favorits=favorits+"p"+userDH2.getString(0)+"z";
        }
        db2.close();
        userDH2.close();
    }

    @Override
    public void onDestroy() {
        // The result popup may still show when the screen finishes from its exit button.
        if (popupWindow != null) popupWindow.dismiss();
        super.onDestroy();
    }
    /**
     * Starts an error round over what general_quests_arr still holds, which is the missed and
     * skipped questions. status 2 makes the popup show a fraction and keeps it from writing
     * progress rows.
     */
    public void Return_Er(){
        status=2;
        back_quests_arr.clear();
        right_answ_back="";
        err_answ_back="";
        mAnswButton.setVisibility(View.VISIBLE);
        mbutton4.setVisibility(View.VISIBLE);
        mAnsw3.setVisibility(View.VISIBLE);
        mAnsw4.setVisibility(View.VISIBLE);
        num_q=1;
        // The round length becomes the number of remaining questions, so the strip shrinks to
        // match.
        all_q=general_quests_arr.size();
        quest_count=0;
        correct_q=0;
        button_style();
        customAdapter.notifyDataSetChanged();
        list.scrollToPosition(0);
        SelectQuest();
    }

    public void onClick_next(View view) {
    NextClick();
    }
    /**
     * Clears the answer colours. The text goes back to black only in the light theme, because the
     * dark theme keeps white text.
     */
    public void button_style(){
        mHelloButton.setBackgroundResource(R.drawable.answ_btn_clear);
        mAnswButton.setBackgroundResource(R.drawable.answ_btn_clear);
        mAnsw3.setBackgroundResource(R.drawable.answ_btn_clear);
        mAnsw4.setBackgroundResource(R.drawable.answ_btn_clear);
        mbutton4.setBackgroundResource(R.drawable.answ_btn_clear);
        if(!savedText_dark.equals("1")){
            mHelloButton.setTextColor(Color.BLACK);
            mAnswButton.setTextColor(Color.BLACK);
            mAnsw3.setTextColor(Color.BLACK);
            mAnsw4.setTextColor(Color.BLACK);
        }

    }

    public void show_quest(){
        mscrolllist1.fullScroll(ScrollView.FOCUS_UP);
        mscrolllist1.fullScroll(ScrollView.FOCUS_UP);
        step_flag_i=2;
        // The first question needs no reset, because nothing has coloured the buttons yet.
        if(num_q>1) {
            button_style();
        }
        mHelloTextView.setText(quest);
        answ_arr = answers.split("\\|");
        // Arrays.asList is backed by answ_arr, so shuffling the list reorders the array itself,
        // and every call shuffles again.
        List<String> list = Arrays.asList(answ_arr);
        Collections.shuffle(list);
        char result1 = answ_arr[0].charAt(0);
        char result2 = answ_arr[1].charAt(0);
        char result3 = answ_arr[2].charAt(0);
        // true_ans is the slot that holds '@' after the shuffle, and slot 3 is taken whenever none
        // of the first three has it. For example, [?c,@b,?d,?a] gives 1.
        if(result1=='@') {
            true_ans=0;
        }
        else{
            if(result2=='@') {
                true_ans=1;
            }
            else{
                if(result3=='@') {
                    true_ans=2;
                }
                else{
                    true_ans=3;
                }
            }
        }
        status_click=0;
        // Drops the marker character from each option before display. The handlers add '@' or '!'
        // back so the archived record keeps the result.
        d=answ_arr[0].length();
        answ_arr[0]=answ_arr[0].substring(1,d);
        d=answ_arr[1].length();
        answ_arr[1]=answ_arr[1].substring(1,d);
        d=answ_arr[2].length();
        answ_arr[2]=answ_arr[2].substring(1,d);
        d=answ_arr[3].length();
        answ_arr[3]=answ_arr[3].substring(1,d);
        mHelloButton.setText("А. "+answ_arr[0]);
        mAnswButton.setText("Б. "+answ_arr[1]);
        mAnsw3.setText("В. "+answ_arr[2]);
        mAnsw4.setText("Г. "+answ_arr[3]);
        if(num_q>all_q) {
            mbutton4.setText("Завершить");
        }
    }
    /**
     * Called for a wrong pick or a skip. It marks strip position num_q-1 red, records the error
     * row and highlights the right option. The question stays in general_quests_arr, so Return_Er
     * will ask it again.
     */
    public void check_answ(){
        step_flag_i=3;
        err_answ_back=err_answ_back+"p"+(num_q-1)+"z";
        addErr();
        mbutton4.setText("Далее");
        // On the last question the caption becomes finish, since the next tap opens the result.
        if(num_q==all_q){
            mbutton4.setText("Завершить");
        }
        switch (true_ans){
            case 0:
                mHelloButton.setBackgroundResource(R.drawable.answ_btn_green);
                mHelloButton.setTextColor(Color.WHITE);
                answ_arr[0]="@"+answ_arr[0];
                break;
            case 1:
                mAnswButton.setBackgroundResource(R.drawable.answ_btn_green);
                mAnswButton.setTextColor(Color.WHITE);
                answ_arr[1]="@"+answ_arr[1];
                break;
            case 2:
                mAnsw3.setBackgroundResource(R.drawable.answ_btn_green);
                mAnsw3.setTextColor(Color.WHITE);
                answ_arr[2]="@"+answ_arr[2];
                break;
            case 3:
                mAnsw4.setBackgroundResource(R.drawable.answ_btn_green);
                mAnsw4.setTextColor(Color.WHITE);
                answ_arr[3]="@"+answ_arr[3];
                break;
            default:
                break;
        }
    }

    /**
     * Handles option А (slot 0). The guard accepts one answer per question and none while
     * reviewing or after the result.
     */
    public void onClick(View view) {
        step_flag_i=3;
        if(status_click!=1&&status_click!=3){
            mHelloButton.setTextColor(Color.WHITE);
            status_click=1;
            if(true_ans==0) {
                mHelloButton.setBackgroundResource(R.drawable.answ_btn_green);
                // A correct answer leaves the pool, and quest_count-- keeps the index aligned for
                // NextClick's increment.
                general_quests_arr.remove(quest_count);
                quest_count--;
                // Position num_q-1 is the 0-based strip cell the adapter colours green.
                right_answ_back=right_answ_back+"p"+(num_q-1)+"z";
                answ_arr[0]="@"+answ_arr[0];
                correct_q++;
                mTolText.setText("Вопрос:" + num_q + "(" + all_q + ")" + "\nВерно:" + correct_q);
                mbutton4.setText("Далее");
                if(num_q==all_q){
                    mbutton4.setText("Завершить");
                }
            }
            else{
                mHelloButton.setBackgroundResource(R.drawable.answ_btn_red);
                answ_arr[0]="!"+answ_arr[0];
                check_answ();
            }
        }
    }

    /**
     * Same flow as onClick, for option В (slot 2).
     */
    public void onClick_answ3(View view) {
        step_flag_i=3;
        if(status_click!=1&&status_click!=3){
            mAnsw3.setTextColor(Color.WHITE);
            status_click=1;
            if(true_ans==2) {
                mAnsw3.setBackgroundResource(R.drawable.answ_btn_green);
                general_quests_arr.remove(quest_count);
                quest_count--;
                right_answ_back=right_answ_back+"p"+(num_q-1)+"z";
                answ_arr[2]="@"+answ_arr[2];
                correct_q++;
                mTolText.setText("Вопрос:" + num_q + "(" + all_q + ")" + "\nВерно:" + correct_q);
                mbutton4.setText("Далее");
                if(num_q==all_q){
                    mbutton4.setText("Завершить");
                }
            }
            else{
                mAnsw3.setBackgroundResource(R.drawable.answ_btn_red);
                answ_arr[2]="!"+answ_arr[2];
                check_answ();
            }
        }
    }

    /**
     * Same flow as onClick, for option Г (slot 3).
     */
    public void onClick_answ4(View view) {
        step_flag_i=3;
        if(status_click!=1&&status_click!=3){
            mAnsw4.setTextColor(Color.WHITE);
            status_click=1;
            if(true_ans==3) {
                mAnsw4.setBackgroundResource(R.drawable.answ_btn_green);
                general_quests_arr.remove(quest_count);
                quest_count--;
                right_answ_back=right_answ_back+"p"+(num_q-1)+"z";
                answ_arr[3]="@"+answ_arr[3];
                correct_q++;
                mTolText.setText("Вопрос:" + num_q + "(" + all_q + ")" + "\nВерно:" + correct_q);
                mbutton4.setText("Далее");
                if(num_q==all_q){
                    mbutton4.setText("Завершить");
                }
            }
            else{
                mAnsw4.setBackgroundResource(R.drawable.answ_btn_red);
                answ_arr[3]="!"+answ_arr[3];
                check_answ();
            }
        }
    }
    /**
     * Same flow as onClick, for option Б (slot 1).
     */
    public void onClick3(View view) {
        step_flag_i=3;
        if(status_click!=1&&status_click!=3){
            mAnswButton.setTextColor(Color.WHITE);
            status_click=1;
            if(true_ans==1) {
                mAnswButton.setBackgroundResource(R.drawable.answ_btn_green);
                general_quests_arr.remove(quest_count);
                quest_count--;
                right_answ_back=right_answ_back+"p"+(num_q-1)+"z";
                answ_arr[1]="@"+answ_arr[1];
                correct_q++;
                mTolText.setText("Вопрос:" + num_q + "(" + all_q + ")" + "\nВерно:" + correct_q);
                mbutton4.setText("Далее");
                if(num_q==all_q){
                    mbutton4.setText("Завершить");
                }
            }
            else{
                mAnswButton.setBackgroundResource(R.drawable.answ_btn_red);
                answ_arr[1]="!"+answ_arr[1];
                check_answ();
            }
        }
    }
    public void addS(){
        db2 = dh2.open();
        if(regum==3){
            // In an exam the start writes st 0. At the end, when num_q is past all_q, the row is
            // replaced with the whole percent.
            if(num_q==1){
                ContentValues cv = new ContentValues();
                cv.put("_id", millis);
                cv.put("p_id", p_id);
                cv.put("st", 0);
                db2.insert("exam_progress", null, cv);
            }
            else{
                if(num_q>all_q){
                    db2.delete("exam_progress", "_id = ?", new String[]{String.valueOf(millis)});
                    ContentValues cv = new ContentValues();
                    cv.put("_id", millis);
                    cv.put("p_id", p_id);
                    cv.put("st", (int) percent_res);
                    db2.insert("exam_progress", null, cv);
                }
            }
        }
        else{
            // Modes 1 and 2 record the passed topic tid with st 1.
            ContentValues cv = new ContentValues();
            cv.put("_id", tid_i);
            cv.put("p_id", p_id);
            cv.put("st", 1);
            db2.insert("tst_progress", null, cv);
        }
        db2.close();
    }

    /**
     * Writes st 1 for a first error outside exams and st 3 for a first error in an exam. A
     * question that already has a row gets st 2 in any mode: its old row is deleted and written
     * again.
     */
    public void addErr(){
        db2 = dh2.open();
        userDH2= db2.rawQuery("SELECT COUNT(*) FROM err_progress WHERE _id ="+Quest_ID, null);
        userDH2.moveToFirst();
        int count_err=userDH2.getInt(0);
        userDH2.close();
        if(count_err==0&&regum!=3){
            ContentValues cv = new ContentValues();
            cv.put("_id", Quest_ID);
            cv.put("p_id", p_id);
            cv.put("st", 1);
            db2.insert("err_progress", null, cv);
        }
        else{
            if(count_err==0&&regum==3){
                ContentValues cv = new ContentValues();
                cv.put("_id", Quest_ID);
                cv.put("p_id", p_id);
                cv.put("st", 3);
                db2.insert("err_progress", null, cv);
            }
            else{
                db2.delete("err_progress", "_id =" + Quest_ID, null);
                ContentValues cv = new ContentValues();
                cv.put("_id", Quest_ID);
                cv.put("p_id", p_id);
                cv.put("st", 2);
                db2.insert("err_progress", null, cv);
            }
        }
        db2.close();
    }

    public void onButtonShowPopupWindowClick() {
        // status_click 3 blocks answer taps while the result shows and after it is dismissed.
        status_click=3;
        mainLayout = findViewById(R.id.lalaka38);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.result_popup, null);
        mResBarTable=popupView.findViewById(R.id.ResBarTable);
        mResultTable=popupView.findViewById(R.id.ResultTable);
        msuc_status_btn=popupView.findViewById(R.id.suc_status_btn);
        mbackBtn=popupView.findViewById(R.id.backBtn);
        mmyAnswBtn=popupView.findViewById(R.id.MyAnswBtn);
        mExitBtn=popupView.findViewById(R.id.ExitBtn);
        if(savedText_dark.equals("1")){
            mResBarTable.setTextColor(Color.WHITE);
            mResultTable.setTextColor(Color.WHITE);
            msuc_status_btn.setTextColor(Color.WHITE);
            mbackBtn.setTextColor(Color.WHITE);
            mmyAnswBtn.setTextColor(Color.WHITE);
            mExitBtn.setTextColor(Color.WHITE);
            mRL=popupView.findViewById(R.id.i33);
            mRL.setBackgroundColor(DARK_BODY);
        }
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.MATCH_PARENT;
        boolean focusable = true;
        popupWindow = new PopupWindow(popupView, width, height, focusable);
        popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
        // r_res is the number of questions not answered correctly.
        r_res=all_q-correct_q;
        if(correct_q!=0) {
            double d_all_q=all_q;
            double d_correct_q=correct_q;
            // percent_res = 100 / (all/correct) = 100*correct/all, so 18 of 20 gives 90. With
            // correct_q 0 the division is skipped and percent_res keeps its earlier value, 0 on a
            // first result.
            koef_res=d_all_q/d_correct_q;
            percent_res=100/koef_res;
        }
        // (int)percent > threshold-1 means a whole percent at or above the threshold. With a
        // threshold of 80, 80% passes, while 79.9% is cast to 79 and fails.
        if((int)percent_res>savedText2_i-1&&status==1&&regum!=3){
            mResBarTable.setText("Тестирование завершено!\n Результат: ");
            mResultTable.setText((int) percent_res +"%");
            msuc_status_btn.setText("Выполнено!\nТема засчитана!");
            mbackBtn.setText("Вернуть ошибочные ("+r_res+")");
            if(r_res==0){
                mbackBtn.setEnabled(false);
                mbackBtn.setText("-----");
            }
            addS();
        }
        else{
            if(status==1&&regum!=3){
                mResBarTable.setText("Тестирование завершено!\n Результат: ");
                mResultTable.setText((int) percent_res +"%");
                msuc_status_btn.setText("Тема не засчитана! \n Порог: "+savedText2_i+"%");
                mbackBtn.setText("Вернуть ошибочные ("+r_res+")");
            }
            else {
                // The exam pass mark is a whole percent above 69, so 70 and up.
                if ((int) percent_res > 69 && status == 1 && regum == 3) {
                    mResBarTable.setText("Тестирование завершено!\n Результат: ");
                    mResultTable.setText((int) percent_res + "%");
                    msuc_status_btn.setText("Успех!\nРезультат засчитан!");
                    mbackBtn.setText("Вернуть ошибочные (" + r_res + ")");
                    if (r_res == 0) {
                        mbackBtn.setEnabled(false);
                        mbackBtn.setText("-----");
                    }
                    addS();
                } else {
                    if (status == 1 && regum == 3) {
                        mResBarTable.setText("Тестирование завершено!\n Результат: ");
                        mResultTable.setText((int) percent_res + "%");
                        msuc_status_btn.setText("Результат не засчитан! \n Порог: 70%");
                        mbackBtn.setText("Вернуть ошибочные (" + r_res + ")");
                    } else {
                        // Error rounds show correct/all and write no progress rows.
                        if (status == 2 && r_res == 0) {
                            mResBarTable.setText("Исправление ошибок\n Результат: ");
                            mResultTable.setText(correct_q + "/" + all_q);
                            msuc_status_btn.setText("Все ошибки исправлены!");
                            mbackBtn.setEnabled(false);
                            mbackBtn.setText("-----");
                        } else {
                            if (status == 2 && r_res > 0) {
                                mResBarTable.setText("Исправление ошибок\n Результат: ");
                                mResultTable.setText(correct_q + "/" + all_q);
                                msuc_status_btn.setText("-----");
                                mbackBtn.setText("Вернуть ошибочные (" + r_res + ")");
                            }
                        }
                    }
                }
            }
        }
        mbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the session to an error round before the popup closes.
                Return_Er();
                popupWindow.dismiss();
            }
        });
        mmyAnswBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing keeps status_click 3, so strip taps still open reviews and the continue
                // button reopens the result.
                popupWindow.dismiss();
            }
        });
        mExitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit_func();
            }
        });
    }

    /**
     * Asks before leaving. Yes sets st_exit and goes back for real, cancel does nothing, and the
     * dark theme uses its own dialog style.
     */
    public void exit_func(){
        context = this;
        if(savedText_dark.equals("1")){
            ad = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        }
        else{
            ad = new AlertDialog.Builder(context);
        }
        ad.setTitle("Выход");  // заголовок
        ad.setMessage("Вы уверены, что хотите выйти в меню?");
        ad.setPositiveButton("Да", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                st_exit=1;
                onBackPressed();
            }});
        ad.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int arg1) {
            }
        });
        ad.show();
    }
    @Override
    public void onBackPressed() {
        // Without the confirmed flag, the back key only opens the dialog.
        if(st_exit==1){
            super.onBackPressed();
        }
        else {
            exit_func();
        }
    }

    /**
     * Keeps one resume row per pid, regume and tid by deleting before inserting. If the current
     * question was answered and not yet archived (status_click 1, not a reviewed or finished one)
     * it is archived first, so a resume starts at the next one.
     * Lists are joined with "|||" and split on it when loaded, so a record must not contain "|||".
     */
    private void SaveForResume(){
        if(step_flag_i==3&&status_click==1) {
            back_quests_arr.add(Quest_ID + "~" + quest + "~" + answ_arr[0] + "|" + answ_arr[1] + "|" + answ_arr[2] + "|" + answ_arr[3] + "|~" + type);
            num_q++;
            quest_count++;
        }
        db2 = dh2.open();
        db2.delete("resume", "pid = "+p_id+" AND regume = "+regum+" AND tid = "+tid+" ;" , null);
        String gen_arr_str="";
        String back_quest_arr_str="";
        String strSeparator = "|||";
        // Joins the records with "|||" and no trailing separator. An empty list gives "", which
        // onResume treats as no archive.
        for (int i=0;i < general_quests_arr.size(); i++) {
            gen_arr_str += general_quests_arr.get(i);
            if (i < general_quests_arr.size()-1) {
                gen_arr_str += strSeparator;
            }
        }
        for (int i=0;i < back_quests_arr.size(); i++) {
            back_quest_arr_str += back_quests_arr.get(i);
            if (i < back_quests_arr.size()-1) {
                back_quest_arr_str += strSeparator;
            }
        }
        ContentValues cv = new ContentValues();
        cv.put("regume", regum);
        cv.put("tid", tid_i);
        cv.put("pid", p_id);
        cv.put("status", status);
        cv.put("quest_count", quest_count);
        cv.put("general_quest_arr_b", gen_arr_str);
        cv.put("back_quest_arr__b", back_quest_arr_str);
        cv.put("correct_b", correct_q);
        cv.put("all_quest_b", all_q);
        cv.put("right_answ_b", right_answ_back);
        cv.put("err_answ_b", err_answ_back);
        db2.insert("resume", null, cv);
        db2.close();
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        // onResume reads status_resume while step_flag_i is 1, and in step 3 to tell a stop.
        status_resume=0;
    }

    /**
     * Runs only after onStop, so status_resume 1 tells onResume that SaveForResume has run and may
     * have archived a pending answer.
     */
    @Override
    public void onRestart(){
        super.onRestart();
        status_resume=1;
    }
    @Override
    public void onStop(){
        super.onStop();
        // Saves the snapshot every time the screen stops, including in the middle of a question.
        SaveForResume();
    }

    /**
     * Draws the number strip from the activity's fields and keeps no data of its own. Callers call
     * notifyDataSetChanged after changing num_q or the marks.
     */
    class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.HorizontalViewHolder> {
        @Override
        public HorizontalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_layout, parent, false);
            return new HorizontalViewHolder(view);
        }
        @Override
        public void onBindViewHolder(HorizontalViewHolder holder, int position) {
            // Cell labels are 1-based while mark tokens use the 0-based position.
            holder.txt.setText("" + (position + 1));
            if(savedText_dark.equals("1")) {
                holder.txt.setTextColor(Color.WHITE);
            }
            // A green mark wins over a red one for the same position.
            if(right_answ_back.contains("p"+position+"z")){
                holder.txt.setBackgroundResource(R.drawable.border_green);
            }
            else{
                if(err_answ_back.contains("p"+position+"z")){
                    holder.txt.setBackgroundResource(R.drawable.border_red);
                }
                else {
                    holder.txt.setBackgroundResource(R.drawable.border_clr);
                }
            }
            // The current question's border overrides both marks.
            if(num_q-1==position){
                if(savedText_dark.equals("1")) {
                    holder.txt.setBackgroundResource(R.drawable.rly_black_border);
                }
                else {
                    holder.txt.setBackgroundResource(R.drawable.border_black);
                }
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Archived cells open a review and the current cell returns to the live
                    // question. Taps are ignored while an answer waits to be archived, so that
                    // answer is not lost.
                    if(back_quests_arr.size()>position&&status_click!=1){
                        back_id=position;
                        status_click=3;
                        show_back();
                    }
                    else{
                        if(position+1==num_q&&status_click!=1){
                            SelectQuest();
                        }
                    }
                }
            });
        }
        @Override
        public int getItemCount() {
            return all_q;
        }
        class HorizontalViewHolder extends RecyclerView.ViewHolder {
            TextView txt;
            HorizontalViewHolder(View itemView) {
                super(itemView);
                txt = itemView.findViewById(R.id.txtTag);
            }
        }
    }
}
