/*
 * Pairs an image file name with the page it links to, made Parcelable so mosaic pages can pass
 * their image lists in an intent.
 */
package com.wellario.seattleclouds.mosaic;

import android.os.Parcel;
import android.os.Parcelable;

public class MosaicImage implements Parcelable
{
    private final String image;
    private final String link;

    public MosaicImage( String image, String link ) {
        this.image = image;
        this.link = link;
    }

    public String getImage() { return image; }
    public String getLink() { return link; }

    public int describeContents() { return 0; }

    public void writeToParcel( Parcel out, int flags ) {
        out.writeString(image);
        out.writeString(link);
    }

    public static final Parcelable.Creator<MosaicImage> CREATOR = new Parcelable.Creator<MosaicImage>() {
        public MosaicImage createFromParcel( Parcel in ) {
            // Java evaluates arguments left to right, so the first string read is the image and
            // the second the link, matching the order in writeToParcel.
            return new MosaicImage(in.readString(), in.readString());
        }

        public MosaicImage[] newArray( int size ) {
            return new MosaicImage[size];
        }
    };
}
