/*
 * Derives a device identifier and reports device details for this app. The constructor resolves
 * IDUnique from stored preferences, the telephony device ID or the Wi-Fi MAC address, and saves it
 * so later instances reuse it. getuniqueID then builds a 32-character string from IDUnique plus
 * digits taken from Build field lengths, so it relies on a constructed instance. The static md5
 * helper hex-encodes an MD5 digest, and getDeviceInfo joins Build fields with the installed app
 * version.
 */
package com.ixvevik.utils.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

//##################################################################################################
//Base Class for Key Generation , mean it creates a unit key that uses for ID Base on phone ID
public class cryp {

	
	final static private String initialVectorString = "1234567890abcdef";
	private Context mContext;

	private  String IDUnique;

	/**
	 * Resolves IDUnique in order: the value stored under "IDUnique" in the "IxveVik"
	 * preferences, then the telephony device ID, then the Wi-Fi MAC address. The default "0" means
	 * nothing is stored yet.
	 */
	public cryp(Context ctx) {
		super();
		this.mContext=ctx;
		
		SharedPreferences settings = mContext.getSharedPreferences("IxveVik" , 0);
		
		ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        
        // 0 means no connected network was seen, 1 a connected Wi-Fi network, 2 a connected mobile
        // network; every entry is checked in array order, so a connected mobile entry after a
        // Wi-Fi one leaves 2.
        int IntenetType = 0;

        NetworkInfo[] infoAvailableNetworks = cm.getAllNetworkInfo();
        if (infoAvailableNetworks != null) {

            for (NetworkInfo network : infoAvailableNetworks) {

            	if (network.getType() == ConnectivityManager.TYPE_WIFI) {

            	    if (network.isConnected() && network.isAvailable() ){
            	        IntenetType = 1;
            		}

            	}

            	 if (network.getType() == ConnectivityManager.TYPE_MOBILE) {

                     if (network.isConnected() &&  network.isAvailable()){
                         IntenetType = 2; 
                	}

                }
            }

        }
        
        
		IDUnique=settings.getString("IDUnique", "0");
		
		if(IDUnique.equals("0")){
			TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE); 
			// getDeviceId can return null, for example on devices without telephony; a non-null
			// value is stored at once.
			IDUnique = telephonyManager.getDeviceId();
			if(IDUnique!=null){
				settings.edit().putString("IDUnique", IDUnique).commit();
			}else{

				WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
				// Colons are stripped and the hexadecimal MAC is rewritten as a decimal string:
				// "00:11:22:33:44:55" becomes "001122334455", then 73588229205; a 48-bit address
				// always fits in a long.
				IDUnique = wm.getConnectionInfo().getMacAddress();
				IDUnique = IDUnique.replace(":","");
				IDUnique =String.valueOf(Long.parseLong(IDUnique, 16));
				// The MAC-derived value is saved only while a Wi-Fi network is connected;
				// otherwise it is computed again on the next construction.
				if(IntenetType==1){
				settings.edit().putString("IDUnique", IDUnique).commit();
				}
			}
		}


	
	}


	public String getuniqueID() {

				// Starting with the string "35" makes each following int concatenate as text; each
				// length modulo 10 or 100 adds one or two digits.
				String m_szDevIDShort = "35" + 
										(Build.DISPLAY.length()%100)+
									(Build.HOST.length() % 100) +
									(Build.TAGS.length() % 10) +
									(Build.TYPE.length() % 100) +
									(Build.ID.length() % 10) +
									(Build.MANUFACTURER.length() % 100) +
									(Build.MODEL.length() % 10) +
									(Build.PRODUCT.length() % 100) +
									(Build.BOARD.length() % 100) +
									(Build.BRAND.length() % 100) +
									(Build.USER.length() % 100) +
									(Build.CPU_ABI.length() % 100) +
									(Build.DEVICE.length() % 100); 
				m_szDevIDShort =IDUnique+ "111"+m_szDevIDShort ;
				
		// The result is truncated or right-padded with "0" to exactly 32 characters: a
		// 40-character string keeps its first 32, a 28-character one gains four zeros.
		if (m_szDevIDShort.length()>32){
			m_szDevIDShort =m_szDevIDShort.substring(0, 32);
		}
		if (m_szDevIDShort.length()<32){
			int tafavot = 32-m_szDevIDShort.length();
			for (int i=0 ; i<tafavot ; i++){
				m_szDevIDShort+="0";
			}
		}

		return m_szDevIDShort;
		

	}
 




	//##############################################################################################
	 public static String md5(final String s) throws NoSuchAlgorithmException {
		    final String MD5 = "MD5";
		        // Create MD5 Hash
		        MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
		        digest.update(s.getBytes());
		        byte messageDigest[] = digest.digest();
		        // Create Hex String
		        BigInteger b = new BigInteger(1, messageDigest);
		        // Signum 1 keeps the value positive, but toString(16) drops leading zeros, so a
		        // digest starting with a zero nibble yields fewer than 32 hex characters.
		        return b.toString(16);
		    
		}

	
	
	
	/**
	 * Throws NameNotFoundException if this package cannot be looked up; the version is the
	 * manifest versionName.
	 */
	public  String getDeviceInfo(Context ct) throws PackageManager.NameNotFoundException {
		
	
		PackageInfo pInfo = null;
		 
			String version="0";
			pInfo = ct.getPackageManager().getPackageInfo(ct.getPackageName(), 0) ;
			  version = pInfo.versionName;
	
		// Fields are separated by "---" and the string ends with "AppVersion=" and the version
		// name.
		String m_szDevIDShort =
				(Build.BOARD)+"---"+
				(Build.BRAND)+"---"+
				(Build.CPU_ABI)+"---"+
				(Build.DEVICE)+"---"+
				(Build.DISPLAY)+"---"+
				(Build.HOST)+"---"+
				(Build.ID)+"---"+
				(Build.MANUFACTURER)+"---"+
				(Build.MODEL)+"---"+
				(Build.PRODUCT)+"---"+
				(Build.TAGS)+"---"+
				(Build.TYPE)+"---"+
				(Build.USER)+"---"+
				
				"AppVersion=" + version;

		return m_szDevIDShort;
		

	}

	
	
	
	}
