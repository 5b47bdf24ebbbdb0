/*
 * Downloads an update package over HTTP and hands it to the system package installer, guiding the
 * user through a chain of dialogs. checkUpdateInfo stores the URL and resume mode and shows a
 * notice dialog. Accepting it opens a progress dialog, which starts a background thread running
 * mdownApkRunnable. That thread writes into a .tmp file and reports progress, completion and
 * failures to mHandler as message codes, and the handler updates the views, installs, or shows a
 * tip. Download state lives in instance fields shared by the thread, the handler and the cancel
 * button, while LOADING_MOTHOD and isWap are static and shared by all instances.
 */
package com.evteza.cocoa.twomahjong.cmge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateManager
{
	//LOADING_MOTHOD_NOT_SUPPORT_FLLOW_LOADING:不支持断点下载模式
	//LOADING_MOTHOD_SUPPORT_FLLOW_LOADING_COCOA:支持断点下载模式（RANGE: 长度）
	//LOADING_MOTHOD_SUPPORT_FLLOW_LOADING_SOLVARIO:支持断点下载模式（RANGE: bytes=长度-）
	private static final int LOADING_MOTHOD_NOT_SUPPORT_FLLOW_LOADING = 0;
	private static final int LOADING_MOTHOD_SUPPORT_FLLOW_LOADING_COCOA = 1;
	private static final int LOADING_MOTHOD_SUPPORT_FLLOW_LOADING_SOLVARIO = 2;
	/**
	 * Resume mode chosen by checkUpdateInfo; the download thread reads it both when it builds the
	 * request and when it decides the outcome in its finally block.
	 */
	private static int LOADING_MOTHOD = LOADING_MOTHOD_NOT_SUPPORT_FLLOW_LOADING;	
	/**
	 * Message codes sent to mHandler. They carry no payload, so the handler reads the shared
	 * fields as they stand when the message is handled.
	 */
	private static final int DOWN_UPDATE = 1;//正在下载
	private static final int DOWN_OVER = 2;//下载完毕
	private static final int SPACE_NOT_ENOUGH = 3;//空间不足
	private static final int PACK_PARSE_ERROR = 4;//安装包解析出错
	private static final int DOWN_ERROR = 5;//下载出错
	
	private static final String APK_FILE_NAME_WITHOUT_SUFFIX = "UpdateDemoRelease";
	private static final String SUFFIX_APK = ".apk";
	private static final String SUFFIX_TEMP = ".tmp";
	
	private static final String savePath = "updateApi";

	private static final String TAG = UpdateManager.class.getSimpleName();
	/**
	 * Set by checkIsWap on every checkNet call: true when the active network's extra info ends in
	 * "wap", ignoring case.
	 */
	public static volatile boolean isWap = false;
	public static int HTTP_TimeOut = 10000;
	
	private MainActivity mFatherContext;
	
	private String apkUrl = "http://downloads.example/upload/game/3.1.0/updateV3.1.1.apk";
	private boolean interceptFlag = false;
	private int progress;
	
	private Dialog noticeDialog;
	private Dialog tipDialog;
	private Dialog downloadDialog;

	private Thread downLoadThread;
	
	private long totalLen = 0;
	/**
	 * Bytes still to be fetched. It is compared against fatFreeSpace before writing, and a value
	 * of 0 means nothing is left to download.
	 */
	private long fileMustLen = 0;
	private long curLen = 0;
	private long fatFreeSpace = 0;
	boolean isGet = true;

	private ProgressBar mProgress;
	private TextView mTextView;
	
	/**
	 * Created with the no-argument constructor, so messages run on the thread that constructed
	 * this object, letting the download thread touch the dialogs and views only through it.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what) 
			{
			case DOWN_UPDATE:
				// Both the percentage and the byte counts are converted to MiB here, e.g. a curLen
				// of 2,621,440 is shown as 2.5.
				mProgress.setProgress(progress);	
				mTextView.setText(String.format(mFatherContext.getResources().getString(R.string.downingTipPecent), curLen/1024f/1024f, totalLen/1024f/1024f));
				break;
			case DOWN_OVER:
				// Every terminal message dismisses the progress dialog first, so it assumes
				// showDownloadDialog has already created downloadDialog.
				downloadDialog.dismiss();
				installApk();
				break;
			case SPACE_NOT_ENOUGH:
				downloadDialog.dismiss();
				showTipDialog(String.format(mFatherContext.getResources().getString(R.string.spaceNotEnoughTip), fileMustLen/1024f/1024f, fatFreeSpace/1024f/1024f));
				break;
			case PACK_PARSE_ERROR:
				downloadDialog.dismiss();
				showTipDialog(mFatherContext.getResources().getString(R.string.packErrorTipTitle));
				break;
			case DOWN_ERROR:
				downloadDialog.dismiss();
				showTipDialog(mFatherContext.getResources().getString(R.string.downErrorTip));
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Runs on downLoadThread. It prepares the .tmp file, asks the server for the missing range,
	 * and appends the response body. Its finally block then decides from numread, curLen and
	 * totalLen whether to report completion or an error.
	 */
	private Runnable mdownApkRunnable = new Runnable()
	{
		@Override
		public void run() 
		{
			int numread = 0;
			boolean isAbnormal = false;
			try 
			{
				//在apk存储目录下，删除旧的更新包
				String apkFileName = APK_FILE_NAME_WITHOUT_SUFFIX + SUFFIX_APK;
				// Deletes an .apk left by an earlier run, so installApk can only find a package
				// renamed from this download.
				String apkFileNameWithPath = MainActivity.getFullDirWithFile(savePath, apkFileName, false);
				File oldApkFile = new File(apkFileNameWithPath);
				if (oldApkFile.exists()) 
				{
					oldApkFile.delete();
				}
				curLen = 0;
				
				//得到apk存储目录
				String path = MainActivity.getFullDirWithoutFile(savePath, false);
				String fileName = APK_FILE_NAME_WITHOUT_SUFFIX + SUFFIX_TEMP;
				File apkFile = new File(path, fileName);
				//非支持断点下载模式，删除已下载的文件
				if (LOADING_MOTHOD == LOADING_MOTHOD_NOT_SUPPORT_FLLOW_LOADING) 
				{
					//如果文件已存在，则删除文件
					if (apkFile.exists())
					{
						apkFile.delete();
					}
				}
				//apk文件不存在，则新建空文件
				if (!apkFile.exists()) 
				{
					apkFile.createNewFile();
				}
				//创建连接
				URL url = new URL(apkUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				HttpURLConnection.setFollowRedirects(true);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				
				// The existing .tmp length is the resume offset for both the RANGE header and the
				// file write position.
				curLen = apkFile.length();
				switch (LOADING_MOTHOD) 
				{
					case LOADING_MOTHOD_NOT_SUPPORT_FLLOW_LOADING://不支持断点下载模式
					case LOADING_MOTHOD_SUPPORT_FLLOW_LOADING_COCOA://支持断点下载模式（RANGE: 长度）
						// Modes 0 and 1 send the bare byte count as the RANGE value. Mode 2 sends
						// the standard "bytes=N-" form instead.
						conn.setRequestProperty("RANGE", String.valueOf(curLen));
						break;
					case LOADING_MOTHOD_SUPPORT_FLLOW_LOADING_SOLVARIO://支持断点下载模式（RANGE: bytes=长度-）
						conn.setRequestProperty("RANGE", "bytes=" + curLen + "-"); 
						break;
					default:
						break;
				}
				conn.setReadTimeout(HTTP_TimeOut);//读取数据的超时
				conn.setConnectTimeout(HTTP_TimeOut);//建立连接的超时
				conn.setRequestProperty("Connection", "close");
				//建立连接
				conn.connect();
				//服务器忽略断点续传请求（返回200整个文件），则从头下载
				if (curLen > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					// A 200 with a non-zero offset means the whole file is coming. Resetting
					// curLen makes setLength(0) below truncate the old bytes instead of appending
					// after them.
					curLen = 0;
				}
				//获取目标文件大小
				totalLen = conn.getContentLength();
				//获取fat文件系统剩余空间
				fatFreeSpace = MainActivity.getFreeSpace();
				Logg.d(TAG, "mdownApkRunnable01,fatFreeSpace:" + fatFreeSpace + ",fileLength:" + totalLen);
				//计算必要空间
				switch (LOADING_MOTHOD) 
				{
					case LOADING_MOTHOD_NOT_SUPPORT_FLLOW_LOADING://不支持断点下载模式
					case LOADING_MOTHOD_SUPPORT_FLLOW_LOADING_COCOA://支持断点下载模式（RANGE: 长度）
						// Modes 0 and 1 treat the reported length as the full file size, e.g.
						// totalLen 5,000,000 with curLen 3,000,000 leaves 2,000,000 to fetch.
						fileMustLen = totalLen - curLen;
						break;
					case LOADING_MOTHOD_SUPPORT_FLLOW_LOADING_SOLVARIO://支持断点下载模式（RANGE: bytes=长度-）
						// Mode 2 treats the reported length as the remainder only, so the full
						// size is rebuilt: 2,000,000 reported after 3,000,000 saved gives totalLen
						// 5,000,000.
						fileMustLen = totalLen;
						totalLen += curLen;
						break;
					default:
						break;
				}
				//无需再下载
				if (0 == fileMustLen) 
				{
					mHandler.sendEmptyMessage(DOWN_OVER);
				}
				//空间不足
				else if (fileMustLen > fatFreeSpace) 
				{
					// Marks the download as stopped before the space warning is shown; no data is
					// read.
					interceptFlag = true;
					mHandler.sendEmptyMessage(SPACE_NOT_ENOUGH);
				}
				else 
				{
					//创建文件输入流
					InputStream is = conn.getInputStream();
					//创建随机文件存取对象，并定位到已下载长度处续写
					RandomAccessFile randomAccessFile = new RandomAccessFile(apkFile, "rwd");
					// Truncating to curLen, then seeking there, keeps exactly the bytes already
					// counted and writes the new data right after them.
					randomAccessFile.setLength(curLen);
					randomAccessFile.seek(curLen);
					//缓冲区
					byte[] buf = new byte[1024];
					
					Logg.d(TAG, "mdownApkRunnable02,apkFile:" + apkFile);
					Logg.d(TAG, "mdownApkRunnable03,is:" + is + ",url:" + url);
					Logg.d(TAG, "mdownApkRunnable013,totalLen:" + totalLen + ",curLen:" + curLen);
					
					//从输入流中读取数据到缓冲区，直到输入流读完或下载被取消
					while (true)
					{
						numread = is.read(buf);
						// At end of stream read returns -1, which is still added here; the finally
						// block undoes that by testing curLen - numread.
						curLen += numread;
						// Percent of the full size, e.g. 2,621,440 of 5,242,880 gives 50.
						progress = (int)(((float)curLen / totalLen) * 100);
	
						//更新进度
						mHandler.sendEmptyMessage(DOWN_UPDATE);
						
						// End of stream (or a zero-byte read) sets interceptFlag and falls through
						// to close. A cancel from the dialog is noticed only after the current
						// buffer has been written.
						if (numread <= 0)
						{
							//输入流读完
							interceptFlag = true;
						}
						else
						{
							//将缓冲区数据写入文件，偏移量0，实际读到的字节大小numread
							randomAccessFile.write(buf, 0, numread);
							
							//未取消则继续读取
							if (!interceptFlag)
							{
								continue;
							}
						}
						
						//关闭文件存取对象
						if( randomAccessFile != null ) 
						{
							randomAccessFile.close();
						}
						//关闭文件流
						is.close();
						break;
					}
				}
				conn.disconnect();
			} 
			catch (MalformedURLException e) //抛出畸形链接异常
			{
				isAbnormal = true;
				Logg.d(TAG, "mdownApkRunnable08,MalformedURLException,numread:" + numread);
				e.printStackTrace();
			} 
			catch (IOException e) //断电、网络异常等情况下
			{
				isAbnormal = true;
				Logg.d(TAG, "mdownApkRunnable07,IOException,numread:" + numread);
				e.printStackTrace();
			}
			finally
			{
				Logg.d(TAG, "mdownApkRunnable06,finally,numread:" + numread + ",curLen:" + curLen + ",totalLen:" + totalLen + ",isAbnormal:" + isAbnormal + ",interceptFlag:" + interceptFlag);
				
				switch (LOADING_MOTHOD) 
				{
					case LOADING_MOTHOD_NOT_SUPPORT_FLLOW_LOADING://不支持断点下载模式
					case LOADING_MOTHOD_SUPPORT_FLLOW_LOADING_COCOA://支持断点下载模式（RANGE: 长度）
						// Completion in modes 0 and 1 is either a clean end of stream, with curLen
						// corrected by the -1, matching totalLen, or an exit after a cancel that
						// happened to land exactly on the last byte. A cancel before that reports
						// nothing.
						if( (numread < 0 && (curLen - numread) == totalLen && totalLen > 0) || (numread > 0 && curLen == totalLen && totalLen > 0) )
						{
							Logg.d(TAG, "mdownApkRunnable05,down over");
							mHandler.sendEmptyMessage(DOWN_OVER);
						}
						else if(!interceptFlag && isAbnormal)//断电、网络异常
						{
							mHandler.sendEmptyMessage(DOWN_ERROR);
						}
						break;
					case LOADING_MOTHOD_SUPPORT_FLLOW_LOADING_SOLVARIO://支持断点下载模式（RANGE: bytes=长度-）
						// Mode 2 accepts only a clean end of stream whose corrected byte count
						// equals the rebuilt full size.
						if( numread < 0 && ((curLen - numread) == totalLen && totalLen > 0) )
						{
							Logg.d(TAG, "mdownApkRunnable06,down over");
							mHandler.sendEmptyMessage(DOWN_OVER);
						}
						else if (!interceptFlag && isAbnormal)//断电、网络异常
						{
							mHandler.sendEmptyMessage(DOWN_ERROR);
						}
						break;
					default:
						break;
				}
			}
		}
	};
 
	public UpdateManager(MainActivity fatherContext)
	{
		this.mFatherContext = fatherContext;
		// The return value is ignored; the call only refreshes the static isWap.
		checkNet(mFatherContext);
	}
	
	private static void checkIsWap(NetworkInfo info)
	{
		String apnStr = info.getExtraInfo();
		if( apnStr != null && apnStr.toLowerCase().endsWith("wap") )
		{
			isWap = true;
		}
		else
		{
			isWap = false;
		}
	}
	
	/**
	 * Returns false when there is no active network or it reports itself unavailable; isWap is
	 * updated only when network info exists.
	 */
	public static boolean checkNet(Activity activity)
	{
		boolean netState = false;
		ConnectivityManager con = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = con.getActiveNetworkInfo();
		if( info != null )
		{
			netState = info.isAvailable();
			checkIsWap(info);
		}
		return netState;
	}
	
	public void checkUpdateInfo(String updateDsp, String url, boolean isDeleteFile, int updateMethod)
	{
		//准备apk存储目录
		MainActivity.getFullDirWithoutFile(savePath, true);
		
		// Deleting the .tmp file forces a full download even in the resume modes.
		if( isDeleteFile )
		{
			String tempFileName = APK_FILE_NAME_WITHOUT_SUFFIX + SUFFIX_TEMP;
			String tempFileNameWithPath = MainActivity.getFullDirWithFile(savePath, tempFileName, false);
			File file = new File(tempFileNameWithPath);
			if( file.exists() )
			{
				file.delete();
			}
		}
		
		//设置apk下载url
		apkUrl = url;
		//设置下载模式
		LOADING_MOTHOD = updateMethod;
		// Any code outside 0..2 falls back to mode 0, e.g. an updateMethod of 5 downloads from
		// scratch.
		if( LOADING_MOTHOD < LOADING_MOTHOD_NOT_SUPPORT_FLLOW_LOADING || LOADING_MOTHOD > LOADING_MOTHOD_SUPPORT_FLLOW_LOADING_SOLVARIO )
		{
			LOADING_MOTHOD = LOADING_MOTHOD_NOT_SUPPORT_FLLOW_LOADING;
		}
		
		showNoticeDialog(updateDsp);
	}
	
	private void showTipDialog(String updateDsp)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mFatherContext);
		builder.setTitle(mFatherContext.getResources().getString(R.string.normalTipTitle));
		builder.setMessage(updateDsp);
		builder.setPositiveButton(mFatherContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
				
				// Closing a tip ends the update flow with result 0, as the notice and download
				// cancel buttons also do.
				MainActivity.nativeVersionUpdataCallBack(0);
			}
		});
		tipDialog = builder.create();
		tipDialog.show();
		tipDialog.setCancelable(false);
		tipDialog.setCanceledOnTouchOutside(false);
	}
	
	private void showNoticeDialog(String updateDsp)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mFatherContext);
		builder.setTitle(mFatherContext.getResources().getString(R.string.forceDownTipTitle));
		builder.setMessage(updateDsp);
		builder.setPositiveButton(mFatherContext.getResources().getString(R.string.forceDownTipBtnOk), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton(mFatherContext.getResources().getString(R.string.forceDownTipBtnCancel), new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
				
				MainActivity.nativeVersionUpdataCallBack(0);
			}
		});
		noticeDialog = builder.create();
		noticeDialog.show();
		// Made non-cancelable so the only exits are its two buttons, each of which reports back to
		// MainActivity.
		noticeDialog.setCancelable(false);
		noticeDialog.setCanceledOnTouchOutside(false);
	}
	
	private void showDownloadDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mFatherContext);
		builder.setTitle(mFatherContext.getResources().getString(R.string.downingTipTitle));
		
		final LayoutInflater inflater = LayoutInflater.from(mFatherContext);
		View v = inflater.inflate(R.layout.progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		// These views are assigned before the thread starts, since DOWN_UPDATE messages write to
		// them.
		mTextView = (TextView) v.findViewById(R.id.progressValue);
		
		builder.setView(v);
		builder.setNegativeButton(mFatherContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				// Sets the flag the download loop checks after each write, so the thread stops and
				// closes the file. The partial .tmp file remains for a later resume.
				interceptFlag = true;
				
				MainActivity.nativeVersionUpdataCallBack(0);
			}
		});
		downloadDialog = builder.create();
		downloadDialog.show();
		downloadDialog.setCancelable(false);
		downloadDialog.setCanceledOnTouchOutside(false);
		
		downloadApk();
	}
	
	private void downloadApk()
	{
		// Cleared before each start so a stop flag left by an earlier run does not end the new
		// download at once.
		interceptFlag = false;
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}
	
	private void installApk()
	{
		String tempFileName = APK_FILE_NAME_WITHOUT_SUFFIX + SUFFIX_TEMP;
		String tempFileNameWithPath = MainActivity.getFullDirWithFile(savePath, tempFileName, false);

		// Renames by swapping the suffix in the full path, giving the .apk path that the download
		// thread deletes at its start.
		String apkFileNameWithPath = tempFileNameWithPath.replace(SUFFIX_TEMP, SUFFIX_APK);
		
		File file = new File(tempFileNameWithPath);
		file.renameTo(new File(apkFileNameWithPath));
		File file02 = new File(tempFileNameWithPath);
		file02.renameTo(new File(apkFileNameWithPath));
		
		Logg.d(TAG, "installApk,file:" + file);
		Logg.d(TAG, "installApk,file02:" + file02);
		
		try 
		{
			Thread.sleep(10);
		} 
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
		
		File apkfile = new File(apkFileNameWithPath);
		// A missing .apk after the rename, or a package that getInstallInfo cannot read, is
		// reported as a package error. An unreadable file is deleted first.
		if (!apkfile.exists())
		{
			mHandler.sendEmptyMessage(PACK_PARSE_ERROR);
			return;
		}
		String[] apkInfo = MainActivity.getInstallInfo(apkFileNameWithPath);
		if (apkInfo == null) 
		{
			if( apkfile.exists() )
			{
				apkfile.delete();
			}
			mHandler.sendEmptyMessage(PACK_PARSE_ERROR);
			return;
		}
		
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),"application/vnd.android.package-archive");
		
		MainActivity.nativeVersionUpdataCallBack(1);
		
		mFatherContext.startActivity(i);
	}
}
