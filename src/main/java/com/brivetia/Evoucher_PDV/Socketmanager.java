/*
 * Sends raw byte buffers to a network printer-style endpoint over plain TCP and converts images
 * into printable raster bytes. connect opens a socket to mstrIp and mPort with the TimeOut limit
 * and keeps its output stream in the static PriOut; write pushes bytes through it, and close
 * releases socket, reader and stream. ConnectAndWrite chains the three steps and records the
 * outcome through SetState, and WriteThread runs that chain off the caller's thread. decodeBitmap
 * packs pixels into rows of bits behind a fixed command header, and listen opens a separate socket
 * to read whatever the peer sends back.
 */
package com.brivetia.Evoucher_PDV;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.brivetia.Evoucher_PDV.Printer.ConvertUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class Socketmanager {
	
	public static final boolean MESSAGE_CONNECTED_ERROR = false;
    public static final boolean MESSAGE_CONNECTED = true;
    public static final boolean MESSAGE_WRITE_SUCCESS = true;

    /**
     * Static, so every instance shares one output stream; it is non-null only between a successful
     * connect and the next close, which sendData relies on as its connection test.
     */
    static OutputStream PriOut = null;
    static InputStream Input = null;
    public BufferedReader in;
    private Socket mMyWifiSocket = null;
    private BufferedReader BufReader = null;
    /**
     * Outcome of the last connect or write attempt, set through SetState and read by getIstate;
     * false until something succeeds.
     */
    private boolean iState = false;
    public String mstrIp = "192.168.2.10";
    /**
     * Static like PriOut, so changing the port affects every instance.
     */
    public static int mPort = 9100;
    private DataInputStream datain;
    
	
    
    public Socketmanager(Context context){
    };

    public boolean getIstate() {
        return iState;
    }
 
    
    
    /**
     * The constructor calls start itself, so creating the object is enough to run a full connect,
     * write and close cycle in the background.
     */
    private class WriteThread extends Thread{ 
    	byte[] out;
        public  WriteThread(byte[] str){ 
        	out = str;
        	start();
        }     
        @Override 
        public void run(){    
            if(ConnectAndWrite(out))
                 SetState(true);        
        }
    }
    
    /**
     * ConnectThread starts in its own constructor, so the returned thread is already running; it
     * connects, records success, then closes at once, so it only probes whether the endpoint is
     * reachable.
     */
    public Thread threadconnect(){
        return new ConnectThread();
    }
    public void threadconnectwrite(byte[] str){
        new WriteThread( str);
    }
 
    
    private class ConnectThread extends Thread{ 
        public  ConnectThread(){ 
            start();
        }     
        @Override 
        public void run(){    
            if(connect())
                 SetState(true); 
            close(); 
        }
    }

    /**
     * Closes any previous connection first so only one socket is held; on failure it marks the
     * state false and leaves PriOut null.
     */
    public synchronized boolean connect(){
        close(); 
        boolean ret = false; 
     try {
       mMyWifiSocket = new Socket();
       mMyWifiSocket.connect(new InetSocketAddress(mstrIp, mPort),TimeOut);
       PriOut = mMyWifiSocket.getOutputStream();
       ret = true;
     } catch (IOException e) {
       e.printStackTrace();
       SetState(false);  
     }
      return ret;
    }
    
    /**
     * Returns false without writing when no connection is open; flush forces the bytes out before
     * the method reports success.
     */
    public synchronized boolean write(byte[] out){
        boolean ret = false;
        if(PriOut != null){ 
         try {
            PriOut.write(out);
            PriOut.flush();
      ret = true;
         } catch (IOException e) {
            e.printStackTrace();
         }
        } 
        return ret;
    }
    
    /**
     * Each resource is nulled only after it closes without error; PriOut is nulled even when its
     * close throws.
     */
    public synchronized void close(){ 
        if(mMyWifiSocket != null){
            try {
                mMyWifiSocket.close();
                mMyWifiSocket = null;
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        if(BufReader != null){
         try {
                BufReader.close();
                BufReader = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
     if(PriOut != null){
         try {
            PriOut.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
         PriOut = null;
        } 
    }

    /**
     * Synchronized together with connect, write and close, so two WriteThreads cannot interleave
     * their bytes on the shared stream; the socket is always closed after one write.
     */
    public synchronized boolean ConnectAndWrite(byte[] out){
        boolean ret = true;
 
        if(connect()){
            ret = write(out);
            close();
            SetState(ret);
        }else{ 
             SetState(false);
             ret = false;
            }
 
        return ret;
    }
    
    

    
     /**
      * Used both as the connect timeout and as the read timeout in listen.
      */
     int TimeOut = 1300; //1.3 Second
    public void SetState(Boolean state) {
        iState = state;
    }

       
    
    
    
   
    
        /**
         * Appends a newline, then sends only if a connection is currently open; the send itself
         * opens a fresh connection in a WriteThread.
         */
        public void sendData(String msgg,String path) throws IOException {
        	String msg = msgg + "\n" ;
        	
           if(PriOut!=null){
        	   threadconnectwrite(msg.getBytes());
        	   Log.e("In Send data Image procedure", "  ############# :) ################## ");        	   
           }else{
        	   Log.e("In Send data Image procedure", "  ############# vide ################## ");
           }
        }
    
 
    
    /**
     * Returns an empty array when the file is missing or cannot be decoded as a bitmap, and null
     * when decodeBitmap rejects the size.
     */
    public  static  byte[]  printPhotoWithPath(  String filePath ) {
		String path = Environment.getExternalStorageDirectory()+ "/";
		path = filePath;
		byte[] sendData = new byte[0] ;
		
		// 读取SD卡中存储的图片
		File mfile = new File(path);
		if ( mfile.exists() )
		{
			
			// 打开SD卡中图片
			Bitmap bmp = BitmapFactory.decodeFile(path);
			
			
			if (bmp != null) {
				sendData = decodeBitmap(bmp);
			}
			
		}
		else
		{
			Log.e("PrintTools_58mm", "the file isn't exists");
		}
		
		return sendData;
	}
 
    
    
    /**
     * Each row becomes a string of bits padded with zeros to a whole number of bytes; for example
     * a width of 100 gives 12 full bytes plus 4 spare bits, so bitLen is 13 and zeroStr is "0000",
     * making 104 bits per row.
     */
    public static byte[] decodeBitmap(Bitmap bmp){   
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
		
		List<String> list = new ArrayList<String>(); //binaryString list
		int bitLen = bmpWidth / 8;
		int zeroCount = bmpWidth % 8;
		
		String zeroStr = "";
		if (zeroCount > 0) {
			bitLen = bmpWidth / 8 + 1;
			for (int i = 0; i < (8 - zeroCount); i++) {
				zeroStr = zeroStr + "0";
			}
		}
		
		for (int i = 0; i < bmpHeight; i++) {
			StringBuffer sb = new StringBuffer();
			
			for (int j = 0; j < bmpWidth; j++) {
				// Alpha is ignored, so a fully transparent pixel with zero colour channels counts
				// as dark and prints.
				int color = bmp.getPixel(j, i);
				
				int r = (color >> 16) & 0xff;
				int g = (color >> 8) & 0xff;
				int b = color & 0xff;
				
				// if color close to white，bit='0', else bit='1'
				if (r > 160 && g > 160 && b > 160)
					sb.append("0");
				else
					sb.append("1");
			}
			if (zeroCount > 0) {
				sb.append(zeroStr);
			}
			list.add(sb.toString());
		}
		
		// ConvertUtil turns the bit rows into hex strings, which are later joined behind the
		// header and converted to bytes.
		List<String> bmpHexList = ConvertUtil.binaryListToHexStringList(list);
		String commandHexString = "1D763000";
		String widthHexString = Integer
				.toHexString(bmpWidth % 8 == 0 ? bmpWidth / 8 : (bmpWidth / 8 + 1));
		// The byte width must fit in one hex byte: a width of 100 gives "d", padded to "0d"; any
		// width above 2040 pixels needs 256 or more bytes and makes the method return null.
		if (widthHexString.length() > 2) {
			Log.e("decodeBitmap error", "\u00e5\u00ae\u00bd\u00e5\u00ba\u00a6\u00e8\u00b6\u0085\u00e5\u0087\u00ba width is too large");
			return null;
		} else if (widthHexString.length() == 1) {
			widthHexString = "0" + widthHexString;
		}
		// Appending "00" makes width a two-byte value with the low byte first and the high byte
		// zero.
		widthHexString = widthHexString + "00";
		
		String heightHexString = Integer.toHexString(bmpHeight);
		// Height has the same one-byte limit, so images of 256 rows or more are rejected with
		// null.
		if (heightHexString.length() > 2) {
			Log.e("decodeBitmap error", "\u00e9\u00ab\u0098\u00e5\u00ba\u00a6\u00e8\u00b6\u0085\u00e5\u0087\u00ba height is too large");
			return null;
		} else if (heightHexString.length() == 1) {
			heightHexString = "0" + heightHexString;
		}
		heightHexString = heightHexString + "00";
		
		List<String> commandList = new ArrayList<String>();
		commandList.add(commandHexString+widthHexString+heightHexString);
		commandList.addAll(bmpHexList);
		
		return ConvertUtil.hexList2Byte(commandList);
	}

    /**
     * Returns "**" followed by everything received, or an exception description if connecting or
     * reading fails; it uses its own socket, so the connection held by connect is untouched.
     */
    public String listen(){
		 
		 String response = "";
		 Socket mMyWifiSocket2 = new Socket();
		  try {
		    response = "**";
		    
		    mMyWifiSocket2.connect(new InetSocketAddress(mstrIp, mPort),TimeOut);
		    mMyWifiSocket2.setSoTimeout(TimeOut);
		    Input = mMyWifiSocket2.getInputStream();
		    
		     
		        int bytesRead;
		        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(
		                1024);
		        byte[] buffer = new byte[1024];
		        // Reads until the peer closes the stream; if the peer stays silent past TimeOut,
		        // the read throws and the catch replaces the whole response.
		        while ((bytesRead = Input.read(buffer)) != -1) {
		            byteArrayOutputStream.write(buffer, 0, bytesRead);
		        }
		        response += byteArrayOutputStream.toString("UTF-8");
 
		  } catch(IOException ex) {
		         ex.printStackTrace();
		    response = "UnknownHostException: " + ex.toString();
		  } finally {
		    try {
		      mMyWifiSocket2.close();
		    } catch (IOException e) {
		      e.printStackTrace();
		    }
		  }
		  Log.e("Response listner ", "###########################" + response + "###########################");
		    
		 
		 return response;
		 
		}

}
