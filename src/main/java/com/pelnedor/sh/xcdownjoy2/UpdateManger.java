/*
 * Works in two passes across threads. checkUpdateInfo reads a version number on a worker thread
 * and, if it is newer, posts the question dialog to the UI thread. A yes starts
 * showDownloadDialog, whose worker writes the file and then posts back to dismiss the progress
 * dialog and start the installer. Both passes go through download, which writes to the stream the
 * caller gives and leaves closing it to the caller.
 */
package com.pelnedor.sh.xcdownjoy2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers an update when apkversion_url names a newer versionCode than the installed one, then
 * downloads apkfile_url under a progress bar and hands the file to the package installer.
 */
public class UpdateManger {
	private GameActivity mActivity;
	private Context mContext;
	private ConnectivityManager mConnectivity;

	public UpdateManger(GameActivity activity, Context context, ConnectivityManager connectivity) {
		this.mActivity = activity;
		this.mContext = context;
		this.mConnectivity = connectivity;
	}

	public void checkUpdateInfo() {
		if (!mActivity.isNetworkAvailable(mContext, mConnectivity)) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					ByteArrayOutputStream version = new ByteArrayOutputStream();
					download(mContext.getString(R.string.apkversion_url), version, null);
					// The body must be a bare decimal number. trim makes a reply of 2 followed by
					// a newline parse as 2, and any other text throws NumberFormatException into
					// the catch below.
					int newest = Integer.parseInt(version.toString("UTF-8").trim());
					int installed = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
					// The test is strictly greater: a server number equal to the installed
					// versionCode offers nothing.
					if (newest > installed) {
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showUpdateDialog();
							}
						});
					}
				} catch (Exception e) {
					// No server, no number: no update is offered.
					Log.w("UpdateManger", "no update: " + e);
				}
			}
		}.start();
	}

	private void showUpdateDialog() {
		new AlertDialog.Builder(mActivity).setTitle("软件更新").setMessage("发现新版本，是否现在更新？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showDownloadDialog();
					}
				})
				.setNegativeButton("以后再说", null).show();
	}

	private void showDownloadDialog() {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.progress, null);
		final ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);
		// The dialog is not cancelable, so the user cannot close it mid-download; only the
		// Runnable the worker posts dismisses it.
		final AlertDialog dialog = new AlertDialog.Builder(mActivity).setTitle("正在下载")
				.setView(view).setCancelable(false).show();
		// The name is fixed, so each download truncates and overwrites the file from the last one.
		final File apk = new File(mContext.getExternalFilesDir(null), "xcdownjoy2.apk");
		new Thread() {
			@Override
			public void run() {
				boolean done = false;
				try {
					OutputStream out = new FileOutputStream(apk);
					try {
						download(mContext.getString(R.string.apkfile_url), out, progress);
						// This is reached only when download returned without throwing, so a
						// broken transfer never reaches the installer.
						done = true;
					} finally {
						out.close();
					}
				} catch (IOException e) {
					Log.w("UpdateManger", "download failed: " + e);
				}
				final boolean downloaded = done;
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The dialog is dismissed on success and on failure alike; a failure
						// leaves only the log line.
						dialog.dismiss();
						if (downloaded) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mActivity.startActivity(intent);
						}
					}
				});
			}
		}.start();
	}

	/** Copies the body of url into out; a ProgressBar, when given, follows it in percent. */
	private static void download(String url, OutputStream out, ProgressBar progress) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// This is -1 when the server sends no length. The bar then never moves, and the length
			// > 0 check below also keeps the division away from zero.
			int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			long count = 0;
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
				count += n;
				if (progress != null && length > 0) {
					// count is a long, so count * 100 cannot overflow. With length 100000, one
					// full 8192-byte buffer sets 819200 / 100000 = 8, and the last read brings the
					// bar to 100.
					progress.setProgress((int) (count * 100 / length));
				}
			}
			in.close();
		} finally {
			// disconnect runs on every path, including a read that throws.
			conn.disconnect();
		}
	}
}
