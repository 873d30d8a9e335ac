/*
 * clip runs on a new thread: it makes the output folder, names the file after the current time,
 * converts seconds to microseconds and hands off to cut. Only on success does it store the file in
 * the shared static field, and the outcome is posted to the main looper. cut selects every audio
 * and video track, copies the rotation tag, seeks back to a key frame and copies samples unchanged
 * up to the end time, so the clip can begin earlier than asked. getClip_file is meaningful only
 * after clipSuccess, and a later clip overwrites it.
 */
package com.quareto.sociax.t4.util;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Cuts a video down to the part between two times without re-encoding: the platform's
 * MediaExtractor reads the samples of its video and audio tracks from the key frame before the
 * start up to the end, and MediaMuxer writes them to a new MP4 file. The file of the last clip is
 * kept in getClip_file().
 */
public class ClipVideoUtils {

    /** Told on the main thread how a clip went. */
    public interface ClipCallBack {
        void clipSuccess();

        void clipFailed();
    }

    private static String clipFile;

    public static String getClip_file() {
        return clipFile;
    }

    /** The external storage folder, ending with "/". */
    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    /** The file path of a video's Uri: a file Uri's own path, or the media store's file of a content Uri. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        // Without a cursor the Uri's own path is used; a cursor with no row gives null.
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Clips the video at inputPath between start and end (in seconds) into a new file in the
     * folder outputDir, on a worker thread, and calls back on the main thread.
     */
    public static void clip(Context context, final String inputPath, final double start, final double end,
                            final String outputDir, final ClipCallBack callBack) {
        final Handler main = new Handler(context.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                boolean clipped;
                try {
                    File folder = new File(outputDir);
                    folder.mkdirs();
                    File output = new File(folder, "clip_" + System.currentTimeMillis() + ".mp4");
                    // Seconds become microseconds for the extractor: 2.5 s is 2500000, truncated
                    // toward zero.
                    cut(inputPath, output.getAbsolutePath(), (long) (start * 1000000), (long) (end * 1000000));
                    clipFile = output.getAbsolutePath();
                    clipped = true;
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                    clipped = false;
                }
                // Copied to a final local because clipped is assigned in two branches and the
                // Runnable can capture only effectively final values.
                final boolean success = clipped;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            callBack.clipSuccess();
                        } else {
                            callBack.clipFailed();
                        }
                    }
                });
            }
        }.start();
    }

    private static void cut(String inputPath, String outputPath, long startUs, long endUs) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(inputPath);
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Indexed by source track; entries of skipped tracks stay 0 and are never read, since
            // only selected tracks yield samples.
            int[] muxerTracks = new int[extractor.getTrackCount()];
            // Starts at 1 MiB and grows to the largest max input size any selected track declares,
            // so the buffer holds each sample of such a track.
            int bufferSize = 1024 * 1024;
            for (int i = 0; i < muxerTracks.length; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // Other tracks, such as subtitles or metadata, are neither selected nor written.
                if (mime.startsWith("video/") || mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    muxerTracks[i] = muxer.addTrack(format);
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                }
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(inputPath);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            retriever.release();
            // Set before start because MediaMuxer takes the orientation hint only before starting;
            // without it a rotated recording plays sideways.
            if (rotation != null) {
                muxer.setOrientationHint(Integer.parseInt(rotation));
            }
            muxer.start();
            // Seeking to the previous sync sample keeps the first frame decodable, which is why
            // the copy can start before startUs.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                info.offset = 0;
                info.size = extractor.readSampleData(buffer, 0);
                info.presentationTimeUs = extractor.getSampleTime();
                // Ends at the end of the input, where size is -1, or at the first sample past
                // endUs.
                if (info.size < 0 || info.presentationTimeUs > endUs) {
                    break;
                }
                // Key frames are flagged so the output's index lets players seek.
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                // getSampleTrackIndex gives the source index, which the array maps to the muxer's
                // track.
                muxer.writeSampleData(muxerTracks[extractor.getSampleTrackIndex()], buffer, info);
                extractor.advance();
            }
            // stop finishes the MP4. The finally block releases both objects even when a step
            // throws.
            muxer.stop();
        } finally {
            extractor.release();
            if (muxer != null) {
                muxer.release();
            }
        }
    }
}
