package com.veltevio.sdkf.device;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class ProcessUtil {

	/**
	 * 进程是否仍在运行
	 */
	public static boolean isRunning(Process process) {
		// exitValue throws IllegalThreadStateException while the process is still running.
		try {
			process.exitValue();
			return false;
		} catch (IllegalThreadStateException e) {
			return true;
		}
	}

	/**
	 * 执行命令，返回标准输出和错误输出的所有行
	 */
	public static List runCommand(Context pContext, String[] cmdArray) {
		Process process = null;
		InputStream inputStream = null;
		BufferedReader inputStreamReader = null;
		InputStream errorStream = null;
		BufferedReader errorStreamReader = null;
		List list = new ArrayList();
		try {
			// Standard output is read to the end before the error stream, so all stdout lines come
			// first in the list. The list is never null; on failure it holds whatever was read.
			process = Runtime.getRuntime().exec(cmdArray);
			inputStream = process.getInputStream();
			inputStreamReader = new BufferedReader(
					new InputStreamReader(inputStream));
			try {
				String line = null;
				// A read error stops this stream only. Lines read so far are kept.
				while ((line = inputStreamReader.readLine()) != null) {
					list.add(line);
				}
			} catch (Throwable e) {
			}
			errorStream = process.getErrorStream();
			errorStreamReader = new BufferedReader(new InputStreamReader(
					errorStream));
			try {
				String line = null;
				while ((line = errorStreamReader.readLine()) != null) {
					list.add(line);
				}
			} catch (Throwable e) {
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStreamReader != null) {
					inputStreamReader.close();
				}
			} catch (IOException e) {
			}
			try {
				if (errorStreamReader != null) {
					errorStreamReader.close();
				}
			} catch (IOException e) {
			}
			try {
				// Only a process that is still running is destroyed.
				if (process != null && isRunning(process)) {
					process.destroy();
					process = null;
				}
			} catch (Throwable e) {
			}
		}
		return list;
	}
}
