/*
 * Reads a file in 1024-byte pieces and frames each one as an 8-byte SSRC, a 4-byte little-endian
 * payload length and the payload, the 1036-byte layout the receiver parses. The caller passes
 * readPackage a buffer and a one-element length array and calls it again and again. 0 means more
 * frames follow, 1 means this was the last frame and the file is closed, and -1 means the file
 * never opened.
 */
package zaltalix.modulefile;

import solvenex.interfaces.LogWriterProvider;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileRead {
	
	private static final String LogTag="FILEMODULE";
	
	private int index = 0;
	private int SSRC_LEN = 8;//传送的ssrc长度
	private int MAX_DATA_LEN = 1036;//ssrc+数据包长度+数据包
	private String filename = "";
	private FileInputStream fis = null;
	private BufferedInputStream bis = null;
	private byte[] ssrc = new byte[SSRC_LEN];
	/**
	 * Holds one payload: 1036 - 8 - 4 leaves 1024 bytes.
	 */
	private byte[] readbuf = new byte[MAX_DATA_LEN-SSRC_LEN-4];
	public FileRead(String SSRC,String fileName)
	{
		this.filename = fileName;
		this.ssrc = SSRC.getBytes();
		try {
			fis = new FileInputStream(fileName);
			bis = new BufferedInputStream(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public String getFileName()
	{
		return this.filename;
	}
	public String getSSRC()
	{
		return new String(this.ssrc);
	}
	
	public int readPackage(byte[] buf,int[] dataLength)
	{
		if(index ==0)
		{
			index ++;
			LogWriterProvider.getLogWriter().i(LogTag,"read file......");
		}
		try {
			if(fis == null)
			{
				return -1;
			}
			else
			{
				int len = 0;
				len = bis.read(readbuf,0,MAX_DATA_LEN-SSRC_LEN-4);
				if(len < 0)//已到文件尾，发送空的结束包
				{
					len = 0;
				}
				// Copies the first 8 bytes of the SSRC, so its encoded form must be at least that
				// long, or the generic catch turns the call into a 0 return.
				System.arraycopy(ssrc, 0, buf, 0, SSRC_LEN);
				buf[SSRC_LEN]=(byte) (len & 0xFF);
				buf[SSRC_LEN+1]=(byte) (len>>8 & 0xFF);
				buf[SSRC_LEN+2]=(byte) (len>>16 & 0xFF);
				buf[SSRC_LEN+3]=(byte) (len>>>24);
				System.arraycopy(readbuf, 0, buf, SSRC_LEN+4, len);
				dataLength[0] = len+SSRC_LEN+4;
				// A short read ends the file, and the frame is padded to the full 1036 bytes so
				// the receiver still gets a whole frame. Reading 500 bytes gives 512, which is
				// sent as 1036 with 500 in the header.
				if(dataLength[0]<MAX_DATA_LEN)
				{
					dataLength[0]=MAX_DATA_LEN;
					bis.close();
					fis.close();
					return 1;//文件读取完毕
				}
				else
					return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
		catch(Exception e){
			e.printStackTrace();
			return 0;
		}
		
	}
}
