/*
 * Static helpers for common Android tasks: sending text to share targets, opening a URL, asking
 * the launcher to add a home-screen shortcut, and copying a bundled asset into the app's databases
 * directory or onto external storage. The intent helpers start an activity or send a broadcast
 * immediately from the given context. The two copy methods share the same skip-if-exists rule and
 * return whether a copy took place.
 */
package com.ixvevik.utils.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class swissArmyknife {
	
	
	public swissArmyknife() {
	}

	public  static  void sharingText(Context mContext , String text , String mAppName){
		// Appends a fixed Persian attribution line followed by the app name to the shared text.
		text += "\n\n\tبه اشتراک گذاری شده توسط  \n\t"+mAppName ;
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_TEXT,text);
		// Sent without a chooser; if no app accepts ACTION_SEND the platform throws
		// ActivityNotFoundException.
		mContext.startActivity(sharingIntent);
	}
	//##############################################################################################

	public  static  void sharingText(Context mContext , String title , String text , String mAppName){
		text += "\n\n\tبه اشتراک گذاری شده توسط  \n\t"+mAppName ;
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		sharingIntent.putExtra(Intent.EXTRA_TEXT,	text);
		mContext.startActivity(sharingIntent);
	}

	//##############################################################################################

	public  static  void openUrlIntent(Context mContext , String url){
		Intent viewIntent = new Intent(Intent.ACTION_VIEW);
		// Whitespace is trimmed so a URL with stray spaces still parses.
		viewIntent.setData(Uri.parse(url.trim()));
		mContext.startActivity(viewIntent);
	}

	//#################################################################################
	public static void shortCutMaker(Context mContext, Class<?> starterClass, String mAppName , int mIc_launcher){
		Intent shortcutIntent = new Intent(mContext,starterClass);
		shortcutIntent.setAction(Intent.ACTION_MAIN);
		Intent addIntent = new Intent();
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, mAppName);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(mContext,mIc_launcher));
		// Legacy launcher broadcast; the receiving launcher decides whether to add the shortcut.
		addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		mContext.sendBroadcast(addIntent);

	}

	//#################################################################################
	public static  boolean 	CopyToDbFolder(Context mContext,String dbFileName,boolean DntCopyIfEXIST){

		try {

			String Address="/data/data/"+mContext.getPackageName()+"/databases/";

			File Foolder =new File(Address);

			if(!Foolder.exists()){Foolder.mkdirs();}
			File ChoosedFile=new File(Address, dbFileName);

			// Copies unless DntCopyIfEXIST is true and the file already exists; with true and an
			// existing file the method returns false without touching it.
			if((DntCopyIfEXIST && !ChoosedFile.exists()) || DntCopyIfEXIST==false){

					// Creates the file or truncates an existing one to empty before the asset
					// stream is opened.
					new FileOutputStream(ChoosedFile).close();

				try (InputStream in = mContext.getAssets().open(dbFileName);
					 OutputStream out = new FileOutputStream(Address + dbFileName)) {

				byte[] buf = new byte[1024];
				int len;
				// read returns -1 at end of stream, which ends the loop; only the bytes actually
				// read are written.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				}
				return true;
			}


		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached when the copy is skipped or an I/O error occurs, including a missing asset.
		return false;
	}



	//#################################################################################
	public static  boolean 	CopyFromAsset(Context mContext,String sourceFileName , String Destination,boolean DntCopyIfEXIST){

		try {

			// The target folder is the external storage root plus Destination; the asset's own
			// name becomes the file name.
			String Address=Environment.getExternalStorageDirectory().getAbsolutePath()+"/";

			File Foolder =new File(Address+Destination);

			if(!Foolder.exists()){Foolder.mkdirs();}

			File ChoosedFile=new File(Address+Destination, sourceFileName);

			if((DntCopyIfEXIST && !ChoosedFile.exists()) || DntCopyIfEXIST==false){

				new FileOutputStream(ChoosedFile).close();

				try (InputStream in = mContext.getAssets().open(sourceFileName);
					 OutputStream out = new FileOutputStream(ChoosedFile)) {

				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				}
				return true;
			}


		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;

	}



	//################################################################################################################################################
	
	
	}
