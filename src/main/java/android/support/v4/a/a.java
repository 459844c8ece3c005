package android.support.v4.a;

import android.os.Parcelable;

final class a implements Parcelable.ClassLoaderCreator
{
    private final c a;

    /**
     * Keeps the given creator; the field is final and never reassigned.
     */
    public a(c creator)
    {
        a = creator;
    }
}
