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
	public static List<String> runCommand(Context pContext, String[] cmdArray) {
		Process process = null;
		InputStream inputStream = null;
		BufferedReader inputStreamReader = null;
		InputStream errorStream = null;
		BufferedReader errorStreamReader = null;
		List<String> list = new ArrayList<>();
		try {
			// All stdout lines come first in the list, then the error lines. The error stream is read
			// on its own thread meanwhile, so a command that fills the error pipe before closing its
			// standard output can't block. The list is never null; on failure it holds whatever was read.
			process = Runtime.getRuntime().exec(cmdArray);
			inputStream = process.getInputStream();
			inputStreamReader = new BufferedReader(
					new InputStreamReader(inputStream));
			errorStream = process.getErrorStream();
			errorStreamReader = new BufferedReader(new InputStreamReader(
					errorStream));
			final BufferedReader errorReader = errorStreamReader;
			final List<String> errorLines = new ArrayList<>();
			Thread errorThread = new Thread(new Runnable() {
				public void run() {
					try {
						String line = null;
						while ((line = errorReader.readLine()) != null) {
							errorLines.add(line);
						}
					} catch (Throwable e) {
					}
				}
			});
			errorThread.start();
			try {
				String line = null;
				// A read error stops this stream only. Lines read so far are kept.
				while ((line = inputStreamReader.readLine()) != null) {
					list.add(line);
				}
			} catch (Throwable e) {
			}
			errorThread.join();
			list.addAll(errorLines);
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
