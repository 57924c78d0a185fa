/*
 * Shows one p_id's error questions as a searchable list, each with its four answers, the correct
 * answer marked and a star that adds the question to or removes it from the fav table. onCreate
 * parses the "p_id|first|last|mode" extra and sets up search and theme. SelectDbTask then reads
 * the err_progress and fav ids from DH2 and the matching quests rows from DatabaseHelper into
 * list_arr, off the main thread. The search box stays disabled until that load ends; after that,
 * typing filters list_arr into listBuffer, which CustomAdapter2 draws with the query highlighted.
 * Three-character queries are filtered in the background by CatTask and cached in
 * full_massive_3_4; longer queries narrow that cache on the main thread.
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

public class ErrQuest extends Activity {
	private DatabaseHelper databaseHelper;
	private SQLiteDatabase db, db2;
	private DH2 dh2;
	private Cursor userCursor, userDH2;
	private String p_id;
	private int p_id_int;
	private ListView mListView;
	/**
	 * Rows CustomAdapter2 currently shows, each "id##text~answers". It starts with one entry of
	 * that shape, and Select_DB and every search replace it.
	 */
	private ArrayList<String> listBuffer = new ArrayList<>();
	private CustomAdapter2 customAdapter = new CustomAdapter2();
	private TextView mHelloTextView,mTolText;
	private EditText editText;
	/**
	 * listItems is a fresh copy of list_arr made on each keystroke; listItems2 is the working copy
	 * that searchItem narrows for a longer query.
	 */
	private ArrayList<String> listItems, listItems2;
	private Button mAnswButton, mHelloButton, mAnsw3, mAnsw4;
	/**
	 * The lower-cased current query. getView highlights it, and CatTask compares it with its own
	 * query to drop stale results.
	 */
	private String searchQuery = "";
	/**
	 * Length of the current query and of the query before the last change.
	 */
	private int last_enter2,last_enter3;
	/**
	 * Rows matching query_3_4, set by CatTask or, when no such result exists, the full list;
	 * longer queries narrow a copy of it.
	 */
	private String[] full_massive_3_4;
	// The query full_massive_3_4 was filtered by; "" when it holds the full list.
	private String query_3_4;
	/**
	 * Every error question of this screen as "id##text~answers". A selFav method sizes it and
	 * Select_DB trims it.
	 */
	private String[] list_arr = new String[0];
	/**
	 * Its length of 9999 caps how many quests rows Select_DB keeps.
	 */
	private String[] array = new String[9999];
	private ProgressBar progressBar;
	/**
	 * Ids each led by "|", e.g. "|12|15": favorits_s holds the fav table's ids, favorits_e the
	 * err_progress ids.
	 */
	private String favorits_s = "",favorits_e = "";
	/**
	 * 1, 2 and 3 select all, st = 2 or st = 3 error rows of this p_id; any other value selects the
	 * rows with ids between firstQuestId and lastQuestId.
	 */
	private int st_mode;
	private Context context = this;

	private Tracker mTracker;

	private String[] datakey;
	private String firstQuestId;
	private String lastQuestId;

	private View msubTLB;
	private ImageView  IMG;
	private ConstraintLayout miio9;
	private SharedPreferences sPref_dark;
	private String savedText_dark;
	private int dark_theme = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_quest);

		mListView = (ListView) findViewById(R.id.TraList);
		databaseHelper = new DatabaseHelper(getApplicationContext());

		mHelloButton = (Button) findViewById(R.id.buttonHello);

		// p_id|первый вопрос|последний вопрос|режим
		p_id = getIntent().getExtras().getString("p_id");
		// The extra must split into at least four "|" parts, with integer p_id, ids and mode.
		// Otherwise the indexing or parseInt below throws.
		datakey = p_id.split("\\|");
		p_id = datakey[0];
		firstQuestId = datakey[1];
		lastQuestId = datakey[2];
		String stM = datakey[3];
		int FQ_int = Integer.parseInt(firstQuestId);
		int LQ_int = Integer.parseInt(lastQuestId);

		int rangeSize = LQ_int - FQ_int + 1;

		// The list stays hidden and the search box disabled until SelectDbTask has filled
		// list_arr, so filtering never runs on the empty array.
		mListView.setVisibility(View.INVISIBLE);
		// A placeholder in the id##text~answers shape that getView parses; Select_DB replaces it
		// before the adapter is attached.
		listBuffer.add("## ~@ |? |? |? |");

		st_mode = Integer.parseInt(stM);

		progressBar = (ProgressBar) findViewById(R.id.progressBar3);

		p_id_int = Integer.parseInt(p_id);

		editText = (EditText) findViewById(R.id.txtsearch);
		editText.setEnabled(false);
		mTolText = (TextView) findViewById(R.id.tol5);
		// Title by mode: 1 is all errors, 2 the difficult ones, 3 the exam ones, and any other
		// mode gets a plain errors title.
		if (st_mode == 1)
		{
			mTolText.setText("Мои ошибки \nВсе");
		}
		else if (st_mode == 2)
		{
			mTolText.setText("Мои ошибки \nСложные");
		}
		else if (st_mode == 3)
		{
			mTolText.setText("Мои ошибки \nЭкзаменационные");
		}
		else
			mTolText.setText("Ошибки");

		dh2 = new DH2(getApplicationContext());
		// Called before SelectDbTask starts, which opens dh2 in the selFav methods.
		dh2.create_db();

		// Touching the list hides the keyboard. Returning false leaves the touch to the list, so
		// it still scrolls.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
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

				// The list is rebuilt from the full list_arr on every change, so filtering always
				// starts from the unfiltered set.
				listItems = new ArrayList<>(Arrays.asList(list_arr));

				if (s.toString().equals("")){
					// An empty query brings back the whole list and clears searchQuery, so a
					// filter task still running for the old query shows nothing.
					searchQuery = "";
					listBuffer = listItems;
					customAdapter.notifyDataSetChanged();
				}

				else {

					// With one or two characters only searchQuery changes: the shown rows stay,
					// and getView highlights the new text the next time rows are drawn.
					searchQuery = s.toString();
					searchQuery = searchQuery.toLowerCase();

					last_enter2 = searchQuery.length();

					// поиск начинается с трёх символов
					if (last_enter2 >= 3) {
						if (last_enter2 == 3) {

							// A drop from four characters back to three reuses the set cached in
							// full_massive_3_4 for this query instead of filtering list_arr again.
							if((last_enter3-1) == last_enter2 && searchQuery.equals(query_3_4)){
								listBuffer = new ArrayList<>(Arrays.asList(full_massive_3_4));
								customAdapter.notifyDataSetChanged();
							} else {
								// Reaching three characters by any other path filters off the main
								// thread; the rows update when the task ends.
								CatTask catTask = new CatTask();
								catTask.execute();
							}

						}else if (last_enter2 > 3) {

							// Queries longer than three characters narrow a copy of the
							// three-character cache, not the full list. Without a cache for this
							// query's first three characters (pasted text, or typed before the
							// task finished) the full list is cached and narrowed.
							if (full_massive_3_4 != null && searchQuery.startsWith(query_3_4)) {
								listItems2 = new ArrayList<>(Arrays.asList(full_massive_3_4));
							} else {
								full_massive_3_4 = listItems.toArray(new String[listItems.size()]);
								query_3_4 = "";
								listItems2 = listItems;
							}

							// Example: with the cache for "abc", typing "abcd" copies the cache
							// and removes each row that lacks "abcd".
							searchItem();

						}
					}
				}
				// Keeps this length for the next change. An empty query leaves last_enter2, and so
				// this value, as it was.
				last_enter3 = last_enter2;
			}



			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// аналитика: отправляем просмотр экрана
		try {
			AnalyticsApplication application_S = (AnalyticsApplication) getApplication();
			mTracker = application_S.getDefaultTracker();
			mTracker.setScreenName("Мои ошибки_СПО - Все вопр - " + p_id);
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		} catch (Exception ignored) {
		}

		// кастомная шапка с кнопкой назад
		final View includeView = findViewById(R.id.include5);
		ImageButton button = (ImageButton) includeView.findViewById(R.id.back);
		button.setOnClickListener(new View.OnClickListener() {
			//обрабатываем событие нажатия на кастомную кнопку
			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});

		// The dark theme is on only when the saved "status" is exactly "1"; getView checks
		// savedText_dark the same way for every row.
		sPref_dark = getSharedPreferences("BTN_OFF_DARK",MODE_PRIVATE);
		savedText_dark = sPref_dark.getString("status", "");

		if (savedText_dark.equals("1")) {
			//header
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

		}else {

			// In the light theme the only change is a top margin of 20 pixels on the search box.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) editText.getLayoutParams(); //Получаем текущие параметры линуата
			params.setMargins(0, 20, 0, 0);
			editText.setLayoutParams(params);

		}

		// The adapter, the list's visibility and the enabled search box are all set in
		// SelectDbTask.onPostExecute once the rows are read.
		SelectDbTask selDB = new SelectDbTask();
		selDB.execute();

	}

	/**
	 * Narrows listItems2, a copy of full_massive_3_4, to the rows whose lower-cased text contains
	 * searchQuery, then shows it. The loop walks the array, not the list, so removing from
	 * listItems2 inside it does not disturb the iteration; each remove drops the first equal row.
	 */
	public void searchItem() {
		for (String item : full_massive_3_4) {
			if (item.toLowerCase().contains(searchQuery)) {
			} else {
				listItems2.remove(item);
			}
		}
		listBuffer = listItems2;
		customAdapter.notifyDataSetChanged();
	}

	/**
	 * Filters its own copy of list_arr by the query it was started with off the main thread and,
	 * if that query is still the current one, stores the result as the three-character cache.
	 */
	class CatTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Field initializers run when the task is built on the main thread, so later keystrokes
		 * don't change what this task filters by.
		 */
		private final String query = searchQuery;
		/**
		 * A private copy, so the background removals change no list the adapter is drawing.
		 */
		private final ArrayList<String> found = new ArrayList<>(Arrays.asList(list_arr));

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (String item : list_arr) {
				if (item.toLowerCase().contains(query)) {
				} else {
					found.remove(item);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (query.equals(searchQuery)) {
				listItems2 = found;
				full_massive_3_4 = found.toArray(new String[found.size()]);
				query_3_4 = query;
				listBuffer = found;
				customAdapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * Runs the same filter as a typed third character, using whatever searchQuery holds; an empty
	 * query keeps every row.
	 */
	public void onClick(View view) {
		CatTask catTask = new CatTask();
		catTask.execute();
	}
	/* ActionBar */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			// The home item closes the screen, and the call still passes to the superclass.
			case android.R.id.home:  // Press button back
				ErrQuest.this.finish();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();


	}

	////////////////////////////////////////////DB Select class//////////////////////////////////////////////////
	class SelectDbTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressWarnings("deprecation")
		@Override
		protected Void doInBackground(Void... unused) {

			Select_DB();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mListView.setAdapter(customAdapter);
			mListView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			editText.setEnabled(true);
		}
	}

	/**
	 * The selFav call must come first: it fills favorits_e, which decides which quests rows are
	 * kept, and it sizes list_arr, which the loop writes into.
	 */
	private void Select_DB() {

		if (st_mode == 1){
			selFav();
			selFavF();
		} else if (st_mode == 2) {
			selFav_2();
			selFavF();
		} else if (st_mode == 3) {
			selFav_3();
			selFavF();
		} else {
			// Any other mode limits both the error ids and the fav ids to the
			// firstQuestId..lastQuestId range.
			selFav_4();
			selFavF2();
		}

		db = databaseHelper.open();
		int counter = 0;

		String query = "select * from quests where p_id=?";
		// Every quests row of this p_id is read; the favorits_e test below keeps only the error
		// ones.
		userCursor = db.rawQuery(query, new String[]{String.valueOf(p_id_int)});

		while (userCursor.moveToNext()) {

			// Column 3 selects the text form. "7" appends a note that the question is excluded.
			// "2" builds "p<id>§text", which getView splits to load the image file named by the
			// part before "§". Any other value keeps the text as is. The text is lower-cased so it
			// matches lower-cased queries.
			String TXT = userCursor.getString(3);
			TXT = Objects.equals(TXT, "7") ? userCursor.getString(4).toLowerCase() + "\n(вопрос исключен)" : Objects.equals(TXT, "2") ? "p" + userCursor.getString(0) + "§" + userCursor.getString(4).toLowerCase() : userCursor.getString(4).toLowerCase();

			String addTXT = userCursor.getString(0) + "##" + TXT;

			// Column 5 holds the answers, separated by "|", with '@' as the first character of the
			// correct one. Quest 103148 takes its answers from the literal here instead.
			String new_abc = Objects.equals(userCursor.getString(0), "103148") ? "@ появлению белка р24 в крови |? коэффициенту CD4/CD8 |? лимфоцитозу в клиническом анализе крови |? обнаружению атипичных мононуклеаров в крови" : userCursor.getString(5);

				// Only quests whose id stands between "|" separators in favorits_e are kept, so the
				// list shows only this mode's error questions.
				if (counter < array.length && ("|" + favorits_e + "|").contains("|" + userCursor.getString(0) + "|") ){

					array[counter] = addTXT;
					// Example entry: "15##some text~@a|?b|?c|?d".
					list_arr[counter] = new String(addTXT + "~" +new_abc);
					counter++;
				}

		}

		// Error rows without a question leave no empty slot.
		list_arr = Arrays.copyOf(list_arr, counter);
		// listBuffer now holds every row, so the list opens unfiltered.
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
	 * Appends the _id of every fav row of this p_id to favorits_s, so getView can show which
	 * questions are starred.
	 */
	public void selFavF(){
		int count3 = 0;

		db2 = dh2.open();
		String s_2 = "SELECT * FROM fav WHERE p_id = " + p_id;
		userDH2 = db2.rawQuery(s_2,null);

		while(userDH2.moveToNext()){
			favorits_s = favorits_s + "|" + userDH2.getString(0);
			count3++;
		}

		userDH2.close();
		db2.close();

	}

	/**
	 * Same as selFavF, but limited to fav ids between firstQuestId and lastQuestId.
	 */
	public void selFavF2(){
		int count3 = 0;

		db2 = dh2.open();
		String s_2 = "SELECT * FROM fav WHERE (_id BETWEEN " + firstQuestId + " AND " + lastQuestId + ") AND p_id IN (" + p_id + ")";

		userDH2 = db2.rawQuery(s_2,null);

		while(userDH2.moveToNext()){
			favorits_s = favorits_s + "|" + userDH2.getString(0);
			count3++;

		}

		userDH2.close();
		db2.close();

	}

	/**
	 * Collects every err_progress id of this p_id into favorits_e, and sizes list_arr to their
	 * count; Select_DB trims it to the rows found.
	 */
	public void selFav(){
		int count = 0;

		db2 = dh2.open();
		String s = "SELECT * FROM err_progress WHERE p_id = " + p_id;
		userDH2 = db2.rawQuery(s,null);

		while(userDH2.moveToNext()){
			favorits_e = favorits_e + "|" + userDH2.getString(0);
			count++;
		}
		list_arr = new String[count];
		userDH2.close();

		db2.close();
	}

	/**
	 * As selFav, but only err_progress rows with st = 2.
	 */
	public void selFav_2(){
		int count = 0;

		db2 = dh2.open();
		String s2 = "SELECT * FROM err_progress WHERE (st = 2) AND p_id IN (" + p_id + ")";
		userDH2 = db2.rawQuery(s2,null);

		while(userDH2.moveToNext()){
			favorits_e = favorits_e + "|" + userDH2.getString(0);
			count++;
		}
		list_arr = new String[count];
		userDH2.close();

		db2.close();
	}

	/**
	 * As selFav, but only err_progress rows with st = 3.
	 */
	public void selFav_3(){
		int count = 0;

		db2 = dh2.open();
		String s2 = "SELECT * " +
				" FROM err_progress WHERE (st = 3) AND p_id IN (" + p_id + ")";


		userDH2 = db2.rawQuery(s2,null);

		while(userDH2.moveToNext()){
			favorits_e = favorits_e + "|" + userDH2.getString(0);
			count++;
		}
		list_arr = new String[count];

		userDH2.close();

		db2.close();
	}

	/**
	 * As selFav, but only rows whose ids lie between firstQuestId and lastQuestId; used for any
	 * mode other than 1 to 3.
	 */
	public void selFav_4(){
		int count = 0;

		db2 = dh2.open();
		String s = "SELECT * FROM err_progress WHERE (_id BETWEEN " + firstQuestId + " AND " + lastQuestId + ") AND p_id IN (" + p_id + ")";
		userDH2 = db2.rawQuery(s,null);

		while(userDH2.moveToNext()){
			favorits_e = favorits_e + "|" + userDH2.getString(0);
			count++;
		}
		list_arr = new String[count];

		userDH2.close();

		db2.close();
	}
	///////////////////////////////Custome adapter//////////////////////////////////////////

	class CustomAdapter2 extends BaseAdapter {


		@Override
		public int getCount() {

			// Reads listBuffer at call time, so replacing that field and then notifying is enough
			// to show another set.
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


			// A fresh row is inflated for every position, so no bold type, color or star from
			// another row carries over.
			view = getLayoutInflater().inflate(R.layout.row, null);

			mHelloTextView = (TextView) view.findViewById(R.id.textView5);
			if (savedText_dark.equals("1")) {
				mHelloTextView.setTextColor(Color.WHITE);
			}

			IMG = (ImageView) view.findViewById(R.id.ImageBTN);
			// элемент списка: id##текст вопроса~ответы
			final String id_st = listBuffer.get(i);
			// [0] is the id and [1] is "text~answers".
			String[] id_st_arr = id_st.split("##");

			final ImageButton btnFStar = (ImageButton) view.findViewById(R.id.star);
			// Wrapped in "|" as in Select_DB, so that id 1 does not match a starred 12.
			if (("|" + favorits_s + "|").contains("|" + id_st_arr[0] + "|")){
				btnFStar.setImageResource(R.drawable.starony);
				btnFStar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						db2 = dh2.open();
						// The id and its "|" are removed from favorits_s, only where the id stands
						// whole, so that the next redraw shows the star off.
						favorits_s = favorits_s.replaceFirst("\\|" + id_st_arr[0] + "(?=\\||$)","");

						if (savedText_dark.equals("1")){
							btnFStar.setImageResource(R.drawable.staroff_dark);
						} else{
							btnFStar.setImageResource(R.drawable.staroff);
						}

						// The fav row is deleted by _id only. notifyDataSetChanged redraws the
						// row, which now takes the unstarred branch. Example of the removal above:
						// "|12|125" loses only "|12", because the lookahead needs "|" or the end
						// after the id, leaving "|125".
						db2.delete("fav", "_id = ?",new String[]{String.valueOf(id_st_arr[0])});
						db2.close();
						notifyDataSetChanged();
					}
				});
			}else{

				if (savedText_dark.equals("1")){
					btnFStar.setImageResource(R.drawable.staroff_dark);
				} else{
					btnFStar.setImageResource(R.drawable.staroff);
				}

				btnFStar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						// The id is appended before the insert so the redraw shows the row as
						// starred; the stored row carries st = 1.
						favorits_s = favorits_s + "|" + id_st_arr[0];
						db2 = dh2.open();
						btnFStar.setImageResource(R.drawable.starony);
						ContentValues cv = new ContentValues();
						cv.put("_id",id_st_arr[0]);
						cv.put("p_id",p_id);
						cv.put("st", 1);
						db2.insert("fav", null, cv);
						db2.close();

						notifyDataSetChanged();

					}
				});
			}

			String answers_gen = id_st_arr[1];
			// [0] is the question text, or "p<id>§text" for an image question; [1] holds the four
			// answers.
			String[] answ_arr_gen = answers_gen.split("~");

			int last_enter = searchQuery.length();
			int fillColor3 = Color.parseColor("#e77408");

			// Question text is stored lower-cased, so indexOf finds the query where contains did.
			// Example: "кровь" with the query "ров" colors positions 1 to 4 of the upper-cased
			// text. An empty query matches at 0 and gives an empty span that colors nothing.
			if (answ_arr_gen[0].contains("§") == false)
			{
				if (answ_arr_gen[0].contains(searchQuery)) {

					int one_enter_string = answ_arr_gen[0].indexOf(searchQuery);
					last_enter = last_enter + one_enter_string;
					SpannableString ss = new SpannableString(answ_arr_gen[0].toUpperCase());
					ss.setSpan(new ForegroundColorSpan(fillColor3), one_enter_string, last_enter, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					mHelloTextView.setText(ss);
				} else {
					mHelloTextView.setText(answ_arr_gen[0].toUpperCase());
				}

				// The image view is kept but given height 0, so it takes no space in a text-only
				// row.
				IMG.setImageResource(R.drawable.p1);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)IMG.getLayoutParams(); //Получаем текущие параметры линуата
				int MyHeight =0;
				params.height =MyHeight;
				IMG.setLayoutParams(params);
			}
			else{
				// [0] names the image file; [1] is the text, highlighted as above.
				String[] answ_arr_gen_img = answ_arr_gen[0].split("§");

				if (answ_arr_gen_img[1].contains(searchQuery)) {


					int one_enter_string = answ_arr_gen_img[1].indexOf(searchQuery);
					last_enter = last_enter + one_enter_string;
					SpannableString ss = new SpannableString(answ_arr_gen_img[1].toUpperCase());
					ss.setSpan(new ForegroundColorSpan(fillColor3), one_enter_string, last_enter, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					mHelloTextView.setText(ss);
				} else {
					mHelloTextView.setText(answ_arr_gen_img[1].toUpperCase());
				}

				String PathToDir2 = context.getFilesDir().getPath();

				String outFileName2 = PathToDir2 + answ_arr_gen_img[0] + ".png";

				// If the file is missing or unreadable the bitmap stays null, and the image view
				// shows nothing.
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
				IMG.getLayoutParams().height = 500; // для полного отображения полного размера картинки
				IMG.setScaleType(ImageView.ScaleType.FIT_CENTER);

			}


			mAnswButton = (Button) view.findViewById(R.id.button3);
			mHelloButton = (Button) view.findViewById(R.id.buttonHello);

			mAnsw3 = (Button) view.findViewById(R.id.answBut3);
			mAnsw4 = (Button) view.findViewById(R.id.answBut4);

			if (savedText_dark.equals("1")){

				mAnswButton.setTextColor(Color.WHITE);
				mHelloButton.setTextColor(Color.WHITE);
				mAnsw3.setTextColor(Color.WHITE);
				mAnsw4.setTextColor(Color.WHITE);


			}

			// первый символ ответа: '@' - верный, '?' - неверный
			String answers = answ_arr_gen[1];
			String[] answ_arr = answers.split("\\|");
			char result1 = answ_arr[0].charAt(0);
			char result2 = answ_arr[1].charAt(0);
			char result3 = answ_arr[2].charAt(0);
			char result4 = answ_arr[3].charAt(0);
			int LS = answ_arr[0].length();
			answ_arr[0] = answ_arr[0].substring(1,LS);
			LS = answ_arr[1].length();
			answ_arr[1] = answ_arr[1].substring(1,LS);
			LS = answ_arr[2].length();
			answ_arr[2] = answ_arr[2].substring(1,LS);
			LS = answ_arr[3].length();
			answ_arr[3] = answ_arr[3].substring(1,LS);

			// Answers keep their case, so they are lower-cased only to find the query. The span is
			// shifted by the prefix length: 3 for "А. ", or 5 for "+ А. " on the correct answer.
			// Example: the correct answer "альбумин" with the query "бум" matches at 3, so
			// positions 8 to 11 are colored.
			if (answ_arr[0].toLowerCase().contains(searchQuery)) {
				last_enter = searchQuery.length();
				int one_enter_string = answ_arr[0].toLowerCase().indexOf(searchQuery);
				last_enter = last_enter + one_enter_string;
				SpannableString ss = new SpannableString("А. " + answ_arr[0]);
				int plus_A = 3;
				// The correct answer gets the "+ " prefix, bold type and the theme's
				// correct-answer color.
				if (result1 == '@') {
					plus_A = 5;
					ss = new SpannableString("+ А. " + answ_arr[0]);
					mHelloButton.setTypeface(Typeface.DEFAULT_BOLD);
					if (savedText_dark.equals("1")){
						mHelloButton.setTextColor(Color.parseColor("#30BE41"));
					} else {
						mHelloButton.setTextColor(Color.parseColor("#007d0c"));
					}

				}
				ss.setSpan(new ForegroundColorSpan(fillColor3), one_enter_string + plus_A, last_enter + plus_A, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				mHelloButton.setText(ss);
			}
			else{
				// Without a match the same marking applies, but no span is set.
				if (result1 == '@'){
					mHelloButton.setText("+ А. " + answ_arr[0]);
					mHelloButton.setTypeface(Typeface.DEFAULT_BOLD);

					if (savedText_dark.equals("1")){
						mHelloButton.setTextColor(Color.parseColor("#30BE41"));
					} else {
						mHelloButton.setTextColor(Color.parseColor("#007d0c"));
					}
				}
				else{
					mHelloButton.setText("А. " + answ_arr[0]);
				}
			}

			// The Б, В and Г answers repeat the А steps on their own buttons; last_enter is reset
			// to the query length for each one.
			if (answ_arr[1].toLowerCase().contains(searchQuery)) {
				last_enter = searchQuery.length();
				int one_enter_string = answ_arr[1].toLowerCase().indexOf(searchQuery);
				last_enter = last_enter + one_enter_string;
				SpannableString ss2 = new SpannableString("Б. " + answ_arr[1]);
				int plus_A = 3;
				if (result2 == '@') {
					plus_A = 5;
					ss2 = new SpannableString("+ Б. " + answ_arr[1]);
					mAnswButton.setTypeface(Typeface.DEFAULT_BOLD);
					if (savedText_dark.equals("1")){
						mAnswButton.setTextColor(Color.parseColor("#30BE41"));
					} else {
						mAnswButton.setTextColor(Color.parseColor("#007d0c"));
					}
				}
				ss2.setSpan(new ForegroundColorSpan(fillColor3), one_enter_string + plus_A, last_enter + plus_A, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				mAnswButton.setText(ss2);
			}
			else{
				if (result2 == '@'){
					mAnswButton.setText("+ Б. " + answ_arr[1]);
					mAnswButton.setTypeface(Typeface.DEFAULT_BOLD);
					if (savedText_dark.equals("1")){
						mAnswButton.setTextColor(Color.parseColor("#30BE41"));
					} else {
						mAnswButton.setTextColor(Color.parseColor("#007d0c"));
					}
				}
				else{
					mAnswButton.setText("Б. " + answ_arr[1]);
				}
			}

			if (answ_arr[2].toLowerCase().contains(searchQuery)) {
				last_enter = searchQuery.length();
				int one_enter_string = answ_arr[2].toLowerCase().indexOf(searchQuery);
				last_enter = last_enter + one_enter_string;
				SpannableString ss = new SpannableString("В. " + answ_arr[2]);
				int plus_A = 3;

				if (result3 == '@') {
					plus_A = 5;
					ss = new SpannableString("+ В. " + answ_arr[2]);
					mAnsw3.setTypeface(Typeface.DEFAULT_BOLD);

					if (savedText_dark.equals("1")){
						mAnsw3.setTextColor(Color.parseColor("#30BE41"));
					} else {
						mAnsw3.setTextColor(Color.parseColor("#007d0c"));
					}
				}
				ss.setSpan(new ForegroundColorSpan(fillColor3), one_enter_string + plus_A, last_enter + plus_A, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				mAnsw3.setText(ss);
			}
			else {
				if (result3 == '@') {
					mAnsw3.setText("+ В. " + answ_arr[2]);
					mAnsw3.setTypeface(Typeface.DEFAULT_BOLD);
					if (savedText_dark.equals("1")){
						mAnsw3.setTextColor(Color.parseColor("#30BE41"));
					} else {
						mAnsw3.setTextColor(Color.parseColor("#007d0c"));
					}
				}
				else {
					mAnsw3.setText("В. " + answ_arr[2]);
				}
			}

			if (answ_arr[3].toLowerCase().contains(searchQuery)) {
				last_enter = searchQuery.length();
				int one_enter_string = answ_arr[3].toLowerCase().indexOf(searchQuery);
				last_enter = last_enter + one_enter_string;
				SpannableString ss = new SpannableString("Г. " + answ_arr[3]);
				int plus_A = 3;

				if (result4 == '@') {
					plus_A = 5;
					ss = new SpannableString("+ Г. " + answ_arr[3]);
					mAnsw4.setTypeface(Typeface.DEFAULT_BOLD);

					if (savedText_dark.equals("1")){
						mAnsw4.setTextColor(Color.parseColor("#30BE41"));
					} else {
						mAnsw4.setTextColor(Color.parseColor("#007d0c"));
					}

				}

				ss.setSpan(new ForegroundColorSpan(fillColor3), one_enter_string + plus_A, last_enter + plus_A, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				mAnsw4.setText(ss);
			}
			else {
				if (result4 == '@') {
					mAnsw4.setText("+ Г. " + answ_arr[3]);
					mAnsw4.setTypeface(Typeface.DEFAULT_BOLD);

					if (savedText_dark.equals("1")){
						mAnsw4.setTextColor(Color.parseColor("#30BE41"));
					} else {
						mAnsw4.setTextColor(Color.parseColor("#007d0c"));
					}
				}
				else {
					mAnsw4.setText("Г. " + answ_arr[3]);
				}

			}

			return view;

		}
	}

}
