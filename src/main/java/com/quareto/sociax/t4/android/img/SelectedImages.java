/*
 * Holds the picture selection in static lists that the picking, camera and preview screens share,
 * plus a helper that opens a picture as a stream for upload. clear empties both lists at once.
 */
package com.quareto.sociax.t4.android.img;

import com.quareto.sociax.unit.Compress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The pictures picked for the post, event or feedback being written, shared by its screens (the
 * picker, the camera, the preview) until the store is cleared.
 */
public class SelectedImages {
    /** The pictures shown as picked, at most 9: device paths, or the URLs of pictures a post already has. */
    public static final ArrayList<String> selectedPaths = new ArrayList<String>();
    /** Of those, the ones picked on the device since the store was cleared: they are to be uploaded. */
    public static final ArrayList<String> pendingPaths = new ArrayList<String>();

    public static void clear() {
        selectedPaths.clear();
        pendingPaths.clear();
    }

    /** A picture to upload: its file as it is when original, otherwise compressed (Compress.compressPic). */
    public static InputStream compressImage(String path, boolean original) {
        if (!original) {
            // Compression goes through Compress.compressPic on the file; on the other branch the
            // file is read as it is.
            return Compress.compressPic(new File(path));
        }
        try {
            return new FileInputStream(path);
        } catch (FileNotFoundException e) {
            // A missing file becomes an unchecked IllegalArgumentException wrapping the
            // FileNotFoundException, so callers need no checked catch; the caller closes the
            // returned stream.
            throw new IllegalArgumentException(e);
        }
    }
}
