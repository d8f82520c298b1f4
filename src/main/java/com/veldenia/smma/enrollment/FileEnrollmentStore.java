/*
 * Keeps enrollment data in a file on disk and passes around only the file path. getBytes and
 * setBytes read and write the whole file through commons-io, rethrowing any IOException as a
 * RuntimeException. toJSON and fromJSON store the path under the "file" key. The Parcelable form
 * carries the path string alone, so the receiver reads the same file rather than a copy of its
 * bytes.
 */
package com.veldenia.smma.enrollment;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FileEnrollmentStore implements EnrollmentStore
{

  protected File file;

  public FileEnrollmentStore(File file)
  {
    this.file = file;
  }

  public void delete()
  {
    try
    {
      FileUtils.delete(file);
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
  }

  public boolean equals(Object other)
  {
    if (other instanceof FileEnrollmentStore)
    {
      // Two stores are equal when their File paths are equal; the file contents are not compared.
      return file.equals(((FileEnrollmentStore) other).getFile());
    }
    return false;
  }

  public void fromJSON(JSONObject json) throws JSONException
  {
    // A missing "file" key leaves the current path unchanged.
    if (json.has("file"))
    {
      file = new File(json.getString("file"));
    }
  }

  public byte[] getBytes()
  {
    try
    {
      // A file that does not exist yet reads as an empty array, the same as a deleted
      // ByteEnrollmentStore.
      return (file.exists()) ? FileUtils.readFileToByteArray(file) : new byte[0];
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
  }

  public File getFile()
  {
    return file;
  }

  public void setBytes(byte[] newBytes)
  {
    try
    {
      // Writes only when the path string is non-empty; with an empty path the call does nothing
      // and raises no exception.
      if (file.toString().length() > 0)
      {
        FileUtils.writeByteArrayToFile(file, newBytes);
      }
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
  }

  public JSONObject toJSON() throws JSONException
  {
    JSONObject json = new JSONObject();
    json.put("file", file.toString());
    return json;
  }

  public String toString()
  {
    return file.toString();
  }

  //-----------------------------------------------------
  // Parcelable
  //-----------------------------------------------------

  /**
   * Unflatten this FileEnrollmentStore from a Parcel
   */
  public FileEnrollmentStore(Parcel in)
  {
    file = new File(in.readString());
  }

  /**
   * Describe the kinds of special objects contained in this Parcelable's marshaled representation
   */
  public int describeContents()
  {
    return 0;
  }

  public void writeToParcel(Parcel out, int flags)
  {
    out.writeString(file.toString());
  }

  /**
   * Allows this class' instances to be recreated from a Parcel.
   */
  public static final Parcelable.Creator<FileEnrollmentStore> CREATOR = new Parcelable.Creator<FileEnrollmentStore>() {
    public FileEnrollmentStore createFromParcel(Parcel in)
    {
      return new FileEnrollmentStore(in);
    }

    public FileEnrollmentStore[] newArray(int size)
    {
      return new FileEnrollmentStore[size];
    }
  };

}
