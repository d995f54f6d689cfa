/*
 * Keeps server-supplied settings for the game, a latest version number, an ad split count and
 * several URLs, and persists them in SharedPreferences; the play-services and browser flags pick
 * the defaults and survive recreation through a Bundle. getVersion, getAdUrls and transmitSolution
 * each build a name/value query and start a StorageThread, which calls connect to send it over
 * HTTPS and scan each response line for marker-delimited values that overwrite the volatile
 * fields. After a version request the thread compares the installed versionCode and may post an
 * update dialog; after an ad request it calls outerLoadInternalAd.
 */
package com.prilelix.framework;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;

import com.prilelix.fourInARow.fourInARow;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

public class Storage {
	private fourInARow app;
	private String[] varName1;
	private String[] varContent1;
	private int varCount1;
	private String[] varName2;
	private String[] varContent2;
	private int varCount2;
	private String[] varName3;
	private String[] varContent3;
	private int varCount3;
	private int maxVariables;
	/**
	 * These two flags choose among the default URLs below, so they must be set before
	 * retrievePreferences reads with those defaults.
	 */
	public boolean playServicesAvailable;
	public boolean browserAvailable;
	/**
	 * Volatile because StorageThread writes these from a background thread while other threads
	 * read them.
	 */
	public volatile int version;
	public volatile int adSplit;
	public volatile String publisher;
	public volatile String adUrl;
	public volatile String targetUrl;
	public volatile String downloadUrl;
	
	private static final String DEFAULT_PUBLISHER="https://play.google.com/store/apps/dev?id=DEVELOPER_ID";
	private static final String DEFAULT_PUBLISHER_TV="market://search?q=pub:\"Example Dev\"";
	
	private static final String HOME_URL="https://www.games.example";
	private static final String DEFAULT_AD_URL="https://www.games.example/generalad/";
	private static final String DEFAULT_NO_PLAY_AD_URL="https://www.games.example/gameofthedayad/";
	
	private static final String DEFAULT_TARGET_URL="https://play.google.com/store/apps/dev?id=DEVELOPER_ID";
	private static final String DEFAULT_TARGET_URL_TV="market://search?q=pub:\"Example Dev\"";
	
	private static final String DEFAULT_DOWNLOAD_URL="https://www.games.example/gameofthedayad/game.apk";
	
	/**
	 * Without play services the home page is returned whatever the browser flag; with them the
	 * browser flag picks the web store link or the market link.
	 */
	public String getDefaultPublisher() {
		if (playServicesAvailable) {
			if (browserAvailable) {
				return DEFAULT_PUBLISHER;
			} else {
				return DEFAULT_PUBLISHER_TV;
			} 
		} else {
			return HOME_URL;
		}
	}
	
	/**
	 * Same branching as getDefaultPublisher, except that without play services the direct download
	 * link is used.
	 */
	public String getDefaultTargetURL() {
		if (playServicesAvailable) {
			if (browserAvailable) {
				return DEFAULT_TARGET_URL;
			} else {
				return DEFAULT_TARGET_URL_TV;
			} 
		} else {
			return DEFAULT_DOWNLOAD_URL;
		}
	}
	
	public String getDefaultAdURL() {
		if (playServicesAvailable) {
			return DEFAULT_AD_URL;
		} else {
			return DEFAULT_NO_PLAY_AD_URL;
		}
	}
	
	public Storage(fourInARow a, boolean playServices, boolean browser) {
		maxVariables=30;
		app=a;
		// With version at -1, the versionCode check in StorageThread is false for any installed
		// version, so no update dialog appears before a server value arrives.
		version=-1;
		adSplit=0;
		playServicesAvailable=playServices;
		browserAvailable=browser;
		varCount1=0;
		varCount2=0;
		varCount3=0;
	}
	
	public void restoreState(Bundle savedInstanceState) {
		// A null bundle resets both flags to false, overriding the values given to the
		// constructor.
		if (savedInstanceState!=null) {
			playServicesAvailable=savedInstanceState.getBoolean("playServicesAvailable",false);
			browserAvailable=savedInstanceState.getBoolean("browserAvailable",false);
		} else {
			playServicesAvailable=false;
			browserAvailable=false;
		}
	}

	public Bundle saveState() {
		Bundle savedInstanceState=new Bundle();
		savedInstanceState.putBoolean("playServicesAvailable", playServicesAvailable);
		savedInstanceState.putBoolean("browserAvailable", browserAvailable);
		return savedInstanceState;
	}

	public void retrievePreferences(SharedPreferences settings) {
		// Missing keys fall back to the constructor's starting values and to the flag-dependent
		// defaults, except downloadUrl, which always defaults to the fixed download link.
		version=settings.getInt("VERSION", -1);
		adSplit=settings.getInt("ADSPLIT", 0);
		publisher=settings.getString("PUBLISHER",getDefaultPublisher());
		adUrl=settings.getString("adUrl",getDefaultAdURL());
		targetUrl=settings.getString("targetUrl",getDefaultTargetURL());
		downloadUrl=settings.getString("downloadUrl", DEFAULT_DOWNLOAD_URL);
	}
	
	public void storePreferences(SharedPreferences.Editor e) {
		e.putInt("VERSION", version);
		e.putInt("ADSPLIT", adSplit);
		e.putString("PUBLISHER", publisher);
		e.putString("adUrl", adUrl);
		e.putString("targetUrl", targetUrl);
		e.putString("downloadUrl", downloadUrl);
	}

	public void getVersion(String game) {
		Log.i("STORAGE","Checking for version updates");
		// Start connection & set up the Strings
		varCount1=2;		// Count num of variables to be transmitted
		// Each call allocates fresh arrays, so a thread still running from an earlier call keeps
		// its own parameters.
		varName1 = new String[maxVariables];	// Array for up to maxVariables varNames
		varContent1 = new String[maxVariables];	// Array for up to maxVariables varContents
	
		varName1[0] = "f_request";
		varContent1[0] = "get_version";
	
		varName1[1] = "f_game";
		varContent1[1] = game;
		
		StorageThread store=new StorageThread(varName1,varContent1,varCount1);
		store.setPriority(Thread.MAX_PRIORITY/2);
		store.getVersion=true;
		store.start();
 	}

	class ShowUpdateDialog implements Runnable {

		@Override
		public void run() {
			app.showUpdateDialog();
		}
	}

	public void getAdUrls(String game) {
		Log.i("STORAGE","Get the internal ad url");
		// Start connection & set up the Strings
		varCount2=3;		// Count num of variables to be transmitted
		varName2 = new String[maxVariables];	// Array for up to maxVariables varNames
		varContent2 = new String[maxVariables];	// Array for up to maxVariables varContents
	
		varName2[0] = "f_request";
		varContent2[0] = "get_internal_ad";
	
		varName2[1] = "f_game";
		varContent2[1] = game;
	
		varName2[2] = "f_sequence";
		// Picks a random sequence number in [0, adSplit): with adSplit 4 and Math.random 0.6,
		// floor(2.4) gives 2.0, sent as "2.0" because String.valueOf(double) keeps the decimal;
		// with adSplit 0 it is always "0.0".
		varContent2[2] = String.valueOf(Math.floor(Math.random()*Math.floor(adSplit)));
		
		StorageThread store=new StorageThread(varName2,varContent2,varCount2);
		store.setPriority(Thread.MAX_PRIORITY/2);
		store.getAdURLs=true;
		store.start();
 	}

	public void transmitSolution(String game, String level, String playfield, String score) {
		Log.i("STORAGE","Storing solved level");
		// Start connection & set up the Strings
		varCount3=5;		// Count num of variables to be transmitted
		varName3 = new String[maxVariables];	// Array for up to maxVariables varNames
		varContent3 = new String[maxVariables];	// Array for up to maxVariables varContents
	
		varName3[0] = "f_request";
		varContent3[0] = "store_level";
	
		varName3[1] = "f_game";
		varContent3[1] = game;
	
		varName3[2] = "f_level";
		varContent3[2] = level;

		varName3[3] = "f_playfield";
		varContent3[3] = playfield;

		varName3[4] = "f_score";
		varContent3[4] = score;
		
		StorageThread store=new StorageThread(varName3,varContent3,varCount3);
		store.setPriority(Thread.MAX_PRIORITY/2);
		// Neither flag is set, so the thread does nothing after connect returns, though any
		// markers in the reply still update the fields.
		store.start();
 	}

	/**
	 * Joins the first count pairs as name=value with & between them, each side URL-encoded as
	 * UTF-8; names f_request and f_game with values get_version and "a b" give
	 * f_request=get_version&f_game=a+b.
	 */
	private String buildString(String[] varname, String[] varcontent, int count) {
		String urlString = "";
		try{
		  for (int i=0;i<count;i++)
		  {
		    if (i!=0)
		    { // you don't need an & before the first parameter
		      urlString+="&";  
		    }
			urlString=urlString+URLEncoder.encode(varname[i],"UTF-8")+"="+URLEncoder.encode(varcontent[i],"UTF-8");
		  }
		  return urlString;
	    } catch (Exception e){
	      Log.i("STORAGE","***********************");
	      Log.i("STORAGE","* URL ENCODING FAILED *");
	      Log.i("STORAGE","***********************");
	      e.printStackTrace();
	      // keep the parameters encoded so far
	      return urlString;
	    }
	}
	
	/**
	 * Carries one request's arrays; the getVersion and getAdURLs flags must be set before start to
	 * choose the follow-up work.
	 */
	public class StorageThread extends Thread {
		private String[] varName;
		private String[] varContent;
		private int varCount;
		public boolean getVersion=false;
		public boolean getAdURLs=false;
		
		StorageThread(String[] varname, String[] varcontent, int count) {
			varName=varname;
			varContent=varcontent;
			varCount=count;
		}
		
		@Override
		public void run() {
			// connect runs on this thread for every request, and the fields it sets are read right
			// after it returns.
			connect(varName,varContent,varCount);
			if (getVersion || getAdURLs) {
				// getAdURLs is tested first, so a thread with both flags set would only take the
				// ad branch.
				if (getAdURLs) {
					Log.i("STORAGE","Sequence="+varContent[2]);
					Log.i("STORAGE","adUrl="+adUrl);
					app.outerLoadInternalAd();
				} else if (getVersion) {
					try {
						PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
						Log.i("STORAGE","versionCode="+String.valueOf(pi.versionCode)+" / StorageVersion="+String.valueOf(version));
						// An update is offered only when the server reports a higher version than
						// the installed versionCode, e.g. installed 12 and server 13; posting
						// through screenLayout runs showUpdateDialog on the UI thread instead of
						// this one.
						if (pi.versionCode < version) {
							ShowUpdateDialog d=new ShowUpdateDialog();
							app.screenLayout.post(d);
						}
					} catch (Exception e1) {
						// do nothing - this version's code is retrieved from manifest so it should never fail
					}
				}
			}
		}
	}
	
	private String connect(String[] varname, String[] varcontent, int count)
	{
	  URL url;
	  HttpsURLConnection uc;
	  BufferedReader response;
	  String urlString = "";  
	  String inputLine = "";
	  String result = "failure";

	  try {
		urlString=buildString(varname,varcontent,count);
        url = new URL("https://www.games.example/load_save5.php?" + urlString);
        uc = (HttpsURLConnection) url.openConnection();
        //connect to the file, get output and input parameters
        uc.setDoInput(true);
        uc.setDoOutput(true);
        uc.setUseCaches(false);
        uc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        //start the file and get the output data if available
        response = new BufferedReader(new InputStreamReader(uc.getInputStream()));
        // Every marker is searched on every line, so a value may arrive on any line and a later
        // line overwrites an earlier one.
        while ((inputLine = response.readLine()) != null) {
          Log.i("STORAGE","String returns: "+inputLine);
          // result becomes "success" if any line contains that word and otherwise stays "failure".
          if (inputLine.contains("success")) {
        	result="success";
          }
	      int pos1=inputLine.indexOf("ADSPLIT");
	      int pos2=inputLine.indexOf("ENDOFADSPLIT");
	      if (!(pos1==-1 || pos2==-1)) {
	    	// The offset skips the opening marker's length: "ADSPLIT5ENDOFADSPLIT" gives pos1
	    	// 0+7=7 and pos2 8, so the substring is "5". A non-numeric value throws, ending the
	    	// loop in the catch below while fields already parsed keep their new values.
	    	pos1=pos1+7;
	        adSplit=Integer.valueOf(inputLine.substring(pos1,pos2));
	      }
	      pos1=inputLine.indexOf("VERSION");
	      pos2=inputLine.indexOf("ENDOFVERSION");
	      if (!(pos1==-1 || pos2==-1)) {
	    	// VERSION is also 7 characters long, so "VERSION13ENDOFVERSION" yields "13".
	    	pos1=pos1+7;
	        version=Integer.valueOf(inputLine.substring(pos1,pos2));
	      }
	      pos1=inputLine.indexOf("PUBLISHER");
	      pos2=inputLine.indexOf("ENDOFPUBLISHER");
	      if (!(pos1==-1 || pos2==-1)) {
	    	// PUBLISHER and TARGETURL are both 9 characters, and these URL values arrive
	    	// URL-encoded, so they are decoded as UTF-8 before storing.
	    	pos1=pos1+9;
	        publisher=URLDecoder.decode(inputLine.substring(pos1,pos2),"UTF-8");
	      }
	      pos1=inputLine.indexOf("ADURL");
	      pos2=inputLine.indexOf("ENDOFADURL");
	      if (!(pos1==-1 || pos2==-1)) {
	    	// ADURL is 5 characters long.
	    	pos1=pos1+5;
	    	adUrl=URLDecoder.decode(inputLine.substring(pos1,pos2),"UTF-8");
	      }
	      pos1=inputLine.indexOf("TARGETURL");
	      pos2=inputLine.indexOf("ENDOFTARGETURL");
	      if (!(pos1==-1 || pos2==-1)) {
	    	pos1=pos1+9;
	    	targetUrl=URLDecoder.decode(inputLine.substring(pos1,pos2),"UTF-8");
	      }
	      pos1=inputLine.indexOf("DOWNLOADURL");
	      pos2=inputLine.indexOf("ENDOFDOWNLOADURL");
	      if (!(pos1==-1 || pos2==-1)) {
	    	// DOWNLOADURL is 11 characters long.
	    	pos1=pos1+11;
	    	downloadUrl=URLDecoder.decode(inputLine.substring(pos1,pos2),"UTF-8");
	      }
        }
        response.close();
      }
      catch (Exception e) {
        // Any network, parse or decode failure is logged here, and connect still returns whatever
        // result it had reached.
        Log.i("STORAGE","***********************************");
        Log.i("STORAGE","* Could not get the response data *");
        Log.i("STORAGE","***********************************");
        e.printStackTrace();
    }
    return result;
  }
}
