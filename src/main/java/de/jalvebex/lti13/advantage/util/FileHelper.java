/*
 * Small stream helpers: reading a classpath resource into a string, closing streams while only
 * logging failures, and copying an input stream to an output stream in fixed chunks. writeFile
 * leaves both of its streams open, so closing them is up to the caller.
 */
package de.jalvebex.lti13.advantage.util;

import de.jalvebex.lti13.exception.exception.ApiLti13Exception;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

public final class FileHelper {

	private static final int CHUNK_SIZE = 10000;

	private static final Logger logger = LoggerFactory.getLogger(FileHelper.class);

	private FileHelper() {
		// nothing todo
	}

	public static String getContentFromClassPath(String pathName) throws IOException {
		String s;
		// The path is resolved by the class loader, so it is relative to the classpath root and
		// takes no leading slash.
		try (InputStream is = FileHelper.class.getClassLoader().getResourceAsStream(pathName)) {
			if (is == null) {
				throw new IOException("Resource " + pathName + " not found on the classpath");
			}
			try (ByteArrayOutputStream bos = new ByteArrayOutputStream(10000)) {
				IOUtils.copy(is, bos);
				// toString decodes the bytes with the platform's default charset.
				s = bos.toString();
			} catch (Exception c) {
				logger.warn("Exception during reading of " + pathName + " ", c);
				throw c;
			}
		}
		return s;
	}

	/**
	 * Not implemented, does nothing.
	 *
	 * @param multipartFile the multipart File
	 * @param fileName the filename
	 */
	public static void writeUploadFileToDisk(MultipartFile multipartFile, String fileName) throws ApiLti13Exception {
	}

	/**
	 * Null is ignored and a failing close is only logged, so these helpers suit cleanup code that
	 * must not throw.
	 */
	public static void closeOutputStream(OutputStream fos) {
		if (fos != null) {
			try {
				fos.close();
			} catch (Exception e) {
				logger.warn("cant close fileoutput Stream ", e);
			}
		}
	}

	public static void closeInputStream(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (Exception e) {
				logger.warn("cant close inputStream ", e);
			}
		}
	}

	public static void writeFile(InputStream inputStream, OutputStream fos) throws IOException {
		boolean notReadedFully = true;
		int readedBytes;
		while (notReadedFully) {
			int start = 0;
			byte[] myBytes = new byte[CHUNK_SIZE];
			// IOUtils.read keeps reading until the buffer is full or the stream ends, so a count
			// below CHUNK_SIZE means the end was reached. For example, a 25000-byte stream is
			// written as 10000, 10000 and 5000 bytes.
			readedBytes = IOUtils.read(inputStream, myBytes, start, CHUNK_SIZE);
			// For a length that is an exact multiple of CHUNK_SIZE, the last read returns 0, and
			// an empty array is written before the loop stops.
			if (readedBytes < CHUNK_SIZE) {
				// alles gelesen
				byte[] lastBytes = new byte[readedBytes];
				System.arraycopy(myBytes, 0, lastBytes, 0, readedBytes);
				myBytes = lastBytes;
				notReadedFully = false;
			}
			IOUtils.write(myBytes, fos);
		}
	}

}
