/*
 * Keeps copies of documents in the app-private documents directory returned by Context.getDir,
 * which creates the directory if needed. The Context is held in a static field set by the
 * constructor, so an instance must be created before the static methods are used.
 */
package org.zalvelor.surveymanager.utils;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class DocumentStorage {
	private static Context context;
	static String subfolder = "documents";

	public DocumentStorage(Context context){
		DocumentStorage.context = context;
	}

	/**
	 * Copies the file at surveyPath to documentName inside that directory, overwriting any
	 * existing copy, and returns its absolute path. Returns null when either argument is null,
	 * when the target cannot be created or when the copy fails.
	 */
	public static String copyDocument(String surveyPath, String documentName) {
		String savedPath = null;
		if (surveyPath != null && documentName != null) {
			ContextWrapper cw = new ContextWrapper(context);

			File directory = cw.getDir(subfolder, Context.MODE_PRIVATE);
			File source = new File(surveyPath);
			File destination = new File(directory, documentName);

			try {
				if (!destination.exists() && !destination.createNewFile()) {
					return null;
				}
				FileChannel src = new FileInputStream(source).getChannel();
				FileChannel dst = new FileOutputStream(destination).getChannel();
				dst.transferFrom(src, 0, src.size());
				src.close();
				dst.close();
				savedPath = destination.getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return savedPath;
	}

	public static void deleteDocument(String documentName) {
		// Does nothing until a context has been set.
		if (context != null) {
			ContextWrapper cw = new ContextWrapper(context);

			File directory = cw.getDir(subfolder, Context.MODE_PRIVATE);
			File file = new File(directory, documentName);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	public static boolean checkIfDocumentExists(String documentName) {
		File file = getDocument(documentName);
		return file != null && file.exists();
	}

	/**
	 * Returns a File for the name without checking that it exists; checkIfDocumentExists adds that
	 * check.
	 */
	public static File getDocument(String documentName) {
		File file = null;
		try {
			ContextWrapper cw = new ContextWrapper(context);
			File directory = cw.getDir(subfolder, Context.MODE_PRIVATE);
			if (!directory.exists()) {
				return null;
			}
			file = new File(directory.getPath()+"/"+documentName);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return  file;
	}

	public static String getDirectoryPath() {
        ContextWrapper cw = new ContextWrapper(context);
        return cw.getDir(subfolder, Context.MODE_PRIVATE).getPath();
    }
}
