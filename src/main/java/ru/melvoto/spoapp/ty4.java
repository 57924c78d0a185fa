package ru.melvoto.spoapp;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class ty4 extends AppCompatActivity {
    SQLiteDatabase db2;
    DH2 dh2;
    SimpleCursorAdapter userAdapter;
    ListView userList;
    Cursor userCursor;
    TextView T1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ty4);
        userList = (ListView) findViewById(R.id.list);
        dh2 = new DH2(getApplicationContext());
        dh2.create_db();
    }

    @Override
    public void onResume() {
        super.onResume();
        // закрываем прежние курсор и подключение
        if (userCursor != null) { userCursor.close(); db2.close(); }
        // открываем подключение
        db2 = dh2.open();
        //получаем данные из бд в виде курсора
        userCursor =  db2.rawQuery("select * from err_progress", null);
        // определяем, какие столбцы из курсора будут выводиться в ListView
        String[] headers = new String[] {"_id", "st"};
        // создаем адаптер, передаем в него курсор
        userAdapter = new SimpleCursorAdapter(this, android.R.layout.two_line_list_item,
                userCursor, headers, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        userList.setAdapter(userAdapter);
    }

    public void add(View view){
        selFav();
    }

    public void selFav(){//Собираем значения первого столбца exam_progress в строку // Collect first-column values of exam_progress into a string
        String favorits = "";

        SQLiteDatabase db2 = dh2.open();
        Cursor userDH2 = db2.rawQuery("SELECT * FROM exam_progress WHERE p_id = 1", null);//Выбираем все значения из таблицы где p_id 1
        // Looping through all rows and appending to the string

        while (userDH2.moveToNext()) {
                favorits += ("|" + userDH2.getString(0)); // В строку через | закидываем данные из таблицы // Appends data from the table to the string
        }
        // closing connection
        db2.close();
        userDH2.close();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Закрываем подключение и курсор
        db2.close();
        userCursor.close();
    }


}
