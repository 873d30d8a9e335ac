/*
 * Background multipart upload of a video, an optional cover image and optional extra images, with
 * the given parameters appended to the URL as query parameters. The constructor posts a progress
 * notification. setImages and setCallback must be called before execute, because doInBackground
 * reads imagePaths, compress and tempFiles. onPreExecute raises the static uploading flag, and the
 * worker thread builds the entity, wraps it for byte counting and posts it. Percent updates flow
 * through publishProgress into the notification, and the finish step clears the flag, handles a
 * 403 status and hands the raw body to the callback.
 */
package com.quareto.sociax.t4.android.upload;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.RemoteViews;

import com.homieztech.www.R;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.img.SelectedImages;
import com.quareto.sociax.t4.model.ModelBackMessage;
import com.quareto.sociax.t4.sharesdk.ShareSDKManager;
import com.quareto.sociax.t4.util.LogUtils;
import com.quareto.sociax.thinksnsbase.base.BaseApplication;
import com.quareto.tschat.chat.TSChatManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;

/**
 * 视频上传异步任务，方便移步到后台进行。
 */
public class VideoUploadTask extends AsyncTask<File, Integer, String> {

	/**
	 * Sent as URL query parameters, not as multipart fields.
	 */
	private Map<String, String> params;
	private List<String> imagePaths;

	private boolean compress;
	/**
	 * Holds the body of the last response that returned status 200.
	 */
	private String response;

	private UploadCallback callback;
	private Uri.Builder urlBuilder;
	private Context context;

	/**
	 * Static, so it reflects the last task started or finished across all instances. It is true
	 * from onPreExecute until handleResult.
	 */
	public static boolean uploading ;
	private Notification notification;
	private NotificationManager notificationManager;

	/**
	 * Created only when compress is true. It collects the re-encoded copies so that postRequest
	 * can delete them afterwards.
	 */
	private List<File> tempFiles;

	@Override
	protected void onProgressUpdate(Integer... values) {
		// values[0]:进度值
		updateProgress(values);
	}

	@Override
	protected void onPostExecute(String result) {
		// Receives null when the request threw an exception or returned a status other than 200.
		handleResult(result);
	}

	@Override
	public String doInBackground(File... files) {
		return uploadFiles(files);
	}

	

	public VideoUploadTask(Context context, Uri.Builder urlBuilder, Map<String, String> params){
		this.context = context;
		this.urlBuilder = urlBuilder;//apiUrl地址
		this.params = params;
		// The notification appears as soon as the task is constructed, before execute is called.
		showNotification();
	}


	/**
	 * 设置图片
	 * @param compress 为true时压缩后上传，为false时直接上传原文件
	 * @param imagePaths 图片路径列表
	 */
	public void setImages(boolean compress, List<String> imagePaths) {
		this.imagePaths = imagePaths;
		this.compress = compress;

		// The notification is already posted by this point, so a new ticker only takes effect at
		// the next notify call.
		if (notification != null && imagePaths != null && !imagePaths.isEmpty()){
			notification.tickerText = "正在上传图片";
		}

		// Temp copies are only made when images are re-encoded. With compress false the originals
		// are sent and tempFiles stays null.
		if (compress) {
			tempFiles = new ArrayList<>();
		}
	}

	public void setCallback(UploadCallback callback) {
		this.callback = callback;
	}

	
	public void showNotification(){
		notificationManager = (NotificationManager) Quareto.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.icon = R.drawable.app_load;
		notification.tickerText = "正在上传视频";
		notification.contentView = new RemoteViews(Quareto.getContext().getPackageName(), R.layout.video_progress_item);
		// Every notify in this class uses id 0, so each update replaces the same notification.
		notificationManager.notify(0, notification);
	}
	

	@Override
	protected void onPreExecute() {
		uploading = true;
	}

	private long totalBytes;
	public String uploadFiles(File... videoAndThumb){
		MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
		entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		//如果需要支持一些特殊的字符文件名，比如中文名等，需要设置Charset
		entityBuilder.setCharset(Charset.forName(HTTP.UTF_8));
		// Position 0 is the video and position 1 is the cover, and later elements are ignored. A
		// null video is skipped, but the cover is added whenever there are at least two elements.
		if(videoAndThumb != null && videoAndThumb.length != 0) {
			//video
			if(videoAndThumb[0] != null)	
				entityBuilder.addPart("video", new FileBody(videoAndThumb[0]));
			//封面图片
			if(videoAndThumb.length > 1)	
				entityBuilder.addPart("pic", new FileBody(videoAndThumb[1]));//封面
		}

		if (imagePaths != null && imagePaths.size() > 0) {
			int imageCount = imagePaths.size();
			for (int i = 0; i < imageCount; i++) {
				File file = new File(imagePaths.get(i));
				if (!compress) {
					// Extra images are named pic0, pic1 and so on, separate from the cover's "pic"
					// part.
					entityBuilder.addPart("pic" + i, new FileBody(file));
				} else {
					// The compressed stream is written into the cache directory under the original
					// file name and then sent. The copy is tracked for deletion once the request
					// finishes.
					File compressedCopy = writeFile(SelectedImages.compressImage(imagePaths.get(i), !compress), Quareto.getCachePath(), file.getName());
					tempFiles.add(compressedCopy);
					entityBuilder.addPart("pic" + i, new FileBody(compressedCopy));
				}
			}
		}

		//往apiUrl地址上拼接参数
		
		for (String key : params.keySet()) {
			// This mutates the caller's builder, so reusing it for another task would append the
			// parameters again.
			urlBuilder.appendQueryParameter(key, params.get(key));
		}
		HttpEntity entity = entityBuilder.build();

		
		totalBytes = entity.getContentLength();
		// Publishes only when the whole percent passes progressCount+1, then raises the counter by
		// one. For example, with totalBytes 2000 and 500 bytes written, 25 >= 1 publishes 25 and
		// the counter becomes 1.
		ProgressHttpEntity progressEntity = new ProgressHttpEntity( entity, new ProgressListener(){
			@Override
			public void onProgress(long bytesWritten) {
				// 进度以百分来计
				if(bytesWritten * 100 / totalBytes >= progressCount +1){
					publishProgress((int) ((bytesWritten * 100 / totalBytes)));
					progressCount ++;
				}
			}
		});
		return postRequest(urlBuilder.toString(), progressEntity);
	}
    /**
     * Shared with the listener above and never reset, so one task instance counts progress for a
     * single upload.
     */
    int progressCount = 0;
	protected void updateProgress(Integer... values) {
		LogUtils.logD("background: " + values[0]);

		// Runs on the main thread, where values[0] is a percent from 0 to 100 that drives both the
		// label and the bar.
		notification.contentView.setTextViewText(R.id.content_view_text1, values[0] + "%");
		notification.contentView.setProgressBar(R.id.content_view_progress, 100, values[0], false);
		// At 100 percent the description switches to the success text before the notification is
		// reposted.
		if(values[0] == 100){
			notification.contentView.setTextViewText(R.id.tv_describe,"上传成功");
			//强制更新界面
			notificationManager.notify(0, notification);
			notificationManager.notify(0, notification);
			notificationManager.notify(0, notification);
			notificationManager.notify(0, notification);
			notificationManager.notify(0, notification);
		}
		notificationManager.notify(0, notification);
	}
	protected void handleResult(String result) {
		Log.v("tagalex", "result=   "+result);
		uploading = false;

		ModelBackMessage message = new ModelBackMessage(result);
		// Status 403 closes chat, logs out of sharing and, if the current activity is a
		// QuaretoAbscractActivity, lets it handle the forbidden state.
		if (message.getStatus() == 403){
			TSChatManager.close();
			ShareSDKManager.logout();
			Activity activity = BaseApplication.getCurrentActivity();
			if (activity instanceof QuaretoAbscractActivity){
				((QuaretoAbscractActivity) activity).handleForbidden();
			}
		}


		// Called for failures as well, with a null result.
		if (callback != null) {
			callback.onResult(result);
		}
	}
	
	
	/**
	 * 发送httppost请求
	 */
	public String postRequest(String url, ProgressHttpEntity entity) {
		// A fresh client is built per request with a 5000 ms connect timeout. No read timeout is
		// set here.
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(
				CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
	
		client.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		try {
			HttpResponse httpResponse = client.execute(post);

			InputStream is = httpResponse.getEntity().getContent();
			// 如果成功
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 获取返回数据
				StringBuilder sb = new StringBuilder();
				InputStreamReader reader = new InputStreamReader(is, HTTP.UTF_8);
				int ch;
				// Decodes the body as UTF-8 one character at a time. Any status other than 200
				// skips this and falls through to return null.
				while ((ch = reader.read()) != -1) {
					sb.append((char) ch);
				}


				response = sb.toString();
				return response;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success as well as on failure: the connection manager is shut down and the
			// temporary compressed images are deleted.
			if (client != null && client.getConnectionManager() != null) {
				client.getConnectionManager().shutdown();
			}

			if (tempFiles != null && !tempFiles.isEmpty()) {
				for (File f : tempFiles) {
					if (f != null && f.exists()) {
						f.delete();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Copies the stream into dirPath/filename, overwriting any existing file. On an IOException it
	 * still returns the File, whose contents may be incomplete or missing.
	 */
	private File writeFile (InputStream is, String dirPath, String filename) {
		FileOutputStream fos = null;
		File theFile = null;
		try {
			theFile = new File(dirPath, filename);
			fos = new FileOutputStream(theFile);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}

			return theFile;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return theFile;
	}

	/**
	 * Receives the raw response body, or null, on the main thread once the upload ends.
	 */
	public interface UploadCallback {
		void onResult(String result);
	}

}
