/*
 * Runs a background thread that wakes every 5 seconds and empties the CRL folder when the calendar
 * date has changed across that sleep. It empties only the folder's contents, not the folder
 * itself. startClear and stopClear manage one static instance through its stop flag. Starting
 * again sets the running thread's flag, waits, and interrupts it before a new thread replaces it.
 */
package com.lordara.cpv.crl;

import com.lordara.cpv.util.SafeThread;

import java.io.File;
import java.sql.Date;

public class CRLAutoClear extends SafeThread {

	private boolean	stop = false;
	private String	crlPath;

	private static CRLAutoClear instance;

	public CRLAutoClear(String crlPath) {
		super("CRL Auto Clear");
		this.crlPath = crlPath;
	}

	public static void startClear(String t_path) {
		if (instance != null && !instance.stop) {
			try {
				instance.stop = true;
				Thread.sleep(1500);
				// The interrupt cuts short a 5-second sleep that is in progress, so the old loop
				// can see stop=true and exit.
				instance.interrupt();
				instance = null;
			} catch (Exception ignore) {
			}
		}
 
		instance = new CRLAutoClear(t_path);
		instance.setName("CRL Auto Clear");
		instance.stop = false;
		instance.start();
	}

	public static void stopClear() {
		if (instance != null) {
			instance.stop = true;
		}

		instance = null;
	}

	public void run() {
		Date t_date = null;
		Date t_date_n = null;

		while (!stop) {
			try {
				t_date = new Date(System.currentTimeMillis());
				sleep(5000);
				t_date_n = new Date(System.currentTimeMillis());

				// 날짜가 바뀌면 CRL 폴더를 비운다.
				if (!t_date.toString().equals(t_date_n.toString())) {
					// Passing false keeps the CRL root directory and deletes only what is inside
					// it.
					folderDelete(crlPath, false);
				}
			} catch (Exception ignore) {
			}
		}
	}

	// CRL 파일 삭제 메소드
	public boolean folderDelete(String t_path, boolean delete_dir) {
		try {
			File t_folder = new File(t_path);

			if (t_folder.isDirectory()) {
				File[] t_all = t_folder.listFiles();
				if (t_all != null && t_all.length > 0) {
					for (int i = 0; i < t_all.length; i++) {
						if (t_all[i].isDirectory()) {							
							// Subfolders are emptied recursively and then removed. The first file
							// that fails to delete stops the walk, and any later entries are left
							// in place.
							if (!folderDelete(t_all[i].getAbsolutePath(), true)) {
								return false;
							}
						} else {
							if (!t_all[i].delete()) {
								return false;
							}
						}
					}
				}
			}

			if (delete_dir) {
				return t_folder.delete();
			} else {
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
