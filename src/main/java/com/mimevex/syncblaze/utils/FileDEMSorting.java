/*
 * Supplies comparators that order DataManagementFileDEM lists: directories before files, or
 * ascending by size, modified time or case-insensitive name. They are instance fields, so a caller
 * creates a FileDEMSorting and passes the chosen field to a sort.
 */
package com.mimevex.syncblaze.utils;

import com.mimevex.syncblaze.entities.DataManagementFileDEM;

import java.util.Comparator;

public class FileDEMSorting {

	public Comparator<DataManagementFileDEM> DirTypeComparator = new Comparator<DataManagementFileDEM>() {
		 public int compare(DataManagementFileDEM fd1, DataManagementFileDEM fd2) {
			 boolean isDir1 = fd1.getIsDirectory();
			 boolean isDir2 = fd2.getIsDirectory();
			 // Directories map to 0 and files to 1, so directories sort first. Two items of the
			 // same kind compare equal, so a stable sort such as Collections.sort keeps their
			 // earlier relative order.
			 int dir1 = isDir1 ? 0 : 1;
			 int dir2 = isDir2 ? 0 : 1;
			 return dir1 - dir2;
		 }
	};

	public Comparator<DataManagementFileDEM> FileSizeComparator = new Comparator<DataManagementFileDEM>() {
		 public int compare(DataManagementFileDEM fd1, DataManagementFileDEM fd2) {
			 double filesize1 = fd1.getFileSize();
			 double filesize2 = fd2.getFileSize();
			 // compare without casting the difference, which would overflow int
			 return filesize1 < filesize2 ? -1 : (filesize1 == filesize2 ? 0 : 1);
		 }
	};

	public Comparator<DataManagementFileDEM> ModifiedTimeComparator = new Comparator<DataManagementFileDEM>() {
		 public int compare(DataManagementFileDEM fd1, DataManagementFileDEM fd2) {
			 long modTime1 = fd1.getModifiedTime();
			 long modTime2 = fd2.getModifiedTime();
			 // compare without casting the difference, which would overflow int
			 return modTime1 < modTime2 ? -1 : (modTime1 == modTime2 ? 0 : 1);
		 }
	};

	public Comparator<DataManagementFileDEM> FileNameComparator = new Comparator<DataManagementFileDEM>() {
		 public int compare(DataManagementFileDEM fd1, DataManagementFileDEM fd2) {
			 // Lower-casing with the default locale puts "a.txt" before "B.txt"; both names must
			 // be non-null.
			 String fileName1 = fd1.getFileName().toLowerCase();
			 String fileName2 = fd2.getFileName().toLowerCase();
			 return fileName1.compareTo(fileName2);
		 }
	};


}
