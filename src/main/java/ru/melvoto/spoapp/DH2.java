/*
 * Manages an SQLite database file at DB_PATH, created by copying the bundled "rPR1.sqlite" asset,
 * and provides the table and column names that callers use for queries. create_db copies the asset
 * only when the file is absent. open then returns a read-write connection to that file. The
 * helper's own onCreate adds nothing. When the stored schema version is below SCHEMA, onUpgrade
 * creates the resume table in the file at DB_PATH.
 */
package ru.melvoto.spoapp;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class DH2 extends SQLiteOpenHelper {
    /**
     * The same name is used as the asset to copy, as the helper's database name and as the end of
     * DB_PATH.
     */
    private static String DB_NAME = "rPR1.sqlite";// Имя файла базы данных
    private static String DB_PATH;
    /**
     * Opening the helper's database with a lower stored version triggers onUpgrade.
     */
    private static final int SCHEMA = 2; // версия базы
    static final String TABLE = "fav"; // название таблицы в бд
    // названия столбцов
    static final String COLUMN_ID = "_id";
    static final String COLUMN_P_ID = "p_id";
    private Context myContext;


    static final String COLUMN_QUEST_GENERAL= "general_quest_arr_b";
    static final String COLUMN_QUEST_BACK_QUEST= "back_quest_arr__b";
    static final String COLUMN_QUEST_COUNT = "quest_count";
    static final String COLUMN_QUEST_CORRECT= "correct_b";
    static final String COLUMN_QUEST_ALL_QUEST= "all_quest_b";
    static final String COLUMN_QUEST_RIGHT_B= "right_answ_b";
    static final String COLUMN_QUEST_ERR_B = "err_answ_b";
    static final String COLUMN_TRUE_ANSW= "true_answ";
    static final String COLUMN_REGUME= "regume";
    static final String COLUMN_PID= "pid";
    static final String COLUMN_TID= "tid";
    static final String COLUMN_ST = "st";
    static final String COLUMN_STATUS= "status";


    static final String EXAM_PROGRESS = "exam_progress";
    static final String RESUME = "resume";

    static final String TST_PROGRESS = "tst_progress";
    static final String SZ_PROGRESS = "sz_progress";
    static final String YELLOW_PROGRESS = "yellow_progress";
    static final String ERR_PROGRESS = "err_progress";


    DH2(Context context) {
        super(context, DB_NAME, null, SCHEMA);
        this.myContext = context;
        // DB_PATH is static, so each constructor call overwrites it for every instance and for the
        // static users of the class.
        DB_PATH = context.getFilesDir().getPath() + DB_NAME;
    }

    /**
     * Left empty because the tables come from the copied asset file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // обработка обновления БД
        if (newVersion > oldVersion) {
            // Opens a separate connection to DB_PATH rather than using db, creating the file if
            // necessary, and closes it after the table is created.
            SQLiteDatabase mDataBase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.CREATE_IF_NECESSARY);
            Log.d("myTag", db + " =====  " + DB_PATH + "  =======   " + mDataBase);
            // A plain "create table", so execSQL throws if resume already exists in that file.
            mDataBase.execSQL(DATABASE_CREATE);
            mDataBase.close();
        }
    }

    /**
     * Defines the resume table. Its question arrays and answer lists are stored as text, and its
     * counters and ids as integers.
     */
    private static final String DATABASE_CREATE = "create table " +
            RESUME + " ( " + COLUMN_REGUME + " integer,"
            + COLUMN_TID + " integer,"
            + COLUMN_PID + " integer,"
            + COLUMN_STATUS + " integer,"
            + COLUMN_QUEST_COUNT + " integer,"
            + COLUMN_QUEST_GENERAL + " text,"
            + COLUMN_QUEST_BACK_QUEST + " text,"
            + COLUMN_QUEST_CORRECT + " integer,"
            + COLUMN_QUEST_ALL_QUEST + " integer,"
            + COLUMN_QUEST_RIGHT_B + " text,"
            + COLUMN_QUEST_ERR_B + " text,"
            + COLUMN_TRUE_ANSW + " text" + ");";

    void create_db() {
        try {
            File file = new File(DB_PATH);
            // Copies only when no file exists, so a database already at DB_PATH keeps its data.
            if (!file.exists()) {
                // Opens and then closes the helper's own database before the copy. That open can
                // run onCreate or onUpgrade.
                this.getReadableDatabase();
                this.close();
                copyAsset(myContext, DB_NAME, DB_PATH);
            }
        } catch (IOException ex) {
            Log.d("DatabaseHelper", ex.getMessage());
        }
    }

    // копируем базу из assets в файл (и для базы с материалом, DatabaseHelper)
    static void copyAsset(Context context, String name, String outFileName) throws IOException {
        //получаем локальную бд как поток
        InputStream myInput = context.getAssets().open(name);
        // Открываем пустую базу
        OutputStream myOutput = new FileOutputStream(outFileName);
        // перемещаем байты из входящего файла в исходящий
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at the end of the asset, which stops the loop, and each chunk of up to
        // 1024 bytes is written as read.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    public SQLiteDatabase open() throws SQLException {
        // The file must already exist, so call create_db first. Without OPEN_CREATE, openDatabase
        // throws when the file is missing.
        return SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
    }
}
