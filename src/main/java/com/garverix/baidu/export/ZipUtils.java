/*
 * Zip helpers built on java.util.zip: one extracts the first entry whose name contains a given
 * string into a folder, and the others write files and directory trees into a ZipOutputStream.
 * zipFiles opens the output zip, feeds each listed file through addFileToZip and closes the
 * stream; addToZip and addFileToZip recurse into directories and add only regular files, so an
 * empty directory produces no entry. Every copy uses a 1 MB buffer.
 */
package com.garverix.baidu.export;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * 文件压缩与解压缩工具类
 */
public final class ZipUtils
{
	/** 读写文件用的缓冲大小 */
	private final static int BUFFER_SIZE = 1024*1024;	// 单位：字节
	
	
	/**
	 * 解压zip包中的某个文件
	 * @param zipFile：zip文件
	 * @param folderPath：解压缩后的文件要存放到的文件夹路径
	 * @param fileName：需要解压缩的文件名
	 * @param name：解压后文件的新名称，为null时使用entry名称
	 * @return ：解压缩后的文件
	 * @throws IOException
	 */
	public static File extractZipEntry(final ZipFile zipFile, final String folderPath, final String fileName, final String name) throws IOException
	{
		// A null zip file returns null instead of throwing.
		if (zipFile == null)
		{
			return null;
		}
		
		File destFolder = new File(folderPath);			// 放置解压后文件的文件夹
		if (!destFolder.exists())
		{
			// mkdir creates only the last folder level; deeper folders for the output file are
			// created with mkdirs below.
			destFolder.mkdir();
		}
		
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		while(entries.hasMoreElements())
		{
			ZipEntry entry = entries.nextElement();
			// Entries are scanned in zip order, and the first whose name contains fileName
			// anywhere is extracted; for example, fileName "track.db" also matches
			// "old/track.db.bak".
			String entryName = entry.getName();
			
			// 找到目标文件
			if(entryName.contains(fileName))
			{
                int count;
                byte data[] = new byte[BUFFER_SIZE];
                BufferedInputStream inStream = new BufferedInputStream(zipFile.getInputStream(entry));
                
                File outFile = null;
                if (name != null)
                {
                	// With an explicit name, the entry's folders are dropped and the file goes
                	// straight into folderPath under that name.
                	outFile = new File(folderPath + File.separator + name);
                }
                else
                {
	                // The entry name is used as the zip stream decoded it (UTF-8), so any script survives
	                outFile = new File(folderPath + File.separator + entryName);
	                // Canonical paths resolve ".." in the entry name, so an entry such as "../x"
	                // that would land outside folderPath is refused with an IOException.
	                if (!isInsideFolder(destFolder, outFile))
	                {
	                	inStream.close();
	                	throw new IOException("Zip entry is outside of the target folder: " + entryName);
	                }
                }
                // A new file gets any missing parent folders; an existing file is deleted first,
                // so the copy starts empty.
                if (!outFile.exists())
                {
                	File parentFolder = outFile.getParentFile();
                	if (!parentFolder.exists())
                	{
                		parentFolder.mkdirs();
                	}
                }
                else
                {
                	outFile.delete();
                }
                outFile.createNewFile();
                
                BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(outFile));
                // Copies chunk by chunk until read reports the end of the entry.
                while((count = inStream.read(data)) > 0)
                {
                    outStream.write(data, 0, count);
                }
                
                inStream.close();
                outStream.close();
                // Returns after the first match; later matching entries are not extracted.
                return outFile;
			}
		}
		// null when no entry name contains fileName.
		return null;
	}
	
	
	/**
	 * 判断文件是否位于指定文件夹之内
	 */
	private static boolean isInsideFolder(final File folder, final File file) throws IOException
	{
		// Example: folder "/a/out" gives the prefix "/a/out/"; "/a/out/db" is inside, while
		// "/a/outside/db" starts with "/a/out" but not with the prefix, so it is refused.
		String base = folder.getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}
	
	
	/**
	 * 添加zip包的entry元素及数据
	 */
	public static void addToZip(File srcFile, String destFileName, ZipOutputStream outStream, String destFolder) throws IOException
	{
		// Example: destFolder "backup" and destFileName "track.db" give "backup/track.db" with the
		// "/" separator, and an empty destFolder gives just "track.db"; a destFolder of only
		// spaces adds no separator but is still kept as a prefix.
		String zipEntryName = destFolder + ((destFolder.trim().length() == 0) ? "" : File.separator) + destFileName;
		// Entry names are stored as they are; the zip stream writes them as UTF-8, which is how
		// extracting reads them.
		
		if (srcFile.isDirectory())
		{
			// No entry is written for the directory itself; each child is added by addFileToZip
			// under its own name inside zipEntryName, so destFileName renames only the top folder.
			File[] files = srcFile.listFiles();
			for (File file : files)
			{
				addFileToZip(file, outStream, zipEntryName);
			}
		}
		else
		{
			int count = -1;
			byte data[] = new byte[BUFFER_SIZE];
			BufferedInputStream inStream = new BufferedInputStream(new FileInputStream(srcFile), BUFFER_SIZE);
			// Each file becomes one entry: putNextEntry starts it, the loop copies the bytes, and
			// closeEntry finishes it before the next entry can begin.
			outStream.putNextEntry(new ZipEntry(zipEntryName));
			while((count = inStream.read(data)) != -1)
			{
				outStream.write(data, 0, count);
			}
			
			outStream.closeEntry();
			inStream.close();
		}
	}
	
	
	public static void addFileToZip(File srcFile, ZipOutputStream outStream, String destFolder) throws IOException
	{
		// Same as addToZip, except that the entry keeps the source file's own name.
		String zipEntryName = destFolder + ((destFolder.trim().length() == 0) ? "" : File.separator) + srcFile.getName();
		
		if (srcFile.isDirectory())
		{
			File[] files = srcFile.listFiles();
			for (File file : files)
			{
				addFileToZip(file, outStream, zipEntryName);
			}
		}
		else
		{
			int count = -1;
			byte data[] = new byte[BUFFER_SIZE];
			BufferedInputStream inStream = new BufferedInputStream(new FileInputStream(srcFile), BUFFER_SIZE);
			outStream.putNextEntry(new ZipEntry(zipEntryName));
			while((count = inStream.read(data)) != -1)
			{
				outStream.write(data, 0, count);
			}
			
			outStream.closeEntry();
			inStream.close();
		}
	}
	
	
	/**
	 * 压缩文件
	 * @param inFileList：待压缩的文件列表
	 * @param outFile：压缩文件路径
	 * @throws IOException
	 */
	public static void zipFiles(final Collection inFileList, final File outFile) throws IOException
	{
	    // 实例化一个文件zip文件输出流
	    BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(outFile), BUFFER_SIZE);
	    ZipOutputStream zipOutputStream = new ZipOutputStream(outStream);
	    // Each element must be a File; a file that cannot be opened is logged and skipped, while
	    // any other IOException stops the whole zip.
	    for (Object obj : inFileList)
	    {
	    	try
	    	{
	    		ZipUtils.addFileToZip((File)obj, zipOutputStream, "");
	    	}
	    	catch (FileNotFoundException e)
	    	{
	    		Log.e("zipUtils", ((File)obj).getName() + " not exist!");
	    	}
	    }
	    
	    // Closing the ZipOutputStream writes the zip's central directory and also closes the
	    // buffered file stream beneath it.
	    zipOutputStream.close();
	}
}
