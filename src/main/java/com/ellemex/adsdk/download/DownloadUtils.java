/*
 * Downloads one app item's apk on a background thread and reports its progress, then either finish
 * or failure, to the download handler's shared instance. download starts the thread; the thread
 * calls downloadFile, then posts a finish message, or a failed message if anything throws.
 * downloadFile picks the resume offset from the position file and requests the rest of the file.
 * It writes from that offset, rewrites the position after each chunk, and sends a progress report
 * each time the whole-number percent rises. Each report puts the item into a message bundle under
 * the key app_item.
 */
package com.ellemex.adsdk.download;

import android.os.Bundle;
import android.os.Message;

import com.ellemex.adsdk.model.AppItem;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Downloads an apk in the background into dirPath/apk_name, keeping the bytes done in
 * apk_name + ".position" so that an interrupted download resumes with a Range request.
 */
public class DownloadUtils {

  public static void download(final AppItem item, final String dirPath) {
    new Thread() {
      @Override
      public void run() {
        try {
          // Both files sit in dirPath, and each apk's position file is its name plus .position, so
          // every apk keeps its own count.
          downloadFile(item, new File(dirPath, item.apk_name), new File(dirPath, item.apk_name + ".position"));
          report(DownLoadHandler.HANDLER_MSG_FINISH, item);
        } catch (Exception e) {
          LogUtils.log("download failed: " + item.download_url + " " + e);
          // Any exception ends up here, including an HTTP error status and the short-body check at
          // the end of downloadFile. The partial file and its position file are left on disk for
          // the next attempt.
          report(DownLoadHandler.HANDLER_MSG_FAILED, item);
        }
      }
    }.start();
  }

  private static void downloadFile(AppItem item, File file, File positionFile) throws Exception {
    long done = 0;
    if (positionFile.exists() && file.exists()) {
      // Taking the smaller of the saved count and the file length keeps the offset inside the
      // bytes actually on disk. For example, a position of 1500 with a 1000-byte file resumes at
      // 1000. A missing or unreadable position file gives 0.
      done = Math.min(readPosition(positionFile), file.length());
    }
    HttpGet request = new HttpGet(item.download_url);
    if (done > 0) {
      request.addHeader("Range", "bytes=" + done + "-");
    }
    DefaultHttpClient client = new DefaultHttpClient();
    HttpResponse response = client.execute(request);
    int status = response.getStatusLine().getStatusCode();
    if (status != 200 && status != 206) {
      client.getConnectionManager().shutdown();
      throw new Exception("HTTP " + status);
    }
    // A 200 means the server sent the whole file whatever Range asked for. The offset goes back to
    // 0, and setLength below truncates the file.
    if (status == 200) {
      done = 0;
    }
    HttpEntity entity = response.getEntity();
    // For a 206, the content length covers only the bytes still to come, so adding done gives the
    // full size. For example, 1000 bytes on disk plus 23576 sent gives a total of 24576.
    long total = done + entity.getContentLength();
    InputStream in = entity.getContent();
    RandomAccessFile out = new RandomAccessFile(file, "rw");
    try {
      // setLength cuts off any bytes past the offset before writing resumes there.
      out.setLength(done);
      out.seek(done);
      byte[] buffer = new byte[8192];
      int read;
      int reported = -1;
      while ((read = in.read(buffer)) != -1) {
        out.write(buffer, 0, read);
        done += read;
        // The count is rewritten after every chunk, so an interruption loses at most the chunk in
        // flight.
        writePosition(positionFile, done);
        int percent = total > 0 ? (int) (done * 100 / total) : 0;
        // The percent runs from 0 to 100, so reporting only when it rises caps a download at 101
        // progress messages, however small the chunks are.
        if (percent > reported) {
          reported = percent;
          item.download_percent = total > 0 ? (double) done / total : 0;
          report(DownLoadHandler.HANDLER_MSG_DOWNLOAD, item);
        }
      }
    } finally {
      out.close();
      in.close();
      client.getConnectionManager().shutdown();
    }
    // A body that ends early leaves the file and its position in place for a resume, and becomes a
    // failure report.
    if (total > 0 && done < total) {
      throw new Exception("download cut at " + done + " of " + total);
    }
  }

  /**
   * A missing, empty or non-numeric file gives 0, which makes downloadFile start from the
   * beginning.
   */
  private static long readPosition(File positionFile) {
    try {
      BufferedReader in = new BufferedReader(new FileReader(positionFile));
      String line = in.readLine();
      in.close();
      return Long.parseLong(line.trim());
    } catch (Exception e) {
      return 0;
    }
  }

  private static void writePosition(File positionFile, long position) throws Exception {
    FileWriter out = new FileWriter(positionFile);
    out.write(Long.toString(position));
    out.close();
  }

  /**
   * Each call sends a fresh message from the shared handler with the item in its bundle under
   * app_item.
   */
  private static void report(int what, AppItem item) {
    Message msg = DownLoadHandler.getInstance().obtainMessage(what);
    Bundle bundle = new Bundle();
    bundle.putSerializable("app_item", item);
    msg.setData(bundle);
    DownLoadHandler.getInstance().sendMessage(msg);
  }
}
