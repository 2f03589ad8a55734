/*
 * One form field label made Parcelable, so a list of fields can travel in an intent extra to the
 * feedback form.
 */
package com.wellario.feedback;

import android.os.Parcel;
import android.os.Parcelable;

public class FeedbackField implements Parcelable
{
    private final String label;

    public FeedbackField( String label ) {
        this.label = label;
    }

    public String getLabel() { return label; }

    public int describeContents() { return 0; }

    public void writeToParcel( Parcel out, int flags ) {
        // The label is the only value written, and createFromParcel reads it back as the single
        // string.
        out.writeString(label);
    }

    public static final Parcelable.Creator<FeedbackField> CREATOR = new Parcelable.Creator<FeedbackField>() {
        public FeedbackField createFromParcel( Parcel in ) {
            return new FeedbackField(in.readString());
        }

        public FeedbackField[] newArray( int size ) {
            return new FeedbackField[size];
        }
    };
}
