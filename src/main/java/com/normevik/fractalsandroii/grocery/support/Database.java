/*
 * Keeps a local SQLite file named MySupermarket.db and gives helpers that run raw SQL and report
 * results as integer codes. The schema is built by CreateDB, which calls ChkCreateTable_Column for
 * each product and quantity table. ExeCmd and ExecMultipleQry run statements and return SQLite's
 * changes() count. GetTableCount and GetSumCount read one integer, GetCursorData returns rows, and
 * FillSpinner binds rows to a Spinner. Most methods catch exceptions and return -1, 0 or null, and
 * they put a tagged message in DbErrBuf.
 */
package com.normevik.fractalsandroii.grocery.support;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

public class Database extends SQLiteOpenHelper{
    /**
     * Holds the latest error message with a bracketed tag such as [CD-2]. Most calls reset it on
     * entry, so read it right after the call that failed.
     */
    public String DbErrBuf  = "";
    public int DbQryRet = 0;
    /**
     * CREATE_TABLE checks only the table; CREATE_COLUMN also looks for a named column inside it.
     */
    private int CREATE_TABLE = 1;
    private int CREATE_COLUMN = 2;

    Context context;
    public Database(Context context){
        super(context,"MySupermarket.db",null,1);
        this.context = context;
    }

    /**
     * Left empty: opening the file creates no tables, so the schema exists only after CreateDB has
     * run.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    // CallMode 1 only checks for existence, CallMode 2 runs Qry when the table/column is missing
    private int ChkCreateTable_Column(int CallMode,int CreateType, String TblName,
                                      String ColName,String Qry){
        // Returns -1 for a bad argument, a closed database or an exception. In mode 1 it returns 0
        // when the table or column is missing and 1 when it exists. In mode 2 it returns 1 after
        // Qry runs, or the table's sqlite_master count (normally 1) when the table already exists.
        SQLiteDatabase db = this.getReadableDatabase();
        int ErrCode = -1;

        try {
            DbErrBuf = "";

            // table name validation
            if (TblName == "") {
                ErrCode = -1;
                return ErrCode;
            }

            // column name validation
            if (CreateType == CREATE_COLUMN) {
                if (ColName == "") {
                    ErrCode = -1;
                    return ErrCode;
                }
            }

            // validate database open or not
            if (!(db.isOpen())) {
                ErrCode = -1;
                return ErrCode;
            }

            // validate table exist or not
            String buf = "select name from sqlite_master where name='"
                    + TblName + "'";
            // sqlite_master has one row per schema object, so a count of 0 means nothing by that
            // name exists. That count becomes ErrCode; on a fresh file, CreateDB's first check
            // returns 0 here.
            Cursor cr = db.rawQuery(buf, null);
            ErrCode = cr.getCount();
            cr.close();
            if (ErrCode == 0 && CallMode == 1) {
                ErrCode = 0;
                return ErrCode;
            }

            // validate column exist or not
            if (CreateType == CREATE_COLUMN) {
                buf = "PRAGMA table_info('" + TblName + "')";
                cr = db.rawQuery(buf, null);
                int count = cr.getCount();
                cr.moveToFirst();
                ErrCode = 0;
                int i = 0;
                for (i = 0; i < count; i++) {
                    String name = cr
                            .getString(cr.getColumnIndex("name"));
                    if (name.compareTo(ColName) == 0) {
                        ErrCode = 1;
                        break;
                    }
                    cr.moveToNext();
                }
                cr.close();
                if (ErrCode == 0 && CallMode == 1) {
                    ErrCode = 0;
                    return ErrCode;
                }
            }

            // create table or alter table
            if (CallMode == 1)
                ErrCode = 1;
            else if (CallMode == 2) {
                // Qry runs only when the check left ErrCode at 0. An existing table keeps its
                // count, so repeated CreateDB calls leave existing tables untouched.
                if (ErrCode == 0) {
                    db.execSQL(Qry);
                    ErrCode = 1;
                }
            }
        } catch (Exception ex) {
            this.DbErrBuf = "[CD-1] " + ex.getMessage();
            ErrCode = -1;
        }
        return ErrCode;
    }

    public int ExeCmd(String StrQry)
    {
        // getReadableDatabase normally returns the same read/write connection as
        // getWritableDatabase, which is why execSQL works through it.
        SQLiteDatabase db = this.getReadableDatabase();
        int ErrCode = -1;
        DbErrBuf = "";

        try
        {
            if (StrQry == "")
            {
                ErrCode = -1;
                return ErrCode;
            }

            db.execSQL(StrQry);

            // changes() counts the rows touched by the latest INSERT, UPDATE or DELETE on this
            // connection; an UPDATE matching 3 rows returns 3. After DDL such as CREATE TABLE it
            // still reports the earlier DML count.
            Cursor cr = db.rawQuery("select changes() as affrows;", null);
            if (cr.getCount() != 0)
            {
                cr.moveToFirst();
                ErrCode = Integer.parseInt(cr.getString(0));
            }
            else
            {
                ErrCode = -1;
            }

            cr.close();
            cr = null;

            return ErrCode;
        }
        catch (Exception ex)
        {
            ErrCode = -1;
            this.DbErrBuf = "[CD-2]" + ex.getMessage();
            return ErrCode;
        }
    }

    public int ExecMultipleQry(int Cnt, String[] sQry)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        int i = 0;
        int ErrCode = -1;
        DbErrBuf = "";

        // All statements share one transaction. endTransaction in finally commits only if
        // setTransactionSuccessful was reached, so an exception or the early return rolls back the
        // whole batch.
        db.beginTransaction();

        try
        {
            ErrCode = 0;
            // Cnt, not sQry.length, bounds the loop. A Cnt larger than the array throws, which is
            // caught and gives -1 after rollback.
            for (i = 0; i <= Cnt - 1; i++)
            {
                // Null entries are skipped and add nothing to the total.
                if (sQry[i] == null || sQry[i] == "")
                {
                    continue;
                }

                db.execSQL(sQry[i]);
                Cursor cr = db.rawQuery("select changes() as affrows;", null);
                if (cr.getCount() == 0)
                {
                    ErrCode = -1;
                    return ErrCode;
                }
                cr.moveToFirst();
                // The result is the sum of changes() per statement; the eight single-row inserts
                // from CheckDefaultSettings give 8.
                ErrCode = ErrCode + Integer.parseInt(cr.getString(0));
                cr.close();
                cr = null;

            }

                db.setTransactionSuccessful();

            return ErrCode;

        }
        catch (Exception ex)
        {
            this.DbErrBuf = "[CD-4] " + ex.getMessage();
            ErrCode = -1;
            return ErrCode;
        }

        finally
        {
            db.endTransaction();
        }
    }

    public int GetTableCount(String sQry) {
        SQLiteDatabase db = this.getReadableDatabase();
        int ErrCode = -1;
        DbErrBuf = "";

        try {
            if (sQry == "") {
                ErrCode = -1;
                return ErrCode;
            }

            // sQry is a table name or FROM clause placed after "select count(1) from", e.g.
            // "BG_MASTER". A missing table makes rawQuery throw, so the result is -1 rather than
            // 0.
            String sbuf = "select count(1) from " + sQry;
            Cursor cr = db.rawQuery(sbuf, null);
            // sbuf is reused for the result text, with "0" as the fallback when the cursor has no
            // rows.
            sbuf = "0";
            if (cr.getCount() != 0) {
                cr.moveToFirst();
                sbuf = cr.getString(0);
            }

            cr.close();
            cr = null;

            ErrCode = Integer.parseInt(sbuf);
            return ErrCode;

        } catch (Exception ex) {
            ErrCode = -1;
            this.DbErrBuf = "[CD-5] " + ex.getMessage();
            return ErrCode;
        }
    }

    public int GetSumCount(String sQry){
        SQLiteDatabase db = this.getReadableDatabase();
        int ErrCode = -1;
        DbErrBuf = "";
        try {
            if (sQry == "") {
                ErrCode = -1;
                return ErrCode;
            }

            // Unlike GetTableCount, sQry is the whole query. Only column 0 of the first row is
            // read, and it must parse as an int. A decimal such as "12.5", or a NULL sum over no
            // rows, throws and gives -1.
            String sbuf = sQry;
            Cursor cr = db.rawQuery(sbuf, null);
            sbuf = "0";
            if (cr.getCount() != 0) {
                cr.moveToFirst();
                sbuf = cr.getString(0);
            }

            cr.close();
            cr = null;

            ErrCode = Integer.parseInt(sbuf);
            return ErrCode;

        } catch (Exception ex) {
            ErrCode = -1;
            this.DbErrBuf = "[CD-5] " + ex.getMessage();
            return ErrCode;
        }

    }

     public Cursor GetCursorData(String StrQry)
     {
         SQLiteDatabase db = this.getReadableDatabase();
         Cursor cr = null;
         DbErrBuf = "";

         try
         {

             if (StrQry != "")
             {
                 cr = db.rawQuery(StrQry, null);

                 if (cr != null)
                 {
                     // The cursor is returned open and already on its first row, so the caller
                     // reads from it directly and must close it. A query that throws gives null
                     // with the message in DbErrBuf.
                     cr.moveToFirst();
                 }
             }

             return cr;
         }
         catch (Exception ex)
         {
             this.DbErrBuf = "[CD-8] " + ex.getMessage();
             cr = null;
             return cr;
         }
     }

    public int FillSpinner(Context con, String Qry, Spinner SprCtrl, String ColName,
                           String Caption){

        SQLiteDatabase db = this.getReadableDatabase();
        // Returns 1 on success and 0 on failure, unlike the -1 used by the query helpers.
        int ErrCode = 1;
        DbErrBuf = " ";

        try
        {
            Cursor cr = null;
            MergeCursor mcr;

            //Header
            MatrixCursor extras = new MatrixCursor(new String[] { "_id",
                    ColName });
            // With a non-empty Caption, a header row with _id "0" is shown before the query rows,
            // e.g. "Select" followed by the results.
            if (Caption.length() != 0)
                extras.addRow(new String[] { "0", Caption });

            //Data
            if (Qry.length() != 0)
            {
                // CursorAdapter needs an _id column, so Qry should select _id together with
                // ColName.
                cr = GetCursorData(Qry);
                mcr = new MergeCursor(new Cursor[] { extras, cr });
            }
            else
            {
                mcr = new MergeCursor(new Cursor[] { extras });
            }

            //Create Adapter
            String[] from = new String[] { ColName, "_id" };
            int[] to = new int[]
                    {
                            android.R.id.text1
                    };

            // Each row shows its ColName value in android.R.id.text1 of the built-in one-line
            // dropdown layout.
            SimpleCursorAdapter sca = new SimpleCursorAdapter(con,
                    android.R.layout.simple_dropdown_item_1line, mcr, from, to);

            SprCtrl.setAdapter(sca);
        }
        catch (Exception ex)
        {
            ErrCode = 0;
            this.DbErrBuf = "[CD-9] " + ex.getMessage();
        }
        return ErrCode;
    }

    public int DeleteDB()
    {
       int ErrCode = 0;
       // The result of deleteDatabase is not used, so 0 is returned whether or not a file was
       // removed.
       context.deleteDatabase("MySupermarket.db");
       return ErrCode;
    }

    public int CreateDB()
    {
        int ErrCode = 0;
        String qry = "";
        // Opening for write first makes sure the file is created and open, since the existence
        // checks return -1 on a closed database.
        this.getWritableDatabase();
        try
        {
            // QTY_MASTER is the marker. If it already exists (1), the method returns 1 without
            // checking the other tables; if the check fails (-1), it returns 0.
            ErrCode = ChkCreateTable_Column(1, CREATE_TABLE,
                "QTY_MASTER","", "");


            if (ErrCode == -1)
            {
                ErrCode = 0;
                return ErrCode;
            }
            else if (ErrCode == 1)
            {
                ErrCode = 1;
                return ErrCode;
            }

            // The three product tables share one column layout, with every value stored as text.
            // Any step that returns 0 or -1 stops the method with 0.
            qry = "create table TOTAL_PRODUCT_LIST" +
                    "(subcategory_id varchar(50)not null default '',"+
                    "brand_id varchar(50)not null default '',"+
                    " category_id varchar(50)not null default ''," +
                    "brand_name varchar(50)not null default '',"+
                    " product_id varchar(50)not null default ''," +
                    "category varchar(50)not null default ''," +
                    " subcategory varchar(50)not null default ''," +
                    "productname varchar(50)not null default ''," +
                    " product_vary_id varchar(50)not null default ''," +
                    " pro_quantity varchar(50)not null default ''," +
                    "pro_price varchar(50)not null default ''," +
                    " pro_offerprice varchar(50)not null default ''," +
                    "pro_default varchar(50)not null default ''," +
                    " pro_image varchar(50)not null default ''," +
                    "productVary varchar(50)not null default ''," +
                    " discount varchar(50)not null default ''," +
                    " count varchar(50)not null default ''," +
                    " wish_list varchar(50)not null default '');";

            ErrCode = ChkCreateTable_Column(2,CREATE_TABLE, "TOTAL_PRODUCT_LIST", "", qry);

            if (ErrCode <= 0)
            {
                ErrCode = 0;
                return ErrCode;
            }

            qry = "create table PRODUCT_LIST" +
                    "(subcategory_id varchar(50)not null default '',"+
                    "brand_id varchar(50)not null default '',"+
                    " category_id varchar(50)not null default ''," +
                    "brand_name varchar(50)not null default '',"+
                    " product_id varchar(50)not null default ''," +
                    "category varchar(50)not null default ''," +
                    " subcategory varchar(50)not null default ''," +
                    "productname varchar(50)not null default ''," +
                    " product_vary_id varchar(50)not null default ''," +
                    " pro_quantity varchar(50)not null default ''," +
                    "pro_price varchar(50)not null default ''," +
                    " pro_offerprice varchar(50)not null default ''," +
                    "pro_default varchar(50)not null default ''," +
                    " pro_image varchar(50)not null default ''," +
                    "productVary varchar(50)not null default ''," +
                    " discount varchar(50)not null default ''," +
                    " count varchar(50)not null default ''," +
                    " wish_list varchar(50)not null default '');";

            ErrCode = ChkCreateTable_Column(2,CREATE_TABLE, "PRODUCT_LIST", "", qry);

            if (ErrCode <= 0)
            {
                ErrCode = 0;
                return ErrCode;
            }

            qry = "create table SEARCH_PRODUCT_LIST" +
                    "(subcategory_id varchar(50)not null default '',"+
                    "brand_id varchar(50)not null default '',"+
                    " category_id varchar(50)not null default ''," +
                    "brand_name varchar(50)not null default '',"+
                    " product_id varchar(50)not null default ''," +
                    "category varchar(50)not null default ''," +
                    " subcategory varchar(50)not null default ''," +
                    "productname varchar(50)not null default ''," +
                    " product_vary_id varchar(50)not null default ''," +
                    " pro_quantity varchar(50)not null default ''," +
                    "pro_price varchar(50)not null default ''," +
                    " pro_offerprice varchar(50)not null default ''," +
                    "pro_default varchar(50)not null default ''," +
                    " pro_image varchar(50)not null default ''," +
                    "productVary varchar(50)not null default ''," +
                    " discount varchar(50)not null default ''," +
                    " count varchar(50)not null default ''," +
                    " wish_list varchar(50)not null default '');";

            ErrCode = ChkCreateTable_Column(2,CREATE_TABLE, "SEARCH_PRODUCT_LIST", "", qry);

            if (ErrCode <= 0)
            {
                ErrCode = 0;
                return ErrCode;
            }

            qry = "create table QTY_MASTER" +
                    "(product_id varchar(50)not null default ''," +
                    " product_name varchar(50)not null default ''," +
                    "brand_name varchar(50)not null default ''," +
                    " product_vary_id varchar(50)not null default '',"+
                    " quanity varchar(50)not null default ''," +
                    "price varchar(50)not null default ''," +
                    " offer_price varchar(50)not null default ''," +
                    " totprice varchar(50)not null default ''," +
                    "prodefault_image varchar(50)not null default ''," +
                    " count varchar(50)not null default ''," +
                    "pro_category varchar(50)not null default '');";

            // QTY_MASTER is created after the three product tables. A run that stopped earlier is
            // repeated in full next time, and tables that already exist are skipped by the mode 2
            // check.
            ErrCode = ChkCreateTable_Column(2 , CREATE_TABLE,
                    "QTY_MASTER", "", qry);

            if (ErrCode <= 0)
            {
                ErrCode = 0;
                return ErrCode;
            }

            qry = "create table QTY_MASTER_TROLLEY" +
                    "(product_id varchar(50)not null default ''," +
                    " product_name varchar(50)not null default ''," +
                    "brand_name varchar(50)not null default ''," +
                    " product_vary_id varchar(50)not null default '',"+
                    " quanity varchar(50)not null default ''," +
                    "price varchar(50)not null default ''," +
                    " offer_price varchar(50)not null default ''," +
                    " totprice varchar(50)not null default ''," +
                    "prodefault_image varchar(50)not null default ''," +
                    " count varchar(50)not null default ''," +
                    "pro_category varchar(50)not null default '');";

            ErrCode = ChkCreateTable_Column(2 , CREATE_TABLE,
                    "QTY_MASTER_TROLLEY", "", qry);

            if (ErrCode <= 0) {
                ErrCode = 0;
                return ErrCode;
            }

            // 1 means every table in the sequence now exists.
            ErrCode = 1;
        }
        catch (Exception ex)
        {
            this.DbErrBuf = "[CD-12] " + ex.getMessage();
            ErrCode = 0;
        }
        return ErrCode;
    }

    public int CheckDefaultSettings() {
        int ErrCode = 0;
        this.getWritableDatabase();

        try {
            // GetTableCount gives -1 when BG_MASTER cannot be counted, for example when no such
            // table exists, and that maps to 0.
            ErrCode = GetTableCount("BG_MASTER");
            if (ErrCode == -1) {
                ErrCode = 0;
                return ErrCode;
            }

            // Rows are seeded only into an empty table, so repeat calls add no duplicates. The
            // eight inserts run in one transaction, so a failure leaves the table empty.
            if (ErrCode == 0) {
                String[] qry = { "insert into BG_MASTER(BGName,BGId)values('A+',1);",
                        "insert into BG_MASTER(BGName,BGId)values('A-',2);",
                        "insert into BG_MASTER(BGName,BGId)values('B+',3);",
                        "insert into BG_MASTER(BGName,BGId)values('B-',4);",
                        "insert into BG_MASTER(BGName,BGId)values('O+',5);",
                        "insert into BG_MASTER(BGName,BGId)values('O-',6);",
                        "insert into BG_MASTER(BGName,BGId)values('AB+',7);",
                        "insert into BG_MASTER(BGName,BGId)values('AB-',8);" };

                ErrCode = ExecMultipleQry(qry.length, qry);
                if (ErrCode <= 0) {
                    ErrCode = 0;
                    return ErrCode;
                }
            }
            ErrCode = 1;
            return ErrCode;
        } catch (Exception ex) {
            ErrCode = 0;
            DbErrBuf = "[ ]" + ex.getMessage();
            return ErrCode;
        }
    }

}
