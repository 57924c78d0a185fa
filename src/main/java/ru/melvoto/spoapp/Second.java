/*
 * Builds the menu screen for one accredit record whose _id arrives in the "p_id" extra. onCreate
 * applies the dark theme if it is on and sets the title from preferences. It then reads the
 * record's first and last question ids, may show a one-time notice, and runs selFav2 once. Each
 * onResume reruns selFav2 through the statistic_f AsyncTask, whose onPostExecute writes the counts
 * into the button labels. Counts come from content tables (theme, quests, sz) through
 * DatabaseHelper and from progress tables (fav, sz_progress, tst_progress, exam_progress,
 * err_progress) through DH2.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Objects;

/**
 * Main menu for one accredit record. Each button label shows a count for that record, and each
 * child screen gets the record's context as "user|FQ|LQ" in the "p_id" extra.
 */
public class Second extends Activity {
	
	private AlertDialog.Builder alertDialog;
	private ScrollView mscrollView4;
	private int dark_theme = 1;

	/**
	 * Progress counts are filled by selFav2 as fields rather than return values, and
	 * statistic_f.onPostExecute turns them into button labels.
	 */
	private int count_fav;
	private int count_sz;
	private int count_tst;

	/**
	 * count_exam1 counts every exam_progress row for the record; count_exam2 counts only rows
	 * whose st lies between 70 and 100.
	 */
	private int count_exam1;
	private int count_exam2;

	private int count_err2;
	private Button mZDBtn;
	private Button mFavBtn;
	private Button mTreningBtn;
	private Button mAllQBtn;
	private Button mERRbtn;
	private Button mExamBtn;

	private Context context = this;

	private TextView mText;

	private DatabaseHelper databaseHelper;
	private SQLiteDatabase db;
	private Cursor userCursor;

	private DH2 progressDbHelper;
	private SQLiteDatabase progressDb;
	private Cursor userDH2;

	private TextView mTolText;

	/**
	 * FQ and LQ come from the accredit row in onCreate and join user in every child-screen extra
	 * except the download ones, which get user alone or with a suffix.
	 */
	private String FQ, LQ, user;
	/**
	 * These hold COUNT(*) results read with getString(0); szCount equal to "0" switches ZD_next to
	 * the download screen.
	 */
	private String themeCount, questCount, szCount;

	private Tracker mTracker;
	private SharedPreferences sPref;
	private SharedPreferences sPref_dark;
	private SharedPreferences namePref;
	private SharedPreferences del_progressPref;
	private String savedText_dark;
	private String TAG = "";
	private View mview13;
	private View msubTLB;
	private TextView mtextView2;

	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second);

		databaseHelper = new DatabaseHelper(getApplicationContext());

		// user is the accredit _id and also the p_id filter of every count query; the activity
		// must be started with extras or this call throws.
		user=getIntent().getExtras().getString("p_id");

		mTolText =(TextView) findViewById(R.id.tol4_sec);
		mFavBtn=(Button)findViewById(R.id.f_next_btn);
		mExamBtn=(Button)findViewById(R.id.lech_btn);
		mTreningBtn=(Button)findViewById(R.id.ped_btn);
		mAllQBtn=(Button)findViewById(R.id.stomat_btn);
		mZDBtn=(Button)findViewById(R.id.zd_next_btn);
		mERRbtn=(Button)findViewById(R.id.err_btn);

		View include = findViewById(R.id.include3_sec);
		ImageButton backButton = (ImageButton) include.findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		ImageButton UPDButton = (ImageButton) include.findViewById(R.id.upd);
		UPDButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Second.this, download.class);
				// The download screen gets the id with "|jfsja" appended, not the
				// user|FQ|LQ triple the other screens get.
				intent.putExtra("p_id", user+"|jfsja");
				startActivity(intent);
			}
		});
		
		sPref_dark = getSharedPreferences("BTN_OFF_DARK", MODE_PRIVATE);
		savedText_dark = sPref_dark.getString("status", "");
		// Dark styling applies only when "status" is exactly "1"; the empty default or any other
		// value keeps the layout's colors, and the preference is read once per creation.
		if (savedText_dark.equals("1")) {

			int DARK_BAR = ContextCompat.getColor(context, R.color.DARK_BAR);
			int DARK_BODY = ContextCompat.getColor(context, R.color.DARK_BODY);

			mscrollView4 =  (ScrollView) findViewById(R.id.scrollView4);
			mscrollView4.setBackgroundColor(DARK_BODY);
			mview13 = findViewById(R.id.view13);
			mview13.setBackgroundColor(Color.DKGRAY);
			msubTLB = findViewById(R.id.subTLB);
			msubTLB.setBackgroundColor(Color.BLACK);
			include.setBackgroundColor(DARK_BAR);

			mTolText.setTextColor(Color.WHITE);
			
			mtextView2 = (TextView) findViewById(R.id.textView2);
			mtextView2.setTextColor(Color.WHITE);

			mFavBtn.setTextColor(Color.WHITE);
			mFavBtn.setBackground(getResources().getDrawable(R.drawable.mybutton3_dark));

			mExamBtn.setTextColor(Color.WHITE);
			mExamBtn.setBackground(getResources().getDrawable(R.drawable.mybutton3_dark));

			mTreningBtn.setTextColor(Color.WHITE);
			mTreningBtn.setBackground(getResources().getDrawable(R.drawable.mybutton3_dark));

			mAllQBtn.setTextColor(Color.WHITE);
			mAllQBtn.setBackground(getResources().getDrawable(R.drawable.mybutton3_dark));

			mZDBtn.setTextColor(Color.WHITE);
			mZDBtn.setBackground(getResources().getDrawable(R.drawable.mybutton3_dark));

			mERRbtn.setTextColor(Color.WHITE);
			mERRbtn.setBackground(getResources().getDrawable(R.drawable.mybutton3_dark));

		}

		progressDbHelper = new DH2(getApplicationContext());
		// create_db runs here, before any DH2 open in selFav2 or onPostExecute.
		progressDbHelper.create_db();

		namePref = getSharedPreferences("namePref_data", MODE_PRIVATE);
		String savedText2  = namePref.getString("data", "");
		mTolText.setText(savedText2);

		int len = savedText2.length();
		// Titles longer than 18 characters drop to text size 18; a 19-character name shrinks, an
		// 18-character one keeps the layout size.
		if (len > 18) {
			mTolText.setTextSize(18);
		}



		db = databaseHelper.open();
		userCursor = db.rawQuery("SELECT * FROM accredit WHERE _id = ?", new String[]{user});
		// The _id is expected to exist in accredit, since the columns below are read from the
		// first row.
		userCursor.moveToFirst();
		// The first and last question ids (f_vp, l_vp) are read by column position (5 and 6), so
		// they depend on the column order of the accredit table.
		FQ = userCursor.getString(5);
		LQ = userCursor.getString(6);
		userCursor.close();
		db.close();


		String title="Внимание!";
		String message="Обновление прогресса экзамена и блоков доступно в настройках!";
		String button1String = "ОК";


		// The builder is made before ad_ppp can show it, with the dark dialog style when the dark
		// theme is on.
		if (savedText_dark.equals("1")) {
			// Building dialog
			alertDialog = new AlertDialog.Builder(this,
					R.style.AppCompatAlertDialogStyle);
		} else {
			alertDialog = new AlertDialog.Builder(context);
		}
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(button1String, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
			}
		});


		alertDialog.setCancelable(true);
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
			}
		});

		del_progressPref = getSharedPreferences("namePref_data_del", MODE_PRIVATE);
		String cancelData = del_progressPref.getString("datal", "");

		// The notice appears only while "datal" is not "2"; ad_ppp stores "2", so after one
		// showing later creations skip it.
		if(!cancelData.equals("2")){
			ad_ppp();
		}
		// This synchronous pass fills the counts before onResume starts statistic_f, which queries
		// them again off the main thread.
		selFav2();

	}

	/**
	 * Commits "datal" as "2" before showing, so the notice is not repeated however the dialog is
	 * closed; both its button and its cancel listener do nothing.
	 */
	public void ad_ppp(){
		del_progressPref = getSharedPreferences("namePref_data_del", MODE_PRIVATE);
		SharedPreferences.Editor ed2 = del_progressPref.edit();
		ed2.putString("datal", "2");
		ed2.commit();
		alertDialog.show();
	}
	@Override
	public void onResume () {
		// Runs on every return to the screen, so counts changed in child screens reach the labels
		// after coming back.
		super.onResume();
		statistic_f selDB2;
		selDB2 = new statistic_f();
		selDB2.execute();

	}


	public void fTraningList (View view) {
		Intent intent = new Intent(this, TraningList.class);
		// The extra is user|FQ|LQ, e.g. "7|120|340" for _id 7 with question ids 120 and 340.
		intent.putExtra("p_id", user+"|"+FQ+"|"+LQ);
        startActivity(intent);
	}

	public void allQ_next (View view) {
		Intent intent = new Intent(this, allQuest.class);
		intent.putExtra("p_id", user+"|"+FQ+"|"+LQ);
		startActivity(intent);
    }

	public void Exam_next (View view) {
		Intent intent = new Intent(this, pre_exam.class);
		intent.putExtra("p_id", user+"|"+FQ+"|"+LQ);
		startActivity(intent);
    }
	public void ZD_next (View view) {
		// Objects.equals is true only for the string "0", i.e. no sz rows for this record; then
		// download_sz gets the bare id, otherwise pre_zd gets the usual triple.
		if (Objects.equals(szCount, "0")) {
			Intent intent = new Intent(this, download_sz.class);
			intent.putExtra("p_id", ""+user);
			startActivity(intent);
		}else {
			Intent intent = new Intent(this, pre_zd.class);
			intent.putExtra("p_id", user + "|" + FQ + "|" + LQ);
			startActivity(intent);
		}

	}

	public void f_next (View view) {
		Intent intent = new Intent(this, pre_f.class);
		intent.putExtra("p_id", user+"|"+FQ+"|"+LQ);
		startActivity(intent);
    }

	public void ER_next (View view) {
		Intent intent = new Intent(this, pre_err.class);
		intent.putExtra("p_id", user+"|"+FQ+"|"+LQ);
		startActivity(intent);

	}



	/**
	 * Writes "2" under "saved_text" in the "MyFav" file.
	 */
	private void saveText() {
		sPref = getSharedPreferences("MyFav", MODE_PRIVATE);
		SharedPreferences.Editor ed = sPref.edit();
		ed.putString("saved_text", "2");
		ed.commit();
	}
	/**
	 * Sends one analytics event, whose action is count_fav, only while "saved_text" is empty;
	 * saveText runs even if sending throws, so no later call tries again.
	 */
	private void loadText() {


		sPref = getSharedPreferences("MyFav", MODE_PRIVATE);
		String st = sPref.getString("saved_text", "");
		if(st.equals("")){
			try {
				AnalyticsApplication application = (AnalyticsApplication) getApplication();
				mTracker = application.getDefaultTracker();
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Избранное 3.2.0")
						.setAction(""+count_fav)
						.build());
			} catch (Exception e) {
			}
			saveText();
		}

	}



	/**
	 * Runs nine COUNT(*) queries filtered by user, opening and closing the database for each one;
	 * when called from statistic_f, the fields are written on a background thread and read later
	 * in onPostExecute.
	 */
	public void selFav2() {

		db = databaseHelper.open();
		userCursor = db.rawQuery("SELECT COUNT(*) FROM theme  WHERE p_id = ?", new String[]{user});
		userCursor.moveToFirst();
		themeCount = userCursor.getString(0);
		userCursor.close();
		db.close();

		db = databaseHelper.open();
		userCursor = db.rawQuery("SELECT COUNT(*) FROM quests  WHERE p_id = ?", new String[]{user});
		userCursor.moveToFirst();
		questCount = userCursor.getString(0);
		userCursor.close();
		db.close();

		db = databaseHelper.open();
		userCursor = db.rawQuery("SELECT COUNT(*) FROM sz  WHERE p_id = ?", new String[]{user});
		userCursor.moveToFirst();
		szCount = userCursor.getString(0);
		userCursor.close();
		db.close();


		progressDb = progressDbHelper.open();
		userDH2 = progressDb.rawQuery("SELECT COUNT(*) FROM fav WHERE p_id = ?", new String[]{user});
		userDH2.moveToFirst();
		count_fav = userDH2.getInt(0);
		userDH2.close();
		progressDb.close();

		progressDb = progressDbHelper.open();
		userDH2 = progressDb.rawQuery("SELECT COUNT(*) FROM sz_progress WHERE p_id = ?", new String[]{user});
		userDH2.moveToFirst();
		count_sz = userDH2.getInt(0);
		userDH2.close();
		progressDb.close();

		progressDb = progressDbHelper.open();
		userDH2 = progressDb.rawQuery("SELECT COUNT(*) FROM tst_progress WHERE p_id = ?", new String[]{user});
		userDH2.moveToFirst();
		count_tst = userDH2.getInt(0);
		userDH2.close();
		progressDb.close();

		progressDb = progressDbHelper.open();
		userDH2 = progressDb.rawQuery("SELECT COUNT(*) FROM exam_progress WHERE p_id = ?", new String[]{user});
		userDH2.moveToFirst();
		count_exam1 = userDH2.getInt(0);
		userDH2.close();
		progressDb.close();

		progressDb = progressDbHelper.open();
		// BETWEEN is inclusive, so scores 70 and 100 both count; with scores 65, 70 and 92
		// count_exam2 becomes 2.
		userDH2 = progressDb.rawQuery("SELECT COUNT(*) FROM exam_progress WHERE (st BETWEEN 70 AND 100) AND p_id IN (?)", new String[]{user});
		userDH2.moveToFirst();
		count_exam2 = userDH2.getInt(0);
		userDH2.close();
		progressDb.close();

		progressDb = progressDbHelper.open();
		userDH2 = progressDb.rawQuery("SELECT COUNT(*) FROM err_progress WHERE p_id = ?", new String[]{user});
		userDH2.moveToFirst();
		count_err2 = userDH2.getInt(0);
		userDH2.close();
		progressDb.close();

	}

	/**
	 * Refreshes the counts in doInBackground, then on the main thread builds every label and calls
	 * loadText, so the analytics event carries the refreshed count_fav.
	 */
	class statistic_f extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {

			selFav2();

			return null;
		}


		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			int count_exam3;
			// The best score is queried only when at least one exam scored 70 or more; 2 such rows
			// out of 5 with a maximum of 85 give "Экзамен (2/5 | 85%)", while none gives "Экзамен
			// (0/5)".
			if (count_exam2>0) {
				//Max exam Knowledge
				progressDb = progressDbHelper.open();
				userDH2 = progressDb.rawQuery("SELECT MAX(st) FROM exam_progress WHERE p_id = ?", new String[]{user});
				userDH2.moveToFirst();
				count_exam3 = userDH2.getInt(0);
				userDH2.close();
				progressDb.close();

				mExamBtn.setText("Экзамен (" + count_exam2 + "/" + count_exam1 + " | "+ count_exam3 +"%)");
			}
			else mExamBtn.setText("Экзамен (" + count_exam2 + "/" + count_exam1 + ")");

			mFavBtn.setText("Избранное (" + count_fav + ")");
			// Pairs sz_progress rows with sz rows, e.g. 3 and 40 show "Задачи (3/40)".
			mZDBtn.setText("Задачи (" + count_sz + "/" + szCount + ")");
			mTreningBtn.setText("Тренировка (" + count_tst + "/" + themeCount + ")");
			mAllQBtn.setText("Все вопросы (" + questCount + ")");
			mERRbtn.setText("Мои ошибки (" + count_err2 + ")");



			loadText();

		}
	}



}
