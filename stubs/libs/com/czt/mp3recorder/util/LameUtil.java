/*
 * Stand-in for the mp3recorder library's LameUtil, written for this project. Where the library
 * calls the native LAME encoder, this hands on to jump3r, a Java port of LAME.
 */
package com.czt.mp3recorder.util;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

/**
 * One MP3 encoder for the whole process, as in the library: init sets it up, encode turns 16-bit
 * PCM samples into MP3 bytes, close releases it.
 */
public class LameUtil {
    private static Lame lame;
    private static LameGlobalFlags flags;

    /** Sample rates in Hz, the bit rate in kbit/s, quality 0 (best) to 9 (fastest). */
    public static void init(int inSamplerate, int inChannel, int outSamplerate, int outBitrate, int quality) {
        // jump3r's encoder is made of parts that are wired to each other by hand.
        Lame encoder = new Lame();
        GainAnalysis gainAnalysis = new GainAnalysis();
        BitStream bitStream = new BitStream();
        Presets presets = new Presets();
        QuantizePVT quantizePVT = new QuantizePVT();
        Quantize quantize = new Quantize();
        VBRTag vbrTag = new VBRTag();
        Version version = new Version();
        ID3Tag id3Tag = new ID3Tag();
        Reservoir reservoir = new Reservoir();
        Takehiro takehiro = new Takehiro();
        MPGLib mpgLib = new MPGLib();
        Interface mpgInterface = new Interface();
        Common common = new Common();
        encoder.setModules(gainAnalysis, bitStream, presets, quantizePVT, quantize, vbrTag, version, id3Tag, mpgLib);
        bitStream.setModules(gainAnalysis, mpgLib, version, vbrTag);
        id3Tag.setModules(bitStream, version);
        presets.setModules(encoder);
        quantize.setModules(bitStream, reservoir, quantizePVT, takehiro);
        quantizePVT.setModules(takehiro, reservoir, encoder.enc.psy);
        reservoir.setModules(bitStream);
        takehiro.setModules(quantizePVT);
        vbrTag.setModules(encoder, bitStream, version);
        mpgLib.setModules(mpgInterface, common);
        mpgInterface.setModules(vbrTag, common);

        LameGlobalFlags globalFlags = encoder.lame_init();
        globalFlags.in_samplerate = inSamplerate;
        globalFlags.num_channels = inChannel;
        globalFlags.out_samplerate = outSamplerate;
        globalFlags.brate = outBitrate;
        globalFlags.quality = quality;
        id3Tag.id3tag_init(globalFlags);
        globalFlags.write_id3tag_automatic = false;
        encoder.lame_init_params(globalFlags);
        lame = encoder;
        flags = globalFlags;
    }

    /** Encodes samples from each channel into mp3buf and returns how many bytes it wrote. */
    public static int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        // jump3r takes 32-bit samples: each 16-bit sample goes to the upper half.
        int[] left = new int[samples];
        int[] right = new int[samples];
        // The library hands these shorts straight to native LAME. Here each call first widens them
        // into two new int arrays of the given sample count.
        for (int i = 0; i < samples; i++) {
            left[i] = bufferLeft[i] << 16;
            right[i] = bufferRight[i] << 16;
        }
        return lame.lame_encode_buffer_int(flags, left, right, samples, mp3buf, 0, mp3buf.length);
    }

    /**
     * The library also has flush, which writes out the frames LAME still holds; this stub has
     * none.
     */
    public static void close() {
        lame.lame_close(flags);
        lame = null;
        flags = null;
    }
}
