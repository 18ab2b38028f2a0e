/*
 * Static file helpers: one writes a string as a private app file, one checks whether external
 * storage is mounted, and two mutually recursive methods walk a directory tree and remove SQLite
 * files and subdirectories.
 */
package com.privelio.itranslate.app.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class UtilFile {

    public static boolean writeToInternalFile(Context context, String filename, String content) {
        boolean success = false;

        // A newline is appended so the file ends with one, and MODE_PRIVATE replaces any existing
        // content of that file.
        content += '\n';
        try (FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
            OutputStreamWriter fout = new OutputStreamWriter(fos);
            BufferedWriter buff = new BufferedWriter(fout);
            buff.write(content);
            buff.flush();
            buff.close();

            success = true;
        }
        catch (IOException ex) {
            // Failures are only printed, and the caller sees false.
            ex.printStackTrace();
        }

        return success;
    }

  public static boolean isSDCardPresent() {
      if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))  {
          return true;
      }
      return false;
  }

  /**
   * Deletes files ending in ".sqlite" and recurses into every subdirectory through
   * deleteDirectory, leaving all other files in place. It returns true in every case.
   */
  public static boolean clearDirectory(File dir) {

      if (dir.exists())
      {
          File[] children = dir.listFiles();
          for (int i=0; i < children.length; i++)
          {
              System.out.println("filename:"+children[i].getName());
              if(children[i].isDirectory())
              {
                  deleteDirectory(children[i]);
              }
              else if(children[i].getName().endsWith(".sqlite"))
              {
                  children[i].delete();
              }
          }
      }

      return true;
  }

  public static boolean deleteDirectory(File dir) {
      UtilFile.clearDirectory(dir);
      // The returned result is false when the directory still holds files that clearDirectory left
      // in place.
      return dir.delete();
  }
    
}
