/*
 * Shows the settings menu, sets its title and one button label, and routes each button to another
 * screen. onResume reapplies every color from "BTN_OFF_DARK", in both the dark and the light
 * branch, so a theme change made elsewhere shows on return. Three update handlers share a gate:
 * they count accredit rows with ver above 0 and open pre_exeption only when at least one exists.
 * Each of them passes its own "st" value. With no such rows they show a long toast saying at least
 * one specialty must be downloaded and installed.
 */
package ru.melvoto.spoapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class Settings extends Activity {
	private ConstraintLayout mddt_settings;
	private Button mLech_btn;
	private Button mped_btn;
	private Button mstomat_btn;
	/**
	 * mstomat_btn2, mstomat_btn64 and mped_btn are looked up only in onResume and stay null until
	 * it runs.
	 */
	private Button mstomat_btn2;
	private Button mstomat_btn64;
	private TextView mTolText;
	private Button mupd_tests_send;
	private SharedPreferences sPref;

	private ImageButton backButton;
	private View includeView;
	private SQLiteDatabase db;
	/**
	 * databaseHelper is created in onResume, so the accredit queries in the click handlers depend
	 * on onResume having run, which precedes any click.
	 */
	private DatabaseHelper databaseHelper;
	private Cursor userCursor;
	String user;
	private TextView mTxt;
	private View mview13;
	private View msubTLB;
	
	int dark_theme = 0;

	private SharedPreferences sPref_dark;
	Context context = this;


	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		mLech_btn=(Button)findViewById(R.id.lech_btn);

		mTolText =(TextView) findViewById(R.id.tol4);
		mupd_tests_send=(Button)findViewById(R.id.upd_tests_send);
		mstomat_btn=(Button)findViewById(R.id.stomat_btn);
		user=getIntent().getExtras().getString("p_id");
		mTolText.setText("Настройки");


		includeView = findViewById(R.id.include3);
		backButton = (ImageButton) includeView.findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mLech_btn.setText("Покупки");

		
		
	}

	@Override
	public void onResume () {
		super.onResume();

		//Цветовая тема
		databaseHelper = new DatabaseHelper(getApplicationContext());
		// Each branch sets every color and drawable, so switching the preference between resumes
		// restyles the screen either way.
		sPref_dark = getSharedPreferences("BTN_OFF_DARK", MODE_PRIVATE);
		String savedText_dark = sPref_dark.getString("status", "");
		if (savedText_dark.equals("1")) {

			int DARK_BAR = ContextCompat.getColor(context, R.color.DARK_BAR);
			int DARK_BODY = ContextCompat.getColor(context, R.color.DARK_BODY);


			msubTLB = findViewById(R.id.subTLB);
			msubTLB.setBackgroundColor(Color.BLACK);
			mTxt =(TextView) findViewById(R.id.textView2);
			mTxt.setTextColor(Color.WHITE);

			mstomat_btn64 =(Button) findViewById(R.id.stomat_btn64);
			mstomat_btn2 =(Button) findViewById(R.id.stomat_btn2);
			mped_btn =(Button) findViewById(R.id.ped_btn);

			mview13 = findViewById(R.id.view13);
			mview13.setBackgroundColor(Color.DKGRAY);

			mTolText.setTextColor(Color.WHITE);

			mLech_btn.setTextColor(Color.WHITE);
			mLech_btn.setBackground(getResources().getDrawable(R.drawable.mybutton3_dark));

			mstomat_btn64.setTextColor(Color.WHITE);
			mstomat_btn64.setBackground(getResources().getDrawable(R.drawable.mybutton3_dark));

			mstomat_btn2.setTextColor(Color.WHITE);
			mstomat_btn2.setBackground(getResources().getDrawable(R.drawable.mybutton3_dark));

			mstomat_btn.setTextColor(Color.WHITE);
			mstomat_btn.setBackground(getResources().getDrawable(R.drawable.mybutton3_dark));

			mped_btn.setTextColor(Color.WHITE);
			mped_btn.setBackground(getResources().getDrawable(R.drawable.mybutton3_dark));

			mupd_tests_send.setTextColor(Color.WHITE);
			mupd_tests_send.setBackground(getResources().getDrawable(R.drawable.mybutton3_dark));

			mddt_settings =(ConstraintLayout) findViewById(R.id.ddt_settings);
			mddt_settings.setBackgroundColor(DARK_BODY);
			includeView.setBackgroundColor(DARK_BAR);

		} else {

			// In the light branch the body and the top bar both take colorPrimary.
			int colorPrimary = ContextCompat.getColor(context, R.color.colorPrimary);


			msubTLB = findViewById(R.id.subTLB);
			msubTLB.setBackgroundColor(Color.GRAY);
			mTxt =(TextView) findViewById(R.id.textView2);
			mTxt.setTextColor(Color.BLACK);

			mstomat_btn64 =(Button) findViewById(R.id.stomat_btn64);
			mstomat_btn2 =(Button) findViewById(R.id.stomat_btn2);
			mped_btn =(Button) findViewById(R.id.ped_btn);

			mview13 = findViewById(R.id.view13);
			mview13.setBackgroundColor(Color.GRAY);

			mTolText.setTextColor(Color.BLACK);

			mLech_btn.setTextColor(Color.BLACK);
			mLech_btn.setBackground(getResources().getDrawable(R.drawable.mybutton3));

			mstomat_btn64.setTextColor(Color.BLACK);
			mstomat_btn64.setBackground(getResources().getDrawable(R.drawable.mybutton3));

			mstomat_btn2.setTextColor(Color.BLACK);
			mstomat_btn2.setBackground(getResources().getDrawable(R.drawable.mybutton3));

			mstomat_btn.setTextColor(Color.BLACK);
			mstomat_btn.setBackground(getResources().getDrawable(R.drawable.mybutton3));

			mped_btn.setTextColor(Color.BLACK);
			mped_btn.setBackground(getResources().getDrawable(R.drawable.mybutton3));

			mupd_tests_send.setTextColor(Color.BLACK);
			mupd_tests_send.setBackground(getResources().getDrawable(R.drawable.mybutton3));

			mddt_settings =(ConstraintLayout) findViewById(R.id.ddt_settings);
			mddt_settings.setBackgroundColor(colorPrimary);
			includeView.setBackgroundColor(colorPrimary);
		}




	}



	public void manProgress (View view) {
	}
	public void nextAddons (View view) {
		// Passes a fixed "0|0|0|0" as p_id instead of a record id.
		Intent intent = new Intent(this, Addons.class);
		intent.putExtra("p_id", "0|0|0|0");
		startActivity(intent);
	}

	public void nextSet (View view) {
		Intent intent = new Intent(this, set_set.class);
		// Passes a fixed "0" as p_id.
		intent.putExtra("p_id", "0");
		startActivity(intent);
	}
	
	public void nextpre_exept (View view) {

		int count_installed;
		db = databaseHelper.open();
		// A null selection-args array is used because the query has no placeholders; a row counts
		// as installed when ver is above 0.
		userCursor = db.rawQuery("SELECT COUNT(*) FROM accredit WHERE ver>0", null);
		userCursor.moveToFirst();
		count_installed = userCursor.getInt(0);
		userCursor.close();
		db.close();

		// With at least one installed record this opens pre_exeption with st 1; with zero it only
		// shows the toast.
		if (count_installed>0) {
			Intent intent = new Intent(this, pre_exeption.class);
			intent.putExtra("st", 1);
			startActivity(intent);
		}
		else
		{
			Toast.makeText(getApplicationContext(), "Недоступно. Минимум 1 специальность должна быть загружена и установлена", Toast.LENGTH_LONG).show();
		}

    }

	public void upd_sz (View view) {

		int count_installed;
		db = databaseHelper.open();
		userCursor = db.rawQuery("SELECT COUNT(*) FROM accredit WHERE ver>0", null);
		userCursor.moveToFirst();
		count_installed = userCursor.getInt(0);
		userCursor.close();
		db.close();

		// Same gate as nextpre_exept, but pre_exeption receives st 2.
		if (count_installed>0) {
			Intent intent = new Intent(this, pre_exeption.class);
			intent.putExtra("st", 2);
			startActivity(intent);
		}
		else
		{
			Toast.makeText(getApplicationContext(), "Недоступно. Минимум 1 специальность должна быть загружена и установлена", Toast.LENGTH_LONG).show();
		}

    }
	
	public void upd_tst_set (View view) {

		int count_installed;
		db = databaseHelper.open();
		userCursor = db.rawQuery("SELECT COUNT(*) FROM accredit WHERE ver>0", null);
		userCursor.moveToFirst();
		count_installed = userCursor.getInt(0);
		userCursor.close();
		db.close();

		// Same gate again, this time passing st 4.
		if (count_installed>0) {
			Intent intent = new Intent(this, pre_exeption.class);
			intent.putExtra("st", 4);
			startActivity(intent);
		}
		else
		{
			Toast.makeText(getApplicationContext(), "Недоступно. Минимум 1 специальность должна быть загружена и установлена", Toast.LENGTH_LONG).show();
		}

    }



}
