/*
 * Static file helpers for copying files and streams, hashing to SHA-256 hex, deleting recursively
 * or by name, narrowing read permission, and closing streams and zip files without throwing. Most
 * failures are logged and turned into false or null return values instead of being thrown. A move
 * first tries File.renameTo. If that fails, the source is copied through copyFile into a sibling
 * ".mtmp" file, which is then renamed into place before the source is deleted, on a thread chosen
 * through ThreadUtil. The outcome goes to an optional MoveListener and, for the synchronous path,
 * to the returned boolean.
 */
package com.elrotec.framework.utils;

import com.elrotec.framework.plugable.Logger;
import com.elrotec.framework.versionsafe.AvailableAfterVersion;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipFile;

/**
 * Tools for file operations.
 */
public final class FileUtil {

  private static final String TAG = "FileUtil";

  /**
   * Largest number of bytes handed to one transferTo call in copyFile: 300 * 1024 = 307200.
   */
  private static final int BUFFER_SIZE = 300 * 1024;

  private FileUtil() {
  }

  /**
   * Encodes each byte as two lowercase hex digits, so the result is twice as long as the input;
   * for example {-1, 10} gives "ff0a". A null array throws NullPointerException.
   */
  public static String bytes2Hex(byte[] bytes) {
    StringBuffer hex = new StringBuffer();
    int digital;

    for (int i = 0; i < bytes.length; i++) {
      digital = bytes[i];
      // Java bytes are signed, so -1 becomes 255 here before formatting.
      if (digital < 0) {
        digital += 256;
      }
      // Values below 16 give only one digit from toHexString, so a leading zero keeps every byte
      // two characters wide.
      if (digital < 16) {
        hex.append("0");
      }
      hex.append(Integer.toHexString(digital));
    }

    return hex.toString();
  }

  /**
   * Returns true when either argument is null.
   */
  private static boolean hasNullArgument(Object source, Object dest) {
    return source == null || dest == null;
  }

  /**
   * Copies source onto dest, creating dest and its missing parent directories first; an existing
   * dest is overwritten by FileOutputStream. Returns false for a null argument, a failed mkdirs or
   * createNewFile, or any exception during the copy.
   */
  public static boolean copyFile(File source, File dest) {
    boolean result = false;
    if (hasNullArgument(source, dest)) {
      // Invalid arguments, nothing to copy.
    } else {
      if (!dest.exists()) {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
          boolean mkResult = parent.mkdirs();
          if (!mkResult) {
            Logger.i(TAG, "Copy file failed, cause mkdirs return false");
            return false;
          }
        }
        try {
          boolean successCreate = dest.createNewFile();
          if (!successCreate) {
            Logger.i(TAG, "Copy file failed, call createNewFile failed");
            return false;
          }
        } catch (Exception e) {
          Logger.w(TAG, "Copy file failed, call createNewFile exception:", e);
          return false;
        }
      }

      FileInputStream inputStream = null;
      FileOutputStream outputStream = null;

      try {
        inputStream = new FileInputStream(source);
        outputStream = new FileOutputStream(dest);
        FileChannel inputChannel = inputStream.getChannel();
        FileChannel outputChannel = outputStream.getChannel();
        // Copies in chunks of at most BUFFER_SIZE, moving the read position by hand, by the bytes
        // that transferTo really moved, because transferTo with an explicit position does not
        // advance the channel. An empty source skips the loop and still counts as success.
        while (inputChannel.position() != inputChannel.size()) {
          int copyLength = BUFFER_SIZE;
          if ((inputChannel.size() - inputChannel.position()) < BUFFER_SIZE) {
            // Only the last chunk is shorter, and the cast is exact because the remainder is below
            // BUFFER_SIZE. A 716800-byte source moves as 307200, 307200 and 102400 bytes.
            copyLength = (int) (inputChannel.size() - inputChannel.position());
          }
          long transferred = inputChannel.transferTo(inputChannel.position(), copyLength, outputChannel);
          inputChannel.position(inputChannel.position() + transferred);
        }
        // Reached only when the loop ends without an exception; any exception leaves result false.
        result = true;
      } catch (Exception e) {
        // Do nothing.
      } finally {
        safeCloseStream(inputStream);
        safeCloseStream(outputStream);
      }
    }
    return result;
  }

  /**
   * Copies in 1 KB blocks until end of stream; neither stream is flushed or closed, so the caller
   * owns both.
   */
  public static void copyStream(InputStream inputStream, OutputStream outputStream)
      throws IOException {
    byte[] buffer = new byte[1024];
    int length;
    while ((length = inputStream.read(buffer)) != -1) {
      outputStream.write(buffer, 0, length);
    }
  }

  /**
   * Only direct children of directory are tested by name, and each match, file or directory, is
   * removed with recursiveDelete. listFiles gives null when directory is not a readable directory,
   * and then nothing happens.
   */
  public static void deleteFilesWithPrefix(File directory, final String prefix) {
    File[] files = directory.listFiles();
    if (files != null) {
      for (File file : files) {
        if (file.getName().startsWith(prefix)) {
          recursiveDelete(file);
        }
      }
    }
  }

  /**
   * Works like deleteFilesWithPrefix, but the caller's rule decides which child names are deleted.
   */
  @AvailableAfterVersion("0.9.2")
  public static void deleteFilesWithRule(File directory, FileNameMatchRule rule) {
    File[] files = directory.listFiles();
    if (files != null) {
      for (File file : files) {
        if (rule.match(file.getName())) {
          recursiveDelete(file);
        }
      }
    }
  }

  /**
   * Returns the text before the last File.separator, so "a/b/c.txt" gives "a/b" on a '/' system;
   * with no separator the result is null.
   */
  public static String getFilePath(String filePath) {
    int lastIndex = filePath.lastIndexOf(File.separator);
    if (lastIndex != -1) {
      return filePath.substring(0, lastIndex);
    } else {
      return null;
    }
  }

  /**
   * Hashes the stream in 1 KB reads and returns the 64-character lowercase hex of the 32-byte
   * digest. A null stream, a missing algorithm, an IOException or an OutOfMemoryError gives null,
   * and the stream is not closed here.
   */
  public static String getFileSha256(InputStream inputStream) {
    String sha256 = null;
    if (inputStream != null) {
      try {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        int length;
        byte[] buffer = new byte[1024];
        while ((length = inputStream.read(buffer)) > 0) {
          messageDigest.update(buffer, 0, length);
        }
        byte[] origBytes = messageDigest.digest();
        sha256 = FileUtil.bytes2Hex(origBytes);
      } catch (NoSuchAlgorithmException e) {
        Logger.w(TAG, "Get file SHA-256 failed, no such algorithm");
      } catch (OutOfMemoryError e) {
        Logger.w(TAG, "Get file SHA-256 failed, out of mem");
      } catch (IOException e) {
        Logger.w(TAG, "Get file SHA-256 failed, io error");
      }
    }

    return sha256;
  }

  /**
   * Opens the file at path, delegates to the stream overload and closes the stream in finally; a
   * missing file gives null.
   */
  public static String getFileSha256(String path) {
    String sha256 = null;
    InputStream inputStream = null;
    try {
      inputStream = new FileInputStream(new File(path));
      sha256 = getFileSha256(inputStream);
    } catch (FileNotFoundException e) {
      Logger.w(TAG, "Get file SHA-256 failed, file not found");
    } finally {
      safeCloseStream(inputStream);
    }

    return sha256;
  }

  /**
   * Buffers the whole stream in memory until read returns -1; the stream is left open.
   */
  public static byte[] inputStream2Bytes(InputStream inputStream) throws IOException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    int length;
    byte[] buf = new byte[1024];
    while ((length = inputStream.read(buf)) >= 0) {
      bos.write(buf, 0, length);
    }
    return bos.toByteArray();
  }

  /**
   * Creates directory and any missing parents, and a failure is only logged. An existing path,
   * even a plain file, is left as it is.
   */
  public static void makeSureFullDirExisted(File directory) {
    if (!directory.exists()) {
      if (!directory.mkdirs()) {
        Logger.i(TAG, "Create dir failed: " + directory.getAbsolutePath());
      }
    }
  }

  /**
   * Children are deleted before the entry itself because File.delete cannot remove a non-empty
   * directory. Each failed delete is logged and the walk goes on.
   */
  public static void recursiveDelete(File file) {
    if (file.isDirectory()) {
      File[] files = file.listFiles();
      if (files != null) {
        for (File cFile : files) {
          recursiveDelete(cFile);
        }
      }
    }

    if (!file.delete()) {
      Logger.i(TAG, "Delete file failed: " + file.getName());
    }
  }

  /**
   * Leaves the file readable by its owner only; a missing file is left untouched.
   */
  public static void removeFileOtherReadPermission(String dir, String fileName) {
    File file = new File(dir, fileName);

    if (file.exists()) {
      // Clearing read for everyone also clears the owner's bit, so the second call must come after
      // it to restore owner read.
      boolean clearedForAll = file.setReadable(false, false);
      boolean grantedToOwner = file.setReadable(true, true);
      Logger.v(TAG, "Remove file [" + fileName + "] read permission result: " + clearedForAll + ", " + grantedToOwner);
    }
  }

  /**
   * Moves on a new background thread and reports only through listener. The listener runs on the
   * calling thread when the first rename succeeds, or on the background thread when the copy path
   * is taken.
   */
  @AvailableAfterVersion("0.9.4")
  public static void safeAsyncMove(File from, File to, MoveListener listener) {
    safeMoveInner(from, to, listener, ThreadUtil.ThreadType.BackgroundThread);
  }

  /**
   * Returns true for null or when close throws no IOException, and false after logging one.
   */
  public static boolean safeCloseStream(Closeable closeable) {
    boolean result = true;
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException e) {
        result = false;
        Logger.w(TAG, "Close stream failed: ", e);
      }
    }
    return result;
  }

  /**
   * Same contract as safeCloseStream, applied to a ZipFile.
   */
  public static boolean safeCloseZipFile(ZipFile zipFile) {
    boolean result = true;
    if (zipFile != null) {
      try {
        zipFile.close();
      } catch (IOException e) {
        result = false;
        Logger.w(TAG, "Close zip file failed: ", e);
      }
    }
    return result;
  }

  private static boolean safeMoveInner(final File from, final File to, final MoveListener listener,
                                       ThreadUtil.ThreadType threadType) {
    // renameTo can fail, for example across file systems, and then the copy path below is used.
    boolean result = from.renameTo(to); // Fast move, valid for few case.
    Logger.v(TAG, "Move file from [" + from.getAbsolutePath() + "] to [" + to.getAbsolutePath() + "] finished, result: " + result);
    if (result) { // Success directly, just return.
      setMoveResult(result, listener, null);
    } else { // Using slow inner copy method, slow, make sure you know what you do.
      // The copy goes to a sibling path ending in ".mtmp", so the destination is replaced only by
      // a rename.
      final File temp = new File(to.getAbsolutePath() + ".mtmp");
      final ResultHolder moveResult = new ResultHolder();
      ThreadUtil.runOnThread(new Runnable() {
        @Override
        public void run() {
          // A temp file left from an earlier attempt is removed before copying.
          if (temp.exists()) {
            boolean deleteResult = temp.delete();
            Logger.v(TAG, "Delete existed temp file: " + temp.getAbsolutePath()
                + ", result: " + deleteResult);
          }
          if (!copyFile(from, temp)) {
            Logger.w(TAG, "Copy file from [" + from.getAbsolutePath() + "] to temp [ " + temp.getAbsolutePath() + " ] failed");
            setMoveResult(false, listener, moveResult);
          } else {
            // The source is deleted only after the rename, so a failed rename leaves it in place.
            boolean renameResult = temp.renameTo(to);
            boolean delFlag = renameResult && from.delete();
            Logger.v(TAG, "Move file from [ " + from.getAbsolutePath() + " ] to [" + to.getAbsolutePath()
                + "] finished, move result: " + renameResult + ", delete from result: " + delFlag);
            // The reported result is the rename outcome; whether deleting the source succeeded is
            // only logged.
            setMoveResult(renameResult, listener, moveResult);
          }
        }
      }, threadType);

      // With CurrentThread the runnable has already finished at this point, so the holder carries
      // the copy outcome; safeSyncMove depends on this.
      result = moveResult.result;
    }
    return result;
  }

  /**
   * Blocks the caller through the copy path, calls no listener, and returns true only when the
   * file has been renamed into place at the destination.
   */
  @AvailableAfterVersion("0.9.4")
  public static boolean safeSyncMove(File from, File to) {
    return safeMoveInner(from, to, null, ThreadUtil.ThreadType.CurrentThread);
  }

  /**
   * Either target may be null and is then skipped.
   */
  private static void setMoveResult(boolean result, MoveListener listener, ResultHolder holder) {
    if (listener != null) {
      listener.onMove(result);
    }
    if (holder != null) {
      holder.result = result;
    }
  }

  /**
   * Writes the stream's bytes unchanged to dest in 256-byte reads. An existing dest is first
   * deleted and recreated, and the method returns without writing if either step fails. Errors
   * while writing are logged, not thrown, and the input stream is not closed.
   */
  public static void zipFileToDest(InputStream fileInputStream, String dest) {
    File zipFile = new File(dest);
    if (zipFile.exists()) {
      boolean deleteResult = zipFile.delete();
      boolean createResult = false;
      try {
        createResult = zipFile.createNewFile();
      } catch (IOException e) {
        Logger.w(TAG, "Zip file failed, create new file failed");
      }

      if (!deleteResult || !createResult) {
        Logger.i(TAG, "Zip file failed, delete failed or create failed: "
            + deleteResult + ", " + createResult);
        return;
      }
    }

    byte[] buffer = new byte[256];
    BufferedOutputStream bufferedOutputStream = null;
    try {
      bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(zipFile));
      int len;
      while ((len = fileInputStream.read(buffer)) != -1) {
        bufferedOutputStream.write(buffer, 0, len);
      }

      bufferedOutputStream.flush();
    } catch (Exception e) {
      Logger.w(TAG, "Copy file failed:", e);
    } finally {
      safeCloseStream(bufferedOutputStream);
    }
  }

  /**
   * Receives the outcome of a move: true when the file is at the destination.
   */
  @AvailableAfterVersion("0.9.4")
  public interface MoveListener {
    void onMove(boolean result);
  }

  /**
   * Mutable box through which the anonymous Runnable in safeMoveInner, which can only capture
   * final locals, hands its outcome back.
   */
  private static class ResultHolder {
    boolean result = false;
  }

  /**
   * Decides, per child name, which entries deleteFilesWithRule removes.
   */
  @AvailableAfterVersion("0.9.2")
  public interface FileNameMatchRule {
    boolean match(String fileName);
  }
}
