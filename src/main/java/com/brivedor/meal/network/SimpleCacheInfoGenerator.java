/*
 * Turns a cached response file into a typed cache result based on the request type of its network
 * path. Image, binary and web-page types wrap the file directly. Every other type is read as text,
 * stripped of a leading byte-order mark and parsed into a JSON root object by the data factory.
 * Any failure, including a path that is not a Netpath, gives null instead of an exception.
 */
package com.brivedor.meal.network;

import android.content.Context;
import android.text.TextUtils;

import com.brivedor.meal.api.CacheResult;
import com.brivedor.meal.api.JsonDataFactory;
import com.brivedor.meal.api.RootData;
import com.brivedor.meal.utility.DebugUtil;
import com.selnotro.cache.CacheInfoGenerator;
import com.selnotro.cache.ICacheInfo;
import com.selnotro.cache.NetworkPath;
import com.selnotro.cache.network.Netpath;
import com.selnotro.cache.utility.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleCacheInfoGenerator implements CacheInfoGenerator {
    public static final String LOG_TAG = "SimpleCacheInfoGenerator";
    private Context mContext;

    public SimpleCacheInfoGenerator(Context context) {
        mContext = context;
    }

    @Override
    public ICacheInfo getCacheInfo(NetworkPath networkPath, File data) {
        ICacheInfo cacheInfo = null;
        try {           
            // A path of any other class makes this cast throw, and the catch below turns that into
            // a null result.
            Netpath path = (Netpath) networkPath;
            // 1: image, 2: binary, 5: web page, anything else is API JSON data
            switch (path.type) {
            case 1:
                cacheInfo = new CacheResult.ImageResult(data);
                break;
            case 2:
                cacheInfo = new CacheResult.BinaryResult(data);
                break;
            case 5:
                cacheInfo = new CacheResult.WebViewResult(data);
                break;
            default:
                cacheInfo = parserAPIData(path, data, false);
                break;
            }
        } catch (Throwable ex) {
        }
        return cacheInfo;
    }
    
    private RootData parserAPIData(Netpath path, File data, boolean retry)
            throws JSONException, IllegalArgumentException, InstantiationException,
            IllegalAccessException, IOException {
        InputStream is = new FileInputStream(data);        
        byte[] bytes = Utility.read(is);                
        // The bytes are decoded with the platform default charset, so a UTF-8 byte-order mark
        // becomes the single character U+FEFF that removeBOM checks for.
        String strData = new String(bytes);       
        // The JSON parser expects the text to begin with an opening brace, so a leading mark would
        // make it throw.
        strData = removeBOM(strData);

        JSONObject json = new JSONObject(strData);
        return JsonDataFactory.getData(json);
    }
    
    
    public static final String removeBOM(String data) {
        // Only one leading mark is removed, and null or empty input comes back unchanged; for
        // example, a three-character string starting with U+FEFF comes back as its last two
        // characters.
        if (!TextUtils.isEmpty(data) && data.startsWith("\uFEFF")) {
            DebugUtil.debug(LOG_TAG, "remove bom");
            data = data.substring(1);
        }
        return data;
    }
}
