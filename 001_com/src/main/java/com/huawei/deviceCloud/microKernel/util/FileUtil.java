/*
 * Static helpers for local files: copying by file channel or by stream, checking, deleting,
 * reading UTF-8 text or XML from a path, writing UTF-8 text, and finding the external storage
 * root. changeExtensionName relies on the channel-based copyFile. Most failures are logged or
 * reported through return values such as -1, 0, "" or null rather than thrown, so callers must
 * check results. No method here creates missing directories.
 */
package com.huawei.deviceCloud.microKernel.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public class FileUtil {
    private static final EXLogger logger = EXLogger.getInstance();

    /**
     * Copy the file to a sibling whose last seven characters are replaced by ".jar".
     */
    public static String changeExtensionName(String path) {
        File fileData = new File(path);
        // The path must have at least seven characters or substring throws; for example
        // "/d/lib.encjar" loses ".encjar" and becomes "/d/lib.jar". The new name is returned
        // whether or not the source exists or the copy succeeds, so callers should check the file
        // themselves.
        String nameJar = path.substring(0, path.length() - 7) + ".jar";
        if (fileData.exists()) {
            File fileJar = new File(nameJar);
            if (fileJar.getParentFile() != null) {
                // This copies rather than renames, so the source file stays, and an existing file
                // at the new name is overwritten.
                copyFile(fileData, fileJar.getParentFile(), fileJar.getName());
            }
        }
        return nameJar;
    }

    /**
     * Check file exists.
     */
    public static boolean checkFileExist(String fileName) {
        File file = new File(fileName);
        return file.exists();
    }

    /**
     * Copy file.
     */
    public static long copyFile(File source, File destinationDir, String destinationFileName) {
        // Returns -1 for a missing source, a missing destination directory or a null name. It
        // returns the source size in bytes on success and 0 if opening or transferring throws, so
        // the three outcomes can be told apart.
        if (source == null || !source.exists()) {
            return -1;
        }

        if (destinationDir == null || !destinationDir.exists()) {
            return -1;
        }

        if (destinationFileName == null) {
            return -1;
        }

        FileChannel srcChannel = null;
        FileChannel dstChannel = null;
        try {
            srcChannel = new FileInputStream(source).getChannel();
            File destination = new File(destinationDir, destinationFileName);
            dstChannel = new FileOutputStream(destination).getChannel();
            // The size is taken from the source before the transfer and returned as the copied
            // byte count; FileOutputStream truncates any existing destination first.
            long size = srcChannel.size();
            srcChannel.transferTo(0, srcChannel.size(), dstChannel);
            return size;
        } catch (Exception e) {
            logger.e("Fail to copy file to ", destinationFileName, e);
            return 0;
        } finally {
            // Closing happens in finally so that an exception after opening does not leave the
            // file handles open.
            try {
                if (srcChannel != null) {
                    srcChannel.close();
                }
                if (dstChannel != null) {
                    dstChannel.close();
                }
            } catch (IOException e2) {
                logger.e("Fail to close resources", e2);
            }
        }
    }

    /**
     * Copy file.
     */
    public static void copyFile(InputStream in, String dstGlobal) {
        File dst = new File(dstGlobal);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(dst);
            // Reads in 5120-byte chunks until read returns -1; a 12000-byte stream takes writes of
            // 5120, 5120 and 1760 bytes.
            byte[] buffer = new byte[5 * 1024];
            int byteCount;
            while (true) {
                byteCount = in.read(buffer);
                if (byteCount == -1) {
                    break;
                }
                fos.write(buffer, 0, byteCount);
            }
            // The caller's stream is closed here once it has been fully read. Failures are only
            // logged, so the caller gets no signal.
            in.close();
            fos.flush();
        } catch (Exception e) {
            logger.e("Fail to copyFile to ", dstGlobal, e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Delete file.
     */
    public static void delFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            // The result of delete is ignored, so a file that cannot be removed, such as a
            // non-empty directory, stays without notice.
            file.delete();
        }
    }

    /**
     * Get SD path.
     */
    public static String getSDPath() {
        String path;

        // Returns null unless external storage is mounted, so callers must handle null before
        // building paths from it.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdDir = Environment.getExternalStorageDirectory();
            path = sdDir.toString();
        } else {
            path = null;
        }

        return path;
    }

    /**
     * Read file.
     */
    public static String readFile(String fileName) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "utf-8"));

            StringBuffer sb = new StringBuffer("");
            String line;
            while (true) {
                // readLine strips line endings and nothing adds them back, so a file holding
                // "a\nb" comes back as "ab".
                line = reader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
            }

            return sb.toString();
        } catch (IOException e) {
            logger.e("Fail to readFile ", fileName, e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e2) {
                    logger.e("Fail to close ", fileName, e2);
                }
            }
        }

        // Reached only after an IOException, so a read failure and an empty file both give "".
        return "";
    }

    /**
     * Read xml.
     */
    public static Document readXml(String filePath) {
        DocumentBuilderFactory documentBuilderFactory;
        DocumentBuilder documentBuilder;
        Document document = null;
        try {
            documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // ignore whitespace
            documentBuilderFactory.setIgnoringElementContentWhitespace(true);
            // do not resolve external entities
            try {
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // the parser does not support these features
            }
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
            // Any failure, from creating the builder to parsing, is logged and leaves the result
            // null, so callers must check it before use.
            document = documentBuilder.parse(new File(filePath));
        } catch (Exception e) {
            logger.e("Fail to readXml ", filePath, e);
        }

        return document;
    }

    /**
     * Write file.
     */
    public static void writeFile(String path, String filename, String input) {
        OutputStream fos = null;
        BufferedWriter writer = null;
        try {
            // An existing file is truncated and replaced, and the directory must already exist.
            File file = new File(path, filename);
            fos = new FileOutputStream(file);
            writer = new BufferedWriter(new OutputStreamWriter(fos, "utf-8"));
            writer.write(input);
        } catch (IOException e) {
            logger.e("Fail to writeFile to ", path, " ", filename, e);

        } finally {
            try {
                // Closing the writer flushes its buffer; without this the text would stay in
                // memory and the file would be empty or cut short.
                if (writer != null) {
                    writer.close();
                }
                if (fos != null) {
                    fos.close();
                }

            } catch (IOException e2) {
                logger.e("Fail to close ", path, " ", filename, e2);

            }

        }

    }

}
