/*
 * Opens the bundled ouvidoria.db through SQLiteAssetHelper and lists occupations sorted by name
 * with Android's UNICODE collation, turning the cursor rows into Ocupacao objects through
 * DBHelper.cursorToObject.
 */
package br.org.fenmetor.contracaixadois.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.org.fenmetor.contracaixadois.db.entities.Ocupacao;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.List;

public class OuvidoriaDatabase extends SQLiteAssetHelper {
    private static final String DATABASE_NAME = "ouvidoria.db";
    private static final int DATABASE_VERSION = 1;

    public OuvidoriaDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Initialized after the super constructor, so constructing the helper opens the database once
     * for its queries.
     */
    SQLiteDatabase _dbR = this.getReadableDatabase();

    public List<Ocupacao> getOccupations() {
        @SuppressLint("Recycle")
        Cursor cursor = _dbR.rawQuery("Select IdtOcup, Nome From Ocupacao Order By Nome COLLATE UNICODE", null);

        return DBHelper.cursorToObject(Ocupacao.class, cursor);
    }
}
