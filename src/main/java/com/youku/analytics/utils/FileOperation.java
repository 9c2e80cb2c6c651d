/*
 * Static helpers that store strings in files as plain bytes or AES-encrypted bytes, append text,
 * read whole files back, and clear or delete files. Both AES methods use the single aesKey field,
 * so a file written by writeFileWithAES only decodes correctly through readFileWithAES with the
 * same key. I/O failures are logged through Log.e and reported as a false or null result instead
 * of being thrown.
 */
package com.youku.analytics.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;

public class FileOperation {

	/**
	 * Shared by both AES methods; changing it stops files written earlier from decoding correctly.
	 */
	private static String aesKey = "AES_KEY_16_BYTES";
	
	
	/**
	 * 将String写入文件中, 如果文件存在则覆盖, 不存在则创建.
	 * <br>使用AES(128)密钥进行写的操作
	 * 
	 * @see #aesKey
	 * 
	 * @return true表示操作成功, false表示操作失败.
	 * 
	 * @param file
	 *            不为空, 且为文件.
	 * @param text
	 *            不为空.
	 * 
	 * */
	public static boolean writeFileWithAES(File file, String text) {
		boolean state = false;
		// If encoding returns null, nothing is written, the file is not touched, and false is
		// returned.
		byte[] data = Tools.aesEncode(aesKey, text);
		if (data != null) {
			FileOutputStream fos = null;
			try {
				// Opening without the append flag truncates an existing file, which gives the
				// overwrite behaviour.
				fos = new FileOutputStream(file);
				fos.write(data);
				fos.flush();
				// state becomes true only after write and flush both succeed; a failure during
				// close alone still returns true.
				state = true;
			} catch (IOException e) {
				Log.e("exception occured when writing file");
				Log.e("exception info:" + e.toString());
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						Log.e("exception occured when writing file");
					}
				}
			}
		}
		return state;
	}
	
	
	/**
	 * 将String写入文件中, 如果文件存在则覆盖, 不存在则创建.
	 * 
	 * @return true表示操作成功, false表示操作失败.
	 * 
	 * @param file
	 *            不为空, 且为文件.
	 * @param text
	 *            不为空.
	 * 
	 * */
	public static boolean write(File file, String text) {
		boolean state = false;
		// Uses the platform default charset, as read does when decoding, so the pair round-trips
		// on one device.
		byte[] data = text.getBytes();
		if (data != null) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				fos.write(data);
				fos.flush();
				state = true;
			} catch (IOException e) {
				Log.e("exception occured when writing file");
				Log.e("exception info:" + e.toString());
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						Log.e("exception occured when writing file");
					}
				}
			}
		}
		return state;
	}

	/**
	 * 将String追加进文件, 文件不存在则创建.
	 * 
	 * @return true表示操作成功, false表示操作失败.
	 * 
	 * @param file
	 *            不为空, 且为文件.
	 * @param text
	 *            不为空.
	 * */
	public static boolean appendWrite(File file, String text) {
		boolean result = false;

		// A missing file is created first; if creation fails, the method returns false before
		// writing anything.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e1) {
				Log.e(e1.toString());
				return result;
			}
		}

		// 限制文件最大为200M
		if (file.length() > 200 * 1024 * 1024) {
			// 删除文件
			file.delete();
			// 重新创建
			try {
				// Above 200 * 1024 * 1024 = 209,715,200 bytes, the whole file is discarded and
				// restarted empty, so older appended text is lost. A failed recreate is only
				// logged, and FileWriter below creates the file itself.
				file.createNewFile();
			} catch (IOException e1) {
				Log.e(e1.toString());
			}
		}

		BufferedReader br;
		try {
			br = new BufferedReader(new StringReader(text));
			// Append mode keeps existing content; text is copied through a 1024-char buffer, so
			// 2500 chars are written as 1024, 1024 and 452.
			BufferedWriter bw = new BufferedWriter(new FileWriter(file, true));
			try {
				int count = 0;
				char[] buf = new char[1024];
				while ((count = br.read(buf)) != -1) {
					bw.write(buf, 0, count);
				}
				bw.flush();
			} finally {
				// bw is closed even when a write throws; the exception then reaches the outer
				// catch, and the result stays false.
				bw.close();
			}
			br.close();
			result = true;
		} catch (IOException e) {
			Log.e(e.toString());
		}

		return result;
	}

	/**
	 * 读取文件内容, 文件不存在则返回null.
	 * </br> 通过AES(128)密钥进行读的操作
	 * 
	 * @see #aesKey
	 * 
	 * @param file
	 * @return 文件不存在返回null, 该操作读取的为输出结果为原字符串
	 */
	public static String readFileWithAES(File file) {
		String result = null;
		if (file.exists()) {
			byte[] data = null;
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				// The buffer is sized from available(). An empty file gives a zero-length array
				// and a null result.
				data = new byte[fis.available()];
				fis.read(data);
				if (data != null && data.length > 0) {
					// A null from decrypt gives a null result, the same as a missing file.
					data = Tools.decrypt(data, aesKey);
					if(data != null){
						result = new String(data);
					}
				}
			} catch (FileNotFoundException e) {
				Log.e("FileNotFoundException exception occured when reading file");
			} catch (IOException e) {
				Log.e("IOException exception occured when reading file");
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						Log.e("IOException exception occured when reading file");
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * 读取文件内容, 文件不存在则返回null.
	 * 
	 * @param file
	 *            不为空, 且为文件.
	 * @return 文件不存在返回null.
	 */
	public static String read(File file) {
		String result = null;
		if (file.exists()) {
			byte[] data = null;
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				data = new byte[fis.available()];
				fis.read(data);
				if (data != null && data.length > 0) {
					result = new String(data);
					// 当输出的数据为空时删除该文件
					if (TextUtils.isEmpty(result)) {
						file.delete();
					}
				}
			} catch (FileNotFoundException e) {
				Log.e("FileNotFoundException exception occured when reading file");
			} catch (IOException e) {
				Log.e("IOException exception occured when reading file");
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						Log.e("IOException exception occured when reading file");
					}
				}
			}
		}
		return result;
	}

	/**
	 * 清空文件, 文件存在时删除后重新创建
	 * 
	 * @param file
	 *            不为空,且为文件
	 * */
	public static void clear(File file) {
		// Only an existing file is recreated, so a missing file stays missing. Parent directories
		// are rebuilt first if they no longer exist, because createNewFile needs them.
		if (file.exists()) {
			file.delete();
			try {
				if (!file.getParentFile().exists())
					file.getParentFile().mkdirs();
				file.createNewFile();
			} catch (IOException e) {
				Log.e(e.toString());
				Log.e(file.getAbsolutePath() + " create fail!");
			}

		}
	}

	/**
	 * 删除文件或文件夹
	 * 
	 * @param file
	 *            不为空
	 */
	public static void delete(File file) {
		if (file.exists()) {
			file.delete();
		}
	}
	
}
