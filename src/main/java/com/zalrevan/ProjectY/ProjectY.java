/*
 * An Android activity that hosts a GL2View and connects a native library, loaded in onCreate, to
 * platform services: lifecycle events, key presses, a text-input dialog, notifications, Google
 * account names, in-app billing, map downloads through DownloadManager, and report mails. Native
 * code calls the public Java methods. Those that touch the UI post a Message to mHandler, so the
 * work runs in order on the main thread. Results go back through native callbacks such as
 * FileDownloadFinished and IABPurchaseDone. A map download runs in this order: InitFileDownload
 * posts MSG_DOWNLOAD, DoFileDownload registers downloadReceiver and enqueues the request, and the
 * receiver unzips the archive into the addon directory and reports a status code. While the
 * activity is paused, a BackgroundThread calls BckTick about every 250 ms; resume and destroy stop
 * it.
 */
package com.zalrevan.ProjectY;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.NotificationCompat;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ProjectY extends Activity 
{
    /**
     * Used with android.util.Log where the native logger behind log() cannot be used yet, such as
     * in onCreate before System.loadLibrary.
     */
    private static final String TAG = "ProjectY";
    
    /**
     * Put into the subject and body of both report mails built by SendMailOOS and SendMail.
     */
    static final String VERSIONCODE  = "43";

    /**
     * Compile-time switch. While it is true, InitInAppBilling creates no helper, PurchaseItem and
     * QueryPurchasedItems return without posting anything, and IsItemPurchased returns 0.
     */
    static final boolean NOGOOGLEIAP = true;
    
    /**
     * Values for Message.what. Each public request method below sets one, and
     * mHandler.handleMessage dispatches on it.
     */
    static final int MSG_PURCHASEITEM =  0;
    static final int MSG_QUERYINVENTORY  =  1;  
    static final int MSG_QUIT  =  2;
    static final int MSG_DOWNLOAD = 3;
    static final int MSG_DOWNLOADSTATUS = 4;
    static final int MSG_INPUTBOX = 5;

    /**
     * Codes passed to native ProcessInputText. The dialog's Ok button sends ENTER with the typed
     * text, and Cancel sends BACKSPACE with an empty string.
     */
    static final int PY_KEYCODE_ENTER = 0;
    static final int PY_KEYCODE_BACKSPACE = 1;
    static final int PY_KEYCODE_CANCELKEYBOARD = 2;
    
    /**
     * Never assigned, so it keeps the default 0. Each CreateNotification replaces the previous
     * notification, and removeNotification cancels that same one.
     */
    private int mNotifyID;
    
    // Result of the in-app billing setup
    public int mIABSetupResult;
    
    // The helper object
    public IabHelper mHelper;
    // Inventory from the last successful query
    public Inventory mInventory;
    /**
     * Modal single-line text prompt whose answer goes to native ProcessInputText from the button
     * listeners.
     */
    public class MyAlertDialog extends AlertDialog  
    {
    	  public MyAlertDialog(Context context, final String text, final String prefilltext) 
    	  {  
    	      super(context, R.style.myBackgroundStyle);  
    	      setTitle("ProjectY");
    	      setMessage(text);
    	      final EditText input = new EditText(context);  
    	      setView(input);
    	      input.setImeActionLabel("Ok", KeyEvent.KEYCODE_ENTER);
    	      input.setSingleLine();
    	      input.setText(prefilltext);

    	      // A LengthFilter caps the input at 40 characters; typed or pasted text beyond that
    	      // is cut off.
    	      int maxLength = 40;
    	      InputFilter[] fArray = new InputFilter[1];
    	      fArray[0] = new InputFilter.LengthFilter(maxLength);
    	      input.setFilters(fArray);
    	      
    	      // Keeps the soft keyboard in step with focus. It is shown when the field gains focus
    	      // and hidden, using the field's window token, when focus leaves.
    	      input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
    	          public void onFocusChange(View v, boolean hasFocus) {
    	              if (hasFocus) {
    	                  log("hasFocus");
                	      InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                		  imm.showSoftInput(input,InputMethodManager.SHOW_IMPLICIT);
    	              }
    	              else {
    	            	  log("lostFocus");
                		  InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	                  imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    	              }
    	          }
    	      });
    	      
    	      // Cancel reports an empty string with the backspace code, so native code can tell a
    	      // cancel apart from Ok pressed with an empty field.
    	      setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
    	      {
    	    	  public void onClick(DialogInterface dialog, int which)
    	    	  {
    	    	      ProcessInputText("", PY_KEYCODE_BACKSPACE);
    	    	  }
    	      });
    	      // Ok sends whatever the field holds at the moment of the click, prefill included if
    	      // it was left unedited.
    	      setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {  
    	    	  public void onClick(DialogInterface dialog, int whichButton) {  
                    String value = input.getText().toString();  
    	            ProcessInputText(value, PY_KEYCODE_ENTER);
    	    	  }  
    	      });
    	      // Runs 100 ms later, by which time ShowInputDialog has called show(). The field is
    	      // then in a window and can take focus and open the keyboard without a tap.
    	      input.postDelayed(new Runnable()
    	      {
    	          public void run() 
    	          {
            		  input.requestFocus();
        	          InputMethodManager lManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        	          lManager.showSoftInput(input, 0);
    	          }
    	      },100);
    	  }
    }
    /**
     * Worker loop that calls native BckTick about every 250 ms for as long as running stays true.
     * CreateBckService and RemoveBckService start it and stop it.
     */
    public class BackgroundThread extends Thread
    {
    	  static final String ACTION = "BckServiceAction";
    	  /**
    	   * Volatile, so the false written by RemoveBckService on the UI thread is seen by the
    	   * loop. The loop exits after at most one more sleep and one more BckTick.
    	   */
    	  volatile boolean running = false;

    	  void setRunning(boolean b)
    	  {
    	    running = b;
    	  } 

    	  @Override
    	  public synchronized void start() 
    	  {
    	    super.start();
    	  } 

    	  @Override
    	  public void run() 
    	  {
    	    while (running)
    	    {
    	      try 
    	      {
    	        // An interrupt only cuts the sleep short. BckTick is still called and the loop
    	        // carries on while running is true.
    	        sleep(250);
    	      } 
    	      catch (InterruptedException e) 
    	      {
    	        e.printStackTrace();
    	      }
    	      
    	      // process background stuff
    	      BckTick();
    	    }
    	  }
    }
    /**
     * Stops any existing thread first, so at most one BackgroundThread runs at a time. Called from
     * actOnPause.
     */
    public void CreateBckService()
    {
      log("CreateBckService");
      RemoveBckService();
      backgroundThread = new BackgroundThread();
      backgroundThread.setRunning(true);
      backgroundThread.start();
      log("CreateBckService done");
    }
    
    public void RemoveBckService()
    {
      log("RemoveBckService");
      // Does nothing when no thread exists, so calling it twice, for example on resume and then on
      // destroy, is harmless.
      if (backgroundThread !=null)
      {
          boolean retry = true;
          // The flag must be cleared before join, or join would wait on a loop that never ends.
          backgroundThread.setRunning(false);	    	  
          while (retry) 
          {
        	  try 
        	  {
                  // Blocks the caller, which is the UI thread from the lifecycle methods, until
                  // the current sleep and tick finish. An InterruptedException makes the loop
                  // retry the join.
                  backgroundThread.join();
            	  retry = false;
          	      // The field is cleared only after join has returned, so a later CreateBckService
          	      // never starts a second thread beside a live one.
          	      backgroundThread = null;
              } 
        	  catch (InterruptedException e) 
              {
                  e.printStackTrace();
          	  }
          }
    	  log("RemoveBckService done");
      }
    }
    
    /**
     * Posts a notification under the fixed id mNotifyID. Tapping it opens ProjectY, and
     * auto-cancel removes it at that point.
     */
    public void CreateNotification(String text) 
    {
    	  NotificationCompat.Builder mBuilder =
    		        new NotificationCompat.Builder(this)
    		        .setSmallIcon(R.drawable.notification_icon)
    		        .setContentTitle("ProjectY")
    		        .setAutoCancel(true)
    		        .setContentText(text);
    		// Creates an Intent for the Activity
    		Intent notificationIntent = new Intent(this, ProjectY.class);
    		// Creates the PendingIntent
    		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    		// Puts the PendingIntent into the notification builder
    		mBuilder.setContentIntent(contentIntent);
            // A vibration pattern alternates wait and vibrate times: wait 1000 ms, vibrate 1000
            // ms, then pause 1000 ms.
            mBuilder.setVibrate(new long[] { 1000, 1000, 1000 });
    		// Notifications are issued by sending them to the
    		// NotificationManager system service.
    		NotificationManager mNotificationManager =
    		    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    		// Builds an anonymous Notification object from the builder, and
    		// passes it to the NotificationManager
    		mNotificationManager.notify(mNotifyID, mBuilder.build());    	
    }
    /**
     * Cancels only the notification posted under mNotifyID.
     */
    public void removeNotification() 
    {
    	  NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    	  nm.cancel(mNotifyID);
    }
    /**
     * Forwards to native ToLogfile with a "Java: " prefix. It only works once the native library
     * has been loaded.
     */
    public void log(String logText)
    {
    	ToLogfile("Java: "+logText);
    }
    
    private AccountManager mAccountManager;
    /**
     * Makes one AddUserAccount call for each account of type "com.google". If there are no such
     * accounts, native code hears nothing.
     */
    private void getAccountNames() 
    {
        mAccountManager = AccountManager.get(this);
        Account[] accounts = mAccountManager.getAccountsByType("com.google");
        for (int i = 0; i < accounts.length; i++) {
            Log.d(TAG, "Java: User account found: " + accounts[i].name);
            AddUserAccount(accounts[i].name);
        }
    }

    /**
     * Implemented in the library loaded in onCreate. Calling any of these before
     * System.loadLibrary throws UnsatisfiedLinkError.
     */
    public native void AddUserAccount(String accountName);
    public native void ProcessInputText(String entertext, int keycode);

    public native void ToLogfile(String logText);
    public native void AppOnCreate();
    public native void AppOnStart();
    public native void AppOnRestart();
    public native void AppOnResume();
    public native void AppOnPause();
    public native void AppOnStop();
    public native void AppOnDestroy();
    public native void AppOnSaveInstanceState();

    /**
     * Called from BackgroundThread, not from the UI thread.
     */
    public native void BckTick();
    
    /**
     * Fed by printScreenInfo with the default display's metrics.
     */
    public native void SetDPI(float xdpi, float ydpi, int widthpixels, int heightpixels);
    public native void KeyBack();
    public native void KeyMenu();

    /**
     * IABInitDone and IABQueryDone receive 0 for success and -1 for failure. IABPurchaseDone
     * receives the helper's raw response code.
     */
    public native void IABInitDone(int result);
    public native void IABQueryDone(int result);
    public native void IABPurchaseDone(int result);
    /**
     * FileDownloadFinished gets a code from getFileDownloadStatus (16 for success), or 4 when
     * unzipping failed. FileDownloadStatus gets the code, the total size and the bytes downloaded
     * so far.
     */
    public native void FileDownloadFinished(int result);
    public native void FileDownloadStatus(int status, int filesize, int bytesdownloaded);

    /**
     * Returns true for Menu and Back to consume them; Menu is swallowed without any native call.
     * Every other key returns false without calling super.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
    	boolean handledevent = false;
    	
    	log("onKeyUp "+keyCode);
    	
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_MENU:
            	handledevent = true;
            	break;
            case KeyEvent.KEYCODE_BACK:
    	        KeyBack();
            	handledevent = true;
            	break;
        }
    	return handledevent;
    }

    GL2View mView;
    
    /**
     * Assigned in DoFileDownload. getFileDownloadStatus queries it, so status requests rely on a
     * download having been started.
     */
    private DownloadManager downloadManager;

    /**
     * Created with no Looper argument while the activity is constructed, so it is bound to the
     * main thread. Requests that native code posts from any thread run here one at a time, in the
     * order they were sent.
     */
    private Handler mHandler = new Handler() 
    {  
        @Override  
        public void handleMessage(Message msg)
        {
        	switch(msg.what)
        	{
        	case MSG_PURCHASEITEM:
        		log("Activity MSG_PURCHASEITEM processing");

        		// lock UI thread
        		if (mHelper != null && mIABSetupResult == 0)
        		{
            		// The lock is held from here until mPurchaseFinishedListener unlocks it. Any
            		// other code waiting on drawFrameLock stays blocked for the whole purchase
            		// flow.
            		drawFrameLock.lock();
            		
            		// The SKU string packed by PurchaseItem.
            		String SKU = msg.obj.toString();
			        // RC_REQUEST tags the purchase activity's result, which onActivityResult hands
			        // to mHelper. The developer payload is an empty string.
			        mHelper.launchPurchaseFlow(ProjectY.this, SKU, RC_REQUEST, mPurchaseFinishedListener, "");
			    }
	        	break;
        	case MSG_QUERYINVENTORY:
        		log("Activity MSG_QUERYINVENTORY processing");

        		if (mHelper != null && mIABSetupResult == 0)
        		{
            		// Queries the ten map SKUs with item details (true). The result arrives in
            		// mGotInventoryListener.
            		mHelper.queryInventoryAsync(true, Arrays.asList("projecty_map_1", "projecty_map_2", "projecty_map_3", "projecty_map_4", "projecty_map_5", 
            				                                        "projecty_map_6", "projecty_map_7", "projecty_map_8", "projecty_map_9", "projecty_map_10"), mGotInventoryListener);
			}
	        	break;
        	case MSG_QUIT:
        		log("Activity MSG_QUIT processing");
				// finish leads to onDestroy with isFinishing true, which ends the process with
				// System.exit.
				finish();
	        	break;
        	case MSG_DOWNLOAD:
        		log("Activity MSG_DOWNLOAD processing");
        		
        		// URI in obj and map id in arg1, as packed by InitFileDownload.
        		String URI = msg.obj.toString();
        		int mapID = msg.arg1;
        		
        		DoFileDownload(URI, mapID);
	        	break;
        	case MSG_DOWNLOADSTATUS:        		
        		// Status requests still queued after the receiver has cleared mDownloading are
        		// dropped. Native code gets no FileDownloadStatus after FileDownloadFinished.
        		if (mDownloading)
        		{
                	log("Activity MSG_DOWNLOADSTATUS processing");
        			SendFileDownloadStatus();
        		}
        		else
        			log("Activity MSG_DOWNLOADSTATUS not processing, download already finished");
        		break;
        	case MSG_INPUTBOX:
        		log("Activity MSG_INPUTBOX processing");            
            	// Two-element array from CreateInputDialog: the prompt first, then the prefill
            	// text.
            	String[] texts = (String[])msg.obj;
            	String text = texts[0];
            	String prefilltext = texts[1];
            	ShowInputDialog(text, prefilltext);
        	    break;
        	}
        }
    }; 

	/* base64EncodedPublicKey is the app-specific public key from the
	 * Google Play developer console, used to verify purchase signatures.
	 */

    public void InitInAppBilling(String base64EncodedPublicKey)
    {
    	// With the flag set, mHelper stays null. The handler cases and onActivityResult then skip
    	// the helper.
    	if (!NOGOOGLEIAP)
    	{
    		// Create the helper, passing it our context and the public key to verify signatures with
	    	log("IAB Creating IAB helper.");
	        mHelper = new IabHelper(this, base64EncodedPublicKey);
	
	        // enable debug logging (for a production application, you should set this to false).
	        mHelper.enableDebugLogging(true);
	
	        // Start setup. This is asynchronous, and the given listener is called when setup is complete.
	        log("IAB Starting setup.");
	        // Asynchronous. SetupFinishedListener later writes mIABSetupResult and calls
	        // IABInitDone.
	        mHelper.startSetup(new SetupFinishedListener(this));
    	}
    }
    
    /**
     * Returns 1 when the cached inventory holds a purchase for the SKU with state 0, and 0
     * otherwise. It reads mInventory from the last successful query, so it returns 0 until
     * QueryPurchasedItems has completed.
     */
    public int IsItemPurchased(String SKU)
    {
        if (NOGOOGLEIAP)
            return 0;

        if (mInventory != null)
        {
            Purchase purchase = mInventory.getPurchase(SKU);
            
            if (purchase != null && verifyDeveloperPayload(purchase))
            {
                if (purchase.getPurchaseState() == 0)
                    return 1;
            }
        }

        return 0;
    }
    
    /**
     * Posts instead of calling finish directly, so it can be called from a non-UI thread.
     */
    public void QuitApp()
    {
	    Message myMsg = Message.obtain();
	    myMsg.what = MSG_QUIT;
	    mHandler.sendMessage(myMsg);   	
    }
    
    /**
     * Posts only. The lock and the purchase launch happen in MSG_PURCHASEITEM on the main thread.
     */
    public void PurchaseItem(String SKU)
    {
    	if (NOGOOGLEIAP)
    		return;
    	
	    Message myMsg = Message.obtain();
	    myMsg.what = MSG_PURCHASEITEM;
	    myMsg.obj = SKU;    
	    mHandler.sendMessage(myMsg);   	
    }

    /**
     * Posts only. The result reaches native code later through IABQueryDone.
     */
    public void QueryPurchasedItems()
    {
    	if (NOGOOGLEIAP)
    		return;
    	
	    Message myMsg = Message.obtain();
	    myMsg.what = MSG_QUERYINVENTORY;    
	    mHandler.sendMessage(myMsg);   	
    }
    
    /**
     * Packs both strings into the two-element array that MSG_INPUTBOX unpacks.
     */
    public void CreateInputDialog(String text, String prefilltext)
    {
	    Message myMsg = Message.obtain();
	    myMsg.what = MSG_INPUTBOX;    
	    myMsg.obj = new String[] {text, prefilltext};    
	    mHandler.sendMessage(myMsg);   	
    }

    /**
     * runOnUiThread makes this callable from any thread. The application context is used so the
     * toast does not depend on the activity's window.
     */
    public void ShowToast(final String text)
    {
        runOnUiThread(new Runnable() 
        {
            public void run() {
          	  Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
            }
        });    	
    }
    
    /**
     * Must run on the UI thread; the MSG_INPUTBOX case calls it from there.
     */
    public void ShowInputDialog(String text, String prefilltext)
    {
        new MyAlertDialog(this, text, prefilltext).show();
    }
    
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
    {
        // On failure, the previous mInventory is kept and native code receives -1. On success, the
        // new inventory replaces it before 0 is reported.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
        {
            if (result.isFailure()) 
            {
            	IABQueryDone(-1);
            	return;
            }
            mInventory = inventory;
            IABQueryDone(0);
        }
    };
    /** Verifies the developer payload of a purchase. */
    boolean verifyDeveloperPayload(Purchase p) 
    {
        String payload = p.getDeveloperPayload();
        // the payload is not checked
        return true;
    }
    
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
    {
        // Releases drawFrameLock, taken in MSG_PURCHASEITEM, before reporting the raw response
        // code, so the lock is freed whatever the result.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
    		drawFrameLock.unlock();
    		
            IABPurchaseDone(result.mResponse);
        }
    };
    /**
     * Request code that marks the purchase activity's result for mHelper.handleActivityResult.
     */
    static final int RC_REQUEST = 10001;
    
    /**
     * Id returned by the latest enqueue. A new DoFileDownload overwrites it, so the receiver then
     * acts only on that newest download's completion.
     */
    private long downloadReference;

	/**
	 * Boxed Boolean, set to false in onCreate before anything can unbox it. It is true from a
	 * successful enqueue until the receiver handles the completion.
	 */
	private Boolean mDownloading;

	// set once DoFileDownload has registered downloadReceiver; onDestroy unregisters it
	private boolean mDownloadReceiverRegistered;

	// held while a purchase flow is running
	public static Lock drawFrameLock = new ReentrantLock();

    // Broadcast receiver, after download is finished
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() 
    {
    	@Override
        public void onReceive(Context context, Intent intent) 
        {
            // Completion broadcasts for other downloads, including those of other apps, fail the
            // id check below and are ignored.
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            if (downloadReference == referenceId) 
            {	
                // Array of three values: status code, total size and bytes downloaded.
                int[] dlStatus = getFileDownloadStatus();
                
            	// 16: download successful
            	if (dlStatus[0] == 16)
            	{
                    // Cleared before unzipping, so status polls stop even while extraction is
                    // still running.
                    mDownloading = false;
                    log("downloadReceiver() 2 mDownloading = FALSE");

                    log("downloadReceiver() download finished, try unzip");

            		try
            		{
		                // The archive is read through DownloadManager by id, not by the
		                // mapfilename path.
		                ParcelFileDescriptor file = downloadManager.openDownloadedFile(downloadReference);
			            FileInputStream fis = new ParcelFileDescriptor.AutoCloseInputStream(file); 

			            // Same addon directory that DoFileDownload saved the archive into.
			            String addonDir = Environment.getExternalStorageDirectory().toString()+"/ProjectY/addon/";

			            log("downloadReceiver() extract to ["+addonDir +"]");
			            
		                boolean unzipped = UnzipDownload(fis, addonDir);

		                log("downloadReceiver() unzip complete");

		        		fis.close();
		        		file.close();
		        		// Extraction failure is turned into an IOException, so the catch below
		        		// sets code 4 and shows the failure toast.
		        		if (!unzipped)
		        			throw new IOException("archive not extracted");
					    
		        		log("downloadReceiver() Download delete");
	                	
		        		// On success, the zip at mapfilename is deleted and the DownloadManager
		        		// entry is removed; remove returns how many entries it dropped.
		        		File mapfile = new File(mapfilename);
		        		
		                mapfile.delete();
		        	    int rem = downloadManager.remove(downloadReference);
		        		
		        	    log("downloadReceiver() Download deleted "+rem);
						
		                // inform user
		                Toast.makeText(ProjectY.this.getApplicationContext(), 
		 	                    "Download successful!", 
		 	                    Toast.LENGTH_LONG).show();
				    } 
				    catch (FileNotFoundException e) 
				    {
        		    	log("downloadReceiver() FileNotFoundException "+e.toString());

		                // Code 4 is sent to native code in place of 16, so it hears of a failed
		                // map even though the transfer itself succeeded.
		                e.printStackTrace();
		                // ADDON_ERROR_ERROR_FILE_ERROR: the map is not in place
		                dlStatus[0] = 4;

		                Toast.makeText(ProjectY.this.getApplicationContext(), 
		 	                    "Unzip download failed, File not found exception: "+e.toString(), 
		 	                    Toast.LENGTH_LONG).show();
            		}
            		catch (IOException e)
                    {
        		    	log("downloadReceiver() IOException "+e.toString());
             	    	
		                e.printStackTrace();
		                // Same code 4 as for a missing file, so native code handles every unzip
		                // failure the same way.
		                dlStatus[0] = 4;

		                // inform user
		                Toast.makeText(ProjectY.this.getApplicationContext(), 
		 	                    "Unzip download failed, IOException: "+e.toString(), 
		 	                    Toast.LENGTH_LONG).show();
            		}
            	}
            	else
            	{
            		// If it is failed then inform the user about it
                    mDownloading = false;
                    log("downloadReceiver() 1 mDownloading = FALSE");

                    // codes as returned by getFileDownloadStatus()
                    String reason = "Unknown error";
            		// Maps the codes from getFileDownloadStatus to a message. For example, a
            		// download paused for Wi-Fi gives 10 and "Queued for WIFI". Any unlisted
            		// value, including -1 when the query found no row, keeps "Unknown error".
            		switch (dlStatus[0])
            		{
            		case 10:
            			reason = "Queued for WIFI";
            			break;
            		case 11:
            			reason = "Unknown error [11]";
            			break;
            		case 12:
            			reason = "Waiting for network";
            			break;
            		case 13:
            			reason = "Waiting to retry";
            			break;
            		case 9:
            			reason = "Unknown error [9]";
            			break;
            		case 14:
            			reason = "Download still pending";
            			break;
            		case 15:
            			reason = "Download still running";
            			break;
            		case 1:
            			reason = "Cannot resume download";
            			break;
            		case 2:
            			reason = "Network device not found";
            			break;
            		case 3:
            			reason = "Target file already exists";
            			break;
            		case 4:
            			reason = "Target file error";
            			break;
            		case 5:
            			reason = "HTTP data error";
            			break;
            		case 6:
            			reason = "Insufficient space";
            			break;
            		case 7:
            			reason = "Too many redirects";
            			break;
            		case 8:
            			reason = "Unhandled HTTP code";
            			break;
            		}

                    // inform user
                    Toast.makeText(ProjectY.this.getApplicationContext(), 
   	                    "Download failed, Reason: "+reason, 
   	                    Toast.LENGTH_LONG).show();
           	    }
            	
            	// This is reached after both branches, so native always gets the code. When
            	// unzipping failed, it receives 4 in place of 16.
            	ProjectY.this.FileDownloadFinished(dlStatus[0]);

        	    // Reached after both branches. FileDownloadFinished has already received
        	    // dlStatus[0] by this point.
        	    log("downloadReceiver() done");
            }
    	}
    };
    
    // Initializing Download Manager
    public void DoFileDownload(String uri, int id) 
    {
    	log("InitFileDownload() start");

    	try
    	{
	    	// Registering our receiver
    		log("InitFileDownload() set filter");
	        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
	        // The receiver is registered on the first call, before the download is queued, so a
	        // quick completion broadcast is not missed.
	        if (!mDownloadReceiverRegistered)
	        {
	            // Registered only on the first call. The flag stops a second registration and
	            // tells onDestroy to unregister.
	            registerReceiver(downloadReceiver, filter);
	            mDownloadReceiverRegistered = true;
	        }
	
	    	// Initialize Download Manager
    		log("InitFileDownload() start the download process");
	        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
	        // Set the URI for the file to be downloaded - and then put it into the queue.
	        Uri Download_Uri = Uri.parse(uri);
	
	        log("InitFileDownload() URI "+Download_Uri);
	        
	        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
	
	        // Restrict the types of networks over which this download may proceed
    		log("InitFileDownload() Restrict the types");
	        // Both Wi-Fi and mobile data are allowed, roaming included.
	        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
	        request.setAllowedOverRoaming(true);
	        request.setTitle("ProjectY Map " + id);
	        request.setDescription("ProjectY Map " +  id + " Download Desc");
	
	        // For id 3 this is <external storage>/ProjectY/addon/Map3.zip. The receiver deletes
	        // whatever path this field holds when it runs.
	        mapfilename = Environment.getExternalStorageDirectory().toString()+"/ProjectY/addon/Map" + id + ".zip";
	
	        // Set the local destination for the downloaded file in the addon directory on external storage
	        log("InitFileDownload() Save as "+mapfilename);
	        File mapfile = new File(mapfilename);
	        
	        // An old archive is removed first, so the new download is not stopped by an existing
	        // target (code 3 in getFileDownloadStatus).
	        if (mapfile.exists())
	        {
    	        log("InitFileDownload() Download exists, delete");
                mapfile.delete();
	        }
   	        Uri mapuri = Uri.fromFile(mapfile);
	        request.setDestinationUri(mapuri);
	
	        log("InitFileDownload() Enqueue a new download");
	        // The returned id is what the receiver and getFileDownloadStatus match against.
	        downloadReference = downloadManager.enqueue(request);
	
	        // inform user
	        Toast.makeText(getApplicationContext(), 
		        "Map download started...", 
		        Toast.LENGTH_LONG).show();
	
	        // Set only after enqueue succeeded. An exception earlier leaves the previous value.
	        mDownloading = true;
	        log("DoFileDownload() mDownloading = TRUE");
	
	        log("InitFileDownload() done");
    	
    	} 
        catch (Exception e) 
        {
        	// Every failure is only logged. Native code gets no FileDownloadFinished for that
        	// request.
        	log(e.getMessage());
        }
    }
    
    /**
     * Posts, so DoFileDownload runs on the main thread. The map id travels in arg1 and the URI in
     * obj.
     */
    public void InitFileDownload(String uri, int id) 
    {
	    Message myMsg = Message.obtain();
	    myMsg.what = MSG_DOWNLOAD;    
	    myMsg.arg1 = id;
	    myMsg.obj = uri;    
	    mHandler.sendMessage(myMsg);   	   
    }
    
    String mapfilename;

    /**
     * The name is taken relative to the addon directory. Nothing happens when the file is missing.
     */
    private void DeleteFile(String fileName)
    {
      String addonDir = Environment.getExternalStorageDirectory().toString()+"/ProjectY/addon/";
    	
      log("DeleteFile() try delete "+addonDir+fileName);
      File file = new File(addonDir+fileName);
      if(file.exists())
      {
      	log("DeleteFile() file.exists, delete");
        file.delete();
      }
    }
    
    /**
     * Returns true only when every entry was read. Existing files are overwritten entry by entry.
     */
    private boolean UnzipDownload(FileInputStream fileInputStream, String destDir) 
    {
        log("UnzipDownload() unzip to "+destDir);

        // Errors are logged and not rethrown but make it return false, and files already written
        // stay in place.
        try 
        {
               ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(fileInputStream));
               // entries must stay inside the destination directory
               String destPath = new File(destDir).getCanonicalPath() + File.separator;
               ZipEntry zipEntry = null;
               while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                       String zipEntryName = zipEntry.getName();
                       log("UnzipDownload() try "+zipEntryName);

                       File file = new File(destDir+zipEntryName);
                       if (!file.getCanonicalPath().startsWith(destPath))
                       {
                           log("UnzipDownload() entry outside target, skip");
                           continue;
                       }
                       // An existing file is deleted first. If deletion fails, for example on a
                       // non-empty directory, the next check skips the entry.
                       if(file.exists())
                       {
                           log("UnzipDownload() file.exists, delete");
                           file.delete();
                       }
                       if (!file.exists())
                       {
	                       // Directory entries create the whole path, parents included.
	                       if (zipEntry.isDirectory()) {
	                               file.mkdirs();
	                               log("UnzipDownload() mkdirs");
	                               continue;
	                       }
	                       int size;
	                       byte[] buffer = new byte[4096];
	
	                       // File entries need their parent directory to exist already. Otherwise
	                       // this throws FileNotFoundException and the method returns false.
	                       FileOutputStream fileOutputStream = new FileOutputStream(file);
	                       BufferedOutputStream bufferOut = new BufferedOutputStream(fileOutputStream,
	                               4096);
	
	                       try {
	                           // For the current entry, read returns -1 at that entry's end, not
	                           // the archive's end.
	                           while ( (size = zipInputStream.read(buffer, 0, buffer.length)) != -1) {
	                                   bufferOut.write(buffer, 0, size);
	                           }
	                           bufferOut.flush();
	                       } finally {
	                           // Closes the entry's output in finally, so it is closed even when a
	                           // write throws.
	                           bufferOut.close();
	                       }
                       
	                       log("UnzipDownload() done");
	                   }
               }
               zipInputStream.close();
               return true;
	    } 
        catch (FileNotFoundException e) 
        {
        	log("UnzipDownload() FileNotFoundException "+e.toString());
        	
              e.printStackTrace();
        } 
        catch (IOException e) 
        {
        	log("UnzipDownload() IOException "+e.toString());
           	    	
     	    e.printStackTrace();
        }
        return false;
    }

    // Getting current download status and querying Download Manager for current download status
    private int[] getFileDownloadStatus() 
    {
        // Stays -1 when no row is found or when the status or reason matches no case below.
        int returnvalue = -1;
        int filesize = 0;
        int bytesdownloaded = 0;
        
        DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
        // Set the query filter to our previously Enqueued download
        myDownloadQuery.setFilterById(downloadReference);

        // Query the download manager about downloads that have been requested.
        Cursor cursor = downloadManager.query(myDownloadQuery);
        // A missing cursor or an empty result leaves the size and byte counts at 0.
        if (cursor != null && cursor.moveToFirst()) 
        {
            // column for download status
            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = cursor.getInt(columnIndex);
            // column for reason code if the download failed or paused
            int columnReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
            int reason = cursor.getInt(columnReason);

            // column for file size
            int fileSizeIdx = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            filesize = cursor.getInt(fileSizeIdx);

            // column for amount of data downloaded
            int bytesDLIdx = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            bytesdownloaded = cursor.getInt(bytesDLIdx);
            
            // Maps DownloadManager status and reason to the codes named in the inline comments:
            // failures 1–9, paused 10–13, pending 14, running 15, success 16.
            switch (status) 
            {
                case DownloadManager.STATUS_SUCCESSFUL:
                	//ADDON_ERROR_DOWNLOAD_SUCCESSFULL
                	returnvalue = 16;
                    break;
                case DownloadManager.STATUS_PAUSED:
                    switch (reason)
                    {
                        case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                        	//ADDON_ERROR_PAUSED_QUEUED_FOR_WIFI
                        	returnvalue = 10;
                            break;
                        case DownloadManager.PAUSED_UNKNOWN:
                        	//ADDON_ERROR_PAUSED_UNKNOWN
                        	returnvalue = 11;
                            break;
                        case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                        	//ADDON_ERROR_PAUSED_WAITING_FOR_NETWORK
                        	returnvalue = 12;
                            break;
                        case DownloadManager.PAUSED_WAITING_TO_RETRY:
                        	//ADDON_ERROR_PAUSED_WAITING_TO_RETRY
                        	returnvalue = 13;
                            break;
                    }
                    break;
                case DownloadManager.STATUS_PENDING:
                	//ADDON_ERROR_STATUS_PENDING
                	returnvalue = 14;
                    break;
                case DownloadManager.STATUS_FAILED:
                    switch (reason)
                    {
                        case DownloadManager.ERROR_CANNOT_RESUME:
                        	//ADDON_ERROR_ERROR_CANNOT_RESUME
                        	returnvalue = 1;
                            break;
                        case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                        	//ADDON_ERROR_ERROR_DEVICE_NOT_FOUND
                        	returnvalue = 2;
                            break;
                        case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                        	//ADDON_ERROR_ERROR_FILE_ALREADY_EXISTS
                        	returnvalue = 3;
                            break;
                        case DownloadManager.ERROR_FILE_ERROR:
                        	//ADDON_ERROR_ERROR_FILE_ERROR
                        	returnvalue = 4;
                            break;
                        case DownloadManager.ERROR_HTTP_DATA_ERROR:
                        	//ADDON_ERROR_ERROR_HTTP_DATA_ERROR
                        	returnvalue = 5;
                            break;
                        case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                        	//ADDON_ERROR_ERROR_INSUFFICIENT_SPACE
                        	returnvalue = 6;
                            break;
                        case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                        	//ADDON_ERROR_ERROR_TOO_MANY_REDIRECTS
                        	returnvalue = 7;
                            break;
                        case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                        	//ADDON_ERROR_ERROR_UNHANDLED_HTTP_CODE
                        	returnvalue = 8;
                            break;
                        case DownloadManager.ERROR_UNKNOWN:
                        	//ADDON_ERROR_ERROR_UNKNOWN
                        	returnvalue = 9;
                            break;
                    }
                    break;
                case DownloadManager.STATUS_RUNNING:
                	//ADDON_ERROR_STATUS_RUNNING
                	returnvalue = 15;
                    break;
            }
        }
        if (cursor != null)
            cursor.close();
        // For example, a running download of 2,000,000 bytes with 500,000 received gives {15,
        // 2000000, 500000}.
        return new int[] {returnvalue, filesize, bytesdownloaded};
    }

    /**
     * Posts only while a download is active. Native code can call it repeatedly to poll progress.
     */
    public void QueryFileDownloadStatus()
    {
        if (mDownloading)
        {
            log("QueryFileDownloadStatus() mDownloading == TRUE, query");
            Message myMsg = Message.obtain();
            myMsg.what = MSG_DOWNLOADSTATUS;    
            mHandler.sendMessage(myMsg);   	 
        }
    }
    
    /**
     * Runs on the main thread from MSG_DOWNLOADSTATUS and forwards the three values as they are.
     */
    public void SendFileDownloadStatus()
    {
        int[] dlStatus = getFileDownloadStatus();

        // send status 
        FileDownloadStatus(dlStatus[0], dlStatus[1], dlStatus[2]);
    }
    
    /**
     * Opens the URL in whichever app handles ACTION_VIEW. With no such app, startActivity throws
     * ActivityNotFoundException.
     */
    public void OpenURL(String url)
    {
        log("OpenURL() open url "+url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        log("OpenURL() open intent prepared");
        startActivity(intent);
        log("OpenURL() open intent called");
    }

    public void SendMailOOS(String logFileName) 
    {
    	  Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
    	  intent.setType("message/rfc822");
    	  intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ "reports@crashmail.example" });
    	  intent.putExtra(Intent.EXTRA_SUBJECT, "ProjectY rev "+VERSIONCODE+" OOS Report");
    	  
    	  ArrayList<String> extra_text = new ArrayList<String>();
    	  extra_text.add("ProjectY went out of sync!\n\nWrite something about what you just did when it went out of sync here if you like:\n\n\n-----------------------------\nProjectY Version: "+VERSIONCODE+"");
    	  intent.putStringArrayListExtra(Intent.EXTRA_TEXT, extra_text);

    	  ArrayList<Uri> uris = new ArrayList<Uri>();
    	  uris.add(Uri.parse("file://"+logFileName));

    	  intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
    	  
    	  startActivity(Intent.createChooser(intent, "Oh no!!! ProjectY went out of sync!!!\nPlease eMail an OOS report..."));
    }

    /**
     * The dump and the log are always attached. The save file is attached unless the argument is
     * exactly "none".
     */
    public void SendMail(String dumpFileName, String logFileName, String saveFileName) 
    {
  	  Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
  	  intent.setType("message/rfc822");
  	  intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ "reports@crashmail.example" });
  	  intent.putExtra(Intent.EXTRA_SUBJECT, "ProjectY rev "+VERSIONCODE+" Crash Report");
  	  
  	  ArrayList<String> extra_text = new ArrayList<String>();
  	  extra_text.add("ProjectY crashed!\n\nWrite some crash description here if you like:\n\n\n-----------------------------\nProjectY Version: "+VERSIONCODE+"");
  	  intent.putStringArrayListExtra(Intent.EXTRA_TEXT, extra_text);

  	  ArrayList<Uri> uris = new ArrayList<Uri>();
  	  uris.add(Uri.parse("file://"+dumpFileName));
  	  uris.add(Uri.parse("file://"+logFileName));
  	  
  	  if (!saveFileName.equals("none"))
  	     uris.add(Uri.parse("file://"+saveFileName));

  	  intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
  	  
  	  startActivity(Intent.createChooser(intent, "Oh no!!! ProjectY crashed!!!\nPlease eMail a crash report..."));
    }

    /**
     * The helper gets the first chance at the result. super handles the result when there is no
     * helper or the helper does not claim it.
     */
    @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) 
        {
            // Pass on the activity result to the helper for handling
            if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) 
            {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

    /**
     * Each actOn method logs and forwards to its native counterpart. The matching onX override
     * calls super before it.
     */
    protected void actOnCreate(Bundle savedInstanceState) 
    {
    	log("actOnCreate");
    	
	    AppOnCreate();
	}

    protected void actOnStart() 
    {
    	log("actOnStart");
    	
    	AppOnStart();      
    }

    protected void actOnRestart() 
    {
    	log("actOnRestart");
    	
    	AppOnRestart();      
    }

    /**
     * RemoveBckService joins the thread first, so no BckTick is running when AppOnResume is
     * called.
     */
    protected void actOnResume() 
    {
    	log("actOnResume");

    	// remove the background thread
    	RemoveBckService();
    	
    	AppOnResume();      
    }

    /**
     * The thread is started here, so BckTick keeps running while the activity is paused.
     */
    protected void actOnPause() 
    {
    	log("actOnPause");
    	
    	// create background thread
    	CreateBckService();
    	
    	AppOnPause();      
    }

    protected void actOnStop() 
    {
    	log("actOnStop");
    	
    	AppOnStop();      
    }

    /**
     * Stops the thread before native AppOnDestroy, so BckTick cannot run during or after teardown.
     */
    protected void actOnDestroy() 
    {
    	log("actOnDestroy");

    	// remove the background thread
    	RemoveBckService();
    	
    	AppOnDestroy();      
    }

    protected void actOnSaveInstanceState(Bundle outState) 
    {
    	log("actOnSaveInstanceState");
    	
    	AppOnSaveInstanceState();      
    }

    // Called when the activity is first created. 
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	// Log.d is used here because log() needs the native library, which is not loaded yet.
    	Log.d(TAG, "Java: onCreate");
    	Log.d(TAG, "Java: nativeLibraryDir: "+getApplicationInfo().nativeLibraryDir);
    	
        super.onCreate(savedInstanceState);
        
        // Must come before getAccountNames and actOnCreate, which both call native methods.
        System.loadLibrary("ProjectY");
    
        getAccountNames();
        
        mView = new GL2View(getApplication());
        // Gives the view a reference back to this activity.
        mView.setAct(this);
        setContentView(mView);

        Log.d(TAG, "Java: try FLAG_KEEP_SCREEN_ON");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.d(TAG, "Java: set FLAG_KEEP_SCREEN_ON done");

        // Initialized before any status query or handler message can unbox it.
        mDownloading = false;
        
        actOnCreate(savedInstanceState);
    	// Runs after AppOnCreate, so native code receives the display metrics after its own create
    	// step.
    	printScreenInfo();
    }
    
    @Override protected void onStart()
    {
    	log("onStart");
        super.onStart();      
        actOnStart();
    }

    @Override protected void onRestart()
    {
    	log("onRestart");
    	super.onRestart();      
        actOnRestart();
    }

    @Override protected void onResume()
    {
    	log("onResume");
    	super.onResume();
    	// The view is resumed before native resume. On pause, the view is paused before the
    	// background thread starts.
    	mView.onResume();
        actOnResume();
    }

    @Override protected void onPause()
    {
    	log("onPause");
    	super.onPause();
        mView.onPause();
        actOnPause();
    }

    @Override protected void onStop()
    {
    	log("onStop");
        super.onStop();      
        actOnStop();
    }

    @Override protected void onDestroy()
    {
    	log("onDestroy");
    	
    	log("onDestroy isFinishing "+isFinishing());

    	// Only unregistered if DoFileDownload registered it. Unregistering a receiver that was
    	// never registered throws IllegalArgumentException.
    	if (mDownloadReceiverRegistered)
    		unregisterReceiver(downloadReceiver);

    	// dispose IAB helper and inventory when permanently destroying ...
    	if( isFinishing() ){
        	// dispose of inventory
        	log("IAB mInventory dispose");
    		if (mInventory != null) 
    		{
    			mInventory = null;
			}
            // dispose of helpers
        	log("IAB mHelper dispose");
    		if (mHelper != null) 
    		{
    			// Releases the billing helper before the process ends.
    			mHelper.dispose();
    			mHelper = null;
			}
        	
	        // Calls super and native destroy, then System.exit ends the process. No static state
	        // such as drawFrameLock, and no native state, carries into the next launch.
	        super.onDestroy();
	        actOnDestroy();
	
            // exit the process completely when finishing
		    System.exit(0);
		    
        } else {
	        // Not finishing, for example on a configuration change: teardown runs without ending
	        // the process.
	        super.onDestroy();
	        actOnDestroy();
		}
    }


    @Override protected void onSaveInstanceState(Bundle outState)
    {
    	log("onSaveInstanceState");
    	super.onSaveInstanceState(outState);
        actOnSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
       // Only logs the new orientation. Layout and rendering are left to the view.
       super.onConfigurationChanged(newConfig);

       //Check the screen orientation
       if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) 
       {         
          log("landscape");
       } 
       else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) 
       {          
          log("portrait");
       }
    }

    /**
     * Sends the default display's dpi and pixel size to native SetDPI.
     */
    void printScreenInfo()
    {
	    Display display = getWindowManager().getDefaultDisplay();
	    
	    DisplayMetrics metrics = new DisplayMetrics();
	    display.getMetrics(metrics);
	    
	    SetDPI(metrics.xdpi, metrics.ydpi, metrics.widthPixels, metrics.heightPixels);
    }
    
    /**
     * True only when there is an active network and it is connected. With no network at all,
     * getActiveNetworkInfo returns null and the result is false.
     */
    public boolean isOnline() 
    {
	    ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    return netInfo != null && netInfo.isConnected();
    }

    /** The details of a background service/thread */
    BackgroundThread backgroundThread;
    
    Handler backgroundHandler;
}
