package android.support.v4.a;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

final class a implements Parcelable.ClassLoaderCreator
{
    private final ParcelableCompatCreatorCallbacks a;

    /**
     * Keeps the given creator; the field is final and never reassigned.
     */
    public a(ParcelableCompatCreatorCallbacks creator)
    {
        a = creator;
    }

    public Object createFromParcel(Parcel in)
    {
        return a.createFromParcel(in, null);
    }

    public Object createFromParcel(Parcel in, ClassLoader loader)
    {
        return a.createFromParcel(in, loader);
    }

    public Object[] newArray(int size)
    {
        return a.newArray(size);
    }
}
