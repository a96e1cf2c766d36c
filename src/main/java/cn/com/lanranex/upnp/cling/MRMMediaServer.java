/*
 * Combines a Cling local MediaServer device with an HTTP server on port 8190 that streams local
 * files. The constructor builds the device, whose content directory service comes from annotations
 * on MRMContentDirectoryService; getDevice exposes it, and getAddress gives the host:port for
 * building stream URLs. serve(session) logs the request and defers to the superclass. The
 * multi-argument serve treats the URI as a file path and returns a response that honours a bytes
 * Range header.
 */
package cn.com.lanranex.upnp.cling;

import android.os.Build;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.Map;

import org.fourthline.cling.binding.annotations.AnnotationLocalServiceBinder;
import org.fourthline.cling.model.DefaultServiceManager;
import org.fourthline.cling.model.ValidationException;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.DeviceIdentity;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.LocalService;
import org.fourthline.cling.model.meta.ManufacturerDetails;
import org.fourthline.cling.model.meta.ModelDetails;
import org.fourthline.cling.model.types.DeviceType;
import org.fourthline.cling.model.types.UDADeviceType;
import org.fourthline.cling.model.types.UDN;

public class MRMMediaServer extends NanoHTTPD {
	/**
	 * Together with version this forms the standard UPnP MediaServer:1 device type.
	 */
	private static final String deviceType = "MediaServer";	
	private static final int version = 1;
	/**
	 * Used both as the HTTP listening port and in getAddress.
	 */
	private static final int port = 8190;
	/**
	 * Static, so every instance shares the address most recently set.
	 */
	private static InetAddress localAddress = null;
	/**
	 * Fixed identity, identical for every instance.
	 */
	private UDN udn = new UDN("Acme-MediaServer");
	private LocalDevice localDevice = null;
	
	public MRMMediaServer(InetAddress localAddress) {
        super(port);
		// The friendly name embeds the phone model: a Build.MODEL of "X1" gives "Acme(X1)".
		DeviceType type = new UDADeviceType(deviceType, version);
		DeviceDetails details = new DeviceDetails(String.format("Acme(%s)",  android.os.Build.MODEL), new ManufacturerDetails("Acme", "http://www.acme.example/"), 
	      		  new ModelDetails("Acme File Media Server", "Acme File Media Server","1.0", "http://www.acme.example/"));
	      // Service metadata is read from the annotations on MRMContentDirectoryService, and the
	      // manager is backed by that class.
	      LocalService service = new AnnotationLocalServiceBinder().read(MRMContentDirectoryService.class);
	      service.setManager(new DefaultServiceManager<MRMContentDirectoryService>(service,
	    		  MRMContentDirectoryService.class));
		// If validation fails, localDevice stays null and getDevice returns null.
		try {
			localDevice = new LocalDevice(new DeviceIdentity(udn), type, details, service);
		} catch (ValidationException e) {
			e.printStackTrace();
		}
		this.localAddress = localAddress;
	}	
	
	public LocalDevice getDevice(){
		return localDevice;
	}
	
	public String getAddress() {
		return localAddress.getHostAddress() + ":" + port;
	}
	public String getIpAddress() {
		return localAddress.getHostAddress();
	}
	
	public void setAddress(InetAddress localAddress) {
		this.localAddress = localAddress;
	}
    @Override
    public Response serve(IHTTPSession session) {
    	Method method = session.getMethod();
    	Log.e("DEMO", "Method:" + method.toString());
    	// GET requests are only logged; POST does nothing before deferring.
    	if (Method.GET.equals(method)) {
    		String params = session.getQueryParameterString();
    		Log.e("DEMO", "params:" + params);
    		Log.e("DEMO", session.getUri());
    	} else if (Method.POST.equals(method)) {
    		
    	}
        return super.serve(session);
    }

    @Override
    public Response serve(String uri, Method method, 
            Map<String, String> headers, Map<String, String> parms, 
            Map<String, String> files) {
        Log.e("DEMO", "Response serve,uri=" + uri);
        Response response = null;
        Log.i("1", "headers:");
        for (Iterator<String> iterator = headers.keySet().iterator(); iterator.hasNext();) {
			String key = iterator.next();
			Log.i("1", key+"="+headers.get(key));
		}

		// The request URI is opened directly as a file path; if no such file exists, fis stays
		// null and the method returns null.
		FileInputStream fis = null;
		try{
			fis = new FileInputStream(uri);
		} catch(FileNotFoundException e) {
			e.printStackTrace();
		}
		if (fis != null) {
            Log.e("DEMO", "FOUND MUSIC OK!");
            long fileLen = 0;
            long startFrom = 0;
            long endAt = -1;
            String range = headers.get("range");
            try {
	            // The count of available bytes is used as the file length.
	            fileLen = fis.available();
            } catch (IOException e) {
	            e.printStackTrace();
            }
            // With "bytes=100-199", startFrom is 100 and endAt is 199. With "bytes=100-", the
            // empty end fails to parse after startFrom is already 100, so endAt becomes fileLen-1.
            // With "bytes=-500", minus is 0, so the whole file is sent.
            if (range != null) {
                if (range.startsWith("bytes=")) {
                    range = range.substring("bytes=".length());
                    int minus = range.indexOf('-');
                    if (minus > 0) {
                    	try{
                        	startFrom = Long.parseLong(range.substring(0, minus));
                            endAt = Long.parseLong(range.substring(minus + 1));
                    	} catch(NumberFormatException e){
                    		e.printStackTrace();
                    	}

                    }
                    try{
        				// Skips only when the start lies inside the file. Otherwise the stream
        				// stays at byte 0 and endAt can remain -1.
        				if (startFrom >=0 && startFrom < fis.available()) {
            				fis.skip(startFrom);    					
            				if (endAt < 0) {
            					endAt = fileLen-1;
                    		}
        				}
                    } catch(IOException e) {
                    	e.printStackTrace();
                    }
                }
            } else {
            	startFrom = 0;
            	endAt = fileLen-1;
            }

			try{
	            // The MIME type is chosen by substring in the URI. The length argument is what
	            // remains after the skip: a 1000-byte file with start 100 gives 900.
	            if (uri.contains(".m3u")) {
	            	response = new Response(Response.Status.OK, "audio/x-mpegurl", fis, fis.available(), startFrom, endAt, fileLen);
	            } else if (uri.contains(".ape")) {
	            	response = new Response(Response.Status.OK, "application/octet-stream", fis, fis.available(), startFrom, endAt, fileLen);
	            } else {
	            	response = new Response(Response.Status.OK, "audio/mpeg", fis, fis.available(), startFrom, endAt, fileLen);
	            }
			} catch (IOException e){
				e.printStackTrace();
		        // Fallback when available() throws: the stream is sent with placeholder length and
		        // range values.
		        response = new Response(Response.Status.OK, "audio/mpeg", fis, 1L, -1L, -1L, -1L);
			}
		}
        return response;
    }
	
}
