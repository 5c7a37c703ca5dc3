/*
 * Unpacks the AppRight dex from the app's assets into private storage and builds one cached class
 * loader for it. A version file beside the dex records what was unpacked, so the asset is copied
 * only when the dex is missing or the recorded version differs.
 */
package com.syrotor.dexloader;

import android.content.Context;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.NoSuchElementException;
import java.util.Scanner;

public final class AppRightLoader {
	private static ClassLoader appRightLoader;
	private static final Object lock = new Object();

	/**
	 * Copies the asset in 8192-byte chunks; the loop ends when read returns -1 at the end of the
	 * stream.
	 */
	private static void copyAsset(final Context context, final File filePath) throws IOException {
		BufferedInputStream bis = new BufferedInputStream(context.getAssets().open("AppRight.z_"));

		OutputStream out = new BufferedOutputStream(new FileOutputStream(filePath));
		byte buf[] = new byte[8192];
		int c;
		while ((c = bis.read(buf, 0, buf.length)) > 0) {
			out.write(buf, 0, c);
		}
		out.close();
		bis.close();
	}

	/**
	 * Gets the version file associated with the dex file.
	 */
	private static File versionFile(final Context context, final String dexFileName) {
		return new File(context.getFilesDir(), "dex_version_" + dexFileName);
	}

	/**
	 * Reads the version of the dex file, which is stored in a separate file in
	 * private storage.
	 */
	private static String readVersion(final Context context, final String dexFileName) {
		// Empty when the file is missing, unreadable or has no line, which never equals the
		// expected version and so forces an unpack.
		String oldVersion = "";
		File oldVersionFile = versionFile(context, dexFileName);
		if (oldVersionFile.exists()) {
			try {
				Scanner scanner = new Scanner(oldVersionFile);
				try {
					oldVersion = scanner.nextLine();
				} finally {
					scanner.close();
				}
			} catch (IOException e) {
			} catch (NoSuchElementException e) {
			}
		}
		return oldVersion;
	}

	/**
	 * Loads a class from the AppRight dex bundled in the assets, unpacking it
	 * first when it is missing or its stored version differs.
	 */
	public static Class loadAppRightClass(final Context context, final String className) throws IOException, ClassNotFoundException {
		if (appRightLoader == null) {
			synchronized (lock) {
				if (appRightLoader == null) {
					File appRightDex = new File(context.getDir("dex", 0), "AppRight.zip");
					// For example, a missing version file reads as empty, which differs from the
					// expected string, so the asset is copied.
					boolean willUnpack = !appRightDex.exists() || !readVersion(context, "AppRight.zip").equals("2.2.6.11");
					if (willUnpack) {
						copyAsset(context, appRightDex);

						File versionFile = versionFile(context, "AppRight.zip");
						if (versionFile.exists()) {
							versionFile.delete();
						}

						try {
							// A write failure is ignored; the next load then finds a missing or
							// empty version and copies again.
							FileWriter newVersionWriter = new FileWriter(versionFile);
							try {
								newVersionWriter.write("2.2.6.11");
							} finally {
								newVersionWriter.close();
							}
						} catch (IOException ex) {
							// Do nothing.
						}
					}

					File dexOutputDir = context.getDir("outdex", 0);
					// Cached for the process, so later calls skip the file checks and only look up
					// the class.
					appRightLoader = new DexClassLoader(appRightDex.getAbsolutePath(), dexOutputDir.getAbsolutePath(), null, new ParentLoader());
				}
			}
		}
		return appRightLoader.loadClass(className);
	}
}
