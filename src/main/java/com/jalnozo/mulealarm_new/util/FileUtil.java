/*
 * Sets up storage folders and copies files. createFolder makes the preferences folder and, if
 * external storage is mounted, a backup folder under it. fileCopy copies one file to another path
 * in 1024-byte chunks and returns whether the copy finished.
 */
package com.jalnozo.mulealarm_new.util;

import android.os.Environment;

import com.jalnozo.mulealarm_new.common.Constants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
	
	/**
	 * Read once, when the class loads.
	 */
	public final static String PATH_SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
	public final static String PATH_APP = "/android/data/com.jalnozo.appname/"; 
	public final static String PATH_BACKUP = "/android/data/com.jalnozo.appname/backup/";
	/**
	 * An absolute path, unlike the two paths above, which are appended to PATH_SDCARD.
	 */
	public final static String PATH_PREF = "/data/data/com.jalnozo.mulealarm_new/shared_prefs/";
	
	/**
	 * 폴더가 없을경우 생성
	 */
	public static void createFolder(){
		
		Logger.e(Constants.LOG_TAG, "createFolder path   " + PATH_SDCARD);
		
		// pref folder create
		File prefFolder = new File(PATH_PREF);
		// mkdirs also creates any missing parent folders.
		if (!prefFolder.exists())
			prefFolder.mkdirs();
		
		
		// sdcard folder create
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) //sdcard가 있을경우
		{

			// PATH_SDCARD has no trailing slash and PATH_BACKUP starts with one, so the two parts
			// join into one path.
			File backUpFolder = new File(PATH_SDCARD + PATH_BACKUP);
		    if(!backUpFolder.exists())
		    	backUpFolder.mkdirs();
		    
		}
		else {
			Logger.e(Constants.LOG_TAG, "SDCARD ERROR!");
		}
	}

	/**
	 * 파일 복사method
	 * @param String : 원본File full path  
	 * @param String : 복사될  File full path    
	 * @return boolean : 복사 성공 여부
	 */
	public static boolean fileCopy(String inFilePath, String outFilePath)
	{
		InputStream inputStream = null;
		OutputStream outputStream = null;
        
		// Each read fills at most 1024 bytes, so a 2500-byte file is copied as chunks of 1024,
		// 1024 and 452 bytes.
		byte[] readByte = new byte[1024];
		
		File orgFile = new File(inFilePath);
		File desFile = new File(outFilePath);
		
		if (orgFile.exists())
		{
			// An existing destination is removed first, so the copy starts from an empty file.
			if (desFile.exists())
			{
				Logger.e(Constants.LOG_TAG, "desFile.exists()");
				desFile.delete();
			}
            
			try {
				
				inputStream = new FileInputStream(orgFile);
				outputStream = new FileOutputStream(desFile);
				
		        BufferedInputStream in = new BufferedInputStream(inputStream);
		        BufferedOutputStream out = new BufferedOutputStream(outputStream);
		        int nReadCnt=0;
		        while((nReadCnt = in.read(readByte, 0, readByte.length)) != -1 )
		        {
		        	// Only nReadCnt bytes are written, so stale bytes left in the buffer from a
		        	// longer earlier read are never copied.
		        	out.write(readByte, 0, nReadCnt);
		        }
		        // On an IOException the partial copy is deleted and the streams are closed below.
		        out.flush();
		        out.close();
		        in.close();
		        
		        outputStream.close();
		        inputStream.close();
		        // True is returned only after every byte has been written and the streams closed.
		        return true;
		        
			} catch (IOException e) {
				Logger.e(Constants.LOG_TAG, e.getMessage());
				desFile.delete();
			} finally {
				// Closing a stream that is already closed does nothing, so this also covers the
				// success path.
				try {
					if (inputStream != null) inputStream.close();
					if (outputStream != null) outputStream.close();
				} catch (IOException e) {
					Logger.e(Constants.LOG_TAG, e.getMessage());
				}
			}
		}
		else
		{
			Logger.e(Constants.LOG_TAG, inFilePath + "  orgFile is not exist!");
		}
		// Reached when the source is missing or the copy threw.
		return false;
	}
}
