/*
 * Maps query rows onto entity objects by reflection. cursorToObject walks the cursor, builds each
 * object through newInstance and copies every non-null column into the public field named like it.
 * Column names or aliases in a query must therefore match field names exactly.
 */
package br.org.fenmetor.contracaixadois.db;

import android.database.Cursor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DBHelper {

    /**
     * Builds one T per row, each column's value going into the public field of the same name.
     * The cursor is closed afterwards. A NULL column leaves the field as the constructor set it.
     */
    public static <T> List<T> cursorToObject(Class<T> type, Cursor cursor) {
        List<T> list = new ArrayList<T>();
        try {
            while (cursor.moveToNext()) {
                T item = newInstance(type);
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    if (cursor.isNull(i))
                        continue;
                    // getField finds only public fields. A column without one raises
                    // NoSuchFieldException, which is rethrown below as IllegalArgumentException
                    // after the cursor is closed.
                    Field field = type.getField(cursor.getColumnName(i));
                    Class<?> fieldType = field.getType();
                    if (fieldType == String.class)
                        field.set(item, cursor.getString(i));
                    else if (fieldType == Byte.class)
                        field.set(item, (byte) cursor.getInt(i));
                    else
                        field.set(item, cursor.getInt(i));
                }
                list.add(item);
            }
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException(ex);
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Entities without a no-argument constructor, such as Ocupacao, are built through their
     * first public constructor with every argument null; the fields are filled afterwards.
     */
    private static <T> T newInstance(Class<T> type) throws ReflectiveOperationException {
        // Only public constructors are listed, so a type with none makes this index throw
        // ArrayIndexOutOfBoundsException.
        Constructor<?> constructor = type.getConstructors()[0];
        return type.cast(constructor.newInstance(new Object[constructor.getParameterTypes().length]));
    }
}
