/*
 * Runs the purchases screen: it unpacks the caller's "p_id" extra, applies the dark theme when
 * saved preferences ask for it, and disables the buy buttons once a purchase status has been
 * stored. Billing runs through IabHelper. onStart sets the helper up, buyClick launches the
 * purchase flow, and the purchase listener or the restore button starts an inventory query. The
 * inventory listener then shows a message and calls PayAd1 to persist the purchase. The
 * st_check_pay field is shared between the entry points and that listener, and chooses which
 * messages appear. A separate dialog leads to the free_pro activity.
 */
package ru.melvoto.spoapp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import ru.melvoto.spoapp.util.IabHelper;
import ru.melvoto.spoapp.util.IabResult;
import ru.melvoto.spoapp.util.Inventory;
import ru.melvoto.spoapp.util.Purchase;

public class Addons extends Activity {
    /**
     * p_id, FQ, LQ and st hold the first four '|'-separated fields of the "p_id" extra, with st
     * parsed as an integer.
     */
    String p_id, FQ, LQ;
    String[] datakey;
    String user;
    Button mLech_btn, mLech_btn2;
    private ConstraintLayout mpay_id;
    int st;
    private TextView mtextView2, mtextView44;
    private View msubTLB, mview12, mview13;
    private AlertDialog.Builder ad;
    private SharedPreferences sPref;
    /**
     * Selects the inventory listener's messages: 1 means the query follows a completed purchase
     * (check_pay1), and 2 means it follows the restore button (check_pay).
     */
    int st_check_pay = 1;
    int dark_theme = 1;
    String savedText_dark;
    private SharedPreferences sPref_dark;
    Context context = this;


    IabHelper mHelper;
    /**
     * The same id is both launched for purchase and looked up in the inventory, so the two checks
     * always refer to one product.
     */
    static final String ITEM_SKU = "com.accreditapp.spo_pro"; // your product ID

    boolean mIsPremium;
    private static final String TAG = "ru.melvoto.stomatapp";


    @Override
    protected void onStart() {
        super.onStart();
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        // A new helper is built every time the activity starts. Setup runs asynchronously, and its
        // result is only logged; nothing else waits for it.
        mHelper = new IabHelper(Addons.this, base64EncodedPublicKey);

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.d(TAG, "In-app Billing setup failed: " + result);
                } else {
                    Log.d(TAG, "In-app Billing is set up OK");
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addons);


       mLech_btn = (Button) findViewById(R.id.lech_btn);


        mLech_btn2 = (Button) findViewById(R.id.lech_btn2);


        TextView mTolText = (TextView) findViewById(R.id.tol4);

        Bundle arguments = getIntent().getExtras();

        // Expects an extras bundle holding a "p_id" string with at least four '|'-separated
        // fields.
        user = arguments.getString("p_id");

        // split takes a regular expression, so the pipe is escaped. For example, "5|a|b|3" gives
        // p_id "5", FQ "a", LQ "b" and st 3. Fewer than four fields throws
        // ArrayIndexOutOfBoundsException, and a non-numeric fourth field makes parseInt throw
        // NumberFormatException.
        datakey = user.split("\\|");
        p_id = datakey[0];
        FQ = datakey[1];
        LQ = datakey[2];
        st = Integer.parseInt(datakey[3]);

        mTolText.setText("Покупки");






        View include3 = findViewById(R.id.include3);
        final ImageButton backButton = (ImageButton) include3.findViewById(R.id.back);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Addons.this.onBackPressed();
            }
        });


        // Загрузка сохранненых данных темы оформления
        sPref_dark = getSharedPreferences("BTN_OFF_DARK", MODE_PRIVATE);
        // Читаем данные (значение по умолчанию)
        savedText_dark = sPref_dark.getString("status", "");
        // Only the exact stored value "1" switches to dark colours. The default empty string keeps
        // the layout's own colours.
        if (savedText_dark.equals("1") == true) { // темный цвет
            int DARK_BAR = ContextCompat.getColor(context, R.color.DARK_BAR);


            int DARK_BODY = ContextCompat.getColor(context, R.color.DARK_BODY);

            include3.setBackgroundColor(DARK_BAR);


            mpay_id = (ConstraintLayout) findViewById(R.id.pay_id);
            mpay_id.setBackgroundColor(DARK_BODY);

            mTolText.setTextColor(Color.WHITE);

            msubTLB = findViewById(R.id.subTLB);
            mview13 = findViewById(R.id.view13);
            mview12 = findViewById(R.id.view12);

            msubTLB.setBackgroundColor(Color.DKGRAY);
            mview12.setBackgroundColor(Color.DKGRAY);
            mview13.setBackgroundColor(Color.DKGRAY);

            mtextView2 = (TextView) findViewById(R.id.textView2);
            mtextView44 = (TextView) findViewById(R.id.textView44);

            mtextView44.setTextColor(Color.WHITE);
            mtextView2.setTextColor(Color.WHITE);

            mLech_btn.setBackground( getResources().getDrawable(R.drawable.mybutton3_dark));
            mLech_btn2.setBackground( getResources().getDrawable(R.drawable.mybutton3_dark));

            mLech_btn.setTextColor(Color.WHITE);
            mLech_btn2.setTextColor(Color.WHITE);




        }

        // Загрузка сохранённого статуса покупки
        sPref = getSharedPreferences("MyPay1Test", MODE_PRIVATE);
        // Читаем данные (значение по умолчанию)
        String savedText = sPref.getString("pay1_status", "");
        // Any non-empty stored status counts as bought, which covers the "1" that PayAd1 writes.
        // Both buttons are disabled here so that no second purchase can start.
        if (savedText.equals("") == false) {
            mLech_btn.setText("Установлено");
            mLech_btn.setEnabled(false);
            mLech_btn2.setEnabled(false);
        }


    }


    // User clicked the "Upgrade to Premium" button.
    public void buyClick(View view) throws IabHelper.IabAsyncInProgressException {
        // Request code 10001 tags this flow. Its result arrives in onActivityResult and must reach
        // mHelper.handleActivityResult there, or mPurchaseFinishedListener never runs.
        mHelper.launchPurchaseFlow(this, ITEM_SKU, 10001, mPurchaseFinishedListener, "mypurchasetoken");
    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {


            // A failed or cancelled purchase saves nothing. On success the SKU is compared and
            // ownership is confirmed by a fresh inventory query rather than by this callback
            // alone.
            if (result.isFailure()) {
                return;

            } else if (purchase.getSku().equals(ITEM_SKU)) {


                try {
                    check_pay1();
                } catch (IabHelper.IabAsyncInProgressException e) {
                    // A query already in progress is only printed, so that purchase is not saved
                    // until the user presses restore.
                    e.printStackTrace();
                }
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...


            super.onActivityResult(requestCode, resultCode, data);
        }

    }


    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs after either check_pay or check_pay1. A failed query shows a connection message and
        // leaves the stored status unchanged.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
                Toast.makeText(getApplicationContext(), "Errors. Check internet connection! After try again.", Toast.LENGTH_SHORT).show();
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            // Do we have the premium upgrade?
            mIsPremium = inventory.hasPurchase(ITEM_SKU);

            // For a purchase made on this screen (st_check_pay 1) the user is thanked. For a
            // restore (2) the restored-purchase message is shown instead. In both cases PayAd1
            // persists the status.
            if (mIsPremium) {
                if (st_check_pay == 1) {
                    Toast.makeText(getApplicationContext(), "Спасибо за покупку!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Покупка успешно восстановлена!", Toast.LENGTH_SHORT).show();
                }


                PayAd1();


            } else {
                // When the product is missing right after buying, the longer message asks the user
                // to wait and then use the restore button.
                if (st_check_pay == 1) {

                    Toast.makeText(getApplicationContext(), "Покупка не найдена на серверах гугл! \n" +
                            "1) Подождите 10 мин. \n" +
                            "2) Воспользуйтесь кнопкой \"Восстановить покупку\". \n" +
                            "3) Если проблема сохранится обратитесь техподдержку!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Покупка не найдена!", Toast.LENGTH_SHORT).show();
                }
            }
        }


    };


    @Override
    public void onResume() {
        super.onResume();


    }

    /**
     * Writes "1" under "pay1_status" in the "MyPay1Test" preferences, which is the value onCreate
     * checks on later launches. commit writes synchronously. Here only the first button is
     * relabelled and disabled.
     */
    public void PayAd1() {


        // Сохранение статуса покупки
        sPref = getSharedPreferences("MyPay1Test", MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString("pay1_status", "1");
        ed.commit();

        mLech_btn.setText("Установлено");
        mLech_btn.setEnabled(false);


    }


    /**
     * Click handler for restoring a purchase: it marks the query as a restore, so the listener
     * picks the restore messages.
     */
    public void check_pay(View view) throws IabHelper.IabAsyncInProgressException {
        st_check_pay = 2;
        mHelper.queryInventoryAsync(mGotInventoryListener);

    }

    /**
     * Called from the purchase listener. It marks the query as following a purchase before
     * starting it.
     */
    public void check_pay1() throws IabHelper.IabAsyncInProgressException {
        st_check_pay = 1;
        mHelper.queryInventoryAsync(mGotInventoryListener);

    }


    /**
     * Click handler that only opens the conditions dialog for the free PRO offer.
     */
    public void check_free(View view) {

        alert123();
    }

    private void alert123() {
        context = this;
        String title = "Условия";
        String message = "Для активации \"Бесплатной PRO версии\" необходимо: \n" +
                "\n" + "" +
                "Ознакомиться с предложением рекламодателя и перейти на веб-страницу с подробным описанием предложения. \n" +
                "\n" +
                "\"Бесплатная версия PRO\" будет автоматически активирована на 30 дней после выполнения условий. Повторная активация будет доступна через месяц";
        String button1String = "Продолжить";
        String button2String = "Отмена";


        // Загрузка сохранненых данных состояния темы оформления
        sPref_dark = getSharedPreferences("BTN_OFF_DARK", MODE_PRIVATE);
        // Читаем данные (значение по умолчанию)
        savedText_dark = sPref_dark.getString("status", "");

        // Reads the theme preference again so that the dialog matches the screen: a dark style for
        // "1", the default style otherwise.
        if (savedText_dark.equals("1") == true) {
            ad = new AlertDialog.Builder(Addons.this, R.style.AppCompatAlertDialogStyle);

        } else {
            ad = new AlertDialog.Builder(context);
        }


        // Заголовок
        ad.setTitle(title);

        // Сообщение
        ad.setMessage(message);

        // Текст кнопки 1
        ad.setPositiveButton(button1String,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {

                        // Continue opens free_pro and passes "0" as its "p_id" extra.
                        Intent intent = new Intent(Addons.this, free_pro.class);
                        intent.putExtra("p_id", "0");
                        startActivity(intent);
                    }
                });


        // Текст кнопки 2
        ad.setNegativeButton(button2String,
                new android.content.DialogInterface.OnClickListener() {
                    // Cancel needs no action, because the dialog dismisses itself.
                    public void onClick(DialogInterface dialog, int arg1) {

                    }
                });

        // Обработчик события закрытия окна
        ad.setCancelable(true);

        // Closing the dialog with back or an outside tap also does nothing beyond dismissing it.
        ad.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                    }
                });
        ad.show();
    }


}
