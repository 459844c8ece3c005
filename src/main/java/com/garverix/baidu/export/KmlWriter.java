/*
 * Streams a KML track file through an XmlPull serializer over a buffered file stream. A caller
 * opens a path, writes the header with its shared styles, then writes folders, placemarks and
 * track segments, and finally ends the document and closes; the tag methods emit only start or end
 * tags, so the call order decides whether the XML nests correctly. The inTrackSegment flag records
 * whether a Placemark/MultiGeometry/LineString/coordinates block is open, so point placemarks are
 * written outside it and writeLocationText lines land inside it. Before a successful open and
 * after close the serializer is null, and every public write method then does nothing.
 */
package com.garverix.baidu.export;

import android.location.Location;
import android.os.Build;
import android.util.Xml;

import com.garverix.baidu.App;
import com.garverix.baidu.utils.LogTag;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * 写kml文件
 */
public final class KmlWriter
{	
	/** 是否在轨迹片段中 */
	private boolean inTrackSegment = false;
	
	/** 写文件流 */
	private BufferedOutputStream output = null;
	
	/** 写xml文件 */
	private XmlSerializer serializer = null;

	
	/**
	 * 写IconStyle标签
	 */
	private void writeIconStyle(String styleId, String iconHref, String x, String y) throws IOException
	{
		// An empty namespace leaves every tag and attribute unqualified; the other methods use the
		// same value.
		final String separator = "";
		
		// Defines a reusable icon style that a placemark selects with styleUrl "#" plus styleId;
		// every icon gets the same scale, and the hotSpot x and y are counted in pixels, as the
		// xunits and yunits attributes state.
		serializer.startTag(separator, "Style");
		serializer.attribute(separator, "id", styleId);
		serializer.startTag(separator, "IconStyle");
		serializer.startTag(separator, "scale");
		serializer.text("1.3");
		serializer.endTag(separator, "scale");
		serializer.startTag(separator, "Icon");
		serializer.startTag(separator, "href");
		serializer.text(iconHref);
		serializer.endTag(separator, "href");
		serializer.endTag(separator, "Icon");
		serializer.startTag(separator, "hotSpot");
		serializer.attribute(separator, "x", x);
		serializer.attribute(separator, "y", y);
		serializer.attribute(separator, "xunits", "pixels");
		serializer.attribute(separator, "yunits", "pixels");
		serializer.endTag(separator, "hotSpot");
		serializer.endTag(separator, "IconStyle");
		serializer.endTag(separator, "Style");
	}
	
	
	private static void logError(final String log)
	{
		// Errors go to the app logger under the Backup tag; open() is the only caller.
		App.getInstance().getLogger().log(LogTag.Backup, log);
	}

	
	/**
	 * 关闭文件
	 */
	public final void close()
	{
		// Does nothing if the file was never opened or is already closed, so a second call has no
		// effect.
		if (output != null)
		{
			try
			{
				// The serializer is flushed before the buffered file stream so its pending text
				// reaches the stream before the stream is flushed and closed.
				serializer.endDocument();
				serializer.flush();
				output.flush();
				output.close();
			}
			catch (IOException e)
			{
				// A failure is only printed; the fields below are still cleared, so the writer
				// counts as closed either way.
				e.printStackTrace();
			}
			output = null;
			serializer = null;
		}
	}

	
	/**
	 * 向文件写一个点
	 * @throws IOException 
	 */
	public final void writeLocationText(final Location location) throws IOException
	{
		// Appends one longitude,latitude,altitude line as plain text at the current position; it
		// forms part of a track only while a segment's coordinates tag is open. Example: longitude
		// 12.5, latitude 41.9 and altitude 30.0 give "12.5,41.9,30.0\n". The location must not be
		// null.
		if (serializer != null)
		{
			double longitude = location.getLongitude();
			double latitude = location.getLatitude();
			double altitude = location.getAltitude();
			serializer.text(longitude + "," + latitude + "," + altitude + "\n");
		}
	}

	
	/**
	 * 写头部信息
	 * @throws IOException 
	 */
	public final void writeHeader(final String author, final String description) throws IOException
	{
		// Opens the kml root and Document elements without closing them; endDocument writes both
		// end tags later. The atom prefix is declared as a plain xmlns:atom attribute, which is
		// why the atom:author and atom:name tags can be written with an empty namespace.
		if (serializer != null)
		{
			final String separator = "";
			serializer.startTag(separator, "kml");
			serializer.attribute(separator, "xmlns", "http://earth.google.com/kml/2.0");
			serializer.attribute(separator, "xmlns:atom", "http://www.w3.org/2005/Atom");
			serializer.startTag(separator, "Document");
			
			// 源信息
			serializer.startTag(separator, "atom:author");
			serializer.startTag(separator, "atom:name");
			// The source name carries the device model taken from Build.MODEL.
			serializer.text(String.format("GarveRix running on %s", Build.MODEL));
			serializer.endTag(separator, "atom:name");
			serializer.endTag(separator, "atom:author");
			serializer.startTag(separator, "name");
			serializer.text(author);
			serializer.endTag(separator, "name");
			serializer.startTag(separator, "description");
			serializer.text(description);
			serializer.endTag(separator, "description");
			
			// 输出风格样式
			if (serializer != null)
			{			   
			    // 轨迹线风格
			    serializer.startTag(separator, "Style");
			    // Every segment Placemark refers to this style as "#track"; it fixes the line
			    // colour and a width of 4. The six icon styles that follow give start, pause,
			    // resume and end icons hotspot (32, 1) and the photo and way marks hotspot (20,
			    // 2); writePhotoOverlay uses ICON_PHOTOMARK.
			    serializer.attribute(separator, "id", "track");
			    serializer.startTag(separator, "LineStyle");
			    serializer.startTag(separator, "color");
			    serializer.text("7f0000ff");
			    serializer.endTag(separator, "color");
			    serializer.startTag(separator, "width");
			    serializer.text("4");
			    serializer.endTag(separator, "width");
			    serializer.endTag(separator, "LineStyle");
			    serializer.endTag(separator, "Style");
			                
			    // 第一个标记点              
			    writeIconStyle("ICON_START", "http://maps.google.com/mapfiles/kml/paddle/grn-circle.png", "32", "1");
			    
			    // 暂停标记点                  
			    writeIconStyle("ICON_PAUSE", "http://maps.google.com/mapfiles/kml/paddle/ylw-square.png", "32", "1");

			    // 恢复标记点               
			    writeIconStyle("ICON_RESUME", "http://maps.google.com/mapfiles/kml/paddle/ylw-circle.png", "32", "1");

			    // 最后一个标记点               
			    writeIconStyle("ICON_END", "http://maps.google.com/mapfiles/kml/paddle/red-square.png", "32", "1");

			    // 照相点                 
			    writeIconStyle("ICON_PHOTOMARK", "http://maps.google.com/mapfiles/kml/pushpin/blue-pushpin.png", "20", "2");

			    // 航点                  
			    writeIconStyle("ICON_WAYMARK", "http://maps.google.com/mapfiles/kml/pushpin/ylw-pushpin.png", "20", "2");
			} // styles
		} // if (serializer != null)
	}

	
	/**
	 * 往文件写一个轨迹点
	 * @throws IOException 
	 */
	public final void writeTrackPoint(final String name, final String time, final String description,
						final Location location, final String style) throws IOException
	{
		// Closes any open segment, writes the point as its own Placemark, then always opens a new
		// segment, so the point splits the track line in two and the coordinates written next
		// belong to the new segment. With a null location only the split happens.
		if (serializer != null)
		{
			final String separator = "";
			
			// The end tags close the four tags opened at the segment's start, in reverse order.
			if (inTrackSegment)
			{
				// 不是一个新的片段
				inTrackSegment = false;
				
				// 结束当前的片段
				serializer.endTag(separator, "coordinates");
				serializer.endTag(separator, "LineString");
				serializer.endTag(separator, "MultiGeometry");
				serializer.endTag(separator, "Placemark");
			}
			
			// 写当前标记点
			if (location != null)
			{
				writePlacemark(name, description, time, style, location);
			}
			
			// 开始新的轨迹片段
			{
				// Same tags as beginTrackGeometry, but written unconditionally, because any
				// earlier segment was closed above.
				inTrackSegment = true;
				
				// 开始片段
				serializer.startTag(separator, "Placemark");
				serializer.startTag(separator, "styleUrl");
				serializer.text("#track");
				serializer.endTag(separator, "styleUrl");
				serializer.startTag(separator, "MultiGeometry");
				serializer.startTag(separator, "LineString");
				serializer.startTag(separator, "coordinates");
			}
		} // if (serializer != null)
	}
	
	
	/**
	 * 写标记点(航点、起始点等)
	 * @throws IOException 
	 */
	public final void writePlacemark(final String name, final String description,
					final String time, final String style, final Location location) throws IOException
	{
		// Nothing is written without a location; time must not be null, because its length is
		// read.
		if ((serializer != null) && (location != null))
		{
			final String separator = "";
		    serializer.startTag(separator, "Placemark");
		    serializer.startTag(separator, "name");
		    serializer.text(name);
		    serializer.endTag(separator, "name");
		    serializer.startTag(separator, "description");
		    serializer.text(description);
		    serializer.endTag(separator, "description");
			
		    // 时间戳
	    	serializer.startTag(separator, "TimeStamp");
	    	serializer.startTag(separator, "when");
	    	// A 19-character time is read as "yyyy-MM-dd HH:mm:ss" and rewritten in the KML UTC
	    	// form: substring(0,10) gives the date and substring(11,19) the clock time, so the
	    	// result is "yyyy-MM-ddTHH:mm:ssZ". The character at index 10 is dropped whatever it
	    	// is, and any other length is written unchanged.
	    	if (time.length() == 19)
	    	{
	    		serializer.text(String.format("%sT%sZ", time.substring(0, 10), time.substring(11, 19)));
	    	}
	    	else
	    	{
	    		serializer.text(time);
	    	}
	    	serializer.endTag(separator, "when");
	    	serializer.endTag(separator, "TimeStamp");
		    
	    	// 风格
		    serializer.startTag(separator, "styleUrl");
		    // The style text is written unchanged, so to select a header style it needs the
		    // leading "#", as in "#track".
		    serializer.text(style);
		    serializer.endTag(separator, "styleUrl");
		    
		    // 坐标(经度,纬度,高度)
		    serializer.startTag(separator, "Point");
		    serializer.startTag(separator, "coordinates");
		    // Longitude comes first, then latitude and altitude, the order KML coordinates use.
		    serializer.text(location.getLongitude() + "," + location.getLatitude() + "," + location.getAltitude());
		    serializer.endTag(separator, "coordinates");
		    serializer.endTag(separator, "Point");
		    serializer.endTag(separator, "Placemark");
	    }
	}
	
	
	/**
	 * 新建文件，准备写入
	 */
	public final boolean open(final String path)
	{
		// A null or empty path only logs and returns false; no file is touched.
		if ((path != null) && (path.length() != 0))
		{
			File file = new File(path);
			File parentFile = file.getParentFile(); 
			if (parentFile != null)
			{
				// mkdirs creates any missing parent folders; its result is not checked, so a
				// failure shows up when the file is created below.
				parentFile.mkdirs();
			}
			
			try
			{
				// Deleting and recreating the file means the append-mode stream below starts from
				// an empty file, so an earlier export at the same path is replaced.
				file.delete();
				file.createNewFile();
				
				// 打开一个文件写流
				output = new BufferedOutputStream(new FileOutputStream(file, true), 10240);
				
				// 创建一个XmlSerializer，The XmlSerializer interface is used to write XML documents.
				serializer = Xml.newSerializer();
				// The serializer writes UTF-8 into the 10240-byte buffered stream; startDocument
				// writes the XML declaration with standalone set, and the indent feature makes the
				// output line-broken and indented.
				serializer.setOutput(output, "UTF-8");
				serializer.startDocument(null, true);
				serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
				// true means the stream and serializer are ready, and the write methods now emit
				// XML.
				return true;
			}
			catch (FileNotFoundException e)
			{
				// Either failure logs its message and falls through to return false.
				e.printStackTrace();
				logError(e.getMessage());
			}
			catch (IOException e)
			{
				e.printStackTrace();
				logError(e.getMessage());
			}
		}
		else
		{
			logError("Open->path or name is null!");
		}
		
		return false;
	}


	/**
	 * 开始新的轨迹片段
	 * @throws IOException 
	 */
	public final void beginTrackGeometry() throws IOException
	{
		// Opens a segment only when none is open, so repeated calls do not nest Placemarks; unlike
		// writeTrackPoint it writes no point placemark.
		if ((serializer != null) && !inTrackSegment)
		{
			final String separator = "";
			inTrackSegment = true;
			
			// 开始片段
			serializer.startTag(separator, "Placemark");
			serializer.startTag(separator, "styleUrl");
			serializer.text("#track");
			serializer.endTag(separator, "styleUrl");
			serializer.startTag(separator, "MultiGeometry");
			serializer.startTag(separator, "LineString");
			serializer.startTag(separator, "coordinates");
		}
	}


	/**
	 * @throws IOException 
	 */
	public final void beginFolder(final String folderName) throws IOException
	{
		// Opens a Folder with its name; the matching end tag comes only from endFolder, so each
		// call needs one later endFolder.
		if (serializer != null)
		{
			final String separator = "";
			
			// 开始folder标签
			serializer.startTag(separator, "Folder");
			serializer.startTag(separator, "name");
			serializer.text(folderName);
			serializer.endTag(separator, "name");
		}
	}


	/**
	 * @throws IOException 
	 */
	public final void writeLastTrackPoint(final String name, final String time, final String description,
											final Location location, final String style) throws IOException
	{
		if (serializer != null)
		{
			final String separator = "";
			// Like writeTrackPoint, but it does not reopen a segment, so after this call
			// writeLocationText output would fall outside any coordinates tag.
			if (inTrackSegment)
			{
				// 不是一个新的片段
				inTrackSegment = false;
				
				// 结束当前的片段
				serializer.endTag(separator, "coordinates");
				serializer.endTag(separator, "LineString");
				serializer.endTag(separator, "MultiGeometry");
				serializer.endTag(separator, "Placemark");
			}
			
			// 写当前标记点
			if (location != null)
			{
				writePlacemark(name, description, time, style, location);
			}
		}
		
	}


	/**
	 * @throws IOException 
	 */
	public final void writePhotoOverlay(final String name, final String description, final String time,
											final String imageHref, final Location location) throws IOException
	{
		// location and time must not be null: neither is checked here, and both are read below.
		if (serializer != null)
		{
			final String separator = "";
			
			serializer.startTag(separator, "PhotoOverlay");
			
			serializer.startTag(separator, "name");
			serializer.text(name);
			serializer.endTag(separator, "name");
		    serializer.startTag(separator, "description");
		    serializer.text(description);
		    serializer.endTag(separator, "description");
			
		    // 时间戳
	    	serializer.startTag(separator, "TimeStamp");
	    	serializer.startTag(separator, "when");
	    	// Same 19-character time rewrite as in writePlacemark.
	    	if (time.length() == 19)
	    	{
	    		serializer.text(String.format("%sT%sZ", time.substring(0, 10), time.substring(11, 19)));
	    	}
	    	else
	    	{
	    		serializer.text(time);
	    	}
	    	serializer.endTag(separator, "when");
	    	serializer.endTag(separator, "TimeStamp");
			
			// The camera and view volume use fixed values for every photo; only longitude and
			// latitude come from the location, and the camera altitude is a fixed height relative
			// to the ground.
			serializer.startTag(separator, "Camera");
			
			serializer.startTag(separator, "longitude");
			serializer.text(Double.toString(location.getLongitude()));
			serializer.endTag(separator, "longitude");
			
			serializer.startTag(separator, "latitude");
			serializer.text(Double.toString(location.getLatitude()));
			serializer.endTag(separator, "latitude");
			
			serializer.startTag(separator, "altitude");
			serializer.text("100");
			serializer.endTag(separator, "altitude");
			
			serializer.startTag(separator, "heading");
			serializer.text("0");
			serializer.endTag(separator, "heading");
			
			serializer.startTag(separator, "tilt");
			serializer.text("10");
			serializer.endTag(separator, "tilt");
			
			serializer.startTag(separator, "altitudeMode");
			serializer.text("relativeToGround");
			serializer.endTag(separator, "altitudeMode");
			
			serializer.endTag(separator, "Camera");
			
			serializer.startTag(separator, "Icon");
			
			serializer.startTag(separator, "href");
			serializer.text(imageHref);
			serializer.endTag(separator, "href");
			
			serializer.endTag(separator, "Icon");
			
			serializer.startTag(separator, "ViewVolume");
			serializer.startTag(separator, "leftFov");
			serializer.text("-25");
			serializer.endTag(separator, "leftFov");
			
			serializer.startTag(separator, "rightFov");
			serializer.text("25");
			serializer.endTag(separator, "rightFov");
			
			serializer.startTag(separator, "bottomFov");
			serializer.text("-37");
			serializer.endTag(separator, "bottomFov");
			
			serializer.startTag(separator, "topFov");
			serializer.text("37");
			serializer.endTag(separator, "topFov");
			
			serializer.startTag(separator, "near");
			serializer.text("10");
			serializer.endTag(separator, "near");
			serializer.endTag(separator, "ViewVolume");
			
			// Uses the photo icon style defined in writeHeader.
			serializer.startTag(separator, "styleUrl");
			serializer.text("#ICON_PHOTOMARK");
			serializer.endTag(separator, "styleUrl");
		    
		    // 坐标(经度,纬度,高度)
			serializer.startTag(separator, "Point");
			serializer.startTag(separator, "coordinates");
		    serializer.text(location.getLongitude() + "," + location.getLatitude() + "," + location.getAltitude());
			serializer.endTag(separator, "coordinates");
			serializer.endTag(separator, "Point");
			
			serializer.endTag(separator, "PhotoOverlay");
		}
	}


	/**
	 * @throws IOException 
	 */
	public final void endDocument() throws IOException
	{
		// Closes the Document and kml elements opened in writeHeader; any Folder or segment still
		// open must be closed first, or these end tags would not match the open ones.
		if (serializer != null)
		{
			final String separator = "";
			serializer.endTag(separator, "Document");
			serializer.endTag(separator, "kml");
		}
	}


	/**
	 * @throws IOException 
	 */
	public final void endFolder() throws IOException
	{
		// Closes the Folder most recently opened by beginFolder.
		if (serializer != null)
		{
			final String separator = "";
			serializer.endTag(separator, "Folder");
		}
	}
}
