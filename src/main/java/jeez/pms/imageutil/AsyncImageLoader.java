/*
 * Loads a person's or an attachment's picture from a SOAP service on a background thread, shapes
 * it into a small rounded drawable, and caches it in memory and on external storage. loadDrawable
 * answers from a soft-reference cache keyed by id when it can. Otherwise it returns null and
 * starts a thread that runs loadImageFromUrl, caches the result and posts it to a Handler, which
 * passes it to the caller's ImageCallback. The Handler takes the calling thread's Looper, so
 * loadDrawable must run on a thread with one, and the callback runs there.
 */
package jeez.pms.imageutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jeez.pms.bean.Head;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class AsyncImageLoader {  
	/**
	 * Synchronized because loader threads write while the calling thread reads; soft references
	 * let the system reclaim drawables under memory pressure.
	 */
	private Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>()); 
  
    public Drawable loadDrawable(final String id ,final int accessriesId,final int type,final Context cxt, final ImageCallback callback) { 
        //如果缓存过就会从缓存中取出数据 
        if (imageCache.containsKey(id)) { 
            SoftReference<Drawable> softReference = imageCache.get(id);
            // A cleared reference, or a null cached after a failed load, falls through to a fresh
            // load.
            if (softReference.get() != null) { 
                return softReference.get(); 
            } 
        } 
        //缓存中没有图像，则从网络获取  
        final Handler handler = new Handler() {  
            public void handleMessage(Message message) { 
                callback.ImageLoaded((Drawable) message.obj); 
            } 
        }; 
        //新建一个线程用于从网络上获取资源  
        new Thread() { 
            @Override 
            public void run() { 
            	Drawable drawable = loadImageFromUrl(id,accessriesId,type,cxt); 
                // Keyed by id alone, so a type 2 request shares an entry with any request using
                // the same id, whatever its accessriesId.
                imageCache.put(id, new SoftReference<Drawable>(drawable));  
                Message message = handler.obtainMessage(0, drawable); 
                handler.sendMessage(message); 
            } 
        }.start(); 
        return null; 
    }  
    
    /**
     * Type 1 asks GetNewHead by employee id and type 2 asks GetNewHead2 by attachment id; any
     * other type gets no result and returns null. The reply's first property is parsed as a Head,
     * and its Base64 picdata is decoded, scaled to 60x60 and rounded. An XML parse error returns
     * null, other errors return whatever drawable was built, and a failed disk write still returns
     * the drawable.
     */
    protected Drawable loadImageFromUrl(String id,int accessriesId,int type,Context cxt) 
    { 
    	BitmapDrawable bitmapDrawable = null; 
    	try { 
            
    		SoapObject results = null;
    		if(type==1)
    		{
                if (TextUtils.isEmpty(id))
                    return null;
                HashMap<String, Object> args = new HashMap<String, Object>();
                args.put("DbName", CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
                args.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
                args.put("UpdateTime", "1799/1/2 00:00:00");
                args.put("EmployeeID",id);
                results = ServiceHelper.Invoke("GetNewHead", args, cxt);
    		}
            else if(type==2)
            {
                HashMap<String, Object> args = new HashMap<String, Object>();
                args.put("DbName", CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
                args.put("UserID",CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
                args.put("UpdateTime", "1799/1/2 00:00:00");
                args.put("AccessoriesID",String.valueOf(accessriesId));
                results = ServiceHelper.Invoke("GetNewHead2", args, cxt);
            }
    		if (results == null)
                return null;
            String result = results.getProperty(0).toString();
            if (TextUtils.isEmpty(result))
                return null;
            Log.i("newhead",result);
            byte[] picByte;
            //解析头像数据
            Head head = XmlHelper.deHeadSerialize(result);
            head.getUpdatetime();
            String picdata = head.getPicdata();
            if (TextUtils.isEmpty(picdata))
                return null;
            picByte = Base64.decode(picdata, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(picByte, 0,
                    picByte.length);
            Bitmap roundbitmap = CommonHelper.zoomBitmap(bitmap, 60, 60);
            roundbitmap = CommonHelper.getRoundedCornerBitmap(roundbitmap, 100);
            bitmapDrawable = new BitmapDrawable(roundbitmap);
            try {
                // Saves the decoded original bytes, not the rounded bitmap; with DbNumber "01" and
                // id "35", type 1 writes 0135.jpg and type 2 writes 01c35.jpg.
                makeRootDirectory("/sdcard/Jeez-cache/");
    			String fileName="";
    			if(type==1)
    			{
    				fileName=CommonHelper.getConfigSingleStringKey(cxt, "DbNumber") + id + ".jpg";
    			}
                else if(type==2)
    			{
    				fileName=CommonHelper.getConfigSingleStringKey(cxt, "DbNumber")+"c" + id + ".jpg";
    			}
    			File imgFile = new File("/sdcard/Jeez-cache/" + fileName);
    			FileOutputStream fos = new FileOutputStream("/sdcard/Jeez-cache/" + fileName);
    			try {
    				fos.write(picByte);
    			} finally {
    				fos.close();
    			}
            }catch(Exception e){
            	e.printStackTrace();
            }
    
        }catch (XmlPullParserException e) {
            return null;
        }catch (Exception e) {
        	e.printStackTrace();  
        } 
    	return bitmapDrawable; 
    }

    /**
     * mkdir makes only the last directory level, and any failure is ignored, leaving the file
     * write to fail in its own catch.
     */
    private void makeRootDirectory(String filePath) { 
    	try { 
    		File file = new File(filePath); 
    		if (!file.exists()) { 
    			file.mkdir(); 
    		} 
    	}catch (Exception e) { 
    	} 
    } 

    
    /**
     * Receives the loaded drawable on the Handler's thread; it is null when the load failed.
     */
    public interface ImageCallback {  
        void ImageLoaded(Drawable imageDrawable); 
    } 
}
