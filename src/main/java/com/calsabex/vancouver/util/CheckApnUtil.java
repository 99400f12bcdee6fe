/*
 * Classifies the current connection as Wi-Fi, a carrier WAP APN, or ordinary network, and reports
 * the system's default proxy. checkNetworkType reads ConnectivityManager and, on mobile, the
 * preferred-APN row. GetAPN, isNeedAPNProxy and GetAPNProxy look only at android.net.Proxy
 * defaults. isUsingWap combines GetAPN with NetUtil.isWIFIConnected.
 */
package com.calsabex.vancouver.util;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;

import org.apache.http.HttpHost;

public class CheckApnUtil {
    private static final String TAG = CheckApnUtil.class.getName();
	public static final int TYPE_NET_WORK_DISABLED = 0;// 网络不可用
	public static final int TYPE_CM_CU_WAP = 4;// 移动联通wap10.0.0.172
	public static final int TYPE_CT_WAP = 5;// 电信wap
	public static final int TYPE_OTHER_NET = 6;// 电信，移动，联通，wifi 等net网络
	public static final int TYPE_NET_WIFI = 7; //wifi网络
	
    public static final String CTWAP = "ctwap"; 
    public static final String CMWAP = "cmwap";
    public static final String WAP_3G = "3gwap";
    public static final String UNIWAP = "uniwap";
    
    public static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    
    /**
     * Returns TYPE_NET_WIFI for Wi-Fi; TYPE_CT_WAP when the preferred APN's user starts with
     * "ctwap"; TYPE_CM_CU_WAP when the extra info, lower-cased, is cmwap, 3gwap or uniwap; and
     * TYPE_OTHER_NET otherwise, including no active network and any exception.
     * TYPE_NET_WORK_DISABLED is not returned by this method.
     */
    public static int checkNetworkType(Context mContext){
    	try{
    		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
     		NetworkInfo mobNetInfoActivity = connectivityManager.getActiveNetworkInfo();
     		
     		if(mobNetInfoActivity != null){
             	int netType = mobNetInfoActivity.getType();
             	
             	if (netType == ConnectivityManager.TYPE_WIFI) {
             		return TYPE_NET_WIFI;
         		}else if(netType ==ConnectivityManager.TYPE_MOBILE ){
         			final  Cursor c = mContext.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);  
         			if(c != null) {  
         				// Only the first row is read, and its "user" column is checked before the
         				// extra info, so a ctwap user decides the result even if the APN name
         				// would also match.
         				c.moveToFirst();  
         				String user = c.getString(c.getColumnIndex("user"));  
         				if(user!=null && !user.equals("")){  
         					if(user.startsWith(CTWAP)){  
         						return TYPE_CT_WAP;
							}  
                            
         				}  
         				c.close();  
         			} 
         			
         			// Example: extra info "CMWAP" lower-cases to "cmwap" and gives TYPE_CM_CU_WAP,
         			// while "cmnet" falls through to TYPE_OTHER_NET.
         			String netMode = mobNetInfoActivity.getExtraInfo();
             		if (netMode != null) {
             			netMode = netMode.toLowerCase();
             			if (netMode.equals(CMWAP) || netMode.equals(WAP_3G) || netMode.equals(UNIWAP)) {
             				return TYPE_CM_CU_WAP;
             			}
             		}
         		}
         	}
    	}catch(Exception e){
    		e.printStackTrace();
    		return TYPE_OTHER_NET;
    	}
    	
		return TYPE_OTHER_NET;
    }
    
	/**
	 * The result depends only on whether a default proxy host is set: "cmwap" if so, otherwise
	 * "cmnet".
	 */
	public static String GetAPN(Context inContext){
        String apnName =  "cmnet";
        if (isNeedAPNProxy()){
            apnName = "cmwap";
        }
        return apnName;
    }
    
    /**
     * True whenever Proxy.getDefaultHost is non-null, since an HttpHost's string form includes its
     * scheme and is never empty.
     */
    public static boolean isNeedAPNProxy(){
        boolean isUseProxy = false;
        String apnHost= Proxy.getDefaultHost();
        if(apnHost != null){
            HttpHost proxy = new HttpHost(Proxy.getDefaultHost(), Proxy.getDefaultPort());
            if (proxy.toString().length() > 0){
                isUseProxy = true;
            }
        }
        return isUseProxy;
    }
    
    /**
     * Returns the default proxy when a host is set, otherwise a fixed host on port 80, so the
     * result is never null.
     */
    public static HttpHost GetAPNProxy(){
        HttpHost proxy = null;
        String apnHost= Proxy.getDefaultHost();
        if(apnHost != null){
            proxy = new HttpHost(Proxy.getDefaultHost(), Proxy.getDefaultPort());
        }else {
            proxy = new HttpHost("10.0.0.172", 80);
        }
       return proxy;
    }
    
    /**
     * GetAPN yields only "cmwap" or "cmnet", so this is true exactly when a default proxy host is
     * set and Wi-Fi is not connected.
     */
    public static boolean isUsingWap(Context context){
    	String apnName = GetAPN(context);
    	return ("cmwap".equals(apnName) || "uniwap".equals(apnName) || "3gwap".equals(apnName))
                && !NetUtil.isWIFIConnected(context);
    }
}
