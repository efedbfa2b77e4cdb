/*
 * Gathers the context attached to each report: page tag, token, session id and timestamp, device
 * properties, client locale and version, whether the app is debuggable, a free-form extra string
 * and an extras map. Most fields are plain public values with setters and getters. Only the extras
 * map is guarded, by the class-wide static lock, in addExtras, clearExtras and getExtras. reset
 * clears the session fields and part of the device and client fields. It synchronizes on the
 * instance rather than on lock.
 */
package analytics.config;

import java.util.HashMap;

public class ReportContext {
   /**
    * Static, so every ReportContext shares this one monitor, and extras updates in one instance
    * wait for those in any other.
    */
   public static Object  lock = new Object();

   public String pageTag = "";
   public String token;
   
   /*session info*/
   public long timestamp = 0;
   public String sessionId;

   /*device info*/
   public String serial;
   public String osName;
   public String osVersion;
   public String deviceId;
   public String manufacturer;
   public String model;
   public String brand;
   public String networkType;
   public boolean emulator;
   public boolean rooted;
   public boolean foreground;
   
   /*client info*/
   public String traceId;
   public String appVersion;
   public String language;
   public String country;
   public String userAgent = "";
   /**
    * Starts true and reset leaves it alone, so only setUploadAllowed can turn it off.
    */
   public boolean uploadAllowed = true;

   /*app info*/
   public boolean debuggable;

   /*Custom extra info*/
   public String extraInfo = "";

   //extra params
   public HashMap<Object, String> extras = new HashMap<>();
   
   public String getPageTag() {
       return pageTag;
   }

   public void setTimestamp(long timestamp) {
       this.timestamp = timestamp;
   }

   /**
    * Merges the entries while holding lock and replaces the values of keys already present. A null
    * argument or a null extras map skips the merge.
    */
   public void addExtras(HashMap<Object, String> hashMap ) {
      synchronized(lock) {
     	  if(extras != null) {
     		  if(hashMap != null) {
     			  extras.putAll(hashMap);
     		  }
     	  }
      }
   }
  
   public void setForeground(boolean foreground) {
	   this.foreground = foreground;
   }
   
   public void setBrand(String brand) {
	   this.brand = brand;
   }
   
   public void setRooted(boolean rooted) {
	   this.rooted = rooted;
   }
   
   public boolean getForeground() {
	   return foreground;
   }
   
   public void setModel(String model) {
	   this.model = model;
   }
   
   public void setEmulator(boolean emulator) {
	   this.emulator = emulator;
   }
   
   public boolean getEmulator() {
	   return emulator;
   }
   
   public void setOsVersion(String osVersion) {
	   this.osVersion = osVersion;
   }
   
   public void setDebuggable(boolean debuggable) {
	   this.debuggable = debuggable;
   }
   
   public boolean getRooted() {
	   return rooted;
   }
   
   public void setDeviceId(String deviceId) {
	   this.deviceId = deviceId;
   }

   public void setUploadAllowed(boolean uploadAllowed) {
       this.uploadAllowed = uploadAllowed;
   }
   
   public boolean getDebuggable() {
	   return debuggable;
   }
   
   public void setNetworkType(String netType) {
	   this.networkType = netType;
   }
   
   public String getUserAgent() {
       return userAgent;
   }

   public void setOsName(String osName) {
	   this.osName = osName;
   }
   
   public String getExtraInfo() {
      return extraInfo;
  }

   public void setManufacturer(String manufacturer) {
	   this.manufacturer = manufacturer;
   }
   
   public String getBrand() {
	   return brand;
   }

   public void setSessionId(String sessionId) {
      this.sessionId = sessionId;
   }
   
   public String getModel() {
	   return model;
   }

   public void setTraceId(String traceId) {
      this.traceId = traceId;
   }
   
   public String getOsVersion() {
	   return osVersion;
   }

   public void setSerial(String serial) {
	   this.serial = serial;
   }
   
   public String getDeviceId() {
       return deviceId;
   }

   public String getNetworkType() {
      return networkType;
   }
   
   public String getTraceId() {
       return traceId;
   }

   public String getSessionId() {
      return sessionId;
   }

   public void setToken(String token) {
      this.token = token;
   }
   
   public String getSerial() {
	   return serial;
   }

   public void setCountry(String country) {
      this.country = country;
   }
   
   public String getToken() {
	   return token;
   }

   public void setLanguage(String language) {
	   this.language = language;
   }
   
   public String getCountry() {
	   return country;
   }
   
   public void setAppVersion(String appVersion) {
	   this.appVersion = appVersion;
   }

   public long getTimestamp() {
       return timestamp;
   }

   public String getLanguage() {
	    return language;
   }
   
   public String getOsName() {
	    return osName;
   }

   public String getManufacturer() {
	    return manufacturer;
   }
   
   public String getAppVersion() {
      return appVersion;
   }

   /**
    * Holds the instance monitor, not lock, so it does not wait for addExtras or clearExtras.
    * extras, serial, deviceId, model, brand, networkType, appVersion, language and uploadAllowed
    * keep their values.
    */
   public synchronized void reset() {
	    osName = "";
	    manufacturer = "";
	    traceId = "";
		userAgent = "";
		extraInfo = "";
	    country = "";
	    foreground = false;
	    debuggable = false;
	    rooted = false;
	    emulator = false;
	    pageTag = "";
	    token  = "";
	    timestamp = 0;
	    sessionId = "";
   }

	/**
	 * Empties the map in place while holding lock. Any reference obtained earlier from getExtras
	 * also sees it empty.
	 */
	public void clearExtras() {
		synchronized (lock) {
			extras.clear();
		}
	}

	/**
	 * Returns the live map itself, not a copy. The lock covers only reading the reference, so a
	 * caller that iterates over or changes the map afterwards has to take lock itself to stay
	 * ordered with addExtras and clearExtras.
	 */
	public HashMap<Object, String> getExtras() {
		synchronized(lock) {
			return extras;
		}
	}

    public boolean getUploadAllowed() {
        return uploadAllowed;
    }
}
