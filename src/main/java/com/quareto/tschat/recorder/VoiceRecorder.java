/*
 * Records microphone audio and turns it into an MP3 file, reporting the loudness to a Handler
 * while recording. start picks the file paths and opens the microphone, then a worker thread reads
 * 160-sample PCM frames and passes them to a SpeexEncoder running on a thread of its own. The
 * caller thread and the worker share the recording and cancelled flags. When stop or cancel clears
 * recording, the worker releases the microphone, decodes the Ogg Speex file back to PCM and
 * encodes it with LameUtil unless the recording was cancelled, and then deletes the Speex file.
 * stop and cancel both join the worker, and any failure on the worker ends in a permission toast.
 */
package com.quareto.tschat.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import com.czt.mp3recorder.PCMFormat;
import com.czt.mp3recorder.util.LameUtil;
import com.isure.audio.OggUtils;
import com.isure.audio.Speex;
import com.isure.audio.speex.OggCrc;
import com.isure.audio.speex.SpeexEncoder;
import com.quareto.sociax.thinksnsbase.base.BaseApplication;
import com.quareto.tschat.audio.RecordingSession;

import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class VoiceRecorder implements Thread.UncaughtExceptionHandler {

	private AudioRecord audioRecord = null;
	/**
	 * Samples per read and per Speex frame: at 8000 Hz, 160 samples are 20 ms, and initRecorder
	 * rounds the buffer size to a multiple of this value.
	 */
	private int frameSize = 160;
	/**
	 * Set before the worker starts and cleared by stop or cancel; the worker's read loop runs only
	 * while it is true.
	 */
	private boolean recording = false;
	private final Object lock = new Object();
	private File mp3File;
	private File speexFile;
	private long startTime;
	/**
	 * Read by the worker after its loop: true skips the MP3 conversion and deletes the MP3 file.
	 */
	private boolean cancelled = false;
	private RecordingSession session;
	private Thread processThread;
	private Handler handler;
	private int volume;
	private static final PCMFormat format = PCMFormat.PCM_16BIT;


	public VoiceRecorder(Handler volumeHandler){
		handler = volumeHandler;
		session = new RecordingSession();
	}

	/**
	 * Does nothing while a recording is running, so a second call cannot open a second
	 * AudioRecord.
	 */
	private void startRecording() throws Exception {
		if (!recording) {
			session.start();
			startTime = System.currentTimeMillis();
			recording = true;
			initRecorder();
			audioRecord.startRecording();

			processThread = new Thread(){
				@Override
				public void run() {
					// wait for all go before start to record.
					final SpeexEncoder encoder = new SpeexEncoder(speexFile.getAbsolutePath(), mp3File.getAbsoluteFile());
					Thread encoderThread =  new Thread(encoder);
					encoder.setRecording(true);
					encoderThread.start();

					synchronized (lock) {
						while (!recording) {
							try {
								lock.wait();
							} catch (InterruptedException e) {
								throw new IllegalStateException("Wait() interrupted!", e);
							}
						}
					}
					// Raised priority reduces the risk that frames are dropped while the encoder
					// thread is busy.
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
					short[] buffer = new short[frameSize];
					int count = 0;
					// read data
					try {
						while (recording) {
							// read returns the number of samples or a negative error code;
							// updateVolume ignores counts that are not positive, so it is safe to
							// call before the checks.
							count = audioRecord.read(buffer, 0, frameSize);
							updateVolume(buffer,count);
							if (count == AudioRecord.ERROR_INVALID_OPERATION) {
								throw new IllegalStateException("read() returned AudioRecord.ERROR_INVALID_OPERATION");
							} else if (count == AudioRecord.ERROR_BAD_VALUE) {
								throw new IllegalStateException("read() returned AudioRecord.ERROR_BAD_VALUE");
							} else if (count == AudioRecord.ERROR_INVALID_OPERATION) {
								throw new IllegalStateException("read() returned AudioRecord.ERROR_INVALID_OPERATION");
							}else{
								encoder.putData(buffer,count);
							}
						}
					} catch (IllegalStateException e) {
						// A failed read ends the recording: the encoder stops and the microphone is
						// let go before the error goes on to uncaughtException.
						encoder.setRecording(false);
						audioRecord.stop();
						audioRecord.release();
						audioRecord = null;
						throw e;
					}
					// Normal end: stopping the encoder before releasing the recorder means no more
					// frames are fed after the read loop ends.
					encoder.setRecording(false);
					try {
						audioRecord.stop();
						audioRecord.release();
						audioRecord = null;
						if(!cancelled)
							convertToMp3();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						deleteFile(speexFile);	// 删除原始语音文件
						if(cancelled)
							deleteFile(mp3File);
					}
				}

			};
			// Every exception thrown on the worker, including the rethrown read errors, reaches
			// uncaughtException.
			processThread.setUncaughtExceptionHandler(this);
			processThread.start();
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		Toast.makeText(BaseApplication.getContext(),"请开启录音权限",Toast.LENGTH_SHORT).show();
	}

	/**
	 * Sends a level from 0 to 5 based on the RMS of the frame; for example, an RMS of 6000 gives
	 * 6000*5/9999 = 3 as msg.what, posted with a 100 ms delay.
	 */
	private void updateVolume(short[] buffer,int count){
		double sum = 0.0d;
		for (int i = 0; i < count; i++) {
			// The int product is at most 32768², so it cannot overflow.
			sum += buffer[i] * buffer[i];
		}
		if (count > 0) {
			volume = (int)Math.sqrt(sum / count);
			int volumeLevel = volume * 5/ 9999;
			volumeLevel = volumeLevel < 0 ? 0 : volumeLevel;
			volumeLevel = volumeLevel > 5 ? 5 : volumeLevel;

			Message msg = new Message();
			msg.what = volumeLevel;
			handler.sendMessageDelayed(msg,100);
		}
	}

	/**
	 * 8K 16Bit 单通道,缓冲区大小取160帧的整数倍
	 */
	private void initRecorder() throws IOException {
		//根据defaultSampleRate配置AudioRecord
		final int audioSource = MediaRecorder.AudioSource.MIC;
		final int defaultSampleRate = 8000;
		final int channelConfig = AudioFormat.CHANNEL_IN_MONO;
		int buffersizebytes = AudioRecord.getMinBufferSize(defaultSampleRate,channelConfig,format.getAudioFormat());
		int numSpeexFrames = buffersizebytes / format.getBytesPerFrame();
		// Rounds up to whole 160-sample frames; for example, a minimum of 650 frames gives 650 %
		// 160 = 10, so 150 frames are added to make 800, and the byte size is recomputed from that
		// count.
		if (numSpeexFrames % frameSize != 0) {
			numSpeexFrames += (frameSize - numSpeexFrames % frameSize);
			buffersizebytes = numSpeexFrames * format.getBytesPerFrame();
		}
		audioRecord = new AudioRecord(audioSource, defaultSampleRate,channelConfig, format.getAudioFormat(), buffersizebytes);
		//初始化LameMp3库
		LameUtil.init(defaultSampleRate,1, defaultSampleRate,32,2);
	}

	/**
	 * Has no effect when no recording is running.
	 */
	public void cancel(){
		if(recording){
			cancelled = true;
			recording = false;
			// The worker lets the recorder go and deletes the files: wait for it, so that a new
			// recording started next does not share them with it.
			try {
				processThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}


	/**
	 * The MP3 and Speex files go into homie/voice_cache on external storage and share one prefix
	 * and timestamp.
	 */
	public void start(String fileName) throws IllegalStateException, Exception {
		File path = new File(Environment.getExternalStorageDirectory()+ "/" + "homie" + "/"
				+ "voice_cache");
		if (!path.exists())
			path.mkdirs();
		mp3File = new File(path.getAbsolutePath(), buildFileName(fileName, ".mp3"));
		speexFile = new File(path.getAbsolutePath(), buildFileName(fileName, ".spx"));
		startRecording();
	}

	/**
	 * Returns whole seconds, for example 3500 ms gives 3, or 0 when not recording, or -1011 when
	 * the Speex file is missing or empty.
	 */
	public int stop() {
		int seconds = -1011;
		if (recording) {
			long endTime = System.currentTimeMillis();
			cancelled = false;
			recording = false;
			session.stop();
			if (speexFile != null && speexFile.exists() && speexFile.isFile()) {
				// An empty Speex file means nothing was encoded, so both files are removed.
				if (speexFile.length() == 0) {
					speexFile.delete();
					this.deleteFile(mp3File);
				} else {
					seconds = (int)(endTime - startTime) / 1000;
					Log.d("voice", "voice recording finished. seconds:" + seconds
							+ " file length:" + mp3File.length());
				}
			}
			// The worker writes the MP3 once the recording ends: wait for it.
			try {
				processThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}else{
			seconds = 0;
		}
		return seconds;
	}


	/**
	 * Reads Ogg pages in turn: a 27-byte header, then the segment table, then each segment, and
	 * checks the CRC of every page. The first packet must be a Speex header; the second is
	 * skipped; each later packet is decoded to PCM and encoded to MP3. The loop ends at end of
	 * file or on any error, keeping whatever has already been written.
	 */
	public void convertToMp3() throws IOException {
		DataOutputStream dos = new DataOutputStream(new FileOutputStream(mp3File.getAbsoluteFile()));
		byte[] header = new byte[2048];
		byte[] payload = new byte[65536];
		int packetNumber = 0;

		Speex speex = new Speex();
		speex.init();
		RandomAccessFile file = new RandomAccessFile(speexFile, "r");
		try {
			while (true) {
				try {
					file.readFully(header, 0, 27); // will fail w/ eofexception at
					// end of files.
					int checksum = OggUtils.readInt(header, 22);
					OggUtils.readLong(header, 6);
					// The Ogg CRC is computed with the checksum field set to zero, so bytes 22 to
					// 25 are cleared before recomputing it.
					header[22] = 0;
					header[23] = 0;
					header[24] = 0;
					header[25] = 0;
					int newChecksum = OggCrc.checksum(0, header, 0, 27);
					if (!"OggS".equals(new String(header, 0, 4))) {
						System.err.println("missing ogg id!");
						return;
					}

					// Byte 26 holds the segment count; the mask reads it as unsigned, from 0 to
					// 255.
					int segments = header[26] & 0xFF;
					file.readFully(header, 27, segments);
					newChecksum = OggCrc.checksum(newChecksum, header, 27, segments);

					for (int j = 0; j < segments; j++) {
						int segsize = header[j + 27] & 0xFF;
						// A 255 lacing value means a packet continues into the next segment, which
						// this reader cannot join, so conversion stops.
						if (segsize == 255) {
							System.err.println("sorry, don't handle 255 sizes!");
							return;
						}
						file.readFully(payload, 0, segsize);
						newChecksum = OggCrc.checksum(newChecksum, payload, 0, segsize);
						// packetNumber 0 waits for a valid Speex header and stays at 0 until one
						// is found; 1 skips one packet; 2 or more means audio.
						if (packetNumber == 0) {
							if (OggUtils.readSpeexHeader(payload, 0, segsize, true)) {
								packetNumber++;
							} else {
								packetNumber = 0;
							}
						} else if (packetNumber == 1) {
							packetNumber++;
						} else {
							short[] lin = new short[frameSize];
							int samples;
							samples = speex.decode(payload, lin, frameSize);
							if (samples > 0) {
								// For 160 samples this gives 7200 + 160*2*1.25 = 7600 bytes.
								byte[] mp3buffer = new byte[(int)(7200 + (samples * 2 * 1.25))];
								// The same mono buffer is passed as both the left and right input.
								int encodedBytes = LameUtil.encode(lin,lin,samples,mp3buffer);
								dos.write(mp3buffer, 0, encodedBytes);
								dos.flush();
							}
							packetNumber++;
						}
					}

					// A mismatch throws an IOException, which the generic catch turns into the end
					// of the loop.
					if (checksum != newChecksum) {
						throw new IOException("Ogg CheckSums do not match");
					}
				} catch (EOFException eof) {
					break;
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
		} finally {
			// This cleanup also runs on the early returns for a bad page id or a 255 segment.
			dos.close();
			System.out.println("release............");
			deleteFile(speexFile);
			LameUtil.close();
		}
		file.close();
	}

	public String buildFileName(String prefix, String extension) {
		String date;
		Time t = new Time();
		t.setToNow();
		// Uses the first 15 characters of Time.toString(): the compact date, a 'T', and then
		// hours, minutes and seconds.
		date = t.toString().substring(0, 15);
		return prefix+date + extension;
	}

	public String getMp3Path(){
		// mp3File is set only by start.
		return mp3File.getAbsolutePath();
	}

	/**
	 * 删除指定文件
	 */
	private void deleteFile(File file){
		// Null, missing or directory paths are left untouched.
		if(file != null && file.exists() && file.isFile()){
			file.delete();
		}
	}
}
