// Stand-in for the support library's android.support.media.ExifInterface (exifinterface), which
// no registry serves; Android builds rewrite Picasso's use of it to androidx. Picasso reads a
// file's orientation through it; this hands on to the framework's android.media.ExifInterface.
package android.support.media;

import java.io.IOException;

public class ExifInterface {
    private final android.media.ExifInterface exif;

    public ExifInterface(String filename) throws IOException {
        exif = new android.media.ExifInterface(filename);
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return exif.getAttributeInt(tag, defaultValue);
    }
}
