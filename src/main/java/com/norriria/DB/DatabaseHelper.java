package com.norriria.DB;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;
import android.util.Log;

import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.models.CategoryDetails;
import com.norriria.models.Notifications;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method opens the database itself through getReadableDatabase or getWritableDatabase, and
 * many close it again before returning, so callers never receive a database handle from this
 * class.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Database file name handed to SQLiteOpenHelper; a different name means a new empty database,
     * and building it runs onCreate, which also generates a new key.
     */
    static final String dbName = "db_transaction";

    //tables
    static final String tblAccount = "tbl_Account";
    static final String tbltransaction = "tbl_transactions";
    static final String tblDetails = "tbl_Details";
    static final String tblEnckey = "tbl_Enckey";
    static final String tblCategory = "tbl_CategoryDetails";
    static final String tblBeneficiary = "tbl_BeneficiaryDetails";
    static final String tbltoken = "tbl_token";
    static final String tblnotification = "tbl_notification";
    static final String tblProfile = "tbl_Profile";
    static final String tblPhotos = "tbl_Photos";
    static final String tblDirectAccOpeningData = "tbl_DirectAccOpening";
    static final String tblDemandProcessing = "tbl_DemandProcessing";

    //column names
    static final String colAcno = "Acno";
    static final String colacno = "acno";
    static final String colID = "ID";
    static final String colGender = "Gender";
    static final String colDOB = "DOB";
    static final String colCity = "City";
    static final String colPostalCode = "PostalCode";
    static final String colProfession = "Profession";
    static final String colMonthlyIncome = "MonthlyIncome";
    static final String colFirstName = "FirstName";
    static final String colLastName = "LastName";
    static final String colImgSelfie = "ImgSelfie";
    static final String colImgProof = "ImgProof";
    static final String colImgProofType = "ImgProofType";
    static final String colImgPAN = "ImgPAN";
    static final String colImgVisa = "ImgVisa";
    static final String colImgPassport = "ImgPassport";

    static final String colBal = "Balance";
    static final String colProdShortName = "ProdshortName";
    static final String colPrdctName = "ProductName";
    static final String colTitle = "Title";
    static final String colName = "Name";
    static final String colAddress1 = "Address1";
    static final String colAddress2 = "Address2";
    static final String colMob = "MobNo";
    static final String colPhone = "PhoneNumber";
    static final String colMail = "Mail";
    static final String colCategory = "Category";
    static final String colImg = "Image";
    static final String colCrorDr = "CrOrDr";
    static final String colInstCount = "InstCount";
    static final String colAccType = "AccType";
    static final String colAmountOD = "colAmountOD";
    static final String colCertificateAvailable = "colCertificateAvailable";

    static final String colnID = "nID";
    static final String colNotificationFrom = "NotificationFrom";
    static final String colNotificationMessage = "NotificationMessage";
    static final String colNotificationStatus = "NotificationStatus";
    static final String colParticular = "Particular";
    static final String coltrnAmount = "trnAmount";
    static final String coltrnDate = "trnDate";
    static final String colmacId = "macId";
    static final String coltoken = "token";
    static final String colEnkey = "Enkey";
    static final String colMid = "Mid";
    static final String colIsportal = "isportal";
    static final String colProductID = "ProductID";
    static final String colMaturityAmount = "MaturityAmount";
    static final String colAccountNo = "AccountNo";
    static final String coldepositType = "DepositType";
    static final String colAmount = "Amount";
    static final String colDuration = "Duration";
    static final String colMode = "Mode";
    static final String colRoi = "Roi";
    static final String colSectionNo = "SectionNo";
    static final String colNotificationRefcaption = "NotificationRefcaption";
    static final String colNotificationReferencenos = "NotificationReferencenos";
    static final String colNotificationAmount = "NotificationAmount";
    static final String colMaturityOptionCode = "MaturityOptionCode";
    static final String colNotificationMid = "NotificationMid";
    static final String colContactMobile = "ContactMobile";
    static final String colConsumerNo = "ConsumerNo";
    static final String colConsumerName = "ConsumerName";
    static final String colNotificationType = "NotificationType";
    static final String colIsAllowTransaction = "IsAllowTransaction";
    static final String colIsAllowChequeBook = "IsAllowCheckBook";
    static final String colAccountDetails = "AccountDetails";
    static final String colIsATMCard = "IsATMactive";
    static final String colIsPCA = "isPCA";

    // account and transaction keys
    private static String TAG_ACNO = "acno";
    /**
     * These keys serve three roles at once: JSON field names read by update_db, keys of the maps
     * handed to insertAccount and insertTrnscn, and keys of the maps returned by the readers, so
     * renaming one changes all three.
     */
    private static String TAG_BALAMT = "balAmt";
    private static String TAG_PRODUCTNAME = "productName";
    private static String TAG_PROD_SHORT_NAME = "ProductShortName";
    private static String TAG_ISPCA = "IsPCA";
    private static String TAG_CRORDR = "crordr";
    private static String TAG_AMOUNT = "trnamount";
    private static String TAG_PARTICULAR = "particulars";
    /**
     * Also used as the column name inside the DATE() filter of getTransactionsFromTo, where SQLite
     * resolves it to trnDate because column names ignore case.
     */
    private static String TAG_TRNDATE = "trndate";
    private static String TAG_IS_ALLOW_TRANSACTION = "IsAllowTransaction";
    private static String TAG_IS_ALLOW_CHEQUEBOOK = "IsAllowChequeBook";
    private static String TAG_ACCOUNT_DETAILS = "AccountDetails";
    private static String TAG_INST_COUNT = "InstCount";
    private static String TAG_ACC_TYPE = "AccType";
    private static String TAG_AMOUNT_OD = "AmountOD";
    private static String TAG_IS_ATM = "IsATMActive";
    private static String TAG_IsCertificateAvailable = "IsCertificateAvailable";

    // tbl Demand Processing Columns used

    private static String TAG_DP_ACNUM = "acno";
    /**
     * The demand processing keys are used directly as column names of tblDemandProcessing, both
     * when the table is created and when rows are inserted.
     */
    private static String TAG_DP_PRODUCTNAME = "ProductName";
    private static String TAG_DP_PCA = "IsPCA";
    private static String TAG_DP_PRINCIPALEAMT = "PrnAmt";
    private static String TAG_DP_INTERESTAMT = "InterestAmt";
    private static String TAG_DP_FINEAMT = "FineAmt";
    private static String TAG_DP_DISCOUNT = "Discount";
    private static String TAG_DP_OTHERAMT = "OtherAmt";
    private static String TAG_DP_TOTALVDUE = "TotalDue";
    private static String TAG_DP_ODRN = "ODRN";

    /**
     * Static, so one key is shared by every DatabaseHelper instance in the process; set by
     * setsksKey when the tables are created and lazily reloaded by getsksKey whenever encode,
     * decode or an insert finds it null.
     */
    public static SecretKeySpec sks;
    /**
     * Image type codes used by insertImgSelfie and getImage; each picks one photo column and, in
     * getImage, its cursor index, e.g. 4 (ImgPassport) reads index 5, the ImgPassport column.
     */
    static final int ImgSelfie = 1;
    static final int ImgProof = 2;
    static final int ImgPAN = 3;
    static final int ImgPassport = 4;
    static final int ImgVisa = 5;
    /**
     * Kept for the shared preferences file that holds the encoded key.
     */
    private Context ctxt;
    HelperFunctions helpersfn;
    /**
     * Name sent with every ErrorReporting call; taken once from HelperFunctions when the helper is
     * built and not refreshed afterwards.
     */
    private final String regUser;

    public DatabaseHelper(Context context) {

        // Version 28: when the installed database has a lower version, onUpgrade drops and
        // rebuilds every table, so no cached data survives a version bump. Nothing is opened here;
        // onCreate or onUpgrade run on the first get...Database call.
        super(context, dbName, null, 28);
        this.ctxt = context;
        helpersfn = new HelperFunctions(ctxt);
        this.regUser = helpersfn.getCustomerName();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Column order here fixes the cursor indexes used by the readers: 0 PK_Acno, 1 Balance, 2
        // ProductName, 3 ProdshortName, 4 isPCA, 5 IsAllowTransaction, 6 AccountDetails, 7
        // IsAllowCheckBook, 8 AccType, 9 IsATMactive, 10 colAmountOD, 11 colCertificateAvailable,
        // 12 InstCount. insertAccount stores every value encoded.
        db.execSQL("create table " + tblAccount + "(PK_Acno TEXT PRIMARY KEY," + colBal + " TEXT," + colPrdctName + " TEXT," + colProdShortName + " TEXT," + colIsPCA + " TEXT," + colIsAllowTransaction + " TEXT, " + colAccountDetails + " TEXT , " + colIsAllowChequeBook + " Text," + colAccType + " Text," + colIsATMCard + " Text, " + colAmountOD + " Text," + colCertificateAvailable + " Text," + colInstCount + " TEXT" + ");");
        // Transactions link to an account only through the encoded number in FK_Acno, with no
        // foreign key; indexes 1 to 4 are CrOrDr, trnAmount, Particular and trnDate, and trnDate
        // is the one column written unencoded so DATE() can read it.
        db.execSQL("create table " + tbltransaction + "(FK_Acno TEXT," + colCrorDr + " TEXT," + coltrnAmount + " TEXT," + colParticular + " TEXT," + coltrnDate + " TEXT" + ");");
        // Holds at most one row, since insertDetails deletes every row before inserting; both
        // columns hold encoded text.
        db.execSQL("create table " + tblDetails + "(PK_macId TEXT PRIMARY KEY,mPin TEXT" + ");");
        // Column names are the literal strings written here, which insertkey must repeat, not the
        // values of the colmacId-style constants; indexes 0 to 7 are macId, key, mid, mobile,
        // name, isportal, acno and product name.
        db.execSQL("create table " + tblEnckey + "(colmacId TEXT,colEnkey TEXT,colMid TEXT,colMob TEXT,colName TEXT,colIsportal TEXT,colacno TEXT, colproductname TEXT" + ");");
        // ID is TEXT and is filled by insertCategoryDetails with the list position, then matched
        // by updateImage; Image is the only blob column and starts empty.
        db.execSQL("create table  " + tblCategory + "(" + colID + " TEXT PRIMARY KEY," + colCategory + " TEXT," + colTitle + " TEXT," + colAddress1 + " TEXT," + colAddress2 + " TEXT," + colPhone + " TEXT," + colMail + " TEXT," + colImg + " blob" + ");");
        // AUTOINCREMENT gives each beneficiary its own ID; ConsumerNo carries no unique
        // constraint, so insertBeneficiaryDetails checks for an existing number itself.
        db.execSQL("create table  " + tblBeneficiary + "(" + colID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + colConsumerNo + " TEXT," + colConsumerName + " TEXT," + colContactMobile + " TEXT," + colSectionNo + " TEXT" + ");");
        db.execSQL("create table  " + tbltoken + "(" + coltoken + " TEXT" + ");");
        // NotificationStatus defaults to 0 on every insert, which is what getNotificationCount
        // counts; index 3 is this status column, which the notification readers skip.
        db.execSQL("create table  " + tblnotification + "(" + colnID + " INTEGER PRIMARY KEY AUTOINCREMENT," + colNotificationFrom + " TEXT," + colNotificationMessage + " TEXT," + colNotificationStatus + " INTEGER DEFAULT 0," + colNotificationMid + " TEXT," + colNotificationRefcaption + " TEXT," + colNotificationReferencenos + " TEXT," + colNotificationAmount + " TEXT," + colNotificationType + " INTEGER" + ");");
        // Used as a one-row table: insertProfile inserts only when it is empty and otherwise
        // updates every row.
        db.execSQL("create table  " + tblProfile + "(" + colID + " INTEGER PRIMARY KEY AUTOINCREMENT," + colFirstName + " TEXT," + colLastName + " TEXT," + colGender + " TEXT," + colDOB + " TEXT," + colProfession + " TEXT," + colCity + " TEXT," + colMonthlyIncome + " TEXT," + colPostalCode + " TEXT" + ");");
        // One row carries all photo slots; indexes 1 to 6 are selfie, proof, proof type, PAN,
        // passport and visa, matching the switch in getImage.
        db.execSQL("create table  " + tblPhotos + "(" + colID + " INTEGER PRIMARY KEY AUTOINCREMENT," + colImgSelfie + " TEXT," + colImgProof + " TEXT," + colImgProofType + " TEXT, " + colImgPAN + " TEXT," + colImgPassport + " TEXT," + colImgVisa + " TEXT" + ");");
        // depositType is the primary key, while the update methods address the draft by rowid 1;
        // indexes 0 to 8 match the reads in getDrctAccOpening.
        db.execSQL("create table " + tblDirectAccOpeningData + "(" + coldepositType + " TEXT PRIMARY KEY," + colProductID + " TEXT," + colMaturityAmount + " TEXT," + colAccountNo + " TEXT," + colAmount + " TEXT," + colDuration + " TEXT," + colMode + " TEXT , " + colRoi + " Text, " + colMaturityOptionCode + " Text" + ");");

        //for Demand Processing
        db.execSQL("create table " + tblDemandProcessing + "("

                + TAG_DP_ACNUM + " TEXT PRIMARY KEY,"
                + TAG_DP_PRODUCTNAME + " TEXT,"
                + TAG_DP_PCA + " TEXT,"
                + TAG_DP_PRINCIPALEAMT + " TEXT,"
                + TAG_DP_INTERESTAMT + " TEXT,"
                + TAG_DP_FINEAMT + " TEXT,"
                + TAG_DP_DISCOUNT + " TEXT , "
                + TAG_DP_OTHERAMT + " Text, "
                + TAG_DP_ODRN + " Text, "
                + TAG_DP_TOTALVDUE + " Text" + ");");
        // Runs inside the first getReadableDatabase or getWritableDatabase call that finds no
        // database, so sks is replaced by the new key before the calling method encodes anything
        // after that call.
        setsksKey();

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Drops every table whatever oldVersion and newVersion are, so accounts, notifications,
        // profile, photos and beneficiaries are all lost on upgrade, and onCreate then issues a
        // new key as well.
        db.execSQL("DROP TABLE IF EXISTS " + tblAccount);
        db.execSQL("DROP TABLE IF EXISTS " + tbltransaction);
        db.execSQL("DROP TABLE IF EXISTS " + tblDetails);
        db.execSQL("DROP TABLE IF EXISTS " + tblEnckey);
        db.execSQL("DROP TABLE IF EXISTS " + tblCategory);
        db.execSQL("DROP TABLE IF EXISTS " + tblBeneficiary);
        db.execSQL("DROP TABLE IF EXISTS " + tbltoken);
        db.execSQL("DROP TABLE IF EXISTS " + tblnotification);
        db.execSQL("DROP TABLE IF EXISTS " + tblProfile);
        db.execSQL("DROP TABLE IF EXISTS " + tblPhotos);
        db.execSQL("DROP TABLE IF EXISTS " + tblDirectAccOpeningData);
        db.execSQL("DROP TABLE IF EXISTS " + tblDemandProcessing);
        onCreate(db);
    }

    /**
     * Returns the first draft row as a map keyed by column names, or null when the table is empty
     * or the read throws; fields that no update has set yet come back as null values.
     */
    public HashMap<String, String> getDrctAccOpening() {

        HashMap<String, String> Hacntkey = new HashMap<>();
        try {
            Cursor cursorkey = this.getReadableDatabase().rawQuery("select * from " + tblDirectAccOpeningData, null);
            if (cursorkey.moveToFirst()) {
                Hacntkey.put(coldepositType, cursorkey.getString(0));
                Hacntkey.put(colProductID, cursorkey.getString(1));
                Hacntkey.put(colMaturityAmount, cursorkey.getString(2));
                Hacntkey.put(colAccountNo, cursorkey.getString(3));
                Hacntkey.put(colAmount, cursorkey.getString(4));
                Hacntkey.put(colDuration, cursorkey.getString(5));
                Hacntkey.put(colMode, cursorkey.getString(6));
                Hacntkey.put(colRoi, cursorkey.getString(7));
                Hacntkey.put(colMaturityOptionCode, cursorkey.getString(8));

                cursorkey.close();
            } else {
                return null;
            }
        } catch (Exception e) {
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            Log.d("error reding key ", e.getMessage());
            return null;
        }
        return Hacntkey;

    }

    /**
     * Counts draft rows by loading them all and reading the cursor size; 0 means no deposit type
     * has been chosen yet.
     */
    public int tblDirectAccdbCount() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor mCount = db.rawQuery("select * from " + tblDirectAccOpeningData, null);
        mCount.moveToFirst();
        int count = mCount.getCount();
        mCount.close();

        return count;
    }

    /**
     * Starts a draft with a plain insert; because the update methods target rowid 1, this must run
     * on an empty table, where SQLite assigns rowid 1. Repeating a coldeposit breaks the primary
     * key and insert returns -1 instead of throwing.
     */
    public void insertDrctAccOpeningDepositType(String coldeposit, String ProductID) {


        SQLiteDatabase db = this.getWritableDatabase();


        if (db != null) {


            ContentValues value_tbl = new ContentValues();
            value_tbl.put(coldepositType, coldeposit);
            value_tbl.put(colProductID, ProductID);

            db.insert(tblDirectAccOpeningData, null, value_tbl);
            Log.e("INSERT", "sccess");
            db.close();

        }
    }

    /**
     * Writes the chosen account, amounts, duration, mode and rate into the draft row; if no row
     * has rowid 1, update changes nothing and the values are dropped without any error.
     */
    public void insertDrctAccOpeningSelectAcc(String acno, String maturity_amount, String amount, String duration, String mode, String Roi) {


        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {
            ContentValues value_tbl = new ContentValues();

            value_tbl.put(colAccountNo, acno);
            value_tbl.put(colMaturityAmount, maturity_amount);
            value_tbl.put(colAmount, amount);
            value_tbl.put(colDuration, duration);
            value_tbl.put(colMode, mode);
            value_tbl.put(colRoi, Roi);

            // rowid 1 is the row created by insertDrctAccOpeningDepositType after the table was
            // emptied; depositType, ProductID and MaturityOptionCode are left untouched.
            db.update(tblDirectAccOpeningData, value_tbl, "rowid=?", new String[]{Integer.toString(1)});
            db.close();


        }


    }

    /**
     * Empties the whole draft table, not only the maturity option code; running it before
     * insertDrctAccOpeningDepositType is what lets the next draft row receive rowid 1.
     */
    public void deleteDrctAccOpengMaturityOptCode() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + tblDirectAccOpeningData);
        db.close();

    }

    /**
     * Sets only MaturityOptionCode on the rowid 1 draft row; it updates and never inserts, so the
     * draft must already exist.
     */
    public void insertDrctAccOpengMaturityOptCode(String maturityOptionCode) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {
            ContentValues value_tbl = new ContentValues();
            value_tbl.put(colMaturityOptionCode, maturityOptionCode);

            db.update(tblDirectAccOpeningData, value_tbl, "rowid=?", new String[]{Integer.toString(1)});
            db.close();

        }
    }

    /**
     * Replaces the single device row: all rows are deleted, then macId and mPin are stored
     * encoded. A null macId is swapped for an empty string first because encode calls getBytes on
     * its argument.
     */
    public void insertDetails(String macId, String mPin) {
        // Loads the key before any database call; on a first run getWritableDatabase below then
        // triggers onCreate, which swaps sks for the new key before encode runs.
        if (sks == null) {
            getsksKey();
        }
        if (macId == null)
            macId = "";

        SQLiteDatabase db = this.getWritableDatabase();

        if (db != null) {

            db.delete(tblDetails, null, null);

            ContentValues value_tblDetails = new ContentValues();
            value_tblDetails.put("PK_macId", encode(macId));
            value_tblDetails.put("mPin", encode(mPin));

            db.insert(tblDetails, null, value_tblDetails);
            db.close();
        }

    }

    /**
     * Appends one transaction with account number, direction, amount and particulars encoded,
     * while the date is stored as received so date filters still work. Nothing checks for
     * duplicates, which is why update_db clears the table before refilling it.
     */
    public void insertTrnscn(HashMap<String, String> Trnscn) {


        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {
            ContentValues value_tbltransaction = new ContentValues();
            value_tbltransaction.put("FK_Acno", encode(Trnscn.get(TAG_ACNO)));
            value_tbltransaction.put(colCrorDr, encode(Trnscn.get(TAG_CRORDR)));
            value_tbltransaction.put(coltrnAmount, encode(Trnscn.get(TAG_AMOUNT)));
            value_tbltransaction.put(colParticular, encode(Trnscn.get(TAG_PARTICULAR)));
            value_tbltransaction.put(coltrnDate, Trnscn.get(TAG_TRNDATE));

            db.insert(tbltransaction, null, value_tbltransaction);
            db.close();
        }


    }

    /**
     * Stores one account row with every field encoded, including the flags update_db reduced to
     * "1" or "0"; the encoded acno is the primary key, so a repeated account number makes insert
     * return -1 and keeps the existing row.
     */
    public void insertAccount(HashMap<String, String> Trnscn) {


        if (sks == null) {
            getsksKey();
        }

        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {
            ContentValues value_tblAccount = new ContentValues();

            value_tblAccount.put("PK_Acno", encode(Trnscn.get(TAG_ACNO)));
            value_tblAccount.put(colProdShortName, encode(Trnscn.get(TAG_PROD_SHORT_NAME)));
            value_tblAccount.put(colBal, encode(Trnscn.get(TAG_BALAMT)));
            value_tblAccount.put(colPrdctName, encode(Trnscn.get(TAG_PRODUCTNAME)));
            value_tblAccount.put(colIsPCA, encode(Trnscn.get(TAG_ISPCA)));
            value_tblAccount.put(colIsAllowTransaction, encode(Trnscn.get(TAG_IS_ALLOW_TRANSACTION)));
            value_tblAccount.put(colAccountDetails, encode(Trnscn.get(TAG_ACCOUNT_DETAILS)));
            value_tblAccount.put(colIsAllowChequeBook, encode(Trnscn.get(TAG_IS_ALLOW_CHEQUEBOOK)));
            value_tblAccount.put(colAccType, encode(Trnscn.get(TAG_ACC_TYPE)));
            value_tblAccount.put(colInstCount, encode(Trnscn.get(TAG_INST_COUNT)));
            value_tblAccount.put(colIsATMCard, encode(Trnscn.get(TAG_IS_ATM)));
            value_tblAccount.put(colAmountOD, encode(Trnscn.get(TAG_AMOUNT_OD)));
            value_tblAccount.put(colCertificateAvailable, encode(Trnscn.get(TAG_IsCertificateAvailable)));

            db.insert(tblAccount, null, value_tblAccount);
            db.close();
        }
    }

    /**
     * Clears only the account and transaction caches, leaving the device row, key records and all
     * other tables; update_db calls it before reinserting fresh server data.
     */
    public void deleteTables() {

        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(tblAccount, null, null);
        db.delete(tbltransaction, null, null);
        db.close();

    }

    /**
     * Reads only the first account row and returns its decoded number, balance and product name;
     * null when there are no accounts or when decoding throws, since the catch also covers the
     * decode calls.
     */
    public HashMap<String, String> readAccountDetails() {

        HashMap<String, String> HacntInfo = new HashMap<>();
        try {
            Cursor cursorAcountinfo = this.getReadableDatabase().rawQuery("select * from " + tblAccount, null);
            if (cursorAcountinfo.moveToFirst()) {

                HacntInfo.put(TAG_ACNO, decode(cursorAcountinfo.getString(0)));
                HacntInfo.put(TAG_BALAMT, decode(cursorAcountinfo.getString(1)));
                HacntInfo.put(TAG_PRODUCTNAME, decode(cursorAcountinfo.getString(2)));

                cursorAcountinfo.close();
            } else {
                return null;
            }
        } catch (Exception e) {
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            Log.d("error ", e.getMessage());
            return null;
        }

        return HacntInfo;

    }

    /**
     * Returns the decoded macId from the single device row, or null when insertDetails has not run
     * yet.
     */
    public String getMacId() {

        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null) {
            Cursor cursorMacId = db.rawQuery("select * from " + tblDetails, null);
            if (cursorMacId.moveToFirst()) {
                String macid = decode(cursorMacId.getString(0));
                cursorMacId.close();
                return macid;
            } else {
                return null;
            }
        } else {
            return null;
        }

    }

    /**
     * Appends one key record with every value stored as given, not encoded; the table is not
     * cleared here, so each successful update_db adds its records again and getKey and getKey2
     * return whichever matching row the query yields first.
     */
    public void insertkey(String macId, String Enkey, String mid, String MobNo, String Name, String isportal, String acno, String ProductName) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {


            ContentValues value_register = new ContentValues();
            value_register.put("colmacId", macId);
            value_register.put("colEnkey", Enkey);
            value_register.put("colMid", mid);
            value_register.put("colMob", MobNo);
            value_register.put("colName", Name);
            value_register.put("colIsportal", isportal);
            value_register.put("colacno", acno);
            value_register.put("colproductname", ProductName);
            // insert returns the new rowid or -1 on failure; the result is only logged.
            long i = db.insert(tblEnckey, null, value_register);
            Log.e("db row", "" + i);

            db.close();


        }

    }

    /**
     * Looks up the key record by the plain account number; map keys differ from column names, e.g.
     * colEnkey comes back as enc_key, and column 0 (macId) is not returned. Null when nothing
     * matches or the query throws.
     */
    public HashMap<String, String> getKey(String acno) {

        HashMap<String, String> Hacntkey = new HashMap<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursorkey = db.rawQuery("select * from " + tblEnckey + " where colacno =?", new String[]{acno});
            Log.e("getKey", "- " + "select * from " + tblEnckey + " where colacno =" + acno);
            if (cursorkey.moveToFirst()) {

                Hacntkey.put("enc_key", cursorkey.getString(1));
                Hacntkey.put("mid", cursorkey.getString(2));
                Hacntkey.put("mobno", cursorkey.getString(3));
                Hacntkey.put("name", cursorkey.getString(4));
                Hacntkey.put("isportal", cursorkey.getString(5));
                Hacntkey.put("acno", cursorkey.getString(6));
                Hacntkey.put("ProductName", cursorkey.getString(7));

                cursorkey.close();
            } else {
                return null;
            }
        } catch (Exception e) {
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            Log.d("error reding key ", e.getMessage());
            return null;
        }
        return Hacntkey;

    }

    /**
     * Builds the same map as getKey from the first key record in the table, whatever its account
     * number.
     */
    public HashMap<String, String> getKey2() {

        HashMap<String, String> Hacntkey = new HashMap<>();
        try {
            Cursor cursorkey = this.getReadableDatabase().rawQuery("select * from " + tblEnckey, null);
            if (cursorkey.moveToFirst()) {

                Hacntkey.put("enc_key", cursorkey.getString(1));
                Hacntkey.put("mid", cursorkey.getString(2));
                Hacntkey.put("mobno", cursorkey.getString(3));
                Hacntkey.put("name", cursorkey.getString(4));
                Hacntkey.put("isportal", cursorkey.getString(5));
                Hacntkey.put("acno", cursorkey.getString(6));
                Hacntkey.put("ProductName", cursorkey.getString(7));

                cursorkey.close();
            } else {
                return null;
            }
        } catch (Exception e) {
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            Log.d("error reding key ", e.getMessage());
            return null;
        }
        return Hacntkey;

    }

    /**
     * Returns the decoded PIN from index 1 of the device row; an empty table yields an empty
     * string here, whereas getMacId returns null in the same case.
     */
    public String getmPin() {

        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null) {
            Cursor cursorMacId = db.rawQuery("select * from " + tblDetails, null);
            if (cursorMacId.moveToFirst()) {
                String macid = decode(cursorMacId.getString(1));
                cursorMacId.close();
                return macid;
            } else {
                return "";
            }
        } else {
            return null;
        }

    }

    /**
     * Counts category rows by loading them; 0 means the list has not been stored, and 0 also comes
     * back when no database could be opened.
     */
    public int checkCatgory() {
        SQLiteDatabase db = this.getReadableDatabase();

        int count = 0;
        if (db != null) {
            Cursor cursorforCategory = db.rawQuery("select * from " + tblCategory, null);
            count = cursorforCategory.getCount();
            cursorforCategory.close();
        }
        return count;
    }

    /**
     * Builds one CategoryDetails per row whose Category equals the argument, copying indexes 1 to
     * 7 and leaving out ID; the result is an empty list, never null, when nothing matches.
     */
    public ArrayList<CategoryDetails> getBankCategoryDetails(String category) {
        ArrayList<CategoryDetails> listCategory = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null) {

            Cursor cursorforCategory = db.rawQuery("select * from " + tblCategory + " where " + colCategory + "=?", new String[]{String.valueOf(category)});
            if (cursorforCategory.moveToFirst()) {
                do {
                    CategoryDetails objCatgry = new CategoryDetails();
                    objCatgry.setCategory(cursorforCategory.getString(1));
                    objCatgry.setTitle(cursorforCategory.getString(2));
                    objCatgry.setAddress1(cursorforCategory.getString(3));
                    objCatgry.setAddress2(cursorforCategory.getString(4));
                    objCatgry.setPhoneNo(cursorforCategory.getString(5));
                    objCatgry.setMail(cursorforCategory.getString(6));
                    objCatgry.setImage(cursorforCategory.getBlob(7));
                    listCategory.add(objCatgry);
                } while (cursorforCategory.moveToNext());
            }

            cursorforCategory.close();
        }

        return listCategory;

    }

    /**
     * Attaches image bytes to the category row whose TEXT ID equals id; ids are the list positions
     * written by insertCategoryDetails, so "0" is the first entry. An unknown id changes no row,
     * and errors are only reported.
     */
    public void updateImage(String id, byte[] image) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {
            try {


                ContentValues cotntValue = new ContentValues();
                cotntValue.put(colImg, image);
                db.update(tblCategory, cotntValue, colID + " = ?", new String[]{String.valueOf(id)});

            } catch (Exception e) {
                ErrorReporting.reportError(e, getClass().getName(), regUser);
                Log.d("updateImage", "started  " + e.getMessage());
            }

        }
    }

    /**
     * Replaces the whole category list: rows are deleted, then each entry is inserted with ID set
     * to its position, e.g. three entries get IDs 0, 1 and 2. Images are not written here and the
     * delete discards earlier ones, so updateImage must run again afterwards.
     */
    public void insertCategoryDetails(ArrayList<CategoryDetails> listCatDetails) {


        try {
            int count = listCatDetails.size();

            SQLiteDatabase db = this.getWritableDatabase();

            if (db != null) {
                db.delete(tblCategory, null, null);


                for (int i = 0; i < count; i++) {
                    ContentValues value_tblCategory = new ContentValues();
                    value_tblCategory.put(colID, i);
                    value_tblCategory.put(colCategory, listCatDetails.get(i).getCategory());
                    value_tblCategory.put(colTitle, listCatDetails.get(i).getTitle());
                    value_tblCategory.put(colAddress1, listCatDetails.get(i).getAddress1());
                    value_tblCategory.put(colAddress2, listCatDetails.get(i).getAddress2());
                    value_tblCategory.put(colPhone, listCatDetails.get(i).getPhoneNo());
                    value_tblCategory.put(colMail, listCatDetails.get(i).getMail());
                    db.insert(tblCategory, null, value_tblCategory);


                }
                db.close();
            }
        } catch (Exception e) {
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            e.printStackTrace();
        }
    }

    /**
     * Finds one account by encoding acno and matching the stored encoded key, which only works
     * while sks is the key the rows were written with; returns decoded number, balance and product
     * name, or null when nothing matches.
     */
    public HashMap<String, String> readAccountDetail(String acno) {

        HashMap<String, String> HacntInfo = new HashMap<>();
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null) {
            String enAcno = encode(acno);
            // PK_aCNO reaches the PK_Acno column because SQLite column names ignore case; Base64
            // text contains no quote characters, so it sits inside the quoted literal as written.
            Cursor cursorAcountinfo = db.rawQuery("select * from " + tblAccount + " where PK_aCNO='" + enAcno + "'", null);
            if (cursorAcountinfo.moveToFirst()) {

                HacntInfo.put(TAG_ACNO, decode(cursorAcountinfo.getString(0)));
                HacntInfo.put(TAG_BALAMT, decode(cursorAcountinfo.getString(1)));
                HacntInfo.put(TAG_PRODUCTNAME, decode(cursorAcountinfo.getString(2)));

                cursorAcountinfo.close();
            } else {
                return null;
            }
            return HacntInfo;
        } else {
            return null;
        }
    }

    /**
     * Returns every transaction of one account in the order the query yields them, with all fields
     * except the date decoded; an account with no transactions gives an empty list.
     */
    public ArrayList<HashMap<String, String>> readTransactions(String acNo) throws UnsupportedEncodingException {

        ArrayList<HashMap<String, String>> list_trnscn = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String enAcno = encode(acNo);
        // FK_acno differs from the FK_Acno column only in case, which SQLite ignores.
        Cursor cursorTrnscns = db.rawQuery("select * from " + tbltransaction + " where FK_acno = '" + enAcno + "'", null);
        if (cursorTrnscns.moveToFirst()) {
            do {


                HashMap<String, String> Htrnscn = new HashMap<>();
                Htrnscn.put(TAG_TRNDATE, cursorTrnscns.getString(4));
                Htrnscn.put(TAG_PARTICULAR, decode(cursorTrnscns.getString(3)));
                Htrnscn.put(TAG_AMOUNT, decode(cursorTrnscns.getString(2)));
                Htrnscn.put(TAG_CRORDR, decode(cursorTrnscns.getString(1)));

                list_trnscn.add(Htrnscn);

            }
            while (cursorTrnscns.moveToNext());

        }
        cursorTrnscns.close();
        db.close();
        return list_trnscn;

    }

    /**
     * Like readTransactions but limited to dates from and to, both inclusive, so equal bounds
     * select a single day; bounds and stored dates must be in a form DATE() accepts, such as
     * YYYY-MM-DD, and values it cannot parse become NULL and never match. Returns null, not an
     * empty list, when nothing falls in range.
     */
    public ArrayList<HashMap<String, String>> getTransactionsFromTo(String acNo, String from, String to) {
        SQLiteDatabase db = this.getReadableDatabase();

        ArrayList<HashMap<String, String>> trnscnDetailsFromTo = new ArrayList<>();
        String enAcno = encode(acNo);
        // Only trnDate is stored unencoded, which is what lets DATE() read it here; the account
        // itself is matched through its encoded number like the other lookups.
        Cursor cursorTrnscns = db.rawQuery("select * from " + tbltransaction + " where FK_Acno='" + enAcno + "' And DATE(" + TAG_TRNDATE + ")  BETWEEN DATE(?) AND DATE(?)", new String[]{String.valueOf(from), String.valueOf(to)});
        if (cursorTrnscns.moveToFirst()) {
            do {

                Log.d("DAte", cursorTrnscns.getString(4));
                HashMap<String, String> Htrnscn = new HashMap<>();
                Htrnscn.put(TAG_TRNDATE, cursorTrnscns.getString(4));
                Htrnscn.put(TAG_PARTICULAR, decode(cursorTrnscns.getString(3)));
                Htrnscn.put(TAG_AMOUNT, decode(cursorTrnscns.getString(2)));
                Htrnscn.put(TAG_CRORDR, decode(cursorTrnscns.getString(1)));

                trnscnDetailsFromTo.add(Htrnscn);

            }
            while (cursorTrnscns.moveToNext());
            cursorTrnscns.close();
            db.close();
        } else {
            return null;
        }
        return trnscnDetailsFromTo;
    }

    /**
     * Lists accounts whose IsAllowTransaction flag was stored as "1", as maps with accno and
     * shortName decoded from indexes 0 and 3; the flag is matched by encoding "1" with the current
     * key rather than by decoding each row.
     */
    public List<HashMap<String, String>> getAllAccnoWithShortName() {

        List<HashMap<String, String>> listaccno = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery("select * from " + tblAccount + " where " + colIsAllowTransaction + " =?", new String[]{encode("1")});
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("accno", decode(cursor.getString(0)));
                    map.put("shortName", decode(cursor.getString(3)));
                    listaccno.add(map);
                } while (cursor.moveToNext());
                cursor.close();

            }
        } catch (SQLException e) {
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            Log.d("sqlerror==>", e.getMessage());
        }
        db.close();
        return listaccno;
    }

    /**
     * Adds AccType = "0" to the transaction filter; AccType holds the string the server sent, so
     * only an account whose type was sent as exactly "0" is listed.
     */
    public List<HashMap<String, String>> getAllAccnoWithShortNameForLoanRepayment() {

        List<HashMap<String, String>> listaccno = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        try
        {
            Cursor cursor = db.rawQuery("select * from " + tblAccount + " where " + colIsAllowTransaction + " =? and " + colAccType + " =?",
                    new String[]{encode("1"), encode("0")});

            if (cursor.moveToFirst())
            {
                do
                {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("accno", decode(cursor.getString(0)));
                    map.put("shortName", decode(cursor.getString(3)));
                    listaccno.add(map);
                }
                while (cursor.moveToNext());
                cursor.close();
            }
        }
        catch (SQLException e)
        {
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            Log.d("sqlerror==>", e.getMessage());
        }
        db.close();
        return listaccno;
    }

    /**
     * Lists transactable accounts whose ATM flag is "1"; besides accno and shortName each map has
     * isAtmActive from index 9 and isEasyPay from index 8, the AccType column.
     */
    public List<HashMap<String, String>> getAllAtmAccnoWithShortName() {

        List<HashMap<String, String>> listaccno = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery("select * from " + tblAccount + " where " + colIsAllowTransaction + " =? AND " + colIsATMCard + " =?", new String[]{encode("1"), encode("1")});
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("accno", decode(cursor.getString(0)));
                    map.put("shortName", decode(cursor.getString(3)));
                    map.put("isAtmActive", decode(cursor.getString(9)));
                    map.put("isEasyPay", decode(cursor.getString(8)));

                    listaccno.add(map);
                } while (cursor.moveToNext());
                cursor.close();

            }
        } catch (SQLException e) {
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            Log.d("sqlerror==>", e.getMessage());
        }
        db.close();
        return listaccno;
    }

    /**
     * Keeps transactable accounts whose isPCA flag is anything other than encoded "1", so accounts
     * stored with "0" are included.
     */
    public List<HashMap<String, String>> getAllAccnoWithoutPCA() {

        List<HashMap<String, String>> listaccno = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery("select * from " + tblAccount + " where " + colIsPCA + " !=? and " + colIsAllowTransaction + " =?", new String[]{encode("1"), encode("1")});
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("accno", decode(cursor.getString(0)));
                    map.put("shortName", decode(cursor.getString(3)));
                    listaccno.add(map);
                } while (cursor.moveToNext());
                cursor.close();

            }
        } catch (SQLException e) {
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            Log.d("sqlerror==>", e.getMessage());
        }
        db.close();
        return listaccno;
    }

    /**
     * Filters on the cheque book flag alone; IsAllowTransaction is not checked here.
     */
    public List<HashMap<String, String>> getAllAccnoForChequeBookRequest() {

        List<HashMap<String, String>> listaccno = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery("select * from " + tblAccount + " where " + colIsAllowChequeBook + " =?", new String[]{encode("1")});
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("accno", decode(cursor.getString(0)));
                    map.put("shortName", decode(cursor.getString(3)));
                    listaccno.add(map);
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (SQLException e) {
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            Log.d("sqlerror==>", e.getMessage());
        }
        db.close();
        return listaccno;
    }

    //Deposit Details
    public ArrayList<HashMap<String, String>> getAll_acntDetails() {

        // Returns every cached account with product name, balance, number, type, instalment count,
        // ATM flag, overdue amount and certificate flag decoded from their fixed indexes, leaving
        // out short name, isPCA, AccountDetails and the transaction and cheque flags.
        ArrayList<HashMap<String, String>> list_acNoactype = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery("select * from " + tblAccount, null);
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> mapAcnodType = new HashMap<>();
                    mapAcnodType.put(TAG_PRODUCTNAME, decode(cursor.getString(2)));
                    mapAcnodType.put(TAG_BALAMT, decode(cursor.getString(1)));
                    mapAcnodType.put(TAG_ACNO, decode(cursor.getString(0)));
                    mapAcnodType.put(TAG_ACC_TYPE, decode(cursor.getString(8)));
                    mapAcnodType.put(TAG_INST_COUNT, decode(cursor.getString(12)));
                    mapAcnodType.put(TAG_IS_ATM, decode(cursor.getString(9)));
                    mapAcnodType.put(TAG_AMOUNT_OD, decode(cursor.getString(10)));
                    mapAcnodType.put(TAG_IsCertificateAvailable, decode(cursor.getString(11)));
                    list_acNoactype.add(mapAcnodType);
                } while (cursor.moveToNext());

            }
            cursor.close();
        } catch (SQLException e) {
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            Log.d("sqlerror==>", e.getMessage());
        }
        db.close();
        return list_acNoactype;
    }

    //get Extended account  Details
    public String getAccountExtraDetails(String accountNumber) {

        // Returns the decoded AccountDetails text for one account found by its encoded number; the
        // loop keeps the last row read, and the primary key allows only one.
        SQLiteDatabase db = this.getReadableDatabase();

        String extraAccountDetails = "";

        try {


            Cursor cursor = db.rawQuery("select " + colAccountDetails + " from " + tblAccount + " where PK_Acno =?", new String[]{encode(accountNumber)});
            if (cursor.moveToFirst()) {
                do {
                    extraAccountDetails = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (SQLException e) {
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            Log.e("sqlerror==>", e.getMessage());
        }
        db.close();
        return decode(extraAccountDetails);
    }

    /**
     * Turns a server reply into cache contents plus a return code. The account and transaction
     * tables are wiped before the new rows go in, so a missing field in any account raises
     * JSONException midway, leaves only the accounts stored up to that point and returns 3 even
     * though status was true.
     */
    public int update_db(String result) {
        String TAG_ACCOUNTS = "accounts";
        String TAG_ACCOUNTDETAILS = "insertkey_details";
        String TAG_TRANSACTION = "transactions";
        String TAG_Status = "status";
        String TAG_isLocked = "is_locked";
        String TAG_isUserVerified = "isPinchanged";

        // Both maps are reused across iterations, which works because every key is overwritten
        // before each insert call.
        HashMap<String, String> mapSnglTrnscn = new HashMap<>();
        HashMap<String, String> mapSnglAccnt = new HashMap<>();

        Log.d("resp in update db", String.valueOf(result));
        if (result != null) {
            try {
                Log.d("in update db if", result);
                JSONObject jObj = new JSONObject(result);
                String status = jObj.getString(TAG_Status);
                // matches requires the whole string, so only exactly "true" counts as success;
                // "True" or " true" falls to the lock-code branch.
                if (status.matches("true")) {
                    Log.d("in update db true", result);
                    JSONArray jArryaccnt = jObj.getJSONArray(TAG_ACCOUNTS);
                    // Runs only after status and accounts have both been read; if accounts is
                    // absent, getJSONArray throws first and the old cache stays intact.
                    deleteTables();
                    for (int i = 0; i < jArryaccnt.length(); i++) {
                        JSONObject jObjSnglAccnt = jArryaccnt.getJSONObject(i);

                        String acno = jObjSnglAccnt.getString(TAG_ACNO);
                        String balAmt = jObjSnglAccnt.getString(TAG_BALAMT);
                        String productName = jObjSnglAccnt.getString(TAG_PRODUCTNAME);
                        String prodShortName = jObjSnglAccnt.getString(TAG_PROD_SHORT_NAME);
                        Boolean isPCA = jObjSnglAccnt.getBoolean(TAG_ISPCA);
                        Boolean isPayable = jObjSnglAccnt.getBoolean(TAG_IS_ALLOW_TRANSACTION);
                        String accountDetails = jObjSnglAccnt.getString(TAG_ACCOUNT_DETAILS);
                        Boolean isChequebookAllowed = jObjSnglAccnt.getBoolean(TAG_IS_ALLOW_CHEQUEBOOK);
                        Boolean isATMactive = jObjSnglAccnt.getBoolean(TAG_IS_ATM);
                        String AcType = jObjSnglAccnt.getString(TAG_ACC_TYPE);
                        String InstCount = jObjSnglAccnt.getString(TAG_INST_COUNT);
                        String AmountOD = jObjSnglAccnt.getString(TAG_AMOUNT_OD);
                        // getInt accepts a number or a numeric string; the value is stored as its
                        // decimal text, e.g. 1 becomes "1", which isCertificateAvailable later
                        // returns.
                        int IsCertificateAvailable = jObjSnglAccnt.getInt(TAG_IsCertificateAvailable);

                        // Booleans become "1" or "0" because the list queries compare against
                        // encode("1") and encode("0").
                        String strisPCA = isPCA ? "1" : "0";
                        String strisPayable = isPayable ? "1" : "0";
                        String strisChequebookAllowed = isChequebookAllowed ? "1" : "0";
                        String strisAtmActive = isATMactive ? "1" : "0";

                        mapSnglAccnt.put(TAG_ACNO, acno);
                        mapSnglAccnt.put(TAG_BALAMT, balAmt);
                        mapSnglAccnt.put(TAG_PRODUCTNAME, productName);
                        mapSnglAccnt.put(TAG_PROD_SHORT_NAME, prodShortName);
                        mapSnglAccnt.put(TAG_ISPCA, strisPCA);
                        mapSnglAccnt.put(TAG_IS_ALLOW_TRANSACTION, strisPayable);
                        mapSnglAccnt.put(TAG_ACCOUNT_DETAILS, accountDetails);
                        mapSnglAccnt.put(TAG_IS_ALLOW_CHEQUEBOOK, strisChequebookAllowed);
                        mapSnglAccnt.put(TAG_ACC_TYPE, AcType);
                        mapSnglAccnt.put(TAG_INST_COUNT, InstCount);
                        mapSnglAccnt.put(TAG_IS_ATM, strisAtmActive);
                        mapSnglAccnt.put(TAG_AMOUNT_OD, AmountOD);
                        mapSnglAccnt.put(TAG_IsCertificateAvailable, String.valueOf(IsCertificateAvailable));
                        insertAccount(mapSnglAccnt);

                        // Transactions are nested inside each account object and each is stored
                        // under that account's acno.
                        JSONArray jArryTrnscn = jObjSnglAccnt.getJSONArray(TAG_TRANSACTION);
                        for (int j = 0; j < jArryTrnscn.length(); j++) {
                            JSONObject jObjTrnscn = jArryTrnscn.getJSONObject(j);
                            String crordr = jObjTrnscn.getString(TAG_CRORDR);
                            String trnamount = jObjTrnscn.getString(TAG_AMOUNT);
                            String particulars = jObjTrnscn.getString(TAG_PARTICULAR);
                            String trndate = jObjTrnscn.getString(TAG_TRNDATE);

                            mapSnglTrnscn.put(TAG_ACNO, acno);
                            mapSnglTrnscn.put(TAG_CRORDR, crordr);
                            mapSnglTrnscn.put(TAG_AMOUNT, trnamount);
                            mapSnglTrnscn.put(TAG_PARTICULAR, particulars);
                            mapSnglTrnscn.put(TAG_TRNDATE, trndate);
                            insertTrnscn(mapSnglTrnscn);
                        }

                    }

                    // a failure while storing the keys is reported, the verification flag is still read
                    try {
                        JSONArray jArrAccntDetails = jObj.getJSONArray(TAG_ACCOUNTDETAILS);
                        if (jArrAccntDetails != null) {
                            for (int i = 0; i < jArrAccntDetails.length(); i++) {
                                JSONObject jObjSnglAccntDetail = jArrAccntDetails.getJSONObject(i);
                                // Each entry goes to insertkey unencoded; an entry missing any
                                // field throws and stops the loop, keeping the entries stored
                                // before it.
                                String mUUID = jObjSnglAccntDetail.getString("uuid");
                                String enckey = jObjSnglAccntDetail.getString("seckey");
                                String mid = jObjSnglAccntDetail.getString("mid");
                                String MobNo = jObjSnglAccntDetail.getString("MobNo");
                                String Name = jObjSnglAccntDetail.getString("Name");
                                String isportal = jObjSnglAccntDetail.getString("isportal");
                                String acno = jObjSnglAccntDetail.getString("AcNo");
                                String ProductName = jObjSnglAccntDetail.getString("ProductName");
                                insertkey(mUUID, enckey, mid, MobNo, Name, isportal, acno, ProductName);
                            }
                        }
                    } catch (Exception ex) {
                        ErrorReporting.reportError(ex, getClass().getName(), regUser);
                        ex.printStackTrace();
                    }

                    // Read after the new cache is stored; if isPinchanged is missing, the
                    // JSONException path returns 3 with the new accounts already in place.
                    if (jObj.getBoolean(TAG_isUserVerified)) {
                        return 1;   //user is verified
                    } else {
                        return 0;   //user not verified
                    }
                } else {
                    // Any is_locked value other than "1" or "4", e.g. "0", yields 5; a missing
                    // is_locked throws and yields 3.
                    if (jObj.getString(TAG_isLocked).equalsIgnoreCase("1")) {
                        return 2;   //user is locked
                    } else if (jObj.getString(TAG_isLocked).equals("4")) {
                        return 4;
                    } else {
                        return 5;
                    }
                }

            } catch (JSONException e) {
                ErrorReporting.reportError(e, getClass().getName(), regUser);
                e.printStackTrace();
                Log.d("From UpdateDb==> ", "in Postexecute" + e.getMessage());
                Log.e("From UpdateDb==> ", "in Postexecute" + e.getMessage());
            }
        }
        return 3;       //no response or unreadable response
    }

    /**
     * Encrypts the input's default-charset bytes with sks and returns them as Base64 with the
     * DEFAULT flag, which ends the text with a newline; stored values and query arguments must
     * both come from this method for equality lookups to match.
     */
    public String encode(String data) {
        byte[] encodedBytes = null;
        // Lazy load for callers that reach encode before any other key setup; sks stays null
        // afterwards only if the stored text could not be turned into a key.
        if (sks == null) {
            getsksKey();

        }
        try {
            // A new Cipher is created on every call, so encode and decode keep no cipher state
            // between calls or threads.
            Cipher c = Cipher.getInstance("AES");
            c.init(Cipher.ENCRYPT_MODE, sks);
            encodedBytes = c.doFinal(data.getBytes());


        } catch (Exception e) {
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            Log.e("errr", "AES encryption error");
        }
        return Base64.encodeToString(encodedBytes, Base64.DEFAULT);
    }

    /**
     * Reverses encode: Base64 text back to bytes, decrypted with sks and turned into a String in
     * the default charset; it recovers only values written under the same key, so data written
     * before a new key was generated cannot be read back.
     */
    public String decode(String encodeddata) {

        if (sks == null) {
            getsksKey();

        }
        byte[] encodedBytes = Base64.decode(encodeddata, Base64.DEFAULT);
        byte[] decodedBytes = null;
        try {
            Cipher c = Cipher.getInstance("AES");
            c.init(Cipher.DECRYPT_MODE, sks);
            decodedBytes = c.doFinal(encodedBytes);
        } catch (Exception e) {
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            Log.e("error", "AES decryption error" + e.getMessage());
        }

        return new String(decodedBytes);
    }

    /**
     * Rebuilds sks from the Base64 text that setsksKey saved under skskey in the sksKey
     * preferences file; a stored value that cannot be decoded or used as a key raises
     * IllegalArgumentException, which is reported and leaves sks as it was.
     */
    public void getsksKey() {

        try {
            String strkey;

            SharedPreferences sprefrncGext = ctxt.getSharedPreferences("sksKey", Context.MODE_PRIVATE);

            strkey = sprefrncGext.getString("skskey", "default");

            byte[] encodedKey = Base64.decode(strkey, Base64.DEFAULT);
            sks = new SecretKeySpec(encodedKey, 0, encodedKey.length, "AES");

        } catch (IllegalArgumentException e) {
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            Log.d("error: skskey", e.getMessage());
        }

    }

    /**
     * Creates a fresh 128-bit AES key from SecureRandom, makes it the shared sks and saves its
     * Base64 form, 16 bytes as 24 characters, with apply, so the file write finishes in the
     * background while sks is already usable.
     */
    public void setsksKey() {

        try {
            SecureRandom sr = new SecureRandom();
            KeyGenerator kg = KeyGenerator.getInstance("AES");
            kg.init(128, sr);
            sks = new SecretKeySpec((kg.generateKey()).getEncoded(), "AES");
            SharedPreferences sprefrncKey = ctxt.getSharedPreferences("sksKey", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sprefrncKey.edit();
            editor.putString("skskey", Base64.encodeToString(sks.getEncoded(), Base64.DEFAULT));
            editor.apply();

        } catch (Exception e) {
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            Log.e("dat", "AES secret key spec error");
        }
    }

    /**
     * Returns every saved beneficiary's consumer number, in query order, in an array sized from
     * the cursor count; null when no beneficiary has been saved.
     */
    public String[] getPrevPayments() {


        int i = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursorBeneficiary = db.rawQuery("select * from " + tblBeneficiary, null);
        String[] conNo = new String[cursorBeneficiary.getCount()];
        if (cursorBeneficiary.moveToFirst()) {
            do {
                // A fixed run of spaces is appended to each number, so a caller passing one back
                // to readBeneficiaryDetail must trim it, since that lookup compares ConsumerNo
                // exactly.
                conNo[i] = cursorBeneficiary.getString(1) + "                                           ";
                Log.e("", "conNo[" + i + "]" + conNo[i]);
                i++;
            } while (cursorBeneficiary.moveToNext());
            cursorBeneficiary.close();
            db.close();
        } else {
            return null;
        }

        return conNo;

    }

    /**
     * Returns ID, consumer number, name, mobile and section of the first row with this exact
     * ConsumerNo, or null when none matches.
     */
    public HashMap<String, String> readBeneficiaryDetail(String conNo) {

        HashMap<String, String> HacntInfo = new HashMap<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursorBeneficiary = db.rawQuery("select * from " + tblBeneficiary + " where " + colConsumerNo + " = ?", new String[]{conNo});
        if (cursorBeneficiary.moveToFirst()) {

            HacntInfo.put(colID, cursorBeneficiary.getString(0));
            HacntInfo.put(colConsumerNo, cursorBeneficiary.getString(1));
            HacntInfo.put(colConsumerName, cursorBeneficiary.getString(2));
            HacntInfo.put(colContactMobile, cursorBeneficiary.getString(3));
            HacntInfo.put(colSectionNo, cursorBeneficiary.getString(4));

            cursorBeneficiary.close();
            db.close();
        } else {
            return null;
        }

        return HacntInfo;

    }

    /**
     * Inserts only when no row has this ConsumerNo yet; returns the new ID, or -1 for an existing
     * number, a failed insert or an exception.
     */
    public long insertBeneficiaryDetails(String ConsumerNo, String ConsumerName, String ContactMobile, String SectionNo) {
        SQLiteDatabase db;

        long i = -1;
        try {


            db = this.getReadableDatabase();
            if (db != null) {
                Cursor cursorBeneficiary = db.rawQuery("select * from " + tblBeneficiary + " where " + colConsumerNo + " = ?", new String[]{ConsumerNo});
                int count = cursorBeneficiary.getCount();
                if (count == 0) {
                    db = this.getWritableDatabase();
                    if (db != null) {
                        ContentValues value_tblBeneficiary = new ContentValues();
                        value_tblBeneficiary.put(colConsumerNo, ConsumerNo);
                        value_tblBeneficiary.put(colConsumerName, ConsumerName);
                        value_tblBeneficiary.put(colContactMobile, ContactMobile);
                        value_tblBeneficiary.put(colSectionNo, SectionNo);
                        i = db.insert(tblBeneficiary, null, value_tblBeneficiary);
                        cursorBeneficiary.close();
                        db.close();
                    }
                }
            }

        } catch (Exception e) {
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            e.printStackTrace();
        }

        return i;

    }

    /**
     * Adds a notification with status left at its default 0, so it counts as unread in
     * getNotificationCount; NotificationType 1 is counted by getPaymentNotificationCount and 2 is
     * what the PCA methods select.
     */
    public void insertNotification(String from, String message, String sendermid, String refcaption, String referencenos, String amount, Integer NotificationType) {
        SQLiteDatabase db = this.getWritableDatabase();

        if (db != null) {

            ContentValues value_tblnotification = new ContentValues();
            value_tblnotification.put(colNotificationFrom, from);
            value_tblnotification.put(colNotificationMessage, message);
            value_tblnotification.put(colNotificationMid, sendermid);
            value_tblnotification.put(colNotificationRefcaption, refcaption);
            value_tblnotification.put(colNotificationReferencenos, referencenos);
            value_tblnotification.put(colNotificationAmount, amount);
            value_tblnotification.put(colNotificationType, NotificationType);

            db.insert(tblnotification, null, value_tblnotification);
            db.close();
        }
    }

    /**
     * Returns all notifications newest first, highest nID first, or null when there are none;
     * status at index 3 is not passed to the Notifications constructor, and nID is set afterwards
     * with setNid.
     */
    public List<Notifications> getNotifications() {

        List<Notifications> list = new ArrayList<Notifications>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("select * from " + tblnotification + " ORDER BY " + colnID + " DESC ", null);

        if (cursor.moveToFirst()) {
            Log.e("Entered GetNotification", "1111");
            do {
                Log.e("Entered GetNotification", cursor.getInt(0) + " : " + cursor.getString(1) + " : " + cursor.getString(2) + " : " + cursor.getString(4) + " : " + cursor.getString(5) + " : " + cursor.getString(6));
                Notifications notification = new Notifications(
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(7),
                        cursor.getInt(8));
                notification.setNid(cursor.getInt(0));
                list.add(notification);
            } while (cursor.moveToNext());

            cursor.close();
            db.close();
        } else {
            Log.e("didn't GetNotification", "1111");
            return null;
        }

        return list;
    }

    /**
     * Same mapping as getNotifications restricted to type 2; there is no ORDER BY, so the order is
     * whatever SQLite yields.
     */
    public List<Notifications> getPCANotification() {

        List<Notifications> list = new ArrayList<Notifications>();
        SQLiteDatabase db = this.getReadableDatabase();

        // The type is bound as the string "2"; the INTEGER affinity of NotificationType converts
        // it, so it matches rows stored with the integer 2.
        Cursor cursor = db.rawQuery("select * from " + tblnotification + " WHERE " + colNotificationType + " = ? ", new String[]{"2"});

        if (cursor.moveToFirst()) {
            Log.e("Entered GetNotification", "1111");
            do {
                Log.e("Entered GetNotification", cursor.getInt(0) + " : " + cursor.getString(1) + " : " + cursor.getString(2) + " : " + cursor.getString(4) + " : " + cursor.getString(5) + " : " + cursor.getString(6));
                Notifications notification = new Notifications(
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(7),
                        cursor.getInt(8));
                notification.setNid(cursor.getInt(0));
                list.add(notification);
            } while (cursor.moveToNext());

            cursor.close();
            db.close();
        } else {
            Log.e("didn't GetNotification", "1111");
            return null;
        }

        return list;
    }

    /**
     * Counts rows whose status is still 0 by loading them and reading the cursor size.
     */
    public int getNotificationCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT  * FROM " + tblnotification + " WHERE " + colNotificationStatus + "=0";
        Cursor cursor = db.rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();

        return cnt;
    }

    /**
     * Counts type 1 notifications whatever their status.
     */
    public int getPaymentNotificationCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT  * FROM " + tblnotification + " WHERE " + colNotificationType + " = 1 ";
        Cursor cursor = db.rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();

        return cnt;
    }

    /**
     * Deletes one notification by nID and returns the number of rows removed, 0 when that id does
     * not exist.
     */
    public int deleteNotification(int nid) {
        SQLiteDatabase db = this.getWritableDatabase();

        int status;
        status = db.delete(tblnotification, colnID + "=" + nid, null);
        return status;
    }

    /**
     * Removes every type 2 notification and returns how many were deleted.
     */
    public int deletePCANotification() {
        SQLiteDatabase db = this.getWritableDatabase();

        int status;
        status = db.delete(tblnotification, colNotificationType + "=2", null);
        return status;
    }

    /**
     * Keeps a single profile: the first call inserts and returns the new row ID, later calls
     * overwrite every profile row and return the number updated, normally 1.
     */
    public long insertProfile(String FirstName, String LastName, String Gender, String DOB, String Profession, String City, String MonthlyIncome, String PostalCode) {
        long i = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        // getProfileCount asks for a readable handle, which SQLiteOpenHelper serves from the
        // writable database already open, so db remains usable for the insert or update below.
        int profilecnt = getProfileCount();

        if (db != null) {

            ContentValues value_tblprofile = new ContentValues();
            value_tblprofile.put(colFirstName, FirstName);
            value_tblprofile.put(colLastName, LastName);
            value_tblprofile.put(colGender, Gender);
            value_tblprofile.put(colDOB, DOB);
            value_tblprofile.put(colProfession, Profession);
            value_tblprofile.put(colCity, City);
            value_tblprofile.put(colMonthlyIncome, MonthlyIncome);
            value_tblprofile.put(colPostalCode, PostalCode);

            if (profilecnt == 0) {
                i = db.insert(tblProfile, null, value_tblprofile);
                db.close();
            } else {
                i = db.update(tblProfile, value_tblprofile, null, null);
                db.close();

            }
        }

        return i;
    }

    /**
     * Returns the first profile row under the column-name keys, leaving out the ID, or null when
     * no profile has been saved.
     */
    public HashMap<String, String> getProfile() {

        HashMap<String, String> HprofileInfo = new HashMap<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursorProfile = db.rawQuery("select * from " + tblProfile, null);
        if (cursorProfile.moveToFirst()) {

            HprofileInfo.put(colFirstName, cursorProfile.getString(1));
            HprofileInfo.put(colLastName, cursorProfile.getString(2));
            HprofileInfo.put(colGender, cursorProfile.getString(3));
            HprofileInfo.put(colDOB, cursorProfile.getString(4));
            HprofileInfo.put(colProfession, cursorProfile.getString(5));
            HprofileInfo.put(colCity, cursorProfile.getString(6));
            HprofileInfo.put(colMonthlyIncome, cursorProfile.getString(7));
            HprofileInfo.put(colPostalCode, cursorProfile.getString(8));

            cursorProfile.close();
            db.close();
        } else {
            return null;
        }
        return HprofileInfo;

    }

    /**
     * Counts profile rows; insertProfile uses 0 to choose insert over update.
     */
    public int getProfileCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT  * FROM " + tblProfile;
        Cursor cursor = db.rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();

        return cnt;
    }

    /**
     * Stores one photo slot, chosen by imageType, in the single photos row: the first call inserts
     * a row holding only that slot, later calls update just that slot and leave the others as they
     * were. Only ImgProof also saves imageSubType.
     */
    public long insertImgSelfie(String Image, int imageType, String imageSubType) {
        long i = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        int Imagecnt = getImageCount();

        if (db != null) {

            ContentValues value_tblprofile = new ContentValues();
            switch (imageType) {
                case ImgSelfie:
                    value_tblprofile.put(colImgSelfie, Image);
                    break;
                case ImgProof:
                    value_tblprofile.put(colImgProof, Image);
                    value_tblprofile.put(colImgProofType, imageSubType);
                    break;
                case ImgPAN:
                    value_tblprofile.put(colImgPAN, Image);
                    break;
                case ImgPassport:
                    value_tblprofile.put(colImgPassport, Image);
                    break;
                case ImgVisa:
                    value_tblprofile.put(colImgVisa, Image);
                    break;
            }

            if (Imagecnt == 0) {
                i = db.insert(tblPhotos, null, value_tblprofile);
                db.close();
            } else {
                i = db.update(tblPhotos, value_tblprofile, null, null);
                db.close();

            }
        }

        return i;
    }

    /**
     * Counts photo rows; 0 makes insertImgSelfie insert instead of update.
     */
    public int getImageCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT  * FROM " + tblPhotos;
        Cursor cursor = db.rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();

        return cnt;
    }

    /**
     * Returns only the slot for imageType from the first photos row, keyed by its column name,
     * e.g. ImgProof yields both ImgProof and ImgProofType; null when no photo row exists, an empty
     * map for an unknown type.
     */
    public HashMap<String, String> getImage(int imageType) {

        HashMap<String, String> HprofileInfo = new HashMap<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursorProfile = db.rawQuery("select * from " + tblPhotos, null);
        if (cursorProfile.moveToFirst()) {
            Log.e("", "cursorProfile.moveToFirst");

            switch (imageType) {
                case ImgSelfie:
                    HprofileInfo.put(colImgSelfie, cursorProfile.getString(1));
                    break;
                case ImgProof:
                    HprofileInfo.put(colImgProof, cursorProfile.getString(2));
                    HprofileInfo.put(colImgProofType, cursorProfile.getString(3));
                    break;
                case ImgPAN:
                    HprofileInfo.put(colImgPAN, cursorProfile.getString(4));
                    break;
                case ImgPassport:
                    HprofileInfo.put(colImgPassport, cursorProfile.getString(5));
                    break;
                case ImgVisa:
                    HprofileInfo.put(colImgVisa, cursorProfile.getString(6));
                    break;
            }

            cursorProfile.close();
            db.close();
        } else {
            return null;
        }
        return HprofileInfo;

    }

    /**
     * Reads index 4, the name column, of the first key record; null when there are no key records
     * or the query fails.
     */
    public String getCustomerName() {


        HashMap<String, String> Hacntkey = new HashMap<>();
        try {
            Cursor cursorkey = this.getReadableDatabase().rawQuery("select * from " + tblEnckey + " LIMIT 1", null);

            if (cursorkey.moveToFirst()) {
                String custName = cursorkey.getString(4);
                cursorkey.close();
                return custName;
            } else {

                return null;
            }
        } catch (Exception e) {
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            Log.d("error reding key ", e.getMessage());
            return null;
        }
    }


    // Get Is Certificate Available
    public String isCertificateAvailable(String accountNumber) {

        // Returns the decoded certificate flag text for one account, the decimal string update_db
        // stored from IsCertificateAvailable, such as "1".
        SQLiteDatabase db = this.getReadableDatabase();

        String certificateDetails = "";

        try {
            Cursor cursor = db.rawQuery("select " + colCertificateAvailable + " from " + tblAccount + " where PK_Acno =?", new String[]{encode(accountNumber)});
            if (cursor.moveToFirst()) {
                do {
                    certificateDetails = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (SQLException e) {
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            Log.e("sqlerror==>", e.getMessage());
        }
        db.close();
        return decode(certificateDetails);
    }

    /**
     * Reads the same AccountDetails column of tblAccount as getAccountExtraDetails; it does not
     * touch tblDemandProcessing.
     */
    public String getdemandProcExtraDetails(String accountNumber) {

        SQLiteDatabase db = this.getReadableDatabase();

        String extraAccountDetails = "";

        try {


            Cursor cursor = db.rawQuery("select " + colAccountDetails + " from " + tblAccount + " where PK_Acno =?", new String[]{encode(accountNumber)});
            if (cursor.moveToFirst()) {
                do {
                    extraAccountDetails = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (SQLException e) {
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            Log.e("sqlerror==>", e.getMessage());
        }
        db.close();
        return decode(extraAccountDetails);
    }

    /**
     * Stores one demand processing row as plain text keyed by acno; the arguments come in a
     * different order from the columns, so each is placed by name. A second row for the same acno
     * breaks the primary key and insert returns -1, which is only logged.
     */
    public void insertDemandProcessingDetails(String acno, String ProductName, String IsPCA, String PrnAmt, String Discount, String OtherAmt, String InterestAmt, String FineAmt, String TotalDue, String ODRN) {

        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {
            ContentValues value_semandprocessing = new ContentValues();

            value_semandprocessing.put(TAG_DP_ACNUM, acno);
            value_semandprocessing.put(TAG_DP_PRODUCTNAME, ProductName);
            value_semandprocessing.put(TAG_DP_PCA, IsPCA);
            value_semandprocessing.put(TAG_DP_PRINCIPALEAMT, PrnAmt);
            value_semandprocessing.put(TAG_DP_INTERESTAMT, InterestAmt);
            value_semandprocessing.put(TAG_DP_FINEAMT, FineAmt);
            value_semandprocessing.put(TAG_DP_DISCOUNT, Discount);
            value_semandprocessing.put(TAG_DP_OTHERAMT, OtherAmt);
            value_semandprocessing.put(TAG_DP_TOTALVDUE, TotalDue);
            value_semandprocessing.put(TAG_DP_ODRN, ODRN);

            long i = db.insert(tblDemandProcessing, null, value_semandprocessing);
            Log.e("db row", "" + i);
            db.close();


        }
    }


}
