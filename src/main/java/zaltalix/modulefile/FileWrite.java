/*
 * Writes received payloads to one file, which is opened and truncated when the object is built,
 * and flushes after each package. WritePackage closes the file when a package holds fewer than
 * 1024 bytes, the sign of the last one. It returns -1 when the stream is missing or an I/O call
 * fails.
 */
package zaltalix.modulefile;

import solvenex.interfaces.LogWriterProvider;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileWrite {
	
	private static final String LogTag="FILEMODULE";
	
	private int index = 0;
	private int SSRC_LEN = 8;//传送的ssrc
	private int MAX_DATA_LEN = 1036;
	private String filename = "";
	private String fileid = "";
	private FileOutputStream fos = null;
	private BufferedOutputStream bos = null;

	public FileWrite(String fileName,String fileid)
	{
		this.filename = fileName;
		this.fileid = fileid;
		try {
			// A path that cannot be opened leaves fos null, so every later write returns -1.
			fos = new FileOutputStream(fileName);
			bos = new BufferedOutputStream(fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	public String getFileName()
	{
		return this.filename;
	}
	
	public String getFileID()
	{
		return this.fileid;
	}
	
	//buf:要写入的数据，dataLength:本次写入的数据长度
	public int WritePackage(byte[] buf,int[] dataLength)
	{
		if(index ==0)
		{
			LogWriterProvider.getLogWriter().i(LogTag,"write file......");
			index ++;
		}
		try {
			if(fos == null)
			{
				LogWriterProvider.getLogWriter().i(LogTag, "fos is null");
				return -1;
			}
			else
			{
				bos.write(buf, 0, dataLength[0]);
				bos.flush();
				if(dataLength[0]<MAX_DATA_LEN-SSRC_LEN-4)
				{
					bos.close();
					fos.close();
				}
				// The receiver passes its 1024-byte payload buffer, so any shorter length also
				// gives 1 here.
				if(buf.length!=dataLength[0])
					return 1;//数据包到达了最后一个 
				else
					return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		catch(Exception e){
			e.printStackTrace();
			return -1;
		}
	}
}
