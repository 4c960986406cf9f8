/*
 * Reads message text by file name and stores simple values in the shared configuration
 * preferences. The message readers resolve a relative path through PC_ItemFolderPolicy. They try
 * that path under the download resource directory first, then fall back to the same path in the
 * app assets. Each preference helper fetches the SharedPreferences from CommonServiceLocator on
 * every call, so it uses whatever that locator returns at that moment. Writes are committed
 * synchronously, and any exception during a write is swallowed.
 */
package jp.elbeza.pocketcolony.utility;

import android.content.SharedPreferences;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.common.ServiceLocator;
import jp.elbeza.pocketcolony.common.util.CommonServiceLocator;

/**
 * リソース関数群
 */
public class ResourcesUtil {
// --------------------------------------------------------------------
// Static 
// --------------------------------------------------------------------
	//AssetManager 
	public static AssetManager mAssetManager = ServiceLocator.getInstance().getAssetManager();

// --------------------------------------------------------------------
// Functions 
// --------------------------------------------------------------------
    /**
     * ファイルのメッセージを読み込み
     */
    public static String getMessageFromFile( String fileName )
    {
        //ダウンロードされたフォルダより取得
        String messageFilePath = PC_ItemFolderPolicy.getMessgePathWithFileName(fileName);
        
        // rst is the value returned, while result collects the lines with no separator between
        // them, so a file with lines "ab" and "cd" yields "abcd".
        String rst;
        InputStream is = null;
        String result = "";
        BufferedReader br = null;
        FileInputStream fis = null;
        try {
	        	// The download directory string is joined directly to the relative path, so any
	        	// path separator between them must come from one of the two values.
	        	File file = new File(FileUtil.getDownloadRscDir()+ messageFilePath);
	        	fis = null;
	        	try {
	        		fis = new FileInputStream(file);
	        		br = new BufferedReader(new InputStreamReader(fis));
	        	} catch (FileNotFoundException e) {
	            	//読み込み失敗の場合アセットより読み込む
	        		DebugManager.printError("can't load message from : " + messageFilePath +"(so, instead read from asset)");
	        	}
	        	
	        	// br is still null only when the downloaded file could not be opened, and then the
	        	// asset with the same relative path is tried instead.
	        	if(br == null) 
	        	{
	        		// mAssetManager is read from ServiceLocator once, when this class is first
	        		// loaded, so the locator must already hold an AssetManager by then.
	        		try {
	        			is = mAssetManager.open(messageFilePath);
	        			br = new BufferedReader(new InputStreamReader(is));
	        		} catch (IOException e) {
	        			e.printStackTrace();
	        		}
	        	}
        	String line;
        	// If neither source opened, br stays null and the loop is skipped, so the method
        	// returns an empty string rather than null.
        	while (br != null && (line = br.readLine()) != null) {
        	    result += line;
        	}
            rst = result;
        } catch (IOException e ) {
        	// A read failure part way through keeps the lines already appended, so callers may get
        	// a truncated message instead of an error.
        	DebugManager.printError("read message fail :" , e);
            rst = result;
        } finally {
            // The three handles are closed independently with errors ignored. Closing br also
            // closes whichever stream it wraps, so one of these closes finds its stream already
            // closed.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {}
            }

            if( fis != null )
            {
                try {
                	fis.close();
                }
                catch (Exception e) {}
            }
            if ( br != null )
            {
                try {
                	br.close();
                }
                catch ( Exception e ) {}
            }
        }

        return rst;
    }
    
    /**
     * ファイルのメッセージをリストで読み込み
     */
    public static ArrayList<String> getMessageListFromFile( String fileName )
    {
        //ダウンロードされたフォルダより取得
    	String messageFilePath = PC_ItemFolderPolicy.getMessgePathWithFileName(fileName);
        
    	// Uses the same lookup order as getMessageFromFile, but each line becomes one list
    	// element, so line boundaries are kept.
    	ArrayList<String> rst = null;
        InputStream is = null;
        FileInputStream fis = null;
  
        BufferedReader br = null;
        try {
	        	File file = new File(FileUtil.getDownloadRscDir()+ messageFilePath);
	        	fis = null;
	        	try {
	        		fis = new FileInputStream(file);
	        		br = new BufferedReader(new InputStreamReader(fis));
	        	} catch (FileNotFoundException e) {
	            	//読み込み失敗の場合アセットより読み込む
	        		DebugManager.printError("can't load message from : " + messageFilePath +"(so, instead read from asset)");
	        	}
	        	
	        	if(br == null) 
	        	{
	        		try {
	        			is = mAssetManager.open(messageFilePath);
	        			br = new BufferedReader(new InputStreamReader(is));
	        		} catch (IOException e) {
	        			e.printStackTrace();
	        		}
	        	}
	        	
	        	// The list is created after both open attempts, so a file missing in both places
	        	// gives an empty list. A read error midway returns the lines read so far.
	        	rst = new ArrayList<String>();
	        	String line;
	        	while (br != null && (line = br.readLine()) != null) {
	        	    rst.add(line);
	        	}
        } catch (IOException e ) {
        	DebugManager.printError("read message fail :" , e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {}
            }

            if( fis != null )
            {
                try {
                	fis.close();
                }
                catch (Exception e) {}
            }
            if ( br != null )
            {
                try {
                	br.close();
                }
                catch ( Exception e ) {}
            }
        }
        return rst;
    }

	// セーブデータ系

    public static void saveBoolPreference( String key, boolean value )
    {
    	// Every save helper follows this pattern: get an editor, put the value, then commit in
    	// finally so the edit is written synchronously even if the put threw. The boolean result
    	// of commit is discarded, so callers cannot tell whether the write succeeded.
    	SharedPreferences.Editor editor = CommonServiceLocator.getInstance().getConfig().edit();
    	try {
    		editor.putBoolean( key, value );
    	}
    	catch( Exception e ) {
    	}
    	finally {
    		try {
    			editor.commit();
	    	}
	    	catch( Exception e2 ) {
	    	}
    	}
    }
    
    public static boolean loadBoolPreference( String key )
    {
    	// A missing key reads as false. The int, long and float one-argument loaders likewise
    	// default to 0.
    	return loadBoolPreference( key, false );
    }
    
    public static boolean loadBoolPreference( String key, boolean default_value )
    {
    	// SharedPreferences.getBoolean throws ClassCastException when the key holds another type,
    	// and the load helpers do not catch it, unlike the save helpers.
    	return CommonServiceLocator.getInstance().getConfig().getBoolean( key, default_value );
    }

    public static void saveIntPreference( String key, int value )
    {
    	SharedPreferences.Editor editor = CommonServiceLocator.getInstance().getConfig().edit();
    	try {
    		editor.putInt( key, value );
    	}
    	catch( Exception e ) {
    	}
    	finally {
    		try {
    			editor.commit();
	    	}
	    	catch( Exception e2 ) {
	    	}
    	}
    }

    public static int loadIntPreference( String key )
    {
    	return loadIntPreference( key, 0 );
    }
    
    public static int loadIntPreference( String key, int default_value )
    {
    	return CommonServiceLocator.getInstance().getConfig().getInt( key, default_value );
    }

    public static void saveLongPreference( String key, Long value )
    {
    	SharedPreferences.Editor editor = CommonServiceLocator.getInstance().getConfig().edit();
    	try {
    		// value is a boxed Long, so a null argument throws on unboxing here; the empty catch
    		// absorbs it and the commit then writes no change.
    		editor.putLong( key, value );
    	}
    	catch( Exception e ) {
    	}
    	finally {
    		try {
    			editor.commit();
	    	}
	    	catch( Exception e2 ) {
	    	}
    	}
    }

    public static long loadLongPreference( String key )
    {
    	// The int literal 0 widens to long and selects the two-argument overload.
    	return loadLongPreference( key, 0 );
    }

    public static long loadLongPreference( String key, long default_value )
    {
    	return CommonServiceLocator.getInstance().getConfig().getLong( key, default_value );
    }

    public static void saveFloatPreference( String key, float value )
    {
    	SharedPreferences.Editor editor = CommonServiceLocator.getInstance().getConfig().edit();
    	try {
    		editor.putFloat( key, value );
    	}
    	catch( Exception e ) {
    	}
    	finally {
    		try {
    			editor.commit();
	    	}
	    	catch( Exception e2 ) {
	    	}
    	}
    }
    
    public static float loadFloatPreference( String key )
    {
    	return loadFloatPreference( key, 0 );
    }

    public static float loadFloatPreference( String key, float default_value )
    {
    	return CommonServiceLocator.getInstance().getConfig().getFloat( key, default_value );
    }

    public static void saveStringPreference( String key, String value )
    {
    	SharedPreferences.Editor editor = CommonServiceLocator.getInstance().getConfig().edit();
    	try {
    		editor.putString( key, value );
    	}
    	catch( Exception e ) {
    	}
    	finally {
    		try {
    			editor.commit();
	    	}
	    	catch( Exception e2 ) {
	    	}
    	}
    }
    
    public static String loadStringPreference( String key )
    {
    	// The default is null, so callers must handle a missing key.
    	return loadStringPreference( key, null );
    }
    
    public static String loadStringPreference( String key, String default_value )
    {
    	return CommonServiceLocator.getInstance().getConfig().getString( key, default_value );
    }

    public static boolean isContainPreference( String key )
    {
    	// Reports presence whatever the stored type is, so a stored false or 0 can be told apart
    	// from a missing key before calling a loader.
    	return CommonServiceLocator.getInstance().getConfig().contains( key );
    }

    public static void removePreference( String key )
    {
    	SharedPreferences.Editor editor = CommonServiceLocator.getInstance().getConfig().edit();
    	try {
    		editor.remove( key );
    	}
    	catch( Exception e ) {
    	}
    	finally {
    		try {
    			editor.commit();
	    	}
	    	catch( Exception e2 ) {
	    	}
    	}
    }

    public static void removePreferenceAll()
    {
    	SharedPreferences.Editor editor = CommonServiceLocator.getInstance().getConfig().edit();
    	try {
    		// clear removes every key in this preferences file, not only the keys written through
    		// these helpers.
    		editor.clear();
    	}
    	catch( Exception e ) {
    	}
    	finally {
    		try {
    			editor.commit();
	    	}
	    	catch( Exception e2 ) {
	    	}
    	}
    }

}
