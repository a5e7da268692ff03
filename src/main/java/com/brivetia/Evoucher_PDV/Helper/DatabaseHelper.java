/*
 * Keeps the app's local SQLite store of products, vouchers, print batches, stock, orders, top-ups,
 * users, sessions, settings, configuration and contacts, with one insert, update, delete or lookup
 * method for each need. SQLiteOpenHelper creates all twenty tables on first open and, when the
 * version rises, only adds the contactes table. Most methods fetch the shared connection through
 * getWritableDatabase or getReadableDatabase; those that close it afterwards make the next call
 * reopen it. Rows become model objects either by column position, which ties the code to the
 * column order of the CREATE statements, or by column name through getColumnIndex. Many single-row
 * lookups expect the row to exist and throw when the cursor is empty.
 */
package com.brivetia.Evoucher_PDV.Helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brivetia.Evoucher_PDV.model.Contacte;
import com.brivetia.Evoucher_PDV.model.ValidationCode;
import com.brivetia.Evoucher_PDV.model.affectation_cmd_tpe;
import com.brivetia.Evoucher_PDV.model.command_tpe;
import com.brivetia.Evoucher_PDV.model.configuration;
import com.brivetia.Evoucher_PDV.model.distributeur;
import com.brivetia.Evoucher_PDV.model.impression;
import com.brivetia.Evoucher_PDV.model.impression_telecollecte;
import com.brivetia.Evoucher_PDV.model.operateur;
import com.brivetia.Evoucher_PDV.model.produit;
import com.brivetia.Evoucher_PDV.model.session;
import com.brivetia.Evoucher_PDV.model.setting;
import com.brivetia.Evoucher_PDV.model.stock_tpe;
import com.brivetia.Evoucher_PDV.model.topUp;
import com.brivetia.Evoucher_PDV.model.user;
import com.brivetia.Evoucher_PDV.model.voucher;

import java.util.ArrayList;
import java.util.List;

/**
 * The CREATE strings below define the schema, and the methods read and write it. Column-name
 * constants are shared across tables, so ID_PRODUIT, for example, names the same column text in
 * every table that has it. Changing a constant's text changes the schema only for newly created
 * databases, because onUpgrade renames nothing.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Log tag for every Log.e call in this class; it is the class's full name.
	 */
	private static final String LOG = DatabaseHelper.class.getName();

	/**
	 * SQLiteOpenHelper compares this with the version stored in the file, and a higher value here
	 * runs onUpgrade on the next open. Raise it only together with a matching step in onUpgrade.
	 */
	private static final int DATABASE_VERSION = 2;

	/**
	 * Name of the database file in the app's private storage; a different name opens a different,
	 * empty file rather than renaming the old one.
	 */
	private static final String DATABASE_NAME = "tvoucher";

	// Table Names
	public static final String TABLE_PRODUIT = "produit";
	private static final String TABLE_VOUCHER = "voucher";
	private static final String TABLE_VOUCHER_TELECOLLECT = "voucher_telecollect";
	private static final String TABLE_VOUCHER_REPLICAT = "voucher_rep1";
	/**
	 * Public, like the product, operator and distributor table names, so other classes can pass it
	 * to the generic methods such as DeleteTableRow or deleteRowFromTable.
	 */
	public static final String TABLE_STOCK_TPE = "stock_tpe";
	private static final String TABLE_IMPRESSION = "impression";
	private static final String TABLE_COMMAND_TPE = "commande_tpe";
	private static final String TABLE_TOPUP = "topup";
	public static final String TABLE_OPERATEUR = "operateur";
	public static final String TABLE_DISTRIBUTEUR = "distributeur";
	private static final String TABLE_USER = "user";
	private static final String TABLE_IMPRESSION_TELECOLLECT = "imp_telecollect";
	private static final String TABLE_SESSION = "session";
	private static final String TABLE_AFFECTATION_CMD_TPE = "affectation_cmd_tpe";
	private static final String TABLE_OPERATEUR_TPE_TRACE = "operateur_tpe_trace";
	private static final String TABLE_TYPE_OP = "type_op";
	private static final String TABLE_CONFIGURATION = "configuration";
	private static final String TABLE_SETTING = "setting";
	/**
	 * Contacts table; onCreate and onUpgrade both create it, so a version 2 database has it
	 * whichever path built the file.
	 */
	private static final String CONTACTES = "contactes";

	// Common column names
	private static final String ID_PRODUCT = "id_product";

	// DB VERSION 2
	// table PRODUIT
	private static final String ID_PRODUIT = "id_produit";
	/**
	 * Product name column; get_ProduitIdByName and get_operateur-style lookups match it by
	 * equality, while getProductsByName and getProduitByName match it with LIKE.
	 */
	private static final String NAME_PRODUIT = "Nom_produit";
	private static final String MONTANT = "montant";
	private static final String ID_OPERATEUR = "id_operateur";
	private static final String ID_DISTRIBUTEUR = "id_distributeur";
	private static final String FORMULE_DE_RECHARGE = "formule_de_recharge";
	private static final String CATEGORIE_PRODUIT = "categorie_produit";

	// table STOCK_TPE
	private static final String ID_STOCK_TPE = "id_stock_tpe";
	/**
	 * Quantity held for a product; Get_Stock_tpe_reste keeps rows where it is above zero, and
	 * update_Stock_TPE rewrites it by product id.
	 */
	private static final String STOCK_AMOUNT = "stock_quantite";

	// table OPERATEUR
	private static final String NOM_OPERATEUR = "nom_operateur";

	// table DISTRIBUTEUR
	private static final String NOM_DISTRIBUTEUR = "nom_distributeur";
	/**
	 * Mutable static shared by every helper instance. It stays empty until initDistributorName
	 * finds at least one distributor row and then holds the first name read.
	 */
	public static String DISTRIBUTOR_NAME = "";

	// table VOUCHER
	private static final String CODE_DE_RECHARGE = "code_de_recharge";
	private static final String ID_VOUCHER = "id_voucher";
	private static final String NUMERO_DE_SERIE = "numero_de_serie";
	private static final String ID_VOUCHER_TELECOLLECTE ="id_voucher_telecollect";
	private static final String ID_VOUCHER_REPLICAT ="id_voucher_replicat";
	/**
	 * Expiry is TEXT in the main and telecollect voucher tables but DATETIME in the replicat
	 * table.
	 */
	private static final String DATE_DEXPIRATION = "date_dexpiration";
	private static final String ID_IMPRESSION = "id_impression";
	private static final String ID_COMMAND_TPE = "id_command_tpe";
	private static final String DATE_IMPRESSION_V = "date_impression_voucher";
	/**
	 * Declared among the voucher columns, but only the topup table and the top-up methods use it.
	 */
	private static final String TOPUP_PHONE_NUMBER = "topup_phone_number";

	/**
	 * Main voucher table. id_voucher is INTEGER PRIMARY KEY without AUTOINCREMENT, so it is the
	 * rowid and each insert keeps the id the voucher object carries; a second insert with the same
	 * id is rejected by SQLite.
	 */
	private static final String CREATE_TABLE_VOUCHER = "CREATE TABLE "
			+ TABLE_VOUCHER + "(" + ID_VOUCHER + " INTEGER PRIMARY KEY,"
			+ CODE_DE_RECHARGE + " TEXT," + NUMERO_DE_SERIE + " TEXT,"
			+ DATE_DEXPIRATION + " TEXT, " + ID_PRODUIT + " INTEGER, "
			+ ID_IMPRESSION + " INTEGER, " + ID_COMMAND_TPE + " INTEGER, "
			+ DATE_IMPRESSION_V + " DATETIME)";


	/**
	 * Same columns as the voucher table, with its own AUTOINCREMENT key in front. Here id_voucher
	 * is an ordinary column, so one voucher may appear in several rows, and positional reads must
	 * skip column 0, as Get_All_Voucher_Telecollect does.
	 */
	private static final String CREATE_TABLE_VOUCHER_TELECOLLECT = "CREATE TABLE "
			+ TABLE_VOUCHER_TELECOLLECT + "(" + ID_VOUCHER_TELECOLLECTE + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ ID_VOUCHER + " INTEGER,"
			+ CODE_DE_RECHARGE + " TEXT," + NUMERO_DE_SERIE + " TEXT,"
			+ DATE_DEXPIRATION + " TEXT, " + ID_PRODUIT + " INTEGER, "
			+ ID_IMPRESSION + " INTEGER, " + ID_COMMAND_TPE + " INTEGER, "
			+ DATE_IMPRESSION_V + " DATETIME)";


	/**
	 * Replicat copy of the voucher columns, again with its own AUTOINCREMENT key. date_dexpiration
	 * is DATETIME here, which gives it NUMERIC affinity in SQLite, so an expiry string that looks
	 * like a number would be stored as a number.
	 */
	private static final String CREATE_TABLE_VOUCHER_replicat = "CREATE TABLE "
			+ TABLE_VOUCHER_REPLICAT + "(" + ID_VOUCHER_REPLICAT + " INTEGER PRIMARY KEY AUTOINCREMENT ," + ID_VOUCHER + " INTEGER,"
			+ CODE_DE_RECHARGE + " TEXT," + NUMERO_DE_SERIE + " TEXT,"
			+ DATE_DEXPIRATION+ " DATETIME, " + ID_PRODUIT+ " INTEGER, "
			+ ID_IMPRESSION+ " INTEGER, " + ID_COMMAND_TPE + " INTEGER, "
			+ DATE_IMPRESSION_V + " DATETIME)";

	// table IMPRESSION
	private static final String NB_VOUCHER = "nb_voucher";
	/**
	 * Read back at cursor position 2 but passed as the last constructor argument in Get_impression
	 * and both impression list methods.
	 */
	private static final String NB_VOUCHER_INIT = "init_voucher";
	private static final String DATE_IMP = "date_impression";
	private static final String ID_VOUCHER_DEBUT = "id_voucher_deb";
	private static final String ID_VOUCHER_FIN = "id_voucher_fin";
	/**
	 * Declared TEXT, yet Get_impression and the impression lists parse it with Integer.parseInt,
	 * so only digit strings can be read back without an exception.
	 */
	private static final String STATUT_IMP = "statut_imp_tel";

	// table COMMANDE_TPE
	private static final String QUANTITE = "quantite";
	private static final String DATE_CMD = "date_commande";
	private static final String STATUT_CMD = "statut_command";
	private static final String NBR_BLOCK = "nbr_block";

	// table AFFECTATION_COMMANDE_TPE
	private static final String ID_AFFECT = "id_affect";

	// table OPERATION_TPE_TRACE
	private static final String ID_OPERATION_TRACE = "id_operation_trace";
	private static final String ID_SESSION = "id_session";
	private static final String ID_TYPE_OP = "id_type_op";
	private static final String DATE_OPERATION = "date_operation";

	// table TYPE_OPERATION
	private static final String NAME_OPERATION = "nom_operation";

	// table DISTRIBUTEUR
	private static final String MESSAGE = "message";

	// table topup_code_validation
	private static final String TOPUP_VALIDATION = "topup_validation";
	private static final String ID_CODE_VALIDATION ="id_code_validation";
	private static final String CODE_VALIDATION = "code_validation";
	private static final String TYPE_VALIDATION ="type_validation";

	// table IMPRESSION_TELECOLLECT
	private static final String ID_IMP_TELE = "id_imp_tele";
	/**
	 * Status column of imp_telecollect; get_Imp_tellecolecte_list keeps rows whose value is
	 * exactly 'Not_ok'.
	 */
	private static final String STATUT = "Statut_imp";

	// table SESSION
	private static final String ID_USER = "id_user";
	private static final String DATE_DEBUT = "date_deb";
	private static final String DATE_FIN = "date_fin";

	// table TOPUP
	private static final String ID_TOPUP = "id_topup";
	private static final String TOPUP_AMOUNT = "topup_amount";
	private static final String TOPUP_DATE = "topup_date";
	private static final String TOPUP_STATUT = "topup_statut";

	// table USER
	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";
	private static final String TYPE_USR = "type_user";

	// CONFIGURATION
	private static final String ID_CONF = "id_configuration";
	/**
	 * Read back on its own by get_Id_TPE from a configuration row.
	 */
	private static final String ID_TPE = "id_tpe";
	private static final String ID_COMMERCANT = "id_commercant";
	private static final String DNS1 = "dns1";
	private static final String DNS2 = "dns2";
	private static final String IP1 = "ip1";
	private static final String IP2 = "ip2";
	/**
	 * Placed after Last_connection both in the CREATE format arguments and in the
	 * get_Configuration projection; these two lists and the constructor call must stay in the same
	 * order.
	 */
	private static final String Max_stock = "max_stock";
	private static final String PORT1 = "port1";
	private static final String PORT2 = "port2";
	private static final String MAX_PRINT = "max_print";
	private static final String MAX_TELECHARGE = "max_telecharge";
	/**
	 * Declared TEXT but parsed as an int in get_Configuration, so it must hold digits.
	 */
	private static final String PRE_TELE = "PRE_TELE";
	private static final String N_VERSION = "n_version";
	private static final String FIRST_USE = "first_use";
	private static final String LAST_VERSION = "last_version";
	private static final String Name_vendor ="Name_Vendor";
	private static final String Last_connecte ="Last_connection";
	/**
	 * Balance and commission are TEXT columns. update_SoldeAndCommission and
	 * update_configuration_new write them without touching the other configuration columns.
	 */
	private static final String CURRENT_SOLDE ="solde";
	private static final String CURRENT_COMMISSION ="commission";

	// table SETTING
	private static final String Id_Setting = "id_setting";
	private static final String Ip_address = "printer_adrress";
	private static final String PrinterName = "name_printer";
	private static final String SETTING_VAR1 = "var1";
	private static final String SETTING_VAR2 = "var2";

	// table CONTACTE
	private static final String ID_CONTACTE ="id_contacte";
	private static final String NAME_CONTACTE="name_contacte";
	private static final String PHONE1_CONTACTE="phone1_contacte";
	private static final String PHONE2_CONTACTE="phone2_contacte";
	private static final String PHONE3_CONTACTE="phone3_contacte";

	/**
	 * No primary key on id_contacte. AddContacte therefore accepts repeated ids, UpdateContacte
	 * rewrites every row with that id, and Get_Contacte returns whichever matching row comes
	 * first.
	 */
	String CREATE_TABLE_CONTACTES= "CREATE TABLE " + CONTACTES + "("
			+ ID_CONTACTE + " INTEGER," +NAME_CONTACTE+" TEXT, "
			+ PHONE1_CONTACTE + " TEXT, "
			+ PHONE2_CONTACTE + " TEXT, "
			+ PHONE3_CONTACTE + " TEXT)";
	/**
	 * Validation codes have no primary key either, so two inserts with one id leave two rows, and
	 * updates by id touch all of them.
	 */
	String CREATE_TABLE_TOPUP_VALIDATION  = "CREATE TABLE " + TOPUP_VALIDATION + "("
			+ ID_CODE_VALIDATION+ " INTEGER," +CODE_VALIDATION+" TEXT, "
			+ TYPE_VALIDATION + " TEXT)";

	/**
	 * Settings rows have no key. var1 is INTEGER here, but Get_setting reads it back as a string,
	 * which the cursor converts.
	 */
	String CREATE_TABLE_SETTING = "CREATE TABLE " + TABLE_SETTING + "("
			+ Id_Setting + " INTEGER," + PrinterName + " TEXT, " + Ip_address
			+ " TEXT, " + SETTING_VAR1 + " INTEGER, " + SETTING_VAR2 + " TEXT)";

	/**
	 * id_produit is the rowid and comes from the caller in Add_Produit; categorie_produit is the
	 * filter used by the category queries.
	 */
	String CREATE_TABLE_PRODUIT = "CREATE TABLE " + TABLE_PRODUIT + "("
			+ ID_PRODUIT + " INTEGER PRIMARY KEY," + NAME_PRODUIT + " TEXT, "
			+ MONTANT + " INTEGER, " + ID_OPERATEUR + " INTEGER, "
			+ ID_DISTRIBUTEUR + " INTEGER, " + FORMULE_DE_RECHARGE + " TEXT, "
			+ CATEGORIE_PRODUIT + " TEXT" + ")";

	/**
	 * Stock rows get an AUTOINCREMENT id. id_produit is not unique, so one product can have
	 * several stock rows, and the lookups by product use the first one.
	 */
	String CREATE_TABLE_STOCK_TPE = "CREATE TABLE " + TABLE_STOCK_TPE + "("
			+ ID_STOCK_TPE + " INTEGER PRIMARY KEY AUTOINCREMENT," + ID_PRODUIT + " INTEGER,"
			+ STOCK_AMOUNT + " INTEGER" + ")";

	

	/**
	 * Print batch table. ADD_impression leaves the id to AUTOINCREMENT and returns the new value.
	 */
	String CREATE_TABLE_IMPRESSION = "CREATE TABLE " + TABLE_IMPRESSION + "("
			+ ID_IMPRESSION + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ NB_VOUCHER + " INTEGER," + NB_VOUCHER_INIT + " INTEGER,"
			+ ID_PRODUIT + " INTEGER," + DATE_IMP + " DATETIME, "
			+ ID_VOUCHER_DEBUT + " INTEGER, " + ID_VOUCHER_FIN + " INTEGER, "
			+ STATUT_IMP + " TEXT)";

	/**
	 * Top-up log with an AUTOINCREMENT id; the list methods order by this id when they show the
	 * newest rows first.
	 */
	String CREATE_TABLE_TOPUP = "CREATE TABLE " + TABLE_TOPUP + "("
			+ ID_TOPUP + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ ID_PRODUIT + " INTEGER,"
			+ TOPUP_AMOUNT + " INTEGER," + TOPUP_DATE 
			+ " DATETIME, "	+ TOPUP_STATUT + " TEXT,"
			+ TOPUP_PHONE_NUMBER + " TEXT)";

	/**
	 * statut_command is TEXT. The int 0 or 1 written by ADD_Comande_tpe and update_Command_tpe is
	 * stored as text, and the integer literals in the two list queries still match it, because
	 * SQLite applies the column's TEXT affinity to the compared literal.
	 */
	String CREATE_TABLE_COMMANDE_TPE = "CREATE TABLE " + TABLE_COMMAND_TPE
			+ "(" + ID_COMMAND_TPE + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ ID_PRODUIT + " INTEGER," + QUANTITE + " INTEGER,"
			+ DATE_CMD + " DATETIME, " + STATUT_CMD + " TEXT,"
			+ NBR_BLOCK + " INTEGER)";

	/**
	 * Operator ids come from the caller, not from AUTOINCREMENT, so a repeated id is refused by
	 * the primary key.
	 */
	String CREATE_TABLE_OPERATEUR = "CREATE TABLE " + TABLE_OPERATEUR + "("
			+ ID_OPERATEUR + " INTEGER PRIMARY KEY," + NOM_OPERATEUR
			+ " TEXT)";

	/**
	 * Each distributor row has a name and a message; initDistributorName copies the first row's
	 * name into DISTRIBUTOR_NAME.
	 */
	String CREATE_TABLE_DISTRIBUTEUR = "CREATE TABLE " + TABLE_DISTRIBUTEUR
			+ "(" + ID_DISTRIBUTEUR + " INTEGER PRIMARY KEY," + NOM_DISTRIBUTEUR
			+ " TEXT," + MESSAGE
			+ " TEXT" + ")";

	/**
	 * User rows keep the id, username, password and type exactly as the user object supplies them.
	 */
	String CREATE_TABLE_USER = "CREATE TABLE " + TABLE_USER + "("
	+ ID_USER + " INTEGER PRIMARY KEY," + USERNAME
	+ " TEXT," + PASSWORD + " TEXT," + TYPE_USR
	+ " TEXT" + ")";

	/**
	 * Links a print batch id to a status string. Delete_Impression_telecollecte matches the
	 * AUTOINCREMENT id_imp_tele, while update_Impression_telecollecte matches id_impression.
	 */
	String CREATE_TABLE_IPRESSION_TELECOLLECTE = "CREATE TABLE "
			+ TABLE_IMPRESSION_TELECOLLECT + "("
			+ ID_IMP_TELE + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ ID_IMPRESSION + " INTEGER," + STATUT + " TEXT)";

	/**
	 * Session ids come from AUTOINCREMENT; ADD_session does not set them.
	 */
	String CREATE_TABLE_SESSION = "CREATE TABLE " + TABLE_SESSION + "("
			+ ID_SESSION + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
			+ ID_USER + " INTEGER," + DATE_DEBUT + " DATETIME, " + DATE_FIN + " DATETIME)";

	/**
	 * ADD_Affectation_cmd_tpe fills only the id, command and product columns, so quantite and
	 * statut_command stay NULL for the rows it inserts.
	 */
	String CREATE_TABLE_AFFECTE_CMD_TPE = "CREATE TABLE "
			+ TABLE_AFFECTATION_CMD_TPE + "(" + ID_AFFECT
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ ID_COMMAND_TPE + " INTEGER,"
			+ ID_PRODUIT + " INTEGER, " + QUANTITE + " INTEGER, "
			+ STATUT_CMD + " TEXT)";

	String CREATE_TABLE_OPERATION_TPE_TRACE = "CREATE TABLE "
			+ TABLE_OPERATEUR_TPE_TRACE + "(" + ID_OPERATION_TRACE
			+ " INTEGER PRIMARY KEY," + ID_SESSION + " INTEGER,"
			+ ID_TYPE_OP + " INTEGER, " + DATE_OPERATION + " DATETIME)";

	String CREATE_TABLE_TYPE_OPERATION = "CREATE TABLE " + TABLE_TYPE_OP
			+ "(" + ID_TYPE_OP + " INTEGER PRIMARY KEY," + NAME_OPERATION
			+ " TEXT)";

	/**
	 * Built with String.format. The twenty placeholders after the table name pair up in order with
	 * the twenty column constants in the argument list. To add a column, add both a type in the
	 * pattern and a name in the arguments at the same position.
	 */
	String CREATE_TABLE_CONFIGURATION = String
			.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY,%s INTEGER, %s INTEGER, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s INTEGER, %s TEXT, %s INTEGER, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s TEXT, %s TEXT);",
					TABLE_CONFIGURATION, ID_CONF, ID_TPE, ID_COMMERCANT, DNS1,
					DNS2, IP1, IP2, PORT1, PORT2, MAX_PRINT, MAX_TELECHARGE,
					PRE_TELE, N_VERSION, FIRST_USE, LAST_VERSION,Name_vendor,Last_connecte,Max_stock,CURRENT_SOLDE,CURRENT_COMMISSION);


	/**
	 * Opening is lazy: the file is created or upgraded only on the first getReadableDatabase or
	 * getWritableDatabase call, not in this constructor.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs once, when the file is new. SQLiteOpenHelper wraps it in a transaction, so a failing
	 * CREATE rolls back every table and no version is recorded. No table declares a foreign key,
	 * so the order of the statements does not matter.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// creating required tables

		db.execSQL(CREATE_TABLE_SETTING);
		// Each CREATE statement is logged at error level, which puts the schema into logcat under
		// the class-name tag.
		Log.e(LOG, CREATE_TABLE_SETTING);

		db.execSQL(CREATE_TABLE_VOUCHER);
		Log.e(LOG, CREATE_TABLE_VOUCHER);

		db.execSQL(CREATE_TABLE_VOUCHER_TELECOLLECT);
		Log.e(LOG, CREATE_TABLE_VOUCHER_TELECOLLECT);
		db.execSQL(CREATE_TABLE_PRODUIT);
		Log.e(LOG, CREATE_TABLE_PRODUIT);

		db.execSQL(CREATE_TABLE_STOCK_TPE);
		Log.e(LOG, CREATE_TABLE_STOCK_TPE);

		db.execSQL(CREATE_TABLE_OPERATEUR);
		Log.e(LOG, CREATE_TABLE_OPERATEUR);

		db.execSQL(CREATE_TABLE_IMPRESSION);
		Log.e(LOG, CREATE_TABLE_IMPRESSION);

		db.execSQL(CREATE_TABLE_COMMANDE_TPE);
		Log.e(LOG, CREATE_TABLE_COMMANDE_TPE);

		db.execSQL(CREATE_TABLE_TOPUP);
		Log.e(LOG, CREATE_TABLE_TOPUP);

		db.execSQL(CREATE_TABLE_DISTRIBUTEUR);
		Log.e(LOG, CREATE_TABLE_DISTRIBUTEUR);

		db.execSQL(CREATE_TABLE_USER);
		Log.e(LOG, CREATE_TABLE_USER);

		db.execSQL(CREATE_TABLE_IPRESSION_TELECOLLECTE);
		Log.e(LOG, CREATE_TABLE_IPRESSION_TELECOLLECTE);

		db.execSQL(CREATE_TABLE_SESSION);
		Log.e(LOG, CREATE_TABLE_SESSION);

		db.execSQL(CREATE_TABLE_AFFECTE_CMD_TPE);
		db.execSQL(CREATE_TABLE_OPERATION_TPE_TRACE);
		Log.e(LOG, CREATE_TABLE_OPERATION_TPE_TRACE);

		db.execSQL(CREATE_TABLE_TYPE_OPERATION);
		Log.e(LOG, CREATE_TABLE_TYPE_OPERATION);


		db.execSQL(CREATE_TABLE_CONFIGURATION);
		Log.e(LOG, CREATE_TABLE_CONFIGURATION);

		db.execSQL(CREATE_TABLE_VOUCHER_replicat);
		Log.e(LOG, CREATE_TABLE_TOPUP_VALIDATION);
		db.execSQL(CREATE_TABLE_TOPUP_VALIDATION);

		Log.e(LOG, CREATE_TABLE_CONTACTES);
		db.execSQL(CREATE_TABLE_CONTACTES);

	}



	/**
	 * Runs when the stored version is below DATABASE_VERSION. Whatever the old version, the only
	 * change made is creating the contactes table. A plain CREATE TABLE throws if the table
	 * already exists, so this path expects a database that has no contactes table yet.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// This method will be used upgrading a database from one version to
		// others versions
		db.execSQL(CREATE_TABLE_CONTACTES);
	}


	/**
	 * Empties all twenty tables one statement at a time, without a transaction. If one delete
	 * throws, the tables already emptied stay empty, the remaining ones keep their rows, and the
	 * method returns "NOT_OK". The table definitions and the AUTOINCREMENT counters in
	 * sqlite_sequence survive, so new rows keep numbering after the old highest ids.
	 */
	public String DeleteAllDBRows(SQLiteDatabase db){

		try {
			db.execSQL("delete from " + TABLE_SETTING);
			db.execSQL("delete from " + TABLE_TOPUP);
			db.execSQL("delete from " + TABLE_VOUCHER);
			db.execSQL("delete from " + TABLE_VOUCHER_TELECOLLECT);
			db.execSQL("delete from " + TABLE_PRODUIT);
			db.execSQL("delete from " + TABLE_STOCK_TPE);
			db.execSQL("delete from " + TABLE_OPERATEUR);
			db.execSQL("delete from " + TABLE_IMPRESSION);
			db.execSQL("delete from " + TABLE_COMMAND_TPE);
			db.execSQL("delete from " + TABLE_DISTRIBUTEUR);
			db.execSQL("delete from " + TABLE_USER);
			db.execSQL("delete from " + TABLE_IMPRESSION_TELECOLLECT);
			db.execSQL("delete from " + TABLE_SESSION);
			db.execSQL("delete from " + TABLE_AFFECTATION_CMD_TPE);
			db.execSQL("delete from " + TABLE_OPERATEUR_TPE_TRACE);
			db.execSQL("delete from " + TABLE_TYPE_OP);
			db.execSQL("delete from " + TABLE_CONFIGURATION);
			db.execSQL("delete from " + TABLE_VOUCHER_REPLICAT);
			db.execSQL("delete from "+ TOPUP_VALIDATION);
			db.execSQL("delete from "+ CONTACTES);

			return "OK";
		}catch (Exception e){

			return "NOT_OK";
		}
	}

	/**
	 * Deletes every row of the named table, not a single row. The name is pasted into the SQL, so
	 * it must be a real table name, such as one of the public constants. Any SQL error, including
	 * an unknown table, turns into "NOT_OK".
	 */
	public String DeleteTableRow(SQLiteDatabase db, String TableName){

		try {
			db.execSQL("delete from " + TableName);

			return "OK";
		}catch (Exception e){

			return "NOT_OK";
		}
	}
	
	/**
	 * Inserts the contact under the caller's id. SQLiteDatabase.insert reports failure by
	 * returning -1, and that result is not checked here. Closing the connection afterwards makes
	 * the next helper call reopen the database.
	 */
	public void AddContacte(Contacte contacte) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(ID_CONTACTE, contacte.getIdContacte());
		values.put(NAME_CONTACTE, contacte.getContacteName());
		values.put(PHONE1_CONTACTE, contacte.getphone1());
		values.put(PHONE2_CONTACTE, contacte.getphone2());
		values.put(PHONE3_CONTACTE, contacte.getphone3());
		// insert row
		db.insert(CONTACTES, null, values);
		// close db connection
		db.close();
		Log.e(LOG,
				"------------------------- Adding CONTACTE ----------");

	}

	/**
	 * Rewrites all five columns of every row whose id equals the contact's id and returns how many
	 * rows changed; 0 means no contact had that id.
	 */
	public int UpdateContacte(Contacte contacte) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(ID_CONTACTE, contacte.getIdContacte());
		values.put(NAME_CONTACTE, contacte.getContacteName());
		values.put(PHONE1_CONTACTE, contacte.getphone1());
		values.put(PHONE2_CONTACTE, contacte.getphone2());
		values.put(PHONE3_CONTACTE, contacte.getphone3());
		// updating row
		return db.update(CONTACTES, values, ID_CONTACTE + " = ?",
				new String[] { String.valueOf(contacte.getIdContacte()) });
	}
	/**
	 * Looks up the contact by id. If no row matches, moveToFirst leaves the cursor before the
	 * first row and getString throws, so callers must pass an id that exists. Column indexes
	 * follow the order of the projection.
	 */
	public Contacte Get_Contacte(int id_contacte) {

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(CONTACTES, new String[] {
						ID_CONTACTE, NAME_CONTACTE,
						PHONE1_CONTACTE, PHONE2_CONTACTE, PHONE3_CONTACTE},
				ID_CONTACTE + "=?",
				new String[] { String.valueOf(id_contacte) }, null,
				null, null, null);
		if (cursor != null)
			cursor.moveToFirst();

		Contacte contacte = new Contacte(Integer.parseInt(cursor.getString(0)),
				cursor.getString(1),
				cursor.getString(2),
				cursor.getString(3),
				cursor.getString(4));

		cursor.close();
		return contacte;
	}

	/**
	 * Reads every contact by column position, which relies on SELECT * returning columns in CREATE
	 * order: id, name, then the three phones. An empty table gives an empty list.
	 */
	public List<Contacte> Get_all_contacte() {
		List<Contacte> lis_contacte = new ArrayList<Contacte>();
		String selectQuery = "SELECT  * FROM " + CONTACTES;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {

				Contacte contacte = new Contacte(Integer.parseInt(cursor.getString(0)),
											cursor.getString(1),
											cursor.getString(2),
											cursor.getString(3),
											cursor.getString(4));
				lis_contacte.add(contacte);
			} while (cursor.moveToNext());
		}
		Log.e(LOG,
				"######################### Get ALL Contacte############################### Size : "
						+ lis_contacte.size());
		cursor.close();
		return lis_contacte;
	}

	/**
	 * Scans every stored contact to decide whether one already looks present. Each non-empty input
	 * number is first grouped in pairs separated by spaces, and an empty one becomes "0". A row
	 * matches on an equal name, on a stored phone1 or phone2 equal to any of the three formatted
	 * inputs, or on a stored phone3 equal to the formatted third input. A null argument throws at
	 * the equals call.
	 */
	public boolean contactExists(String contactName,String phone1,String phone2,String phone3) {
		String selectQuery = "SELECT  * FROM " + CONTACTES;
		boolean result=false;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		String formatedPhone1="";
		String formatedphone2="";
		String formatedphone3="";

		// stored numbers are grouped in pairs separated by spaces
		if(phone1.equals("")){formatedPhone1="0"; }
		else{
			// The regex takes two characters at a time, unless they end the string, and appends a
			// space. For example "0612345678" becomes "06 12 34 56 78", and an odd-length "12345"
			// becomes "12 34 5". Stored numbers match only if they use the same grouping.
			formatedPhone1=phone1.replaceAll("..(?!$)", "$0 ");
		}

		if(phone2.equals("")){formatedphone2="0";
			}else {
			formatedphone2=phone2.replaceAll("..(?!$)", "$0 ");
		}

		if (phone3.equals("")) {
			formatedphone3="0";
		}else{
			formatedphone3=phone3.replaceAll("..(?!$)", "$0 ");
		}

		if (cursor.moveToFirst()) {
			do {

				Contacte contacte = new Contacte(Integer.parseInt(cursor.getString(0)),
						cursor.getString(1),
						cursor.getString(2),
						cursor.getString(3),
						cursor.getString(4));


				// The single | evaluates every comparison, so a null name or phone in a stored row
				// throws NullPointerException even after an earlier test has matched. Because an
				// empty input becomes "0", a stored phone of "0" matches an empty input.
				if(contacte.getContacteName().equals(contactName) |
				contacte.getphone1().equals(formatedPhone1) | contacte.getphone1().equals(formatedphone2)
						| contacte.getphone1().equals(formatedphone3)
						| contacte.getphone2().equals(formatedPhone1) | contacte.getphone2().equals(formatedphone2)
						| contacte.getphone2().equals(formatedphone3) | contacte.getphone2().equals(formatedPhone1)
						| contacte.getphone2().equals(formatedphone2) | contacte.getphone3().equals(formatedphone3) ){

					Log.e("CONTACTE",contacte.getphone3().toString() + " - " + contacte.getphone3());
					// The cursor is closed before the early return, so the match path does not
					// leave it open.
					cursor.close();
					return true;
				}

			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;
	}

	/**
	 * Inserts one validation code with the caller's id. Since the table has no key, calling it
	 * twice with the same id leaves two rows.
	 */
	public void AddCodeValidation(ValidationCode vc) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(ID_CODE_VALIDATION, vc.getIdValidationCode());
		values.put(CODE_VALIDATION, vc.getValidationCode());
		values.put(TYPE_VALIDATION, vc.getTypeValidation());
		// insert row
		db.insert(TOPUP_VALIDATION, null, values);
		// close db connection
		db.close();
		Log.e(LOG,
				"------------------------- Adding VALIDATION CODE ----------");

	}

	/**
	 * Updates the code and type of every row with that id and returns the count; a count of 0
	 * means nothing was written, because the method never inserts.
	 */
	public int updateValidatingCode(ValidationCode vc) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(ID_CODE_VALIDATION, vc.getIdValidationCode());
		values.put(CODE_VALIDATION, vc.getValidationCode());
		values.put(TYPE_VALIDATION, vc.getTypeValidation());
		Log.e(LOG, "------------------------- Update Setting ----------");
		// updating row
		return db.update(TOPUP_VALIDATION, values, ID_CODE_VALIDATION + " = ?",
				new String[] { String.valueOf(vc.getIdValidationCode()) });
	}
	/**
	 * Follows the same lookup pattern as Get_Contacte: an unknown id makes the cursor reads throw,
	 * and a NULL id column fails in Integer.parseInt.
	 */
	public ValidationCode Get_ValidatingCode(int id_validate_code) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TOPUP_VALIDATION, new String[] {
						ID_CODE_VALIDATION, CODE_VALIDATION,
						TYPE_VALIDATION },
				ID_CODE_VALIDATION + "=?",
				new String[] { String.valueOf(id_validate_code) }, null,
				null, null, null);
		if (cursor != null)
			cursor.moveToFirst();

		ValidationCode vc = new ValidationCode(Integer.parseInt(cursor.getString(0)),
				cursor.getString(1),
				cursor.getString(2));

		Log.e(LOG, "Id Setting :" + cursor.getString(0) + " " +
				"Printer name :" + cursor.getString(1) + "  " +
				"Ip adresse :" + cursor.getString(2));
		cursor.close();
		return vc;
	}


	/**
	 * Inserts a settings row. var1 goes into an INTEGER column and is stored as a number when
	 * SQLite can convert it.
	 */
	public void Add_Setting(setting set) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(Id_Setting, set.getId());
		values.put(Ip_address, set.getIpadresse());
		values.put(PrinterName, set.getNameprinter());
		values.put(SETTING_VAR1, set.getVar1());
		values.put(SETTING_VAR2, set.getVar2());
		// insert row
		db.insert(TABLE_SETTING, null, values);
		// close db connection
		db.close();
		Log.e(LOG,
				"------------------------- Adding Setting ----------");

	}

	/**
	 * Rewrites every settings row whose id matches and returns the number changed.
	 */
	public int update_setting(setting set) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(Id_Setting, set.getId());
		values.put(Ip_address, set.getIpadresse());
		values.put(PrinterName, set.getNameprinter());
		values.put(SETTING_VAR1, set.getVar1());
		values.put(SETTING_VAR2, set.getVar2());
		Log.e(LOG, "------------------------- Update Setting ----------");
		// updating row
		return db.update(TABLE_SETTING, values, Id_Setting + " = ?",
				new String[] { String.valueOf(set.getId()) });
	}

	/**
	 * Returns the number of settings rows, 0 when there are none. The count comes from a SELECT *
	 * cursor rather than COUNT(*).
	 */
	public int There_is_Setting() {

		String countQuery = "SELECT  * FROM  " + TABLE_SETTING;
		int k = 0;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);

		k = cursor.getCount();
		cursor.close();

		Log.e(LOG,
				"------------------------- check if there is setting ----------");
		// close db connection
		db.close();

		return k;
	}

	/**
	 * The projection order is id, printer address, printer name, var1, var2, and the setting
	 * constructor receives them in that order, with var1 read as a string. An unknown id makes the
	 * reads throw.
	 */
	public setting Get_setting(int id_setting) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_SETTING, new String[] {
						Id_Setting, Ip_address, PrinterName,
						SETTING_VAR1, SETTING_VAR2 },
				Id_Setting + "=?",
				new String[] { String.valueOf(id_setting) }, null,
				null, null, null);
		if (cursor != null)
			cursor.moveToFirst();

		setting set = new setting(Integer.parseInt(cursor.getString(0)),
				cursor.getString(1),
				cursor.getString(2),
				cursor.getString(3),
				cursor.getString(4));

		Log.e(LOG, "Id Setting :" + cursor.getString(0) + " " +
				"Printer name :" + cursor.getString(1) + "  " +
				"Ip adresse :" + cursor.getString(2));
		cursor.close();
		// return setting
		return set;
	}

	/*
	 * User management
	 */
	public void add_user(user us) {
		// Inserts a user with the id it carries. Because id_user is INTEGER PRIMARY KEY, a
		// repeated id is rejected, and insert's -1 result is not checked.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(ID_USER, us.getID_USER());
		values.put(USERNAME, us.getUSERNAME());
		values.put(PASSWORD, us.getPASSWORD());
		values.put(TYPE_USR, us.getTYPE_USR());
		String table = "user";
		db.insert(table, null, values);
		// close db connection
		db.close();
		Log.e(LOG,
				"------------------------- Adding user----------");
	}
	/**
	 * Rewrites the username, password and type of the row with the user's id; returns 0 when no
	 * such user exists.
	 */
	public int update_user(user us) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ID_USER, us.getID_USER());
		values.put(USERNAME, us.getUSERNAME());
		values.put(PASSWORD, us.getPASSWORD());
		values.put(TYPE_USR, us.getTYPE_USR());
		// updating row
		return db.update(TABLE_USER, values, ID_USER + " = ?",
				new String[] { String.valueOf(us.getID_USER()) });
	}
	/**
	 * Deletes by the user's id only; the other fields of the object do not affect which row is
	 * removed.
	 */
	public void Delate_user(user us) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ID_USER, us.getID_USER());
		values.put(USERNAME, us.getUSERNAME());
		values.put(PASSWORD, us.getPASSWORD());
		values.put(TYPE_USR, us.getTYPE_USR());
		db.delete(TABLE_USER, ID_USER + " = ?",
				new String[] { String.valueOf(us.getID_USER()) });
		db.close();
	}
	/**
	 * Looks up a user by id; the row must exist, because reading an empty cursor throws.
	 */
	public user Get_user(int id_user) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_USER, new String[] {
						ID_USER, USERNAME, PASSWORD,
						TYPE_USR },
				ID_USER + "=?",
				new String[] { String.valueOf(id_user) }, null,
				null, null, null);
		if (cursor != null)
			cursor.moveToFirst();

		user usr = new user(Integer.parseInt(cursor.getString(0)),
				cursor.getString(1),
				cursor.getString(2),
				cursor.getString(3));
		Log.e(LOG, cursor.getString(1));
		cursor.close();
		return usr;
	}

	/**
	 * Counts user rows; 0 means the table is empty.
	 */
	public int There_is_user() {

		String countQuery = "SELECT  * FROM  " + TABLE_USER;
		int k = 0;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);

		k = cursor.getCount();
		cursor.close();
		// close db connection
		db.close();

		return k;
	}

	/**
	 * get user ID by name
	 * */
	public int get_userIdByName(String Name_user) {
		// Returns the id of the first user whose username equals the name exactly. The initial -1
		// is overwritten before the return, so an unknown name does not give -1: reading the empty
		// cursor throws instead.
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_USER, new String[] {
						ID_USER, USERNAME, PASSWORD,
						TYPE_USR },
				USERNAME + "=?",
				new String[] { Name_user }, null,
				null, null, null);
		if (cursor != null)
			cursor.moveToFirst();


		int id = -1 ;
		 id = Integer.parseInt(cursor.getString(0));

		Log.e(LOG, "###############################"+cursor.getString(1) + " / " + cursor.getString(0));

		// close db connection
		db.close();
		cursor.close();
		return id;
	}

	/**
	 * get all users
	 * */
	public List<String> getAllUsers() {
		// Returns one "username:password" string per user in table scan order, reading the columns
		// by name.
		List<String> User_list = new ArrayList<String>();
		String selectQuery = " SELECT * FROM " + TABLE_USER;
		Log.e(LOG, selectQuery);
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			do {
				User_list.add(c.getString(c.getColumnIndex(USERNAME))
						+ ":"
						+ c.getString(c.getColumnIndex(PASSWORD)));
				Log.e(LOG, c.getString(c.getColumnIndex(USERNAME)));
			} while (c.moveToNext());
		}
		c.close();
		return User_list;
	}


	/**
	 * Stores the configuration row with ID_CONF forced to 1, the row that update_configuration_new
	 * targets directly. On a second call id 1 is already taken, so insert returns -1 and the first
	 * row stays as it was.
	 */
	public void Add_Configuration(configuration conf) {
		String sql = "Insert into " + TABLE_CONFIGURATION + " ("
				+ ID_CONF + "," + ID_TPE + ", "
				+ ID_COMMERCANT + "," + DNS1 + "," + DNS2
				+ "," + IP1 + "," + IP2 + "," + PORT1
				+ "," + PORT2 + "," + MAX_PRINT + ","
				+ MAX_TELECHARGE + "," + PRE_TELE + ","
				+ "N_version" + "," + FIRST_USE + ","
				+ LAST_VERSION + ","+ CURRENT_SOLDE + ","+ CURRENT_COMMISSION +") "
				+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		SQLiteDatabase db = this.getWritableDatabase();
		db.compileStatement(sql).close();
		ContentValues values = new ContentValues();
		values.put(ID_CONF, 1);
		values.put(ID_TPE, conf.getID_TPE());
		values.put(ID_COMMERCANT, conf.getID_COMMERCANT());
		values.put(DNS1, conf.getDNS1());
		values.put(DNS2, conf.getDNS2());
		values.put(IP1, conf.getIp1());
		values.put(IP2, conf.getIp2());
		values.put(PORT1, conf.getPort1());
		values.put(PORT2, conf.getPort2());
		values.put(MAX_PRINT, conf.getMax_print());
		values.put(MAX_TELECHARGE, conf.getMax_telecharge());
		values.put(PRE_TELE, conf.getPre_telec());
		values.put(N_VERSION, conf.getN_VERSION());
		values.put(FIRST_USE, conf.getFirst_use());
		values.put(LAST_VERSION, conf.getLast_version());
		values.put(Name_vendor, conf.getName_vendor());
		values.put(Last_connecte, conf.getLast_connecte());
		values.put(Max_stock, conf.getMax_stock());
		values.put(CURRENT_SOLDE, conf.getCurrentSolde());
		values.put(CURRENT_COMMISSION, conf.getCurrentCommission());
		db.insert(TABLE_CONFIGURATION, null, values);
		// close db connection
		db.close();
		Log.e(LOG, "######################### SPLESHSCREEN ADD CONFIGURATION ###############################");
	}
	/**
	 * Removes the configuration row whose id equals the object's id; only getID_CONF() decides
	 * which row goes.
	 */
	public void Delete_configuration(configuration conf) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ID_CONF, conf.getID_CONF());
		values.put(ID_TPE, conf.getID_TPE());
		values.put(ID_COMMERCANT, conf.getID_COMMERCANT());
		values.put(DNS1, conf.getDNS1());
		values.put(DNS2, conf.getDNS2());
		values.put(IP1, conf.getIp1());
		values.put(IP2, conf.getIp2());
		values.put(PORT1, conf.getPort1());
		values.put(PORT2, conf.getPort2());
		values.put(MAX_PRINT, conf.getMax_print());
		values.put(MAX_TELECHARGE, conf.getMax_telecharge());
		values.put(PRE_TELE, conf.getPre_telec());
		values.put(N_VERSION, conf.getN_VERSION());
		values.put(FIRST_USE, conf.getFirst_use());
		values.put(LAST_VERSION, conf.getLast_version());
		values.put(Name_vendor, conf.getName_vendor());
		values.put(CURRENT_SOLDE, conf.getCurrentSolde());
		values.put(CURRENT_COMMISSION, conf.getCurrentCommission());

		db.delete(TABLE_CONFIGURATION, ID_CONF + " = ?",
				new String[] { String.valueOf(conf.getID_CONF()) });
		db.close();
	}


	/**
	 * Changes the last connection, balance and commission of the row with id 1, ignoring any id
	 * inside con, and returns the number of rows changed.
	 */
	public int update_configuration_new(configuration con) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(Last_connecte, con.getLast_connecte());
		values.put(CURRENT_SOLDE, con.getCurrentSolde());
		values.put(CURRENT_COMMISSION, con.getCurrentCommission());
		Log.e(LOG,"######################### Update Voucher ###############################  : "+ con.getLast_connecte());

		// updating row
		return db.update(TABLE_CONFIGURATION, values, ID_CONF + " = ?",
				new String[] { String.valueOf(1) });
	}

	/**
	 * Writes the given balance and commission strings into the configuration row chosen by conf's
	 * id; conf's own balance and commission values are not used.
	 */
	public int update_SoldeAndCommission(configuration conf, String solde, String commission) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(CURRENT_SOLDE, solde);
		values.put(CURRENT_COMMISSION, commission);

		// updating row
		return db.update(TABLE_CONFIGURATION, values, ID_CONF + " = ?",
				new String[] { String.valueOf(conf.getID_CONF()) });
	}

	/**
	 * Updates only the last connection column of the row matching conf's id.
	 */
	public int update_Configuration(configuration conf) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(Last_connecte, conf.getLast_connecte());

		Log.e(" DATE SERVER Commande", "############## UPDATE CONFIGURATION ############# " + conf.getLast_connecte() + " update last connect : " + conf.getLast_connecte());
		// updating row
		return db.update(TABLE_CONFIGURATION, values, ID_CONF + " = ?",
				new String[] { String.valueOf(conf.getID_CONF()) });
	}

	/**
	 * Reads one configuration row. A missing row, or a NULL in any column that is parsed, throws.
	 */
	public configuration get_Configuration(int id_conf) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_CONFIGURATION, new String[] {
						ID_CONF, ID_TPE, ID_COMMERCANT,
						DNS1, DNS2, IP1, IP2, PORT1, PORT2,
						MAX_PRINT, MAX_TELECHARGE, PRE_TELE, N_VERSION,
						FIRST_USE, LAST_VERSION,Name_vendor,Last_connecte,Max_stock,CURRENT_SOLDE,CURRENT_COMMISSION},
				ID_CONF + "=?",
				new String[] { String.valueOf(id_conf) }, null,
				null, null, null);
		if (cursor != null)
			cursor.moveToFirst();

		// Column 0, the id, is selected but skipped: the constructor receives columns 1 to 19 in
		// projection order. Positions 1, 2, 9, 10, 11, 13 and 17 go through Integer.parseInt, so
		// PRE_TELE at 11 and FIRST_USE at 13 must hold digits even though they are TEXT.
		configuration cnf = new configuration(Integer.parseInt(cursor
				.getString(1)),
				Integer.parseInt(cursor.getString(2)),
				cursor.getString(3), cursor.getString(4),
				cursor.getString(5), cursor.getString(6),
				cursor.getString(7), cursor.getString(8),
				Integer.parseInt(cursor.getString(9)),
				Integer.parseInt(cursor.getString(10)),
				Integer.parseInt(cursor.getString(11)),
				cursor.getString(12),
				Integer.parseInt(cursor.getString(13)),
				cursor.getString(14),
				cursor.getString(15),
				cursor.getString(16),
				Integer.parseInt(cursor.getString(17)),
				cursor.getString(18),
				cursor.getString(19));
		cursor.close();
		// return configuration
		return cnf;
	}

	/**
	 * Counts configuration rows. Since Add_Configuration always uses id 1, that method alone can
	 * never make the count exceed 1.
	 */
	public int There_is_configuration() {

		String countQuery = "SELECT  * FROM  " + TABLE_CONFIGURATION;
		int k = 0;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);

		k = cursor.getCount();
		cursor.close();
		// close db connection
		db.close();

		return k;
	}

	/**
	 * Returns id_tpe, taken from column 1, for the given configuration row; an unknown id throws.
	 */
	public int get_Id_TPE(int Id_conf) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_CONFIGURATION, new String[] {
						ID_CONF, ID_TPE, ID_COMMERCANT,
						DNS1, DNS2, IP1, IP2, PORT1, PORT2,
						MAX_PRINT, MAX_TELECHARGE, PRE_TELE, N_VERSION,
						FIRST_USE, LAST_VERSION, Name_vendor, Last_connecte, Max_stock},
				ID_CONF + "=?",
				new String[] { String.valueOf(Id_conf) }, null,
				null, null, null);
		if (cursor != null)
			cursor.moveToFirst();
		int Id_TPE = Integer.parseInt(cursor.getString(1));

		cursor.close();
		// return Id_TPE
		return Id_TPE;
	}

	/*----------------------------------------------------------- Table Produit -------------------------------------------------------*/
	public void Add_Produit(produit prod) {

		// Inserts a product under the caller's id, which becomes the rowid. A duplicate id makes
		// insert return -1 without an exception. The connection is left open here.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(ID_PRODUIT, prod.getID_PRODUIT());
		values.put(NAME_PRODUIT, prod.getNAME_PRODUIT());
		values.put(MONTANT, prod.getMONTANT());
		values.put(ID_OPERATEUR, prod.getID_OPERATEUR());
		values.put(ID_DISTRIBUTEUR, prod.getID_DISTRIBUTEUR());
		values.put(FORMULE_DE_RECHARGE, prod.getFORMULE_DE_RECHARGE());
		values.put(CATEGORIE_PRODUIT, prod.getCATEGORIE_PRODUIT());
		// insert row
		db.insert(TABLE_PRODUIT, null, values);
		Log.e(LOG,
				"@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ SPLESHSCREEN ADD PRODUIT ###############################");
	}
	/**
	 * Deletes the product with that id. Its stock and voucher rows are not touched, since the
	 * tables are not linked by foreign keys.
	 */
	public void Delete_PRODUIT(produit prod) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ID_PRODUIT, prod.getID_PRODUIT());
		values.put(NAME_PRODUIT, prod.getNAME_PRODUIT());
		values.put(MONTANT, prod.getMONTANT());
		values.put(ID_OPERATEUR, prod.getID_OPERATEUR());
		values.put(ID_DISTRIBUTEUR, prod.getID_DISTRIBUTEUR());
		values.put(FORMULE_DE_RECHARGE, prod.getFORMULE_DE_RECHARGE());
		values.put(CATEGORIE_PRODUIT, prod.getCATEGORIE_PRODUIT());
		db.delete(TABLE_PRODUIT, ID_PRODUIT + " = ?",
				new String[] { String.valueOf(prod.getID_PRODUIT()) });
		db.close();
	}
	/**
	 * Rewrites all product columns of the row with that id and returns the number of rows changed.
	 */
	public int update_Produit(produit prod) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ID_PRODUIT, prod.getID_PRODUIT());
		values.put(NAME_PRODUIT, prod.getNAME_PRODUIT());
		values.put(MONTANT, prod.getMONTANT());
		values.put(ID_OPERATEUR, prod.getID_OPERATEUR());
		values.put(ID_DISTRIBUTEUR, prod.getID_DISTRIBUTEUR());
		values.put(FORMULE_DE_RECHARGE, prod.getFORMULE_DE_RECHARGE());
		values.put(CATEGORIE_PRODUIT, prod.getCATEGORIE_PRODUIT());
		// updating row
		return db.update(TABLE_PRODUIT, values, ID_PRODUIT + " = ?",
				new String[] { String.valueOf(prod.getID_PRODUIT()) });
	}


	//get produit ID
	public int get_ProduitIdByName(String Nom_PRODUIT) {
		// Returns the id of the first product whose name equals the argument exactly, or -1 when
		// none does; unlike the other by-name lookups, it does not throw on a miss. A null name
		// becomes the text "null" through String.valueOf.
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_PRODUIT,
				new String[] {ID_PRODUIT,
						NAME_PRODUIT, MONTANT,
						ID_OPERATEUR, ID_DISTRIBUTEUR,
						FORMULE_DE_RECHARGE},
				NAME_PRODUIT + "=?",
				new String[]{String.valueOf(Nom_PRODUIT)}, null, null,
				null, null);
		// -1 stays the result only when moveToFirst finds no row.
		int id=-1;
		if (cursor.moveToFirst()) {
			id=Integer.parseInt(cursor.getString(0));
		cursor.close();}else{
			cursor.close();
		}return id;
}

	/**
	 * Lists products of one category whose name contains the given text. SQLite's LIKE ignores
	 * ASCII case by default, and % or _ inside Nom_PRODUIT act as wildcards. Only id and name are
	 * set on each returned product.
	 */
	public ArrayList<produit> getProductsByName(String Nom_PRODUIT, String categorie) {
		String selectQuery = " SELECT * FROM " + TABLE_PRODUIT + " WHERE " + CATEGORIE_PRODUIT + "=? AND LOWER("+NAME_PRODUIT+") LIKE ?";

		ArrayList<produit> listProduit = new ArrayList<produit>();

		Log.e(LOG, selectQuery);

		SQLiteDatabase db = this.getReadableDatabase();
		// Both values are bound as arguments. The % signs around the text make a contains-match,
		// so "abc" becomes the pattern "%abc%".
		Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(categorie), "%" + Nom_PRODUIT + "%" });

		if (c.moveToFirst()) {
			while (!c.isAfterLast()) {
				produit p = new produit();
				p.setID_PRODUIT(c.getInt(c.getColumnIndex(ID_PRODUIT)));
				p.setNAME_PRODUIT(c.getString(c.getColumnIndex(NAME_PRODUIT)));
				Log.e(LOG, c.getString(c.getColumnIndex(NAME_PRODUIT)));
				listProduit.add(p);
				c.moveToNext();
			}
		}

		c.close();
		return listProduit;
	}

	/**
	 * Returns the first product in scan order whose name contains the text, or null when none
	 * does; only id and name are set.
	 */
	public produit getProduitByName(String Nom_PRODUIT) {
		produit p = null;
		String selectQuery = " SELECT * FROM " + TABLE_PRODUIT + " WHERE LOWER("+NAME_PRODUIT+") LIKE ?";

		Log.e(LOG, selectQuery);

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, new String[] { "%" + Nom_PRODUIT + "%" });

		if (c.moveToFirst()) {
			p = new produit();
			p.setID_PRODUIT(c.getInt(c.getColumnIndex(ID_PRODUIT)));
			p.setNAME_PRODUIT(c.getString(c.getColumnIndex(NAME_PRODUIT)));
			Log.e(LOG, c.getString(c.getColumnIndex(NAME_PRODUIT)));
		}

		c.close();
		return p;
	}

	/**
	 * Lists every product in the category with only id and name set; an unknown category gives an
	 * empty list.
	 */
	public List<produit> getProductByCategorie(String categorie) {
		List<produit> Op_list = new ArrayList<produit>();
		String selectQuery = " SELECT * FROM " + TABLE_PRODUIT + " WHERE " + CATEGORIE_PRODUIT + "=?";

		Log.e(LOG, selectQuery);

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(categorie) });
		if (c.moveToFirst()) {
			do {
				produit p = new produit();
				p.setID_PRODUIT(c.getInt(c.getColumnIndex(ID_PRODUIT)));
				p.setNAME_PRODUIT(c.getString(c.getColumnIndex(NAME_PRODUIT)));
				Op_list.add(p);
					Log.e(LOG, c.getString(c.getColumnIndex(NAME_PRODUIT)));
			} while (c.moveToNext());
		}
		c.close();
		return Op_list;
	}

	/**
	 * Returns the product with all seven fields read by column name, or null when the id is
	 * absent, so callers must check for null.
	 */
	public produit get_Produit(int id_Produit) {
		produit produit = null;
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_PRODUIT, new String[] { ID_PRODUIT,
						NAME_PRODUIT, MONTANT, ID_OPERATEUR,
						ID_DISTRIBUTEUR, FORMULE_DE_RECHARGE, CATEGORIE_PRODUIT},
				ID_PRODUIT + "=?",
				new String[] { String.valueOf(id_Produit) }, null, null,
				null, null);
        if (cursor.moveToFirst()) {
			produit = new produit();
			produit.setID_PRODUIT(cursor.getInt(cursor.getColumnIndex(ID_PRODUIT)));
			produit.setNAME_PRODUIT(cursor.getString(cursor.getColumnIndex(NAME_PRODUIT)));
			produit.setMONTANT(cursor.getInt(cursor.getColumnIndex(MONTANT)));
			produit.setID_OPERATEUR(cursor.getInt(cursor.getColumnIndex(ID_OPERATEUR)));
			produit.setID_DISTRIBUTEUR(cursor.getInt(cursor.getColumnIndex(ID_DISTRIBUTEUR)));
			produit.setFORMULE_DE_RECHARGE(cursor.getString(cursor.getColumnIndex(FORMULE_DE_RECHARGE)));
			produit.setCATEGORIE_PRODUIT(cursor.getString(cursor.getColumnIndex(CATEGORIE_PRODUIT)));

			Log.e(LOG,"#################### GET PRODUIT REQUEST ########## NAme Produit : "+cursor.getString(cursor.getColumnIndex(NAME_PRODUIT)));
			}

		cursor.close();
		// return produit
		return produit;
	}

	/**
	 * Lists product names for one operator id and category. The operator id is pasted into the SQL
	 * as a number, while the category is bound as an argument.
	 */
	public List<String> getAllProduct(int position, String categorie) {
		List<String> Op_list = new ArrayList<String>();
		String selectQuery = " SELECT * FROM " + TABLE_PRODUIT + " WHERE " + ID_OPERATEUR + " = " + position 
				+ " AND " + CATEGORIE_PRODUIT + "=?";

		Log.e(LOG, selectQuery);

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(categorie) });
		if (c.moveToFirst()) {
			do {
				Op_list.add(c.getString(c.getColumnIndex(NAME_PRODUIT)));
					Log.e(LOG, c.getString(c.getColumnIndex(NAME_PRODUIT)));
			} while (c.moveToNext());
		}
		c.close();
		return Op_list;
	}

	/**
	 * Returns every product name in table scan order.
	 */
	public List<String> getAllProductList() {
		List<String> Op_list = new ArrayList<String>();
		String selectQuery = " SELECT * FROM " + TABLE_PRODUIT;

		Log.e(LOG, selectQuery);

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			do {
				Op_list.add(c.getString(c.getColumnIndex(NAME_PRODUIT)));
					Log.e(LOG, c.getString(c.getColumnIndex(NAME_PRODUIT)));
			} while (c.moveToNext());
		}
		c.close();
		return Op_list;
	}

	/*---------------------------------------------- Table Voucher -----------------------------------------------------*/
	public void Add_Voucher(voucher voucher1) {

		// Inserts a voucher into the main table under its own id. A duplicate id is rejected by
		// the primary key, insert's -1 is ignored, and the existing row stays unchanged.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(ID_VOUCHER, voucher1.getID_VOUCHER());
		values.put(CODE_DE_RECHARGE, voucher1.getCODE_DE_RECHARGE());
		values.put(NUMERO_DE_SERIE, voucher1.getNUMERO_DE_SERIE());
		values.put(DATE_DEXPIRATION, voucher1.getDATE_DEXPIRATION());
		values.put(ID_PRODUIT, voucher1.getID_PRODUIT());
		values.put(ID_IMPRESSION, voucher1.getID_IMPRESSION());
		values.put(ID_COMMAND_TPE, voucher1.getID_COMMANDE_TPE());
		values.put(DATE_IMPRESSION_V, voucher1.getDATE_IMPRESSION_V());

		db.insert(TABLE_VOUCHER, null, values);

		Log.e(LOG, "Adding voucher helper db");
	}
	/**
	 * Adds a voucher to the telecollect table. There id_voucher is not a key, so the same voucher
	 * can be added more than once and gets a new AUTOINCREMENT row id each time.
	 */
	public void Add_Voucher_Telecollect(voucher voucher1) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(ID_VOUCHER, voucher1.getID_VOUCHER());
		values.put(CODE_DE_RECHARGE, voucher1.getCODE_DE_RECHARGE());
		values.put(NUMERO_DE_SERIE, voucher1.getNUMERO_DE_SERIE());
		values.put(DATE_DEXPIRATION, voucher1.getDATE_DEXPIRATION());
		values.put(ID_PRODUIT, voucher1.getID_PRODUIT());
		values.put(ID_IMPRESSION, voucher1.getID_IMPRESSION());
		values.put(ID_COMMAND_TPE, voucher1.getID_COMMANDE_TPE());
		values.put(DATE_IMPRESSION_V, voucher1.getDATE_IMPRESSION_V());

		db.insert(TABLE_VOUCHER_TELECOLLECT, null, values);

		Log.e(LOG, "Adding voucher helper db");
	}

	/**
	 * Works like Add_Voucher_Telecollect, but writes into the replicat table.
	 */
	public void Add_Voucher_replicat(voucher voucher1) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(ID_VOUCHER, voucher1.getID_VOUCHER());
		values.put(CODE_DE_RECHARGE, voucher1.getCODE_DE_RECHARGE());
		values.put(NUMERO_DE_SERIE, voucher1.getNUMERO_DE_SERIE());
		values.put(DATE_DEXPIRATION, voucher1.getDATE_DEXPIRATION());
		values.put(ID_PRODUIT, voucher1.getID_PRODUIT());
		values.put(ID_IMPRESSION, voucher1.getID_IMPRESSION());
		values.put(ID_COMMAND_TPE, voucher1.getID_COMMANDE_TPE());
		values.put(DATE_IMPRESSION_V, voucher1.getDATE_IMPRESSION_V());

		db.insert(TABLE_VOUCHER_REPLICAT, null, values);

		Log.e(LOG, "Adding voucher Replicat helper db");
	}
	/**
	 * Removes the main-table voucher with that id; only the id selects the row.
	 */
	public void Delete_voucher(voucher voucher1) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ID_VOUCHER, voucher1.getID_VOUCHER());
		values.put(CODE_DE_RECHARGE, voucher1.getCODE_DE_RECHARGE());
		values.put(NUMERO_DE_SERIE,voucher1.getNUMERO_DE_SERIE());
		values.put(DATE_DEXPIRATION,voucher1.getDATE_DEXPIRATION());
		values.put(ID_PRODUIT,voucher1.getID_PRODUIT());
		values.put(ID_IMPRESSION, voucher1.getID_IMPRESSION());
		values.put(ID_COMMAND_TPE, voucher1.getID_COMMANDE_TPE());
		values.put(DATE_IMPRESSION_V, voucher1.getDATE_IMPRESSION_V());
		db.delete(TABLE_VOUCHER, ID_VOUCHER + " = ?",
				new String[] { String.valueOf(voucher1.getID_VOUCHER()) });
		db.close();
	}

	/**
	 * Deletes every telecollect row that carries this voucher id, which may be several rows
	 * because the id is not unique there. The int id is written into the SQL text as a number.
	 */
	public void Delete_voucher_telecollect(voucher voucher1) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from " + TABLE_VOUCHER_TELECOLLECT +" where " + ID_VOUCHER + " = "+ voucher1.getID_VOUCHER());
		db.close();
	}

	/**
	 * Empties the telecollect voucher table. Its AUTOINCREMENT counter keeps counting from the
	 * last value it reached.
	 */
	public void Delete_All_voucher_telecollect() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from " + TABLE_VOUCHER_TELECOLLECT);
		db.close();
	}

	/**
	 * Empties the replicat table; as with the telecollect table, the AUTOINCREMENT counter is not
	 * reset.
	 */
	public void Delete_All_voucher_replicat() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from " + TABLE_VOUCHER_REPLICAT);
		db.close();
	}

	/**
	 * Deletes every replicat row with the voucher's id; only the id takes part in the match.
	 */
	public void Delete_voucher_replicat(voucher voucher1) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ID_VOUCHER, voucher1.getID_VOUCHER());
		values.put(CODE_DE_RECHARGE, voucher1.getCODE_DE_RECHARGE());
		values.put(NUMERO_DE_SERIE,voucher1.getNUMERO_DE_SERIE());
		values.put(DATE_DEXPIRATION,voucher1.getDATE_DEXPIRATION());
		values.put(ID_PRODUIT,voucher1.getID_PRODUIT());
		values.put(ID_IMPRESSION, voucher1.getID_IMPRESSION());
		values.put(ID_COMMAND_TPE, voucher1.getID_COMMANDE_TPE());
		values.put(DATE_IMPRESSION_V, voucher1.getDATE_IMPRESSION_V());
		db.delete(TABLE_VOUCHER_REPLICAT, ID_VOUCHER + " = ?",
				new String[] { String.valueOf(voucher1.getID_VOUCHER()) });
		db.close();
	}

	/**
	 * Changes only the print-related fields (impression id, command id and print date) of the
	 * voucher with that id. Code, serial and expiry stay as they are. Returns the number of rows
	 * changed.
	 */
	public int update_Voucher(voucher voucher1) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ID_IMPRESSION, voucher1.getID_IMPRESSION());
		values.put(ID_COMMAND_TPE, voucher1.getID_COMMANDE_TPE());
		values.put(DATE_IMPRESSION_V, voucher1.getDATE_IMPRESSION_V());
		Log.e(LOG,"######################### Update Voucher ###############################  : "+ voucher1.getID_VOUCHER());

		// updating row
		return db.update(TABLE_VOUCHER, values, ID_VOUCHER + " = ?",
				new String[] { String.valueOf(voucher1.getID_VOUCHER()) });
	}
	/**
	 * The row is chosen by its voucher id, as the telecollect lists give it. Only the print fields change.
	 */
	public int update_Voucher_telecollect(voucher voucher1) {
		// Every telecollect row holding that voucher id receives the new values, and the return
		// value counts those rows.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ID_IMPRESSION, voucher1.getID_IMPRESSION());
		values.put(ID_COMMAND_TPE, voucher1.getID_COMMANDE_TPE());
		values.put(DATE_IMPRESSION_V, voucher1.getDATE_IMPRESSION_V());
		Log.e(LOG,"######################### Update Voucher ###############################  : "+ voucher1.getID_VOUCHER());

		// updating row
		return db.update(TABLE_VOUCHER_TELECOLLECT, values, ID_VOUCHER + " = ?",
				new String[] { String.valueOf(voucher1.getID_VOUCHER()) });
	}

	/**
	 * Builds the voucher from columns by position. Columns 4 to 6 go through Integer.parseInt, so
	 * a NULL product, impression or command id throws, and so does an id with no row.
	 */
	public voucher get_Voucher(int id_Voucher) {

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_VOUCHER, new String[]{ID_VOUCHER,
						CODE_DE_RECHARGE, NUMERO_DE_SERIE, DATE_DEXPIRATION,
						ID_PRODUIT, ID_IMPRESSION, ID_COMMAND_TPE, DATE_IMPRESSION_V},
				ID_VOUCHER + "=?",
				new String[] { String.valueOf(id_Voucher) }, null,
				null, null, null);
		if (cursor != null)
			cursor.moveToFirst();

		voucher vcher = new voucher(
				Integer.parseInt(cursor.getString(0)),
				cursor.getString(1),
				cursor.getString(2),
				cursor.getString(3),
				Integer.parseInt(cursor.getString(4)),
				Integer.parseInt(cursor.getString(5)),
				Integer.parseInt(cursor.getString(6)),
				cursor.getString(7));

		cursor.close();
		// return voucher
		return vcher;
	}
	/**
	 * Reads the first telecollect row for the voucher id. It uses the same positional layout as
	 * get_Voucher and fails in the same cases.
	 */
	public voucher get_Voucher_telecollect(int id_Voucher) {

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_VOUCHER_TELECOLLECT, new String[]{ID_VOUCHER,
						CODE_DE_RECHARGE, NUMERO_DE_SERIE, DATE_DEXPIRATION,
						ID_PRODUIT, ID_IMPRESSION, ID_COMMAND_TPE, DATE_IMPRESSION_V},
				ID_VOUCHER + "=?",
				new String[] { String.valueOf(id_Voucher) }, null,
				null, null, null);
		if (cursor != null)
			cursor.moveToFirst();

		voucher vcher = new voucher(
				Integer.parseInt(cursor.getString(0)),
				cursor.getString(1),
				cursor.getString(2),
				cursor.getString(3),
				Integer.parseInt(cursor.getString(4)),
				Integer.parseInt(cursor.getString(5)),
				Integer.parseInt(cursor.getString(6)),
				cursor.getString(7));

		cursor.close();
		// return voucher
		return vcher;
	}

	/**
	 * Returns every telecollect voucher. SELECT * puts the table's own key at position 0, so the
	 * reads start at position 1: index 1 is id_voucher and index 8 is the print date.
	 */
	public List<voucher> Get_All_Voucher_Telecollect() {
		List<voucher> list_v_t = new ArrayList<voucher>();
		String selectQuery = "SELECT  * FROM " + TABLE_VOUCHER_TELECOLLECT;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {

				voucher v = new voucher(
						Integer.parseInt(cursor.getString(1)),
						cursor.getString(2),
						cursor.getString(3),
						cursor.getString(4),
						Integer.parseInt(cursor.getString(5)),
						Integer.parseInt(cursor.getString(6)),
						Integer.parseInt(cursor.getString(7)),
						cursor.getString(8));

				list_v_t.add(v);

			} while (cursor.moveToNext());
		}
		Log.e(LOG,
				"######################### Get ALL Stock Tpe ############################### Size : " + list_v_t.size());
		cursor.close();
		return list_v_t;
	}

	/**
	 * Returns the main-table vouchers tagged with the given impression id. Columns are read by
	 * name, so their order in the table does not matter.
	 */
	public List<voucher> Get_Voucher_list__By_ID_Impression(int id_imp) {
		List<voucher> lis_voucher = new ArrayList<voucher>();

		String selectQuery = "SELECT  * FROM " + TABLE_VOUCHER
				+ " WHERE " + ID_IMPRESSION + " = " + id_imp;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (c.moveToFirst()) {
			do {
				voucher vch = new voucher(
						c.getInt(c.getColumnIndex(ID_VOUCHER)),
						c.getString(c.getColumnIndex(CODE_DE_RECHARGE)),
						c.getString(c.getColumnIndex(NUMERO_DE_SERIE)),
						c.getString(c.getColumnIndex(DATE_DEXPIRATION)),
						c.getInt(c.getColumnIndex(ID_PRODUIT)),
						c.getInt(c.getColumnIndex(ID_IMPRESSION)),
						c.getInt(c.getColumnIndex(ID_COMMAND_TPE)),
						c.getString(c.getColumnIndex(DATE_IMPRESSION_V)));
				lis_voucher.add(vch);
			} while (c.moveToNext());
		}
		c.close();
		return lis_voucher;
	}

	/**
	 * Same as Get_Voucher_list__By_ID_Impression, but reads from the telecollect table; the
	 * table's own key is not part of the result.
	 */
	public List<voucher> Get_Voucher_telecollect_list__By_ID_Impression(int id_imp) {
		List<voucher> lis_voucher = new ArrayList<voucher>();

		String selectQuery = "SELECT  * FROM " + TABLE_VOUCHER_TELECOLLECT
				+ " WHERE " + ID_IMPRESSION + " = " + id_imp;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (c.moveToFirst()) {
			do {
				voucher vch = new voucher(
						c.getInt(c.getColumnIndex(ID_VOUCHER)),
						c.getString(c.getColumnIndex(CODE_DE_RECHARGE)),
						c.getString(c.getColumnIndex(NUMERO_DE_SERIE)),
						c.getString(c.getColumnIndex(DATE_DEXPIRATION)),
						c.getInt(c.getColumnIndex(ID_PRODUIT)),
						c.getInt(c.getColumnIndex(ID_IMPRESSION)),
						c.getInt(c.getColumnIndex(ID_COMMAND_TPE)),
						c.getString(c.getColumnIndex(DATE_IMPRESSION_V)));
				lis_voucher.add(vch);
			} while (c.moveToNext());
		}
		c.close();
		return lis_voucher;
	}

	/**
	 * Returns every replicat voucher, read by column name; the impression id plays no part, and
	 * the replicat key is not copied into the result.
	 */
	public List<voucher> Get_Voucher_replicat_list__By_ID_Impression() {
		List<voucher> lis_voucher = new ArrayList<voucher>();

		String selectQuery = "SELECT  * FROM " + TABLE_VOUCHER_REPLICAT;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (c.moveToFirst()) {
			do {
				voucher vch = new voucher(
						c.getInt(c.getColumnIndex(ID_VOUCHER)),
						c.getString(c.getColumnIndex(CODE_DE_RECHARGE)),
						c.getString(c.getColumnIndex(NUMERO_DE_SERIE)),
						c.getString(c.getColumnIndex(DATE_DEXPIRATION)),
						c.getInt(c.getColumnIndex(ID_PRODUIT)),
						c.getInt(c.getColumnIndex(ID_IMPRESSION)),
						c.getInt(c.getColumnIndex(ID_COMMAND_TPE)),
						c.getString(c.getColumnIndex(DATE_IMPRESSION_V)));
				lis_voucher.add(vch);
			} while (c.moveToNext());
		}
		c.close();
		return lis_voucher;
	}

	/**
	 * Returns a list with at most one replicat voucher. There is no ORDER BY, so which row comes
	 * first depends on SQLite's scan order.
	 */
	public List<voucher> Get_First_Voucher_replicat() {
		List<voucher> lis_voucher = new ArrayList<voucher>();

		String selectQuery = "SELECT  * FROM " + TABLE_VOUCHER_REPLICAT + " LIMIT 1";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (c.moveToFirst()) {
			do {
				voucher vch = new voucher(
						c.getInt(c.getColumnIndex(ID_VOUCHER)),
						c.getString(c.getColumnIndex(CODE_DE_RECHARGE)),
						c.getString(c.getColumnIndex(NUMERO_DE_SERIE)),
						c.getString(c.getColumnIndex(DATE_DEXPIRATION)),
						c.getInt(c.getColumnIndex(ID_PRODUIT)),
						c.getInt(c.getColumnIndex(ID_IMPRESSION)),
						c.getInt(c.getColumnIndex(ID_COMMAND_TPE)),
						c.getString(c.getColumnIndex(DATE_IMPRESSION_V)));
				lis_voucher.add(vch);
			} while (c.moveToNext());
		}
		c.close();
		return lis_voucher;
	}

	/**
	 * Returns all main-table vouchers of the product whose impression id is -1; a caller that
	 * wants a count takes the list size.
	 */
	public List<voucher> Get_nbr_All_Voucher_note_printed(int id_prod) {
		List<voucher> lis_voucher = new ArrayList<voucher>();

		String selectQuery = "SELECT  * FROM " + TABLE_VOUCHER + " WHERE " + ID_PRODUIT + " = " + id_prod
				+ " AND " + ID_IMPRESSION + " = -1";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (c.moveToFirst()) {
			do {
				voucher vch = new voucher(
						c.getInt(c.getColumnIndex(ID_VOUCHER)),
						c.getString(c.getColumnIndex(CODE_DE_RECHARGE)),
						c.getString(c.getColumnIndex(NUMERO_DE_SERIE)),
						c.getString(c.getColumnIndex(DATE_DEXPIRATION)),
						c.getInt(c.getColumnIndex(ID_PRODUIT)),
						c.getInt(c.getColumnIndex(ID_IMPRESSION)),
						c.getInt(c.getColumnIndex(ID_COMMAND_TPE)),
						c.getString(c.getColumnIndex(DATE_IMPRESSION_V)));
				lis_voucher.add(vch);
			} while (c.moveToNext());
		}
		Log.e(LOG, "############## DatabaseHelper Get All list voucher to printed #############");
		c.close();
		return lis_voucher;
	}

	/**
	 * Same filter as Get_nbr_All_Voucher_note_printed, applied to the telecollect table.
	 */
	public List<voucher> Get_nbr_All_Voucher_telecollect_note_printed(int id_prod) {
		List<voucher> lis_voucher = new ArrayList<voucher>();

		String selectQuery = "SELECT  * FROM " + TABLE_VOUCHER_TELECOLLECT + " WHERE " + ID_PRODUIT + " = " + id_prod
				+ " AND " + ID_IMPRESSION + " = -1";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (c.moveToFirst()) {
			do {
				voucher vch = new voucher(
						c.getInt(c.getColumnIndex(ID_VOUCHER)),
						c.getString(c.getColumnIndex(CODE_DE_RECHARGE)),
						c.getString(c.getColumnIndex(NUMERO_DE_SERIE)),
						c.getString(c.getColumnIndex(DATE_DEXPIRATION)),
						c.getInt(c.getColumnIndex(ID_PRODUIT)),
						c.getInt(c.getColumnIndex(ID_IMPRESSION)),
						c.getInt(c.getColumnIndex(ID_COMMAND_TPE)),
						c.getString(c.getColumnIndex(DATE_IMPRESSION_V)));
				lis_voucher.add(vch);
			} while (c.moveToNext());
		}
		Log.e(LOG, "############## DatabaseHelper Get All list voucher to printed #############");
		c.close();
		return lis_voucher;
	}

	/**
	 * Same filter with LIMIT nbr: nbr 5 gives at most five rows, nbr 0 gives an empty list, and a
	 * negative nbr gives all rows, because SQLite treats a negative LIMIT as no limit.
	 */
	public List<voucher> Get_x_Voucher_note_printed(int id_prod,int nbr) {
		List<voucher> lis_voucher = new ArrayList<voucher>();

		String selectQuery = "SELECT  * FROM " + TABLE_VOUCHER + " WHERE " + ID_PRODUIT + " = " + id_prod
				+ " AND " + ID_IMPRESSION + " = -1 LIMIT " +  nbr;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (c.moveToFirst()) {
			do {
				voucher vch = new voucher(
						c.getInt(c.getColumnIndex(ID_VOUCHER)),
						c.getString(c.getColumnIndex(CODE_DE_RECHARGE)),
						c.getString(c.getColumnIndex(NUMERO_DE_SERIE)),
						c.getString(c.getColumnIndex(DATE_DEXPIRATION)),
						c.getInt(c.getColumnIndex(ID_PRODUIT)),
						c.getInt(c.getColumnIndex(ID_IMPRESSION)),
						c.getInt(c.getColumnIndex(ID_COMMAND_TPE)),
						c.getString(c.getColumnIndex(DATE_IMPRESSION_V)));
				lis_voucher.add(vch);
			} while (c.moveToNext());
		}
		Log.e(LOG, "############## DatabaseHelper Get x list voucher to printe with limit  #############");

		c.close();
		return lis_voucher;
	}

	/**
	 * Same limited query as Get_x_Voucher_note_printed, run on the telecollect table.
	 */
	public List<voucher> Get_x_Voucher_telecollect_note_printed(int id_prod,int nbr) {
		List<voucher> lis_voucher = new ArrayList<voucher>();

		String selectQuery = "SELECT  * FROM " + TABLE_VOUCHER_TELECOLLECT + " WHERE " + ID_PRODUIT + " = " + id_prod
				+ " AND " + ID_IMPRESSION + " = -1 LIMIT " +  nbr;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (c.moveToFirst()) {
			do {
				voucher vch = new voucher(
						c.getInt(c.getColumnIndex(ID_VOUCHER)),
						c.getString(c.getColumnIndex(CODE_DE_RECHARGE)),
						c.getString(c.getColumnIndex(NUMERO_DE_SERIE)),
						c.getString(c.getColumnIndex(DATE_DEXPIRATION)),
						c.getInt(c.getColumnIndex(ID_PRODUIT)),
						c.getInt(c.getColumnIndex(ID_IMPRESSION)),
						c.getInt(c.getColumnIndex(ID_COMMAND_TPE)),
						c.getString(c.getColumnIndex(DATE_IMPRESSION_V)));
				lis_voucher.add(vch);
			} while (c.moveToNext());
		}
		Log.e(LOG, "############## DatabaseHelper Get x list voucher to printe with limit  #############");

		c.close();
		return lis_voucher;
	}

	/**
	 * Returns every main-table voucher whose impression id is -1, across all products; the list
	 * size is the count.
	 */
	public List<voucher> Get_All_voucher_note_printed_count() {
		List<voucher> lis_voucher = new ArrayList<voucher>();

		String selectQuery = "SELECT  * FROM " + TABLE_VOUCHER + " WHERE " + ID_IMPRESSION + " = -1";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (c.moveToFirst()) {
			do {
				voucher vch = new voucher(
						c.getInt(c.getColumnIndex(ID_VOUCHER)),
						c.getString(c.getColumnIndex(CODE_DE_RECHARGE)),
						c.getString(c.getColumnIndex(NUMERO_DE_SERIE)),
						c.getString(c.getColumnIndex(DATE_DEXPIRATION)),
						c.getInt(c.getColumnIndex(ID_PRODUIT)),
						c.getInt(c.getColumnIndex(ID_IMPRESSION)),
						c.getInt(c.getColumnIndex(ID_COMMAND_TPE)),
						c.getString(c.getColumnIndex(DATE_IMPRESSION_V)));
				lis_voucher.add(vch);
			} while (c.moveToNext());
		}
		Log.e(LOG, "############## DatabaseHelper Get Count voucher note printed #############");

		c.close();
		return lis_voucher;
	}

	/*---------------------------------------------- Table STOCK_TPE -----------------------------------------------------*/
	public void Add_STOCK_TPE(stock_tpe Stock_tpe) {

		// Inserts a stock row and lets AUTOINCREMENT choose its id. It does not look for an
		// existing row of the same product, so calling it twice gives that product two rows.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(ID_PRODUIT, Stock_tpe.getID_PRODUIT());
		values.put(STOCK_AMOUNT, Stock_tpe.getSTOCK_AMOUNT());

		db.insert(TABLE_STOCK_TPE, null, values);
		Log.e(LOG,
				"######################### Add Stock TPE ###############################");

	}

	/**
	 * Returns the first stock row for the product. When there is none, the cursor reads throw,
	 * whereas getStockByIDProduct returns null in that case.
	 */
	public stock_tpe Get_Stock_tpe_By_ID_prod(int id_prod) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_STOCK_TPE,
				new String[] { ID_STOCK_TPE, ID_PRODUIT, STOCK_AMOUNT },
				ID_PRODUIT + "=?",
				new String[] { String.valueOf(id_prod) }, null,
				null, null, null);
		if (cursor != null)
			cursor.moveToFirst();

		stock_tpe st = new stock_tpe(Integer.parseInt(cursor
				.getString(0)),
				Integer.parseInt(cursor.getString(1)),
				Integer.parseInt(cursor.getString(2)));

		Log.e(LOG,
				"######################### Get by Id_produit Stock Tpe ###############################"
						+ st.getSTOCK_AMOUNT());
		cursor.close();
		return st;
	}

	/**
	 * Returns all stock rows, each parsed from positions 0 to 2: stock id, product id and
	 * quantity.
	 */
	public List<stock_tpe> Get_all_Stock_tpe() {
		List<stock_tpe> lis_Stock = new ArrayList<stock_tpe>();
		String selectQuery = "SELECT  * FROM " + TABLE_STOCK_TPE;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {

				stock_tpe st = new stock_tpe(
						Integer.parseInt(cursor.getString(0)),
						Integer.parseInt(cursor.getString(1)),
						Integer.parseInt(cursor.getString(2)));

				lis_Stock.add(st);
			} while (cursor.moveToNext());
		}
		Log.e(LOG,
				"######################### Get ALL Stock Tpe ############################### Size : "
						+ lis_Stock.size());
		cursor.close();
		return lis_Stock;
	}

	/**
	 * Returns only stock rows whose quantity is above zero, leaving out zero and negative
	 * quantities.
	 */
	public List<stock_tpe> Get_Stock_tpe_reste() {
		List<stock_tpe> lis_Stock = new ArrayList<stock_tpe>();
		String selectQuery = "SELECT  * FROM " + TABLE_STOCK_TPE + " WHERE " + STOCK_AMOUNT + " > 0 " 
						+ "" ;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {

				stock_tpe st = new stock_tpe(
						Integer.parseInt(cursor.getString(0)),
						Integer.parseInt(cursor.getString(1)),
						Integer.parseInt(cursor.getString(2)));

				lis_Stock.add(st);
			} while (cursor.moveToNext());
		}
		Log.e(LOG,
				"######################### Get ALL Stock Tpe ############################### Size : "
						+ lis_Stock.size());
		cursor.close();
		return lis_Stock;
	}

	/**
	 * Sets the quantity on every stock row of the product, matched by product id rather than stock
	 * id, and returns how many rows changed.
	 */
	public int update_Stock_TPE(stock_tpe Stock_tpe) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(STOCK_AMOUNT, Stock_tpe.getSTOCK_AMOUNT());

		// updating row
		return db.update(TABLE_STOCK_TPE, values, ID_PRODUIT + " = ?",
				new String[] { String.valueOf(Stock_tpe.getID_PRODUIT()) });
	}

	/**
	 * Counts product rows; 0 means the product table is empty.
	 */
	public int There_is_produit() {

		String countQuery = "SELECT  * FROM  " + TABLE_PRODUIT;
		int k = 0;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);

		k = cursor.getCount();
		cursor.close();

		return k;
	}

	/*---------------------------------------------- Table IMPRESSION -----------------------------------------------------*/

	public long ADD_impression(impression imp) {

		// Inserts a print batch and returns the new AUTOINCREMENT id, or -1 when SQLite rejects
		// the row.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(NB_VOUCHER, imp.getNB_VOUCHER());
		values.put(NB_VOUCHER_INIT, imp.getNB_VOUCHER_INIT());
		values.put(ID_PRODUIT, imp.getID_produit());
		values.put(DATE_IMP, imp.getDATE_IMP());
		values.put(ID_VOUCHER_DEBUT, imp.getID_VOUCHER_DEBUT());
		values.put(ID_VOUCHER_FIN, imp.getID_VOUCHER_FIN());
		values.put(STATUT_IMP, imp.getSTATUT_IMP());
		// insert row
		long id = db.insert(TABLE_IMPRESSION, null, values);
		Log.e(LOG,
				"@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@  ADD IMPRESSION ###############################");

		return id;
	}

	/**
	 * Rewrites every column of the batch whose id equals the id argument; the row is chosen by
	 * that argument alone.
	 */
	public int update_impression(impression imp,Integer id) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(NB_VOUCHER, imp.getNB_VOUCHER());
		values.put(NB_VOUCHER_INIT, imp.getNB_VOUCHER_INIT());
		values.put(ID_PRODUIT, imp.getID_produit());
		values.put(DATE_IMP, imp.getDATE_IMP());
		values.put(ID_VOUCHER_DEBUT, imp.getID_VOUCHER_DEBUT());
		values.put(ID_VOUCHER_FIN, imp.getID_VOUCHER_FIN());
		values.put(STATUT_IMP, imp.getSTATUT_IMP());
		// Update row
		Log.e(LOG,
				"@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@  Update impression ###############################" + imp.getNB_VOUCHER());
		return db.update(TABLE_IMPRESSION, values, ID_IMPRESSION + " = ?",
				new String[] { String.valueOf(id) });

	}


	/**
	 * Loads a batch by id. The impression constructor takes the columns in the order 0, 1, 3, 4,
	 * 5, 6, 7, 2, so nb_voucher_init from position 2 goes last. The status at position 7 is parsed
	 * as an int and must be digit text, and an unknown id throws.
	 */
	public impression Get_impression(int id_imp) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_IMPRESSION, new String[] {
						ID_IMPRESSION, NB_VOUCHER, NB_VOUCHER_INIT,
						ID_PRODUIT, DATE_IMP, ID_VOUCHER_DEBUT,
						ID_VOUCHER_FIN, STATUT_IMP },
				ID_IMPRESSION + "=?",
				new String[] { String.valueOf(id_imp) }, null,
				null, null, null);
		if (cursor != null)
			cursor.moveToFirst();

		impression impr = new impression(Integer.parseInt(cursor.getString(0)),
				Integer.parseInt(cursor.getString(1)),
				Integer.parseInt(cursor.getString(3)),
				cursor.getString(4),
				Integer.parseInt(cursor.getString(5)),
				Integer.parseInt(cursor.getString(6)),
				Integer.parseInt(cursor.getString(7)),
				Integer.parseInt(cursor.getString(2)));

		Log.e(LOG,
				"@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@  ADD IMPRESSION ###############################" + Integer.parseInt(cursor.getString(0)));
		cursor.close();
		return impr;
	}

	/**
	 * Lists batches whose id_voucher_fin is not 10 and whose nb_voucher is not 0;
	 * getAllImpressionsForDuplicata takes the rows where id_voucher_fin equals 10. A NULL
	 * id_voucher_fin fails both tests, so such a batch appears in neither list.
	 */
	public List<impression> getAllImpressionsForHistory() {
		List<impression> cmd_list = new ArrayList<impression>();
		String selectQuery = "SELECT  * FROM " + TABLE_IMPRESSION + " WHERE " + ID_VOUCHER_FIN + " <> " + 10
				+ " AND " + NB_VOUCHER + " <> 0" ;

		Log.e(LOG, selectQuery);

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			do {
				impression impr = new impression(Integer.parseInt(c.getString(0)),
						Integer.parseInt(c.getString(1)),
						Integer.parseInt(c.getString(3)),
						c.getString(4),
						Integer.parseInt(c.getString(5)),
						Integer.parseInt(c.getString(6)),
						Integer.parseInt(c.getString(7)),
						Integer.parseInt(c.getString(2)));

				cmd_list.add(impr);
			} while (c.moveToNext());
		}
		Log.e(LOG,
				"@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ GET ALL IMPRESSION ###############################");
		c.close();
		return cmd_list;
	}

	/**
	 * Counterpart of getAllImpressionsForHistory, selecting id_voucher_fin = 10 with the same
	 * nb_voucher <> 0 filter and the same positional layout.
	 */
	public List<impression> getAllImpressionsForDuplicata() {
		List<impression> cmd_list = new ArrayList<impression>();
		String selectQuery = "SELECT  * FROM " + TABLE_IMPRESSION + " WHERE " + ID_VOUCHER_FIN + " = " + 10
				+ " AND " + NB_VOUCHER + " <> 0" ;

		Log.e(LOG, selectQuery);

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			do {
				impression impr = new impression(Integer.parseInt(c.getString(0)),
						Integer.parseInt(c.getString(1)),
						Integer.parseInt(c.getString(3)),
						c.getString(4),
						Integer.parseInt(c.getString(5)),
						Integer.parseInt(c.getString(6)),
						Integer.parseInt(c.getString(7)),
						Integer.parseInt(c.getString(2)));

				cmd_list.add(impr);
			} while (c.moveToNext());
		}
		Log.e(LOG,
				"@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ GET ALL IMPRESSION ###############################");
		c.close();
		return cmd_list;
	}

	/*----------------------------------------------Table IMPRESSION_TELECOLLECTE -----------------------------------------------------*/
	public void Add_Impression_telecollecte(impression_telecollecte imp_tel) {

		// Records a batch id together with its status; the row id comes from AUTOINCREMENT.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put(ID_IMPRESSION, imp_tel.getID_IMPRESSION());
		values.put(STATUT, imp_tel.getSTATUT_IMP());

		db.insert(TABLE_IMPRESSION_TELECOLLECT, null, values);
		Log.e(LOG,
				"@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ ADD IMPRESSION_ TELECOLLECTE ###############################");

	}
	/**
	 * Deletes the single row whose id_imp_tele equals the object's; the other fields select
	 * nothing.
	 */
	public void Delete_Impression_telecollecte(impression_telecollecte imp_tel){
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(ID_IMP_TELE, imp_tel.getID_IMP_TELE());
		values.put(ID_IMPRESSION, imp_tel.getID_IMPRESSION());
		values.put(STATUT, imp_tel.getSTATUT_IMP());


		db.delete(TABLE_IMPRESSION_TELECOLLECT, ID_IMP_TELE + " = ?",
				new String[] { String.valueOf(imp_tel.getID_IMP_TELE()) });
		db.close();
	}

	/**
	 * Rewrites status and batch id on every row with that batch id, matched by id_impression
	 * rather than id_imp_tele, and returns the count.
	 */
	public int update_Impression_telecollecte(impression_telecollecte imp_tel) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ID_IMPRESSION, imp_tel.getID_IMPRESSION());
		values.put(STATUT, imp_tel.getSTATUT_IMP());

		// updating row
		return db.update(TABLE_IMPRESSION_TELECOLLECT, values, ID_IMPRESSION + " = ?",
				new String[] { String.valueOf(imp_tel.getID_IMPRESSION()) });
	}

	/**
	 * Returns rows whose status equals 'Not_ok' exactly. SQLite's = uses binary comparison here,
	 * so 'not_ok' or 'NOT_OK' are not returned.
	 */
	public List<impression_telecollecte> get_Imp_tellecolecte_list() {
		List<impression_telecollecte> lis_imp_tel = new ArrayList<impression_telecollecte>();

		String selectQuery = "SELECT  * FROM " + TABLE_IMPRESSION_TELECOLLECT
				+ " WHERE " + STATUT+ " = 'Not_ok' " ;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (c.moveToFirst()) {
			do {
				impression_telecollecte vch = new impression_telecollecte(
						c.getInt(c.getColumnIndex(ID_IMP_TELE)),
						c.getInt(c.getColumnIndex(ID_IMPRESSION)),
						c.getString(c.getColumnIndex(STATUT)));

				lis_imp_tel.add(vch);
			} while (c.moveToNext());
		}
		Log.e(LOG,
				"@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ " + selectQuery);
		Log.e(LOG,
				"@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ Get list IMPRESSION_ TELECOLLECTE non tellecollecte ############################### "
						+ lis_imp_tel.size());
		c.close();
		return lis_imp_tel;

	}

	/*----------------------------------------------Table SESSION -----------------------------------------------------*/
	public void ADD_session(session session1) {
		// Inserts a session with its user and start and end dates. The session id is assigned by
		// AUTOINCREMENT and is not returned.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(ID_USER, session1.getID_USER());
		values.put(DATE_DEBUT, session1.getDATE_DEBUT());
		values.put(DATE_FIN, session1.getDATE_FIN());
		Log.e(LOG,
				"#################################### ADD New SESSION #########################");
		db.insert(TABLE_SESSION, null, values);

	}
	/**
	 * Deletes the session whose id equals the object's id.
	 */
	public void Delete_session(session session1) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ID_SESSION, session1.getID_SESSION());
		values.put(ID_USER, session1.getID_USER());
		values.put(DATE_DEBUT, session1.getDATE_DEBUT());
		values.put(DATE_FIN, session1.getDATE_FIN());

		db.delete(TABLE_SESSION, ID_SESSION + " = ?",
				new String[] { String.valueOf(session1.getID_SESSION()) });
		db.close();
	}
	/**
	 * Rewrites the session row matching the object's id and returns the number of rows changed.
	 */
	public int Update_session(session session1) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ID_SESSION, session1.getID_SESSION());
		values.put(ID_USER, session1.getID_USER());
		values.put(DATE_DEBUT, session1.getDATE_DEBUT());
		values.put(DATE_FIN, session1.getDATE_FIN());

		// updating row
		return db.update(TABLE_SESSION, values, ID_SESSION + " = ?",
				new String[] { String.valueOf(session1.getID_SESSION()) });
	}

	/**
	 * Loads a session by id. The log call already parses column 1, so an unknown id or a NULL user
	 * id throws before the object is built.
	 */
	public session get_Session(int id_session) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_SESSION, new String[] {
						ID_SESSION, ID_USER, DATE_DEBUT,
						DATE_FIN },
				ID_SESSION + "=?",
				new String[] { String.valueOf(id_session) }, null,
				null, null, null);
		if (cursor != null)
			cursor.moveToFirst();
		Log.e(LOG,
				"################# GET SESSION ##################"
						+ cursor.getString(0) + "  /" + "ID_user: "
						+ Integer.parseInt(cursor.getString(1)) + " /  "
						+ "Date debut fin" + cursor.getString(2) + "/ "
						+ cursor.getString(3));

		session ses = new session(Integer.parseInt(cursor.getString(0)),
				Integer.parseInt(cursor.getString(1)),
				cursor.getString(2),
				cursor.getString(3));

		cursor.close();
		// return session
		return ses;
	}

	/*---------------------------------------------- Table COMMANDE_TPE -----------------------------------------------------*/
	public long ADD_Comande_tpe(command_tpe cmd_tpe) {

		// Inserts a command with product, quantity, date, status and block count, and returns the
		// new AUTOINCREMENT id or -1.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(ID_PRODUIT, cmd_tpe.getID_produit());
		values.put(QUANTITE, cmd_tpe.getQUANTITE());
		values.put(DATE_CMD, cmd_tpe.getDATE_CMD());
		values.put(STATUT_CMD, cmd_tpe.getSTATUT_CMD());
		values.put(NBR_BLOCK, cmd_tpe.getNBR_BLOCK());

		long id = db.insert(TABLE_COMMAND_TPE, null, values);

		Log.e(LOG, "################# GET One CMD TPE  ##################");
		db.close();
		return id;

	}
	/**
	 * Deletes the command with the object's id. The id is written into the WHERE text as a number
	 * instead of being bound.
	 */
	public void Delete_Comand(command_tpe cmd_tpe){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_COMMAND_TPE ,ID_COMMAND_TPE + "=" + cmd_tpe.getID_COMMAND_TPE()  ,null);
		db.close();
	}
	/**
	 * Returns the commands whose status is 1, with every field read by column name.
	 */
	public List<command_tpe> getAllCommandeTpe() {
		List<command_tpe> cmd_list = new ArrayList<command_tpe>();
		int stat=1;
		String selectQuery = "SELECT  * FROM " + TABLE_COMMAND_TPE
				+ " WHERE " + STATUT_CMD + " = " + stat+ " ";

		Log.e(LOG, selectQuery);

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			do {

				command_tpe cmd = new command_tpe();
				cmd.setID_COMMAND_TPE(c.getInt(c.getColumnIndex(ID_COMMAND_TPE)));
				cmd.setID_produit(c.getInt(c.getColumnIndex(ID_PRODUIT)));
				cmd.setQUANTITE(c.getInt(c.getColumnIndex(QUANTITE)));
				cmd.setDATE_CMD(c.getString(c.getColumnIndex(DATE_CMD)));
				cmd.setSTATUT_CMD(c.getInt(c.getColumnIndex(STATUT_CMD)));
				cmd.setNBR_BLOCK(c.getInt(c.getColumnIndex(NBR_BLOCK)));

				cmd_list.add(cmd);
			} while (c.moveToNext());
		}
		Log.e(LOG, "################# GET ALL CMD TPE stat  ################## "+cmd_list.size());
		c.close();
		return cmd_list;
}
	/**
	 * Changes only the status of the command with that id and returns the number of rows changed.
	 */
	public int update_Command_tpe(command_tpe cmd_tpe) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(STATUT_CMD, cmd_tpe.getSTATUT_CMD());
		Log.e(LOG,"######################### Update Statut Commande TPE ############################### ");

		// updating row
		return db.update(TABLE_COMMAND_TPE, values, ID_COMMAND_TPE + " = ?",
				new String[] { String.valueOf(cmd_tpe.getID_COMMAND_TPE()) });
	}

	/**
	 * Returns the commands whose status is 0, built the same way as getAllCommandeTpe.
	 */
	public List<command_tpe> getAllCommandeTpe_non_terminer() {
		List<command_tpe> cmd_list = new ArrayList<command_tpe>();
		int stat=0;
		String selectQuery = "SELECT  * FROM " + TABLE_COMMAND_TPE
				+ " WHERE " + STATUT_CMD + " = " + stat;

		Log.e(LOG, selectQuery);

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			do {

				command_tpe cmd = new command_tpe();
				cmd.setID_COMMAND_TPE(c.getInt(c.getColumnIndex(ID_COMMAND_TPE)));
				cmd.setID_produit(c.getInt(c.getColumnIndex(ID_PRODUIT)));
				cmd.setQUANTITE(c.getInt(c.getColumnIndex(QUANTITE)));
				cmd.setDATE_CMD(c.getString(c.getColumnIndex(DATE_CMD)));
				cmd.setSTATUT_CMD(c.getInt(c.getColumnIndex(STATUT_CMD)));
				cmd.setNBR_BLOCK(c.getInt(c.getColumnIndex(NBR_BLOCK)));

				cmd_list.add(cmd);
			} while (c.moveToNext());
		}
		Log.e(LOG, "################# GET ALL CMD TPE non terminer ################## "+cmd_list.size());


	c.close();
	return cmd_list;
	}

	/**
	 * Loads a command by id. Every numeric column is parsed, so a NULL status or block count
	 * throws, and so does an unknown id.
	 */
	public command_tpe get_Commande_Tpe_ByID(int id_cmd_tpe) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_COMMAND_TPE, new String[] {
						ID_COMMAND_TPE, ID_PRODUIT, QUANTITE,
						DATE_CMD,STATUT_CMD, NBR_BLOCK },
				ID_COMMAND_TPE + "=?",
				new String[] { String.valueOf(id_cmd_tpe) }, null,
				null, null, null);
		if (cursor != null)
			cursor.moveToFirst();
		Log.e(LOG, "################# GET CMD TPE  ##################");
		command_tpe cmd = new command_tpe(Integer.parseInt(cursor.getString(0)),
				Integer.parseInt(cursor.getString(1)),
				Integer.parseInt(cursor.getString(2)),
				cursor.getString(3),
				Integer.parseInt(cursor.getString(4)),
				Integer.parseInt(cursor.getString(5)));

		cursor.close();
		return cmd;
	}

	/*---------------------------------------------- Table TOPUP -----------------------------------------------------*/
	public long addTopup(topUp topup) {

		// Inserts a top-up with product, amount, date, status and phone number, and returns the
		// AUTOINCREMENT id or -1.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(ID_PRODUIT, topup.getIdProduct());
		values.put(TOPUP_AMOUNT, topup.getAmount());
		values.put(TOPUP_DATE, topup.getDateTopup());
		values.put(TOPUP_STATUT, topup.getStatuTopup());
		values.put(TOPUP_PHONE_NUMBER, topup.getPhoneNumber());

		long id = db.insert(TABLE_TOPUP, null, values);

		Log.e(LOG, "################# GET One CMD TPE  ##################");
		db.close();
		return id;

	}

	/**
	 * Deletes the top-up with the object's id, placed into the WHERE text as a number.
	 */
	public void deleteTopup(topUp topup){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_TOPUP ,ID_TOPUP + "=" + topup.getIdTopup()  ,null);
		db.close();
	}

	/**
	 * Returns all top-ups in scan order, since the query has no ORDER BY.
	 */
	public List<topUp> getAllTopup() {
		List<topUp> topup_list = new ArrayList<topUp>();
		String selectQuery = "SELECT  * FROM " + TABLE_TOPUP;

		Log.e(LOG, selectQuery);

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			do {

				topUp topup = new topUp();
				topup.setIdTopup(c.getInt(c.getColumnIndex(ID_TOPUP)));
				topup.setIdProduct(c.getInt(c.getColumnIndex(ID_PRODUIT)));
				topup.setAmount(c.getInt(c.getColumnIndex(TOPUP_AMOUNT)));
				topup.setDateTopup(c.getString(c.getColumnIndex(TOPUP_DATE)));
				topup.setStatuTopup(c.getString(c.getColumnIndex(TOPUP_STATUT)));
				topup.setPhoneNumber(c.getString(c.getColumnIndex(TOPUP_PHONE_NUMBER)));

				topup_list.add(topup);
			} while (c.moveToNext());
		}
		Log.e(LOG, "################# GET ALL CMD TPE stat  ################## "+topup_list.size());
		c.close();
		return topup_list;
	}

	/**
	 * Returns the newest top-ups first, at most limit of them: limit 10 gives the ten highest ids,
	 * and a negative limit gives every row.
	 */
	public List<topUp> getLimitTopup(int limit) {
		List<topUp> topup_list = new ArrayList<topUp>();
		String selectQuery = "SELECT  * FROM " + TABLE_TOPUP + " ORDER BY " + ID_TOPUP + " DESC LIMIT " + limit;

		Log.e(LOG, selectQuery);

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			do {

				topUp topup = new topUp();
				topup.setIdTopup(c.getInt(c.getColumnIndex(ID_TOPUP)));
				topup.setIdProduct(c.getInt(c.getColumnIndex(ID_PRODUIT)));
				topup.setAmount(c.getInt(c.getColumnIndex(TOPUP_AMOUNT)));
				topup.setDateTopup(c.getString(c.getColumnIndex(TOPUP_DATE)));
				topup.setStatuTopup(c.getString(c.getColumnIndex(TOPUP_STATUT)));
				topup.setPhoneNumber(c.getString(c.getColumnIndex(TOPUP_PHONE_NUMBER)));

				topup_list.add(topup);
			} while (c.moveToNext());
		}
		Log.e(LOG, "################# GET ALL CMD TPE stat  ################## "+topup_list.size());
		c.close();
		return topup_list;
	}

	/**
	 * Changes the status and date of the top-up with that id and returns the number of rows
	 * changed.
	 */
	public int update_Topup(topUp topup) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(TOPUP_STATUT, topup.getStatuTopup());
		values.put(TOPUP_DATE, topup.getDateTopup());
		Log.e(LOG,"######################### Update Statut Commande TPE ############################### ");

		// updating row
		return db.update(TABLE_TOPUP, values, ID_TOPUP + " = ?",
				new String[]{String.valueOf(topup.getIdTopup())});
	}

	/**
	 * 'Tous' selects every status; any other value is bound as the status to match. Both branches
	 * return the newest rows first, and the limit is pasted into the SQL as a number.
	 */
	public List<topUp> getTopupByStatuWithLimit(String statut, int limit) {
		List<topUp> topup_list = new ArrayList<topUp>();

		String selectQuery;
		String[] selectionArgs = null;

		// equals needs the exact text "Tous", and a null statut throws NullPointerException.
		if (statut.equals("Tous")){
			selectQuery = "SELECT  * FROM " + TABLE_TOPUP + " ORDER BY " + ID_TOPUP + " DESC LIMIT " + limit;
		}else {
			selectQuery = "SELECT  * FROM " + TABLE_TOPUP
					+ " WHERE " + TOPUP_STATUT + " = ? ORDER BY " + ID_TOPUP + " DESC LIMIT " + limit;
			selectionArgs = new String[] { statut };
		}

		Log.e(LOG, selectQuery);

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, selectionArgs);
		if (c.moveToFirst()) {
			do {

				topUp topup = new topUp();
				topup.setIdTopup(c.getInt(c.getColumnIndex(ID_TOPUP)));
				topup.setIdProduct(c.getInt(c.getColumnIndex(ID_PRODUIT)));
				topup.setAmount(c.getInt(c.getColumnIndex(TOPUP_AMOUNT)));
				topup.setDateTopup(c.getString(c.getColumnIndex(TOPUP_DATE)));
				topup.setStatuTopup(c.getString(c.getColumnIndex(TOPUP_STATUT)));
				topup.setPhoneNumber(c.getString(c.getColumnIndex(TOPUP_PHONE_NUMBER)));

				topup_list.add(topup);
			} while (c.moveToNext());
		}
		Log.e(LOG, "################# GET ALL CMD TPE stat  ################## "+topup_list.size());
		c.close();
		return topup_list;
	}

/**
 * Uses the same filter as getTopupByStatuWithLimit, without a limit. In the 'Tous' branch there is
 * no ORDER BY, so rows come back in scan order; a specific status comes back newest first.
 */
public List<topUp> getTopupByStatu(String statut) {
		List<topUp> topup_list = new ArrayList<topUp>();

		String selectQuery ;
		String[] selectionArgs = null;

	if (statut.equals("Tous")) {
		selectQuery = "SELECT  * FROM " + TABLE_TOPUP;
	}else{
		selectQuery = "SELECT  * FROM " + TABLE_TOPUP
		+ " WHERE " + TOPUP_STATUT + " = ? ORDER BY " + ID_TOPUP + " DESC";
		selectionArgs = new String[] { statut };
		}
		Log.e(LOG, selectQuery);

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, selectionArgs);
		if (c.moveToFirst()) {
			do {

				topUp topup = new topUp();
				topup.setIdTopup(c.getInt(c.getColumnIndex(ID_TOPUP)));
				topup.setIdProduct(c.getInt(c.getColumnIndex(ID_PRODUIT)));
				topup.setAmount(c.getInt(c.getColumnIndex(TOPUP_AMOUNT)));
				topup.setDateTopup(c.getString(c.getColumnIndex(TOPUP_DATE)));
				topup.setStatuTopup(c.getString(c.getColumnIndex(TOPUP_STATUT)));
				topup.setPhoneNumber(c.getString(c.getColumnIndex(TOPUP_PHONE_NUMBER)));

				topup_list.add(topup);
			} while (c.moveToNext());
		}
		Log.e(LOG, "################# GET ALL CMD TPE stat  ################## "+topup_list.size());
		c.close();
		return topup_list;
	}

	/**
	 * Reads a top-up by id from columns in CREATE order: id, product, amount, date, status, phone.
	 * rawQuery returns a cursor even when nothing matches, so an unknown id makes the reads throw
	 * rather than leaving up null.
	 */
	public topUp getTopupById(long Top_id) {
		topUp up=null;
		String selectQuery = "SELECT  * FROM " + TABLE_TOPUP + " WHERE "+ID_TOPUP + " = "+Top_id;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor != null) {
			cursor.moveToFirst();
			up=new topUp(Integer.parseInt(cursor.getString(0)),
					Integer.parseInt(cursor.getString(1)),
					Integer.parseInt(cursor.getString(2)),
					cursor.getString(3),
					cursor.getString(4), cursor.getString(5));
		}
		cursor.close();
		return up;
	}

	/*---------------------------------------------- Table AFFECTATION_CMD_TPE -----------------------------------------------------*/
	public void ADD_Affectation_cmd_tpe(affectation_cmd_tpe affect_cmd_tpe) {
		// Inserts an assignment with the caller's id, command and product. SQLite uses a supplied
		// id instead of AUTOINCREMENT, and a repeated id is rejected.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(ID_AFFECT, affect_cmd_tpe.getID_AFFECT());
		values.put(ID_COMMAND_TPE, affect_cmd_tpe.getID_COMMAND_TPE());
		values.put(ID_PRODUIT, affect_cmd_tpe.getID_PRODUIT());
		db.insert(TABLE_AFFECTATION_CMD_TPE, null, values);
	}

	/**
	 * Deletes the assignment whose id equals the object's id.
	 */
	public void Delete_Affectation_cmd_tpe(affectation_cmd_tpe affect_cmd_tpe) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ID_SESSION, affect_cmd_tpe.getID_AFFECT());
		values.put(ID_USER, affect_cmd_tpe.getID_COMMAND_TPE());
		values.put(DATE_DEBUT, affect_cmd_tpe.getID_PRODUIT());
		db.delete(TABLE_AFFECTATION_CMD_TPE, ID_AFFECT + " = ?",
				new String[] { String.valueOf(affect_cmd_tpe.getID_AFFECT()) });
		db.close();

	}

	/**
	 * Rewrites the id, command and product of the row with that id and returns the number of rows
	 * changed.
	 */
	public int Update_Affectation_cmd_tpe(affectation_cmd_tpe affect_cmd_tpe) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ID_AFFECT, affect_cmd_tpe.getID_AFFECT());
		values.put(ID_COMMAND_TPE, affect_cmd_tpe.getID_COMMAND_TPE());
		values.put(ID_PRODUIT, affect_cmd_tpe.getID_PRODUIT());

		// updating row
		return db.update(TABLE_AFFECTATION_CMD_TPE, values, ID_AFFECT + " = ?",
				new String[] { String.valueOf(affect_cmd_tpe.getID_AFFECT()) });
	}

	/**
	 * Loads an assignment by id; all three columns are parsed, so an unknown id throws.
	 */
	public affectation_cmd_tpe get_Affectation_cmd_tpe(int id_affect) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_AFFECTATION_CMD_TPE, new String[] {
						ID_AFFECT, ID_COMMAND_TPE, ID_PRODUIT},
				ID_AFFECT + "=?",
				new String[] { String.valueOf(id_affect) }, null,
				null, null, null);
		if (cursor != null)
			cursor.moveToFirst();

		affectation_cmd_tpe affect = new affectation_cmd_tpe(Integer.parseInt(cursor.getString(0)),
				Integer.parseInt(cursor.getString(1)),
				Integer.parseInt(cursor.getString(2)));

		cursor.close();
		return affect;
	}

	/*---------------------------------------------- Table OPERATEUR -----------------------------------------------------*/
	public void ADD_Operateur(operateur operateur1) {
		// Inserts an operator under the caller's id; a repeated id is rejected, and insert's -1 is
		// not checked.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(ID_OPERATEUR, operateur1.getID_OPRATEUR());
		values.put(NOM_OPERATEUR, operateur1.getNOM_OPERATEUR());
		db.insert(TABLE_OPERATEUR, null, values);
		Log.e(LOG,
				"######################### SPLESHSCREEN ADD OPERATEUR   @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
	}
	/**
	 * Deletes the operator with the object's id.
	 */
	public void Delete_Operateur(operateur operateur1) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ID_OPERATEUR, operateur1.getID_OPRATEUR());
		values.put(NOM_OPERATEUR, operateur1.getNOM_OPERATEUR());
		db.delete(TABLE_OPERATEUR, ID_OPERATEUR + " = ?",
				new String[] { String.valueOf(operateur1.getID_OPRATEUR()) });
		db.close();
	}
	/**
	 * Rewrites the operator row with that id and returns the number of rows changed.
	 */
	public int Update_Operateur(operateur operateur1) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ID_OPERATEUR, operateur1.getID_OPRATEUR());
		values.put(NOM_OPERATEUR, operateur1.getNOM_OPERATEUR());
		// updating row
		return db.update(TABLE_OPERATEUR, values, ID_OPERATEUR + " = ?",
				new String[] { String.valueOf(operateur1.getID_OPRATEUR()) });
	}

	/**
	 * Loads an operator by id; an unknown id makes the cursor reads throw.
	 */
	public operateur get_operateur(int id_operateur) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_OPERATEUR, new String[] {
						ID_OPERATEUR, NOM_OPERATEUR },
				ID_OPERATEUR + "=?",
				new String[] { String.valueOf(id_operateur) }, null,
				null, null, null);
		if (cursor != null)
			cursor.moveToFirst();

		operateur opp = new operateur(Integer.parseInt(cursor.getString(0)),
				cursor.getString(1));
		cursor.close();
		return opp;
	}

	/**
	 * Returns the id of the first operator whose name matches exactly. An unknown name makes the
	 * cursor reads throw rather than returning a marker value, and a null name is searched as the
	 * text "null".
	 */
	public int get_operateur_BY_name(String NOM_OP) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_OPERATEUR, new String[] {
						ID_OPERATEUR, NOM_OPERATEUR },
				NOM_OPERATEUR + "=?",
				new String[] { String.valueOf(NOM_OP) }, null,
				null, null, null);
		if (cursor != null)
			cursor.moveToFirst();

		operateur opp = new operateur(Integer.parseInt(cursor.getString(0)),
				cursor.getString(1));

		int id= Integer.parseInt(cursor.getString(0));
		cursor.close();
		return id;
	}
	
	/**
	 * Returns every operator name in scan order.
	 */
	public List<String> getAllOperateur() {
		List<String> Op_list = new ArrayList<String>();
		String selectQuery = "SELECT  * FROM " + TABLE_OPERATEUR;

		Log.e(LOG, selectQuery);

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			do {
				Op_list.add(c.getString(c.getColumnIndex(NOM_OPERATEUR)));
			} while (c.moveToNext());
		}

		c.close();
		return Op_list;
	}

	/*---------------------------------------------- Table DISTRIBUTEUR -----------------------------------------------------*/
	public void ADD_Distribteur(distributeur distr) {
		// Inserts a distributor with its name and message under the caller's id.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(ID_DISTRIBUTEUR, distr.getID_DISTRIBUTEUR());
		values.put(NOM_DISTRIBUTEUR, distr.getNOM_DISTRIBUTEUR());
		values.put(MESSAGE, distr.getMESSAGE());
		db.insert(TABLE_DISTRIBUTEUR, null, values);
		Log.e(LOG,
				"######################### SPLESHSCREEN ADD DISTRIBUTEUR   @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
	}

	/**
	 * Loads a distributor by id; an unknown id makes the reads throw.
	 */
	public distributeur get_Distributeur_BY_ID(int ID_dist) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_DISTRIBUTEUR, new String[] {
						ID_DISTRIBUTEUR, NOM_DISTRIBUTEUR, MESSAGE },
				ID_DISTRIBUTEUR + "=?",
				new String[] { String.valueOf(ID_dist) }, null,
				null, null, null);
		if (cursor != null)
			cursor.moveToFirst();

		distributeur dist = new distributeur(Integer.parseInt(cursor.getString(0)),
				cursor.getString(1),
				cursor.getString(2));
		cursor.close();
		return dist;
	}

	/**
	 * Returns the value of column id from the row with the highest ROWID in Table_name, or 0 for
	 * an empty table. Both names are pasted into the SQL, so they must be real column and table
	 * names. For rows whose ids AUTOINCREMENT assigned, that row is the latest insert: top-ups 1,
	 * 2, 3 give 3.
	 */
	public long Get_Last_Record(String id,String Table_name){
		long lastId = 0;
		String query = "SELECT "+ id+" FROM "+Table_name+" order by ROWID DESC limit 1";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(query,null);
		if(c != null && c.moveToFirst()){
			lastId = c.getLong(0); //The 0 is the column index, we only have 1 column, so the index is 0
		}


		c.close();
		return lastId;
	}

	/**
	 * Deletes the rows of any table where columnName equals keyValue; the value is bound, but the
	 * names are pasted in. getReadableDatabase normally returns the same writable connection,
	 * which lets the delete go through.
	 */
	public void deleteRowFromTable(String tableName,String columnName,String keyValue){
		SQLiteDatabase db = this.getReadableDatabase();
		String whereClause=columnName+"=?";
		String[] whereArgs = new String[] {String.valueOf(keyValue)};
		db.delete(tableName, whereClause, whereArgs);
	}

	//DISTRIBUTEUR
	/**
	 * get all Distributors
	 * */
	public List<String> getAllDistributors() {
		// Returns every distributor name in scan order.
		List<String> Op_list = new ArrayList<String>();
		String selectQuery = " SELECT * FROM " + TABLE_DISTRIBUTEUR ;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			do {
				Op_list.add(c.getString(c.getColumnIndex(NOM_DISTRIBUTEUR)));
				Log.e(LOG, c.getString(c.getColumnIndex(NOM_DISTRIBUTEUR)));
			} while (c.moveToNext());
		}
		c.close();
		return Op_list;
	}

	/**
	 * Sets DISTRIBUTOR_NAME to the first distributor name when at least one exists and leaves it
	 * as it was otherwise. The table is read twice, once for the size and once for the name.
	 */
	public void initDistributorName() {
		if(getAllDistributors().size()>0){
			DISTRIBUTOR_NAME=getAllDistributors().get(0);
		}
	}
/**
 * Returns the first stock row of the product, or null when there is none or when any exception is
 * thrown. idProduct is quoted as text but still matches, because SQLite converts '5' to 5 when
 * comparing it with the INTEGER column id_produit.
 */
public stock_tpe getStockByIDProduct(int idProduct){
	List<stock_tpe> Op_list = new ArrayList<stock_tpe>();
	String selectQuery = " SELECT * FROM " + TABLE_STOCK_TPE + " WHERE " + ID_PRODUIT + "='" + idProduct + "'";

	Log.e(LOG, selectQuery);
	try{
	SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			do {
				stock_tpe p = new stock_tpe();
				p.setID_PRODUIT(c.getInt(c.getColumnIndex(ID_PRODUIT)));
				p.setID_STOCK_TPE(c.getInt(c.getColumnIndex(ID_STOCK_TPE)));
				p.setSTOCK_AMOUNT(c.getInt(c.getColumnIndex(STOCK_AMOUNT)));
				Op_list.add(p);
				Log.e(LOG, c.getString(c.getColumnIndex(ID_PRODUIT)));
			} while (c.moveToNext());
		}
		c.close();

	// Only the first row is returned, even when the product has several stock rows.
	if(Op_list.size()>0){
		Log.d("-- from DB, product", ""+idProduct);
		return Op_list.get(0);}
	}catch (Exception e){}
	return null;
}

}
