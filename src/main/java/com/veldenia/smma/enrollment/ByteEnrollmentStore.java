/*
 * Holds enrollment data as an in-memory byte array that can be passed as a Parcelable. The parcel
 * form begins with an int flag. When the flag is set, the array goes out through
 * DataCache.putParcelField and comes back through DataCache.getParcelField; otherwise it is
 * written inline as a byte array. The Parcel constructor must therefore read the flag first to
 * know which branch writeToParcel took.
 */
package com.veldenia.smma.enrollment;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldenia.util.DataCache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ByteEnrollmentStore implements EnrollmentStore
{

  Logger logger = LoggerFactory.getLogger(this.getClass());

  protected byte[] bytes;
  /**
   * Written as the parcel's leading int flag, so the receiving side reads the array back through
   * the same branch.
   */
  protected boolean parcelToDataCache = false;

  public ByteEnrollmentStore(byte[] bytes, boolean parcelToDataCache)
  {
    this.bytes = bytes;
    this.parcelToDataCache = parcelToDataCache;
  }

  public ByteEnrollmentStore(byte[] bytes)
  {
    this(bytes, false);
  }

  public ByteEnrollmentStore()
  {
    this(new byte[0], false);
  }

  public void delete()
  {
    // Uses an empty array rather than null, so getBytes and toString keep working after delete.
    bytes = new byte[0];
  }

  public byte[] getBytes()
  {
    return bytes;
  }

  public void setBytes(byte[] newBytes)
  {
    bytes = newBytes;
  }

  public String toString()
  {
    // Reports only the length, so logging a store never prints the enrollment contents.
    return "byte[" + bytes.length + "]{...}";
  }

  //-----------------------------------------------------
  // Parcelable
  //-----------------------------------------------------

  /**
   * Unflatten this ByteEnrollmentStore from a Parcel
   */
  public ByteEnrollmentStore(Parcel in)
  {
    parcelToDataCache = (in.readInt() != 0);
    if (parcelToDataCache)
    {
      bytes = (byte[]) DataCache.getParcelField(in);
    }
    else
    {
      bytes = in.createByteArray();
    }
  }

  /**
   * Describe the kinds of special objects contained in this Parcelable's marshaled representation
   */
  public int describeContents()
  {
    return 0;
  }

  /**
   * Flatten this ByteEnrollmentStore into a Parcel, either directly or through the DataCache
   */
  public void writeToParcel(Parcel out, int flags)
  {
    out.writeInt(parcelToDataCache ? 1 : 0);
    if (parcelToDataCache)
    {
      DataCache.putParcelField(out, bytes);
    }
    else
    {
      out.writeByteArray(bytes);
    }
  }

  /**
   * Allows this class' instances to be recreated from a Parcel.
   */
  public static final Parcelable.Creator<ByteEnrollmentStore> CREATOR = new Parcelable.Creator<ByteEnrollmentStore>() {
    public ByteEnrollmentStore createFromParcel(Parcel in)
    {
      return new ByteEnrollmentStore(in);
    }

    public ByteEnrollmentStore[] newArray(int size)
    {
      return new ByteEnrollmentStore[size];
    }
  };

}
