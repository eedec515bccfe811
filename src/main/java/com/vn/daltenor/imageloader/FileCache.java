package com.vn.daltenor.imageloader;

import com.vn.daltenor.iinterface.ICache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Stores each entry as a file named key plus ".cache" inside the storage directory.
 */
public class FileCache implements ICache<File> {

	File storage;
	
	public FileCache(File storage){
		this.storage = storage;
		if(!this.storage.exists()){
			this.storage.mkdirs();
		}
	}
	
	@Override
	public void put(String key, InputStream data) {
		OutputStream os = null;
		try {
			File f = createNew(key);
			// Any earlier entry for the key is replaced, not appended to.
			if(f.exists()) {
				f.delete();
			}
			f.createNewFile();
			
		    os = new FileOutputStream(f);
		    writeStream(data, os);
		    
		    // The caller's stream is closed here on success; on an exception neither stream is
		    // closed and the partial file is dropped.
		    data.close();  
		    os.close();
		} catch (Exception e) {
			e.printStackTrace();
			createNew(key).delete();
		}
	}
	
	/**
	 * Writes stream from an input stream to a output stream
	 * @param inputStream an input stream 
	 * @param outputStream an output stream
	 * @throws IOException
	 */
	private static void writeStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[4096]; 
        int n;
        // Stops on a read of 0 as well as at end of stream.
        while ((n = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, n);       
        }
    }
	
	@Override
	public File get(String key) {
		if(key == null){
			return null;
		}
		if (storage != null) {
			File f = new File(storage, createFileName(key));
			if (f.exists()) {
				return f;
			}
		}
		return null;
	}
	
	private String createFileName(String key){
		return key + ".cache";
	}

	
	@Override
	public List<String> getKeySet() {
		String[] keys = storage==null?new String[0]:storage.list();
		for (int i = 0; i < keys.length; i++)
			keys[i] = keys[i].replaceFirst("\\.cache$", "");
		return Arrays.asList(keys);
	}

	@Override
	public File createNew(String key) {
		return new File(storage, createFileName(key));
	}

	public File getStorage(){
		return storage;
	}
}
