/*
 * Polls a notice server in an endless loop and turns a valid reply into a status-bar notification.
 * Each round, run checks for a connected network and sends a GET to the notice_url string resource
 * with the device id appended. It passes the reply to showNotice, then sleeps 30 minutes.
 * showNotice splits the reply on '|' and posts only when the fields pass its checks, using the
 * NotificationManager and PendingIntent given at construction.
 */
package com.pelnedor.sh.xcdownjoy2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NoticerThread extends Thread {
    private String mDeviceID;
    private NotificationManager mNotificationManager;
    private Context context;
    private Intent notificationIntent;
    private PendingIntent contentIntent;

	public NoticerThread(String deviceID, NotificationManager notificationManager,
     Context context,Intent notificationIntent,PendingIntent contentIntent){
		mDeviceID=deviceID;
		mNotificationManager=notificationManager;
		this.context=context;
		this.notificationIntent=notificationIntent;
		this.contentIntent=contentIntent;
		
	}

	private void showNotice(String notice) {
		
		// The defaults leave every field empty, so a null, empty or short reply fails the display
		// check below and shows nothing.
		boolean isSound=false;
		String noticeLabel="";
		String noticeTitle="";
		String noticeContent="";
		String noticeSign="";
		int noticeId=1;
		if (notice!=null &&!notice.equals("")) {
			// The regex [|] matches a literal pipe. For example, the reply
			// "1|Label|Title|Body|hysh|7\n" gives sound on and notice id 7; trim removes the
			// newline the reader adds to each line.
			String[] strs = notice.split("[|]");
			if (strs != null && strs.length >= 5) {
				if(strs[0].equals("1")){
					isSound=true;
				}else{
					isSound=false;
				}
				noticeLabel=strs[1].trim();
				noticeTitle=strs[2].trim();
				noticeContent=strs[3].trim();
				noticeSign=strs[4].trim();
				if(strs.length>5){
					String noticeIdStr=strs[5].trim();
					// A sixth field that is empty or not a number keeps the default id 1.
					try {
						noticeId=Integer.parseInt(noticeIdStr);	
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}			
			}
		}
		int icon = R.drawable.ic_launcher; 
		// A notice is posted only when label, title and content are non-empty and the fifth field
		// is exactly "hysh"; a reused id replaces the notification already shown under it.
		if(!noticeLabel.equals("") && !noticeTitle.equals("") && !noticeContent.equals("") && noticeSign.equals("hysh")){	
		   long when = System.currentTimeMillis(); 
		   Notification notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(noticeLabel).setWhen(when).setContentTitle(noticeTitle).setContentText(noticeContent).setContentIntent(contentIntent).build();
		   notification.flags |= Notification.FLAG_AUTO_CANCEL;  
		   if(isSound){
			   notification.defaults |= Notification.DEFAULT_SOUND;
		   }
		   mNotificationManager.notify(noticeId, notification);
			try {
				sleep(5*1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}    

	}
	
	 /**
		 * 判断是否有网络连接
		 * @return
		 */
		
		private boolean isNetworkAvailable() {
			ConnectivityManager mConnectivity = (ConnectivityManager) this .context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (mConnectivity != null) {
				NetworkInfo[] info = mConnectivity.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}

				}
			}
			return false;
		}
		
		private String getNoticeFromServer(){
			String httpUrl= context.getString(R.string.notice_url);
			httpUrl += "?deviceid="+mDeviceID;
			 String resultData="";
			 URL url = null;
	         // A malformed URL leaves url null, so the request is skipped and an empty string is
	         // returned.
	         try {
	             url = new URL(httpUrl);
	         } catch (MalformedURLException e) {

	         }
	         HttpURLConnection urlConn = null;
	         InputStreamReader in = null;
	         if (url != null) {
				try {
					 urlConn = (HttpURLConnection) url.openConnection();
		             urlConn.setDoOutput(false);
		             urlConn.setDoInput(true);
		             urlConn.setRequestMethod("GET");
		             urlConn.connect();
		             in = new InputStreamReader(urlConn.getInputStream());
		             BufferedReader buffer = new BufferedReader(in);
		             String inputLine = null;
		             // Each line is kept with a trailing newline; on any failure, the text read so
		             // far is returned, which may be empty.
		             while ((inputLine = buffer.readLine()) != null) {
		            	 resultData += inputLine + "\n";
		             }			
				
		            
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				// The reader and the connection are closed after both success and failure, because
				// this block sits outside the try that reads.
				try {
					if (in != null) {
			               in.close();
			            }
			            if (urlConn != null) {
			               urlConn.disconnect();
			            }
				} catch (IOException e) {
					e.printStackTrace();
				}
			
	         }
	        return resultData;
		}
		public void run() {
		    // The loop has no exit: an interrupt only cuts the current 30-minute sleep short, and
		    // polling goes on.
		    while(true){	
		       if (isNetworkAvailable()) {
		    	String notice=getNoticeFromServer();
				showNotice(notice);
		       }
		       try {
				sleep(30*60*1000L);
			   } catch (InterruptedException e) {
				e.printStackTrace();
			}
		    }
		}
		
		
		/**
		 * Posts a fixed notification with sound under id 1, the same id showNotice uses by
		 * default, so each replaces the other.
		 */
		public void showNoticeTest() {
	
			long when = System.currentTimeMillis();
			int icon = R.drawable.ic_launcher; 
			Notification notification = new Notification.Builder(context).setSmallIcon(icon).setTicker("hello").setWhen(when).setContentTitle("hi").setContentText("world").setContentIntent(contentIntent).build();
			notification.flags |= Notification.FLAG_AUTO_CANCEL;   
			notification.defaults |= Notification.DEFAULT_SOUND;
			mNotificationManager.notify(1, notification);

		}
}
