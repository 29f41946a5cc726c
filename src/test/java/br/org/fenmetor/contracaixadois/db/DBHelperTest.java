/*
 * Checks DBHelper.cursorToObject against an in-memory SQLite table whose columns carry the field
 * names of three entities. Each query selects only the columns its entity has.
 */
package br.org.fenmetor.contracaixadois.db;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.org.fenmetor.contracaixadois.db.entities.Cidade;
import br.org.fenmetor.contracaixadois.db.entities.Ocupacao;
import br.org.fenmetor.contracaixadois.db.entities.Pais;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void eachRowBecomesAnObjectWithItsColumnsInTheFieldsOfTheSameName() {
        // A null path opens an in-memory database that lives only for this test.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE T (IdtOcup INTEGER, Nome TEXT, CodiPais INTEGER, NomePais TEXT, CodiCidd INTEGER, CodiUf INTEGER, NomeCidd TEXT)");
        // Each row leaves one column NULL, so both Cidade rows test a NULL being skipped.
        db.execSQL("INSERT INTO T VALUES (5, 'Professor', 1, 'Brasil', 7, NULL, 'Santos')");
        db.execSQL("INSERT INTO T VALUES (120, 'Outra', 2, 'Argentina', 8, 3, NULL)");

        Cursor cursor = db.rawQuery("SELECT IdtOcup, Nome FROM T ORDER BY IdtOcup", null);
        List<Ocupacao> ocupacoes = DBHelper.cursorToObject(Ocupacao.class, cursor);
        // cursorToObject closes the cursor it was given.
        assertTrue(cursor.isClosed());
        assertEquals(2, ocupacoes.size());
        assertEquals(Byte.valueOf((byte) 5), ocupacoes.get(0).IdtOcup);
        assertEquals("Outra", ocupacoes.get(1).Nome);
        // 120 fits in a byte, so it arrives unchanged in the Byte field.
        assertEquals(Byte.valueOf((byte) 120), ocupacoes.get(1).IdtOcup);

        List<Pais> paises = DBHelper.cursorToObject(Pais.class, db.rawQuery("SELECT CodiPais, NomePais FROM T ORDER BY CodiPais", null));
        assertEquals(2, paises.get(1).CodiPais);
        assertEquals("Brasil", paises.get(0).NomePais);

        List<Cidade> cidades = DBHelper.cursorToObject(Cidade.class, db.rawQuery("SELECT CodiCidd, CodiUf, NomeCidd FROM T ORDER BY CodiCidd", null));
        assertEquals(Integer.valueOf(7), cidades.get(0).CodiCidd);
        // CodiUf was NULL in the first row, so the field keeps its initial null.
        assertNull(cidades.get(0).CodiUf);
        assertNull(cidades.get(1).NomeCidd);
        assertEquals(Integer.valueOf(3), cidades.get(1).CodiUf);
    }
}
