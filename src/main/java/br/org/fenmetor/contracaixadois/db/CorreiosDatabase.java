/*
 * Opens a read-only lookup database bundled as correios.db through SQLiteAssetHelper and answers
 * three chained location queries: countries, then the states of one country, then the cities of
 * one state. Each query sorts by name using Android's UNICODE collation rather than byte order.
 * Each query hands its cursor to DBHelper.cursorToObject, selecting columns named exactly like the
 * public fields of the target entity.
 */
package br.org.fenmetor.contracaixadois.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.org.fenmetor.contracaixadois.db.entities.Cidade;
import br.org.fenmetor.contracaixadois.db.entities.Pais;
import br.org.fenmetor.contracaixadois.db.entities.Uf;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.List;

public class CorreiosDatabase extends SQLiteAssetHelper {

    private static final String DATABASE_NAME = "correios.db";
    private static final int DATABASE_VERSION = 1;

    public CorreiosDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs as an instance initializer after the super constructor, so every new instance opens its
     * readable database at construction and all three queries share it.
     */
    SQLiteDatabase _dbR = this.getReadableDatabase();

    public List<Pais> getCountries() {
        @SuppressLint("Recycle")
        Cursor cursor = _dbR.rawQuery("Select CodiPais, NomePais From Pais Order By NomePais COLLATE UNICODE", null);

        return DBHelper.cursorToObject(Pais.class, cursor);
    }

    /**
     * A null codiPais throws NullPointerException at toString before any query runs; the id is
     * bound as a string argument.
     */
    public List<Uf> getUfs(Integer codiPais) {
        @SuppressLint("Recycle")
        Cursor cursor = _dbR.rawQuery("Select CodiUf, CodiPais, SiglUF, NomeUF From Uf Where CodiPais = ? Order By NomeUF COLLATE UNICODE",
            new String[] { codiPais.toString() });

        return DBHelper.cursorToObject(Uf.class, cursor);
    }

    public List<Cidade> getCities(Integer codiUf) {
        @SuppressLint("Recycle")
        Cursor cursor = _dbR.rawQuery("Select CodiCidd, CodiUf, NomeCidd From Cidade Where CodiUf = ? Order By NomeCidd COLLATE UNICODE",
                new String[] { codiUf.toString() });

        return DBHelper.cursorToObject(Cidade.class, cursor);
    }
}
