/*
 * Host callbacks the file list uses to check, add and remove files.
 */
package com.obletec.bplusc.bookshelf;

import java.io.File;

public interface FileActionListener {
		boolean isAdded(String path);
		void addFile(File file);
		void removeFile(File file);
}
