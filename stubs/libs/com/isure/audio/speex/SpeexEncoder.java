/* Stand-in for the isure audio library's SpeexEncoder, written for this project; JSpeex encodes. */
package com.isure.audio.speex;

import org.xiph.speex.OggSpeexWriter;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Encodes 8 kHz mono 16-bit samples into an Ogg Speex file while recording. The recorder hands
 * its samples to putData; run, on a thread of its own, encodes them in 160-sample frames and
 * writes one Speex packet per frame. setRecording(false) ends the recording: once the samples
 * handed in are written and the file is closed it returns, so the file can be read at once.
 */
public class SpeexEncoder implements Runnable {
    private static final int SAMPLE_RATE = 8000;
    private static final int QUALITY = 4;

    private final String fileName;
    private final BlockingQueue<short[]> queue = new LinkedBlockingQueue<short[]>();
    private final CountDownLatch finished = new CountDownLatch(1);
    private volatile boolean recording;
    private volatile Thread worker;

    /** mp3File is the file this recording becomes; the recorder makes it from the Speex file. */
    public SpeexEncoder(String fileName, File mp3File) {
        this.fileName = fileName;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
        Thread running = worker;
        if (!recording && running != null && running != Thread.currentThread()) {
            try {
                finished.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void putData(short[] data, int size) {
        short[] copy = new short[size];
        System.arraycopy(data, 0, copy, 0, size);
        queue.add(copy);
    }

    @Override
    public void run() {
        worker = Thread.currentThread();
        org.xiph.speex.SpeexEncoder encoder = new org.xiph.speex.SpeexEncoder();
        encoder.init(0, QUALITY, SAMPLE_RATE, 1);
        int frameSize = encoder.getFrameSize();
        short[] frame = new short[frameSize];
        int filled = 0;
        byte[] packet = new byte[1024];
        OggSpeexWriter writer = new OggSpeexWriter(0, SAMPLE_RATE, 1, 1, false);
        try {
            writer.open(fileName);
            writer.writeHeader("Encoded with JSpeex");
            while (recording || !queue.isEmpty()) {
                short[] data = queue.poll(20, TimeUnit.MILLISECONDS);
                if (data == null) {
                    continue;
                }
                for (short sample : data) {
                    frame[filled++] = sample;
                    if (filled == frameSize) {
                        encoder.processData(frame, 0, frameSize);
                        int size = encoder.getProcessedData(packet, 0);
                        writer.writePacket(packet, 0, size);
                        filled = 0;
                    }
                }
            }
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            finished.countDown();
        }
    }
}
