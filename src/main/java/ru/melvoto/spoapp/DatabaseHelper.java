package ru.melvoto.spoapp;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.IOException;

// База с материалом: специальности (accredit), вопросы (quests), блоки (theme), задачи (sz)
class DatabaseHelper {
    private static final String DB_NAME = "accredit.sqlite";// Имя файла базы данных
    private final String DB_PATH;
    private Context myContext;

    DatabaseHelper(Context context) {
        this.myContext = context;
        DB_PATH = new File(context.getFilesDir(), DB_NAME).getPath();
    }

    // копируем базу из assets при первом запуске
    void create_db2() {
        File file = new File(DB_PATH);
        if (file.exists()) {
            return;
        }
        try {
            DH2.copyAsset(myContext, DB_NAME, DB_PATH);
        } catch (IOException ex) {
            Log.d("DatabaseHelper", ex.getMessage());
        }
    }

    public SQLiteDatabase open() throws SQLException {
        return SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
    }
}
