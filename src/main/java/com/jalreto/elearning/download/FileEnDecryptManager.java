/*
 * Applies a reversible transform to the start of a file in place: each of the first 56 bytes, or
 * fewer for a shorter file, is XORed with its own index through a memory-mapped view. One lazily
 * created instance is handed out under a class lock, and decrypt runs the same transform because
 * XOR with the same index undoes it.
 */
package com.jalreto.elearning.download;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class FileEnDecryptManager
{
	private final int REVERSE_LENGTH = 56;
	private boolean isClear 	= false;
	private static FileEnDecryptManager instance = null;
	
	private FileEnDecryptManager()
    {
    	
    }
    public static FileEnDecryptManager getInstance()
    {
        synchronized(FileEnDecryptManager.class)
        {
            if (instance == null) 
            {
                instance = new FileEnDecryptManager();
            }
        }
        return instance;
    }
    public boolean InitEncrypt(String url)
    {
    	encrypt(url);
    	// Returns true whatever encrypt reports.
    	return true;
    }
    
  //对文件开头的字节做异或
    private boolean encrypt(String strFile)
    {
    	try
    	{
    		int rev_len = REVERSE_LENGTH;
    		File f = new File(strFile);
    		RandomAccessFile raf = new RandomAccessFile(f, "rw");

    		long len = raf.length();
    		if (len < REVERSE_LENGTH)
    		{
    			rev_len = (int) len;
    		}

    		MappedByteBuffer buf = raf.getChannel().map(FileChannel.MapMode.READ_WRITE, 0, REVERSE_LENGTH);

    		for (int i = 0; i < rev_len; ++i)
    		{
    			// For example a byte 0x41 at index 3 becomes 0x42, and applying it again restores
    			// 0x41; index 0 is left unchanged.
    			buf.put(i, (byte) (buf.get(i) ^ i)); // 异或
    		}

    		buf.force();
    		((Buffer) buf).clear();
    		raf.getChannel().close();
    		raf.close();
    		return true;
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		try
    		{
				return false;
			}
    		catch(Exception ee)
			{
    			ee.printStackTrace();
			}
    	}
    	
		return false;
    	
    }
    private void decrypt(String url)
    {
    	encrypt(url);
    }
}
