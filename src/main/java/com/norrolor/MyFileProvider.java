/*
 * Wraps FileProvider queries so that the result always has a _data column. It copies every row of
 * the parent cursor into a MatrixCursor whose columns are the originals, plus _data appended when
 * absent.
 */
package com.norrolor;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.util.Arrays;

public class MyFileProvider extends FileProvider {

   @Override
   public Cursor query(Uri uri, String[] projection, String selection,
                       String[] selectionArgs, String sortOrder) {
      Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
      String columns[] = cursor.getColumnNames();
      String columnsWithData[] = columnNamesWithData(columns);
      // The parent's row count is used as the initial capacity.
      MatrixCursor cursorWithData = new MatrixCursor(columnsWithData, cursor.getCount());
      // Rewinds so the loop starts at the first row.
      cursor.moveToPosition(-1);

      while (cursor.moveToNext())
      {
         MatrixCursor.RowBuilder builder = cursorWithData.newRow();
         for (int i=0; i < columns.length; i++)  // only the original columns are copied; an added _data column stays empty
            builder.add(cursor.getString(i));
      }
      // The original cursor is closed once copied. Only the copy is returned.
      cursor.close();
      return cursorWithData;
   }

   /**
    * Returns the same array if a _data column is present. Otherwise it returns a copy one longer,
    * with _data last.
    */
   private String[] columnNamesWithData(String[] columnNames)
   {
      boolean hasData = false;
      for (String columnName : columnNames)
      {
         if ("_data".equals(columnName))
         {
            hasData = true;
            break;
         }
      }

      if (hasData)
         return columnNames;
      else  // add the _DATA column
      {
         String[] withData = Arrays.copyOf(columnNames, columnNames.length + 1);
         withData[columnNames.length] = "_data";
         return withData;
      }
   }

}
